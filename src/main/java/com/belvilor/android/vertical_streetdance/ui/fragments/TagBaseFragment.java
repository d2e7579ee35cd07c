/*
 * A caller sets isNewSearch through setNewSearchTag. refreshData then clears mAdapter and asks the
 * subclass, through requestData, for a first page (load type 1), but only once the view exists.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.utils.AppAdGetListener;

public abstract class TagBaseFragment extends BaseAdFragment implements AppAdGetListener {

	protected HomeAdapter mAdapter;
	protected LoadStatusView mLoadStatusView;
	public boolean isNewSearch;

	public void setNewSearchTag(boolean isNewSearch) {
		this.isNewSearch = isNewSearch;
	}

	public abstract void requestData(int loadType);

	@Override
	public void refreshData() {
		if(null != mRootView && isNewSearch) {
			if(mAdapter != null) {
				mAdapter.clean();
				mAdapter.notifyDataSetChanged();
			}
			requestData(1);
		}
	}
}
