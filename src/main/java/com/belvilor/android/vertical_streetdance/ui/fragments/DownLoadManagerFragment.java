/*
 * Runs the offline-download settings screen: a switch that turns automatic offline downloading on
 * or off, a setting for how many videos to keep, a row that shows and clears the disk space used
 * by downloaded videos, and a list of kept playlists loaded page by page from the server.
 * onCreateView builds the views, fills in the kept-video count and disk usage, then requests the
 * first page. The switch and the count dialog write shared preferences and then start or stop
 * downloads through DownloadHelper. The inner LoadDataTask shares mContent and mAdapter with the
 * fragment: load type 1 restarts at position 0 and replaces the rows, and type 2 continues from
 * mContent.last_pos and appends.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.download.services.ZeromDownloadService;
import com.belvilor.android.framework.download.services.ZeromLoadQueueService;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.KeptPlaylistContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.ui.adapters.DownLoadPlayListAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.CustomDialog;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;
import com.belvilor.android.vertical_streetdance.ui.widget.SlipButton;
import com.belvilor.android.vertical_streetdance.ui.widget.ZeroVideoCountDialog;
import com.belvilor.android.vertical_streetdance.utils.ClearUserDataUtil;

import java.util.List;

/**
 * 下载管理页面
 */
public class DownLoadManagerFragment extends BaseFragment implements View.OnClickListener, ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, SlipButton.OnChangedListener {
    private TextView mSaveVideoCountTv;
    private TextView mVideoMemoryTv;//视频缓存内存
    private RelativeLayout mClearVideoRl;
    private RelativeLayout mSaveVideoCountRl;
    private ScrollOverListView mListView;
    private LoadStatusView mStatusView;
    private DownLoadPlayListAdapter mAdapter;
    /**
     * Last response received; its last_pos is the start of the next page, and -1 means there are
     * no more pages.
     */
    private KeptPlaylistContent mContent;
    private SlipButton offlineAuto;
    /**
     * Read from the arguments in onCreate and sent with the page-start analytics event.
     */
    private long mRseq;
    /**
     * True until the first onChanged call, which skips the analytics event and then clears this
     * flag.
     */
    public boolean isSwitchInit = true;

    /**
     * The fragment must be created here, because onCreate reads "rseq" from this arguments bundle
     * and has no fallback when the arguments are missing.
     */
    public static DownLoadManagerFragment getInstance(long rseq) {
        DownLoadManagerFragment fragment = new DownLoadManagerFragment();
        Bundle bundle = new Bundle(1);
        bundle.putLong("rseq", rseq);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRseq = getArguments().getLong("rseq");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cache_manager_fragment, null);
        // initView must run before initSaveCount, which writes into the text views that initView
        // looks up.
        initView(rootView);
        initSaveCount();
        requestLoadData(1);
        return rootView;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        Analytics.getInstance().onPageStart("refer:pdown_settings", "rseq:" + mRseq);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the switch is set again from the stored preference
        // without firing onChanged, and the rows are redrawn to match the current download state.
        if (isVisibleToUser) {
            // initOfflineAuto and the mAdapter check both tolerate this running before
            // onCreateView has created the views.
            initOfflineAuto();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initView(View rootView) {
        offlineAuto = (SlipButton) rootView.findViewById(R.id.offline_auto);
        offlineAuto.setOnChangedListener(this);

        mClearVideoRl = (RelativeLayout) rootView.findViewById(R.id.rl_clear_video);
        mVideoMemoryTv = (TextView) rootView.findViewById(R.id.tv_video_memory);
        mSaveVideoCountRl = (RelativeLayout) rootView.findViewById(R.id.rl_save_count);
        mSaveVideoCountTv = (TextView) rootView.findViewById(R.id.tv_save_video_count);

        mListView = (ScrollOverListView) rootView.findViewById(R.id.down_load_list);
        mStatusView = (LoadStatusView) rootView.findViewById(R.id.lsv_status);
        mAdapter = new DownLoadPlayListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setShowHeader();
        mClearVideoRl.setOnClickListener(this);
        mSaveVideoCountRl.setOnClickListener(this);
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);

        initOfflineAuto();
    }

    /**
     * 初始化离线状态
     */
    private void initOfflineAuto() {
        if (offlineAuto != null) {
            // setCheckedNoCallback shows the stored state without calling onChanged, so downloads
            // are not started or stopped just by showing the page. If the preference is absent, it
            // defaults to off.
            offlineAuto.setCheckedNoCallback(PrefsUtil.getCommonBooleanPrefs(ZeromLoadQueueService.ZERO_DOWNLOAD_STATUS, false));
        }
    }

