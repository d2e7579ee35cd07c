/*
 * A video search keyword together with the time it was last searched.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * A keyword the user searched videos for.
 */
public class SearchHistory implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    public String keyword;

    /** When it was last searched. */
    public long time;

    public SearchHistory() {
    }

    /**
     * Sets only the keyword; time stays 0 until it is assigned.
     */
    public SearchHistory(String keyword) {
        this.keyword = keyword;
    }
}
