/*
 * Posts one analytics batch synchronously to the log endpoint from Config as the form fields info,
 * events and sid, and reports whether a response came back.
 */
package com.belvilor.android.framework.analytics;

import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.lib.RequestService;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * events sender
 */
public class EventSender {

    public boolean send(String info, String events) {
        boolean ret = false;
        // Empty info or events, as judged by StringUtil.isNull, skip the request and return false.
        if (StringUtil.isNull(info) || StringUtil.isNull(events)) {
            return ret;
        }
        ArrayMap<String, String> map = new ArrayMap<String, String>(3);
        map.put("info", info);
        map.put("events", events);
        map.put("sid", DeviceUtil.getMacAddress());
        try {
        	String url = Config.getLogUrl().concat("log");
            // Blocks the calling thread. Any non-null response counts as success, and any
            // exception is logged and gives false.
            String s = RequestService.getInstance().postSync(url, map);
            if (s != null) {
                ret = true;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return ret;
    }
}
