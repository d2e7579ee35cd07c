/*
 * Shows the kept videos that are not yet downloaded, re-reading them from KeepVideoDao on every
 * resume and handing the list to a VideoAdapter. An edit mode lets the user tick rows into
 * mVideoSet, which the adapter reads through getVideoSet and isEditMode, and delete them through
 * VideoKeeper. A single "all" control either resumes or pauses every queued download by rewriting
 * each row's downloadStatus and calling DownloadHelper, with isAllPause deciding which action and
 * label apply. Views must be bound in initView before checkAllVideoStatus or requestData touch
 * them, which onCreate and onResume do in that order.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.components.OfflineSpaceDialog;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.keeper.VideoKeeper;
import com.belvilor.android.vertical_streetdance.ui.adapters.VideoAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.CustomDialog;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

import java.util.HashSet;
import java.util.List;

/**
 * 正在缓存的视频
 */
public class DownLoadVideoActivity extends SwipeBackActivity implements
        View.OnClickListener, LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnPullDownListener{

    protected ScrollOverListView mKeptListView;
    /**
     * Rows ticked in edit mode; it is public so the adapter can read it, and it is emptied on
     * entering edit mode, on "select none" and after a successful delete.
     */
    public HashSet<Video> mVideoSet = new HashSet<Video>();
    protected RelativeLayout mDelArea;
    protected TextView mSelectAllBtn;
    protected TextView mDelBtn;
    protected LoadStatusView mLoadStatusView;
    private VideoAdapter mAdapter;
    /**
     * Raw list from the last requestData, also given to the adapter; loadVideoSuccess removes
     * finished entries from it directly.
     */
    private List mVideoList;
    private ProgressDialog mProgressDialog;
    private LinearLayout mAllVideoActionLayout;
    private TextView mAllVideoActionTv;
    private ImageView mAllVideoActionIv;
    /**
     * True when every queued row holds the status pauseAllVideo writes (2); it selects both the
     * label and whether a click starts or pauses all.
     */
    public boolean isAllPause = true;
    public boolean isEditMode;
    /**
     * Last state chosen with the select-all button; unlike isSelectAll(), which is computed from
     * the set and adapter sizes, this field is only changed by selectAll.
     */
    public boolean isSelectAll;

    /**
     * The same value 117 is used as the request code here and as the result code in finish.
     */
    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, DownLoadVideoActivity.class);
        activity.startActivityForResult(intent, 117);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_down_loading_video);
        initView();
        // Runs after initView because it writes to the title bar, the delete area and the status
        // view.
        checkAllVideoStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up downloads that finished while the screen was hidden;
        // the adapter handler is re-created here to pair with its release in onPause.
        requestData();
        if (mAdapter != null) {
            mAdapter.initHandler();
        }
        // Only a tip is shown when the disk is full; the list is still loaded.
        if (FileHelper.diskOverflow()) {
            OfflineSpaceDialog.tipRootFileFull("没有足够的空间缓存视频了\n清理手机空间后才能开始下载!");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.releaseHandler();
        }
    }

    private void initView() {
        mTitleBar.mAction.setVisibility(View.VISIBLE);
        mTitleBar.mAction.setText("编辑");
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mTitleContent.setText("正在缓存");

        mAllVideoActionLayout = (LinearLayout) findViewById(R.id.layer_all_video_down);
        mAllVideoActionTv = (TextView) findViewById(R.id.tv_all_down);
        mAllVideoActionIv = (ImageView) findViewById(R.id.iv_all_down);
        mDelArea = (RelativeLayout) findViewById(R.id.v_delete_area);
        mSelectAllBtn = (TextView) findViewById(R.id.tv_select);
        mDelBtn = (TextView) findViewById(R.id.tv_delete);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mKeptListView = (ScrollOverListView) findViewById(R.id.lv_my_kept);
        // The adapter is created with this activity and also given the list view, so it can call
        // back into the selection methods below.
        mKeptListView.setShowHeader();
        mAdapter = new VideoAdapter(this, getRefer());
        mKeptListView.setAdapter(mAdapter);
        mAdapter.setAbsView(mKeptListView);

        mAllVideoActionLayout.setOnClickListener(this);
        mKeptListView.setOnPullDownListener(this);
        mSelectAllBtn.setOnClickListener(this);
        mDelBtn.setOnClickListener(this);
        mTitleBar.mAction.setOnClickListener(this);
        mLoadStatusView.setLoadErrorListener(this);
    }

    private void requestData() {
        // Only kept videos not yet downloaded are listed; the whole list is replaced on each call,
        // so pull-down, error retry and delete all share this path.
        mVideoList = DaoManager.getDao(KeepVideoDao.class).getUnDownloadKeptVideos();
        // The completion status is set first and then replaced by the empty status when there
        // are no queued videos.
        mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
        if (CommonUtil.isEmpty(mVideoList)) {
            mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
        }
        mKeptListView.refreshComplete();
        mAdapter.setList(mVideoList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 检查所有的视频下载状态
     */
    public void checkAllVideoStatus() {
        // Queries the DAO rather than mVideoList so the result matches stored statuses; e.g.
        // statuses [2, 2, 0] stop at the third row with isAllPause false, while [2, 2] leave it
        // true.
        List<KeepVideo> videoList = DaoManager.getDao(KeepVideoDao.class).getUnDownloadKeptVideos();
        if (!CommonUtil.isEmpty(videoList)) {
            isAllPause = true;
            int size = videoList.size();
            for (int i = 0; i < size ; i++) {
                KeepVideo keepVideo = videoList.get(i);
                if (keepVideo.downloadStatus != 2) {
                    isAllPause = false;
                    break;
                }
            }
        }else {
            // With nothing queued, edit mode is left and its controls hidden; isAllPause keeps its
            // previous value in this branch.
            if (isEditModeVisibility()) {
                isEditMode = false;
            }
            mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
            mTitleBar.mAction.setVisibility(View.GONE);
            mDelArea.setVisibility(View.GONE);
        }
        updateAllStatus();
    }

    /**
     * 更新全部视频状态
     */
    public void updateAllStatus() {
        // The label names the action a click will take, so "全部开始" is shown when everything is
        // paused.
        if (isAllPause) {
            mAllVideoActionIv.setImageResource(R.drawable.ic_all_start);
            mAllVideoActionTv.setText("全部开始");
        }else {
            mAllVideoActionIv.setImageResource(R.drawable.ic_all_pause);
            mAllVideoActionTv.setText("全部暂停");
        }
    }

    /**
     * 下载完成从列表中删除
     */
    public void loadVideoSuccess(Video video) {
        // Called when a download completes; removal relies on Video equality, and the isFinishing
        // check avoids touching views of a closing screen.
        if(!isFinishing()) {
            if (CommonUtil.isEmpty(mVideoList)) {
                mTitleBar.mAction.setVisibility(View.GONE);
                mDelArea.setVisibility(View.GONE);
                mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
            }else {
                mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
                if(mVideoList.contains(video)) {
                    mVideoList.remove(video);
                    mAdapter.notifyDataSetChanged();
                    if (CommonUtil.isEmpty(mVideoList)) {
                        mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
                        mTitleBar.mAction.setVisibility(View.GONE);
                        mDelArea.setVisibility(View.GONE);
                    }
                }
                // The finished video may also be ticked, so it is dropped from the selection and
                // the delete count refreshed.
                if(mVideoSet.contains(video)) {
                    mVideoSet.remove(video);
                    setSelectCount(mVideoSet.size());
                }
            }
        }
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public HashSet getVideoSet() {
        return mVideoSet;
    }

    /**
     * 全选按钮（全选 取消全选）的点击事件
     */
    private void selectAll() {
        // Uses the computed isSelectAll() rather than the field, so if all 3 rows were ticked one
        // by one, the next click clears them.
        if (isSelectAll()) {
            isSelectAll = false;
        } else {
            isSelectAll = true;
        }
        onSelectBtnClick(isSelectAll);
        mSelectAllBtn.setText(isSelectAll ? "全不选" : "全选");
    }


    /**
     * 点击选中按钮
     * @param isSelectAll 是否选中全部视频
     */
    protected void onSelectBtnClick(boolean isSelectAll) {
        if (isSelectAll) {
            // Clearing first keeps entries for videos no longer in the list from lingering in the
            // set.
            mVideoSet.clear();
            if (!CommonUtil.isEmpty(mVideoList)) {
                mVideoSet.addAll(mVideoList);
            }
        } else {
            mVideoSet.clear();
        }
        setSelectCount(mVideoSet.size());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 点击删除按钮
     */
    protected void onDelBtnClick() {
        // An empty selection only shows a toast; the progress dialog is built lazily on the first
        // delete.
        if ( mVideoSet!= null && mVideoSet.size() != 0) {
            if (mProgressDialog == null) {
                mProgressDialog = MProgressDialog.dialog(DownLoadVideoActivity.this, "正在删除下载的视频");
            }
            VideoKeeper.cancelKeptVideos(mContext, mVideoSet, getRefer(), new VideoKeeper.KeepVideoListener() {

                @Override
                public void delKeptVideoSuccess() {
                    if (mProgressDialog != null && !isFinishing()) {
                        mProgressDialog.dismiss();
                    }
                    // After the callback the selection is emptied and the list reloaded; if
                    // select-all had been chosen, setEditMode toggles edit mode back off.
                    mVideoSet.clear();
                    setSelectCount(0);
                    requestData();
                    if (isSelectAll) {
                        setEditMode();
                    }
                }
            });
        } else {
            CommonUtil.showToast(DownLoadVideoActivity.this, "请选择视频", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 刷新选中数量
     */
    public void setSelectCount(int size) {
        // For example a size of 3 shows "删除(3)" and 0 shows the plain label.
        if (size == 0) {
            mDelBtn.setText("删除");
        } else {
            mDelBtn.setText("删除(" + size + ")");
        }
    }

    public void updataSelectStatus(){
        setSelectCount(mVideoSet.size());
        mSelectAllBtn.setText(isSelectAll() ? "全不选" : "全选");
    }

    /**
     * 切换编辑模式
     */
    private void setEditMode() {
        // Entering edit mode passes true and so clears the selection; the status update runs last
        // so the labels read the cleared set.
        isEditMode = !isEditMode;
        updateDelArea(isEditMode);
        onEditModeClick(isEditMode);
        updataSelectStatus();
    }

    /**
     * 点击选中的模式
     * @param isClear  是否清空选中的视频
     */
    protected void onEditModeClick(boolean isClear) {
        if (isClear) {
            mVideoSet.clear();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 更新删除区域
     */
    private void updateDelArea(boolean flag) {
        // The title action reads "取消" while editing and "删除" otherwise.
        mTitleBar.mAction.setText(flag ? "取消" : "删除");
        mDelArea.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    protected boolean isSelectAll() {
        // An empty set never counts as all selected, even when the adapter has no rows.
        return mVideoSet.size() > 0 && mVideoSet.size() == mAdapter.getCount();
    }

    private boolean isEditModeVisibility() {
        // Besides reporting edit mode, this hides the delete area and relabels the action; callers
        // clear isEditMode themselves.
        if (isEditMode) {
            updateDelArea(false);
        }
        return isEditMode;
    }

    private void startAllVideo() {
        // Each stored row is set to status 0 and saved before the list is reloaded and
        // DownloadHelper is told to start, then isAllPause flips; nothing happens if the in-memory
        // list is empty.
        List<KeepVideo> videoList = DaoManager.getDao(KeepVideoDao.class).getUnDownloadKeptVideos();
        if (!CommonUtil.isEmpty(mVideoList)) {
            for (KeepVideo keepVideo : videoList) {
                keepVideo.downloadStatus = 0;
                DaoManager.getDao(KeepVideoDao.class).update(keepVideo);
            }
            requestData();
            DownloadHelper.getInstance().startAll();
            isAllPause = !isAllPause;
            updateAllStatus();
        }
    }

    private void pauseAllVideo() {
        // Rows get status 2, the value checkAllVideoStatus reads as paused; the caller flips
        // isAllPause and the label.
        List<KeepVideo> videoList = DaoManager.getDao(KeepVideoDao.class).getUnDownloadKeptVideos();
        if (!CommonUtil.isEmpty(mVideoList)) {
            for (KeepVideo keepVideo : videoList) {
                keepVideo.downloadStatus = 2;
                DaoManager.getDao(KeepVideoDao.class).update(keepVideo);
            }
            requestData();
            DownloadHelper.getInstance().pauseAll();
        }
    }

    @Override
    public void finish() {
        // In edit mode, back or finish only leaves edit mode; otherwise the screen closes with
        // result 117.
        if (isEditModeVisibility()) {
            isEditMode = false;
        } else {
            setResult(117);
            super.finish();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-down refresh just reloads from the DAO; onMore does nothing, so there is no paging.
        requestData();
    }

    @Override
    public void onMore() {

    }

    @Override
    public void onError() {
        // A retry from the error status reloads the same way.
        requestData();
    }

    @Override
    public void onEmptyError() {

    }

    @Override
    public String getRefer() {
        return "pmyv";
    }

    public void showStartVideoDialog() {
        // On mobile data without the saved permission, the user is asked first: "开启" stores the
        // permission and starts all, while cancel does nothing; in every other case start is
        // immediate.
        if (NetworkUtil.isMobileAvailable() && !PrefsUtil.getCommonBooleanPrefs("flag_switch_mobile_down_load", false)) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("网络提示");
            builder.setMessage("开启“允许移动流量下载”选项？(将产生移动资费，在设置中可设置)");
            builder.setCancelable(true);
            builder.setRightButton("开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PrefsUtil.saveCommonBooleanPrefs("flag_switch_mobile_down_load", true);
                    startAllVideo();
                }
            });
            builder.setLeftButton(getString(R.string.app_cancel), null);
            builder.create().show();
        } else {
            startAllVideo();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mSelectAllBtn) {
            selectAll();
        } else if (v == mDelBtn) {
            onDelBtnClick();
        } else if (v == mTitleBar.mAction) {
            setEditMode();
        } else if(v == mAllVideoActionLayout){
            // When everything is paused the start path runs, flipping isAllPause inside
            // startAllVideo; otherwise pausing happens at once and the flip happens here.
            if (isAllPause) {
                showStartVideoDialog();
            }else {
                pauseAllVideo();
                isAllPause = !isAllPause;
                updateAllStatus();
            }
        }
    }
}
