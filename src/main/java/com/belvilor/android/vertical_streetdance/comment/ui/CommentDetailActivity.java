/*
 * Shows one comment at the top with its replies listed below. invoke packs the comment and a
 * source refer into the intent, and onCreate reads them back. If no comment arrived, the screen
 * closes at once; otherwise the title, list and header card are built before loading starts. The
 * header is first filled from the passed comment, then replaced when CommentListView reports
 * fresher data through onGetComment. Activity results and header clicks are handed to the list
 * view.
 */
package com.belvilor.android.vertical_streetdance.comment.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvilor.android.framework.store.model.Comment;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.comment.view.CommentListView;
import com.belvilor.android.vertical_streetdance.comment.wrapper.CommentCardContent;
import com.belvilor.android.vertical_streetdance.comment.wrapper.CommentWrapper;
import com.belvilor.android.vertical_streetdance.comment.wrapper.OnCommentClickListener;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.card.CardCommentView;

public class CommentDetailActivity extends BaseActivity implements CommentListView.OnGetCommentSucListener, OnCommentClickListener {
    private String mSourceRefer;
    private CommentListView mCommentListView;
    private Comment mCurComment;
    private CardCommentView mCommentHeaderView;

    /**
     * The comment travels as a Serializable extra, so getExtra reads it back with
     * getSerializableExtra.
     */
    public static void invoke(Context context, Comment comment, String sourceRefer) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("extra_comment", comment);
        intent.putExtra("source", sourceRefer);
        context.startActivity(intent);
    }

    @Override
    public String getRefer() {
        return "comm_detail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_comment_detail);
        getExtra();
        // Everything after this needs a comment, because initView reads its floor, so a missing
        // extra ends the screen here.
        if (mCurComment == null) {
            finish();
        } else {
            initView();
            // initView must run first because it creates the list view and header that loading and
            // setCommentHeaderView then use.
            mCommentListView.setCommentAndLoadData(mCurComment);
            setCommentHeaderView();
        }
    }

    private void getExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            mCurComment = (Comment) intent.getSerializableExtra("extra_comment");
            mSourceRefer = getIntent().getStringExtra("source");
        }
    }

    private void initView() {
        // floor is shown as the reply count: zero or below gives a bare "详情", while a floor of 5
        // gives "详情(5条回复)".
        if (mCurComment.floor <= 0) {
            mTitleBar.mTitleContent.setText("详情");
        } else {
            mTitleBar.mTitleContent.setText(String.format("详情(%1$s条回复)", mCurComment.floor));
        }
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mCommentListView = (CommentListView) this.findViewById(R.id.lsv_comments);
        // This activity is passed as the click listener, so taps on the header card arrive at
        // onCommentClick.
        mCommentHeaderView = new CardCommentView(this, getRefer(), this);
        mCommentHeaderView.setIsHeaderView(true);
        mCommentListView.addCommentHeaderView(mCommentHeaderView);
        mCommentListView.initListView(getRefer(), "detail");
        mCommentListView.setOnGetCommentSucListener(this);
    }

    private void setCommentHeaderView() {
        // The raw comment is wrapped in a card of type "comment" so the header can render it right
        // away, before the list's own request returns.
        CardContent.Card commentCard = new CardContent.Card();
        commentCard.ct = "comment";
        CommentWrapper wrapper = new CommentWrapper();
        wrapper.currentComment = mCurComment;
        commentCard.comment = wrapper;
        mCommentHeaderView.setCardContent(commentCard, -1, null);
    }

    @Override
    public void onGetComment(CommentCardContent commentCardContent) {
        // Results are ignored if the header was never built or carry no commentInfo, so the header
        // keeps the locally built card.
        if (mCommentHeaderView != null && commentCardContent != null) {
            if (commentCardContent.commentInfo != null) {
                mCommentHeaderView.setCardContent(commentCardContent.commentInfo, -1, null);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // The list view is null when onCreate finished early, so results are only forwarded once
        // it exists.
        if (mCommentListView != null) {
            mCommentListView.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCommentClick(CommentWrapper parentComment, Comment curComment) {
        // Header clicks go to the list view, which handles replies for the whole screen.
        if (mCommentListView != null) {
            mCommentListView.onCommentClick(parentComment, curComment);
        }
    }
}
