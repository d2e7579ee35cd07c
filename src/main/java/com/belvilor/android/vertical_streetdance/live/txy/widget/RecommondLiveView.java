/*
 * Lays out recommended live rooms in a grid as wide as the screen and two thirds as tall, fed by
 * an adapter created once at construction. Callers pass the refer value through setRefer, and the
 * rooms and click listener through setData, which replaces the adapter's list and refreshes the
 * grid.
 */
package com.belvilor.android.vertical_streetdance.live.txy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.LiveContent;
import com.belvilor.android.vertical_streetdance.live.txy.adapter.RecommondLiveGvAdapter;

public class RecommondLiveView extends RelativeLayout {

    private GridView mGridView;
    private RecommondLiveGvAdapter mAdapter;

    public RecommondLiveView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mRootView = mInflater.inflate(R.layout.recommond_live_view, this);
        initView(mRootView);
    }

    public RecommondLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mRootView = mInflater.inflate(R.layout.recommond_live_view, this);
        initView(mRootView);
    }

    public RecommondLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mRootView = mInflater.inflate(R.layout.recommond_live_view, this);
        initView(mRootView);
    }

    private void initView(View mRootView) {
        // The grid's parent in the inflated layout must be a LinearLayout, or the layout-params
        // cast below fails.
        mGridView = (GridView) mRootView.findViewById(R.id.recommond_live_gridview);
        //控件的宽设为屏幕宽,高为宽的2/3
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mGridView.getLayoutParams();
        params.width = ScreenUtil.getScreenWidth(getContext());
        // Integer maths: a 1080-pixel width gives a 720-pixel height.
        params.height = params.width * 2 / 3;
        mGridView.setLayoutParams(params);

        mAdapter = new RecommondLiveGvAdapter(getContext());
        mGridView.setAdapter(mAdapter);
    }

    public void setRefer(String refer, Context context) {
        if (mAdapter != null) {
            mAdapter.setRefer(refer, context);
        }
    }

    public void setData(LiveContent cardContent, AdapterView.OnItemClickListener mItemClickListener) {
        // The listener is replaced even when no data comes with it.
        mGridView.setOnItemClickListener(mItemClickListener);
        // A null content or an empty list keeps the grid's previous items instead of clearing
        // them.
        if (cardContent != null && !CommonUtil.isEmpty(cardContent.lives)) {
            mAdapter.setList(cardContent.lives);
            mAdapter.notifyDataSetChanged();
        }
    }
}
