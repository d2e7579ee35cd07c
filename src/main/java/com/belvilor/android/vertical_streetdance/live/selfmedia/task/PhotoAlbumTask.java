/*
 * Deletes one photo from the user's album by POSTing its id, with a progress dialog tied to the
 * given activity. On a successful reply it removes the entry from the adapter's backing list and
 * puts back an "add" placeholder if none remains. It then refreshes the adapter and shows a toast.
 * Auth and network failures dismiss the dialog and toast a failure.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.task;

import android.app.ProgressDialog;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.selfmedia.model.PhotoAlbum;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

public class PhotoAlbumTask {

	public void deletePhoto(final BaseActivity activity, final PhotoAlbum photoAlbum, final AbsListAdapter<PhotoAlbum> listAdapter, final String pageTag){
		// Does nothing for a finishing activity, a null photo or a photo without an id, so
		// placeholders built from a type alone are never sent.
		if(!activity.isFinishing() && photoAlbum != null && !StringUtil.isNull(photoAlbum.id)){
			final ProgressDialog dialog = MProgressDialog.dialog(activity, "正在删除照片...");

			GsonRequestWrapper<ResultInfoContent> requestWrapper = new GsonRequestWrapper<ResultInfoContent>() {
				/**
				 *生成URL
				 */
				@Override
				protected String generalUrl() {
					return WaquAPI.getInstance().DELETE_PHOTO;
				}

				/**
				 * 生成POST参数
				 */
				@Override
				protected ArrayMap<String, String> getPostParams() {
					ArrayMap<String, String> params = PostParams.getPostParams();
					params.put("id", photoAlbum.id);
					return params;
				}

				@Override
				protected void onAuthFailure(int eCode) {
					if(!activity.isFinishing()){
						dialog.dismiss();
						CommonUtil.showToast("照片删除失败");
					}
				}

				@Override
				protected void onError(int errorNo, VolleyError error) {
					if(!activity.isFinishing()){
						dialog.dismiss();
						CommonUtil.showToast("照片删除失败");
					}
				}

				@Override
				protected void onSuccess(ResultInfoContent resultInfoContent) {
					if(!activity.isFinishing()){
						dialog.dismiss();
					}
					// A null content or success=false leaves the list unchanged and shows no
					// toast.
					if(resultInfoContent != null && resultInfoContent.success){
						if(listAdapter != null){
							// PhotoAlbum does not override equals, so this removes by identity:
							// the exact instance held in the list must be passed.
							listAdapter.getList().remove(photoAlbum);
							//判断是否含有add类型，如果没有就要补上
							boolean hasAdd = false;
							for(PhotoAlbum backPhotoAlbum : listAdapter.getList()){
								if(PhotoAlbum.TYPE_PHOTO_ADD.equals(backPhotoAlbum.type)){
									hasAdd = true;
									break;
								}
							}
							// Appends an add slot when none is left; for example, deleting from
							// [photo, photo, photo] with no add gives [photo, photo, add].
							if(!hasAdd){
								listAdapter.getList().add(new PhotoAlbum(PhotoAlbum.TYPE_PHOTO_ADD));
							}
							listAdapter.notifyDataSetChanged();
						}
						CommonUtil.showToast("照片删除成功");
					}
				}
			};
			requestWrapper.start(Request.Method.POST, ResultInfoContent.class);
		}
	}

}
