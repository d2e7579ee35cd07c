/*
 * Displays one pending request from another user and lets the viewer accept it or permanently
 * ignore it. After inflation, initView must be called first to bind the child views; setData then
 * fills them and stores the adapter, row position and request used later. Accept posts pass=true
 * at once, while ignore first collects a reason through ReportUserTask and then posts pass=false
 * with it. On success the stored pending count is decremented and the row is removed from the
 * adapter; on acceptance the user is also added as an IM friend and local broadcasts are sent.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.Request;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.im.adapter.ApplyAttendAnchorAdapter;
import com.belvilor.android.vertical_streetdance.im.manager.ImUserInfoManager;
import com.belvilor.android.vertical_streetdance.im.model.ImFriend;
import com.belvilor.android.vertical_streetdance.live.content.ApplyAttendAnchor;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LivePortraitActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.vertical_streetdance.live.txy.task.ReportUserTask;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import de.hdodenhof.circleimageview.CircleImageView;

public class ApplyAttendAnchorView extends RelativeLayout implements View.OnClickListener{

	private TextView mName;
	private TextView mApplyTime;
	private TextView mWadiamond;
	private TextView mWaCoin;
	private TextView mDescription;
	private TextView mAgreeWadiamond;
	private TextView mAgreeApplyAttend;
	private TextView mIgnoreForver;
	private CircleImageView mAnchorPic;

	/**
	 * Row index captured in setData and passed to mAdapter.removeItem after a successful request;
	 * it is not refreshed if the list shifts in between.
	 */
	private int pos;
	private ApplyAttendAnchor.ApplyAttendAnchorContent mContent;
	private ApplyAttendAnchorAdapter mAdapter;
	private ProgressDialog mDialog;
	/**
	 * Written by the ignore callback and read by getPostParams, so it always holds the most recent
	 * reason entered.
	 */
	private String mReason;
	private UserInfo mUserInfo;
	private String mRefer;

	/**
	 * Only this constructor sets mUserInfo; with the XML constructors it stays null, so an avatar
	 * tap always opens PersonalCenterActivity instead of the user card.
	 */
	public ApplyAttendAnchorView(Context context, UserInfo userInfo) {
		super(context);
		mUserInfo = userInfo;
	}

	public ApplyAttendAnchorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ApplyAttendAnchorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The lookups run on the passed view, and setData writes to these fields, so calling setData
	 * before this method throws a NullPointerException. mAgreeWadiamond and the count labels get
	 * no click listener.
	 */
	public void initView(View view) {
		mName = (TextView) view.findViewById(R.id.name);
		mApplyTime = (TextView) view.findViewById(R.id.apply_time);
		mWadiamond = (TextView) view.findViewById(R.id.wadiamond);
		mWaCoin = (TextView) view.findViewById(R.id.wacoin);
		mDescription  = (TextView) view.findViewById(R.id.description);
		mAgreeWadiamond = (TextView) view.findViewById(R.id.agree_wadiamond);
		mAgreeApplyAttend = (TextView) view.findViewById(R.id.agree_apply_attend);
		mIgnoreForver = (TextView) view.findViewById(R.id.ignore);
		mAnchorPic = (CircleImageView) view.findViewById(R.id.pic);

		mAgreeApplyAttend.setOnClickListener(this);
		mIgnoreForver.setOnClickListener(this);
		mAnchorPic.setOnClickListener(this);
	}

	/**
	 * The fields are stored even when content is null, and then every label keeps what it showed
	 * before. Name, time and avatar are likewise only overwritten when a value is present.
	 */
	public void setData(ApplyAttendAnchorAdapter adapter, int p, ApplyAttendAnchor.ApplyAttendAnchorContent content, String refer) {
		mContent = content;
		pos = p;
		mAdapter = adapter;
		mRefer = refer;
		if(content != null) {
			if(StringUtil.isNotNull(content.nickName)) {
				mName.setText(content.nickName);
			}
			if(content.time > 0) {
				// A non-positive time leaves the label unchanged; otherwise it shows month, day,
				// hour and minute.
				mApplyTime.setText(DateUtil.formatDate(content.time, "MM月dd日 HH:mm"));
			}
			if(StringUtil.isNotNull(content.picAddress)) {
				ImageLoaderUtil.loadImage(content.picAddress, mAnchorPic, R.drawable.ic_me_user);
			}

			mWadiamond.setText(CommonUtil.getFilterCount(content.giveWadiamond));
			mWaCoin.setText(CommonUtil.getFilterCount(content.giveWacoin));

			// For example, wadiamond 30 shows the reward line with 30, while 0 or a negative value
			// hides it.
			if(content.wadiamond > 0) {
				mAgreeWadiamond.setVisibility(View.VISIBLE);
				mAgreeWadiamond.setText("同意将获得" + content.wadiamond + "蛙钻");
			} else {
				mAgreeWadiamond.setVisibility(View.GONE);
			}

			// Hiding first ensures an earlier remark never stays visible when this request has
			// none.
			mDescription.setVisibility(View.GONE);
			if(StringUtil.isNotNull(content.remarks)) {
				mDescription.setVisibility(View.VISIBLE);
				mDescription.setText("留言：" + content.remarks);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mAgreeApplyAttend){
			if(mDialog == null) {
				mDialog = MProgressDialog.dialog(getContext(), "处理中");
			}
			// The progress dialog is created once per view and reused. The request is always a
			// POST. Nothing here blocks a second tap while a request is in flight.
			new AgreeOrPassAttend(true).start(Request.Method.POST,ResultInfoContent.class);
		} else if(v == mIgnoreForver) {
			Analytics.getInstance().event("btncli", "type:ignore");
			// No request is sent unless the listener's ignore callback runs; the reason it
			// receives is kept in mReason so getPostParams can add it as remarks.
			new ReportUserTask().ignore(getContext(), new ReportUserTask.IgnoreListener() {
				@Override
				public void ignore(String reason) {
					mReason = reason;
					if(mDialog == null) {
						mDialog = MProgressDialog.dialog(getContext(), "处理中");
					}
					new AgreeOrPassAttend(false).start(Request.Method.POST,ResultInfoContent.class);
				}
			});
		}else if (v == mAnchorPic){
			// Nothing happens when the request or its uid is missing; only a mUserInfo flagged
			// isLiveCreater leads to the user card.
			if(mContent != null && StringUtil.isNotNull(mContent.uid)) {
				if(mUserInfo != null && mUserInfo.isLiveCreater) {
					showUserCard(mContent.uid);
				} else {
					PersonalCenterActivity.invoke(getContext(), mContent.uid, mRefer);
				}
			}
		}
	}

	/**
	 * Fetches the user's details and then opens LivePortraitActivity. getUserInfoFail is empty, so
	 * a failed lookup shows nothing.
	 */
	private void showUserCard(String uid) {
		UserInfoTask userInfoTask = new UserInfoTask(getContext(), uid, new UserInfoTask.LiveUserInfoListener() {
			@Override
			public void getUserInfoSuccess(LiveUserInfoContent liveUserInfoContent) {
				if (liveUserInfoContent == null || liveUserInfoContent.anchor == null) {
					return;
				}
				UserInfo userInfo;
				try {
					userInfo = Session.getInstance().getUserInfo();
					if (userInfo.isSidUser()) {//游客状态无法点击用户
						return;
					}
					String mGuardUid = "";
					String mLiveAnchorUid = "";
					Live mLive = null;
					// This cast assumes the view sits inside an AvLiveActivity; any other context
					// throws, and the catch below only logs it, so no card opens.
					if(getContext()!=null){
						mLive = ((AvLiveActivity)getContext()).getLive();
					}
					if (mLive != null) {
						if (mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid)) {
							mGuardUid = mLive.guardianship.uid;
						}
						if (StringUtil.isNotNull(mLive.uid)) {
							mLiveAnchorUid = mLive.uid;
						}
					}
					// With no live session, the guard uid, anchor uid and lsid are all passed as
					// empty strings.
					LivePortraitActivity.invoke(getContext(), liveUserInfoContent.anchor, mGuardUid, mLiveAnchorUid, mLive==null?"":mLive.lsid, userInfo.isLiveCreater,mRefer,"chat");
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}

			@Override
			public void getUserInfoFail() {

			}
		});
		userInfoTask.start(LiveUserInfoContent.class);
	}

	/**
	 * One instance is created per tap; pass true means accept and false means permanent ignore,
	 * and it selects both the parameters and the failure messages.
	 */
	private class AgreeOrPassAttend extends GsonRequestWrapper<ResultInfoContent> {

		private boolean pass;

		private AgreeOrPassAttend(boolean b) {
			this.pass = b;
		}

		@Override
		protected ArrayMap<String, String> getPostParams() {
			// fuid is left out when the request has no uid; pass is sent as "true" or "false";
			// remarks go only with a refusal that has a reason. The shared public parameters are
			// appended last.
			ArrayMap<String, String> params  = new ArrayMap<String, String>();
			if(mContent != null && StringUtil.isNotNull(mContent.uid)) {
				params.put("fuid", mContent.uid);
			}
			params.put("pass", pass + "");
			if(!pass && StringUtil.isNotNull(mReason)) {
				params.put("remarks", mReason);
			}
			PostParams.generalPubParams(params);
			return params;
		}

		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().AGREE_OR_PASS_APPLY;
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			if(mDialog != null && mDialog.isShowing()){
				MProgressDialog.dismiss(mDialog);
			}
			if(!NetworkUtil.isConnected(getContext())) {
				CommonUtil.showToast(getContext(), "网络未连接",Toast.LENGTH_SHORT);
				return;
			}
			if(pass) {
				CommonUtil.showToast(getContext(), "同意失败,请稍后重试", Toast.LENGTH_SHORT);
			} else {
				CommonUtil.showToast(getContext(), "永久忽略失败,请稍后重试", Toast.LENGTH_SHORT);
			}
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			if(mDialog != null && mDialog.isShowing()){
				MProgressDialog.dismiss(mDialog);
			}
			if(!NetworkUtil.isConnected(getContext())) {
				CommonUtil.showToast(getContext(), "网络未连接",Toast.LENGTH_SHORT);
				return;
			}
			if(pass) {
				CommonUtil.showToast(getContext(), "同意失败,请稍后重试", Toast.LENGTH_SHORT);
			} else {
				CommonUtil.showToast(getContext(), "永久忽略失败,请稍后重试", Toast.LENGTH_SHORT);
			}
		}

		@Override
		protected void onSuccess(ResultInfoContent content) {
			if(mDialog != null && mDialog.isShowing()){
				MProgressDialog.dismiss(mDialog);
			}
			if(content != null) {
				if (content.success) {
					if (pass) {
						// Only acceptance shows a confirmation; a successful ignore just removes
						// the row.
						CommonUtil.showToast(getContext(), mContent.wadiamond > 0 ? "可以与TA私聊了，充值账户中增加" + mContent.wadiamond + "蛙钻！" : "可以与TA私聊了",Toast.LENGTH_SHORT);
					}
					// The stored count is reduced by one with a floor of zero, so 3 becomes 2 and
					// 0 stays 0.
					PrefsUtil.saveCommonIntPrefs("sp_apply_count", (PrefsUtil.getCommonIntPrefs("sp_apply_count", 0) > 0 ? PrefsUtil.getCommonIntPrefs("sp_apply_count", 0) - 1 : 0));
					if (mAdapter != null) {
						mAdapter.removeItem(pos);
					}
					if (pass) {
						if (mContent != null) {
							ImFriend imFriend = new ImFriend();
							imFriend.uid = mContent.uid;
							imFriend.nickName = mContent.nickName;
							imFriend.picAddress = mContent.picAddress;
							ImUserInfoManager.getInstance().addFriendAndSendMsg(imFriend);
						}
						// The anchor is broadcast already marked as friend and followed. mContent
						// is dereferenced here without the null check used just above.
						Intent intent = new Intent("attend_receiver");
						Anchor anchor = new Anchor();
						anchor.uid = mContent.uid;
						anchor.nickName = mContent.nickName;
						anchor.picAddress = mContent.picAddress;
						anchor.isFriend = true;
						anchor.isFocus = true;
						intent.putExtra("extra_anchor", anchor);
						LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
					}
					// Sent after both acceptance and ignore so listeners can refresh the count
					// just saved.
					LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_apply_count_change"));
				} else {
					if (StringUtil.isNotNull(content.msg)) {
						CommonUtil.showToast(getContext(), content.msg, Toast.LENGTH_SHORT);
					} else {
						if(pass) {
							CommonUtil.showToast(getContext(), "同意失败,请稍后重试", Toast.LENGTH_SHORT);
						} else {
							CommonUtil.showToast(getContext(), "永久忽略失败,请稍后重试", Toast.LENGTH_SHORT);
						}
					}
				}
			} else {
				if(pass) {
					CommonUtil.showToast(getContext(), "同意失败,请稍后重试", Toast.LENGTH_SHORT);
				} else {
					CommonUtil.showToast(getContext(), "永久忽略失败,请稍后重试", Toast.LENGTH_SHORT);
				}
			}
		}
	}
}
