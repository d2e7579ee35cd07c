/*
 * Lets the user turn diamonds into a cash withdrawal to one of two bound accounts: an Alipay
 * account, or a second slot that holds any other bank type. invoke starts the screen with a
 * CashInfoContent. onCreate binds the views and listeners, and setCashValue sorts the accounts
 * into the two slots, picks a cashable current account from the per-type configs, and fills the
 * status line and check marks. The current account and its config are shared state. The text
 * watcher reads them to clamp the input and preview the payout, and cashDiamondSubmit reads them
 * to validate and post the request. Binding screens report back through onActivityResult, and a
 * successful withdrawal returns the remaining balance to the caller and closes the screen.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.BankAccount;
import com.belvilor.android.vertical_streetdance.content.BankAccountConfig;
import com.belvilor.android.vertical_streetdance.content.CashInfoContent;
import com.belvilor.android.vertical_streetdance.content.CashResultContent;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class UserDiamondCashActivity extends BaseActivity implements View.OnClickListener{

    private EditText mDiamondCountEdt;//输入蛙钻数

    private RelativeLayout mAliPayAccountRlayout;//支付宝账户布局
    private RelativeLayout mUninPayAccountRlayout;//联银账户布局

    private TextView mUserAlipayAccountTv;//支付宝
    private TextView mUserUninAccountTv;//联银账户
    private TextView mUserUninAccountNameTv;//联银账户姓名
    private TextView mUserAlipayAccountDesTv;//支付宝账户描述
    private TextView mUserUninAccountDesTv;//联银账户描述

    private TextView mChangeAlipayAccountTv;//支付宝更改
    private TextView mChangeUninAccountTv;//联银更改

    private ImageView mAlipayCheckIv;//支付宝选中图标
    private ImageView mUninPayCheckIv;//联银选中图标

    private TextView mAllCashTv;//全部提现
    private TextView mCashStatusTv;//提现状态（剩余金额）
    private TextView mCashMoneyTv;//提现金额显示
    private TextView mSubmitTv;//提交

    private ProgressDialog mPreDialog;//提交的进度
    private CashInfoContent mContent;//提现基础信息
    private TextView mCashTipsTv;//提现说明
    private TextView mMoneyTaxTv;//税收说明
    private CommonDialog mCommonDialog;//提示框

    private String mSourceRefer;//来源
    /**
     * The account a withdrawal goes to. Every assignment either sets mCurrentAccountConfig with
     * it, to the cashable config of the same bank type, or swaps in an account whose bank type
     * equals the old one. So code that finds both non-null can rely on them matching.
     */
    private BankAccount mCurrentAccount;
    private BankAccountConfig mCurrentAccountConfig;

    /**
     * One slot per kind. initUserAccount puts TYPE_ALIPAY entries in the first slot and every
     * other type in the second, and onActivityResult replaces them with newly bound accounts.
     */
    private BankAccount mAliPayAccount,mUninPayAccount;

    /**
     * Uses request code 140. The caller gets RESULT_OK with the new balance under "diamod_count"
     * only after a successful withdrawal. The extra keys must match the ones initExtra reads.
     */
    public static void invoke(Activity activity, CashInfoContent contentCash, String sourceRefer) {
        Intent intent = new Intent(activity, UserDiamondCashActivity.class);
        intent.putExtra("content", contentCash);
        intent.putExtra("sourceRefer", sourceRefer);
        activity.startActivityForResult(intent, 140);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_diamond_cash);

        // The order matters: initExtra must fill mContent before setCashValue reads it, and
        // initView must find the views before registerListener and setCashValue touch them.
        initExtra();
        initView();
        registerListener();
        setCashValue();
    }

    private void initExtra() {
        Intent intent = this.getIntent();
        if (intent != null) {
            mSourceRefer = intent.getStringExtra("sourceRefer");
            // A missing extra leaves mContent null, and setCashValue then skips all account setup.
            mContent = (CashInfoContent) intent.getSerializableExtra("content");
        }
    }

    private void initView() {
        mTitleBar.mTitleContent.setText("蛙钻提现");
        mTitleBar.mImageSearch.setVisibility(View.GONE);

        mAliPayAccountRlayout = (RelativeLayout) this.findViewById(R.id.rl_alipay_account);
        mUninPayAccountRlayout = (RelativeLayout) this.findViewById(R.id.rl_unin_pay_account);

        mDiamondCountEdt = (EditText) this.findViewById(R.id.ed_cash_wadiamond_count);

        mUserAlipayAccountTv = (TextView) this.findViewById(R.id.tv_user_alipay_account);
        mUserUninAccountTv = (TextView) this.findViewById(R.id.tv_user_unin_pay_account);
        mUserUninAccountNameTv = (TextView) this.findViewById(R.id.tv_user_unin_pay_account_name);

        mUserAlipayAccountDesTv = (TextView) this.findViewById(R.id.tv_user_alipay_account_des);
        mUserUninAccountDesTv = (TextView) this.findViewById(R.id.tv_user_unin_pay_account_des);

        mChangeAlipayAccountTv = (TextView) this.findViewById(R.id.tv_change_alipay);
        mChangeUninAccountTv = (TextView) this.findViewById(R.id.tv_change_unin_pay);

        mAlipayCheckIv = (ImageView) this.findViewById(R.id.iv_alipay_check);
        mUninPayCheckIv = (ImageView) this.findViewById(R.id.iv_unin_pay_check);

        mAllCashTv = (TextView) this.findViewById(R.id.tv_all_diamond_cash);
        mCashStatusTv = (TextView) this.findViewById(R.id.tv_diamond_status);
        mCashMoneyTv = (TextView) this.findViewById(R.id.tv_cash_money);
        mSubmitTv = (TextView) this.findViewById(R.id.tv_submit);
        mCashTipsTv = (TextView) this.findViewById(R.id.tv_cash_tip);
        mMoneyTaxTv = (TextView) this.findViewById(R.id.tv_money_tax);
    }

    /***
     * 设置提现值
     */
    private void setCashValue() {
        if (mContent != null) {
            // initAccountView chooses mCurrentAccount before initCashStatus and setPayCheck read
            // it, so these calls must stay in this order.
            initUserAccount();
            initAccountView();
            initCashStatus();
            setPayCheck();
        }
    }

    /***
     * 获取用户账户对象
     */
    private void initUserAccount() {
        // Every entry whose bankType is not TYPE_ALIPAY lands in the second slot. When the list
        // has several entries of one kind, the last one wins.
        if(!CommonUtil.isEmpty(mContent.bankAccounts)){
            for(BankAccount ba:mContent.bankAccounts){
                if(BankAccount.TYPE_ALIPAY.equals(ba.bankType)){
                    mAliPayAccount = ba;
                }else{
                    mUninPayAccount = ba;
                }
            }
        }
    }

    private void initAccountView() {
        setAlipayAccountValue(mAliPayAccount);
        setUninpayAccountValue(mUninPayAccount);

        // Picks the default account: Alipay when its config allows cash, otherwise the other
        // account when its config allows cash. If neither does, mCurrentAccount stays null and the
        // tip text ends up empty. Example: both accounts are bound but the Alipay config has
        // isCash false, so the second lookup selects the other account and its cashTips is shown.
        if (mAliPayAccount == null && mUninPayAccount == null) {
            mCashTipsTv.setText("");
        } else {
            if (mAliPayAccount != null && mUninPayAccount == null) {
                BankAccountConfig config = getConfig(mAliPayAccount.bankType);
                if (config != null && config.isCash) {
                    mCurrentAccount = mAliPayAccount;
                    mCurrentAccountConfig = config;
                }
            } else if(mAliPayAccount == null){
                BankAccountConfig config = getConfig(mUninPayAccount.bankType);
                if (config != null && config.isCash) {
                    mCurrentAccount = mUninPayAccount;
                    mCurrentAccountConfig = config;
                }
            }else{
                BankAccountConfig config = getConfig(mAliPayAccount.bankType);
                if (config != null && config.isCash) {
                    mCurrentAccount = mAliPayAccount;
                    mCurrentAccountConfig = config;
                    mCashTipsTv.setText(mCurrentAccountConfig==null?"":mCurrentAccountConfig.cashTips);
                    // Returning early keeps the second-slot lookup below from overriding an Alipay
                    // choice.
                    return;
                }
                config = getConfig(mUninPayAccount.bankType);
                if (config != null && config.isCash) {
                    mCurrentAccount = mUninPayAccount;
                    mCurrentAccountConfig = config;
                }
            }
            mCashTipsTv.setText(mCurrentAccountConfig==null?"":mCurrentAccountConfig.cashTips);
        }
    }

    /**
     * Returns the first config whose bankType matches. It returns null for a null or empty type,
     * an empty config list or no match, and every caller treats null as not cashable.
     */
    private BankAccountConfig getConfig(String type) {
        if (!StringUtil.isNull(type) && !CommonUtil.isEmpty(mContent.configs)) {
            for (BankAccountConfig config : mContent.configs) {
                if (type.equals(config.bankType)) {
                    return config;
                }
            }
        }
        return null;
    }


    private void setAlipayAccountValue(BankAccount account) {
        // With no account, a prompt is shown in the lighter color and the change label is blanked.
        // A bound account shows its card number in black.
        mUserAlipayAccountTv.setText(account==null?"请绑定支付宝账户":account.cardNo);
        mUserAlipayAccountTv.setTextColor(account==null? this.getResources().getColor(R.color.text_color_back) : this.getResources().getColor(R.color.black));

        mChangeAlipayAccountTv.setText(account==null?"":"更换");
        mUserAlipayAccountDesTv.setText("星级主播享受更高提现额度");
    }

    private void setUninpayAccountValue(BankAccount account) {
        mUserUninAccountTv.setText(account==null?"请绑定银行卡":account.cardNo);
        mUserUninAccountTv.setTextColor(account==null?this.getResources().getColor(R.color.text_color_back):this.getResources().getColor(R.color.black));

        mUserUninAccountDesTv.setText("支付宝提现达到上限后可申请");

        mChangeUninAccountTv.setText(account==null?"":"更换");

        // The bank name line appears only for the second slot, and only when an account is bound.
        if(account==null)
            mUserUninAccountNameTv.setVisibility(View.GONE);
        else{
            mUserUninAccountNameTv.setVisibility(View.VISIBLE);
            mUserUninAccountNameTv.setText(account.bankName);
        }
    }

    /**
     * 设置选中的账户
     */
    private void setPayCheck() {
        // Both icons stay unchecked unless a current account and its config exist. Otherwise the
        // icon whose type equals the current account's bankType is checked, so a current account
        // of any third type checks neither icon.
        if (mCurrentAccount == null || mCurrentAccountConfig == null) {
            mAlipayCheckIv.setImageResource(R.drawable.ic_circle_unchecked);
            mUninPayCheckIv.setImageResource(R.drawable.ic_circle_unchecked);
        } else {
            mAlipayCheckIv.setImageResource(BankAccount.TYPE_ALIPAY.equals(mCurrentAccount.bankType) ? R.drawable.ic_circle_checked : R.drawable.ic_circle_unchecked);
            mUninPayCheckIv.setImageResource(BankAccount.TYPE_UNIN_PAY.equals(mCurrentAccount.bankType) ? R.drawable.ic_circle_checked : R.drawable.ic_circle_unchecked);
        }
    }

    private void initCashStatus() {
        // Only an Alipay current account gets a cap line and the all-cash button; otherwise the
        // line shows just the balance. The cap is the lower of the balance and the config's
        // availableWadiamond, with 250000 used when no config is found. Example: a balance of
        // 300000 and a limit of 200000 shows 200000.
        if (mCurrentAccount == null || !BankAccount.TYPE_ALIPAY.equals(mCurrentAccount.bankType)) {
            mCashStatusTv.setText("收益蛙钻余额" + mContent.availableAmount);
            mAllCashTv.setVisibility(View.GONE);
        } else {
            BankAccountConfig config = getConfig(mCurrentAccount.bankType);
            int allContent = config == null ? Math.min(mContent.availableAmount, 250000):Math.min(mContent.availableAmount, config.availableWadiamond);
            mCashStatusTv.setText("收益蛙钻余额" + mContent.availableAmount + ",可提到支付宝" + allContent + "  ");
            mAllCashTv.setVisibility(View.VISIBLE);
        }
    }

    /**注册监听器*/
    private void registerListener() {
        mAllCashTv.setOnClickListener(this);
        mSubmitTv.setOnClickListener(this);

        mChangeUninAccountTv.setOnClickListener(this);
        mChangeAlipayAccountTv.setOnClickListener(this);
        mAliPayAccountRlayout.setOnClickListener(this);
        mUninPayAccountRlayout.setOnClickListener(this);

        // Runs on every edit, including the setText calls it makes itself. Those re-entries stop
        // because an emptied field, or a value already equal to the cap, leads to no further
        // setText.
        mDiamondCountEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no current account, input is refused: any text is cleared and the preview
                // is reset to 0.
                if (mCurrentAccount == null) {
                    if (StringUtil.isNotNull(mDiamondCountEdt.getText().toString().trim())) {
                        mDiamondCountEdt.setText("");
                    }
                    setCashMoney(0);
                } else {
                    BankAccountConfig config = getConfig(mCurrentAccount.bankType);
                    // If no config matches the current type, the field and preview are left as
                    // typed.
                    if (config != null) {
                        String cash = mDiamondCountEdt.getText().toString().trim();
                        if (StringUtil.isNull(cash)) {
                            setCashMoney(0);
                        } else {
                            // getInputDiamondCount also updates the preview, and text it cannot
                            // parse yields 0. The cap is min(balance, availableWadiamond) for
                            // Alipay and the full balance otherwise. Example: balance 5000, limit
                            // 3000, typed 4000 becomes 3000, and the cursor moves to the end.
                            long cashNum = getInputDiamondCount(cash);
                            long allCount = 0L;
                            if (BankAccount.TYPE_ALIPAY.equals(config.bankType)) {
                                allCount = Math.min(mContent.availableAmount, config.availableWadiamond);
                            } else {
                                allCount = mContent.availableAmount;
                            }
                            if (cashNum > allCount) {
                                cashNum = allCount;
                                mDiamondCountEdt.setText(String.valueOf(cashNum));
                                mDiamondCountEdt.setSelection(mDiamondCountEdt.getText().toString().trim().length());
                            }
                            setCashMoney(cashNum);
                        }
                    }
                }
            }
        });
    }

    /**获取输入的蛙钻数*/
    private long getInputDiamondCount(String count) {
        // Returns 0 for empty text, or when Long.valueOf throws on letters or digits beyond the
        // long range; the exception is logged. A parsed value is also pushed to setCashMoney
        // before it is returned.
        long vcount = 0L;
        if (StringUtil.isNull(count)) {
            return vcount;
        } else {
            try {
                vcount = Long.valueOf(count);
                setCashMoney(vcount);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return vcount;
    }

    /**设置现金值*/
    private void setCashMoney(long count) {
        // The preview is mContent.exchange × count / 100, formatted to two decimals. For Alipay,
        // or when there is no current account, it is shown untaxed. For TYPE_UNIN_PAY, amounts
        // above 800 have getMoneyTax subtracted and a tax note shown. Example: exchange 10 and
        // 10000 diamonds give 1000.00; the tax is (1000 − 800) × 0.2 = 40, so 960.00 is shown with
        // 40.00 deducted.
        if (count <= 0) {
            mCashMoneyTv.setTextColor(getResources().getColor(R.color.text_color_back));
            mCashMoneyTv.setText("0.00");
            mMoneyTaxTv.setVisibility(View.GONE);
        } else {
            double m = mContent.exchange * count / 100.0;
            DecimalFormat df = new DecimalFormat("0.00");
            if (mCurrentAccount == null || BankAccount.TYPE_ALIPAY.equals(mCurrentAccount.bankType)) {
                mMoneyTaxTv.setVisibility(View.GONE);
                if (count <= 0) {
                    mCashMoneyTv.setTextColor(getResources().getColor(R.color.text_color_back));
                    mCashMoneyTv.setText("0.00");
                } else {
                    mCashMoneyTv.setTextColor(getResources().getColor(R.color.blue_normal));
                    mCashMoneyTv.setText(df.format(m));
                }
            } else if (BankAccount.TYPE_UNIN_PAY.equals(mCurrentAccount.bankType)) {
                double d = 800.0d;
                // getMoneyTax returns 0 up to 800, so amounts at or below it are shown unchanged
                // and the tax note is hidden.
                if (m <= d) {
                    mCashMoneyTv.setText(df.format(m));
                    mMoneyTaxTv.setVisibility(View.GONE);
                } else {
                    mMoneyTaxTv.setVisibility(View.VISIBLE);
                    double tax = getMoneyTax(mContent.exchange * count / 100.0);
                    mCashMoneyTv.setText(df.format(m - tax));
                    mMoneyTaxTv.setText("已扣除个税" + df.format(tax) + "元");
                }
            }
        }
    }


    /**
     * Tiered deduction on the cash amount: nothing up to 800; 20% of the excess up to 4000; 20% of
     * 80% of the amount up to 25000; 30% of 80% minus 2000 up to 62500; 40% of 80% minus 7000
     * beyond. Examples: 5000 gives 4000 × 0.2 = 800, 30000 gives 24000 × 0.3 − 2000 = 5200, and
     * 70000 gives 56000 × 0.4 − 7000 = 15400. The tiers meet at their bounds; for example, 4000
     * gives 640 under either formula.
     */
    private Double getMoneyTax(double money){
        double tax = 0;
        if(money<=0){
            tax = 0;
        }else if(money<=800){
            tax = 0;
        }else if(money<=4000){// (money - 800) * 0.2
            tax = (money-800)*0.2;
        }else if(money<=25000){//money*0.8*0.2
            tax = (money-(0.2*money))*0.2;
        }else if(money<=62500){//money*0.8*0.3 - 2000
            tax = ((money-(0.2*money))*0.3)-2000;
        }else{//money*0.8*0.4 - 7000
            tax = ((money-(0.2*money))*0.4)-7000;
        }
        return tax;
    }

    private void cashDiamondSubmit() {
        // The checks run in a fixed order, and the first failure shows a toast and stops: network,
        // any bound account, a selected account, non-empty input, then the minimum, the balance
        // and the config limit.
        if (!NetworkUtil.isConnected(this)) {
            CommonUtil.showToast(this, this.getString(R.string.no_net_error), Toast.LENGTH_SHORT);
        } else if (CommonUtil.isEmpty(mContent.bankAccounts)) {
            CommonUtil.showToast(this, "请先绑定提现账户", Toast.LENGTH_SHORT);
        } else if (mCurrentAccount == null) {
            CommonUtil.showToast(this, "请选择提现账户", Toast.LENGTH_SHORT);
        } else if (StringUtil.isNull(mDiamondCountEdt.getText().toString().trim())) {
            CommonUtil.showToast(this, "请输入提现蛙钻数量", Toast.LENGTH_SHORT);
        } else {
            // Parsing here refreshes the preview too. Unparseable text becomes 0, which fails the
            // minimum check whenever minDrawAmount is above 0.
            final long diamondCount = getInputDiamondCount(mDiamondCountEdt.getText().toString().trim());
            if (mCurrentAccountConfig != null && diamondCount < mCurrentAccountConfig.minDrawAmount) {
                CommonUtil.showToast(this, "输入数值最小不能小于" + mCurrentAccountConfig.minDrawAmount, Toast.LENGTH_SHORT);
            } else if (diamondCount > mContent.availableAmount) {
                CommonUtil.showToast(this, "输入数值已超出可提现收益蛙钻余额", Toast.LENGTH_SHORT);
            } else if (mCurrentAccountConfig != null && diamondCount > mCurrentAccountConfig.availableWadiamond) {
                CommonUtil.showToast(this, "输入数值已超出最大蛙钻可提现数", Toast.LENGTH_SHORT);
            } else {
                // onPreExecute shows the progress dialog, and each outcome callback below hides it
                // before reporting.
                new GsonRequestWrapper<CashResultContent>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showDialog("正在提交提现申请...");
                    }

                    @Override
                    protected String generalUrl() {
                        return WaquAPI.getInstance().DIAMOND_CASH;
                    }

                    @Override
                    protected ArrayMap<String, String> getPostParams() {
                        ArrayMap<String, String> params = new ArrayMap<String, String>();
                        // cashAmount is sent in units of diamondCount × exchange, which is 100
                        // times the previewed amount. For TYPE_UNIN_PAY, the tax is computed on
                        // the previewed amount, scaled by 100, rounded and subtracted. With the
                        // example above, taxes is 4000 and cashAmount is 100000 − 4000 = 96000.
                        params.put("bankId", mCurrentAccount.id);
                        params.put("applyWadiamond", String.valueOf(diamondCount));
                        if(BankAccount.TYPE_UNIN_PAY.equals(mCurrentAccount.bankType)){
                            int tax = (int)Math.round(getMoneyTax(diamondCount*mContent.exchange/100.0d)*100);
                            params.put("cashAmount",String.valueOf((int)(diamondCount*mContent.exchange-tax)));
                            params.put("taxes",String.valueOf(tax));
                        }else{
                            params.put("cashAmount", String.valueOf(diamondCount*mContent.exchange));
                        }
                        PostParams.generalPubParams(params);
                        return params;
                    }

                    @Override
                    protected void onAuthFailure(int errorCode) {
                        hideDialog();
                        CommonUtil.showToast(UserDiamondCashActivity.this, "提现请求失败,请稍后重试", Toast.LENGTH_SHORT);
                    }

                    @Override
                    protected void onError(int errorCode, VolleyError error) {
                        hideDialog();
                        CommonUtil.showToast(UserDiamondCashActivity.this, "提现请求失败,请稍后重试", Toast.LENGTH_SHORT);
                    }

                    @Override
                    protected void onSuccess(CashResultContent result) {
                        hideDialog();
                        // Exceptions while handling the result are only logged, so the screen
                        // stays open.
                        try {
                            if (result == null) {
                                CommonUtil.showToast(UserDiamondCashActivity.this, "提现请求失败,请稍后重试", Toast.LENGTH_SHORT);
                            } else if (result.success) {
                                // Tags the result with the account type for the result screen. It
                                // then returns the new availableAmount to the caller under
                                // "diamod_count" and closes this screen.
                                result.bankType = mCurrentAccount.bankType;
                                UserCashResultActivity.invoke(UserDiamondCashActivity.this,result);
                                Intent intent = new Intent();
                                intent.putExtra("diamod_count", result.availableAmount);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                // A rejection shows the returned message, or a generic text when
                                // that message is empty.
                                CommonUtil.showToast(UserDiamondCashActivity.this, StringUtil.isNull(result.msg) ? "提现失败" : result.msg, Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    }
                }.start(Request.Method.POST, CashResultContent.class);
            }
        }
    }

    private void showDialog(String title) {
        // Hiding first keeps a second submit from stacking dialogs. The dialog cannot be cancelled
        // by the user.
        hideDialog();
        mPreDialog = ProgressDialog.show(this, null, title, false, false);
    }

    private void hideDialog() {
        // Skips dismissing once the activity is finishing.
        if (mPreDialog != null && !isFinishing()) {
            mPreDialog.dismiss();
        }
    }

    /**
     * Keeps mContent.bankAccounts in step with newly bound accounts. An empty list gets the
     * account added; otherwise the first entry with the same bankType is swapped for it. A list
     * with no entry of that type is left unchanged.
     */
    private void changeAccount(BankAccount newAccount){
        if(mContent==null||newAccount==null)
            return;
        if(CommonUtil.isEmpty(mContent.bankAccounts)){
            mContent.bankAccounts = new ArrayList<>();
            mContent.bankAccounts.add(newAccount);
        }else{
            BankAccount oldAccount = null;
            for(BankAccount ba:mContent.bankAccounts){
                // Entries with a null or empty bankType never match.
                if(StringUtil.isNotNull(ba.bankType)&&ba.bankType.equals(newAccount.bankType)){
                    oldAccount = ba;
                    break;
                }
            }
            if(oldAccount!=null){
                mContent.bankAccounts.remove(oldAccount);
                mContent.bankAccounts.add(newAccount);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new account from the "bank_info" extra fills its slot. It becomes current if nothing
        // was selected and its config allows cash, or replaces the current account when it has the
        // same type.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 141) {//支付宝
                if (data != null) {
                    BankAccount bac = (BankAccount) data.getSerializableExtra("bank_info");
                    if (bac != null) {

                        mAliPayAccount = bac;
                        setAlipayAccountValue(mAliPayAccount);

                        if(mCurrentAccount==null){
                            BankAccountConfig config = getConfig(mAliPayAccount.bankType);
                            if(config != null && config.isCash){
                                mCurrentAccount = mAliPayAccount;
                                mCurrentAccountConfig = config;
                            }
                        }else if(mCurrentAccount.bankType.equals(mAliPayAccount.bankType)&&mCurrentAccountConfig!=null&&mCurrentAccountConfig.isCash){
                            mCurrentAccount = mAliPayAccount;
                        }
                        changeAccount(mAliPayAccount);

                        // The Alipay cap line depends on the current account, so it is refreshed
                        // along with the check marks.
                        initCashStatus();
                        setPayCheck();
                    }
                }
            } else if (requestCode == 142) {//联银账户
                if (data != null) {
                    BankAccount bac = (BankAccount) data.getSerializableExtra("bank_info");
                    if (bac != null) {
                        mUninPayAccount = bac;
                        setUninpayAccountValue(mUninPayAccount);

                        if(mCurrentAccount==null){
                            BankAccountConfig config = getConfig(mUninPayAccount.bankType);
                            if(config != null && config.isCash){
                                mCurrentAccount = mUninPayAccount;
                                mCurrentAccountConfig = config;
                            }
                        }else if(mCurrentAccount.bankType.equals(mUninPayAccount.bankType)&&mCurrentAccountConfig!=null&&mCurrentAccountConfig.isCash){
                            mCurrentAccount = mUninPayAccount;
                        }

                        changeAccount(mUninPayAccount);

                        setPayCheck();
                    }
                }
            }
        }
    }

    @Override
    public String getRefer() {
        // This value is passed as the refer argument to both binding screens.
        return "withdraw";
    }

    private void showCommonDialog(String tips){
        // Created once and reused. The message and button listener are set again on each call, the
        // listener after the dialog is shown.
        if(mCommonDialog==null){
            mCommonDialog = new CommonDialog(this);
        }
        mCommonDialog.setMessage(tips);
        mCommonDialog.showDialog();
        mCommonDialog.setPositiveListener("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFinishing()){
                    mCommonDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields registered in registerListener.
        if(v==mSubmitTv){
            cashDiamondSubmit();
        }else if(v==mAllCashTv){
            // Fills in min(balance, config availableWadiamond), or the whole balance when no
            // config is selected. The text watcher then clamps again and updates the preview.
            int diamondCount = 0;
            if(mCurrentAccountConfig==null){
                diamondCount = mContent.availableAmount;
            }else{
                diamondCount = mCurrentAccountConfig.availableWadiamond;
            }
            mDiamondCountEdt.setText(mContent.availableAmount>diamondCount? String.valueOf(diamondCount) : mContent.availableAmount+"");
            if (StringUtil.isNotNull(mDiamondCountEdt.getText().toString().trim())) {
                mDiamondCountEdt.setSelection(mDiamondCountEdt.getText().toString().trim().length());
            }
        }else if(v==mAliPayAccountRlayout){
            // With no bound Alipay account, this opens the binding screen with a fresh account
            // carrying the user's realName. Otherwise, a different current account is switched to
            // Alipay if its config allows cash, or config.errorTips is shown in a dialog. A
            // missing config does nothing.
            if (CommonUtil.isEmpty(mContent.bankAccounts)||mAliPayAccount==null) {
                BankAccount account = new BankAccount();
                account.realName = mContent.realName;
                BindUserAccountActivity.invoke(this, account,getRefer());
            }else if(mCurrentAccount!=mAliPayAccount){
                BankAccountConfig config = getConfig(mAliPayAccount.bankType);
                if (config != null) {
                    if(config.isCash){
                        mCurrentAccount = mAliPayAccount;
                        mCurrentAccountConfig = config;
                        initCashStatus();
                        setPayCheck();
                    }else{
                        showCommonDialog(config.errorTips);
                    }
                }
            }
        }else if(v==mUninPayAccountRlayout){
            // Same flow for the second slot, but it opens BankCardEditActivity, and switching here
            // updates only the check marks.
            if (CommonUtil.isEmpty(mContent.bankAccounts)||mUninPayAccount==null) {
                BankAccount account = new BankAccount();
                account.realName = mContent.realName;
                BankCardEditActivity.invoke(this, account,getRefer());
            }else if(mCurrentAccount!=mUninPayAccount){
                BankAccountConfig config = getConfig(mUninPayAccount.bankType);
                if (config != null) {
                    if(config.isCash){
                        mCurrentAccount = mUninPayAccount;
                        mCurrentAccountConfig = config;
                        setPayCheck();
                    }else{
                        showCommonDialog(config.errorTips);
                    }
                }
            }
        }else if(v==mChangeAlipayAccountTv){
            // The change label edits the bound account after copying realName onto it, or binds a
            // new one when the slot is empty.
            if(mAliPayAccount==null){
                BankAccount account = new BankAccount();
                account.realName = mContent.realName;
                BindUserAccountActivity.invoke(this, account,getRefer());
            }else{
                mAliPayAccount.realName = mContent.realName;
                BindUserAccountActivity.invoke(this, mAliPayAccount,getRefer());
            }
        }else if(v==mChangeUninAccountTv){
            // Same as the Alipay label, but for the second slot through BankCardEditActivity.
            if(mUninPayAccount==null){
                BankAccount account = new BankAccount();
                account.realName = mContent.realName;
                BankCardEditActivity.invoke(this, account, getRefer());
            }else{
                mUninPayAccount.realName = mContent.realName;
                BankCardEditActivity.invoke(this, mUninPayAccount, getRefer());
            }
        }
    }
}
