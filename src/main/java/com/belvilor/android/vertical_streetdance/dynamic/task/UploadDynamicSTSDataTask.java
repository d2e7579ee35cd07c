/*
 * Requests upload credentials for a file by sending its name and size as URL parameters to the
 * credential endpoint. The returned STSData is handed to the listener. Errors and auth failures
 * show a toast and call the fail callback. A successful reply without data calls only the fail
 * callback, with no toast.
 */
package com.belvilor.android.vertical_streetdance.dynamic.task;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.STData;

public class UploadDynamicSTSDataTask extends GsonRequestWrapper<STData> {

	private Context mContext;
	private String mFilename;
	private long mFilesize;

	private UploadDynamicSTSDataListener mListener;
	public UploadDynamicSTSDataTask(Context context, String filename, long filesize, UploadDynamicSTSDataListener listener) {
		this.mContext = context;
		this.mFilename = filename;
		this.mFilesize = filesize;
		this.mListener = listener;
	}

	@Override
	protected String generalUrl() {
		ParamBuilder paramBuilder = new ParamBuilder();
		paramBuilder.append("filename", mFilename);
		// The long size from the constructor is appended as given; no check is made for zero or
		// negative values.
		paramBuilder.append("filesize", mFilesize);
		return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().UPLOAD_LIVE_STS);
	}

	@Override
	protected void onAuthFailure(int status) {
		CommonUtil.showToast(mContext, "获取凭证失败", Toast.LENGTH_SHORT);
		if (mListener != null) {
			mListener.onUploadDynamicSTSDataFail();
		}
	}

	@Override
	protected void onError(int status, VolleyError error) {
		CommonUtil.showToast(mContext, "获取凭证失败", Toast.LENGTH_SHORT);
		if (mListener != null) {
			mListener.onUploadDynamicSTSDataFail();
		}
	}

	@Override
	protected void onSuccess(STData response) {
		// With no listener a successful response is dropped without any message, while the error
		// paths still show their toast.
		if (mListener != null) {
			if (response != null && response.data != null) {
				mListener.onUploadDynamicSTSDataSuccess(response.data);
			} else {
				mListener.onUploadDynamicSTSDataFail();
			}
		}
	}

	/**
	 * Receiver for the credential result; the listener may be null, in which case only the error
	 * toasts are seen.
	 */
	public interface UploadDynamicSTSDataListener {
		public void onUploadDynamicSTSDataSuccess(STSData data);
		public void onUploadDynamicSTSDataFail();
	}

}
