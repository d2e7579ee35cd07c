/*
 * Builds the long-press action menu for a comment on top of ActionPopupWindow's inherited menu
 * views, relabelling those views by whether the signed-in user wrote the comment. Callers set the
 * comment, its wrapper, the adapter and a refer string before show, because show reads
 * mComment.uid to choose the items. Clicks copy the text, hand replies to OnCommentActionListener,
 * report through CommentTask, or confirm and delete. A successful delete comes back through
 * deleteCommentSuccess, which blanks the comment in place and refreshes the adapter.
 */
package com.belvilor.android.vertical_streetdance.popwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Comment;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.comment.wrapper.CommentWrapper;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.task.CommentTask;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

public class CommentItemMenuPopupWindow extends ActionPopupWindow implements View.OnClickListener, CommentTask.DeleteCommentListener {

	private HomeAdapter mAdapter;

	private OnCommentActionListener mListener;

	private Comment mComment;
	/**
	 * mComment is the comment acted on; mCommentWrapper is only passed on to the delete task and
	 * has its source cleared after deletion.
	 */
	private CommentWrapper mCommentWrapper;

	private String mRefer;

	public CommentItemMenuPopupWindow(Context context) {
		super(context);
		mTvKeep.setOnClickListener(this);
		mTvFavor.setOnClickListener(this);
		mTvDelete.setOnClickListener(this);
		mTvShare.setOnClickListener(this);
	}

	public void setAdapter(HomeAdapter adapter) {
		mAdapter = adapter;
	}

	public void setComment(CommentWrapper comment, Comment subComment){
		mCommentWrapper = comment;
		mComment = subComment;
	}

	public void setRefer(String refer) {
		mRefer = refer;
	}

	public void setOnCommentActionListener(OnCommentActionListener listener) {
		mListener = listener;
	}

	@Override
	public void show() {
		setMenuItem();
		super.show();
	}

	/**
	 * The inherited views are reused under other labels: for the author, mTvFavor is copy and
	 * mTvShare is delete; for anyone else, mTvKeep is reply, mTvFavor is copy and mTvDelete is
	 * report. resetMenuContainer runs first so views removed by an earlier show come back before
	 * this pass removes the unused ones.
	 */
	private void setMenuItem() {
		resetMenuContainer();
		if (Session.getInstance().isCurrentUser(mComment.uid)) {
			mTvFavor.setText("复制");
			mTvShare.setText("删除");
			mMenuItemViews.remove(mTvKeep);
			mMenuItemViews.remove(mTvDelete);
		} else {
			mTvKeep.setText("回复");
			mTvFavor.setText("复制");
			mTvDelete.setText("举报");
			mMenuItemViews.remove(mTvShare);
		}
		mMenuItemViews.remove(mScanLaterTv);
	}

	@Override
	public void onClick(View v) {
		if (v == mTvKeep){//回复
            // When loginAndBindPhone returns true the handler returns before dismiss, so the popup
            // stays open; the report branch does the same.
            if (LiveUtil.loginAndBindPhone((BaseActivity) mContext, 0, mRefer, null, mContext.getString(R.string.login_tip_commmon), "", "play_video")) {
                return;
            }
			if (mListener != null) {
				mListener.onReplyComment(mComment);
			}
		} else if (v == mTvFavor) {//复制评论
			if (mComment != null && StringUtil.isNotNull(mComment.content)) {
				ShortcutsUtil.copy2Clipboard(mComment.content);
			}
		} else if (v == mTvDelete) {//举报评论
            if (LiveUtil.loginAndBindPhone((BaseActivity) mContext, 0, mRefer, null, mContext.getString(R.string.login_tip_commmon), "", "play_video")) {
                return;
            }
			if (mComment != null) {
				new CommentTask().reportComment(mComment);
			}
		} else if (v == mTvShare) {//删除评论
			deleteComment();
		}
		// Reached by the copy and delete branches, and by reply or report once the login check
		// passes; delete dismisses the popup right away while its confirm dialog stays up.
		dismiss();
	}

	private void deleteComment() {
		// A dialog cannot be shown over a finishing activity, so the delete request is dropped in
		// that case.
		if(mContext instanceof BaseActivity && ((BaseActivity)mContext).isFinishing()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("确定要删除该条评论吗?");
		builder.setPositiveButton(R.string.app_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new CommentTask().deleteComment(mContext, mCommentWrapper, mComment,CommentItemMenuPopupWindow.this);
			}
		});
		builder.setNegativeButton(R.string.app_cancel, null);
		builder.show();
	}

	@Override
	public void deleteCommentSuccess(CommentWrapper data, Comment comment) {
		comment.isValid = false;
		comment.content = "此评论已删除";
		comment.imgUrl = "";
		comment.thumbImgUrl = "";
		if (data != null) {
			data.source = null;		
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public interface OnCommentActionListener {
		void onReplyComment(Comment comment);
	}
}
