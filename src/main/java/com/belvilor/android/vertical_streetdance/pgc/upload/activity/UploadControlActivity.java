/*
 * Shows the current user's uploads by combining two sources: local UploadingVideoDao rows, put
 * first, and pages of 20 from the server appended after them. The title action leads to an
 * identity screen or to ChooseVideoActivity. A chosen video that returns under request 126 is
 * stored, placed at the top and handed to UploadHelper. Item clicks play the video online, play
 * the local file, or restart the upload, depending on isLocal, the status and whether a local file
 * exists. Pull-down clears the list and reloads. onMore pages on with offset last_pos until the
 * server returns -1.
 */
package com.belvilor.android.vertical_streetdance.pgc.upload.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.UploadVideoContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.pgc.activity.PgcUserIdentiActivity;
import com.belvilor.android.vertical_streetdance.pgc.upload.adapter.UploadControlAdapter;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadHelper;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadService;
import com.belvilor.android.vertical_streetdance.pgc.upload.view.UploadControlHeaderView;
import com.belvilor.android.vertical_streetdance.ui.NativePlayerActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.SwipeBackActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 上传视频
 */
public class UploadControlActivity extends SwipeBackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnPullDownListener {

    /**
     * Extra key for the UploadingVideo returned by the chooser and read in onActivityResult.
     */
    public static String UPLOAD_VIDEO = "upload_video";
    private UploadControlAdapter adapter;
    private ScrollOverListView mListView;
    private LoadStatusView mStatusView;
    private UploadControlHeaderView mHeaderView;
    /**
     * The last server page; its last_pos is the next offset, and -1 means there are no more pages.
     */
    private UploadVideoContent mContent;
    private UploadingVideo uploadVideo;
    /**
     * When non-empty, it is copied into the clicked item's playlist before playing.
     */
    private String qdid;

    private List<UploadingVideo> uploadVideos;

    public static void invoke(Context context) {
        Intent intent = new Intent(context, UploadControlActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_control_activity);
        initView();
        getData();
    }

