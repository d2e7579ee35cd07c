/*
 * Publishes processed camera frames, either through the native WqavSDK RTMP publisher or into the
 * app's Tencent AV context, with the path chosen by the source string. The caller first calls
 * sendInit with the frame size, which allocates the I420 buffers and, for the wq source, starts
 * the publisher. For each frame the caller fills getOutputBuffer() and calls sendData.
 * startCheckStream begins a once-a-second health check that counts send failures, asks for a
 * forced finish after a run of them, and periodically rebuilds the publisher. Network changes and
 * mirror or camera switches push flag bits to the SDK, and destroy releases everything.
 */
package com.belvilor.android.vertical_streetdance.live.control;

import android.os.Handler;
import android.os.Message;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.wq.WqRecorder.AudioRecorder;
import com.belvilor.libwqav.WqavSDK;

import java.nio.ByteBuffer;

public class LivePublish {

    /*
     * Flag bits passed to the sdk, each bit controls one function.
     */

    //Initialize or re-initialize with the input
    public static final int LIVE_TYPE_FLAG_INIT = 0x0001;

    //Release before initializing with the other flags
    public static final int LIVE_TYPE_FLAG_DEINIT = 0x0002;

    //Rotate the input data
    public static final int LIVE_TYPE_FLAG_ROTATE = 4;
    //Beauty treatment of the input data
    public static final int LIVE_TYPE_FLAG_BEAUTY = 16;

    //Hardware encoding of the input data
    public static final int LIVE_TYPE_FLAG_HARDWARE_ENC = 8;

    ////used to determine whether to mirror the input data
    // Bit value 5-> mirror the data; 0-> not mirror
    public static final int LIVE_TYPE_FLAG_FLIP = 32;

    //Fast mode for the input data
    public static final int LIVE_TYPE_FLAG_FAST = 64;

    //Add an own mp3
    public static final int LIVE_TYPE_FLAG_ADD_MP3 = 128;

    ////Bit value 10-> rotated, 0-> not rotated
    public static final int LIVE_TYPE_FLAG_ROTATE2 = 0x400;

    ////remove the added MP3
    public static final int LIVE_TYPE_FLAG_REMOVE_MP3 = 0x100;

    ////For wideangle camera, encoding VGA instead of 640: 480
    public static final int LIVE_TYPE_FLAG_CROP_VGA = 0x200;

    /*
     * Bit value is 11, 0-> does not use the back camera, 1-> uses the back camera
     */
    public static final int LIVE_TYPE_FLAG_INDEX_BACK = 0x800;
    /**
     * Flags for the full SDK init: crop-VGA, flip and init (0x200|0x20|0x1 = 0x221), plus 0x8
     * (giving 0x229) when hardware encoding is requested.
     */
    private int mFlagType = 0;
    /**
     * Flags for the flag-only init calls (empty url, all sizes zero) that carry the mirror and
     * back-camera state; it starts with no bits set.
     */
    private int mSendType = 0;
    /**
     * Counts one-second check ticks; every 1800th tick rebuilds the publisher.
     */
    private int mSendTimeCount;
    /**
     * 帧率
     */
    private int videoFrameRate = 15;
    /**
     * 视频码率
     */
    private int videoBitRate = 600000;
    /**
     * 音频采样率
     */
    private int audioSampleRate = 44100;
    /**
     * 音频码率
     */
    private int audioBitRate = 64000;
    /**
     * 音频声道数
     */
    private int audioChannelCount = 1;
    /**
     * 最大编码码率
     */
    private int maxVb = 800000;
    /**
     * 最小编码码率
     */
    private int minVb = 400000;
    /**
     * 录制图片的宽高
     */
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Receives WHAT_LIVE_ERROR_FORCE_FINISH. For the wq source it must be set before sendInit,
     * because a failed init posts to it without a null check.
     */
    private Handler mAvLiveHandler;
    /**
     * I420 frame of width*height*3/2 bytes. Callers write into it through getOutputBuffer before
     * each sendData.
     */
    private byte[] outPutBuffer;
    /**
     * Holds the rotated copy of the frame; it is allocated only for CONTROL_TENCENT_SENSE.
     */
    private byte[] outPutTencentBuffer;

    /**
     * Direct buffer the frame is copied into before it is handed to the native send.
     */
    private ByteBuffer liveVBuf;

    /**
     * Video timestamp derived from audio progress; see sendData.
     */
    private long videoSendCount = 0;

    private String mRtmpUrl;

    /**
     * Result of the last native send; zero counts as success and refills the error countdown.
     */
    private int mSendResult;

    /**
     * Number of ticks left before a failing stream forces a finish. It is refilled to 30 on each
     * success and after each successful init.
     */
    private int mSendErrorTimeout;

