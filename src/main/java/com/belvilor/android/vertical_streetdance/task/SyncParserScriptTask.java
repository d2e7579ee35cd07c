/*
 * Downloads a parser script as text and stores it in common preferences under SYNC_PARSER. The
 * download address comes from a preference, with a fixed fallback.
 */
package com.belvilor.android.vertical_streetdance.task;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class SyncParserScriptTask extends StringRequestWrapper {

    /**
     * Preference key under which the downloaded script text is stored.
     */
    public static final String SYNC_PARSER = "sync_parser_sd";

    /**
     * Skips the request when there is no network connection. Calling start directly bypasses this
     * check.
     */
    public void syncParser() {
        if (NetworkUtil.isConnected(Application.getInstance())) {
            start();
        }
    }

    @Override
    protected String generalUrl() {
        // The address in url_parser_script, when set, replaces the fixed one.
        return PrefsUtil.getCommonStringPrefs("url_parser_script", "https://static.videohost.example/tool/script2.js");
    }

    @Override
    protected void onAuthFailure(int code) {
    }

    @Override
    protected void onError(int code, VolleyError error) {

    }

    @Override
    protected void onSuccess(String response) {
        if(StringUtil.isNotNull(response)){
            handleParer(response);
        }
    }


    private void handleParer(String parser){
        // Repeats the emptiness check from onSuccess, so an empty body never overwrites a
        // previously stored script.
        if(!StringUtil.isNull(parser)) {
            PrefsUtil.saveCommonStringPrefs(SYNC_PARSER, parser);
        }
    }

}
