/*
 * Shows an anchor's photo album as a grid of square cells, where an item's type marks the avatar
 * entry, the "add photo" entry or an ordinary photo. getView sizes each new cell from
 * getGridItemWidth and keeps its views in a ViewHolder tag. It then resets the gender icon and
 * delete button before showing them again for the current item, because cells are recycled.
 * Tapping delete opens a confirmation dialog that hands the photo, this adapter and the refer to
 * PhotoAlbumTask.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.selfmedia.model.PhotoAlbum;
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.PhotoAlbumTask;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

public class PersonalPhotoAdapter extends AbsListAdapter<PhotoAlbum>{

	private boolean isEditMode;
	private Anchor mAnchor;
	private String mRefer;

	public PersonalPhotoAdapter(Context context, String refer) {
		super(context);
		mRefer = refer;
	}

	public void setAnchor(Anchor anchor){
		this.mAnchor = anchor;
	}

	public void setEditMode(boolean isEditMode){
		this.isEditMode = isEditMode;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_personal_photo, null);
			RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_photo_album);
			// Width and height get the same value, so every cell is a square a quarter of the
			// usable screen width.
			relativeLayout.getLayoutParams().width = getGridItemWidth();
			relativeLayout.getLayoutParams().height = getGridItemWidth();
			viewHolder.mAnchorPhotoImg = (ImageView)convertView.findViewById(R.id.img_anchor_photo);
			viewHolder.mAnchorGenderImg = (ImageView)convertView.findViewById(R.id.img_anchor_gender);
			viewHolder.mDeletePhotoBtn = (RelativeLayout)convertView.findViewById(R.id.rlayout_delete_photo);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		final PhotoAlbum photoAlbum = getList().get(position);

		viewHolder.mAnchorGenderImg.setVisibility(View.GONE);
		// Only the first cell gets the gender badge, and only once setAnchor has supplied an
		// anchor with a gender: "man" shows the male icon and any other value shows the female
		// one.
		if(position == 0 && mAnchor !=null && StringUtil.isNotNull(mAnchor.gender)){
			viewHolder.mAnchorGenderImg.setVisibility(View.VISIBLE);
			viewHolder.mAnchorGenderImg.setImageResource("man"
					.equals(mAnchor.gender) ? R.drawable.ic_male : R.drawable.ic_female);
		}
		viewHolder.mDeletePhotoBtn.setVisibility(View.GONE);
		// The delete button appears only in edit mode, and never on the avatar or the "add" entry.
		if(isEditMode && !"avatar".equals(photoAlbum.type) && !"add".equals(photoAlbum.type)){
			viewHolder.mDeletePhotoBtn.setVisibility(View.VISIBLE);
		}
		if("add".equals(photoAlbum.type)){
			ImageLoaderUtil.loadImage(R.drawable.ic_user_add_photo, viewHolder.mAnchorPhotoImg);
		}else{
			ImageLoaderUtil.loadImage(photoAlbum.smallUrl, viewHolder.mAnchorPhotoImg);
		}

		// The listener is set again on every bind so that a recycled cell deletes the photo it now
		// shows, not the one it was created for.
		viewHolder.mDeletePhotoBtn.setOnClickListener(v-> deletePhoto(photoAlbum));
		return convertView;
	}

	/**
	 * 获取Grid每一项宽度
	 */
	public int getGridItemWidth(){
		int paddingLeft = mContext.getResources().getDimensionPixelSize(R.dimen.padding5);
		// Leaves room for five paddings (one on each side and three between four columns), then
		// splits the rest into four: a 1080-pixel screen with a 10-pixel padding gives (1080 - 50)
		// / 4 = 257 after integer division.
		return (ScreenUtil.getScreenWidth(mContext) - paddingLeft * 5) / 4;
	}

	private void deletePhoto(final PhotoAlbum photoAlbum){
		// No dialog is shown when the context is an Activity that is finishing; a context that is
		// not an Activity still gets the dialog.
		if(!(mContext instanceof Activity) || !((Activity) mContext).isFinishing()){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("确定删除此照片?");
			builder.setPositiveButton(R.string.app_sure, (dialog, which) -> {
				// The cast means the adapter must be built with a BaseActivity context for the
				// delete to run.
				new PhotoAlbumTask().deletePhoto((BaseActivity) mContext, photoAlbum, PersonalPhotoAdapter.this, mRefer);
			});
			builder.setNegativeButton(R.string.app_cancel, null);
			builder.show();
		}
	}

	private class ViewHolder{
		private ImageView mAnchorPhotoImg;
		private ImageView mAnchorGenderImg;
		private RelativeLayout mDeletePhotoBtn;
	}

}
