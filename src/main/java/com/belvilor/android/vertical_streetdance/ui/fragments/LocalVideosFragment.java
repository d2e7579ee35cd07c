/*
 * Shows the device's downloaded videos as a playlist tab inside PlayActivity, and picks the next
 * one to auto-play. onCreate reads back the video passed through getInstance. onCreateView builds
 * the list once and fills it synchronously from the two downloaded-video DAOs, then reuses the
 * cached root view on later calls. sortZeroVideo rotates the stored lists so entries following the
 * current video come first. Card clicks and getPlayNexter both hand their choice to the hosting
 * activity and record its wid in the activity's local history.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.components.ArraySetList;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.player.view.RecomVideoTitleHeaderView;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own card click, pull-down and load-error listener, and every reload path ends in
 * loadData.
 */
public class LocalVideosFragment extends BasePlayFragment implements LoadStatusView.OnLoadErrorListener,
        ScrollOverListView.OnPullDownListener, HomeAdapter.OnCardItemClickListener {

    private View mRootView;

    private LoadStatusView mLoadStatusView;
    private ScrollOverListView mListView;
    private HomeAdapter mAdapter;

    private PlayActivity mContext;
    private Video mVideo;
    /**
     * Set from the arguments in onCreate; onFragmentResume reports a page start only when it is
     * greater than zero.
     */
    public long mRseq;

    /**
     * Stores both values in the arguments bundle that onCreate reads back, so a fragment built
     * without this method has null arguments and onCreate fails.
     */
    public static LocalVideosFragment getInstance(Video video, long rseq) {
        LocalVideosFragment localVFragment = new LocalVideosFragment();
        Bundle bundle = new Bundle(2);
        bundle.putLong("rseq", rseq);
        bundle.putSerializable("extra_video", video);
        localVFragment.setArguments(bundle);
        return localVFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a PlayActivity, or the cast throws; later methods call its player,
        // history and playback methods.
        mContext = (PlayActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRseq = getArguments().getLong("rseq");
        mVideo = (Video) getArguments().getSerializable("extra_video");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree, the data load and the listeners are set up only on the first call, and
        // later calls reuse the cached root.
        if (mRootView == null) {
            initView();
            loadData();
            registerListener();
        }
        // The cached root may still hang in the container from an earlier view creation, and
        // Android refuses to add a view that already has a parent, so it is detached before being
        // returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onFragmentResume() {
        if (mRseq > 0) {
            Analytics.getInstance().onPageStart("refer:pplays_lv", "rseq:" + mRseq);
        }
    }

    private void initView() {
        mRootView = View.inflate(mContext, R.layout.layer_local_video, null);
        mLoadStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
        mListView = (ScrollOverListView) mRootView.findViewById(R.id.home_list);

        // The header is added before setAdapter, which older ListView versions require.
        RecomVideoTitleHeaderView localTitleheaderView = new RecomVideoTitleHeaderView(mContext);
        localTitleheaderView.setLeftTitle("我的本地视频");
        localTitleheaderView.setVisibile(true);
        mListView.addHeaderView(localTitleheaderView);

        mAdapter = new HomeAdapter(mContext, "pplays_lv");
        mAdapter.setAbsView(mListView);
        mAdapter.setOnCardItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setShowHeader();
        // The status view starts hidden and appears only once loadData sets a status.
        mLoadStatusView.setVisibility(View.GONE);

    }

    private void registerListener() {
        mListView.setOnPullDownListener(this);
        mLoadStatusView.setLoadErrorListener(this);
    }

    private void showLoading() {
        mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, "pplays_lv");
    }

    private void showLoaded() {
        mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, "pplays_lv");
    }

    private void loadData() {
        // With no video argument nothing is loaded, and the list keeps whatever it showed before.
        if (mVideo != null) {
            showLoading();
            showData();
        }
    }

    private void showData() {
        showLoaded();
        mListView.refreshComplete();
        // The status is set to loaded before sorting so that the empty case below can replace it
        // with STATUS_EMPTY.
        List<CardContent.Card> sortList = sortZeroVideo(mVideo);
        if (CommonUtil.isEmpty(sortList)) {
            mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, "pplays_lv");
            mAdapter.clean();
            mAdapter.notifyDataSetChanged();
            return;
        }
        showLoaded();
        mListView.setVisibility(View.VISIBLE);

        // The refer wid stays empty when the activity has no current video.
        String referWid = "";
        if (mContext.getCurVideo() != null) {
            referWid = mContext.getCurVideo().wid;
        }
        mAdapter.setReferWid(referWid);
        mAdapter.setList(sortList);
        mAdapter.notifyDataSetChanged();
    }

    // Videos after the current one come first, the current one and those before it go last
    private List<CardContent.Card> sortZeroVideo(Video currentVideo) {
        ArraySetList<Video> allList = new ArraySetList<Video>();
        List<KeepVideo> keepList = null;
        List<ZeromVideo> zeromList = null;
        List<ZeromVideo> upZeromlist = new ArrayList<ZeromVideo>();
        List<ZeromVideo> downZeromlist = new ArrayList<ZeromVideo>();
        List<KeepVideo> upKeeplist = new ArrayList<KeepVideo>();
        List<KeepVideo> downKeeplist = new ArrayList<KeepVideo>();

        keepList = DaoManager.getDao(KeepVideoDao.class).getDownloadedListByFavorTime();
        zeromList = DaoManager.getDao(ZeromVideoDao.class).getDownloadedList(true);

        // Example: keepList [A, B, C, D] with current B gives index 2, so upKeeplist is [A, B] and
        // downKeeplist is [C, D]. The result is C, D, then all zerom videos, then A, B.
        if (keepList.contains(currentVideo)) {
            int index = keepList.indexOf(currentVideo);
            index += 1;
            if (index <= keepList.size()) {
                upKeeplist = keepList.subList(0, index);
                downKeeplist = keepList.subList(index, keepList.size());
            }
            allList.addAll(downKeeplist);
            allList.addAll(zeromList);
            allList.addAll(upKeeplist);
        } else if (zeromList.contains(currentVideo)) {
            int index = zeromList.indexOf(currentVideo);
            index += 1;
            if (index <= zeromList.size()) {
                upZeromlist = zeromList.subList(0, index);
                downZeromlist = zeromList.subList(index, zeromList.size());
            }
            allList.addAll(downZeromlist);
            allList.addAll(keepList);
            allList.addAll(upZeromlist);
        } else {
            // A current video found in neither list leaves the order as keep videos followed by
            // zerom videos.
            allList.addAll(keepList);
            allList.addAll(zeromList);
        }
        List<CardContent.Card> cardList = new ArrayList<CardContent.Card>();
        // Each video becomes a small video card in allList's order. An empty result makes showData
        // switch to the empty status.
        if (!CommonUtil.isEmpty(allList)) {
            for (Video video : allList) {
                CardContent.Card card = new CardContent.Card();
                card.ct = "v";
                card.vdt = "small";
                card.video = video;
                cardList.add(card);
            }
        }
        return cardList;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mAdapter != null) {
            // With the adapter cleared, getPlayNexter returns null after destroy.
            mAdapter = null;
        }
    }

    /**
     * Load errors, empty-state retries and pull-to-refresh all rebuild the list from the DAOs.
     */
    @Override
    public void onError() {
        loadData();
    }

    @Override
    public void onEmptyError() {
        loadData();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onMore() {

    }

    @Override
    public void onCardItemClick(int position, CardContent.Card card) {
        try {
            // Clicking the video already playing does nothing. Otherwise the player is stopped
            // before the new video starts, and the new wid is added to the activity's local
            // history. Any exception is only logged.
            if (card.video != null && !mContext.isSameVideo(card.video)) {
                mContext.mPlayer.stopPlayVideo(false, true);
                mContext.getLocalHisWids().add(card.video.wid);
                mContext.playVideos(card.video, position, "pplays_lv", "");
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public Video getPlayNexter() {
        // Walks the cards in list order and returns the first whose wid is not yet in the
        // activity's play records, also adding that wid to local history. Returns null when the
        // adapter is gone or empty, or when every card has been played.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return null;
        }
        List<CardContent.Card> list = mAdapter.getList();
        for (CardContent.Card card : list) {
            if (!mContext.getPlayRecords().contains(card.video.wid)) {
                mContext.getLocalHisWids().add(card.video.wid);
                return card.video;
            }
        }
        return null;
    }

    @Override
    public List<CardContent.Card> getRecommVideos() {
        // This tab offers no recommendation list, so callers receive null.
        return null;
    }
}
