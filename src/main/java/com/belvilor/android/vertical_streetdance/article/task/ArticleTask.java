/*
 * Sends article actions to the server: favouriting one article, unfavouriting several, removing
 * some or all watch-history entries, and recording that an article was viewed. Each method builds
 * an anonymous SimpleGsonRequestWrapper: generalUrl picks the WaquAPI endpoint, getPostParams adds
 * ids to the common PostParams, and the request starts as a POST parsed into ResultInfoContent.
 * The user-facing methods return silently when the activity is finishing or their input is
 * missing. Otherwise they show a progress dialog, dismiss it in both callbacks, and report by
 * toast and the matching listener. recordWatch skips the dialog, the listener and any result
 * handling.
 */
package com.belvilor.android.vertical_streetdance.article.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.article.model.Article;
import com.belvilor.android.vertical_streetdance.components.SimpleGsonRequestWrapper;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;

import java.util.List;

public class ArticleTask {

    /***
     * 收藏文章成功回调
     */
    public interface OnFavArticleListener{

        public void onFavArticleSuc();
    }

    /**
     * 取消收藏成功回调
     */
    public interface OnDelFavArticleListener{

        public void onDelFavArticleSuc();
    }

    /**
     * 删除历史成功回调
     */
    public interface OnDelHisArticleListener{

        public void onDelHisArticleSuc();

        /**
         * Called both on a network error and when the reply is missing or not successful, so
         * callers can restore their list either way.
         */
        public void onDelHisArticleFail();
    }

    /***
     * 收藏文章
     * @param activity
     * @param refer
     * @param listener
     */
    public void favorite(final Activity activity, final Article article, String refer, final OnFavArticleListener listener) {
        // Nothing is sent and no callback fires when the activity is finishing or the article has
        // no id.
        if(activity.isFinishing() || article == null || StringUtil.isNull(article.articleId)){
            return;
        }
        // Logged before the request is sent, so the event is counted even when favouriting later
        // fails.
        Analytics.getInstance().event("lika", "article_id:" + article.articleId, "refer:" + refer, "ctag:" + article.ctag);
        // Captured by both callbacks, which are the only places that dismiss it.
        final ProgressDialog pb = MProgressDialog.dialog(activity, "正在收藏...");
        new SimpleGsonRequestWrapper<ResultInfoContent>() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().FAVORITE_ARTICLE;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams();
                params.put("articleId",article.articleId);
                if(!CommonUtil.isEmpty(article.topicids)){
                    // Only the first topic id is sent as cid; with no topic ids the parameter is
                    // left out.
                    params.put("cid",article.topicids.get(0));
                }
                return params;
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                // Skipped once the activity is finishing, since its window may be gone; the toast
                // below still shows.
                if (!activity.isFinishing()) {
                    pb.dismiss();
                }
                CommonUtil.showToast("收藏失败,请稍后再试!");
            }

            @Override
            protected void onSuccess(final ResultInfoContent response) {
                if(!activity.isFinishing()){
                    pb.dismiss();
                }
                if (response != null && response.success) {
                    // The flag is set before the listener runs, so the callback already sees the
                    // article marked as favourite.
                    article.isFav = true;
                    if(listener != null){
                        listener.onFavArticleSuc();
                    }
                    CommonUtil.showToast("收藏成功");
                }else{
                    // Uses the server's msg when one is present and the generic failure text
                    // otherwise; isFav is left unchanged.
                    CommonUtil.showToast((response != null && !StringUtil.isNull(response.msg))?response.msg:"收藏失败,请稍后再试!");
                }
            }

        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    /***
     * 取消收藏某些文章
     * @param activity
     * @param articleList
     * @param refer
     * @param needSendBroadcast
     */
    public void delFavorites(final Activity activity, final List<Article> articleList, String refer, final OnDelFavArticleListener listener, final boolean needSendBroadcast) {
        // An empty list ends the call with no request and no callback.
        if(activity.isFinishing() || CommonUtil.isEmpty(articleList)){
            return;
        }
        final ProgressDialog pb = MProgressDialog.dialog(activity, "正在取消收藏...");
        new SimpleGsonRequestWrapper<ResultInfoContent>() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().DEL_FAVORITE_ARTICLES;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams();
                StringBuilder sb = new StringBuilder();
                // Joins the ids with commas and no trailing separator: ids a, b, c give "a,b,c",
                // and a single id is sent as it is.
                for (int i = 0; i < articleList.size(); i++) {
                    if(i != 0){
                        sb.append(",");
                    }
                    sb.append(articleList.get(i).articleId);
                }
                params.put("articleIds",sb.toString());
                return params;
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                if (!activity.isFinishing()) {
                    pb.dismiss();
                }
                CommonUtil.showToast("取消收藏失败,请稍后再试!");
            }

