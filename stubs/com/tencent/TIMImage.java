// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): one size of a sent image, served from the sender's local file.
package com.tencent;

import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

public class TIMImage {
    private final TIMImageType type;
    private final String path;
    private final int width;
    private final int height;

    TIMImage(TIMImageType type, String path) {
        this.type = type;
        this.path = path;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        width = o.outWidth;
        height = o.outHeight;
    }

    public TIMImageType getType() {
        return type;
    }

    public long getSize() {
        return new File(path).length();
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public String getUrl() {
        return Uri.fromFile(new File(path)).toString();
    }

    /**
     * Made from the path's hash and the size here, not assigned by a server as in the SDK.
     */
    public String getUuid() {
        return Integer.toHexString(path.hashCode()) + "_" + type;
    }

    public void getImage(TIMValueCallBack<byte[]> cb) {
        IMServer.readFile(path, cb);
    }
}
