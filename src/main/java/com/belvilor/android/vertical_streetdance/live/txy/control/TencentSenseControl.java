/*
 * Runs a live broadcast that joins Tencent AV room calls with a local camera pipeline that applies
 * beauty and sticker effects. The constructor calls initControl, which takes the shared
 * QavsdkControl from the application, sets its network type, creates the accelerometer and loads a
 * native library. onCreate then builds the LivePublish and CameraDisplay pair on the GL view,
 * starts beautify and asks for the stream push. For the host, a successful push stores the channel
 * id as an unsigned decimal string and reports it to the server. checkStreamReport retries either
 * the push or the report, based on two flags. Recording starts from the host's camera-enabled
 * callback, and stopping it sends WHAT_END_LIVE_NORMAL to the activity's handler.
 */
package com.belvilor.android.vertical_streetdance.live.txy.control;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.tencent.TIMCallBack;
import com.tencent.TIMValueCallBack;
import com.tencent.av.TIMAvManager;
import com.belvilor.android.framework.lib.JSONObjectRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.control.LiveControl;
import com.belvilor.android.vertical_streetdance.live.control.LivePublish;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.live.txy.listener.OnCameraChangeListener;
import com.belvilor.android.vertical_streetdance.live.txy.listener.OnRoomActionListener;
import com.belvilor.android.vertical_streetdance.live.wq.st.Accelerometer;
import com.belvilor.android.vertical_streetdance.live.wq.st.CameraDisplay;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 基于腾讯直播 SDK，结合本地美颜与贴纸的控制类
 */
public class TencentSenseControl extends LiveControl {

    /**
     * Created in initControl, started in onCreate and stopped in onDestroy.
     */
    private Accelerometer mAccelerometer;

    private LivePublish mLivePublish;
    /**
     * Set only in onCreate. autoFocusCamera, setFlashMode, onSwitchCamera, setBeauty and
     * showSticker use it without a null check, so they need onCreate to have run first.
     */
    private CameraDisplay mCameraDisplay;
    /**
     * The application-wide instance, not one owned by this control. onDestroy still exits its room
     * and destroys it.
     */
    private QavsdkControl mQavsdkControl;

    /**
     * Unsigned decimal form of the channel id, sent by channelIdReport. It stays null until a push
     * succeeds, and a successful report replaces it with the server's "msg" value.
     */
    private String mStreamChannelIdStr;
    /**
     * Raw signed id from the SDK. stopMultiStream sends it back as is, and it is 0 if no push has
     * succeeded yet.
     */
    private long mStreamChannelIdLong;

    /**
     * True only after a report response that contains "msg". A failed request or an auth failure
     * sets it back to false.
     */
    private boolean mReportChannelSuccess;
    /**
     * Set when a push cannot be made (mLive is null) or fails with any code other than 40000415.
     * checkStreamReport then pushes again instead of reporting.
     */
    private boolean mChannelTimeout;

    /**
     * Last error code from the camera-enable callback. Zero means the camera opened.
     */
    private int mOnOffCameraErrorCode = 0;
    /**
     * Last error code from the SDK switch-camera callback.
     */
    private int mSwitchCameraErrorCode = 0;

    public TencentSenseControl(AvLiveActivity activity, String type) {
        // The activity and source type are stored before initControl runs, because initControl
        // reads mAvLiveActivity for the network type.
        mAvLiveActivity = activity;
        mSourceType = type;
        initControl();
    }

    public QavsdkControl getQavsdkControl() {
        return mQavsdkControl;
    }

    @Override
    public void initControl() {
        mQavsdkControl = WaquApplication.getInstance().getQavsdkControl();
        mQavsdkControl.setNetType(LiveUtil.getNetWorkType(mAvLiveActivity));
        mAccelerometer = new Accelerometer(mAvLiveActivity);
        // The native library is loaded once per construction, after the SDK control and the sensor
        // are set up.
        System.loadLibrary("wqavsdk");
    }

