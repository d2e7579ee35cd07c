/*
 * Shows a close button and a tappable content area over the live room, taking its Live, user and
 * analytics handling the same way as LiveHallBaseFragment. getInstance packs the Live under
 * "extra_live" for onCreate, and onAttach keeps the AvLiveActivity host that the click handler
 * calls. The close button asks the host for the host or audience exit dialog, and the content area
 * asks it to refocus the camera. The inflated view tree is kept and reused whenever the fragment's
 * view is recreated.
 */
package com.belvilor.android.vertical_streetdance.live.txy.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;

public class LiveHallHideFragment extends BaseFragment implements View.OnClickListener{

	protected Live mLive;
    protected ViewGroup mRootView;
	protected AvLiveActivity mActivity;
    public long mRseq;

    /**
     * Content layout
     */
    private RelativeLayout mContentLayout;

    /**
     * Close room button
     */
    private ImageButton mCloseAvBtn;

    protected UserInfo mUserInfo;

    public static LiveHallHideFragment getInstance(Live live) {
        LiveHallHideFragment fragment = new LiveHallHideFragment();
        // The Bundle is sized for its single entry, and its key must match the one onCreate reads.
        Bundle args = new Bundle(1);
        args.putSerializable("extra_live", live);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an AvLiveActivity, or the cast throws.
		mActivity = (AvLiveActivity)activity;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLive = (Live) getArguments().getSerializable("extra_live");
        try {
            mUserInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            // Only logged; mUserInfo stays null when the session has no valid user.
            LogUtil.e(e);
        }
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens once; later calls reuse the cached tree, which may still hang on its
        // old container, so it is detached first because a view that already has a parent cannot
        // be added again.
        if (mRootView == null) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.live_hall_hide_view, null);
            initView();
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    private void initView() {
        // Both ids must exist in live_hall_hide_view, or setOnClickListener below fails on a null
        // view.
        mContentLayout = (RelativeLayout) mRootView.findViewById(R.id.rlayer_content);
        mCloseAvBtn = (ImageButton) mRootView.findViewById(R.id.imgbtn_close_room);
        mCloseAvBtn.setOnClickListener(this);
        mContentLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseAvBtn) {
            // Uses mUserInfo set in onCreate; without a user the member exit path is taken. Hosts
            // take the anchor exit path and audience members take the member exit path.
            if (mUserInfo != null && mUserInfo.isLiveCreater) {
                // 主播退出
                mActivity.hostCloseAlertDialog();
            } else {
                // 观众退出
                mActivity.memberCloseAlertDialog();
            }
        } else if (v == mContentLayout) {
            // Skips refocusing when the host is gone or already finishing.
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.autoCaremaFoucs();
            }
        }
    }

    public String getFragmentRefer(boolean isSub) {
        // true gives "plive_hall_empty", false gives "plive_hall_msg".
        return isSub ? "plive_hall_empty" : "plive_hall_msg";
    }

    public void onFragmentResume(String info,long rseq) {
        mRseq = rseq;
        // The refer logged is always plive_hall_empty, since true is passed.
        Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(true), "info:" + info, "rseq:" + rseq);
        onFragmentResume();
    }
}
