/*
 * Deprecated data holder for a page of group member entries, which Gson fills from the exposed
 * fields together with the last_pos value returned with them.
 */
package com.belvilor.android.vertical_streetdance.im.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.im.model.GroupMemberInfo;

import java.util.List;

@Deprecated
public class GroupMemerInfoContent extends DataContent{

    @Expose
    public int last_pos;

    @Expose
    public List<GroupMemberInfo> userFaces;
}
