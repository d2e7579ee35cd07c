/*
 * A bar of comment controls: a hint text that opens the comment box, a praise counter, and buttons
 * to jump to hot comments and to create a snapshot. Every constructor inflates the same layout,
 * binds the four views and routes their clicks to onClick. Each action is delegated to the
 * CommentListView given through setCommentListView, and until then taps do nothing. The remaining
 * setters change the hint text, praise count, praise look and button visibility.
 */
package com.belvilor.android.vertical_streetdance.comment.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;

public class CommentEntranceView extends RelativeLayout implements View.OnClickListener{
    private TextView mCommentTipTv,  mPraiseCountTv;
	private ImageButton mLocateCommentBtn, mCreateSnapBtn;
	private CommentListView mCommentListView;
	private String mRefer;

	public CommentEntranceView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_media_comment_enter_view, this);
		mCommentTipTv = (TextView) findViewById(R.id.tv_comment_tip);
		mCreateSnapBtn = (ImageButton) findViewById(R.id.imgbtn_create_snap);
		mLocateCommentBtn = (ImageButton) findViewById(R.id.imgbtn_locate_comment);
		mPraiseCountTv = (TextView) findViewById(R.id.tv_praise_count);
		setListeners();
	}

	public CommentEntranceView(Context context, AttributeSet attrs){
		super(context, attrs);
		inflate(getContext(), R.layout.include_media_comment_enter_view, this);
        mCommentTipTv = (TextView) findViewById(R.id.tv_comment_tip);
        mCreateSnapBtn = (ImageButton) findViewById(R.id.imgbtn_create_snap);
        mLocateCommentBtn = (ImageButton) findViewById(R.id.imgbtn_locate_comment);
        mPraiseCountTv = (TextView) findViewById(R.id.tv_praise_count);
		setListeners();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CommentEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
	    super(context, attrs, defStyleAttr);
	    inflate(getContext(), R.layout.include_media_comment_enter_view, this);
        mCommentTipTv = (TextView) findViewById(R.id.tv_comment_tip);
        mCreateSnapBtn = (ImageButton) findViewById(R.id.imgbtn_create_snap);
        mLocateCommentBtn = (ImageButton) findViewById(R.id.imgbtn_locate_comment);
        mPraiseCountTv = (TextView) findViewById(R.id.tv_praise_count);
		setListeners();
	}

	private void setListeners(){
		mCommentTipTv.setOnClickListener(this);
		mLocateCommentBtn.setOnClickListener(this);
		mPraiseCountTv.setOnClickListener(this);
        mCreateSnapBtn.setOnClickListener(this);
	}

	/**
	 * Must be called before taps have any effect, since onClick checks for this list view.
	 */
	public void setCommentListView(String refer, CommentListView commentListView){
		this.mRefer = refer;
		this.mCommentListView = commentListView;
	}

	public void setPraiseCount(int commentCount, int praiseCount){
		// For example, counts of 12 and 0 give the hint "12条评论,写点什么..." and an empty praise label,
		// so no zero is shown.
		mCommentTipTv.setText(String.format("%1$s条评论,写点什么...", commentCount));
		mPraiseCountTv.setText(praiseCount>0?String.valueOf(praiseCount):"");
	}

	public void showPraiseBtn(boolean isShow){
        // This replaces the count hint set by setPraiseCount, so whichever of the two runs last
        // decides the hint text.
        mCommentTipTv.setText(R.string.send_comment_hint);
		mPraiseCountTv.setVisibility(isShow?View.VISIBLE:View.GONE);
	}

	public void showCommentLocateBtn(boolean isShow){
		mLocateCommentBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void setPraiseStatus(boolean isPraised){
		// A praised state swaps both the left icon and the text colour, and the drawable is placed
		// on the left side only.
		mPraiseCountTv.setCompoundDrawablesWithIntrinsicBounds(
				isPraised? R.drawable.ic_praised_flag:R.drawable.ic_praise_flag, 0, 0, 0);
		mPraiseCountTv.setTextColor(getResources().getColor(
                isPraised?R.color.blue_normal:R.color.text_color_main));
	}

    public void showCreateSnapBtn(boolean isShow) {
        mCreateSnapBtn.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the bound fields, and each action is skipped while
		// no list view is set.
		if(v == mCommentTipTv){
			if(mCommentListView!=null){
				mCommentListView.showCommentSendView();
			}
		}else if(v == mLocateCommentBtn){
			if(mCommentListView!=null){
				mCommentListView.locateHotComment();
			}
		}else if(v == mPraiseCountTv){
			if(mCommentListView!=null){
				mCommentListView.doPraise();
			}
		}else if(v == mCreateSnapBtn){
            if(mCommentListView!=null){
                mCommentListView.createSnap();
            }
        }
	}


}
