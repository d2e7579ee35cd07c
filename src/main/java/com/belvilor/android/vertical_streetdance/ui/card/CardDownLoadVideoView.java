/*
 * Shows one saved download in the download list and lets a tap either select it or change its
 * download state. setCardContent stores the video and position, then setViewInfo loads the
 * matching KeepVideo row by wid, draws thumbnail, title, duration and a status icon and text, and
 * installs the click handlers. In edit mode a tap toggles membership in the host activity's
 * selected set; otherwise it moves the row's downloadStatus between waiting, downloading and
 * paused, drives DownloadHelper, saves through KeepVideoDao and refreshes the adapter. The host
 * context must be a DownLoadVideoActivity, because setViewInfo casts it.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.ui.DownLoadVideoActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.VideoAdapter;
import com.belvilor.android.vertical_streetdance.ui.widget.CustomDialog;

public class CardDownLoadVideoView extends AbstractCard<Video> {

	/**
	 * Video last passed to setCardContent; edit-mode selection adds and removes this object.
	 */
	public Video mVideo;

	public ImageView mImgEdit;

	public View mEditModel;

	public ImageView mVideoImg;

	public TextView mVideoTitle;

	public TextView mVideoDuration;

	private TextView mLoadStatusDesTv;

	private TextView mLoadStatusTv;

	private TextView mLoadProgressTv;

	private ProgressBar mLoadProgressBar;

	private ImageView mLoadStatusIv;

	private DownLoadVideoActivity mActivity;

	/**
	 * Adapter position of the bound video, used for the impression report and handed to the
	 * download handler.
	 */
	public int position;

	/**
	 * Set only by the three-argument constructor; used for the progress handler and for
	 * notifyDataSetChanged after state changes.
	 */
	private VideoAdapter mAdapter;

	public CardDownLoadVideoView(Context context, String refer) {
		super(context, refer);
		init();
	}

	/**
	 * mAdapter is assigned before init here, though init itself does not read it.
	 */
	public CardDownLoadVideoView(Context context, String refer, VideoAdapter adapter) {
		super(context, refer);
		mAdapter = adapter;
		init();
	}

	public CardDownLoadVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void setCardContent(Video content, int position, ViewGroup parent) {
		mVideo = content;
		this.position = position;
		setViewInfo();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.list_edit_item_down_load_view, this);

		mEditModel = findViewById(R.id.lv_card_edit_view);
		mImgEdit = (ImageView) findViewById(R.id.img_edit);

		mVideoImg = (ImageView) findViewById(R.id.video_list_thumbnail);
		mLoadStatusIv = (ImageView) findViewById(R.id.sdv_iv_load_status);
		mVideoTitle = (TextView) findViewById(R.id.video_title);
		mVideoDuration = (TextView) findViewById(R.id.tv_duration);
		mLoadStatusDesTv = (TextView) findViewById(R.id.tv_load_des_status);
		mLoadStatusTv = (TextView) findViewById(R.id.tv_down_load_status);
		mLoadProgressTv = (TextView) findViewById(R.id.tv_down_load_progress);
		mLoadProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The video block is made 40 narrower than the screen and the root row exactly screen
		// width, e.g. 1040 and 1080 on a 1080-wide screen.
		params.width = ScreenUtil.getScreenWidth(mContext) - 40;
		findViewById(R.id.layer_video).setLayoutParams(params);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.width = ScreenUtil.getScreenWidth(mContext);
		findViewById(R.id.lv_edit_card_root_view).setLayoutParams(layoutParams);
	}

	protected void setViewInfo() {
		if (mVideo == null) {
			return;
		}

		// The cast comes before the lookup, so any other host context fails here whenever a video
		// is bound.
		mActivity = (DownLoadVideoActivity) mContext;
		// Displayed data comes from the KeepVideo row with the same wid, not from the bound Video.
		// When no row exists the method returns early and the previous bind's views and click
		// listener stay in place.
		final KeepVideo video = DaoManager.getDao(KeepVideoDao.class).getForEq(KeepVideo.class, "wid", mVideo.wid);
		if (video == null) {
			return;
		}
		ImageLoaderUtil.loadImage(video.imgUrl, mVideoImg);
		mVideoTitle.setText(video.title);
		mVideoDuration.setText(StringUtil.generateTime(video.duration * 1000l));

		// The selection column is visible only in edit mode; its icon reflects whether the
		// activity's set contains the KeepVideo row.
		mEditModel.setVisibility(mActivity.isEditMode() ? View.VISIBLE : View.GONE);
		if (mActivity.getVideoSet().contains(video)) {
			mImgEdit.setImageResource(R.drawable.ic_selected);
		} else {
			mImgEdit.setImageResource(R.drawable.ic_unselected);
		}

		mEditModel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				setEditStatus();
			}
		});
		// Progress text is cleared on every bind so a recycled view does not keep another video's
		// progress; only the downloading branch passes it on to the handler. keepDownload == 1
		// takes precedence and shows waiting whatever downloadStatus holds.
		mLoadProgressTv.setText("");
		// downloadStatus: 0 等待, 1 下载中, 2 暂停, 4 失败
		if (video.keepDownload == 1) {
			mLoadStatusIv.setImageResource(R.drawable.ic_download_waiting);
			mLoadStatusDesTv.setText(R.string.video_wait_down);
			mLoadStatusTv.setText(R.string.video_wait_down);
		} else {
			if (video.downloadStatus == 1) {
				// Without Wi-Fi a downloading row is shown as waiting and its in-memory
				// downloadStatus becomes 0 without being saved here; the click listener below
				// captures this same object, so the next tap treats it as status 0.
				if (!NetworkUtil.isWifiAvailable()) {
					video.downloadStatus = 0;
					mLoadStatusIv.setImageResource(R.drawable.ic_download_waiting);
					mLoadStatusDesTv.setText(R.string.video_wait_down);
					mLoadStatusTv.setText(R.string.video_wait_down);
				} else {
					mLoadStatusIv.setImageResource(R.drawable.ic_downing);
					mLoadStatusDesTv.setText(R.string.video_downing);
					mLoadStatusTv.setText(R.string.video_downing);
					// Only when downloading on Wi-Fi with a download handler present are the
					// status text, progress text and bar handed over for live updates.
					if(mAdapter.mDownloadHandler != null){
						mAdapter.mDownloadHandler.setDownloadView(position, mLoadStatusTv,
								mLoadProgressTv, mLoadProgressBar, video);
					}
				}
			} else if (video.downloadStatus == 2) {
				mLoadStatusIv.setImageResource(R.drawable.ic_download_pause);
				mLoadStatusDesTv.setText(R.string.video_download_pause);
				mLoadStatusTv.setText(R.string.video_download_pause);
			} else if (video.downloadStatus == 4) {
				mLoadStatusIv.setImageResource(R.drawable.ic_down_load_failed);
				mLoadStatusDesTv.setText(R.string.video_download_failed);
				mLoadStatusTv.setText(R.string.video_download_failed);
			} else {
				// Any other status, including 0, is shown as waiting.
				mLoadStatusIv.setImageResource(R.drawable.ic_download_waiting);
				mLoadStatusDesTv.setText(R.string.video_wait_down);
				mLoadStatusTv.setText(R.string.video_wait_down);
			}
		}

		Topic topic = mVideo.getTopic();
		analyticsScanedWids(mVideo, topic == null ? "" : topic.cid, mRefer, position);

		// The listener is rebuilt on every bind around the current row, and edit mode is checked
		// at tap time, not at bind time.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mActivity.isEditMode()) {
					setEditStatus();
				} else {
					setDownLoadStatus(video);
				}
			}
		});
	}

	/**
	 * Toggles mVideo in the activity's selected set, swaps the icon to match, then lets the
	 * activity refresh its selection state.
	 */
	private void setEditStatus() {
		if (mVideo == null) {
			return;
		}
		if (mActivity.getVideoSet().contains(mVideo)) {
			mImgEdit.setImageResource(R.drawable.ic_unselected);
			mActivity.getVideoSet().remove(mVideo);
		} else {
			mImgEdit.setImageResource(R.drawable.ic_selected);
			mActivity.getVideoSet().add(mVideo);
		}

		mActivity.updataSelectStatus();
	}

	private void setDownLoadStatus(KeepVideo video) {
		if (video == null) {
			return;
		}

		// Without any connection a toast is shown and nothing changes.
		if (!NetworkUtil.isConnected(WaquApplication.getInstance())) {
			CommonUtil.showToast(mContext, "请连接网络之后重试", Toast.LENGTH_SHORT);
			return;
		}

		// Status 0: with KeepDownloadService running the row is only saved as paused (2);
		// otherwise it starts as status 1 unless the mobile-data prompt is needed.
		if (video.downloadStatus == 0) {
			if (WaquApplication.isRuningService(mContext, KeepDownloadService.class.getName())) {
				video.downloadStatus = 2;
				DaoManager.getDao(KeepVideoDao.class).update(video);
			} else {
				// On mobile data without permission the prompt is shown and the method returns
				// before saving or refreshing. The dialog's button does the start.
				if (isNeedTipDialog()) {
					showStartVideoDialog(video);
					return;
				}
				video.downloadStatus = 1;
				DownloadHelper.getInstance().download(video);
				DaoManager.getDao(KeepVideoDao.class).update(video);
			}
		} else if (video.downloadStatus == 1) {
			// Status 1 is paused and saved, then the activity rechecks all rows; if they are not
			// all paused, DownloadHelper.startAll is called.
			video.downloadStatus = 2;
			DaoManager.getDao(KeepVideoDao.class).update(video);
			DownloadHelper.getInstance().pause(video);
			if(mActivity != null) {
				mActivity.checkAllVideoStatus();
				if(!mActivity.isAllPause){
					DownloadHelper.getInstance().startAll();
				}
			}
		} else if (video.downloadStatus == 2
				|| video.downloadStatus == 4) {
			// Status 2 or 4: with the service running the row is saved as waiting (0); otherwise
			// it starts as status 1, unless the prompt is needed, and the activity's isAllPause is
			// cleared before updateAllStatus.
			if (WaquApplication.isRuningService(mContext, KeepDownloadService.class.getName())) {
				video.downloadStatus = 0;
				DaoManager.getDao(KeepVideoDao.class).update(video);
			} else {
				if (isNeedTipDialog()) {
					showStartVideoDialog(video);
					return;
				}
				video.downloadStatus = 1;
				DownloadHelper.getInstance().download(video);
				DaoManager.getDao(KeepVideoDao.class).update(video);
				if (mActivity != null) {
					mActivity.isAllPause = false;
					mActivity.updateAllStatus();
				}
			}
		}
		// Any other status value skips every branch and only refreshes the list, which rebinds the
		// cards from the saved rows.
		mAdapter.notifyDataSetChanged();
	}

	private boolean isNeedTipDialog() {
		// A tip is needed when mobile data is available and mobile downloading has not been
		// allowed yet.
		return NetworkUtil.isMobileAvailable()
				&& !PrefsUtil.getCommonBooleanPrefs("flag_switch_mobile_down_load", false);
	}

	/**
	 * Repeats the isNeedTipDialog check, so a call made when mobile data is unavailable or mobile
	 * downloading is already allowed shows nothing.
	 */
	public void showStartVideoDialog(final KeepVideo video) {
		if (NetworkUtil.isMobileAvailable()
				&& !PrefsUtil.getCommonBooleanPrefs("flag_switch_mobile_down_load", false)) {
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setTitle("网络提示");
			builder.setMessage("开启“允许移动流量下载”选项？(将产生移动资费，在设置中可设置)");
			builder.setCancelable(true);
			builder.setRightButton("开启", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Accepting saves the permission first, so later taps skip the prompt, then
					// starts a row in status 0, 2 or 4 as setDownLoadStatus would without the
					// service running; a row in any other status is only refreshed.
					PrefsUtil.saveCommonBooleanPrefs("flag_switch_mobile_down_load", true);
					if (video.downloadStatus == 0) {
						video.downloadStatus = 1;
						DownloadHelper.getInstance().download(video);
						DaoManager.getDao(KeepVideoDao.class).update(video);
					} else if (video.downloadStatus == 2
							|| video.downloadStatus == 4) {
						video.downloadStatus = 1;
						DownloadHelper.getInstance().download(video);
						DaoManager.getDao(KeepVideoDao.class).update(video);
						if (mActivity != null) {
							mActivity.isAllPause = false;
							mActivity.updateAllStatus();
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			});
			// Cancel has no listener: the permission stays unsaved and the row keeps its status.
			builder.setLeftButton(mContext.getString(R.string.app_cancel), null);
			builder.create().show();
		}
	}
}
