/*
 * Hosts a web page inside a live-room panel that slides in from the bottom and hides when a click
 * lands on the panel itself, with a load-status view that tracks how the page load is going. The
 * urlType string passed to the constructor picks the variant: it sets the WebView height for the
 * shop type, decides whether the JavaScript bridge is registered, and chooses the error message.
 * showView(url, isInit) either performs a delayed first load or asks the already-loaded page to
 * refresh. MyWebViewClient records whether the current load failed and reports the result to the
 * status view, while CommonBridge lets page script act on the hosting AvLiveActivity on its UI
 * thread.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.liveinterface.WaquBridge;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CommonWebView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.utils.UserUtil;

/**
 * Subclasses supply getRefer, the value passed along with every status change to the load-status
 * view.
 */
public abstract class AbsLiveWebView extends AbsBaseLiveView implements View.OnClickListener, LoadStatusView.OnLoadErrorListener {

    protected CommonWebView mWebView;
    protected AvLiveActivity mAvLiveActivity;
    /**
     * Stays null when the view is built from XML, since only the two-argument constructor sets it;
     * showView(String, boolean) then does nothing and no type-specific branch is taken.
     */
    protected String urlType;
    protected LoadStatusView mLoadStatusView;

    public AbsLiveWebView(Context context, String urlType) {
        super(context);
        // Assigned before init() runs, because init and registerListener both branch on urlType.
        this.urlType = urlType;
        init();
    }

