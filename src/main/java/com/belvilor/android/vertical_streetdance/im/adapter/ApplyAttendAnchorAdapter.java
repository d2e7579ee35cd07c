/*
 * Backs a list of follow applications for anchors. Each row is an ApplyAttendAnchorView that
 * receives this adapter, its position and the refer. Rows can call back into removeItem to drop an
 * entry. When the last entry goes, the owning ApplyAttendView is told to show its empty state
 * before the list refreshes.
 */
package com.belvilor.android.vertical_streetdance.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.view.ApplyAttendAnchorView;
import com.belvilor.android.vertical_streetdance.im.view.ApplyAttendView;
import com.belvilor.android.vertical_streetdance.live.content.ApplyAttendAnchor;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

/**
 * @ClassName: ApplyAttendAnchorAdapter
 * @Description: 申请关注主播列表
 */
public class ApplyAttendAnchorAdapter extends AbsListAdapter<ApplyAttendAnchor.ApplyAttendAnchorContent> {

	private String mRefer;
	private UserInfo mUserInfo;
	private ApplyAttendView mView;
	
	public ApplyAttendAnchorAdapter(ApplyAttendView view, Context context, String refer) {
		super(context);
		mRefer = refer;
		mView = view;
		// The current user is read once here and handed to every row view created afterwards.
		mUserInfo = Session.getInstance().getCurUserInfo();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApplyAttendAnchorView applyAttendAnchorView;
		if(convertView == null){
			applyAttendAnchorView = new ApplyAttendAnchorView(mContext, mUserInfo);
			// Because a root is given, inflate attaches the layout to the row view and returns
			// that same view, so convertView is the row view and carries itself as its tag for
			// reuse.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.apply_attend_anchor_view, applyAttendAnchorView);
			applyAttendAnchorView.initView(convertView);
			convertView.setTag(applyAttendAnchorView);
		}else{
			applyAttendAnchorView = (ApplyAttendAnchorView)convertView.getTag();
		}
		ApplyAttendAnchor.ApplyAttendAnchorContent entity = getList().get(position);
		applyAttendAnchorView.setData(this, position, entity, mRefer);
		return convertView;
	}

	public void removeItem(int position) {
		// Empty lists and out-of-range positions are ignored. For example, with 3 items, position
		// 3 returns without any change or refresh.
		if (CommonUtil.isEmpty(getList()) || getList().size() <= position) {
			return;
		}
		getList().remove(position);
		if (CommonUtil.isEmpty(getList())){
			if (mView != null){
				mView.showEmptyStatus();
			}
		}
		notifyDataSetChanged();
	}

}
