/*
 * Lets the user pick videos from a list and hand them to VideoKeeper for download, with subclasses
 * supplying the data and the refer tag. Videos already stored in KeepVideoDao can't be picked.
 * They also count toward "all selected", so select-all means every row that isn't kept yet. Taps
 * on rows, the select-all button and the confirm button all change mSelectedVideoList. Each change
 * then calls updateSelectStatus to relabel the buttons and notifyDataSetChanged so the adapter
 * redraws.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.keeper.VideoKeeper;
import com.belvilor.android.vertical_streetdance.ui.adapters.VideoAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBatchActionActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener,
        ScrollOverListView.OnPullDownListener, View.OnClickListener {

    protected static final int REQUEST_DEFAULT = 1;
    protected static final int REQUEST_PRE = 2;
    protected static final int REQUEST_NEXT = 3;
    protected PlayList mPlayList;
    protected VideoAdapter mAdapter;
    protected ScrollOverListView mListView;
    protected TextView mSelectAllBtn;
    protected TextView mSureBtn;

    protected LoadStatusView mStatusView;

    // 选择的视频集合
    public List<Video> mSelectedVideoList = new ArrayList<Video>();

    /**
     * Snapshot of the kept videos from KeepVideoDao. It is reloaded after each download so newly
     * kept rows stop being selectable.
     */
    public List<KeepVideo> mKeptVideoList;

    public boolean mHasShowRecommPl;

    protected int mStartPos;

    protected int mLastPos;

    protected void initView() {
        RelativeLayout delAreaLayer = (RelativeLayout) findViewById(R.id.v_delete_area);
        mSelectAllBtn = (TextView) findViewById(R.id.tv_select);
        mSureBtn = (TextView) findViewById(R.id.tv_delete);

        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mListView = (ScrollOverListView) findViewById(R.id.lv_my_kept);
        mAdapter = new VideoAdapter(this, getRefer());

        mListView.setAdapter(mAdapter);
        mListView.setDividerHeight(getResources().getDimensionPixelSize(
                R.dimen.horizontal_divider_height));

        mTitleBar.mImageSearch.setVisibility(View.GONE);
        delAreaLayer.setVisibility(View.VISIBLE);
        // This must be loaded before updateSelectStatus runs, because hadSelectAll iterates it
        // whenever the adapter has rows.
        mKeptVideoList = DaoManager.getDao(KeepVideoDao.class).getVideos();

        updateSelectStatus();
        setListeners();
    }

    protected void setListeners() {
        mListView.setOnItemClickListener(this);
        mListView.setOnPullDownListener(this);
        mSelectAllBtn.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The list position includes header rows, so the header count is subtracted to get the
            // adapter index. A header tap gives a negative index, and the failure is caught and
            // logged below.
            Video video = mAdapter.getList().get(position - mListView.getHeaderViewsCount());
            // Kept videos ignore taps, so they never enter the selection.
            if (mKeptVideoList.contains(video)) {
                return;
            }

            // A second tap on a selected row removes it again.
            if (mSelectedVideoList.contains(video)) {
                mSelectedVideoList.remove(video);
            } else {
                mSelectedVideoList.add(video);
            }
            updateSelectStatus();
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    protected void updateSelectStatus() {
        // With 3 selected, the confirm button reads "确定(3)". With none it falls back to the plain
        // app_sure string.
        int selectCount = mSelectedVideoList.size();
        if (selectCount == 0) {
            mSureBtn.setText(R.string.app_sure);
        } else {
            mSureBtn.setText(String.format("确定(%1$s)", selectCount));
        }
        mSelectAllBtn.setText(hadSelectAll() ? "全不选" : "全选");
    }

    @Override
    public void onClick(View v) {
        if (v == mSelectAllBtn) {
            selectAll();
        } else if (v == mSureBtn) {
            download();
        }
    }

    private void selectAll() {
        boolean hadSelectAll = hadSelectAll();

        if (hadSelectAll) {
            // 全不选情况
            mSelectedVideoList.clear();
        } else {
            // 全选情况
            mSelectedVideoList.clear();
            // Every row is added first, and kept ones are filtered out by the removeAll below.
            mSelectedVideoList.addAll(mAdapter.getList());
        }

        // 去除已经被缓存的视频
        mSelectedVideoList.removeAll(DaoManager.getDao(KeepVideoDao.class).getAll());

        updateSelectStatus();
        mAdapter.notifyDataSetChanged();
    }

    private void download() {
        if (!CommonUtil.isEmpty(mSelectedVideoList)) {
            // The selection is cleared only after it has been handed over. The kept list is then
            // reloaded so those rows can't be picked again.
            VideoKeeper.keepVideoList(this, null, mSelectedVideoList, getRefer());
            mSelectedVideoList.clear();
            updateSelectStatus();
            mKeptVideoList = DaoManager.getDao(KeepVideoDao.class).getVideos();
            mAdapter.notifyDataSetChanged();
            // The toast text depends on whether Wi-Fi is available at this moment.
            CommonUtil.showToast(this, NetworkUtil.isWifiAvailable() ? "开始下载，好了告诉你" : "现在网络不畅,稍后下载", Toast.LENGTH_SHORT);
        } else {
            CommonUtil.showToast(this, "请选择视频", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns true only when at least one video is selected and the selected count plus the kept
     * videos present in the list equals the adapter count. For example, with 10 rows, 2 of them
     * kept and 8 selected, 8 + 2 == 10 gives true. An empty or missing adapter gives false.
     */
    private boolean hadSelectAll() {
        if (mAdapter != null && !CommonUtil.isEmpty(mAdapter.getList())) {

            int count = 0;
            for (KeepVideo keepVideo : mKeptVideoList) {
                if (mAdapter.getList().contains(keepVideo)) {
                    count++;
                }
            }

            return (mSelectedVideoList.size() > 0 && mSelectedVideoList.size() + count == mAdapter
                    .getCount());
        }
        return false;
    }

    protected void showLoadStatus(int status, String tip) {
        mStatusView.setStatus(status, tip);
    }
}
