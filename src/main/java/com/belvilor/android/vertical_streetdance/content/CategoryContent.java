/*
 * Holds the user's category list reply. It also defines the fixed cid and name constants for
 * built-in tabs. getCategoryByType builds a fixed, non-editable Category for a given cid, and
 * picks its display name from those constants.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Category;

import java.util.List;

public class CategoryContent extends DataContent{
	
	/**
	 * The flag here is named res, not success as in most sibling replies, so the JSON key must be
	 * res.
	 */
	@Expose
	public boolean res;
	@Expose
	public List<Category> userCateList;

	public static final String TOPIC_CATEGORY_CID = "1";
	public static final String TOPIC_CATEGORY_NAME = "频道";

	public static final String RECOMM_CATEGORY_CID = "2";
	public static final String RECOMM_CATEGORY_NAME = "推荐";
	public static final String LIKE_CATEGORY_CID = "3";
	public static final String LIKE_CATEGORY_NAME = "关注";

	/**
	 * @Description: 获取趣点偏题卡需要的专用类目
	 */
	public static final String HOT_CATEGORY_CID = "4";
	/**
	 * The display name here is the same as LIVE_CATEGORY_NAME, so cids 4 and 5 look alike on
	 * screen and differ only by cid.
	 */
	public static final String HOT_CATEGORY_NAME = "热门";		// 显示“热门”动态

	public static final String LIVE_CATEGORY_CID = "5";
	public static final String LIVE_CATEGORY_NAME = "热门";		// 显示“热门”直播

	/**
	 * snap has no branch in getCategoryByType, so it gets the generic TOPIC_CATEGORY_NAME.
	 */
	public static final String CATEGORY_SNAP_CID = "snap";

	public static final String LIVE_DRAFT_CATEGORY_CID = "livedraft";
	public static final String LIVE_DRAFT_CATEGORY_NAME = "新秀";

	public static final String CATEGORY_TAB_CAIPIAO = "caipiao";//彩票频道
	public static final String CAIPIAO_CATEGORY_NAME = "彩票";
	
	/**
	 * This builds a new Category each time and is never cached. The cid is stored as given, fav is
	 * 1, and the name comes from the branch chain below. For example, getCategoryByType("5") gives
	 * the LIVE_CATEGORY_NAME entry, and "snap" gives TOPIC_CATEGORY_NAME.
	 */
	public static Category getCategoryByType(String cid) {
		Category c = new Category();
		c.cid = cid;
		c.fav = 1;
		// Each branch calls equals on the constant, so a null cid never throws. It falls through
		// to the else branch with a null cid.
		if (LIKE_CATEGORY_CID.equals(cid)) {
			c.name = LIKE_CATEGORY_NAME;
		} else if (RECOMM_CATEGORY_CID.equals(cid)) {
			c.name = RECOMM_CATEGORY_NAME;
		} else if (HOT_CATEGORY_CID.equals(cid)) {
			c.name = HOT_CATEGORY_NAME;
		} else if (LIVE_CATEGORY_CID.equals(cid)) {
			c.name = LIVE_CATEGORY_NAME;
		} else if (CATEGORY_TAB_CAIPIAO.equals(cid)) {
			c.name = CAIPIAO_CATEGORY_NAME;
		} else if(LIVE_DRAFT_CATEGORY_CID.equals(cid)){
			c.name = LIVE_DRAFT_CATEGORY_NAME;
		}else {
			c.name = TOPIC_CATEGORY_NAME;
		}
		// Built-in tabs are marked non-editable, and their init_line is reset to 0.
		c.isEditable = false;
		c.init_line = 0;
		return c;
	}
	
}
