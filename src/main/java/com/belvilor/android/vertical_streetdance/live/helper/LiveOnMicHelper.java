/*
 * Manages the current user's mic in a live room by keeping the latest seat snapshot (OnLineMic)
 * and switching audio authority and the microphone through the audio SDK room. Snapshots arrive
 * from seat request callbacks and from room messages. Each one is stored in mOnLineMic and pushed
 * to the seat view if that view is set; it is then matched against the session user to decide
 * whether to open or close the mic or to show a dialog. Authority changes go through
 * AVRoomMulti.changeAuthority, and the mic is switched only in its callback when the result is 0.
 * Dialogs and seat views are created lazily and reused.
 */
package com.belvilor.android.vertical_streetdance.live.helper;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.live.liveinterface.OnLineMicListener;
import com.belvilor.android.vertical_streetdance.live.liveinterface.OnLineMicMsgActionListener;
import com.belvilor.android.vertical_streetdance.live.model.OnLineMic;
import com.belvilor.android.vertical_streetdance.live.model.SeatMember;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.control.QavsdkControl;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveHallChatView;
import com.belvilor.android.vertical_streetdance.live.txy.view.OnLineSeatMemberView;
import com.belvilor.android.vertical_streetdance.live.txy.view.OnMicSeatMemberActionView;
import com.belvilor.android.vertical_streetdance.live.txy.view.OnMicSeatOrderView;
import com.belvilor.android.vertical_streetdance.live.txy.view.OnMicSeatSettingView;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonGrapDialog;

public class LiveOnMicHelper implements OnLineMicListener,OnLineMicMsgActionListener {

    private LiveHallChatView mChatView;
    private QavsdkControl mQavsdkControl;
    private AvLiveActivity mAvLiveActivity;
    /**
     * Latest seat snapshot, null until the first update; while it is null, every seat action shows
     * a toast instead of going on.
     */
    private OnLineMic mOnLineMic;
    /**
     * Set by openMic and closeMic before they touch the audio control, so it reflects the last
     * call even when that call could not reach the device.
     */
    private boolean isMicOpen;

    private OnMicSeatMemberActionView mOnMicSeatMemberActionView;
    private OnMicSeatOrderView mOnMicSeatOrderView;
    private OnLineSeatMemberView mOnMicSeatMemberView;
    private OnMicSeatSettingView mOnMicSeatSettingView;
    private CommonDialog mAnchorForbidDialog;
    private CommonDialog mForceOffMicDialog;
    private CommonGrapDialog commonGrapDialog;

    /**
     * Role requested for a speaking seat member; as a long, -1 has all 64 bits set.
     */
    public static final long HOST_AUTH = -1;
    /**
     * Role requested when the user leaves the mic through doActionOffMic.
     */
    public static final long DETAULT_MEMBER_AUTH = 0x000000AA;
    public LiveOnMicHelper(AvLiveActivity avLiveActivity) {
        this.mAvLiveActivity = avLiveActivity;
        // The control is read from the application once. If it is null here, both authority
        // methods return at once, and openMic and closeMic return false.
        this.mQavsdkControl = WaquApplication.getInstance().getQavsdkControl();
    }

    public void setOnLineSeatView(OnLineSeatMemberView onLineSeatMemberView){
        this.mOnMicSeatMemberView = onLineSeatMemberView;
    }
    /**
     * 设置聊天框架
     */
    public void seLiveChatView(LiveHallChatView chatView) {
        this.mChatView = chatView;
    }

    /**
     * 获取聊天控件
     */
    public LiveHallChatView getLiveChatView() {
        return mChatView;
    }

    /**
     * 获取麦位信息
     */
    public OnLineMic getOnLineMic() {
        return mOnLineMic;
    }

    /**
     * 更新麦位信息
     */
    public void updateOnLineMicInfo(OnLineMic onLineMic,boolean isInit) {
        //更新onlinemic
        mOnLineMic = onLineMic;
        // The seat view is optional; if setOnLineSeatView was never called, only the stored
        // snapshot changes.
        if(mOnMicSeatMemberView != null){
            mOnMicSeatMemberView.onLineMicUpdate(onLineMic);
        }
        //更新当前成员音频状态
        if(isInit){
            // Only callers passing true re-sync the mic. Every call in this class passes false, so
            // a plain seat update never opens or closes the mic.
            updateCurrentUserOnLineStatus();
        }
    }

