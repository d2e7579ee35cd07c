/*
 * Lets a viewer bid wadiamonds for an on-mic seat in a live room and sends that bid. setOrdeView
 * loads a seat's minimum price into the input. The plus, minus and submit buttons edit and check
 * the amount, and submitOrderSeat takes the bid from the cached UserInfo balance before it starts
 * a UserOnMicTask with this view as its OnLineMicListener. onLineMicSuccess clears the pending
 * flag and hides the view, while onLineMicFail and grapMicFail call rollBack to refund what was
 * taken. updateOrdeView reloads the minimum when a pushed OnLineMic carries a different one.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.liveinterface.OnLineMicListener;
import com.belvilor.android.vertical_streetdance.live.model.OnLineMic;
import com.belvilor.android.vertical_streetdance.live.model.SeatMember;
import com.belvilor.android.vertical_streetdance.live.txy.task.UserOnMicTask;

public class OnMicSeatOrderView extends AbsBaseLiveView implements View.OnClickListener,OnLineMicListener{

    private TextView mSubmitBtn;
    private ImageView mPlusBtn;
    private ImageView mMinusBtn;

    private EditText mCostDiamondEdt;
    private TextView mSeatNameTv;
    private LinearLayout mContentLayout;
    private UserInfo mUserInfo;

    private SeatMember mSeatMember;
    /**
     * True from the moment a bid is sent until onLineMicSuccess, onLineMicFail or grapMicFail
     * clears it; submitOrderSeat turns down new bids while it is set.
     */
    private boolean isSubmit;
    /**
     * Holds the amount taken from mUserInfo.payWadiamond by the last submit, so rollBack refunds
     * exactly that amount.
     */
    private int costDiamondCount;
    /**
     * Only the value "single" is matched in updateOrdeView; any other type never gets price
     * refreshes.
     */
    private String mSeatType;

    public OnMicSeatOrderView(Context context) {
        super(context);
        init();
    }

    public OnMicSeatOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public OnMicSeatOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * mUserInfo is read once here, so balance changes made by submit and rollBack act on that one
     * shared object. Clicks on the view itself, outside the buttons, reach onClick and hide the
     * soft keyboard.
     */
    private void init() {
        inflate(mAvLiveActivity, R.layout.layer_on_line_seat_order, this);
        mPlusBtn = (ImageView) findViewById(R.id.iv_plus);
        mMinusBtn = (ImageView) findViewById(R.id.iv_minus);
        mCostDiamondEdt = (EditText) findViewById(R.id.tv_cost_wadiamond_count);
        mSeatNameTv = (TextView) findViewById(R.id.tv_seat_title);
        mSubmitBtn = (TextView) findViewById(R.id.tv_order_seat);
        mContentLayout = (LinearLayout) findViewById(R.id.ll_content);

        mPlusBtn.setOnClickListener(this);
        mMinusBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        setOnClickListener(this);

        mUserInfo = mAvLiveActivity.getUserInfo();
    }

    /**
     * A null seatMember is ignored and the earlier seat and type stay. Any other call resets
     * isSubmit to false, even while a request is pending, and puts the cursor after the price
     * text.
     */
    public void setOrdeView(SeatMember seatMember,String mSeatType){
        if(seatMember != null){
            this.mSeatType = mSeatType;
            this.mSeatMember = seatMember;
            this.isSubmit = false;
            mCostDiamondEdt.setText(String.valueOf(mSeatMember.minWadiamond));
            mCostDiamondEdt.setSelection(mCostDiamondEdt.getText().toString().trim().length());
            mSeatNameTv.setText("连麦坐席");
        }
    }


    public void updateOrdeView(OnLineMic onLineMic){
        if(onLineMic != null && getVisibility() != View.GONE){
            SeatMember seatMember = null;
            // Keeps the submit guard while a request is still pending.
            boolean submitting = isSubmit;
            if("single".equals(mSeatType)){//单人
                seatMember = onLineMic.single;
            }

            // Only a changed minimum resets the input. For example, a stored minimum of 100 and a
            // pushed 120 give a toast and an input of 120, while an equal price leaves the user's
            // bid as it is.
            if(seatMember != null && mSeatMember != null && seatMember.minWadiamond != mSeatMember.minWadiamond){
                CommonUtil.showToast(mAvLiveActivity,"当前价格被刷新啦，请修改出价",Toast.LENGTH_SHORT);
                setOrdeView(seatMember,mSeatType);
                // setOrdeView cleared the flag, so it is set back here to keep a pending bid from
                // being sent twice.
                isSubmit = submitting;
            }
        }
    }

    /**
     * Empty text, text that is not a number and values beyond int range all give 0, which then
     * fails the minimum check in submitOrderSeat.
     */
    private int getCurrentWaDiamond(){
        try {
            String waDiamond = mCostDiamondEdt.getText().toString();
            if(StringUtil.isNotNull(waDiamond)){
                return Integer.valueOf(waDiamond);
            }
        }catch (Exception e){
            LogUtil.e(e);
        }
        return 0;
    }

    @Override
    public void showView() {
        super.showView();
        showViewAnim(mContentLayout,getAnimation(R.anim.slide_in_bottom));
    }


    /**
     * Checks run in order: pending request, network, minimum price, then balance. Each failed
     * check returns before any balance change. mSeatMember must have been set by setOrdeView
     * first.
     */
    private void submitOrderSeat(){
        if(isSubmit){
            CommonUtil.showToast(mAvLiveActivity,"正在提交,请稍等",Toast.LENGTH_SHORT);
            return;
        }

        if(!NetworkUtil.isConnected(mAvLiveActivity)){
            CommonUtil.showToast(mAvLiveActivity,mAvLiveActivity.getString(R.string.no_net_error),Toast.LENGTH_SHORT);
            return;
        }
        costDiamondCount = getCurrentWaDiamond();
        if(costDiamondCount < mSeatMember.minWadiamond){
            CommonUtil.showToast(mAvLiveActivity,"出价必须不能少于"+mSeatMember.minWadiamond+"蛙钻",Toast.LENGTH_SHORT);
            return;
        }

        if(costDiamondCount > mUserInfo.payWadiamond){
            //蛙钻不足
            rechargeWaDiamond();
            return;
        }

        if(!isSubmit){
            isSubmit = true;
            // The bid is taken from the local balance before the request, and rollBack adds it
            // back if a failure callback arrives.
            mUserInfo.payWadiamond -= costDiamondCount;

            // Without a current live the request goes out with an empty lsid.
            String lsid = (mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid);
            new UserOnMicTask(mAvLiveActivity.getLiveOnMicHelper(),lsid,mSeatType,getCurrentWaDiamond(), "onMic",this).doActionOnMic();

        }
    }

    /**
     * If mUserInfo is null, only the flag is cleared and no refund is made.
     */
    private void rollBack() {
        isSubmit = false;
        if(mUserInfo != null){
            mUserInfo.payWadiamond += costDiamondCount;
        }
    }

    /**
     * No upper bound is applied, and text that can't be parsed counts as 0, so a press turns it
     * into 1.
     */
    private void addDiamondCost(){
        int costDiamond = getCurrentWaDiamond();
        costDiamond++;
        mCostDiamondEdt.setText(String.valueOf(costDiamond));
    }

    private void minusDiamondCost(){
        int costDiamond = getCurrentWaDiamond();
        costDiamond--;
        // For example, with a minimum of 100 and an input of 100, the new value 99 is below it, so
        // the toast shows and the text stays 100.
        if(costDiamond < mSeatMember.minWadiamond){
            CommonUtil.showToast(mAvLiveActivity,"不能更低啦",Toast.LENGTH_SHORT);
        }else{
            mCostDiamondEdt.setText(String.valueOf(costDiamond));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored once the activity is missing or finishing.
        if(mAvLiveActivity != null && !mAvLiveActivity.isFinishing()){
            if(v == mPlusBtn){
                addDiamondCost();
            }else if(v == mMinusBtn){
                minusDiamondCost();
            }else if(v == mSubmitBtn){
                submitOrderSeat();
            }else if(v == this){
                hideInputSoft(true,mCostDiamondEdt);
            }
        }
    }

    @Override
    public boolean openMic() {
        return false;
    }

    @Override
    public boolean closeMic() {
        return false;
    }

    @Override
    public void onLineMicSuccess(OnLineMic onLineMic, String seatType) {
        // Success clears the pending flag but makes no refund, so the deducted bid stays taken
        // from the local balance.
        isSubmit = false;
        if(mAvLiveActivity != null && mAvLiveActivity.getLiveOnMicHelper() != null && onLineMic != null){
            mAvLiveActivity.getLiveOnMicHelper().onLineMicSuccess(onLineMic,mSeatType);
        }
        hideView();
        CommonUtil.showToast(mAvLiveActivity,"上麦成功",Toast.LENGTH_SHORT);
    }

    @Override
    public void onLineMicFail(String msg, String seatType) {
        // Refunds the deducted bid and frees the guard so the user can bid again.
        rollBack();
        CommonUtil.showToast(mAvLiveActivity,StringUtil.isNull(msg) ? "上麦失败!请重试" : msg,Toast.LENGTH_SHORT);
    }

    @Override
    public void offLineMicSuccess(OnLineMic onLineMic, String seatType) {

    }

    @Override
    public void offLineMicFail(String msg, String seatType) {

    }

    @Override
    public void grapMicSuccess(OnLineMic onLineMic, String seatType) {

    }

    @Override
    public void grapMicFail(String msg, String seatType) {
        // A failed grab is handled just like a failed on-mic request: refund, then a toast with
        // the server message or a default text.
        rollBack();
        CommonUtil.showToast(mAvLiveActivity,StringUtil.isNull(msg) ? "上麦失败!请重试" : msg,Toast.LENGTH_SHORT);
    }

    @Override
    public void onLineMicUpdate(OnLineMic onLineMic) {

    }

    @Override
    public void banMicSuccess(OnLineMic onLineMic, String seatType) {

    }

    @Override
    public void unBanMicSuccess(OnLineMic onLineMic, String seatType) {

    }
}
