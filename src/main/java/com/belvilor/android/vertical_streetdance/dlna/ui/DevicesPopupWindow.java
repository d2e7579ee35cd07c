/*
 * Dialog that lists devices from the shared mDeviceItems list of the DlnaHelper singleton, which
 * it hands straight to a DeviceAdapter. Building the dialog inflates the layout, puts the header
 * into the refreshing state, schedules a ten-second check that shows the error view if the list is
 * still empty, and binds AndroidUpnpServiceImpl through a connection created with this dialog as
 * its add/remove listener. deviceAdd and deviceRem apply list changes on the owning activity's UI
 * thread. Picking a row sets DlnaHelper's mTargetDeviceItem and notifies the choose listener. The
 * retry text or a pull-down calls refreshDevices and starts a fresh ten-second empty check.
 */
package com.belvilor.android.vertical_streetdance.dlna.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.dlna.adapter.DeviceAdapter;
import com.belvilor.android.vertical_streetdance.dlna.cling.android.AndroidUpnpServiceImpl;
import com.belvilor.android.vertical_streetdance.dlna.content.DeviceItem;
import com.belvilor.android.vertical_streetdance.dlna.helper.DlnaHelper;
import com.belvilor.android.vertical_streetdance.dlna.helper.MySerceConnection;
import com.belvilor.android.vertical_streetdance.dlna.listener.DeviceAdOrRemLis;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

import java.util.List;

public class DevicesPopupWindow extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener , ScrollOverListView.OnPullDownListener , DeviceAdOrRemLis {
	private BaseActivity mContext;
	private DeviceAdapter mAdapter;
	private ScrollOverListView mListView;
	private List<DeviceItem> mDeviceItems;
	private TextView mReSearch;
	private RelativeLayout mStatusView;
	private MySerceConnection mMySerceConnection;
	private DlnaHelper.DlnaChooseDeviceListener mChooseDeviceListener;

	public DevicesPopupWindow(Context context, DlnaHelper.DlnaChooseDeviceListener chooseDeviceListener) {
		super(context,R.style.dialog_style);
		// The cast requires a BaseActivity; any other Context throws ClassCastException here, and
		// later isFinishing and runOnUiThread calls rely on it.
		mContext = (BaseActivity) context;
		this.mChooseDeviceListener = chooseDeviceListener;
		initView();
	}

	private void initView() {
		setContentView(R.layout.cling_device_activity);
		// Clicks on the root container fall into onClick's else branch and dismiss the dialog.
		findViewById(R.id.v_root_container).setOnClickListener(this);
		mReSearch = (TextView)findViewById(R.id.tv_retry);
		mListView = (ScrollOverListView) findViewById(R.id.device_listview);
		mStatusView = (RelativeLayout) findViewById(R.id.error);

		mListView.setOnPullDownListener(this);
		mReSearch.setOnClickListener(this);

		// This is the helper's own list instance, so the adds and removes below change DlnaHelper
		// state too.
		mDeviceItems = DlnaHelper.getInstance().mDeviceItems;
		mAdapter = new DeviceAdapter(mContext, 0, mDeviceItems);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		mListView.changeHeaderViewByState(ScrollOverListView.REFRESHING);
		
		// After ten seconds the header always stops refreshing; the error view appears only if no
		// device has arrived by then.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
					if(CommonUtil.isEmpty(mDeviceItems)) {
						mStatusView.setVisibility(View.VISIBLE);
					} 
					mListView.refreshComplete();
			}
		}, 10000);

		// The service is bound on the application context rather than on the activity, with this
		// dialog passed as the add/remove callback.
		mMySerceConnection = DlnaHelper.getInstance().getServiceConnection(this);
		WaquApplication.getInstance().bindService(new Intent(WaquApplication.getInstance(), AndroidUpnpServiceImpl.class),
				mMySerceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Shows only while the activity is alive and the dialog is not already visible.
	 */
	public void showDialog() {
		if(mContext != null && !mContext.isFinishing() && !isShowing()) {
			show();
		}
	}
	
	public void disMiss() {
		if(isShowing()) {
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Row positions are shifted by one, so position 3 reads mDeviceItems.get(2). A row is
		// accepted unless casting is active and that same device is already the target; choosing a
		// different device, or choosing while not casting, always proceeds.
		if(!CommonUtil.isEmpty(mDeviceItems)&& mDeviceItems.get(position -1) != null 
				&& (!DlnaHelper.isShooting || DlnaHelper.getInstance().mTargetDeviceItem == null
				|| !DlnaHelper.getInstance().mTargetDeviceItem.equals(mDeviceItems.get(position -1)))) {
			DlnaHelper.getInstance().mTargetDeviceItem =  mDeviceItems.get(position -1);
			if(mChooseDeviceListener != null){
				mChooseDeviceListener.chooseDevice();
			}
			// Redraws the rows after the target device changes.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		if(view == mReSearch) {
			// Retry puts the header back into refreshing and hides the error view before the
			// rescan.
			mListView.changeHeaderViewByState(ScrollOverListView.REFRESHING);
			mStatusView.setVisibility(View.GONE);
			onRefresh();
		} else {
			dismiss();
		}
	}

	@Override
	public void onRefresh() {
		// Unlike the check in initView, this delayed check calls refreshComplete only when the
		// list is still empty; otherwise deviceAdd is what ends the header refresh.
		DlnaHelper.getInstance().refreshDevices();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if(CommonUtil.isEmpty(mDeviceItems)) {
					mStatusView.setVisibility(View.VISIBLE);
					mListView.refreshComplete();
				}
			}
		}, 10000);
	}

	@Override
	public void onMore() {
	}
	@Override
	public void deviceAdd(final DeviceItem deviceItem) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Duplicates are skipped through contains, which relies on DeviceItem equality.
				if(!mDeviceItems.contains(deviceItem)){
					mDeviceItems.add(deviceItem);
					mAdapter.notifyDataSetChanged();
				}
				if(CommonUtil.isEmpty(mDeviceItems)){
					mStatusView.setVisibility(View.VISIBLE);
				}
				// Every add callback ends the header refresh, even one for a device already in the
				// list.
				mListView.refreshComplete();
			}
		});
	}

	@Override
	public void deviceRem(final DeviceItem deviceItem) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removing an item that is not in the list leaves the list unchanged, but the
				// adapter is still notified and an empty list brings back the error view.
				mDeviceItems.remove(deviceItem);
				mAdapter.notifyDataSetChanged();
				if(CommonUtil.isEmpty(mDeviceItems)){
					mStatusView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
