/*
 * Fetches feedback information with a GET request and asks for preset content at most once per
 * successful day. onPreExecute builds the query and compares today with the saved sync day.
 * onSuccess saves the body and the day when presets are present, then passes the count and the raw
 * body to the listener.
 */
package com.belvilor.android.vertical_streetdance.feedback;

import android.os.Build;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取反馈信息，每天首次请求时附带拉取预设内容
 * */

public class FetchFeedbackInfoTask extends StringRequestWrapper {
	
	
	public interface OnFetchedFeedbackInfoListener{
		public void onFetchedInfoCount(int infoCount);
		public void onFetchedInfo(String feedbackInfo);
	}
	
	private String mCurrentDay;
	private OnFetchedFeedbackInfoListener listener;
	private ParamBuilder mParams;

	public void setFetchedListener(OnFetchedFeedbackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected String generalUrl() {
 		// Reads mParams, which only onPreExecute creates, so it depends on onPreExecute having run
 		// first.
 		return WaquAPI.getInstance().parseGetUrl(mParams.getParamList(), WaquAPI.getInstance().FETCH_FEEDBACK_INFO);
	}

	@Override
	protected void onAuthFailure(int errNo) {
		
	}

	@Override
	protected void onError(int errNo, VolleyError volleyError) {

	}

	@Override
	protected void onPreExecute() {
		mParams = new ParamBuilder();
		mParams.append("net", NetworkUtil.getNetMode());
		mParams.append("sysInfo", Build.VERSION.RELEASE);
		mParams.append("mobileInfo", Build.BRAND + "_" + Build.MODEL);
		
		mCurrentDay = DateUtil.getYearConcatDay();
		String synchTime = PrefsUtil.getCommonStringPrefs("fb_info_synch_time", null);
		// Example: with a saved day that differs from today, or none at all, fetchPreset=1 is
		// added.
		if(StringUtil.isNull(synchTime) || !synchTime.equals(mCurrentDay)){
			mParams.append("fetchPreset", "1");
		}
	}

	@Override
	protected void onSuccess(String data) {
		if(!StringUtil.isNull(data)){
			 /* 保存预设内容及同步日期*/
			if(data.contains("appPreset") || data.contains("videoPreset")){
				PrefsUtil.saveCommonStringPrefs("flag_fetch_feedback_info", data);
				PrefsUtil.saveCommonStringPrefs("fb_info_synch_time", mCurrentDay);
			}
			try{
				JSONObject object = new JSONObject(data);
				int infoCount = object.optInt("count");
				// A count of zero or less is not reported, but onFetchedInfo still gets the body.
				if(infoCount > 0 && listener != null){
					listener.onFetchedInfoCount(infoCount);
				}
				
				if(listener != null){
					listener.onFetchedInfo(data);
				}
			}catch(JSONException e){
				LogUtil.e(e);
			}
		}
		
	}

	

}