    public AbsLiveWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbsLiveWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The view's context must be an AvLiveActivity; any other context makes this cast throw
        // ClassCastException.
        mAvLiveActivity = (AvLiveActivity) getContext();
        inflate(getContext(), R.layout.include_live_pay_turn_view, this);
        mWebView = (CommonWebView) findViewById(R.id.webview_pay_turn);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.view_load_status);
        hideWaquShow(true);

        if ("waqu_show_shop".equals(urlType)) {
            // Shop panels get a fixed height of 280 dp, converted to pixels for the current screen
            // and written into the inflated WebView's layout params.
            mWebView.getLayoutParams().height = ScreenUtil.dip2px(mAvLiveActivity, 280.0f);
        }
        registerListener();
    }

    private void registerListener() {
        mLoadStatusView.setLoadErrorListener(this);
        setOnClickListener(this);
        mWebView.setWebViewClient(new MyWebViewClient());
        // The anchor_task and red_pkg_task pages get no waqubridge object, so their script cannot
        // reach CommonBridge's methods; every other urlType, including null, gets it.
        if (!"anchor_task".equals(urlType) && !"red_pkg_task".equals(urlType)) {
            mWebView.addJavascriptInterface(new CommonBridge(), "waqubridge");
        }
    }

    /*刷新web数据*/
    public void refreshWebView() {
        if (mWebView != null) {
            // Unlike onError, which reloads the URL, this only passes "refresh" to the page
            // through nativeCallBackJs.
            mWebView.nativeCallBackJs("refresh");
        }
    }

    @Override
    public void hideView() {
        super.hideView();
    }

    @Override
    public void showView() {
        //动画
        // The slide-in animation starts before the base class makes the view visible, so the first
        // frame already comes from the animation.
        showViewAnim(this, getAnimation(R.anim.slide_in_bottom));
        super.showView();
        // Runs after the base class has shown the view, so the delayed shop call below happens
        // once the panel is visible.
        showStandXiu();
    }

    /**
     * For the shop type only, calls showDefaultWaquXiu("editable") on the activity's
     * WaquShowHelper 100 ms after this call; other types do nothing.
     */
    public void showStandXiu() {
        if ("waqu_show_shop".equals(urlType)) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAvLiveActivity.getWaquShowHelper().showDefaultWaquXiu("editable");
                }
            }, 100);
        }
    }

    /**
     * With isInit true the URL is loaded after a 200 ms delay and the panel is shown only then;
     * with isInit false the panel is shown at once and the loaded page is told to refresh. An
     * empty wapUrl with isInit false still shows the panel but sends no refresh, and with isInit
     * true it shows nothing.
     */
    public void showView(final String wapUrl, boolean isInit) {
        if (!StringUtil.isNull(urlType)) {
            if (!isInit) {
                showView();
            }
            if (mWebView != null && StringUtil.isNotNull(wapUrl)) {
                if (isInit) {
                    // Puts the status view into its loading state before the delayed load begins.
                    setLoadStatus(LoadStatusView.Status.STATUS_LOADING);
                    // Posting to a main-looper Handler keeps the WebView load and showView on the
                    // UI thread whichever thread calls this method.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	mWebView.loadWebUrl(wapUrl);
                            showView();
                        }
                    }, 200);
                } else {
                    // The shop page's refresh is sent 150 ms after the panel is shown; every other
                    // type is refreshed immediately.
                    if ("waqu_show_shop".equals(urlType)) {
                        mWebView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.nativeCallBackJs("refresh");
                            }
                        }, 150);
                    } else {
                        mWebView.nativeCallBackJs("refresh");
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only clicks that land on this view and not on a child that handles them, such as the
        // WebView, reach here; they slide the panel out and hide it.
        if (view == this) {
            //动画
            showViewAnim(this, getAnimation(R.anim.slide_out_bottom));
            hideView();
        }
    }

    /**
     * Only the data-error status gets a per-kind message; other statuses keep the default text.
     */
    private void setLoadStatus( int loadStatus ) {
        if (mLoadStatusView != null) {
            mLoadStatusView.setStatus( loadStatus, getRefer());
            // The custom texts are applied after setStatus so they belong to the error state just
            // set; a urlType outside these four keeps whatever text setStatus showed.
            if (loadStatus == LoadStatusView.Status.STATUS_DATA_ERROR) {
                if ("turn".equals(urlType)) {
                    mLoadStatusView.setLoadStatusTv("\u8f6c\u76d8\u52a0\u8f7d\u5931\u8d25", "\u5237\u65b0");
                } else if ("anchor_task".equals(urlType)) {
                    mLoadStatusView.setLoadStatusTv("\u4efb\u52a1\u52a0\u8f7d\u5931\u8d25", "\u5237\u65b0");
                } else if ("red_pkg_task".equals(urlType)) {
                    mLoadStatusView.setLoadStatusTv("\u52a0\u8f7d\u5931\u8d25", "\u5237\u65b0");
                } else if ("waqu_show_shop".equals(urlType)) {
                    mLoadStatusView.setLoadStatusTv("\u5546\u57ce\u52a0\u8f7d\u5931\u8d25", "\u5237\u65b0");
                }
            }
        }
    }

    /**
     * Retry from the status view's error state: it shows loading again and reloads the current
     * page, and MyWebViewClient then reports how that load ends.
     */
    @Override
    public void onError() {
        if (mWebView != null) {
            mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
            mWebView.reload();
        }
    }

    /**
     * Does nothing; only onError triggers a retry.
     */
    @Override
    public void onEmptyError() {

    }

    /**
     * 刷新埋点，不同内容重载
     */
    public abstract String getRefer();

    private class MyWebViewClient extends WebViewClient {

        /**
         * Cleared at each page start and set by onReceivedError, so onPageFinished can tell
         * whether the current load failed and does not replace the error status with the
         * completion status.
         */
        private boolean mLoadError;

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            mLoadError = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // http and https URLs load in the WebView; any other scheme goes to notifyOtherSchema
            // and loading stops.
            if (url.startsWith("http")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                mWebView.notifyOtherSchema(url);
                mWebView.stopLoading();
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A finished page sets the completion status unless its load failed, and then receives
            // the user token.
            if (!mLoadError) {
                setLoadStatus(LoadStatusView.Status.STATUS_COMPLETION);
            }
            LogUtil.d("------loadUrl = " + url);
            // The token is sent after every finished page, failed or not, and also for non-http
            // URLs.
            mWebView.sendUserToken();
            // A non-http URL is stopped here rather than handed to the default client.
            if (url.startsWith("http")) {
                super.onPageFinished(view, url);
            } else {
                mWebView.stopLoading();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mLoadError = true;
            // Picks the "load failed" message when a network exists, else the no-network state.
            if (NetworkUtil.isConnected(mAvLiveActivity)) {
                setLoadStatus(LoadStatusView.Status.STATUS_DATA_ERROR);
            } else {
                setLoadStatus(LoadStatusView.Status.STATUS_NET_ERROR);
            }
        }
    }

    /**
     * JavaScript-interface methods are called off the UI thread, so the methods that change views
     * or user data do it inside runOnUiThread.
     */
    public class CommonBridge extends WaquBridge {
        @JavascriptInterface
        public void consumeDiamond(final int diamondCount) {

            mAvLiveActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
                        return;
                    }
                    UserInfo userInfo = Session.getInstance().getCurUserInfo();
                    if (userInfo == null || userInfo.isSidUser()) {
                        return;
                    }
                    // The balance is clamped at zero: with payWadiamond 30 and diamondCount 50 it
                    // becomes 0, not -20. Nothing changes when there is no current user or
                    // isSidUser() is true.
                    userInfo.payWadiamond = (userInfo.payWadiamond - diamondCount) >= 0 ? userInfo.payWadiamond - diamondCount : 0;
                    mAvLiveActivity.updateMyProperty();
                }
            });
        }

        /*打开礼物背包*/
        @JavascriptInterface
        public void openGiftPackage() {
            mAvLiveActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
                        return;
                    }
                    // The panel hides before the gift board is opened with "pack".
                    AbsLiveWebView.this.hideView();
                    mAvLiveActivity.getLiveGiftHelper().showGiftBoardView("pack");
                }
            });
        }

        @JavascriptInterface
        public void saveWaquShow(final String roleId, final int[] dressIds, final String msg) {
            mAvLiveActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast appears even when roleId is empty; the role data is stored and
                    // previewed only when roleId is present.
                    if (StringUtil.isNotNull(msg)) {
                        CommonUtil.showToast(mAvLiveActivity, msg, Toast.LENGTH_SHORT);
                    }
                    if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
                        return;
                    }
                    if (StringUtil.isNotNull(roleId)) {
                        mAvLiveActivity.getWaquShowHelper().updateDefaultXiuInfo(roleId, dressIds);
                        mAvLiveActivity.getWaquShowHelper().buildPreviewRole(roleId, null, dressIds);
                    }
                }
            });
        }

        @JavascriptInterface
        public void previewWaquShow(final String roleId, final int[] dressIds) {
            mAvLiveActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
                        return;
                    }
                    if (StringUtil.isNotNull(roleId)) {
                        // Unlike saveWaquShow, this only builds the preview and leaves the default
                        // info untouched.
                        mAvLiveActivity.getWaquShowHelper().buildPreviewRole(roleId, null, dressIds);
                    }
                }
            });
        }

        /**
         * Empty overrides: share data and login requests from the page are ignored by this panel.
         */
        @Override
        @JavascriptInterface
        protected void onGetShareData(String webviewTitle, String shareUrl, String shareIcon, String shareTitle, String shareDesc,
                String shareCallback) {
        }

        @Override
        @JavascriptInterface
        protected void login() {

        }

        @JavascriptInterface
        public void openWaquShowPage(final String param) {
            // These checks run on the script's calling thread before posting; the skin URL must be
            // non-empty because the URL opened below is always built from it.
            if (mAvLiveActivity == null || mAvLiveActivity.isFinishing() || mAvLiveActivity.getLiveGameHelper() == null || mAvLiveActivity.getLiveHallFragment() == null || !StringUtil.isNotNull(mAvLiveActivity.getLiveHallFragment().mWaquShowSkinUrl)) {
                return;
            }
            mAvLiveActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String url;
                    if (StringUtil.isNotNull(param)) {
                        // With a param, getWapUrl combines it with the skin URL and the shop view
                        // opens with the last argument true; with none, the bare skin URL is used
                        // and the flag is false.
                        url = UserUtil.getWapUrl(mAvLiveActivity.getLiveHallFragment().mWaquShowSkinUrl, param);
                    } else {
                        url = mAvLiveActivity.getLiveHallFragment().mWaquShowSkinUrl;
                    }
                    mAvLiveActivity.getLiveGameHelper().showWaquShowShopView("waqu_show_shop", url, StringUtil.isNotNull(param));
                }
            });
        }
    }
}
