/*
 * Routes incoming live-room messages into separate queues by kind and plays them one at a time on
 * views or helpers that the room registers. addGift2Queue sorts each ImExtUserInfo by its type,
 * donate_type and flag fields, and most queues drop their oldest entry past 500; voice messages go
 * to a separate list through addVoice2Queue. After start(), a Timer fires every 300 ms and posts
 * checkTaskRunnable to a main-looper Handler, which notifies the room listener and then tries the
 * global tip, draw, rain, full-screen, entry-effect and voice queues. Red-pack, gift-show and AR
 * entries are instead pushed when they are enqueued, and AR is also pulled again by
 * WaquArGiftHelper when it finishes. stop() cancels the timer, empties every queue and drops all
 * view, activity and helper references, so the setters must run again before the next session.
 */
package com.belvilor.android.vertical_streetdance.live.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.TIMElemType;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.im.utils.LiveMediaUtil;
import com.belvilor.android.vertical_streetdance.im.utils.LiveRecorderUtil;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.view.AbstractGiftView;
import com.belvilor.android.vertical_streetdance.waqushow.util.LiveWaquShowHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 直播间礼物管理类
 * 根据消息类型添加到不同的播放队列
 */
public class RoomGiftsManager {
    /**
     * Created lazily by getInstance; every caller shares the queues and references held here until
     * stop() clears them.
     */
    private static RoomGiftsManager instance;

    /**
     * Message code for the delayed gift-show retry that mHandler turns into another playWaquShow
     * call.
     */
    private static final int DELAY_SHOW_WAQUXIU = 10001;
    /**
     * Wall-clock millis of the last playWaquShow call that got past the 500 ms gap, used as the
     * throttle reference.
     */
    private long showTime;

    //全屏礼物播放队列
    private ConcurrentLinkedQueue<ImExtUserInfo> fullScreenGiftQueue;
    //画笔礼物播放队列
    private ConcurrentLinkedQueue<ImExtUserInfo> drawGiftQueue;
    //扣皮礼物效果播放队列
    private ConcurrentLinkedQueue<ImExtUserInfo> mRainGiftQueue;
    //主播红包礼物播放队列
    private ConcurrentLinkedQueue<ImExtUserInfo> mRedPackGiftQueue;
    //全局弹幕队列
    private ConcurrentLinkedQueue<ImExtUserInfo> mGlobalTipQueue;
    //进场动画队列
    private ConcurrentLinkedQueue<ImExtUserInfo> mNewEnterEfQueue;
    //礼物秀队列
    private ConcurrentLinkedQueue<ImExtUserInfo> mWaquXiuQueue;
    //AR礼物队列
    private ConcurrentLinkedQueue<ImExtUserInfo> mWaquArGiftQueue;
    //语音队列
    private List<ChatMsgInfo> mLiveVoiceQueue = Collections.synchronizedList(new ArrayList<>());
    // 定时播放队列播放礼物信息
    private Timer mTimer;

    /**
     * Held weakly so the long-lived singleton does not keep the listener or the views below alive;
     * every player method checks get() before use.
     */
    private WeakReference<RoomTimerListener> roomListenerRef;
    private WeakReference<AbstractGiftView> giftViewWeakReference;
    private WeakReference<AbstractGiftView> commonWeakReference;
    private WeakReference<AbstractGiftView> mRainWeakReference;
    private WeakReference<AbstractGiftView> mRedPackWeakReference;
    private WeakReference<AbstractGiftView> mGlobalTipWeakReference;
    private WeakReference<AbstractGiftView> mNewEnterEfWeakReference;
    private WeakReference<AbstractGiftView> mEnterViewWeakReference;
    private WeakReference<AvLiveActivity> mAvLiveActivityRef;

    /**
     * Created by setLiveActivityRef and released and nulled by stop(); playWaquArGift does nothing
     * while it is null.
     */
    private WaquArGiftHelper mWaquArGiftHelper;

