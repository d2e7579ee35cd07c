/*
 * A live-room dialog in which the user bids diamonds to grab a mic seat. The context must be an
 * AvLiveActivity; the dialog gets the activity's LiveOnMicHelper from it. setSeatMember must run
 * before the dialog is used, because it seeds the bid with the seat minimum that the minus button
 * and submit both check. The plus and minus buttons change the bid in the edit text. Submit checks
 * the network, the minimum and the user's balance, then starts a UserOnMicTask with this dialog as
 * the listener. The grab callbacks clear the pending flag, pass the result on to the helper, and
 * then close the dialog or roll back.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.helper.LiveOnMicHelper;
import com.belvilor.android.vertical_streetdance.live.liveinterface.OnLineMicListener;
import com.belvilor.android.vertical_streetdance.live.model.OnLineMic;
import com.belvilor.android.vertical_streetdance.live.model.SeatMember;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.task.UserOnMicTask;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveExistDialog;
import com.belvilor.android.vertical_streetdance.pay.ui.PayActivity;

public class CommonGrapDialog extends Dialog implements View.OnClickListener,OnLineMicListener{

	private TextView mTitleTv;
	private TextView mMsgTv;
	private TextView mPositiveTv;
	private TextView mCancelTv;
	private ImageView mMinusBtn;
	private ImageView mPlusBtn;
	private EditText mCostDiamondEdt;
	private String mTitle;
	private String mMessage;
	private AvLiveActivity mAvLiveActivity;
	/**
	 * The bid read at the last submit; rollBack adds this amount to the user's payWadiamond.
	 */
	private int costDiamondCount;
	private String mSeatType;
	private SeatMember mSeatMember;//座位信息
	private LiveExistDialog mPayDialog;
	private LiveOnMicHelper mLiveOnLineHelper;
	/**
	 * Set when a grab task starts and cleared by setSeatMember, both grab callbacks and rollBack.
	 * While it is set, further taps on submit start no second task.
	 */
	private boolean isSubmit;
	public CommonGrapDialog(Context context) {
		super(context, R.style.dialog_style);
		init(context);
	}

	public CommonGrapDialog(Context context, int theme) {
		super(context, R.style.dialog_style);
		init(context);
	}

	private void init(Context context) {
		// The cast throws ClassCastException if the dialog is created with any context other than
		// AvLiveActivity.
		this.mAvLiveActivity = (AvLiveActivity) context;
		mLiveOnLineHelper = mAvLiveActivity.getLiveOnMicHelper();
		setContentView(R.layout.layer_common_grap_dialog);
		
		mTitleTv = (TextView)findViewById(R.id.tv_title);
		mMsgTv = (TextView)findViewById(R.id.tv_msg);
		mPositiveTv = (TextView)findViewById(R.id.tv_grap_true);
		mCancelTv = (TextView)findViewById(R.id.tv_grap_cancel);
		mPlusBtn = (ImageView)findViewById(R.id.iv_plus);
		mMinusBtn = (ImageView)findViewById(R.id.iv_minus);
		mCostDiamondEdt = (EditText) findViewById(R.id.tv_cost_wadiamond_count);
		
		mCancelTv.setOnClickListener(this);
		mPositiveTv.setOnClickListener(this);
		mPlusBtn.setOnClickListener(this);
		mMinusBtn.setOnClickListener(this);
		
		setCanceledOnTouchOutside(true);
		
	}
	
	public void setSeatMember(SeatMember seatMember){
		this.mSeatMember = seatMember;
		isSubmit = false;
		// Seeds the bid with the seat minimum and puts the cursor at the end; for example,
		// minWadiamond 10 gives "10" with the selection at 2.
		mCostDiamondEdt.setText(String.valueOf(seatMember.minWadiamond));
		mCostDiamondEdt.setSelection(mCostDiamondEdt.getText().toString().length());
	}
	
	public void setSeatType(String seatType){
		this.mSeatType = seatType;
	}
	
	public void setTitle(String title){
		this.mTitle = title;
	}
	
	public void setMessage(String message){
		this.mMessage = message;
	}
	
	/**
	 * Only the message is applied here; the title view keeps whatever the layout holds.
	 */
	public void showDialog(){
		
		if(StringUtil.isNull(mMessage)){
			mMsgTv.setVisibility(View.GONE);
		}else{
			mMsgTv.setVisibility(View.VISIBLE);
			mMsgTv.setText(mMessage);
		}

		if(mAvLiveActivity != null && !mAvLiveActivity.isFinishing()){
			show();
		}
	}
	
	/**
	 * 回滚预支付数据
	 */
	private void rollBack(){
		isSubmit = false;
		if(mAvLiveActivity.getUserInfo() != null){
			// When user info is present, adds the last bid back to the user's diamond balance.
			mAvLiveActivity.getUserInfo().payWadiamond += costDiamondCount;
		}
	}
	
	/**
	 * Returns the typed bid, or 0 for an empty field. Text that is not an int, such as "abc" or a
	 * value beyond int range, throws inside valueOf; the exception is logged and the method also
	 * returns 0.
	 */
	private int getCurrentWaDiamond(){
		try {
			String waDiamond = mCostDiamondEdt.getText().toString();
			if(StringUtil.isNotNull(waDiamond)){
				return Integer.valueOf(waDiamond);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return 0;
	}
	
	private void addDiamondCost(){
		// No upper bound is applied here; an empty field becomes 1.
		int costDiamond = getCurrentWaDiamond();
		costDiamond +=1;
		mCostDiamondEdt.setText(String.valueOf(costDiamond));
	}
	
	private void minusDiamondCost(){
		int costDiamond = getCurrentWaDiamond();
		costDiamond -=1;
		// For example, with a minimum of 10, a field of "10" would become 9, so a toast appears
		// and the field stays "10"; a field of "11" becomes "10".
		if(costDiamond < mSeatMember.minWadiamond){
			CommonUtil.showToast(mAvLiveActivity,"不能更低啦",Toast.LENGTH_SHORT);
		}else{
			mCostDiamondEdt.setText(String.valueOf(costDiamond));
		}
	}
	
	private void submitSeatPrice(){
		if(!NetworkUtil.isConnected(mAvLiveActivity)){
			CommonUtil.showToast(mAvLiveActivity, mAvLiveActivity.getString(R.string.no_net_error), Toast.LENGTH_SHORT);
		}else{
			//调用上麦接口
			costDiamondCount = getCurrentWaDiamond();
			// Checks run in a fixed order: below the minimum shows a toast; above the known
			// balance opens the recharge prompt; otherwise the task starts. For example, with min
			// 10, balance 5 and a bid of 12, the recharge prompt opens. The balance check is
			// skipped when user info is null.
			if(costDiamondCount < mSeatMember.minWadiamond){
				CommonUtil.showToast(mAvLiveActivity,"出价必须不能少于" + mSeatMember.minWadiamond + "蛙钻",Toast.LENGTH_SHORT);
			}else if(mAvLiveActivity.getUserInfo() != null && costDiamondCount > mAvLiveActivity.getUserInfo().payWadiamond){
				rechargeWaDiamond();
			}else{
				if(!isSubmit){
					isSubmit = true;
					String liveSid = (mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid);
					// Sends the field's current bid with the "grapMic" action; this dialog
					// receives the grabMicSuccess or grapMicFail callback.
					new UserOnMicTask(mLiveOnLineHelper,liveSid,mSeatType,getCurrentWaDiamond(),"grapMic", this).doActionOnMic();				
				}
			}
		}
	}
	
	private void rechargeWaDiamond(){
		// The pay dialog is created once and reused; if it is already showing, it is dismissed
		// before being shown again with the new content.
		if(mPayDialog == null){
			mPayDialog = new LiveExistDialog(mAvLiveActivity);
		}else if(mPayDialog.isShowing()){
			mPayDialog.dismiss();
		}
		Analytics.getInstance().event("chipps","refer:recharge_dia_mic","source:"+mAvLiveActivity.getSourceRefer());
		mPayDialog.showDialog(-1, "蛙钻不足，是否去充值?", "去充值", "暂不充值", new LiveExistDialog.LiveDialogListener() {
			
			@Override
			public void posListener() {
				if(mAvLiveActivity != null && !mAvLiveActivity.isFinishing()){
					mPayDialog.dismiss();
				}
				// Opens the diamond recharge screen with the activity's refer plus "_top" and
				// request code 138, then logs the button click.
				PayActivity.invoke(mAvLiveActivity, "wadiamond", mAvLiveActivity.getRefer() + "_top",138);
				Analytics.getInstance().event("btncli", "refer:recharge_dia_mic","type:"+"recharge","source:"+mAvLiveActivity.getSourceRefer());
			}
			
			@Override
			public void cancleListener() {
				if(mAvLiveActivity != null && !mAvLiveActivity.isFinishing()){
					mPayDialog.dismiss();
				}
			}
			
		});
	}
	
	private void dissmissDialog(){
		if(mAvLiveActivity != null && !mAvLiveActivity.isFinishing()){
			dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		if(view == mPositiveTv){
			submitSeatPrice();//上麦（抢麦）
		}else if(view == mCancelTv){
			dissmissDialog();//取消
		}else if(view == mPlusBtn){
			addDiamondCost();//增加蛙钻数
		}else if(view == mMinusBtn){
			minusDiamondCost();//减少蛙钻数
		}
	}

	/**
	 * Only the grab results matter to this dialog; the other OnLineMicListener callbacks are left
	 * empty.
	 */
	@Override
	public void onLineMicSuccess(OnLineMic onLineMic,String seatType) {}

	@Override
	public void onLineMicFail(String msg,String seatType) {}

	@Override
	public void offLineMicSuccess(OnLineMic onLineMic,String seatType) {}

	@Override
	public void offLineMicFail(String msg,String seatType) {}

	@Override
	public void grapMicSuccess(OnLineMic onLineMic,String seatType) {
		// Clearing the flag first lets the user bid again. The helper then updates the seat state,
		// and the dialog closes if the activity is still alive.
		isSubmit = false;
		if(mLiveOnLineHelper != null){
			mLiveOnLineHelper.grapMicSuccess(onLineMic,seatType);
		}
		dissmissDialog();
		CommonUtil.showToast(mAvLiveActivity,"抢麦成功",Toast.LENGTH_SHORT);
	}

	@Override
	public void grapMicFail(String msg,String seatType) {
		isSubmit = false;
		if(mLiveOnLineHelper != null){
			mLiveOnLineHelper.grapMicFail(msg,seatType);
		}
		// Gives back the last bid, then shows a fixed retry toast when msg is non-empty and an
		// empty toast otherwise.
		rollBack();
		CommonUtil.showToast(mAvLiveActivity, StringUtil.isNull(msg) ? "" : "抢麦失败,请稍后重试",Toast.LENGTH_SHORT);
	}

	@Override
	public void banMicSuccess(OnLineMic onLineMic,String seatType) {}

	@Override
	public void unBanMicSuccess(OnLineMic onLineMic,String seatType) {}

	@Override
	public void onLineMicUpdate(OnLineMic onLineMic) {}

	/**
	 * Neither mic toggle is handled here; both report false.
	 */
	@Override
	public boolean closeMic() {
		return false;
	}

	@Override
	public boolean openMic() {
		return false;
	}

}
