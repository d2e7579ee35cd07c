/*
 * Shows a profile picker inside LoginControllerActivity. ChangeProfileView routes its profile tile
 * clicks back to onClick, which maps each tile to a profile key and switches the session user to a
 * copy carrying that key through SwitchProfileFactory. On success it counts child-profile
 * switches, posts the old and new users to the main handler, logs an analytics event and finishes
 * the activity; the back icon simply finishes it.
 */
package com.belvilor.android.vertical_streetdance.ui.logincontrollerview;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.profile.SwitchProfileFactory;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.ChangeProfileView;
import com.belvilor.android.vertical_streetdance.utils.UserUtil;

public class SwitchProfileView extends AbsControllerView implements
		View.OnClickListener {

	public SwitchProfileView(Context context) {
		super(context);
	}

	public SwitchProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView() {
		LayoutInflater.from(mActivity).inflate(R.layout.layer_switch_profile, this);
		// The hosting context must be a LoginControllerActivity or this cast throws.
		mActivity = (LoginControllerActivity) getContext();
		mProfileView = (ChangeProfileView) findViewById(R.id.view_change_profile);
		mProfileView.showCurrentFlag();
		mProfileView.setBackGroundCorlor(getResources().getColor(R.color.transparent));
		// Registers this view so clicks on the profile tiles arrive in onClick.
		mProfileView.setOnViewListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	private ChangeProfileView mProfileView;

	private void hideThisView() {
		setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			mActivity.finish();
		} else {
			UserInfo oldUser = null;

			// A missing current user, or any exception while reading it, closes the activity
			// without switching.
			try {
				oldUser = Session.getInstance().getUserInfo();

				if (oldUser==null){
					mActivity.finish();
					return;
				}

			} catch (Exception e) {
				LogUtil.e(e);
				mActivity.finish();
				return;
			}
			// Clicks from views other than the four tiles do nothing after the user lookup.
			if (v == mProfileView.mMenView) {
				chooseProfile(oldUser,"general_men");
			} else if (v == mProfileView.mWoMenView) {
				chooseProfile(oldUser,"general_women");
			} else if (v == mProfileView.mOldView) {
				chooseProfile(oldUser,"general_aged");
			} else if (v == mProfileView.mChildView) {
				chooseProfile(oldUser,"general_child");
			}
		}
	}

	private void chooseProfile(UserInfo oldUser, String profile){
		// Outside switch-profile mode the click is ignored. Picking the current profile just
		// closes the activity.
		if (mActivity.isSwitchProfileType()) {
			if (profile.equals(oldUser.profile)) {
				mActivity.finish();
				return;
			}
			// Works on a copy so oldUser keeps its profile for the "dfrom" analytics value.
			UserInfo newUser = copyUser(oldUser);
			newUser.profile = profile;
			SwitchProfileFactory.switchUser(mActivity,
					oldUser, newUser,
					new SwitchProfileFactory.SwitchProfileListener() {
						@Override
						public void switchSuccess(UserInfo oldUser,
								UserInfo newUser) {
							// Checks the mode again because this callback runs after the switch
							// completes.
							if (mActivity.isSwitchProfileType()) {
								updateProfileCount(newUser.profile);
								if (WaquApplication.getInstance()
										.getMainMessageHandler() != null) {
									Message msg = new Message();
									msg.what = MainTabActivity.MESSAGE_SWITCH_FROFILE_SUCCESS;
									Bundle data = new Bundle(2);
									data.putSerializable("old_user", oldUser);
									data.putSerializable("new_user",
											newUser);
									msg.setData(data);
									// Unlike login, the user-change message (MESSAGE_SWITCH_FROFILE_SUCCESS) is sent at
									// once, before the activity finishes.
									WaquApplication
											.getInstance()
											.getMainMessageHandler()
											.sendMessage(msg);
								}
								Analytics.getInstance().event(
										"chpro",
										"refer:pchpro",
										"dfrom:" + oldUser.profile,
										"dto:" + newUser.profile);
								mActivity.finish();
							}
						}

						@Override
						public void switchFail() {
							// On failure the activity stays open so the user can pick again.
							CommonUtil.showToast(mActivity,
									"切换失败，请重试", Toast.LENGTH_SHORT);
						}
					});
		}
	}

	private UserInfo copyUser(UserInfo oldUser) {
		UserInfo newUser;
		// For sid users, the new UserInfo comes from UserUtil.getSidUserInfo with the old profile.
		// Other users are copied, and chooseProfile then overwrites the profile.
		if (oldUser.isSidUser()) {
			newUser = UserUtil
					.getSidUserInfo(oldUser.profile);
		} else {
			newUser = UserUtil.copyLoginUserInfo(oldUser);
		}
		return newUser;
	}

	/**
	 * Counts switches to the child profile, capped at 2: a stored 0 becomes 1, then 2, and stays
	 * 2. Other profiles leave the count unchanged.
	 */
	private void updateProfileCount(String profile) {
		if ("general_child".equals(profile)) {
			int switchChildCount = PrefsUtil.getCommonIntPrefs("flag_switch_child_count", 0);
			if (switchChildCount < 2) {
				switchChildCount++;
				PrefsUtil.saveCommonIntPrefs("flag_switch_child_count", switchChildCount);
			}
		}
	}

	@Override
	public boolean canPressBack() {
		return true;
		
	}

}
