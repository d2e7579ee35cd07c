/*
 * Callbacks that report the start, byte progress, completion or failure of a download for a given
 * URL.
 */
package com.belvilor.android.vertical_streetdance.ad.listener;

public interface MDownloadListener {
    public void start(String url, String filePath, long size);
    public void update(String id, String url, long size, long loadSize);
    public void finish(String id, String url, String filePath);
    public void error(String id, String url);
}
