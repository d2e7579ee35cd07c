/*
 * Web-page fragment that receives an anchor uid and a type through its arguments, builds its view
 * once and loads a contribution list URL into it. It must be created through getInstance, since
 * onCreate reads the arguments stored there. onCreateView picks one of two WaquAPI URLs by type,
 * appends the anchor, and on later calls returns the same root view again.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.fragment.BaseWebViewFragment;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CommonWebView;

/**
 * One page of an anchor's contribution list: type 0 the wa-coin list, type 1 the wa-diamond list,
 * shown as a web page.
 */
public class LiveContraibutionWebViewFragment extends BaseWebViewFragment {
    private String mUid;
    private int mType;

    /**
     * Arguments are kept when the system recreates the fragment, so uid and type come back after
     * recreation too.
     */
    public static LiveContraibutionWebViewFragment getInstance(String uid, int type) {
        LiveContraibutionWebViewFragment fragment = new LiveContraibutionWebViewFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString("uid", uid);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUid = getArguments().getString("uid");
            // A missing type reads as 0, and so does any value other than 1, which both load
            // LIVE_CONTRIBUTE.
            mType = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built and loaded once; coming back to the page shows the loaded list again.
        if (null == mRootView) {
            mRootView = View.inflate(mActivity, R.layout.layer_user_grade_and_cars_view, null);
            mWebView = (CommonWebView) mRootView.findViewById(R.id.common_webview);
            mPBar = (ProgressBar) mRootView.findViewById(R.id.progress_bar);
            String url = mType == 1 ? WaquAPI.getInstance().WADIAMOND_CONTRIBUTION
                    : WaquAPI.getInstance().LIVE_CONTRIBUTE;
            // For example, uid 42 appends &anchor=42 to the chosen URL; a null uid appends
            // &anchor=null.
            reLoad(url + "&anchor=" + mUid);
        }
        // The reused root may still be attached to the previous container, and a view cannot have
        // two parents, so it is detached before it is returned.
        ViewGroup parentView = (ViewGroup) mRootView.getParent();
        if (parentView != null) {
            parentView.removeView(mRootView);
        }
        return mRootView;
    }

    /**
     * Sends a page start that adds info to the refer, source and sequence fields.
     */
    public void onFragmentResume(long rseq, String refer, String source, String info) {
        Analytics.getInstance().onPageStart("refer:" + refer, "source:" + source, "info:" + info,
                "rseq:" + rseq);
    }

    /**
     * The empty body means no share button step runs for this page.
     */
    @Override
    protected void showShareButton() {
    }

    /**
     * The empty body ignores titles coming from the loaded page.
     */
    @Override
    public void setWebViewTitle(String title) {
    }
}
