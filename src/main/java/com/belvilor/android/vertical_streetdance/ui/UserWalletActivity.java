/*
 * Shows the signed-in user's wallet: diamond and coin balances, income, gift ticket count, and
 * entries for recharge, exchange, cash-out, the bill and several web pages. onCreate reads the
 * launch extras, looks up and wires the views, then fetches the wallet from the server. onResume
 * first paints balances from the session user and a cached preference; a successful fetch then
 * overwrites the views and refreshes that cache and the session user. Every click goes through one
 * onClick that dispatches by view identity to pay or exchange activities, a cash-info request, or
 * a web page described by a Message. mIncomeWadiamond is set only by the fetch and gates the
 * exchange button.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CashInfoContent;
import com.belvilor.android.vertical_streetdance.content.WalletContent;
import com.belvilor.android.vertical_streetdance.pay.ui.PayActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;

/**
 * Implements OnClickListener itself so every clickable view wired in initView shares the single
 * onClick dispatcher.
 */
public class UserWalletActivity extends BaseActivity implements OnClickListener{

	private TextView mWacoinRechargeTv,mUserHaseDiamondTv;
	private TextView mUserHaseWacoinTv,mWadiamondRechargeTv;
	private TextView mUserIncomeDiamondTv,mUserIncomeWacoinTv;
	private TextView mDiamondCashTv;

	private LinearLayout mDiamondRechargeLayout;
	private RelativeLayout mIncomeWacoinRlayout;
	private RelativeLayout mTalentRecruitRlayout;
	private LinearLayout mTalentIncomeLayout;
	private LinearLayout mTalentSignCenterLayout;
	private RelativeLayout mGiftTicketLayout;
	private TextView mGiftTicketCountTv;
	private LinearLayout mMonthDiamondLayout;

	private ProgressDialog mPreDialog;
	private CommonDialog mCashInfoDialog;
	private LoadStatusView mStatusView;

	/**
	 * Analytics source passed in by the caller; initExtra may set it to null when the extra is
	 * absent, which onResume tolerates by sending an empty string.
	 */
	private String mSourceRefer = "";
	/**
	 * Income diamonds from the last successful wallet fetch; it stays 0 until then, so the
	 * exchange button refuses before data arrives.
	 */
	private long mIncomeWadiamond;

	/**
	 * Starts the wallet screen, carrying the caller's refer string under the "sourceRefer" extra
	 * that initExtra reads back.
	 */
	public static void invoke(Activity activity, String sourceRefer) {
		Intent intent = new Intent(activity, UserWalletActivity.class);
		intent.putExtra("sourceRefer", sourceRefer);
		activity.startActivity(intent);
	}

