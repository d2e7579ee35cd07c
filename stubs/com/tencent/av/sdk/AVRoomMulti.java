// Stand-in for the Tencent AV SDK (live video room): a plain stand-in. Every named member is taken
// as present (the other side lives on the outside server); calls succeed on the main thread.
package com.tencent.av.sdk;

import android.os.Handler;
import android.os.Looper;

public class AVRoomMulti {
    private final int relationId;
    private long authBits;

    /** Told when the room is entered and left. */
    public interface EventListener {
        void onEnterRoomComplete(int result);

        void onExitRoomComplete();
    }

    public static abstract class ChangeAuthorityCallback {
        protected abstract void onChangeAuthority(int result);
    }

    public static abstract class RequestViewListCompleteCallback {
        protected abstract void OnComplete(String[] identifierList, AVView[] viewList, int count, int result);
    }

    public static class AVEndpoint {
        private final String id;

        AVEndpoint(String id) {
            this.id = id;
        }
    }

    AVRoomMulti(int relationId, long authBits) {
        this.relationId = relationId;
        this.authBits = authBits;
    }

    public AVEndpoint getEndpointById(String identifier) {
        return identifier == null || identifier.isEmpty() ? null : new AVEndpoint(identifier);
    }

    /**
     * The sig is ignored and every change succeeds, unlike the SDK, which checks it.
     */
    public int changeAuthority(long bits, byte[] sig, int sigLen, final ChangeAuthorityCallback cb) {
        authBits = bits;
        post(new Runnable() {
            @Override
            public void run() {
                cb.onChangeAuthority(0);
            }
        });
        return 0;
    }

    public int requestViewList(final String[] ids, final AVView[] views, final int count,
                               final RequestViewListCompleteCallback cb) {
        post(new Runnable() {
            @Override
            public void run() {
                cb.OnComplete(ids, views, count, 0);
            }
        });
        return 0;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
