// Stand-in for the app's own web API (the hosts that WaquAPI reads from the url_* prefs): a small working
// server on the JDK's com.sun.net.httpserver, on a free 127.0.0.1 port, answering from the data set in
// data/seed.json and keeping what the app sends (see Store and Routes). Media are placeholders (Media), uploads the
// bytes that the OSS stand-in copied.
package com.belvilor.apiserver;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    /** The prefs (file waqu_prefs) that WaquAPI, Config and VideoUrlAuther read their hosts from. */
    public static final String[] URL_PREFS = {"url_waqu_api", "url_feedback_api", "url_op_api", "url_img_api",
            "url_static_api", "url_stat_api", "url_picstat_api", "url_m_api", "url_app_update_api"};

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "api-server");
        t.setDaemon(true);
        return t;
    });
    private final Store store;
    private final Routes routes;

    private ApiServer(HttpServer http) {
        this.http = http;
        this.store = new Store(baseUrl());
        this.routes = new Routes(store);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on a free loopback port. */
    public static ApiServer start() {
        try {
            return new ApiServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
        } catch (IOException e) {
            throw new IllegalStateException("API server could not start", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the value every url_* pref gets. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    /** The log-in code this server sent to a phone number, or null. */
    public String smsCode(String phone) {
        return store.codes.get(phone);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * Points the app at this server: every url_* pref, url_host_list (GetHostTask), url_parser_script (SyncParserScriptTask), plus app_common_host=online so that WaquAPI.getHost()
     * reads url_waqu_api even when Config.LOG_CLOSED is false. WaquAPI.getInstance().reset() must follow
     * when WaquAPI was already built.
     */
    public void pointAppAt(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("waqu_prefs", Context.MODE_PRIVATE).edit();
        for (String key : URL_PREFS) {
            editor.putString(key, baseUrl());
        }
        editor.putString("url_host_list", baseUrl() + "hosts.json");
        editor.putString("url_parser_script", baseUrl() + "tool/script2.js");
        editor.putString("app_common_host", "online").commit();
        routes.files = new File(context.getFilesDir(), "oss/bucket");   // the OSS stand-in's folder, bucket of the "bucket.127.0.0.1" host
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req req = read(ex);
            Object answer = routes.answer(req);
            int status = answer == null ? 404 : 200;
            if (answer == null) {
                System.out.println("[ApiServer] no route for " + req.method + " /" + req.path);
                answer = Json.object("success", false, "msg", "unknown address /" + req.path);
            }
            byte[] body;
            String type;
            if (answer instanceof Media.File) {
                body = ((Media.File) answer).bytes;
                type = ((Media.File) answer).type;
            } else if (answer instanceof Html) {
                body = ((Html) answer).text.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] body = GSON.toJson(Json.object("success", false, "msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        String path = ex.getRequestURI().toString().replaceFirst("\\?.*", "");   // the raw path: a doubled slash is no host
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        req.path = path.replaceAll("/{2,}", "/");
        form(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ctype.startsWith("multipart/")) {
            Json.multipart(body, ctype, req);
        } else if (ctype.contains("json")) {
            req.body = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.put(pair, "");
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A page answered as HTML (the app's web views). */
    static final class Html {
        final String text;

        Html(String title, String body) {
            text = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                    + title + "</h3><p>" + body + "</p></body></html>";
        }
    }

    /** One request: its path (no leading slash), its parameters (query, form or multipart) and files. */
    public static final class Req {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public JsonObject body;

        public String param(String key) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? null : v;
        }

        public String param(String key, String def) {
            String v = param(key);
            return v == null ? def : v;
        }

        public int intParam(String key, int def) {
            try {
                return Integer.parseInt(param(key, String.valueOf(def)).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public boolean boolParam(String key) {
            String v = param(key, "");
            return "true".equals(v) || "1".equals(v);
        }

        /** The caller: its uid when logged in, else its device sid. */
        public String who() {
            return param("uid", param("sid", "guest"));
        }

        public boolean loggedIn() {
            return param("uid") != null;
        }
    }
}
