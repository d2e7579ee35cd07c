/*
 * Abstract fragment base that hosts a CommonWebView supplied by subclasses, along with an optional
 * progress bar. The first reLoad() call registers a JavaScript bridge named "waqubridge" and
 * installs custom web and chrome clients; after that, reLoad() only loads the URL. Page script
 * calls login() and onGetShareData() on the bridge, and these hand UI work to the main thread,
 * which reloads the page, sets the title, or shows a share button through abstract hooks. URLs
 * that do not start with "http" are caught before navigation. A RESULT_OK activity result with a
 * session user reloads the page and clears its history once loading finishes.
 */
package com.belvilor.android.vertical_streetdance.live.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.liveinterface.WaquBridge;
import com.belvilor.android.vertical_streetdance.share.model.CommonShare;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CommonWebView;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;

public abstract class BaseWebViewFragment extends BaseFragment{

    protected View mRootView;

    protected CommonWebView mWebView;
    protected ProgressBar mPBar;
    protected BaseActivity mActivity;

    /**
     * Filled by the bridge each time the page reports a non-empty share URL and replaced on every
     * such report; subclasses read it when sharing.
     */
    protected CommonShare mShareContent;

    /**
     * Null until the first reLoad(), so it also marks whether the bridge and clients have been
     * installed.
     */
    private CommonBridge mCommonBridge;

    /**
     * When true, a non-http link clicked while logged out calls reStartAvLive() instead of
     * notifyOtherSchema().
     */
    protected boolean mIsShouldLoginOverrideUrl;

    /**
     * 加载完页面后是否清除历史
     */
    protected boolean mClearHistory;

    /**
     * mWebView must be assigned before the first call. The install step runs once, so later
     * reloads reuse the same bridge and clients.
     */
    protected void reLoad(String url) {
        if(mCommonBridge==null){
            mCommonBridge = new CommonBridge();
            mWebView.addJavascriptInterface(mCommonBridge, "waqubridge");
            mWebView.setWebViewClient(new MyWebViewClient());
            mWebView.setWebChromeClient(new MyWebChromeClient());
        }

        mWebView.loadWebUrl(url);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        mActivity = (BaseActivity) activity;
    }

    @Override
    public void destroy() {
        if (mWebView != null) {
            mWebView.cancelLongPress();
            mWebView.clearHistory();
            mWebView.destroy();
        }
        super.destroy();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false when the web view consumed the back press by going back in its own
        // history, and true when the caller should handle it.
        boolean ret = true;
        if (mWebView != null && mWebView.canGoBack()) {//首先判断原网页能否返回
            mWebView.goBack();
            ret = false;
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK triggers this. mClearHistory makes onPageFinished drop
        // the history, so back does not return to the page as it was before the reload.
        if(resultCode== Activity.RESULT_OK){
            try {
                UserInfo userInfo = Session.getInstance().getUserInfo();
                if(userInfo!=null&&mWebView!=null) {
                    mClearHistory = true;
                    reLoad(mWebView.getLoadUrl());
                }
            } catch (IllegalUserException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Methods exposed to page JavaScript. JavascriptInterface methods are not called on the UI
     * thread, which is why every view or WebView call goes through runOnUiThread.
     */
    private class CommonBridge extends WaquBridge {

        @Override
        @JavascriptInterface
        public void login() {
            UserInfo userInfo = null;
            try {
                userInfo = Session.getInstance().getUserInfo();
            } catch (IllegalUserException e) {
                LogUtil.e(e);
            }
            // A session user who is not a sid user only needs the page refreshed; otherwise the
            // login screen is opened.
            if(userInfo!=null&&!userInfo.isSidUser()){
                //webview返回后刷新webview单页数据
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reLoad(mWebView.getLoadUrl());
                    }
                });
            }else {
                LoginControllerActivity.invoke(mActivity, 0, mActivity.getRefer(), mActivity.getString(R.string.login_tip_attention_anchor), "lp");
            }
        }

        @Override
        @JavascriptInterface
        public void onGetShareData(final String webviewTitle, final String shareUrl, final String shareIcon, final String shareTitle, final String shareDesc, final String shareCallback) {
            if (StringUtil.isNotNull(webviewTitle)) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setWebViewTitle(webviewTitle);
                    }
                });
            }
            // Share data is built only when shareUrl is non-empty. CommonShare fields whose
            // argument is empty keep their defaults.
            if (!StringUtil.isNull(shareUrl)) {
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
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShareButton();
                    }
                });
            }
        }
    }

    /**
     * Empty hook; subclasses override it to react when a non-http link is clicked while logged
     * out.
     */
    public void reStartAvLive(){}

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            LogUtil.d("----load url = " + url);
            // Any URL not starting with "http" (https passes too) is consumed: returning true
            // keeps the WebView from navigating to it.
            if (!url.startsWith("http")) {
                handled = true;
                if(mIsShouldLoginOverrideUrl&&!Session.getInstance().isLogined()) {
                    mWebView.stopLoading();
                    reStartAvLive();
                } else {
                    mWebView.notifyOtherSchema(url);
                    mWebView.stopLoading();
                }
            } else {
                handled = super.shouldOverrideUrlLoading(view, url);
            }
            return handled;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d("------loadUrl = " + url);
            // The flag is reset here so only the first page finished after a login reload clears
            // history.
            if(mClearHistory) {
                mClearHistory = false;
                mWebView.clearHistory();
            }

            // Runs after every finished page, including non-http ones.
            mWebView.sendUserToken();

            if(url.startsWith("http")) {
                super.onPageFinished(view, url);
            } else {
                mWebView.stopLoading();
            }
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        /**
         * The last tenth of load progress at which share data was injected. It starts at 1, so the
         * first injection happens at 20%.
         */
        private int lastProgressDecile = 1;
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mPBar != null) {
                mPBar.setVisibility(View.VISIBLE);
                mPBar.setProgress(newProgress);
            }
            // Example: at progress 35, 3 > 1, so data is injected and the value becomes 3; at 38
            // nothing happens; at 100, 10 > 3 injects again. This gives at most one injection per
            // tens band from 20 to 100.
            if (newProgress / 10 > lastProgressDecile) {
                view.loadUrl(mWebView.getShareBridgeData());
                lastProgressDecile = newProgress / 10;
            }
            if (newProgress == 100) {
                if (mPBar != null) {
                    mPBar.setVisibility(View.GONE);
                }
                // Reset so the next page load injects again from 20%.
                lastProgressDecile = 1;
            }


        }
    }

    /**
     * Called on the UI thread when the page reports a non-empty title.
     */
    public abstract void setWebViewTitle(String webviewTitle);

    /**
     * Called on the UI thread after mShareContent has been set.
     */
    protected abstract void showShareButton();
}
