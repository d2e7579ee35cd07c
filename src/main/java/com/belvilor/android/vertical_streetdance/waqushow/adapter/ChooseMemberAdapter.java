/*
 * Shows each Anchor in the list as a row with avatar, nickname, level and a flag that is visible
 * only for the "Owner" role. Row views are reused through a holder kept in the view's tag. Tapping
 * the avatar opens the personal center for that row's anchor, passing along the refer string given
 * at construction.
 */
package com.belvilor.android.vertical_streetdance.waqushow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;
import de.hdodenhof.circleimageview.CircleImageView;

public class ChooseMemberAdapter extends AbsListAdapter<Anchor> {

	/**
	 * Passed unchanged to PersonalCenterActivity.invoke on every avatar tap.
	 */
	private String mRefer;
	
	public ChooseMemberAdapter(Context context, String refer) {
		super(context);
		this.mRefer = refer;
	}

	@Override
	public View getView(int pos, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// A null view means there is no recycled row, so one is inflated and its child views are
		// cached in a holder stored as the tag, letting later binds skip findViewById.
		if (view == null) {
			holder			= new ViewHolder();
			view			= mInflater.inflate(R.layout.list_item_choose_member, null);
			holder.mMemberPicIv		= (CircleImageView) view.findViewById(R.id.iv_user_pic);
			holder.mMemberNameTv	= (TextView) view.findViewById(R.id.tv_member_name);
			holder.mMemberLevelTv	= (TextView) view.findViewById(R.id.tv_member_level);
			holder.mAnchorFlagTv	= (TextView) view.findViewById(R.id.tv_anchor_flag);
			view.setTag(holder);
		}else{
			holder	= (ViewHolder) view.getTag();
		}
		
		final Anchor anchor = getList().get(pos);
		// A null entry still gets a row, but only the owner flag is hidden, so the name, level and
		// picture keep whatever the recycled view last showed.
		if(anchor != null){
			if("Owner".equals(anchor.role)){
				holder.mAnchorFlagTv.setVisibility(View.VISIBLE);
			}else{
				holder.mAnchorFlagTv.setVisibility(View.GONE);
			}
			ImageLoaderUtil.loadImage(anchor.picAddress, holder.mMemberPicIv, R.drawable.ic_me_user);
			holder.mMemberNameTv.setText(anchor.nickName);
			// Levels of zero or below are shown as level one, e.g. a level of 0 or -3 displays
			// "Lv.1".
			holder.mMemberLevelTv.setText(String.format("Lv.%1$s", anchor.level <= 0 ? 1 : anchor.level));
		}else{
			holder.mAnchorFlagTv.setVisibility(View.GONE);
		}
		// The listener is replaced on every bind so that a recycled avatar opens the anchor at its
		// current position, which may be null.
		holder.mMemberPicIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PersonalCenterActivity.invoke(mContext, anchor, mRefer);
			}
		});
		
		return view;
	}
	class ViewHolder{
		TextView mAnchorFlagTv;
		CircleImageView mMemberPicIv;
		TextView mMemberNameTv;
		TextView mMemberLevelTv;
	}
}
