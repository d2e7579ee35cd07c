/*
 * Registration lookup response: success with cause and msg, the agentNum, qq and poster strings,
 * and a Detail record of profile fields.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.io.Serializable;

public class RegisterOldInfoContent extends DataContent {

	@Expose
	public boolean success;

	@Expose
	public String cause;

	@Expose
	public String msg;

	@Expose
	public String agentNum;

	@Expose
	public String qq;

	@Expose
	public String poster;

	@Expose
	public Detail detail;

	/**
	 * fans, focus and lastupdatetime are longs, while createdtime is a String, so the two time
	 * fields need different handling.
	 */
	public class Detail implements Serializable {

		@Expose
		public long fans;

		@Expose
		public long focus;

		@Expose
		public String createdtime;

		@Expose
		public String gender;

		@Expose
		public long lastupdatetime;

		@Expose
		public String groupid;

		@Expose
		public String ids;

		/**
		 * opus0 and opus1, like pic0 to pic2, are fixed slots rather than lists.
		 */
		@Expose
		public String opus0;

		@Expose
		public String opus1;

		@Expose
		public String realname;

		@Expose
		public String phone;

		@Expose
		public String autograph;

		@Expose
		public String topic;

		@Expose
		public String roomId;

		@Expose
		public String pic0;

		@Expose
		public String pic1;

		@Expose
		public String pic2;

		@Expose
		public String uid;
		
		@Expose
		public String cardid;
	}
}
