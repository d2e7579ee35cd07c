package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.widget.ListAdapter;

/**
 * 包含子列表的适配器.
 */
public abstract class ExpandableAdapter {

	/**
	 * Shared key for marking expandable content; its readers are outside this class.
	 */
	public final static String EXPANDABLE_KEY = "expandable_key";
	
	private boolean expandable = true;

	/**
	 * 返回每个Item的子Adapter.
	 * 
	 * @param pos
	 * @return
	 */
	public abstract ListAdapter getChildAdapter(int pos);

	/**
	 * 是否有子Adapter.
	 * 
	 * @param pos
	 * @return
	 */
	public abstract boolean hasExpandableChild(int pos);

	/**
	 * 返回组列表Adapter.
	 * 
	 * @return
	 */
	public abstract ListAdapter getGroupListAdapter();
	
	/**
	 * 有子Adapter并且可展开
	 * @param pos
	 * @return
	 */
	public boolean hasChild(int pos) {
		// Returns false for every position while expanding is switched off, even if a child
		// adapter exists.
		return expandable ? hasExpandableChild(pos) : false;
	}
	
	/**
	 * 设置组是否可以展开收缩.
	 * @param exp
	 */
	public void setExpandable(boolean exp) {
		this.expandable = exp;
	}
}
