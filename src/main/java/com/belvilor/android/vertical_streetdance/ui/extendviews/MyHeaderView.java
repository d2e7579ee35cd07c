/*
 * A user header for UserCenterActivity that shows the session user's portrait, nickname and
 * attention and fan counts, or a login prompt when no one is logged in. setData reads the current
 * user from Session into mUserInfo, both at construction and on refreshMyData. onClick uses that
 * cached value to decide whether to open login, the personal center, or the attention or fans
 * list, so clicks act on the user as of the last refresh.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.LiveUserAttendActivity;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.LiveUserFansActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.UserCenterActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import de.hdodenhof.circleimageview.CircleImageView;

public class MyHeaderView extends RelativeLayout implements View.OnClickListener {

	private UserCenterActivity mContext;
	private CircleImageView mPortraitIv;
	private TextView mUserNameTv;
	private LinearLayout mAttenLl;
	private LinearLayout mFansLl;
	private TextView mAttenNumTv;
	private TextView mFansNumTv;
	private UserInfo mUserInfo;

	public MyHeaderView(Context context) {
		super(context);
		init(context);
	}

	public MyHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// The cast throws ClassCastException unless the view is created with a UserCenterActivity
		// context; that activity supplies getRefer for every navigation below.
		mContext = (UserCenterActivity) context;
		LayoutInflater.from(mContext).inflate(R.layout.layout_my_header_view,
				this);
		initView();
		setData();
	}

	private void initView() {
		this.mPortraitIv = (CircleImageView) findViewById(R.id.iv_my_portrait);
		this.mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		this.mAttenLl = (LinearLayout) findViewById(R.id.ll_attention);
		this.mFansLl = (LinearLayout) findViewById(R.id.ll_fans);
		this.mAttenNumTv = (TextView) findViewById(R.id.tv_attention_number);
		this.mFansNumTv = (TextView) findViewById(R.id.tv_fans_number);
		this.setOnClickListener(this);
		this.mAttenLl.setOnClickListener(this);
		this.mFansLl.setOnClickListener(this);
	}

	/**
	 * 刷新数据
	 */
	public void refreshMyData() {
		setData();
	}

	private void setData() {
		mUserInfo = Session.getInstance().getCurUserInfo();
		// With no user or no login, both count rows are hidden, a hard-coded prompt and the
		// default portrait are shown, and setData stops.
		if (mUserInfo == null || !Session.getInstance().isLogined()) {
			mAttenLl.setVisibility(GONE);
			mFansLl.setVisibility(GONE);
			mUserNameTv.setText("点击登录");
			mPortraitIv.setImageResource(R.drawable.ic_default_portrait);
			return;
		}

		mAttenLl.setVisibility(VISIBLE);
		mFansLl.setVisibility(VISIBLE);
		if (StringUtil.isNotNull(mUserInfo.picAddress)) {
			ImageLoaderUtil.loadImage(mUserInfo.picAddress, mPortraitIv);
		} else {
			mPortraitIv.setImageResource(R.drawable.ic_default_portrait);
		}
		mUserNameTv.setText(StringUtil.isNotNull(mUserInfo.nickName) ? mUserInfo.nickName
				: "");
		// Negative counts are clamped to zero before formatting; for example, a focusCount of -3
		// is passed as 0.
		mAttenNumTv.setText(CommonUtil
				.getFilterCount(mUserInfo.focusCount > 0 ? mUserInfo.focusCount
						: 0));
		mFansNumTv
				.setText(CommonUtil
						.getFilterCount(mUserInfo.fansCount > 0 ? mUserInfo.fansCount
								: 0));
	}

	@Override
	public void onClick(View v) {
		// This check comes before the tapped view is identified, so any tap, including on the
		// attention or fans rows, takes this path when the cached user is null or
		// StringUtil.isNull reports its uid.
		if (mUserInfo == null || StringUtil.isNull(mUserInfo.uid)) {
			try {
				UserInfo userInfo = Session.getInstance().getUserInfo();
				// A sid user goes to login when the network is connected and gets a toast
				// otherwise; any other user opens the personal center by uid, and any exception is
				// only logged.
				if (userInfo.isSidUser()) {
					if (NetworkUtil.isConnected(mContext)) {
						LoginControllerActivity.invoke(mContext, 0, mContext.getRefer(), mContext.getString(R.string.login_tip_commmon), "lgin");
					} else {
						CommonUtil.showToast(mContext, mContext.getString(R.string.no_net_error), Toast.LENGTH_SHORT);
					}
				} else {
					PersonalCenterActivity.invoke(getContext(), userInfo.uid, mContext.getRefer());
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
			return;
		}

		if (v == mAttenLl) {
			// Login state is read again from Session here instead of trusting mUserInfo, which was
			// cached at the last refresh.
			if (!Session.getInstance().isLogined()) {
				if (NetworkUtil.isConnected(mContext)) {
					LoginControllerActivity.invoke(mContext, 0,
							mContext.getRefer(),
							mContext.getString(R.string.login_tip_commmon),
							"follow");
				} else {
					CommonUtil.showToast(mContext,
							mContext.getString(R.string.no_net_error), Toast.LENGTH_SHORT);
				}
			} else {
				UserInfo userInfo = Session.getInstance().getCurUserInfo();
				LiveUserAttendActivity.invoke(mContext, userInfo.uid,
						mContext.getRefer());
			}
		} else if (v == mFansLl) {
			if (!Session.getInstance().isLogined()) {
				if (NetworkUtil.isConnected(mContext)) {
					LoginControllerActivity.invoke(mContext, 0,
							mContext.getRefer(),
							mContext.getString(R.string.login_tip_commmon),
							"fans");
				} else {
					CommonUtil.showToast(mContext,
							mContext.getString(R.string.no_net_error), Toast.LENGTH_SHORT);
				}
			} else {
				try {
					// An IllegalUserException thrown before the reset call is only logged, and the
					// fans counter is then not reset.
					UserInfo userInfo = Session.getInstance().getUserInfo();
					LiveUserFansActivity.invoke(mContext, userInfo.uid,
							mContext.getRefer());
					// 重置产生的粉丝总数
					LiveUtil.resetLiveDiffFansCount();
				} catch (IllegalUserException e) {
					LogUtil.e(e);
				}
			}
		} else {
			// A tap on the header itself opens the personal center only when logged in with
			// current user info; otherwise nothing happens.
			UserInfo userInfo = Session.getInstance().getCurUserInfo();
			if (Session.getInstance().isLogined() && userInfo != null) {
				PersonalCenterActivity.invoke(getContext(), userInfo.uid,
						mContext.getRefer());
			}
		}
	}
}
