/*
 * Holds a bootstrap reply. It has a list of Action entries, each with titles, a count and an int
 * type, and a conf_op string. The four FLAG constants name moves between the playlist, album and
 * offline states.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class BootStrapContent extends DataContent {
    /**
     * These are the flag values 1 to 4. Zero and other values have no named constant.
     */
    public static final int FLAG_PL_TO_ALBUM = 1;
    public static final int FLAG_ALBUM_TO_PL = 2;
    public static final int FLAG_PL_TO_OFFLINE = 3;
    public static final int FLAG_ALBUM_TO_OFFLINE = 4;
    @Expose
    public List<Action> actions;
    @Expose
    public String conf_op;

    public class Action {
        @Expose
        public List<String> titles;
        @Expose
        public int count;
        @Expose
        public int type;
    }
}
