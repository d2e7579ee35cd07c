/*
 * Holds two HotSearch groups, hotSearch and guessSearch, each a named list of result strings with
 * its own last_pos.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class HotSearchContent extends DataContent {

    @Expose
    public HotSearch hotSearch;

    @Expose
    public HotSearch guessSearch;

    /**
     * One shape serves both groups.
     */
    public class HotSearch {

        @Expose
        public String name;

        @Expose
        public List<String> results;

        @Expose
        public int last_pos;
    }
}
