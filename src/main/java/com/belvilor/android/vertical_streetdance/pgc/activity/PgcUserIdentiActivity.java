/*
 * Drives a screen that runs in one of two modes, chosen by the "type" extra. In phone binding, the
 * user requests an SMS code, then types it or lets it fill in from an incoming message, and
 * submits it. In topic choice, a grid of topics is loaded from the server and one is picked.
 * onCreate reads the mode, initView shows the matching widgets, and setListeners routes clicks to
 * onClick and onItemClick. In phone modes an SMS receiver may fill the code field and a one-second
 * timer drives the resend countdown; in topic modes the list is fetched and can be reloaded from
 * the load-status view. Successful submits update the session's UserInfo, save it through the DAO
 * and finish the screen.
 */
package com.belvilor.android.vertical_streetdance.pgc.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.Request;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.JSONObjectRequestWrapper;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.TopicContent;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.ApplyForAnchorActivity;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.CommonWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.TurnTableWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.TopicSelectAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.grid.GridViewForScrollView;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 手机认证
 */
public class PgcUserIdentiActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoadStatusView.OnLoadErrorListener {
    /**
     * Values of the "type" extra; the first, second and fifth select phone binding, while the
     * others and any other value select topic choice.
     */
    public static String USER_IDENTIFICATION = "user_identification_pgc";//咖妹上传认证
    public static String USER_IDENTIFICATION_LIVE = "user_identification_live";//直播申请认证
    public static String USER_TOPIC_CHOOSE = "user_topic_choose";//红人上传选择频道
    public static String LIVE_TYPE_CHOOSE = "live_type_choose";//直播类型选择
    public static String USER_SETTING_IDENTIFICATION = "user_setting_identification";//绑定手机号，设置页面
    /**
     * Broadcast action for an incoming text message; AutoLoginSMS.onReceive acts only on this
     * action.
     */
    private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Copy of the "type" extra that every mode branch below compares against, so it must be set
     * before initView runs.
     */
    private String mActionType;
    private LoadStatusView mLoadStatusView;//加载状态
    private GridViewForScrollView mGridView;
    private LinearLayout mIdentifiNumLayout;
    private TextView mTopicTitleTv;//选择频道标题
    private TextView mGetIdentiNumTv;
    private EditText mPhoneNumEt;
    private EditText mIdentifiNumEt;
    private LinearLayout mTopicViewLayout;
    private TextView mSubmit;
    private View mAgreement;
    private TextView mAgreementTv;
    private CheckBox mCheckBox;
    private TopicSelectAdapter mAdapter;
    private Timer mVerifyCodeTimer;//验证计时器
    /**
     * Seconds left before the resend control is re-enabled; set to 60 when a code request succeeds
     * and decremented once per timer tick.
     */
    private int mLimitTime = 0;
    /**
     * Topic last clicked in the grid, compared by reference in onItemClick; it stays null until a
     * click, and both topic submit paths check for that.
     */
    private Topic mSelectTopic;
    /**
     * Created only in phone modes; onDestroy unregisters it only when it is non-null.
     */
    private AutoLoginSMS mAutoLoadSMS;

    /**
     * Starts this screen for a result with request code 0x7b (123), passing the mode under the
     * "type" key that initExtra reads back.
     */
    public static void invoke(String type, Activity activity) {
        Intent intent = new Intent(activity, PgcUserIdentiActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 0x7b);
    }

