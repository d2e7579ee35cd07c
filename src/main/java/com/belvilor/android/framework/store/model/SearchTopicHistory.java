/*
 * A topic search keyword; unlike SearchHistory, it keeps no time.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * A keyword the user searched topics for.
 */
public class SearchTopicHistory implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    public String keyword;

    public SearchTopicHistory() {
    }

    public SearchTopicHistory(String keyword) {
        this.keyword = keyword;
    }
}
