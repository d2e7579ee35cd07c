/*
 * Abstract list card that shows one Video in an editable row layout. init inflates the layout,
 * caches its child views and sizes the video layer and the root to the screen width.
 * setCardContent stores the video and position, then hands off to the subclass's setViewInfo,
 * which fills the row with the protected helpers setVideoTitle, setTopicView and
 * setCheckBtnStatus. The first two read mVideo, so they only work after a bind. The action icon
 * opens a per-item popup menu, and onClick opens the topic page for the topic label or the player
 * for any other view routed to it.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.popwindow.AdapterItemMenuPopupWindow;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

public abstract class CardEditVideoItemView extends AbstractCard<Video> implements View.OnClickListener {
    /*Video Card*/
    public Video mVideo;
    public View mEditModel;
    public View mLayerVideo;
    public ImageView mImgEdit;
    public ImageView mVideoImg;
    public TextView mVideoTitle;
    public TextView mVideoDuration;
    public TextView mVideoWatchCount;
    public TextView mStopTimeTv;
    public TextView mTopicName;
    public ImageView mActionImg;
    /**
     * Adapter position of the bound item, passed on to the popup menu, the player, the topic page
     * and analytics.
     */
    public int mPosition;

    public CardEditVideoItemView(Context context,String refer) {
        super(context,refer);
        init();
    }

    public CardEditVideoItemView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    @Override
    public void setCardContent(Video video, int position, ViewGroup viewGroup) {
        this.mVideo = video;
        mPosition = position;
        // Called only after mVideo and mPosition are assigned, because the subclass helpers read
        // both.
        setViewInfo();
    }

    private void init() {
        // Inflating with this card as the root attaches the layout's children to it, which is why
        // the findViewById calls below find them.
        LayoutInflater.from(mContext).inflate(R.layout.list_edit_item_video, this);
        mEditModel = findViewById(R.id.lv_card_edit_view);
        mLayerVideo = findViewById(R.id.layer_video);
        mImgEdit = (ImageView) findViewById(R.id.img_edit);
        mVideoImg = (ImageView) findViewById(R.id.video_list_thumbnail);
        mVideoTitle = (TextView) findViewById(R.id.video_title);
        mStopTimeTv = (TextView) findViewById(R.id.tv_stop_time);
        mVideoDuration = (TextView) findViewById(R.id.tv_duration);
        mVideoWatchCount = (TextView) findViewById(R.id.tv_play_count);
        mTopicName = (TextView) findViewById(R.id.tv_video_topic);
        mActionImg = (ImageView) findViewById(R.id.img_video_action);

        // The action icon opens the popup directly instead of going through onClick.
        mActionImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindow();
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // The video layer is 40 pixels narrower than the screen, with its height left to wrap
        // content; for example, a 1080-pixel screen gives a width of 1040.
        params.width = ScreenUtil.getScreenWidth(mContext) - 40;
        mLayerVideo.setLayoutParams(params);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.width = ScreenUtil.getScreenWidth(mContext);
        findViewById(R.id.lv_edit_card_root_view).setLayoutParams(layoutParams);
    }

    public void showPopWindow(){
        // A new popup is built on each tap, carrying the current position, adapter, video and
        // refer.
        AdapterItemMenuPopupWindow menuPopupWindow = new AdapterItemMenuPopupWindow(mContext,mPosition);
        menuPopupWindow.setAdapter(mAdapter);
        menuPopupWindow.setVideo(mVideo);
        menuPopupWindow.setRefer(mRefer);
        menuPopupWindow.show();
    }
    @Override
    public void onClick(View v) {
        // Views are compared by identity. The topic page opens only if the video still has a topic
        // at tap time.
        if(mTopicName == v) {
            Topic topic = mVideo.getTopic();
            if(topic != null) {
                TopicDetailActivity.invoke(mContext, topic,mRefer,mReferCid,mPosition);
            }
        } else if(mVideo != null) {
            PlayActivity.invoke(mContext, mVideo, mPosition, getCardRefer());
        }
    }
    protected abstract void setViewInfo();

    protected void setVideoTitle() {
        ImageLoaderUtil.loadImage(mVideo.imgUrl, mVideoImg);
        mVideoTitle.setText(mVideo.title);
        // Duration is scaled by 1000 in long arithmetic before formatting, so 95 becomes 95000
        // without int overflow for large values.
        mVideoDuration.setText(StringUtil.generateTime(mVideo.duration * 1000L));
        // The format string receives the filtered watch count, the filtered fav count and a date.
        // The date uses the upload time when sourceType is 2 and the update time otherwise, turned
        // into a string before DateHelper parses it.
        mVideoWatchCount.setText(String.format(mContext.getString(R.string.video_desc_play_count_time), CommonUtil.getFilterCount(mVideo.watchCount)
                , CommonUtil.getFilterCount(mVideo.favCount), DateHelper.transTimeToString(String.valueOf(mVideo.sourceType == 2 ? mVideo.getUploadTime(): mVideo.getUpdateTime()))));
    }

    protected void setTopicView() {
        Topic topic = mVideo.getTopic();
        if(topic != null) {
            mTopicName.setVisibility(VISIBLE);
            mTopicName.setText(topic.name);
            // The label gets a click listener only when a topic exists; otherwise it is hidden.
            mTopicName.setOnClickListener(this);
        } else {
            mTopicName.setVisibility(GONE);
        }
        // Analytics are reported on every bind, with an empty cid when the video has no topic.
        analyticsScanedWids(mVideo, topic == null ? "" : topic.cid, getCardRefer(), mPosition);
    }

    protected void setCheckBtnStatus(boolean isChecked) {
        // Swaps the check icon between the selected and normal drawables.
        mImgEdit.setImageResource(isChecked?R.drawable.ic_selected_blue_sel:R.drawable.ic_selected_blue_nor);
    }
}
