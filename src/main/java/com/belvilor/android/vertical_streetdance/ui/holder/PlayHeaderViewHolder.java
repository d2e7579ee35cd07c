/*
 * Shows a video row's thumbnail, title and duration, and colours the title blue when the row's
 * video equals the one currently playing.
 */
package com.belvilor.android.vertical_streetdance.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;

public class PlayHeaderViewHolder extends AbsRecyclerViewHolder {
    public TextView mVideoTitle;
    public TextView mVideoDuration;
    public ImageView mVideoImg;
    public RelativeLayout mVideoViewRLayout;
    
	public PlayHeaderViewHolder(Context context, View itemView) {
		super(context, itemView);
	}

	@Override
	protected void initView(View itemView) {
		mVideoImg = (ImageView)itemView.findViewById(R.id.sdv_video_list_thumbnail);
		mVideoTitle = (TextView)itemView.findViewById(R.id.tv_video_title);
		mVideoDuration = (TextView)itemView.findViewById(R.id.tv_duration);
		mVideoViewRLayout = (RelativeLayout)itemView.findViewById(R.id.layout_video_view);
	}

	public void setViewInfo(Video video, Video curPlayVideo){
		
		ImageLoaderUtil.loadImage(video.imgUrl, mVideoImg);
		mVideoTitle.setText(video.title);
		// The duration is multiplied by 1000 as a long before formatting, e.g. 90 becomes 90000.
		mVideoDuration.setText(StringUtil.generateTime(video.duration*1000L));
		
		// Both colours are set on each bind because a reused row may still carry the blue from an
		// earlier video.
		if(curPlayVideo!=null&&curPlayVideo.equals(video)){
			mVideoTitle.setTextColor(mContext.getResources().getColor(R.color.blue_normal));
		}else{
			mVideoTitle.setTextColor(mContext.getResources().getColor(R.color.black));
		}
	}
}
