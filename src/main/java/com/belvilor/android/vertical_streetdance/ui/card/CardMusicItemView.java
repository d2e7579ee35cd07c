/*
 * Displays one selectable music track in a picker list and forwards taps to the hosting
 * ChooseSnapMusicActivity. The play/stop icon is set on each bind from the activity's current
 * position and music id, so redrawing the list after those fields change moves the stop icon to
 * the matching row. The choose button and the play icon hand the track back to the activity, the
 * play icon together with the row position.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.snap.ui.ChooseSnapMusicActivity;

public class CardMusicItemView extends AbstractCard<CardContent.Card> implements View.OnClickListener{

    private TextView mMusicTitleTv, mMusicSingerTv, mChooseMusicTv, mMusicDurationTv;
    private ImageView mPlayMusicStateIv;
    private int mPosition;

    public CardMusicItemView(Context context, String refer) {
        super(context, refer);
        initView();
    }
    private void initView() {
        LayoutInflater.from(mContext).inflate(
                R.layout.layer_music_item_view, this);
        mPlayMusicStateIv = (ImageView) findViewById(R.id.iv_music_play_state);
        mMusicTitleTv = (TextView) findViewById(R.id.tv_music_title);
        mMusicSingerTv = (TextView) findViewById(R.id.tv_music_singer);
        mChooseMusicTv = (TextView) findViewById(R.id.tv_choose_music);
        mMusicDurationTv = (TextView) findViewById(R.id.tv_music_duration);
        // Only these two children get the listener; the row itself has none.
        mChooseMusicTv.setOnClickListener(this);
        mPlayMusicStateIv.setOnClickListener(this);
    }

    @Override
    public void setCardContent(CardContent.Card card, int position, ViewGroup viewGroup) {
        mCard = card;
        mPosition = position;
        setData();
    }

    private void setData() {
        if(mCard != null && mCard.music != null){
            // A row shows the stop icon only when the host activity's position and music id both
            // match this row. Because the id must match too, a row reused at the same position for
            // a different track shows play.
            if(mContext instanceof ChooseSnapMusicActivity
                    && ((ChooseSnapMusicActivity)mContext).mMusicPostion == mPosition
                    && ((ChooseSnapMusicActivity)mContext).mMusicId.equals(mCard.music.musicId)){
                mPlayMusicStateIv.setImageResource(R.drawable.ic_music_stop1);
            }else{
                mPlayMusicStateIv.setImageResource(R.drawable.ic_music_play1);
            }
            // An empty title leaves the previous text in place.
            if(StringUtil.isNotNull(mCard.music.title)){
                mMusicTitleTv.setText(mCard.music.title);
            }
            mMusicDurationTv.setText(generalMusicDuration(mCard.music.duration));
            if(StringUtil.isNotNull(mCard.music.singer)) {
                mMusicSingerTv.setText(mCard.music.singer);
                mMusicSingerTv.setVisibility(View.VISIBLE);
            } else {
                mMusicSingerTv.setVisibility(View.GONE);
            }
        }

    }
    /**
     * Splits a duration in seconds into minutes and zero-padded seconds, and hides the view when
     * both are zero. For example, 125 gives 2'05", 45 gives 45", and 0 hides the label.
     */
    private String generalMusicDuration(long duration){
        int minute = 0;
        if(duration >= 60){
            minute = (int) (duration / 60);
        }
        int second = (int) (duration % 60);
        if(minute == 0 && second == 0){
            mMusicDurationTv.setVisibility(View.GONE);
        }else{
            mMusicDurationTv.setVisibility(View.VISIBLE);
        }
        // Minutes are omitted when zero, and seconds below 10 get a leading zero.
        return (minute>0 ? minute +"'" : "") + (second >= 10 ? second : "0" + second) + "\"";
    }
    @Override
    public void onClick(View v) {
        // Both paths cast the context, so this card expects ChooseSnapMusicActivity as its host.
        // Choose commits the track, while any other tapped view passes the row position along with
        // the track.
        if(v == mChooseMusicTv){
            if(mCard != null && mCard.music != null){
                ((ChooseSnapMusicActivity) mContext).chooseMusic(mCard.music);
            }
        }else{
            if(mCard != null && mCard.music != null){
                ((ChooseSnapMusicActivity) mContext).setMusic(mPosition, mCard.music);
            }
        }
    }
}
