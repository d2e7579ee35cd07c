/*
 * Finds a playable video address for a page URI by running a JavaScript sniffing script, stored in
 * preferences under "sync_parser_sd", inside a Rhino interpreter. parse loads the script.
 * runScript prepends the source prelude, which exposes log, md5 and the HTTP helpers to the
 * script, then calls the script's sniff function and maps its JSON result into a ParseVideo. The
 * caller receives the outcome only as a Handler message: 10000 when no script is stored, 10001
 * when no video address comes back, and 10002 with the address in obj. Every path past the URI
 * check also records a timing event through analyticsParse.
 */
package com.belvilor.android.vertical_streetdance.task.parser;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class VideoSiteParser {
    private Handler handler;

    public VideoSiteParser(Handler handler) {
        this.handler = handler;
    }

    /**
     * Runs synchronously, so the calling thread is blocked for the whole parse, including every
     * network request the script makes through the helpers.
     */
    public void getVideoDownLoadUrl(String videoSiteUri) {
        parse(videoSiteUri);
    }

    static final String HTML_BODY = "body";

    private void parse(String sourceUri) {
        // A URI that StringUtil.isNull rejects returns at once, with no message and no analytics
        // event.
        if (StringUtil.isNull(sourceUri)) {
            return;
        }
        long start = System.currentTimeMillis();
        String script = PrefsUtil.getCommonStringPrefs("sync_parser_sd", "");
        if (StringUtil.isNull(script)) {
            if (handler != null) {
                handler.sendEmptyMessage(10000);
            }
            analyticsParse(sourceUri, System.currentTimeMillis() - start, 0);
            return;
        }
        // Passes the URI and the string "and" as the two arguments of sniff. runScript never
        // returns null, so a script failure shows up here as an empty videoUri.
        ParseVideo pv = runScript(script, sniff, new Object[]{sourceUri, "and"});
        if (StringUtil.isNull(pv.videoUri)) {
            if (handler != null) {
                handler.sendEmptyMessage(10001);
            }
            analyticsParse(sourceUri, System.currentTimeMillis() - start, 0);
            return;
        }
        // When multiple is set, video_uri holds a JSON array string and only its first element is
        // kept, so ["u1","u2"] becomes u1. An empty array or unparsable text leaves the raw string
        // in place, and that string is still sent.
        if (pv.multiple) {
            try {
                JSONArray array = new JSONArray(pv.videoUri);
                if (array.length() > 0) {
                    pv.videoUri = array.getString(0);
                }
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
        if (handler != null) {
            Message message = new Message();
            message.what = 10002;
            message.obj = pv.videoUri;
            handler.sendMessage(message);
        }
        // The result flag is 1 here and 0 on both failure paths.
        analyticsParse(sourceUri, System.currentTimeMillis() - start, 1);
    }

    private void analyticsParse(String videoSiteUri, long time, int r) {
        if (StringUtil.isNotNull(videoSiteUri)) {
            videoSiteUri = videoSiteUri.replace("http://", "").replace("https://", "");
        }
        Analytics.getInstance().event("par", "url:" + videoSiteUri, "tm:" + time, "r:" + r);
    }

    private static final String sniff = "sniff";

    private ParseVideo runScript(String script, String method, Object[] params) {
        ParseVideo pv = new ParseVideo();
        Context context = Context.enter();
        // Level -1 makes Rhino interpret the script rather than compile it to JVM bytecode, which
        // Android cannot load.
        context.setOptimizationLevel(-1);
        try {
            ScriptableObject scope = context.initStandardObjects();
            ScriptableObject.putProperty(scope, "javaContext", Context.javaToJS(this, scope));
            // The prelude's Class.forName call uses javaLoader to find this class.
            ScriptableObject.putProperty(scope, "javaLoader", Context.javaToJS(getClass().getClassLoader(), scope));
            context.evaluateString(scope, source + script, this.getClass().getSimpleName(), 1, null);
            // A missing sniff function, a non-string result or a missing required key throws and
            // is only logged, leaving pv partly filled. getString throws on a missing key, while
            // optBoolean and optLong fall back to false and 0.
            Function function = (Function) scope.get(method, scope);
            Object result = function.call(context, scope, scope, params);
            String ret = (String) result;
            JSONObject object = new JSONObject(ret);
            pv.title = object.getString("title");
            pv.videoSiteUri = object.getString("uri");
            pv.multiple = object.optBoolean("multiple");
            pv.duration = object.optLong("duration");
            pv.videoUri = object.getString("video_uri");
            pv.videoUriSD = object.getString("video_uri_sd");
            pv.videoUriED = object.getString("video_uri_ed");
            pv.videoUriHD720 = object.getString("video_uri_hd720");
            pv.videoUriHD1080 = object.getString("video_uri_hd1080");
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            // Context.exit must pair with the Context.enter above on the same thread, so it sits
            // in finally.
            Context.exit();
        }
        return pv;
    }

    /**
     * Each helper is looked up by name and parameter types and invoked with a null receiver, which
     * works only because the target methods are static.
     */
    private static final String source = "var ScriptAPI = java.lang.Class.forName(\"" + VideoSiteParser.class.getName()+"\", true, javaLoader);" +
            "var methodLog = ScriptAPI.getMethod(\"log\", [java.lang.String]);" +
            "var log = function(msg) {methodLog.invoke(null, msg);};" +
            "var methodRead = ScriptAPI.getMethod(\"getHtmlUrl\", [java.lang.String,java.util.Map]);" +
            "var getHtmlUrl = function(url,headers) {return methodRead.invoke(null,url,headers);};" +
            "var methodWrite = ScriptAPI.getMethod(\"postHtmlUrl\", [java.lang.String,java.util.Map,java.lang.String]);" +
            "var postHtmlUrl = function(url,headers,body) {return methodWrite.invoke(null,url,headers,body);};" +
            "var methodmd5 = ScriptAPI.getMethod(\"md5\", [java.lang.String]);" +
            "var md5 = function(msg) {return methodmd5.invoke(null,msg);};"+
            "var methodReadHeader = ScriptAPI.getMethod(\"getHtmlUrlAndHeader\", [java.lang.String,java.util.Map]);" +
            "var getHtmlUrlAndHeader = function(url,headers) {return methodReadHeader.invoke(null,url,headers);};";

    @JavascriptInterface
    public static void log(String msg) {
        LogUtil.d("----jsLog: " + msg);
    }

    @JavascriptInterface
    public static String md5(String str) {
        return CommonUtil.getMd5String(str);
    }

    @JavascriptInterface
    public static String getHtmlUrl(String url,Map<String,String> header) {
        // Returns null when both GET attempts fail or the response is not 200.
        Map<String, String> map = ParseNetworkHelper.get(url,header);
        return map == null ? null : map.get(HTML_BODY);
    }


    @JavascriptInterface
    public static String postHtmlUrl(String url,Map<String,String> header,String body) {
        return ParseNetworkHelper.post(url,header,body);
    }

    @JavascriptInterface
    public static Map<String, String> getHtmlUrlAndHeader(String url,Map<String,String> header) {
        // Returns the whole map, with the body under "body" and each header's values joined with
        // "||".
        return ParseNetworkHelper.get(url, header);
    }




    /**
     * Holds the script's JSON result: title, uri, multiple, duration and the video_uri* keys.
     * parse reads only videoUri and multiple.
     */
    class ParseVideo {
        public String title;
        public String videoSiteUri;
        public boolean multiple;
        public long duration;
        public String videoUri;
        public String videoUriSD;
        public String videoUriED;

        public String videoUriHD720;
        public String videoUriHD1080;
    }
}
