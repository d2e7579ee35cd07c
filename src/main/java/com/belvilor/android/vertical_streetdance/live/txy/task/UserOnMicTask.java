/*
 * Puts the current user on the mic in two stages. First it asks the AV room to change the local
 * authority, and only when that callback reports 0 does it POST the on-mic request to the server.
 * Every failure path funnels into onLineMicFail: a missing control or room, a non-zero authority
 * result, an auth failure, a network error, and a null or unsuccessful response. onLineMicFail
 * first asks the room to revert the authority and close the mic, then notifies the listener.
 * mMicType picks which listener pair is called: "onMic" or "grapMic". Any other value notifies
 * nothing.
 */
package com.belvilor.android.vertical_streetdance.live.txy.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.OnLineMicContent;
import com.belvilor.android.vertical_streetdance.live.helper.LiveOnMicHelper;
import com.belvilor.android.vertical_streetdance.live.liveinterface.OnLineMicListener;
import com.belvilor.android.vertical_streetdance.live.model.OnLineMic;
import com.belvilor.android.vertical_streetdance.live.txy.control.QavsdkControl;

/**
 * 上麦任务：先申请房间权限，再请求服务端上麦
 */
public class UserOnMicTask {
    /**
     * The listener and helper may both be null, and every use of them is null-checked.
     */
    private OnLineMicListener mListener;
    private LiveOnMicHelper mLiveOnLineHelper;
    private String mMicType;
    /**
     * lsid, sitType and diamondCount are sent as the on-mic POST fields. sitType is also handed
     * back to the listener on every outcome.
     */
    private String lsid;
    private String sitType;
    private int diamondCount;
    public UserOnMicTask(LiveOnMicHelper liveOnLineHelper, String lisd, String sitType, int diamondCount, String micType, OnLineMicListener listener) {
        this.mLiveOnLineHelper = liveOnLineHelper;
        this.mMicType = micType;
        this.mListener = listener;
        this.lsid = lisd;
        this.sitType = sitType;
        this.diamondCount = diamondCount;
    }
    /**
     * onLineMic runs only from the authority callback, so the server is asked only after the room
     * reports result 0. The method returns before either step finishes.
     */
    public void doActionOnMic() {
        QavsdkControl mQavsdkControl = WaquApplication.getInstance().getQavsdkControl();
        if (mQavsdkControl == null) {
            // The message is empty here. doActionOffMic, called inside onLineMicFail, finds no
            // control either and reverts nothing.
            onLineMicFail("", sitType);
        } else {
            AVContext avContext = mQavsdkControl.getAVContext();
            // Without a context there is no room either, and the attempt fails.
            AVRoomMulti room = avContext == null ? null : avContext.getRoom();
            if (room == null) {
                onLineMicFail("", sitType);
            } else {
                // -1：全部权限
                room.changeAuthority(-1L, null,
                        0, new AVRoomMulti.ChangeAuthorityCallback() {
                            @Override
                            protected void
                            onChangeAuthority(int result) {
                                // Only 0 counts as granted. Any other code fails the attempt,
                                // which also requests the revert to audience authority.
                                if (result == 0) {
                                    onLineMic();
                                } else {
                                    onLineMicFail("", sitType);
                                }
                            }
                        });
            }
        }
    }
    /**
     * Runs on every failure. closeMic is called inside the callback whatever result it reports,
     * but only when a control, context and room exist; otherwise nothing is reverted or closed.
     */
    private void doActionOffMic() {
        QavsdkControl mQavsdkControl = WaquApplication.getInstance().getQavsdkControl();
        if (mQavsdkControl != null) {
            AVContext avContext = mQavsdkControl.getAVContext();
            AVRoomMulti room = avContext == null ? null : avContext.getRoom();
            if (room != null) {
                // 恢复为观众权限
                room.changeAuthority(170L, null, 0, new AVRoomMulti
                        .ChangeAuthorityCallback() {
                    @Override
                    protected void
                    onChangeAuthority(int result) {
                        if (mLiveOnLineHelper != null) {
                            mLiveOnLineHelper.closeMic();
                        }
                    }
                });
            }
        }
    }
    /**
     * 用户申请上麦
     */
    public void onLineMic() {
        // Runs before the request is built. Calling onLineMic directly skips the authority change
        // made in doActionOnMic.
        if (mLiveOnLineHelper != null) {
            mLiveOnLineHelper.checkWiredHead();
        }
        new GsonRequestWrapper<OnLineMicContent>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().ACTION_ON_MIC_URL;
            }
            @Override
            protected boolean needRetry() {
                // No retry, so a failed request reports failure exactly once.
                return false;
            }
            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> nameValuePairs = new ArrayMap<String,
                        String>();
                // An lsid that StringUtil.isNull rejects is sent as an empty string, while sitType
                // is put as is. diamondCount is sent as its decimal text, e.g. 50 becomes "50".
                nameValuePairs.put("lsid", StringUtil.isNull(lsid) ? "" : lsid);
                nameValuePairs.put("sitType", sitType);
                nameValuePairs.put("wadiamond", String.valueOf(diamondCount));
                // The shared public parameters are added to the same map after the
                // request-specific ones.
                PostParams.generalPubParams(nameValuePairs);
                return nameValuePairs;
            }
            @Override
            protected int getTimeOutMs() {
                // The request times out after 20 × 1000 = 20000 ms.
                return 20 * 1000;
            }
            @Override
            protected void onAuthFailure(int errCode) {
                onLineMicFail("", sitType);
            }
            @Override
            protected void onError(int errCode, VolleyError error) {
                onLineMicFail("", sitType);
            }
            @Override
            protected void onSuccess(OnLineMicContent content) {
                if (content == null) {
                    onLineMicFail("", sitType);
                    return;
                }
                if (!content.success) {
                    // Only this path passes the server's msg through; every other failure passes
                    // an empty message.
                    onLineMicFail(content.msg, sitType);
                    return;
                }
                // With no listener the successful response is dropped entirely, so openMic is not
                // called either.
                if (mListener != null) {
                    // A missing imMsg or mic still counts as success, and the listener then
                    // receives null.
                    if (content.imMsg != null && content
                            .imMsg.mic != null) {
                        onLineMicSuccess(content.imMsg.mic, sitType);
                    } else {
                        onLineMicSuccess(null, sitType);
                    }
                }
            }
        }.start(Request.Method.POST, OnLineMicContent.class);
    }
    private void onLineMicFail(String msg, String seatType) {
        // The revert is requested before the listener runs; closeMic itself happens later, in the
        // authority callback.
        doActionOffMic();
        if (mListener != null) {
            if ("onMic".equals(mMicType)) {
                mListener.onLineMicFail(msg, seatType);
            } else if ("grapMic".equals(mMicType)) {
                mListener.grapMicFail(msg, seatType);
            }
        }
    }
    private void onLineMicSuccess(OnLineMic onLineMic, String seatType) {
        // The mic is opened through the helper before the listener hears of the success.
        if (mLiveOnLineHelper != null) {
            mLiveOnLineHelper.openMic();
        }
        if (mListener != null) {
            if ("onMic".equals(mMicType)) {
                mListener.onLineMicSuccess(onLineMic, seatType);
            } else if ("grapMic".equals(mMicType)) {
                mListener.grapMicSuccess(onLineMic, seatType);
            }
        }
    }
}
