/*
 * Data holder that Gson fills with a list of group system notices and the lastPos value returned
 * alongside them.
 */
package com.belvilor.android.vertical_streetdance.im.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.im.model.GroupSysTipEntity;

import java.util.List;

public class GroupTisContent extends DataContent{
    @Expose
    public List<GroupSysTipEntity> groupNotices;

    @Expose
    public int lastPos;
}
