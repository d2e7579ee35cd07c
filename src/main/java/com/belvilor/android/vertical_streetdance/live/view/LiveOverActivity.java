/*
 * Transition screen between live rooms: it takes a Live from the intent, waits two seconds, then
 * checks once a second until no other live page is open and opens AvLiveActivity for that Live.
 * MyHandler carries the checks through delayed GO_TO_LIVE messages and counts attempts, giving up
 * with a toast after the limit. A missing Live ends the screen at once.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;

/**
 * 转场页面
 */
public class LiveOverActivity extends BaseActivity {

    public static final int GO_TO_LIVE = 100;

    private Live mLive;
    private MyHandler mHandler;
    private ProgressDialog mDialog;

    public static void invoke(Context context, Live liveMedia) {
        Intent intent = new Intent(context, LiveOverActivity.class);
        // The "live" key must match the one read in getExter.
        intent.putExtra("live", liveMedia);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_over_view);

        getExter();
        mHandler = new MyHandler();
        mDialog = MProgressDialog.dialog(mContext, "正在跳转,请稍后...");
        mDialog.setCancelable(false);
        if (mLive != null) {
            // The first check runs two seconds after creation.
            mHandler.sendEmptyMessageDelayed(GO_TO_LIVE, 2000);
        } else {
            MProgressDialog.dismiss(mDialog);
            finish();
            CommonUtil.showToast(this, "直播信息获取失败，请稍后重试", Toast.LENGTH_SHORT);
        }
    }

    @SuppressLint("HandlerLeak")
    public class MyHandler extends Handler {

        /**
         * Attempt counter starting at 1: checks run at 2, 3, … 10 seconds with counts 1 to 9, and
         * the message at 11 seconds sees 10 and gives up.
         */
        int checkCount = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Delayed messages can arrive after the activity has finished; they are ignored then.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case GO_TO_LIVE:
                    if (checkCount >= 10) {
                        MProgressDialog.dismiss(mDialog);
                        finish();
                        CommonUtil.showToast(LiveOverActivity.this, "直播信息获取失败，请稍后重试", Toast.LENGTH_SHORT);
                        return;
                    }
                    // wait until the previous live page has closed
                    if (WaquApplication.getInstance().hasLivePage()) {
                        checkCount++;
                        mHandler.sendEmptyMessageDelayed(GO_TO_LIVE, 1000);
                    } else {
                        // Finishing right after starting the live page removes this screen from
                        // the back stack.
                        AvLiveActivity.invoke(mContext, false, mLive, getRefer(), 0);
                        MProgressDialog.dismiss(mDialog);
                        finish();
                    }
                    break;
            }
        }
    }

    private void getExter() {
        mLive = (Live) getIntent().getSerializableExtra("live");
    }

    @Override
    public String getRefer() {
        return "live_over";
    }
}
