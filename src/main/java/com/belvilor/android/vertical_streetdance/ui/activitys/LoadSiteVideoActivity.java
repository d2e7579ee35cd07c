/*
 * Lets the user paste or type a link to a video page, resolves it to a direct video URL on a
 * background thread, downloads the video and opens the crop screen with the file. The parser and
 * the downloader report back only through mHandler, whose message codes drive the progress dialog,
 * the start of the download and the hand-off to SnapVideoCropActivity. On start it also fills the
 * grid with supported sites from the server and prefills the link field from the clipboard.
 */
package com.belvilor.android.vertical_streetdance.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.VideoSiteContent;
import com.belvilor.android.vertical_streetdance.dialog.CommonProgressDialog;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapVideoCropActivity;
import com.belvilor.android.vertical_streetdance.task.SyncParserScriptTask;
import com.belvilor.android.vertical_streetdance.task.parser.VideoSiteParser;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.VideoSiteAdapter;
import com.belvilor.android.vertical_streetdance.ui.widget.grid.GridViewForScrollView;
import com.belvilor.android.vertical_streetdance.utils.FileDownloadUtil;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

import java.io.File;

public class LoadSiteVideoActivity extends BaseActivity implements View.OnClickListener {

	private EditText mUrlEdt;
	private GridViewForScrollView mSiteGv;
	private VideoSiteAdapter mAdapter;
	/**
	 * Path the current download is written to; it is set before the download starts and checked
	 * for an existing file when message 2 arrives.
	 */
	private String mVideoPath = "";
	private Handler mHandler;
	private CommonProgressDialog mProDialog;
	/**
	 * Last submitted page link; the parser thread reads it and it is passed on to the crop screen.
	 */
	private String mSiteVideoUrl = "";

	public static void invoke(Activity aty, String ref) {
		Intent t = new Intent(aty, LoadSiteVideoActivity.class);
		t.putExtra("sourceRefer", ref);
		aty.startActivity(t);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_site_video);
		initHandler();
		initView();
		checkSupportSite();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public String getRefer() {
		return "p_parser";
	}

	private void initView() {
		mTitleBar.mTitleContent.setText("输入链接");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mImageAction.setVisibility(View.VISIBLE);
		mTitleBar.mImageAction.setImageResource(R.drawable.ic_title_right);
		mTitleBar.mImageAction.setOnClickListener(this);

		mUrlEdt = (EditText) findViewById(R.id.et_site_video);
		mSiteGv = (GridViewForScrollView) findViewById(R.id.grid_site);
		mAdapter = new VideoSiteAdapter(this);
		mSiteGv.setAdapter(mAdapter);

		// The field is prefilled only when the clipboard text starts with "http"; otherwise it
		// stays empty.
		String videoUrl = ShortcutsUtil.get2Clipboard();
		if (StringUtil.isNotNull(videoUrl)) {
			if(videoUrl.startsWith("http")){
				mUrlEdt.setText(videoUrl);
			}
		}
		new SyncParserScriptTask().syncParser();
	}
	private void initHandler(){
		// Created in onCreate on the main thread, so messages posted from the parser thread and
		// the downloader are handled on the UI thread; they are all ignored once the activity is
		// finishing.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(!isFinishing()) {
					if (msg.what == 10000) {
						// After this failure code the parser script is synced again before the
						// error is shown.
						new SyncParserScriptTask().syncParser();
						CommonUtil.showToast("地址解析失败,请稍后重试");
						hidProDialog();
					}else if(msg.what == 10001){
						CommonUtil.showToast("地址解析失败,请检查链接是否支持");
						hidProDialog();
					} else if (msg.what == 10002) {
						if(msg.obj != null) {
							downLoadSiteVideo(String.valueOf(msg.obj));
						}
					} else if (msg.what == 2) {
						hidProDialog();
						// Finish is treated as success only if the file at mVideoPath really
						// exists.
						if (StringUtil.isNotNull(mVideoPath) && new File(mVideoPath).exists()) {
							gotoSnapCrop(mVideoPath);
						} else {
							CommonUtil.showToast("下载视频失败，请稍后重试");
						}
					} else if (msg.what == 3) {
						hidProDialog();
						CommonUtil.showToast("下载视频失败，请稍后重试");
					} else if (msg.what == 1) {
						if (null != mProDialog && mProDialog.isShowing()) {
							// Progress in arg1 is capped, so 130 is shown as 100.
							mProDialog.setProgress(msg.arg1 <= 100 ? msg.arg1 : 100);
						}
					}
				}
			}
		};
	}
	
	private void parserSiteVideoUrl(final String url) {
		if (StringUtil.isNull(url))
			return;
		// The link is stored even when the dialog is already showing, but then no second parse
		// starts.
		mSiteVideoUrl = url;
		if(mProDialog == null){
			mProDialog = new CommonProgressDialog(this);
		}
		if (!mProDialog.isShowing()) {
			mProDialog.setShowTitle("正在解析下载...");
			mProDialog.showDialog();
			mProDialog.setProgress(0);
			// The lambda reads mSiteVideoUrl when the thread runs, not when it is created.
			new Thread(()->new VideoSiteParser(mHandler).getVideoDownLoadUrl(mSiteVideoUrl)).start();
		}
	}

	private void gotoSnapCrop(String path) {
		SnapVideoCropActivity.invoke(this, path, true, getRefer(), mSiteVideoUrl);
		// finish() takes this screen off the back stack once the crop screen is launched.
		finish();
	}

	private void checkSupportSite() {
		if (!NetworkUtil.isConnected(this)) {
			CommonUtil.showToast(getString(R.string.no_net_error));
		} else {
			new GsonRequestWrapper<VideoSiteContent>() {

				@Override
				protected String generalUrl() {
					return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().GET_PARSER_SUPPORT_URL);
				}

				@Override
				protected void onSuccess(VideoSiteContent t) {
					// Errors and empty or failed responses leave the grid as it was.
					if (t != null && t.success && !CommonUtil.isEmpty(t.dataList)) {
						mAdapter.setList(t.dataList);
						mAdapter.notifyDataSetChanged();
					}
				}

				protected void onError(int statusCode, VolleyError error) {
				}

				protected void onAuthFailure(int errorNo) {
				}
			}.start(VideoSiteContent.class);
		}
	}
	
	private void downLoadSiteVideo(String videoUrl) {
		if (StringUtil.isNull(videoUrl)) {
			return;
		}

		String path = getFileName(videoUrl);
		// A file already downloaded for the same URL is reused, skipping the download entirely.
		if (new File(path).exists()) {
			gotoSnapCrop(path);
		} else {
			mVideoPath = path;
			CommonUtil.showToast("解析成功，开始下载");
			new FileDownloadUtil().download(videoUrl,path, mHandler);
		}
	}

	private String getFileName(String url) {
		// The name comes from the MD5 of the URL, so the same link always maps to the same file,
		// which the cache check in downLoadSiteVideo relies on.
		return FileHelper.getUploadVideoDir() + CommonUtil.getMd5String(url) + ".mp4";
	}

	private void hidProDialog() {
		if (mProDialog != null) {
			mProDialog.disMisDialog();
		}
	}

	public void onClick(View view) {
		if (view == mTitleBar.mImageAction) {
			String link = mUrlEdt.getText() == null ? "" : mUrlEdt
					.getText().toString().trim();
			if (StringUtil.isNull(link) || !link.contains("http")) {
				CommonUtil.showToast("请输入正确的链接");
			} else {
				if (!link.startsWith("http"))
					link = link.substring(link.indexOf("http"), link.length());
				parserSiteVideoUrl(link);
			}
		}
	}
}
