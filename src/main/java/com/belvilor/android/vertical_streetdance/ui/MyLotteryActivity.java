/*
 * Loads the user's lottery binding and shows one of three panels: a form to bind by room id, a
 * buyer view with the bound anchor's picture and name, or a manager view with a room id to copy.
 * postBindData posts to the bind-info endpoint once on create without an id, and again with the
 * typed id when submit is pressed. The reply is kept in mBindContent, and handlerBindData picks
 * the panel from its type. A LoadStatusView shows loading, done or error, and its retry callbacks
 * reload without binding.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.BindLotteryContent;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

public class MyLotteryActivity extends BaseActivity implements View.OnClickListener, LoadStatusView.OnLoadErrorListener{


    private LoadStatusView mLoadStatusView;
    private LinearLayout mBuyerLl;
    private LinearLayout mManagerLl;
    private LinearLayout mBindLotteryLl;
    private EditText mManagerIdEt;
    private TextView mSubmitTv;
    private CircleImageView mManagerPicCir;
    private TextView mManagerNameTv;
    private TextView mManagerIdTv;
    private TextView mCopyIdTv;

    /**
     * Last reply that parsed to a non-null object. The panel methods and click handlers read it,
     * and it stays null until the first such reply arrives.
     */
    private BindLotteryContent mBindContent;

    /**
     * Values of BindLotteryContent.type that choose the panel; any other value leaves the panels
     * as they are.
     */
    private static final int BIND_STATUS_MANAGER = 1;
    private static final int BIND_STATUS_UNBIND = 2;
    private static final int BIND_STATUS_BUYER = 3;

    /**
     * Starts this screen; it needs no extras.
     */
    public static void invoke(Activity context) {
        Intent intent = new Intent(context, MyLotteryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getRefer() {
        return "pmy_lottery";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_my_lottery);
        initView();
        setListeners();
        postBindData(false);
    }

    // 加载绑定信息，isBind 为 true 时提交输入的房间号进行绑定
    private void postBindData(final boolean isBind) {
        final String managerId = String.valueOf(mManagerIdEt.getText());
        // Submitting with an empty id only shows a prompt, and no request is sent; on the initial
        // load the field's text is read but not used.
        if (isBind && StringUtil.isNull(managerId)) {
            showMsgToast(getString(R.string.input_anchor_uid));
        } else {
            // The loading view shows the loading status before a request, completion after a
            // successful reply, and data error or network error on failure, depending on
            // connectivity.
            mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
            new GsonRequestWrapper<BindLotteryContent>() {
                @Override
                protected String generalUrl() {
                    return WaquAPI.getInstance().POST_BIND_LOTTERY_INFO;
                }

                @Override
                protected ArrayMap<String, String> getPostParams() {
                    ArrayMap<String, String> pb = new ArrayMap<>();
                    // The room id goes into the body only when binding; the shared public
                    // parameters are added in both cases.
                    if (isBind) {
                        pb.put("roomId", managerId);
                    }
                    PostParams.generalPubParams(pb);
                    return pb;
                }

                @Override
                protected void onAuthFailure(int errorNo) {
                    showNetworkStatus();
                }

                @Override
                protected void onError(int errorNo, VolleyError error) {
                    showNetworkStatus();
                }

                @Override
                protected void onSuccess(BindLotteryContent content) {
                    mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
                    // A null parsed reply is handled like a failed request, switching the status
                    // view to an error state.
                    if (null != content) {
                        mBindContent = content;
                        // On success the panel is refreshed, with a toast only after a bind. On
                        // failure the server's msg wins, otherwise a mode-specific message is
                        // used; for example, a first load that fails with no msg shows
                        // load_data_error. The panels are left unchanged in that case.
                        if (mBindContent.success) {
                            if (isBind) {
                                showMsgToast(getString(R.string.bind_lottery_success));
                            }
                            handlerBindData();
                        } else {
                            String msg;
                            if (!StringUtil.isNull(mBindContent.msg)) {
                                msg = mBindContent.msg;
                            } else {
                                if (isBind) {
                                    msg = getString(R.string.bind_lottery_failed);
                                } else {
                                    msg = getString(R.string.load_data_error);
                                }
                            }
                            showMsgToast(msg);
                        }
                    } else {
                        showNetworkStatus();
                    }
                }
            }.start(Request.Method.POST, BindLotteryContent.class);
        }
    }

    private void handlerBindData() {
        // The manager and buyer panels need anchor; without it the error status is shown instead,
        // as for a failed request.
        switch (mBindContent.type) {
            case BIND_STATUS_MANAGER:
                if (null != mBindContent.anchor) {
                    showManagerPage();
                } else {
                    showNetworkStatus();
                }
                break;
            case BIND_STATUS_UNBIND:
                showBindLotteryPage();
                break;
            case BIND_STATUS_BUYER:
                if (null != mBindContent.anchor) {
                    showBuyerPage();
                } else {
                    showNetworkStatus();
                }
                break;
            default:
                break;
        }
    }

    private void showBindLotteryPage() {
        mBindLotteryLl.setVisibility(View.VISIBLE);
        mBuyerLl.setVisibility(View.GONE);
        mManagerLl.setVisibility(View.GONE);
    }

    private void showBuyerPage() {
        // Buyer panel shows the bound anchor's picture and nickname; the picture also opens the
        // anchor's page on click.
        ImageLoaderUtil.loadImage(mBindContent.anchor.picAddress, mManagerPicCir);
        mManagerNameTv.setText(mBindContent.anchor.nickName);
        mBindLotteryLl.setVisibility(View.GONE);
        mBuyerLl.setVisibility(View.VISIBLE);
        mManagerLl.setVisibility(View.GONE);
    }

    private void showManagerPage() {
        // Manager panel shows the anchor's room id, the same value the copy button puts on the
        // clipboard.
        mManagerIdTv.setText(String.valueOf(mBindContent.anchor.roomId));
        mBindLotteryLl.setVisibility(View.GONE);
        mBuyerLl.setVisibility(View.GONE);
        mManagerLl.setVisibility(View.VISIBLE);
    }

    private void showNetworkStatus() {
        // Chooses data error or network error from connectivity at the moment of failure; retries
        // come back through onError and onEmptyError.
        if (NetworkUtil.isConnected(this)) {
            mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, getRefer());
        } else {
            mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
        }
    }

    private void copyStr(String copyStr) {
        // Empty text is not copied.
        if (!StringUtil.isNull(copyStr)) {
            ShortcutsUtil.copy2Clipboard(copyStr);
        }
    }

    private void showMsgToast(String text) {
        // Empty messages are skipped; the toast is shown through the application context.
        if (!StringUtil.isNull(text)) {
            CommonUtil.showToast(WaquApplication.getInstance(), text, Toast.LENGTH_SHORT);
        }
    }

    private void setListeners() {
        mSubmitTv.setOnClickListener(this);
        mCopyIdTv.setOnClickListener(this);
        mManagerPicCir.setOnClickListener(this);
        mLoadStatusView.setLoadErrorListener(this);
    }

    private void initView() {
        // Hides the navigation view and sets the screen title.
        mTitleBar.setNaviViewHide();
        mTitleBar.mTitleContent.setText(R.string.menu_my_lottery);

        mLoadStatusView = (LoadStatusView) findViewById(R.id.view_status);
        mBindLotteryLl = (LinearLayout) findViewById(R.id.ll_bind_lottery_page);
        mBuyerLl = (LinearLayout) findViewById(R.id.ll_buyer_page);
        mManagerLl = (LinearLayout) findViewById(R.id.ll_manager_page);
        mManagerIdEt = (EditText) findViewById(R.id.et_manager_id);
        mSubmitTv = (TextView) findViewById(R.id.tv_submit);
        mManagerPicCir = (CircleImageView) findViewById(R.id.cir_manager_pic);
        mManagerNameTv = (TextView) findViewById(R.id.tv_manager_name);
        mManagerIdTv = (TextView) findViewById(R.id.tv_manager_id);
        mCopyIdTv = (TextView) findViewById(R.id.tv_copy_id);
    }

    @Override
    public void onClick(View v) {
        if (v == mSubmitTv) {
            postBindData(true);
        } else if (v == mCopyIdTv) {
            // Copies only after a reply carrying an anchor has arrived.
            if (null != mBindContent && null != mBindContent.anchor) {
                ShortcutsUtil.copy2Clipboard(String.valueOf(mBindContent.anchor.roomId));
            }
        } else if (v == mManagerPicCir) {
            // Opens the anchor's personal page, passing along this screen's refer.
            PersonalCenterActivity.invoke(mContext, mBindContent.anchor, getRefer());
        }
    }

    @Override
    public void onError() {
        postBindData(false);
    }

    @Override
    public void onEmptyError() {
        postBindData(false);
    }
}