    /**
     * Reloads the local rows and then always requests the first server page. The loading status is
     * shown only while the list is empty. Session or query exceptions are logged, and the server
     * request is still sent.
     */
    private void getData() {
        if (CommonUtil.isEmpty(adapter.getList())) {
            mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
        }
        try {
            // With a null uid, uploadVideos keeps its previous list, which starts as the empty
            // list from initView.
            String uid = Session.getInstance().getUserInfo().uid;
            if (StringUtil.isNotNull(uid)) {
                // Only rows of the current user, excluding RELATE_LOCAL_VIDEO, newest upload first.
                uploadVideos = DaoManager.getDao(UploadingVideoDao.class).queryBuilder().where(UploadingVideoDao.Properties.uid.eq(uid))
                        .where(UploadingVideoDao.Properties.status.notEq(UploadHelper.RELATE_LOCAL_VIDEO)).orderDesc(UploadingVideoDao.Properties.uploadTime).list();
            }
            Log.e("waqu", uploadVideos.get(0).status + "");
            // The server results are later appended with addAll in onSuccess, so the local rows
            // stay above them.
            adapter.setList(uploadVideos);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // Load type 1 means the first page at offset 0.
        new GetUploadVideos(1).start(UploadVideoContent.class);
    }

    private void initView() {
        // Created before getData runs, so the list is never null even when no uid is found.
        uploadVideos = new LinkedList<>();
        mTitleBar.setActionVisible(true);
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mAction.setText(R.string.upload_video);
        mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));
        mTitleBar.mAction.setOnClickListener(this);
        mTitleBar.mTitleContent.setText(R.string.upload_control);
        adapter = new UploadControlAdapter(this, getRefer());
        mListView = (ScrollOverListView) findViewById(R.id.upload_control_listview);
        // The header is added before setAdapter, so every click position includes the header
        // count, which onItemClick subtracts.
        mListView.setShowHeader();
        mListView.setOnPullDownListener(this);
        mHeaderView = new UploadControlHeaderView(this, getRefer());
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mStatusView.setLoadErrorListener(this);
    }

    @Override
    public String getRefer() {
        return "studio_video";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful results are handled; cancellations fall straight through to super.
        if (resultCode == RESULT_OK) {
            // 126 is the request code both chooser launches in this class use, and its data
            // carries UPLOAD_VIDEO.
            if (requestCode == 126) {
                uploadVideo = (UploadingVideo) data.getSerializableExtra(UPLOAD_VIDEO);
                if (uploadVideo != null) {
                    addUploadVideo();
                    startUpload();
                }
            }
            // A successful result for request 123 opens the chooser, which then returns under 126.
            if (requestCode == 123) {
                ChooseVideoActivity.invoke(this, ChooseVideoActivity.UPLOAD_TYPE, 126);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 开始上传
     */
    private void startUpload() {
        // The row is already stored and listed before this point; the upload starts only when it
        // has a path.
        if (!StringUtil.isNull(uploadVideo.videoPath)) {
            UploadHelper.getInstance().startUpload();
        }
    }

    /**
     * 添加数据
     */
    private void addUploadVideo() {
        // Without a running UploadService the new row is stored as UPLOADING_ONPROGRESS instead
        // of the status it came with.
        if (!WaquApplication.isRuningService(WaquApplication.getInstance(), UploadService.class.getName())) {
            uploadVideo.status = UploadHelper.UPLOADING_ONPROGRESS;
        }
        // 缓存到数据库 便于查看上传状态
        DaoManager.getDao(UploadingVideoDao.class).insert(uploadVideo);
        // Inserted at index 0 to keep the newest first, matching the orderDesc on uploadTime in
        // getData.
        adapter.add(0, uploadVideo);
        adapter.notifyDataSetChanged();
        // Clears any empty or error status now that the list holds at least this row.
        mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBar.mAction) {
            try {
                UserInfo userInfo = Session.getInstance().getUserInfo();
                // A user who is not a sid user and has no pgc_cid is sent to the identity screen
                // first. All others go straight to the chooser. If getUserInfo throws, the
                // exception is printed and nothing opens.
                if (!userInfo.isSidUser() && StringUtil.isNull(userInfo.pgc_cid)) {
                    PgcUserIdentiActivity.invoke(PgcUserIdentiActivity.USER_TOPIC_CHOOSE, this);
                } else {
                    ChooseVideoActivity.invoke(this, ChooseVideoActivity.UPLOAD_TYPE, 126);
                }
            } catch (IllegalUserException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        try {
            // Clicking the header gives an index of -1; the resulting exception is caught and
            // logged below.
            UploadingVideo uploadVideo = adapter.getList().get(pos - mListView.getHeaderViewsCount());
            if (StringUtil.isNotNull(qdid)) {
                uploadVideo.playlist = qdid;
            }
            if (!uploadVideo.isLocal) {
                // The local row with the same wid, or null when there is none.
                UploadingVideo uploadingVideo = DaoManager.getDao(UploadingVideoDao.class)
                        .queryBuilder().where(UploadingVideoDao.Properties.wid.eq(uploadVideo.wid)).unique();
                // UPLOAD_SUCCESS drops any local copy and always plays online.
                if (uploadVideo.status == UploadHelper.UPLOAD_SUCCESS) {
                    if (uploadingVideo != null) {
                        DaoManager.getDao(UploadingVideoDao.class).delete(uploadingVideo);
                    }
                    PlayActivity.invoke(getBaseContext(), uploadVideo, pos, getRefer());
                    return;
                }
                // The local file is used only when the row exists, its path is non-empty and the
                // file is on disk.
                if (uploadingVideo != null && StringUtil.isNotNull(uploadingVideo.videoPath)
                        && new File(uploadingVideo.videoPath).exists()) {
                    // A local row that failed transcoding and has its file still on disk is uploaded again
                    // rather than played.
                    if (uploadingVideo.status == UploadHelper.VIDEO_TRANSCODING_FAIL) {
                        reUploadVideo(uploadingVideo);
                        return;
                    }
                    // Any other status with a local file plays that file instead of streaming it.
                    NativePlayerActivity.invoke(this, uploadingVideo.title, uploadingVideo.videoPath, false);
                } else {
                    // The local row is deleted because its file is unusable; playback falls back
                    // to the server copy.
                    if (uploadingVideo != null) {
                        DaoManager.getDao(UploadingVideoDao.class).delete(uploadingVideo);
                    }
                    // With no usable local file, these server statuses do nothing on click.
                    if (uploadVideo.status == UploadHelper.VIDEO_TRANSCODING || uploadVideo.status == UploadHelper.UPLOADING_SUCCESS || uploadVideo.status == UploadHelper.INVALID_FILE
                            || uploadVideo.status == UploadHelper.VIDEO_TRANSCODING_FAIL) {
                        return;
                    }
                    // Remaining server statuses stream through PlayActivity, which receives the
                    // list position.
                    PlayActivity.invoke(getBaseContext(), uploadVideo, pos, getRefer());
                }
            } else {
                // Local items waiting or failed restart the upload; all others play the local
                // file.
                if (uploadVideo.status == UploadHelper.UPLOADING_FAIL
                        || uploadVideo.status == UploadHelper.UPLOADING_WAITING) {
                    reUploadVideo(uploadVideo);
                } else {
                    NativePlayerActivity.invoke(this, uploadVideo.title, uploadVideo.videoPath, false);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 重新上传视频
     */
    private void reUploadVideo(UploadingVideo uploadingVideo) {
        // Waiting when the service is already running, in progress otherwise, the same service
        // check used in addUploadVideo.
        if (Application.isRuningService(Application.getInstance(), UploadService.class.getName())) {
            uploadingVideo.status = UploadHelper.UPLOADING_WAITING;
        } else {
            uploadingVideo.status = UploadHelper.UPLOADING_ONPROGRESS;
        }
        adapter.notifyDataSetChanged();
        DaoManager.getDao(UploadingVideoDao.class).update(uploadingVideo);
        UploadHelper.getInstance().startUpload();
    }

    @Override
    public void onRefresh() {
        // The adapter is emptied first, so getData shows loading and rebuilds the list as local
        // rows followed by page one.
        adapter.clean();
        getData();
    }

    @Override
    public void onMore() {
        // Pages only after a first page has arrived, the list is non-empty and the server reported
        // more (last_pos != -1). Load type 2 then uses last_pos as the offset.
        if (adapter != null && adapter.getCount() > 0 && mContent != null && mContent.last_pos != -1) {
            mListView.setShowFooter();
            new GetUploadVideos(2).start(UploadVideoContent.class);
        }

    }

    /**
     * Both retry callbacks run the same full reload as pull-down.
     */
    @Override
    public void onError() {
        getData();
    }

    @Override
    public void onEmptyError() {
        getData();
    }

    /**
     * Only ever switches to empty; it never clears a status.
     */
    public void setStatus() {
        if (adapter == null || CommonUtil.isEmpty(adapter.getList())) {
            mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
        }
    }

    public void refreshData() {
        // Reloads only while the footer is shown, then shows the empty status if nothing is
        // listed.
        if (adapter != null && mListView.isFooterShown()) {
            getData();
        }
        setStatus();
    }

    /**
     * One server request. Load type 1 asks for offset 0; any other type asks for offset
     * mContent.last_pos. For example, last_pos 20 gives size=20 and offset=20.
     */
    private class GetUploadVideos extends GsonRequestWrapper<UploadVideoContent> {
        private int mLoadType;

        private GetUploadVideos(int loadType) {
            this.mLoadType = loadType;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            pb.append("size", 20);
            // With no page loaded yet, even a load-more request falls back to offset 0.
            if (mContent != null && mLoadType != 1) {
                pb.append("offset", mContent.last_pos);
            } else {
                pb.append("offset", 0);
            }
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().UPLOAD_VIDEO_LIST);
        }

        @Override
        protected void onAuthFailure(int errorNo) {
            // Changes the status only when nothing is listed, so existing rows stay visible.
            if (adapter.getList() == null || adapter.getList().size() <= 0) {
                // Empty status when online, network error when offline, and only if nothing is
                // listed yet.
                mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
            }
        }

        @Override
        protected void onError(int errorNo, VolleyError error) {
            // Stops both the refresh and load-more indicators and hides the footer, so a failed
            // page does not keep spinning.
            mListView.setHideFooter();
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if (adapter.getList() == null || adapter.getList().size() <= 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
            } else {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
            }
        }

        @Override
        protected void onSuccess(UploadVideoContent resultObj) {
            // Replaced on every response; a null result clears it, which disables onMore.
            mContent = resultObj;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            // Only the first page clears the loading status; later pages leave the status
            // unchanged.
            if (mLoadType == 1) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
            }

            if (resultObj != null && !CommonUtil.isEmpty(resultObj.topics)) {
                // Topics from any page are handed to Keeper.saveTopic with the flag true.
                Keeper.saveTopic(mContent.topics, true);
            }

            if (resultObj != null && !CommonUtil.isEmpty(resultObj.videos)) {
                if (mLoadType == 1) {
                }
                // Appended after the local rows and earlier pages.
                adapter.addAll(resultObj.videos);
                adapter.notifyDataSetChanged();
            }
            // Shows the empty status only when neither the local rows nor the server returned
            // anything.
            if (CommonUtil.isEmpty(adapter.getList())) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
            }
            setFooter(resultObj);
        }
    }

    /**
     * The footer is hidden at last_pos -1 and shown otherwise; a null page leaves it unchanged.
     */
    private void setFooter(UploadVideoContent content) {
        if (content != null) {
            if (content.last_pos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }
    }
}
