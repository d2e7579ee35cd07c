/*
 * Drives the coin-PK interface of a live room: a status icon, sign, cancel and no-match dialogs, a
 * prepared dialog, a result dialog and an in-PK view. showPkStatusView takes each status update,
 * applies it to the views through updatePkStatusView, then merges it into the stored
 * mLiveWaCoinPk. When a status comes in as STATUS_INVALID, the stored value is kept. Tapping the
 * icon calls setNextPkIvClick, which branches on the stored nextStatus. cancelLivePk posts a
 * cancel request and refreshes the icon from the nextStatus in the reply. turnToUserPage fetches
 * an anchor's info, then opens the anchor's page.
 */
package com.belvilor.android.vertical_streetdance.live.helper;

import android.app.ProgressDialog;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.model.LiveWaCoinPk;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LivePortraitActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.vertical_streetdance.live.txy.view.LivePkInView;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.ui.widget.LivePkPreparedDialog;
import com.belvilor.android.vertical_streetdance.ui.widget.LivePkResultDialog;
import com.belvilor.android.vertical_streetdance.ui.widget.LivePkSignDialog;

public class LiveWaCoinPkHelper {
    
    /**
     * Icon owned by the caller; updatePkNextStatus shows or hides it and swaps its image.
     */
    private ImageView mPkStatusIv;
    /**
     * Latest merged PK state; null until the first showPkStatusView, and every icon tap is ignored
     * until then.
     */
    private LiveWaCoinPk mLiveWaCoinPk;
    private CommonDialog noPkDialog;
    private CommonDialog canclePkDialog;
    private LivePkSignDialog mLivePkSignDialog;
    /**
     * Created on the first PK_IN update that finds the hall fragment's layout, then reused for
     * later PK_IN updates.
     */
    private LivePkInView mLivePkInView; 
    private AvLiveActivity mActivity;
    private ProgressDialog mPkCancelProBar;
    private LivePkPreparedDialog mLivePkPreparedDialog;
    private LivePkResultDialog mLiveResultDialog;
    public LiveWaCoinPkHelper(AvLiveActivity activity,ImageView view){
        this.mActivity = activity;
        this.mPkStatusIv = view;
    }
    
    /**
     * 展示pk状态点击的dialog
     * 下次状态为1时显示签约dialog,为2时显示取消匹配dialog
     */
    public void setNextPkIvClick(){
        // Any nextStatus other than start or signed makes a tap do nothing.
        if(null != mLiveWaCoinPk){
            if(mLiveWaCoinPk.nextStatus == LiveWaCoinPk.NEXT_PK_START){//是签约的接口
                this.showPkSignDialog();
            }else if(mLiveWaCoinPk.nextStatus == LiveWaCoinPk.NEXT_PK_SIGNED){
                this.showCanclePkDialog();//显示取消pk的Dialog
            }
        }
    }
    /**
     * 初始化挑战状态所用的数据
     * @param liveWaCoinPk
     */
    public void showPkStatusView(LiveWaCoinPk liveWaCoinPk){
        if(null != liveWaCoinPk){
            // Views are updated from the raw incoming object before merging, so an incoming
            // STATUS_INVALID nextStatus leaves the icon untouched.
            this.updatePkStatusView(liveWaCoinPk);
            if(null == mLiveWaCoinPk){
                mLiveWaCoinPk = liveWaCoinPk;
            }else if(liveWaCoinPk.nextStatus == LiveWaCoinPk.STATUS_INVALID){//不更新挑战状态
                // Example: the stored state has nextStatus 2 and pkStatus PK_IN, and the update
                // has both invalid; the new object is kept, but with nextStatus 2 and pkStatus
                // PK_IN restored.
                int orignNextStatus = mLiveWaCoinPk.nextStatus;
                int orignPkStatus = mLiveWaCoinPk.pkStatus;
                mLiveWaCoinPk  = liveWaCoinPk;
                mLiveWaCoinPk.nextStatus = orignNextStatus;
                if(liveWaCoinPk.pkStatus == LiveWaCoinPk.STATUS_INVALID){
                    mLiveWaCoinPk.pkStatus = orignPkStatus;
                }
            }else{
                // Here the incoming nextStatus is valid and is kept; only an invalid pkStatus
                // falls back to the stored one.
                int orignPkStatus = mLiveWaCoinPk.pkStatus;
                mLiveWaCoinPk  = liveWaCoinPk;
                if(liveWaCoinPk.pkStatus == LiveWaCoinPk.STATUS_INVALID){
                    mLiveWaCoinPk.pkStatus = orignPkStatus;
                }
            }
        }
    }
    
