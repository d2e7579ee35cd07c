/*
 * Static GET and POST helpers built on HttpURLConnection that return the response body, and for
 * GET also the response headers, as a string map. request builds the connection through
 * getHttpURLConnection and writes any POST body. It then passes the connection to
 * getResponseStringFromConnection, which unwraps gzip or deflate content and reads it with
 * readStringFromInputStream. The connection is disconnected afterwards in every case. Only an HTTP
 * 200 response produces a map; any other status yields null.
 */
package com.belvilor.android.vertical_streetdance.task.parser;

import com.belvilor.android.framework.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

class ParseNetworkHelper {
    private static final String GET="GET";
    private static final String POST="POST";

    /**
     * Both timeouts are in milliseconds, so a connect or read that stalls for five seconds ends in
     * an IOException.
     */
    private static final int SOCKET_CONNECT_TIMEOUT = 5000;
    private static final int SOCKET_READ_TIMEOUT = 5000;

    private static final int DEFAULT_BUFFER_SIZE = 4096; // 默认buffer大小
    private static final String DEFAULT_CHARSET_ENCODING = "UTF-8"; //默认字符编码


    /**
     * Returns only the "body" entry. An IOException is printed and swallowed, and a non-200 status
     * also gives null, so the caller sees the same null for both.
     */
    public static String post(String url, Map<String, String> header, String body) {
        Map<String, String> r = null;
        try {
            r = request(url, header, body,POST);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return r != null ? r.get("body") : null;
    }

    public static Map<String, String> get(String url, Map<String, String> header) {
        Map<String, String> r = null;
        // Makes at most two attempts, with i running 2 then 1. An IOException moves on to the next
        // attempt. A request that completes breaks out even when it returned null for a non-200
        // status, so only I/O failures are retried.
        for (int i = 2; i > 0; i--) {
            try {
                r = request(url, header, null,GET);
                break;
            } catch (IOException e) {
                // retry until the attempts are used up
            }
        }
        return r;
    }

    /**
     * paramMap carries request headers, not query parameters; they are copied onto the connection
     * by getHttpURLConnection.
     */
    private static Map<String, String> request(String url, Map<String, String> paramMap, String body,String method) throws IOException {
        HttpURLConnection conn;

        if(POST.equals(method)){
            conn = getHttpURLConnection(url, paramMap, POST);
            // setDoOutput has to be set before getOutputStream. The body is written before the
            // response code is read, and reading that code is what completes the request.
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();

            if (body != null) {
                // getBytes() encodes the body with the platform default charset.
                os.write(body.getBytes());
            }
        }else{
            conn = getHttpURLConnection(url, paramMap, GET);
        }

        /*
         * 方法结果
         */
        try{
            // The finally block disconnects whether reading succeeds or throws, and any
            // IOException still propagates to get or post.
            return getResponseStringFromConnection(conn);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static Map<String, String> getResponseStringFromConnection(HttpURLConnection conn) throws IOException {
        Map<String, String> result;

        int responseCode = conn.getResponseCode();
        if (HttpURLConnection.HTTP_OK == responseCode) {
            InputStream is = conn.getInputStream();

            String contentEncoding = conn.getContentEncoding();
            int contentLength = conn.getContentLength();
            // gzip is checked before deflate; any other encoding is read as raw bytes.
            if (contentEncoding != null && contentEncoding.contains("gzip")) {
                is = new GZIPInputStream(is);
            } else if (contentEncoding != null && contentEncoding.contains("deflate")) {
                is = new InflaterInputStream(is);
            }

            Map<String, List<String>> headers = conn.getHeaderFields();
            // Each header's values are joined with "||", so two Set-Cookie values a and b become
            // "a||b". HttpURLConnection reports the status line under a null key, and HashMap
            // accepts that key.
            if (headers != null && headers.size() != 0) {
                // The capacity is the header count plus one, which leaves room for the extra
                // "body" entry.
                result = new HashMap<>(headers.size() + 1);

                result.put("body", readStringFromInputStream(is, contentLength));

                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    result.put(entry.getKey(), StringUtil.join(entry.getValue(),"||"));
                }
            } else {
                result = new HashMap<>(1);

                result.put("body", readStringFromInputStream(is, contentLength));
            }
        } else {
            result = null;
        }
        return result;
    }


    private static HttpURLConnection getHttpURLConnection(String urlStr, Map<String, String> header,String method) throws IOException {
        HttpURLConnection conn;
        URL url = new URL(urlStr);
        conn = (HttpURLConnection) url.openConnection();

        conn.setRequestMethod(method);
        conn.setConnectTimeout(SOCKET_CONNECT_TIMEOUT);
        conn.setReadTimeout(SOCKET_READ_TIMEOUT);
        conn.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
        conn.setRequestProperty("Accept-Charset", DEFAULT_CHARSET_ENCODING);
        if (header != null) {
            for (final String str : header.keySet()) {
                String value = header.get(str);
                conn.setRequestProperty(str, value);
            }
        }

        return conn;
    }

    private static String readStringFromInputStream(InputStream is, int contentLength) throws IOException {
        // The buffer starts at the declared Content-Length, or at 16384 bytes (4 × 4096) when the
        // length is unknown (-1) or zero. It grows past either size as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(contentLength <= 0 ? 4 * DEFAULT_BUFFER_SIZE : contentLength);
        try {
            byte[] tmp = new byte[DEFAULT_BUFFER_SIZE];
            int l;
            // read returns -1 at end of stream, and each chunk of up to 4096 bytes is appended as
            // it arrives.
            while ((l = is.read(tmp)) != -1) {
                baos.write(tmp, 0, l);
            }
        } finally {
            if (baos != null) {
                baos.close();
            }
            if (is != null) {
                // Closing the decompressing wrapper also closes the connection stream it wraps.
                is.close();
            }
        }
        // toString() decodes the bytes with the platform default charset.
        return baos.toString();
    }
}
