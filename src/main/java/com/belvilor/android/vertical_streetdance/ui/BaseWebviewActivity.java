/*
 * Hosts a CommonWebView page with a JavaScript bridge, navigation buttons, a progress bar and
 * login-aware reloading; subclasses supply the title and may override the share and page-start
 * hooks. The first reLoad call installs the bridge, both clients and the download handler, and
 * every call then loads a URL. MyWebViewClient records each starting URL in mPageUrl, and the
 * bridge checks that URL's host before it starts app downloads or writes the clipboard. After a
 * successful login, reLoad runs with mClearHistory set, and the next finished page clears the
 * history once. MyWebChromeClient drives the progress bar and injects share bridge data as loading
 * advances.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ad.SystemUtil;
import com.belvilor.android.vertical_streetdance.ad.listener.MDownloadListener;
import com.belvilor.android.vertical_streetdance.ad.manager.DownloadApkManager;
import com.belvilor.android.vertical_streetdance.ad.model.WaquAdvertisement;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.liveinterface.WaquBridge;
import com.belvilor.android.vertical_streetdance.share.model.CommonShare;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CommonWebView;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

import java.util.Map;

/**
 * 公用webview基类
 * 
 */
public abstract class BaseWebviewActivity extends BaseActivity implements View.OnClickListener{
	
	protected ProgressBar mPBar;
	protected ImageView mBackward;
	protected ImageView mForward;
	protected ImageView mRefresh;
	protected CommonWebView mWebView;
	/**
	 * Consumed once by onPageFinished, so Back cannot return to pages loaded before a
	 * login-triggered reload.
	 */
	protected boolean mClearHistory;
	/**
	 * Replaced with a fresh object each time the page reports a non-empty share URL.
	 */
	protected CommonShare mShareContent;
	
	/**
	 * Besides serving as the JavaScript object, a non-null value marks the WebView as already set
	 * up.
	 */
	private CommonBridge mWaquBridge;
	protected Message message;
	/**
	 * Volatile because onPageStarted writes it on the UI thread, while bridge methods, which
	 * WebView calls on a background thread, read it.
	 */
	private volatile String mPageUrl;
	
	/**
	 * Requires mWebView to be assigned already; setup runs only on the first call, and later calls
	 * only load.
	 */
	protected void reLoad(String url) {
		if(mWaquBridge == null) {
			mWaquBridge = new CommonBridge();
			mWebView.addJavascriptInterface(mWaquBridge, "waqubridge");
			mWebView.setWebViewClient(new MyWebViewClient());
			mWebView.setWebChromeClient(new MyWebChromeClient());
			setDownloadListener();
		}
		
		mWebView.loadWebUrl(url);
	}

	/**
	 * Same as reLoad(String), but sends the given extra request headers with the load.
	 */
	protected void reLoad(String url, Map<String, String> header) {
		if(mWaquBridge == null) {
			mWaquBridge = new CommonBridge();
			mWebView.addJavascriptInterface(mWaquBridge, "waqubridge");
			mWebView.setWebViewClient(new MyWebViewClient());
			mWebView.setWebChromeClient(new MyWebChromeClient());
			setDownloadListener();
		}
		
		mWebView.loadWebUrl(url, header);
	}
	
	@Override
	protected void onDestroy() {
		if(mWebView != null) {
			mWebView.cancelLongPress();
			mWebView.clearHistory();
			mWebView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Steps back through the WebView history before letting the activity handle Back.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	protected void setDownloadListener() {
		mWebView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are handed to whatever app handles ACTION_VIEW for the URL; a failure
				// such as no matching app is logged and ignored.
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		});
	}

	private class MyWebChromeClient extends WebChromeClient {
		/**
		 * Last tens step at which share data was injected; starting at 1 means the first injection
		 * happens once progress reaches 20.
		 */
		private int mProgressStep = 1;
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (mPBar != null) {
				mPBar.setVisibility(View.VISIBLE);
				mPBar.setProgress(newProgress);
			}
			
			// Example: 25 gives 2 > 1, so inject and set step 2; 28 gives no change; 35 injects
			// again; 100 gives 10 and then resets to 1 for the next page.
			if(newProgress/10 > mProgressStep) {
				view.loadUrl(mWebView.getShareBridgeData());
				mProgressStep = newProgress/10;
			}
			
