/*
 * Shows a viewer-facing end screen for a live session, taking a serialized Live, a broker flag and
 * an optional reason. After initView reads the extras, onCreate either finishes when there is no
 * Live or runs initData. initData shows a reason dialog, sets up a follow-anchor button and asks
 * RecommondLiveTask for other lives. The task answers through onGetRecommondLivesSuccess or
 * onGetRecommondLivesFail, which either fill RecommondLiveView or show an empty placeholder.
 * Picking a recommended live opens AvLiveActivity at that item and closes this screen; following
 * goes through AttendMediaTask, which reports back in onAttendMediaSuccess.
 */
package com.belvilor.android.vertical_streetdance.live.txy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.LiveContent;
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.vertical_streetdance.live.txy.task.RecommondLiveTask;
import com.belvilor.android.vertical_streetdance.live.txy.widget.RecommondLiveView;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;

public class LiveCloseActivity extends BaseActivity implements View.OnClickListener, AttendMediaTask.AttendMediaListener, RecommondLiveTask.GetRecommondLivesListener, AdapterView.OnItemClickListener {

    public static final String LIVE = "live";
    public static final String REASON = "reason";
    public static final String IS_BROKER = "isBroker";

    private TextView mAttentionAnchor;

    private String mReason;

    private TextView mReturnHome;

    private Live live;
    private RecommondLiveView mRecommondLiveView;
    private LiveContent mLiveContent;
    private TextView mDescription;
    private ImageView mEmptyRecommLive;
    private boolean isBroker;

    /**
     * Writes the three extras under the keys initView reads back; live must be Serializable
     * because it is read with getSerializableExtra.
     */
    public static void invoke(Context context, Live live, boolean isBroker, String reason) {
        Intent intent = new Intent(context, LiveCloseActivity.class);
        intent.putExtra(LIVE, live);
        intent.putExtra(REASON, reason);
        intent.putExtra(IS_BROKER, isBroker);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_live_close_view);
        initView();
        if (live == null) {
            finish();
        } else {
            initData();
        }
    }

    private void initData() {
        // The dialog is built only for a non-empty reason and shown only while the activity is not
        // finishing, since showing a dialog on a finishing activity can fail.
        if (StringUtil.isNotNull(mReason)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("禁止通知");
            builder.setMessage(mReason);
            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            if (mContext != null && !mContext.isFinishing()) {
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
        // The button starts visible and is hidden only when the anchor is already followed; with
        // no anchor it stays visible with the layout's own text and background.
        mAttentionAnchor.setVisibility(View.VISIBLE);
        if(live != null &&live.anchor != null){
            if(live.anchor.isFocus){
                mAttentionAnchor.setVisibility(View.GONE);
            }else {
                mAttentionAnchor.setText("关注主播");
                mAttentionAnchor.setBackgroundResource(R.drawable.live_bg_attention_big_btn);
            }
        }
        // Recommendations are requested only when the anchor uid and lsid are both non-empty;
        // otherwise the empty state is shown at once, and no callback will arrive.
        if(live != null &&live.anchor != null  && StringUtil.isNotNull(live.anchor.uid) && StringUtil.isNotNull(live.lsid)){
            new RecommondLiveTask(mContext,live.anchor.uid,live.lsid,this).start(LiveContent.class);
        }else{
            // These three lines are the empty state, repeated in both recommendation callbacks;
            // change all three copies together.
            mDescription.setText("没有主播撩啦，去看看视频吧");
            mRecommondLiveView.setVisibility(View.GONE);
            mEmptyRecommLive.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {

        live = (Live) getIntent().getSerializableExtra(LIVE);
        mReason = getIntent().getStringExtra(REASON);
        isBroker = getIntent().getBooleanExtra(IS_BROKER, false);
        mAttentionAnchor = (TextView) findViewById(R.id.live_attention_anchor);
        mReturnHome = (TextView) findViewById(R.id.live_return_home);
        mRecommondLiveView = (RecommondLiveView) findViewById(R.id.recommond_view);
        mDescription = (TextView) findViewById(R.id.live_close_description);
        mEmptyRecommLive = (ImageView) findViewById(R.id.empty_recomm_live);
        // The refer is set on the recommendation view during initView, so it is in place before
        // any data reaches the view.
        mRecommondLiveView.setRefer(getRefer(), mContext);
        mReturnHome.setOnClickListener(this);
        mAttentionAnchor.setOnClickListener(this);
        // With no live, the button is hidden, although onCreate then finishes the activity anyway.
        if (live == null) {
            mAttentionAnchor.setVisibility(View.GONE);
        }

    }

    @Override
    public String getRefer() {
        return "plive_end";
    }

    @Override
    public void onClick(View v) {
        if (v == mAttentionAnchor) {
            // A logged-out viewer goes to login instead of following, and the follow is not
            // retried after login.
            if (!Session.getInstance().isLogined()) {
                LoginControllerActivity.invoke(this, 0, getRefer(), getString(R.string.login_tip_commmon), "");
            } else {
                if (live != null) {
                    // Passes the anchor to AttendMediaTask, with this activity as the listener
                    // that receives onAttendMediaSuccess.
                    new AttendMediaTask().doAction(mContext,live.anchor,getRefer(),this);
                }
            }
        } else if (v == mReturnHome) {
            finish();
        }

    }

    @Override
    public void onAttendMediaSuccess() {
        // The label follows live.anchor.isFocus as it stands when the callback runs: true shows
        // the attended text and selected background, and anything else, including a missing
        // anchor, shows the follow label again.
        if (live != null && live.anchor!=null && live.anchor.isFocus) {
            mAttentionAnchor.setText(R.string.app_btn_attended);
            mAttentionAnchor.setBackgroundResource(R.drawable.live_bg_attention_big_btn_sel_2);
        } else {
            mAttentionAnchor.setText("关注主播");
            mAttentionAnchor.setBackgroundResource(R.drawable.live_bg_attention_big_btn);
        }
    }

    @Override
    public void onGetRecommondLivesSuccess(LiveContent liveContent) {
        if(liveContent != null && !CommonUtil.isEmpty(liveContent.lives)){
            // The content is kept only when its list is non-empty, so onItemClick can index into
            // the same list the view was given.
            mLiveContent = liveContent;
            mRecommondLiveView.setVisibility(View.VISIBLE);
            mRecommondLiveView.setData(liveContent,this);
            mEmptyRecommLive.setVisibility(View.GONE);
        }else{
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

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes straight into mLiveContent.lives, so it must match the order passed
        // to setData; a null entry or content that was never stored makes the click do nothing.
        if(mLiveContent != null && !CommonUtil.isEmpty(mLiveContent.lives) && mLiveContent.lives.get(position) != null){
            // Opens the chosen live with false, its position and this screen's refer, then
            // finishes so going back does not return to this end screen.
            AvLiveActivity.invoke(mContext, false, mLiveContent.lives.get(position), this.getRefer(),position);
            finish();
        }
    }
}
