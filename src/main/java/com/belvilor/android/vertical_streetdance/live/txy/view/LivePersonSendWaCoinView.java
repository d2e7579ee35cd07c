/*
 * Shows one queued live-room event at a time, either a gift or coin donation or a guardian change
 * notice, and lets viewers open a profile or a guardian dialog from it. Items enter a list through
 * setData, add2DisplayCache or setDisplayList. setGiftContent fills the widgets for one item, and
 * startScaleAnimate pulses the counter. The pulse's end callback removes that item and shows the
 * new head of the list. mCurDisUserInfo holds the item last passed to startScaleAnimate, or null
 * after clearCache, and both click paths read it.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.liveinterface.SimpleAnimationListener;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LivePortraitActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.ui.widget.StrokeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间送礼及守护者变更信息的展示控件
 */
public class LivePersonSendWaCoinView extends LinearLayout implements View.OnClickListener {
	/**
	 * Cast from the view's context in initView, so inflating this view under any other context
	 * throws ClassCastException.
	 */
	private AvLiveActivity mLiveActivity;
	private ImageView mLeftGiftImg;
	private CircleImageView mUserPic;
	private TextView mUserNameTv;
	private TextView mDonateType;
	private ImageView mGiftImg;
	private StrokeTextView mReceiveWaCoinCountTv;
	private LinearLayout mComboGiftNumLayout;
	private StrokeTextView mComboTimesTv;
	private TextView mComboGiftNumTv;

	/**
	 * Pending items in arrival order; index 0 is shown next, and the item on screen stays in the
	 * list until its pulse ends.
	 */
	private List<ImExtUserInfo> mDisplayUserInfoCache;
	/**
	 * Item now on screen; onClick, the profile lsid check and the guardian dialog all read it.
	 */
	private ImExtUserInfo mCurDisUserInfo;
	private boolean mLoadingData;
	/**
	 * Set only by setData; the decline and be-robbed branches use its anchor picture, and the
	 * dialog needs it non-null.
	 */
	private Live mLive;

	/**
	 * Created on first use and reused for every later click.
	 */
	private GuardGetBackDialog dialog;//守护者抢回弹窗

	public LivePersonSendWaCoinView(Context context) {
		super(context);
		initView();
	}

	public LivePersonSendWaCoinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LivePersonSendWaCoinView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		mLiveActivity = (AvLiveActivity)getContext();
		LayoutInflater.from(mLiveActivity).inflate(R.layout.include_person_send_wacoin_view, this);

		mLeftGiftImg = (ImageView)findViewById(R.id.img_left_gift_bg);
		mUserPic = (CircleImageView)findViewById(R.id.cir_user_avatar);
		mUserNameTv = (TextView)findViewById(R.id.tv_user_nickname);
		mDonateType = (TextView)findViewById(R.id.tv_donate_type);
		mGiftImg = (ImageView)findViewById(R.id.img_big_gold_coin);
		mReceiveWaCoinCountTv = (StrokeTextView)findViewById(R.id.tv_receive_total_wacoin);
		mComboGiftNumLayout = (LinearLayout)findViewById(R.id.llayout_combo_gift_num);
		mComboGiftNumTv = (TextView)findViewById(R.id.tv_combo_num);
		mComboTimesTv = (StrokeTextView)findViewById(R.id.v_combo_times_lab);

