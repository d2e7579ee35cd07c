/*
 * Screen where the user writes a reason and asks an anchor for mutual following, optionally paying
 * a diamond fee. invoke passes the fee, the anchor id and the source refer as extras, and getExter
 * reads them back in onCreate. Pressing the title-bar action checks the text length and the cached
 * balance. It then either opens the recharge dialog or starts ApplyAttendTask, which posts the
 * request behind a progress dialog. On success it deducts the fee from the cached UserInfo and
 * closes the screen.
 */
package com.belvilor.android.vertical_streetdance.im.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.Request;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveExistDialog;
import com.belvilor.android.vertical_streetdance.pay.ui.PayActivity;
import com.belvilor.android.vertical_streetdance.ui.SwipeBackActivity;

/**
 * 申请互相关注页
 */
public class ApplyAttendActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Extra keys shared by invoke and getExter; both sides must use the same names.
     */
    public static String WADIAMOND = "wadiamond";
    public static String ANCHOR = "anchor";
    private String mAnchorId;
    /**
     * Fee read from the intent; it defaults to 0 when absent, and at 0 the fee views are hidden
     * and the success message has no amount.
     */
    private int mWadiamond;
    private UserInfo userInfo;
    private EditText mApplyReason;
    private ProgressDialog mDialog;
    private LiveExistDialog mPayDialog;
    private String mSourceRefer;

    public static void invoke(Context context, int wadiamond, String anchor, String sourceRefer) {
        Intent intent = new Intent(context, ApplyAttendActivity.class);
        intent.putExtra(WADIAMOND, wadiamond);
        intent.putExtra(ANCHOR, anchor);
        intent.putExtra("sourceRefer", sourceRefer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(R.layout.apply_attend_view);
        getExter();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + mSourceRefer, "rseq:" + getReferSeq());
    }

    // 获得外部传值
    private void getExter() {
        mAnchorId = getIntent().getStringExtra(ANCHOR);
        mWadiamond = getIntent().getIntExtra(WADIAMOND, 0);
        mSourceRefer = getIntent().getStringExtra("sourceRefer");
    }

    private void initView() {
        mTitleBar.mTitleContent.setText("\u7533\u8bf7\u4e92\u76f8\u5173\u6ce8");
        mTitleBar.mImageSearch.setVisibility(View.GONE);

        mTitleBar.mAction.setVisibility(View.VISIBLE);
        mTitleBar.mAction.setText("\u63d0\u4ea4");
        mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));

        TextView mWadiamondT = (TextView) findViewById(R.id.tv_attention);
        mApplyReason = (EditText) findViewById(R.id.apply_reason);

        //延迟弹出输入法
        InputMethodManager imm = (InputMethodManager) mApplyReason.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Shows the keyboard one second later on the main looper; the lambda captures imm and
        // mApplyReason from this call.
        Handler mWaitHandler = new Handler(getMainLooper());

        mWaitHandler.postDelayed(() -> {
            imm.showSoftInput(mApplyReason, 0);
        }, 1000);

        // On failure userInfo stays null; onClick checks it before reading the balance.
        try {
            userInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }
        TextView mPayDiamond = (TextView) findViewById(R.id.tv_pay_wadiamond);

        // Both fee views are shown only for a positive fee, with the amount put into HTML-coloured
        // text.
        if (mWadiamond > 0) {
            mWadiamondT.setVisibility(View.VISIBLE);
            mPayDiamond.setVisibility(View.VISIBLE);
            mPayDiamond.setText(Html.fromHtml("\u9700\u652f\u4ed8  <font color='#0099ff'>" + mWadiamond + "</font>  \u86d9\u94bb"));
        } else {
            mWadiamondT.setVisibility(View.GONE);
            mPayDiamond.setVisibility(View.GONE);
        }

        mApplyReason.requestFocus();

        mTitleBar.mAction.setOnClickListener(this);

    }

    @Override
    public String getRefer() {
        return "send_apply";
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBar.mAction) {
            // 申请
            if (StringUtil.isNotNull(mApplyReason.getText().toString()) && (mApplyReason.getText().toString().length() > 50)) {
                CommonUtil.showToast(mContext, "\u5b57\u6570\u4e0d\u80fd\u591a\u4f5950", Toast.LENGTH_SHORT);
            } else {
                // Example: a balance of 5 with a fee of 10 gives -5, which opens the recharge
                // dialog. A balance of 10 gives 0, which sends the request.
                if (userInfo == null) {
                    CommonUtil.showToast(mContext, "\u8bf7\u6c42\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT);
                } else if (userInfo.payWadiamond - mWadiamond < 0) {
                    // 充值
                    payWadiamond();
                } else {
                    // 支付金额
                    new ApplyAttendTask().start(Request.Method.POST, ResultInfoContent.class);
                }
            }
        }
    }

    /**
     * POSTs the application and parses the reply as ResultInfoContent. Each of the three result
     * callbacks dismisses the progress dialog that onPreExecute opened.
     */
    private class ApplyAttendTask extends GsonRequestWrapper<ResultInfoContent> {

        @Override
        protected ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> params = new ArrayMap<String, String>();
            // fuid is omitted when no anchor id was passed.
            if (StringUtil.isNotNull(mAnchorId)) {
                params.put("fuid", mAnchorId);
            }
            if (StringUtil.isNotNull(mApplyReason.getText().toString())) {
                params.put("remarks", mApplyReason.getText().toString());
            } else {
                // Fixed remark sent when the user left the reason empty.
                params.put("remarks", "\u7533\u8bf7\u4e0e\u4f60\u4e92\u76f8\u5173\u6ce8");
            }

            // Adds the common public parameters after the screen-specific ones.
            PostParams.generalPubParams(params);
            return params;
        }

        @Override
        protected void onPreExecute() {
            mDialog = MProgressDialog.dialog(mContext, "\u7533\u8bf7\u5173\u6ce8\u4e2d...");
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().APPLY_ATTEND;
        }

        @Override
        protected void onSuccess(ResultInfoContent data) {
            if (mDialog != null && mDialog.isShowing()) {
                MProgressDialog.dismiss(mDialog);
            }

            // The fee counts as paid only when success is true. A null reply or a false flag falls
            // through to the message branch.
            if (data != null && data.success) {
                if (mWadiamond == 0) {
                    CommonUtil.showToast(mContext, "\u5df2\u53d1\u9001\u4e92\u76f8\u5173\u6ce8\u7533\u8bf7", Toast.LENGTH_SHORT);
                } else {
                    CommonUtil.showToast(mContext, "\u5df2\u6210\u529f\u652f\u4ed8" + mWadiamond + "\u86d9\u94bb\u53d1\u9001\u4e92\u76f8\u5173\u6ce8\u7533\u8bf7", Toast.LENGTH_SHORT);
                }
                // Keeps the cached balance in step locally. userInfo is non-null here because
                // onClick starts the task only after that check.
                userInfo.payWadiamond -= mWadiamond;
                finish();

            } else {
                String msg = "\u8bf7\u6c42\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5";
                // The server message is preferred when present; otherwise the generic failure text
                // is shown.
                if (data != null && StringUtil.isNotNull(data.msg)) {
                    msg = data.msg;
                }
                CommonUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onAuthFailure(int errno) {
            if (mDialog != null && mDialog.isShowing()) {
                MProgressDialog.dismiss(mDialog);
            }
            CommonUtil.showToast(mContext, "\u8bf7\u6c42\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT);
        }

        @Override
        protected void onError(int errno, VolleyError volleyError) {
            if (mDialog != null && mDialog.isShowing()) {
                MProgressDialog.dismiss(mDialog);
            }
            // Connectivity is checked at error time, to tell an offline device apart from a server
            // failure.
            if (!NetworkUtil.isConnected(mContext)) {
                CommonUtil.showToast(mContext, "\u7f51\u7edc\u672a\u8fde\u63a5,\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT);
            } else {
                CommonUtil.showToast(mContext, "\u8bf7\u6c42\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Reuses one LiveExistDialog and dismisses it first if it is still visible, so repeated taps
     * do not stack dialogs. It returns early when the activity is finishing.
     */
    private void payWadiamond() {
        if (isFinishing()) {
            return;
        }
        if (mPayDialog == null) {
            mPayDialog = new LiveExistDialog(this);
        } else {
            if (mPayDialog.isShowing()) {
                mPayDialog.dismiss();
            }
        }
        Analytics.getInstance().event("chipps", "refer:recharge_dia_wb", "source:" + mSourceRefer);
        mPayDialog.showDialog(-1, "\u60a8\u7684\u86d9\u94bb\u5df2\u7528\u5b8c,\u53ef\u5145\u503c\u8d2d\u4e70", "\u53bb\u5145\u503c", "\u53d6\u6d88", new LiveExistDialog.LiveDialogListener() {

            @Override
            public void posListener() {
                if (!isFinishing()) {
                    mPayDialog.dismiss();
                }

                // Opens the diamond purchase screen with this page's refer plus _wb as the source.
                PayActivity.invoke(mContext, "wadiamond", getRefer() + "_wb", 138);
                Analytics.getInstance().event("btncli", "refer:recharge_dia_wb", "type:recharge", "source:" + mSourceRefer);
            }

            @Override
            public void cancleListener() {
                if (!isFinishing()) {
                    mPayDialog.dismiss();
                }
            }
        });
    }
}
