/*
 * Shows one of three web pages in UserPrivilegeActivity, the grade, cars or stars page, picked by
 * the "type" argument. getInstance packs type and source refer into the fragment arguments, and
 * onCreate reads them back. onCreateView builds the view once and loads the URL that matches the
 * type. onFragmentResume reports a page start whose refer is also derived from the type. The share
 * button and title hooks are overridden to do nothing.
 */
package com.belvilor.android.vertical_streetdance.live.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.activity.UserPrivilegeActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CommonWebView;

/**
 * 用户等级fragment
 */
public class UserGradeAndCarsFragment extends BaseWebViewFragment {
    private String mType;
    private String mSourceRefer;

    /**
     * The keys "type" and "source_refer" must match the ones onCreate reads, or both fields stay
     * null.
     */
    public static UserGradeAndCarsFragment getInstance(String type, String sourceRefer) {
        UserGradeAndCarsFragment fragment = new UserGradeAndCarsFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString("type", type);
        bundle.putString("source_refer", sourceRefer);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a UserPrivilegeActivity, otherwise this cast throws ClassCastException;
        // onFragmentResume later relies on its getReferSeq.
        mActivity = (UserPrivilegeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString("type");
            mSourceRefer = getArguments().getString("source_refer");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached, so a repeated onCreateView reuses it without reloading; a type
        // matching none of the three constants loads no URL.
        if (null == mRootView) {
            initView();
            if (UserPrivilegeActivity.TYPE_GRADE.equals(mType)) {
                reLoad(WaquAPI.getInstance().MY_LEVEL);
            } else if (UserPrivilegeActivity.TYPE_CARS.equals(mType)) {
                reLoad(WaquAPI.getInstance().MY_CARS);
            } else if (UserPrivilegeActivity.TYPE_STARS.equals(mType)) {
                reLoad(WaquAPI.getInstance().MY_STARS);
            }
        }
        // The cached view may still be attached to the previous container, and returning a view
        // that already has a parent would fail when the system adds it again.
        ViewGroup parentView = (ViewGroup) mRootView.getParent();
        if (parentView != null) {
            parentView.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(), "source:" + mSourceRefer, "rseq:" + mActivity.getReferSeq());
    }

    @Override
    protected void showShareButton() {
    }

    @Override
    public void setWebViewTitle(String title) {
    }

    private void initView() {
        mRootView = View.inflate(mActivity, R.layout.layer_user_grade_and_cars_view, null);
        mWebView = (CommonWebView) mRootView.findViewById(R.id.common_webview);
        mPBar = (ProgressBar) mRootView.findViewById(R.id.progress_bar);

    }

    public String getFragmentRefer() {
        // Any type other than grade or cars, including null, maps to "live_privilege_stars".
        return UserPrivilegeActivity.TYPE_GRADE.equals(mType) ? "live_privilege_grade" : UserPrivilegeActivity.TYPE_CARS.equals(mType) ? "live_privilege_cars" : "live_privilege_stars";
    }
}
