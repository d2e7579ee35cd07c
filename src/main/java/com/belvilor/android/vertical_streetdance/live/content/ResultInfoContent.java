/*
 * Withdrawal password response read by Gson: result flag, bank and amount data, levels, statuses
 * and an IM user record.
 */
package com.belvilor.android.vertical_streetdance.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;

/**
 * 提现密码
 *
 */
public class ResultInfoContent extends DataContent {

	@Expose
	public boolean success;

	@Expose
	public String before;
	@Expose
	public String bankId;
	@Expose
	public int availableAmount;
	@Expose
	public int level;
	@Expose
	public String msg;
	@Expose
	public int status;
	//用来判断绑定+提现（付款用户需要+0，其他为1），修改(0为提现1为修改)
	@Expose
	public int nextStatus;
	/**
	 * Nested IM user info carried along with the result.
	 */
	@Expose
	public ImExtUserInfo imMsg;
}
