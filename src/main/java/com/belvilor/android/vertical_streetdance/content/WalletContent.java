/*
 * Gson wallet balance result: income and pay amounts of wacoin and wadiamond, a ticket count, an
 * exchange int and a list of diamond exchange-rate entries.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

/**
 * 钱包余额页面
 */
public class WalletContent extends DataContent{
    
    @Expose
    public long incomeWacoin;
    @Expose
    public boolean success;
    @Expose
    public String msg;
    @Expose
    public int exchange;
    @Expose
    public long payWacoin;
    @Expose
    public int ticketNum;
    @Expose
    public int payWadiamond;
    @Expose
    public long incomeWadiamond;
    @Expose
    public List<WaDiamondExchangeRate> incomeExchangePay;
    
    /**
     * One element of incomeExchangePay, holding int min and max values and a float ratio as sent.
     */
    public class WaDiamondExchangeRate {
        @Expose
        public int min;
        @Expose
        public float ratio;
        @Expose
        public int max;
    }
}
