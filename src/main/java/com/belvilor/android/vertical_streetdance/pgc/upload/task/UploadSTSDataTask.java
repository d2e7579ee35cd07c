/*
 * Requests STS data for a video upload and passes the parsed STData to a listener. The constructor
 * used decides which query is built: the two fresh-upload constructors send the file name and
 * size, plus optional data, while the resume constructor sends only the wid. generalUrl turns
 * those fields into a GET URL, and the three overridden callbacks forward the outcome to
 * GetUploadSTSDataListener.
 */
package com.belvilor.android.vertical_streetdance.pgc.upload.task;

import android.content.Context;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.STData;

public class UploadSTSDataTask extends GsonRequestWrapper<STData> {

	private Context mContext;
	private long fileSize;
	private String fileName;
	private String wid, data;
	private GetUploadSTSDataListener mListener;
	/**
	 * 是否断点续传
	 */
	private boolean isResumeUpload = false;

	/**
	 * 正常上传STS信息
	 * 
	 * @param context
	 */
	public UploadSTSDataTask(Context context, long size, String name, GetUploadSTSDataListener listener) {
		mContext = context;
		this.fileName = name;
		this.fileSize = size;
		this.mListener = listener;
		this.isResumeUpload = false;
	}

	/**
	 * 正常上传STS信息
	 * 
	 * @param context
	 */
	public UploadSTSDataTask(Context context, String data, long size, String name,
	        GetUploadSTSDataListener listener) {
		mContext = context;
		this.fileName = name;
		this.fileSize = size;
		this.mListener = listener;
		this.data = data;
		this.isResumeUpload = false;
	}

	/**
	 * 断点续传 上传STS信息
	 * 
	 * @param context
	 * @param wid
	 */
	public UploadSTSDataTask(Context context, String wid, GetUploadSTSDataListener listener) {
		mContext = context;
		this.wid = wid;
		this.mListener = listener;
		this.isResumeUpload = true;
	}

	@Override
	protected String generalUrl() {
		ParamBuilder param = new ParamBuilder();
		// Resume requests carry only wid, so fileName and fileSize are never read on this path;
		// the resume constructor does not set them.
		if (isResumeUpload) {
			param.append("wid", wid);
		} else {
			// data is optional and is added only when StringUtil.isNotNull accepts it, so requests
			// from the first constructor omit this key.
			if (StringUtil.isNotNull(data)) {
				param.append("data", data);
			}
			param.append("filename", fileName);
			param.append("filesize", fileSize);
		}
		// The same flag also picks the endpoint: UPLOADED_VIDEO_STS for resume requests,
		// UPLOAD_VIDEO_STS otherwise.
		return WaquAPI.getInstance().parseGetUrl(param.getParamList(),
		        isResumeUpload ? WaquAPI.getInstance().UPLOADED_VIDEO_STS
		                : WaquAPI.getInstance().UPLOAD_VIDEO_STS);
	}

	@Override
	protected void onAuthFailure(int errorCode) {
		if (mListener != null) {
			mListener.onVideoSTSAuthFailure();
		}
	}

	@Override
	protected void onError(int errorCode, VolleyError volleyError) {
		if (mListener != null) {
			mListener.onVideoSTSError();
		}
	}

	@Override
	protected void onSuccess(STData response) {
		// A null response triggers no callback, so in that case the listener hears neither success
		// nor error.
		if (mListener != null && response != null) {
			mListener.onVideoSTSSuccess(response);
		}
	}

	public interface GetUploadSTSDataListener {
		public void onVideoSTSAuthFailure();

		public void onVideoSTSError();

		public void onVideoSTSSuccess(STData video);
	}
}
