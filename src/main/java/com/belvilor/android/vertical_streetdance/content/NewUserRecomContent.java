/*
 * Holds a tip, last_pos and a list of RecomSearch groups, each a name with its list of query
 * strings.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class NewUserRecomContent extends DataContent {

    @Expose
    public String tip;

    @Expose
    public int last_pos;

    @Expose
    public List<RecomSearch> queries;

    public class RecomSearch {

        @Expose
        public String name;

        @Expose
        public List<String> data;
    }

}
