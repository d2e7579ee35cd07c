/*
 * Downloads a batch of files through GifDownloader, reporting each finished file and then a single
 * completion when the whole batch is done. addUrls puts items both in mUrls, the set still
 * awaiting completion, and in mTempUrls, the queue for the next startDownload. startDownload
 * submits the queued items and clears the queue. Each success callback removes its item from mUrls
 * under a lock on that list, and fires onComplete when this removal empties it. saveTempValue only
 * stores values for callers to read later.
 */
package com.belvilor.android.vertical_streetdance.live.helper;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.content.DownloadContent;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.waqushow.ui.WaquShow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载多个文件
 */
public class FilesDownloader {

    /**
     * Mutated from download callbacks as well as addUrls, so every access synchronizes on this
     * list itself.
     */
    private List<DownloadContent> mUrls = new ArrayList<DownloadContent>();
    /**
     * Items not yet handed to GifDownloader; startDownload empties it after submitting.
     */
    private List<DownloadContent> mTempUrls = new ArrayList<DownloadContent>();

    public WaquShowDownLoadHelper.DownloadWaquShowListener mListener;

    public ImExtUserInfo mTempXiu;
    public WaquShow.PreviewShow mPreviewShow;

    boolean complete;

    public FilesDownloader() {
        complete = false;
    }

    public void addUrls(List<DownloadContent> urls) {
        if (!CommonUtil.isEmpty(urls)) {
            synchronized (mUrls) {
                mUrls.addAll(urls);
            }
            mTempUrls.addAll(urls);
        }
    }

    public void saveTempValue(ImExtUserInfo tempXiu, WaquShow.PreviewShow previewShow, WaquShowDownLoadHelper.DownloadWaquShowListener listener) {
        mListener = listener;
        mTempXiu = tempXiu;
        mPreviewShow = previewShow;
    }

    public void startDownload(final FilesDownloadListener listener) {
        for (final DownloadContent content : mTempUrls) {
            if (content == null || !StringUtil.isNotNull(content.url)) {
                continue;
            }
            LogUtil.d("下载蛙趣秀   == URL  ");
            GifDownloader.getInstance().addDownloadTask(content.priority, content.url, content.desFilePath, new GifDownloader.DownloadListener() {
                @Override
                public void onComplete(File file) {
                    LogUtil.d("下载蛙趣秀 ：下载路径" + content.url);
                    //如果是AR 修改文件名字
                    if (content.type == 1 && StringUtil.isNotNull(content.version)) {
                        //修改文件名 版本号
                        File desFile = new File(FileHelper.getArDir() + file.getName().substring(0, file.getName().lastIndexOf(".")) + "_" + content.version + ".zip");
                        // AR packages get the version appended, e.g. "pack.zip" with version "3"
                        // becomes "pack_3.zip" in the AR directory.
                        file.renameTo(desFile);
                    }
                    LogUtil.d("文件名称 = " + file.getName());
                    // The File object keeps its old path after renameTo, so the reported name is
                    // the downloaded name without the version; the second argument is the target
                    // directory passed to GifDownloader.
                    if (listener != null) {
                        listener.onSingleComplete(file.getName(), content.desFilePath);
                    }
                    // lastDone is decided inside the lock but the listener runs outside it; with
                    // two items the first success leaves one (false) and the second empties the
                    // set (true).
                    boolean lastDone = false;
                    synchronized (mUrls) {
                        // The contains check makes a repeated callback for the same item a no-op,
                        // so onComplete cannot fire twice.
                        if (!CommonUtil.isEmpty(mUrls) && mUrls.contains(content)) {
                            mUrls.remove(content);
                            LogUtil.d("下载蛙趣秀  删除路径");
                            lastDone = CommonUtil.isEmpty(mUrls);
                        }
                    }
                    if (lastDone && listener != null) {
                        listener.onComplete();
                    }
                }

                @Override
                public void onFailed(String msg) {
                    // A failed item is not removed from mUrls, so the batch-level onComplete does
                    // not fire for that batch.
                    if (listener != null) {
                        listener.onFailed(msg, content.url);
                    }
                }
            });
        }
        // Clearing makes a later startDownload submit only the items added since.
        mTempUrls.clear();
    }

    public interface FilesDownloadListener {
        void onComplete();

        void onFailed(String msg, String url);

        /**
         * The first argument receives the file name, not a URL.
         */
        void onSingleComplete(String singleUrl, String filePath);
    }

}
