/*
 * Sends a single high-priority POST with the common parameters to the check-and-like-tag endpoint
 * and ignores its outcome.
 */
package com.belvilor.android.vertical_streetdance.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;

/**
 * 检查赞标签状态
 *
 */
public class CheckAndLikeTagTask {

    public void start(){
    	// Each start builds a new anonymous request; success, error and auth failure handlers are
    	// all empty, so nothing is reported back and no local state changes.
    	new StringRequestWrapper() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().CHECK_AND_LIKE_TAG_URL;
            }

            // HIGH lets Volley take this request ahead of normal-priority requests waiting in its
            // queue.
            @Override
            protected Request.Priority setPriority() {
                return Request.Priority.HIGH;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                return PostParams.getPostParams();
            }

			@Override
			protected void onAuthFailure(int errorCode) {
				
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				
			}

			@Override
			protected void onSuccess(String responseContent) {
				
			}    
        }.start(Request.Method.POST);
    }
    
}
