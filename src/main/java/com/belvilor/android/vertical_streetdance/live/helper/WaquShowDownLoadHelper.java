/*
 * Fetches show resource lists from the server, downloads their zip archives and unpacks them into
 * the show directories, and also fetches AR zips on demand. The bulk path (downloadWaquShowZips,
 * GetAllXiusTask, startDownloadZips) runs at priority 0 and reports nothing back. The single-show
 * path (downloadWaquShowZip, GetXiuTask, startDownloadZip) runs at priority 1 and notifies a
 * DownloadWaquShowListener. Its success is reported once the batch is done and isWaquShowComplete
 * finds every asset on disk. That moment is decided jointly by the batch-done callback and the
 * unpack jobs on ThreadPool, using the downloader's monitor and a pending counter.
 */
package com.belvilor.android.vertical_streetdance.live.helper;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.DownloadContent;
import com.belvilor.android.vertical_streetdance.content.WaquShowContent;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.model.WaquAr;
import com.belvilor.android.vertical_streetdance.utils.FileUtil;
import com.belvilor.android.vertical_streetdance.utils.ThreadPool;
import com.belvilor.android.vertical_streetdance.waqushow.ui.WaquShow;
import com.belvilor.android.vertical_streetdance.waqushow.ui.WaquShow.PreviewShow;
import com.belvilor.android.vertical_streetdance.waqushow.ui.WaquShowAsset;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 蛙趣秀资源与 AR 文件的下载帮助类
 */
public class WaquShowDownLoadHelper {

    public static void downloadWaquShowZips() {

        // The preference defaults to true, so only the very first call wipes the action directory
        // before fetching; storing false keeps it on later calls.
        if (PrefsUtil.getCommonBooleanPrefs("first_download_waqu_show", true)) {
            FileHelper.delete(FileHelper.getWaquShowDir() + "action");
            PrefsUtil.saveCommonBooleanPrefs("first_download_waqu_show", false);
        }

        new GetAllXiusTask().start(WaquShowContent.class);
    }

    /**
     * Downloads the resources for ids through GetXiuTask; on success the listener gets back the
     * same tempXiu and previewShow passed in here.
     */
    public static void downloadWaquShowZip(ImExtUserInfo tempXiu, WaquShow.PreviewShow previewShow,
                                           String ids, DownloadWaquShowListener listener) {
        new GetXiuTask(ids, tempXiu, previewShow, listener).start(WaquShowContent.class);
    }

    /**
     * Keeps the caller's context until the response arrives so it can be passed on to
     * startDownloadZip; each failure branch clears listener after notifying so this task reports
     * at most one failure.
     */
    private static class GetXiuTask extends GsonRequestWrapper<WaquShowContent> {

        private String id;
        private DownloadWaquShowListener listener;
        private ImExtUserInfo tempXiu;
        private PreviewShow mPreviewShow;

        public GetXiuTask(String id, ImExtUserInfo tempXiu, PreviewShow previewShow, DownloadWaquShowListener listener) {
            this.id = id;
            this.tempXiu = tempXiu;
            this.listener = listener;
            this.mPreviewShow = previewShow;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            // A null or empty id sends the request without a data parameter.
            if (StringUtil.isNotNull(id)) {
                builder.append("data", id);
            }
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_XIU);
        }