	@Override
	public String getRefer() {
		return "mywallet";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_user_wallet);
		// initExtra must run before anything reads mSourceRefer, and initView before loadData,
		// since the request callbacks write to the views it looks up.
		initExtra();
		initView();
		loadData();
	}

	private void initView(){
		mTitleBar.mTitleContent.setText("我的钱包");
		mTitleBar.mAction.setVisibility(View.VISIBLE);
		mTitleBar.mAction.setText("我的账单");
		mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mStatusView = (LoadStatusView)findViewById(R.id.lsv_context);
		mDiamondRechargeLayout = (LinearLayout)findViewById(R.id.ll_diamond_recharge);
		mUserHaseDiamondTv = (TextView)findViewById(R.id.tv_user_has_diamond);
		mUserIncomeDiamondTv = (TextView)findViewById(R.id.tv_income_wadiamond);
		mDiamondCashTv = (TextView)findViewById(R.id.tv_diamond_cash);
		mWadiamondRechargeTv = (TextView)findViewById(R.id.tv_diamond_recharge);
		mUserHaseWacoinTv = (TextView)findViewById(R.id.tv_has_wacoin);
		mUserIncomeWacoinTv = (TextView)findViewById(R.id.tv_income_wacoin);
		mWacoinRechargeTv = (TextView)findViewById(R.id.tv_wacoin_recharge);
		mIncomeWacoinRlayout = (RelativeLayout)findViewById(R.id.rl_income_wacoin);
		mTalentRecruitRlayout = (RelativeLayout)findViewById(R.id.rl_talent_recruit);
		mTalentIncomeLayout = (LinearLayout)findViewById(R.id.ll_talent_income);
		mTalentSignCenterLayout = (LinearLayout)findViewById(R.id.ll_talent_sign_center);
		mGiftTicketLayout = (RelativeLayout)findViewById(R.id.rl_user_gift_ticket);
		mGiftTicketCountTv = (TextView)findViewById(R.id.tv_gift_ticket_count);
		mMonthDiamondLayout = (LinearLayout)findViewById(R.id.ll_month_diamond);

		// The talent income and sign center entries are shown only when their preference flags are
		// true; both default to hidden.
		if(PrefsUtil.getCommonBooleanPrefs("flag_show_talent_income", false)){
			mTalentIncomeLayout.setVisibility(View.VISIBLE);
		}else{
			mTalentIncomeLayout.setVisibility(View.GONE);
		}

		if(PrefsUtil.getCommonBooleanPrefs("flag_show_sign_center", false)){
			mTalentSignCenterLayout.setVisibility(View.VISIBLE);
		}else{
			mTalentSignCenterLayout.setVisibility(View.GONE);
		}

		mTitleBar.mAction.setOnClickListener(this);
		mIncomeWacoinRlayout.setOnClickListener(this);
		mWacoinRechargeTv.setOnClickListener(this);
		mWadiamondRechargeTv.setOnClickListener(this);
		mDiamondRechargeLayout.setOnClickListener(this);
		mDiamondCashTv.setOnClickListener(this);
		mTalentRecruitRlayout.setOnClickListener(this);
		mTalentIncomeLayout.setOnClickListener(this);
		mTalentSignCenterLayout.setOnClickListener(this);
		mGiftTicketLayout.setOnClickListener(this);
		mMonthDiamondLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports a page start on each resume; a null or empty source is sent as a bare "source:".
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + (StringUtil.isNotNull(mSourceRefer) ? mSourceRefer : ""),
				"rseq:" + getReferSeq());
		try {
			// Shows cached balances at once: diamonds from the session user and coins from the
			// "sp_total_wacoin" preference that loadData writes, so values from the last
			// successful fetch appear before the new one returns. A session exception is logged
			// and the views keep their text.
			UserInfo userInfo = Session.getInstance().getUserInfo();
			if(userInfo != null){
				mUserHaseDiamondTv.setText(String.valueOf(userInfo.payWadiamond));
				mUserHaseWacoinTv.setText(String.valueOf(PrefsUtil.getCommonIntPrefs("sp_total_wacoin", 0)));
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	private void initExtra(){
		Intent intent = getIntent();
		if (null != intent) {
			mSourceRefer = intent.getStringExtra("sourceRefer");
			Uri uri = intent.getData();
			// Any data URI on the launch intent overrides the extra with "my_rank", whatever the
			// URI holds.
			if(uri != null){
				mSourceRefer = "my_rank";
			}
		}
	}

	/**
	 * Creates the non-cancelable progress dialog once and re-shows the same instance on later cash
	 * checks.
	 */
	private void showPreDialog(){
		if(mPreDialog == null){
			mPreDialog = ProgressDialog.show(UserWalletActivity.this, null, "正在获取提现信息...", false, false);
		}else{
			mPreDialog.show();
		}
	}

	private void hidPreDialog(){
		// Skips dismissal while the activity is finishing; a null dialog means it was never shown.
		if(mPreDialog != null && !isFinishing()){
			mPreDialog.dismiss();
		}
	}

	/**
	 * get cash info
	 */
	private void checkDiamondCash(){
		// Offline: toast and return before the progress dialog is shown, so nothing needs hiding.
		if(!NetworkUtil.isConnected(this)){
			CommonUtil.showToast(this, getString(R.string.no_net_error),Toast.LENGTH_SHORT);
			return;
		}
		showPreDialog();
		new GsonRequestWrapper<CashInfoContent>(){

			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().DIAMOND_CASH_INFO);
			}

			@Override
			protected void onAuthFailure(int errorType) {
				// Both failure callbacks hide the progress dialog first, so it does not stay up
				// after a failed request.
				hidPreDialog();
				CommonUtil.showToast(UserWalletActivity.this, "获取信息失败，请稍后重试", Toast.LENGTH_SHORT);
			}

			@Override
			protected void onError(int errorType, VolleyError error) {
				hidPreDialog();
				CommonUtil.showToast(UserWalletActivity.this, "获取信息失败，请稍后重试", Toast.LENGTH_SHORT);
			}

			@Override
			protected void onSuccess(CashInfoContent response) {
				hidPreDialog();
				// Cash-out proceeds only when the server reports success and a non-empty real
				// name; success with an empty realName still shows the blocking dialog with the
				// server's msg, while a null response gets the generic failure toast.
				if(response == null){
					CommonUtil.showToast(UserWalletActivity.this, "获取信息失败，请稍后重试", Toast.LENGTH_SHORT);
				}else if(!response.success || StringUtil.isNull(response.realName)){
					showCashInfoDialog("无法提现", response.msg);
				}else{
					UserDiamondCashActivity.invoke(UserWalletActivity.this, response, getRefer());
				}
			}
		}.start(CashInfoContent.class);
	}

	private void showCashInfoDialog(String title, String msg){
		// The dialog is built once and reused; title and message are replaced on each call.
		if(mCashInfoDialog == null){
			mCashInfoDialog = new CommonDialog(this);
		}
		mCashInfoDialog.setTitle(title);
		mCashInfoDialog.setMessage(msg);
		mCashInfoDialog.showDialog();
		// The positive listener is set again after showDialog on every call, replacing the
		// previous one; its empty label is passed as given.
		mCashInfoDialog.setPositiveListener("", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismiss only while the activity is still alive.
				if(!isFinishing()){
					mCashInfoDialog.dismiss();
				}
			}
		});
	}

	private void loadData(){
		// Offline: toast and return before the request starts, so onPreExecute never puts the
		// status view into loading.
		if(!NetworkUtil.isConnected(this)){
			CommonUtil.showToast(this, getString(R.string.net_error),Toast.LENGTH_SHORT);
			return;
		}
		// onPreExecute puts the status view into its loading state before the request is sent.
		new GsonRequestWrapper<WalletContent>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
			}

			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GET_USER_WALLET);
			}

			@Override
			protected void onAuthFailure(int errorType) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
				CommonUtil.showToast(UserWalletActivity.this, "数据获取失败,请稍后重试", Toast.LENGTH_SHORT);
			}

			@Override
			protected void onError(int errorType, VolleyError error) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
				CommonUtil.showToast(UserWalletActivity.this, "数据获取失败,请稍后重试", Toast.LENGTH_SHORT);
			}

			@Override
			protected void onSuccess(WalletContent response) {
				// The status view is set to completion on success, error and auth failure alike, so the
				// loading state set in onPreExecute always ends whatever the outcome.
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
				// Only a non-null response with success set updates the views; otherwise the
				// cached values from onResume stay and a toast is shown.
				if(response != null && response.success){
					mUserHaseDiamondTv.setText(String.valueOf(response.payWadiamond));
					mUserHaseWacoinTv.setText(String.valueOf(response.payWacoin));
					mUserIncomeDiamondTv.setText(String.valueOf(response.incomeWadiamond));
					mUserIncomeWacoinTv.setText(String.valueOf(response.incomeWacoin));
					// The ticket count fills the first positional placeholder of the format
					// string.
					mGiftTicketCountTv.setText(String.format("剩余%1$s张", response.ticketNum));

					mIncomeWadiamond = response.incomeWadiamond;

					// Caches coins and updates the session user's diamond count so the next
					// onResume shows these values without waiting for the network.
					PrefsUtil.saveCommonIntPrefs("sp_total_wacoin", (int)response.payWacoin);
					try {
						UserInfo userInfo = Session.getInstance().getUserInfo();
						if(userInfo != null){
							userInfo.payWadiamond = response.payWadiamond;
						}
					} catch (Exception e) {
						LogUtil.e(e);
					}
				}else{
					CommonUtil.showToast(UserWalletActivity.this, "数据获取失败,请稍后重试", Toast.LENGTH_SHORT);
				}
			}
		}.start(WalletContent.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled: request code 140 reads an int "diamod_count" extra and 146
		// a long "income_diamond" extra, each defaulting to 0 when missing. Only the income view
		// changes; mIncomeWadiamond keeps the fetched value.
		if(Activity.RESULT_OK == resultCode){
			if(140 == requestCode){
				if(data != null){
					int count = data.getIntExtra("diamod_count", 0);
					mUserIncomeDiamondTv.setText(String.valueOf(count));
				}
			}else if(146 == requestCode){
				if(data != null){
					long incomeDiamond = data.getLongExtra("income_diamond", 0);
					mUserIncomeDiamondTv.setText(String.valueOf(incomeDiamond));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatch by identity comparison; both recharge targets open PayActivity with request
		// code 139 and differ only in the type string.
		if(v == mTitleBar.mAction){
			UserBillActivity.invoke(this, getRefer());
		}else if(v == mWacoinRechargeTv){
			PayActivity.invoke(this, "wacoin", getRefer(), 139);
		}else if(v == mDiamondRechargeLayout){
			PayActivity.invoke(this, "wadiamond", getRefer(), 139);
		}else if(v == mDiamondCashTv){
			checkDiamondCash();
		}else if(v == mIncomeWacoinRlayout){
			gotoWacoinList();
		}else if(v == mTalentRecruitRlayout){
			gotoTalentRecruit();
		}else if(v == mTalentIncomeLayout){
			gotoTalentIncome();
		}else if(v == mTalentSignCenterLayout){
			gotoTalentCenter();
		}else if(v == mGiftTicketLayout){
			gotoGiftTicket();
		}else if(v == mWadiamondRechargeTv){
			// Exchange opens only when the last fetch reported positive income diamonds; before
			// any successful fetch the value is 0 and the toast is shown.
			if(mIncomeWadiamond <= 0){
				CommonUtil.showToast(mContext, "还未获得收益蛙钻,无法兑换", Toast.LENGTH_SHORT);
			}else{
				WaDiamondExchangeActivity.invoke(mContext, getRefer());
			}
		}else if(v == mMonthDiamondLayout){
			gotoMonthDiamond();
		}
	}

	/**
	 * go to month diamond.
	 */
	private void gotoMonthDiamond(){
		// The web page helpers share one pattern: no current user or a sid user returns silently;
		// otherwise a Message with the page URL, title, its own refer, this screen as source and
		// "uid!" plus the uid as info opens CommonWebviewActivity. Exceptions are logged.
		try {
			UserInfo userInfo = Session.getInstance().getCurUserInfo();
			if(userInfo == null || userInfo.isSidUser()){
				return;
			}
			Message msg = new Message();
			msg.url = WaquAPI.getInstance().MONTH_DIAMOND_URL;
			msg.title = "收益蛙钻";
			msg.refer = "month_diamond";
			msg.source = getRefer();
			msg.info = "uid!"+ userInfo.uid;
			CommonWebviewActivity.invoke(this, msg);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * go to talent recruit.
	 */
	private void gotoTalentRecruit(){
		// Same steps as gotoMonthDiamond, with the talent recruit URL, title and refer.
		try {
			UserInfo userInfo = Session.getInstance().getCurUserInfo();
			if(userInfo == null || userInfo.isSidUser()){
				return;
			}
			Message msg = new Message();
			msg.url = WaquAPI.getInstance().LIVE_TALENT_RECRUIT;
			msg.title = "星探收益";
			msg.refer = "tagent_recruit";
			msg.source = getRefer();
			msg.info = "uid!"+ userInfo.uid;
			CommonWebviewActivity.invoke(this, msg);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * go to talent income.
	 */
	private void gotoTalentIncome(){
		// Same steps as gotoMonthDiamond, with the talent income URL, title and refer.
		try {
			UserInfo userInfo = Session.getInstance().getCurUserInfo();
			if(userInfo == null || userInfo.isSidUser()){
				return;
			}
			Message msg = new Message();
			msg.url = WaquAPI.getInstance().LIVE_TALENT_INCOME;
			msg.title = "经纪人收益";
			msg.refer = "tagent_income";
			msg.source = getRefer();
			msg.info = "uid!"+ userInfo.uid;
			CommonWebviewActivity.invoke(this, msg);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * go to talent center.
	 */
	private void gotoTalentCenter(){
		// Same steps as gotoMonthDiamond, with the sign center URL, title and refer.
		try {
			UserInfo userInfo = Session.getInstance().getCurUserInfo();
			if(userInfo == null || userInfo.isSidUser()){
				return;
			}
			Message msg = new Message();
			msg.url = WaquAPI.getInstance().LIVE_TALENT_SIGN_CENTER;
			msg.title = "签约中心";
			msg.refer = "tagent_sign_center";
			msg.source = getRefer();
			msg.info = "uid!"+ userInfo.uid;
			CommonWebviewActivity.invoke(this, msg);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}


	/**
	 * Follows the shared page pattern; unlike the coin list, a missing or sid user gets no login
	 * prompt.
	 */
	private void gotoGiftTicket(){
		try {
			UserInfo userInfo = Session.getInstance().getCurUserInfo();
			if(userInfo == null || userInfo.isSidUser()){
				return;
			}
			Message wqMsg = new Message();
			wqMsg.title = "我的礼物券";
			wqMsg.url = WaquAPI.getInstance().LIVE_GIFT_TICKET;
			wqMsg.refer = "gift_ticket";
			wqMsg.source = getRefer();
			wqMsg.info = "uid!"+ userInfo.uid;
			CommonWebviewActivity.invoke(this, wqMsg);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}


	private void gotoWacoinList(){
		try {
			// Unlike the other page helpers, a missing or sid user is sent to the login screen
			// with refer "fame" instead of returning silently.
			UserInfo userInfo = Session.getInstance().getCurUserInfo();
			if(userInfo == null || userInfo.isSidUser()){
				LoginControllerActivity.invoke(this, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, getRefer(), WaquApplication.getInstance().getString(R.string.login_tip_commmon),"fame");
				return;
			}
			Message msg = new Message();
			// The uid is appended twice, as both the uid and anchor parameters; uid 42 adds
			// "&uid=42&anchor=42" after the base URL.
			msg.url = WaquAPI.getInstance().LIVE_CONTRIBUTE+"&uid=" + userInfo.uid+"&anchor="+userInfo.uid;
			msg.title = "贡献榜";
			msg.refer = "fame";
			msg.source = getRefer();
			msg.info = "uid!"+ userInfo.uid;
			CommonWebviewActivity.invoke(this, msg);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

}
