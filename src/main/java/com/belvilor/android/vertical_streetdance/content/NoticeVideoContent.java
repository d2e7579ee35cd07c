/*
 * Carries ScanVideo entries in data and their Topic list, both as ArrayList.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;

import java.util.ArrayList;

public class NoticeVideoContent extends DataContent{
	
	@Expose
	public ArrayList<ScanVideo> data;
	
	@Expose
	public ArrayList<Topic> topics;
	

}
