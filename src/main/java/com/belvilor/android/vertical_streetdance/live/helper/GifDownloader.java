/*
 * Downloads URLs to files on a fixed pool of three threads from PriorityThreadPoolExecutors. There
 * is one process-wide instance. addDownloadTask makes sure the target directory exists and submits
 * a GifLoadTask. The task's callable fetches the URL and derives a file name from it. It reuses an
 * existing file that is at least as large as the reported content length, and otherwise writes the
 * response body. done() then passes the file or the failure to the listener. GifLoadTask compares
 * tasks so that a higher priority sorts first.
 */
package com.belvilor.android.vertical_streetdance.live.helper;

import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

public class GifDownloader {
    private final ExecutorService executorService;
    private static GifDownloader instance;

    private GifDownloader() {
        this.executorService = PriorityThreadPoolExecutors.newFixedThreadPool(3);
    }

    /**
     * Created lazily on the first call and shared by every caller afterwards.
     */
    public static GifDownloader getInstance() {
        if (instance == null) {
            instance = new GifDownloader();
        }
        return instance;
    }

    public void addDownloadTask(final int priority, final String url, final String savePath, final DownloadListener listener) {

        // savePath is a directory, not a file; mkdir creates only its last segment, so the parent
        // must already exist.
        File file = new File(savePath);
        if (!file.exists() && !file.isDirectory()) {
            file.mkdir();
        }
        executorService.submit(new GifLoadTask(priority, url, savePath, listener));

    }

    public interface DownloadListener {

        void onComplete(File file);

        void onFailed(String msg);
    }

    class GifLoadTask extends PriorityTask<File> {
        private DownloadListener listener;

        /**
         * The priority is stored after super returns because the task body is built in the super
         * call.
         */
        private GifLoadTask(final int priority, final String url, final String savePath, DownloadListener listener) {
            super(new Callable<File>() {

                @Override
                public File call() throws Exception {
                    LogUtil.d("Gif Download url =" + url);
                    final URL gifUrl = new URL(url);
                    URLConnection urlConnection = gifUrl.openConnection();
                    urlConnection.setConnectTimeout(8000);
                    urlConnection.connect();
                    int fileLength = -1;
                    // A known Content-Length (zero or more) is required; otherwise the IOException
                    // below reaches the listener through onFailed.
                    if ((fileLength = urlConnection.getContentLength()) >= 0) {
                        String filename = "";
                        // For a non-zip URL ending ".../dir/b.gif", the segment "b" becomes
                        // String.valueOf("b".hashCode()), which is "98", saved without an
                        // extension; the hash can be negative. A zip URL keeps its whole last
                        // segment, e.g. "pack.zip".
                        if (!url.contains(".zip")) {
                            filename = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
                            //避免里面含有特殊字符，造成创建文件失败
                            filename = String.valueOf(filename.hashCode());
                        } else {
                            filename = url.substring(url.lastIndexOf("/") + 1, url.length());
                        }
                        File f = new File(savePath + File.separator + filename);
                        // Example: an existing 500-byte file with a Content-Length of 800 is
                        // deleted and downloaded again; at 800 or more it is returned without
                        // reading the body, and a length of 0 reuses any existing file.
                        if (f.exists() && f.length() < fileLength) {
                            f.delete();
                        } else if (f.exists() && f.length() >= fileLength) {
                            //文件存在，并且和原来文件一样
                            return f;
                        }
                        final InputStream is = urlConnection.getInputStream();
                        final FileOutputStream fos = new FileOutputStream(f);
                        final byte[] data = new byte[1024];

                        int len = 0;
                        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                        while ((len = is.read(data)) > 0) {
                            fos.write(data, 0, len);
                        }
                        is.close();
                        fos.close();
                        return f;
                    }
                    throw new IOException("Content-Length not present");
                }

            });

            this.mPriority = priority;
            this.listener = listener;
        }

        @Override
        protected void done() {
            try {
                if (listener != null) {
                    listener.onComplete(get());
                }
            } catch (InterruptedException e) {
                if (listener != null) {
                    listener.onComplete(null);
                }
                e.printStackTrace();
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailed(e.getMessage());
                }
            }
        }

        @Override
        public int compareTo(PriorityTask<File> another) {
            LogUtil.d("星星顺序  this " + String.valueOf(mPriority) + "that  " + another.mPriority + "  value " + mPriority.compareTo(another.mPriority));
            // Reversed order: with this at 5 and another at 1, 1.compareTo(5) is -1, so the higher
            // priority sorts first.
            return another.mPriority.compareTo(mPriority);
        }
    }
}