    @Override
    public String getRefer() {
        // Refer tag passed to the load-status view and the topic adapter.
        return "pgc_user_iden";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_pgc_user_identification);
        setStatusBar(getResources().getColor(R.color.bg_main));
        // Order matters: initExtra sets mActionType, initView branches on it and finds the views,
        // and setListeners needs those views to be non-null.
        initExtra();
        initView();
        setListeners();
        if (USER_IDENTIFICATION.equals(mActionType) || USER_IDENTIFICATION_LIVE.equals(mActionType) || USER_SETTING_IDENTIFICATION.equals(mActionType)) {//手机号认证才注册短信接收器
            registReceiver();
        } else {
            // Topic modes skip the SMS receiver and fetch the topic list at once instead.
            initRootTopicList();
        }

    }

    /**
     * Listens for screen-on as well as SMS broadcasts, though onReceive acts only on the SMS
     * action.
     */
    private void registReceiver() {
        mAutoLoadSMS = new AutoLoginSMS();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(SMS_RECEIVED_ACTION);
        registerReceiver(mAutoLoadSMS, filter);
    }

    /**
     * One tick of the resend countdown, posted to the UI thread because Timer runs tasks on its
     * own background thread. With mLimitTime at 60, the ticks show 59 down to 1 while the value
     * stays above 1; the tick that finds 1 restores the button and cancels this task.
     */
    private class VerifyTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLimitTime > 1) {
                        mGetIdentiNumTv.setEnabled(false);
                        mGetIdentiNumTv.setText("重新获取(" + (--mLimitTime) + ")");
                        mGetIdentiNumTv.setTextColor(getResources().getColor(R.color.text_color_third_main));
                        mGetIdentiNumTv.setBackgroundResource(R.drawable.bg_corner_line_color_20);
                    } else {
                        mGetIdentiNumTv.setEnabled(true);
                        mGetIdentiNumTv.setText("重新获取验证码");
                        mGetIdentiNumTv.setTextColor(getResources().getColor(R.color.text_color_white));
                        mGetIdentiNumTv.setBackgroundResource(R.drawable.bg_corner_blue_20);
                        // Cancels only this task; the Timer itself is cancelled and purged in
                        // onDestroy.
                        cancelSelf();
                    }
                }
            });
        }

        private void cancelSelf() {
            // Inside the anonymous Runnable, this would name the Runnable; calling from this
            // method makes it name the TimerTask.
            this.cancel();
        }
    }

    private void initExtra() {
        Intent intent = getIntent();
        // Without an intent, mActionType stays null.
        if (intent != null) {
            mActionType = intent.getStringExtra("type");
        }
    }

    private void initView() {
        String titleStr;
        // Titles: upload info for USER_IDENTIFICATION, phone binding for the live and settings
        // modes, live type for LIVE_TYPE_CHOOSE, and topic editing for every other value.
        if (USER_IDENTIFICATION.equals(mActionType)) {
            titleStr = "请完善上传用户信息";
        } else if (USER_IDENTIFICATION_LIVE.equals(mActionType) || USER_SETTING_IDENTIFICATION.equals(mActionType)) {
            titleStr = "绑定手机";

        } else if (LIVE_TYPE_CHOOSE.equals(mActionType)) {
            titleStr = "请选择直播类型";
        } else {
            titleStr = "编辑趣单信息";

        }
        mTitleBar.mTitleContent.setText(titleStr);
        // The title-bar action is the submit control for USER_IDENTIFICATION and topic choice; it
        // is hidden for the live, settings and live-type modes, which use mSubmit or an immediate
        // pick instead.
        mTitleBar.mAction.setText("提交");
        mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));
        mTitleBar.setActionVisible(true);
        mTitleBar.setTitleBgResource(R.color.bg_main);
        if (mActionType.equals(PgcUserIdentiActivity.USER_IDENTIFICATION_LIVE) || PgcUserIdentiActivity.USER_SETTING_IDENTIFICATION.equals(mActionType)) {
            mTitleBar.mAction.setVisibility(View.GONE);
        }
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.view_status);
        mGridView = (GridViewForScrollView) findViewById(R.id.gv_topic_view);
        mIdentifiNumLayout = (LinearLayout) findViewById(R.id.layout_identification_num);
        mTopicTitleTv = (TextView) findViewById(R.id.tv_topic_title);
        mGetIdentiNumTv = (TextView) findViewById(R.id.tv_get_num);
        mPhoneNumEt = (EditText) findViewById(R.id.tv_phone_number);
        mIdentifiNumEt = (EditText) findViewById(R.id.tv_identification_number);
        mTopicViewLayout = (LinearLayout) findViewById(R.id.layout_topic_view);
        mSubmit = (TextView) findViewById(R.id.submit);
        mAgreement = findViewById(R.id.agreement_live);
        mAgreementTv = (TextView) findViewById(R.id.tv_waqu_agreement);
        mCheckBox = (CheckBox) findViewById(R.id.cb_check_info);
        // Phone modes show the phone and code fields; other modes hide them and build the adapter,
        // so mAdapter stays null in phone modes.
        if (USER_IDENTIFICATION.equals(mActionType) || USER_IDENTIFICATION_LIVE.equals(mActionType) || USER_SETTING_IDENTIFICATION.equals(mActionType)) {
            mIdentifiNumLayout.setVisibility(View.VISIBLE);
            mTopicViewLayout.setVisibility(View.GONE);
        } else {
            mIdentifiNumLayout.setVisibility(View.GONE);
            mAdapter = new TopicSelectAdapter(this, getRefer());
            mGridView.setAdapter(mAdapter);
            mTopicTitleTv.setText(LIVE_TYPE_CHOOSE.equals(mActionType) ? "直播类型选择" : "上传视频的关联频道：");
        }
        // Only the live and settings modes show the bottom submit button and the agreement, with
        // the box pre-checked, and onClick refuses to submit while it is unchecked. The gift view
        // is shown for settings only.
        if (USER_IDENTIFICATION_LIVE.equals(mActionType) || USER_SETTING_IDENTIFICATION.equals(mActionType)) {
            mSubmit.setVisibility(View.VISIBLE);
            mAgreement.setVisibility(View.VISIBLE);
            mCheckBox.setChecked(true);
            if (USER_SETTING_IDENTIFICATION.equals(mActionType)) {
                mSubmit.setText("绑定");
                findViewById(R.id.tv_get_gift).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tv_get_gift).setVisibility(View.GONE);
            }
        } else {
            mAgreement.setVisibility(View.GONE);
            mSubmit.setVisibility(View.GONE);
        }
        if (LIVE_TYPE_CHOOSE.equals(mActionType)) {
            mTitleBar.mAction.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化刷新list
     */
    private void initRootTopicList() {
        // Shows loading until one of the callbacks below replaces the status.
        mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
        new StringRequestWrapper() {

            @Override
            protected String generalUrl() {
                ParamBuilder pb = new ParamBuilder();
                String url;
                // USER_TOPIC_CHOOSE loads upload topics; every other topic mode, including
                // LIVE_TYPE_CHOOSE, loads live types into the same adapter.
                if (mActionType.equals(USER_TOPIC_CHOOSE)) {
                    url = WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().USER_PGC_ROOT_TOPIC);
                } else {
                    url = WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().LIVE_TYPE);
                }
                return url;
            }

            @Override
            protected void onAuthFailure(int code) {
                // With a connection, a failure shows the data-error status; without one, it shows
                // the network-error status. The same rule applies in all three callbacks.
                if (NetworkUtil.isConnected(PgcUserIdentiActivity.this)) {
                    mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, getRefer());
                } else {
                    mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
                }
            }

            @Override
            protected void onError(int code, VolleyError error) {
                if (NetworkUtil.isConnected(PgcUserIdentiActivity.this)) {
                    mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, getRefer());
                } else {
                    mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
                }
            }

            @Override
            protected void onSuccess(String response) {
                // The completion status is set first, then replaced by data error (connected) or
                // network error (offline) when the body is empty, unparsable or has no topics. Only
                // a non-empty list is cached and shown.
                mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
                if (StringUtil.isNotNull(response)) {
                    // A missing or unparsable body leaves topicContent null, which falls through
                    // to the error status below.
                    TopicContent topicContent = JsonUtil.fromJson(response, TopicContent.class);
                    if (topicContent != null && !CommonUtil.isEmpty(topicContent.topics)) {
                        PrefsUtil.saveCommonStringPrefs("flag_pgc_root_topic", response);
                        // Replaces the adapter's list; the positions that onItemClick receives
                        // index into this list.
                        mAdapter.setList(topicContent.topics);
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                if (NetworkUtil.isConnected(PgcUserIdentiActivity.this)) {
                    mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, getRefer());
                } else {
                    mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
                }
            }
        }.start();
    }

    private void setListeners() {
        // The grid gets its listener in every mode, but onItemClick ignores clicks while mAdapter
        // is null.
        mGridView.setOnItemClickListener(this);
        mGetIdentiNumTv.setOnClickListener(this);
        mTitleBar.mAction.setOnClickListener(this);
        mLoadStatusView.setLoadErrorListener(this);
        // mSubmit and mAgreementTv are wired in every mode, though only the live and settings
        // modes make them visible.
        mSubmit.setOnClickListener(this);
        mAgreementTv.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown timer thread and drops its queued tasks. The receiver is
        // unregistered only if a phone mode registered it, since unregistering a receiver that was
        // never registered throws.
        super.onDestroy();
        if (mVerifyCodeTimer != null) {
            mVerifyCodeTimer.cancel();
            mVerifyCodeTimer.purge();
            mVerifyCodeTimer = null;
        }
        if (mAutoLoadSMS != null) {
            unregisterReceiver(mAutoLoadSMS);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks: the bottom submit needs the agreement box checked, the resend control
        // requests a code, the title action submits either the phone binding (USER_IDENTIFICATION)
        // or the chosen topic, and the agreement text opens a web view.
        if (v == mSubmit) {
            if (!mCheckBox.isChecked()) {
                CommonUtil.showToast(mContext, "请同意使用协议", Toast.LENGTH_LONG);
            } else {
                identificationPgcUser();
            }
        } else if (v == mGetIdentiNumTv) {
            getVerifyCode();
        } else if (v == mTitleBar.mAction) {
            if (USER_IDENTIFICATION.equals(mActionType)) {
                identificationPgcUser();
            } else {
                updatePgcTopic();
            }
        } else if (v == mAgreementTv) {
            // Opens the usage agreement URL in a general web view with a fixed title.
            Message message = new Message();
            message.title = "使用协议";
            message.url = WaquAPI.getInstance().USER_PHONE_LOGIN_AGREEMENT;
            CommonWebviewActivity.invoke(mContext, message);
        }
    }

    private void updateLiveChoose() {
        // Reached only from LIVE_TYPE_CHOOSE grid clicks; it returns the picked topic under
        // "live_topic" with result code 1 and closes the screen.
        if (mSelectTopic == null) {
            CommonUtil.showToast(this, "请选择一个频道", Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent();
            intent.putExtra("live_topic", mSelectTopic);
            setResult(1, intent);
            finish();
        }
    }

    /**
     * Checks connectivity and then the phone format, then disables the resend control so it cannot
     * fire again while the request is in flight; both failure callbacks re-enable it.
     */
    private void getVerifyCode() {
        if (!NetworkUtil.isConnected(this)) {
            CommonUtil.showToast(mContext, getString(R.string.no_net_error), Toast.LENGTH_LONG);
        } else {
            final String phone = mPhoneNumEt.getText().toString().trim();
            if (!CommonUtil.isMobilePhone(phone)) {
                CommonUtil.showToast(mContext, "手机号格式非法", Toast.LENGTH_LONG);

            } else {
                mGetIdentiNumTv.setEnabled(false);
                new JSONObjectRequestWrapper() {

                    @Override
                    protected String generalUrl() {
                        ParamBuilder paramBuilder = new ParamBuilder();
                        // The live and settings modes send the number as "phone" to the live code
                        // endpoint; the other phone mode sends "phoneNumber" to USER_VERIFY.
                        if (USER_IDENTIFICATION_LIVE.equals(mActionType) || USER_SETTING_IDENTIFICATION.equals(mActionType)) {
                            paramBuilder.append("phone", phone);
                        } else {
                            paramBuilder.append("phoneNumber", phone);
                        }
                        return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), (USER_IDENTIFICATION_LIVE.equals(mActionType) || USER_SETTING_IDENTIFICATION.equals(mActionType)) ? WaquAPI.getInstance().LIVE_IDENTI_SEND_CODE : WaquAPI.getInstance().USER_VERIFY);
                    }

                    @Override
                    protected void onAuthFailure(int code) {
                        CommonUtil.showToast(mContext, "手机验证出错", Toast.LENGTH_LONG);
                        mGetIdentiNumTv.setEnabled(true);
                    }

                    @Override
                    protected void onError(int code, VolleyError error) {
                        CommonUtil.showToast(mContext, "手机验证出错", Toast.LENGTH_LONG);
                        mGetIdentiNumTv.setEnabled(true);
                    }

                    @Override
                    protected void onSuccess(JSONObject response) {
                        LogUtil.d("-----> getVerifyCode : " + response);
                        // The countdown starts on any successful HTTP response, whatever the
                        // body's success flag says.
                        mLimitTime = 60;
                        // Passing true makes the timer thread a daemon, so it does not keep the
                        // process alive.
                        mVerifyCodeTimer = new Timer(true);
                        // The first tick runs at once (delay 0) and then every 1000 ms, so the
                        // button reads 59 right away.
                        mVerifyCodeTimer.schedule(new VerifyTimerTask(), 0, 1000);
                        mGetIdentiNumTv.setEnabled(false);
                        mGetIdentiNumTv.setBackgroundResource(R.drawable.bg_corner_line_color_20);

                        // Toast text starts as the failure message. A true success flag switches
                        // it to the sending message; otherwise the server's msg is used, and code
                        // "115" is mapped to the already-registered message. A missing msg keeps
                        // the failure text.
                        String text = "验证码发送失败";
                        if (response != null) {
                            if (response.optBoolean("success")) {
                                text = "验证码发送中";
                            } else {
                                if (response.has("msg")) {
                                    text = response.optString("msg");
                                }
                                if (text.equals("115")) {
                                    text = "手机号已经被注册";
                                }
                            }
                        }
                        CommonUtil.showToast(mContext, text, Toast.LENGTH_LONG);
                    }

                }.start();
            }
        }
    }

    /**
     * Hides the keyboard 100 ms later, and skips it if the activity is finishing by then.
     */
    private void hideInputSoft(final View view) {
        if (view != null) {
            view.postDelayed(() -> {
                if (!mContext.isFinishing()) {
                    ShortcutsUtil.hideSoftInput(mContext, view);
                }
            }, 100);
        }
    }

    /**
     * Validates the phone and a non-empty code before showing the progress dialog, so invalid
     * input never starts a request.
     */
    private void identificationPgcUser() {
        final String phone = mPhoneNumEt.getText().toString().trim();
        if (!CommonUtil.isMobilePhone(phone)) {
            CommonUtil.showToast(mContext, "手机号格式非法", Toast.LENGTH_LONG);
        } else {
            final String verifyCode = mIdentifiNumEt.getText().toString().trim();
            if (StringUtil.isNull(verifyCode)) {
                CommonUtil.showToast(mContext, "请输入验证码", Toast.LENGTH_LONG);
            } else {
                hideInputSoft(mIdentifiNumEt);
                Analytics.getInstance().event("submit");

                // The dialog shown here is closed through dismiss() in each failure path and on
                // success.
                final ProgressDialog pd = MProgressDialog.dialog(this, "正在提交数据...");
                new JSONObjectRequestWrapper() {
                    @Override
                    protected String generalUrl() {
                        ParamBuilder pb = new ParamBuilder();
                        // Same parameter naming split as getVerifyCode; the code is added in every
                        // mode.
                        if (USER_IDENTIFICATION_LIVE.equals(mActionType) || USER_SETTING_IDENTIFICATION.equals(mActionType)) {
                            pb.append("phone", phone);
                        } else {
                            pb.append("phoneNumber", phone);
                        }
                        pb.append("code", verifyCode);
                        // USER_IDENTIFICATION registers through USER_REGISTER and also sends the
                        // session user's nickname and picture; if no valid user exists, the
                        // exception is logged and the request goes out without them.
                        if (!USER_IDENTIFICATION_LIVE.equals(mActionType) && !USER_SETTING_IDENTIFICATION.equals(mActionType)) {
                            try {
                                UserInfo userInfo = Session.getInstance().getUserInfo();
                                pb.append("nickname", userInfo.nickName);
                                pb.append("pic", userInfo.picAddress);
                            } catch (IllegalUserException e) {
                                LogUtil.e(e);
                            }
                        }
                        return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), (USER_IDENTIFICATION_LIVE.equals(mActionType) || USER_SETTING_IDENTIFICATION.equals(mActionType)) ? WaquAPI.getInstance().LIVE_IDENTI_CHECK_CODE : WaquAPI.getInstance().USER_REGISTER);
                    }

                    @Override
                    protected void onAuthFailure(int status) {
                        CommonUtil.showToast(mContext, "绑定失败,请重新登录", Toast.LENGTH_LONG);
                        dismiss();
                    }

                    @Override
                    protected void onError(int status, VolleyError error) {
                        CommonUtil.showToast(mContext, "绑定失败，请稍后再试", Toast.LENGTH_LONG);
                        dismiss();
                    }

                    @Override
                    protected void onSuccess(JSONObject response) {
                        LogUtil.d("-----> identificationPgcUser : " + response);
                        if (response == null) {
                            CommonUtil.showToast(mContext, "绑定失败，请稍后再试", Toast.LENGTH_LONG);
                        } else {
                            // On success the session user is marked pgc_act, takes bindMobile when
                            // the server returns a non-empty one, and is saved. The live mode then
                            // opens the anchor application, settings opens the turntable page, and
                            // the screen finishes. If the session user cannot be read, the dialog
                            // closes but the screen stays open.
                            if (response.optBoolean("success")) {
                                CommonUtil.showToast(mContext, "绑定成功", Toast.LENGTH_LONG);
                                try {
                                    UserInfo userInfo = Session.getInstance().getUserInfo();
                                    userInfo.pgc_act = true;
                                    if (StringUtil.isNotNull(response.optString("bindMobile"))) {
                                        userInfo.bindMobile = response.optString("bindMobile");
                                    }
                                    DaoManager.getDao(UserInfoDao.class).update(userInfo);
                                    dismiss();
                                    if (USER_IDENTIFICATION_LIVE.equals(mActionType)) {
                                        ApplyForAnchorActivity.invoke(mContext);
                                    } else if (USER_SETTING_IDENTIFICATION.equals(mActionType)) {
                                        Message message = new Message();
                                        message.url = WaquAPI.getInstance().TURN_URL;
                                        message.refer = "zhuanpan";
                                        message.source = mContext.getRefer();
                                        TurnTableWebviewActivity.invoke(mContext, message);
                                    }
                                    finish();
                                } catch (IllegalUserException e) {
                                    LogUtil.e(e);
                                    dismiss();
                                }
                            } else {
                                // Same error mapping as getVerifyCode, falling back to the generic
                                // failure text when msg is absent.
                                String errorInfo = response.has("msg") ? response.optString("msg") : "绑定失败，请稍后再试";
                                if (errorInfo.equals("115")) {
                                    errorInfo = "手机号已经被注册";
                                }
                                CommonUtil.showToast(mContext, errorInfo, Toast.LENGTH_LONG);
                                dismiss();
                            }
                        }

                    }

                    // Closes the progress dialog only while the activity is not finishing; pd is
                    // captured from the enclosing method.
                    private void dismiss() {
                        if (!PgcUserIdentiActivity.this.isFinishing() && pd != null) {
                            pd.dismiss();
                        }
                    }
                }.start(Request.Method.POST);
            }

        }
    }

    /**
     * Requires a grid selection, records an analytics event with its cid, then posts that cid as
     * "topic".
     */
    private void updatePgcTopic() {
        if (mSelectTopic == null) {
            CommonUtil.showToast(this, "请选择一个频道", Toast.LENGTH_SHORT);
        } else {
            Analytics.getInstance().event("cht", "cid:" + mSelectTopic.cid);

            final ProgressDialog pd = MProgressDialog.dialog(this, "正在提交数据...");
            new JSONObjectRequestWrapper() {
                @Override
                protected String generalUrl() {
                    ParamBuilder pb = new ParamBuilder();
                    pb.append("topic", mSelectTopic.cid);
                    return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().USER_UPDATE_TOPIC);
                }

                @Override
                protected void onAuthFailure(int status) {
                    CommonUtil.showToast(mContext, "提交失败,请重新登录", Toast.LENGTH_LONG);
                    dismiss();
                }

                @Override
                protected void onError(int status, VolleyError error) {
                    CommonUtil.showToast(mContext, "提交失败，请稍后再试", Toast.LENGTH_LONG);
                    dismiss();
                }

                @Override
                protected void onSuccess(JSONObject response) {
                    if (response == null) {
                        CommonUtil.showToast(mContext, "提交失败，请稍后再试", Toast.LENGTH_LONG);
                    } else {
                        if (response.optBoolean("success")) {
                            CommonUtil.showToast(mContext, "提交成功", Toast.LENGTH_LONG);
                            try {
                                UserInfo userInfo = Session.getInstance().getUserInfo();
                                // Stores the chosen cid locally only after the server confirms it,
                                // then returns RESULT_OK to the caller.
                                userInfo.pgc_cid = mSelectTopic.cid;
                                DaoManager.getDao(UserInfoDao.class).update(userInfo);
                                dismiss();
                                setResult(RESULT_OK);
                                finish();
                            } catch (IllegalUserException e) {
                                LogUtil.e(e);
                                dismiss();
                            }
                        } else {
                            // optString with a fallback returns the generic failure text when msg
                            // is absent.
                            CommonUtil.showToast(mContext, response.optString("msg", "提交失败，请稍后再试"), Toast.LENGTH_LONG);
                            dismiss();
                        }
                    }

                }

                private void dismiss() {
                    if (!PgcUserIdentiActivity.this.isFinishing() && pd != null) {
                        pd.dismiss();
                    }
                }
            }.start(Request.Method.POST);
        }
    }

    /**
     * position indexes the adapter's current list. Clicking the topic that is already selected
     * does nothing because of the reference check, so LIVE_TYPE_CHOOSE returns only on a new pick.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            Topic topic = mAdapter.getList().get(position);
            if (mSelectTopic != topic) {
                mSelectTopic = topic;
                mAdapter.setSelectTopic(mSelectTopic);
                mAdapter.notifyDataSetChanged();
                if (LIVE_TYPE_CHOOSE.equals(mActionType)) {
                    updateLiveChoose();
                }
            }
        }
    }

    @Override
    public void onError() {
        // Both retry callbacks from the load-status view reload the topic list from scratch.
        initRootTopicList();
    }

    @Override
    public void onEmptyError() {
        initRootTopicList();
    }

    /**
     * Fills the code field from an incoming text message, but only while the field is still empty.
     */
    private class AutoLoginSMS extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (SMS_RECEIVED_ACTION.equals(action)) {
                Object[] pdus = null;
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Each entry of "pdus" is a raw PDU byte array that is decoded into an
                    // SmsMessage.
                    pdus = (Object[]) bundle.get("pdus");
                    final SmsMessage[] message = new SmsMessage[pdus.length];
                    for (int i = 0; i < message.length; i++) {
                        byte[] data = (byte[]) pdus[i];
                        message[i] = SmsMessage.createFromPdu(data);
                    }
                    String content = null;
                    // Takes the first message part whose body is non-null.
                    for (SmsMessage cMessage : message) {
                        content = cMessage.getMessageBody();
                        if (content != null) {
                            break;
                        }
                    }
                    // A body is used only if it starts with the fixed nine-character prefix and
                    // the user has not already typed a code.
                    if (StringUtil.isNull(mIdentifiNumEt.getText().toString())
                            && content != null
                            && content.startsWith("【蛙趣视频】验证码")) {
                        // The prefix occupies indexes 0 to 8, so substring(9, 15) takes the six
                        // characters right after it. A body shorter than 15 characters is ignored,
                        // which keeps substring from throwing.
                        if (content.length() >= 15) {
                            String verify = content.substring(9, 15);
                            mIdentifiNumEt.setText(verify);
                        }
                    }
                }
            }
        }
    }
}
