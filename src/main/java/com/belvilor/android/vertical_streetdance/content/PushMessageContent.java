/*
 * Model of a push message parsed from its payload: an int type, display text and images, routing
 * ids, an optional Snap and Friend. notifyVideo, pushSource and refer have no @Expose, so a Gson
 * that requires the annotation leaves them at their defaults.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Video;

import java.io.Serializable;

public class PushMessageContent extends DataContent implements Serializable {
	/**
	 * Fixed UID so stored or passed instances stay readable after compatible edits.
	 */
	private static final long serialVersionUID = -1227939717518142102L;
	
	/**
	 * Compared with the PUSH_* codes below.
	 */
	@Expose
	public int type;
	
	@Expose
	public String actionUrl;
	
	@Expose
	public String desc;
	
	@Expose
	public String title;
	
	@Expose
	public String ctag;
	
	@Expose
	public String pid;
	
	@Expose
	public Snap snap;
	
	@Expose
	public String wid;
	
	@Expose
	public String pushId;
	
	@Expose
	public String lsid;
	
	@Expose
	public String ts;
	
	@Expose
	public String actionId;

	@Expose
	public String imageUrl;

	@Expose
	public String bigImageUrl;

    @Expose
    public String dataId;

    @Expose
    public String anchorId;

    @Expose
    public String brokerId;

    @Expose
    public Friend friend;

	public Video notifyVideo;

	public int pushSource;

	public String refer;

	/**
	 * Type codes run from 0 to 21 with gaps: 10, 16, 19 and 20 have no constant, so a type with
	 * one of those values matches none of them.
	 */
	public static final int PUSH_TEXT = 0; 
	public static final int PUSH_VIDEO = 1; 
	public static final int PUSH_ACTION = 2; 
	public static final int PUSH_PGC_MSG = 3; 
	public static final int PUSH_LIVE_MSG = 4;
	public static final int PUSH_FORE_LIVE_MSG = 5;
	public static final int PUSH_LIVE_VIDEO_MSG = 6;
	public static final int PUSH_TOPIC_LIVE_MSG = 7;
    public static final int PUSH_AGENT_COST_OUT = 8;
    public static final int PUSH_AGENT_DIAMOND_OUT = 9;
    public static final int PUSH_DIAMOND_INCOME = 11;
    public static final int PUSH_GUARDIAN_SHIP = 12;
    public static final int PUSH_APPLY_FRIEND = 13;
    public static final int PUSH_ACCEPT_FRIEND = 14;
    public static final int PUSH_COMMENT_ME = 15;
    public static final int PUSH_SNAP= 17;
    public static final int PUSH_NEW_FANS = 18;
    public static final int PUSH_ARTICLE = 21;

    /**
     * Nested user record for the friend key; it is Serializable so a message holding one can still
     * be serialized.
     */
    public class Friend implements Serializable {

        @Expose
        public String uid;

        @Expose
        public String nickName;

        @Expose
        public String pinyin;

        @Expose
        public String picAddress;
    }
}
