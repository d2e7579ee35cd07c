/*
 * Binds a bank account: on open it fetches the bank list, lets the user pick a bank and a
 * province/city through ExpandableSelectorDialogFragment, validates the typed branch and card
 * number, POSTs them to BIND_PAY_ACCOUNT and hands the returned BankAccount back to the caller
 * through setResult. The selector callbacks only store picks in fields (checked indices, bankName,
 * bankNameCode, bankCity); onDialogDismiss then copies the stored names into the views by dialog
 * type. The submit reads province and city back from the text of cardLocTV, so the city must be
 * chosen and shown before submitting. Both requests share one ProgressDialog through showDialog
 * and hideDialog.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.BankAccount;
import com.belvilor.android.vertical_streetdance.content.BankListContent;
import com.belvilor.android.vertical_streetdance.content.ExpandableContent;
import com.belvilor.android.vertical_streetdance.ui.extendviews.BaseTitleBar;
import com.belvilor.android.vertical_streetdance.ui.fragments.ExpandableSelectorDialogFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.XEditText;

public class BankCardEditActivity extends BaseActivity implements View.OnClickListener,
        ExpandableSelectorDialogFragment.ItemSelectedListener, ExpandableSelectorDialogFragment.OnDialogDismissListener {

    private BaseTitleBar titleBar;

    private LinearLayout mChooseCityLayout;
    private LinearLayout mChooseBankLayout;
    private TextView cardHostNameTv;
    private TextView bankNameTV;
    private TextView cardLocTV;
    private XEditText xEditText;
    private EditText branchBankET;
    private Button submitButton;

    /**
     * Account passed in by the caller; may be null. Supplies realName and, when editing, the
     * existing id.
     */
    private BankAccount mContent;

    /**
     * Stays null until the bank list request succeeds; while null, tapping the bank row does
     * nothing.
     */
    private BankListContent bankListContent;

    /**
     * -1 means nothing chosen yet; the values are passed back to the selector so it can mark the
     * previous pick.
     */
    private int checkedGroup = -1, checkedChild = -1, checkedBank = -1;

    private String bankName, bankNameCode, bankCity;

    private ProgressDialog mPreDialog;

    /**
     * The caller receives request code 142 and, on success, RESULT_OK with the saved account under
     * "bank_info".
     */
    public static void invoke(Activity context, BankAccount content, String sourceRefer) {
        Intent intent = new Intent(context, BankCardEditActivity.class);
        intent.putExtra("bank_info", content);
        intent.putExtra("sourceRefer", sourceRefer);
        context.startActivityForResult(intent, 142);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_bankcard_edit);
        initExtra();
        initView();
        // requestBankList runs only here, so if the device is offline at open the bank list stays
        // null for the life of this screen.
        requestBankList();
    }

    private void initExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            mContent = (BankAccount) intent.getSerializableExtra("bank_info");
        }
    }

    private void initView() {
        mChooseCityLayout = (LinearLayout) findViewById(R.id.choose_city_layout);
        mChooseBankLayout = (LinearLayout) findViewById(R.id.choose_bank_layout);
        cardHostNameTv = (TextView) findViewById(R.id.tv_card_host);
        bankNameTV = (TextView) findViewById(R.id.bank_name);
        cardLocTV = (TextView) findViewById(R.id.card_location_tv);
        branchBankET = (EditText) findViewById(R.id.branch_bank_et);
        xEditText = (XEditText) findViewById(R.id.card_number_et);
        titleBar = (BaseTitleBar) findViewById(R.id.title_bar);
        submitButton = (Button) findViewById(R.id.submit_bt);

        if (mContent != null) {
            cardHostNameTv.setText(StringUtil.isNull(mContent.realName) ? "" : mContent.realName);
        }

        mChooseCityLayout.setOnClickListener(this);
        mChooseBankLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        titleBar.setNaviViewHide();
        titleBar.mTitleContent.setText("银行卡信息提交");

        // Groups card digits in blocks of four with spaces, e.g. 16 digits display as four groups
        // of four.
        xEditText.setSeparator(" ");
        xEditText.setMaxLength(20);
        xEditText.setPattern(new int[]{4, 4, 4, 4, 4});
        xEditText.setCustomizeMarkerEnable(false);
        xEditText.setRightMarkerDrawable(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_bt:
                String branch = branchBankET.getText().toString().trim();
                // Spaces inserted by the grouping are stripped so the length and digit checks see
                // only digits.
                String num = xEditText.getText().toString().trim().replace(" ", "");

                payAccountSubmmit(branch, num);
                break;
            case R.id.choose_city_layout:
                ExpandableSelectorDialogFragment fragment = new ExpandableSelectorDialogFragment();
                Bundle bundle = new Bundle(5);
                // 0 = province/city selector
                bundle.putInt("type", 0);

                // The selector takes 60% of the screen height, e.g. 1152 px on a 1920 px screen.
                int height = (int) (ScreenUtil.getScreenHeight(this) * 0.6);
                bundle.putInt("height", height);
                height = (int) (ScreenUtil.getScreenHeight(this) * 0.6);
                bundle.putInt("dialog_height", height);

                bundle.putInt("checkedGroup", checkedGroup);
                bundle.putInt("checkedChild", checkedChild);

                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), "EXPANDABLE");
                break;
            case R.id.choose_bank_layout:
                if (bankListContent != null) {
                    fragment = new ExpandableSelectorDialogFragment();
                    bundle = new Bundle(6);
                    // 1 = bank selector
                    bundle.putInt("type", 1);

                    // The bank selector is shorter, 40% of the screen height, e.g. 768 px on a
                    // 1920 px screen.
                    height = (int) (ScreenUtil.getScreenHeight(this) * 0.4);
                    bundle.putInt("height", height);
                    height = (int) (ScreenUtil.getScreenHeight(this) * 0.4);
                    bundle.putInt("dialog_height", height);

                    bundle.putInt("checkedGroup", checkedBank);
                    // With children hidden, a pick arrives through onGroupSelected rather than
                    // onChildSelected.
                    bundle.putBoolean("showChild", false);

                    bundle.putSerializable("bankList", bankListContent);

                    fragment.setArguments(bundle);
                    fragment.show(getSupportFragmentManager(), "EXPANDABLE");
                }

                break;
        }
    }

    @Override
    public void onChildSelected(Object group, Object child, int groupPos, int childPos) {
        checkedGroup = groupPos;
        checkedChild = childPos;

        if (group instanceof ExpandableContent && child instanceof ExpandableContent) {
            // Joined with a single space as "province city"; the submit splits the displayed text
            // on that space.
            bankCity = ((ExpandableContent) group).name + " " + ((ExpandableContent) child).name;
        }
    }

    @Override
    public void onGroupSelected(Object object, int pos) {
        // The index is kept even when the object is not ExpandableContent, in which case bankName
        // and bankNameCode stay unchanged.
        checkedBank = pos;
        if (object instanceof ExpandableContent) {
            bankName = ((ExpandableContent) object).name;
            bankNameCode = ((ExpandableContent) object).id;
        }
    }

    @Override
    public void onDialogDismiss(int what) {
        // Case 0 matches the city selector type and case 1 the bank selector type set in onClick.
        // A view changes only when a name has been stored, so closing a dialog without a pick
        // keeps the old text.
        switch (what) {
            case 0:
                if (StringUtil.isNotNull(bankCity)) {
                    cardLocTV.setText(bankCity);
                }
                break;
            case 1:
                if (StringUtil.isNotNull(bankName)) {
                    bankNameTV.setText(bankName);
                }
                break;
        }
    }

    @Override
    public String getRefer() {
        return "pbind_bank_account";
    }

    private void payAccountSubmmit(String branchBank, String number) {
        // Checks run in order and the first failure shows its toast and stops; bank and city are
        // checked through the stored fields, not the views.
        if (!NetworkUtil.isConnected(this)) {
            CommonUtil.showToast(BankCardEditActivity.this, getString(R.string.no_net_error), Toast.LENGTH_SHORT);
        } else if (bankName == null) {
            CommonUtil.showToast(this, "请选择开户银行", Toast.LENGTH_SHORT);
        } else if (bankCity == null) {
            CommonUtil.showToast(this, "请选择开户省市", Toast.LENGTH_SHORT);
        } else if (StringUtil.isNull(branchBank)) {
            CommonUtil.showToast(this, "请输入支行信息", Toast.LENGTH_SHORT);
        } else if (StringUtil.isNull(number)) {
            CommonUtil.showToast(this, "请输入银行卡号", Toast.LENGTH_SHORT);
        } else if (number.length() < 16 || number.length() > 20 || !number.matches("^[0-9]*$")) {
            CommonUtil.showToast(this, "银行卡号不合法", Toast.LENGTH_SHORT);
        } else {
            // Index 0 is the province and index 1 the city, taken from the text that
            // onDialogDismiss copied from bankCity.
            final String[] provinceAndCity = cardLocTV.getText().toString().split(" ");
            showDialog("正在添加账户信息...");
            new GsonRequestWrapper<BankAccount>() {
                @Override
                protected String generalUrl() {
                    return WaquAPI.getInstance().BIND_PAY_ACCOUNT;
                }

                @Override
                protected ArrayMap<String, String> getPostParams() {
                    ArrayMap<String, String> pb = new ArrayMap<String, String>();

                    // bankId is sent only for an existing account with an id; without it the
                    // request binds a new account.
                    if (mContent != null && StringUtil.isNotNull(mContent.id))
                        pb.put("bankId", mContent.id);
                    // The server receives the bank id from the list, not the display name shown in
                    // bankNameTV.
                    pb.put("bankName", bankNameCode);
                    pb.put("cardNo", number);
                    pb.put("realName", mContent != null ? mContent.realName : null);
                    pb.put("bankProvince", provinceAndCity[0]);
                    pb.put("bankCity", provinceAndCity[1]);
                    pb.put("bankInfo", branchBank);

                    PostParams.generalPubParams(pb);
                    return pb;
                }

                @Override
                protected void onAuthFailure(int reasonCode) {
                    hideDialog();
                    errorTip();
                }

                @Override
                protected void onError(int errorCode, VolleyError error) {
                    hideDialog();
                    errorTip();
                }

                @Override
                protected void onSuccess(BankAccount response) {
                    hideDialog();

                    // Success needs a non-null response with success set and non-empty id and
                    // cardNo; when the server sets success to false, its msg is shown instead.
                    if (response == null)
                        errorTip();
                    else if (response.success) {
                        if (StringUtil.isNull(response.id) || StringUtil.isNull(response.cardNo)) {
                            errorTip();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("bank_info", response);
                            // The result uses the same "bank_info" key as the input extra.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else
                        CommonUtil.showToast(BankCardEditActivity.this, response.msg, Toast.LENGTH_SHORT);
                }
            }.start(Request.Method.POST, BankAccount.class);
        }
    }

    private void errorTip() {
        CommonUtil.showToast(BankCardEditActivity.this, "账户信息修改失败，请稍后重试", Toast.LENGTH_SHORT);
    }

    private void showDialog(String message) {
        // Dismissing first keeps at most one dialog shown; the new one cannot be cancelled by the
        // user, so it stays until a request callback hides it.
        hideDialog();
        mPreDialog = ProgressDialog.show(this, null, message, false, false);
    }

    private void hideDialog() {
        // Skipped once the activity is finishing.
        if (mPreDialog != null && !isFinishing()) {
            mPreDialog.dismiss();
        }
    }

    private void requestBankList() {
        if (!NetworkUtil.isConnected(this))
            CommonUtil.showToast(BankCardEditActivity.this, getString(R.string.no_net_error), Toast.LENGTH_SHORT);
        else {
            showDialog("获取银行列表...");
            new GsonRequestWrapper<BankListContent>() {
                @Override
                protected String generalUrl() {
                    ParamBuilder pb = new ParamBuilder();
                    // The bank list request carries no parameters of its own.
                    return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GET_BANK_LIST);
                }

                @Override
                protected void onAuthFailure(int reasonCode) {
                    hideDialog();
                    errorTip();
                }

                @Override
                protected void onError(int errorCode, VolleyError error) {
                    hideDialog();
                    errorTip();
                }

                @Override
                protected void onSuccess(BankListContent response) {
                    hideDialog();
                    BankListContent content = response;
                    // A null response is treated as a failure, like in the submit handler.
                    if (content != null && content.success) {
                        bankListContent = content;
                    } else {
                        CommonUtil.showToast(BankCardEditActivity.this, "请求失败，请重试", Toast.LENGTH_SHORT);
                    }
                }

            }.start(BankListContent.class);
        }
    }
}
