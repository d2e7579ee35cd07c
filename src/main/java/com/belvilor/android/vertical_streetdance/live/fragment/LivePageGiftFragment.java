/*
 * Shows one page of live-room gifts in a grid and passes taps to the host. getInstance packs the
 * gift list and tab id into the arguments, onCreate reads them back, and onCreateView builds the
 * view once, with initView binding the list to a LiveGiftAdapter. A gift tap reaches
 * OnGiftClickListener together with a flag telling whether this page is the "pack" tab. A tap on
 * the refresh area shows loading and asks OnRefreshBackpackListener to reload, and
 * updateBackpackGift later pushes new counts into the adapter's list. Entries whose giftId is
 * "empty_gift" are placeholders, so a page made only of them shows the empty view.
 */
package com.belvilor.android.vertical_streetdance.live.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.model.LiveGift;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.adapter.LiveGiftAdapter;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;

public class LivePageGiftFragment extends BaseFragment implements LiveGiftAdapter.OnItemClickListener, View.OnClickListener{
    protected View mRootView;

    private GridView mGridView;

    protected LiveGiftAdapter mAdapter;

    private ArrayList<LiveGift> mPageGiftList;
    private String mTabId;

    private RelativeLayout mRefreshLayout;
    private TextView mRefreshBtn;
    private ProgressBar mRefreshProBar;
    private LinearLayout mEmptyImg;

    protected AvLiveActivity mAvLiveActivity;

    protected OnGiftClickListener mOnGiftClickListener;
    protected OnRefreshBackpackListener mOnRefreshBackpackListener;

    /**
     * Receives this page, the tapped gift, and whether the page is the backpack ("pack") tab.
     */
    public interface OnGiftClickListener{
        void onGiftClickListener(LivePageGiftFragment giftFragment, LiveGift liveGift, boolean isBackPagck);
    }

    /**
     * Asked to reload the backpack when the refresh area is tapped.
     */
    public interface OnRefreshBackpackListener{
        void onRefreshBackpackListener();
    }


    /**
     * The list is stored under "pageGiftList" and the id under "tabId", which are the keys
     * onCreate reads back.
     */
    public static LivePageGiftFragment getInstance(ArrayList<LiveGift> pageGiftList, String catId){
        LivePageGiftFragment pageGiftFragment = new LivePageGiftFragment();
        Bundle bundle = new Bundle(2);
        bundle.putSerializable("pageGiftList", pageGiftList);
        bundle.putString("tabId", catId);
        pageGiftFragment.setArguments(bundle);
        return pageGiftFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AvLiveActivity or this cast throws, and initView hands this activity
        // to the adapter.
        mAvLiveActivity = (AvLiveActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments set by getInstance.
        mPageGiftList = (ArrayList<LiveGift>) getArguments().getSerializable("pageGiftList");
        mTabId = getArguments().getString("tabId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and reused when the view is recreated, so the adapter and its
        // selection survive.
        if(mRootView == null){
            mRootView = inflater.inflate(R.layout.layer_live_page_gift, null);
            initView();
        }

        // The reused root may still hang on its old parent, and Android refuses to add a view that
        // already has a parent.
        ViewGroup parentView = (ViewGroup) mRootView.getParent();
        if (parentView != null) {
            parentView.removeView(mRootView);
        }
        return mRootView;
    }

    private void initView() {
        //获取组件
        mGridView = (GridView) mRootView.findViewById(R.id.gv_page_gift);
        mRefreshLayout = (RelativeLayout) mRootView.findViewById(R.id.rlayout_backpack_refresh);
        mRefreshBtn = (TextView) mRootView.findViewById(R.id.tv_backpack_refresh_btn);
        mRefreshProBar = (ProgressBar) mRootView.findViewById(R.id.gift_pb_loading);
        mEmptyImg = (LinearLayout) mRootView.findViewById(R.id.llayout_gift_empty);

        //初始化组件数据
        mAdapter = new LiveGiftAdapter(mAvLiveActivity, mTabId);
        mAdapter.setList(mPageGiftList);
        mGridView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        mRefreshLayout.setOnClickListener(this);

        // The empty view also shows for a list of placeholders only, e.g. two "empty_gift" entries
        // make hasTrueGift false.
        if(CommonUtil.isEmpty(mPageGiftList) || !hasTrueGift()) {
            setEmptyView();
        }

    }

    /**
     * Stops at the first entry whose giftId is not "empty_gift". An empty list gives false.
     */
    private boolean hasTrueGift() {
        boolean hasTrueGift = false;
        for (LiveGift gift : mPageGiftList) {
            if(!"empty_gift".equals(gift.giftId)) {
                hasTrueGift = true;
                break;
            }
        }
        return hasTrueGift;
    }

    public void clearSelectGift(){
        // Does nothing before the view and adapter exist.
        if(mRootView != null && mAdapter != null){
            mAdapter.resetView();
        }
    }

    public String getTabId(){
        return mTabId;
    }

    /**
     * Matches by giftId, copies only num into the first match and redraws the grid. No match or an
     * empty list changes nothing.
     */
    public void updateBackpackGift(LiveGift liveGift){
        if(mAdapter != null && !CommonUtil.isEmpty(mAdapter.getList())){
            LiveGift localGift;
            Iterator<LiveGift> iterator = mAdapter.getList().iterator();
            while (iterator.hasNext()) {
                localGift = iterator.next();
                if(liveGift.giftId.equals(localGift.giftId)){
                    localGift.num = liveGift.num;
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * showPb picks between the spinner and the refresh button. The area itself is always made
     * visible.
     */
    private void showRefresh(boolean showPb){
        mRefreshLayout.setVisibility(View.VISIBLE);
        if(showPb){
            mRefreshBtn.setVisibility(View.GONE);
            mRefreshProBar.setVisibility(View.VISIBLE);
        }else{
            mRefreshBtn.setVisibility(View.VISIBLE);
            mRefreshProBar.setVisibility(View.GONE);
        }
    }

    public void setEmptyView(){
        showRefresh(false);
        // showRefresh(false) has just shown the button, so it is hidden again and only the area
        // and empty image remain.
        mRefreshBtn.setVisibility(View.GONE);
        mEmptyImg.setVisibility(View.VISIBLE);
    }

    public void showLoading(){
        // Loading only replaces the empty image when the page has no real gifts.
        if(!hasTrueGift()) {
            showRefresh(true);
            mEmptyImg.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        if(v == mRefreshLayout){
            // Without a listener the tap does nothing, not even the spinner.
            if(mOnRefreshBackpackListener != null) {
                showLoading();
                mOnRefreshBackpackListener.onRefreshBackpackListener();
            }
        }
    }

    @Override
    public void onItemClickListener(LiveGiftAdapter adapter, LiveGift liveGift) {
        if(mOnGiftClickListener != null){
            // The backpack flag is true only when the tab id equals "pack".
            mOnGiftClickListener.onGiftClickListener(this, liveGift, "pack".equals(mTabId));
        }
    }


    public void setOnGiftClickListener(OnGiftClickListener onGiftClickListener){
        mOnGiftClickListener = onGiftClickListener;
    }

    public void setOnRefreshBackpackListener(OnRefreshBackpackListener onRefreshBackpackListener) {
        this.mOnRefreshBackpackListener = onRefreshBackpackListener;
    }
}
