/*
 * Deprecated card that shows a square image from the card's local ad and opens the guess-you-like
 * video screen when tapped. initView inflates the layout, sizes the image to half the screen width
 * on both sides and makes the whole card clickable. setCardContent stores the card and loads the
 * first picture in the local ad's list.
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

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.snap.ui.GuessLikeVideoActivity;

/**
 * 猜你喜欢卡片
 */
@Deprecated
public class CardGuessYouLike extends AbstractCard<CardContent.Card> implements View.OnClickListener{

    private ImageView mGuessYouLikeIv;   //标识的iv
    private TextView mGuessYouLikeTitleTv; //猜你喜欢的标题
    public CardGuessYouLike(Context context,String refer) {
        super(context,refer);
        initView();
    }

    public CardGuessYouLike(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    public void setCardContent(CardContent.Card card, int position, ViewGroup viewGroup) {
        // A null card is ignored, and the earlier card and image stay.
        if (card != null){
            mCard = card;
            setData();
        }
    }
    private void initView(){
        LayoutInflater.from(mContext).inflate(R.layout.card_guess_you_like_view, this);
        mGuessYouLikeIv = (ImageView) findViewById(R.id.iv_guess_you_like);
        mGuessYouLikeTitleTv = (TextView) findViewById(R.id.tv_guess_you_like_title);
        // The image is square at half the screen width; for example, 1080 pixels gives 540 by 540.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ScreenUtil.getScreenWidth(mContext)/2,
                ScreenUtil.getScreenWidth(mContext)/2);
        mGuessYouLikeIv.setLayoutParams(params);

        this.setOnClickListener(this);
    }
    private void setData(){
        // Nothing is loaded when there is no local ad or its picture list is empty, so the image
        // keeps whatever it showed before.
        if(mCard.localAd != null){
            if (!CommonUtil.isEmpty(mCard.localAd.picList)){
                ImageLoaderUtil.loadImage(mCard.localAd.picList.get(0), mGuessYouLikeIv);
            }
        }
    }
    @Override
    public void onClick(View v) {
        // The tap does something only after a card with a local ad has been bound; the card's
        // refer is passed along.
        if(mCard != null && mCard.localAd != null ){
            GuessLikeVideoActivity.invoke(mContext, mRefer);
        }
    }
}
