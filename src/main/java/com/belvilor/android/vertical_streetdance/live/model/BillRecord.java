/*
 * Holds one bill entry as read by Gson: its time, amount, status and type, plus recharge and
 * income details and display text. billType holds one of the BILL_ values and rechargeType one of
 * the RECHARGE_ values.
 */
package com.belvilor.android.vertical_streetdance.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BillRecord implements Serializable {

	/**
	 * Values for billType, covering recharge, cash withdrawal and income.
	 */
	public static final String BILL_INCOME = "income";
	public static final String BILL_CASH = "cash";
	public static final String BILL_RECHARGE = "recharge";
	

	public static final String RECHARGE_DIAMOND = "wadiamond";
	public static final String RECHARGE_WACOIN = "wacoin";
	
	@Expose
	public long billTime;
	@Expose
	public int billMoney;
	@Expose
	public String billStatus;
	/**账单类型：充值 recharge 、提现 cash、收益 income*/
	@Expose
	public String billType;
	@Expose
	public long billCount;
	
	@Expose
	public String sales;
	/**充值类型的名称*/
	@Expose
	public String incomeName;
	/**充值的类型 wadiamond 或 wacoin*/
	@Expose
	public String rechargeType;
	@Expose
	public int saleCount;
	
	@Expose
	public String clickShow;
	
	/**收益的类型*/
	@Expose
	public String incomeType;
	/**展示信息 */
	@Expose
	public String showInfo;
	
	@Expose
	public String id;
}
