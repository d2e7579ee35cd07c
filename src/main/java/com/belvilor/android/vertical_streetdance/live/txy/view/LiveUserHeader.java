/*
 * Shows the anchor's avatar, nickname, follower count, star grade and a follow button at the top
 * of a live room, and handles taps on the avatar and the button. setLive must run first, because
 * it stores the Live and refer tag that onClick later reads through mLive.anchor. An avatar tap
 * asks a guest to log in. Otherwise it fetches the anchor's profile with UserInfoTask and opens
 * LivePortraitActivity with guardian and live ids taken from the host activity. A follow tap also
 * asks a guest to log in. Otherwise it runs AttendMediaTask and refreshes the button on success.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LivePortraitActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 直播间用户信息
 *
 */
public class LiveUserHeader extends RelativeLayout implements View.OnClickListener{

	private CircleImageView mAnchorIcon;
	private TextView mAnchorNickName;
	private TextView mLiveFans,mAttendAnchor;
	private int mFansCount;
	/**
	 * Set to true once a logged-in user taps the avatar, before the user info is read; nothing
	 * here resets it.
	 */
	public boolean isClickPortrait;//是否点击过头像
	private AvLiveActivity mActivity;
	private Live mLive;
	private ImageView mStarGradeIv;//明星等级
	private String mSourceRefer;

	@TargetApi(11)
	public LiveUserHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public LiveUserHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LiveUserHeader(Context context) {
		super(context);
		init();
	}

	private void init() {
		// The view must be created inside an AvLiveActivity; any other context makes this cast
		// throw a ClassCastException.
		mActivity = (AvLiveActivity) getContext();
		LayoutInflater.from(getContext()).inflate(R.layout.live_user_header, this);

		mAnchorIcon = (CircleImageView) findViewById(R.id.iv_login_icon);
		mAnchorNickName = (TextView) findViewById(R.id.tv_live_name);
		mLiveFans = (TextView) findViewById(R.id.tv_live_focus);
		mAttendAnchor = (TextView) findViewById(R.id.tv_live_follow);
		mStarGradeIv = (ImageView) findViewById(R.id.iv_star_grade);

		mAnchorIcon.setOnClickListener(this);
		mAttendAnchor.setOnClickListener(this);
	}

	/**
	 * A null live or anchor returns at once and keeps the previous mLive and refer tag. The
	 * creator of the live never sees the follow button; for everyone else it follows the anchor's
	 * follow state.
	 */
	public void setLive(Live live,boolean isLiveCreater,String liveSourceRefer){
		if(live == null || live.anchor == null){
			return;
		}
		mSourceRefer = liveSourceRefer;
		mLive = live;
		mAnchorNickName.setText(live.anchor.nickName);
		ImageLoaderUtil.loadImage(live.anchor.picAddress,mAnchorIcon);
		updateFansCount(live.anchor.fansCount);
		if(isLiveCreater){
			mAttendAnchor.setVisibility(GONE);
		}else{
			setAttendLiveStatus(live.anchor);
		}
		initAnchorStarGrade(live.anchor);
	}
	/**
	 * 初始化明星等级
	 */
	private void initAnchorStarGrade(Anchor anchor) {
		// A starLevel of 0 means no grade and hides the icon; any other level is mapped to a
		// drawable by LiveUtil.
		if (anchor == null || anchor.starLevel == 0) {
			mStarGradeIv.setVisibility(GONE);
			return;
		}
		mStarGradeIv.setVisibility(VISIBLE);
		int gradeSourceId = LiveUtil.getStarGradeSourceId(anchor.starLevel);
		mStarGradeIv.setImageResource(gradeSourceId);
	}
	/**
	 * Keeps the raw count for getFocusCount and shows it formatted by CommonUtil.getFilterCount,
	 * followed by the text 关注.
	 */
	public void updateFansCount(int count){
		mFansCount = count;
		mLiveFans.setText(CommonUtil.getFilterCount(count) + "关注");
	}
	
	public int getFocusCount(){
		return mFansCount;
	}

