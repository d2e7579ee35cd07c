/*
 * Base list adapter whose rows are AbstractCard views. Subclasses say how many card types exist,
 * which type each position has and how to build a card, and getView reuses or creates the card and
 * fills it with the item. It also carries the playback and search context (album CID, video WID,
 * query) that callers set and that cards or subclasses can read.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;

public abstract class AbsCardAdapter<T> extends AbsListAdapter<T>{

	/**
	 * Tag passed in at construction and kept for subclasses; nothing in this class reads it.
	 */
	protected String mRefer;

	/** 当前播放的视频所属专辑CID. */
	protected String mReferCid;
	/** 当前播放的视频WID. */
	protected String mReferWid;
	/** 搜索或者话题时的显示. */
	protected String mQuery;

	public AbsCardAdapter(Context context, String refer) {
		super(context);
		mRefer = refer;
	}

	/**
	 * 设置当前播放的视频所属专辑CID.
	 * 
	 * @param referCid
	 */
	public void setReferCid(String referCid) {
		mReferCid = referCid;
	}

	/**
	 * 设置查询内容，话题名字.
	 * 
	 * @param query
	 */
	public void setQuery(String query) {
		mQuery = query;
	}

	/**
	 * 设置当前播放的视频WID.
	 * 
	 * @param referWid
	 */
	public void setReferWid(String referWid) {
		this.mReferWid = referWid;
	}

	/**
	 * 返回专辑CID.
	 * 
	 * @return
	 */
	public String getReferCid() {
		return mReferCid;
	}

	/**
	 * 返回视频WID.
	 * 
	 * @return
	 */
	public String getReferWid() {
		return mReferWid;
	}

	/**
	 * 返回搜索名称或话题.
	 * 
	 * @return
	 */
	public String getQuery() {
		return mQuery;
	}

	/**
	 * 卡片的UI类型数目，用于列表复用.
	 * 
	 * @return
	 */
	public abstract int getCardTypeCount();

	/**
	 * 卡片的UI类型，用于列表复用.
	 * 
	 * @param position
	 * @return
	 */
	public abstract int getItemCardType(int position);

	/**
	 * 创建一个卡片布局.
	 * 
	 * @param parent
	 * @param position
	 * @param type
	 * @return
	 */
	public abstract AbstractCard<T> onCreateItemCard(ViewGroup parent, int position, int type);

	/**
	 * ListView sizes its recycle pool from this value, so getItemCardType must return a number
	 * from 0 to getCardTypeCount() - 1 for every position.
	 */
	@Override
	public int getViewTypeCount() {
		return getCardTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return getItemCardType(position);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getList().get(position);
		int type = getItemViewType(position);
		AbstractCard<T> cardView;
		if (convertView == null) {
			cardView = onCreateItemCard(parent, position, type);
			cardView.setCardContent(item, position, parent);
		} else {
			// ListView recycles a view only into a position of the same view type, so a recycled
			// view here is a card that onCreateItemCard built earlier. Both branches then bind the
			// current item, position and parent to it.
			cardView = (AbstractCard<T>) convertView;
			cardView.setCardContent(item, position, parent);
		}

		return cardView;
	}
}
