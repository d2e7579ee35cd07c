/*
 * Runs the recharge screen for the current session user. It reads the pay type and buy type from
 * the launching intent and lets PayView pick a product. It then creates an order through OrderTask
 * and hands it to PayTask for the chosen channel. WeChat and Alipay outcomes return as local
 * broadcasts, caught by two receivers registered in onCreate and removed in onDestroy. A success
 * or waiting broadcast, or a tap on the error tip, starts CheckOrderTask, which queries the server
 * for the stored order; on confirmed payment it updates cached balances, broadcasts
 * action_pay_success, sets RESULT_OK and finishes.
 */
package com.belvilor.android.vertical_streetdance.pay.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.GuestInfo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.model.WaDeal;
import com.belvilor.android.vertical_streetdance.live.view.PayView;
import com.belvilor.android.vertical_streetdance.pay.content.Order;
import com.belvilor.android.vertical_streetdance.pay.content.PayResultContent;
import com.belvilor.android.vertical_streetdance.pay.task.OrderTask;
import com.belvilor.android.vertical_streetdance.pay.task.PayTask;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.UserBillActivity;
import com.belvilor.android.vertical_streetdance.utils.GuestInfoManager;

public class PayActivity extends BaseActivity implements View.OnClickListener,PayView.OnStartPayListener {

	private PayView mPayView;
	/**
	 * Payment channel. It defaults to "alipay" and is overwritten by each startPay, so
	 * CheckOrderTask sends the channel of the latest attempt as "type".
	 */
	private String mPayType;
	/**
	 * "wacoin" selects the coin title, balance and refer; any other value, including the default
	 * "wadiamond", takes the diamond branch everywhere.
	 */
	private String mBuyType;
	private UserInfo mUserInfo;
	private WxPayReceiver mWxPayReceiver;
	private AliPayReceiver mAliPayReceiver;
	private String mSourceRefer;
	private WaDeal mWaDeal;
	private TextView mPayErrorTipTv;
	/**
	 * Last order created by startPay; CheckOrderTask reads its orderId and requestId, so a check
	 * runs against whichever order was created most recently.
	 */
	private Order mOrder;

	/**
	 * Shortcut that launches with "alipay" and no deal, so onCreate waits for the user to pick a
	 * product instead of paying at once.
	 */
	public static void invoke(Activity activity,String buyType,String sourceRefer,int requestCode) {
		invoke(activity,"alipay",buyType, sourceRefer, requestCode,null);
	}

