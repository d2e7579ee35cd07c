/*
 * Shows the messages of one feedback session and lets the user post a reply to it. onCreate reads
 * the session from the intent. Only when it is present does it build the views, start
 * syncMessageList and wire the listeners. syncMessageList loads the session's history into
 * FbReplyListAdapter while LoadStatusView shows loading, completion or error. sendMsg checks the
 * text and posts it as a multipart request; success and failure both end in sendEnd, which closes
 * the screen. finish always sets RESULT_OK, so the caller reloads its session list.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.MultipartStringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.FeedbackDao;
import com.belvilor.android.framework.store.model.FbMessageSession;
import com.belvilor.android.framework.store.model.Feedback;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.FbMessageContent;
import com.belvilor.android.vertical_streetdance.ui.adapters.FbReplyListAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;

public class FeedbackSessionActivity extends SwipeBackActivity implements
        LoadStatusView.OnLoadErrorListener, View.OnClickListener {
    private Button mSendBtn;
    private ListView mHisMsgLv;
    private EditText mContextEt;
    private LoadStatusView mLoadStatusView;

    private FbReplyListAdapter mAdapter;
    private FbMessageSession mMessageSession;
    /**
     * True from a valid send until sendEnd runs. onClick ignores the button meanwhile, so a second
     * tap cannot post the same reply twice.
     */
    private boolean isSending;

    public static void invoke(Activity context, FbMessageSession fbMessageSession) {
        Intent intent = new Intent(context, FeedbackSessionActivity.class);
        intent.putExtra("msgSession", fbMessageSession);
        // Started for a result so the caller's onActivityResult receives the RESULT_OK that finish
        // sets.
        context.startActivityForResult(intent, 102);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_feedback_session);
        mMessageSession = (FbMessageSession) getIntent().getSerializableExtra("msgSession");

        // Without a session extra, no view is looked up and no request is made; only the inflated
        // layout is shown.
        if(mMessageSession != null){
            initView();
            syncMessageList();
            registListener();
        }
    }

    private void initView() {
        mTitleBar.setNaviViewHide();
        mTitleBar.mTitleContent.setText(R.string.app_feedback);
        mSendBtn = (Button) findViewById(R.id.btn_fb_send);
        mHisMsgLv = (ListView) findViewById(R.id.lv_fb_reply_list);
        mContextEt = (EditText) findViewById(R.id.et_fb_reply_content);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_load_session);

        mAdapter = new FbReplyListAdapter(this, mMessageSession);
        mHisMsgLv.setAdapter(mAdapter);
    }

    private void registListener(){
        mSendBtn.setOnClickListener(this);
        mLoadStatusView.setLoadErrorListener(this);
    }

    @Override
    public void onClick(View v) {
        if(mSendBtn == v && !isSending){
            sendMsg();
        }
    }

    @Override
    public void onError() {
        syncMessageList();
    }

    /**
     * Empty-state errors get no action, unlike data errors, which reload the list.
     */
    @Override
    public void onEmptyError() {

    }

    @Override
    public void finish() {
        // RESULT_OK is set on every call to finish, whether it comes from sendEnd or from leaving
        // the screen another way.
        setResult(RESULT_OK);
        super.finish();
    }

    private void showLoading(){
        mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
    }

    private void finishLoading(){
        mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
    }

    /**
     * Returns true only for non-empty text of at most 500 chars, so 500 chars pass and 501 are
     * rejected. Empty text only shakes the field; text that is too long also shows a toast.
     */
    private boolean checkInfo(String info) {
        boolean result = false;
        if (StringUtil.isNull(info)) {
            mContextEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        } else if (info.length() > 500) {
            mContextEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            CommonUtil.showToast(this, "内容过长", Toast.LENGTH_SHORT);
        } else {
            result = true;
        }

        return result;
    }

    private void sendMsg() {
        final String info = mContextEt.getEditableText().toString();
        if (checkInfo(info)) {
            isSending = true;
            CommonUtil.showToast(this, "发送中...", Toast.LENGTH_SHORT);
            final ArrayMap<String, String> params = new ArrayMap<String, String>();
            params.put("info", info);
            // pageSource is always pfbs, from getRefer.
            params.put("pageSource", getRefer());
            if (mMessageSession != null) {
                params.put("sessId", mMessageSession.sessId);
                params.put("messageId", String.valueOf(mMessageSession.messageId));
            }
            params.put("platform", Config.PLATFORM);
            params.put("appName", Config.PACKAGE_ID);
            params.put("version", Application.getInstance().getVersionName());
            params.put("mobileInfo", Build.BRAND + "_" + Build.MODEL);
            params.put("sysInfo", Build.VERSION.RELEASE);
            params.put("net", NetworkUtil.getNetMode());
            params.put("sid", DeviceUtil.getMacAddress());
            try {
                // uid is added only for a signed-in user who is not a sid user. An
                // IllegalUserException is logged and the reply is still sent without uid.
                UserInfo user = Session.getInstance().getUserInfo();
                if (user != null) {
                    if (!user.isSidUser()) {
                        params.put("uid", user.uid);
                    }
                }
            } catch (IllegalUserException e) {
                LogUtil.e(e);
            }

            // Reads mMessageSession.type directly; the send button is wired only when the session
            // exists, so this path always has a session.
            Analytics.getInstance().event("fsc",
                    "refer:" + getRefer(), "type:" + mMessageSession.type);

            new MultipartStringRequestWrapper() {

                @Override
                protected String generalUrl() {
                    return WaquAPI.getInstance().FEEDBACK;
                }

                @Override
                protected void onAuthFailure(int errorCode) {
                }

                @Override
                protected void onError(int status, VolleyError error) {
                    // keep the feedback locally when sending fails
                    Feedback fb = new Feedback();
                    // Keeps the same text and session ids that were posted, with messageId stored
                    // as a string as in the request.
                    fb.info = info;
                    if (mMessageSession != null) {
                        fb.sessId = mMessageSession.sessId;
                        fb.messageId = String.valueOf(mMessageSession.messageId);
                    }
                    DaoManager.getDao(FeedbackDao.class).insert(fb);
                    // Failure ends the same way as success: the thank-you toast, then the screen
                    // closes.
                    sendEnd();
                }

                @Override
                protected void onSuccess(String str) {
                    sendEnd();
                }

                @Override
                protected ArrayMap<String, String> getPostParams() {
                    return params;
                }
            }.start(Request.Method.POST);
        }
    }

    private void sendEnd() {
        isSending = false;
        CommonUtil.showToast(this, "谢谢你的反馈", Toast.LENGTH_SHORT);
        // Clears the input and hides the keyboard before finish, which reports RESULT_OK to the
        // caller.
        mContextEt.getEditableText().clear();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.hideSoftInputFromWindow(mContextEt.getWindowToken(),0);
        }
        finish();
    }

    private void syncMessageList() {
        new GsonRequestWrapper<FbMessageContent>() {

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected String generalUrl() {
                ParamBuilder pb = new ParamBuilder();
                // Both ids are added as query parameters through parseGetUrl instead of being sent
                // as post params.
                pb.append("sessId", mMessageSession.sessId);
                pb.append("messageId", mMessageSession.messageId);

                return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),
                        WaquAPI.getInstance().FEEDBACK_SESSION);
            }

            @Override
            protected void onAuthFailure(int errorCode) {

            }

            @Override
            protected void onError(int status, VolleyError error) {
                finishLoading();
                // The completion status clears the spinner and the data-error status shows the error view. Its retry calls
                // onError, which reloads the list.
                mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, getRefer());
            }

            @Override
            protected void onSuccess(FbMessageContent dc) {
                finishLoading();
                // A null reply or an empty list leaves whatever the adapter already shows.
                if (dc != null && !CommonUtil.isEmpty(dc.datas)) {
                    mAdapter.setList(dc.datas);
                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the last entry; with 5 messages this selects position 4.
                    mHisMsgLv.setSelection(dc.datas.size() - 1);
                }
            }
        }.start(FbMessageContent.class);
    }

    @Override
    public String getRefer() {
        // Fixed refer used for pageSource, the analytics event and LoadStatusView.
        return "pfbs";
    }
}
