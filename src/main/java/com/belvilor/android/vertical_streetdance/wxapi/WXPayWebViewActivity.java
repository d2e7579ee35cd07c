/*
 * Shows a web payment page in a WebView while polling the server for the order's payment result.
 * invoke packs the order's page URL and referer into a Message extra, alongside the order itself.
 * onCreate loads the page with a Referer header, and initView starts the first poll through a
 * weakly referenced handler. Each request reschedules itself after 5 seconds when it fails or the
 * order is unpaid. Polling ends when the server reports success, which broadcasts
 * "action_wx_pay_success", or when the counter passes 70, which broadcasts "action_wx_pay_fail".
 * In both cases the screen finishes, and finish and onDestroy drop any queued poll.
 */
package com.belvilor.android.vertical_streetdance.wxapi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.components.WeakHandler;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.pay.content.Order;
import com.belvilor.android.vertical_streetdance.pay.content.PayResultContent;
import com.belvilor.android.vertical_streetdance.ui.BaseWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CommonWebView;

import java.util.HashMap;

public class WXPayWebViewActivity extends BaseWebviewActivity {

    /**
     * Read from the intent in getExtra; its orderId and requestId identify the order in every poll
     * request.
     */
    private Order mOrder;

    /**
     * Set to 60 in initView and raised before each poll, so at most 10 requests are made: counts
     * 61 to 70 poll, and 71 gives up.
     */
    private int mLoopCount;

    /**
     * Message what == 1 is the only code handled; it triggers startLoopPay.
     */
    private PayResultHandler mHandler;

    /**
     * The page URL travels in msg.url and the referer in msg.content; onCreate reads them back
     * through the inherited message field.
     */
    public static void invoke(Context context,Order order){
        Intent intent = new Intent(context, WXPayWebViewActivity.class);
        Message msg = new Message();
        msg.url = order.mwebUrl;
        msg.content = order.referUrl;
        intent.putExtra("extra_message", msg);
        intent.putExtra("order", order);
        context.startActivity(intent);

    }

    @Override
    public void setWebViewTitle(String title) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.enableAnalytics(false);
        getExtra();
        // With no message or no URL, the activity finishes before inflating a layout or starting
        // any polling.
        if(message == null || StringUtil.isNull(message.url)){
            finish();
        }else{
            setContentView(R.layout.layer_wx_pay_webview);
            initView();
            HashMap<String,String> header = new HashMap<>();
            // The Referer header value is the order's referUrl, carried in message.content.
            header.put("Referer", message.content);
            reLoad(message.url,header);
        }

    }

    @Override
    public String getRefer() {
        return "h5_pay";
    }

    private void getExtra() {
        message = (Message) getIntent().getSerializableExtra("extra_message");
        mOrder = (Order) getIntent().getSerializableExtra("order");
    }

    private void initView() {
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mAction.setVisibility(View.GONE);

        mWebView = (CommonWebView) findViewById(R.id.common_webview);
        mPBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTitleBar.mTitleContent.setText("获取支付信息");

        mLoopCount = 60;
        mHandler = new PayResultHandler(this);
        // The first poll starts at once; later polls are scheduled only by the request callbacks
        // below.
        mHandler.sendEmptyMessage(1);
        mProDialog = MProgressDialog.dialog(this, "获取支付信息...");
    }

    private ProgressDialog mProDialog;

    @Override
    public void finish() {
        // Dismisses the progress dialog and removes queued polls, so nothing new starts after
        // closing; a request already in flight can still call back.
        if (mProDialog != null && mProDialog.isShowing()) {
            mProDialog.dismiss();
        }
        if(mHandler != null){
            mHandler.removeMessages(1);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Repeats the removal for destruction that does not go through finish.
        if(mHandler != null){
            mHandler.removeMessages(1);
        }
        super.onDestroy();
    }

    private void startLoopPay() {
        mLoopCount++;
        // Because mLoopCount is raised before this test, the 11th trigger after initView reaches
        // 71, broadcasts failure and finishes.
        if(mLoopCount > 70){
            Intent intent = new Intent("action_wx_pay_fail");
            LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(intent);
            finish();
        }else{
            loopPayResult();
        }
    }

    private void loopPayResult(){
        new GsonRequestWrapper<PayResultContent>(){

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().CHECK_PAY_RESULT;
            }

            @Override
            protected int getTimeOutMs() {
                // Each poll may wait up to 20 seconds; with the 5-second delays, the whole loop
                // can last up to roughly 250 seconds.
                return 20000;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String,String> params = PostParams.getPostParams();
                params.put("orderId",mOrder.orderId);
                params.put("requestId",mOrder.requestId);
                params.put("type","wechat");
                return params;
            }

            @Override
            protected void onAuthFailure(int state) {
                // An auth failure retries like any other failure and counts against the same
                // limit.
                mHandler.sendEmptyMessageDelayed(1,5000);
            }

            @Override
            protected void onError(int state, VolleyError error) {
                mHandler.sendEmptyMessageDelayed(1,5000);
            }

            @Override
            protected void onSuccess(PayResultContent resultContent) {
                // A null or unpaid result schedules another poll; only an explicit paySuccess ends
                // the loop with success.
                if(resultContent == null || !resultContent.paySuccess){
                    mHandler.sendEmptyMessageDelayed(1,5000);
                }else{
                    Intent intent = new Intent("action_wx_pay_success");
                    // Restricts the intent to this app's package; LocalBroadcastManager delivers
                    // it only within this process.
                    intent.setPackage(getPackageName());
                    LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(intent);
                    finish();
                }

            }
        }.start(1,PayResultContent.class);
    }

    private static class PayResultHandler extends WeakHandler<WXPayWebViewActivity>{

        private PayResultHandler(WXPayWebViewActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            WXPayWebViewActivity owner = getOwner();
            // When the activity is gone or finishing, queued polls are cleared and nothing runs,
            // so callbacks that arrive late cannot restart the loop.
            if(owner == null || owner.isFinishing()){
                removeMessages(1);
                return;
            }
            switch (msg.what){
                case 1:{
                    owner.startLoopPay();
                }
                break;
            }
        }
    }
}
