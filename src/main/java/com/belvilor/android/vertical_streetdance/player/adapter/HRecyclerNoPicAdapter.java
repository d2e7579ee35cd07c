/*
 * Binds videos from the adapter's list into text-only rows that show a title and either a play
 * count or a "now playing" state. onBindViewHolder stores the item in mVideo and then calls
 * setViewInfo, which compares it with the base adapter's mCurPlayVideo. Each bind also passes the
 * shown video, its topic cid and its position to analyticsScanedWids. The nested holder looks up
 * its two text views in initView, and setViewInfo writes into them.
 */
package com.belvilor.android.vertical_streetdance.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsRecyclerVideoAdapter;
import com.belvilor.android.vertical_streetdance.ui.holder.AbsRecyclerViewHolder;

@Deprecated
public class HRecyclerNoPicAdapter extends AbsRecyclerVideoAdapter {

    /**
     * Item currently being bound. onBindViewHolder assigns it and setViewInfo reads it, so
     * setViewInfo only shows correct data when called right after that assignment.
     */
    private Video mVideo;

    public HRecyclerNoPicAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    public View inflateView(ViewGroup parent, int viewType) {
        return View.inflate(this.mContext, R.layout.list_item_play_card_no_pic, null);
    }

    @Override
    protected AbsRecyclerViewHolder getViewHolder(View view, int viewType) {
        return new PlayCardNoPicViewHolder(this.mContext, view);
    }

    @Override
    public void onBindViewHolder(final AbsRecyclerViewHolder holder, final int position) {
        // An empty or missing list returns before any get(position) call, leaving the row's views
        // as they are.
        if (CommonUtil.isEmpty(getList())) {
            return;
        }
        this.mVideo = getList().get(position);
        setViewInfo((PlayCardNoPicViewHolder) holder);
        // A video with no topic is reported with an empty cid instead of failing on the null
        // topic.
        analyticsScanedWids(this.mVideo, this.mVideo.getTopic() == null ? "" : this.mVideo.getTopic().cid, this.mRefer, position);
    }

    private void setViewInfo(PlayCardNoPicViewHolder holder) {
        holder.mVideoTitle.setText(this.mVideo.title);
        // Both branches set the colour, the text and the drawable, so a recycled row never keeps
        // the playing style of an item it showed earlier.
        if (this.mCurPlayVideo == null || !this.mCurPlayVideo.equals(this.mVideo)) {
            holder.mVideoTitle.setTextColor(this.mContext.getResources().getColor(R.color.text_color_second_main));
            holder.mPlayCount.setText(CommonUtil.getFilterCount(this.mVideo.watchCount));
            holder.mPlayCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_num_flag, 0, 0, 0);
        } else {
            holder.mVideoTitle.setTextColor(this.mContext.getResources().getColor(R.color.blue_normal));
            // The playing row shows a fixed label in place of the count, and the icon is cleared
            // next.
            holder.mPlayCount.setText("正在播放");
            holder.mPlayCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public class PlayCardNoPicViewHolder extends AbsRecyclerViewHolder {

        public TextView mVideoTitle;

        public TextView mPlayCount;

        public PlayCardNoPicViewHolder(Context context, View view) {
            super(context, view);
        }

        @Override
        protected void initView(View view) {
            this.mVideoTitle = (TextView) view.findViewById(R.id.tv_video_title);
            this.mPlayCount = (TextView) view.findViewById(R.id.tv_play_count);
        }
    }
}
