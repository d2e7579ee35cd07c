// Stand-in for the danikula videocache library: a small loopback HTTP proxy. getProxyUrl() gives a
// http://127.0.0.1 url (or the cached file's uri once complete); the proxy fetches the original url, streams it
// to the player and keeps it in the cache folder as <name>.download, renamed to <name> when complete, telling
// the CacheListeners. Range requests are served from a complete file, or passed on uncached. The folder is
// trimmed, oldest first, to the maximum size.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpProxyCacheServer {

    private static final Pattern RANGE = Pattern.compile("(?i)^range:\\s*bytes=(\\d+)-");

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final long maxCacheSize;
    private final ServerSocket serverSocket;
    private final Map<String, Set<CacheListener>> listeners = new ConcurrentHashMap<String, Set<CacheListener>>();
    private final Set<String> caching = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private HttpProxyCacheServer(Builder builder) {
        cacheRoot = builder.cacheRoot;
        fileNameGenerator = builder.fileNameGenerator;
        maxCacheSize = builder.maxCacheSize;
        cacheRoot.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Error starting the video cache proxy", e);
        }
        startDaemon(this::acceptLoop);
    }

    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        // This stub always hands out the proxy url, whereas the library first pings its own proxy
        // and returns the original url unchanged when that ping fails.
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void registerCacheListener(CacheListener listener, String url) {
        Set<CacheListener> set = listeners.get(url);
        if (set == null) {
            set = new CopyOnWriteArraySet<CacheListener>();
            listeners.put(url, set);
        }
        set.add(listener);
    }

    public void unregisterCacheListener(CacheListener listener) {
        for (Set<CacheListener> set : listeners.values()) {
            set.remove(listener);
        }
    }

    private File cacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    private static void startDaemon(Runnable task) {
        Thread thread = new Thread(task, "video-cache-proxy");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                startDaemon(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            long offset = 0;
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                Matcher m = RANGE.matcher(line);
                if (m.find()) {
                    offset = Long.parseLong(m.group(1));
                }
            }
            String path = requestLine.split(" ")[1].substring(1);
            String url = URLDecoder.decode(path, "UTF-8");
            File file = cacheFile(url);
            if (file.exists()) {
                serveFile(url, file, offset, socket.getOutputStream());
            } else {
                fetch(url, offset, socket.getOutputStream());
            }
        } catch (IOException | RuntimeException ignored) {
            // the player went away or the request was bad: nothing more to send
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void writeHead(OutputStream out, boolean partial, String contentType, long length, String range)
            throws IOException {
        StringBuilder head = new StringBuilder(partial ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
        head.append("Accept-Ranges: bytes\r\nConnection: close\r\n");
        head.append("Content-Type: ").append(contentType != null ? contentType : "video/mp4").append("\r\n");
        if (length >= 0) {
            head.append("Content-Length: ").append(length).append("\r\n");
        }
        if (range != null) {
            head.append("Content-Range: ").append(range).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private void serveFile(String url, File file, long offset, OutputStream out) throws IOException {
        file.setLastModified(System.currentTimeMillis());
        long length = file.length();
        writeHead(out, offset > 0, URLConnection.guessContentTypeFromName(Uri.parse(url).getPath()), length - offset,
                offset > 0 ? "bytes " + offset + "-" + (length - 1) + "/" + length : null);
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(offset);
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = raf.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            raf.close();
        }
    }

    private void fetch(String url, long offset, OutputStream out) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (offset > 0) {
            conn.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        int code = conn.getResponseCode();
        if (code >= 400) {
            out.write(("HTTP/1.1 " + code + " ERROR\r\nConnection: close\r\nContent-Length: 0\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            conn.disconnect();
            return;
        }
        long length = conn.getContentLengthLong();
        writeHead(out, code == 206, conn.getContentType(), length, conn.getHeaderField("Content-Range"));
        // A second request for a url that is already being cached is streamed without writing to
        // disk here, whereas the library shares one download of a url among all its clients.
        boolean cache = code == 200 && caching.add(url);
        File done = cacheFile(url);
        File partial = new File(done.getPath() + ".download");
        OutputStream cacheOut = cache ? new FileOutputStream(partial) : null;
        try {
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[64 * 1024];
            long read = 0;
            int percent = -1;
            for (int n; (n = in.read(buffer)) != -1; ) {
                if (cacheOut != null) {
                    cacheOut.write(buffer, 0, n);
                }
                out.write(buffer, 0, n);
                read += n;
                if (cache && length > 0 && read < length && read * 100 / length != percent) {
                    percent = (int) (read * 100 / length);
                    notifyListeners(url, partial, percent);
                }
            }
            in.close();
            if (cache && (length < 0 || read == length)) {
                cacheOut.close();
                cacheOut = null;
                if (partial.renameTo(done)) {
                    notifyListeners(url, done, 100);
                    trim();
                }
            }
        } finally {
            if (cacheOut != null) {
                cacheOut.close();
            }
            if (cache) {
                caching.remove(url);
            }
            conn.disconnect();
        }
    }

    private void notifyListeners(String url, File file, int percent) {
        Set<CacheListener> set = listeners.get(url);
        if (set != null) {
            for (CacheListener listener : set) {
                listener.onCacheAvailable(file, url, percent);
            }
        }
    }

    private void trim() {
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        long total = 0;
        for (File file : files) {
            total += file.length();
            if (total > maxCacheSize && !file.getName().endsWith(".download")) {
                file.delete();
            }
        }
    }

    public static final class Builder {

        private File cacheRoot;
        private FileNameGenerator fileNameGenerator = ProxyCacheUtils::computeMD5;
        private long maxCacheSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            // This stub always uses the internal cache folder, whereas the library's default
            // prefers the external storage cache folder when that can be used.
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
