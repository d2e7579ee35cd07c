/*
 * Saves ("keeps") videos for offline playback and deletes them again, coordinating the
 * KeepVideoDao records, the DownloadHelper singleton and local broadcasts. keepVideoWithTip,
 * keepVideoWithFavorCallBack and the wid-only keepVideo (after fetching video info) all funnel
 * into doKeepVideo, which checks the storage path, stores a KeepVideo record and runs KeepTask to
 * either queue a download or copy an already-present file. keepVideoList does the same for a batch
 * in one save. cancelKeptVideo wraps cancelKeptVideos, which deletes files and records on a worker
 * thread under the class lock and reports back through a Handler.
 */
package com.belvilor.android.vertical_streetdance.keeper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DownloadVideoReSave;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.components.VideoFavor;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.KeptVideoContent;
import com.belvilor.android.vertical_streetdance.dialog.MAlertDialog;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.utils.SdChangeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 视频收藏管理器
 * 处理视频收藏逻辑
 * doKeepVideo
 * keepVideo
 * cancelKeptVideo
 *
 */
public class VideoKeeper {

    //带Toast提示
    public static void keepVideoWithTip(final Context context, final BaseAdapter adapter, final Video video, final String refer, boolean isClean) {
        // An existing record for the wid means the video is already kept, so only a toast is shown
        // and no save or analytics event happens.
        final KeepVideo keepVideo = DaoManager.getDao(KeepVideoDao.class).load(video.wid);
        if (keepVideo != null) {
            CommonUtil.showToast(context, R.string.video_keeped, Toast.LENGTH_SHORT);
        } else {
            // cht 0 marks this entry point in the analytics event; the adapter is passed so the
            // list can refresh after saving.
            keepVideo(context,adapter,video,refer,isClean,true,0);
        }
    }

    //带提示，并统计
    public static void keepVideoWithFavorCallBack(Context context, Video video, String refer, final VideoFavor.VideoFavorListener listener) {
        final KeepVideo keepVideo = DaoManager.getDao(KeepVideoDao.class).load(video.wid);
        if (keepVideo != null) {
            CommonUtil.showToast(context, R.string.video_keeped, Toast.LENGTH_SHORT);
        } else {
            // No adapter and no list broadcast (isClean false), but a tip is shown; the event
            // below fires whether or not doKeepVideo accepted the storage path.
            doKeepVideo(context,null,video,false,true);
            //exec after doKeepVideo had check path
            Analytics.getInstance().event("likv", "wid:"+video.wid, "refer:" + refer,"ctag:"+video.ctag ,"type:2","cht:0");
        }
    }

