/*
 * Lets the user choose how many wadiamond to spend to win back a guard slot or a ranking in a live
 * room, then submits it. After construction, setData must supply the live, the step size (markup)
 * and the starting amount, which also serves as the floor. Plus and minus then move the amount one
 * step at a time: it can rise only as far as the user's cached balance allows and cannot drop
 * below the floor. Confirm posts a BecomeGuardOrPkTask, and on success the spent amount is
 * deducted from the session balance and the dialog closes. Cancel passes the current amount and
 * step to the listener.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.txy.task.BecomeGuardOrPkTask;

/**
 * 抢回守护
 */
public class GuardGetBackDialog extends Dialog implements View.OnClickListener {

    private TextView mCancelTv;
    private TextView mPositiveTv;
    private OnCancleListener mListenr;
    private ImageView mIvPlus;
    private ImageView mIvMinus;
    private EditText mCostWadiamond;
    private TextView mGuardMsg;
    /**
     * Step by which the plus and minus buttons change mWadiamond.
     */
    private int mMarkUp;
    /**
     * 需要花费的蛙钻
     */
    private int mWadiamond;
    private boolean isGetBackOrder;
    private String mDes;
    /**
     * Floor for the minus button: the amount passed to setData, which stays fixed while mWadiamond
     * moves.
     */
    private int mBottomPrice;
    private TextView mTitle;
    /**
     * Read once in init, and the plus button checks its payWadiamond. If the session throws
     * IllegalUserException it stays null, and every plus press shows the recharge toast.
     */
    private UserInfo mUserInfo = null;
    private Live mLive;

    public GuardGetBackDialog(Context context) {
        super(context, R.style.dialog_style);
        init();
    }

    public GuardGetBackDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init() {
        setContentView(R.layout.guard_get_back_dialog);

        Window win = getWindow();
        // Zero decor padding together with MATCH_PARENT width lets the dialog span the full screen
        // width, while its height follows the layout.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);

        setCanceledOnTouchOutside(true);

        mIvPlus = (ImageView) findViewById(R.id.iv_plus);
        mIvMinus = (ImageView) findViewById(R.id.iv_minus);

        mCostWadiamond = (EditText) findViewById(R.id.tv_wadiamond_count);

        mPositiveTv = (TextView) findViewById(R.id.tv_positive);
        mCancelTv = (TextView) findViewById(R.id.tv_cancel);

        mGuardMsg = (TextView) findViewById(R.id.live_dialog_message);
        mTitle = (TextView) findViewById(R.id.title);

        // Disabled so the amount can change only through the plus and minus buttons.
        mCostWadiamond.setEnabled(false);

        mIvPlus.setOnClickListener(this);
        mIvMinus.setOnClickListener(this);

        // The cancel button gets its listener in setData, so it does nothing until setData has
        // been called.
        mPositiveTv.setOnClickListener(this);

        try {
            mUserInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Must be called before the dialog is used. It sets wadiamond as both the current amount and
     * the floor, and isgetBackOrder only switches the shown wording between ranking and guard.
     */
    public void setData(boolean isgetBackOrder, Live live, int markup, int wadiamond, OnCancleListener cancleListener) {
        this.mMarkUp = markup;
        this.mWadiamond = wadiamond;
        this.isGetBackOrder = isgetBackOrder;
        this.mBottomPrice = wadiamond;
        this.mLive = live;
        this.mListenr = cancleListener;
        mDes = isgetBackOrder ? "排名" : "守护";

        mTitle.setText("抢回" + mDes);
        mCostWadiamond.setText(String.valueOf(wadiamond));
        mGuardMsg.setText("您将花费" + wadiamond + "蛙钻抢回" + mDes);

        mCancelTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v == mIvPlus) {
            // Raising requires the cached balance to cover the next amount. With amount 500,
            // markup 100 and balance 650, one press gives 600; the next press would need 700, so
            // it shows the toast instead.
            if (mUserInfo != null && mUserInfo.payWadiamond >= mWadiamond + mMarkUp) {
                mWadiamond += mMarkUp;
                mCostWadiamond.setText(String.valueOf(mWadiamond));
                mGuardMsg.setText("您将花费" + mWadiamond + "蛙钻抢回" + mDes);
            } else {
                CommonUtil.showToast("您的蛙钻数量不足，请充值");
            }
        } else if (v == mIvMinus) {
            // The floor check runs first. With floor 500 and markup 100, 600 drops to 500, but at
            // 500 the result would be 400, which is below the floor, so it shows the toast.
            if (mWadiamond - mMarkUp < mBottomPrice) {
                CommonUtil.showToast("不能少于当前守护蛙钻");
            } else if (mWadiamond == mMarkUp) {
                CommonUtil.showToast("不能少于100蛙钻");
            } else {
                mWadiamond -= mMarkUp;
                mCostWadiamond.setText(String.valueOf(mWadiamond));
                mGuardMsg.setText("您将花费" + mWadiamond + "蛙钻抢回" + mDes);
            }
        } else if (v == mPositiveTv) {
            // Submits the displayed amount with isPk false, so no markup is added to the request.
            becomeGuard("", mWadiamond, false);
        } else if (v == mCancelTv) {
            if(mListenr != null) {
                // The dialog does not dismiss itself here; the listener receives the current
                // amount and step.
                mListenr.onCancler(mWadiamond,mMarkUp);
            }
        }
    }

    private void becomeGuard(String anchorUid, final int wadiamomnd, final boolean isPk) {
        // Without an anchor there is no uid to send, so the click does nothing.
        if (mLive == null || mLive.anchor == null)
            return;

        // The amount sent is wadiamomnd plus mMarkUp when isPk is true, otherwise wadiamomnd
        // alone.
        BecomeGuardOrPkTask task = new BecomeGuardOrPkTask(mLive.anchor.uid, mLive.lsid, wadiamomnd + (isPk ? mMarkUp : 0), "", isPk, anchorUid, new BecomeGuardOrPkTask.BecomeGuardListener() {
            @Override
            public void onSuccess() {

                try {
                    // Deducts the same amount that was sent from the session's cached balance.
                    Session.getInstance().getUserInfo().payWadiamond -= wadiamomnd + (isPk ? mMarkUp : 0);
                } catch (IllegalUserException e) {
                    LogUtil.e(e);
                }

                CommonUtil.showToast("成为守护成功");
                if (isShowing())
                    dismiss();
                Analytics.getInstance().event("btncli", "type:grab_suc");
            }

            @Override
            public void onFail(String msg) {
                // Shows the server message when it is non-empty, otherwise a generic retry
                // message.
                CommonUtil.showToast(StringUtil.isNull(msg) ? "成为守护失败，请稍后重试" : msg);
            }
        });
        task.start(Request.Method.POST, ResultInfoContent.class);

    }

    /**
     * Callback for the cancel button, given the amount and step at the moment of the click.
     */
    public interface OnCancleListener {
        void onCancler(int mWadiamond, int mMarkUp);
    }
}
