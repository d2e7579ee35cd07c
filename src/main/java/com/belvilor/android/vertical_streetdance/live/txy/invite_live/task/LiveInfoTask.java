/*
 * Fetches one live session, identified by lsid, from the LIVE_INFO endpoint and hands the
 * LiveUserInfoContent to a LiveInfoListener. The three constructors differ only in which flags
 * they set, and needMic and isEnterLive default to false. The flags shape the query in generalUrl,
 * and isShowPd decides whether onPreExecute opens the dialog that the outcome callbacks dismiss.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;

public class LiveInfoTask extends GsonRequestWrapper<LiveUserInfoContent>{

	private Context mContext;
	private LiveInfoListener mLiveInfoListener;
	private ProgressDialog pd;
	private String lsid;
	private boolean isShowPd;
	private boolean needMic,isEnterLive;

	/**
	 * Leaves needMic and isEnterLive false, so the URL has no withMic parameter and carries
	 * isEnterLive=false.
	 */
	public LiveInfoTask(Context context,String lsid,boolean isShowPd,LiveInfoListener listener){
		this.mContext = context;
		this.lsid = lsid;
		this.isShowPd = isShowPd;
		this.mLiveInfoListener = listener;
	}
	public LiveInfoTask(Context context,String lsid,boolean isShowPd,boolean needMic,LiveInfoListener listener){
		this.mContext = context;
		this.lsid = lsid;
		this.isShowPd = isShowPd;
		this.needMic = needMic;
		this.mLiveInfoListener = listener;
	}
	public LiveInfoTask(Context context,String lsid,boolean isShowPd,boolean needMic,boolean isEnterLive,LiveInfoListener listener){
		this.mContext = context;
		this.lsid = lsid;
		this.isShowPd = isShowPd;
		this.needMic = needMic;
		this.isEnterLive = isEnterLive;
		this.mLiveInfoListener = listener;
	}

	@Override
	protected void onPreExecute() {
		if(isShowPd){
			pd = MProgressDialog.dialog(mContext, "正在获取直播信息");
		}
	}

	@Override
	protected String generalUrl() {
		// isNeedNewLive and withTopComment are fixed on every request. withMic is added only when
		// needMic is true, while isEnterLive is always present. For example, needMic true with
		// isEnterLive false yields lsid, isNeedNewLive=true, withTopComment=1, withMic=1 and
		// isEnterLive=false.
		ParamBuilder paramBuilder = new ParamBuilder();
		paramBuilder.append("lsid", lsid);
		paramBuilder.append("isNeedNewLive", "true");
		paramBuilder.append("withTopComment", "1");
		if(needMic){
			paramBuilder.append("withMic", "1");
		}
		paramBuilder.append("isEnterLive",String.valueOf(isEnterLive));
		return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList() , WaquAPI.getInstance().LIVE_INFO);
	}

	@Override
	protected void onAuthFailure(int errorCode) {
		CommonUtil.showToast(mContext, "获取直播信息失败", Toast.LENGTH_LONG);
		if(mLiveInfoListener!=null){
			mLiveInfoListener.onGetLiveInfoFail();
		}
		// Auth failure and error share the same toast, listener call and dismissal.
		if(mContext!=null){
			MProgressDialog.dismiss(pd);
		}
	}

	@Override
	protected void onError(int errorCode, VolleyError error) {
		CommonUtil.showToast(mContext, "获取直播信息失败", Toast.LENGTH_LONG);
		if(mLiveInfoListener!=null){
			mLiveInfoListener.onGetLiveInfoFail();
		}
		if(mContext!=null){
			MProgressDialog.dismiss(pd);
		}
	}

	@Override
	protected void onSuccess(LiveUserInfoContent response) {
		if(mLiveInfoListener != null){
			// The response is passed on without a null check.
			mLiveInfoListener.onGetLiveInfoSuccess(response);
		}
		if(mContext!=null){
			MProgressDialog.dismiss(pd);
		}
	}



	public interface LiveInfoListener{
		void onGetLiveInfoSuccess(LiveUserInfoContent response);
		void onGetLiveInfoFail();
	}
}