        @Override
        protected void onSuccess(WaquShowContent response) {
            if (response != null && response.success) {
                // From here on, failures are reported by the callbacks in startDownloadZip, not by
                // this task.
                startDownloadZip(1, response.generalDataContent(), tempXiu, mPreviewShow, listener);
            } else {
                if (listener != null) {
                    listener.onFail();
                    listener = null;
                }
            }
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            if (listener != null) {
                listener.onFail();
                listener = null;
            }
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            if (listener != null) {
                listener.onFail();
                listener = null;
            }
        }
    }

    /**
     * Fetches the full list for downloadWaquShowZips; an error or an unsuccessful response means
     * nothing is downloaded and nobody is told.
     */
    private static class GetAllXiusTask extends GsonRequestWrapper<WaquShowContent> {

        @Override
        protected String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_ALL_XIUS);
        }

        @Override
        protected void onSuccess(WaquShowContent response) {
            if (response != null && response.success) {
                List<DownloadContent> downloadContents = response.generalDataContent();
                List<DownloadContent> downloadARs = response.generalArDownloadContents();
                if (!CommonUtil.isEmpty(downloadARs)) {
                    // AR entries join the same list so one downloader fetches both;
                    // startDownloadZips later leaves them zipped.
                    downloadContents.addAll(downloadARs);
                }
                startDownloadZips(0, downloadContents);
            }
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {

        }

        @Override
        protected void onAuthFailure(int errorCode) {
        }
    }

    /**
     * Builds the versioned local name: arId 12 and version 3 give 12_3.zip in the AR directory, so
     * a new version downloads to a new file instead of reusing the old one.
     */
    public static String getArPath(WaquAr waquAr) {
        return FileHelper.getArDir() + waquAr.arId + "_" + waquAr.version + ".zip";
    }

    /**
     * A null waquAr or a missing URL, version or id fails at once; an existing file succeeds
     * without any network call.
     */
    public static void getArPath(WaquAr waquAr, final GetArContentListener listener) {
        if (waquAr == null || StringUtil.isNull(waquAr.downloadUrl) || StringUtil.isNull(waquAr.version)
                || StringUtil.isNull(waquAr.arId)) {
            if (listener != null) {
                listener.onArFileDownloadFail();
            }
        } else {
            final String arPath = getArPath(waquAr);
            File ar = new File(arPath);
            if (ar.exists()) {
                listener.onArFileDownloadSuccess(arPath);
            } else {
                GifDownloader.getInstance().addDownloadTask(0, waquAr.downloadUrl, FileHelper.getArDir(), new GifDownloader.DownloadListener() {
                    @Override
                    public void onComplete(File file) {
                        // The downloader saves under its own name, so the file is moved to the
                        // versioned path the exists check looks for; a failed move counts as
                        // failure.
                        boolean renameSuc = file.renameTo(new File(arPath));
                        if (listener != null) {
                            if (renameSuc) {
                                listener.onArFileDownloadSuccess(arPath);
                            } else {
                                listener.onArFileDownloadFail();
                            }
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        if (listener != null) {
                            listener.onArFileDownloadFail();
                        }
                    }
                });
            }
        }
    }

    /**
     * 下载zip
     */
    private static void startDownloadZips(int priority, List<DownloadContent> downloadContents) {
        // Stamps every entry with the batch priority before handing the list to a fresh
        // FilesDownloader.
        for (DownloadContent downloadContent : downloadContents) {
            downloadContent.priority = priority;
        }
        FilesDownloader downloader = new FilesDownloader();
        downloader.addUrls(downloadContents);
        downloader.startDownload(new FilesDownloader.FilesDownloadListener() {
            @Override
            public void onSingleComplete(final String fileName, final String descFilePath) {
                // Files whose destination path is contained in the AR directory path stay zipped,
                // since getArPath looks for the .zip itself; all others are unpacked off the
                // callback thread.
                if (StringUtil.isNotNull(descFilePath) && !FileHelper.getArDir().contains(descFilePath)) {
                    ThreadPool.execute(() -> {
                        try {
                            File zipFile = new File(descFilePath + "/" + fileName);
                            if (zipFile.exists()) {
                                // A role zip carries a nested dress.zip: fileName r5.zip leads to
                                // role/r5/dress.zip, which is unpacked into the dress directory.
                                FileUtil.upZipFile(zipFile, descFilePath + "/");
                                if ((FileHelper.getWaquShowDir() + "role").equals(descFilePath)) {
                                    File dressZipFile = new File(descFilePath + "/" + fileName.split(".zip")[0] + "/dress.zip");
                                    if (dressZipFile.exists()) {
                                        dressZipFile.getName();
                                        FileUtil.upZipFile(dressZipFile, FileHelper.getWaquShowDir() + "dress");
                                        LogUtil.d("下载蛙趣秀 删除压缩包状态 = ");

                                    }
                                }
                                // The archive is deleted only after unpacking, so an exception
                                // above leaves the zip in place.
                                boolean deleteState = FileHelper.delete(descFilePath + "/" + fileName);
                                LogUtil.d("下载蛙趣秀 删除压缩包状态 = " + deleteState);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtil.e(e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }

            @Override
            public void onFailed(String error, String url) {
                // In the bulk path a failed file is only logged and the other downloads continue.
                LogUtil.d("下载蛙趣秀 ： 下载失败 URL= " + url);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 下载zip
     */
    private static void startDownloadZip(int priority, List<DownloadContent> downloadContents, ImExtUserInfo tempXiu, PreviewShow previewShow, DownloadWaquShowListener listener) {
        // Same preparation as startDownloadZips, but the caller's context is stored on the
        // downloader for the callbacks below to read and clear; AR destinations are not excluded
        // here.
        for (DownloadContent downloadContent : downloadContents) {
            downloadContent.priority = priority;
        }
        FilesDownloader downloader = new FilesDownloader();
        downloader.addUrls(downloadContents);
        downloader.saveTempValue(tempXiu, previewShow, listener);
        // Counts unpack jobs queued but not yet finished; it is raised on the callback thread
        // before submission, so onComplete cannot see zero while a job is still waiting in the
        // pool.
        final AtomicInteger pendingUnzips = new AtomicInteger(0);
        downloader.startDownload(new FilesDownloader.FilesDownloadListener() {
            @Override
            public void onSingleComplete(final String fileName, final String descFilePath) {
                pendingUnzips.incrementAndGet();
                ThreadPool.execute(() -> {
                    try {
                        File zipFile = new File(descFilePath + "/" + fileName);

                        if (zipFile.exists()) {
                            //解压到下载目录
                            FileUtil.upZipFile(zipFile, descFilePath);
                            //role 包里带有 dress.zip，需要再解压到 dress 目录
                            if ((FileHelper.getWaquShowDir() + "role").equals(descFilePath)) {
                                File dressZipFile = new File(descFilePath + "/" + fileName.split(".zip")[0] + "/dress.zip");
                                if (dressZipFile.exists()) {
                                    String name = dressZipFile.getName();
                                    FileUtil.upZipFile(dressZipFile, FileHelper.getWaquShowDir() + "dress");
                                    LogUtil.d("下载蛙趣秀  单个   = 解压" + name + "");
                                }
                            }
                            // The check runs under the lock that onComplete takes, so the last
                            // unpack to finish sees every other one done.
                            synchronized (downloader) {
                                boolean isUnZipComplete = false;
                                // Without a preview show there is nothing to verify, so success is
                                // never reported from here.
                                if (downloader.mPreviewShow != null) {
                                    isUnZipComplete = isWaquShowComplete(downloader.mPreviewShow.roleId, downloader.mPreviewShow.actionId, downloader.mPreviewShow.dressIds);
                                }
                                boolean deleteState = FileHelper.delete(descFilePath + "/" + fileName);
                                LogUtil.d("下载蛙趣秀  单个  删除压缩包状态 = " + deleteState + "");
                                LogUtil.d("下载蛙趣秀  单个  文件是否完整  状态 = " + isUnZipComplete + "   是否下载完成 = " + downloader.complete);
                                pendingUnzips.decrementAndGet();
                                // Success needs both the batch-done flag and all assets on disk;
                                // clearing mListener limits onComplete to one call, whichever
                                // thread gets there first.
                                if (downloader.mListener != null && downloader.complete && isUnZipComplete) {
                                    downloader.mListener.onComplete(downloader.mTempXiu, downloader.mPreviewShow);
                                    downloader.mListener = null;
                                }
                            }
                        } else {
                            if (downloader.mListener != null) {
                                downloader.mListener.onFail();
                            }
                        }

                    } catch (Exception e) {
                        if (downloader.mListener != null) {
                            downloader.mListener.onFail();
                        }
                        LogUtil.e(e);
                    }
                });

            }

            @Override
            public void onFailed(String error, String url) {
                // Any failed file reports failure at once, even while the rest of the batch is
                // still downloading.
                if (downloader.mListener != null) {
                    downloader.mListener.onFail();
                }
                LogUtil.d("下载蛙趣秀 ： 下载失败 URL= " + url);
            }

            @Override
            public void onComplete() {
                // This marks the batch finished; if no unpack is still pending, success is
                // checked here, otherwise the last per-file unpack issues it.
                synchronized (downloader) {
                    downloader.complete = true;
                    if (pendingUnzips.get() == 0 && downloader.mListener != null && downloader.mPreviewShow != null
                            && isWaquShowComplete(downloader.mPreviewShow.roleId, downloader.mPreviewShow.actionId, downloader.mPreviewShow.dressIds)) {
                        downloader.mListener.onComplete(downloader.mTempXiu, downloader.mPreviewShow);
                        downloader.mListener = null;
                    }
                }
            }
        });
    }

    /**
     * A null or empty roleId or actionId skips that check; a null dressIds is replaced by the
     * role's own dress list, and -1 entries are skipped, so {4, -1} checks only dress 4. Returns
     * true when nothing is missing.
     */
    static boolean isWaquShowComplete(String roleId, String actionId, int[] dressIds) {
        if (StringUtil.isNotNull(roleId) && !WaquShowAsset.isRoleExist(roleId)) {
            return false;
        } else if (StringUtil.isNotNull(actionId) && !WaquShowAsset.isActionExist("action", actionId)) {
            return false;
        } else if (dressIds == null) {
            dressIds = WaquShowAsset.parseRoleDressIds(roleId);
        }
        if (dressIds != null) {
            for (int dressId : dressIds) {
                if (dressId != -1 && !WaquShowAsset.isDressExist(String.valueOf(dressId))) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Callback for the single-show download; onComplete returns the values given to
     * downloadWaquShowZip.
     */
    public interface DownloadWaquShowListener {
        void onComplete(ImExtUserInfo tempXiu, PreviewShow previewShow);

        void onFail();
    }

    /**
     * Callback for getArPath; on success it receives the local versioned zip path.
     */
    public interface GetArContentListener {
        void onArFileDownloadSuccess(String arPath);

        void onArFileDownloadFail();
    }

    /**
     * Reads the file as UTF-8 text; on any error, including a missing file, it returns what was
     * read so far, which is an empty string if opening failed.
     */
    public static String readJsonFile(String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            File jsonFile = new File(fileName);
            InputStream in = new FileInputStream(jsonFile);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            int ch;
            while ((ch = reader.read()) != -1) {
                // Each decoded char is appended.
                sb.append((char) ch);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