    /**
     * 保存视频列表
     */
    public static void keepVideoList(final Context context, final BaseAdapter adapter, final List<Video> videoList, final String refer) {
        // The root path is refreshed first so isPathCachDir judges the current storage setting.
        SdChangeUtil.checkUserRootPath();
        if (SdChangeUtil.isPathCachDir()) {
            Analytics.getInstance().event("cache_download", "type_result:false");
            MAlertDialog.showAlert(context,"当前存储路径不支持下载视频,请安装存储卡后再试", "确定", "", null, null);
        } else {
            List<KeepVideo> saveVideos = new ArrayList<KeepVideo>();
            String wids = "";
            int size = videoList.size();
            // Base time is pushed forward by the list size so favtime = time - i stays strictly
            // decreasing in list order: with now=1000 and 3 videos the values are 1003, 1002,
            // 1001.
            long time = System.currentTimeMillis() + size;
            for (int i=0; i<size; i++) {
                KeepVideo keepVideo = new KeepVideo(videoList.get(i));
                keepVideo.seqEvent = System.currentTimeMillis();
                keepVideo.favtime = time - i;
                if (i != 0) {
                    wids += ",";
                }
                // Builds a comma-separated wid list; the commas are turned into "~" for the
                // analytics event, so "a,b" is logged as "a~b".
                wids += keepVideo.wid;
                // Any zero-topic record for the same wid is removed before the keep record is
                // written.
                checkZeromVideo(keepVideo);
                // When the file already exists, isVideoFileExist saves that record itself, so only
                // videos still needing a download are collected here.
                if (!isVideoFileExist(keepVideo)) {
                    keepVideo.keepDownload = 2;
                    saveVideos.add(keepVideo);
                }
            }
            //保存
            if (!CommonUtil.isEmpty(saveVideos)) {
                CommonUtil.showToast("为您添加到下载队列,WiFi环境下会自动开始下载");
                // All pending records are saved in one call; only the first of them is handed to
                // DownloadHelper directly.
                DaoManager.getDao(KeepVideoDao.class).save(saveVideos, true);
                DownloadHelper.getInstance().download(saveVideos.get(0));
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Logged even when nothing was queued, for example when every file already existed.
            Analytics.getInstance().event("bd", "wids:"+wids.replaceAll("[\\,]", "~"));
        }
    }

    //当保存的是0话题的时候 删除本地
    private static void checkZeromVideo(Video video) {
        //check 0 topic
        ZeromVideo zeromVideo = DaoManager.getDao(ZeromVideoDao.class).load(video.wid);
        // Deletes the zero-topic record only if one is stored for this wid; otherwise nothing
        // changes.
        if (zeromVideo != null) {
            DaoManager.getDao(ZeromVideoDao.class).delete(zeromVideo);
        }
    }

    /**
     * 根据视频信息判断本地文件是否已经存在,存在则更改本地数据状态
     */
    private static boolean isVideoFileExist(KeepVideo keepVideo) {
        boolean result = false;
        // When FileHelper reports the video as already present, the record is marked with
        // downloadStatus 3, saved at once, and the file is copied into the real downloads
        // directory with the copy flag true.
        if (FileHelper.downloadVideo(keepVideo.wid)) {
            result = true;
            keepVideo.keepDownload = 2;
            keepVideo.downloadStatus = 3;
            DaoManager.getDao(KeepVideoDao.class).save(keepVideo);
            FileHelper.copyVideoFile(FileHelper.getVideoExistsDir(keepVideo.wid), FileHelper.getRealDownloadsDir(), keepVideo.wid,true);
        }
        return result;
    }

    //只有wid时需要网络请求视频信息
    public static void keepVideo(final Context context, String wid, final String refer) {
        // An empty wid ends the call silently: no request and no toast.
        if (StringUtil.isNull(wid)) {
            return;
        }
        new GsonRequestWrapper<KeptVideoContent>() {
            @Override
            protected String generalUrl() {
                // The request URL carries the wid as the "video" parameter against the
                // GET_VIDEO_INFO endpoint.
                ParamBuilder paramBuilder = new ParamBuilder();
                paramBuilder.append("video", wid);
                return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(),
                        WaquAPI.getInstance().GET_VIDEO_INFO);
            }

            @Override
            protected void onError(int statusCode, VolleyError error) {
                // Network errors and auth failures give the same "download failed" toast as an
                // empty response.
                CommonUtil.showToast(context, "下载失败", Toast.LENGTH_SHORT);
            }

            @Override
            protected void onAuthFailure(int statusCode) {
                CommonUtil.showToast(context, "下载失败", Toast.LENGTH_SHORT);
            }

            @Override
            protected void onSuccess(KeptVideoContent response) {
                // Only the first returned video is kept, with the list broadcast and tip on, no
                // adapter, and cht 1 to tag this path.
                if (response != null && !CommonUtil.isEmpty(response.videos)) {
                    final Video video = response.videos.get(0);
                    VideoKeeper.keepVideo(context, null, video, refer, true, true, 1);
                } else {
                    CommonUtil.showToast(context, "下载失败", Toast.LENGTH_SHORT);
                }
            }
        }.start(KeptVideoContent.class);
    }


    /**
     * 保存视频
     * @param context 上下文
     * @param adapter 适配器
     * @param video 视频信息
     * @param refer 来源
     * @param isClean 是否发送本地列表更新广播
     * @param showTip 是否提示
     * @param cht 收藏类型
     */
    public static void keepVideo(Context context, BaseAdapter adapter, Video video, String refer, boolean isClean, boolean showTip, int cht) {
        // Analytics is logged after doKeepVideo even if it stopped at the unsupported-path alert.
        doKeepVideo(context, adapter, video, isClean, showTip);
        Analytics.getInstance().event("likv", "wid:"+video.wid, "refer:" + refer,"ctag:"+video.ctag ,"type:2","cht:"+cht);
    }

