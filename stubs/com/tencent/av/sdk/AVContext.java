// Stand-in for the Tencent AV SDK (live video/audio device): a plain stand-in. start and stop
// only keep the user id; one room at a time is entered and left, its listener told on the main
// thread.
package com.tencent.av.sdk;

import android.content.Context;

public class AVContext {
    private final AVAudioCtrl audioCtrl = new AVAudioCtrl();
    private final AVVideoCtrl videoCtrl = new AVVideoCtrl();
    private String identifier;
    private AVRoomMulti room;
    private AVRoomMulti.EventListener roomListener;

    public interface StartCallback {
        void onComplete(int result);
    }

    public static AVContext createInstance(Context context) {
        return new AVContext();
    }

    /** 1 when already started. */
    public int start(String identifier, String userSig, final StartCallback cb) {
        if (this.identifier != null) {
            return 1;
        }
        this.identifier = identifier;
        AVRoomMulti.post(new Runnable() {
            @Override
            public void run() {
                cb.onComplete(0);
            }
        });
        return 0;
    }

    public void stop() {
        exitRoom();
        identifier = null;
    }

    /** 1 when not started or already in a room. */
    public int enterRoom(int relationId, long authBits, final AVRoomMulti.EventListener listener) {
        if (identifier == null || room != null) {
            return 1;
        }
        room = new AVRoomMulti(relationId, authBits);
        roomListener = listener;
        AVRoomMulti.post(new Runnable() {
            @Override
            public void run() {
                listener.onEnterRoomComplete(0);
            }
        });
        return 0;
    }

    /** 1 when in no room. */
    public int exitRoom() {
        if (room == null) {
            return 1;
        }
        room = null;
        final AVRoomMulti.EventListener listener = roomListener;
        roomListener = null;
        AVRoomMulti.post(new Runnable() {
            @Override
            public void run() {
                listener.onExitRoomComplete();
            }
        });
        return 0;
    }

    public AVRoomMulti getRoom() {
        return room;
    }

    public AVAudioCtrl getAudioCtrl() {
        return audioCtrl;
    }

    public AVVideoCtrl getVideoCtrl() {
        return videoCtrl;
    }
}
