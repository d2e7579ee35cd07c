/*
 * Plays sound messages from chat one at a time, through a single MediaPlayer owned by a
 * process-wide instance. playVoice checks that the message holds a sound element and that no other
 * message is unfinished. It marks the message as playing, then feeds the player either the
 * element's local file or bytes fetched with getSound and written to a temp file. The player
 * prepares asynchronously: onPrepared starts playback and broadcasts a start action. Completion,
 * player errors and load failures all go to playFinish, which marks the message finished, stops
 * the player, notifies the listener, broadcasts a stop action and deletes the file at the
 * element's path.
 */
package com.belvilor.android.vertical_streetdance.im.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.TIMElemType;
import com.tencent.TIMSoundElem;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @说明 语音消息播放工具
 */
public class LiveMediaUtil implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Created eagerly, so every caller shares one player and one current message.
     */
    private static LiveMediaUtil instance = new LiveMediaUtil();

    private EventListener eventListener;
    private MediaPlayer player;
    /**
     * Message being played or last played; its finish flag decides whether hasPlayFinish lets a
     * new playback start.
     */
    private ChatMsgInfo mChatMsgInfo;
    /**
     * Fixed download target that is overwritten for every sound fetched remotely.
     */
    private File mVoiceFile;
    /**
     * Path taken from the last played element; playFinish and release delete the file it names.
     */
    private String mVoicedPath;
    /**
     * Fetched lazily and shared by isWiredHeadOn and setSpeakerphoneOn.
     */
    private AudioManager audioManager;


    public static LiveMediaUtil getInstance() {
        return instance;
    }

    private LiveMediaUtil() {
        // Listeners are registered once here; the same player is reused for every message by
        // calling reset in doPlay.
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        mVoiceFile = new File(FileHelper.getAppDir() + File.separator + "wq_record.tmp");
    }

    public boolean isWiredHeadOn() {
        if (audioManager == null) {
            audioManager = (AudioManager) WaquApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        }
        boolean isWiredHeadOn = audioManager.isWiredHeadsetOn();
        LogUtil.d("--------11111 isWiredHeadOn : " + isWiredHeadOn);
        return isWiredHeadOn;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * True when nothing has been played yet or the current message has finished; playVoice needs
     * it true, and resumeVoice needs it false.
     */
    public boolean hasPlayFinish() {
        return mChatMsgInfo == null || mChatMsgInfo.hasPlayFinish();
    }

    /**
     * Returns null once playback is finished, even though mChatMsgInfo still holds the old
     * message.
     */
    public ImExtUserInfo getCurPlayVoiceInfo() {
        if (mChatMsgInfo != null && !mChatMsgInfo.hasPlayFinish()) {
            return mChatMsgInfo.getIMUserInfo();
        }

        return null;
    }

    /**
     * @说明 播放声音
     */
    public void playVoice(ChatMsgInfo chatMsgInfo) {

        // Null messages, and messages whose element is not a sound, are ignored without any
        // callback or broadcast.
        if (chatMsgInfo == null || chatMsgInfo.getElem() == null || TIMElemType.Sound != chatMsgInfo.getElem().getType()) {
            return;
        }

        // A request made while another message is unfinished is dropped, not queued, and does not
        // interrupt the current one.
        if (!hasPlayFinish()) {
            return;
        }

        getVoiceDataAndPlay(chatMsgInfo);
    }

    /**
     * @说明 获取播放数据并播放
     */
    private void getVoiceDataAndPlay(ChatMsgInfo chatMsgInfo) {
        final TIMSoundElem soundElem = (TIMSoundElem) chatMsgInfo.getElem();
        if (soundElem != null) {
            try {
                // The message is marked as playing before its data is ready, so hasPlayFinish
                // blocks other requests during an asynchronous download; every failure path must
                // reach playFinish to clear that state.
                mChatMsgInfo = chatMsgInfo;

                startPlay();

                mVoicedPath = soundElem.getPath();
                LogUtil.d("--------11111 msg id : " + mChatMsgInfo.getMessage().getMsgId() + ", path : " + mVoicedPath);

                // A local copy that still exists is played directly; otherwise the bytes are
                // fetched, which may complete later on a callback.
                if (StringUtil.isNotNull(mVoicedPath) && new File(mVoicedPath).exists()) {
                    doPlay(new FileInputStream(mVoicedPath));
                } else {
                    soundElem.getSound(new TIMValueCallBack<byte[]>() {
                        @Override
                        public void onError(int code, String s) {
                            LogUtil.d("-----Get voice data fail when to play voice");
                            playFinish();
                        }

                        @Override
                        public void onSuccess(byte[] bytes) {
                            try {
                                // Overwrites the shared temp file with the fetched bytes before
                                // opening it for playback.
                                FileOutputStream fos = new FileOutputStream(mVoiceFile);
                                fos.write(bytes);
                                fos.close();

                                doPlay(new FileInputStream(mVoiceFile));
                            } catch (IOException e) {
                                playFinish();
                                LogUtil.e(e);
                            }
                        }
                    });
                }
            } catch (IOException e) {
                // Covers the file disappearing between the exists check and opening the stream.
                playFinish();
                LogUtil.e(e);
            }
        }
    }

    /**
     * @说明 播放
     */
    private void doPlay(FileInputStream fi) {
        try {
            if (null != eventListener) {
                eventListener.onStop();
            }

            // reset returns the reused player to idle so setDataSource is legal after an earlier
            // playback; prepareAsync defers starting to onPrepared.
            player.reset();
            player.setDataSource(fi.getFD());
            player.prepareAsync();
        } catch (Exception e) {
            playFinish();
            LogUtil.e(e);
        }
    }


    /**
     * A player whose isPlaying throws is reported as playing, so callers treat that state as busy.
     */
    public boolean isVoicePlaying() {
        try {
            if (player != null && player.isPlaying()) return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * @说明 暂停播放声音
     */
    public void pauseVoice() {
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }
    }

    /**
     * @说明 恢复播放声音
     */
    public void resumeVoice() {
        try {
            // Only restarts a message that has not finished; the recorder calls this after
            // recording to continue the paused playback.
            if (player != null && !hasPlayFinish()) {
                player.start();
            }
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // For a live creator this turns the speakerphone off and requests transient audio focus
        // before playback starts.
        setSpeakerphoneOn(false);
        try {
            if (player != null) {
                player.start();
            }
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }

        if (mChatMsgInfo != null) {
            // Sent through LocalBroadcastManager, so only receivers in this process get the start
            // action and the user info.
            Intent intent = new Intent("action_im_voice_start");
            intent.putExtra("extra_im_user", mChatMsgInfo.getIMUserInfo());
            LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playFinish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playFinish();
        // Returning true marks the error as handled, so the MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * @说明 开始播放
     */
    private void startPlay() {
        mChatMsgInfo.setVoicePlaying(true);
        mChatMsgInfo.setHasPlayFinish(false);
        mChatMsgInfo.setHasPlayVoice(true);
    }

    /**
     * @说明 播放完成
     */
    private void playFinish() {
        // May run with no current message, for example after release; flags and the stop broadcast
        // are then skipped.
        if (mChatMsgInfo != null) {
            mChatMsgInfo.setVoicePlaying(false);
            mChatMsgInfo.setHasPlayFinish(true);
        }

        try {
            if (player != null) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }

        if (null != eventListener) {
            eventListener.onStop();
        }

        if (mChatMsgInfo != null) {
            Intent intent = new Intent("action_im_voice_stop");
            LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
        }

        if (mVoicedPath != null) {
            FileHelper.delete(mVoicedPath);
        }

        // Restores the speakerphone and gives up audio focus (live creator only), undoing
        // onPrepared.
        setSpeakerphoneOn(true);
    }


    public void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }

        // playFinish runs even if stop threw, so the message state and the listeners are always
        // reset.
        playFinish();
    }

    /**
     * @说明 释放播放资源
     */
    public void release() {
        // Clearing the message makes hasPlayFinish true; unlike playFinish, no listener call or
        // broadcast follows.
        if (mChatMsgInfo != null) {
            mChatMsgInfo = null;
        }

        try {
            if (player != null) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            LogUtil.e(e);
        }

        if (mVoicedPath != null) {
            FileHelper.delete(mVoicedPath);
        }
    }

    /**
     * @说明 设置播放模式
     */
    private void setSpeakerphoneOn(boolean setSpeakerphoneOn) {
        // Routing and focus change only when the session user is a live creator; everyone else
        // keeps the system settings.
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        if (userInfo != null && userInfo.isLiveCreater) {
            try {
                if (audioManager == null) {
                    audioManager = (AudioManager) WaquApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                }
                if (audioManager != null) {
                    audioManager.setSpeakerphoneOn(setSpeakerphoneOn);
                    if (setSpeakerphoneOn) {
                        audioManager.abandonAudioFocus(null);
                    } else {
                        // Transient focus is requested, and it is exclusive from KitKat on, so
                        // other apps should pause rather than play over the voice message.
                        int type = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
                        if (SdkLevelUtil.isKitKatOrLater()) {
                            type = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
                        }
                        int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, type);
                        LogUtil.d("------11111 主播端播放语音获取媒体资源 result = " + result);
                    }
                }
            } catch (Exception e){
                LogUtil.e(e);
            }
        }
    }

    /**
     * @说明 播放事件监听
     */
    public interface EventListener {
        /**
         * Called before each new data source is set and again after every finish.
         */
        void onStop();
    }
}
