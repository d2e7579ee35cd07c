/*
 * Screen for one article, with a header, related articles and comments in a single list. invoke
 * passes the Article as an extra; onCreate reads it, closes the screen with a toast if it is
 * missing, and otherwise builds the views and loads the detail from the server. A successful load
 * replaces mArticle and refreshes the header, favourite icon, comment count and comment list. On a
 * full refresh it also fetches related articles and records a view. Related cards are mixed with
 * ad cards, the comment-entrance card is added after them, and the result goes in front of the
 * comments; ads created while rendering are cached by list position through the AppAdGetListener
 * callbacks.
 */
package com.belvilor.android.vertical_streetdance.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ad.IBaseAd;
import com.belvilor.android.vertical_streetdance.article.model.Article;
import com.belvilor.android.vertical_streetdance.article.task.ArticleTask;
import com.belvilor.android.vertical_streetdance.article.ui.ArticleDetailHeaderView;
import com.belvilor.android.vertical_streetdance.comment.view.CommentListView;
import com.belvilor.android.vertical_streetdance.components.SimpleGsonRequestWrapper;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.ArticleContent;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.ui.ShareActivity;
import com.belvilor.android.vertical_streetdance.ui.SwipeBackActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.utils.AppAdGetListener;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetailActivity extends SwipeBackActivity implements AppAdGetListener,View.OnClickListener, LoadStatusView.OnLoadErrorListener, ArticleTask.OnFavArticleListener, ArticleTask.OnDelFavArticleListener{
	private LoadStatusView mStatusView;
	private Article mArticle;
	private CommentListView mCommentListView;
	/**
	 * Ads cached by list position; cleared each time the related articles are rebuilt.
	 */
	private ArrayMap<Integer, IBaseAd> mBaiduAdMap = new ArrayMap<>();
	private ArticleDetailHeaderView mArticleHeaderView;
	/**
	 * A card appended after the related articles, with ct set to "comment_entrance"; its tempInt
	 * carries the comment count, which is refreshed after each detail load.
	 */
	private CardContent.Card mCommentEntranceCard;

	public static void invoke(Context context, Article article,
			String sourceRefer) {
		// The article must be Serializable because it travels as an intent extra that getExtra
		// reads back.
		Intent intent = new Intent(context, ArticleDetailActivity.class);
		intent.putExtra("extra_article", article);
		intent.putExtra("source_refer", sourceRefer);

		context.startActivity(intent);
	}

	@Override
	public String getRefer() {
		return "article_detail";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);
		// Page analytics are sent by onResume with article-specific fields.
		enableAnalytics(false);

		getExtra();
		// When the extra is missing, initView is not run, so the views stay unset; onResume guards
		// against the null article for this path.
		if (mArticle == null) {
			CommonUtil.showToast("无法获取文章数据");
			finish();
		} else {
			initView();
			loadArticleDetail(true);
		}
	}

	private void getExtra() {
		Intent intent = getIntent();
		mArticle = (Article) intent.getSerializableExtra("extra_article");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Empty strings stand in for the article id and ctag when no article was received.
		Analytics.getInstance().onPageStart("refer:" + getRefer(),"source:" + mSourceRefer, "info:" + (mArticle == null ? "" : mArticle.articleId),"rseq:" + getReferSeq(),"ctag:" + (mArticle == null ? "" : mArticle.ctag));
	}

	private void initView() {
		mTitleBar.mImageAction.setVisibility(View.VISIBLE);
		mTitleBar.mImageAction.setImageResource(R.drawable.ic_favorite_nor_big);
		mTitleBar.mImageSearch.setImageResource(R.drawable.ic_share_gray);

		mStatusView = (LoadStatusView) findViewById(R.id.lsv_article_detail);
		// Stays in the loading state until the detail request succeeds or fails.
		mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());

		mArticleHeaderView = new ArticleDetailHeaderView(this);
		mCommentListView = (CommentListView) findViewById(R.id.lsv_comments);
		mCommentListView.addCommentHeaderView(mArticleHeaderView);
		mCommentListView.setAddGetListener(this);
		mCommentListView.initListView(getRefer(),"article");

		mCommentEntranceCard = new CardContent.Card();
		mCommentEntranceCard.ct = "comment_entrance";
		// Seeded from the article in the intent so the count shows before the server responds.
		mCommentEntranceCard.tempInt = mArticle.commentCount;

		mTitleBar.mImageAction.setOnClickListener(this);
		mTitleBar.mImageSearch.setOnClickListener(this);
		mStatusView.setLoadErrorListener(this);
	}

	public void showCommentSendView() {
		if (mCommentListView != null) {
			mCommentListView.showCommentSendView();
		}
	}

	/**
	 * refreshContent is true for the first load and for retries, and false after a result with
	 * request code 119, which updates the article without reloading related articles or recording
	 * another view.
	 */
	private void loadArticleDetail(final boolean refreshContent) {
		new SimpleGsonRequestWrapper<ArticleContent>() {

			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				pb.append("articleId", mArticle.articleId);
				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),
						WaquAPI.getInstance().GET_ARTICLE_INFO);
			}

			@Override
			protected void onError(int status, VolleyError error) {
				// Shows a network error when there is no connection and a data error otherwise;
				// the retry callbacks onError and onEmptyError both reload with a full refresh.
				mStatusView.setStatus(
						NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_DATA_ERROR
								: LoadStatusView.Status.STATUS_NET_ERROR,
						getRefer());
			}

			@Override
			protected void onSuccess(ArticleContent response) {
				// Completion is set first and then replaced by the empty state if the response
				// carries no article.
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
				if (response != null && response.article != null) {
					// From here on, the server copy replaces the article received in the intent.
					mArticle = response.article;

					if (!CommonUtil.isEmpty(response.topics)) {
						// Topics from the detail are saved with flag true, and those from related
						// articles with false.
						Keeper.saveTopic(response.topics, true);// 存储话题对象信息
					}

					// 加载头部信息
					mArticleHeaderView.setArticleDetail(refreshContent, mArticle);
					mTitleBar.mImageAction
							.setImageResource((mArticle.isFav ? R.drawable.ic_favorite_sel_big
									: R.drawable.ic_favorite_nor_big));
					mCommentEntranceCard.tempInt = mArticle.commentCount;

					if (mCommentListView != null) {
						mCommentListView.setArticle(mArticle,refreshContent);
						mCommentListView.updatePraise("article");
					}

					if (refreshContent) {
						loadRecomArticle();
						new ArticleTask().recordWatch(mArticle);
					}
				} else {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
				}
			}
		}.start(ArticleContent.class);
	}

	private void loadRecomArticle() {
		new SimpleGsonRequestWrapper<CardContent>() {

			@Override
			protected String generalUrl() {
				ParamBuilder pb = new ParamBuilder();
				pb.append("artid", mArticle.articleId);
				// Requests the first page of related articles: start 0, size 20.
				pb.append("start", 0);
				pb.append("size", 20);
				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),
						WaquAPI.getInstance().RELATE_ARTICLES);
			}

			@Override
			protected void onSuccess(CardContent response) {
				if (response != null && !CommonUtil.isEmpty(response.topics)) {
					Keeper.saveTopic(response.topics, false);// 存储话题对象信息
				}

				List<CardContent.Card> cards;
				if (response != null && !CommonUtil.isEmpty(response.cards)) {
					// Clearing the map first means the offset passed to getIncludeAdCardData is
					// always 0 here.
					mBaiduAdMap.clear();
					cards = AppAdUtil.getInstance().getIncludeAdCardData(response.cards, true, null, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(),response.flowPage);
				} else {
					// With no related cards, the list holds only the comment-entrance card.
					cards = new ArrayList<>();
				}
				cards.add(mCommentEntranceCard);
				// Inserted at index 0, so the related cards and then the entrance card appear
				// above the comments.
				mCommentListView.addAll2CommentList(0, cards);
			}
		}.start(CardContent.class);
	}

	@Override
	public IBaseAd getNativeResponseByPosition(int position) {
		// Returns null when no ad is cached for the position.
		if (mBaiduAdMap != null && !mBaiduAdMap.isEmpty()
				&& mBaiduAdMap.containsKey(position)) {
			return mBaiduAdMap.get(position);
		} else {
			return null;
		}
	}

	@Override
	public void setNativeResponseByPosition(int position, IBaseAd baiduAd) {
		// Ads that arrive after the activity starts finishing are dropped.
		if(!isFinishing()) {
			if (mBaiduAdMap == null) {
				mBaiduAdMap = new ArrayMap<>();
			}
			mBaiduAdMap.put(position, baiduAd);
		}
	}
	@Override
	public void onClick(View v) {
		if (v == mTitleBar.mImageAction) {
			// 收藏动作
			if (mArticle != null) {
				// Toggles the favourite: an article already marked is removed through a one-item
				// list, otherwise it is added; the icon changes only when onFavArticleSuc or
				// onDelFavArticleSuc fires.
				if (mArticle.isFav) {
					ArrayList<Article> articles = new ArrayList<Article>(1);
					articles.add(mArticle);
					new ArticleTask().delFavorites(this, articles, getRefer(), this, false);
				} else {
					new ArticleTask().favorite(this, mArticle, getRefer(), this);
				}
			}

		} else if (v == mTitleBar.mImageSearch) {
			// 分享
			ShareActivity.invoke(this,mArticle,getRefer(),ShareActivity.SHARE_ARTICLE_TYPE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if (resultCode == Activity.RESULT_OK) {
			// Request code 119 triggers a partial reload; any other code is passed to the comment
			// list to handle.
			if (requestCode == 119) {
				loadArticleDetail(false);
			} else if (mCommentListView != null) {
				mCommentListView.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onError() {
		loadArticleDetail(true);
	}

	@Override
	public void onEmptyError() {
		loadArticleDetail(true);
	}

	@Override
	public void onFavArticleSuc() {
		// Called after a favourite succeeds; only the icon changes here.
		mTitleBar.mImageAction.setImageResource(R.drawable.ic_favorite_sel_big);
	}

	@Override
	public void onDelFavArticleSuc() {
		mTitleBar.mImageAction.setImageResource(R.drawable.ic_favorite_nor_big);
	}

}
