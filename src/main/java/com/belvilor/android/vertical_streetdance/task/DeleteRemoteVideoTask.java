/*
 * Takes a video offline on the server and tells the caller when that succeeds. deleteRemoteVideo
 * posts the video's wid with the common and public parameters, shows a progress dialog while the
 * request runs when the context is an Activity that is not finishing, and closes it from every
 * callback through dismiss. The type parameter lets the listener get back the same Video subclass
 * that was passed in.
 */
package com.belvilor.android.vertical_streetdance.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.pgc.upload.response.DeleteVideoResponse;

/**
 * 删除服务端视频
 *
 */
public class DeleteRemoteVideoTask<T extends Video> {

	public interface OnDeleteVideoListener<T extends Video> {
		void deleteVideoSuccess(T remoteVideo);
	}
	
	public void deleteRemoteVideo(final Context context, final T remoteVideo, final OnDeleteVideoListener<T> listener){
		if(remoteVideo != null){
			// A null or non-Activity context gives no dialog, which also keeps the Activity cast
			// in dismiss from ever running for it.
			final ProgressDialog finalDialog = (context instanceof Activity && !((Activity) context).isFinishing()) ? MProgressDialog.dialog(context, "正在删除视频") : null;
			
			new GsonRequestWrapper<DeleteVideoResponse>(){

				@Override
				protected String generalUrl() {
					return WaquAPI.getInstance().OFFLINE_UPLOAD_VIDEO;
				}

				@Override
				protected ArrayMap<String, String> getPostParams() {
					ArrayMap<String,String> map = PostParams.getPostParams();
					// The field name is plural but it carries the single wid of this video.
					map.put("wids",remoteVideo.wid);
					PostParams.generalPubParams(map);
					return map;
				}

				@Override
				protected void onAuthFailure(int status) {
					dismiss();
					CommonUtil.showToast("请重新登录!");
				}

				@Override
				protected void onError(int status, VolleyError error) {
					dismiss();
					// This path reads a string resource, so it needs a non-null context.
					CommonUtil.showToast(context.getString(R.string.offline_upload_video_fail));
				}

				@Override
				protected void onSuccess(DeleteVideoResponse response) {
					dismiss();
					// A null or unsuccessful response only closes the dialog; the listener hears
					// about success alone.
					if(listener != null && response != null && response.success){
						listener.deleteVideoSuccess(remoteVideo);
					}
				}
				
				private void dismiss(){
					if (finalDialog != null && !((Activity) context).isFinishing()) {
						finalDialog.dismiss();
					}
				}
			}.start(Request.Method.POST, DeleteVideoResponse.class);
		}
	}
}
