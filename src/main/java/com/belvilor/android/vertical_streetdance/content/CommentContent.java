/*
 * Holds a page of comments. Each Opinion pairs one Comment with its parent comments. The reply
 * also carries a message, a success flag, a lastpos paging value and the related DynamicInfo
 * trend.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Comment;
import com.belvilor.android.vertical_streetdance.dynamic.model.DynamicInfo;

import java.util.List;

public class CommentContent extends DataContent{

	/**
	 * Opinion is an inner class that is not static, and it holds just two exposed fields.
	 */
	public class Opinion {

		@Expose
		public Comment comment;

		@Expose
		public List<Comment> parents;
	}

	@Expose
	public String msg;
	@Expose
	public boolean success;
	/**
	 * The key is lastpos with no underscore, unlike last_pos in BillContent and CardContent.
	 */
	@Expose
	public int lastpos;

	@Expose
	public List<Opinion> opinions;

	@Expose
	public DynamicInfo trend;
}
