/*
 * Shows a floating red-pack prompt in the live room and lets the viewer grab it. showGift fades
 * the prompt in with the sender's name and avatar, picks the button text and background from
 * donateType, and schedules stop after lastDuration. Tapping the pack sends a grab request, unless
 * isForbidden(true) returns true, and hides the prompt at once. On success the response either
 * credits the user locally through save2UserAccount or goes to the gift-bag helper, and it can
 * also post a chat message. stop asks RoomGiftsManager to play the next cached red-pack gift.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.content.GrabRedPackContent;
import com.belvilor.android.vertical_streetdance.live.manager.RoomGiftsManager;
import com.belvilor.android.vertical_streetdance.live.model.RedPack;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 直播间的红包悬浮框
 * 
 */
public class LiveRedPackView extends AbstractGiftView implements View.OnClickListener {

	private LinearLayout mRedPackLayout;
	private RelativeLayout mRedPackCenterLayout;
	private TextView mUserNameTv;
	private CircleImageView mUserPic;
	private TextView mGrabPkgBtn;

	private Animation mFadeInAnimate;
	private AvLiveActivity mAvLiveActivity;
	/**
	 * Set by showGift and read when the pack is tapped; stop does not clear it.
	 */
	private RedPack mCurrentRedPack;
	/**
	 * Created once and reused, so stop can remove the exact callback that showGift posted.
	 */
	private Runnable mHideRedPackRunnable;

	public LiveRedPackView(Context context) {
		super(context);
		// The cast requires the hosting context to be an AvLiveActivity.
		mAvLiveActivity = (AvLiveActivity) getContext();
		inflate(getContext(), R.layout.include_live_red_pack_view, this);
		mRedPackLayout = (LinearLayout) findViewById(R.id.llayout_red_pack);
		mRedPackCenterLayout = (RelativeLayout) findViewById(R.id.rlayout_red_pack_center_bg);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mUserPic = (CircleImageView) findViewById(R.id.cir_user_pic);
		mGrabPkgBtn = (TextView) findViewById(R.id.tv_grab_red_pkg);

		mFadeInAnimate = AnimationUtils.loadAnimation(mAvLiveActivity, R.anim.fade_in_center);
		mRedPackLayout.setOnClickListener(this);
		// Starts hidden until showGift makes it visible.
		setVisibility(View.GONE);
	}

	public LiveRedPackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAvLiveActivity = (AvLiveActivity) getContext();
		inflate(getContext(), R.layout.include_live_red_pack_view, this);
		mRedPackLayout = (LinearLayout) findViewById(R.id.llayout_red_pack);
		mRedPackCenterLayout = (RelativeLayout) findViewById(R.id.rlayout_red_pack_center_bg);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mUserPic = (CircleImageView) findViewById(R.id.cir_user_pic);
		mGrabPkgBtn = (TextView) findViewById(R.id.tv_grab_red_pkg);

		mFadeInAnimate = AnimationUtils.loadAnimation(mAvLiveActivity, R.anim.fade_in_center);
		mRedPackLayout.setOnClickListener(this);
		setVisibility(View.GONE);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveRedPackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mAvLiveActivity = (AvLiveActivity) getContext();
		inflate(getContext(), R.layout.include_live_red_pack_view, this);
		mRedPackLayout = (LinearLayout) findViewById(R.id.llayout_red_pack);
		mRedPackCenterLayout = (RelativeLayout) findViewById(R.id.rlayout_red_pack_center_bg);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mUserPic = (CircleImageView) findViewById(R.id.cir_user_pic);
		mGrabPkgBtn = (TextView) findViewById(R.id.tv_grab_red_pkg);

