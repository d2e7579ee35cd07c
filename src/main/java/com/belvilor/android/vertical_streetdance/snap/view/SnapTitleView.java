/*
 * Title bar for a snap screen with back, share and more buttons. Each constructor inflates the
 * same layout and wires all three buttons to this view's onClick. setSnap supplies the refer
 * string and snap that share and the report popup use, so it should run before those buttons are
 * tapped. The popup is built once on the first more tap and keeps the snap it got then.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.receiver.AttendReceiver;
import com.belvilor.android.vertical_streetdance.popwindow.ReportPopupWindow;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.ShareActivity;

/**
 *  用于snap的标题栏
 */

public class SnapTitleView extends RelativeLayout implements View.OnClickListener{

    private ImageButton mBackBtn;
    private ImageButton mShareBtn;
    private ImageButton mMoreBtn;

    /**
     * Passed to sharing and to the report popup with the snap.
     */
    private String mRefer;

    private Snap mSnap;
    private ReportPopupWindow mPopupWindow;
    private AttendReceiver mAttendReceiver;
    public SnapTitleView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.include_play_snap_title,this);
        mBackBtn = (ImageButton)findViewById(R.id.img_back);
        mShareBtn = (ImageButton)findViewById(R.id.btn_share);
        mMoreBtn = (ImageButton)findViewById(R.id.btn_more);
        setListeners();
    }
    public SnapTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.include_play_snap_title,this);
        mBackBtn = (ImageButton)findViewById(R.id.img_back);
        mShareBtn = (ImageButton)findViewById(R.id.btn_share);
        mMoreBtn = (ImageButton)findViewById(R.id.btn_more);
        setListeners();
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SnapTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.include_play_snap_title,this);
        mBackBtn = (ImageButton)findViewById(R.id.img_back);
        mShareBtn = (ImageButton)findViewById(R.id.btn_share);
        mMoreBtn = (ImageButton)findViewById(R.id.btn_more);
        setListeners();
    }
    private void setListeners(){
        mBackBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);
    }
    /**
     * The refer string is always replaced, but a null snap keeps the previous one. A popup already
     * built keeps its old snap.
     */
    public void setSnap(String refer,Snap snap){
        this.mRefer = refer;
        if(snap != null){
            this.mSnap = snap;
        }
    }

    @Override
    public void onClick(View view) {
        if(view == mBackBtn){
            // Back only acts when the host is a BaseActivity; otherwise the tap does nothing.
            if(getContext() instanceof BaseActivity){
                ((BaseActivity)getContext()).onBackPressed();
            }
        }else if(view == mShareBtn){
            // Shares whatever snap is current, which is still null if setSnap never received one.
            ShareActivity.invoke(getContext(),mSnap,this.mRefer,ShareActivity.SHARE_COMMON_SNAP_TYPE);
        }else if(view == mMoreBtn){
            showMorePopupWindow();
        }
    }
    private void showMorePopupWindow() {
       // Created lazily on first use and then reused, so later refer or snap changes do not reach
       // it.
       if(mPopupWindow == null){
           mPopupWindow = new ReportPopupWindow(getContext(),mRefer);
           mPopupWindow.setSnap(mSnap);
       }
       mPopupWindow.show();
    }
}
