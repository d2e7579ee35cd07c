/*
 * Shows the outcome of a diamond withdrawal from the CashResultContent passed in the intent:
 * diamonds applied, money amount, target account, tips and, for one account type, the tax. The
 * screen closes at once when no content was passed.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.BankAccount;
import com.belvilor.android.vertical_streetdance.content.CashResultContent;

/**
 * 蛙钻提现结果
 */
public class UserCashResultActivity extends BaseActivity {
	private CashResultContent mResultContent;
	private TextView mDiamondCountTv;
	private TextView mMoneyTv;
	private TextView mCashAccountTv;
	private LinearLayout mCashTaxLayout;
	private TextView mCashTaxTv;
	private TextView mResultTipsTv;

	public static void invoke(Activity activity, CashResultContent resultContent) {
		Intent intent = new Intent(activity, UserCashResultActivity.class);
		intent.putExtra("result_content", resultContent);
		activity.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_cash_result);
		initExtra();
		initView();
	}

	private void initExtra() {
		Intent intent = getIntent();
		if (intent != null) {
			mResultContent = (CashResultContent) intent.getSerializableExtra("result_content");
		}
	}

	private void initView() {
		if (mResultContent == null) {
			// Returning here skips every view lookup and read of the missing content.
			finish();
			return;
		}
		mTitleBar.mTitleContent.setText("蛙钻提现");
		mTitleBar.mImageSearch.setVisibility(View.GONE);

		mDiamondCountTv = (TextView) findViewById(R.id.tv_cash_wadiamond);
		mMoneyTv = (TextView) findViewById(R.id.tv_cash_money);
		mCashAccountTv = (TextView) findViewById(R.id.tv_cash_account);
		mCashTaxLayout = (LinearLayout) findViewById(R.id.ll_tax);
		mCashTaxTv = (TextView) findViewById(R.id.tv_taxes_money);
		mResultTipsTv = (TextView) findViewById(R.id.tv_cash_tips);

		mDiamondCountTv.setText(String.valueOf(mResultContent.applyWadiamond));
		// amount is divided by 100.0 and printed with String.valueOf, so 1250 shows "12.5元" and
		// 1000 shows "10.0元", with no fixed decimal places.
		mMoneyTv.setText(String.valueOf(mResultContent.amount / 100.0) + "元");
		// Bank name and card number are shown on two lines only when a card number is present;
		// otherwise the field is blank.
		mCashAccountTv.setText(StringUtil.isNotNull(mResultContent.cardNo) ? mResultContent.bankName + "\n" + mResultContent.cardNo : "");
		mResultTipsTv.setText(StringUtil.isNull(mResultContent.tips) ? "" : mResultContent.tips);
		// TYPE_UNIN_PAY 账户类型时显示税费
		if (BankAccount.TYPE_UNIN_PAY.equals(mResultContent.bankType)) {
			mCashTaxLayout.setVisibility(View.VISIBLE);
			// taxes uses the same scaling as amount, so 35 shows "0.35元".
			mCashTaxTv.setText(String.valueOf(mResultContent.taxes / 100.0) + "元");
		} else {
			mCashTaxLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public String getRefer() {
		return "withdraw_suc";
	}
}
