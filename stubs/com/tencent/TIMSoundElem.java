// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): voice element (a recorded file and its length in seconds).
package com.tencent;

public class TIMSoundElem extends TIMElem {
    private String path;
    private long duration;

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void getSound(TIMValueCallBack<byte[]> cb) {
        IMServer.readFile(path, cb);
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Sound;
    }
}