    /**
     * Set after the first successful init, so later inits only restore the mirror and camera
     * flags.
     */
    private boolean mInitSuccessed;

    /**
     * Becomes false when the network type is reported as 0; it is passed to every native send.
     */
    private boolean mNetworkAble = true;

    private String mRtmpSource;

    /**
     * A bitRate or frame of 0 keeps the defaults. For example, bitRate 1000000 raises maxVb to
     * 1000000, while minVb stays 400000 and videoBitRate stays 600000.
     */
    public LivePublish(String url, int frame, boolean hardCodeAble, int bitRate, String source) {
        mRtmpUrl = url;
        this.mRtmpSource = source;
        if (bitRate != 0) maxVb = bitRate;
        if (frame != 0) videoFrameRate = frame;
        mFlagType = LIVE_TYPE_FLAG_CROP_VGA | LIVE_TYPE_FLAG_FLIP | LIVE_TYPE_FLAG_INIT;
        LogUtil.d("--------hardCode: " + hardCodeAble);


        if (hardCodeAble) {
            mFlagType |= LIVE_TYPE_FLAG_HARDWARE_ENC;
        }
    }

    /**
     * Runs only when posted by startCheckStream or onNetChange. For sources other than wq it
     * neither checks nor reschedules, so the loop ends there.
     */
    private Handler mLiveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (LiveControl.CONTROL_WAQU.equals(mRtmpSource)) {
                mSendTimeCount++;
                // The countdown drops by one each tick and is refilled by a successful send.
                // Starting from 30, it therefore takes 30 consecutive failing ticks to reach zero.
                mSendErrorTimeout--;
                if (mSendResult == 0) {
                    mSendErrorTimeout = 30;
                } else {
                    LogUtil.d("------send err: " + mSendResult + " to: " + mSendErrorTimeout);
                    // Returning here skips the reschedule, so the check loop stops once the finish
                    // is requested.
                    if (mSendErrorTimeout == 0 && mAvLiveHandler != null) {
                        CommonUtil.showToast("\u76f4\u64ad\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u548c\u624b\u673a\u60c5\u51b5");
                        mAvLiveHandler.sendEmptyMessage(AvLiveActivity.WHAT_LIVE_ERROR_FORCE_FINISH);
                        return;
                    }
                }

                // re-init the sdk every 1800 checks
                if (mSendTimeCount > 0 && mSendTimeCount % 1800 == 0) {
                    LogUtil.d("-------re init sdk-----");
                    WqavSDK.wqavLiveDeinit();
                    initWqPublisher();
                }
                // Rescheduling here is what keeps the check running.
                this.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Uses mImageWidth and mImageHeight, so sendInit must have set them first.
     */
    private void initWqPublisher() {
        int initResult = WqavSDK.wqavLiveInit(mRtmpUrl, mFlagType, videoFrameRate,
                mImageWidth, mImageHeight, videoBitRate, audioSampleRate,
                audioChannelCount, audioBitRate, maxVb, minVb);
        LogUtil.d("---------wqavLiveInit " + initResult);
        // On failure the publisher is released and a force-finish message with a text is posted to
        // mAvLiveHandler.
        if (initResult != 0) {
            // init failed
            WqavSDK.wqavLiveDeinit();
            mAvLiveHandler.sendMessage(mAvLiveHandler.obtainMessage
                    (AvLiveActivity.WHAT_LIVE_ERROR_FORCE_FINISH, "\u5f00\u64ad\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u548c\u76f8\u673a\u72b6\u6001"));
        } else {
            mSendErrorTimeout = 30;
            // After a periodic or network rebuild, mSendType is sent again through a flag-only
            // init, so the mirror and camera state survive the rebuild.
            if (mInitSuccessed) {
                // Restore the mirror and camera state that was set after the first init.
                WqavSDK.wqavLiveInit("", mSendType, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                return;
            }
            mInitSuccessed = true;

            // On the first success, the mirror preference (default true) decides the flip bit.
            // When it is off, setMirror(false) clears the bit and pushes the flags at once.
            if (!PrefsUtil.getCommonBooleanPrefs("flag_live_mirror", true)) {
                setMirror(false);
            } else {
                // Here the bit is only set; it reaches the SDK with the next flag-only init call.
                mSendType |= LIVE_TYPE_FLAG_FLIP;
            }
        }
    }

    /**
     * net change
     *
     * @param type
     */
    public void onNetChange(int type) {
        if (LiveControl.CONTROL_WAQU.equals(mRtmpSource)) {
            mNetworkAble = type != 0;
            // The publisher is rebuilt only when a network exists and a first init has succeeded.
            // Pending ticks are removed first so the restarted loop does not run twice.
            if (type != 0 && mInitSuccessed) {
                //rebulid
                mLiveHandler.removeMessages(0);
                WqavSDK.wqavLiveDeinit();
                initWqPublisher();
                mLiveHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    public void setAvLiveHandler(Handler avLiveHandler) {
        mAvLiveHandler = avLiveHandler;
    }

    /**
     * toggle mirroring of the sent video
     *
     * @param isMirror
     */
    public void setMirror(boolean isMirror) {
        // Sets or clears bit 0x20 and pushes it at once. For example, 0x820 with isMirror false
        // becomes 0x800.
        if (isMirror) {
            mSendType |= LIVE_TYPE_FLAG_FLIP;
        } else {
            mSendType &= ~LIVE_TYPE_FLAG_FLIP;
        }
        WqavSDK.wqavLiveInit("", mSendType, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    public void startCheckStream() {
        mLiveHandler.sendEmptyMessageDelayed(0, 1000);
    }

    public void switchCamera(int camera) {
        // 0 is the back camera
        if (camera == 0) {
            mSendType |= LIVE_TYPE_FLAG_INDEX_BACK;
            mSendType &= ~LIVE_TYPE_FLAG_FLIP;
            WqavSDK.wqavLiveInit("", mSendType, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        } else {
            mSendType |= LIVE_TYPE_FLAG_FLIP;
            mSendType &= ~LIVE_TYPE_FLAG_INDEX_BACK;
            WqavSDK.wqavLiveInit("", mSendType, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
    }

    public byte[] getOutputBuffer() {
        return outPutBuffer;
    }

    /**
     * send--init
     */
    public void sendInit(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
        // I420 needs width*height luma bytes plus two quarter-size chroma planes; for example,
        // 640x480 gives 460800 bytes.
        outPutBuffer = new byte[mImageWidth * mImageHeight * 3 / 2];
        liveVBuf = ByteBuffer.allocateDirect(outPutBuffer.length);
        // Only the wq source starts the native publisher here, and only the Tencent-sense source
        // gets a rotation buffer.
        if (LiveControl.CONTROL_WAQU.equals(mRtmpSource)) {
            initWqPublisher();
        } else if (LiveControl.CONTROL_TENCENT_SENSE.equals(mRtmpSource)) {
            //使用tencent推流
            outPutTencentBuffer = new byte[outPutBuffer.length];
        }
    }

    public void sendData() {
        // The Tencent path runs only when the app's AV context exists. Otherwise, even the
        // Tencent-sense source sends through the native call below.
        if (LiveControl.CONTROL_TENCENT_SENSE.equals(mRtmpSource) && WaquApplication.getInstance()
                .getQavsdkControl() != null && WaquApplication.getInstance().getQavsdkControl()
                .getAVContext() != null && WaquApplication.getInstance().getQavsdkControl()
                .getAVContext() != null) {
            // Rotates the frame by 90 degrees, which is why height and width are passed swapped in
            // the next call.
            WqavSDK.wqavI420Rotate(outPutBuffer, mImageWidth, mImageHeight,
                    outPutTencentBuffer, 90);
            WaquApplication.getInstance().getQavsdkControl().getAVContext().getVideoCtrl()
                    .fillExternalCaptureFrame(outPutTencentBuffer, outPutBuffer.length,
                            mImageHeight,
                            mImageWidth, 3, 0, 1);
        } else {
            liveVBuf.clear();
            // The copy needs liveVBuf sized by sendInit; called before sendInit or after destroy,
            // the buffer is null.
            liveVBuf.put(outPutBuffer);

            //转换为video使用帧率
            if (AudioRecorder.audioBufSendPerSec != 0) {
                videoSendCount = (long) (AudioRecorder.audioBufSendCount * videoFrameRate
                        / AudioRecorder.audioBufSendPerSec);
            }
            // The result is stored for the next check tick to judge.
            mSendResult = WqavSDK.wqavSensetimeSendLiveBuffer(liveVBuf, mImageWidth, mImageHeight,
                    videoSendCount, 1, mNetworkAble);
        }
    }

    /**
     * Only the wq source releases the native publisher. Every source stops pending check ticks and
     * drops its buffers.
     */
    public void destroy() {
        if (LiveControl.CONTROL_WAQU.equals(mRtmpSource)) {
            int deInitResult = WqavSDK.wqavLiveDeinit();
            LogUtil.d("------de init " + deInitResult);
        }
        mLiveHandler.removeMessages(0);
        outPutBuffer = null;
        outPutTencentBuffer = null;
        if (liveVBuf != null) {
            liveVBuf.clear();
            liveVBuf = null;
        }
    }
}
