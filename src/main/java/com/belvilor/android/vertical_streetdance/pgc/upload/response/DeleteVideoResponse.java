/*
 * Reply model holding a msg text and a success flag, both marked @Expose for Gson.
 */
package com.belvilor.android.vertical_streetdance.pgc.upload.response;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class DeleteVideoResponse extends DataContent{

	@Expose
	public String msg;
	@Expose
	public boolean success;
}
