/*
 * Fetches a JSON document that lists service endpoints, saves each returned URL into common
 * preferences, and then calls WaquAPI.reset(). The constructor builds the list of candidate
 * sources and shuffles it once. start() sends a request to the source at mCurIndex. Each auth
 * failure or error moves the index forward and calls start() again, so sources are tried in random
 * order until one answers or the list runs out. The cursor lives in the instance, so retries
 * within one run share it.
 */
package com.belvilor.android.vertical_streetdance.task;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.lib.JSONObjectRequestWrapper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;

public class GetHostTask {

    /**
     * Position, in the shuffled list, of the source now being tried. Failure handlers only ever
     * move it forward.
     */
    private int mCurIndex = 0;

    private ArrayList<String> mHostList;

    public GetHostTask(){
        mHostList = new ArrayList<String>();
        // The comma-separated list in url_host_list, when set, replaces the fixed addresses.
        String hostList = PrefsUtil.getCommonStringPrefs("url_host_list", null);
        if (hostList != null) {
            // The preference string is split on commas with no trimming, so its pieces are used
            // exactly as written.
            mHostList.addAll(Arrays.asList(hostList.split(",")));
        } else {
        mHostList.add("http://203.0.113.1/hosts.json");
        mHostList.add("http://203.0.113.2/hosts.json");
        mHostList.add("http://203.0.113.3/hosts.json");
        mHostList.add("http://203.0.113.4/hosts.json");
        mHostList.add("http://203.0.113.5/hosts.json");
        mHostList.add("http://www.hosts.example/hosts.json");
        }
        // Shuffling happens once, before any request. The retry loop then walks this fixed random
        // order.
        Collections.shuffle(mHostList);
    }

    public void start() {
        new JSONObjectRequestWrapper() {
            @Override
            protected String generalUrl() {
                ParamBuilder pb = new ParamBuilder();
                // With Config.LOG_CLOSED set, the current list entry is always used. Otherwise the
                // offline base URL plus hosts.json is used while app_common_host is "offline" or
                // unset, and the list entry is used only for any other value. Both paths add the
                // ParamBuilder parameters through parseGetUrl.
                String hostUrl =  Config.LOG_CLOSED?
                        WaquAPI.getInstance().parseGetUrl(pb.getParamList(),
                                mHostList.get(mCurIndex)) :
                        WaquAPI.getInstance().parseGetUrl(pb.getParamList(),
                                "offline".equals(PrefsUtil.getCommonStringPrefs("app_common_host", "offline"))?
                                WaquAPI.getInstance().BASE_OFFLINE_URL + "hosts.json" : mHostList.get(mCurIndex));
                if(Config.LOG_CLOSED){
                    System.out.println("-----> get host url :" + mHostList.get(mCurIndex));
                }
                return hostUrl;
            }

            @Override
            protected Request.Priority setPriority() {
                return Request.Priority.IMMEDIATE;
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                // Same handling as onError: advance to the next source and retry while one
                // remains. After the last source fails, no further request is made and the stored
                // URLs keep their earlier values.
                mCurIndex ++;
                if(mHostList.size() > mCurIndex) {
                    start();
                }
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                mCurIndex ++;
                if(mHostList.size() > mCurIndex) {
                    start();
                }
            }

            @Override
            protected void onSuccess(JSONObject jo) {
                // Only keys present in the response overwrite their preference, and absent keys
                // keep earlier values. For example, a body holding just api and img updates only
                // url_waqu_api and url_img_api.
                if(jo != null) {
                    if(jo.has("api"))
                        PrefsUtil.saveCommonStringPrefs("url_waqu_api", jo.optString("api"));
                    if(jo.has("feedback"))
                        PrefsUtil.saveCommonStringPrefs("url_feedback_api", jo.optString("feedback"));
                    if(jo.has("picstat"))
                        PrefsUtil.saveCommonStringPrefs("url_picstat_api", jo.optString("picstat"));
                    if(jo.has("stat"))
                        PrefsUtil.saveCommonStringPrefs("url_stat_api", jo.optString("stat"));
                    if(jo.has("appupdate"))
                        PrefsUtil.saveCommonStringPrefs("url_app_update_api", jo.optString("appupdate"));
                    if(jo.has("op"))
                        PrefsUtil.saveCommonStringPrefs("url_op_api", jo.optString("op"));
                    if(jo.has("img"))
                        PrefsUtil.saveCommonStringPrefs("url_img_api", jo.optString("img"));
                    if(jo.has("static"))
                        PrefsUtil.saveCommonStringPrefs("url_static_api", jo.optString("static"));
                    if(jo.has("m"))
                        PrefsUtil.saveCommonStringPrefs("url_m_api", jo.optString("m"));
                    // Called once, after every present key is saved, and only when a non-null body
                    // arrived.
                    WaquAPI.getInstance().reset();
                }
            }
        }.start();
    }
}
