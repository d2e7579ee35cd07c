/*
 * Data holder with room for both a single ImGroupInfo and a list of them, filled by Gson from the
 * exposed fields.
 */
package com.belvilor.android.vertical_streetdance.im.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.im.model.ImGroupInfo;

import java.util.List;

public class ImGroupContent extends DataContent{
	
	@Expose
    public ImGroupInfo groupInfo;
	
	@Expose
	public List<ImGroupInfo> groupInfos;
}
