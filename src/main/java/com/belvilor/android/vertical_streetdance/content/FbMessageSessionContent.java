/*
 * Holds one page of FbMessageSession records with the current and total page numbers; hasMore is
 * an int flag, not a boolean.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.FbMessageSession;

import java.util.ArrayList;

public class FbMessageSessionContent extends DataContent {
	
	@Expose
	public int currentPage;
	
	@Expose
	public int totalPage;
	
	@Expose
	public int hasMore;
	
	@Expose
	public ArrayList<FbMessageSession> datas;
}
