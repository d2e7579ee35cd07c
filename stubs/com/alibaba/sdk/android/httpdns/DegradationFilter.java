// Stand-in for the Alibaba HTTPDNS SDK (not available here): says when a host is to skip HTTPDNS.
package com.alibaba.sdk.android.httpdns;

public interface DegradationFilter {

    boolean shouldDegradeHttpDNS(String host);
}
