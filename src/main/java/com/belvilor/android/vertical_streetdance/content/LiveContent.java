/*
 * Response model for a list of lives: a success flag with msg, the Live entries with last_pos,
 * their topics, and one PlayList under the key qudan.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public class LiveContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public String msg;

    @Expose
    public List<Live> lives;

    @Expose
    public int last_pos;

    @Expose
    public List<Topic> topics;

    @Expose
    public PlayList qudan;

}
