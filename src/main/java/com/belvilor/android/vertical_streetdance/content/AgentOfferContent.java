/*
 * Holds a broker-offer reply. It gives the broker count and its diamond figures, the list of
 * brokers already set up, the remaining slots, a renewal flag and remarks. Each value is a public
 * @Expose field with no behaviour.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;

import java.util.List;

public class AgentOfferContent extends DataContent{
    @Expose
    public boolean success;
    @Expose
    public int brokerCount;//经纪人数量
    @Expose
    public int consume;//消费钻石
    @Expose
    public int exchange;//兑换钻石
    @Expose
    public int min;//最低标准
    @Expose
    public List<Anchor> brokers;//所建立的经纪人信息
    @Expose
    public int surplus;//经纪人剩余名额
    @Expose
    public boolean renewals;//是否有续费操作
    @Expose
    public String remarks;//说明
    /**
     * This is the paging position as the server sends it, under the snake_case key last_pos, which
     * BillContent and CardContent also use.
     */
    @Expose
    public int last_pos;
}
