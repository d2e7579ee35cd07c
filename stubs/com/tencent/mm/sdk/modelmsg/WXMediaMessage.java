// Stand-in for the WeChat SDK (not available here): a shared message.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public Bitmap thumbImage;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * Kept as a Bitmap, where the SDK turns it into thumbData bytes.
     */
    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
