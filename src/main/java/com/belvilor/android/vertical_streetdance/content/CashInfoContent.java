/*
 * Holds the data for the diamond cash-out screen: the available and exchanged amounts, the bound
 * real name, tips, a success flag and message, one BankAccountConfig per bank type, and the bound
 * BankAccount list.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

/**
 * 钻石提现主页面需要的信息
 *
 */
public class CashInfoContent extends DataContent {

	@Expose
	public int availableAmount;//可兑换的金额
	@Expose
	public int exchange;//已兑换的钻石数
	@Expose
	public String realName;//绑定的开户名
	@Expose
	public String tips;
	@Expose
	public boolean success;
	@Expose
	public String msg;
	@Expose
	public List<BankAccountConfig> configs;
	@Expose
	public List<BankAccount> bankAccounts;
}