            @Override
            protected void onSuccess(final ResultInfoContent response) {
                if(!activity.isFinishing()){
                    pb.dismiss();
                }
                if (response != null && response.success) {
                    for (Article article:articleList){
                        // Each passed Article is changed in place, so callers holding the same
                        // objects see isFav false.
                        article.isFav = false;
                    }

                    if (needSendBroadcast){
                        Intent intent = new Intent("action_article_fav_change");
                        // The list is serialised after the flags are cleared, so receivers of
                        // action_article_fav_change get the articles with isFav false;
                        // LocalBroadcastManager delivers it only inside this app.
                        intent.putExtra("extra_articles", new Gson().toJson(articleList));
                        LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
                    }
                    if(listener != null){
                        listener.onDelFavArticleSuc();
                    }
                    CommonUtil.showToast("取消收藏成功");
                }else{
                    CommonUtil.showToast((response != null && !StringUtil.isNull(response.msg))?response.msg:"取消收藏失败,请稍后再试!");
                }
            }
        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    /***
     * 将历史记录中的某些文章移出历史记录
     * @param activity
     * @param articleList
     * @param refer
     */
    public void delWatchHistory(final Activity activity, final List<Article> articleList, String refer, final OnDelHisArticleListener listener) {
        if(activity.isFinishing() || CommonUtil.isEmpty(articleList)){
            return;
        }
        final ProgressDialog pb = MProgressDialog.dialog(activity, "正在删除历史...");
        new SimpleGsonRequestWrapper<ResultInfoContent>() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().DEL_WATCH_ARTICLES;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams();
                StringBuilder sb = new StringBuilder();
                // Builds the same comma-joined id list as delFavorites, but the articles
                // themselves are not modified here.
                for (int i = 0; i < articleList.size(); i++) {
                    if(i != 0){
                        sb.append(",");
                    }
                    sb.append(articleList.get(i).articleId);
                }
                params.put("articleIds",sb.toString());
                return params;
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                if (!activity.isFinishing()) {
                    pb.dismiss();
                }
                if (listener != null){
                    // Unlike the favourite methods, a failure is reported to the listener as well
                    // as by toast.
                    listener.onDelHisArticleFail();
                }
                CommonUtil.showToast("删除历史失败,请稍后再试!");
            }

            @Override
            protected void onSuccess(final ResultInfoContent response) {
                if(!activity.isFinishing()){
                    pb.dismiss();
                }
                if (response != null && response.success) {
                    if (listener != null){
                        listener.onDelHisArticleSuc();
                    }

                    CommonUtil.showToast("删除历史成功");
                }else{
                    if (listener != null){
                        // A reply without success also counts as failure, so onDelHisArticleFail
                        // can be reached from both callbacks.
                        listener.onDelHisArticleFail();
                    }
                    CommonUtil.showToast((response != null && !StringUtil.isNull(response.msg))?response.msg:"删除历史失败,请稍后再试!");
                }
            }
        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    /***
     * 删除全部历史记录
     * @param activity
     * @param refer
     */
    public void delAllWatchHistory(final Activity activity, String refer, final OnDelHisArticleListener listener) {
        if(activity.isFinishing()){
            return;
        }
        final ProgressDialog pb = MProgressDialog.dialog(activity, "正在删除历史...");
        new SimpleGsonRequestWrapper<ResultInfoContent>() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().DEL_ALL_WATCH_ARTICLES;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                // Only the common parameters are sent, with no article ids.
                return PostParams.getPostParams();
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                if (!activity.isFinishing()) {
                    pb.dismiss();
                }
                if (listener != null) {
                    listener.onDelHisArticleFail();
                }
                CommonUtil.showToast("删除历史失败,请稍后再试!");
            }

            @Override
            protected void onSuccess(final ResultInfoContent response) {
                if(!activity.isFinishing()){
                    pb.dismiss();
                }
                if (response != null && response.success) {
                    if (listener != null) {
                        listener.onDelHisArticleSuc();
                    }

                    CommonUtil.showToast("删除历史成功");
                }else{
                    if (listener != null){
                        listener.onDelHisArticleFail();
                    }
                    CommonUtil.showToast((response != null && !StringUtil.isNull(response.msg))?response.msg:"删除历史失败,请稍后再试!");
                }
            }
        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    /***
     * 记录用户浏览的文章
     * @param article
     */
    public void recordWatch(final Article article) {
        // No dialog, no activity check and no onSuccess or onError override here, so the outcome
        // is not reported to any caller; article must be non-null because getPostParams reads its
        // id.
        new SimpleGsonRequestWrapper<ResultInfoContent>() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().RECORD_ARTICLE;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams();
                params.put("articleId",article.articleId);
                if(!CommonUtil.isEmpty(article.topicids)){
                    // Sends the first topic id as cid when there is one, as favorite does.
                    params.put("cid",article.topicids.get(0));
                }
                return params;
            }
        }.start(Request.Method.POST, ResultInfoContent.class);
    }
}
