/*
 * Renders the header of an article detail screen: title, author and date, the HTML body in a web
 * view, read count, a praise toggle, and tappable topic tags. setArticleDetail fills the views
 * from an Article and keeps it as the model that the praise button changes. When a page finishes
 * loading, the web view client clears mArticleImageList and injects a script. That script reports
 * every img src through the "imageListener" bridge and wires image taps back to it, so openImage
 * can look up the tapped image's position in that shared list.
 */
package com.belvilor.android.vertical_streetdance.article.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.article.ArticleImagesActivity;
import com.belvilor.android.vertical_streetdance.article.model.Article;
import com.belvilor.android.vertical_streetdance.dynamic.controller.DynamicActionController;
import com.belvilor.android.vertical_streetdance.live.liveinterface.WaquBridge;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CommonWebView;
import com.belvilor.android.vertical_streetdance.ui.widget.flowlayout.FlowLayout;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

import java.util.ArrayList;

public class ArticleDetailHeaderView extends RelativeLayout implements View.OnClickListener {

    private BaseActivity mActivity;
    private Article mArticle;
    private TextView mArticleTitleTv;
    private TextView mArticleAuthorTv;
    private CommonWebView mWebView;
    private TextView mAmountReadTv;
    private TextView mArticlePraiseCountTv;
    private boolean mClearHistory;
    private ArrayList<String> mArticleImageList = new ArrayList<String>();
    private FlowLayout mArticleTopicLayout;

    public ArticleDetailHeaderView(Context context) {
        super(context);
        init(context);
    }

