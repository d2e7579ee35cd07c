/*
 * Shows the user's uploaded videos, including local uploads still in progress, with an
 * UploadControlHeaderView fed from the presenter's header content. initView builds the list, its
 * headers, adapter and presenter, then starts the first load as a refresh. A tap chooses between
 * playing the local file, retrying the upload or opening the online player, depending on the
 * item's isLocal flag, its status and its matching UploadingVideoDao record. Retries write the new
 * status to the database and then start UploadHelper.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.pgc.upload.adapter.UploadControlAdapter;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadHelper;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadService;
import com.belvilor.android.vertical_streetdance.pgc.upload.view.UploadControlHeaderView;
import com.belvilor.android.vertical_streetdance.presenter.BasePresenter;
import com.belvilor.android.vertical_streetdance.presenter.MyUploadPresenter;
import com.belvilor.android.vertical_streetdance.ui.NativePlayerActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.DownLoadVideoHeaderView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.QuickReturnListView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

import java.io.File;
import java.util.List;

public class MyUploadFragment extends BaseSOLVFragment implements ScrollOverListView.OnPullDownListener,
        LoadStatusView.OnLoadErrorListener, AdapterView.OnItemClickListener {

    private Activity mActivity;
    private UploadControlHeaderView mHeaderView;
    private String qdid;
    public static String UPLOAD_VIDEO = "upload_video";


    public static MyUploadFragment getInstance() {
        return new MyUploadFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the header view and for launching the player activities.
        mActivity = activity;
    }

    @Override
    protected void initView(View rootView) {
        // mRefer is set before setAdapter runs, because the adapter is built with it.
        mRefer = getRefer();
        mListView = (QuickReturnListView) rootView.findViewById(R.id.lv_my_kept);
        mListView.setShowHeader();
        mStatusView = (LoadStatusView) rootView.findViewById(R.id.lsv_status);
        mListView.setOnPullDownListener(this);
        mListView.setOnItemClickListener(this);
        mStatusView.setLoadErrorListener(this);
        if ("pmym_f".equals(getRefer())) {
            mDownLoadVideoHeaderView = new DownLoadVideoHeaderView(mContext);
            mListView.addHeaderView(mDownLoadVideoHeaderView);
        }
        // Headers are added before setAdapter, which older ListView versions require; onItemClick
        // subtracts their count to map positions.
        mHeaderView = new UploadControlHeaderView(mActivity, getRefer());
        mListView.addHeaderView(mHeaderView);
        mAdapter = setAdapter();
        mListView.setAdapter(mAdapter);
        mPresenter = getPresenter();
        // The first load is marked as a refresh, so onProvideVideos fills the header.
        mLoadType = 1;
        // Loading status is shown before the request so the list area is not blank while it runs.
        mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, mContext.getRefer());
        mPresenter.getData(this, getRefer());
    }

    @Override
    protected AbsCardAdapter setAdapter() {
        return new UploadControlAdapter(mContext, mRefer);
    }

    @Override
    protected BasePresenter getPresenter() {
        return new MyUploadPresenter();
    }

    @Override
    public String getRefer() {
        return "studio_video";
    }

    @Override
    protected void changeTopicFilter() {

    }

    @Override
    public void onProvideVideos(List list, boolean isHideFooter) {
        if (mLoadType == 1) {
            // The header is shown only when a refresh returns header content; appended pages leave
            // it as it is.
            if (((MyUploadPresenter) mPresenter).getHeaderContent() != null) {
                mHeaderView.setVisibility(View.VISIBLE);
                mHeaderView.setData(((MyUploadPresenter) mPresenter).getHeaderContent());
                mHeaderView.showHeader();
            } else {
                mHeaderView.setVisibility(View.GONE);
            }
        }
        // The base class handles the list items once the header is set.
        super.onProvideVideos(list, isHideFooter);
    }

    @Override
    protected void getFilterData() {

    }

    @Override
    protected void onDataRefresh() {
        // onDataRefresh and onDataMore are identical: the presenter reads mLoadType to decide
        // between replacing and appending.
        mPresenter.mLoadType = mLoadType;
        mPresenter.getData(this, mRefer);
    }

    @Override
    protected void onDataMore() {
        mPresenter.mLoadType = mLoadType;
        mPresenter.getData(this, mRefer);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Any exception thrown while handling a tap, for example from a header position or an
        // unexpected item type, is logged and the tap ignored.
        try {
            // List positions include header rows. Example: with one header, pos 3 maps to adapter
            // index 2.
            UploadingVideo uploadVideo = (UploadingVideo) mAdapter.getList().get(pos - mListView.getHeaderViewsCount());
            if (!uploadVideo.isLocal) {
                // 网络视频
                UploadingVideo uploadingVideo = DaoManager.getDao(UploadingVideoDao.class).queryBuilder()
                        .where(UploadingVideoDao.Properties.wid.eq(uploadVideo.wid)).unique();
                // When the file still exists locally, VIDEO_TRANSCODING_FAIL retries the upload and any
                // other status plays the local file. A missing file makes the record stale, so it is
                // deleted; the online player opens unless status is UPLOADING_SUCCESS,
                // VIDEO_TRANSCODING, INVALID_FILE or VIDEO_TRANSCODING_FAIL.
                if (uploadVideo.status != UploadHelper.UPLOAD_SUCCESS) {
                    if (uploadingVideo != null && StringUtil.isNotNull(uploadingVideo.videoPath)
                            && new File(uploadingVideo.videoPath).exists()) {
                        if (uploadingVideo.status == UploadHelper.VIDEO_TRANSCODING_FAIL) {
                            reUploadVideo(uploadingVideo);
                        } else {
                            NativePlayerActivity.invoke(mActivity, uploadingVideo.title, uploadingVideo.videoPath, false);
                        }
                    } else {
                        if (uploadingVideo != null) {
                            DaoManager.getDao(UploadingVideoDao.class).delete(uploadingVideo);
                        }
                        if (uploadVideo.status != UploadHelper.VIDEO_TRANSCODING
                                && uploadVideo.status != UploadHelper.UPLOADING_SUCCESS
                                && uploadVideo.status != UploadHelper.INVALID_FILE
                                && uploadVideo.status != UploadHelper.VIDEO_TRANSCODING_FAIL) {
                            PlayActivity.invoke(mActivity, uploadVideo, pos, getRefer());
                        }
                    }
                } else {
                    // UPLOAD_SUCCESS always plays online and drops any leftover local record.
                    if (uploadingVideo != null) {
                        DaoManager.getDao(UploadingVideoDao.class).delete(uploadingVideo);
                    }
                    PlayActivity.invoke(mActivity, uploadVideo, pos, getRefer());
                }
            } else {
                // A local item with status UPLOADING_WAITING or UPLOADING_FAIL is uploaded again; other
                // statuses play the file.
                if (uploadVideo.status != UploadHelper.UPLOADING_FAIL
                        && uploadVideo.status != UploadHelper.UPLOADING_WAITING) {
                    // Plays the local file directly from the item's own videoPath.
                    NativePlayerActivity.invoke(mActivity, uploadVideo.title, uploadVideo.videoPath, false);
                } else {
                    reUploadVideo(uploadVideo);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void reUploadVideo(UploadingVideo uploadVideo) {
        // The status is UPLOADING_WAITING if the upload service is already running and
        // UPLOADING_ONPROGRESS otherwise. It is saved before startUpload, so the upload sees the
        // new status.
        if (Application.isRuningService(Application.getInstance(), UploadService.class.getName())) {
            uploadVideo.status = UploadHelper.UPLOADING_WAITING;
        } else {
            uploadVideo.status = UploadHelper.UPLOADING_ONPROGRESS;
        }
        // The adapter is refreshed right after the status change so the list shows the new state
        // before the database write.
        mAdapter.notifyDataSetChanged();
        DaoManager.getDao(UploadingVideoDao.class).update(uploadVideo);
        // UploadHelper is started after the record is saved.
        UploadHelper.getInstance().startUpload();
    }

    @Override
    public void onFragmentResume(long rseq) {
        super.onFragmentResume(rseq);
        // Logs the page start after the base class has handled the resume.
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + rseq);
    }

    @Override
    public void onFragmentStart(String refer, long rseq) {
        super.onFragmentStart(refer, rseq);
        // Uses the refer passed in, not getRefer(), as the page name.
        Analytics.getInstance().onPageStart("refer:" + refer, "rseq:" + rseq);
    }
}
