/*
 * Shows a horizontal strip of a user's dynamic posts with a total count, and opens the user's full
 * dynamic list when the whole view is tapped. setDynamicList stores the anchor and feeds the cards
 * to PersonalDynamicAdapter, and item clicks read the cards back from that adapter by position.
 * Picture-text posts open a detail screen and video posts open the player, and both receive the
 * refer string given at construction.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.dynamic.ui.DynamicDetailActivity;
import com.belvilor.android.vertical_streetdance.live.selfmedia.adapter.PersonalDynamicAdapter;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.UserDynamicActivity;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.vertical_streetdance.ui.widget.HorizontalListView;

import java.util.List;

/**
 * 动态view
 */
public class PersonalDynamicView extends LinearLayout implements AbsRecyclerViewHolder.OnItemClickListener, OnClickListener {

    private TextView mDynamicCountTv;
    private View mRootView;
    private PersonalDynamicAdapter mDynamicAdapter;
    /**
     * Refer string for launched screens; only the (Context, String) constructor assigns it.
     */
    private String mRefer;
    private Anchor mAnchor;

    /**
     * Sets a horizontal LinearLayoutManager on the list, passes the refer string to the adapter,
     * and registers this view both for item clicks and for clicks on the whole view.
     */
    public PersonalDynamicView(Context context, String from) {
        super(context);
        inflate(getContext(), R.layout.include_personal_dynamic_view, this);

        mDynamicCountTv = (TextView) findViewById(R.id.tv_dynamic_total_count);
        mRootView = findViewById(R.id.ll_dynamic_root);
        HorizontalListView dynamicListView = (HorizontalListView) findViewById(R.id.lsv_dynamic);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dynamicListView.setLayoutManager(manager);
        mDynamicAdapter = new PersonalDynamicAdapter(getContext(), from);
        mDynamicAdapter.setOnItemClickListener(this);
        dynamicListView.setAdapter(mDynamicAdapter);

        this.setOnClickListener(this);
        mRefer = from;
    }

    public PersonalDynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_personal_dynamic_view, this);

        mDynamicCountTv = (TextView) findViewById(R.id.tv_dynamic_total_count);
        mRootView = findViewById(R.id.ll_dynamic_root);
        HorizontalListView dynamicListView = (HorizontalListView) findViewById(R.id.lsv_dynamic);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dynamicListView.setLayoutManager(manager);
        mDynamicAdapter = new PersonalDynamicAdapter(getContext(), mRefer);
        mDynamicAdapter.setOnItemClickListener(this);
        dynamicListView.setAdapter(mDynamicAdapter);

        this.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PersonalDynamicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_personal_dynamic_view, this);

        mDynamicCountTv = (TextView) findViewById(R.id.tv_dynamic_total_count);
        mRootView = findViewById(R.id.ll_dynamic_root);
        HorizontalListView dynamicListView = (HorizontalListView) findViewById(R.id.lsv_dynamic);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dynamicListView.setLayoutManager(manager);
        mDynamicAdapter = new PersonalDynamicAdapter(getContext(), mRefer);
        mDynamicAdapter.setOnItemClickListener(this);
        dynamicListView.setAdapter(mDynamicAdapter);

        this.setOnClickListener(this);
    }

    /**
     * A total count of zero or less leaves the count text unchanged from any earlier call. With no
     * cards the root is hidden and the adapter is cleared, so posts from an earlier call do not
     * linger; otherwise the adapter's list is replaced and redrawn.
     */
    public void setDynamicList(int dynamicTotalCount, Anchor anchor, List<CardContent.Card> dynamics) {
        mAnchor = anchor;
        if (dynamicTotalCount > 0) {
            mDynamicCountTv.setText(String.valueOf(dynamicTotalCount));
        }

        if (!CommonUtil.isEmpty(dynamics)) {
            mRootView.setVisibility(View.VISIBLE);
            mDynamicAdapter.setList(dynamics);
            mDynamicAdapter.notifyDataSetChanged();
        } else {
            mRootView.setVisibility(View.GONE);
            mDynamicAdapter.clean();
            mDynamicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the adapter's current list, which is the list last passed to
        // setDynamicList.
        CardContent.Card card = mDynamicAdapter.getList().get(position);

        // Only cards of type "trend" with a trend body react. "trend_tuwen" opens
        // DynamicDetailActivity, and "trend_video" opens PlayActivity only when the video is
        // present; both pass -1 as their int argument, and any other type does nothing.
        if ("trend".equals(card.ct) && card.trend != null) {
            if ("trend_tuwen".equals(card.trend.type)) {
                DynamicDetailActivity.invoke(getContext(), card.trend, mRefer, -1);
            } else if ("trend_video".equals(card.trend.type)) {
                if (card.trend.video != null) {
                    PlayActivity.invoke(getContext(), card.trend.video, -1, mRefer);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Does nothing until setDynamicList has supplied an anchor.
        if(v == this && mAnchor != null) {
            UserDynamicActivity.invoke(getContext(), mRefer, mAnchor);
        }
    }
}
