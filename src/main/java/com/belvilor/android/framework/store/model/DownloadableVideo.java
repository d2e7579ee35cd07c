/*
 * Adds download state to a Video so that it can be kept for offline viewing. Status values are
 * plain ints whose meanings are listed on the field.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * A video that can be downloaded for offline viewing, with its download state.
 */
public class DownloadableVideo extends Video implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * 0 waiting, 1 downloading, 2 paused, 3 downloaded, 4 failed.
     */
    public int downloadStatus;

    /** Failed download attempts. */
    public int tryCount;

    /** -1 after a failed download. */
    public int scaned;

    public DownloadableVideo() {
    }

    /**
     * Passes wid on to Video's constructor; the download fields start at 0, which means waiting,
     * with no failed attempts and not marked failed.
     */
    public DownloadableVideo(String wid) {
        super(wid);
    }
}
