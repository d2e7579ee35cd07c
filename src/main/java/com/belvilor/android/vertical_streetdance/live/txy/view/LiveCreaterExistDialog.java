/*
 * Shows a full-width dialog that holds a message and up to two buttons, and forwards button taps
 * to a LiveDialogListener. The layout and window are set up in the constructor, so showDialog only
 * has to fill in the texts and show it.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;

/**
 * livesdk dialog
 */
public class LiveCreaterExistDialog extends Dialog implements android.view.View.OnClickListener {

    private Context mContext;
    private TextView mPositiveTv;
    private TextView mCancelTv;
    private TextView mMessage;
    private LiveDialogListener mListener;

    public LiveCreaterExistDialog(Context context) {
        super(context, R.style.dialog_style);
        mContext = context;
        init();
    }

    public LiveCreaterExistDialog(Context context, int theme) {
        super(context, R.style.dialog_style);
        mContext = context;
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
        setContentView(R.layout.live_creater_exit_dialog_view);
        Window win = getWindow();
        // Clearing the decor padding lets the MATCH_PARENT width reach the screen edges.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        // An outside touch closes the dialog without calling either listener method.
        setCanceledOnTouchOutside(true);
        mPositiveTv = (TextView) findViewById(R.id.tv_positive);
        mCancelTv = (TextView) findViewById(R.id.tv_cancel);
        mMessage = (TextView) findViewById(R.id.live_dialog_message);
        mPositiveTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);

    }

    /**
     * A null or empty button text hides that button. A later call only calls setText, so a hidden
     * button is not made visible again. Each call replaces the listener.
     */
    public void showDialog(int src, String message, String posString, String cancalString, LiveDialogListener mListener) {
        mMessage.setText(message);
        if (StringUtil.isNotNull(posString)) {
            mPositiveTv.setText(posString);
        } else {
            mPositiveTv.setVisibility(View.GONE);
        }
        if (StringUtil.isNotNull(cancalString)) {
            mCancelTv.setText(cancalString);
        } else {
            mCancelTv.setVisibility(View.GONE);
        }
        this.mListener = mListener;
        if (mContext != null) {
            show();
        }
    }

    @Override
    public void onClick(View v) {

        // mListener is not null-checked, so showDialog must have run before a button can be
        // tapped.
        if (v == mPositiveTv) {
            mListener.posListener();
        } else if (v == mCancelTv) {
            mListener.cancleListener();
        }
    }

    public interface LiveDialogListener {
        void cancleListener();

        void posListener();
    }
}
