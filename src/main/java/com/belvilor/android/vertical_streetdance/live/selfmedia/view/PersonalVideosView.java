/*
 * Header row showing how many videos an anchor has, and opening the full video list when tapped.
 * setPgcVideoCount and setAnchor can be called in either order. The row stays hidden while the
 * count is 0 or less, and a tap opens CompleteVideoActivity only after an anchor with a uid is
 * set. mRefer is set only by the two-argument constructor and is passed along to that activity.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.snap.ui.CompleteVideoActivity;

public class PersonalVideosView extends LinearLayout implements View.OnClickListener{

    private Context mContext;
    private RelativeLayout mPgcVideoLayout;
    private TextView mPgcVideoCountTv;

    private int mVideoCount;
    private Anchor mAnchor;
    private String mRefer;

    public PersonalVideosView(Context context) {
        super(context);
        init(context);
    }

    public PersonalVideosView(Context context,String refer) {
        super(context);
        mRefer = refer;
        init(context);
    }

    public PersonalVideosView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PersonalVideosView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PersonalVideosView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor ends here. It keeps the context for later launches, inflates the header
     * into this view and registers the row's click listener.
     */
    private void init(Context context){
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.include_personal_videos_header, this);
        mPgcVideoLayout = (RelativeLayout) findViewById(R.id.rlayout_all_pgc_videos);
        mPgcVideoCountTv = (TextView)findViewById(R.id.tv_pgc_video_count);
        mPgcVideoLayout.setOnClickListener(this);
    }

    /**
     * The count is kept even when the row is hidden, because onClick passes it on. A count of 0 or
     * less hides the row, so no tap can reach onClick. A positive count is formatted by
     * CommonUtil.getFilterCount before it is shown.
     */
    public void setPgcVideoCount(int videoCount){
        mVideoCount = videoCount;
        if (videoCount > 0){
            mPgcVideoLayout.setVisibility(VISIBLE);
            mPgcVideoCountTv.setText(CommonUtil.getFilterCount(videoCount));
        }else {
            mPgcVideoLayout.setVisibility(GONE);
        }
    }

    /**
     * A null anchor is ignored, and any anchor set earlier stays in place.
     */
    public void setAnchor(Anchor anchor){
        if(anchor != null) {
            this.mAnchor = anchor;
        }
    }

    @Override
    public void onClick(View view) {
        if(view == mPgcVideoLayout) {
                // Without an anchor or a non-empty uid, the tap does nothing.
                if(mAnchor!= null && StringUtil.isNotNull(mAnchor.uid)){
                    CompleteVideoActivity.invoke(mContext, mAnchor.uid, mVideoCount, mRefer);
                }
        }
    }
}
