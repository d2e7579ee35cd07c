/*
 * Shows incoming big-gift notices on two stacked cards, top and bottom, one notice per card.
 * startGiftAnimate either merges a notice into a card already showing the same combo run, or puts
 * it on the shared queue mWaCoinAnimateCache and wakes the handler. The handler takes the queue
 * head, picks a free card, hands that card the rest of the same combo run and slides it in. A card
 * hides once its time passes and nothing is left waiting, then posts SHOW_GIFT_VIEW so the next
 * queued notice gets a card.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 直播间礼物效果
 */
public class LiveGiftView extends LinearLayout {
    private LivePersonSendWaCoinView mTopWaCoinView;
    private LivePersonSendWaCoinView mBottomWaCoinView;

    //动画，上移消失
    private Animation mSlideOutTopAnimate;
    /**
     * Notices waiting for a free card, with the head shown next; while both cards are busy it is
     * kept sorted by priority.
     */
    private List<ImExtUserInfo> mWaCoinAnimateCache;
    private Live mLive;
    public LiveGiftView(Context context) {
        super(context);
        init();
    }

    public LiveGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveGiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.include_live_gift, this);
        mTopWaCoinView = (LivePersonSendWaCoinView) findViewById(R.id.lwv_first_big_wacoin_view);
        mBottomWaCoinView = (LivePersonSendWaCoinView) findViewById(R.id.lwv_second_big_wacoin_view);
        mSlideOutTopAnimate = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        // The 200 ms set here replaces whatever duration the animation resource declares.
        mSlideOutTopAnimate.setDuration(200);

        mWaCoinAnimateCache = Collections.synchronizedList(new ArrayList<ImExtUserInfo>());
    }

    //显示大礼物，有特效的
    public void startGiftAnimate(ImExtUserInfo extUserInfo, Live mLive) {
        // mLive is stored before the null check, so even a null notice updates the room data later
        // passed to setData.
        this.mLive = mLive;
        if (extUserInfo == null)
            return;

        //两个卡片都没有展示，直接展示
        if (mTopWaCoinView.getVisibility() == View.INVISIBLE && mBottomWaCoinView.getVisibility() == View.INVISIBLE) {
            // Visibility is the busy flag: a card counts as free only while INVISIBLE.
            mWaCoinAnimateCache.add(extUserInfo);
            // Pending SHOW_GIFT_VIEW messages are collapsed into one, so a burst of calls starts a
            // single handler pass.
            mHandler.removeMessages(SHOW_GIFT_VIEW);
            mHandler.sendEmptyMessage(SHOW_GIFT_VIEW);
            LogUtil.d("222222222222222, 没有卡片，直接展示, comboTimes = " + extUserInfo.comboTime + ",seq = "+ extUserInfo.seq);
        } else {
            LogUtil.d("222222222222222, 有卡片展示， comboTimes = " + extUserInfo.comboTime + ",seq = "+ extUserInfo.seq);
            //有卡片正在显示,看序列是否相同
            ImExtUserInfo displayUserInfo = isSameComboDiamond(extUserInfo, mBottomWaCoinView);
            //底部卡片和新的对比
            if (displayUserInfo != null) {
                // Only a strictly higher combo count is passed on; for example comboTime 3
                // arriving while 5 is displayed is dropped.
                if (extUserInfo.comboTime > displayUserInfo.comboTime) {//比较连击次数
                    //保存到缓存
                    mBottomWaCoinView.add2DisplayCache(extUserInfo);
                    LogUtil.d("222222222222222, 和 bottom view 一个序列，添加其队列中");
                } else {
                    LogUtil.d("222222222222222, 和 bottom view 一个序列，但是连击次数小，忽略");
                }
            } else {
                //顶部卡片和新的对比
                displayUserInfo = isSameComboDiamond(extUserInfo, mTopWaCoinView);
                if (displayUserInfo != null) {
                    if (extUserInfo.comboTime > displayUserInfo.comboTime) {//比较连击次数
                        //保存到缓存
                        mTopWaCoinView.add2DisplayCache(extUserInfo);
                        LogUtil.d("222222222222222, 和 top view 一个序列，添加其队列中");
                    } else {
                        LogUtil.d("222222222222222, 和 top view 一个序列，但是连击次数小，忽略");
                    }
                } else {
                    LogUtil.d("222222222222222, 和两个view不是一个序列， " + mWaCoinAnimateCache.size());
                    //不在任何一个序列中(指连击的序列)
                    // 1.底部没有卡片展示并且顶部卡片有展示
                    // 2.底部有卡片展示并且顶部没有卡片展示
                    if ((mBottomWaCoinView.getVisibility() == View.VISIBLE && mTopWaCoinView.getVisibility() == View.INVISIBLE)
                            || (mBottomWaCoinView.getVisibility() == View.INVISIBLE && mTopWaCoinView.getVisibility() == View.VISIBLE)) {
                        mWaCoinAnimateCache.add(extUserInfo);
                        mHandler.removeMessages(SHOW_GIFT_VIEW);
                        mHandler.sendEmptyMessage(SHOW_GIFT_VIEW);
                        LogUtil.d("222222222222222, 用新的卡片展示");
                    } else {//优先级
                        // Both cards are busy, so the notice waits: Collections.sort is stable,
                        // putting higher priority first while equal priorities keep arrival order.
                        // No message is sent, because a card that hides sends SHOW_GIFT_VIEW
                        // itself.
                        mWaCoinAnimateCache.add(extUserInfo);
                        Collections.sort(mWaCoinAnimateCache, comparator);
                    }
                }
            }
        }
    }

    /**
     * Returns the notice a visible card is showing when it and the new one are both combos with
     * the same uid and seq, otherwise null; an invisible card or one with no notice never matches.
     */
    private ImExtUserInfo isSameComboDiamond(ImExtUserInfo newExtUserInfo, LivePersonSendWaCoinView giftView) {
        //之前没有礼物展示
        boolean flag;
        if (giftView.getVisibility() == INVISIBLE) {
            return null;
        } else {
            ImExtUserInfo disPlayDiamond = giftView.getDisplayUserInfo();

            if (disPlayDiamond == null)
                return null;

            flag = newExtUserInfo.isCombo() && disPlayDiamond.isCombo()
                        && newExtUserInfo.uid.equals(disPlayDiamond.uid)
                        && newExtUserInfo.seq == disPlayDiamond.seq;

            LogUtil.d("222222222222222, 同一个序列， flag = " + flag + ", 正在展示的 seq = " + disPlayDiamond.seq + ", 新的seq = "+ newExtUserInfo.seq
                            + "\n\r, 正在展示的 comboTimes = " + disPlayDiamond.comboTime + ", 新的连击 comboTimes = " + newExtUserInfo.comboTime);

            return flag ? disPlayDiamond : null;
        }
    }

    //检查缓存中是否还有相同的序列, 如果还有就交给展示控件再从缓存删掉
    private void checkAllSameDiamond(ImExtUserInfo nextDiamondInfo, LivePersonSendWaCoinView giftView) {
        // Moves every queued combo notice with the same uid and seq out of the queue. The first
        // match is kept whatever its count; later ones are kept only if their count beats the last
        // kept one, otherwise removed and dropped. Example: queued counts 3, 2, 5 keep 3 and 5.
        // The kept list replaces the card's display list.
        Iterator<ImExtUserInfo> iterator = mWaCoinAnimateCache.iterator();
        List<ImExtUserInfo> toDisplayDiamondList = new ArrayList<>();

        ImExtUserInfo perUserInfoTemp = null;
        while (iterator.hasNext()) {
            ImExtUserInfo nextUserInfoTemp = iterator.next();

            if (nextUserInfoTemp.isCombo()
                    && nextUserInfoTemp.uid.equals(nextDiamondInfo.uid)
                    && nextUserInfoTemp.seq == nextDiamondInfo.seq) {
                LogUtil.d("222222222222222, 遍历队列 comboTimes = " + nextUserInfoTemp.comboTime + ", seq = "+ nextUserInfoTemp.seq);
                if (perUserInfoTemp != null) {
                    //连击次数小就忽略
                    if (nextUserInfoTemp.comboTime <= perUserInfoTemp.comboTime) {
                        iterator.remove();
                        continue;
                    }
                }

                iterator.remove();

                //补充到显示连击的动画的队列中
                toDisplayDiamondList.add(nextUserInfoTemp);

                perUserInfoTemp = nextUserInfoTemp;
            }
        }

        //设置给动画控件，准备链接显示
        giftView.setDisplayList(toDisplayDiamondList);
    }

    private void doGiftAnimate(final LivePersonSendWaCoinView bigWaCoiniew, final ImExtUserInfo extUserInfo) {
        // Starting translationX at minus the right edge, e.g. -600 for a right edge at 600 px,
        // puts the card fully off screen to the left before it slides to 0 over 300 ms.
        ObjectAnimator translateX = ObjectAnimator.ofFloat(bigWaCoiniew, "translationX", new float[]{-bigWaCoiniew.getRight(), 0});
        translateX.setDuration(300);
        translateX.start();
        // Marking the card VISIBLE at once makes it count as busy for startGiftAnimate and the
        // handler.
        bigWaCoiniew.setVisibility(VISIBLE);
        bigWaCoiniew.setData(extUserInfo, mLive);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideGiftAnimate(bigWaCoiniew, extUserInfo);
            }
        }, extUserInfo.lastDuration);
    }

    private void hideGiftAnimate(final LivePersonSendWaCoinView bigWaCoiniew, final ImExtUserInfo extUserInfo) {
        bigWaCoiniew.clearAnimation();
        // A card with combo entries still waiting stays up, and the check repeats every
        // lastDuration ms of the first notice until that list drains.
        if (!bigWaCoiniew.hasWaitDisplayDiamond()) {
            // Once invisible and cleared the card is free again, and the message lets the handler
            // give it the next queued notice, if any.
            bigWaCoiniew.setVisibility(INVISIBLE);
            bigWaCoiniew.startAnimation(mSlideOutTopAnimate);
            bigWaCoiniew.clearCache();
            mHandler.sendEmptyMessage(SHOW_GIFT_VIEW);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideGiftAnimate(bigWaCoiniew, extUserInfo);
                }
            }, extUserInfo.lastDuration);
        }
    }

    public static final int SHOW_GIFT_VIEW = 1;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_GIFT_VIEW:
                    if (mWaCoinAnimateCache.size() > 0) {
                        LivePersonSendWaCoinView bigWaCoiniew;
                        // The bottom card is preferred; the top card is taken whenever the bottom
                        // one is visible.
                        bigWaCoiniew = mBottomWaCoinView.getVisibility() == INVISIBLE ? mBottomWaCoinView : mTopWaCoinView;
                        ImExtUserInfo nextDiamondInfo = mWaCoinAnimateCache.get(0);
                        mWaCoinAnimateCache.remove(nextDiamondInfo);

                        //连击，之后要看有序列显示
                        if (nextDiamondInfo.isCombo() && !CommonUtil.isEmpty(mWaCoinAnimateCache)) {
                            checkAllSameDiamond(nextDiamondInfo, bigWaCoiniew);
                        }

                        doGiftAnimate(bigWaCoiniew, nextDiamondInfo);
                    }
                    break;
            }
        }
    };

    /**
     * Orders by descending priority: for priorities 5 and 2, compare(5, 2) gives 2 - 5 = -3, so 5
     * comes first.
     */
    private Comparator<ImExtUserInfo> comparator = (lhs, rhs) -> rhs.priority - lhs.priority;
}
