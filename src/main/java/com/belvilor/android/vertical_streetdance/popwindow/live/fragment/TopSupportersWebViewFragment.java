/*
 * Shows one of a live's two supporter rankings in a web view. A type of wacoin loads the wacoin
 * ranking URL and any other type loads the wadiamond one, each with the live's lsid appended. The
 * view and its page are created once in onCreateView and reused; refreshData reloads the page when
 * the hosting panel shows this tab. The base class's title and share-button hooks do nothing here,
 * and reStartAvLive opens the login screen for the current live.
 */
package com.belvilor.android.vertical_streetdance.popwindow.live.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.fragment.BaseWebViewFragment;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CommonWebView;

public class TopSupportersWebViewFragment extends BaseWebViewFragment {

	private View mRootView;

	private String mType;

	/**
	 * Type values matched against mType; a type that is not WACOIN is handled as WADIAMOND.
	 */
	public static String WACOIN = "wacoin";
	public static String WADIAMOND = "wadiamond";

	private Live mLive;

	private BaseActivity mActivity;


	public static TopSupportersWebViewFragment getInstance(Live live, String type) {
		TopSupportersWebViewFragment fragment = new TopSupportersWebViewFragment();
		Bundle bundle = new Bundle(2);
		bundle.putString("type", type);
		bundle.putSerializable("extra_live", live);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseActivity, or this cast throws ClassCastException.
		mActivity = (BaseActivity) activity;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getArguments().getString("type");
		mLive = (Live) getArguments().getSerializable("extra_live");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.top_supports_webview, null);
			mWebView = (CommonWebView) mRootView.findViewById(R.id.webview);
			// The flag is set before reLoad so it already applies to the first page load.
			mIsShouldLoginOverrideUrl = true;

			// With no live or an empty lsid, no page is loaded.
			if(mLive != null && StringUtil.isNotNull(mLive.lsid)){
				// For type wadiamond and lsid 42 this loads LIVE_TOP_WADIAMOND followed by
				// "&lsid=42".
				reLoad(mType.equals(WACOIN) ? WaquAPI.getInstance().LIVE_TOP_WACOIN + "&lsid=" + mLive.lsid : WaquAPI.getInstance().LIVE_TOP_WADIAMOND + "&lsid=" + mLive.lsid);
			}
		}
		ViewGroup parentView = (ViewGroup)mRootView.getParent();
		if(parentView != null){
			parentView.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void refreshData() {
		// mWebView is assigned in onCreateView, so this must not run before the view exists.
		mWebView.reload();
	}

	private String getRefer() {
		// Maps the type to a refer name: wacoin gives live_top_wacoin, and any other type gives
		// live_top_wadiamond.
		return mType.equals(WACOIN) ? "live_top_wacoin" : "live_top_wadiamond";
	}

	@Override
	public void setWebViewTitle(String title) {
	}

	@Override
	protected void showShareButton() {
	}

	/**
	 * Asks the user to log in for the current live.
	 */
	@Override
	public void reStartAvLive() {
		if(mLive != null){
			// Passes the live and a common login tip to the login screen; nothing happens when
			// there is no live.
			LoginControllerActivity.invoke(mActivity, 0, "plive", mLive, WaquApplication.getInstance().getString(R.string.login_tip_commmon), "");
		}
	}

}
