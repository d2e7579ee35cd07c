/*
 * Shows the guard-purchase panel for a live room as a full-width dialog pinned to the bottom of
 * the screen, forwarding room and price data to the LiveGuardView in its layout.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;

/**
 * 开通守护Dialog
 */
public class LiveGuardDialog extends Dialog implements View.OnClickListener{
    private AvLiveActivity mContext;
    private LiveGuardView mGuardView;
    public LiveGuardDialog(AvLiveActivity context) {
        super(context, R.style.dialog_style);
        this.mContext = context;
        init();
    }

    public LiveGuardDialog(AvLiveActivity context, int theme) {
        super(context, R.style.dialog_style);
        this.mContext = context;

        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setData(Live mLive,int originPrice,int mBottomPrice,int mMarkUp) {
        // Arguments go on in a different order than received: mark-up, bottom price, then original
        // price.
        mGuardView.setCurrentAnchor(mContext,this,mLive,mMarkUp,mBottomPrice, originPrice);
    }

    /**
     * The layout is set from the constructor, so mGuardView exists before setData can be called.
     */
    private void init() {
        setContentView(R.layout.live_guard_view);
        mGuardView = findViewById(R.id.live_guard);

        Window win = getWindow();
        if (win != null) {
            View decorView = win.getDecorView();
            // Zero decor padding with MATCH_PARENT width lets the panel reach both screen edges,
            // while the height wraps the content.
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            win.setAttributes(lp);
        }
    }

    public void showDialog(){
        // Showing a dialog over a finishing activity fails with a bad window token, so the call is
        // skipped then.
        if (mContext != null && !mContext.isFinishing()){
            show();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