    /**
     * The voice list is built at its declaration, so only the eight ImExtUserInfo queues are
     * created here.
     */
    private RoomGiftsManager() {
        fullScreenGiftQueue = new ConcurrentLinkedQueue<>();
        drawGiftQueue = new ConcurrentLinkedQueue<>();
        mRainGiftQueue = new ConcurrentLinkedQueue<>();
        mRedPackGiftQueue = new ConcurrentLinkedQueue<>();
        mGlobalTipQueue = new ConcurrentLinkedQueue<>();
        mNewEnterEfQueue = new ConcurrentLinkedQueue<>();
        mWaquXiuQueue = new ConcurrentLinkedQueue<>();
        mWaquArGiftQueue = new ConcurrentLinkedQueue<>();
    }

    public static RoomGiftsManager getInstance() {
        if (instance == null) {
            instance = new RoomGiftsManager();
        }
        return instance;
    }

    /**
     * Replaces the activity reference and builds a new AR helper bound to this activity, so later
     * AR gifts show on it.
     */
    public void setLiveActivityRef(AvLiveActivity avLiveActivity) {
        if (mAvLiveActivityRef != null) {
            mAvLiveActivityRef.clear();
        }
        mAvLiveActivityRef = new WeakReference<>(avLiveActivity);
        mWaquArGiftHelper = new WaquArGiftHelper(avLiveActivity);
    }

    /**
     * The view stored here is the target that playGestureDrawGift shows draw gifts on.
     */
    public void setGiftLayout(AbstractGiftView abstractGiftView) {
        if (giftViewWeakReference == null) {
            giftViewWeakReference = new WeakReference<>(abstractGiftView);
        } else {
            giftViewWeakReference.clear();
            giftViewWeakReference = null;
        }
    }

    public void setRainGift(AbstractGiftView abstractGiftView) {
        if (mRainWeakReference == null) {
            mRainWeakReference = new WeakReference<>(abstractGiftView);
        } else {
            mRainWeakReference.clear();
            mRainWeakReference = null;
        }
    }

    public void setRedPackageGift(AbstractGiftView abstractGiftView) {
        if (mRedPackWeakReference == null) {
            mRedPackWeakReference = new WeakReference<>(abstractGiftView);
        } else {
            mRedPackWeakReference.clear();
            mRedPackWeakReference = null;
        }
    }

    public void setGlobalGift(AbstractGiftView abstractGiftView) {
        if (mGlobalTipWeakReference == null) {
            mGlobalTipWeakReference = new WeakReference<>(abstractGiftView);
        } else {
            mGlobalTipWeakReference.clear();
            mGlobalTipWeakReference = null;
        }
    }

    /**
     * Only the first view is kept; later calls are ignored until stop() nulls the field.
     */
    public void setNewEnterEf(AbstractGiftView abstractGiftView) {
        if (mNewEnterEfWeakReference == null) {
            mNewEnterEfWeakReference = new WeakReference<>(abstractGiftView);
        }
    }

    /**
     * Throttles gift shows to one start per 500 ms: if the last start was at t=1000 and this call
     * comes at t=1200, time is 200, a retry is scheduled 300 ms later unless one is pending, and
     * false is returned; the retry at t=1500 passes the gap. Returns true only when a queued show
     * was handed to LiveWaquShowHelper.
     */
    public boolean playWaquShow() {
        long time = System.currentTimeMillis() - showTime;
        if (time < 500) {
            if (!mHandler.hasMessages(DELAY_SHOW_WAQUXIU)) {
                mHandler.sendEmptyMessageDelayed(DELAY_SHOW_WAQUXIU, 500 - time);
            }
            return false;
        }
        // The window restarts as soon as the gap check passes, even if the checks below end up
        // playing nothing.
        showTime = System.currentTimeMillis();
        mHandler.removeMessages(DELAY_SHOW_WAQUXIU);
        if (mAvLiveActivityRef == null || mAvLiveActivityRef.get().isFinishing()) {
            return false;
        }
        if (mHandler.hasMessages(DELAY_SHOW_WAQUXIU)) {
            return false;
        }
        LiveWaquShowHelper liveWaquShowHelper = mAvLiveActivityRef.get().getWaquShowHelper();
        // While a show is displaying, the queued entries stay in place for a later call.
        if (liveWaquShowHelper == null || liveWaquShowHelper.isDisplaying()) {
            return false;
        }
        // addGift2Queue enqueues only entries whose waquXiu is non-null.
        if (mWaquXiuQueue.size() > 0) {
            ImExtUserInfo poll = mWaquXiuQueue.poll();
            if (poll.waquXiu != null) {
                // "wqxiu_anchor" labels the donor as the anchor and "wqxiu_none" sets no names;
                // any other type resolves donor and target names, using "我" for the current user
                // and "主播" for a target whose uid matches the room anchor.
                if ("wqxiu_anchor".equals(poll.donate_type)) {
                    liveWaquShowHelper.setMyName("主播");
                } else if (!"wqxiu_none".equals(poll.donate_type)) {
                    String myNickName = null;
                    String targetNickName = null;
                    if (poll.waquXiu.donateRole != null) {
                        if (Session.getInstance().isCurrentUser(poll.waquXiu.donateRole.uid)) {
                            myNickName = "我";
                        } else {
                            myNickName = poll.waquXiu.donateRole.nickName;
                        }
                    }
                    if (poll.waquXiu.targetRole != null) {
                        if (Session.getInstance().isCurrentUser(poll.waquXiu.targetRole.uid)) {
                            targetNickName = "我";
                        } else {
                            targetNickName = poll.waquXiu.targetRole.nickName;
                            if (mAvLiveActivityRef != null && mAvLiveActivityRef.get() != null && mAvLiveActivityRef.get().getLive().anchor.uid.equals(poll.waquXiu.targetRole.uid)) {
                                targetNickName = "主播";
                            }
                        }
                    }
                    // Argument order is target name first, donor name second.
                    liveWaquShowHelper.setNickNames(targetNickName, myNickName);
                }
                liveWaquShowHelper.showWaquXiu(poll);
                return true;
            }
        }
        return false;
    }