		// Starts hidden, and no code in this class makes the view itself visible, so the host has
		// to.
		setVisibility(View.INVISIBLE);
		mDisplayUserInfoCache = new ArrayList<ImExtUserInfo>();
		// Taps on the whole strip go to onClick; the avatar gets its own listener in setData.
		setOnClickListener(this);
	}

	public ImExtUserInfo getDisplayUserInfo() {
		return mCurDisUserInfo;
	}

	/**
	 * 当前是否有待展示的礼物消息
	 */
	public boolean hasWaitDisplayDiamond() {
		// True while any item, including the one currently on screen, is still in the list.
		return !CommonUtil.isEmpty(mDisplayUserInfoCache);
	}

	/**
	 * 清空缓存
	 */
	public void clearCache() {
		// A running pulse is not cancelled; when it ends it finds the list empty, or, if items
		// were added since, removes nothing and shows the new head.
		checkCache();
		mCurDisUserInfo = null;
		mDisplayUserInfoCache.clear();
	}

	/**
	 * 添加数据到展示缓存列表
	 */
	public void add2DisplayCache(ImExtUserInfo extUserInfo) {
		checkCache();
		mDisplayUserInfoCache.add(extUserInfo);
		//首个数据且为连击时直接展示
		if(mDisplayUserInfoCache.size() == 1 && extUserInfo.comboTime > 1){
			setGiftContent(extUserInfo, true);
		}
	}

	/**
	 * 设置展示列表数据
	 */
	public void setDisplayList(List<ImExtUserInfo> toDisplayDiamonds) {
		checkCache();
		// Appends without starting anything; the items show only as earlier pulses finish.
		mDisplayUserInfoCache.addAll(toDisplayDiamonds);
	}

	/**
	 * 检测缓存数据
	 */
	private void checkCache() {
		// Each public entry point and the end callback call this before touching the list.
		if (mDisplayUserInfoCache == null) {
			mDisplayUserInfoCache = new ArrayList<ImExtUserInfo>();
		}
	}

	/**
	 * 设置首个展示信息
	 */
	public void setData(final ImExtUserInfo extUserInfo, Live live) {
		// Stored even when extUserInfo is null.
		this.mLive = live;
		if(extUserInfo != null){
			// A guardian picture, when present, takes precedence over the sender's own picture.
			if(extUserInfo.guardianship != null && StringUtil.isNotNull(extUserInfo.guardianship.picAddress)){
				ImageLoaderUtil.loadImage(extUserInfo.guardianship.picAddress, mUserPic);
			} else {
				ImageLoaderUtil.loadImage(extUserInfo.pic, mUserPic);
			}
			mUserNameTv.setText(extUserInfo.nickName);
			// Added before display so the end callback can remove it and move on to what follows.
			mDisplayUserInfoCache.add(extUserInfo);
			// animate false gives this first pulse a 300 ms start delay.
			setGiftContent(extUserInfo, false);
			// The listener captures this item, so avatar taps keep opening this sender's profile
			// after the queue has moved on.
			mUserPic.setOnClickListener(v -> {
					displayUserInfo(extUserInfo);
				});
		}
	}

	/**
	 * 设置礼物或者其他内容
	 */
	private void setGiftContent(ImExtUserInfo extUserInfo, boolean animate){
		mUserNameTv.setVisibility(View.VISIBLE);
		mComboGiftNumLayout.setVisibility(View.GONE);

		// Branches are tested in order and only the first match applies; a type matching none
		// leaves the widgets unchanged and starts no pulse, so mCurDisUserInfo is not updated and
		// no end callback advances the list past that item.
		if(extUserInfo.isLeftInGift()){
			mDonateType.setText("送出" + extUserInfo.giftName);
			mDonateType.setTextColor(getResources().getColor(R.color.blue_diamond));
			mLeftGiftImg.setImageResource(R.drawable.live_left_gift_special_bg);
			ImageLoaderUtil.loadImage(extUserInfo.giftPic, mGiftImg, R.drawable.transparent);

			mReceiveWaCoinCountTv.setVisibility(View.VISIBLE);
			mReceiveWaCoinCountTv.setTextColor(getResources().getColor(R.color.blue_diamond));
			mReceiveWaCoinCountTv.setBorderTextColor(getResources().getColor(R.color.purple));

			// For a combo, e.g. num 5 and comboTime 3, the small label shows "x5" and the large
			// counter shows "x3"; without a combo the large counter shows "x5".
			if(extUserInfo.comboTime > 0){
				mComboGiftNumLayout.setVisibility(View.VISIBLE);
				mComboTimesTv.setTextColor(getResources().getColor(R.color.blue_diamond));
				mComboTimesTv.setBorderTextColor(getResources().getColor(R.color.purple));

				mComboGiftNumTv.setText("x" + extUserInfo.num);
				mReceiveWaCoinCountTv.setText("x" + extUserInfo.comboTime);
			} else {
				mComboGiftNumLayout.setVisibility(View.GONE);
				mReceiveWaCoinCountTv.setText("x" + extUserInfo.num);
			}
			startScaleAnimate(extUserInfo, animate);

		} else if (extUserInfo.isWaCoin()){
			mDonateType.setText("送出蛙币");
			mDonateType.setTextColor(getResources().getColor(R.color.light_yellow));
			mLeftGiftImg.setImageResource(R.drawable.live_special_msg_bg);

			mReceiveWaCoinCountTv.setVisibility(View.VISIBLE);
			mReceiveWaCoinCountTv.setTextColor(getResources().getColor(R.color.light_yellow));
			mReceiveWaCoinCountTv.setBorderTextColor(Color.parseColor("#fe7e01"));
			mGiftImg.setImageResource(R.drawable.live_ic_big_gold_coin);

			mReceiveWaCoinCountTv.setText("x"+extUserInfo.donateWacoin);
			startScaleAnimate(extUserInfo, animate);
		} else if("guardianship_become_key".equals(extUserInfo.type)){//成为守护者信息
			mLeftGiftImg.setImageResource(R.drawable.live_special_msg_bg);
			mUserNameTv.setVisibility(View.GONE);

			mDonateType.setText(extUserInfo.data);
			mDonateType.setTextColor(getResources().getColor(R.color.light_yellow));

			mReceiveWaCoinCountTv.setVisibility(View.GONE);
			mGiftImg.setImageResource(R.drawable.ic_emoji_being);

			startScaleAnimate(extUserInfo, animate);
		} else if("guardianship_decline_key".equals(extUserInfo.type)){
			// Needs mLive from setData; without it the avatar keeps the picture it last had.
			if(mLive != null && mLive.anchor != null && StringUtil.isNotNull(mLive.anchor.picAddress)){
				ImageLoaderUtil.loadImage(mLive.anchor.picAddress, mUserPic);
			}
			mLeftGiftImg.setImageResource(R.drawable.live_special_msg_bg);
			mUserNameTv.setVisibility(View.GONE);

			mDonateType.setText(extUserInfo.data);
			mDonateType.setTextColor(getResources().getColor(R.color.light_yellow));

			mReceiveWaCoinCountTv.setVisibility(View.GONE);
			mGiftImg.setImageResource(R.drawable.ic_emoji_getback);

			startScaleAnimate(extUserInfo, animate);
		} else if("guardianship_global_key".equals(extUserInfo.type)){//全场消息
			mLeftGiftImg.setImageResource(R.drawable.live_special_msg_bg);
			mUserNameTv.setVisibility(View.GONE);

			mDonateType.setText(extUserInfo.data);
			mDonateType.setTextColor(getResources().getColor(R.color.light_yellow));

			mReceiveWaCoinCountTv.setVisibility(View.GONE);
			mGiftImg.setImageResource(R.drawable.ic_emoji_being);
			startScaleAnimate(extUserInfo, animate);
		} else if("guardianship_be_robbed_key".equals(extUserInfo.type)){
			if(mLive != null && mLive.anchor != null && StringUtil.isNotNull(mLive.anchor.picAddress)){
				ImageLoaderUtil.loadImage(mLive.anchor.picAddress, mUserPic);
			}
			mLeftGiftImg.setImageResource(R.drawable.live_special_msg_bg);
			mUserNameTv.setVisibility(View.GONE);

			mDonateType.setText(extUserInfo.data);
			mDonateType.setTextColor(getResources().getColor(R.color.light_yellow));

			mReceiveWaCoinCountTv.setVisibility(View.GONE);
			mGiftImg.setImageResource(R.drawable.ic_emoji_getback);

			startScaleAnimate(extUserInfo, animate);
		}
	}


	/**
	 * 开始数字放大动画
	 */
	private void startScaleAnimate(final ImExtUserInfo extUserInfo, boolean animate){
		// Set before the pulse starts so clicks during it refer to the item on screen.
		mCurDisUserInfo = extUserInfo;
		mReceiveWaCoinCountTv.clearAnimation();
		// The counter grows to twice its size and back over 200 ms, both axes together.
		ObjectAnimator sendScaleX = ObjectAnimator.ofFloat(mReceiveWaCoinCountTv, "scaleX", 1, 2, 1);
		ObjectAnimator sendScaleY = ObjectAnimator.ofFloat(mReceiveWaCoinCountTv, "scaleY", 1, 2, 1);

		sendScaleX.setDuration(200);
		sendScaleY.setDuration(200);

		AnimatorSet set = new AnimatorSet();
		set.setInterpolator(new DecelerateInterpolator());
		set.play(sendScaleX).with(sendScaleY);
		// Only the setData path passes false; queued items follow without delay.
		if(!animate){
			set.setStartDelay(300);
		}

		set.addListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				checkCache();
				if(!CommonUtil.isEmpty(mDisplayUserInfoCache)){
					// Removes the first element equal to the finished item, normally the head; the
					// next head then shows with animate true, so the list drains one item per
					// pulse.
					mDisplayUserInfoCache.remove(mCurDisUserInfo);
					if(!CommonUtil.isEmpty(mDisplayUserInfoCache)){
						ImExtUserInfo nextDiamondUserInfo = mDisplayUserInfoCache.get(0);
						if(nextDiamondUserInfo != null){
							setGiftContent(nextDiamondUserInfo, true);
						}
					}
				}
			}
		});
		set.start();
	}

	/**
	 * 显示个人信息
	 */
	private void displayUserInfo(final ImExtUserInfo extUserInfo){
		// Guests go to the login screen with the tag "gift"; onClick uses an empty tag instead.
		if (!Session.getInstance().isLogined()){
			LoginControllerActivity.invoke(mLiveActivity, 0, mLiveActivity.getRefer(),
					mLiveActivity.getLive(), mLiveActivity.getString(R.string.login_tip_commmon), "gift");
		} else {
			if(extUserInfo != null){
				String uid;
				// Guardian notices carry the id in guardianship rather than uid; a missing
				// guardianship gives an empty id and the tap does nothing.
				if("guardianship_global_key".equals(extUserInfo.type) || "guardianship_decline_key".equals(extUserInfo.type)
						|| "guardianship_be_robbed_key".equals(extUserInfo.type) || "guardianship_become_key".equals(extUserInfo.type)){
					//守护者相关消息需取guardianship的uid
					uid = extUserInfo.guardianship == null ? "" : extUserInfo.guardianship.uid;
				} else {
					uid = extUserInfo.uid;
				}

				// No request is made for an empty id or for the signed-in user's own id.
				if(StringUtil.isNotNull(uid) && !Session.getInstance().isCurrentUser(uid)){
					UserInfoTask userInfoTask = new UserInfoTask(mLiveActivity, uid, new UserInfoTask.LiveUserInfoListener() {
						@Override
						public void getUserInfoSuccess(LiveUserInfoContent content) {
							if(content != null && content.anchor != null){
								try {
									UserInfo userInfo = Session.getInstance().getUserInfo();
									// getUserInfo may throw; the catch below logs it and the
									// profile is not opened.
									if(userInfo.isSidUser()){//游客用户不支持跳转个人主页
										return;
									}

									String mGuardUid = "";
									String mLiveAnchorUid = "";
									String mLsid = "";

									// Reads the activity's current Live, not the mLive field,
									// which this local shadows.
									Live mLive = mLiveActivity.getLive();
									if(mLive != null){
										if(mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid)){
											mGuardUid = mLive.guardianship.uid;
										}

										if(StringUtil.isNotNull(mLive.uid)){
											mLiveAnchorUid = mLive.uid;
										}
									}

									// Uses mCurDisUserInfo at response time, not the tapped item.
									// E.g. message lsid "a" against live lsid "b" passes an empty
									// mLsid; otherwise the live's lsid is passed as is.
									if(mCurDisUserInfo != null && mCurDisUserInfo.guardianship != null && StringUtil.isNotNull(mCurDisUserInfo.guardianship.lsid)
											&& mLive != null && StringUtil.isNotNull(mLive.lsid)
											&& !mCurDisUserInfo.guardianship.lsid.equals(mLive.lsid)){//消息中的lsid与当前直播的lsid不一致时不传
										mLsid = "";
									} else if(mLive != null){
										mLsid = mLive.lsid;
									}

									LivePortraitActivity.invoke(mLiveActivity, content.anchor, mGuardUid, mLiveAnchorUid, mLsid, userInfo.isLiveCreater, mLiveActivity.getRefer(), "gift");
								} catch (Exception e) {
									LogUtil.e(e);
								}
							}
						}

						@Override
						public void getUserInfoFail() {

						}
					});
					userInfoTask.start(LiveUserInfoContent.class);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Only taps on the strip itself are handled here; avatar taps go through displayUserInfo.
		if(view == this){
			if (!Session.getInstance().isLogined()){
				LoginControllerActivity.invoke(mLiveActivity, 0, mLiveActivity.getRefer(),
						mLiveActivity.getLive(), mLiveActivity.getString(R.string.login_tip_commmon), "");
			} else {
				UserInfo mUserInfo = null;
				try {
					// On failure mUserInfo stays null, which suppresses the be-robbed dialog
					// below.
					mUserInfo = Session.getInstance().getUserInfo();;
				} catch (IllegalUserException e) {
					LogUtil.e(e);
				}

				if(mCurDisUserInfo != null){
					// The be-robbed dialog opens only for a known user who is not the live's
					// creator, the decline dialog for any signed-in user; other types do nothing.
					if("guardianship_be_robbed_key".equals(mCurDisUserInfo.type)){//主播不弹出
						if(mUserInfo != null && !mUserInfo.isLiveCreater){
							showGuardGetBackDialog(false);
						}
					} else  if("guardianship_decline_key".equals(mCurDisUserInfo.type)){
						showGuardGetBackDialog(true);
					}
				}
			}
		}
	}

	/**
	 * 显示守护者抢回弹窗
	 */
	private void showGuardGetBackDialog(boolean isGetBackOrder){
		if(dialog == null){
			dialog = new GuardGetBackDialog(mLiveActivity);
		}
		// Needs mLive from setData and guardianship data on the item; otherwise nothing opens.
		if(mLive != null && mCurDisUserInfo != null && mCurDisUserInfo.guardianship != null){
			// Snapshot so the callback uses the item shown when the dialog opened, even if the
			// queue has moved on.
			ImExtUserInfo mDisUserInfo = mCurDisUserInfo;
			dialog.setData(isGetBackOrder, mLive, mCurDisUserInfo.guardianship.markup,
					mCurDisUserInfo.guardianship.wadiamond, (wadiamond, markUp) -> {
						if(mLiveActivity != null && !mLiveActivity.isFinishing() && mLiveActivity.getLiveHallFragment() != null){
							// The first argument is wadiamond minus markup, e.g. 500 and 100 give
							// 400, followed by the two values the dialog returns.
							mLiveActivity.getLiveHallFragment().mLiveAgentView.showGuardDialog(mDisUserInfo.guardianship.wadiamond - mDisUserInfo.guardianship.markup, wadiamond, markUp);
						}
						dialog.dismiss();
					});
			// Skipped while the activity is finishing, since a dialog cannot be shown on a closing
			// activity.
			if(mLiveActivity != null && !mLiveActivity.isFinishing()){
				dialog.show();
			}
		}
	}
}
