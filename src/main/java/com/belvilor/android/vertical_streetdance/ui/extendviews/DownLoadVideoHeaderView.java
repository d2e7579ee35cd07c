/*
 * Shows a clickable header counting kept videos that are not yet downloaded, and keeps it current
 * from download messages. Construction inflates the layout, makes a tap open
 * DownLoadVideoActivity, then calls setDownLoadStatus, which registers a DownloadHandler with the
 * VideoDownloader singleton and fills the header from KeepVideoDao. The handler then updates the
 * status, title, percentage and bar as messages arrive. Call releaseHandler when the view goes
 * away; a later setDownLoadStatus registers a handler again.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.components.OfflineSpaceDialog;
import com.belvilor.android.vertical_streetdance.ui.BaseViewPageActivity;
import com.belvilor.android.vertical_streetdance.ui.DownLoadVideoActivity;

import java.text.NumberFormat;
import java.util.List;

public class DownLoadVideoHeaderView extends LinearLayout  {

	private BaseViewPageActivity mActivity;
	private LinearLayout mHeaderContentView;
	private TextView mDownLoadStatusTv;
	private TextView mVideoTitleTv;
	private TextView mVideoCountTv;
	private TextView mVideoProgressTv;
	private ProgressBar mProgressBar;
	private DownloadHandler mHandler;


	public DownLoadVideoHeaderView(Context context) {
		super(context);
		init();
	}

	public DownLoadVideoHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The cast requires the view to be created in a BaseViewPageActivity; any other context
		// throws ClassCastException here.
		mActivity = (BaseViewPageActivity) getContext();
		LayoutInflater.from(mActivity).inflate(R.layout.layer_down_load_video_header, this);
		mHeaderContentView = (LinearLayout) findViewById(R.id.layer_header_view);
		mDownLoadStatusTv = (TextView) findViewById(R.id.tv_down_load_status);
		mVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
		mVideoCountTv = (TextView) findViewById(R.id.tv_count);
		mVideoProgressTv = (TextView) findViewById(R.id.tv_down_load_progress);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mHeaderContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DownLoadVideoActivity.invoke(mActivity);
			}
		});
		setDownLoadStatus();
	}
	
	/**
	 * 隐藏HeaderView
	 */
	public void hindHeaderView() {
		mHeaderContentView.setVisibility(View.GONE);
	}

	/**
	 * 设置缓存状态
	 */
	public void setDownLoadStatus() {
		// Registering first means a header rebuilt after releaseHandler receives download messages
		// again.
		initHandler();
		List<KeepVideo> videoList = DaoManager.getDao(KeepVideoDao.class).getUnDownloadKeptVideos();
		// No pending videos hides the whole header; otherwise the title, percentage and bar are
		// cleared until the next progress message fills them.
		if (CommonUtil.isEmpty(videoList)) {
			mHeaderContentView.setVisibility(View.GONE);
		} else {
			mHeaderContentView.setVisibility(View.VISIBLE);
			mVideoCountTv.setText(String.valueOf(videoList.size()));
			mVideoTitleTv.setText("");
			mVideoProgressTv.setText("");
			mProgressBar.setProgress(0);
			// The caching text needs both a running KeepDownloadService and Wi-Fi; if either is
			// missing, the paused text is shown.
			if (WaquApplication.isRuningService(getContext(), KeepDownloadService.class.getName()) && NetworkUtil.isWifiAvailable()) {
				mDownLoadStatusTv.setText("正在缓存");
			} else {
				mDownLoadStatusTv.setText("暂停中");
			}
		}
	}
	
	/**
	 * 注销handler
	 */
	public void releaseHandler() {
		// Clears the downloader's handler even if this view never registered one; dropping the
		// reference makes initHandler build a new one.
		VideoDownloader.getInstance().setHandler(null);
		if (mHandler != null) {
			mHandler = null;
		}
	}
	
	/**
	 * 注册handler
	 */
	private void initHandler(){
		// Created with Handler's no-argument constructor, so it is bound to the Looper of the
		// thread that first calls this.
		if (mHandler == null) {
			mHandler = new DownLoadVideoHeaderView.DownloadHandler();
		}
		VideoDownloader.getInstance().setHandler(mHandler);
	}
	
	/**
	 * 更新视频列表数量
	 */
	public void updateVideoCount() {
		// Refreshes only visibility and count, leaving status, title and progress as they were.
		if (mVideoCountTv != null) {
			List<KeepVideo> videoList = DaoManager.getDao(KeepVideoDao.class).getUnDownloadKeptVideos();
			if (CommonUtil.isEmpty(videoList)) {
				mHeaderContentView.setVisibility(View.GONE);
			} else {
				mHeaderContentView.setVisibility(View.VISIBLE);
				mVideoCountTv.setText(String.valueOf(videoList.size()));
			}
		}
	}
	
	/**
	 * Message what selects 0 prepare, 1 progress, 2 count change, 3 failure; a message whose obj
	 * is not a KeepVideo, or that arrives once the activity is finishing, is dropped.
	 */
	public class DownloadHandler extends Handler {

		private long mStartTime;

		@Override
		public void handleMessage(Message msg) {
			if (mActivity != null && !mActivity.isFinishing() && msg.obj instanceof KeepVideo) {
				switch (msg.what) {
				case 0: // 准备下载
					mStartTime = System.currentTimeMillis();
					if (mDownLoadStatusTv != null) {
						mDownLoadStatusTv.setText("正在缓存");
					}
					break;
				case 1: // 下载进度
					if (mStartTime == 0) {
						mStartTime = System.currentTimeMillis();
					}
					// A total of zero or less leaves the percentage text empty and the bar
					// unchanged.
					int currentLoadSize = msg.arg1;
					int sizeCount = msg.arg2;
					StringBuilder sb = new StringBuilder("");
					if (sizeCount > 0) {
						// Example: arg1 250 and arg2 1000 give 0.25, shown as 25% with the bar at
						// 25; a ratio above 1 shows 99% and holds the bar at 99.
						float progress = ((float) currentLoadSize / sizeCount);
						NumberFormat nf = NumberFormat.getPercentInstance();
						sb.append(nf.format(progress < 1.0f ? progress : 0.99));
						if (mProgressBar != null) {
							mProgressBar.setProgress(progress <= 1.0f ? (int) (progress * 100) : 99);
						}
					}
					if (mVideoProgressTv != null) {
						mVideoProgressTv.setText(sb.toString());
					}
					mStartTime = System.currentTimeMillis();
					// An empty title keeps the previous one on screen.
					if (mVideoTitleTv != null && msg.obj != null && !StringUtil.isNull((((Video) msg.obj).title))) {
						mVideoTitleTv.setText(((Video) msg.obj).title);
					}
					break;
				case 2: // 更新数量
					updateVideoCount();
					break;
				case 3: // 下载失败
					OfflineSpaceDialog.check(mActivity);
					// Without Wi-Fi, setDownLoadStatus re-reads the list, and its own Wi-Fi check
					// sets the paused text.
					if (!NetworkUtil.isWifiAvailable()) {
						setDownLoadStatus();
					}
					break;

				default:
					break;
				}
			}
		}

	}
}
