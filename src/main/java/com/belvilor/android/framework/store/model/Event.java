/*
 * Builds one flat event string for logging. New events stamp the current time and network mode
 * when they are made, while restored events carry a ready-made info string. getInfo either returns
 * that stored string or joins the type, time, network mode, user info and arguments into
 * comma-separated key:value text.
 */
package com.belvilor.android.framework.store.model;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Event model.
 */
public class Event implements Serializable {

    public Long id;
    public long time;
    public String type;

    public String uinfo;
    public String netState;
    public List<String> args = new ArrayList<String>();
    protected String info;
    /**
     * A character class that matches pipe, comma and colon. It is stripped from the network mode
     * so that value can't break the separators in the joined string.
     */
    public static final String REGULAR = "[\\|,:]";
    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * Used for events that already have their text. Since info is set here, getInfo returns it
     * unchanged and never rebuilds from type or args.
     */
    public Event(Long id, long time, String info) {
        this.id = id;
        this.time = time;
        this.info = info;
    }

    /**
     * Arrays.asList wraps the varargs array in a fixed-size list, so a later args.add throws
     * UnsupportedOperationException. When logging is on, getInfo runs here and needs netState to
     * be set first.
     */
    public Event(String type, String uinfo, String... args) {
        this.type = type;
        this.uinfo = uinfo;
        this.time = System.currentTimeMillis();
        this.netState = NetworkUtil.getNetMode();
        this.args = Arrays.asList(args);
        if (!Config.LOG_CLOSED) {
            LogUtil.d("-----event:" + getInfo());
        }
    }

    /**
     * Example: type "play", time 1000, netState "wifi", uinfo "u1", args "a,b|c" gives
     * "t:play,ts:1000,n:wifi,uinfo:u1,abc". Args lose only pipes and commas, so colons stay. uinfo
     * is not stripped at all.
     */
    public String getInfo() {

        if (!StringUtil.isNull(info)) {
            return info;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("t:").append(type)
                .append(",ts:").append(time)
                .append(",n:").append(netState.replaceAll(REGULAR, ""))
                .append(",uinfo:").append(uinfo);
        if (args != null) {
            for (String arg : args) {
                sb.append(",").append(arg.replaceAll("[\\|,]", ""));
            }
        }
        return sb.toString();
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
