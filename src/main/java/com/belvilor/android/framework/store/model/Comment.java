/*
 * Holds one comment record that Gson fills, with the praise count and state, the floor position
 * and the author fields.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 评论 model.
 */
public class Comment implements Serializable {
    @Expose
    public String cid;
    @Expose
    public String createTime;
    @Expose
    public String id;
    @Expose
    public String imgUrl;
    @Expose
    public String thumbImgUrl;
    @Expose
    public String sourceId;
    @Expose
    public String type;
    @Expose
    public String uid;
    @Expose
    public String pic;
    @Expose
    public int praiseCount;
    @Expose
    public boolean isPraise;
    @Expose
    public String content;
    @Expose
    public String nickName;
    @Expose
    public boolean isValid;
    @Expose
    public String building;
    @Expose
    public int floor;
    @Expose
    public int level;
    @Expose
    public String qudianId;
    /**
     * This is the same serialVersionUID as the sibling models. Changing it breaks reading Comment
     * objects that were serialized earlier.
     */
    private static final long serialVersionUID = -1227939717518142102L;

}