    public ArticleDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArticleDetailHeaderView(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called by every constructor, so the host context must be a BaseActivity or the cast fails.
     * The JS bridge is registered here, before any content is loaded, so that the injected script
     * can reach it.
     */
    private void init(Context context) {
        mArticleImageList.clear();
        mActivity = (BaseActivity) context;
        LayoutInflater.from(mActivity).inflate(R.layout.include_articel_detail_header, this);
        mArticleTitleTv = (TextView) findViewById(R.id.tv_article_title);
        mArticleAuthorTv = (TextView) findViewById(R.id.tv_article_author);
        mWebView = (CommonWebView) findViewById(R.id.wv_article_detail);
        mAmountReadTv = (TextView) findViewById(R.id.tv_amount_read);
        mArticlePraiseCountTv = (TextView) findViewById(R.id.tv_article_praise_count);
        mArticleTopicLayout = (FlowLayout) findViewById(R.id.fl_recom_category);
        mArticlePraiseCountTv.setOnClickListener(this);
        registerJs();
    }

    private void registerJs() {
        //register js
        mWebView.addJavascriptInterface(new ArticleDetailJavascriptInterface(mActivity), "imageListener");
        mWebView.setWebViewClient(new MyWebViewClient());
    }

    /**
     * With refreshContent false, the web view keeps its current page and only the text views,
     * praise state and topic tags are updated. The article passed in becomes the object that
     * doPraiseVideo changes in place.
     */
    public void setArticleDetail(boolean refreshContent, final Article article) {
        mArticle = article;
        mArticleTitleTv.setText(article.title);
        // Author and formatted creation time share one line, separated by three spaces; createTime
        // is turned into a string before DateHelper formats it.
        mArticleAuthorTv.setText(String.format("%1$s   %2$s", article.author, DateHelper.transTimeToString(String.valueOf(article.createTime))));
        if (refreshContent) {
            mWebView.loadDataWithBaseURL(null, article.content, "text/html", "utf-8", null);
        }
        mAmountReadTv.setText(String.format("阅读  %1$s", CommonUtil.getFilterCount(article.watchCount)));
        updatePraiseStatus();

        // The tags are rebuilt from scratch on every call, and the layout stays hidden when the
        // article has no topic ids.
        mArticleTopicLayout.removeAllViews();
        mArticleTopicLayout.setVisibility(GONE);
        if (!CommonUtil.isEmpty(article.topicids)) {
            mArticleTopicLayout.setVisibility(VISIBLE);
            for (int i = 0; i < article.topicids.size(); i++) {
                // Topics are read from the local TopicDao; ids with no stored Topic are skipped,
                // so the number of tags can be lower than the number of ids.
                Topic topic = DaoManager.getDao(TopicDao.class).load(article.topicids.get(i));
                if (topic != null) {
                    mArticleTopicLayout.addView(getArticleTopicView(i, topic));
                }
            }
        }
    }

    /**
     * pos is the index in article.topicids, not the position among the tags actually added, and it
     * is passed through to TopicDetailActivity.
     */
    private View getArticleTopicView(final int pos, final Topic topic) {
        TextView keyTv = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.include_search_tip_key, null);
        keyTv.setText(topic.name);
        keyTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicDetailActivity.invoke(mActivity, topic, mActivity.getRefer(), "", pos);
            }
        });
        keyTv.setBackgroundResource(R.drawable.bg_snap_flag);
        keyTv.setTextColor(WaquApplication.getInstance().getResources().getColor(R.color.blue_normal));
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginVer = mActivity.getResources().getDimensionPixelSize(R.dimen.padding5);
        // No left margin, marginVer above and below, and double that on the right to space the
        // tags apart; for example, a marginVer of 10px gives a 20px right margin.
        params.setMargins(0, marginVer, marginVer * 2, marginVer);
        keyTv.setLayoutParams(params);
        return keyTv;
    }

    @Override
    public void onClick(View v) {
        if (v == mArticlePraiseCountTv) {
            doPraiseVideo();
        }
    }

    /**
     * The controller receives the praise state from before the toggle. The local model is then
     * flipped straight away, without waiting for any result, and the button is redrawn.
     */
    private void doPraiseVideo() {
        DynamicActionController.getInstance().didDynamicPraise(getContext(), mArticle.articleId, "article", mArticle.isUpvoted, mActivity.getRefer());

        if (mArticle.isUpvoted) {
            // 取消点赞
            if (mArticle.upvoteNum > 0) {
                mArticle.upvoteNum--;
            }
            mArticle.isUpvoted = false;
        } else {
            // 点赞
            mArticle.isUpvoted = true;
            mArticle.upvoteNum++;
        }
        updatePraiseStatus();
    }

    private void updatePraiseStatus() {
        // A count of zero shows the text label instead of "0"; for example, praising at 0 changes
        // the label to "1", and un-praising changes it back.
        mArticlePraiseCountTv.setText(mArticle.upvoteNum > 0 ? String.valueOf(mArticle.upvoteNum) : "赞");
        if (mArticle.isUpvoted) {
            mArticlePraiseCountTv.setTextColor(getResources().getColor(R.color.white));
            mArticlePraiseCountTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_praise_white_sel, 0, 0, 0);
            mArticlePraiseCountTv.setBackgroundResource(R.drawable.bg_attention_btn);
        } else {
            mArticlePraiseCountTv.setTextColor(getResources().getColor(R.color.text_color_third_main));
            mArticlePraiseCountTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_praise_gray_nor, 0, 0, 0);
            mArticlePraiseCountTv.setBackgroundResource(R.drawable.bg_attention_btn_sel);
        }
    }

    /**
     * Each img element first registers its src, in document order, which builds the list that
     * openImage searches. The inner function captures that src for the click handler, so each
     * handler opens its own image and not the loop's last value.
     */
    private void addImageClickListener() {
        mWebView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img');" +
                "for(var i=0;i<objs.length;i++){" +
                " window.imageListener.registImage(objs[i].src);" +
                " !function(imgSrc){ " +
                "    objs[i].onclick=function(){window.imageListener.openImage(imgSrc)};" +
                " }(objs[i].src);" +
                "}" +
                "})()");
    }


    /**
     * Bridge object exposed to page JavaScript; its methods read and write the outer view's
     * mArticleImageList.
     */
    private class ArticleDetailJavascriptInterface extends WaquBridge {

        private BaseActivity activity;

        private ArticleDetailJavascriptInterface(BaseActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void openImage(String img) {
            // A src that was never registered gives -1, and the user sees an error toast instead
            // of the image viewer. Otherwise the whole list is passed with the tapped index, so
            // the viewer can page through all of the article's images.
            int index = mArticleImageList.indexOf(img);
            if (index == -1) {
                CommonUtil.showToast(activity.getString(R.string.load_data_error));
            } else {
                ArticleImagesActivity.invoke(activity, index, mArticleImageList, mActivity.getRefer());
            }
        }

        @JavascriptInterface
        public void registImage(String img) {
            mArticleImageList.add(img);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d("----shouldOverrideUrlLoading url = " + url);
            boolean shouldOverrideUrlLoading;
            if (url.startsWith("http")) {
                shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(view, url);
            } else {
                mWebView.notifyOtherSchema(url);
                mWebView.stopLoading();
                shouldOverrideUrlLoading = true;
            }
            return shouldOverrideUrlLoading;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mClearHistory) {
                mClearHistory = false;
                mWebView.clearHistory();
            }
            // The bottom bar is shown only after the body has rendered.
            findViewById(R.id.llayout_article_bottom).setVisibility(VISIBLE);
            // The list is cleared before the script runs again, so reloading a page does not
            // register the same images twice and shift the indices.
            mArticleImageList.clear();
            addImageClickListener();
            super.onPageFinished(view, url);
        }
    }
}
