/*
 * Shows one article as a card with a single picture, a title, a topic label and a watch-count and
 * time line. Taps open the article or topic detail, a favourite/share popup, or toggle the card's
 * selection. setCardContent must run first, because every click handler and the popup read the
 * mCard and mPosition it stores. For the "pcollect_article" refer, the card joins an edit mode
 * owned by the hosting BaseViewPageActivity, whose shared card cache records the selected cards.
 * Favouriting goes through ArticleTask, with this view as its listener.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.article.ArticleDetailActivity;
import com.belvilor.android.vertical_streetdance.article.model.Article;
import com.belvilor.android.vertical_streetdance.article.task.ArticleTask;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.popwindow.ArticleMorePopupWindow;
import com.belvilor.android.vertical_streetdance.ui.BaseViewPageActivity;
import com.belvilor.android.vertical_streetdance.ui.ShareActivity;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class CardArticleOnePicView extends AbstractCard<CardContent.Card> implements	View.OnClickListener, ArticleTask.OnFavArticleListener, ArticleTask.OnDelFavArticleListener {
	private RelativeLayout mEditRootRl;
	private ImageView mEditIv;
	private ImageView mArticlePicIv;
	private TextView mArticleTitleTv; 
	private TextView mTopicTv;
	private TextView mOtherTv;
	/**
	 * Built on the first tap of the action icon and reused afterwards, so its two click listeners
	 * are bound only once.
	 */
	private ArticleMorePopupWindow mMorePopupWindow;
	
	/**
	 * A null refer gives false rather than throwing, because the literal is the receiver of
	 * equals.
	 */
	public boolean isEditView(){
		return "pcollect_article".equals(this.mRefer);
	}
	public CardArticleOnePicView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardArticleOnePicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardArticleOnePicView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// Inflates into this view itself, so each findViewById below searches the card's own
		// children.
		LayoutInflater.from(mContext).inflate(R.layout.include_article_one_pic_view, this);
		LinearLayout rootView = (LinearLayout) findViewById(R.id.root_view);
		mEditRootRl = (RelativeLayout) findViewById(R.id.rl_edit_root);
		mEditIv = (ImageView) findViewById(R.id.iv_edit);
		mArticlePicIv = (ImageView) findViewById(R.id.iv_article_pic);
		mArticleTitleTv = (TextView) findViewById(R.id.tv_article_title);
		mTopicTv = (TextView) findViewById(R.id.tv_article_topic);
		mOtherTv = (TextView) findViewById(R.id.tv_article_other);
		findViewById(R.id.rl_img_root).setVisibility(View.VISIBLE);

		// Cast without a null check, so the inflated root must already carry margin-capable
		// params.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
		if (isEditView()) {
			layoutParams.width = ScreenUtil.getScreenWidth(mContext);
		}
		// Refers starting with "phome" or "psnap", plus four exact topic refers, change only the
		// bottom margin and keep the left, top and right margins.
		if(StringUtil.isNotNull(mRefer)
				&&(mRefer.startsWith("phome")
				||mRefer.startsWith("psnap")
				||"ptopic_h".equals(mRefer)
				||"ptopic_vi".equals(mRefer)
				||"ptopic_qd".equals(mRefer)
				||"ptopic_article".equals(mRefer))){
			//卡片底部留1dp间距
			layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, ScreenUtil.dip2px(mContext, 1));
		}
		// The card, topic label, selection area and action icon all share onClick, which tells
		// them apart by view id.
		setOnClickListener(this);
		mTopicTv.setOnClickListener(this);
		mEditRootRl.setOnClickListener(this);
		findViewById(R.id.iv_article_action).setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		// A card without an article is ignored, so the previously bound mCard and position stay in
		// place.
		if(card==null||card.article==null){
			return;
		}
		this.mCard = card;
		this.mPosition = position;
		setViewInfo();

		analyticsArticle(mCard.article ,getCardRefer(), mPosition);
	}

	private void setViewInfo() { 
		// An empty list and a blank first URL both fall back to loading null; the loader is called
		// in every case.
		if(CommonUtil.isEmpty(mCard.article.pics)||!StringUtil.isNotNull(mCard.article.pics.get(0))){
			ImageLoaderUtil.loadImage(null, mArticlePicIv);
		}else{
			ImageLoaderUtil.loadImage(mCard.article.pics.get(0), mArticlePicIv);
		}
		mArticleTitleTv.setText(mCard.article.title);

		Topic topic = mCard.article.getTopic();
		if(topic!=null){
			mTopicTv.setVisibility(View.VISIBLE);
			mTopicTv.setText(topic.name);
		}else{
			mTopicTv.setVisibility(View.GONE);
		}

		long watchCount = mCard.article.watchCount;
		long createTime = mCard.article.createTime;
		// Negative counts are clamped, so -5 is formatted as the filtered form of 0.
		watchCount = watchCount > 0 ? watchCount : 0;
		String countAndTime = String.format(mContext.getString(R.string.article_watch_count_time), CommonUtil.getFilterCount(watchCount),DateHelper.transTimeToString(String.valueOf(createTime))); 
		mOtherTv.setText(countAndTime);
		if(isEditView()){
			// Only reached on the edit refer, where mContext is cast to BaseViewPageActivity;
			// visibility follows its isEditMode, and the icon follows whether mCard is in its card
			// cache.
			mEditRootRl.setVisibility(((BaseViewPageActivity)mContext).isEditMode?View.VISIBLE:View.GONE);
			setCheckBtnStatus(((BaseViewPageActivity)mContext).getCardsCaches().contains(mCard));
		}else{
			mEditRootRl.setVisibility(View.GONE);
		}
	}

	/**
	 * 选中按钮样式
	 */
	private void setCheckBtnStatus(boolean isChecked) {
		mEditIv.setImageResource(isChecked?R.drawable.ic_selected_blue_sel:R.drawable.ic_selected_blue_nor);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_edit_root:
			// Toggles mCard in the shared cache only while edit mode is on. The icon is then
			// redrawn from the cache, and the activity is told to refresh its selection state.
			if(isEditView()){
				BaseViewPageActivity activity = (BaseViewPageActivity) mContext;
				if(activity.isEditMode){
					if(activity.getCardsCaches().contains(mCard)){
						activity.getCardsCaches().remove(mCard);
					}else{
						activity.getCardsCaches().add(mCard);
					}
					setCheckBtnStatus(activity.getCardsCaches().contains(mCard));
					activity.updataSelectStatus();
				}
			}
			break;
		case R.id.tv_article_topic:
			if(mCard==null||mCard.article==null){
				return;
			}
			
			Topic topic = mCard.article.getTopic();
			if(topic!=null){
				TopicDetailActivity.invoke(mContext, topic, getCardRefer(), "", mPosition);
			}
			break;
		case R.id.iv_article_action:
			showMoreDialog();
			break;
		default : 
			// Taps on the card itself, or on any id not listed above, open the article.
			gotoArticleDetail();
			break;
		}
	}
	
	private void showMoreDialog() {
		if (mCard.article == null) {
			return;
		}
		// The lambdas read mCard when clicked, not when created, so after the view is rebound they
		// act on the current article.
		if (mMorePopupWindow == null) {
			mMorePopupWindow = new ArticleMorePopupWindow(mContext);
			mMorePopupWindow.mFavTv.setOnClickListener(v -> {
				// isFav picks the action: a favourited article is removed through a one-element
				// list, and otherwise it is added. The popup closes right after either request
				// starts.
				if (mCard.article.isFav) {
					List<Article> articles = new ArrayList<>();
					articles.add(mCard.article);
					ArticleTask task = new ArticleTask();
					task.delFavorites(mContext, articles, mRefer, CardArticleOnePicView.this, true);
				} else {
					ArticleTask task = new ArticleTask();
					task.favorite(mContext, mCard.article, mRefer, CardArticleOnePicView.this);
				}
				dismissPopupWindow();
			});

			mMorePopupWindow.mShareTv.setOnClickListener(v -> {
				ShareActivity.invoke(mContext, mCard.article, mRefer, ShareActivity.SHARE_ARTICLE_TYPE);
				dismissPopupWindow();
			});
		}
 		mMorePopupWindow.show(mCard.article.isFav);
	}
	
	private void dismissPopupWindow() {
		if (mMorePopupWindow != null && mMorePopupWindow.isShown()) {
			mMorePopupWindow.dismiss();
		}
	}
	
	@Override
	public void onFavArticleSuc() {

	}

	@Override
	public void onDelFavArticleSuc() {

	}

	/**
	 * Opens the detail screen with the raw mRefer, while the click event logs getCardRefer() with
	 * the article id and ctag.
	 */
	private void gotoArticleDetail() {
		if(mCard.article!=null){ 
			ArticleDetailActivity.invoke(mContext, mCard.article,mRefer);
			Analytics.getInstance().event(
					"art_cli",
					"article_id:" + mCard.article.articleId,
					"refer:" + getCardRefer(),
					"ctag:" + mCard.article.ctag);

		}
	}
}