    private void updatePkStatusView(LiveWaCoinPk liveWaCoinPk){
        if(null != liveWaCoinPk){ 
            this.updatePkNextStatus(liveWaCoinPk.nextStatus);
            // Each PK phase hides the views of the other phases: a result stops the in-PK view and
            // the prepared dialog, and preparing stops the in-PK view and the result dialog.
            if(liveWaCoinPk.pkStatus == LiveWaCoinPk.PK_RESULT){ //pk结束
                this.showPkResultDialog(liveWaCoinPk);//PK结束
                if(null != mLivePkInView){
                    mLivePkInView.stopLivePk();
                }
                if(null != mLivePkPreparedDialog){
                    mLivePkPreparedDialog.hidDialog();
                }
            }else if(liveWaCoinPk.pkStatus == LiveWaCoinPk.PK_PREPARED){//准备
                this.showPkPreparedDialog(liveWaCoinPk);//准备dialog
                if(null != mLivePkInView){
                    mLivePkInView.stopLivePk();
                }
                if(null != mLiveResultDialog){
                    mLiveResultDialog.hidDialog();
                }
                if(mActivity.getLiveHallFragment() != null){
                    // Runs on every PK_PREPARED update, so a repeated prepared update calls it
                    // again.
                    mActivity.getLiveHallFragment().sendPrePkWabi();
                }
            }else if(liveWaCoinPk.pkStatus == LiveWaCoinPk.PK_IN){//pk 中
                if(null != mLivePkPreparedDialog){
                    mLivePkPreparedDialog.hidDialog();
                }
                if(null != mLiveResultDialog){
                    mLiveResultDialog.hidDialog();
                }
                if(null != mLivePkInView){
                    mLivePkInView.setVisibility(View.VISIBLE);
                    mLivePkInView.setPkInfo(liveWaCoinPk);
                }else{
                    // With no hall fragment or layout, nothing is created or shown, and a later
                    // PK_IN update tries again.
                    if(mActivity.getLiveHallFragment() == null){
                        return;
                    }
                    if(null == mActivity.getLiveHallFragment().getPkRedPkgLayout()){
                        return;
                    }
                    mLivePkInView = new LivePkInView(mActivity);
                    // The view gets this helper as a back reference before it is attached and
                    // filled.
                    mLivePkInView.setPkHelp(this);
                    mActivity.getLiveHallFragment().getPkRedPkgLayout().addView(mLivePkInView);
                    mLivePkInView.setPkInfo(liveWaCoinPk);
                    
                }
            }
        }
    }
    
    private void showPkSignDialog(){
        if(null == mLivePkSignDialog){
            mLivePkSignDialog = new LivePkSignDialog(mActivity,this);
        }
        // The dialog is created once, and getPkSignTime is called again on each tap.
        mLivePkSignDialog.getPkSignTime();
        
    }

    private void showPkPreparedDialog(LiveWaCoinPk liveWaCoinPk){
        if(null == mLivePkPreparedDialog){
            mLivePkPreparedDialog = new LivePkPreparedDialog(mActivity);
        }
        mLivePkPreparedDialog.showDialog(liveWaCoinPk);
        
    }
    
