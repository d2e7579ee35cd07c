/*
 * Lets the user set a minimum diamond price and sends it to the server for the current live
 * session. updateTopComment stores the comment data and raises the entered value above its
 * minimum. Plus and minus step the value by one within the allowed range, and submit checks it
 * again before a POST, with a progress dialog shown until the reply. Taps outside the panel hide
 * the view.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.model.TopComment;
import com.belvilor.android.vertical_streetdance.live.txy.view.AbsBaseLiveView;

/**
 * 告白最低价设置
 */
public class LiveSetShowLoveView extends AbsBaseLiveView implements OnClickListener {

    private EditText mMinWaDiamondET;
    private ImageView mPlusBtn;
    private ImageView mMinusBtn;
    private TextView mSetLoveBtn;

    /**
     * Only updateTopComment sets this. Minus and submit read its minWadiamond, so updateTopComment
     * must run before those buttons are used.
     */
    private TopComment mCurTopComment;

    public LiveSetShowLoveView(Context context) {
        super(context);
        init();
    }

    public LiveSetShowLoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveSetShowLoveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.include_show_love_settings_view, this);
        mMinWaDiamondET = (EditText) findViewById(R.id.tv_min_wadiamond_count);
        mPlusBtn = (ImageView) findViewById(R.id.img_plus);
        mMinusBtn = (ImageView) findViewById(R.id.img_minus);
        mSetLoveBtn = (TextView) findViewById(R.id.tv_set_love);

        findViewById(R.id.llayout_show_love_settings).setOnClickListener(this);
        mPlusBtn.setOnClickListener(this);
        mMinusBtn.setOnClickListener(this);
        mSetLoveBtn.setOnClickListener(this);
        this.setOnClickListener(this);
    }

    public void updateTopComment(TopComment topComment) {
        mCurTopComment = topComment;
        // The price must exceed the minimum. With minWadiamond 100, a field holding 50 or 100
        // becomes 101, while 150 is kept.
        if (getCurrentWaDiamond() <= topComment.minWadiamond) {
            mMinWaDiamondET.setText(String.valueOf(topComment.minWadiamond + 1));
        }
    }

    private int getCurrentWaDiamond() {
        String waDiamond = mMinWaDiamondET.getText().toString();
        // Text that StringUtil.isNull accepts counts as 0. Any other text goes to Integer.valueOf,
        // which throws NumberFormatException for non-numeric or out-of-int-range text.
        if (StringUtil.isNull(waDiamond)) {
            return 0;
        }
        return Integer.valueOf(waDiamond);
    }

    @Override
    public void onClick(View v) {
        if (v == mPlusBtn) {
            int costDiamond = getCurrentWaDiamond();
            // At 999999999 the plus button shows a toast instead of incrementing.
            if (costDiamond >= 999999999) {
                CommonUtil.showToast("最高价不能高于999999999蛙钻!");
            } else {
                costDiamond++;
                mMinWaDiamondET.setText(String.valueOf(costDiamond));
            }
        } else if (v == mMinusBtn) {
            int costDiamond = getCurrentWaDiamond();
            // The value is decremented first and checked afterwards. With minWadiamond 100, 102
            // becomes 101 and is shown; 101 would become 100, which fails the check, so the field
            // is left unchanged.
            costDiamond--;
            if (costDiamond < mCurTopComment.minWadiamond + 1) {
                CommonUtil.showToast("不能更低啦");
            } else {
                mMinWaDiamondET.setText(String.valueOf(costDiamond));
            }
        } else if (v == mSetLoveBtn) {
            setLove();
        } else if (v.getId() != R.id.llayout_show_love_settings) {
            hideView();
        }
    }

    private void setLove() {
        if (!mAvLiveActivity.isFinishing()) {
            final int costDiamond = getCurrentWaDiamond();
            // The check is repeated here because the field can be edited directly, which bypasses
            // the plus and minus limits.
            if (costDiamond < mCurTopComment.minWadiamond + 1) {
                CommonUtil.showToast("最低价不能少于" + (mCurTopComment.minWadiamond + 1) + "蛙钻");
                return;
            }

            final ProgressDialog dialog = MProgressDialog.dialog(getContext(), "正在提交最低价...");
            new GsonRequestWrapper<ResultInfoContent>(){

                @Override
                protected String generalUrl() {
                    return WaquAPI.getInstance().SET_TOP_COMMENT;
                }

                @Override
                protected ArrayMap<String, String> getPostParams() {
                    ArrayMap<String, String> params = new ArrayMap<>();
                    // An empty lsid is sent when the activity has no live session.
                    params.put("lsid", mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid);
                    params.put("minWadiamond", String.valueOf(costDiamond));
                    PostParams.generalPubParams(params);
                    return params;
                }

                @Override
                protected boolean needRetry() {
                    return false;
                }

                @Override
                protected int getTimeOutMs() {
                    return 20 * 1000;
                }

                @Override
                protected void onAuthFailure(int errorCode) {
                }

                @Override
                protected void onSuccess(ResultInfoContent response) {
                    // The dialog is dismissed only while the activity is still alive. A null
                    // response and success false are both treated as failure; the second case
                    // shows the server's own message.
                    if (!mAvLiveActivity.isFinishing() && null != dialog) {
                        dialog.dismiss();
                        if (null == response) {
                            CommonUtil.showToast("设置最低价失败,请重试!");
                        } else if (!response.success) {
                            CommonUtil.showToast(response.msg);
                        } else {
                            hideInputSoft(true, mMinWaDiamondET);
                            CommonUtil.showToast("设置成功!");
                            Analytics.getInstance().event("btncli", "type:set_suc");
                        }
                    }
                }

                @Override
                protected void onError(int errorCode, VolleyError volleyError) {
                    if (!mAvLiveActivity.isFinishing() && null != dialog) {
                        dialog.dismiss();
                        CommonUtil.showToast("设置最低价失败,请重试!");
                    }
                }

            }.start(Request.Method.POST, ResultInfoContent.class);
        }
    }
}