    public void setEnterView(AbstractGiftView view) {
        if (mEnterViewWeakReference == null) {
            mEnterViewWeakReference = new WeakReference<>(view);
        }
    }

    /**
     * Plays one draw gift when the registered view is not showing. If the weak reference has
     * already been collected, the head is still polled but not shown.
     */
    private void playGestureDrawGift() {
        if (giftViewWeakReference != null) {
            AbstractGiftView view = giftViewWeakReference.get();
            if (!(view != null && view.isShowing())) {
                if (drawGiftQueue.size() > 0) {
                    ImExtUserInfo imExtUserInfo = drawGiftQueue.poll();
                    if (view != null) {
                        view.showGift(imExtUserInfo);
                    }
                }
            }
        }
    }

    /**
     * Same single-step pattern as the draw queue; this queue is fed by both rain kinds and by
     * "wabi_fall" donations.
     */
    private void playRainGift() {
        if (mRainWeakReference != null) {
            AbstractGiftView view = mRainWeakReference.get();
            if (!(view != null && view.isShowing())) {
                if (mRainGiftQueue.size() > 0) {
                    ImExtUserInfo imExtUserInfo = mRainGiftQueue.poll();
                    if (view != null) {
                        view.showGift(imExtUserInfo);
                    }
                }
            }
        }
    }

    /**
     * Not run by the timer: addGift2Queue calls it after each red-pack enqueue, so a red pack that
     * arrives while the view is busy waits for the next enqueue or an outside call.
     */
    public void playRedPackageGift() {
        if (mRedPackWeakReference != null) {
            AbstractGiftView view = mRedPackWeakReference.get();
            if (!(view != null && view.isShowing())) {
                if (mRedPackGiftQueue.size() > 0) {
                    ImExtUserInfo imExtUserInfo = mRedPackGiftQueue.poll();
                    if (view != null) {
                        view.showGift(imExtUserInfo);
                    }
                }
            }
        }
    }

    /**
     * Only peeks at the head; doPlayVoiceXiu or doPlayVoice removes it once playback actually
     * starts, so a busy player leaves it to be retried on the next 300 ms tick.
     */
    private void playLiveVoiceGift() {
        ChatMsgInfo chatMsgInfo;
        if (mLiveVoiceQueue.size() > 0) {
            chatMsgInfo = mLiveVoiceQueue.get(0);
            if (chatMsgInfo != null && chatMsgInfo.getElem() != null) {
                if (TIMElemType.Sound == chatMsgInfo.getElem().getType()) {
                    UserInfo curUserInfo = Session.getInstance().getCurUserInfo();
                    if (curUserInfo != null) {
                        // For the room creator, the show-only flag is recomputed on every tick
                        // from the headset state: with no wired headset the message is shown as a
                        // voice animation instead of being played.
                        if (curUserInfo.isLiveCreater) {
                            chatMsgInfo.setShowXiuOnly(!LiveMediaUtil.getInstance().isWiredHeadOn());
                        }
                    }
                    if (chatMsgInfo.isShowXiuOnly()) {
                        doPlayVoiceXiu(chatMsgInfo);
                    } else {
                        doPlayVoice(chatMsgInfo);
                    }
                }
            }
        }
    }

