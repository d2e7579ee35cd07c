/*
 * Renders a snap as a feed card with author portrait and name, title, a cover sized to the video's
 * aspect ratio, watch count and topic label. setCardContent stores the card, calls setData to fill
 * the views, then reports the impression. onClick reads the stored mCard to open the author's
 * profile, the topic page, or playback, depending on which view was tapped.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapPlayActivity;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import de.hdodenhof.circleimageview.CircleImageView;

public class CardSnapView extends AbstractCard<CardContent.Card> implements OnClickListener {

    private CircleImageView mAnchorPortraitIv;

    private TextView mAnchorName;

    private TextView mSnapTitleTv;

    private TextView mSnapTopicTv;

    private ImageView mSnapPicIv;

    private TextView mPraiseTv;

    private int mPosition;

    public CardSnapView(Context context, String refer) {
        super(context, refer);
        init();
    }

    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.list_item_snap_view, this);

        mAnchorPortraitIv = (CircleImageView) findViewById(R.id.iv_portrait);

        mSnapTitleTv = (TextView) findViewById(R.id.tv_snap_title);

        mAnchorName = (TextView) findViewById(R.id.tv_anchor_name);

        mSnapPicIv = (ImageView) findViewById(R.id.iv_full_snap);

        mSnapTopicTv = (TextView) findViewById(R.id.tv_snap_topic);

        mPraiseTv = (TextView) findViewById(R.id.tv_praise);

        mSnapPicIv.setOnClickListener(this);
        mAnchorPortraitIv.setOnClickListener(this);
        mAnchorName.setOnClickListener(this);
        mSnapTopicTv.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch checks the card data it needs, so a tap before a valid bind does nothing.
        // Taps on the cover, or anywhere else on the card, fall through to the last branch and
        // start playback.
        if (v == mAnchorPortraitIv || v == mAnchorName) {
            if (mCard == null || mCard.qudian == null || mCard.qudian.userInfo == null) return;
            PersonalCenterActivity.invoke(mContext, mCard.qudian.userInfo, mRefer);
        } else if (v == mSnapTopicTv) {
            if (mCard == null || mCard.qudian == null || mCard.qudian.getTopic() == null) return;
            TopicDetailActivity.invoke(mContext, mCard.qudian.getTopic(), mRefer, mReferCid, mPosition, TopicDetailActivity.TOPIC_SNAP);
        } else {
            if (mCard == null || mCard.qudian == null) return;
            SnapPlayActivity.invoke(mContext, mCard.qudian, mPosition, mRefer);
        }
    }

    @Override
    public void setCardContent(CardContent.Card card, int position, ViewGroup viewGroup) {
        // The position is stored before the null check, so it updates even when the card itself is
        // skipped.
        mPosition = position;
        if (card == null || card.qudian == null) return;
        mCard = card;
        setData();

        analyticsScanedSnaps(card.qudian, card.qudian.getTopic() == null ? "" : card.qudian.getTopic().cid, getCardRefer(), position);
    }

    private void setData() {

        // The portrait shows only when there is both userInfo and a picture address; the name
        // shows whenever userInfo exists, as empty text if the nickname is missing.
        if (mCard.qudian.userInfo != null && StringUtil.isNotNull(mCard.qudian.userInfo.picAddress)) {
            mAnchorPortraitIv.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImage(mCard.qudian.userInfo.picAddress, mAnchorPortraitIv);
        } else {
            mAnchorPortraitIv.setVisibility(View.GONE);
        }

        if (mCard.qudian.userInfo != null) {
            mAnchorName.setVisibility(View.VISIBLE);
            mAnchorName.setText(StringUtil.isNotNull(mCard.qudian.userInfo.nickName) ? mCard.qudian.userInfo.nickName : "");
        } else {
            mAnchorName.setVisibility(View.GONE);
        }

        mSnapTitleTv.setText(StringUtil.isNotNull(mCard.qudian.title) ? mCard.qudian.title : "");

        // The cover takes half the screen width and a height scaled by the video's height/width
        // ratio: on a 720-pixel screen a 540x960 video gives width 360 and height (960/540)*360 =
        // 640. A width of zero or less gives no usable ratio, so the cover falls back to a square
        // of half the screen width.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = ScreenUtil.getScreenWidth(mContext) / 2;
        if (mCard.qudian.width <=0){
            layoutParams.height = ScreenUtil.getScreenWidth(mContext) / 2;
        }else {
            layoutParams.height = (int) ((mCard.qudian.height / (float) mCard.qudian.width) * (ScreenUtil.getScreenWidth(mContext) / 2));
        }
        mSnapPicIv.setLayoutParams(layoutParams);

        mPraiseTv.setText(CommonUtil.getFilterCount(mCard.qudian.watchNum));

        if (mCard.qudian.getTopic() != null) {
            mSnapTopicTv.setVisibility(View.VISIBLE);
            mSnapTopicTv.setText(mCard.qudian.getTopic().name);
        } else {
            mSnapTopicTv.setVisibility(View.GONE);
        }

        // The stored color has no leading '#', so one is added; cards without a color use a fixed
        // fallback placeholder while the image loads.
        String placeHoldColor = TextUtils.isEmpty(mCard.qudian.imgColor) ? "#ebedf0" : "#" + mCard.qudian.imgColor;
        ImageLoaderUtil.loadImage(mCard.qudian.imgUrl, mSnapPicIv,placeHoldColor);

    }
}
