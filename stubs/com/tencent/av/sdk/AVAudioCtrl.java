// Stand-in for the Tencent AV SDK (live audio device): a plain stand-in that keeps its switches.
package com.tencent.av.sdk;

public class AVAudioCtrl {
    private boolean micOn;
    private boolean speakerOn = true;
    private boolean paused;

    /**
     * Only the flag changes, and no device is switched, unlike the SDK.
     */
    public boolean enableMic(boolean enable) {
        micOn = enable;
        return true;
    }

    public boolean enableSpeaker(boolean enable) {
        speakerOn = enable;
        return true;
    }

    // Called by name through reflection by the app.
    void pauseAudio() {
        paused = true;
    }

    void resumeAudio() {
        paused = false;
    }
}