			if (newProgress == 100) {
				if (mPBar != null) {
					mPBar.setVisibility(View.GONE);
				}
				mProgressStep = 1;
			}
			
		}
	}

	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Recorded before the startPage hook so bridge checks see the new page's host.
			mPageUrl = url;
			startPage(url);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d("----shouldOverrideUrlLoading url = " + url);
			// The prefix also matches https; any other scheme goes to notifyOtherSchema, and
			// returning true keeps the WebView from loading it.
			if(url.startsWith("http")){
				return super.shouldOverrideUrlLoading(view, url);
			} else {
				mWebView.notifyOtherSchema(url);
				mWebView.stopLoading();
				return true;
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtil.d("------loadUrl = " + url);
			// Runs for every finished URL, including non-http ones, before the scheme check.
			mWebView.sendUserToken();
			if (mClearHistory) {
				mClearHistory = false;
				mWebView.clearHistory();
			}
			// Icons switch to their gray variants when there is no history in that direction.
			if(url.startsWith("http")){
				if (mForward != null) {
					if (mWebView.canGoForward()) {
						mForward.setImageDrawable(getResources().getDrawable(R.drawable.web_forward));
					} else {
						mForward.setImageDrawable(getResources().getDrawable(R.drawable.web_forward_gray));
					}
				}
				if (mBackward != null) {
					if (mWebView.canGoBack()) {
						mBackward.setImageDrawable(getResources().getDrawable(R.drawable.web_backward));
					} else {
						mBackward.setImageDrawable(getResources().getDrawable(R.drawable.web_backward_gray));
					}
				}
				
				LogUtil.d("---------onPageFinished: " + mWebView.getSettings().getUserAgentString());
				super.onPageFinished(view, url);
			}else{
				mWebView.stopLoading();
			}
		}
		
	}
	
	/**
	 * 设置webview 标题
	 * @param title
	 */
	public abstract void setWebViewTitle(String title);
	
	public class CommonBridge extends WaquBridge {

		/**
		 * Set by getAppStatus and used to filter download progress by ad id; getDownloadStatus
		 * does not change it.
		 */
		private WaquAdvertisement mAdvertContent;
		public CommonBridge() {
			LogUtil.d("构造函数");
		}
		
		/**
		 * 跳转到登录页面
		 */
		@JavascriptInterface
		public void login() {
			// If reading the session throws, userInfo stays null and the login screen opens.
			UserInfo userInfo = null;
			try {
				userInfo = Session.getInstance().getUserInfo();
			} catch (IllegalUserException e) {
				LogUtil.e(e);
			}
			
			// Users who are logged in and not sid users get the current URL reloaded instead of
			// the login screen.
			if(userInfo != null && !userInfo.isSidUser() && mWebView != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reLoad(mWebView.getLoadUrl());
					}
				});
			} else {
				LoginControllerActivity.invoke(mContext, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, BaseWebviewActivity.this.getRefer(), 
						mContext.getString(R.string.login_tip_attention_anchor), "lp");
			}
		}
		
		/**
		 * 获取分享数据
		 * @param title
		 * @param shareUrl
		 * @param shareIcon
		 * @param shareTitle
		 * @param shareDesc
		 * @param shareCallback
		 */
		@JavascriptInterface
		public void onGetShareData(final String title, final String shareUrl, final String shareIcon, final String shareTitle,
				final String shareDesc, final String shareCallback) {
			
			// An empty title leaves the current title unchanged.
			if (StringUtil.isNotNull(title)) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setWebViewTitle(title);
					}
				});
			}
			
			// Each arguments left empty keeps the default value of the new CommonShare, and the
			// previous share data is discarded.
			if(!StringUtil.isNull(shareUrl)){
				mShareContent = new CommonShare();
				
				if (StringUtil.isNotNull(shareUrl)) {
					mShareContent.shareUrl = shareUrl;
				}
				
				if (StringUtil.isNotNull(shareIcon)) {
					mShareContent.shareIcon = shareIcon;
				}

				if (StringUtil.isNotNull(shareTitle)) {
					mShareContent.shareTitle = shareTitle;
				}

				if (StringUtil.isNotNull(shareDesc)) {
					mShareContent.shareDesc = shareDesc;
				}
				
				if (StringUtil.isNotNull(shareCallback)) {
					mShareContent.shareCallback = shareCallback;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showShareButton();
					}
				});
			}
		}
		
		/**
		 * 判断app状态
		 */
		@JavascriptInterface
		public int getAppStatus(String json){
			// Returns 0 for empty or unparsable JSON; otherwise returns SystemUtil's status, and
			// status 3 also registers a progress listener for that ad.
			if(!StringUtil.isNull(json)){
				mAdvertContent = AppAdUtil.getAdavertContent(json);
				if(mAdvertContent != null){
					int desState = SystemUtil.getAppStatus(mContext, mAdvertContent);
					if(desState == 3){
						addDownloadListener(mAdvertContent);
					}
					return desState;
				}
			}
			return 0;
		}
		
		/**
		 * 关闭webview界面
		 */
		@JavascriptInterface
		public void closeWebview(){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Skips finish when the activity is already closing.
					if(mContext != null && !mContext.isFinishing()){
						mContext.finish();
					}
				}
			});
		}
		
		/**
		 * Same status check as getAppStatus, but it neither returns the status nor updates
		 * mAdvertContent.
		 */
		private void getDownloadStatus(String json){
			WaquAdvertisement advertContent;
			if(!StringUtil.isNull(json)){
				advertContent = AppAdUtil.getAdavertContent(json);
				if(advertContent != null){
					int desState = SystemUtil.getAppStatus(mContext, advertContent);
					if(3 == desState) {
						addDownloadListener(advertContent);
					}
				}
			}
		}
		
		/**
		 * Progress reaches the page through nativeCallBackJs, with initProgressBar for percentages
		 * and initGameButton on error.
		 */
		private void addDownloadListener(final WaquAdvertisement advertContent){
			DownloadApkManager.getInstance().setDownloadListenerr(advertContent, new MDownloadListener() {
				
				@Override
				public void update(String id, String downloadUrl, long totalsize, long downloadSize) {
					if(mAdvertContent != null && StringUtil.isNotNull(mAdvertContent.adid) &&
							StringUtil.isNotNull(id) && id.equals(mAdvertContent.adid)){
						// Integer division truncates, so 512 of 2048 bytes gives 25, and 2047 of
						// 2048 gives 99 until finish sends 100.
						long progress = downloadSize*100 /totalsize;
						if(mWebView != null){
							mWebView.nativeCallBackJs("initProgressBar",progress);
						}
					}
				}
				
				@Override
				public void start(String url, String key, long totalsize) {
					
				}
				
				@Override
				public void finish(String url, String key, String value) {
					if(mWebView != null){
						mWebView.nativeCallBackJs("initProgressBar",100);
					}
				}
				
				@Override
				public void error(String url, String key) {
					if(mWebView != null){
						mWebView.nativeCallBackJs("initGameButton");
					}
				}
			});
		}
		
		/**
		 * 下载应用
		 * @param json
		 */
		@JavascriptInterface
		public void downloadApp(String json) {
			WaquAdvertisement advertContent = AppAdUtil.getAdavertContent(json);
			// Requires both a parsed ad and a page from the app's own hosts; the download service
			// is started before the download is queued.
			if(advertContent != null && isOwnPage()){
				//开启广告下载服务
				DownloadApkManager.startApkDownLoadService();
				DownloadApkManager.getInstance().startApkDownLoad(advertContent);
				getDownloadStatus(json);
			}
		}

		/**
		 * 复制文本到剪贴板
		 * @param text
		 */
		@JavascriptInterface
		public void copyContent(String text) {
			// Empty text is ignored.
			if (!StringUtil.isNull(text) && isOwnPage()) {
				ShortcutsUtil.copy2Clipboard(text);
			}
		}

		/**
		 * Whether the page shown comes from one of the app's own hosts, the only pages that may
		 * download apps or write the clipboard.
		 */
		private boolean isOwnPage() {
			// Before any page has started, mPageUrl is null and the result is false; hosts must
			// match exactly, so a subdomain of a configured host does not count.
			String host = mPageUrl == null ? null : Uri.parse(mPageUrl).getHost();
			WaquAPI api = WaquAPI.getInstance();
			for (String own : new String[]{api.getHost(), api.getMHost(), api.getStaticHost(), api.getOpHost()}) {
				if (host != null && host.equals(Uri.parse(own).getHost())) {
					return true;
				}
			}
			return false;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code returning RESULT_OK triggers the reload when a user is logged in, with
		// history marked for clearing.
		if (resultCode == RESULT_OK) {
			try {
				UserInfo userInfo = Session.getInstance().getUserInfo();
				if(userInfo != null && mWebView != null) {
					mClearHistory = true;
					reLoad(mWebView.getLoadUrl());
				}
			} catch (IllegalUserException e) {
				e.printStackTrace();
			}
		} 
	}

	@Override
	public void onClick(View v) {
		// Assumes mWebView is set, because these buttons act on it directly.
		switch (v.getId()) {
		case R.id.backward:
			if (mWebView.canGoBack())
				mWebView.goBack();
			break;
		case R.id.forward:
			if (mWebView.canGoForward())
				mWebView.goForward();
			break;
		case R.id.refresh:
			mWebView.reload();
			break;
		}
	}
	
	/**
	 * Empty hook, called on the UI thread after new share data arrives.
	 */
	protected void showShareButton(){
		
	}
	
	/**
	 * Empty hook, called from onPageStarted with each starting URL.
	 */
	protected void startPage(String url){
		
	}
}
