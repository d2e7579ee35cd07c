/*
 * Renders one live stream as a square cover tile with the anchor's portrait, name, title and
 * online count, and sends taps either to the anchor's personal page or to the live room. The list
 * binds data through setCardContent, which keeps the card and position that onClick later reads,
 * so a tap acts on the most recently accepted card. The tile's side is worked out from the screen
 * width on every bind, so two tiles fit side by side with a small gap.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import de.hdodenhof.circleimageview.CircleImageView;

public class CardLiveFallView extends AbstractCard<CardContent.Card> implements View.OnClickListener{

    private TextView mLiveTitleTv, mOnlineCountTv;
    private int mPosition;
    private TextView mAnchorName;
    private ImageView mLivePicIv;
    private CircleImageView mAnchorPortraitIv;
    public CardLiveFallView(Context context, String refer) {
        super(context, refer);
        init();
    }
    private void init() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.layer_fall_live_view, this);
        mAnchorPortraitIv = (CircleImageView) findViewById(R.id.iv_portrait);
        mLiveTitleTv = (TextView) findViewById(R.id.tv_live_title);

        mAnchorName = (TextView) findViewById(R.id.tv_anchor_name);
        mLivePicIv = (ImageView) findViewById(R.id.iv_full_live);
        mOnlineCountTv = (TextView) findViewById(R.id.tv_online_count);

        // The cover, portrait, name, online count and the card itself share one listener. onClick
        // tells them apart by identity, and only the portrait and name lead to the anchor page.
        mLivePicIv.setOnClickListener(this);
        mAnchorPortraitIv.setOnClickListener(this);
        mAnchorName.setOnClickListener(this);
        mOnlineCountTv.setOnClickListener(this);
        setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Portrait and name taps need an anchor. Without one they do nothing rather than falling
        // through to the live room.
        if (v == mAnchorPortraitIv || v == mAnchorName) {
            if (mCard != null && mCard.live != null && mCard.live.anchor != null) {
                PersonalCenterActivity.invoke(mContext, mCard.live.anchor, mRefer);
            }
        } else if(mCard != null && mCard.live != null){
            // The second argument is true when the signed-in session user owns this live's uid, so
            // the live screen can open it as that user's own stream.
            AvLiveActivity.invoke(mContext, Session.getInstance().isCurrentUser(mCard.live.uid),
                    mCard.live, mRefer, mPosition);
        }
    }
    @Override
    public void setCardContent(CardContent.Card card, int position, ViewGroup viewGroup) {
        mPosition = position;
        // A null card, or one without live, is ignored and the earlier card stays bound, although
        // mPosition has already been updated.
        if(card != null && card.live != null){
            mCard = card;
            setData();
        }
    }
    private void setData() {
        if(mCard.live.anchor != null && StringUtil.isNotNull(mCard.live.anchor.picAddress)){
            ImageLoaderUtil.loadImage(mCard.live.anchor.picAddress, mAnchorPortraitIv);
        }
        if (mCard.live.anchor != null) {
            mAnchorName.setText(StringUtil.isNotNull(mCard.live.anchor.nickName) ? mCard.live.anchor.nickName : "");
        }
        if(StringUtil.isNotNull(mCard.live.name)) {
            mLiveTitleTv.setVisibility(View.VISIBLE);
            mLiveTitleTv.setText(mCard.live.name);
        } else {
            mLiveTitleTv.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Both sides are half the screen width minus 1dp. For example, on a 1080-pixel-wide screen
        // where 1dp is 3px, the cover becomes 537 by 537 pixels.
        params.width = ScreenUtil.getScreenWidth(mContext)/2 - ScreenUtil.dip2px(mContext, 1);
        params.height = ScreenUtil.getScreenWidth(mContext)/2 - ScreenUtil.dip2px(mContext, 1);
        mLivePicIv.setLayoutParams(params);

        // onlineCount is shown in its plain decimal form, with no unit.
        mOnlineCountTv.setText(String.valueOf(mCard.live.onlineCount));
        if(StringUtil.isNotNull(mCard.live.imageUrl)){
            ImageLoaderUtil.loadImage(mCard.live.imageUrl, mLivePicIv);
        }

    }
}
