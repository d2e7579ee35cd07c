/*
 * A picture post that is either parsed from the server or stored locally while the user's own post
 * is being published. getPic decides what to display: it looks up a stored local copy through
 * DaoManager and prefers an existing file on the device over the first server url. Publish and
 * upload progress are plain int codes, listed on the fields.
 */
package com.belvilor.android.framework.store.model;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 图文动态 model. The server sends the picture post; a post the user sends is kept in the
 * dynamic_pic table, keyed by did, until it is published.
 */
public class DynamicPic implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    public String did;

    public String uid;

    @Expose
    public String desc;

    /** Path of the picture on this device. */
    public String nativePic;

    @Expose
    public List<String> picUrls;

    @Expose
    public int width;

    @Expose
    public int height;

    /** Height over width. */
    @Expose
    public float ratio;

    public long createTime;

    /** 0 published, 1 publishing, 2 failed. */
    public int publishStatus;

    /** Picture upload: 0 new, 4 uploading, 3 failed, 10 uploaded. */
    public int aliStatus;

    public int tryCount;

    @Expose
    public Anchor anchor;

    @Expose
    public Comment comment;

    @Expose
    public int commentCount;

    @Expose
    public int likeCount;

    @Expose
    public boolean liked;

    @Expose
    public int scanCount;

    public DynamicPic() {
    }

    public DynamicPic(String did) {
        this.did = did;
    }

    /**
     * The picture to show: the local file of a post sent from this device while it still exists,
     * else the first uploaded picture url.
     */
    public String getPic(String trId) {
        // The lookup uses trId, not this object's did, so a stored row under trId decides the path
        // even when this object has its own nativePic.
        DynamicPic local = DaoManager.getDao(DynamicPicDao.class).load(trId);
        // This object's nativePic is used only when no row is stored under trId; a stored row with
        // a null nativePic wins and leads to the url fallback.
        String path = local != null ? local.nativePic : nativePic;
        // Checking that the file exists lets a post whose local file was deleted fall back to its
        // uploaded url.
        if (StringUtil.isNotNull(path) && new File(path).exists()) {
            return "file://" + path;
        }
        // Returns "" rather than null when there is neither a usable file nor any url.
        return CommonUtil.isEmpty(picUrls) ? "" : picUrls.get(0);
    }
}
