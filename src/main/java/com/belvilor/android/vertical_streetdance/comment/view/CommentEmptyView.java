/*
 * A placeholder view that inflates the empty-comments layout and starts hidden.
 * showCommentEmptyView toggles the inner layout, and isShow reports whether it is visible.
 */
package com.belvilor.android.vertical_streetdance.comment.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belvilor.android.vertical_streetdance.R;

public class CommentEmptyView extends LinearLayout{
	private LinearLayout mCommentEmptyLayout;

	public CommentEmptyView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_comment_empty_view, this);
		mCommentEmptyLayout = (LinearLayout) findViewById(R.id.llayout_comment_empty);
		// Each constructor inflates and hides the same way, so the placeholder starts hidden
		// whichever constructor the layout inflater calls.
		showCommentEmptyView(false);
	}

	public CommentEmptyView(Context context, AttributeSet attrs){
		super(context, attrs);
		inflate(getContext(), R.layout.include_comment_empty_view, this);
		mCommentEmptyLayout = (LinearLayout) findViewById(R.id.llayout_comment_empty);
		showCommentEmptyView(false);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CommentEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
	    super(context, attrs, defStyleAttr);
	    inflate(getContext(), R.layout.include_comment_empty_view, this);
		mCommentEmptyLayout = (LinearLayout) findViewById(R.id.llayout_comment_empty);
		showCommentEmptyView(false);
	}

	public void showCommentEmptyView(boolean isShow){
		// GONE rather than INVISIBLE, so the hidden placeholder takes up no space in its parent.
		mCommentEmptyLayout.setVisibility(isShow?View.VISIBLE:View.GONE);
	}

	public boolean isShow(){
		return mCommentEmptyLayout.getVisibility()==View.VISIBLE;
	}
}
