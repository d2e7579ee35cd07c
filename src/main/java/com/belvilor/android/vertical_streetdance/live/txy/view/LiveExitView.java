/*
 * A custom exit panel inflated into itself, with an optional title and message and two buttons
 * whose actions come from callers. setTitle and setMessage only store their strings, and setData
 * applies them, so they must be called before setData. setData also labels and wires the positive
 * button. setCancelListener wires the cancel button and the container area to the same listener.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;

public class LiveExitView extends AbsBaseLiveView {

    private TextView mTitleTv, mMsgTv,mPositiveTv, mCancelTv;
    private View mRootView;
    private String mTitle, mMessage;
    private LinearLayout mLiveExitLayout,mCancleAera;

    public LiveExitView(Context context) {
        super(context);
        // The literal is the value of Context.LAYOUT_INFLATER_SERVICE. Inflating with this as root
        // attaches the layout to this view.
        mRootView = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.exit_live_dialog, this);
        init(mRootView);
    }

    public LiveExitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRootView = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.exit_live_dialog, this);
        init(mRootView);
    }

    public LiveExitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRootView = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.exit_live_dialog, this);
        init(mRootView);
    }

    /**
     * The parameter shadows the field of the same name, but both refer to the same inflated root.
     */
    private void init(View mRootView) {
        mTitleTv = (TextView) mRootView.findViewById(R.id.tv_title);
        mMsgTv = (TextView) mRootView.findViewById(R.id.tv_msg);
        mPositiveTv = (TextView) mRootView.findViewById(R.id.btn_sure);
        mCancelTv = (TextView) mRootView.findViewById(R.id.btn_cancel);

        mLiveExitLayout = (LinearLayout) mRootView.findViewById(R.id.live_exit_layout);
        mCancleAera = (LinearLayout) mRootView.findViewById(R.id.live_exit_container);
        // Setting a null listener still makes the layout clickable. Taps on it are therefore
        // consumed here and do not reach the views behind it, including the cancel container.
        mLiveExitLayout.setOnClickListener(null);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * A null or empty label keeps the layout's text. A null listener leaves the button's
     * visibility as the layout defines it. The title and message are hidden whenever
     * StringUtil.isNull reports them, and shown otherwise.
     */
    public void setData(String positiveMsg, OnClickListener listener) {
        if (StringUtil.isNotNull(positiveMsg)) {
            mPositiveTv.setText(positiveMsg);
        }
        if (listener != null) {
            mPositiveTv.setVisibility(View.VISIBLE);
            mPositiveTv.setOnClickListener(listener);
        }

        if (StringUtil.isNull(mTitle)) {
            mTitleTv.setVisibility(View.GONE);
        } else {
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(mTitle);
        }
        if (StringUtil.isNull(mMessage)) {
            mMsgTv.setVisibility(View.GONE);
        } else {
            mMsgTv.setVisibility(View.VISIBLE);
            mMsgTv.setText(mMessage);
        }
    }

    /**
     * The same listener goes on the cancel button and on the container, so both act as cancel. A
     * null listener leaves both unwired.
     */
    public void setCancelListener(String cancleMsg, OnClickListener listener) {
        if (StringUtil.isNotNull(cancleMsg)) {
            mCancelTv.setText(cancleMsg);
        }
        if (listener != null) {
            mCancelTv.setVisibility(View.VISIBLE);
            mCancelTv.setOnClickListener(listener);
            mCancleAera.setOnClickListener(listener);
        }
    }

}
