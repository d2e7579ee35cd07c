/*
 * Deletes one of the user's snaps on the server: the constructor stores the context, snap and
 * listener, start sends a POST with the snap's qudianId, and the callbacks report the outcome.
 * Failures show a toast whose text depends on whether the device is connected at that moment, and
 * a successful deletion is handed to the listener with the same snap object. A null response
 * produces neither a toast nor a callback.
 */
package com.belvilor.android.vertical_streetdance.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;

/**
 * 删除精彩视频
 *
 */
public class DeleteRemoteSnapTask extends GsonRequestWrapper<ResultInfoContent> {

	/**
	 * Used only to check connectivity when choosing a failure message.
	 */
	private Context mContext;
	private Snap mSnap;
	private OnDeleteSnapListener mListener;
	
	public interface OnDeleteSnapListener {
		void deleteSnapSuccess(Snap snap);
	}
	
	public DeleteRemoteSnapTask(Context context, Snap snap, OnDeleteSnapListener listener) {
		mSnap = snap;
		mContext = context;
		mListener = listener;
	}
	
	public void start(){
		start(Request.Method.POST, ResultInfoContent.class);
	}

	protected ArrayMap<String, String> getPostParams() {
		ArrayMap<String, String> postValues = PostParams.getPostParams();

		// A null snap or empty qudianId leaves the field out, so only the common parameters are
		// posted.
		if (mSnap != null && StringUtil.isNotNull(mSnap.qudianId)) {
			postValues.put("qudianId", mSnap.qudianId);
		}
		return postValues;
	}

	@Override
	protected String generalUrl() {
		return WaquAPI.getInstance().DEL_MY_QUDIAN;
	}
	
	@Override
	protected void onAuthFailure(int status) {
		if (NetworkUtil.isConnected(mContext)) {
			CommonUtil.showToast("删除剪辑失败，请稍后重试");
		} else {
			CommonUtil.showToast("网络未连接");
		}
	}

	@Override
	protected void onError(int status, VolleyError error) {
		if (NetworkUtil.isConnected(mContext)) {
			CommonUtil.showToast("删除剪辑失败，请稍后重试");
		} else {
			CommonUtil.showToast("网络未连接");
		}
	}

	@Override
	protected void onSuccess(ResultInfoContent response) {
		if (response != null) {
			if (response.success) {
				if (mListener != null) {
					mListener.deleteSnapSuccess(mSnap);
					CommonUtil.showToast("删除剪辑成功");
				}
			} else if (StringUtil.isNotNull(response.msg)) {
				CommonUtil.showToast(response.msg);
			} else if (NetworkUtil.isConnected(mContext)) {
				CommonUtil.showToast("删除剪辑失败，请稍后重试");
			} else {
				CommonUtil.showToast("网络未连接");
			}
		}
	}
}
