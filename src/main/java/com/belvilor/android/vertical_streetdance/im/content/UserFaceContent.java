/*
 * Data holder for a page of user entries stored as Anchor objects, with the total and last_pos
 * values returned alongside them, filled by Gson.
 */
package com.belvilor.android.vertical_streetdance.im.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;

import java.util.List;

public class UserFaceContent extends DataContent{
	
	@Expose
	public int last_pos;
	
	@Expose
	public int total;
	
	@Expose
    public List<Anchor> userFaces;
}
