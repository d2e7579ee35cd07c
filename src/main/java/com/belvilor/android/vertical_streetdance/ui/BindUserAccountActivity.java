/*
 * Lets the user enter or change the withdrawal account of a BankAccount passed in through invoke.
 * onCreate reads the extra, and initView closes the screen at once if there is no account or no
 * realName. On submit, the entry is checked for network, emptiness and email or mobile format,
 * then posted to the server. A successful response that has both an id and a cardNo is returned to
 * the caller under "bank_info" with RESULT_OK.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.BankAccount;

/**
 * 绑定用户提现账户
 */

public class BindUserAccountActivity extends BaseActivity implements View.OnClickListener{
	private TextView mUserNameTv;
	private TextView mSubmmitTv;
	private EditText mPayAccountEdt;
	private ProgressDialog mPreDialog;
	private BankAccount mContent;
	
	/**
	 * Starts the screen for a result with request code 141. The caller receives the saved
	 * BankAccount in onActivityResult.
	 */
	public static void invoke(Activity context, BankAccount content, String sourceRefer){
		Intent intent = new Intent(context, BindUserAccountActivity.class);
		intent.putExtra("bank_info", content);
		intent.putExtra("sourceRefer", sourceRefer);
		context.startActivityForResult(intent, 141);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_bind_alipay_account);
		initExtra();
		initView();
	}


	@Override
	public String getRefer() {
		return "pbind_ali_account";
	}

	private void initExtra(){
		Intent intent = getIntent();
		if(intent != null){
			// Stays null when the extra is missing, which initView handles.
			mContent = (BankAccount) intent.getSerializableExtra("bank_info");
		}
	}

	private void initView(){
		// This guard is needed because later code reads mContent.realName and mContent.cardNo
		// without a null check.
		if(mContent == null || StringUtil.isNull(mContent.realName)){
			finish();
			return;
		}
		mTitleBar.mTitleContent.setText("提现账户信息提交");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mSubmmitTv = (TextView) findViewById(R.id.tv_account_submmit);
		mPayAccountEdt = (EditText) findViewById(R.id.ed_pay_account);
		mSubmmitTv.setOnClickListener(this);
		if(StringUtil.isNotNull(mContent.realName)){
			mUserNameTv.setText(mContent.realName);
		}
	}
	
	private void showPreDialog(String message) {
		// The dialog is indeterminate and cannot be cancelled. It is kept in a field so that
		// hidPreDialog can dismiss it.
		mPreDialog = ProgressDialog.show(this, null, message, false, false);
	}

	private void hidPreDialog() {
		// Dismissal is skipped once the activity is finishing.
		if (mPreDialog != null && !isFinishing()) {
			mPreDialog.dismiss();
		}
	}

	private void payAccountSubmmit(){
		if (!NetworkUtil.isConnected(BindUserAccountActivity.this)) {
			CommonUtil.showToast(BindUserAccountActivity.this, getString(R.string.no_net_error), Toast.LENGTH_SHORT);
		} else {
			final String cardNo = mPayAccountEdt.getText().toString().trim();
			if(StringUtil.isNull(cardNo)){
				CommonUtil.showToast(this, "请输入支付宝账号", Toast.LENGTH_SHORT);
				return;
			}else if(!CommonUtil.isEmail(cardNo) && !CommonUtil.isMobilePhone(cardNo)){
				CommonUtil.showToast(this, "帐号格式不合法", Toast.LENGTH_SHORT);
				return;
			}else if(cardNo.equals(mContent.cardNo)){
				finish();
				return;
			}
			// The progress text depends on whether an account number already exists.
			if(StringUtil.isNull(mContent.cardNo)){
				showPreDialog("正在添加账户信息...");
			}else{
				showPreDialog("正在修改账户信息...");
			}
			new GsonRequestWrapper<BankAccount>(){
				@Override
				protected String generalUrl() {
					return WaquAPI.getInstance().BIND_PAY_ACCOUNT;
				}

				@Override
				protected ArrayMap<String, String> getPostParams() {
					ArrayMap<String, String> pb = new ArrayMap<String, String>();
					// bankId is sent only when the account already has an id.
					if(mContent != null && StringUtil.isNotNull(mContent.id)){
						pb.put("bankId", mContent.id);
					}
					pb.put("bankName", "alipay");
					pb.put("cardNo", cardNo);
					pb.put("realName", mContent.realName);
					// The shared public parameters are added after the fields specific to this
					// request.
					PostParams.generalPubParams(pb);
					return pb;
				}

				@Override
				protected void onAuthFailure(int errorCode) {
					hidPreDialog();
					errorTip();
				}

				@Override
				protected void onError(int errorCode, VolleyError error) {
					hidPreDialog();
					errorTip();
				}

				@Override
				protected void onSuccess(BankAccount response) {
					hidPreDialog();
					if(response == null){
						errorTip();
					}else if (response.success) {
						// The success flag alone is not enough: both id and cardNo must come back
						// before the result is returned.
						if(!StringUtil.isNull(response.id) && !StringUtil.isNull(response.cardNo)){
							Intent intent = new Intent();
							intent.putExtra("bank_info", response);
							BindUserAccountActivity.this.setResult(RESULT_OK, intent);
							BindUserAccountActivity.this.finish();
						}else{
							errorTip();
						}
					} else {
						// When the server reports failure, its own message is shown.
						CommonUtil.showToast(BindUserAccountActivity.this, response.msg, Toast.LENGTH_SHORT);
					}
				}}.start(Method.POST, BankAccount.class);
		}
	}
	private void errorTip(){
		CommonUtil.showToast(this, "账户信息修改失败，请稍后重试", Toast.LENGTH_SHORT);
	}

	@Override
	public void onClick(View v) {
		if(v == mSubmmitTv){
			payAccountSubmmit();
		}
	}



}
