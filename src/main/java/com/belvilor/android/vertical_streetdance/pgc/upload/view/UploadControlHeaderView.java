/*
 * A header that shows four totals for a user's uploads: video count, plays, upvotes and comments.
 * Either constructor inflates the layout into the view itself, binds the four counters and the
 * content container, and starts with the container hidden. After that, showHeader and hideHeader
 * toggle the container, and either setData overload fills the counters.
 */
package com.belvilor.android.vertical_streetdance.pgc.upload.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.content.UploadVideoContent;

public class UploadControlHeaderView extends RelativeLayout implements View.OnClickListener{

    private Activity context;
    private TextView mTotalCountTv, mPlayCountTv, mUpvoteCountTv, mCommentCountTv;
    private String mRefer;
    private LinearLayout mUploadHeaderContent;
    
    public UploadControlHeaderView(Context context, String refer) {
        super(context);
        // The context passed to this constructor must be an Activity, or the cast throws.
        this.context = (Activity) context;
        this.mRefer = refer;
        initView();
    }

    public UploadControlHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
    	LayoutInflater.from(getContext()).inflate(R.layout.upload_contorl_header_view, this);
        mTotalCountTv = (TextView) findViewById(R.id.tv_total_num);
        mPlayCountTv = (TextView) findViewById(R.id.tv_play_count);
        mUpvoteCountTv = (TextView) findViewById(R.id.tv_upvote_count);
        mCommentCountTv = (TextView) findViewById(R.id.tv_comment_count);
        mUploadHeaderContent = (LinearLayout) findViewById(R.id.llayout_upload_header_content);
        // The container starts hidden, and callers must call showHeader to reveal it.
        hideHeader();
    }

    @Override
    public void onClick(View view) {
               
    }
    
    public void hideHeader(){
    	// Only a VISIBLE container is changed here; one set to INVISIBLE elsewhere stays as it is.
    	if(mUploadHeaderContent.getVisibility() == View.VISIBLE){
    		mUploadHeaderContent.setVisibility(View.GONE);
    	}
    }
    
	public void showHeader() {
		// Acts only on GONE, so a container set to INVISIBLE elsewhere is not made visible by this
		// method.
		if (mUploadHeaderContent.getVisibility() == View.GONE) {
			mUploadHeaderContent.setVisibility(View.VISIBLE);
		}
	}

    public void setData(UploadVideoContent uploadContent){
    	
        // Each total passes through CommonUtil.getFilterCount before display; the CardContent
        // overload below reads fields with the same four names.
        mTotalCountTv.setText(CommonUtil.getFilterCount(uploadContent.totalNum));
        mPlayCountTv.setText(CommonUtil.getFilterCount(uploadContent.totalPlayNum));
        mUpvoteCountTv.setText(CommonUtil.getFilterCount(uploadContent.totalUpVotedNum));
        mCommentCountTv.setText(CommonUtil.getFilterCount(uploadContent.totalCommentNum));

    }
    
    public void setData(CardContent uploadContent){
    	
        mTotalCountTv.setText(CommonUtil.getFilterCount(uploadContent.totalNum));
        mPlayCountTv.setText(CommonUtil.getFilterCount(uploadContent.totalPlayNum));
        mUpvoteCountTv.setText(CommonUtil.getFilterCount(uploadContent.totalUpVotedNum));
        mCommentCountTv.setText(CommonUtil.getFilterCount(uploadContent.totalCommentNum));

    }

}