    private static void doKeepVideo(final Context context, BaseAdapter adapter, final Video video, boolean isClean, boolean showTip) {

        // Refreshing the root path must come before the cache-dir check so the check sees the
        // current storage choice.
        SdChangeUtil.checkUserRootPath();
        //检测SD卡路径是否支持
        if (SdChangeUtil.isPathCachDir()) {
            // Here the cache_download event is logged from the dialog's click listener, not up
            // front as keepVideoList does.
            MAlertDialog.showAlert(context, "当前存储路径不支持下载视频,请安装存储卡后再试", "确定", "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Analytics.getInstance().event("cache_download", "type_result:false");
                }
            }, null);
        } else {
            // The record is built from the video and stored before KeepTask starts, so the task
            // and DownloadHelper work with a saved record.
            final KeepVideo keepVideo = new KeepVideo(video);
            keepVideo.seqEvent = System.currentTimeMillis();
            // favtime and seqEvent both take the current time; a single keep needs no ordering
            // offset like keepVideoList.
            keepVideo.favtime = System.currentTimeMillis();
            keepVideo.keepDownload = 2;
            keepVideo.vdTags = video.vdTags;
            DaoManager.getDao(KeepVideoDao.class).saveOrUpdate(keepVideo);
            // execute() runs onPreExecute on the calling thread, so the tips and broadcasts in
            // KeepTask happen immediately.
            new KeepTask(context, keepVideo,isClean,showTip).execute();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    //带进度条提示的 执行删除

    public static void cancelKeptVideo(final Context context, Video video, String refer, final KeepVideoListener listener) {
        // A progress dialog is created only for Activity contexts; otherwise pd stays null and the
        // dismiss below is guarded by the same check.
        ProgressDialog finalPd = null;
        if (context instanceof Activity) {
            finalPd = MProgressDialog.dialog(context, "正在删除下载的视频");
        }
        final ProgressDialog pd = finalPd;
        // A synchronized list because the worker thread in cancelKeptVideos iterates it while this
        // thread later clears it.
        final List<Video> videoList = Collections.synchronizedList(new ArrayList<Video>());
        videoList.add(video);
        cancelKeptVideos(context, videoList, refer, new KeepVideoListener() {
            @Override
            public void delKeptVideoSuccess() {
                // Dismissing is skipped once the Activity is finishing, since its window may no
                // longer be attached.
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    pd.dismiss();
                }
                // Clearing the list after success makes any later run of the worker see it empty
                // and return early.
                videoList.clear();
                if (listener != null) {
                    listener.delKeptVideoSuccess();
                }
            }
        });
    }


    /**
     * 取消保存视频
     * @param context
     * @param videoList
     * @param refer
     * @param listener
     */
    public static void cancelKeptVideos(final Context context, final Collection<Video> videoList, final String refer, final KeepVideoListener listener) {
        // Deletion only proceeds for the two accepted refer values; in every other case, and for a
        // null or empty collection, the listener is never called.
        if (videoList == null || videoList.isEmpty() ||
                !("pmym_f".equals(refer) || "pmyv".equals(refer))) {
            return;
        }

        // The Handler binds to the calling thread's Looper, so the toast and callback below run on
        // that thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The class lock serializes concurrent deletions so two workers do not stop and
                // restart downloads over each other.
                synchronized (VideoKeeper.class) {
                    // Checked again inside the lock because the caller may have cleared the
                    // collection before this thread ran.
                    if (videoList.isEmpty()) {
                        return;
                    }
                    // userInfo stays null when the session throws IllegalUserException, and null
                    // is then passed to getDownloadVideoExistsDir.
                    UserInfo userInfo = null;
                    try {
                        userInfo = Session.getInstance().getUserInfo();
                    } catch (IllegalUserException e1) {
                        LogUtil.e(e1);
                    }
                    StringBuilder wids = new StringBuilder();
                    boolean mustStop = false;
                    // One try covers the whole loop, so an exception skips the remaining videos
                    // while the restart, broadcast, event and callback still run.
                    try {
                        for (Video video : videoList) {
                            String wid = video.wid;
                            KeepVideo keepVideo = DaoManager.getDao(KeepVideoDao.class).load(wid);
                            // A stored record with downloadStatus 1 makes DownloadHelper stop, and
                            // mustStop makes it restart all downloads after the loop.
                            if (keepVideo != null && keepVideo.downloadStatus == 1) {
                                mustStop = true;
                                DownloadHelper.getInstance().stop();
                            }
                            FileHelper.deleteVideoForDir(wid, FileHelper.getDownloadVideoExistsDir(userInfo, wid));
                            // Each element must actually be a KeepVideo; a plain Video makes this
                            // cast throw, which ends the loop through the catch below.
                            DaoManager.getDao(KeepVideoDao.class).delete((KeepVideo) video);
                            // Wids are collected for analytics only when logged in, each followed
                            // by "~", for example "a~b~".
                            if (Session.getInstance().isLogined()) {
                                wids.append(wid).append("~");
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }

                    // Downloads are resumed only if one was stopped for the deletion.
                    if (mustStop) {
                        DownloadHelper.getInstance().startAll();
                    }

                    // Sent after every run that gets past the empty check, even if the loop failed
                    // partway.
                    Intent intent = new Intent();
                    intent.setAction("action_edit_delete_video");
                    LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);

                    //统计处理
                    Analytics.getInstance().event("delfile", "wids:" + wids.toString(), "refer:" + refer,"type:0");
                    // The toast and callback are posted back to the Handler's thread, since the
                    // toast is shown from there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showToast(context, "删除成功", Toast.LENGTH_SHORT);
                            if (listener != null) {
                                listener.delKeptVideoSuccess();
                            }
                        }
                    });

                }
            }
        }).start();
    }
    /**
     * Finishes a single keep: onPreExecute sends the optional list broadcast, then either queues a
     * download and cancels itself when no local file exists, or lets doInBackground copy the
     * existing file into the downloads directory, after which onPostExecute re-saves the record
     * and broadcasts the copy.
     */
    private static class KeepTask extends AsyncTask<Void, Void, Boolean> {
        private KeepVideo video;
        private Context context;
        private boolean isClean;
        private boolean showTip;
        /*
        isClean 代表是否发送本地列表更新广播
        showTip 代表是否提醒显示
         */
        public KeepTask(Context context, KeepVideo video, boolean isClean, boolean showTip) {

            this.video = video;
            this.context = context;
            this.isClean = isClean;
            this.showTip = showTip;
        }

        /**
         * 下载任务开始
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // isClean decides whether the local list is told to drop this video, carried in the
            // "video" extra.
            if (isClean) {
                Intent intent = new Intent("action_change_local_reduce");
                intent.putExtra("video", video);
                LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
            }
            // No local file: the download is queued and the task cancels itself, so under the
            // AsyncTask contract onPostExecute never runs and no copy or re-save happens here.
            if (!FileHelper.downloadVideo(video.wid)) {
                DownloadHelper.getInstance().download(video);
                //收藏下载主动提示
                if (showTip) {
                    // Tip chosen by network state: not connected; connected without Wi-Fi while
                    // mobile downloading is disallowed; otherwise a start message.
                    if (!NetworkUtil.isConnected(WaquApplication.getInstance())){
                        CommonUtil.showToast(context, "现在网络不畅,稍后下载", Toast.LENGTH_SHORT);
                    } else if (!NetworkUtil.isWifiAvailable() && !NetworkUtil.isAllowedMobileDownLoad()) {
                        CommonUtil.showToast(context, "已添加至缓存列表,并自动暂停", Toast.LENGTH_SHORT);
                    } else {
                        CommonUtil.showToast(context, "开始下载，好了告诉你", Toast.LENGTH_SHORT);
                    }
                }
                cancel(true);
            } else {
                // The success toast appears before the copy in doInBackground has run.
                if (showTip) {
                    CommonUtil.showToast(context, "下载成功", Toast.LENGTH_SHORT);
                }
            }
        }

        /**
         * 表示复制一下视频就好咯
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // Copies from the existing-video directory to the real downloads directory with the
            // copy flag false, unlike isVideoFileExist which passes true.
            return FileHelper.copyVideoFile(FileHelper.getVideoExistsDir(video.wid), FileHelper.getRealDownloadsDir(), video.wid, false);
        }

        /**
         * 这里就是 table save处理 / 状态改变处理
         *
         */
        @Override
        protected void onPostExecute(Boolean copied) {
            super.onPostExecute(copied);
            if (copied) {
                // Only a successful copy re-saves the record as a download and announces it with
                // the copy broadcast.
                DownloadVideoReSave.saveDownloadObject(video);
                Intent intent = new Intent();
                intent.setAction("action_copy_local_video");
                LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
            }
        }
    };

    /**
     * 收藏/取消收藏回调
     *
     */
    public interface KeepVideoListener {

        /**
         * Called on the Handler's thread after a cancelKeptVideos run that passed the refer and
         * empty checks.
         */
        public void delKeptVideoSuccess(); //删除成功
    }

}
