/*
 * Supplies the tab lists: a fixed list of three built-in live categories, and the subscribed
 * categories read from the database.
 */
package com.belvilor.android.vertical_streetdance.utils;

import com.belvilor.android.framework.store.dao.CategoryDao;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.vertical_streetdance.content.CategoryContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页与直播页的分类标签
 */
public class CategoryHelper {

	/** 直播页固定三个标签：关注、热门、新秀 */
	public static List<Category> getLiveCategory() {
		// The order of the adds is the tab order. Each getCategoryByType result is added as is.
		List<Category> list = new ArrayList<Category>(3);
		list.add(CategoryContent.getCategoryByType(CategoryContent.LIKE_CATEGORY_CID));
		list.add(CategoryContent.getCategoryByType(CategoryContent.LIVE_CATEGORY_CID));
		list.add(CategoryContent.getCategoryByType(CategoryContent.LIVE_DRAFT_CATEGORY_CID));
		return list;
	}

	/** 首页标签：已订阅的分类 */
	public static List<Category> getFavCategory() {
		// Queried on each call; nothing is cached here.
		return DaoManager.getDao(CategoryDao.class).getFavCategoryList();
	}
}
