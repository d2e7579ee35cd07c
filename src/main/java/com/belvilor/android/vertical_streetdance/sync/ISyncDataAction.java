/*
 * Message codes that sync actions post to a Handler to report each upload outcome, plus the
 * doAction entry point that implementers start from. Topic and history use distinct codes so that
 * one Handler can tell the two apart.
 */
package com.belvilor.android.vertical_streetdance.sync;

public interface ISyncDataAction {

	// 登录后同步数据结果
	public static final int SYNC_USER_DATA_SUCCESS = 98;
	public static final int SYNC_USER_DATA_FAIL = 99;
	// 上传本地收藏的视频返回的结果
	public static final int UPLOAD_LOCAL_WID_SUCCESS = 128;
	public static final int UPLOAD_LOCAL_WID_FAIL = 129;

	// 上传话题没有数据
	public static final int TOPIC_SYNC_NO = 7;
	// 上传观看记录没有数据
	public static final int HISTORY_SYNC_NO = 8;
	// 上传话题成功
	public static final int TOPIC_SYNC_SUCCESS = 1;
	// 上传话题失败
	public static final int TOPIC_SYNC_FAIL = 4;
	// 上传观看记录成功
	public static final int HISTORY_SYNC_SUCCESS = 2;
	// 上传观看记录失败
	public static final int HISTORY_SYNC_FAIL = 5;
	
	// 同步本地数据结果
	public static final int SYNC_DATA_SUCCESS = 80;
	
	/**
	 * Starts the action; any result arrives later as a message carrying one of the codes above.
	 */
	void doAction();
}
