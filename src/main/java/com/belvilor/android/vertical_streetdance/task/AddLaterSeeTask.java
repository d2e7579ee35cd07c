/*
 * Sends one watch-later item to the server in a POST request and reports the outcome to the user
 * with toasts. The constructor records an analytics click event, start forces the POST method, and
 * the callbacks choose a message from the response's success flag, its msg field and the network
 * state. syncLaterSee builds and starts a task in one call.
 */
package com.belvilor.android.vertical_streetdance.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步稍后看
 *
 */
public class AddLaterSeeTask extends StringRequestWrapper {
	private Context mContext;
	private String mWid;

	public AddLaterSeeTask(Context context, String wid, String cid) {
		this.mContext = context;
		this.mWid = wid;
		// Logged at construction, whether or not the request is later sent or succeeds.
		Analytics.getInstance().event("btncli", 
				"refer:"+cid, "type:watch_later_"+mWid);
	}
	
	@Override
	public void start(){
		super.start(Request.Method.POST);
	}
	
	@Override
	protected ArrayMap<String, String> getPostParams() {
		ArrayMap<String, String> params = PostParams.getPostParams();
		// The wid parameter is left out when null, so the request then carries only the common
		// parameters.
		if (StringUtil.isNotNull(mWid)) {
			params.put("wid", mWid);
		}
		return params;
	}

	@Override
	protected String generalUrl() {
		return WaquAPI.getInstance().SYNC_PLAY_LATER;
	}

	/**
	 * An auth failure gives feedback only when offline; with a connection it stays silent.
	 */
	@Override
	protected void onAuthFailure(int errorCode) {
		if (!NetworkUtil.isConnected(mContext)) {
			CommonUtil.showToast(mContext, "网络未连接", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onError(int errorCode, VolleyError error) {
		if (!NetworkUtil.isConnected(mContext)) {
			CommonUtil.showToast(mContext, "网络未连接", Toast.LENGTH_SHORT);
		} else {
			CommonUtil.showToast(mContext, "添加失败，请稍后重试", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onSuccess(String responseContent) {
		try {
			JSONObject resultObject = new JSONObject(responseContent);
			boolean success = resultObject.optBoolean("success");
			// Failure message priority: the server's msg if present, then a network-not-connected
			// note when offline, else a generic retry-later message.
			if (!success) {
				String msg = resultObject.optString("msg");
				if (StringUtil.isNotNull(msg)) {
					CommonUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
				} else if (!NetworkUtil.isConnected(mContext)) {
					CommonUtil.showToast(mContext, "网络未连接", Toast.LENGTH_SHORT);
				} else {
					CommonUtil.showToast(mContext, "添加失败，请稍后重试", Toast.LENGTH_SHORT);
				}
			} else {
				CommonUtil.showToast("已添加到稍后看");
			}
		} catch (JSONException e) {
			// A body that is not valid JSON is treated like a failed request with no server
			// message.
			if (!NetworkUtil.isConnected(mContext)) {
				CommonUtil.showToast(mContext, "网络未连接", Toast.LENGTH_SHORT);
			} else {
				CommonUtil.showToast(mContext, "添加失败，请稍后重试", Toast.LENGTH_SHORT);
			}
			e.printStackTrace();
		}
	}
	
	public static void syncLaterSee(Context context, String wid, String cid){
		AddLaterSeeTask task = new AddLaterSeeTask(context, wid, cid);
		task.start();
	}
}
