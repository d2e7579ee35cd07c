/*
 * Shows the summary screen for a finished live session, built from a Live passed as a serialized
 * extra and an optional reason string. onCreate reads the extras in initView, then finishes at
 * once if no Live arrived, or fills the screen in initData. The screen holds an optional notice
 * dialog, the viewer count, the duration, the coin count, a cover image and a member list loaded
 * by AgentMemberListView. Taps go through onClick to the diamond-income screen, to finishing, or
 * to openAgentReport, which member-list item clicks also reach.
 */
package com.belvilor.android.vertical_streetdance.live.txy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.LiveDiamondIncomeActivity;
import com.belvilor.android.vertical_streetdance.live.txy.view.AgentMemberListView;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.CommonWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;

public class AvLiveCloseActivity extends BaseActivity implements View.OnClickListener, AbsRecyclerViewHolder.OnItemClickListener {

    public static final String LIVE = "live";
    public static final String REASON = "reason";

    private TextView mAttentionAnchor;
    private ImageView mLivePortrait;
    private TextView mLiveViewerCount;
    private TextView mLiveDuration;
    private TextView mWQGoldCount;
    private String mReason;

    private TextView mReturnHome;
    private AgentMemberListView mAgentMemberLv;
    private Live live;
    private LinearLayout mAgentLayout;

    /**
     * Puts live under LIVE and reason under REASON, the same keys initView reads back; live is
     * read with getSerializableExtra, so it must arrive as a Serializable.
     */
    public static void invoke(Context context, Live live, String reason) {
        Intent intent = new Intent(context, AvLiveCloseActivity.class);
        intent.putExtra(LIVE, live);
        intent.putExtra(REASON, reason);
        context.startActivity(intent);
    }

    public interface NoAgnetListener{
        void callBack(boolean isAgent);//经纪人的状态获取回调
    }
    /**
     * Passed to the member list in initData together with the room id and anchor.
     */
    private NoAgnetListener mListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_close_activity);
        // initView must run before the null check below, because it is what loads live and mReason
        // from the intent.
        initView();
        if(live==null){
            finish();
        }else{
            initData();
        }
    }

    private void initData() {
            // The notice dialog appears only when a non-empty reason was passed, and it is not
            // shown while the activity is finishing, because showing a dialog on a finishing
            // activity can fail with a window error.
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
            if (live != null) {
                // The diamond-bill button is hidden when wadiamondAmount is zero or negative and
                // shown for any positive amount.
                if (live.wadiamondAmount <= 0) {
                    mAttentionAnchor.setVisibility(View.GONE);
                } else {
                    mAttentionAnchor.setVisibility(View.VISIBLE);
                }
                mLiveViewerCount.setText(CommonUtil.getFilterCount(live.peopleAmount));
                // The duration prefers endTime minus startTime, falls back to the time elapsed
                // since startTime, and clamps to 0. For example, start 1000 and end 61000 give
                // 60000 ms; an end of 0 gives now minus 1000 instead.
                mLiveDuration.setText(StringUtil.generateTime(live.endTime - live.startTime > 0 ? live.endTime - live.startTime : System.currentTimeMillis() - live.startTime > 0 ? System.currentTimeMillis() - live.startTime : 0));
                mWQGoldCount.setText(CommonUtil.getFilterCount(live.wacoinAmount));
                // imageUrl is preferred and thumbnailUrl is the fallback; if neither is set, the
                // portrait keeps whatever the layout gives it.
                if (StringUtil.isNotNull(live.imageUrl)) {
                    ImageLoaderUtil.loadImage(live.imageUrl, mLivePortrait);
                } else if (StringUtil.isNotNull(live.thumbnailUrl)) {
                    ImageLoaderUtil.loadImage(live.thumbnailUrl, mLivePortrait);
                }
                mAttentionAnchor.setText("查看蛙钻账单");
                mAttentionAnchor.setBackgroundResource(R.drawable.live_bg_attention_big_btn);
                // The room id, anchor and listener are set here, before loadData below, so the
                // first load runs with them in place.
                mAgentMemberLv.setChatRoomId(live.lsid, live.anchor,mListener);//chatRoomId
            }
            mAgentMemberLv.loadData(1);
    }

    private void initView() {

        // Either extra may be absent: live then stays null and onCreate finishes, and mReason
        // stays null so no dialog is shown.
        live = (Live) getIntent().getSerializableExtra(LIVE);
        mReason = getIntent().getStringExtra(REASON);
        mLivePortrait = (ImageView) findViewById(R.id.live_portrait);
        mAttentionAnchor = (TextView) findViewById(R.id.live_attention_anchor);
        mReturnHome = (TextView) findViewById(R.id.live_return_home);
        mLiveViewerCount = (TextView) findViewById(R.id.live_viewer_count);
        mLiveDuration = (TextView) findViewById(R.id.live_duration);
        mWQGoldCount = (TextView) findViewById(R.id.waqu_gold_count);
        mAgentMemberLv = (AgentMemberListView) findViewById(R.id.agent_members);
        mAgentLayout = (LinearLayout) findViewById(R.id.agent_layout);
        mAttentionAnchor.setOnClickListener(this);
        mReturnHome.setOnClickListener(this);
        mAgentLayout.setOnClickListener(this);
        // The adapter is reached directly through the view's memberAdapter field, so every member
        // row reports its clicks to onItemClick.
        mAgentMemberLv.memberAdapter.setOnItemClickListener(this);
    }

    @Override
    public String getRefer() {
        return "plive_end";
    }

    @Override
    public void onClick(View v) {
        // The activity finishes after this tap whether or not live is set; the income screen opens
        // only when there is a live, keyed by its lsid.
        if (v == mAttentionAnchor) {
                if (live != null) {
                LiveDiamondIncomeActivity.invoke(mContext,live.lsid,getRefer());
            }
            finish();
        } else if (v == mReturnHome) {
            finish();
        } else if (v == mAgentLayout) {
            openAgentReport();
        }
    }

    /**
     * 经纪人报告
     */
    private void openAgentReport() {
        // If the session lookup throws IllegalUserException, ui stays null and the branch below
        // treats the user as logged out.
        UserInfo ui = null;
        try {
            ui = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            e.printStackTrace();
        }

        // A missing user or a sid user is sent to login with the "agent" tag, and no report opens.
        if (ui == null || ui.isSidUser()) {
            LoginControllerActivity.invoke(mContext, 0, mContext.getRefer(), WaquApplication.getInstance().getString(R.string.login_tip_commmon), "agent");
        } else {
            // If the uid or lsid is empty, or live is null, nothing happens and no message is
            // shown.
            if (StringUtil.isNotNull(ui.uid) && live != null && StringUtil.isNotNull(live.lsid)) {
                Message msg = new Message();
                msg.title = "经纪人报告";
                // The session user's uid fills both the anchor and uid parameters, and all three
                // are appended with '&'. For example, uid 42 and lsid abc append
                // "&anchor=42&uid=42&lsid=abc".
                msg.url = WaquAPI.getInstance().ANCHOR_AGENT_REPORT + "&anchor=" + ui.uid + "&uid=" + ui.uid + "&lsid=" + live.lsid;
                msg.refer = "broker_rep_a";
                msg.source = getRefer();
                msg.info = "uid!" + ui.uid;
                CommonWebviewActivity.invoke(mContext, msg);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        openAgentReport();
    }

}
