/*
 * A full-width confirmation dialog with an optional icon, a message and up to two buttons. The
 * constructor inflates the layout and sizes the window, so the views exist before any other call.
 * showDialog fills those views, stores the callback and shows the dialog, and onClick forwards
 * taps on the two buttons to that callback. showDialog must therefore run before any button can be
 * tapped.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;

public class LiveExistDialog extends Dialog implements View.OnClickListener {

    private TextView mPositiveTv, mCancelTv;
    private Context mContext;
    private ImageView mIcon;
    private TextView mMessage;
    private LiveDialogListener mListener;

    public LiveExistDialog(Context context) {
        super(context, R.style.dialog_style);
        mContext = context;
        init();
    }

    public LiveExistDialog(Context context, int theme) {
        super(context, R.style.dialog_style);
        mContext = context;
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Runs from the constructor, not onCreate. Zeroing the decor padding lets the MATCH_PARENT
     * width reach the window edges.
     */
    private void init() {
        setContentView(R.layout.live_exit_dialog_view);
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        setCanceledOnTouchOutside(true);

        mPositiveTv = (TextView) findViewById(R.id.tv_positive);
        mCancelTv = (TextView) findViewById(R.id.tv_cancel);
        mMessage = (TextView) findViewById(R.id.live_dialog_message);
        mIcon = (ImageView) findViewById(R.id.live_dialog_img);
        mPositiveTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
    }

    /**
     * Views hidden here are never made visible again, so a reused instance keeps a button or icon
     * hidden once an empty label or a src of 0 or less has been passed.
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
        if (src > 0) {
            ImageLoaderUtil.loadImage(src, mIcon);
        } else {
            mIcon.setVisibility(View.GONE);
        }
        this.mListener = mListener;
        // The context is cast to Activity, so it must be one. Showing is skipped while that
        // activity is finishing.
        if (mContext != null && !((Activity) mContext).isFinishing())
            show();
    }

    @Override
    public void onClick(View v) {
        // The views are matched by identity against the two stored buttons, and the dialog itself
        // never dismisses on a tap.
        if (v == mPositiveTv) {
            mListener.posListener();
        } else if (v == mCancelTv) {
            mListener.cancleListener();
        }
    }

    /**
     * 监听
     */
    public interface LiveDialogListener {
        /**
         * Called for the positive button. Dismissing the dialog is left to the implementation.
         */
        void posListener();

        void cancleListener();
    }

}
