/*
 * Shows a web page of common feedback questions inside a root view that is kept and reused. The
 * page is loaded from the feedback question URL with the shared request parameters appended as a
 * query string. The sequence number from the arguments is sent with the page-start analytics event
 * on each resume.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.fragment.BaseWebViewFragment;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CommonWebView;

/****
 * 常见问题
 */
public class FeedbackCommonFragment extends BaseWebViewFragment {

	private long mRseq;
	
    /**
     * This factory stores rseq in the arguments, which onCreate reads without a null check.
     */
    public static FeedbackCommonFragment getInstance(long rseq)
    {  
    	FeedbackCommonFragment fragment = new FeedbackCommonFragment();
		Bundle bundle = new Bundle(1);
		bundle.putLong("rseq", rseq);
		fragment.setArguments(bundle);
        return fragment;  
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRseq = getArguments().getLong("rseq");
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is built and the page loaded only once; later calls reuse the same view
		// and web view without reloading.
		if(mRootView == null){
			initView();
			StringBuilder url = new StringBuilder(WaquAPI.getInstance().FEEDBACK_QA);

			ParamBuilder param = new ParamBuilder();

			// The first parameter starts the query with "?" and the rest are joined with "&", e.g.
			// a=1 and b=2 give ?a=1&b=2.
			if(!CommonUtil.isEmpty(param.getParamList())) {
				for (int i= 0; i < param.getParamList().size(); i++) {
					if (i == 0) {
						url.append("?" + param.getParamList().get(i).getName() + "=" + param.getParamList().get(i).getValue());
					} else {
						url.append("&" + param.getParamList().get(i).getName() + "=" + param.getParamList().get(i).getValue());
					}
				}
			}
			reLoad(url.toString());
		}
		// A reused root may still be attached to its previous container, and adding a view that
		// already has a parent fails.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}
	
	@Override
	public void setWebViewTitle(String title) {
	}
	
	/**
	 * Sets the base class fields mRootView, mWebView and mPBar from the feedback layout before
	 * reLoad is called.
	 */
	private void initView(){
		mRootView = View.inflate(mActivity, R.layout.layer_fb_my_common, null);
		mWebView = (CommonWebView) mRootView.findViewById(R.id.common_webview);
		mPBar = (ProgressBar) mRootView.findViewById(R.id.progress_bar);
	}

	@Override
	public void onFragmentResume() {
		Analytics.getInstance().onPageStart("refer:pfcommon", "rseq:" + mRseq);
	}

	@Override
	protected void showShareButton() {
		
	}
	
}
