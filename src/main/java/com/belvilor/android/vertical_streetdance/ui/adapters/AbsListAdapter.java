/*
 * Generic adapter base that holds rows of type T in mList and leaves getView to subclasses. The
 * mutators change the list in place and never call notifyDataSetChanged, so callers must refresh
 * the view after using them.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: keeps the rows in a list that callers set, extend and clear, and
 * the list view that shows them.
 */
public abstract class AbsListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mList;
	protected AbsListView mView;

	public AbsListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<T>();
	}

	public List<T> getList() {
		return mList;
	}

	/**
	 * Shows the given rows; a null list is taken as empty.
	 */
	public void setList(List<T> list) {
		// The list passed in is kept, not copied, so later changes the caller makes to it show up
		// in the adapter.
		mList = list == null ? new ArrayList<T>() : list;
	}

	public void add(int position, T item) {
		// An index outside 0 to size throws IndexOutOfBoundsException.
		mList.add(position, item);
	}

	public void addAll(List<T> list) {
		if (list != null) {
			mList.addAll(list);
		}
	}

	public void addAll(int position, List<T> list) {
		if (list != null) {
			mList.addAll(position, list);
		}
	}

	public void clean() {
		mList.clear();
	}

	public void setAbsView(AbsListView view) {
		mView = view;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids shift when rows are inserted above.
		return position;
	}
}
