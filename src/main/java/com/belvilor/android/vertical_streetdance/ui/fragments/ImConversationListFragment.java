/*
 * Hosts a conversation list view and asks it to load data on first visibility and again on each
 * fragment resume. The arguments decide whether the list view's title bar is shown. The root view
 * is inflated once and reused, and initExtra and initView run in onCreateView and again in
 * onViewCreated. loadData does nothing until both the root and the list view exist. Page-start
 * analytics use the fixed refer privatemsg.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.view.ImConversationListView;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;

/**
 * 主页私信消息的首页
 */
@Deprecated
public class ImConversationListFragment extends BaseFragment {
	public View mRootView;
	private BaseActivity mActivity;
	private String mSourceRefer = "";
	/**
	 * Stays false when there are no arguments, which hides the title bar.
	 */
	private boolean isShowTitle;
	private ImConversationListView mImConversationListView;

	/**
	 * Both values are read back by initExtra under the same keys.
	 */
	public static ImConversationListFragment getInstance(String sourceRefer, boolean isShowTitleView) {
		ImConversationListFragment fragment = new ImConversationListFragment();
		Bundle bundle = new Bundle(2);
		bundle.putString("source_refer", sourceRefer);
		bundle.putBoolean("isShowTitle", isShowTitleView);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		mActivity = (BaseActivity) context;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		initExtra();
		// Built once and reused, so it is detached from its previous parent before being returned.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.live_im_conversation_layer, container, false);
			initView(mRootView);
		}
		ViewGroup parentView = (ViewGroup) mRootView.getParent();
		if (parentView != null) {
			// 把此mRootView从container中移除
			parentView.removeView(mRootView);
		}

		if (getUserVisibleHint()) {
			// The flag keeps setUserVisibleHint from loading a second time for the same display.
			loadData();
			isSetVisibleHintLoaded = true;
		}
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Arguments are read again here, after onCreateView has already run initView, and initView
		// runs a second time to apply isShowTitle and the refer to the list view.
		initExtra();
		initView(view);
	}

	private void initExtra() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mSourceRefer = bundle.getString("source_refer");
			isShowTitle = bundle.getBoolean("isShowTitle");
		}
	}

	private void initView(View view) {
		mImConversationListView = (ImConversationListView) view.findViewById(R.id.lv_conversition);
		mImConversationListView.setRefer(getRefer());
		mImConversationListView.setInLive(false);
		if (!isShowTitle) {
			mImConversationListView.hideTitleBar();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		//滑动过程中可能会被调用多次,屏蔽第二次之后的重复调用
		if (!isSetVisibleHintLoaded && isVisibleToUser && isVisible()) {
			// isVisible() is false before the view is attached, so earlier hints are left to
			// onCreateView.
			loadData();
			isSetVisibleHintLoaded = true;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		// Reloads the list on every resume, then logs the page start with the activity's refer
		// sequence when one is attached.
		loadData();
		if (mActivity != null) {
			onFragmentResume(mActivity.getReferSeq());
		}
	}

	private String getRefer() {
		return "privatemsg";
	}

	@Override
	public void onFragmentResume(long rseq) {
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + rseq);
	}

	@Override
	public void refreshData() {
		if (null == mRootView) {
			return;
		}
	}

	private void loadData() {
		// Calls made before the view and list exist, such as an early resume, are ignored.
		if (mRootView == null || mImConversationListView == null) {
			return;
		}
		mImConversationListView.initData();
	}
}
