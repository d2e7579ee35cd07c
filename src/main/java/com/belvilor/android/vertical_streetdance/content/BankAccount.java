/*
 * Holds one bound withdrawal account: its id, bankType, bank name, card number and real name, plus
 * the success flag and message of the call that returned it.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 银行卡信息
 *
 */
public class BankAccount extends DataContent {

	/**
	 * These are the two known bankType strings. Both are static but not final.
	 */
	public static String TYPE_UNIN_PAY = "union";
	public static String TYPE_ALIPAY = "alipay";
	
	@Expose
	public String id;
	@Expose
	public String bankType;
	@Expose
	public String bankName;
	@Expose
	public String cardNo;
	@Expose
	public String msg;
	@Expose
	public String realName;
	@Expose
	public boolean success;

}