    private void showNoPkDialog(){
        if(null == noPkDialog){
            noPkDialog = new CommonDialog(mActivity);
        }
        // The shared dialog gets its text and button listener reset on every show.
        noPkDialog.setMessage("本场没有匹配上符合要求的主播，下场会被优先匹配哦！");
        noPkDialog.setPositiveListener("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noPkDialog.hidDialog();
            }
        });
        noPkDialog.showDialog();
    }
    
    private void showCanclePkDialog(){
        if(null == canclePkDialog){
            canclePkDialog = new CommonDialog(mActivity);
        }
        canclePkDialog.setTitle("要取消匹配吗？");
        canclePkDialog.setMessage("蛙币PK中获得的蛙币可以兑换更多收益蛙钻哦~");
        // The cancel button closes the dialog and sends the cancel request; the positive button
        // only closes it, keeping the match.
        canclePkDialog.setCancelListener("取消匹配", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	canclePkDialog.hidDialog();
            	cancelLivePk();
            }
        });
        canclePkDialog.setPositiveListener("继续等待", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	canclePkDialog.hidDialog();
            }
        });
        canclePkDialog.showDialog();
    }
    
    private void showPkResultDialog(LiveWaCoinPk liveWaCoinPk){
        // The result dialog appears only when both the current and the opposing anchor are
        // present; otherwise nothing is shown.
        if(null != liveWaCoinPk && null != liveWaCoinPk.curAnchor && null != liveWaCoinPk.pkAnchor){
            if(null == mLiveResultDialog){
                mLiveResultDialog = new LivePkResultDialog(mActivity);
            }
            mLiveResultDialog.showDialog(liveWaCoinPk);
        }
    }
    /**
     * 更新挑战按钮状态
     * @param nextStatus
     */
    public void updatePkNextStatus(int nextStatus){ //-1 不更新，0 不可见，1 点击签约，2点击取消签约
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // Only a user who is a live creator sees the PK icon; for everyone else the call returns
        // before any view or state changes.
        if(userInfo == null || !userInfo.isLiveCreater){
            return;
        }
        if(nextStatus == LiveWaCoinPk.STATUS_INVALID){
        	return;
        }
        // No-match shows its notice and then goes on, so the icon also switches to the prepared
        // image.
        if(nextStatus == LiveWaCoinPk.NEXT_PK_NO_MATCH){
            //没有可挑战主播时的提示
            this.showNoPkDialog();
        }
        // Writing into the stored state lets the next icon tap branch on this value.
        if(null != this.mLiveWaCoinPk){
            mLiveWaCoinPk.nextStatus = nextStatus;
        }
        // The icon is made visible first, so a value with no branch below keeps the icon visible
        // with its previous image.
        mPkStatusIv.setVisibility(View.VISIBLE);
        if(nextStatus == LiveWaCoinPk.NEXT_PK_NO_START){
        	mPkStatusIv.setVisibility(View.GONE);
        }else if(nextStatus == LiveWaCoinPk.NEXT_PK_START){
            mPkStatusIv.setImageResource(R.drawable.ic_pk_start);//启动签约title
        }else if(nextStatus == LiveWaCoinPk.NEXT_PK_SIGNED){
            mPkStatusIv.setImageResource(R.drawable.ic_pk_singed);//已签约title
        }else if(nextStatus == LiveWaCoinPk.NEXT_PK_HAS_MATCHED || nextStatus == LiveWaCoinPk.NEXT_PK_NO_MATCH){
            mPkStatusIv.setImageResource(R.drawable.ic_pk_prepared);//准备中title
        }
    }
    
    private void cancelLivePk(){
    	// The progress dialog is shown before the request starts, and each callback dismisses it
    	// before reporting.
    	showProDialog();
        new GsonRequestWrapper<ResultInfoContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().LIVE_PK_CANCEL_URL;
            }
            @Override
            protected ArrayMap<String, String> getPostParams() {
                return PostParams.getPostParams();
            }
            @Override
            protected void onAuthFailure(int errorNo) {
            	hideProDialog();
                CommonUtil.showToast("取消失败,请重试");
            }
            @Override
            protected void onError(int errorNo, VolleyError error) {
            	hideProDialog();
                CommonUtil.showToast("取消失败,请重试");
            }
            @Override
            protected void onSuccess(ResultInfoContent response) {
            	hideProDialog();
                // A null response only shows the failure toast, and the icon stays unchanged.
                if (null == response) {
                    CommonUtil.showToast("取消失败,请重试");
                }else{
                	if(response.success){
                		CommonUtil.showToast("取消成功");
                	}else{
                		CommonUtil.showToast(StringUtil.isNull(response.msg) ? "取消失败,请重试" : response.msg);
                	}
                    // Runs for both success and failure replies, so the server's nextStatus always
                    // redraws the icon.
                    updatePkNextStatus(response.nextStatus);
                }
            }
        }.start(Request.Method.POST, ResultInfoContent.class);
    
    }
    
    private void hideProDialog() {
        // Dismissal is skipped when the activity is finishing or the dialog is not showing.
        if(null != mPkCancelProBar && !mActivity.isFinishing() && mPkCancelProBar.isShowing()) {
            mPkCancelProBar.dismiss();
        }
    }

    private void showProDialog() {
        // The dialog is created once, not cancelable, and shown again on later cancels; nothing is
        // shown while the activity finishes.
        if(!mActivity.isFinishing() ) { 
            if(null == mPkCancelProBar) {
                mPkCancelProBar = ProgressDialog.show(mActivity, null, "正在取消...", false, false);
            } else {
                mPkCancelProBar.show();
            }
        }
    }
    public void turnToUserPage(final Anchor anchor) {
        // A user who is not logged in is sent to the login screen with the "anchor" source, and no
        // profile is opened.
        if(!Session.getInstance().isLogined()) {
            LoginControllerActivity.invoke(mActivity, 0,
            		mActivity.getRefer(), mActivity.getLive(), WaquApplication.getInstance().getString(R.string.login_tip_commmon), "anchor");
        } else if(null == anchor || StringUtil.isNull(anchor.uid)) {
            return;
        } else {
            final UserInfo userInfo = Session.getInstance().getCurUserInfo();
            final Live live = mActivity.getLive();
            // With no current user info, nothing happens.
            if (userInfo != null) {
                UserInfoTask userInfoTask = new UserInfoTask(mActivity,
                		anchor.uid, new UserInfoTask.LiveUserInfoListener() {

                    @Override
                    public void getUserInfoSuccess(LiveUserInfoContent content) {
                        // The success path opens the fetched content.anchor and reads the live
                        // again when the reply arrives, and any exception is logged rather than
                        // thrown.
                        if (content != null && content.anchor != null) {
                        	try{
                        		String guardUid = "";
                        		String liveAnchorUid = "";
                        		 Live live = mActivity.getLive();
                        		 if(live != null) {
                        			 if(live.guardianship != null && StringUtil.isNotNull(live.guardianship.uid)) {
                        				 guardUid = live.guardianship.uid;
                        			 }
                        			 if(StringUtil.isNotNull(live.uid)) {
                        				 liveAnchorUid = live.uid;
                        			 }
                        		 }
                        		 LivePortraitActivity.invoke(mActivity, content.anchor, guardUid, liveAnchorUid, live == null ? "" : live.lsid, userInfo.isLiveCreater, mActivity.getRefer(), "anchor");
                        	}catch(Exception e){
                        		LogUtil.e(e);
                        	}
                            
                        }
                    }

                    @Override
                    public void getUserInfoFail() {
                    	// The failure path falls back to the anchor passed in and the live
                    	// captured at tap time, so the page still opens.
                    	String guardUid = "";
                		String liveAnchorUid = "";
                		if(live != null) {
                			if(live.guardianship != null && StringUtil.isNotNull(live.guardianship.uid)) {
                				guardUid = live.guardianship.uid;
                			}
                			if(StringUtil.isNotNull(live.uid)) {
                				liveAnchorUid = live.uid;
                			}
                		}
                		LivePortraitActivity.invoke(mActivity, anchor, guardUid, liveAnchorUid, live == null ? "" : live.lsid, userInfo.isLiveCreater, mActivity.getRefer(), "anchor");
                    }
                });
                userInfoTask.start(LiveUserInfoContent.class);
            }
        }
    }
    
}
