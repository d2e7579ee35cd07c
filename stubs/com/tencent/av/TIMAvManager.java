// Stand-in for the Tencent AV SDK's recording and stream-push service: a plain stand-in. A
// recording returns the file name it was started with; a pushed stream gets the room id as its
// channel id. Callbacks run on the main thread.
package com.tencent.av;

import android.os.Handler;
import android.os.Looper;

import com.tencent.TIMCallBack;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMAvManager {
    private static final TIMAvManager instance = new TIMAvManager();
    private final Map<Integer, String> recordings = new HashMap<>();

    public enum StreamEncode {
        HLS_AND_RTMP
    }

    public class RoomInfo {
        private int roomId;
        private int relationId;

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }

        public void setRelationId(int relationId) {
            this.relationId = relationId;
        }
    }

    /**
     * Class id, transcoding, screenshot and watermark are kept but never used, where the service
     * applies them to the recording.
     */
    public class RecordParam {
        private String filename;
        private int classId;
        private boolean transCode;
        private boolean screenShot;
        private boolean waterMark;

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public void setTransCode(boolean transCode) {
            this.transCode = transCode;
        }

        public void setSreenShot(boolean screenShot) {
            this.screenShot = screenShot;
        }

        public void setWaterMark(boolean waterMark) {
            this.waterMark = waterMark;
        }
    }

    public class StreamParam {
        private String channelName;
        private String channelDescr;
        private StreamEncode encode;

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public void setChannelDescr(String channelDescr) {
            this.channelDescr = channelDescr;
        }

        public void setEncode(StreamEncode encode) {
            this.encode = encode;
        }
    }

    public class StreamRes {
        private final long chnlId;

        StreamRes(long chnlId) {
            this.chnlId = chnlId;
        }

        public long getChnlId() {
            return chnlId;
        }
    }

    public static TIMAvManager getInstance() {
        return instance;
    }

    public void requestMultiVideoRecorderStart(RoomInfo room, RecordParam param, final TIMCallBack cb) {
        synchronized (recordings) {
            recordings.put(room.roomId, param.filename);
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }

    /** The files recorded since the start: none when nothing was started. */
    public void requestMultiVideoRecorderStop(RoomInfo room, final TIMValueCallBack<List<String>> cb) {
        final List<String> files = new ArrayList<>();
        synchronized (recordings) {
            String f = recordings.remove(room.roomId);
            if (f != null) {
                files.add(f);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(files);
            }
        });
    }

    public void requestMultiVideoStreamerStart(RoomInfo room, StreamParam param, final TIMValueCallBack<StreamRes> cb) {
        final StreamRes res = new StreamRes(room.roomId);
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(res);
            }
        });
    }

    public void requestMultiVideoStreamerStop(RoomInfo room, List<Long> channelIds, final TIMCallBack cb) {
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
