/*
 * Shows a one-line banner in a live room for messages of type float_notice, other_room_gift or
 * global_top_comment, and lets viewers jump to the room a message came from. showGift sets the
 * icon and text, then waits for the next pre-draw to learn the text width. It then scrolls the
 * text from the screen's right edge to past its left edge over the message's lastDuration, with a
 * light sweep starting halfway through. The jump button opens one reused confirm dialog.
 * Confirming calls getLiveInfoData, which loads the target room and, when its liveStatus is 100,
 * leaves the current room and passes the target live to LiveOverActivity.invoke.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.vertical_streetdance.live.txy.listener.CustomSysListener;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;

/**
 * 全局提示view
 */
public class LiveGlobalTipView extends AbsLiveFragmentChildView implements View.OnClickListener {

    private TextView mGlobalTipTv;
    private ImageView mLightImg;
    private ImageView mTrumpetView;
    /**
     * Jump button, shown only under the rules in showGift: the tip has an lsid from another room,
     * the type allows it, and the user is not a live creator.
     */
    private ImageView mTurnIntoOtherLive;

    /**
     * Current room, re-read from the activity on each showGift and compared by lsid with the tip's
     * room.
     */
    private Live mLive;
    /**
     * Latest tip shown; the confirm dialog reads it at click time, so confirming always targets
     * the most recent tip's room.
     */
    private ImExtUserInfo mImExtUserInfo;
    /**
     * Created lazily on the first click and reused afterwards.
     */
    private CommonDialog mCommonDialog;

    /**
     * All three constructors do the same setup; the inherited mAvLiveActivity is the inflation
     * context, so it must already be assigned when inflate runs.
     */
    public LiveGlobalTipView(Context context) {
        super(context);
        inflate(mAvLiveActivity, R.layout.include_live_global_tip_view, this);
        mGlobalTipTv = (TextView) findViewById(R.id.tv_global_tip);
        mLightImg = (ImageView) findViewById(R.id.img_light);
        mTrumpetView = (ImageView) findViewById(R.id.img_trumpet_flag);
        mTurnIntoOtherLive = (ImageView) findViewById(R.id.img_into_other_live);
        mTurnIntoOtherLive.setOnClickListener(this);
    }

