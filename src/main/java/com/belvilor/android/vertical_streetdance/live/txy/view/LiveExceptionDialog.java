/*
 * Shows a full-screen dialog when the anchor drops offline. It offers a wait button, a return-home
 * button, and a list of recommended lives fetched by RecommondLiveTask. showDialog stores uid and
 * lsid, sets the fixed texts, starts the fetch and shows the dialog. The task's success or failure
 * callback then switches between the list and an empty image. Button and list taps go to
 * LiveDialogListener, and item taps are resolved through the mLiveContent kept from the last
 * non-empty result.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.LiveContent;
import com.belvilor.android.vertical_streetdance.live.txy.task.RecommondLiveTask;
import com.belvilor.android.vertical_streetdance.live.txy.widget.RecommondLiveView;

public class LiveExceptionDialog extends Dialog implements android.view.View.OnClickListener,
        RecommondLiveTask.GetRecommondLivesListener,
        AdapterView.OnItemClickListener{

    private Context mContext;
    private TextView mWaitAnchor;
    private TextView mReturnHome;
    private RecommondLiveView mRecommondLiveView;
    private LiveDialogListener mListener;
    private TextView mTitle;
    private TextView mDescription;
    private ImageView mEmptyRecommLive;
    /**
     * uid and lsid are passed to the fetch in updateData, so they must be set first, as showDialog
     * does.
     */
    private String uid;
    private String lsid;
    /**
     * Replaced only by a non-empty result; onItemClick reads it to turn a row position into a
     * Live.
     */
    private LiveContent mLiveContent;

    public LiveExceptionDialog(Context context) {
        super(context, R.style.dialog_style);
        mContext = context;
        init();
    }

    public LiveExceptionDialog(Context context, int theme) {
        super(context, R.style.dialog_style);
        mContext = context;
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
        setContentView(R.layout.av_live_close_view);
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        setCanceledOnTouchOutside(true);

        initView();
    }

    private void initView(){
        mWaitAnchor = (TextView) findViewById(R.id.live_attention_anchor);
        mReturnHome = (TextView) findViewById(R.id.live_return_home);
        mRecommondLiveView = (RecommondLiveView) findViewById(R.id.recommond_view);
        mTitle = (TextView) findViewById(R.id.title);
        mDescription = (TextView) findViewById(R.id.live_close_description);
        mEmptyRecommLive = (ImageView) findViewById(R.id.empty_recomm_live);
        // The same refer, "plive_wait", tags the recommendation list and the page-start analytics
        // event.
        mRecommondLiveView.setRefer(getRefer(), mContext);

        mWaitAnchor.setOnClickListener(this);
        mReturnHome.setOnClickListener(this);
    }

    /**
     * posString only decides whether the wait button is visible, because its text is set to a
     * fixed label further down.
     */
    public void showDialog(String uid,String lsid, String posString, String cancalString, LiveDialogListener mListener) {
        this.uid = uid;
        this.lsid = lsid;
        if (StringUtil.isNotNull(posString)) {
            mWaitAnchor.setText(posString);
        } else {
            mWaitAnchor.setVisibility(View.GONE);
        }
        if (StringUtil.isNotNull(cancalString)) {
            mReturnHome.setText(cancalString);
        } else {
            mReturnHome.setVisibility(View.GONE);
        }

        mTitle.setText("主播掉线");
        mDescription.setText("主播开小差啦，换个宝宝撩撩吧～");

        mWaitAnchor.setText("等等主播");
        mWaitAnchor.setBackgroundResource(R.drawable.live_bg_attention_big_btn);

        // Starts a new recommendation fetch on every showDialog call, even when the dialog is
        // already showing.
        updateData();

        this.mListener = mListener;

        // mContext is cast to Activity, so the dialog needs an Activity context. Skipping when the
        // dialog is already showing also prevents a second page-start event.
        if (mContext != null && !((Activity) mContext).isFinishing() && !isShowing()) {
            show();
            Analytics.getInstance().onPageStart("refer:" + getRefer());
        }
    }

    public String getRefer(){
        return "plive_wait";
    }

    public void updateData(){
        new RecommondLiveTask(mContext, uid, lsid,this).start(LiveContent.class);
    }

    @Override
    public void onClick(View v) {
        if (v == mWaitAnchor) {
            // Not null-checked, unlike onItemClick, so showDialog must set the listener before a
            // button is tapped.
            mListener.posListener();
        } else if (v == mReturnHome) {
            mListener.cancleListener();
        }
    }

    @Override
    public void onGetRecommondLivesSuccess(LiveContent liveContent) {
        // A null or empty result is handled like a failure: it shows the alternate description,
        // hides the list and shows the empty image.
        if (liveContent != null && !CommonUtil.isEmpty(liveContent.lives)) {
            mLiveContent = liveContent;
            mRecommondLiveView.setVisibility(View.VISIBLE);
            mRecommondLiveView.setData(liveContent, this);
            mEmptyRecommLive.setVisibility(View.GONE);
        } else {
            mDescription.setText("没有主播撩啦，去看看视频吧");
            mRecommondLiveView.setVisibility(View.GONE);
            mEmptyRecommLive.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetRecommondLivesFail() {
        mDescription.setText("没有主播撩啦，去看看视频吧");
        mRecommondLiveView.setVisibility(View.GONE);
        mEmptyRecommLive.setVisibility(View.VISIBLE);
    }

    /**
     * The position indexes mLiveContent.lives directly, so the adapter's rows must match that list.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mListener != null) {
            if (mLiveContent != null && !CommonUtil.isEmpty(mLiveContent.lives)) {
                // Null entries are skipped, so tapping such a row does nothing.
                if (mLiveContent.lives.get(position) != null) {
                    mListener.OnRecommLiveListener(mLiveContent.lives.get(position), position);
                }
            }
        }
    }

    public interface LiveDialogListener {
        void cancleListener();

        void posListener();

        void OnRecommLiveListener(Live live, int position);
    }
}
