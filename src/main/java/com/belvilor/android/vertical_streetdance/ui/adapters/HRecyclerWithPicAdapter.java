/*
 * Binds a list of Video items into one play-header row layout and reports each bound item to scan
 * analytics. The row whose video equals mCurPlayVideo gets a highlight colour and a fixed playing
 * label in place of its duration. onBindViewHolder stores the item in the shared field mVideo
 * before setViewInfo reads it, so the two must run in that order.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;
import com.belvilor.android.vertical_streetdance.ui.holder.PlayHeaderViewHolder;

public class HRecyclerWithPicAdapter extends AbsRecyclerVideoAdapter {

	private Video mVideo;

	public HRecyclerWithPicAdapter(Context context, String refer) {
		super(context, refer);

	}

	@Override
	public View inflateView(ViewGroup parent, int viewType) {
		return View.inflate(mContext, R.layout.list_item_play_header, null);
	}

	@Override
	protected AbsRecyclerViewHolder getViewHolder(View convertView, int viewType) {
		return new PlayHeaderViewHolder(mContext, convertView);
	}

	@Override
	public void onBindViewHolder(AbsRecyclerViewHolder viewHolder, int position) {
		if(!CommonUtil.isEmpty(getList())){
			// mVideo is overwritten on every bind, and setViewInfo reads it instead of taking a
			// parameter, so this assignment has to come before that call.
			mVideo = getList().get(position);
			setViewInfo((PlayHeaderViewHolder) viewHolder);
			// A video without a topic is reported with an empty cid instead of a null one.
			analyticsScanedWids(mVideo, mVideo.getTopic() == null ? "" : mVideo.getTopic().cid, mRefer, position);
		}
	}

	private void setViewInfo(PlayHeaderViewHolder holder) {
		ImageLoaderUtil.loadImage(mVideo.imgUrl, holder.mVideoImg);

		holder.mVideoTitle.setText(mVideo.title);

		// Only the video equal to the current one gets the blue title and the playing label; every
		// other row gets the normal colour and its duration, so recycled rows are always reset.
		if (mCurPlayVideo != null && mCurPlayVideo.equals(mVideo)) {
			holder.mVideoTitle.setTextColor(mContext.getResources().getColor(R.color.blue_normal));
			holder.mVideoDuration.setText("正在播放");
		} else {
			holder.mVideoTitle.setTextColor(mContext.getResources().getColor(R.color.text_color_second_main));
			// The long literal makes the product long, so 125 becomes 125000 without int overflow
			// before it is formatted as a time.
			holder.mVideoDuration.setText(StringUtil.generateTime(mVideo.duration * 1000L));
		}
	}
}
