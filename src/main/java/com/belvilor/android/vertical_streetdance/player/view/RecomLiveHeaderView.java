/*
 * Shows, on the play screen, one anchor's avatar, name and follow button above a horizontally
 * scrolling row of recommended live and video cards. loadLiveData fetches the first page, and
 * scrolling to the right end fetches further pages that start at the last_pos of the last response
 * that carried cards. onSuccess fills the anchor area and the adapter. The follow button is always
 * drawn from mAnchor.isFocus, which is refreshed after the attend task or by an "attend_receiver"
 * local broadcast for the same uid. The receiver is registered on attach and unregistered on
 * detach, and the header stays hidden until showLiveRecomHeader(true) is called.
 */
package com.belvilor.android.vertical_streetdance.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.content.RecomLiveContent;
import com.belvilor.android.vertical_streetdance.im.receiver.AttendReceiver;
import com.belvilor.android.vertical_streetdance.im.receiver.ReceiverCallBack;
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.player.adapter.RecomLiveAdapter;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.ui.widget.HorizontalListView;

/**
 * 播放页面推荐的直播
 */
public class RecomLiveHeaderView extends LinearLayout implements HorizontalListView.OnLoadMoreListener, View.OnClickListener,
        AbsRecyclerViewHolder.OnItemClickListener, ReceiverCallBack {

    /**
     * This initializer runs right after the super constructor, so every constructor needs a
     * PlayActivity context; any other context throws ClassCastException before the layout is
     * inflated.
     */
    private PlayActivity mPlayActivity = (PlayActivity) getContext();

    /**
     * mRecomLiveHeaderLayout is the whole header toggled by showLiveRecomHeader; mAnchorInfoLayout
     * is made visible only once an anchor arrives.
     */
    private LinearLayout mRecomLiveHeaderLayout, mAnchorInfoLayout;

    private CircleImageView mAnchorPic;
    private TextView mAnchorNameTv;
    private TextView mAttendBtn;

    /**
     * Wraps the card row, and is hidden when a first-page load fails or returns no cards.
     */
    private LinearLayout mRecomLiveLayout;

    private HorizontalListView mLiveCardListView;
    private RecomLiveAdapter mLiveAdapter;

    /**
     * Last response that carried cards; its last_pos is the start offset for the next page, and a
     * value of -1 stops paging.
     */
    private RecomLiveContent mLiveCardContent;

    /**
     * The anchor currently shown; its isFocus flag decides the follow button's look and is changed
     * in place by broadcasts.
     */
    private Anchor mAnchor;
    private Video mVideo;
    private AttendReceiver mAttendReceiver;

    /**
     * Inflates the layout, wires the horizontal list to its adapter, registers the click and
     * paging listeners and starts hidden; the other two constructors repeat these same steps.
     */
    public RecomLiveHeaderView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_recom_live_header_view, this);
        mRecomLiveHeaderLayout = (LinearLayout) findViewById(R.id.llayout_recom_live_header);
        mAnchorInfoLayout = (LinearLayout) findViewById(R.id.rlayout_anchor_info);
        mAnchorPic = (CircleImageView) findViewById(R.id.cir_anchor_pic);
        mAnchorNameTv = (TextView) findViewById(R.id.tv_anchor_nickname);
        mAttendBtn = (TextView) findViewById(R.id.tv_like_btn);
        mRecomLiveLayout = (LinearLayout) findViewById(R.id.llayout_recom_live);

        mLiveCardListView = (HorizontalListView) findViewById(R.id.hlv_live_cards);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLiveCardListView.setLayoutManager(layoutManager);
        // The adapter gets the activity's refer value once, at construction.
        mLiveAdapter = new RecomLiveAdapter(getContext(), mPlayActivity.getRefer());
        mLiveAdapter.setOnItemClickListener(this);
        mLiveCardListView.setAdapter(mLiveAdapter);
        setListener();
        // Starts hidden; a caller must call showLiveRecomHeader(true) for anything to appear.
        showLiveRecomHeader(false);
    }

    /**
     * Same setup as the one-argument constructor; this is the constructor a layout inflater calls.
     */
    public RecomLiveHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_recom_live_header_view, this);
        mRecomLiveHeaderLayout = (LinearLayout) findViewById(R.id.llayout_recom_live_header);
        mAnchorInfoLayout = (LinearLayout) findViewById(R.id.rlayout_anchor_info);
        mAnchorPic = (CircleImageView) findViewById(R.id.cir_anchor_pic);
        mAnchorNameTv = (TextView) findViewById(R.id.tv_anchor_nickname);
        mAttendBtn = (TextView) findViewById(R.id.tv_like_btn);
        mRecomLiveLayout = (LinearLayout) findViewById(R.id.llayout_recom_live);
        mLiveCardListView = (HorizontalListView) findViewById(R.id.hlv_live_cards);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLiveCardListView.setLayoutManager(layoutManager);
        mLiveAdapter = new RecomLiveAdapter(getContext(),mPlayActivity.getRefer());
        mLiveAdapter.setOnItemClickListener(this);
        mLiveCardListView.setAdapter(mLiveAdapter);
        setListener();
        showLiveRecomHeader(false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RecomLiveHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_recom_live_header_view, this);
        mRecomLiveHeaderLayout = (LinearLayout) findViewById(R.id.llayout_recom_live_header);
        mAnchorInfoLayout = (LinearLayout) findViewById(R.id.rlayout_anchor_info);
        mAnchorPic = (CircleImageView) findViewById(R.id.cir_anchor_pic);
        mAnchorNameTv = (TextView) findViewById(R.id.tv_anchor_nickname);
        mAttendBtn = (TextView) findViewById(R.id.tv_like_btn);
        mRecomLiveLayout = (LinearLayout) findViewById(R.id.llayout_recom_live);
        mLiveCardListView = (HorizontalListView) findViewById(R.id.hlv_live_cards);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLiveCardListView.setLayoutManager(layoutManager);
        mLiveAdapter = new RecomLiveAdapter(getContext(),mPlayActivity.getRefer());
        mLiveAdapter.setOnItemClickListener(this);
        mLiveCardListView.setAdapter(mLiveAdapter);
        setListener();
        showLiveRecomHeader(false);
    }

    /**
     * Routes avatar and follow-button taps to onClick, and scrolling to the ends of the row to
     * onLoadLeft and onLoadRight.
     */
    private void setListener() {
        mAnchorPic.setOnClickListener(this);
        mAttendBtn.setOnClickListener(this);
        mLiveCardListView.setOnLoadMoreListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new receiver is made on each attach; its action string must match the one
        // onReceiverCallBack checks.
        mAttendReceiver = new AttendReceiver(this);
        IntentFilter attendIntentFilter = new IntentFilter();
        attendIntentFilter.addAction("attend_receiver");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAttendReceiver, attendIntentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The receiver is null only if the view is detached without ever having been attached.
        if (mAttendReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAttendReceiver);
        }
    }

    public void showLiveRecomHeader(boolean show){
        mRecomLiveHeaderLayout.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * A null anchor is ignored, so the previously shown anchor and its layout stay as they were.
     */
    private void setAnchor(Anchor anchor){
        if(anchor != null){
            mAnchor = anchor;
            mAnchorInfoLayout.setVisibility(VISIBLE);
            ImageLoaderUtil.loadImage(anchor.picAddress, mAnchorPic);
            mAnchorNameTv.setText(mAnchor.nickName);
            updateAttendStatus();
        }
    }

    /**
     * With no anchor set, the button shows the not-followed style.
     */
    private void updateAttendStatus(){
        if(mAnchor != null && mAnchor.isFocus){
            mAttendBtn.setText(R.string.app_btn_attended);
            mAttendBtn.setTextColor(getResources().getColor(R.color.text_color_third_main));
            mAttendBtn.setBackgroundResource(R.drawable.bg_attention_btn_sel);
        }else{
            mAttendBtn.setText(R.string.app_btn_attend);
            mAttendBtn.setTextColor(getResources().getColor(R.color.text_color_white));
            mAttendBtn.setBackgroundResource(R.drawable.bg_attention_btn);
        }
    }

    /**
     * Load type 1 is the first page: the adapter is cleared before the request, no start offset is
     * sent, and failures hide the card row.
     */
    public void loadLiveData(){
        new LoadRecomLiveTask(1).start();
    }

    @Override
    public void onLoadLeft() {
    }

    @Override
    public void onLoadRight() {
        // Paging needs a successful earlier page and a last_pos other than -1; for example, after
        // a page with last_pos 40, the next request sends start=40.
        if (mLiveCardContent != null && mLiveCardContent.last_pos != -1) {
            new LoadRecomLiveTask(2).start();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mAnchorPic){
            if(mAnchor != null){
                PersonalCenterActivity.invoke(getContext(), mAnchor, mPlayActivity.getRefer());
            }
        }else if(v == mAttendBtn){
            if(mAnchor != null){
                // On success the button is redrawn from mAnchor.isFocus, so it changes only if
                // that flag has been updated on the same Anchor object passed to the task.
                new AttendMediaTask().doAction(mPlayActivity, mAnchor, mPlayActivity.getRefer(), new AttendMediaTask.AttendMediaListener() {
                    @Override
                    public void onAttendMediaSuccess() {
                        updateAttendStatus();
                    }
                });
            }
        }
    }

    /**
     * mLoadType 1 means the first page; any other value requests the next page and appends it.
     */
    private class LoadRecomLiveTask extends GsonRequestWrapper<RecomLiveContent>{

        private int mLoadType;

        public LoadRecomLiveTask(int loadType) {
            this.mLoadType = loadType;
        }

        public void start() {
            super.start(RecomLiveContent.class);
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            // Each request asks for up to 20 cards.
            pb.append("size", 20);
            // The first page leaves out start even when earlier content exists, so the list begins
            // again from the top.
            if(mLiveCardContent != null && mLoadType != 1){
                pb.append("start", mLiveCardContent.last_pos);
            }
            // wid is sent as an empty string when no video is playing.
            pb.append("wid", mPlayActivity.getCurVideo() == null ? "" : mPlayActivity.getCurVideo().wid);
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().PLAYBACK_RECOMM);
        }

        @Override
        protected void onPreExecute() {
            // The clear happens before the response arrives, so old cards disappear at once even
            // if the request later fails.
            if(mLoadType == 1 && mLiveAdapter != null){
                mLiveAdapter.clean();
                mLiveAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onAuthFailure(int httpCode) {
            // On a paging failure the cards already shown stay in place.
            if(mLoadType == 1){
                mRecomLiveLayout.setVisibility(GONE);
            }
        }

        @Override
        protected void onError(int errorCode, VolleyError err) {
            if(mLoadType == 1){
                mRecomLiveLayout.setVisibility(GONE);
            }
        }

        @Override
        protected void onSuccess(RecomLiveContent content) {
            // A null body hides the row for any load type, unlike the error paths, which hide it
            // only on a first load.
            if(content == null){
                mRecomLiveLayout.setVisibility(GONE);
                return;
            }
            if(content.anchor != null){
                setAnchor(content.anchor);
            }
            // An empty card list hides the row only on a first load; a later page keeps the cards
            // already shown. Either way the previous mLiveCardContent is kept, so its last_pos is not advanced.
            if(CommonUtil.isEmpty(content.cards)){
                if(mLoadType == 1){
                    mRecomLiveLayout.setVisibility(GONE);
                }
                return;
            }
            mLiveCardContent = content;
            if(mLoadType == 1){
                if(content.anchor != null){
                    setAnchor(content.anchor);
                }
                mRecomLiveLayout.setVisibility(VISIBLE);
                // A first page replaces the adapter's list, while later pages are appended to it.
                mLiveAdapter.setList(content.cards);
            }else{
                mLiveAdapter.addAll(content.cards);
            }
            mLiveAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Taps are ignored while the adapter list is empty.
        if(!CommonUtil.isEmpty(mLiveAdapter.getList())){
            // position indexes the adapter list directly.
            CardContent.Card card = mLiveAdapter.getList().get(position);
            // "live" cards open the live screen, and "v" cards switch playback unless they hold
            // the video already playing; other card types do nothing.
            if("live".equals(card.ct)){
                AvLiveActivity.invoke(mPlayActivity, false, card.live, mPlayActivity.getRefer(), position);
            }else if("v".equals(card.ct)){
                if(card.video != null && !mPlayActivity.isSameVideo(card.video)){
                    // The current playback is stopped before the chosen video starts.
                    mPlayActivity.mPlayer.stopPlayVideo(false, true);
                    mPlayActivity.playVideos(card.video, position, mPlayActivity.getRefer(), "");
                }
            }
        }
    }

    @Override
    public void onReceiverCallBack(Intent intent) {
        String action = intent.getAction();
        // Only the action registered in onAttachedToWindow is handled.
        if("attend_receiver".equals(action)){
            Anchor anchor = (Anchor)intent.getSerializableExtra("extra_anchor");
            // Matches by uid, and only when the shown anchor has a non-empty uid; just isFocus is
            // copied onto mAnchor, so the shown anchor object is kept.
            if(anchor != null && mAnchor != null && StringUtil.isNotNull(mAnchor.uid) && mAnchor.uid.equals(anchor.uid)){
                mAnchor.isFocus = anchor.isFocus;
                updateAttendStatus();
            }
        }
    }
}
