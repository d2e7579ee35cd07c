// Stand-in for the maker's native live-streaming library (libwqavsdk): there is no stream server here, so
// every call does nothing and answers 0 (success) so that the live code can run.
package com.belvilor.libwqav;

import java.nio.ByteBuffer;

public class WqavSDK {

    public static int wqavLiveInit(String rtmpUrl, int flags, int frameRate, int width, int height, int videoBitRate,
                                   int audioSampleRate, int audioChannels, int audioBitRate, int maxVideoBitRate,
                                   int minVideoBitRate) {
        return 0;
    }

    public static int wqavLiveDeinit() {
        return 0;
    }

    public static int wqavSensetimeSendLiveBuffer(ByteBuffer frame, int width, int height, long frameIndex, int type,
                                                  boolean networkAble) {
        return 0;
    }

    public static int wqavSendLiveBuffer(ByteBuffer samples, int sampleCount, int offset, long bufferIndex, int type,
                                         boolean networkAble) {
        return 0;
    }

    /** Leaves dst as it is: the stand-in does not rotate frames. */
    public static int wqavI420Rotate(byte[] src, int width, int height, byte[] dst, int degrees) {
        return 0;
    }
}
