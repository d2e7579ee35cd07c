/*
 * Abstract base for the live back ends, combining the room, camera, stream and lifecycle contracts
 * in one type. A static factory picks a concrete subclass from a source-type string and keeps the
 * result in a shared static field. The class holds state the subclasses share: the hosting
 * activity, the live and user records, a handler for posting messages, listeners, the source type,
 * and pause and camera-facing flags. Callers create the control, then supply the live data and the
 * handler. Subclasses implement initialisation, the availability check and listener registration.
 */
package com.belvilor.android.vertical_streetdance.live.control;

import android.os.Handler;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.control.TencentControl;
import com.belvilor.android.vertical_streetdance.live.txy.control.TencentSenseControl;
import com.belvilor.android.vertical_streetdance.live.txy.listener.OnCameraChangeListener;
import com.belvilor.android.vertical_streetdance.live.txy.listener.OnRoomActionListener;
import com.belvilor.android.vertical_streetdance.live.wq.control.WqControl;
import com.belvilor.android.vertical_streetdance.live.wq.control.WqPullVideoControl;
import com.belvilor.android.vertical_streetdance.live.wq.st.CameraDisplay;

public abstract class LiveControl implements
        com.belvilor.android.vertical_streetdance.live.control.LiveRoomAction,
        com.belvilor.android.vertical_streetdance.live.control.LiveCameraAction,
        com.belvilor.android.vertical_streetdance.live.control.LiveStreamAction,
        LiveControlLifecycleCallbacks {

    /**
     * waqu control to handle stuff
     */
    public final static String CONTROL_WAQU = "c_waqu";
    /**
     * tencent control to handle stuff
     */
    public final static String CONTROL_TENCENT = "c_tencent";
    /**
     * waqu pull video control
     */
    public final static String CONTROL_PULL_WAQU = "c_p_waqu";
    /**
     * tencent control with the waqu sdk
     */
    public final static String CONTROL_TENCENT_SENSE = "c_tencent_sense";
    /**
     * Holds only the control made by the latest createControl call; each call overwrites it.
     */
    protected static LiveControl mLiveControl;
    /**
     * Starts true, so the front camera is assumed until something changes it. It is public, so it
     * can be written directly as well as read through currentCameraIsFront().
     */
    public boolean currentCameraIsFront = true;
    protected AvLiveActivity mAvLiveActivity;
    protected Live mLive;
    protected UserInfo mUserInfo;
    protected Handler mHandler;
    protected OnCameraChangeListener onCameraChangeListener;
    protected OnRoomActionListener onRoomActionListener;
    /**
     * Returned by getSourceType; this class never assigns it, so it stays null unless a subclass
     * sets it.
     */
    protected String mSourceType;


    /**
     * keep paused state of activity
     */
    public boolean mIsPaused;

    /**
     * create live control.
     */
    public static LiveControl createControl(AvLiveActivity avLiveActivity, String sourceType) {
        // A null sourceType throws NullPointerException from the string switch. Any unrecognised
        // string falls to the default and gets a TencentControl, the same as CONTROL_TENCENT.
        switch (sourceType) {
            case LiveControl.CONTROL_WAQU:
                mLiveControl = new WqControl(avLiveActivity, sourceType);
                break;
            case LiveControl.CONTROL_PULL_WAQU:
                mLiveControl = new WqPullVideoControl(avLiveActivity, sourceType);
                break;
            case LiveControl.CONTROL_TENCENT:
                mLiveControl = new TencentControl(avLiveActivity, sourceType);
                break;
            case LiveControl.CONTROL_TENCENT_SENSE:
                mLiveControl = new TencentSenseControl(avLiveActivity, sourceType);
                break;
            default:
                mLiveControl = new TencentControl(avLiveActivity, sourceType);
                break;
        }
        return mLiveControl;
    }

    /**
     * Only stores the references; subclasses see the new values the next time they read these
     * fields.
     */
    public void setLive(UserInfo user, Live live) {
        mUserInfo = user;
        // init mLive info
        mLive = live;
    }

    /**
     * set handler for send message to avaliveActivity to handle
     *
     * @param handler
     */
    public void setHandler(Handler handler) {
        // Replaces any earlier handler; messages already posted to the old one are not moved.
        mHandler = handler;
    }

    public abstract void setOnCameraChangeListener(OnCameraChangeListener onCameraChangeListener);

    public abstract void setOnRoomActionListener(OnRoomActionListener onRoomActionListener);

    /**
     * init
     */
    public abstract void initControl();

    /**
     * confirm is av is available,can send mes or video
     *
     * @return
     */
    public abstract boolean isAvContentAvailable();

    public abstract void setFpsChangeListener(CameraDisplay.FpsChangeListener listener);

    /**
     * return current camera is front
     *
     * @return
     */
    public boolean currentCameraIsFront() {
        return currentCameraIsFront;
    }

    /**
     * set current live is paused
     */
    public void setPaused(boolean paused) {
        // Only records the flag; any reaction to the paused state depends on subclasses reading
        // mIsPaused.
        mIsPaused = paused;
    }

    public String getSourceType() {
        return mSourceType;
    }
}
