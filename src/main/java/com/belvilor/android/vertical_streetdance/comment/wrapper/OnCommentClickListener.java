/*
 * Callback that receives a clicked Comment together with a CommentWrapper.
 */
package com.belvilor.android.vertical_streetdance.comment.wrapper;

import com.belvilor.android.framework.store.model.Comment;

public interface OnCommentClickListener {

	public void onCommentClick(CommentWrapper commentWrapper, Comment intfComment);
}
