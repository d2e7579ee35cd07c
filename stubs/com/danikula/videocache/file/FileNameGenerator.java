// Stand-in for the danikula videocache library: names the cache file of a url.
package com.danikula.videocache.file;

public interface FileNameGenerator {

    String generate(String url);
}