    /**
     * 连麦操作
     */
    public void doActionOnMic(String seatType) {
        if (mOnLineMic == null) {
            CommonUtil.showToast("暂无坐席信息,请稍后");
            return;
        }
        SeatMember seatMember = null;
        // Only the "single" seat type is resolved. Any other value, including null, leaves
        // seatMember null and ends in the toast below.
        if("single".equals(seatType)){
            seatMember = mOnLineMic.single;
        }
        if (seatMember == null) {
            CommonUtil.showToast("暂无坐席信息,请稍后");
            return;
        }
        //弹窗
        showOrderMicView(seatMember,seatType);
    }

    /**
     * 下麦
     */
    public void doActionOffMic(String seatType) {
        // The mic is closed at once. Then the default member role is requested with leverChange
        // false, so a successful authority change closes it again.
        closeMic();
        updateCurrentUserRole(null,false,DETAULT_MEMBER_AUTH);
    }

    /**
     * 禁止发言
     */
    public void doActionForbidMic(String grapMsg) {
        if (mAnchorForbidDialog == null) {
            mAnchorForbidDialog = new CommonDialog(mAvLiveActivity);
        }
        // Falls back to the default ban text when StringUtil.isNull reports the message empty.
        mAnchorForbidDialog.setMessage(StringUtil.isNull(grapMsg) ? "您已被禁言" : grapMsg);
        mAnchorForbidDialog.setPositiveListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is set again on each call on the same reused dialog; it skips
                // dismiss once the activity is gone or finishing.
                if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
                    return;
                }
                mAnchorForbidDialog.dismiss();
            }
        });
        mAnchorForbidDialog.showDialog();
    }

    /**
     * 抢麦
     */
    public void doActionGrapMic(String grapMsg,String seatType) {
        if (mOnLineMic == null) {
            CommonUtil.showToast("暂无坐席信息,请稍后再试");
            return;
        }
        SeatMember seatMember = null;
        // Same lookup as doActionOnMic: only "single" finds a seat, and a missing seat ends in a
        // toast.
        if("single".equals(seatType)){
            seatMember = mOnLineMic.single;
        }
        if (seatMember == null) {
            CommonUtil.showToast("暂无坐席信息,请稍后再试");
            return;
        }

        //弹出抢麦
        showGrapMicView(grapMsg,seatMember,seatType);

    }

    /**
     * 显示 设置 view
     */
    public void showSettingView() {
        if (mOnMicSeatSettingView == null) {
            mOnMicSeatSettingView = new OnMicSeatSettingView(mAvLiveActivity);
        }
        // The settings view is reused, and each call reloads its data.
        mOnMicSeatSettingView.loadSettingData();
    }

    /**
     * 显示 连麦成员信息 view
     */
    public void showMemberInfoView(SeatMember seatMember,String seatType) {
        if (mOnMicSeatMemberActionView == null) {
            mOnMicSeatMemberActionView = new OnMicSeatMemberActionView(mAvLiveActivity);
        }
        // Skips the load while the view reports it already has data, so repeated taps do not call
        // loadSeatMicData again.
        if (!mOnMicSeatMemberActionView.isLoadData()) {
            // When the activity has no live object, an empty string is passed as the lsid.
            mOnMicSeatMemberActionView.loadSeatMicData(seatMember, mAvLiveActivity.getLive() == null ? "" :
                    mAvLiveActivity.getLive().lsid,seatType);
        }
    }

    /**
     * 显示 上麦 view
     */
    public void showOrderMicView(SeatMember seatMember,String seatType) {
        if (mOnMicSeatOrderView == null) {
            mOnMicSeatOrderView = new OnMicSeatOrderView(mAvLiveActivity);
        }
        // The seat and type are set before showView so the reused view shows the current seat.
        mOnMicSeatOrderView.setOrdeView(seatMember,seatType);
        mOnMicSeatOrderView.showView();
    }

    /**
     * 显示 抢麦view
     */
    public void showGrapMicView(String grapMsg,SeatMember seatMember, String seatType){
        if (commonGrapDialog == null) {
            commonGrapDialog = new CommonGrapDialog(mAvLiveActivity);
        }
        // Message, seat and type are reset on every call because one dialog instance is shared
        // between grab events.
        commonGrapDialog.setMessage(grapMsg);
        commonGrapDialog.setSeatMember(seatMember);
        commonGrapDialog.setSeatType(seatType);
        commonGrapDialog.showDialog();

    }

    /**
     * 获取成员信息
     */
    public SeatMember getSeatMember(String seatType) {
        SeatMember seatMember = null;
        if (mOnLineMic != null) {
            // Returns null when there is no snapshot or when seatType is not "single".
            if("single".equals(seatType)){
                seatMember = mOnLineMic.single;
            }
        }
        return seatMember;
    }

    /**
     * 更新当前成员音频状态
     */
    public void updateCurrentUserOnLineStatus() {
        if (mOnLineMic != null) {
            SeatMember seatMember = null;
            // Only the single seat is checked here, while getCurrentSeatMember also checks gold,
            // silver and iron.
            if(mOnLineMic.single != null && StringUtil.isNotNull(mOnLineMic.single.uid) &&
                    Session.getInstance().isCurrentUser(mOnLineMic.single.uid)){
                seatMember = mOnLineMic.single;
            }

            if (seatMember != null) {
                // A speaking member is given HOST_AUTH, and the callback opens the mic once the
                // change succeeds. A non-speaking member's mic is closed directly, with no
                // authority change. If the user holds no single seat, nothing changes.
                if (seatMember.isSpeak) {
                    updateCurrentUserRole(seatMember, true, HOST_AUTH);
                } else {
                    closeMic();
                }
            }
        }
    }

    /**
     * 设置成员权限
     */
    public void updateCurrentUserRole(final SeatMember seatMember, final boolean leverChange,
                                      long role) {
        // Without the SDK control or its AV context nothing happens.
        if (this.mQavsdkControl == null) {
            return;
        }
        AVContext avContext = mQavsdkControl.getAVContext();
        AVRoomMulti room = avContext == null ? null : avContext.getRoom();
        if (room != null) {
            // The role is applied asynchronously, and the mic is switched only in the callback,
            // only when result is 0. Any other result leaves the mic and the flag as they were.
            room.changeAuthority(role, null, 0,
                    new AVRoomMulti.ChangeAuthorityCallback() {

                        @Override
                        protected void onChangeAuthority(int result) {
                            LogUtil.d("------------update mic i = " + result);
                            if (result == 0) {
                                //打开麦克风
                                if (leverChange) {
                                    // With leverChange true, the mic opens only if the member
                                    // exists and isSpeak is set; a null member closes it.
                                    if (seatMember != null && seatMember.isSpeak) {
                                        openMic();
                                    }else{
                                        closeMic();
                                    }
                                }else {
                                    // leverChange false always ends with the mic closed, which is
                                    // the path doActionOffMic takes.
                                    closeMic();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 权限变更
     */
    public void changeAudioRole(final boolean leverChange,long role){
        if (this.mQavsdkControl == null) {
            return;
        }
        AVContext avContext = mQavsdkControl.getAVContext();
        AVRoomMulti room = avContext == null ? null : avContext.getRoom();
        if (room != null) {
            // Same authority call as updateCurrentUserRole, but the mic direction comes only from
            // leverChange, and a toast reports the outcome. A nonzero result shows nothing.
            room.changeAuthority(role, null, 0,
                    new AVRoomMulti.ChangeAuthorityCallback() {
                        @Override
                        protected void onChangeAuthority(int result) {
                            if (result == 0) {
                                if (leverChange){
                                    openMic();
                                    CommonUtil.showToast("上麦成功");

                                }else{
                                    closeMic();
                                    CommonUtil.showToast("下麦成功");
                                }
                            }
                        }

                    });
        }
    }

    /**
     * 打开麦克风
     */
    @Override
    public boolean openMic() {
        isMicOpen = true;
        // Returns false without error when the SDK control, its context or the audio control is
        // missing; otherwise it returns enableMic's result. The flag is already true either way.
        return mQavsdkControl != null && mQavsdkControl.getAVContext() != null
                && mQavsdkControl.getAVContext().getAudioCtrl() != null ?
                mQavsdkControl.getAVContext().getAudioCtrl().enableMic(true) : false;
    }

    /**
     * 关闭麦克风
     */
    @Override
    public boolean closeMic() {
        isMicOpen = false;
        // The live creator's mic is never disabled here: the flag is cleared, but the audio
        // control is not called and false is returned.
        if (mAvLiveActivity != null && mAvLiveActivity.getUserInfo() != null && mAvLiveActivity.getUserInfo().isLiveCreater) {
            return false;
        }
        return mQavsdkControl != null && mQavsdkControl.getAVContext() != null
                && mQavsdkControl.getAVContext().getAudioCtrl() != null ?
                mQavsdkControl.getAVContext().getAudioCtrl().enableMic(false) : false;
    }

    /**
     * 麦克风为开启状态
     */
    public boolean isMicOpen() {
        return isMicOpen;
    }

    /**
     * 获取当前用户成员信息
     */
    public SeatMember getCurrentSeatMember() {
        SeatMember seatMember = null;
        if (mOnLineMic != null) {
            // Seats are checked in the order single, gold, silver, iron, and the first whose uid
            // matches the session user wins. A seat with a null or empty uid is skipped.
            if(mOnLineMic.single != null && StringUtil.isNotNull(mOnLineMic.single.uid) &&
                    Session.getInstance().isCurrentUser(mOnLineMic.single.uid)){
                seatMember = mOnLineMic.single;
            }else if(mOnLineMic.gold != null && StringUtil.isNotNull(mOnLineMic.gold.uid) &&
                    Session.getInstance().isCurrentUser(mOnLineMic.gold.uid)){
                seatMember = mOnLineMic.gold;
            }else if(mOnLineMic.silver != null && StringUtil.isNotNull(mOnLineMic.silver.uid) &&
                    Session.getInstance().isCurrentUser(mOnLineMic.silver.uid)){
                seatMember = mOnLineMic.silver;
            }else if(mOnLineMic.iron != null && StringUtil.isNotNull(mOnLineMic.iron.uid) &&
                    Session.getInstance().isCurrentUser(mOnLineMic.iron.uid)){
                seatMember = mOnLineMic.iron;
            }
        }
        return seatMember;
    }

    /**
     * 被强制下麦相关操作
     */
    private void forceOffMicAction(OnLineMic onLineMic) {
        if (mForceOffMicDialog == null) {
            mForceOffMicDialog = new CommonDialog(mAvLiveActivity);
        }
        // Shows the reason from the message when there is one, otherwise a default forced-off
        // text. The dialog is reused and its listener is set again.
        mForceOffMicDialog.setMessage(StringUtil.isNull(onLineMic.oldUserMsg) ? "由于发言违规，被强制下麦" : onLineMic.oldUserMsg);
        mForceOffMicDialog.setPositiveListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
                    return;
                }
                mForceOffMicDialog.dismiss();
            }
        });
        mForceOffMicDialog.showDialog();
    }

    @Override
    public void updateMicByMsg(OnLineMic onLineMic) {
        // A null message is ignored, and the stored snapshot keeps its previous value.
        if (onLineMic != null) {
            updateOnLineMicInfo(onLineMic,false);
        }
    }

    @Override
    public void forceOffMicByMsg(OnLineMic onLineMic) {
        if (onLineMic != null) {
            //更新onlinemic
            updateMicByMsg(onLineMic);

            // Only the user named in oldUser is taken off the mic and shown the dialog; other
            // viewers only get the seat update.
            if(onLineMic.oldUser != null && StringUtil.isNotNull(onLineMic.oldUser.uid) &&
                    Session.getInstance().isCurrentUser(onLineMic.oldUser.uid)){
                doActionOffMic(onLineMic.oldUser.sitType);
                forceOffMicAction(onLineMic);
            }
        }
    }

    @Override
    public void forbidMicByMsg(OnLineMic onLineMic) {
        if (onLineMic != null) {
            //更新onlinemic
            updateMicByMsg(onLineMic);
            if(onLineMic.oldUser != null && StringUtil.isNotNull(onLineMic.oldUser.uid) &&
                    Session.getInstance().isCurrentUser(onLineMic.oldUser.uid)){
                //未连麦成员接收到 ，过滤，不做弹窗，不关闭麦克风
                if(getCurrentSeatMember() != null){
                    //连麦成员，关闭麦克风
                    closeMic();
                    // isBannedByAnchor selects the ban dialog. Otherwise the user is offered the
                    // grab dialog for the seat type named in oldUser.
                    if (onLineMic.isBannedByAnchor) {
                        doActionForbidMic(onLineMic.oldUserMsg);
                    } else {
                        doActionGrapMic(onLineMic.oldUserMsg,onLineMic.oldUser.sitType);
                    }
                }
            }
        }
    }

    @Override
    public void grapMicByMsg(OnLineMic onLineMic) {
        if (onLineMic != null) {
            //更新onlinemic
            updateMicByMsg(onLineMic);

            if(onLineMic.oldUser != null && StringUtil.isNotNull(onLineMic.oldUser.uid) &&
                    Session.getInstance().isCurrentUser(onLineMic.oldUser.uid)){
                // The displaced user goes off the mic, and the member action view and face board
                // are hidden. Then the grab dialog offers the seat back, looked up in the new
                // snapshot.
                doActionOffMic(onLineMic.oldUser.sitType);
                if (mOnMicSeatMemberActionView != null) {
                    mOnMicSeatMemberActionView.hideView();
                }
                mAvLiveActivity.getLiveFaceHelper().hideFaceBoardView();
                doActionGrapMic(onLineMic.oldUserMsg,onLineMic.oldUser.sitType);
            }
        }
    }

    @Override
    public void onLineMicSuccess(OnLineMic onLineMic, String seatType) {
        if (onLineMic != null) {
            // The snapshot is stored before the mic opens. The mic is opened directly here, with
            // no authority change, and a null snapshot leaves both untouched.
            updateOnLineMicInfo(onLineMic,false);
            openMic();
        }
    }

    @Override
    public void onLineMicFail(String msg, String seatType) {
    }

    @Override
    public void offLineMicSuccess(OnLineMic onLineMic, String seatType) {
        if (onLineMic != null) {
            updateOnLineMicInfo(onLineMic,false);
        }
        // The mic is closed even when the snapshot is null, unlike the paths for going on the mic.
        closeMic();
    }

    @Override
    public void offLineMicFail(String msg, String seatType) {
    }

    @Override
    public void grapMicSuccess(OnLineMic onLineMic, String seatType) {
        if (onLineMic != null) {
            updateOnLineMicInfo(onLineMic,false);
            openMic();
        }
    }

    @Override
    public void grapMicFail(String msg, String seatType) {
    }

    @Override
    public void banMicSuccess(OnLineMic onLineMic, String seatType) {
    }

    @Override
    public void unBanMicSuccess(OnLineMic onLineMic, String seatType) {
    }

    @Override
    public void onLineMicUpdate(OnLineMic onLineMic) {
        if (onLineMic != null){
            updateOnLineMicInfo(onLineMic,false);
        }
    }

    //未插耳机时提示
    public void checkWiredHead(){
        try{
            AudioManager audioManager =
                    (AudioManager) WaquApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            // The tip appears only when no wired headset is reported and the activity is still
            // running; a new dialog is built on each call.
            if(!audioManager.isWiredHeadsetOn() ){
                if(!mAvLiveActivity.isFinishing()){
                    final CommonDialog dialog= new CommonDialog(mAvLiveActivity);
                    dialog.setMessage("带上耳机连麦效果更佳哦~");
                    dialog.setPositiveListener("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
                                return;
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.showDialog();
                }
            }
        }catch (Exception e){
            // Any exception in the block above is only logged, and no dialog appears in that case.
            LogUtil.e(e);
        }
    }
}
