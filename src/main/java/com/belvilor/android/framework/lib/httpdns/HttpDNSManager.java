/*
 * Resolves host names through the Alibaba HttpDNS SDK and rewrites URLs to use the returned IP.
 * The singleton's constructor configures the shared service once: expired IPs allowed, an 8-second
 * timeout, logging tied to Config, a fixed set of hosts resolved in advance, and a degradation
 * filter that skips HttpDNS when a proxy is set. performHttpDNS opens a connection to the IP-based
 * URL and sends the original host in the Host header; getHttpDNSUrl returns only the rewritten
 * string. Both fall back to the original URL when no IP is available.
 */
package com.belvilor.android.framework.lib.httpdns;

import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.sdk.android.httpdns.DegradationFilter;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 开启 HttpDNS
 */
public class HttpDNSManager {

    private static final String ACCOUNT_ID = "YOUR_ACCOUNT_ID";
    /**
     * Static but assigned only in the private constructor, so it stays null until getInstance has
     * been called once.
     */
    private static HttpDnsService httpDnsService;

    // 单例
    private static HttpDNSManager mInstance;
    public static synchronized HttpDNSManager getInstance() {
        if (mInstance == null) {
            mInstance = new HttpDNSManager();
        }
        return mInstance;
    }

    private HttpDNSManager() {
        // 初始化 httpdns 服务
        httpDnsService = HttpDns.getService(Application.getInstance(), ACCOUNT_ID);
        // 允许使用过期 ip
        httpDnsService.setExpiredIPEnabled(true);
        // 超时时间 8s
        httpDnsService.setTimeoutInterval(8000);
        // 开启日志
        httpDnsService.setLogEnabled(!Config.LOG_CLOSED);
        // 预解析域名
        List<String> hosts = new ArrayList<String>(Arrays.asList("stat.app.example", "appupdate.app.example", "feedback.app.example", "picstat.app.example", "www.app.example"));
        httpDnsService.setPreResolveHosts(hosts);
        // Returning true makes the SDK fall back to system DNS for that host; here that happens
        // whenever detectIfProxyExist finds a proxy.
        httpDnsService.setDegradationFilter(new DegradationFilter() {
            @Override
            public boolean shouldDegradeHttpDNS(String host) {
                return detectIfProxyExist();
            }
        });
    }

    /**
     * 基于 httpdns 解析结果创建 urlConnection
     */
    public HttpURLConnection performHttpDNS(String urlStr) throws IOException {
        HttpURLConnection urlConnection = null;

        URL url = new URL(urlStr);

        // httpdns 解析
        urlConnection = createConnectionByHttpDNS(url);

        return urlConnection;
    }

    public String getHttpDNSUrl(String url) {
        if (httpDnsService != null) {
            try {
                URL target = new URL(url);
                // The async lookup returns at once and may have no result yet; an empty result
                // leaves the URL unchanged, and a malformed URL is returned as given.
                String dstIp = httpDnsService.getIpByHostAsync(target.getHost());
                if (!TextUtils.isEmpty(dstIp)) {
                    url = url.replaceFirst(target.getHost(), dstIp);
                }
            } catch (MalformedURLException e) {
            }
        }
        return url;
    }

    /**
     * 将传统 url 首先进行 httpdns 解析，然后组装出新的 url，最终基于新的 url 创建 urlConnection
     * @param url
     * @return
     * @throws IOException
     */
    private HttpURLConnection createConnectionByHttpDNS(URL url) throws IOException {
        URL newUrl = null;
        HttpURLConnection connection = null;
        String originHost = url.getHost();

        // 通过 httpdns 获取 http 请求的合适 ip
        newUrl = createHttpDnsUrl(url);

        // 基于新创建的 url 创建 urlConnection
        connection = (HttpURLConnection) newUrl.openConnection();

        // 将域名原来的 host 设置在请求头部
        connection.setRequestProperty("Host", originHost);

        return connection;
    }

    /**
     * 将原 url 中的 host 做 httpdns 解析，将 httpdns 解析结果设为 url 的 host，并返回新的 url
     * @param url
     * @return 替换 host 后的 url，未解析到 ip 时为原 url
     */
    private URL createHttpDnsUrl(URL url) throws IOException {
        URL newUrl = null;

        if (httpDnsService != null) {
            String ip = httpDnsService.getIpByHostAsync(url.getHost());

            // With no service or a null IP, newUrl stays null and the original URL object is
            // returned below.
            if (ip != null) {
                // 将 url 中的 host 域名，替换为httpdns 返回的 ip
                String newUrlStr = url.toString().replaceFirst(url.getHost(), ip);
                newUrl = new URL(newUrlStr);
            }
        }

        // 如果没有配置或者没有从 httpdns 解析到 ip 则返回原 url
        if (newUrl == null) {
            newUrl = url;
        }

        return newUrl;
    }

    /**
     * 判断当前是否使用的是代理上网，如果是的话就不使用httpdns了。
     *
     * @return
     */
    public static boolean detectIfProxyExist() {
        boolean WIFIProxy = false;
        // From API 14 on, proxy settings come from the http.proxyHost and http.proxyPort system
        // properties; older versions read them through android.net.Proxy.
        boolean isIcsOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyAddress;
        int proxyPort;
        if (isIcsOrLater) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            // A missing port property becomes -1, which counts as no proxy.
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = Proxy.getHost(Application.getInstance());
            proxyPort = Proxy.getPort(Application.getInstance());
        }
        // A proxy counts only when both host and port are present, e.g. a host with port -1 gives
        // false.
        WIFIProxy = (proxyAddress != null && (proxyPort != -1));
        return WIFIProxy;
    }

}
