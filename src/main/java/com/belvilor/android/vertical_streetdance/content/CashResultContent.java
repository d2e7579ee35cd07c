/*
 * Holds a withdrawal reply: the amount, the diamonds applied and the taxes, the remaining
 * available amount, the target account's type, name and card number, and the tips, success flag
 * and message.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 该对象表示提现时返回的信息
 *
 */
public class CashResultContent extends DataContent{

	@Expose
	public int amount;
	@Expose
	public int applyWadiamond;
	@Expose
	public int availableAmount;
	@Expose
	public int taxes;
	@Expose
	public String bankType;
	@Expose
	public String tips;
	@Expose
	public boolean success;
	@Expose
	public String msg;
	@Expose
	public String bankName;
	@Expose
	public String cardNo;
}
