/*
 * Holds one live-stream host or viewer profile for Java serialization. Every instance field is
 * marked @Expose so Gson can fill it, including the nested badge list. Besides the data fields it
 * has only two role constants and a toString for logging. Nothing here checks values or links
 * fields to each other.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 直播主播
 */
public class Anchor implements Serializable {
    /**
     * Role strings kept beside the role field. Nothing in this class checks that role matches one
     * of them.
     */
    public final static String ROLE_OWNER = "Owner";
    public final static String ROLE_MEMBER = "Member";
    @Expose
    public int fansCount;
    @Expose
    public int focusCount;
    @Expose
    public String role;
    @Expose
    public String groupId;
    @Expose
    public String nickName;
    @Expose
    public String picAddress;
    @Expose
    public int roomId;
    @Expose
    public String uid;
    @Expose
    public long wacoin;
    @Expose
    public long outOfMyWacoin;//24小时内送出的金币
    @Expose
    public long outWacoin;
    @Expose
    public String autograph;//个性签名
    @Expose
    public boolean isAnchor;//true主播  false不是主播
    @Expose
    public boolean isFocus;//关注状态，已关注传True,未关注传False
    @Expose
    public boolean isFriend;
    @Expose
    public String gender; //性别
    @Expose
    public int age;//年龄
    @Expose
    public String ctag;//关注来源
    @Expose
    public String recReason;
    @Expose
    public int num;
    @Expose
    public boolean isGuest;
    @Expose
    public int outWadiamond;  //花出去的钻石
    @Expose
    public int payWadiamond;//一段时间内消费多少钻石
    @Expose
    public boolean isForbid; //true被禁言, false 没被禁言
    @Expose
    public int wadiamond;
    @Expose
    public int starLevel;//1100  1110  1111
    @Expose
    public int level;
    @Expose
    public boolean isContinue;//是否连续直播
    @Expose
    public long registerTime; //注册时间
    @Expose
    public String anchorTag; //主播等级标签
    @Expose
    public String city;
    @Expose
    public List<Badge> disBigBadges;
    @Expose
    public int verify;
    @Expose
    public String verifyDesc;
    /**
     * This value matches the serialVersionUID of the other models in this package. Serialized
     * forms are checked only within each class, so sharing it does no harm.
     */
    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * Prints only a subset of the fields. level, wadiamond, city, verify, isFriend, num, badges
     * and several others are left out, so don't rely on it for full dumps. Some labels differ from
     * field names: isAnchor prints as anchor and isFocus as is_focus. String fields such as role,
     * gender and ctag are not quoted.
     */
    @Override
    public String toString() {
        return "Anchor{" +
                "fans=" + fansCount +
                ", focus=" + focusCount +
                ", role=" + role +
                ", groupId='" + groupId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", picAddress='" + picAddress + '\'' +
                ", roomId=" + roomId +
                ", uid='" + uid + '\'' +
                ", wacoin=" + wacoin +
                ", outOfMyWacoin = " + outOfMyWacoin +
                ", outWacoin=" + outWacoin +
                ", autograph='" + autograph + '\'' +
                ", anchor=" + isAnchor +
                ", is_focus=" + isFocus +
                ", gender=" + gender +
                ", age=" + age +
                ", ctag=" + ctag +
                ", recReason=" + recReason +
                ", outWadiamond=" + outWadiamond +
                ", starLevel="+ starLevel+
                ", registerTime="+registerTime+
                ", anchorTag="+anchorTag+
                '}';
    }
}
