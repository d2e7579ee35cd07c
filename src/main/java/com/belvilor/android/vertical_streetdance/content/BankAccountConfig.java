/*
 * Holds the withdrawal settings for one bankType. It gives the tip and error texts, the remaining
 * attempts, the allowed diamond range from minDrawAmount to maxDrawAmount, and the diamonds
 * available now.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 银行卡配置信息
 *
 */
public class BankAccountConfig extends DataContent{

	@Expose
	public String id;
	@Expose
	public String bankType;//银行类型
	@Expose
	public String cashTips;//提现信息
	@Expose
	public String errorTips;//错误原因
	/**
	 * This is a String, not an int, so any count has to be parsed before arithmetic.
	 */
	@Expose
	public String remainTimes;//剩余提现次数
	@Expose
	public int maxDrawAmount;//可提现的最高钻石数量
	@Expose
	public int minDrawAmount;//提现钻石数最低值
	@Expose
	public int availableWadiamond;//可提现钻石数
	
	/**
	 * This field starts as true. When the JSON omits it, Gson keeps that value because it creates
	 * the object through the implicit no-arg constructor.
	 */
	@Expose
	public boolean isCash = true;
}
