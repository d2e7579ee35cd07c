/*
 * Gson result of a user request: message, success, isRegister, isCompelBindMobile, a last_pos int
 * and the UserInfo object, which is null when absent.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.UserInfo;

public class UserInfoContent extends DataContent{
	
	@Expose
	public String msg;
	@Expose
	public int last_pos;
	@Expose
	public boolean isRegister;
	@Expose
	public boolean success;
	/**是否强制绑定手机号*/
	@Expose
	public boolean isCompelBindMobile;
	
	@Expose
	public UserInfo user;
}