    public LiveGlobalTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(mAvLiveActivity, R.layout.include_live_global_tip_view, this);
        mGlobalTipTv = (TextView) findViewById(R.id.tv_global_tip);
        mLightImg = (ImageView) findViewById(R.id.img_light);
        mTrumpetView = (ImageView) findViewById(R.id.img_trumpet_flag);
        mTurnIntoOtherLive = (ImageView) findViewById(R.id.img_into_other_live);
        mTurnIntoOtherLive.setOnClickListener(this);
    }

    public LiveGlobalTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(mAvLiveActivity, R.layout.include_live_global_tip_view, this);
        mGlobalTipTv = (TextView) findViewById(R.id.tv_global_tip);
        mLightImg = (ImageView) findViewById(R.id.img_light);
        mTrumpetView = (ImageView) findViewById(R.id.img_trumpet_flag);
        mTurnIntoOtherLive = (ImageView) findViewById(R.id.img_into_other_live);
        mTurnIntoOtherLive.setOnClickListener(this);
    }

    @Override
    public void recycle() {
    }

    @Override
    public void showGift(final ImExtUserInfo imUserInfo) {
        // A null message is ignored and leaves the previous tip, icon and button state untouched.
        if (imUserInfo != null) {
            mImExtUserInfo = imUserInfo;
            // float_notice shows its data as plain text; every other type is built as HTML from
            // the sender and anchor nicknames.
            if ("float_notice".equals(imUserInfo.type)) {
                mTrumpetView.setBackgroundResource(R.drawable.live_ic_trumpet);
                mGlobalTipTv.setText(imUserInfo.data);
            } else {
                // Types other than these two keep whatever icon the previous tip set.
                if (imUserInfo.type.equals("other_room_gift")) {
                    mTrumpetView.setBackgroundResource(R.drawable.live_ic_trumpet);
                } else if (imUserInfo.type.equals("global_top_comment")) {
                    mTrumpetView.setBackgroundResource(R.drawable.ic_love);
                }
                String nickName = getNickName(imUserInfo, false);
                String anchorNickName = getNickName(imUserInfo, true);
                // Example: type other_room_gift with nickName A and no anchor nickname renders A
                // in one colour, the gift verb, the fallback anchor name in the same colour, then
                // data; global_top_comment uses the other colour and the confession verb, and
                // shows drawComment instead of data.
                mGlobalTipTv.setText(Html.fromHtml("<font color="
                        + (imUserInfo.type.equals("global_top_comment") ? "'#9125f8'" : "'#ffd200'") + ">"
                        + nickName + "</font> "
                        + (imUserInfo.type.equals("global_top_comment") ? "表白 " : "赠送")
                        + "<font color="
                        + (imUserInfo.type.equals("global_top_comment") ? "'#9125f8'" : "'#ffd200'") + ">"
                        + anchorNickName + "</font> "
                        + (imUserInfo.type.equals("global_top_comment") ? imUserInfo.drawComment : imUserInfo.data)
                ));
            }
            //通过配置显示时间将文字滚出
            ViewTreeObserver viewTreeObserver = mGlobalTipTv.getViewTreeObserver();
            // Waits for the next pre-draw so that getWidth reflects the new text before the scroll
            // distance is computed.
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    //防止重复return
                    mGlobalTipTv.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Posting defers the scroll until after this draw pass; the view is hidden
                    // until horizontalRun makes it visible again and drives its offset.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mGlobalTipTv.setVisibility(GONE);
                            horizontalRun(mGlobalTipTv,
                                    imUserInfo.lastDuration,
                                    mGlobalTipTv.getWidth());
                        }
                    });
                    // Returning true lets the current draw proceed unchanged.
                    return true;
                }
            });

            mLive = mAvLiveActivity.getLive();
            // Without an lsid there is no room to jump to, so the button is hidden.
            if (StringUtil.isNotNull(imUserInfo.lsid)) {
                if (mLive != null && StringUtil.isNotNull(mLive.lsid)
                        && mLive.lsid.equals(imUserInfo.lsid)) {
                    mTurnIntoOtherLive.setVisibility(GONE);
                } else {
                    // The button appears for other_room_gift and float_notice when the tip's room
                    // differs from the current one, or when the current room is null or has no
                    // lsid.
                    if (imUserInfo.type.equals("other_room_gift") || "float_notice".equals(imUserInfo.type)) {
                        mTurnIntoOtherLive.setVisibility(VISIBLE);
                    } else {
                        mTurnIntoOtherLive.setVisibility(GONE);
                    }
                }
            } else {
                mTurnIntoOtherLive.setVisibility(GONE);
            }
            UserInfo userInfo = null;
            // If the session has no valid user, the exception is logged and the creator rule below
            // is skipped.
            try {
                userInfo = Session.getInstance().getUserInfo();
            } catch (IllegalUserException e) {
                LogUtil.e(e);
            }
            // Live creators never see the jump button, whatever the message type.
            if (userInfo != null && userInfo.isLiveCreater) {
                mTurnIntoOtherLive.setVisibility(GONE);
            }
            // The light sweep starts halfway through the scroll; for example, a lastDuration of
            // 6000 ms starts it at 3000 ms.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startFlashLightAnimate();
                }
            }, imUserInfo.lastDuration / 2);

            // Base handling runs last, after this view's own text, animation and button state are
            // set.
            super.showGift(imUserInfo);
        }
    }

    /**
     * Picks the anchor or sender nickname and substitutes a fixed fallback name when
     * StringUtil.isNotNull rejects it.
     */
    private String getNickName(ImExtUserInfo imUserInfo, boolean isAnchor) {
        String nickName;
        if (isAnchor) {
            nickName = imUserInfo.anchorNickName;
        } else {
            nickName = imUserInfo.nickName;
        }
        if (!StringUtil.isNotNull(nickName)) {
            if (isAnchor) {
                nickName = "蛙趣主播";
            } else {
                nickName = "蛙趣忠实用户";
            }
        }
        return nickName;
    }

    /**
     * 闪光动画
     */
    private void startFlashLightAnimate() {
        // Clears any previous sweep so that a new tip restarts it from the beginning.
        mLightImg.clearAnimation();
        Animation flashAnimation = AnimationUtils.loadAnimation(mAvLiveActivity, R.anim.slide_out_right);
        // Overrides the duration from the animation resource with 1000 ms.
        flashAnimation.setDuration(1000);
        flashAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The light is visible only while the sweep runs.
                mLightImg.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLightImg.startAnimation(flashAnimation);
        mLightImg.setVisibility(VISIBLE);
    }

    /**
     * 横向滚动(左移出动画)
     */
    public void horizontalRun(final View view, long horizontalDuration, final float viewWidth) {
        view.setVisibility(View.VISIBLE);
        // Moves the view linearly from the screen's right edge until it is fully past the left
        // edge. Example: with a screen width of 1080, a text width of 600 and a duration of 6000
        // ms, translationX goes from 1080 to -600, which is 1680 px at 0.28 px per ms.
        ValueAnimator anim = ValueAnimator.ofFloat(ScreenUtil.getScreenWidth(mAvLiveActivity),
                -viewWidth);
        anim.setTarget(view);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(horizontalDuration).start();
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Each frame writes the interpolated value straight into translationX, so the view
                // is left at -viewWidth when the animation ends.
                view.setTranslationX(value);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mTurnIntoOtherLive) {
            // No dialog is shown once the activity is finishing.
            if (mAvLiveActivity != null && mAvLiveActivity.isFinishing()) {
                return;
            }

            // Only one dialog is open at a time; a second click while it is showing does nothing.
            if (mCommonDialog != null && mCommonDialog.isShowing()) {
                return;//存在一个即可
            }

            // Listeners are attached once and read mImExtUserInfo and mLive when clicked, not when
            // created.
            if (mCommonDialog == null) {
                mCommonDialog = new CommonDialog(mAvLiveActivity);
                mCommonDialog.setMessage("确认离开当前直播间吗？");
                mCommonDialog.setPositiveListener("确认", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the tip or the current room has no lsid, confirming only dismisses
                        // the dialog.
                        if (mImExtUserInfo != null && StringUtil.isNotNull(mImExtUserInfo.lsid)) {
                            if (mLive != null && StringUtil.isNotNull(mLive.lsid)
                                    && !mImExtUserInfo.lsid.equals(mLive.lsid)) {
                                // A different room is loaded; the same room only shows a toast
                                // that the user is already there.
                                getLiveInfoData();
                                if (mCommonDialog != null && mCommonDialog.isShowing()) {
                                    mCommonDialog.dismiss();
                                }
                            } else {
                                CommonUtil.showToast(mAvLiveActivity, "您已在本直播间", Toast.LENGTH_SHORT);
                            }
                        }
                        // Dismissed in every case, so the dialog never stays open after
                        // confirming.
                        if (mCommonDialog != null && mCommonDialog.isShowing()) {
                            mCommonDialog.dismiss();
                        }
                    }
                });
                mCommonDialog.setCancelListener("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCommonDialog != null && mCommonDialog.isShowing()) {
                            mCommonDialog.dismiss();
                        }
                    }
                });
            }
            mCommonDialog.showDialog();

        }
    }

    private void getLiveInfoData() {
        // Loads the room with the latest tip's lsid and parses the reply as LiveUserInfoContent;
        // the two boolean flags go to LiveInfoTask unchanged.
        new LiveInfoTask(mAvLiveActivity, mImExtUserInfo.lsid, false, true, new LiveInfoTask.LiveInfoListener() {
            @Override
            public void onGetLiveInfoSuccess(LiveUserInfoContent normalContent) {
                if (normalContent != null && normalContent.live != null) {
                    // Only liveStatus 100 proceeds; any other value shows the ended-live toast and
                    // stays in the current room.
                    if (normalContent.live.liveStatus != 100) {
                        CommonUtil.showToast(mAvLiveActivity, "该直播已结束", Toast.LENGTH_SHORT);
                    } else {
                        CustomSysListener.checkLiveStatus();
                        mAvLiveActivity.onMemberExit();
                        LiveOverActivity.invoke(mAvLiveActivity, normalContent.live);
                    }
                } else {
                    // A reply without content or without a live is reported the same way as a
                    // failed request.
                    CommonUtil.showToast(mAvLiveActivity, "获取直播信息失败", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onGetLiveInfoFail() {
                CommonUtil.showToast(mAvLiveActivity, "获取直播信息失败", Toast.LENGTH_LONG);
            }
        }).start(LiveUserInfoContent.class);
    }
}
