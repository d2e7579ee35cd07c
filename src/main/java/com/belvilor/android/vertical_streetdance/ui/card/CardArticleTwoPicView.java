/*
 * Shows one article as a card with two pictures side by side, a title, an optional topic label and
 * a watch-count and time line. init sets both picture heights from the screen width and, for feed
 * refers, adds a bottom margin. setCardContent then binds the article and reports it through
 * analyticsArticle. A tap on the topic label opens the topic; any other tap logs a click event and
 * opens the article.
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

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.article.ArticleDetailActivity;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

public class CardArticleTwoPicView extends AbstractCard<CardContent.Card> implements View.OnClickListener {
	private TextView mArticleTitleTv;
	private ImageView mOnePicIv;
	private ImageView mTwoPicIv;
	private TextView mTopicTv;
	private TextView mOtherTv;
	
	public CardArticleTwoPicView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardArticleTwoPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardArticleTwoPicView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.include_article_two_pic_view,this);
		LinearLayout rootView = (LinearLayout) findViewById(R.id.root_view);
		mArticleTitleTv = (TextView) findViewById(R.id.tv_article_title);
		mOnePicIv = (ImageView) findViewById(R.id.iv_one_pic);
		mTwoPicIv = (ImageView) findViewById(R.id.iv_two_pic);
		mTopicTv = (TextView) findViewById(R.id.tv_article_topic);
		mOtherTv = (TextView) findViewById(R.id.tv_article_other);
		
		// Same refer set as the one-picture card, but here the params are null-checked before the
		// bottom margin is changed.
		if(StringUtil.isNotNull(mRefer)
				&&(mRefer.startsWith("phome")
				||mRefer.startsWith("psnap")
				||"ptopic_h".equals(mRefer)
				||"ptopic_vi".equals(mRefer)
				||"ptopic_qd".equals(mRefer)
				||"ptopic_article".equals(mRefer))){
			//卡片底部留1dp间距
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
			if(layoutParams!=null){
				layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, ScreenUtil.dip2px(mContext, 1));
			}
		}
		// Both images get the same height so the pair lines up; it is applied only where layout
		// params already exist.
		int picHeight = getPicHeight();
		if(mOnePicIv.getLayoutParams() !=null){
			mOnePicIv.getLayoutParams().height = picHeight;
		}
		if(mTwoPicIv.getLayoutParams()!=null){
			mTwoPicIv.getLayoutParams().height = picHeight;
		}
		setOnClickListener(this);
		mTopicTv.setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		if(card==null||card.article==null){
			return;
		}
		this.mCard = card;
		this.mPosition = position;
		setViewInfo();
		analyticsArticle(mCard.article ,getCardRefer(), mPosition);
	}

	private void setViewInfo() { 
		mArticleTitleTv.setText(mCard.article.title);
		// Each slot falls back to null on its own, so a one-picture article shows its image in the
		// first slot and loads null into the second.
		if(CommonUtil.isEmpty(mCard.article.pics)||!StringUtil.isNotNull(mCard.article.pics.get(0))){
			ImageLoaderUtil.loadImage(null, mOnePicIv);
		}else{
			ImageLoaderUtil.loadImage(mCard.article.pics.get(0), mOnePicIv);
		}
		// The size check comes before get(1), so a one-element list never reaches an out-of-range
		// index.
		if(CommonUtil.isEmpty(mCard.article.pics)||mCard.article.pics.size()<=1||!StringUtil.isNotNull(mCard.article.pics.get(1))){
			ImageLoaderUtil.loadImage(null, mTwoPicIv);
		}else{
			ImageLoaderUtil.loadImage(mCard.article.pics.get(1), mTwoPicIv);
		}
		// Unlike the one-picture card, a topic with a blank name also hides the label.
		if(mCard.article.getTopic()!=null&&StringUtil.isNotNull(mCard.article.getTopic().name)){
			mTopicTv.setVisibility(View.VISIBLE);
			mTopicTv.setText(mCard.article.getTopic().name);
		}else{
			mTopicTv.setVisibility(View.GONE);
		}

		long watchCount = mCard.article.watchCount;
		long createTime = mCard.article.createTime;
		// Negative counts are clamped to 0 before formatting.
		watchCount = watchCount > 0 ? watchCount : 0;
		String countAndTime = String.format(mContext.getString(R.string.article_watch_count_time), CommonUtil.getFilterCount(watchCount),DateHelper.transTimeToString(String.valueOf(createTime))); 
		mOtherTv.setText(countAndTime);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_article_topic:
			if(mCard==null||mCard.article==null){
				return;
			}
			Topic topic = mCard.article.getTopic();
			if(topic!=null){
				TopicDetailActivity.invoke(mContext, topic, getCardRefer(), "", mPosition);
			}
			break;
		default:
			// This branch serves the card's own click. mCard is dereferenced without a null check,
			// so a card must have been bound first.
			if(mCard.article==null){
				return;
			}
			Analytics.getInstance().event(
					"art_cli",
					"article_id:" + mCard.article.articleId,
					"refer:" + getCardRefer(),
					"ctag:" + mCard.article.ctag);
			// The event is logged before the launch, and the detail screen gets getCardRefer()
			// rather than the raw refer.
			ArticleDetailActivity.invoke(mContext, mCard.article, getCardRefer());
			break;
		}
	}
	private int getPicHeight(){ 
		// Screen width minus two 12-dip margins and one 15-dip gap, split into thirds. For
		// example, with a 1080 px screen and dip2px giving 36 and 45, 1080 - 72 - 45 = 963, so
		// each picture is 321 px high; integer division drops any remainder.
		int width = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 12) *2 - ScreenUtil.dip2px(mContext, 15);
		return width/3;
	}
}
