/*
 * List row for a video held in a CardContent.Card, built on the same editable row layout as the
 * other video cards. The hosting activity is cast at construction and decides the behaviour. In a
 * BaseViewPageActivity that is in edit mode, the check box shows and taps toggle the card in the
 * activity's card cache. Otherwise taps open the topic page, the popup menu or the player.
 * setCardContent stores the position and card, and setViewInfo fills the thumbnail, texts, the
 * watched-to label for HisVideo items, the check state and the topic label.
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

import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.popwindow.AdapterItemMenuPopupWindow;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.BaseViewPageActivity;
import com.belvilor.android.vertical_streetdance.ui.MyPlayLaterActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

public class CardHisFavItemView extends AbstractCard<CardContent.Card> implements View.OnClickListener {
    /**
     * Declared here, so code in this class reads this field rather than a same-named field
     * inherited from the base class.
     */
    private CardContent.Card mCard;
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
    public int mPosition;
    /**
     * The context cast to an activity; the constructor throws ClassCastException when the context
     * is not of the expected type.
     */
    private BaseActivity activity;

    public CardHisFavItemView(Context context,String refer) {
        super(context,refer);
        activity = (BaseActivity)context;
        init();
    }

    public CardHisFavItemView(Context context, AttributeSet attrs) {
        super(context,attrs);
        // This constructor requires a BaseViewPageActivity context specifically.
        activity = (BaseViewPageActivity)context;
        init();
    }

    @Override
    public void setCardContent(CardContent.Card card, int position, ViewGroup viewGroup) {
        // The bind is skipped when the card or its video is null, leaving the previous content.
        if(card != null && card.video != null) {
            this.mPosition = position;
            this.mCard = card;
            setViewInfo();
        }
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.list_edit_item_video, this);
        mLayerVideo = findViewById(R.id.layer_video);
        mEditModel = findViewById(R.id.lv_card_edit_view);
        mImgEdit = (ImageView) findViewById(R.id.img_edit);

        mVideoImg = (ImageView) findViewById(R.id.video_list_thumbnail);
        mVideoTitle = (TextView) findViewById(R.id.video_title);
        mStopTimeTv = (TextView) findViewById(R.id.tv_stop_time);
        mVideoDuration = (TextView) findViewById(R.id.tv_duration);
        mVideoWatchCount = (TextView) findViewById(R.id.tv_play_count);
        mTopicName = (TextView) findViewById(R.id.tv_video_topic);
        mActionImg = (ImageView) findViewById(R.id.img_video_action);

        // All three listeners lead to the one onClick, which tells them apart by the view passed
        // in.
        this.setOnClickListener(this);
        mActionImg.setOnClickListener(this);
        mEditModel.setOnClickListener(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Same sizing as the other edit rows: the layer is the screen width minus 40 pixels, and
        // the root is the full screen width.
        params.width = ScreenUtil.getScreenWidth(mContext) - 40;
        mLayerVideo.setLayoutParams(params);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.width = ScreenUtil.getScreenWidth(mContext);
        findViewById(R.id.lv_edit_card_root_view).setLayoutParams(layoutParams);
    }

    private void setViewInfo() {
        if(mCard != null && mCard.video != null) {
            setVideoTitle();
            // Hidden first, so items that are not HisVideo never show a stop time.
            mStopTimeTv.setVisibility(View.GONE);

            if(mCard.video instanceof HisVideo){
                HisVideo hisVideo = (HisVideo)mCard.video;
                // An msec of -1 shows the finished text. Otherwise the watched-to time shows only
                // when duration is positive and msec is at least 1000: msec 65000 shows
                // generateTime(65000), while msec 500 hides the label.
                if(hisVideo.msec == -1) {
                    mStopTimeTv.setVisibility(VISIBLE);
                    mStopTimeTv.setText("已看完");
                }else if(hisVideo.duration > 0 && hisVideo.msec >= 1 * 1000L) {
                    mStopTimeTv.setVisibility(VISIBLE);
                    mStopTimeTv.setText(String.format("观看至%1$s", StringUtil.generateTime(hisVideo.msec)));
                }else{
                    mStopTimeTv.setVisibility(GONE);
                }
            }

            // The watch count and the stop time never show together.
            if(mStopTimeTv.getVisibility() == VISIBLE) {
                mVideoWatchCount.setVisibility(View.GONE);
            }else{
                mVideoWatchCount.setVisibility(View.VISIBLE);
            }

            // The check UI exists only inside a BaseViewPageActivity, and the checked state is
            // read from that activity's videos cache.
            if(activity instanceof BaseViewPageActivity){
                mEditModel.setVisibility(((BaseViewPageActivity) activity).isEditMode ? VISIBLE : GONE);
                setCheckBtnStatus(((BaseViewPageActivity) activity).getVideosCaches().contains(mCard));
            }
            // The edit-area listener is registered again on every bind.
            mEditModel.setOnClickListener(this);
            setTopicView();
        }
    }
    public void showPopWindow(){
        AdapterItemMenuPopupWindow menuPopupWindow = new AdapterItemMenuPopupWindow(mContext,mPosition);
        menuPopupWindow.setAdapter(mAdapter);
        menuPopupWindow.setVideo(mCard.video);
        menuPopupWindow.setRefer(mRefer);
        menuPopupWindow.show();
    }

    protected void setVideoTitle() {
        ImageLoaderUtil.loadImage(mCard.video.imgUrl, mVideoImg);
        mVideoTitle.setText(mCard.video.title);
        mVideoDuration.setText(StringUtil.generateTime(mCard.video.duration * 1000L));
        // The date passed to DateHelper is the video's createTime as it stands.
        mVideoWatchCount.setText(String.format(mContext.getString(R.string.video_desc_play_count_time), CommonUtil.getFilterCount(mCard.video.watchCount)
                , CommonUtil.getFilterCount(mCard.video.favCount), DateHelper.transTimeToString(mCard.video.createTime)));
    }

    protected void setTopicView() {
        Topic topic = mCard.video.getTopic();
        // Hidden first, then shown only when a topic exists.
        mTopicName.setVisibility(GONE);
        if(topic != null) {
            mTopicName.setVisibility(VISIBLE);
            mTopicName.setText(topic.name);
            mTopicName.setOnClickListener(this);
        }
        // Analytics are reported on every bind, with an empty cid when there is no topic.
        analyticsScanedWids(mCard.video, topic == null ? "" : topic.cid, getCardRefer(), mPosition);
    }

    protected void setCheckBtnStatus(boolean isChecked) {
        mImgEdit.setImageResource(isChecked?R.drawable.ic_selected_blue_sel:R.drawable.ic_selected_blue_nor);
    }

    @Override
    public void onClick(View v) {
        // In edit mode every tap, including on the action icon or topic label, toggles selection
        // instead of navigating.
        if (activity instanceof BaseViewPageActivity && ((BaseViewPageActivity) activity).isEditMode) {
            if(((BaseViewPageActivity)activity).getCardsCaches().contains(mCard)){
                ((BaseViewPageActivity)activity).getCardsCaches().remove(mCard);
            }else{
                ((BaseViewPageActivity)activity).getCardsCaches().add(mCard);
            }

            // The icon is recomputed from the cache contents rather than flipped. The activity is
            // then told the selection changed.
            setCheckBtnStatus(((BaseViewPageActivity)activity).getCardsCaches().contains(mCard));
            ((BaseViewPageActivity) activity).updataSelectStatus();
        } else if(mTopicName == v) {
            Topic topic = mCard.video.getTopic();
            if(topic != null) {
                TopicDetailActivity.invoke(mContext, topic,mRefer,mReferCid,mPosition);
            }
        } else if(v == mActionImg){
            showPopWindow();
        } else if(mCard != null && mCard.video != null) {
            // When the host is MyPlayLaterActivity, the card is passed to deleteVideo before the
            // player opens.
            if(activity instanceof  MyPlayLaterActivity){
                ((MyPlayLaterActivity) activity).deleteVideo(mCard);
            }
            PlayActivity.invoke(mContext, mCard.video, mPosition, getCardRefer());
        }
    }
}