    @Override
    public boolean hostRequestView(String identifier) {
        // WHAT_DELAY_CANCEL_LOADING_VIEW is posted only when the identifier is an endpoint in the
        // current room. Every link in the chain may be null.
        if (mQavsdkControl != null && mQavsdkControl.getAVContext() != null && mQavsdkControl.getAVContext().getRoom() != null && mQavsdkControl.getAVContext().getRoom().getEndpointById(identifier) != null) {
            mHandler.sendEmptyMessage(AvLiveActivity.WHAT_DELAY_CANCEL_LOADING_VIEW);
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Context activity, View rootView) {
        if (mQavsdkControl != null) {
            // The SDK control is created on the same root view, and its camera is enabled through
            // the application instance, which is the same object as mQavsdkControl.
            mQavsdkControl.onCreate(activity, rootView, true);
            WaquApplication.getInstance().getQavsdkControl().enableCamera(true);
        }
        // The publisher is handed to CameraDisplay, and onDestroy destroys both of them.
        mLivePublish = new LivePublish(null, 0, false, 0, "c_tencent_sense");
        mCameraDisplay = new CameraDisplay(activity, (GLSurfaceView) rootView.findViewById(R.id.gl_camera_view), mLivePublish);
        mAccelerometer.start();
        mCameraDisplay.enableBeautify(true);
        // The display is resumed here rather than in onResume, because the GL view only becomes
        // available in onCreate.
        mCameraDisplay.onResume();
        if (onRoomActionListener != null) {
            onRoomActionListener.onRoomViewCreated();
        }
        // For a non-host this returns at once. If mLive is not set yet, it only marks
        // mChannelTimeout, so a later checkStreamReport retries the push.
        pushStreamAction(true);
    }

    @Override
    public void onResume() {
        if (mQavsdkControl != null) {
            mQavsdkControl.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mQavsdkControl != null) {
            mQavsdkControl.onPause();
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // An exception at any step is logged and skips every step after it, including leaving the
        // room.
        try {
            mLivePublish.destroy();
            mAccelerometer.stop();
            mCameraDisplay.onPause();
            mCameraDisplay.onDestroy();
            if (mQavsdkControl != null) {
                mQavsdkControl.exitRoom();
                mQavsdkControl.onDestroy();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void autoFocusCamera() {
        // Like setFlashMode, this does nothing when no camera is open.
        Camera camera = mCameraDisplay.mCameraProxy.getCamera();
        if (camera == null) {
            return;
        }
        camera.autoFocus(null);
    }

    @Override
    public void onSwitchCamera() {
        mCameraDisplay.switchCamera();
        currentCameraIsFront = mCameraDisplay.mCameraProxy.isFrontCamera();
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onSwitchCameraComplete(currentCameraIsFront, 0);
        }
    }

    @Override
    public boolean isAvContentAvailable() {
        // Always true for this control.
        return true;
    }

    @Override
    public void enterRoom(int roomId, boolean autoCreateRoom) {
        if (mQavsdkControl != null) {
            mQavsdkControl.enterRoom(roomId, autoCreateRoom);
        }
    }

    @Override
    public void exitRoom() {
        if (mQavsdkControl != null) {
            mQavsdkControl.exitRoom();
        }
    }

    @Override
    public void setNetType(int type) {
        if (mQavsdkControl != null) {
            mQavsdkControl.setNetType(type);
        }
    }

    @Override
    public String setFlashMode() {
        if (mCameraDisplay.mCameraProxy.getCamera() == null) {
            return Camera.Parameters.FLASH_MODE_OFF;
        }
        Camera.Parameters parameters = mCameraDisplay.mCameraProxy.getCamera().getParameters();
        String flashMode = parameters.getFlashMode();
        String flashModeCur;
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            flashModeCur = Camera.Parameters.FLASH_MODE_OFF;
            parameters.setFlashMode(flashModeCur);
        } else {
            flashModeCur = Camera.Parameters.FLASH_MODE_TORCH;
            parameters.setFlashMode(flashModeCur);
        }
        mCameraDisplay.mCameraProxy.getCamera().setParameters(parameters);
        return flashModeCur;
    }

    @Override
    public void setOnRoomActionListener(OnRoomActionListener listener) {
        onRoomActionListener = listener;
        if (mQavsdkControl != null) {
            // The listener is also passed to the SDK control, so room events reach it from both
            // places.
            mQavsdkControl.setOnRoomActionListener(listener);
        }
    }

    @Override
    public void setOnCameraChangeListener(final OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
        if (mQavsdkControl != null) {
            // SDK camera events pass through this wrapper, which does host-side work before
            // forwarding to the outer listener.
            mQavsdkControl.getAVVideoControl().setOnCameraChangeListener(new OnCameraChangeListener() {
                @Override
                public void onEnableCameraComplete(boolean success, int error) {
                    // Only the host records and forces the front camera. Non-hosts only forward
                    // the event.
                    if (mUserInfo.isLiveCreater) {
                        mOnOffCameraErrorCode = error;
                        // Recording starts only when the host's camera opened without error and
                        // the live is not paused. WHAT_DELAY_ALIVE_REPORT is queued 10 s after
                        // recording starts.
                        if (mOnOffCameraErrorCode == 0 && !mIsPaused) {
                            mHandler.sendEmptyMessage(AvLiveActivity.WHAT_DELAY_CANCEL_LOADING_VIEW);
                            // The self id is set before recording starts, so the SDK knows which
                            // uid is streaming.
                            mQavsdkControl.setSelfId(mLive.uid);
                            //开始录制
                            recordVideo(true);
                            if (mHandler != null) {
                                mHandler.sendEmptyMessageDelayed(AvLiveActivity.WHAT_DELAY_ALIVE_REPORT, 10000);
                            }
                        }
                        // 开启摄像头同时切换成前置摄像头
                        if (!currentCameraIsFront) {
                            onSwitchCamera();
                        }
                    }
                    if (listener != null) {
                        listener.onEnableCameraComplete(success, error);
                    }
                }

                @Override
                public void onSwitchCameraComplete(boolean isFront, int error) {
                    mSwitchCameraErrorCode = error;
                    // A failed switch only stores its error code. It is not forwarded, and it
                    // updates neither the camera state nor the video flag.
                    if (mSwitchCameraErrorCode == 0) {
                        currentCameraIsFront = mQavsdkControl.getIsFrontCamera();
                        mQavsdkControl.setLocalHasVideo(true, mLive.uid);
                        if (mHandler != null) {
                            // Queues an autofocus 2 s after a successful switch, so the new camera
                            // focuses once it is running.
                            mHandler.sendEmptyMessageDelayed(AvLiveActivity.WHAT_CAMERA_AUTO_FOUCS, 2000);
                        }
                        if (listener != null) {
                            listener.onSwitchCameraComplete(isFront, error);
                        }
                        LogUtil.d("---------onSwitchCamera: " + currentCameraIsFront);
                    }
                }
            });
        }
    }

    @Override
    public void setFpsChangeListener(CameraDisplay.FpsChangeListener listener) {
        if (mCameraDisplay != null && listener != null) {
            mCameraDisplay.setFpsChangeListener(listener);
        }
    }

    @Override
    public void checkStreamReport() {
        // Once the report has succeeded, this does nothing. Otherwise a timed-out channel is
        // pushed again, and a pending report is resent. The resend returns at once if no channel
        // id exists yet.
        if (!mReportChannelSuccess) {
            if(mChannelTimeout){
                pushStreamAction(true);
            }
            else {
                channelIdReport();
            }
        }
    }

    @Override
    public void recordVideo(boolean start) {
        // Only the live creator may start or stop recording.
        if (mUserInfo == null || !mUserInfo.isLiveCreater) {
            return;
        }
        TIMAvManager.RoomInfo ri = TIMAvManager.getInstance().new RoomInfo();
        // The room id is used as both the room id and the relation id, the same as in
        // pushStreamAction.
        ri.setRoomId(mLive.roomId);
        ri.setRelationId(mLive.roomId);

        if (start) {
            startRecord(ri);
        } else {
            stopRecord(ri);
        }
    }

    private void startRecord(TIMAvManager.RoomInfo ri) {
        if (mLive != null) {
            //mLive.wids设置过不为空，否则为lsid
            TIMAvManager.RecordParam param = TIMAvManager.getInstance().new RecordParam();
            // The file name is the first wids entry when the list is non-empty and that entry is
            // non-null. Otherwise it is the live's lsid.
            if (!CommonUtil.isEmpty(mLive.wids) && StringUtil.isNotNull(mLive.wids.get(0))) {
                param.setFilename(mLive.wids.get(0));
            } else {
                param.setFilename(mLive.lsid);
            }
            // Class 0, with no transcoding, screenshots or watermark. Success and error are only
            // logged, so a failed start does not stop the live.
            param.setClassId(0);
            param.setTransCode(false);
            param.setSreenShot(false);
            param.setWaterMark(false);
            TIMAvManager.getInstance().requestMultiVideoRecorderStart(ri, param, new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    LogUtil.d("--------------Record error" + code + " : " + desc);
                }

                @Override
                public void onSuccess() {
                    LogUtil.d("-------------begin to record");
                }
            });
        }
    }

    private void stopRecord(TIMAvManager.RoomInfo ri) {
        TIMAvManager.getInstance().requestMultiVideoRecorderStop(ri, new TIMValueCallBack<List<String>>() {  //停止录制
            @Override
            public void onError(int code, String desc) {
                // The handler still gets WHAT_END_LIVE_NORMAL on failure, but without the "vids"
                // bundle, so the receiver must handle missing vids.
                LogUtil.d("--------------stop record error " + code + " : " + desc);
                mHandler.sendEmptyMessage(AvLiveActivity.WHAT_END_LIVE_NORMAL);
            }

            @Override
            public void onSuccess(List<String> data) { //录制文件返回
                // The returned ids are joined with commas and the trailing comma is removed. For
                // example, ["a","b"] gives "a,b," and then "a,b".
                StringBuilder sb = new StringBuilder();
                if (!CommonUtil.isEmpty(data)) {
                    for (int i = 0; i < data.size(); i++) {
                        sb.append(data.get(i)).append(",");
                    }
                    sb.delete(sb.length() - 1, sb.length());
                    String vids = sb.toString();
                    LogUtil.d("---stop record---file:" + "====" + vids);
                    //发送停止成功的消息
                    Message msg = new Message();
                    msg.what = AvLiveActivity.WHAT_END_LIVE_NORMAL;
                    Bundle b = new Bundle(1);
                    b.putString("vids", vids);
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                } else {
                    LogUtil.d("-----stop record---files为空");
                    // With no files returned, the activity is finished directly and no
                    // WHAT_END_LIVE_NORMAL message is sent.
                    mAvLiveActivity.finish();
                }
            }
        });
    }

    /**
     * 开始或者结束直播推流
     *
     * @param start 开始或停止直播推流
     */
    @Override
    public void pushStreamAction(boolean start) {
        if (mUserInfo == null || !mUserInfo.isLiveCreater) {
            return;
        }
        if (mLive == null) {
            // With no live data there is no room to push to. The flag makes checkStreamReport
            // retry the push later.
            mChannelTimeout = true;
            return;
        }
        TIMAvManager.RoomInfo ri = TIMAvManager.getInstance().new RoomInfo();
        ri.setRoomId(mLive.roomId);
        ri.setRelationId(mLive.roomId);

        if (start) {
            pushMultiStream(ri);
        } else {
            stopMultiStream(ri);
        }
    }

    private void pushMultiStream(TIMAvManager.RoomInfo roominfo) {
        if (mUserInfo != null) {
            // The channel name is the host's nickname, and the description is the nickname
            // followed by "的直播". The stream is requested in both HLS and RTMP.
            TIMAvManager.StreamParam param = TIMAvManager.getInstance().new StreamParam();
            param.setChannelName(mUserInfo.nickName);
            param.setEncode(TIMAvManager.StreamEncode.HLS_AND_RTMP);
            param.setChannelDescr(mUserInfo.nickName + "的直播");
            TIMAvManager.getInstance().requestMultiVideoStreamerStart(roominfo, param, new TIMValueCallBack<TIMAvManager.StreamRes>() {
                @Override
                public void onError(int code, String desc) {
                    // Error 40000415 leaves the flag false, so checkStreamReport will not push
                    // again after it. Every other error code marks the channel for a new push.
                    mChannelTimeout = code != 40000415;
                    LogUtil.d("----------------pushMultiStreams onError " + code + " : " + desc);
                }

                @Override
                public void onSuccess(TIMAvManager.StreamRes streamRes) {
                    mChannelTimeout = false;
                    mStreamChannelIdLong = streamRes.getChnlId();
                    try {
                        // 负数的频道 id 转成无符号 64 位数值
                        if (mStreamChannelIdLong < 0) {
                            BigInteger tempID = BigInteger.valueOf(mStreamChannelIdLong);
                            mStreamChannelIdStr = String.valueOf(tempID.add(BigInteger.ZERO.flipBit(64)));
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                    // A non-negative id is converted as is, replacing a value from an earlier
                    // push or from the report response.
                    if (mStreamChannelIdLong >= 0) {
                        mStreamChannelIdStr = String.valueOf(mStreamChannelIdLong);
                    }
                    // The report runs only after the string id is set. Otherwise channelIdReport
                    // would return without sending.
                    channelIdReport();
                    LogUtil.d("-----------------pushMultiStreams channelid: " + mStreamChannelIdLong + " flipBit: " + mStreamChannelIdStr);
                }
            });
        }
    }

    private void stopMultiStream(TIMAvManager.RoomInfo roomInfo) {
        // Only the single stored channel id is stopped. The result is only logged.
        List<Long> arrayList = new ArrayList<Long>();
        arrayList.add(mStreamChannelIdLong);
        TIMAvManager.getInstance().requestMultiVideoStreamerStop(roomInfo, arrayList, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogUtil.d("-----------stopMultiStream.onError: " + code + " : " + desc);
            }

            @Override
            public void onSuccess() {
                LogUtil.d("-----------stopMultiStream.onSuccess()");
            }
        });
    }

    /**
     * Synchronized so that a push callback and checkStreamReport cannot start reports at the same
     * moment. A null id means no push has succeeded yet, so there is nothing to report.
     */
    private synchronized void channelIdReport() {
        if (mStreamChannelIdStr == null) {
            return;
        }
        new JSONObjectRequestWrapper() {
            @Override
            protected String generalUrl() {
                ParamBuilder params = new ParamBuilder();
                // lsid and the channel id are sent as URL parameters built through parseGetUrl,
                // even though the request method is POST.
                params.append("lsid", mLive.lsid);
                params.append("channelId", mStreamChannelIdStr);
                return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().CHANNELID_REPORT);
            }

            @Override
            protected void onSuccess(JSONObject response) {
                if (response != null && response.has("msg")) {
                    try {
                        // Success is marked before the read, so the flag stays true even if
                        // getString throws.
                        mReportChannelSuccess = true;
                        mStreamChannelIdStr = response.getString("msg");
                        LogUtil.d("-------channelIdReport.onSuccess-------- " + mStreamChannelIdStr);
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                // Resetting the flag lets the next checkStreamReport resend the report.
                mReportChannelSuccess = false;
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                mReportChannelSuccess = false;
            }
        }.start(Request.Method.POST);
    }

    @Override
    public void setBeauty(int type, float beautyLevel) {
        // The incoming level is scaled by 1/10, so 7 becomes 0.7.
        mCameraDisplay.setBeautyParam(type, beautyLevel / 10f);
    }

    @Override
    public void showSticker(String path) {
        // A null or empty path turns stickers off and clears the current one. Any other path turns
        // stickers on and shows that sticker.
        if (TextUtils.isEmpty(path)) {
            mCameraDisplay.enableSticker(false);
            mCameraDisplay.setShowSticker(null);
        } else {
            mCameraDisplay.enableSticker(true);
            mCameraDisplay.setShowSticker(path);
        }
    }

    @Override
    public void setMirror(boolean mirror) {
    }
}
