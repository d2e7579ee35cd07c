/*
 * Serializable holder of a source card, the current comment, its parent comments and a total, plus
 * four hot/last display flags.
 */
package com.belvilor.android.vertical_streetdance.comment.wrapper;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Comment;
import com.belvilor.android.vertical_streetdance.content.CardContent;

import java.io.Serializable;
import java.util.List;

public class CommentWrapper implements Serializable {


	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public CardContent.Card source;
	@Expose
	public Comment currentComment;
	@Expose
	public List<Comment> parents;
	@Expose
	public int total;
	public boolean isHotLabel;
	public boolean isHot;
	public boolean isLastLabel;
	public boolean isLast;
}
