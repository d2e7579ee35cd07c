/*
 * Row in a full-screen playlist that shows one video's title and marks the video now playing.
 * Every constructor inflates the same layout and caches the play marker and title views. Only the
 * refer constructor stores the VideoAdapter, which setCardContent asks for the playing video. On
 * each bind the row is first reset to the not-playing look (marker invisible, white title), then
 * switched to the playing look (marker visible, blue title) if the adapter's play video equals the
 * bound one.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.adapters.VideoAdapter;

public class CardFullScreenPlayListView extends AbstractCard<Video> {
    private ImageView mPlayingFlag;
    private TextView mVideoTitle;
    /**
     * Set only by the refer constructor; it supplies the currently playing video.
     */
    private VideoAdapter mVideoAdapter;

    public CardFullScreenPlayListView(Context context,String refer,VideoAdapter adapter) {
        super(context, refer);
        this.inflate(this.getContext(),R.layout.list_item_full_screen_playlist_view, this);
        mPlayingFlag = (ImageView)this.findViewById(R.id.img_play_point);
        mVideoTitle = (TextView)this.findViewById(R.id.tv_video_title);
        this.mVideoAdapter = adapter;
    }
    public CardFullScreenPlayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflate(this.getContext(),R.layout.list_item_full_screen_playlist_view, this);
        mPlayingFlag = (ImageView)this.findViewById(R.id.img_play_point);
        mVideoTitle = (TextView)this.findViewById(R.id.tv_video_title);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CardFullScreenPlayListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.inflate(this.getContext(),R.layout.list_item_full_screen_playlist_view, this);
        mPlayingFlag = (ImageView)this.findViewById(R.id.img_play_point);
        mVideoTitle = (TextView)this.findViewById(R.id.tv_video_title);
    }

    @Override
    public void setCardContent(Video video, int position, ViewGroup viewGroup) {
        // A null video leaves the row exactly as it was.
        if (video != null) {
            // The reset comes first, so a view bound again to a different video does not keep the
            // playing highlight.
            mPlayingFlag.setVisibility(View.INVISIBLE);
            mVideoTitle.setTextColor(getResources().getColor(R.color.white));

            // The match uses Video.equals. When no video is playing, no row is highlighted.
            if((mVideoAdapter.getPlayVideo() !=null ) && mVideoAdapter.getPlayVideo().equals(video)){
                mPlayingFlag.setVisibility(View.VISIBLE);
                mVideoTitle.setTextColor(getResources().getColor(R.color.blue_normal));
            }

            mVideoTitle.setText(video.title);
        }
    }
}
