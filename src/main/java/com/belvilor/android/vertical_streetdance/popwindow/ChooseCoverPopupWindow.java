/*
 * Reuses ActionPopupWindow's keep and favor entries as "pick from album" and "take photo" choices.
 * It hides the other three entries each time it is shown. The album choice starts the gallery
 * picker for a result with request code 129, which the host activity must handle. The camera
 * choice is delegated to a listener. Both choices dismiss the popup afterwards.
 */
package com.belvilor.android.vertical_streetdance.popwindow;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;

public class ChooseCoverPopupWindow extends ActionPopupWindow implements View.OnClickListener{
	
	private OnSelectFromCameraListener mListener;

	public ChooseCoverPopupWindow(Context context) {
		super(context);
		mTvKeep.setOnClickListener(this);
		mTvFavor.setOnClickListener(this);
		
		
	}
	
	@Override
	public void show() {
		setMenuItem();
		super.show();
	}
	
	/**
	 * Labels are reapplied after every reset because resetMenuContainer restores the base entries.
	 */
	private void setMenuItem() {
		resetMenuContainer();
		
		mTvKeep.setText(R.string.live_choose_from_album);
		mTvFavor.setText(R.string.live_choose_from_photo);		
		mMenuItemViews.remove(mTvShare);
		mMenuItemViews.remove(mTvDelete);
		mMenuItemViews.remove(mScanLaterTv);
	}
	
	public void setOnSelectFromCameraListener(OnSelectFromCameraListener listener) {
		this.mListener = listener;
	}
	
	@Override
	public void onClick(View v) {
        if (v == mTvKeep) {
            // A missing picker, a missing permission, or a context that is not a BaseActivity all
            // throw an exception that is caught here. The user then sees the permission toast
            // instead of a crash.
            try
            {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((BaseActivity)mContext).startActivityForResult(intent, 129);
            }
            catch (Exception e)
            {
                CommonUtil.showToast("暂无法打开相册,请到设置中开启相册权限");
                LogUtil.e(e);
            }
		} else if (v == mTvFavor) {
			// With no listener set, the camera choice only dismisses.
			if (mListener != null) {
				mListener.onSelectFromCamera();
			}
		} 
		dismiss();
	}
	
	public interface OnSelectFromCameraListener {
		public void onSelectFromCamera();
	}
}