    /**
     * Shows the kept-video limit, which defaults to 5, and the total disk use. The use is the sum
     * of each downloaded video's file length in the downloads directory, so files of 10 MB and 5
     * MB show as 15 MB. An empty or null list shows zero.
     */
    private void initSaveCount() {//保存视频X个
        mSaveVideoCountTv.setText(String.valueOf(PrefsUtil.getCommonIntPrefs("flag_zero_video_count", 5)));
        List<ZeromVideo> videos = DaoManager.getDao(ZeromVideoDao.class).getDownloadedList(true);
        long useZeromLen = 0l;//使用内存
        if (!CommonUtil.isEmpty(videos)) {
            for (ZeromVideo video : videos) {
                useZeromLen += FileHelper.getVideoLength(video.wid, FileHelper.getRealDownloadsDir());
            }
        }
        mVideoMemoryTv.setText(FileHelper.formatFileSize(useZeromLen));
    }

    /**
     * Type 1 reloads from the first item and replaces the list, and type 2 fetches the page after
     * mContent.last_pos and appends it.
     */
    public void requestLoadData(int loadType) {
        new LoadDataTask(loadType).start(KeptPlaylistContent.class);
    }

    @Override
    public void onChanged(View view, boolean checkState) {//离线
        if (checkState) {
            PrefsUtil.saveCommonBooleanPrefs(ZeromLoadQueueService.ZERO_DOWNLOAD_STATUS, true);
        } else {
            PrefsUtil.saveCommonBooleanPrefs(ZeromLoadQueueService.ZERO_DOWNLOAD_STATUS, false);
        }
        if (!isSwitchInit) {
            Analytics.getInstance().event("esetting", "refer:pdown_settings", "type:caz", "dto:" + (checkState ? 1 : 0));
        }
        isSwitchInit = false;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        initSaveCount();
        toggleZeromService(checkState);
    }

    @Override
    public void onError() {
        requestLoadData(1);
    }

