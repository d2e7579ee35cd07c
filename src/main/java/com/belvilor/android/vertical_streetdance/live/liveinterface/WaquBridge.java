/*
 * Base for a JavaScript bridge that subclasses extend: in this class only toast carries
 * @JavascriptInterface and does work, while the other methods are empty hooks and getAppStatus
 * returns 0 until overridden.
 */
package com.belvilor.android.vertical_streetdance.live.liveinterface;

import android.webkit.JavascriptInterface;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

public abstract class WaquBridge {

	public WaquBridge(){
	}

	public int getAppStatus(String pkgName) {
		return 0;
	}

	@JavascriptInterface
	public void toast(String text) {
		// Text that fails StringUtil.isNotNull is dropped, so no toast is shown for it.
		if(StringUtil.isNotNull(text)) {
			CommonUtil.showToast(text);
		}
	}
	
	protected void onGetShareData(String title, String url, String imgUrl, String text, String dialogTitle, String type){
		
	}	
	
	public void copyContent(final String content) {
		
	}

	public void saveWaquShow(final String roleId, final int[] dressIds,final String mid){
	}

	public void previewWaquShow(final String roleId,final int[] dressIds){
	}
	
	public void closeWebview(){
		
	}

	
	protected void login(){
		
	}
	
	public void consumeDiamond(int count) {
		
	}
	
	public void openWaquShowPage(String mid) {
		
	}
	public void openGiftPackage() {
		
	}
	
	public void downloadApp(final String url) {
		
	}
}
