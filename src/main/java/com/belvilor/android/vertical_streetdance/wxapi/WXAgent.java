/*
 * Wraps the WeChat SDK to check that the app is installed, share a webpage link with a thumbnail,
 * and request login authorization. Every operation calls createWXAPI, which builds and registers a
 * fresh API handle from the app id string resource, so no handle is cached between calls. Failures
 * surface in two ways: a short toast, and a local broadcast with action "action_share_fail" sent
 * through LocalBroadcastManager.
 */
package com.belvilor.android.vertical_streetdance.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;

public class WXAgent {

	public static IWXAPI createWXAPI() {
		IWXAPI wxapi = WXAPIFactory.createWXAPI(Application.getInstance(),
				Application.getInstance().getString(R.string.weixin_appid), false);
		wxapi.registerApp(Application.getInstance().getString(R.string.weixin_appid));
		return wxapi;
	}

	/**
	 * Checks installation before API support, so a missing app reports the install message and not
	 * the upgrade one; returns true only when both checks pass.
	 */
	public static boolean isWXInstallAndSupport(){
		IWXAPI api = createWXAPI();
		if(!api.isWXAppInstalled()){
			CommonUtil.showToast(WaquApplication.getInstance(), "请安装微信!", Toast.LENGTH_SHORT);
			return false;
		}else if(!api.isWXAppSupportAPI()){
			CommonUtil.showToast(WaquApplication.getInstance(), "请升级微信!", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	/**
	 * 发送微信消息
	 * 
	 * @param title
	 *            标题
	 * @param bmp
	 *            图片
	 * @param description
	 *            描述
	 * @param url
	 *            网页 URL
	 */
	public static boolean sendMsgToWx(String title, Bitmap bmp, String description, String url, boolean friend) {
		// A null bitmap returns false at once, with no toast and no broadcast, unlike the other
		// failure paths.
		if( bmp == null ){
			return false;
		}
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			
			// Scales to a fixed 150x150 square whatever the source size, so a non-square image is
			// stretched; for example, 300x150 becomes 150x150.
			Bitmap back =  Bitmap.createScaledBitmap(bmp, 150, 150, true);
			msg.setThumbImage(back);
			msg.description = description;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is the current time in milliseconds, so two sends in the same
			// millisecond share an id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// friend == true posts to the timeline scene; false sends to a chat session.
			req.scene = friend ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			boolean result =  createWXAPI().sendReq(req);
			// A false return from sendReq gives a toast plus the share-fail broadcast; an
			// exception in this block, such as from scaling, sends the broadcast and logs but
			// shows no toast.
			if(!result){
				CommonUtil.showToast(WaquApplication.getInstance(), "请安装微信或升级微信", Toast.LENGTH_SHORT);
				LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(new Intent("action_share_fail"));
			}
			return result;
		} catch (Exception e) {
			LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(new Intent("action_share_fail"));
			LogUtil.e(e);
			return false;
		}
	}
	
	/**
	 * Sends an authorization request with the user-info scope and a fixed state string; a failed
	 * send reuses the same share-fail broadcast and toast as sharing.
	 */
	public static void sendRequestAuth() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "waqu_auth";
		boolean result = createWXAPI().sendReq(req);
		if(!result){
			LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(new Intent("action_share_fail"));
			CommonUtil.showToast(WaquApplication.getInstance(), "请安装微信或升级微信", Toast.LENGTH_SHORT);
		}
		
	}
}
