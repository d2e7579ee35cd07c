// Stand-in for the maker's native video-editing library (wqedit). It does no editing: a "compile" copies the
// source video to the output unchanged (music, stickers and cut points are ignored), and frames are grabbed
// with Android's MediaMetadataRetriever (a blank frame when it gives none).
package com.belvilor.wqedit;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class WqEditInterface {

    private static WqEditInterface sInstance;

    private final Operation mOperation = new Operation();
    private String mTimelineSource;
    private int mTimelineId;

    public static synchronized WqEditInterface getInstance() {
        if (sInstance == null) {
            sInstance = new WqEditInterface();
        }
        return sInstance;
    }

    /** The instance if one was made, else null. */
    public static WqEditInterface get() {
        return sInstance;
    }

    public void destory() {
        sInstance = null;
    }

    public Operation getOperation() {
        return mOperation;
    }

    public void createTimeline(String source) {
        mTimelineSource = source;
        mTimelineId++;
    }

    public void addBackgroundMusic(String path, int trackIndex, long startTime, long endTime) {
    }

    public void setBackgroundMusicVolume(int volume) {
    }

    public void setMainTrackVolume(int volume) {
    }

    public void addObject(ByteBuffer rgba, int stride, int width, int height, int trackIndex, long start, long length,
                          float centerX, float centerY, float scaleX, float scaleY, int angle) {
    }

    public class Operation {

        private IWqStreamingOperationCallback mCallback;

        public void setStreamWrapperCallback(IWqStreamingOperationCallback callback) {
            mCallback = callback;
        }

        /** Compiles the timeline; false when it could not be read. */
        public boolean compile(String output, int start, int end, int flags) {
            return copy(mTimelineSource, output, mTimelineId);
        }

        /** Returns 1 when done, 0 when the source could not be read. */
        public int compileFile(String source, long[][] segments, String output, int flags) {
            return copy(source, output, 0) ? 1 : 0;
        }

        public boolean compileFile2(String source, long start, long end, String output, int flags) {
            return copy(source, output, 0);
        }

        public boolean grabberImageFromVideoFile(String source, long timeMs, int count, int scale, String output) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (source.startsWith("http")) {
                    retriever.setDataSource(source, new HashMap<String, String>());
                } else {
                    retriever.setDataSource(source);
                }
                Bitmap frame = retriever.getFrameAtTime(timeMs * 1000);
                if (frame == null && (source.startsWith("http") || new java.io.File(source).exists())) {
                    // a decoder that gives no picture (as under Robolectric): a blank frame stands in
                    frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
                }
                if (frame == null) {
                    return false;
                }
                OutputStream out = new FileOutputStream(output);
                try {
                    return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                return false;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }

        private boolean copy(String source, String output, int timelineId) {
            long begin = SystemClock.uptimeMillis();
            try {
                InputStream in = source.startsWith("http") ? new URL(source).openStream() : new FileInputStream(source);
                try {
                    OutputStream out = new FileOutputStream(output);
                    try {
                        byte[] buffer = new byte[64 * 1024];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                return false;
            }
            if (mCallback != null) {
                mCallback.notifyCompileProgress(timelineId, 100);
                mCallback.notifyCompileElapsedTime(timelineId, SystemClock.uptimeMillis() - begin);
                mCallback.notifyCompileFinished(timelineId);
            }
            return true;
        }
    }
}
