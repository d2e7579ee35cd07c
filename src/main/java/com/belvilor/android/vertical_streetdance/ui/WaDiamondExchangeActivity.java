/*
 * Shows the user's income and paid diamond balances, previews how many paid diamonds a typed
 * amount of income diamonds converts to, and posts the exchange. onCreate binds views first, then
 * starts the wallet request, then registers listeners. A successful wallet response is stored in
 * mContent. The text watcher, the ratio lookup and the submit and "exchange all" handlers all read
 * mContent. The ratio lookup also keeps its latest tier ratio in mExchange, which the preview and
 * the submit both use.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.WalletContent;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;

public class WaDiamondExchangeActivity extends BaseActivity implements View.OnClickListener, LoadStatusView.OnLoadErrorListener{
	private TextView mExchangeAllTv;
	private TextView mHasDiamondTv;
	private TextView mHasPayDiamondTv;
	private TextView mSubmitTv;
	private TextView mExchangeWaDiamondRatio;
	private TextView mExchangePayWadiamondTv;
	private EditText mExchangeWaDiamondTv;
	private TextView mExchangeWadiamondDes;
	private ProgressDialog mPreDialog;

	private ScrollView mContentScrollView;
	private LoadStatusView mStatusView;
	private WalletContent mContent;
	/**
	 * Starts at 1.0 and is overwritten by each tier match; when no tier matches, it keeps the
	 * previous value.
	 */
	private float mExchange = 1.0f;
	private String mSourceRefer;

	public static void invoke(Activity activity, String sourceRefer){
		Intent intent = new Intent(activity, WaDiamondExchangeActivity.class);
		intent.putExtra("sourceRefer", sourceRefer);
		// Request code 146 lets the caller recognise this screen's result, whose "income_diamond"
		// extra carries the remaining income balance.
		activity.startActivityForResult(intent, 146);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_wadiamond_exchange);
		enableAnalytics(false);
		// initView must run before initData, because initData immediately calls setPageStatus,
		// which dereferences mStatusView.
		initExtra();
		initView();
		initData();
		registerListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getInstance().onPageStart("refer:" + getRefer(),
				"source:" + mSourceRefer, "rseq:" + getReferSeq());
	}

	private void initExtra() {
		Intent intent = getIntent();
		if(intent != null) {
			mSourceRefer = intent.getStringExtra("sourceRefer");
		}
	}

	private void initView(){
		mTitleBar.mTitleContent.setText("蛙钻兑换");

		mTitleBar.mAction.setVisibility(View.VISIBLE);
		mTitleBar.mAction.setText("我的账单");
		mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		
		mHasPayDiamondTv = (TextView)findViewById(R.id.tv_user_has_wadiamond);
		mExchangeWaDiamondTv = (EditText)findViewById(R.id.ed_ex_diamond_count);
		mHasDiamondTv = (TextView)findViewById(R.id.tv_exchange_diamond);
		mExchangeAllTv = (TextView)findViewById(R.id.tv_exchange_all);
		mExchangeWaDiamondRatio = (TextView)findViewById(R.id.tv_diamond_recharge_ratio);
		mSubmitTv = (TextView)findViewById(R.id.tv_submit);
		mExchangePayWadiamondTv = (TextView)findViewById(R.id.tv_has_diamond);
		mExchangeWadiamondDes = (TextView)findViewById(R.id.tv_diamond_recharge_desc);
		
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mContentScrollView = (ScrollView) findViewById(R.id.scroll_content);
	}
	
	private void registerListener(){
		mSubmitTv.setOnClickListener(this);
		mExchangeAllTv.setOnClickListener(this);
		mTitleBar.mAction.setOnClickListener(this);
		mStatusView.setLoadErrorListener(this);
		setExchangeListener();
	}

	private void setExchangeListener() {
		mExchangeWaDiamondTv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Reads mContent, so it depends on the wallet data having loaded. Resetting the
				// text fires this callback again with an equal value, which takes the else branch.
				// With an income of 500, typing 600 shows the toast and then a preview for 500.
				if(mContent.incomeWadiamond < getExchangeIncomeWaDiamondCount()){
					CommonUtil.showToast(mContext, "您输入的蛙钻数量大于您的收益蛙钻", Toast.LENGTH_SHORT);
					mExchangeWaDiamondTv.setText(String.valueOf(mContent.incomeWadiamond));
				}else{
					mExchangePayWadiamondTv.setText(String.valueOf(getExchangePayWaDiamondCount()));
					mExchangeWaDiamondRatio.setText("1："+String.valueOf(mExchange));
					// Previews the balances as if the exchange had gone through: income minus the
					// typed amount, and paid plus the converted amount.
					mHasDiamondTv.setText(String.valueOf(mContent.incomeWadiamond-getExchangeIncomeWaDiamondCount()));
					mHasPayDiamondTv.setText(String.valueOf(mContent.payWadiamond+getExchangePayWaDiamondCount()));
				}
			}
		});
	}
	
	private int getExchangeIncomeWaDiamondCount() {
		try {
			String inputeCount = mExchangeWaDiamondTv.getText().toString();
			if(StringUtil.isNotNull(inputeCount)) {
				// Empty text returns 0 through the fallthrough. Non-numeric or out-of-int-range
				// text throws NumberFormatException, which is logged, and also yields 0.
				return Integer.valueOf(inputeCount);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return 0;
	}
	
	private int getExchangePayWaDiamondCount(){
		int waDiamondCount = getExchangeIncomeWaDiamondCount();
		// Called for its side effect of refreshing mExchange for the current input before the
		// product is taken.
		getExchangeRatio();

		if(waDiamondCount > 0 && mExchange > 0) {
			// Truncates fractional results. For example, 7 income diamonds at ratio 1.5 gives
			// 10.5, which becomes 10.
			return (int) Math.floor((waDiamondCount * mExchange));
		}

		return 0;
	}

	private void getExchangeRatio() {
		int waDiamondCount = getExchangeIncomeWaDiamondCount();
		int size = mContent.incomeExchangePay.size();
		// Every tier is checked, so when ranges overlap the last matching tier wins. With tiers
		// {min 1, max 99, ratio 1} and {min 100, max 999, ratio 1.5}, an input of 150 selects 1.5.
		for(int i = 0;i < size;i++){
			if(waDiamondCount <= mContent.incomeExchangePay.get(i).max
					&& waDiamondCount >= mContent.incomeExchangePay.get(i).min) {
				mExchange = mContent.incomeExchangePay.get(i).ratio;
			}
		}
	}

	private void setPageStatus(int status) {
		mStatusView.setStatus(status, getRefer());
		// loaded: show the content
		if (status == LoadStatusView.Status.STATUS_COMPLETION) {
			mContentScrollView.setVisibility(View.VISIBLE);
			mStatusView.setVisibility(View.GONE);
		} else {
			mContentScrollView.setVisibility(View.GONE);
			mStatusView.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		if (!NetworkUtil.isConnected(this)) {
			// When offline, no request is made and the error status is shown; the retry callbacks
			// below call initData again.
			setPageStatus(LoadStatusView.Status.STATUS_NET_ERROR);
		} else {
			new GsonRequestWrapper<WalletContent>() {
				protected void onPreExecute() {
					super.onPreExecute();
					setPageStatus(LoadStatusView.Status.STATUS_LOADING);
				}
				protected String generalUrl() {
					ParamBuilder pb = new ParamBuilder();
					return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GET_USER_WALLET);
				}
				protected void onAuthFailure(int status) {
					setPageStatus(LoadStatusView.Status.STATUS_DATA_ERROR);
				}
				protected void onError(int status, VolleyError error) {
					setPageStatus(LoadStatusView.Status.STATUS_DATA_ERROR);
				}
				protected void onSuccess(WalletContent response) {
					if (response != null && response.success) {
						// Completion is set before the fields are filled, so the content becomes
						// visible at once. An empty tier list then switches back to the data-error
						// status even though the balances have already been written.
						setPageStatus(LoadStatusView.Status.STATUS_COMPLETION);
						mContent = response;
						mHasPayDiamondTv.setText(String.valueOf(response.payWadiamond));
						mHasDiamondTv.setText(String.valueOf(response.incomeWadiamond));
						if(!CommonUtil.isEmpty(response.incomeExchangePay)){
							// The label first shows the first tier's ratio; once text is typed,
							// the watcher replaces it with the matched ratio.
							mExchangeWaDiamondRatio.setText("1："+String.valueOf(response.incomeExchangePay.get(0).ratio));
							if(response.incomeExchangePay.size() > 1){
								setExchangeDesc();
							} else {
								mExchangeWadiamondDes.setText("兑换收益蛙钻比例为1："+String.valueOf(response.incomeExchangePay.get(0).ratio));
							}
						} else {
							setPageStatus(LoadStatusView.Status.STATUS_DATA_ERROR);
						}
					} else {
						setPageStatus(LoadStatusView.Status.STATUS_DATA_ERROR);
					}
				}
			}.start(WalletContent.class);
		}
	}

	private void setExchangeDesc() {
		StringBuilder builder = new StringBuilder();
		builder.append("单笔兑换收益蛙钻");
		int size = mContent.incomeExchangePay.size();
		// Starts at index 1 because the first tier is the base ratio already shown in the label.
		// Each later tier adds its min threshold and its raised ratio.
		for(int i = 1;i < size;i++){
			builder.append("达到" + mContent.incomeExchangePay.get(i).min + ", ");
			builder.append("兑换比例提高至 1：");
			builder.append(mContent.incomeExchangePay.get(i).ratio + "; ");
		}
		mExchangeWadiamondDes.setText(builder);
	}

	private void showDialog(String message){
		// Dismisses any earlier dialog so only one progress dialog is showing. The new dialog
		// cannot be cancelled by the user.
		hideDialog();
		mPreDialog = ProgressDialog.show(this, null, message, false, false);
	}

	private void hideDialog(){
		// Dismissal is skipped while the activity is finishing.
		if(mPreDialog != null && !isFinishing()){
			mPreDialog.dismiss();
		}
	}

	private void exchangeWaDiamond(){
		if (!NetworkUtil.isConnected(this)) {
			CommonUtil.showToast(this, getString(R.string.no_net_error), Toast.LENGTH_SHORT);
		} else {
			// The check below rejects 0 or less, which also covers empty and unparseable input
			// because the parser returns 0 for those.
			final int exIncomeWaDiamond = getExchangeIncomeWaDiamondCount();
			if(exIncomeWaDiamond <= 0){
				CommonUtil.showToast(this, "请输入正确的兑换数量", Toast.LENGTH_SHORT);
			}else{
				if(exIncomeWaDiamond > mContent.incomeWadiamond){
					CommonUtil.showToast(mContext, "您输入的兑换数量大于您的收益蛙钻数量", Toast.LENGTH_SHORT);
				}else{
					// The converted amount is computed once, before the request. Both values are
					// final so the request callbacks post and apply the same numbers the user saw.
					final int exPayWaDiamond = getExchangePayWaDiamondCount();
					new GsonRequestWrapper<ResultInfoContent>() {
						protected void onPreExecute() {
							super.onPreExecute();
							showDialog("正在兑换...");
						}
						protected String generalUrl() {
							return WaquAPI.getInstance().DIAMOND_EXCHANGE_WADIAMOND;
						}
						protected ArrayMap<String, String> getPostParams() {
							ArrayMap<String, String> params = new ArrayMap<String, String>();
							params.put("payWadiamond", String.valueOf(exPayWaDiamond));
							params.put("incomeWadiamond", String.valueOf(exIncomeWaDiamond));
							PostParams.generalPubParams(params);
							return params;
						}
						protected void onAuthFailure(int status) {
							hideDialog();
							CommonUtil.showToast(WaDiamondExchangeActivity.this, "兑换失败,请稍后重试", Toast.LENGTH_SHORT);
						}
						protected void onError(int status, VolleyError error) {
							hideDialog();
							CommonUtil.showToast(WaDiamondExchangeActivity.this, "兑换失败,请稍后重试", Toast.LENGTH_SHORT);
						}
						protected void onSuccess(ResultInfoContent response) {
							hideDialog();
							try {
								if (response == null) {
									CommonUtil.showToast(WaDiamondExchangeActivity.this, "兑换失败,请稍后重试", Toast.LENGTH_SHORT);
								} else if (response.success) {
									UserInfo userInfo = Session.getInstance().getCurUserInfo();
									// The balance and level update, the success toast, the result
									// and finish() all happen only when a session user exists.
									// Otherwise the screen stays open with no message.
									if(userInfo != null){
										userInfo.payWadiamond = userInfo.payWadiamond + exPayWaDiamond;
										userInfo.level = response.level;
										CommonUtil.showToast(mContext, "兑换成功", Toast.LENGTH_SHORT);
										Intent intent = new Intent();
										// Re-reads the input field, so this remaining-income value
										// relies on the field not having changed while the request
										// ran.
										long left_diamond = mContent.incomeWadiamond - getExchangeIncomeWaDiamondCount();
										intent.putExtra("income_diamond", left_diamond);
										setResult(Activity.RESULT_OK, intent);
										finish();
									}
								} else {
									// Shows the server's message when one is present, and a
									// generic failure text otherwise.
									CommonUtil.showToast(WaDiamondExchangeActivity.this, StringUtil.isNull(response.msg) ? "兑换失败,请稍后重试" : response.msg, Toast.LENGTH_SHORT);
								}
							} catch (Exception e) {
								LogUtil.e(e);
							}
						}
					}.start(Request.Method.POST, ResultInfoContent.class);
				}
			}
		}
	}
	
	@Override
	public String getRefer() {
		return "pchange_wadiamond";
	}

	@Override
	public void onClick(View v) {
		if(v == mSubmitTv){
			exchangeWaDiamond();
		}else if(v == mExchangeAllTv){
			// Setting the text fires the watcher, which refreshes the ratio and balance preview
			// for the full income amount.
			mExchangeWaDiamondTv.setText(String.valueOf(mContent.incomeWadiamond));
		}else if(v == mTitleBar.mAction){
			UserBillActivity.invoke(this, getRefer());
		}
	}

	@Override
	public void onError() {
		// Both load-error callbacks retry by repeating the whole wallet request.
		initData();
	}

	@Override
	public void onEmptyError() {
		initData();
	}
	
}
