/*
 * Lazily created singleton that wraps one Tencent SDK instance, built from the app id string
 * resource, and sends QQ and QZone shares. Each share call passes a BaseUiListener subclass that
 * reports the outcome app-wide as the local broadcasts "action_share_success" or
 * "action_share_fail" and, in most cases, closes a hosting ShareActivity. The hosting activity
 * must forward its onActivityResult here so the SDK can process results from its own screens. The
 * token expiry that BaseUiListener writes is read back by getExpiresIn.
 */
package com.belvilor.android.vertical_streetdance.share.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.ui.ShareActivity;

import java.util.ArrayList;

public class TencentAgent {
	private Tencent mTencent;
	private static TencentAgent instance;
	
	private 
	final static String scope = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";
	/**
	 * The SDK instance is created with the application context, not an activity, so it can outlive
	 * any single screen.
	 */
	private TencentAgent(){
		if (mTencent == null) {
			mTencent = Tencent.createInstance(Application.getInstance().getString(R.string.tencent_hl_appid),
					Application.getInstance());
		}
	}
	
	/**
	 * synchronized so that concurrent first calls cannot create two agents, and with them two SDK
	 * instances.
	 */
	public static synchronized TencentAgent getInstance() {
		if (null == instance) {
			instance = new TencentAgent();
		}
		return instance;
	}
	
	/**
	 * Remaining token lifetime in seconds: the stored absolute expiry in ms minus now, divided by
	 * 1000. For example, an expiry at now + 90,000 ms gives 90. With nothing stored, the default 0
	 * yields a large negative number.
	 */
	public long getExpiresIn(){
		return (PrefsUtil.getCommonLongPrefs("tencent_expires_in", 0l) - System.currentTimeMillis()) / 1000;
	}
	
	public void sendMsgToQQ(final Activity activity,String title, String desc, String iconUrl, String shareUrl){
		final Bundle params;
		// imageUrl is put only when an icon URL is given. The Bundle capacity of 5 or 4 only sizes
		// the bundle for the number of keys added.
		if (!TextUtils.isEmpty(iconUrl)) {
			params = new Bundle(5);
			params.putString("imageUrl", iconUrl);
		} else {
			params = new Bundle(4);
		}
		params.putString("title", title);
		params.putString("targetUrl", shareUrl);
		params.putString("summary", desc);
		params.putString("appName", activity.getString(R.string.app_name));
		// On QQ success only the success broadcast is sent, and the activity is left open. Error
		// and cancel send the failure broadcast, close a ShareActivity, then run the base logging.
		// Overriding onComplete also skips the base class's token saving.
		mTencent.shareToQQ(activity, params, new BaseUiListener() {
			@Override
			public void onComplete(Object response) {
				LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_share_success"));
			}
			@Override
			public void onError(UiError e) {
				LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_share_fail"));
				closeActivity(activity);
				super.onError(e);
			}
			@Override
			public void onCancel() {
				LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_share_fail"));
				closeActivity(activity);
				super.onCancel();
			}
		});
	}
	
	/**
	 * Unlike the QQ path, the image is always sent, wrapped in a one-element list, even when
	 * imgUrl is null or empty.
	 */
	public void sendMsgToQZone(final Activity activity,String title, String desc, String imgUrl, String shareUrl){
		final Bundle params;
		params = new Bundle(5);
		params.putString("title", title);
		params.putString("targetUrl", shareUrl);
		params.putString("summary", desc);
		params.putInt("req_type", 1);
		ArrayList<String> imageUrl = new ArrayList<String>(1);
		imageUrl.add(imgUrl);
		params.putStringArrayList("imageUrl", imageUrl);
		// Here success also closes the ShareActivity. On error and cancel the page is closed
		// before the failure broadcast, which is the reverse of the QQ order.
		mTencent.shareToQzone(activity, params, new BaseUiListener() {
			@Override
			public void onComplete(Object response) {
				LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_share_success"));
				closeActivity(activity);
			}

			@Override
			public void onError(UiError e) {
				closeActivity(activity);
				LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_share_fail"));
				super.onError(e);
			}
			
			@Override
			public void onCancel() {
				closeActivity(activity);
				LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_share_fail"));
				super.onCancel();
			}
		});
	}
	
	/**
	 * 分享完之后关闭ShareActivity
	 */
	private void closeActivity(Activity activity) {
		// Acts only on a ShareActivity that is not already finishing, so a page that is closing is
		// left alone. Null and other activity types are ignored.
		if (activity != null && !activity.isFinishing() && activity instanceof ShareActivity) {
				((ShareActivity) activity).closePage(true);
		}
	}
	
	/**
	 * Every result first goes to Tencent.onActivityResultData with a fresh BaseUiListener. Request
	 * codes 10100, 10103 and 10104 then get extra handling below. Nothing happens if the SDK
	 * instance is missing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mTencent != null){
			Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
			// Only the pairing of request 10100 with result 11101 also passes the data to
			// handleResultData.
			if(requestCode == 10100){
				if(resultCode  == 11101){
					Tencent.handleResultData(data, new BaseUiListener());
				}
			}
			if(requestCode == 10103 || requestCode == 10104){
				// Any result other than RESULT_OK for these request codes, including a
				// cancel, is broadcast as a share failure.
				if(resultCode == Activity.RESULT_OK){
					Tencent.handleResultData(data, new BaseUiListener());
				}else{
					LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_share_fail"));
				}
			}
		}
	}
}
