/*
 * Sends comment actions to the server: posting, replying, deleting, praising and reporting
 * comments, and reporting videos or snaps. Each public method builds an anonymous request wrapper
 * whose getPostParams starts from PostParams.getPostParams and adds that action's fields, then
 * starts it as a POST. Posting, replying and deleting show a progress dialog only when the context
 * is an Activity that is not finishing, and each wrapper's private dismiss closes it from the
 * success, error and auth-failure callbacks. Every reply method funnels into replyComment, and
 * results reach callers through CommentActionListener or DeleteCommentListener plus a toast that
 * prefers the server's msg over built-in text.
 */
package com.belvilor.android.vertical_streetdance.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.store.model.Comment;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.article.model.Article;
import com.belvilor.android.vertical_streetdance.comment.wrapper.CommentWrapper;
import com.belvilor.android.vertical_streetdance.components.SimpleGsonRequestWrapper;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.dynamic.model.DynamicInfo;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;

/**
 * 发表评论
 *
 */
public class CommentTask {
	
	/**
	 * Values sent as the type field of post and reply requests, naming what kind of item the
	 * comment belongs to.
	 */
	public static final String TYPE_COMMENT_VIDEO = "video";
	public static final String TYPE_COMMENT_SNAP = "qudian";
	public static final String TYPE_COMMENT_ARTICLE = "article";
	public static final String TYPE_COMMENT_DETAIL = "detail";
	public static final String TYPE_COMMENT_DYNAMIC = "dynamic";

	/**
	 * Callback for sendComment and the reply methods; sendCommentSuccess gets true when the server
	 * marks the new comment as under review, and sendCommentFail fires on auth failure, network
	 * error, a null response or a response whose success is false.
	 */
	public interface CommentActionListener{
		void sendCommentSuccess(boolean isAudit);
		void sendCommentFail();
	}

	/**
	 * Callback for deleteComment, handed back the same wrapper and comment the caller passed in so
	 * the caller can remove them from its own list.
	 */
	public interface DeleteCommentListener{
		void deleteCommentSuccess(CommentWrapper wrapper, Comment comment);
	}
	
	/**
	 * 在动态中,回复评论这条动态的用户
	 */
	public void replyDynamicComment(Context context, DynamicInfo dynamicInfo, final Comment comment, String imgUrl, String content, CommentActionListener listener){
		// A null dynamicInfo becomes an empty id, which replyComment rejects with its prompt toast
		// before any request is made.
		replyComment(context, TYPE_COMMENT_DYNAMIC, dynamicInfo == null ? "" : dynamicInfo.trId, comment.id, comment.building, imgUrl, content, listener);
	}
	
