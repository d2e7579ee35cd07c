/*
 * Shows a button and a tip text for automatic offline downloading, whose on/off state is a common
 * boolean preference. Every render reads the preference again. A click while the setting is off
 * turns it on, refreshes the texts, calls startAll on DownloadHelper and logs a settings event.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.download.services.ZeromLoadQueueService;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;

public class CacheStatusView extends RelativeLayout implements View.OnClickListener {
	private TextView status;
	/**
	 * A copy of the preference that is read again before each use rather than relied on.
	 */
	private boolean isOpen;
	private TextView tvStatus;

	public CacheStatusView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.include_cache_status, this);
		initView(view);
	}

	public CacheStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.include_cache_status, this);
		initView(view);
	}

	public CacheStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.include_cache_status, this);
		initView(view);
	}

	private void initView(View view) {
		status = (TextView) view.findViewById(R.id.tv_status_do);
		status.setOnClickListener(this);
		isOpen = PrefsUtil.getCommonBooleanPrefs(ZeromLoadQueueService.ZERO_DOWNLOAD_STATUS , false);
		tvStatus = (TextView) view.findViewById(R.id.tv_tip);
		changeStatus();
	}

	/**
	 * Public so callers can resync the texts after the preference changes elsewhere; a missing
	 * preference counts as off.
	 */
	public void changeStatus() {
		isOpen = PrefsUtil.getCommonBooleanPrefs(ZeromLoadQueueService.ZERO_DOWNLOAD_STATUS , false);
		if (isOpen) {
			status.setText("已开启");
			status.setBackgroundResource(R.drawable.bg_btn_cache_unsel);
			tvStatus.setText("过一会再来\n小蛙正在猜测你的喜好～");
		} else {
			status.setText("开启");
			status.setBackgroundResource(R.drawable.bg_btn_page_sel);
			tvStatus.setText("开启自动离线，会在WiFi环境下\n自动下载小蛙推荐的视频");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == status) {
			// Reads the preference again here so the click acts on the stored value rather than on
			// the last rendered one.
			isOpen = PrefsUtil.getCommonBooleanPrefs(ZeromLoadQueueService.ZERO_DOWNLOAD_STATUS , false);
			// The button only switches the setting on; clicking while it is already on does
			// nothing.
			if (!isOpen) {
				PrefsUtil.saveCommonBooleanPrefs(ZeromLoadQueueService.ZERO_DOWNLOAD_STATUS , true);
				changeStatus();
				toggleZeromService();
				Analytics.getInstance().event("esetting", "refer:pzerom", "type:caz", "dto:1");
			}
		}
	}
	private void toggleZeromService() {
		// Runs right after the setting is enabled, calling startAll on the shared DownloadHelper
		// instance.
		DownloadHelper.getInstance().startAll();
	}
}