	public void setAttendLiveStatus(Anchor anchor){
		// When the anchor is already followed, the button is hidden, though its dimmed followed
		// style is still applied. A null anchor counts as not followed.
		if(anchor != null && anchor.isFocus){
			mAttendAnchor.setVisibility(View.GONE);
			mAttendAnchor.setTextColor(getResources().getColor(R.color.color_50_white));
			mAttendAnchor.setText(R.string.app_btn_attended);
			mAttendAnchor.setBackgroundResource(R.drawable.live_bg_attention_circle_btn_dis);
		}else{
			mAttendAnchor.setVisibility(View.VISIBLE);
			mAttendAnchor.setText(R.string.app_btn_attend);
			mAttendAnchor.setTextColor(getResources().getColor(R.color.white));
			mAttendAnchor.setBackgroundResource(R.drawable.live_bg_attention_circle_btn);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mAnchorIcon) {
			// Guests are sent to login with the current live and refer tag, and nothing else
			// happens.
			if(!Session.getInstance().isLogined()){
				LoginControllerActivity.invoke((Activity) getContext(), 0, mSourceRefer, mLive, WaquApplication.getInstance().getString(R.string.login_tip_commmon), "anchor");
				return;
			}
			isClickPortrait = true;
			UserInfo userInfo = null;
			try {
				userInfo = Session.getInstance().getUserInfo();
			} catch (IllegalUserException e) {
				e.printStackTrace();
			}
			// A logged-in session whose user info cannot be read (the exception is printed) stops
			// here without fetching the profile.
			if (userInfo == null) {
				return;
			}
			// Copied into a final local so the fail callback can read isLiveCreater.
			UserInfo finalUserInfo = userInfo;
			UserInfoTask userInfoTask = new UserInfoTask(getContext(),mLive.anchor.uid, new UserInfoTask.LiveUserInfoListener() {
				@Override
				public void getUserInfoSuccess(LiveUserInfoContent liveUserInfoContent) {
					if (liveUserInfoContent == null || liveUserInfoContent.anchor == null) {
						return;
					}
					try {
						UserInfo userInfo = Session.getInstance().getUserInfo();
						// Only non-sid users open the portrait page. Any exception in this
						// callback, including one from a null user info, is logged and swallowed.
						if (!userInfo.isSidUser()) {
							String mGuardUid = "";
							String mLiveAnchorUid = "";
							// The guardian and anchor uids come from the activity's current live,
							// not from mLive. Each stays an empty string when it is absent or
							// blank.
							Live live = mActivity.getLive();
							if (live != null) {
								if (live.guardianship != null && StringUtil.isNotNull(live.guardianship.uid)) {
									mGuardUid = live.guardianship.uid;
								}
								if (StringUtil.isNotNull(live.uid)) {
									mLiveAnchorUid = live.uid;
								}
							}
							LivePortraitActivity.invoke(getContext(), liveUserInfoContent.anchor, mGuardUid, mLiveAnchorUid, live == null ? "" : live.lsid, userInfo.isLiveCreater, mSourceRefer, "anchor");
						}
					} catch (Exception e) {
						LogUtil.e(e);
					}
				}
				@Override
				public void getUserInfoFail() {
					String mGuardUid = "";
					String mLiveAnchorUid = "";
					Live live = mActivity.getLive();
					if (live != null) {
						if (live.guardianship != null && StringUtil.isNotNull(live.guardianship.uid)) {
							mGuardUid = live.guardianship.uid;
						}
						if (StringUtil.isNotNull(live.uid)) {
							mLiveAnchorUid = live.uid;
						}
					}
					LivePortraitActivity.invoke(getContext(), live == null ? null : live.anchor, mGuardUid, mLiveAnchorUid, live == null ? "" : live.lsid, finalUserInfo.isLiveCreater, mSourceRefer, "anchor");
				}
			});
			userInfoTask.start(LiveUserInfoContent.class);

		} else if (v == mAttendAnchor) {
			if (!Session.getInstance().isLogined()) {
				LoginControllerActivity.invoke((Activity) getContext(), 0, mSourceRefer, mLive, WaquApplication.getInstance().getString(R.string.login_tip_attention_anchor), "anchor");
				return;
			}

			// Clears the follow reminder in the hall fragment, when that fragment exists, before
			// the follow request is sent.
			if (mActivity.getLiveHallFragment() != null) {
				mActivity.getLiveHallFragment().removeNoticeAttend();
			}

			AttendMediaTask tk = new AttendMediaTask();
			// Passes both this header's refer tag and the activity's own. The button is redrawn
			// from mLive.anchor only on success, so a failed follow leaves it unchanged.
			tk.doAction(getContext(), mLive.anchor, mSourceRefer, mActivity.getSourceRefer(), new AttendMediaTask.AttendMediaListener() {
				@Override
				public void onAttendMediaSuccess() {
					setAttendLiveStatus(mLive.anchor);
				}
			});
		} 
	}

}