    @Override
    public void onEmptyError() {
        requestLoadData(1);
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    @Override
    public void onMore() {
        // A further page is requested only when a response exists and its last_pos is not -1.
        // Otherwise the footer is hidden, so load-more stops.
        if (mContent != null && mContent.last_pos != -1) {
            requestLoadData(2);
        } else {
            mListView.setHideFooter();
        }
    }

    /**
     * 离线开关
     */
    private void toggleZeromService(boolean download) {
        // Turning on starts all downloads. Turning off first calls
        // ClearUserDataUtil.clearOtherUserData and then stops the offline download.
        if (download) {
            DownloadHelper.getInstance().startAll();
        } else {
            ClearUserDataUtil.clearOtherUserData();
            DownloadHelper.getInstance().stopZerom();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mClearVideoRl) {
            clearZeroVideo();
        } else if (v == mSaveVideoCountRl) {
            checkVideoCount();
        }
    }

    private void checkVideoCount() {
        // The old count is captured before the dialog opens so the event can log both the previous
        // and the chosen value.
        final int preCount = PrefsUtil.getCommonIntPrefs("flag_zero_video_count", 5);
        ZeroVideoCountDialog dialog = new ZeroVideoCountDialog(getActivity());
        dialog.showDialog("pdown_settings", new ZeroVideoCountDialog.OnCheckCountListener() {
            @Override
            public void checkCount(int count) {
                Analytics.getInstance().event("esetting", "type:c0s", "dfrom:" + preCount, "dto:" + count);
                PrefsUtil.saveCommonIntPrefs("flag_zero_video_count", count);
                initSaveCount();
                // When offline download is on, a new count restarts all downloads so the queue
                // follows the new limit.
                if (PrefsUtil.getCommonBooleanPrefs(ZeromLoadQueueService.ZERO_DOWNLOAD_STATUS, false)) {
                    toggleZeromService(true);
                }
            }
        });
    }

    private void clearZeroVideo() {
        // With nothing downloaded, a toast is shown and no dialog appears, but leftover unused
        // files are still removed in the background.
        final List<ZeromVideo> videos = DaoManager.getDao(ZeromVideoDao.class).getDownloadedList(true);
        if (CommonUtil.isEmpty(videos)) {
            CommonUtil.showToast(getActivity(), "已经清空啦", Toast.LENGTH_SHORT);
            deleteOtherVideos();//清空已不用的视频缓存
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            builder.setTitle("确定清空离线的视频吗?");
            builder.setCancelable(true);
            builder.setLeftButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            });
            builder.setRightButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A running download is stopped before its files are deleted, and it is
                    // restarted afterwards only if it was running before.
                    boolean downloadRuning = Application.isRuningService(getActivity(), ZeromDownloadService.class.getName());
                    if (downloadRuning) {//删除时要关闭当前下载
                        DownloadHelper.getInstance().stopZerom();
                    }
                    for (ZeromVideo v : videos) {
                        FileHelper.deleteOfflineVideo(v.wid);
                    }
                    initSaveCount();
                    // Local listeners are told that offline videos were removed, after the
                    // disk-use label has been updated.
                    Intent intent = new Intent("action_change_local_reduce");
                    LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(intent);//发送广播
                    if (downloadRuning) {//继续下载
                        DownloadHelper.getInstance().startZerom(true);
                    }
                    deleteOtherVideos();//清空已不用的视频缓存
                }
            });
            builder.setLeftButton(getString(R.string.app_cancel), null);
            builder.create().show();
        }
    }

    /**
     * File deletion runs on a new background thread so the UI thread does not wait on disk work.
     * Nothing waits for it to finish.
     */
    private void deleteOtherVideos() {
        //清空已不用的视频缓存
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileHelper.deleteOtherOfflineVideos();
            }
        }).start();
    }

    /**
     * A paged request for kept playlists. Its callbacks update the fragment's list, footer and
     * status view, and overwrite mContent.
     */
    private class LoadDataTask extends GsonRequestWrapper<KeptPlaylistContent> {
        private int mLoadType = 2;

        public LoadDataTask(int type) {
            mLoadType = type;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            // The start position is 0 for a refresh or before any response, and otherwise
            // mContent.last_pos. If last_pos is 20, the request asks for start=20 and size=20.
            if (mContent == null || mLoadType == 1) {
                pb.append("start", 0);
            } else {
                pb.append("start", mContent.last_pos);
            }
            pb.append("size", 20);
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().FAV_PLAYLIST_PAGE);
        }

        @Override
        protected void onPreExecute() {
            if (mLoadType == 1) {
                // On a refresh the loading view is shown only when no rows exist, so reloading
                // over a filled list does not blank it.
                mListView.setHideFooter();
                mAdapter.notifyDataSetChanged();
                if (mAdapter.getCount() == 0) {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, "pdown_settings");
                }
            }
        }


        @Override
        protected void onAuthFailure(int statusCode) {
        }

        @Override
        protected void onError(int statusCode, VolleyError error) {
            // Either a pull-to-refresh or a load-more may be in progress, so both indicators are
            // stopped.
            mListView.setHideFooter();
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            // The error view appears only for a first-page load with no rows; STATUS_EMPTY when a
            // network is present, STATUS_NET_ERROR when offline.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(getActivity()) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, "pdown_settings");
            }
        }

        @Override
        protected void onSuccess(KeptPlaylistContent response) {
            // mContent is replaced even by a null response, after which onMore hides the footer
            // instead of paging.
            mContent = response;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if (mLoadType == 1) {
                // STATUS_COMPLETION clears the loading view before the response is examined.
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, "pdown_settings");
            }
            if (mContent == null || CommonUtil.isEmpty(mContent.cards)) {
                mListView.setHideFooter();
                // An empty first page with no existing rows shows the empty status.
                if (mLoadType == 1 && mAdapter.getCount() == 0) {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, "pdown_settings");
                }
            } else {
                if (!CommonUtil.isEmpty(mContent.topics)) {
                    // Topics that come with the playlists are saved through Keeper before the rows
                    // are shown.
                    Keeper.saveTopic(mContent.topics, true);
                }

                if (mLoadType == 1) {
                    mAdapter.setList(mContent.cards);
                } else {
                    mAdapter.addAll(mContent.cards);
                }
                mAdapter.notifyDataSetChanged();
                // The test uses the adapter's total row count, not the page size. A first page of
                // 12 cards hides the footer, while 20 or more rows show it, and onMore then relies
                // on last_pos to decide whether another page exists.
                if (mAdapter.getCount() < 20) {
                    mListView.setHideFooter();
                } else {
                    mListView.setShowFooter();
                }
            }
        }
    }
}