	/**
	 * The caller gets RESULT_OK through requestCode only after CheckOrderTask confirms payment.
	 */
	public static void invoke(Activity activity,String type,String buyType,String sourceRefer,int requestCode,WaDeal waDeal) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("pay_type", type);
		intent.putExtra("buy_type", buyType);
		intent.putExtra("source_refer", sourceRefer);
		intent.putExtra("waDeal", waDeal);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public String getRefer() {
		// For example, buyType "wacoin" gives "recharge", while "wadiamond" gives
		// "diamond_recharge"; the value feeds analytics, PayView and the bill screen.
		return "wacoin".equals(mBuyType) ? "recharge":"diamond_recharge";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_pay);
		// The user check comes before everything else because initView reads isSidUser and
		// payWadiamond from this object.
		mUserInfo = Session.getInstance().getCurUserInfo();
		if(mUserInfo == null){
			finish();
			return;
		}
		getExtra();
		if(StringUtil.isNull(mBuyType)){
			finish();
			return;
		}
		initView();
		// Receivers are registered before a deal payment can start, so a result broadcast for that
		// payment has a listener.
		registerReceiver();
		mPayView.loadProductData();
		// A deal passed in the intent skips product selection and creates an order immediately
		// with the intent's pay and buy types.
		if(mWaDeal != null){
			startPay(mPayType, mBuyType, mWaDeal);
		}
	}

	/**
	 * 获取参数
	 */
	private void getExtra(){
		mPayType = getIntent().getStringExtra("pay_type");
		mBuyType = getIntent().getStringExtra("buy_type");
		mSourceRefer = getIntent().getStringExtra("source_refer");
		mWaDeal = (WaDeal) getIntent().getSerializableExtra("waDeal");
		// Any data URI on the intent marks the launch as coming from a link, and "pcwv" then
		// overrides whatever source refer was passed.
		Uri uri = getIntent().getData();
		if(uri != null){
			mSourceRefer = "pcwv";
		}
		if(StringUtil.isNull(mPayType)){
			mPayType = "alipay";
		}
		if(StringUtil.isNull(mBuyType)){
			mBuyType = "wadiamond";
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reported on every resume, not just creation, so returning from the payment app logs the
		// page again.
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:"+mSourceRefer,"rseq:"+getReferSeq());
	}

	private void initView(){
		// The bill action only appears for logged-in users; for others it stays in its default
		// state.
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		if (Session.getInstance().isLogined()) {
			mTitleBar.setActionVisible(true);
			mTitleBar.mAction.setText("我的账单");
			mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));
		}
		mPayErrorTipTv = (TextView)findViewById(R.id.tv_pay_error_tip);
		mPayView = (PayView)findViewById(R.id.v_pay);
		mPayView.setPayHuodongTtpView((TextView)findViewById(R.id.tv_pay_huodong_tip));
		mPayView.setRefer(getRefer(), mPayType, mBuyType,mWaDeal != null);
		mPayView.setOnStartPayListener(this);
		mPayErrorTipTv.setOnClickListener(this);
		mTitleBar.mAction.setOnClickListener(this);
		// The balance panel is hidden for sid users and shown for everyone else.
		findViewById(R.id.llayout_user_property).setVisibility(mUserInfo.isSidUser()?View.GONE:View.VISIBLE);
		TextView waCoinCountTv = (TextView)findViewById(R.id.tv_wacoin_count);
		TextView balanceTv = (TextView)findViewById(R.id.tv_balance);
		if("wacoin".equals(mBuyType)){
			mTitleBar.mTitleContent.setText("蛙币充值");
			// The coin balance comes from shared prefs under "sp_total_wacoin", the same key
			// CheckOrderTask writes after a confirmed payment, whereas the diamond balance is read
			// from the session user object.
			waCoinCountTv.setText(String.valueOf(PrefsUtil.getCommonIntPrefs("sp_total_wacoin", 0)));
			balanceTv.setText("账户余额(蛙币)");
		}else{
			mTitleBar.mTitleContent.setText("蛙钻充值");
			waCoinCountTv.setText(String.valueOf(mUserInfo.payWadiamond));
			balanceTv.setText("账户余额(蛙钻)");
		}
	}

	/**
	 * Both receivers use LocalBroadcastManager, so only broadcasts sent inside this process reach
	 * them.
	 */
	private void registerReceiver(){
		mWxPayReceiver = new WxPayReceiver();
		IntentFilter wxPayFilter = new IntentFilter();
		wxPayFilter.addAction("action_wx_pay_success");
		wxPayFilter.addAction("action_wx_pay_fail");
		wxPayFilter.addAction("action_wx_pay_cancel");
		LocalBroadcastManager.getInstance(this).registerReceiver(mWxPayReceiver, wxPayFilter);

		mAliPayReceiver = new AliPayReceiver();
		IntentFilter aliPayFilter = new IntentFilter();
		aliPayFilter.addAction("action_alipay_success");
		aliPayFilter.addAction("action_alipay_fail");
		aliPayFilter.addAction("action_alipay_cancel");
		aliPayFilter.addAction("action_alipay_waiting");
		LocalBroadcastManager.getInstance(this).registerReceiver(mAliPayReceiver, aliPayFilter);
	}

	private void unRegisterReceiver(){
		// Null checks matter because onCreate can finish before registerReceiver runs, leaving
		// both receivers unset when onDestroy fires.
		if(mWxPayReceiver != null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mWxPayReceiver);
		}
		if(mAliPayReceiver != null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mAliPayReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}

	@Override
	public void onClick(View v) {
		if(v == mTitleBar.mAction){
			UserBillActivity.invoke(this, getRefer());
		}else if(v == mPayErrorTipTv){
			// Tapping the red error tip re-queries the last order, which is how the user retries
			// after a delayed credit.
			new CheckOrderTask().start(PayResultContent.class);
		}
	}

	@Override
	public void startPay(final String payType, String buyType, WaDeal waDeal) {
		// Stored before the order is created so a later check reports the same channel the order
		// was paid with.
		mPayType = payType;
		// Only the success callback is handled here; the order reaches PayTask solely through
		// createOrderSuc.
		new OrderTask().createOrder(this, payType, buyType, waDeal, new OrderTask.OnCreateOrderListener() {
			
			@Override
			public void createOrderSuc(Order order) {
				// Saved before PayTask starts so a result broadcast arriving later finds the order
				// to verify.
				mOrder = order;
				new PayTask().startPay(mContext, payType, order);
			}
		});
	}

	private class CheckOrderTask extends GsonRequestWrapper<PayResultContent> {

		/**
		 * Stays null when the activity is already finishing at pre-execute, which is why every
		 * callback checks it before dismissing.
		 */
		ProgressDialog mProgressDialog;
		@Override
		protected void onPreExecute() {
			if (!PayActivity.this.isFinishing()) {
				mProgressDialog = MProgressDialog.dialog(mContext, "正在查询支付结果...");
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
			}
			super.onPreExecute();
		}

		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().CHECK_PAY_RESULT;
		}

		@Override
		protected ArrayMap<String, String> getPostParams() {
			ArrayMap<String, String> params = PostParams.getPostParams();
			// Depends on mOrder having been set by a prior startPay.
			params.put("orderId", mOrder.orderId);
			params.put("requestId", mOrder.requestId);
			params.put("type", mPayType);
			return params;
		}

		@Override
		public void start(Class<PayResultContent> responseType) {
			super.start(Request.Method.POST, responseType);
		}

		@Override
		protected int getTimeOutMs() {
			// Twenty seconds, giving the payment server time to settle before the request gives
			// up.
			return 20000;
		}

		@Override
		protected void onAuthFailure(int httpCode) {
			// An auth failure is treated the same as a network error: the retry tip is shown and
			// the user is told the credit is delayed.
			if(mProgressDialog != null && !PayActivity.this.isFinishing()){
				mProgressDialog.dismiss();
			}
			mPayErrorTipTv.setVisibility(View.VISIBLE);
			CommonUtil.showToast(mContext, "支付成功,但到账有延时,请点击上方红色区域重试", 1);
		}

		@Override
		protected void onError(int httpCode, VolleyError error) {
			if(mProgressDialog != null && !PayActivity.this.isFinishing()){
				mProgressDialog.dismiss();
			}
			mPayErrorTipTv.setVisibility(View.VISIBLE);
			CommonUtil.showToast(mContext, "支付成功,但到账有延时,请点击上方红色区域重试", 1);
		}

		@Override
		protected void onSuccess(PayResultContent response) {
			if(mProgressDialog != null && !PayActivity.this.isFinishing()){
				mProgressDialog.dismiss();
			}
			// A null response or paySuccess false also leads to the retry tip rather than closing
			// the screen.
			if(response != null && response.paySuccess){
				mPayErrorTipTv.setVisibility(View.GONE);
				// Guests get their balances updated on the in-memory guest info; logged-in users
				// get coins saved to prefs, diamonds written into the user object and the level
				// refreshed.
				if(!Session.getInstance().isLogined()){
					GuestInfo tourist = GuestInfoManager.getInstance().getGuestInfo();
					if(tourist != null){
						tourist.wacoin = response.waCoinCount;
						tourist.wadiamond = response.wadiamond;
					}
				}else{
					PrefsUtil.saveCommonIntPrefs("sp_total_wacoin", response.waCoinCount);
					mUserInfo.payWadiamond = response.wadiamond;
					Session.getInstance().updateUserLevel(response.level);
				}
				if("wacoin".equals(mBuyType)){
					CommonUtil.showToast(mContext, "恭喜您，蛙币已经充值到你的账户", Toast.LENGTH_SHORT);
				}else{
					CommonUtil.showToast(mContext, "恭喜您，蛙钻已经充值到你的账户", Toast.LENGTH_SHORT);
				}
				Intent intent = new Intent("action_pay_success");
				// Sent through the application context so other screens listening for
				// action_pay_success can refresh even as this one finishes.
				LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
				setResult(Activity.RESULT_OK);
				finish();
			}else{
				mPayErrorTipTv.setVisibility(View.VISIBLE);
				CommonUtil.showToast(mContext, "支付成功,但到账有延时,请点击上方红色区域重试", 1);
			}
		}

	}

	/**
	 * 支付结果广播接收器
	 */
	private class WxPayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("------wxpay intent action = " + intent.getAction());
			// Only intents whose package is explicitly set to this app's package name are handled;
			// an intent with no package is ignored.
			if(mContext.getPackageName().equals(intent.getPackage())){
				if ("action_wx_pay_success".equals(intent.getAction())) {
					// A success broadcast does not credit anything itself; the server check
					// decides what balance to show.
					new CheckOrderTask().start(PayResultContent.class);
					mUserInfo.havePay = true;
				} else if ("action_wx_pay_cancel".equals(intent.getAction())) {
					CommonUtil.showToast(mContext, "您取消支付了!" , Toast.LENGTH_SHORT);
				} else if ("action_wx_pay_fail".equals(intent.getAction())) {
					CommonUtil.showToast(mContext, "支付失败!" , Toast.LENGTH_SHORT);
				} else {
					CommonUtil.showToast(mContext, "支付失败，请检查你的网络设置!" , Toast.LENGTH_SHORT);
				}
			}
		}
	}

	private class AliPayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("------alipay intent action = " + intent.getAction());
			// Same package guard as the WeChat receiver.
			if(mContext.getPackageName().equals(intent.getPackage())){
				if ("action_alipay_success".equals(intent.getAction())) {
					new CheckOrderTask().start(PayResultContent.class);
					mUserInfo.havePay = true;
				}else if ("action_alipay_cancel".equals(intent.getAction())) {
					CommonUtil.showToast(mContext, "您取消了支付!" , Toast.LENGTH_SHORT);
				} else if ("action_alipay_fail".equals(intent.getAction())) {
					CommonUtil.showToast(mContext, "支付失败!" , Toast.LENGTH_SHORT);
				} else if ("action_alipay_waiting".equals(intent.getAction())){
					CommonUtil.showToast(mContext, "正在验证支付结果" , Toast.LENGTH_SHORT);
					// Unlike cancel or fail, a waiting result still queries the server, since the
					// payment may have completed without the app being told yet.
					new CheckOrderTask().start(PayResultContent.class);
				} else{
					CommonUtil.showToast(mContext, "支付失败，请检查你的网络设置!" , Toast.LENGTH_SHORT);
				}
			}
		}
	}
}
