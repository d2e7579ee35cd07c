/*
 * Lists the user's downloaded videos, filtered by topic cid through MyDownVideoPresenter, with a
 * header about downloads still pending. Deleting selected videos raises a shared preference flag
 * for six seconds and cancels the videos through VideoKeeper. On success it reloads either the
 * current topic or, when that topic is now empty, the whole list. Methods that forward title
 * actions and selection state cast the host to BaseViewPageActivity, so it must be one.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.os.Handler;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.keeper.VideoKeeper;
import com.belvilor.android.vertical_streetdance.presenter.BasePresenter;
import com.belvilor.android.vertical_streetdance.presenter.MyDownVideoPresenter;
import com.belvilor.android.vertical_streetdance.ui.BaseViewPageActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.adapters.VideoAdapter;

import java.util.List;

/**
 * 我的下载
 *
 */
public class MyDownloadFragment extends BaseSOLVFragment<Video> {

    public static MyDownloadFragment getInstance() {
        return new MyDownloadFragment();
    }

    @Override
    protected AbsCardAdapter setAdapter() {
        return new VideoAdapter(mContext, mRefer);
    }

    @Override
    protected BasePresenter getPresenter() {
        return new MyDownVideoPresenter();
    }

    @Override
    protected void onDataRefresh() {
        ((MyDownVideoPresenter) mPresenter).setTopicCid(mTopicId);
        ((MyDownVideoPresenter) mPresenter).filterDataByCid();
    }

    @Override
    protected void onDataMore() {
    }

    @Override
    protected String getRefer() {
        return "pmym_f";
    }

    @Override
    protected void changeTopicFilter() {
    }

    @Override
    public void onProvideVideos(List<Video> data, boolean hasMore) {
        super.onProvideVideos(data, hasMore);
        // The header is hidden when no kept video is left to download; otherwise the load status
        // is updated.
        if (hasNoDownLoadVideo()) {
            mDownLoadVideoHeaderView.hindHeaderView();
        } else {
            setLoadStatus(false, true);
        }
    }

    @Override
    protected void getFilterData() {
        ((MyDownVideoPresenter) mPresenter).setTopicCid(mTopicId);
        ((VideoAdapter) mAdapter).initDownLoadView();
        ((MyDownVideoPresenter) mPresenter).filterDataByCid();
    }

    @Override
    public void onDelVideo() {
        super.onDelVideo();
        // The flag is raised now and cleared 6000 ms later by a Handler on the calling thread's
        // looper, so it stays true for about six seconds after a deletion.
        PrefsUtil.saveCommonBooleanPrefs("flag_active_delete_video", true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PrefsUtil.saveCommonBooleanPrefs("flag_active_delete_video", false);
            }
        }, 6000);
        // Only a successful cancel triggers the list reload.
        VideoKeeper.cancelKeptVideos(mContext, mVideosCache, getRefer(), new VideoKeeper.KeepVideoListener() {
            @Override
            public void delKeptVideoSuccess() {
                deleteVideoRefreshData();
            }
        });
    }

    public void releaseHandler(){
        // Both helpers do nothing before the header view exists.
        if(mDownLoadVideoHeaderView != null){
            mDownLoadVideoHeaderView.releaseHandler();
        }
    }

    public void updataLoadStatus(){
        if(mDownLoadVideoHeaderView != null){
            mDownLoadVideoHeaderView.setDownLoadStatus();
        }
    }

    /**
     * 删除视频，刷新列表。
     */
    public void deleteVideoRefreshData() {
        // The selected videos are dropped first and the activity's selection state is updated, so
        // the reloaded list starts with nothing selected.
        mVideosCache.clear();
        ((BaseViewPageActivity) mContext).updataSelectStatus();
        List<Video> historyState = ((MyDownVideoPresenter) mPresenter).getVideoByCid(true);
        // Videos still under the current cid are re-filtered with load type 1. Otherwise the topic
        // is cleared, the adapter emptied and the full list requested.
        if (!CommonUtil.isEmpty(historyState)) {
            mLoadType = 1;
            ((MyDownVideoPresenter) mPresenter).filterDataByCid();
        } else {
            mTopicId = null;
            mAdapter.clean();
            mAdapter.notifyDataSetChanged();
            ((MyDownVideoPresenter) mPresenter).setTopicCid(mTopicId);
            mPresenter.getData(this, mRefer);
        }
    }

    @Override
    public void showTitleAction() {
        super.showTitleAction();
        ((BaseViewPageActivity) mContext).showTitleAction();
    }

    @Override
    public void hideTitleAction() {
        super.hideTitleAction();
        ((BaseViewPageActivity) mContext).hideTitleAction();
    }

    /**
     * 判断有没未下载的视频
     */
    public boolean hasNoDownLoadVideo() {
        // True when the DAO returns no kept video still waiting to download.
        return CommonUtil.isEmpty(DaoManager.getDao(KeepVideoDao.class).getUnDownloadKeptVideos());
    }

}
