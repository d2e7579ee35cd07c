/*
 * Gson-mapped service configuration: a bag of flags, counts and strings, plus a nested Cnts block.
 * Other code reads all of it as plain public fields.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class ServiceConfigContent extends DataContent{

	/**
	 * Nested block of five int counters and one picAddress string, filled from the cnts object. As
	 * a non-static inner class, each instance belongs to an enclosing ServiceConfigContent.
	 */
	public class Cnts{
		@Expose
		public int trendsCnt;
		@Expose
		public int trendsMsgCnt;
		@Expose
		public int likedQudanCnt;
        @Expose
        public int likeTopicCnt;
		@Expose
		public int updateFlowCnt;
		@Expose
		public String picAddress;
	}

	@Expose	
	public Cnts cnts;
	/**
	 * Stays null, not an empty array, when the key is missing from the JSON.
	 */
	@Expose
	public String[] rootTopics;
	@Expose
	public boolean with_top_comment;
	/**
	 * Initialised to true, so when Gson builds the object through its no-arg constructor and the
	 * key is absent, the flag stays on rather than false.
	 */
	@Expose
	public boolean activate_wadiamond_2_wacoin_exchange = true;
	@Expose
	public String reward_url;
	@Expose
	public long play_probesize;
	@Expose
	public String local_play_first;
	@Expose
	public boolean guest_pay_enable;
	@Expose
	public int pull_hour;
	@Expose
	public String reward_title;
	@Expose
	public String fallPage;
	@Expose
	public long wacoin_send_pause;
	@Expose
	public String share_url;
	@Expose
	public boolean record_hardware_encode;
	@Expose
	public boolean live_guest_chat_on;
	/**
	 * Defaults to 1 instead of 0 when the key is absent, by the same initializer rule.
	 */
	@Expose
	public int pre_video_live_ad_continuous_enabled = 1;
	@Expose
	public String wifi_play_resolution;
	@Expose
	public boolean talent_income;
	@Expose
	public int play_layer_number;
	/**
	 * Like activate_wadiamond_2_wacoin_exchange and show_live_tab, this defaults to true. Every
	 * other boolean in this class is false when its key is absent.
	 */
	@Expose
	public boolean show_pre_video = true;

	@Expose
	public int comment_opinion_count;
    @Expose
    public boolean signed_center_open;
    @Expose
    public boolean show_live_tab = true;
    @Expose
    public boolean downloadble;
    @Expose
    public boolean send_im_need_each_focus;
    @Expose
    public int record_max;
    @Expose
    public int record_min;
    @Expose
    public int no_focus_show_hand_second_interval;
    @Expose
    public boolean show_create_snap_tip;
}
