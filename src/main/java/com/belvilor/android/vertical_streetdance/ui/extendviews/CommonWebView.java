/*
 * A WebView that turns on JavaScript, DOM storage and default caching, and adds an app tag and the
 * app's version name to the default user agent. Each URL it loads first goes through
 * UserUtil.contactUserInfoUrl, and the result is kept as the last loaded URL. Native code reaches
 * the page by loading "javascript:" URLs: to set a login token, to read share meta tags into
 * window.waqubridge.onGetShareData, and to call a named page callback. The token and callback
 * paths cast the construction Context to Activity to post work to the UI thread, so those paths
 * throw ClassCastException for a non-Activity context.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.utils.UserUtil;

import java.util.Map;

/**
 * 自定义webView
 */
public class CommonWebView extends WebView {

    /**
     * Kept for startActivity in notifyOtherSchema and for the Activity casts that post loads to
     * the UI thread.
     */
    private Context mContext;
    /**
     * The last URL after user-info decoration. It stays null until a non-empty URL is loaded.
     */
    private String mLoadUrl;

    /**
     * Matches the window object name that the script from getShareBridgeData calls.
     */
    public static final String WAQU_BRIDGE = "waqubridge";

    public CommonWebView(Context context) {
        super(context);
        init(context);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        initWebSettings();
    }

    /**
     * 初始化webView
     */
    private void initWebSettings() {
        WebSettings webSettings = getSettings();

        if (null != webSettings) {
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setBlockNetworkImage(false);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // The user agent becomes "<default UA> Waqu/android Version/<versionName>", with
            // single spaces between the parts.
            StringBuilder uaSb = new StringBuilder(webSettings.getUserAgentString());
            uaSb.append(" ");
            uaSb.append("Waqu/android");
            uaSb.append(" ");
            uaSb.append("Version/");
            uaSb.append(Application.getInstance().getVersionName());
            webSettings.setUserAgentString(uaSb.toString());
        }
    }

    /**
     * A null or empty URL is ignored: nothing loads and mLoadUrl keeps its previous value.
     */
    public void loadWebUrl(String url) {
        if (!StringUtil.isNull(url)) {
            // The decorated URL is what gets stored and loaded, so getLoadUrl reports this value
            // and not the caller's argument.
            mLoadUrl = UserUtil.contactUserInfoUrl(url);
            loadUrl(mLoadUrl);
            LogUtil.d("request url ------> wap : " + mLoadUrl);
        }
    }

    /**
     * Same as the single-argument form, but the headers are sent with the request.
     */
    public void loadWebUrl(String url, Map<String, String> header) {
        if (!StringUtil.isNull(url)) {
            mLoadUrl = UserUtil.contactUserInfoUrl(url);
            loadUrl(mLoadUrl, header);
            LogUtil.d("request url ------> wap : " + mLoadUrl);
        }
    }

    public String getLoadUrl() {
        // Returns "" instead of null when no URL has been loaded yet.
        return StringUtil.isNotNull(mLoadUrl) ? mLoadUrl : "";
    }

    /**
     * Builds an implicit Intent that carries only the data URI. Any failure to start it, for
     * example no matching activity, is caught and logged.
     */
    public void notifyOtherSchema(String schema) {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(schema));
            mContext.startActivity(intent);
        } catch (Exception ex) {
            LogUtil.e(ex);
        }
    }

    /**
     * For the meta tags webview-title, share-url, share-icon, share-title, share-desc and
     * share-callback, in that order, the script passes each tag's content attribute, or '' when
     * the tag is absent, as one argument. The caller has to load the returned string for it to
     * run.
     */
    public String getShareBridgeData() {
        return "javascript:window.waqubridge.onGetShareData(document.querySelector('meta[name=\"webview-title\"]')?document.querySelector('meta[name=\"webview-title\"]').getAttribute('content'):'',document.querySelector('meta[name=\"share-url\"]')?document.querySelector('meta[name=\"share-url\"]').getAttribute('content'):'',document.querySelector('meta[name=\"share-icon\"]')?document.querySelector('meta[name=\"share-icon\"]').getAttribute('content'):'',document.querySelector('meta[name=\"share-title\"]')?document.querySelector('meta[name=\"share-title\"]').getAttribute('content'):'',document.querySelector('meta[name=\"share-desc\"]')?document.querySelector('meta[name=\"share-desc\"]').getAttribute('content'):'',document.querySelector('meta[name=\"share-callback\"]')?document.querySelector('meta[name=\"share-callback\"]').getAttribute('content'):'');";
    }

    /**
     * Does nothing unless the session is logged in and has user info. It then sets window.token in
     * the current page from the UI thread.
     */
    public void sendUserToken() {
        if (Session.getInstance().isLogined()) {
            final UserInfo userInfo = Session.getInstance().getCurUserInfo();
            if (userInfo != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        loadUrl("javascript:!function(){window.token='" + userInfo.token + "'" +
                                "}();");
                    }
                });
            }
        }
    }

    /**
     * Joins the arguments with commas through toString, so every element must be non-null. For
     * example ("cb", 1, "a") sends the single string "1,a". An empty array sends "", which leads
     * to a call with no argument.
     */
    public void nativeCallBackJs(String callBackMethod, Object... param) {
        if (!StringUtil.isNull(callBackMethod)) {
            StringBuilder paramBuilder = new StringBuilder("");
            for (int i = 0; i <= param.length - 1; i++) {
                paramBuilder.append(param[i].toString());
                if (i != param.length - 1) {
                    paramBuilder.append(",");
                }
            }
            nativeCallBackJs(callBackMethod, paramBuilder.toString());
        }
    }

    /**
     * Skipped when the name is empty or the context is null. The regex accepts only dotted
     * identifiers, so "app.onDone" passes while "alert(1)" is logged and dropped.
     */
    public void nativeCallBackJs(String callBackMethod, String param) {
        if (StringUtil.isNotNull(callBackMethod) && null != mContext) {
            if (!callBackMethod.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
                LogUtil.d("-------invalid callback= " + callBackMethod);
                return;
            }
            final String url;
            if (StringUtil.isNotNull(param)) {
                url = "javascript: " + callBackMethod + "('" + escapeJsString(param) + "')";
            } else {
                url = "javascript: " + callBackMethod + "()";
            }
            LogUtil.d("-------url= " + url);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    loadUrl(url);
                }
            });
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c) && c < 128) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
