// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): image element; its sizes are made from the local path when sent.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMImageElem extends TIMElem {
    private String path;
    private int level;
    private final ArrayList<TIMImage> images = new ArrayList<>();

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * The level is kept but never used, so no size is compressed, unlike the SDK.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public List<TIMImage> getImageList() {
        return images;
    }

    void upload() {
        if (images.isEmpty() && path != null) {
            for (TIMImageType t : TIMImageType.values()) {
                images.add(new TIMImage(t, path));
            }
        }
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }
}
