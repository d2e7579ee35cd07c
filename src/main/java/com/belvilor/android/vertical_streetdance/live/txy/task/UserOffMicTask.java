/*
 * Takes the current user off a mic seat in a live room in three steps. It tells the listener to
 * close the mic, posts the off-mic request, and resets the local audio-video room authority. These
 * steps run in that order without waiting for the server, so the mic is closed locally even if the
 * request later fails. Every outcome of the request ends in the listener's offLineMicSuccess with
 * a seat model. On failure that model is the one passed in, with the current user's seat uid
 * cleared locally.
 */
package com.belvilor.android.vertical_streetdance.live.txy.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.OnLineMicContent;
import com.belvilor.android.vertical_streetdance.live.liveinterface.OnLineMicListener;
import com.belvilor.android.vertical_streetdance.live.model.OnLineMic;
import com.belvilor.android.vertical_streetdance.live.txy.control.QavsdkControl;

/**
 * 用户下麦
 *
 */
public class UserOffMicTask {
    private OnLineMicListener mListener;
    private String lsid;
    /**
     * The seat model is kept for the failure path, which edits it in place before handing it to
     * the listener.
     */
    private OnLineMic mOnLineMic;
    private String sitType;

    public UserOffMicTask(String lisd, String sitType, OnLineMic onLineMic, OnLineMicListener listener) {
        mListener = listener;
        mOnLineMic = onLineMic;
        this.lsid = lisd;
        this.sitType = sitType;
    }

    public void doActionOffMic() {
        // closeMic runs before the request is sent, so the listener reacts at once rather than
        // after the server replies.
        if (mListener != null) {
            mListener.closeMic();
        }
        offLineMic();
        // The authority change is skipped when the control object or the room is missing, and its
        // callback result is not acted on.
        QavsdkControl mQavsdkControl = WaquApplication.getInstance().getQavsdkControl();
        if (mQavsdkControl != null) {
            AVContext mAVContext = mQavsdkControl.getAVContext();
            AVRoomMulti room = mAVContext.getRoom();
            if (room != null) {
                // 切换回默认权限
                room.changeAuthority(170L,
                        null, 0, new AVRoomMulti.ChangeAuthorityCallback() {
                            @Override
                            protected void onChangeAuthority(int result) {
                            }
                        });
            }
        }
    }

    private void offLineMic() {
        new GsonRequestWrapper<OnLineMicContent>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().ACTION_OFF_MIC_URL;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> postParams = new ArrayMap<String, String>();
                // When StringUtil.isNull flags lsid, an empty string is sent instead; sitType goes
                // in unchanged.
                postParams.put("lsid", StringUtil.isNull(lsid) ? "" : lsid);
                postParams.put("sitType", sitType);
                PostParams.generalPubParams(postParams);
                return postParams;
            }

            // Retries are turned off here and the timeout is set to 20000 ms, so this code makes
            // only one attempt.
            @Override
            protected boolean needRetry() {
                return false;
            }

            @Override
            protected int getTimeOutMs() {
                return 20000;
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                offLineMicFail("", sitType);
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                offLineMicFail("", sitType);
            }

            @Override
            protected void onSuccess(OnLineMicContent response) {
                // A null or refused reply takes the same path as a network failure, and any server
                // msg is dropped.
                if (response == null) {
                    offLineMicFail("", sitType);
                    return;
                }
                if (!response.success) {
                    offLineMicFail("", sitType);
                    return;
                }
                // On success the listener gets the returned mic state, or null when imMsg or its
                // mic is missing.
                if (mListener != null) {
                    if (response.imMsg != null && response.imMsg.mic != null) {
                        offLineMicSuccess(response.imMsg.mic, sitType);
                    } else {
                        offLineMicSuccess(null, sitType);
                    }
                }
            }
        }.start(Request.Method.POST, OnLineMicContent.class);
    }

    /**
     * Checks the seats in the order single, gold, silver, iron and clears uid only on the first
     * seat the session's current user holds. It then reports that edited model as a success with
     * the seat type. When mOnLineMic is null nothing is reported, so the listener hears nothing
     * about this failure.
     */
    private void offLineMicFail(String msg, String seatType) {
        if (mOnLineMic != null) {
            if (mOnLineMic.single != null && StringUtil.isNotNull(mOnLineMic.single.uid) && Session.getInstance()
                    .isCurrentUser(mOnLineMic.single.uid)) {
                mOnLineMic.single.uid = "";
            } else if (mOnLineMic.gold != null && StringUtil.isNotNull(mOnLineMic.gold.uid) && Session.getInstance()
                    .isCurrentUser(mOnLineMic.gold.uid)) {
                mOnLineMic.gold.uid = "";
            } else if (mOnLineMic.silver != null && StringUtil.isNotNull(mOnLineMic.silver.uid) && Session
                    .getInstance().isCurrentUser(mOnLineMic.silver.uid)) {
                mOnLineMic.silver.uid = "";
            } else if (mOnLineMic.iron != null && StringUtil.isNotNull(mOnLineMic.iron.uid) && Session.getInstance()
                    .isCurrentUser(mOnLineMic.iron.uid)) {
                mOnLineMic.iron.uid = "";
            }
            offLineMicSuccess(mOnLineMic, seatType);
        }
    }


    /**
     * Both the success and failure paths end here, and nothing happens without a listener.
     */
    private void offLineMicSuccess(OnLineMic onLineMic, String seatType) {
        if (mListener != null) {
            mListener.offLineMicSuccess(onLineMic, seatType);
        }
    }

}
