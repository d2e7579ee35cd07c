/*
 * Gson page of user messages: lastPos plus a list of UserMsg entries, with string flag constants
 * kept alongside.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class UserMsgContent extends DataContent{
	
	public static final String FLAG_RENAMEQUDAN_MSG = "renameQudan";
	public static final String FLAG_DIAMOND_MSG = "diamond";
	public static final String FLAG_CASH_MSG = "cash";
	public static final String FLAG_REPLY_MSG = "opinion_r";
	public static final String FLAG_REDIRECT_URL = "redirect";
	public static final String FLAG_CHECK_USER = "userCheck";
	public static final String FLAG_INCOME = "userIncome";

	/**
	 * One message. Every field is a string except memberComment, a nested CommentContent.Opinion.
	 * As a non-static inner class, each instance is tied to an enclosing UserMsgContent.
	 */
	public class UserMsg{
		@Expose
		public String id;
		@Expose
		public String created;
		@Expose
		public String content;
		@Expose
		public String cid;
		@Expose
		public String sId;
		@Expose
		public String action;
		@Expose
		public String sType;
		@Expose
		public String title;
		@Expose
		public String clickText;
		@Expose
		public String sTitle;
		@Expose
		public CommentContent.Opinion memberComment;
	}
	
	/**
	 * Named lastPos in camelCase, unlike last_pos in the other content classes, so the JSON key it
	 * reads differs.
	 */
	@Expose
	public int lastPos;
	@Expose
	public List<UserMsg> data;
}
