/*
 * Base RecyclerView adapter that keeps its items in one list and lets subclasses supply the row
 * view and its holder for each view type. onCreateViewHolder inflates the view, wraps it in a
 * holder and attaches the click listener set on the adapter. The add methods and clean change the
 * list without notifying, while addAll announces the inserted range.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsRecyclerAdapter<T> extends RecyclerView.Adapter<AbsRecyclerViewHolder>{

	protected List<T> mList  = new ArrayList<T>();
	protected AbsRecyclerViewHolder.OnItemClickListener mListener;

	protected Context mContext;
	protected String mRefer;
	protected RecyclerView mListView;

	public AbsRecyclerAdapter(Context context, String refer) {
		mContext = context;
		mRefer = refer;
		mList = new ArrayList<T>();
	}

	/**
	 * With a non-empty list, the adapter adopts the caller's list itself, later add calls
	 * change that list, and the whole data set is announced as changed. With an empty or null
	 * list, the old items are cleared and nothing is announced.
	 */
	public void setList(List<T> list) {
		if (mList != null) {
			mList.clear();
		}

		if (!CommonUtil.isEmpty(list)) {
			mList = list;
			notifyDataSetChanged();
		}
	}

	public List<T> getList() {
		return mList;
	}

	/**
	 * Null items are skipped. Neither add overload notifies the RecyclerView, so the caller must
	 * trigger a refresh.
	 */
	public void add(T t) {
		if (null != t) {
			mList.add(t);
		}
	}

	public void add(int location, T t) {
		if (null != t) {
			mList.add(location, t);
		}
	}
	public void addAll(List<? extends T> list) {
		if (!CommonUtil.isEmpty(list)) {
			// The old size is read before appending, so with 5 items and 3 new ones the inserted
			// range starts at 5 with count 3.
			int lastIndex = getList().size();
			mList.addAll(list);
			notifyItemRangeInserted(lastIndex, list.size());
		}
	}

	public void clean() {
		if (0 != getItemCount()) {
			mList.clear();
		}
	}

	@Override
	public AbsRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflateView(parent, viewType);
		AbsRecyclerViewHolder viewHolder = getViewHolder(v, viewType);
		// The listener is copied into each holder when the holder is made, so
		// setOnItemClickListener should be called before rows are created; holders built earlier
		// keep the listener they got.
		viewHolder.setOnItemClickListener(mListener);
		return viewHolder;
	}

	protected abstract View inflateView(ViewGroup parent, int viewType);
	protected abstract AbsRecyclerViewHolder getViewHolder(View view, int viewType);

	@Override
	public int getItemCount() {
		return mList == null ? 0 : mList.size();
	}

	public void setOnItemClickListener(AbsRecyclerViewHolder.OnItemClickListener listener) {
		mListener = listener;
	}
}
