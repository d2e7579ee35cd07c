/*
 * Shows one voice message from the live-room chat as a list card. setCardContent accepts only
 * sound messages. It stores the message and fills in the sender's level, a shortened nickname, the
 * duration and an unplayed red dot. It also starts or stops the speaker animation to match the
 * message's playing flag. Tapping the card replays the voice through the RoomGiftsManager queue,
 * but only with a wired headset in. Tapping the nickname opens the sender's profile after a login
 * check. The constructor registers the card with the LiveMediaUtil singleton, whose onStop
 * callback halts and rewinds the animation.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.TIMElemType;
import com.tencent.TIMSoundElem;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.im.utils.LiveMediaUtil;
import com.belvilor.android.vertical_streetdance.live.manager.RoomGiftsManager;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LivePortraitActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;

public class LiveVoiceItemView extends AbstractCard<ChatMsgInfo> implements View.OnClickListener, LiveMediaUtil.EventListener {


    private TextView mUserLevelTv;
    private TextView mUserNikeNameTv;
    private RelativeLayout mVoiceLayout;
    private TextView mVoiceDurationTv;
    private TextView mRedPointTv;
    /**
     * Taken from the image's background in the constructor, so the layout must give
     * img_voice_animate an AnimationDrawable background or the cast fails.
     */
    private AnimationDrawable mVoiceAnimaDrable;
    /**
     * Last sound message bound by setCardContent, null until then; both click paths read it.
     */
    private ChatMsgInfo mChatMsgInfo;

    private Live mLive;

    public LiveVoiceItemView(Context context, String refer, Live live){
        super(context, refer);
        inflate(getContext(), R.layout.live_voice_item_view, this);
        mUserLevelTv = (TextView) findViewById(R.id.tv_user_level);
        mUserNikeNameTv = (TextView) findViewById(R.id.tv_user_nickname);
        mVoiceLayout = (RelativeLayout) findViewById(R.id.rlayout_voice);
        ImageView voiceAnimaImg = (ImageView) findViewById(R.id.img_voice_animate);
        mVoiceDurationTv = (TextView) findViewById(R.id.tv_voice_duration);
        mRedPointTv = (TextView) findViewById(R.id.tv_red_point);
        mVoiceAnimaDrable = (AnimationDrawable) voiceAnimaImg.getBackground();

        mUserNikeNameTv.setOnClickListener(this);
        setOnClickListener(this);
        LiveMediaUtil.getInstance().setEventListener(this);
        mLive = live;

    }

    @Override
    public void setCardContent(ChatMsgInfo chatMsgInfo, int position, ViewGroup parent) {
        // Null or non-sound messages are ignored, so the card keeps whatever message and views it
        // had before.
        if(chatMsgInfo != null && chatMsgInfo.getElem() != null && chatMsgInfo.getElem().getType() == TIMElemType.Sound){
            mChatMsgInfo = chatMsgInfo;
            setVoiceView(chatMsgInfo);
        }
    }

    private void setVoiceView(ChatMsgInfo chatMsgInfo){

        TIMSoundElem voiceElem = (TIMSoundElem) chatMsgInfo.getElem();
        ImExtUserInfo imExtUserInfo = chatMsgInfo.getIMUserInfo();
        // Example: level 5 gives "Lv.5".
        mUserLevelTv.setText(String.format("Lv.%1$s", imExtUserInfo.level));
        mUserNikeNameTv.setVisibility(View.GONE);
        mVoiceLayout.setVisibility(View.GONE);
        mUserNikeNameTv.setVisibility(View.VISIBLE);
        mVoiceLayout.setVisibility(View.VISIBLE);
        String nickName = imExtUserInfo.nickName;
        // Names of 8 or more characters keep the first 8 and gain "...", so "abcdefghij" becomes
        // "abcdefgh..." and an exact 8-character name also gets the ellipsis; the nickname must be
        // non-null.
        if(nickName.length() >= 8){
            nickName = nickName.substring(0, 8);
            nickName = nickName + "...";
        }
        mUserNikeNameTv.setText(nickName);
        // Duration 12 renders as "12'' ".
        mVoiceDurationTv.setText(String.format("%1$s'' ", voiceElem.getDuration()));
        // The red dot stays visible until the message reports it has been played.
        mRedPointTv.setVisibility(chatMsgInfo.hasPlayVoice() ? View.GONE : View.VISIBLE);

        // The animation is driven by the message's own flag, so a reused card does not keep
        // animating for a message that is not playing.
        if(chatMsgInfo.isVoicePlaying()){
            mVoiceAnimaDrable.start();
        } else {
            mVoiceAnimaDrable.stop();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mUserNikeNameTv){
            showUserCardView();
        } else if(v == this){
            // Playback is allowed only with a wired headset; otherwise a toast asks the user to
            // put one on.
            if(LiveMediaUtil.getInstance().isWiredHeadOn()){
                LogUtil.d("--------11111 点击列表中的语音，准备播放");
                // Whatever LiveMediaUtil is currently playing is stopped before this message is
                // queued.
                LiveMediaUtil.getInstance().stop();
                mVoiceAnimaDrable.start();
                // The card's animation starts immediately, and the actual playback is left to the
                // manager's voice queue.
                RoomGiftsManager.getInstance().addVoice2Queue(true,mChatMsgInfo);
            } else {
                CommonUtil.showToast("带上耳机才能播放语音消息");
            }

            // The analytics event is logged on every card tap, whether or not playback was
            // allowed.
            Analytics.getInstance().event("btncli", "type:voice_his");
        }
    }

    @Override
    public void onStop() {
        LogUtil.d("--------11111 语音播放结束 " + mVoiceAnimaDrable);
        // The null check guards the callback arriving before the drawable was read.
        if(mVoiceAnimaDrable != null){
            mVoiceAnimaDrable.stop();
            // Rewinding to frame 0 leaves the icon on its idle frame instead of the frame where it
            // stopped.
            mVoiceAnimaDrable.selectDrawable(0);
        }
    }
    /**
     * 显示用户信息
     */
    private void showUserCardView() {
        if(!Session.getInstance().isLogined()) {
            // Users who are not logged in are sent to the login screen with this room's Live and
            // refer, instead of seeing the profile.
            LoginControllerActivity.invoke(mContext, 0, mRefer, mLive,mContext.getString(R.string.login_tip_start_live) , "chat");
        } else {
            // Nothing happens for the user's own messages or before any sound message is bound.
            if((mChatMsgInfo != null && !Session.getInstance().isCurrentUser(mChatMsgInfo.getIMUserInfo().uid))) {
                // 获取用户信息
                UserInfoTask userInfoTask=new UserInfoTask(mContext, mChatMsgInfo.getIMUserInfo().uid,new UserInfoTask.LiveUserInfoListener() {
                    @Override
                    public void getUserInfoSuccess(LiveUserInfoContent content) {
                        if (content != null && content.anchor != null) {
                            try {
                                UserInfo ui = Session.getInstance().getCurUserInfo();
                                // The profile opens only when a current user exists and
                                // isSidUser() is false.
                                if(ui != null && !ui.isSidUser()){
                                    String guardUid = "";
                                    String liveAnchorUid = "";
                                    Live live = null;
                                    if (mContext != null) {
                                        // Assumes the card's context is an AvLiveActivity; any
                                        // other context throws here, and the catch below only logs
                                        // it.
                                        live = ((AvLiveActivity) mContext).getLive();
                                    }
                                    if (live != null){
                                        // guardUid and liveAnchorUid stay "" when the room has no
                                        // guardian or anchor uid.
                                        if (live.guardianship!= null && StringUtil.isNotNull(live.guardianship.uid)) {
                                            guardUid = live.guardianship.uid;
                                        }
                                        if (StringUtil.isNotNull(live.uid)) {
                                            liveAnchorUid = live.uid;
                                        }
                                    }
                                    // When no room is found, "" is passed for the room id.
                                    LivePortraitActivity.invoke(mContext, content.anchor, guardUid, liveAnchorUid, live == null ? "" : live.lsid, ui.isLiveCreater,mRefer,"chat");
                                }
                            } catch (Exception e) {
                                LogUtil.e(e);
                            }
                        }
                    }

                    @Override
                    public void getUserInfoFail() {

                    }
                });

                userInfoTask.start(LiveUserInfoContent.class);
            }
        }
    }


}