    /**
     * Returns while another voice animation is showing and keeps the message queued; removal
     * happens only just before it is handed over.
     */
    private void doPlayVoiceXiu(ChatMsgInfo chatMsgInfo) {
        if (mAvLiveActivityRef != null && !mAvLiveActivityRef.get().isFinishing()) {
            if (mAvLiveActivityRef.get().getLiveVoiceXiuHelper().isVoiceXiuShow()) {
                return;
            }
            mLiveVoiceQueue.remove(chatMsgInfo);
            mAvLiveActivityRef.get().getLiveVoiceXiuHelper().playVoiceXiu(chatMsgInfo);
        }
    }

    /**
     * Starts a voice only when the previous playback has finished and nothing is recording, then
     * removes it from the list and asks the activity to refresh the chat list.
     */
    private void doPlayVoice(ChatMsgInfo chatMsgInfo) {
        if (LiveMediaUtil.getInstance().hasPlayFinish() && !LiveRecorderUtil.getInstance().isRecording()) {
            if (mLiveVoiceQueue.size() > 0) {
                mLiveVoiceQueue.remove(chatMsgInfo);
                if (chatMsgInfo != null && chatMsgInfo.getElem() != null) {
                    if (TIMElemType.Sound == chatMsgInfo.getElem().getType()) {
                        LogUtil.d("--------11111 从队列中读取语音，准备播放");
                        LiveMediaUtil.getInstance().playVoice(chatMsgInfo);
                        if (mAvLiveActivityRef != null && !mAvLiveActivityRef.get().isFinishing()) {
                            mAvLiveActivityRef.get().notifyChatDataChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the current headset state to every queued voice: with no wired headset each one
     * becomes show-only, otherwise each is played as audio.
     */
    public void modifyVoiceQueue() {
        boolean wiredHeadOn = LiveMediaUtil.getInstance().isWiredHeadOn();
        if (mLiveVoiceQueue != null && mLiveVoiceQueue.size() > 0) {
            Iterator<ChatMsgInfo> iterator = mLiveVoiceQueue.iterator();
            while (iterator.hasNext()) {
                ChatMsgInfo next = iterator.next();
                next.setShowXiuOnly(!wiredHeadOn);
            }
        }
    }

    /**
     * GiftAnimationFactory gates full-screen gifts, so only one full-screen animation runs at a
     * time and the next one waits for a later tick.
     */
    public void playFullScreenGift() {
        if (GiftAnimationFactory.getInstance().isDisplaying()) {
            return;
        }

        if (fullScreenGiftQueue.size() > 0) {
            ImExtUserInfo poll = fullScreenGiftQueue.poll();
            GiftAnimationFactory.getInstance().playAnimation(poll);
        }
    }

    /**
     * When the view has been collected, this returns before polling, so global tips stay queued,
     * unlike the draw and rain queues.
     */
    private void playGlobalTipGift() {
        if (mGlobalTipWeakReference != null) {
            AbstractGiftView view = mGlobalTipWeakReference.get();
            if (view == null || view.isShowing()) {
                return;
            }
            if (mGlobalTipQueue.size() > 0) {
                ImExtUserInfo poll = mGlobalTipQueue.poll();
                view.showGift(poll);
            }
        }
    }

    /**
     * Both entry views must be idle. A head carrying enterEffect goes to the new-entry view, and a
     * head without it, such as a "join_effect" message, goes to the plain entry view; if the
     * chosen view is gone the head stays queued.
     */
    private void playNewEnterEf() {
        if (mNewEnterEfWeakReference != null) {
            ImExtUserInfo peek = mNewEnterEfQueue.peek();
            AbstractGiftView newEnterEfView = mNewEnterEfWeakReference.get();
            AbstractGiftView enterEfView = mEnterViewWeakReference.get();
            if ((newEnterEfView == null || !newEnterEfView.isShowing()) && (enterEfView == null || !enterEfView.isShowing())) {
                AbstractGiftView view = newEnterEfView;
                if (peek == null || peek.enterEffect == null) {
                    view = enterEfView;
                }
                if (view != null) {
                    if (mNewEnterEfQueue.size() > 0) {
                        ImExtUserInfo poll = mNewEnterEfQueue.poll();
                        view.showGift(poll);
                    }
                }
            }
        }
    }

    /**
     * Driven by enqueue and by WaquArGiftHelper's next-gift message rather than the timer, so AR
     * gifts play back to back, with each handed over only when the helper reports it is idle.
     */
    public void playWaquArGift() {
        if (mWaquArGiftHelper != null && !mWaquArGiftHelper.isArGiftShowing()) {
            if (mWaquArGiftQueue.size() > 0) {
                ImExtUserInfo poll = mWaquArGiftQueue.poll();
                mWaquArGiftHelper.showArGift(poll);
            }
        }
    }

    /**
     * Drops the oldest entry past 500: the 501st offer polls the head, which brings the size back
     * to 500.
     */
    public void addFullScreenGift2Queue(ImExtUserInfo publicMessage) {
        fullScreenGiftQueue.offer(publicMessage);
        if (fullScreenGiftQueue.size() > 500) {
            fullScreenGiftQueue.poll();
        }
    }

    /**
     * Messages sent by the current user go to the front so they play next. Past 500 entries the
     * whole list is cleared, not just the oldest.
     */
    public void addVoice2Queue(boolean isMySend, ChatMsgInfo elemInfo) {
        LogUtil.d("--------11111 新语音消息加入到队列");
        if (isMySend) {
            mLiveVoiceQueue.add(0, elemInfo);
        } else {
            mLiveVoiceQueue.add(elemInfo);
        }
        if (mLiveVoiceQueue.size() > 500) {
            mLiveVoiceQueue.clear();
        }
    }

    /**
     * The checks are independent ifs, so one message can land in several queues; for example, type
     * "wadiamond_rain" with donate_type "wabi_fall" is offered to the rain queue twice. A null
     * message is ignored.
     */
    public void addGift2Queue(ImExtUserInfo publicMessage) {
        if (publicMessage != null) {
            if ("draw".equals(publicMessage.donate_type)) {
                drawGiftQueue.offer(publicMessage);
                if (drawGiftQueue.size() > 500) {
                    drawGiftQueue.poll();
                }
            }
            if ("wadiamond_rain".equals(publicMessage.type) || publicMessage.isRain) {
                mRainGiftQueue.offer(publicMessage);
                if (mRainGiftQueue.size() > 500) {
                    mRainGiftQueue.poll();
                }
            }
            if ("wabi_fall".equals(publicMessage.donate_type)) {
                mRainGiftQueue.offer(publicMessage);
                if (mRainGiftQueue.size() > 500) {
                    mRainGiftQueue.poll();
                }
            }
            // This queue has no size cap and is played right away.
            if ("redpack".equals(publicMessage.type) || "redpackGift".equals(publicMessage.type)) {
                mRedPackGiftQueue.offer(publicMessage);
                playRedPackageGift();
            }

            if ("other_room_gift".equals(publicMessage.type) || "global_top_comment".equals(publicMessage.type)
                    || "float_notice".equals(publicMessage.type)) {
                mGlobalTipQueue.offer(publicMessage);
                if (mGlobalTipQueue.size() > 500) {
                    mGlobalTipQueue.poll();
                }
            }
            if (("enter_effect".equals(publicMessage.type) && publicMessage.enterEffect != null)
                    || ("join_effect".equals(publicMessage.type) && publicMessage.joinEffect != null)) {
                mNewEnterEfQueue.offer(publicMessage);
                if (mNewEnterEfQueue.size() > 500) {
                    mNewEnterEfQueue.poll();
                }
            }
            // Each gift-show enqueue restarts a 500 ms debounce: a burst of messages yields one
            // handler message 500 ms after the last one, which then plays through playWaquShow.
            if (publicMessage.isWaquXiu() && publicMessage.waquXiu != null) {
                mWaquXiuQueue.offer(publicMessage);
                mHandler.removeMessages(DELAY_SHOW_WAQUXIU);
                mHandler.sendEmptyMessageDelayed(DELAY_SHOW_WAQUXIU, 500);
            }
            // Plays right away only when this enqueue made the queue size exactly 1; otherwise the
            // helper's finish message drains the queue one gift at a time.
            if ("ar".equals(publicMessage.donate_type)) {
                mWaquArGiftQueue.offer(publicMessage);
                if (mWaquArGiftQueue.size() > 500) {
                    mWaquArGiftQueue.poll();
                } else if (mWaquArGiftQueue.size() == 1) {
                    playWaquArGift();
                }
            }
        }
    }

    /**
     * Bound to the main looper, so everything posted from the timer thread and the gift-show
     * retries runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELAY_SHOW_WAQUXIU:
                    if (mAvLiveActivityRef == null || mAvLiveActivityRef.get().isFinishing()) {
                        return;
                    }
                    // Clears duplicate pending retries before replaying so at most one stays
                    // queued.
                    removeMessages(DELAY_SHOW_WAQUXIU);
                    playWaquShow();
                    break;
            }
        }
    };

    public void setRoomListener(RoomTimerListener listener) {
        roomListenerRef = new WeakReference<>(listener);
    }

    /**
     * True only while a listener is registered and not yet collected.
     */
    private boolean canNotifyRoomTimer() {
        return roomListenerRef != null && roomListenerRef.get() != null;
    }

    /**
     * Does nothing while a timer already exists; the first check runs after 300 ms and then every
     * 300 ms until stop().
     */
    public void start() {
        if (mTimer == null) {
            mTimer = new Timer();
            CheckTimerTask task = new CheckTimerTask();
            mTimer.schedule(task ,300 , 300);
        }
    }

    public interface RoomTimerListener {
        void onNotify();
    }

    /**
     * 检测播放消息
     */
    private class CheckTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only posts the check to the main-looper
            // handler.
            mHandler.post(checkTaskRunnable);
        }
    }

    /**
     * On each tick the listener is notified first, then each queue is tried in this fixed order,
     * with each step starting at most one item.
     */
    private Runnable checkTaskRunnable = new Runnable() {
        @Override
        public void run() {
            if (canNotifyRoomTimer()) {
                roomListenerRef.get().onNotify();
            }
            playGlobalTipGift();
            playGestureDrawGift();
            playRainGift();
            playFullScreenGift();
            playNewEnterEf();
            playLiveVoiceGift();
        }
    };

    /**
     * Cancels the timer first so no new check is posted while the queues and references are being
     * cleared.
     */
    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        fullScreenGiftQueue.clear();
        drawGiftQueue.clear();
        mRainGiftQueue.clear();
        mRedPackGiftQueue.clear();
        mGlobalTipQueue.clear();
        mNewEnterEfQueue.clear();
        mWaquXiuQueue.clear();
        mLiveVoiceQueue.clear();
        mWaquArGiftQueue.clear();
        roomListenerRef = null;
        if (giftViewWeakReference != null) {
            giftViewWeakReference.clear();
            giftViewWeakReference = null;
        }
        if (commonWeakReference != null) {
            commonWeakReference.clear();
            commonWeakReference = null;
        }
        if (mRainWeakReference != null) {
            mRainWeakReference.clear();
            mRainWeakReference = null;
        }
        if (mRedPackWeakReference != null) {
            mRedPackWeakReference.clear();
            mRedPackWeakReference = null;
        }
        if (mGlobalTipWeakReference != null) {
            mGlobalTipWeakReference.clear();
            mGlobalTipWeakReference = null;
        }
        if (mNewEnterEfWeakReference != null) {
            mNewEnterEfWeakReference.clear();
            mNewEnterEfWeakReference = null;
        }
        if (mEnterViewWeakReference != null) {
            mEnterViewWeakReference.clear();
            mEnterViewWeakReference = null;
        }
        if (mAvLiveActivityRef != null) {
            mAvLiveActivityRef.clear();
            mAvLiveActivityRef = null;
        }
        // Releasing the helper removes its pending hide and next messages, so it no longer calls
        // back into playWaquArGift.
        if (mWaquArGiftHelper != null) {
            mWaquArGiftHelper.release();
            mWaquArGiftHelper = null;
        }
    }
}
