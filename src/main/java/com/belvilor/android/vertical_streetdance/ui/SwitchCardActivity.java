/*
 * Shows the one or two storage cards reported by SDCardManager, ticks the card whose path matches
 * the session's root path, and moves the app's downloaded video data when the user picks the other
 * card. Setting up the screen fills the views through setCardValue, which is run again after every
 * switch so the tick follows the new root path. A tap leads to a confirmation dialog, then to
 * switchCardSpace, which compares the current card's used size with the other card's free space.
 * If it fits, moveSavedFile starts an AsyncTask that stops downloads, moves three directories and
 * stores the new root path. The card fields and mRootPath are shared state that every step reads.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.SDCardManager;
import com.belvilor.android.framework.utils.SDCardManager.SDCardInfo;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.Settings;
import com.belvilor.android.vertical_streetdance.dialog.MAlertDialog;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.ui.widget.CustomDialog;
import com.belvilor.android.vertical_streetdance.utils.ClearUserDataUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class SwitchCardActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout mFirstCardLayout;
	private RelativeLayout mSecondCardLayout;
	private TextView mFirstCardNameTv;
	private TextView mFirstCardSpaceTv;
	private TextView mSecondCardSpaceTv;
	private TextView mSecondCardNameTv;
	private ImageView mFirstCardChooseIv;
	private ImageView mSecondCardChooseIv;
	/**
	 * Starts empty and is read from the session only when two cards exist, so with one card it
	 * stays empty; switchCardSpace and onClick compare it with card paths to tell which card is
	 * current.
	 */
	private String mRootPath = "";
	private SDCardInfo sdCard0;
	private SDCardInfo sdCard1;
	private List<SDCardInfo> sdcardPaths;

	public static void invoke(Activity ctx) {
		Intent intent = new Intent(ctx, SwitchCardActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_switch_card);
		initView();
		// Must follow initView, because setCardValue writes into the views that initView looks up.
		setCardValue();
	}

	private void initView() {
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText(R.string.menu_switch_card);

		mFirstCardLayout = (RelativeLayout) findViewById(R.id.layout_card_first);
		mSecondCardLayout = (RelativeLayout) findViewById(R.id.layout_card_second);
		mFirstCardNameTv = (TextView) findViewById(R.id.tv_first_card_name);
		mFirstCardSpaceTv = (TextView) findViewById(R.id.tv_first_card_space);
		mSecondCardSpaceTv = (TextView) findViewById(R.id.tv_second_card_space);
		mSecondCardNameTv = (TextView) findViewById(R.id.tv_second_card_name);
		mFirstCardChooseIv = (ImageView) findViewById(R.id.iv_card_choose_first);
		mSecondCardChooseIv = (ImageView) findViewById(R.id.iv_card_choose_second);

		mFirstCardLayout.setOnClickListener(this);
		mSecondCardLayout.setOnClickListener(this);
	}

	private void setCardValue() {
		this.sdcardPaths = SDCardManager.getExternalStorageDirectory();
		// Only one or two cards are shown; three or more, or a list that CommonUtil.isEmpty
		// rejects, finishes the activity.
		if (!CommonUtil.isEmpty(this.sdcardPaths) && this.sdcardPaths.size() <= 2) {
			// With one card the second row is hidden and the first is ticked without checking the
			// root path.
			if (this.sdcardPaths.size() == 1) {
				mSecondCardLayout.setVisibility(View.GONE);
				this.sdCard0 = this.sdcardPaths.get(0);
				mFirstCardChooseIv.setImageResource(R.drawable.ic_check_sel);
				mFirstCardNameTv.setText(sdCard0.sdName);
				mFirstCardSpaceTv.setText("剩余:" + FileHelper.formatFileSize(sdCard0.freeSize) + "/总容量:"
						+ FileHelper.formatFileSize(sdCard0.totalSize));
			} else {
				this.sdCard0 = this.sdcardPaths.get(0);
				this.sdCard1 = this.sdcardPaths.get(1);

				mRootPath = Session.getInstance().getRootPath();
				// A root path that matches neither card falls to the else branch, so the second
				// card gets the tick.
				if (mRootPath.equals(sdCard0.path)) {
					mFirstCardChooseIv.setImageResource(R.drawable.ic_check_sel);
					mSecondCardChooseIv.setImageResource(R.drawable.ic_check_nor);
				} else {
					mFirstCardChooseIv.setImageResource(R.drawable.ic_check_nor);
					mSecondCardChooseIv.setImageResource(R.drawable.ic_check_sel);
				}
				mFirstCardNameTv.setText(sdCard0.sdName);
				mSecondCardNameTv.setText(sdCard1.sdName);
				mFirstCardSpaceTv.setText("剩余:" + FileHelper.formatFileSize(sdCard0.freeSize) + "/总容量:"
						+ FileHelper.formatFileSize(sdCard0.totalSize));
				mSecondCardSpaceTv.setText("剩余:" + FileHelper.formatFileSize(sdCard1.freeSize) + "/总容量:"
						+ FileHelper.formatFileSize(sdCard1.totalSize));
			}
		} else {
			finish();
		}
	}

	private void switchCardSpace() {
		String localPath, targetPath;
		String loacalName, targetName;
		// Any root path other than sdCard0's makes sdCard1 the source, so this needs both cards;
		// switchSaveFile stops the one-card case before it gets here.
		if (mRootPath.equals(this.sdCard0.path)) {
			localPath = sdCard0.path;
			targetPath = sdCard1.path;
			loacalName = sdCard0.sdName;
			targetName = sdCard1.sdName;
		} else {
			localPath = sdCard1.path;
			targetPath = sdCard0.path;
			loacalName = sdCard1.sdName;
			targetName = sdCard0.sdName;
		}
		// Both directories are created before they are measured, so the size calls work on
		// existing paths.
		File localFile = new File(localPath);
		if (!localFile.exists()) {
			localFile.mkdirs();
		}
		File targetFile = new File(targetPath);
		if (!targetFile.exists()) {
			targetFile.mkdirs();
		}
		long targetSize = FileHelper.getAvailableDirCount(targetPath);
		long localFileSize = FileHelper.getDirSize(localFile);
		LogUtil.d("-----> targetSize : " + FileHelper.formatFileSize(targetSize));
		LogUtil.d("-----> LocalFileSize : " + FileHelper.formatFileSize(localFileSize));
		// Example: 3 GB of data on the current card and 2 GB free on the target shows the dialog
		// and logs "type:over", and nothing is moved; equal sizes go ahead.
		if (localFileSize > targetSize) {
			String msg = loacalName + "卡 中的视频占用空间比 " + targetName + "卡 可用空间要大,无法迁移视频";
			final CommonDialog commonDialog = new CommonDialog(this);
			commonDialog.setMessage(msg);
			commonDialog.setPositiveListener("好的", new OnClickListener() {
				@Override
				public void onClick(View v) {
					commonDialog.hidDialog();
				}
			});
			commonDialog.showDialog();
			Analytics.getInstance().event("switch_card", "type:over");
		} else {
			moveSavedFile(localPath, targetPath);
		}
	}

	private void switchSaveFile() {
		if (sdcardPaths.size() == 1) {
			CommonUtil.showToast(this, R.string.card_switch_extcdcard_empty, Toast.LENGTH_SHORT);
		} else {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setCancelable(true);
			builder.setMessage("确认切换存储空间？");
			builder.setLeftButton(R.string.app_sure, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switchCardSpace();
					// Dismissing is skipped once the activity is finishing, and switchCardSpace
					// has already run by then.
					if (!isFinishing()) {
						dialog.dismiss();
					}
				}
			});
			builder.setRightButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (!isFinishing()) {
						dialog.dismiss();
					}
				}
			});
			if (!isFinishing()) {
				builder.create().show();
			}
		}
	}

	private void moveSavedFile(final String localPath, final String targetPath) {
		new AsyncTask<Void, Void, Boolean>() {

			String realDownloadingPath;
			String realDownloadsPath;
			String downloadJsonPath;
			String targetDownloadingPath;
			String targetDownloadsPath;
			String targetDownloadJsonPath;
			ProgressDialog dialog = null;

			// Runs on the UI thread. Source directories come from FileHelper under the current
			// root, and the targets are three fixed subfolders under the target card path.
			protected void onPreExecute() {
				realDownloadingPath = FileHelper.getRealDownloadingDir();
				realDownloadsPath = FileHelper.getRealDownloadsDir();
				downloadJsonPath = FileHelper.getDownloadedJsonDir();

				targetDownloadingPath = targetPath + "/real_downloading/";
				targetDownloadsPath = targetPath + "/real_downloads/";
				targetDownloadJsonPath = targetPath + "/downloaded_json/";

				// When the source cannot be written, the alert's confirm button changes the root
				// path without moving anything. cancel(true) here stops the background work, so
				// onPostExecute does not run for this task.
				if (!FileHelper.canWrite(realDownloadingPath)) {
					MAlertDialog.showAlert(mContext, "由于系统限制,原来卡中的视频无法移动到新的卡中!是否确定切换?", "确定", "",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Session.getInstance().saveRootPath(targetPath);
									PrefsUtil.saveCommonStringPrefs("pre_root_file_path", targetPath);
									Settings.initUserData();
									FileHelper.init();
									setCardValue();
								}
							}, null);
					Analytics.getInstance().event("switch_card", "type:limit");
					cancel(true);
				} else {
					// Downloads are stopped before any file moves; startAll in onPostExecute
					// restarts them only on success.
					DownloadHelper.getInstance().stop();
					// The progress dialog cannot be cancelled, so the user waits until
					// onPostExecute dismisses it.
					dialog = ProgressDialog.show(mContext, "", getString(R.string.card_moveing), true, false);
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// The && chain short-circuits, so one failed step skips the later ones. The
				// downloads folder is cut file by file instead of going through copyOrMoveDir.
				boolean flag = copyOrMoveDir(realDownloadingPath, targetDownloadingPath);
				flag = flag && FileHelper.cutDirFilesToDir(new File(realDownloadsPath), new File(targetDownloadsPath));
				flag = flag && copyOrMoveDir(downloadJsonPath, targetDownloadJsonPath);
				if (flag) {
					// After a full success, whatever is left in the old downloads folder is
					// cleared; an exception here is only logged and the result stays true.
					try {
						File downloadsDir = new File(realDownloadsPath);
						if (downloadsDir.exists()) {
							FileUtils.cleanDirectory(downloadsDir);
						}
					} catch (Exception e) {
						LogUtil.e(e);
					}
				}
				return flag;
			}

			@Override
			protected void onPostExecute(Boolean flag) {
				// The dialog stays null only when the source was not writable. Dismissing it is
				// skipped while the activity is finishing.
				if (dialog != null && !isFinishing()) {
					dialog.dismiss();
				}
				// On success the target becomes the root path in both the session and the prefs,
				// and user data is reloaded. On failure the local path is written back, so the
				// root does not change.
				if (flag) {
					Session.getInstance().saveRootPath(targetPath);
					PrefsUtil.saveCommonStringPrefs("pre_root_file_path", targetPath);
					Settings.initUserData();
					CommonUtil.showToast(mContext, R.string.card_set_success, Toast.LENGTH_SHORT);
					DownloadHelper.getInstance().startAll();
				} else {
					CommonUtil.showToast(mContext, R.string.card_set_fail, Toast.LENGTH_SHORT);
					Session.getInstance().saveRootPath(localPath);
					PrefsUtil.saveCommonStringPrefs("pre_root_file_path", localPath);
				}
				// Both outcomes reload FileHelper and call setCardValue, which reads the root path
				// again so the tick moves. The download-URL pref is then set from the
				// re-initialised FileHelper.
				FileHelper.init();
				setCardValue();
				ClearUserDataUtil.clearOtherUserData();
				PrefsUtil.saveCommonStringPrefs("flag_pre_download_url", FileHelper.getRealDownloadsDir());
				// Logs "type:true" or "type:false".
				Analytics.getInstance().event("switch_card", "type:" + flag);
			}
		}.execute();
	}

	// Moves the whole directory when the destination is empty, otherwise copies into it.
	private boolean copyOrMoveDir(String srcPath, String targetPath) {
		// A missing source directory leaves the flag true, so a directory that was never created
		// does not fail the chain.
		boolean flag = true;
		File srcDir = new File(srcPath);
		File destDir = new File(targetPath);
		if (srcDir.exists() && srcDir.isDirectory()) {
			File[] files = destDir.listFiles();
			// listFiles on a missing destination returns null, so a missing or empty destination
			// is moved to in one step; a destination with files gets a copy, and an IOException
			// returns false.
			if (!destDir.exists() || files == null || files.length <= 0) {
				flag = FileHelper.moveDir(srcPath, targetPath);
			} else {
				try {
					FileUtils.copyDirectory(srcDir, destDir);
				} catch (IOException e) {
					LogUtil.e(e);
					flag = false;
				}
			}
		}
		return flag;
	}

	@Override
	public String getRefer() {
		return "pswitch_card";
	}

	@Override
	public void onClick(View v) {
		// Tapping the card that is already current does nothing. With one card mRootPath is empty,
		// so a tap on the first card usually reaches switchSaveFile, which shows its toast.
		if (mFirstCardLayout == v) {
			if (this.sdCard0 != null) {
				if (!mRootPath.equals(this.sdCard0.path)) {
					switchSaveFile();
				}
			} else {
				switchSaveFile();
			}
		} else {
			if (mSecondCardLayout == v) {
				if (this.sdCard1 != null) {
					if (!mRootPath.equals(this.sdCard1.path)) {
						switchSaveFile();
					}
				} else {
					switchSaveFile();
				}
			}
		}
	}

}
