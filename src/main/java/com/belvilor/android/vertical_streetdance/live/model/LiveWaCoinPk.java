/*
 * Carries the state of a PK between the current anchor and an opponent. pkStatus takes the PK_
 * phase values and nextStatus the NEXT_PK_ values.
 */
package com.belvilor.android.vertical_streetdance.live.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Anchor;

import java.io.Serializable;

public class LiveWaCoinPk implements Serializable {

	public static final int PK_PREPARED = 0; // 0-准备阶段
	public static final int PK_IN = 1; // 1-PK阶段
	public static final int PK_RESULT = 2; // 2-pk结果

	public static final int NEXT_PK_NO_START = 0;
	public static final int NEXT_PK_NO_MATCH = 4;
	public static final int NEXT_PK_START = 1; // nextStatus-1-匹配下一场
	public static final int NEXT_PK_SIGNED = 2; // nextStatus-2-主播已报名
	public static final int NEXT_PK_HAS_MATCHED = 3; // nextStatus-3-已匹配

	/**
	 * Sentinel lying outside both value sets above; fields missing from the JSON get 0, not this
	 * value.
	 */
	public static final int STATUS_INVALID = -1;

	@Expose
	public Anchor pkAnchor;
	@Expose
	public Anchor curAnchor;
	/**
	 * A missing JSON value leaves this at 0, which equals PK_PREPARED, not STATUS_INVALID.
	 */
	@Expose
	public int pkStatus;
	/**下次pk的状态nextStatus*/
	@Expose
	public int nextStatus;
	/**pk开始倒计时*/
	@Expose
	public int leftSecond;
	@Expose
	public String pkId;
	@Expose
	public String pkRuleUrl;
}
