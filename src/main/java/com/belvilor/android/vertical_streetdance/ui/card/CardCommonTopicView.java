/*
 * Binds a topic card showing the name, follower count, a circular image and a follow button whose
 * state is read from the local TopicDao. Tapping the button follows or unfollows through
 * TopicKeeper depending on the stored state, then redraws the button from the DAO when the
 * matching callback arrives. Tapping anywhere else on the card, including the count text, opens
 * the topic's detail page.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.TopicKeeper;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.OnTopicLikedListener;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CardCommonTopicView extends AbstractCard<CardContent.Card> implements View.OnClickListener {

    private CircleImageView mTopicIv;

    private TextView mTitleTv;

    private TextView mTopicAttendCountTv;

    private TextView mAttendActionTv;

    /**
     * Position of the bound card, set in setCardContent and passed to the detail page.
     */
    private int mPosition;

    public CardCommonTopicView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardCommonTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.include_card_topic_view, this);
        mTopicIv = (CircleImageView) findViewById(R.id.iv_topic_pic);
        mTitleTv = (TextView) findViewById(R.id.tv_topic_title);
        mTopicAttendCountTv = (TextView) findViewById(R.id.tv_topic_attend_count);

        mAttendActionTv = (TextView) findViewById(R.id.tv_action_attention);
        mAttendActionTv.setOnClickListener(this);

        setOnClickListener(this);
    }

    @Override
    public void setCardContent(CardContent.Card content, int position, ViewGroup parent) {
        // Null content or a card without a topic is ignored, leaving mCard and the shown values
        // untouched; onClick relies on a topic having been bound.
        if (content == null || content.topic == null) {
            return;
        }

        mCard = content;
        mPosition = position;

        setValue();
        analyticsScanedCids(mCard.topic, getCardRefer());
    }

    private void setValue() {
        // A name rejected by StringUtil.isNull is shown as empty text. The count is written as the
        // number, two spaces and "关注", e.g. likeCount 12 gives "12  关注".
        mTitleTv.setText(StringUtil.isNull(mCard.topic.name) ? "" : mCard.topic.name);
        mTopicAttendCountTv.setText(mCard.topic.likeCount + "" + "  关注");

        // The image URL is built by filling the TOPIC_IMG_URL format with the topic cid, with
        // topic_default as the fallback drawable.
        ImageLoaderUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, mCard.topic.cid), mTopicIv, R.drawable.topic_default);

        initAttenedStatus();
        // The count text also gets this listener; since it is not the button, a tap on it falls to
        // the branch that opens the topic page.
        mTopicAttendCountTv.setOnClickListener(this);
    }

    /**
     * Follow state comes from the DAO by cid, not from the topic object, so the button shows what
     * TopicKeeper has stored. Text, text colour and background are switched together for each
     * state.
     */
    private void initAttenedStatus() {
        boolean liked = DaoManager.getDao(TopicDao.class).liked(mCard.topic.cid);
        if (liked) {
            mAttendActionTv.setText(R.string.app_btn_attended);
            mAttendActionTv.setTextColor(getResources().getColor(R.color.text_color_third_main));
            mAttendActionTv.setBackgroundResource(R.drawable.bg_white_gray_stroke_20);
        } else {
            mAttendActionTv.setText(R.string.app_btn_attend);
            mAttendActionTv.setBackgroundResource(R.drawable.bg_attention_btn);
            mAttendActionTv.setTextColor(getResources().getColor(R.color.text_color_white));
        }
    }


    @Override
    public void onClick(View v) {
        if (v == mAttendActionTv) {
            // The state is read again at tap time, so the action matches what the DAO holds now
            // rather than what was shown at bind time.
            boolean liked = DaoManager.getDao(TopicDao.class).liked(mCard.topic.cid);
            if (liked) {
                // For an unfollow only onCancelLikeTopic redraws the button; onTopicLiked is left
                // empty.
                TopicKeeper.doUnlike(mCard.topic, true, true, new OnTopicLikedListener() {

                    @Override
                    public void onTopicLiked(Topic topic, List<Topic> pushTopics) {

                    }

                    @Override
                    public void onCancelLikeTopic() {
                        initAttenedStatus();
                    }
                }, getCardRefer(), mReferCid);
            } else {
                // For a follow only onTopicLiked redraws the button. doLike takes one more boolean
                // argument than doUnlike, passed here as true.
                TopicKeeper.doLike(mCard.topic, true, true, new OnTopicLikedListener() {

                    @Override
                    public void onTopicLiked(Topic topic, List<Topic> pushTopics) {
                        initAttenedStatus();
                    }

                    @Override
                    public void onCancelLikeTopic() {
                    }
                }, getCardRefer(), mReferCid, true);
            }
        } else {
            TopicDetailActivity.invoke(mContext, mCard.topic, getCardRefer(), mReferCid, mPosition);
        }
    }
}
