/*
 * Records microphone audio to an AAC-in-MPEG-4 temp file in the app directory. startRecording
 * picks a fresh file, turns the speakerphone off, takes transient audio focus, pauses
 * LiveMediaUtil playback and pauses the live room's audio through a reflective call, then starts
 * the recorder and notes the time. stopRecording reverses these steps: it stops and releases the
 * recorder, restores speaker and focus, resumes live audio and resumes paused playback. Afterwards
 * callers read the bytes, path and length of the last recording.
 */
package com.belvilor.android.vertical_streetdance.im.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.tencent.av.sdk.AVAudioCtrl;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.live.txy.control.QavsdkControl;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;

/**
 * @说明 语音录制工具
 */
public class LiveRecorderUtil {

    private static LiveRecorderUtil instance = new LiveRecorderUtil();
    /**
     * Path of the latest recording; null until the first startRecording, which is what
     * stopRecording checks.
     */
    private String mFileName = null;
    private MediaRecorder mRecorder = null;
    private boolean isRecording;
    /**
     * Start timestamp and the elapsed milliseconds measured at stop; the getters derive seconds
     * from the latter.
     */
    private long startTime, timeInterval;

    public static LiveRecorderUtil getInstance() {
        return instance;
    }

    private LiveRecorderUtil() {
    }

    private void generateVoicePath() {
        try {
            // createTempFile adds a unique middle part and, with a null suffix, ".tmp", so each
            // recording gets its own file.
            mFileName = File.createTempFile("wq_audio", null, new File(FileHelper.getAppDir())).getAbsolutePath();
        } catch (IOException e) {
            // If the temp file cannot be created, a fixed name is used and is overwritten by each
            // later recording.
            mFileName = FileHelper.getAppDir() + File.separator + "temp_wq_audio";
            LogUtil.e(e);
        }
    }

    /**
     * @说明 开始录制
     */
    public void startRecording() {
        generateVoicePath();

        setSpeakerphoneOn(false);

        //需要先将暂停播放资源
        LiveMediaUtil.getInstance().pauseVoice();

        pauseLiveMic(true);

        // Starting again while a recorder is active releases it without stop; its partial file is
        // not used further.
        if (isRecording) {
            mRecorder.release();
            mRecorder = null;
        }

        isRecording = true;
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The timestamp is taken before prepare, so the measured length includes preparation time.
        startTime = System.currentTimeMillis();
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // A failed prepare or start is only logged; isRecording stays true and stopRecording
            // still releases the recorder.
            LogUtil.e(e);
        }
    }


    /**
     * @说明 停止录制
     */
    public void stopRecording() {
        // Only the first call is guarded; on a repeated stop mRecorder is null, and the
        // NullPointerException is caught by the outer handler.
        if (mFileName != null) {
            timeInterval = System.currentTimeMillis() - startTime;

            try {
                //录制不足1秒时不调用stop
                if (timeInterval > 1000) {
                    try {
                        mRecorder.stop();
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
                // The recorder is released even when stop was skipped or threw, so the next start
                // always creates a new one.
                mRecorder.release();
                mRecorder = null;
            } catch (Exception e) {
                LogUtil.e(e);
            }
            isRecording = false;

            setSpeakerphoneOn(true);

            //恢复直播间的麦克风
            pauseLiveMic(false);

            //停止录音后恢复资源播放
            LiveMediaUtil.getInstance().resumeVoice();
        }
    }

    /**
     * @说明 设置播放模式
     */
    private void setSpeakerphoneOn(boolean setSpeakerphoneOn) {
        try {
            // Looked up on every call, and applied for every user, unlike the creator-only check
            // in LiveMediaUtil.
            AudioManager audioManager = (AudioManager) WaquApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setSpeakerphoneOn(setSpeakerphoneOn);
                if (setSpeakerphoneOn) {
                    audioManager.abandonAudioFocus(null);
                } else {
                    int type = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
                    if (SdkLevelUtil.isKitKatOrLater()) {
                        type = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
                    }
                    int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, type);
                    LogUtil.d("------11111 result = " + result);
                }
            }
        } catch (Exception e){
            LogUtil.e(e);
        }
    }

    /**
     * Reads the whole last recording into memory; returns null before any recording or when
     * reading fails.
     */
    public byte[] getDate() {
        byte[] data = null;
        if (mFileName != null) {
            try {
                data = readFile(new File(mFileName));
            } catch (IOException e) {
                LogUtil.e(e);
            }
        }
        return data;
    }

    public String getFilePath() {
        return mFileName;
    }

    /**
     * @说明 返回录制时长(秒)
     */
    public long getTimeInterval() {
        // Whole seconds rounded down, for example 2500 ms gives 2.
        return timeInterval / 1000;
    }

    /**
     * Rounded up to whole seconds: 2500 ms gives 3, while exactly 2000 ms stays 2.
     */
    public long getUpTimeInterval() {
        if (timeInterval % 1000 == 0) {
            return timeInterval / 1000;
        } else {
            return timeInterval / 1000 + 1;
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    private static byte[] readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longLength = f.length();
            // Casting to int changes any length above Integer.MAX_VALUE, which the comparison
            // catches before the array is allocated.
            int length = (int) longLength;
            if (length != longLength) {
                throw new IOException("File size >= 2 GB");
            }
            // Read file and return data
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }

    /**
     * Does nothing unless the control, its AV context and its audio control all exist; any
     * failure, including a missing method, is only logged.
     */
    private void pauseLiveMic(boolean pause) {
        try {
            QavsdkControl mQavsdkControl = WaquApplication.getInstance().getQavsdkControl();
            if (null != mQavsdkControl && null != mQavsdkControl.getAVContext() && null != mQavsdkControl.getAVContext().getAudioCtrl()) {
                String methodName = (pause) ? "pauseAudio" : "resumeAudio";
                AVAudioCtrl audioCtrl = mQavsdkControl.getAVContext().getAudioCtrl();
                // The method is looked up by name among the audio control's own declared methods
                // and made accessible before being invoked with no arguments.
                Method method = audioCtrl.getClass().getDeclaredMethod(methodName);
                method.setAccessible(true);
                method.invoke(audioCtrl);
            }
        } catch (Exception e){
            LogUtil.e(e);
        }
    }
}