		mFadeInAnimate = AnimationUtils.loadAnimation(mAvLiveActivity, R.anim.fade_in_center);
		mRedPackLayout.setOnClickListener(this);
		setVisibility(View.GONE);
	}

	@Override
	public void showGift(ImExtUserInfo info) {
		isShowing = true;
		setVisibility(View.VISIBLE);
        // Cancels any running animation so the fade-in starts over when a new pack arrives while
        // one is on screen.
        clearAnimation();
		startAnimation(mFadeInAnimate);

        // info and info.redpack must be non-null. The sender's nickname is written into the pack
        // so the chat message after a grab can name the sender.
        mCurrentRedPack = info.redpack;
        mCurrentRedPack.sendNickName = info.nickName;
        mUserNameTv.setText(info.nickName);
        ImageLoaderUtil.loadImage(info.pic, mUserPic);

        // 按红包类型设置按钮文字和背景
        String donateTypeStr = null;
        int resId = -1;
        // "wadiamond" and "wabi" pick the diamond and coin styles; any other value, including
        // null, gets the gift style.
        if("wadiamond".equals(info.redpack.donateType)){
            donateTypeStr = "抢蛙钻";
            resId = R.drawable.live_ic_red_pack_dia;
        } else if ("wabi".equals(info.redpack.donateType)) {
            donateTypeStr = "抢蛙币";
            resId = R.drawable.live_ic_red_pack_gold;
        } else {
            donateTypeStr = "抢礼物";
            resId = R.drawable.live_ic_red_pack_gift;
        }
        mGrabPkgBtn.setText(donateTypeStr);
        mRedPackCenterLayout.setBackgroundResource(resId);

        if (mHideRedPackRunnable == null) {
            mHideRedPackRunnable = new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            };
        }
        // The delay is in milliseconds; when it elapses, stop hides the prompt.
        postDelayed(mHideRedPackRunnable, info.lastDuration);
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void stop() {
        // Cancels the pending auto-hide so a tap-triggered stop is not followed by a second timed
        // stop.
        removeCallbacks(mHideRedPackRunnable);
        isShowing = false;
        setVisibility(View.GONE);
        // 当前红包消失之后，立即播放缓存礼物
        RoomGiftsManager.getInstance().playRedPackageGift();
    }

    @Override
    public void recycle() {

    }

    @Override
    public void onClick(View view) {
        if (view == mRedPackLayout) {
            if (mCurrentRedPack != null) {
                // The grab request is sent only when isForbidden(true) returns false. The prompt
                // is hidden right away, without waiting for the response.
                if (!mAvLiveActivity.isForbidden(true)) {
                    grabPkg(mCurrentRedPack.redpackId, mCurrentRedPack);
                    stop();
                }
            }
         }
    }

    /**
     * Sends a single GET request to grab the pack, with no retry and a 20-second timeout; auth
     * failures and errors only show a toast.
     */
    private void grabPkg(final String redPackId, final RedPack redPack) {
        final GsonRequestWrapper<GrabRedPackContent> request = new GsonRequestWrapper<GrabRedPackContent>() {
            @Override
            protected String generalUrl() {
                ParamBuilder pb = new ParamBuilder();
                pb.append("lsid", redPack.lsid);
                pb.append("donateType", redPack.donateType);
                pb.append("redpackId", redPackId);
                // The query carries lsid, donateType and redpackId.
                return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GRAB_RED_PACK);
            }

            @Override
            protected boolean needRetry() {
                return false;
            }

            @Override
            protected int getTimeOutMs() {
                return 20000;
            }

            @Override
            protected void onAuthFailure(int authCode) {
                CommonUtil.showToast("抢红包失败!");
            }

            @Override
            protected void onError(int ex, VolleyError error) {
                CommonUtil.showToast("抢红包失败!");
            }

            @Override
            protected void onSuccess(GrabRedPackContent responseContent) {
                // A null response is shown as "already grabbed"; an unsuccessful grab shows the
                // server's msg instead.
                if (responseContent == null || !responseContent.isGrabSuccess) {
                    CommonUtil.showToast(responseContent == null ? "很遗憾,红包已经被抢光!" : responseContent.msg);
                    return;
                }

                // With no current user info, nothing further happens after a successful grab.
                UserInfo info = Session.getInstance().getCurUserInfo();
                if (info != null) {
                    // The user is credited locally only when not a sid user and not (level below 2
                    // with giftPackMoney above 0). For example, a level-3 non-sid user goes to
                    // save2UserAccount, while a level-1 user with giftPackMoney 5 goes to
                    // showGrabRedPackView.
                    if (!info.isSidUser() && (!(info.level < 2 && responseContent.giftPackMoney > 0))) {
                        save2UserAccount(info, redPack, responseContent);
                    } else {
                        mAvLiveActivity.getLiveGiftBagHelper().showGrabRedPackView(responseContent);
                    }

                    // The chat message is skipped when the grabber is the pack's causeUid. It uses
                    // firstMsg when that is non-empty, otherwise secondMsg, and is attributed to
                    // the sendNickName set in showGift.
                    if (!Session.getInstance().isCurrentUser(redPack.causeUid)) {
                        mAvLiveActivity.getLiveInputHelper().sendSpecialMsg(redPack.sendNickName,
                                StringUtil.isNotNull(responseContent.firstMsg) ? responseContent.firstMsg : responseContent.secondMsg);
                    }
                }
            }
        };
        request.start(GrabRedPackContent.class);
    }

	/**
	 * Diamonds are added to the in-memory user info. Coins are added to the stored
	 * "sp_total_wacoin" total, so a stored 100 plus num 20 saves 120. Any other type only
	 * refreshes the backpack tip. In every case a toast is shown and updateMyProperty runs.
	 */
	private void save2UserAccount(UserInfo info, RedPack redPack, GrabRedPackContent content) {
		if ("wadiamond".equals(redPack.donateType)) {
            info.payWadiamond += content.num;
		} else if ("wabi".equals(redPack.donateType)) {
            int totalWabi = PrefsUtil.getCommonIntPrefs("sp_total_wacoin", 0);
            PrefsUtil.saveCommonIntPrefs("sp_total_wacoin", totalWabi + content.num);
		} else {
            mAvLiveActivity.getLiveGiftHelper().updateBackpackTip();
		}
        CommonUtil.showToast(content.msg);
        mAvLiveActivity.updateMyProperty();
    }

}
