/*
 * Shows a horizontally scrolling list of Face items inside a container that is hidden when there
 * is nothing to show. Each constructor inflates the same layout and gives the list a horizontal
 * LinearLayoutManager and a FacesAdapter. It also registers this view as both the list's load-more
 * listener and the adapter's item-click listener. setFaceList is the only way data enters: it
 * toggles the container and hands the list to the adapter.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.snap.adapter.FacesAdapter;
import com.belvilor.android.vertical_streetdance.snap.model.Face;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.vertical_streetdance.ui.widget.HorizontalListView;

import java.util.List;

public class FacesView extends LinearLayout implements HorizontalListView.OnLoadMoreListener, AbsRecyclerViewHolder.OnItemClickListener {
    /**
     * Wrapper around the list; setFaceList switches this container's visibility, not the list's.
     */
    private LinearLayout mFaceContainer;
    private FacesAdapter mFaceAdapter;

    public FacesView(Context context) {
        super(context);
        // The three constructors run identical setup and none delegates to another, so any change
        // to this wiring must be made in all of them.
        inflate(getContext(), R.layout.include_actors_view, this);
        mFaceContainer = (LinearLayout) findViewById(R.id.llayout_face_container);
        HorizontalListView horizontalListView = (HorizontalListView) findViewById(R.id.hlv_actors);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalListView.setLayoutManager(lm);
        mFaceAdapter = new FacesAdapter(getContext(), "plive");
        horizontalListView.setAdapter(mFaceAdapter);
        horizontalListView.setOnLoadMoreListener(this);
        mFaceAdapter.setOnItemClickListener(this);
    }

    public FacesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_actors_view, this);
        mFaceContainer = (LinearLayout) findViewById(R.id.llayout_face_container);
        HorizontalListView horizontalListView = (HorizontalListView) findViewById(R.id.hlv_actors);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalListView.setLayoutManager(lm);
        mFaceAdapter = new FacesAdapter(getContext(), "plive");
        horizontalListView.setAdapter(mFaceAdapter);
        horizontalListView.setOnLoadMoreListener(this);
        mFaceAdapter.setOnItemClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FacesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_actors_view, this);
        mFaceContainer = (LinearLayout) findViewById(R.id.llayout_face_container);
        HorizontalListView horizontalListView = (HorizontalListView) findViewById(R.id.hlv_actors);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalListView.setLayoutManager(lm);
        mFaceAdapter = new FacesAdapter(getContext(), "plive");
        horizontalListView.setAdapter(mFaceAdapter);
        horizontalListView.setOnLoadMoreListener(this);
        mFaceAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onLoadLeft() {

    }

    @Override
    public void onLoadRight() {

    }

    /**
     * 设置所有的演员列表
     *
     * @param faceList
     */
    public void setFaceList(List<Face> faceList) {
        // A list that CommonUtil.isEmpty reports as empty only hides the container. The adapter
        // keeps whatever list it had, so the container comes back only through a later non-empty
        // call.
        if (CommonUtil.isEmpty(faceList)) {
            mFaceContainer.setVisibility(View.GONE);
        } else {
            // Only a GONE container is switched back to VISIBLE; other states are left as they
            // are.
            if (mFaceContainer.getVisibility() == View.GONE) {
                mFaceContainer.setVisibility(View.VISIBLE);
            }
            mFaceAdapter.setList(faceList);
            // The adapter is told that the whole data set changed, so every visible row is rebound
            // to the new list.
            mFaceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, int postion) {
        Face face = mFaceAdapter.getList().get(postion);
    }
}
