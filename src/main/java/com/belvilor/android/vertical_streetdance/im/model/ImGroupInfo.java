/*
 * Serializable record of one IM group whose fields are all marked with Gson's @Expose. The
 * constructor sets only groupId, so the strings start null, userNum and endTime start at zero, and
 * join and forbid start false until they are filled in.
 */
package com.belvilor.android.vertical_streetdance.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ImGroupInfo implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public String groupId;
    @Expose
    public String groupName;
    @Expose
    public String ownerId;
    @Expose
    public String pic;
    @Expose
    public int userNum;
    @Expose
    public long endTime;
    @Expose
    public boolean join;
    /**
     * 是否禁言
     */
    @Expose
    public boolean forbid;
    /**
     * 禁言提示
     */
    @Expose
    public String forbidMsg;

    public ImGroupInfo(String groupId) {
        this.groupId = groupId;
    }
}
