// Stand-in for the Alibaba HTTPDNS SDK (not available here): a small working resolver that looks hosts up
// with the JDK's InetAddress in the background and answers from what it has resolved so far.
package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsService {

    private final Map<String, String> ips = new ConcurrentHashMap<String, String>();
    private volatile DegradationFilter degradationFilter;

    HttpDnsService() {
    }

    /**
     * This method and the next two have empty bodies, so these settings change nothing here,
     * unlike in the SDK.
     */
    public void setExpiredIPEnabled(boolean enabled) {
    }

    public void setTimeoutInterval(int millis) {
    }

    public void setLogEnabled(boolean enabled) {
    }

    public void setDegradationFilter(DegradationFilter filter) {
        degradationFilter = filter;
    }

    public void setPreResolveHosts(List<String> hosts) {
        for (String host : hosts) {
            resolve(host);
        }
    }

    /** The IP resolved so far, or null (then a lookup starts) and null too for a degraded host. */
    public String getIpByHostAsync(String host) {
        DegradationFilter filter = degradationFilter;
        if (filter != null && filter.shouldDegradeHttpDNS(host)) {
            return null;
        }
        // Cached addresses never expire here, unlike the SDK's, which follow their TTL.
        String ip = ips.get(host);
        if (ip == null) {
            resolve(host);
        }
        return ip;
    }

    private void resolve(final String host) {
        Thread lookup = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ips.put(host, InetAddress.getByName(host).getHostAddress());
                } catch (UnknownHostException e) {
                    // unresolved hosts keep answering null
                }
            }
        }, "httpdns-" + host);
        lookup.setDaemon(true);
        lookup.start();
    }
}
