/*
 * Shows an article card with no pictures. It displays the title, a line with view count and
 * creation time, an optional topic label and, when the refer is "pcollect_article", a selection
 * mark for the host activity's edit mode. init inflates the layout and adjusts width and margins
 * by refer. setCardContent stores the card and position, fills the views through setViewInfo and
 * reports the article to analytics. onClick works by view id: the edit area toggles the card in
 * the activity's shared card cache, the topic opens topic detail, the action icon opens a reused
 * favorite/share popup, and any other tap opens the article detail.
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

public class CardArticleZeroPicView extends AbstractCard<CardContent.Card> implements View.OnClickListener, ArticleTask.OnFavArticleListener, ArticleTask.OnDelFavArticleListener{

	private RelativeLayout mEditRootRl;
	private ImageView mEditIv;
	private TextView mArticleTitleTv;
	private TextView mTopicTv;
	private TextView mOtherTv;
	/**
	 * Created on the first "more" tap and kept for later taps, so its listeners are attached only
	 * once.
	 */
	private ArticleMorePopupWindow mMorePopupWindow;

	public CardArticleZeroPicView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardArticleZeroPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CardArticleZeroPicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * True only for an exact match; a null mRefer gives false because equals is called on the
	 * literal.
	 */
	public boolean isEditView(){
		return "pcollect_article".equals(mRefer);
	}

	private void init(){
		// Attaches the inflated layout to this view, so the findViewById calls below find its
		// children.
		LayoutInflater.from(mContext).inflate(R.layout.include_article_zero_pic_view, this);
		LinearLayout rootView = (LinearLayout) findViewById(R.id.root_view);
		mEditRootRl = (RelativeLayout) findViewById(R.id.rl_edit_root);
		mEditIv = (ImageView) findViewById(R.id.iv_edit);
		mArticleTitleTv = (TextView) findViewById(R.id.tv_article_title);
		mTopicTv = (TextView) findViewById(R.id.tv_article_topic);
		mOtherTv = (TextView) findViewById(R.id.tv_article_other);


		// The cast needs root_view's params to be MarginLayoutParams; both branches below change
		// that object in place.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
		if(isEditView()){
			layoutParams.width = ScreenUtil.getScreenWidth(mContext);
		}
		// A refer starting with "phome" or "psnap" matches, but topic refers must match one of
		// four exact values; a match sets the bottom margin to 1dp and keeps the other margins.
		if (StringUtil.isNotNull(mRefer) && (mRefer.startsWith("phome") || mRefer.startsWith("psnap") ||
				"ptopic_h".equals(mRefer)
				|| "ptopic_vi".equals(mRefer)
				|| "ptopic_qd".equals(mRefer)
				|| "ptopic_article".equals(mRefer)
		)) {
			layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, ScreenUtil.dip2px(mContext, 1));
		}
		// The card, topic label, edit area and action icon all route to onClick; the card itself
		// falls through to its default branch.
		setOnClickListener(this);
		mTopicTv.setOnClickListener(this);
		mEditRootRl.setOnClickListener(this);
		findViewById(R.id.iv_article_action).setOnClickListener(this);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup root) {
		// Without an article the call returns early and leaves the earlier mCard and mPosition in
		// place.
		if(card == null || card.article == null){
			return;
		}
		this.mCard = card;
		this.mPosition = position;

		setViewInfo();

		// Runs on each bind, so a view that is rebound reports again.
		analyticsArticle(mCard.article, getCardRefer(), mPosition);
	}

	private void setViewInfo() {
		mArticleTitleTv.setText(mCard.article.title);
		// A count of zero or less is shown as 0, for example -3 becomes 0, and createTime is
		// turned into a string for DateHelper.
		mOtherTv.setText(String.format(mContext.getString(R.string.article_watch_count_time), CommonUtil.getFilterCount(mCard.article.watchCount > 0 ? mCard.article.watchCount : 0), DateHelper.transTimeToString(String.valueOf(mCard.article.createTime))));
		Topic topic = mCard.article.getTopic();
		if(topic != null){
			mTopicTv.setVisibility(View.VISIBLE);
			mTopicTv.setText(topic.name);
		}else{
			// The label is hidden when there is no topic, so a reused view does not keep a stale
			// topic.
			mTopicTv.setVisibility(View.GONE);
		}
		if(isEditView()){
			// The edit branch needs mContext to be a BaseViewPageActivity; the edit area shows
			// only while the activity is in edit mode.
			BaseViewPageActivity activity = (BaseViewPageActivity) mContext;
			mEditRootRl.setVisibility(activity.isEditMode ? View.VISIBLE : View.GONE);
			// Selection is read from whether the card is in the activity's cache, so the view
			// keeps the right state after it is rebound.
			boolean isSelect = activity.getCardsCaches().contains(mCard);
			setCheckBtnStatus(isSelect);
		}else{
			mEditRootRl.setVisibility(View.GONE);
		}
	}

	private void setCheckBtnStatus(boolean isSelect){
		mEditIv.setImageResource(isSelect ? R.drawable.ic_selected_blue_sel : R.drawable.ic_selected_blue_nor);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_edit_root:
				if(isEditView()){
					BaseViewPageActivity activity = (BaseViewPageActivity) mContext;
					if (activity.isEditMode) {
						// The tap toggles membership: a cached card is removed and an uncached one
						// is added. The mark is then redrawn from the cache and the activity
						// refreshes its selection state. Outside edit mode the tap does nothing.
						if (activity.getCardsCaches().contains(mCard)) {
							activity.getCardsCaches().remove(mCard);
						} else {
							activity.getCardsCaches().add(mCard);
						}
						setCheckBtnStatus(activity.getCardsCaches().contains(mCard));
						activity.updataSelectStatus();
					}
				}
				break;
			case R.id.tv_article_topic:
				if(mCard != null && mCard.article != null){
					Topic topic = mCard.article.getTopic();
					if(topic != null){
						TopicDetailActivity.invoke(mContext, topic, getCardRefer(), "", mPosition);
					}
				}
				break;
			case R.id.iv_article_action://更多
				showMoreDialog();
				break;
			default:
				gotoArticleDetail();
				break;
		}
	}

	private void showMoreDialog() {
		if(this.mCard.article != null){
			// The lambdas read mCard at click time, so after a rebind the reused popup acts on the
			// current card.
			if(mMorePopupWindow == null){
				mMorePopupWindow = new ArticleMorePopupWindow(mContext);

				mMorePopupWindow.mFavTv.setOnClickListener(v -> {
					// isFav picks removal, passing a one-item list, or adding; the popup closes at
					// once without waiting for the task's result.
					if (mCard.article.isFav) {
						List<Article> articles = new ArrayList<Article>();
						articles.add(mCard.article);
						new ArticleTask().delFavorites(mContext, articles, mRefer, CardArticleZeroPicView.this, true);
					} else {
						new ArticleTask().favorite(mContext, mCard.article, mRefer, CardArticleZeroPicView.this);
					}
					dismissPopupWindow();
				});
				
				mMorePopupWindow.mShareTv.setOnClickListener(v -> {
					ShareActivity.invoke(mContext, mCard.article, mRefer, ShareActivity.SHARE_ARTICLE_TYPE);
					dismissPopupWindow();
				});
			}
			// show gets the current isFav flag, so the popup can reflect the favorite state.
			mMorePopupWindow.show(mCard.article.isFav);
		}
	}
	private void dismissPopupWindow() {
		if(mMorePopupWindow != null && mMorePopupWindow.isShown()){
			mMorePopupWindow.dismiss();
		}
	}
	/**
	 * Both success callbacks do nothing, so this view is not refreshed from here.
	 */
	@Override
	public void onFavArticleSuc() {
		
	}

	@Override
	public void onDelFavArticleSuc() {
		
	}

	private void gotoArticleDetail(){
		if(this.mCard.article != null){
			ArticleDetailActivity.invoke(mContext, mCard.article, mRefer);
			// The detail screen gets mRefer, while the "art_cli" event logs getCardRefer() with
			// the article id and ctag.
			Analytics.getInstance().event("art_cli", "article_id:" + mCard.article.articleId, "refer:" + getCardRefer(), "ctag:" + this.mCard.article.ctag);
		}
	}
}
