/*
 * Shared base for live-hall fragments hosted by AvLiveActivity: it keeps the host, the Live from
 * the arguments and the session user, and logs a page start in onFragmentResume(info, rseq).
 * Subclasses must carry an arguments Bundle with the Live under "extra_live", which onCreate reads
 * unguarded.
 */
package com.belvilor.android.vertical_streetdance.live.txy.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseShowFragment;

public abstract class LiveHallBaseFragment extends BaseShowFragment{

	protected Live mLive;
    protected ViewGroup mRootView;
	protected AvLiveActivity mActivity;
    public long mRseq;

    protected UserInfo mUserInfo;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an AvLiveActivity, or this cast throws ClassCastException.
		mActivity = (AvLiveActivity)activity;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLive = (Live) getArguments().getSerializable("extra_live");
        try {
            mUserInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            // The error is only logged, so mUserInfo stays null and subclasses must allow for
            // that.
            LogUtil.e(e);
        }
	}

    public String getFragmentRefer(boolean isSub) {
        return isSub ? "plive_hall_empty" : "plive_hall_msg";
    }

    public void onFragmentResume(String info,long rseq) {
        mRseq = rseq;
        // Because true is passed, refer is always plive_hall_empty: info "a" and rseq 3 give
        // "refer:plive_hall_empty", "info:a", "rseq:3", before the no-arg overload runs.
        Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(true), "info:" + info, "rseq:" + rseq);
        onFragmentResume();
    }
}
