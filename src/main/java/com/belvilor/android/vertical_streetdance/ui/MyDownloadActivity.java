/*
 * Shows a single downloads page on the shared view-pager base, with an edit action in the title
 * bar. A local broadcast receiver is registered from initView until onDestroy and refreshes the
 * current page when a successful "action_change_local_add" broadcast carries a KeepVideo. On
 * resume and again when fragments resume, it updates the download fragment's load status and shows
 * a storage-full tip whenever the disk check reports overflow. On pause it asks the current
 * fragment to release its handler.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_streetdance.components.OfflineSpaceDialog;
import com.belvilor.android.vertical_streetdance.ui.fragments.MyDownloadFragment;

/**
 * 下载Activity
 */
public class MyDownloadActivity extends BaseViewPageActivity  {

	/**
	 * Index of the only fragment in mFragments, matching the single indicator title and the page
	 * returned by setCurrentItem.
	 */
	public static int MY_DOWNLOAD = 0;
	private DownLoadVideoChangeReceiver mVideoChangeReceiver;
	
	public static void invoke(Context ctx, String refer) {
		Intent it = new Intent(ctx, MyDownloadActivity.class);
		it.putExtra("source_refer", refer);
		ctx.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the setting is already in place while the base class runs
		// onCreate; onResume reports the page start to Analytics itself.
		enableAnalytics(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		registerReceiver();
		mTitleBar.getPageIndicatorMatch().setVisibility(View.GONE);
		mTitleBar.mTitleContent.setText("下载");
		mTitleBar.mTitleContent.setVisibility(View.VISIBLE);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mAction.setVisibility(View.VISIBLE);
		mTitleBar.mAction.setText("编辑");
		mTitleBar.mAction.setOnClickListener(this);
		showSaveDir();
	}

	@Override
	protected void initFragments() {
		mFragments[MY_DOWNLOAD] = MyDownloadFragment.getInstance();
	}

	@Override
	protected String[] initIndicator() {
		return new String[]{"下载"};
	}

	@Override
	protected int setCurrentItem() {	
		return 0;
	}
	
	@Override
	public boolean isSelectAll() {
		// Select-all, delete and select-button actions all forward to the fragment on the current
		// page.
		return mFragments[mViewPager.getCurrentItem()].isSelectAll();
	}

	@Override
	protected void onDelVideo() {
		mFragments[mViewPager.getCurrentItem()].onDelVideo();
		updataSelectStatus();
	}
	
	@Override
	protected void onSelectBtnClick(boolean selectAll) {
		// The select status is refreshed before forwarding the choice, whereas onDelVideo
		// refreshes it after the fragment deletes.
		updataSelectStatus();
		mFragments[mViewPager.getCurrentItem()].onSelectAll(selectAll);
	}
	
	@Override
	public String getRefer() {
		return "pmym_f";
	}
	private void registerReceiver() {
		mVideoChangeReceiver = new DownLoadVideoChangeReceiver();
		IntentFilter filter = new IntentFilter();
        filter.addAction("action_change_local_add");
        LocalBroadcastManager.getInstance(this).registerReceiver(mVideoChangeReceiver, filter);
	}


	private void unRegisterReceiver() {
		// Skips unregistering when registerReceiver has not run.
		if (mVideoChangeReceiver != null) 
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mVideoChangeReceiver);
	}

	@Override
	public void selectedTabClick() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getInstance().onPageStart("refer:"+getRefer(),"source:"+mSourceRefer,"rseq:"+getReferSeq());
		((MyDownloadFragment)mFragments[MY_DOWNLOAD]).updataLoadStatus();
        if (FileHelper.diskOverflow()) {
        		OfflineSpaceDialog.tipRootFileFull("没有足够的空间缓存视频了\n清理手机空间后才能开始下载!");	
        }
	}
	
	@Override
    protected void onPause() {
		super.onPause();
		// Asks the current fragment to release its handler each time the screen leaves the
		// foreground.
		releaseHandler();
    }

    private void releaseHandler() {
    	((MyDownloadFragment)mFragments[mViewPager.getCurrentItem()]).releaseHandler();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}



	/**
	 * Refreshes the visible page when a local add succeeds for a KeepVideo; broadcasts arriving
	 * while finishing, reporting failure, or carrying a null or non-KeepVideo extra are ignored.
	 */
	private class DownLoadVideoChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			 if (isFinishing())
				 return;
			if (intent != null && "action_change_local_add".equals(intent.getAction())) {
				if (intent.getBooleanExtra("extra_result", false)) {
					Video video = (Video) intent.getSerializableExtra("waqu_extra_video");
					if (video instanceof  KeepVideo) {
						if (isFinishing())
							return;
						mFragments[mViewPager.getCurrentItem()].onRefresh();
					}
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mTitleBar.mAction) {
			setEditMode();
		}
	}

	/**
	 * When data was added or modified, the load status is updated first; in every case the delete
	 * refresh runs afterwards, unless the activity is finishing.
	 */
	public void updateFilterVideo(boolean isAddOrmodifyData) {
		if (isFinishing())
			return;
		if (isAddOrmodifyData) {
			((MyDownloadFragment)mFragments[mViewPager.getCurrentItem()]).updataLoadStatus();
		}
		((MyDownloadFragment)mFragments[mViewPager.getCurrentItem()]).deleteVideoRefreshData();
	}
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		((MyDownloadFragment)mFragments[mViewPager.getCurrentItem()]).updataLoadStatus();
        if (FileHelper.diskOverflow()) {
        		OfflineSpaceDialog.tipRootFileFull("没有足够的空间缓存视频了\n清理手机空间后才能开始下载");
        }
	}
}
