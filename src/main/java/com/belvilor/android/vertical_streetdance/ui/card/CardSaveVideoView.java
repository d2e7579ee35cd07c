/*
 * Adds an edit mode to a saved-video item, driven by the host BaseViewPageActivity. The activity's
 * isEditMode flag shows the edit control, and its video cache list holds the selected videos. A
 * click in edit mode toggles this video in that list, refreshes the check state and asks the
 * activity to update its selection count. Any other click goes to the parent item's handling.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belvilor.android.vertical_streetdance.ui.BaseViewPageActivity;

public class CardSaveVideoView extends CardEditVideoItemView {

	private BaseViewPageActivity mActivity;
	
	public CardSaveVideoView(Context context, String refer) {
		super(context, refer);
		// The context must be a BaseViewPageActivity, or this cast throws.
		mActivity = (BaseViewPageActivity)mContext;
	}

	public CardSaveVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void setViewInfo() {
		if(mVideo != null){
			setVideoTitle();
			mEditModel.setVisibility(mActivity.isEditMode?View.VISIBLE:View.GONE);
			//设置编辑模式下的选中状态
			setCheckBtnStatus(mActivity.getVideosCaches().contains(mVideo));
			
			mEditModel.setOnClickListener(this);
			setOnClickListener(this);
			setTopicView();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == mEditModel || mActivity.isEditMode){
			if(mActivity.getVideosCaches().contains(mVideo)){
				mActivity.getVideosCaches().remove(mVideo);
			}else{
				mActivity.getVideosCaches().add(mVideo);
			}
			//设置编辑模式下的选中状态
			setCheckBtnStatus(mActivity.getVideosCaches().contains(mVideo));
			//修改activity中右上角选中的个数
			mActivity.updataSelectStatus();
			
		}else{
			super.onClick(v);
		}
	}
	
}