	/**
	 * 发表评论
	 */
	public void sendComment(Context context, final String type, final String id, final String imgUrl, final String content, CommentActionListener listener) {

		// Empty content returns before any dialog or request, and the listener is not called.
		if (StringUtil.isNull(content)) {
			return;
		}

		// The dialog is created only for an Activity that is not finishing; otherwise finalDialog
		// stays null and dismiss does nothing.
		final ProgressDialog finalDialog = ( context != null && context instanceof Activity && !((Activity) context).isFinishing()) ? MProgressDialog.dialog(context, "正在发表评论...") : null;

		new GsonRequestWrapper<ResultInfoContent>() {

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().USER_SEND_COMMENT;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> postValues = PostParams.getPostParams();
				postValues.put("rid", id);
				postValues.put("type", type);
				postValues.put("context", content);
				if (StringUtil.isNotNull(imgUrl)) {
					postValues.put("imgUrl", imgUrl);
				}
				return postValues;
			}

			// Retries are off and the timeout is 10 seconds, so a slow send ends in onError
			// instead of being sent again.
			@Override
			protected boolean needRetry() {
				return false;
			}

			@Override
			protected int getTimeOutMs() {
				return 10000;
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				if (listener != null){
					listener.sendCommentFail();
				}
				CommonUtil.showToast(context, "登录状态过期,请重新登录", Toast.LENGTH_SHORT);
				dismiss();
			};

			@Override
			protected void onError(int erroCode, VolleyError error) {
				if (listener != null){
					listener.sendCommentFail();
				}
				CommonUtil.showToast( context, "评论发表失败", Toast.LENGTH_SHORT);
				dismiss();
			}

			@Override
			protected void onSuccess(ResultInfoContent response) {
				// The dialog is closed before the response is checked, so every success path below
				// leaves it dismissed.
				dismiss();
				if (response != null) {
					if (response.success) {
						boolean isAudit = false;
						// Only a before value of exactly audit counts as under review; any other
						// value, or none, is a plain success.
						if( StringUtil.isNotNull(response.before) && "audit".equals(response.before)){ //审核中
							isAudit = true;
						}
						if (listener != null){
							listener.sendCommentSuccess(isAudit);
						}

						if(isAudit){
							// The server's msg is shown whenever it is not empty; the built-in
							// text is only the fallback.
							CommonUtil.showToast(StringUtil.isNotNull(response.msg) ? response.msg : "发表成功,已进入审核");
						}else{
							CommonUtil.showToast(StringUtil.isNotNull(response.msg) ? response.msg : "发表成功");
						}
					} else {
						if (listener != null) {
							listener.sendCommentFail();
						}
						CommonUtil.showToast(StringUtil.isNotNull(response.msg) ? response.msg : "评论发表失败,请重试");
					}
				} else {
					if (listener != null){
						listener.sendCommentFail();
					}
					CommonUtil.showToast( context, "评论发表失败", Toast.LENGTH_SHORT);
				}
			}

			private void dismiss() {
				// The Activity cast holds because finalDialog is non-null only when context was an
				// Activity; the finishing check avoids dismissing a dialog whose window is going
				// away.
				if (finalDialog != null && !((Activity) context).isFinishing()) {
					finalDialog.dismiss();
				}
			}

		}.start(Request.Method.POST, ResultInfoContent.class);
	}

	/**
	 * 回复视频评论
	 */
	public void replyVideoComment(Context context, Video video, final Comment comment, String imgUrl, String content, CommentActionListener listener) {
		// Replies to a comment on a video, using the video's wid as the resource id and the
		// comment's id and building to identify the comment being answered.
		replyComment(context, TYPE_COMMENT_VIDEO, video.wid, comment.id, comment.building, imgUrl, content, listener);
	}
	
	/**
	 * 回复视频评论
	 */
	public void replyVideoComment(Context context, String type, String wid, String building, String commentId, String content, CommentActionListener listener) {
		// Variant with an explicit type and no image; the empty imgUrl makes replyComment leave
		// imgUrl out of the request.
		replyComment(context, type, wid, commentId, building, "", content, listener);
	}

	/**
	 * 回复精彩视频评论
	 */
	public void replySnapComment(Context context, Snap snap, final Comment comment, String imgUrl, String content, CommentActionListener listener) {
		// Snap comments use the qudian type with the snap's qudianId as the resource id.
		replyComment(context, TYPE_COMMENT_SNAP, snap.qudianId, comment.id, comment.building, imgUrl, content, listener);
	}

	/**
	 * 在评论详情中回复评论
	 */
	public void replyCommentDetail(Context context, String type, String id, String commentId, String building, String imgUrl, String replyContent, CommentActionListener listener) {
		// Passes every argument through unchanged, so the caller chooses the type and ids itself.
		replyComment(context, type, id, commentId, building, imgUrl, replyContent, listener);
	}

	/**
	 * 回复文章评论
	 */
	public void replyArticleComment(Context context, Article article, final Comment comment, String imgUrl, String content, CommentActionListener listener) {
		replyComment(context, TYPE_COMMENT_ARTICLE, article.articleId, comment.id, comment.building, imgUrl, content, listener);
	}

	/**
	 * 回复评论
	 */
	private void replyComment(final Context context, final String type, final String id, final String commentId, final String building, String imgUrl, final String content, CommentActionListener listener) {

		// Both the resource id and the text are required; if either is empty a prompt to pick a
		// comment first is shown and the listener is not called.
		if (StringUtil.isNull(id) || StringUtil.isNull(content)) {
			CommonUtil.showToast( context, "请先点击一个评论，再回复", Toast.LENGTH_SHORT);
			return;
		}

		final ProgressDialog finalDialog = ( context != null && context instanceof Activity && !((Activity) context).isFinishing()) ? MProgressDialog.dialog(context, "正在回复评论...") : null;

		new GsonRequestWrapper<ResultInfoContent>() {

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().USER_REPLY_COMMENT;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				// mid names the comment being answered and parentBuilding its building value,
				// while rid and type name the item the thread belongs to.
				ArrayMap<String, String> postValues = PostParams.getPostParams();
				postValues.put("rid", id);
				postValues.put("type", type);
				postValues.put("mid", commentId);
				postValues.put("parentBuilding", building);
				if (StringUtil.isNotNull(imgUrl)) {
					postValues.put("imgUrl", imgUrl);
				}
				postValues.put("context", content);
				return postValues;
			}

			@Override
			protected boolean needRetry() {
				return false;
			}

			@Override
			protected int getTimeOutMs() {
				return 10000;
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				if (listener != null){
					listener.sendCommentFail();
				}
				CommonUtil.showToast(context, "登录状态过期,请重新登录", Toast.LENGTH_SHORT);
				dismiss();
			};

			@Override
			protected void onError(int erroCode, VolleyError error) {
				if (listener != null){
					listener.sendCommentFail();
				}
				CommonUtil.showToast( context, "回复失败", Toast.LENGTH_SHORT);
				dismiss();
			}

			@Override
			protected void onSuccess(ResultInfoContent response) {
				// Unlike sendComment, this callback dismisses the dialog only after the listener
				// and toast have run.
				if (response == null){
					if (listener != null){
						listener.sendCommentFail();
					}
					CommonUtil.showToast("评论回复失败,请重试");
				}else if (response.success) {
					boolean isAudit = false;
					if( StringUtil.isNotNull(response.before) && "audit".equals(response.before)){ //审核中
						isAudit = true;
					}
					if (listener != null){
						listener.sendCommentSuccess(isAudit);
					}

					if(isAudit){
						CommonUtil.showToast(StringUtil.isNotNull(response.msg) ? response.msg : "回复成功,已进入审核");
					}else{
						CommonUtil.showToast(StringUtil.isNotNull(response.msg) ? response.msg : "回复成功");
					}
				} else {
					if (listener != null){
						listener.sendCommentFail();
					}
					CommonUtil.showToast(StringUtil.isNotNull(response.msg) ? response.msg : "评论回复失败,请重试");
				}

				dismiss();
			}

			private void dismiss() {
				if (finalDialog != null && !((Activity) context).isFinishing()) {
					finalDialog.dismiss();
				}
			}

		}.start(Request.Method.POST, ResultInfoContent.class);
	}

	/**
	 * 删除评论
	 */
	public void deleteComment(final Context context, final CommentWrapper commentWrapper, final Comment comment, final DeleteCommentListener listener) {
		// A null comment does nothing: no dialog, request or callback.
		if(comment != null){
			final ProgressDialog finalDialog = ( context != null && context instanceof Activity && !((Activity) context).isFinishing()) ? MProgressDialog.dialog(context, "正在删除评论...") : null;

			new GsonRequestWrapper<ResultInfoContent>() {

				@Override
				protected String generalUrl() {
					return WaquAPI.getInstance().USER_DELETE_COMMENT;
				}

				@Override
				protected ArrayMap<String, String> getPostParams() {
					ArrayMap<String, String> params = PostParams.getPostParams();
					// Only the comment id is sent; the wrapper argument is used solely to hand
					// back to the listener.
					params.put("mid", comment.id);
					return params;
				}

				@Override
				protected void onAuthFailure(int erroCode) {
					CommonUtil.showToast("登录状态过期,请重新登录");
					dismiss();
				}

				@Override
				protected  void onError(int erroCode, VolleyError error) {
					CommonUtil.showToast("删除评论失败!");
					dismiss();
				}

				@Override
				protected void onSuccess(ResultInfoContent response) {
					dismiss();
					if(response != null && response.success){
						if(listener != null){
							listener.deleteCommentSuccess(commentWrapper,comment);
						}
						CommonUtil.showToast(StringUtil.isNotNull(response.msg) ? response.msg : "删除评论成功!");
					}else{
						// A null response or empty msg falls back to the built-in failure text;
						// failures never reach the listener.
						CommonUtil.showToast(response == null || StringUtil.isNull(response.msg) ? "删除评论失败!" : response.msg);
					}
				}

				private void dismiss() {
					if (finalDialog != null && !((Activity) context).isFinishing()) {
						finalDialog.dismiss();
					}
				}

			}.start(Request.Method.POST, ResultInfoContent.class);
		}
	}

	/**
	 * 赞一个评论
	 * @param comment
	 */
	public void praiseComment(final Comment comment){
		if(comment != null){
			// Logs uvp when the comment is already praised and vp otherwise, tagged with its
			// sourceId and type, before sending; both cases post the comment id to the same
			// COMMENT_PRAISE address.
			Analytics.getInstance().event(comment.isPraise ? "uvp" : "vp", "info:" + comment.sourceId, "type:comment_" + comment.type);
			new SimpleGsonRequestWrapper<ResultInfoContent>(){

				@Override
				protected String generalUrl() {
					return WaquAPI.getInstance().COMMENT_PRAISE;
				}

				@Override
				protected ArrayMap<String,String> getPostParams() {
					ArrayMap<String, String> params = PostParams.getPostParams();
					params.put("mid", comment.id);
					return params;
				}

			}.start(Request.Method.POST,ResultInfoContent.class);
		}
	}

	/**
	 * 举报评论
	 * @param comment
	 */
	public void reportComment(final Comment comment){
		if (comment != null) {
			// A plain string request, so any response that reaches onSuccess shows the thanks
			// toast without its body being read.
			new StringRequestWrapper(){

				@Override
				protected String generalUrl() {
					return WaquAPI.getInstance().REPORT_COMMENT;
				}

				@Override
				protected ArrayMap<String, String> getPostParams() {
					ArrayMap<String, String> params = PostParams.getPostParams();
					params.put("commentUid", comment.uid);
					params.put("commentId", comment.id);
					// Null type and sourceId are sent as empty strings; uid is sent as it stands.
					params.put("type", comment.type == null ? "" : comment.type);
					params.put("sourceId", comment.sourceId == null ? "" : comment.sourceId);
					return params;
				}

				@Override
				protected void onAuthFailure(int erroCode) {
					CommonUtil.showToast("举报失败!");
				}

				@Override
				protected void onError(int erroCode, VolleyError error) {
					CommonUtil.showToast("举报失败!");
				}

				@Override
				protected void onSuccess(String response) {
					CommonUtil.showToast("举报成功,感谢你伸张正义!");
				}

			}.start(Request.Method.POST);
		}
	}

	/**
	 * 举报视频,精彩视频
	 * @param type  类型
	 * @param id 视频id
	 * @param reason 原因
	 */
	public void reportSnapOrVideo( String type, String id, String reason, String pId){
		// Reports a video or snap with no dialog or listener; feedback is only a toast, and the
		// thanks toast appears only when the parsed response has success true.
		new GsonRequestWrapper<ResultInfoContent>() {

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().REPORT_VIDEO_URL;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> postValues = PostParams.getPostParams();
				postValues.put("reason",  reason);
				postValues.put("wid", id);
				postValues.put("type", type);
				// pid is added only when given, and generalPubParams runs after every field is
				// set, so it sees the complete map.
				if(StringUtil.isNotNull(pId)) {
					postValues.put("pid", pId);
				}
				PostParams.generalPubParams(postValues);

				return postValues;
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				CommonUtil.showToast( "举报失败!");
			}

			@Override
			protected void onError(int erroCode, VolleyError error) {
				CommonUtil.showToast( "举报失败!");
			}

			@Override
			protected void onSuccess(ResultInfoContent response) {
				if(response != null && response.success){
					CommonUtil.showToast( "举报成功,感谢你伸张正义!");
				}else{
					CommonUtil.showToast( "举报失败!");
				}
			}

		}.start(Request.Method.POST , ResultInfoContent.class);
	}
}
