/*
 * Sends one tag string as a POST to the click-tag report endpoint, using the shared post
 * parameters plus that tag, with ResultInfoContent as the response type.
 */
package com.belvilor.android.vertical_streetdance.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.belvilor.android.vertical_streetdance.components.SimpleGsonRequestWrapper;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;

public class ReportClickTagTask {

    /**
     * Each call builds a new anonymous request wrapper, and its inner methods capture the given
     * tag.
     */
    public void start(final String tag) {
        new SimpleGsonRequestWrapper<ResultInfoContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().REPORT_CLICK_TAG_URL;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                // The tag is put into the shared parameter map, so any "tag" entry already there
                // is replaced.
                ArrayMap<String, String> params = PostParams.getPostParams();
                params.put("tag", tag);
                return params;
            }
        }.start(Request.Method.POST, ResultInfoContent.class);
    }
}
