/*
 * Provides a comment input bar that posts a new comment or a reply, with an optional picture, on
 * one of several content kinds chosen by mCommentType. Tapping send validates the trimmed text and
 * disables the button. If a picture is attached, the view uploads it first and waits for a 134/135
 * message on mHandler. Otherwise it calls sendComment directly. sendComment sends a reply when
 * mReplyComment is set and a plain comment otherwise. It picks the target from mDynamicInfo or the
 * CommentListView and starts a CommentTask that calls back sendCommentSuccess or sendCommentFail.
 * Pictures come from a chooser popup and a crop step, and the host Activity must forward
 * onActivityResult here (requests 129, 130, 131). The context must be an Activity, and a
 * BaseActivity for the dialog checks.
 */
package com.belvilor.android.vertical_streetdance.comment.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Comment;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.article.model.Article;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.dynamic.model.DynamicInfo;
import com.belvilor.android.vertical_streetdance.im.manager.SensitiveWordManager;
import com.belvilor.android.vertical_streetdance.live.model.UploadLiveData;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.CropActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.manager.UploadLiveControler;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadHelper;
import com.belvilor.android.vertical_streetdance.popwindow.ChooseCoverPopupWindow;
import com.belvilor.android.vertical_streetdance.task.CommentTask;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.PhotoViewActivity;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The view handles its own clicks and is also the CommentTask callback, so each send started here
 * reports back to this instance.
 */
public class CommentSendView extends LinearLayout implements View.OnClickListener, CommentTask.CommentActionListener {

	/**
	 * Message code this view sends to its own handler; it is kept apart from the 134/135 codes
	 * that come back from the upload.
	 */
	private final static int SHOW_UPLOAD_PIC_DIALOG = 0;

	private EditText mCommentEt;
	private ImageView mUploadBtn;
	private ImageView mCommentPic;
	private ImageView mCommentPicDelBtn;
	private ImageView mRedPointImg;
	private TextView mSendCommentBtn;
	private DynamicInfo mDynamicInfo;
	/**
	 * When non-null, the next send goes out as a reply to this comment; resetCommentStatus clears
	 * it.
	 */
	private Comment mReplyComment;
	private String mRefer;
	private String mReplyPrefix;
	private String mCommentType;
	/**
	 * Holds the cropped image path from request 131; a 135 message replaces it with the path it
	 * carries, and a 134 message sets it to null.
	 */
	private String mCommentImageUrl;
	private String mCameraImagePath;
	/**
	 * Snapshot of the typed text, taken when the picture chooser opens; showInputKeyboard restores
	 * it into an empty box, and a successful send clears it.
	 */
	private String mContentCopy;
	private CommentListView mCommentListView;
	private SendCommentListener mSendCommentListener;
	private ChooseCoverPopupWindow mChooseCoverPopupWindow;
	private ProgressDialog mUploadPicDialog;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the view; uploadPic also
	 * hands it to UploadLiveControler so upload results arrive here.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Read before the switch for every message; SHOW_UPLOAD_PIC_DIALOG is sent empty, so
			// getData gives an empty Bundle and liveData is null there.
			UploadLiveData liveData = (UploadLiveData) msg.getData().getSerializable("action_upload_live_path");
			switch (msg.what) {
			case SHOW_UPLOAD_PIC_DIALOG:
				// The dialog is only created while the host activity is not finishing; the cast
				// needs the context to be a BaseActivity.
				if (!((BaseActivity)getContext()).isFinishing()) {
					mUploadPicDialog = MProgressDialog.dialog(getContext(), "正在上传图片...");
				}
				break;
			case 134:// 上传失败，不带图片发送评论
				if (mUploadPicDialog != null && !((BaseActivity)getContext()).isFinishing()) {
					mUploadPicDialog.dismiss();
				}
				CommonUtil.showToast("评论图片上传失败");
				// With the image cleared, the task below receives a null image and the text still
				// goes out.
				mCommentImageUrl = null;
				sendComment();
				// Restarts UploadHelper after uploadPic called stop(0) on it; both the failure and
				// success branches do this.
				UploadHelper.getInstance().startUpload();// 开始上传动态
				break;
			case 135:// 上传完成
				if (mUploadPicDialog != null && !((BaseActivity)getContext()).isFinishing()) {
					mUploadPicDialog.dismiss();
				}
				if (liveData != null) {
					// If the message carries no data, the local path stays in mCommentImageUrl.
					mCommentImageUrl = liveData.path;
				}
				sendComment();
				UploadHelper.getInstance().startUpload();// 开始上传动态
				break;
			}
		}
	};

	/**
	 * Each of the three constructors inflates the same layout into this bar and wires the same
	 * click targets.
	 */
	public CommentSendView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_comment_send_view, this);
		mCommentEt = (EditText) findViewById(R.id.et_comment);
		mSendCommentBtn = (TextView) findViewById(R.id.tv_send_comment);
		mUploadBtn = (ImageView) findViewById(R.id.img_upload_pic);
		mCommentPic = (ImageView) findViewById(R.id.img_comment_pic);
		mCommentPicDelBtn = (ImageView) findViewById(R.id.img_comment_pic_del);
		mRedPointImg = (ImageView) findViewById(R.id.tv_comment_red_point);

		// A click on the bar itself reaches onClick but matches no branch, so it is simply
		// consumed.
		setOnClickListener(this);
		mSendCommentBtn.setOnClickListener(this);
		mUploadBtn.setOnClickListener(this);
		mCommentPic.setOnClickListener(this);
		mCommentPicDelBtn.setOnClickListener(this);
	}

	/**
	 * Same setup; this constructor is the one used when the view is inflated from XML.
	 */
	public CommentSendView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_comment_send_view, this);
		mCommentEt = (EditText) findViewById(R.id.et_comment);
		mSendCommentBtn = (TextView) findViewById(R.id.tv_send_comment);
		mUploadBtn = (ImageView) findViewById(R.id.img_upload_pic);
		mCommentPic = (ImageView) findViewById(R.id.img_comment_pic);
		mCommentPicDelBtn = (ImageView) findViewById(R.id.img_comment_pic_del);
		mRedPointImg = (ImageView) findViewById(R.id.tv_comment_red_point);

		setOnClickListener(this);
		mSendCommentBtn.setOnClickListener(this);
		mUploadBtn.setOnClickListener(this);
		mCommentPic.setOnClickListener(this);
		mCommentPicDelBtn.setOnClickListener(this);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CommentSendView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.include_comment_send_view, this);
		mCommentEt = (EditText) findViewById(R.id.et_comment);
		mSendCommentBtn = (TextView) findViewById(R.id.tv_send_comment);
		mUploadBtn = (ImageView) findViewById(R.id.img_upload_pic);
		mCommentPic = (ImageView) findViewById(R.id.img_comment_pic);
		mCommentPicDelBtn = (ImageView) findViewById(R.id.img_comment_pic_del);
		mRedPointImg = (ImageView) findViewById(R.id.tv_comment_red_point);

		setOnClickListener(this);
		mSendCommentBtn.setOnClickListener(this);
		mUploadBtn.setOnClickListener(this);
		mCommentPic.setOnClickListener(this);
		mCommentPicDelBtn.setOnClickListener(this);
	}

	/**
	 * refer is only used as the "refer:" analytics value; the list view is queried at send time
	 * for the current snap, video, article, dynamic or comment.
	 */
	public void setCommentListView(String refer, CommentListView listView){
		mRefer = refer;
		mCommentListView = listView;
	}

	public void setCommentActionListener(SendCommentListener listener){
		mSendCommentListener = listener;
	}

	/**
	 * The value must be set before sending, because switching on a null String throws
	 * NullPointerException; "detail" is handled only for replies.
	 */
	public void setCommentType(String commentType){
		mCommentType = commentType;
	}

	/**
	 * doSendComment prefers this object over the list view's, but sendReplayComment reads only the
	 * list view's.
	 */
	public void setDynamicInfo(DynamicInfo dynamic){
		mDynamicInfo = dynamic;
	}

	/**
	 * The comment must be non-null, since its nickName is read. The prefix becomes a hint, not
	 * text, so it is never sent; showing the bar also opens the keyboard.
	 */
	public void setReplyComment(Comment comment){
		mReplyComment = comment;
		mReplyPrefix = "回复 " + mReplyComment.nickName + "：";
		mCommentEt.setText("");
		mCommentEt.setHint(mReplyPrefix);
		mCommentEt.requestFocus();
		setVisibility(View.VISIBLE);
	}

	@Override
    public void setVisibility(int visibility) {
		if(visibility == View.VISIBLE){
			showInputKeyboard();
		}else{
			hideInputKeyboard();
		}
		super.setVisibility(visibility);
    }

	public void showInputKeyboard(){
		// Nothing is done if the window already asks for a visible keyboard.
		if(((Activity)getContext()).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE){
			mCommentEt.requestFocus();
			// Only an empty box gets the snapshot, so text typed after returning from the chooser
			// is not doubled.
			if(StringUtil.isNotNull(mContentCopy) && StringUtil.isNull(mCommentEt.getText().toString())) {
				mCommentEt.append(mContentCopy);
			}
			// The keyboard is shown 100 ms after the focus request instead of at once.
			postDelayed(()->ShortcutsUtil.showSoftInput(getContext(), mCommentEt),100l);
		}
		// The red point stays until the "comment_red_tip" pref is true; choosePic sets it the
		// first time the point is seen when the chooser opens.
		mRedPointImg.setVisibility(PrefsUtil.getCommonBooleanPrefs("comment_red_tip", false) ? View.GONE : View.VISIBLE);
	}

	public void hideInputKeyboard(){
		if(((Activity)getContext()).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
			// Hiding is posted, so it runs after the current message, and focus is dropped with
			// it.
			post(()-> {
				ShortcutsUtil.hideSoftInput(getContext(), mCommentEt);
				mCommentEt.clearFocus();
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mSendCommentBtn) {
			if(mCommentListView != null) {
				Snap snap = mCommentListView.getSnap();
				Analytics.getInstance().event("commcli", "iid:" + (snap == null ? "" : snap.qudianId));
			}
			// Validation uses trimmed text, so " a " becomes "a" and is rejected as shorter than 2
			// characters.
			String commentContent = mCommentEt.getText().toString().trim();
			if(checkReplyContent(commentContent)){
				// Stays disabled until sendCommentSuccess or sendCommentFail re-enables it, or a send
				// that finds nothing to post does, which blocks double submission. If a picture is
				// attached, the comment is sent only after the upload's 134/135 message arrives.
				mSendCommentBtn.setEnabled(false);
				if (StringUtil.isNotNull(mCommentImageUrl)) {
					uploadPic();
				} else {
					sendComment();
				}
			}
		}else if(v == mUploadBtn){
			choosePic();
		}else if(v == mCommentPic){
			// The thumbnail opens a full view of whatever path the field currently holds.
			if(StringUtil.isNotNull(mCommentImageUrl)){
				PhotoViewActivity.invoke(getContext(), mCommentImageUrl);
			}
		}else if(v == mCommentPicDelBtn) {
			// Removing the picture brings back the upload button and deletes the file at the
			// stored path.
			mCommentPic.setVisibility(GONE);
			mCommentPicDelBtn.setVisibility(GONE);
			mUploadBtn.setVisibility(VISIBLE);
			if (StringUtil.isNotNull(mCommentImageUrl)) {
				FileHelper.delete(mCommentImageUrl);
				mCommentImageUrl = null;
			}
		}
	}

	/**
	 * Called from onClick when there is no picture, or from mHandler after the upload result.
	 */
	private void sendComment(){
		String commentContent = mCommentEt.getText().toString().trim();
		// 评论详情页未指定回复对象时，回复当前详情的评论
		if(mReplyComment == null && "detail".equals(mCommentType) && mCommentListView != null){
			// This assignment stays in mReplyComment until resetCommentStatus, so later sends from
			// the bar remain replies.
			mReplyComment = mCommentListView.getComment();
		}
		if(mReplyComment != null){
			sendReplayComment(commentContent);
		}else{
			doSendComment(commentContent);
		}
	}

	/**
	 * Queues one UPLOAD_OTHER item at position 0 and sets both the list and the handler before
	 * startUploadLive; the result returns to mHandler as 134 or 135.
	 */
	private void uploadPic(){
		if (StringUtil.isNotNull(mCommentImageUrl)) {
			mHandler.sendEmptyMessage(SHOW_UPLOAD_PIC_DIALOG);
			UploadHelper.getInstance().stop(0);
			UploadLiveData uploadLiveData = new UploadLiveData();
			uploadLiveData.type = UploadLiveData.UPLOAD_OTHER;
			uploadLiveData.pos = 0;
			uploadLiveData.path = mCommentImageUrl;
			List<UploadLiveData> paths = new ArrayList<UploadLiveData>();
			paths.add(uploadLiveData);
			UploadLiveControler.getInstance().setList(paths);
			UploadLiveControler.getInstance().setHandler(mHandler);
			UploadHelper.getInstance().startUploadLive();
		}
	}

	/**
	 *检测评论内容是否合法等
	 */
	private boolean checkReplyContent(String commentContent){
		// Checks run in order: empty text, then fewer than 2 characters, then sensitive words or
		// an illegal nickname. Each failure shows a toast and returns false; for example, "好" has
		// length 1 and gets the second toast.
		if(StringUtil.isNull(commentContent)) {
			CommonUtil.showToast("评论内容不能为空");
		}else if(commentContent.length() < 2) {
			CommonUtil.showToast("评论不能少于2个字");
		}else if(SensitiveWordManager.getInstance().hasSensitiveWord(commentContent) || SensitiveWordManager.getInstance().hasIllegalNickname(commentContent)){
			CommonUtil.showToast("内容包含敏感词");
		}else {
			return true;
		}
		return false;
	}

	/**发送评论**/
	private void doSendComment(String commentData){
		// The source string doubles as a marker: it stays empty unless a CommentTask was started.
		String sourceStr = "";
		int commentCount = 0;
		switch (mCommentType){
			case "dynamic":
				DynamicInfo dynamicInfo = null;
				if(mDynamicInfo != null){
					dynamicInfo = mDynamicInfo;
				}else if(mCommentListView != null){
					dynamicInfo = mCommentListView.getDynamicInfo();
				}
				// A dynamic needs a non-empty trId and a non-null tuwen; otherwise the branch
				// toasts, re-enables the button and returns without analytics.
				if(dynamicInfo != null && !StringUtil.isNull(dynamicInfo.trId) && dynamicInfo.tuwen != null){
					// 0 表示动态已发布，1 表示上传中
					if(dynamicInfo.tuwen.publishStatus != 0){
						// Status 1 gives the uploading message, and any other non-zero status
						// gives the failed message; both block the send.
						String toast = dynamicInfo.tuwen.publishStatus == 1 ? "动态上传中,请稍后评论" : "动态上传失败,不能评论";
						CommonUtil.showToast(toast);
						mSendCommentBtn.setEnabled(true);
						return;
					}
					sourceStr += "tid:" + dynamicInfo.trId;
					commentCount = dynamicInfo.tuwen.commentCount;
					new CommentTask().sendComment(getContext(), mCommentType, dynamicInfo.trId, mCommentImageUrl, commentData, this);
				}else{
					CommonUtil.showToast("该动态暂不支持评论");
					mSendCommentBtn.setEnabled(true);
					return;
				}
				break;
			case "qudian":
				if(mCommentListView != null){
					Snap snap = mCommentListView.getSnap();
					if(snap != null){
						sourceStr += "iid:" + snap.qudianId;
						commentCount = snap.commentCount;
						new CommentTask().sendComment(getContext(), mCommentType, snap.qudianId, mCommentImageUrl, commentData, this);
					}
				}
				break;
			case "video":
				if(mCommentListView != null){
					Video video = mCommentListView.getVideo();
					if(video != null){
						sourceStr += "wid:" + video.wid;
						commentCount = video.commentCount;
						new CommentTask().sendComment(getContext(), mCommentType, video.wid, mCommentImageUrl, commentData, this);
					}
				}
				break;
			case "article":
				if(mCommentListView != null){
					Article article = mCommentListView.getArticle();
					if(article != null){
						sourceStr += "articleId:" + article.articleId;
						commentCount = article.commentCount;
						new CommentTask().sendComment(getContext(), mCommentType, article.articleId, mCommentImageUrl, commentData, this);
					}
				}
				break;
		}
		// No task started (no list view, a null target, or a type with no case such as "detail"),
		// so the button is re-enabled here. The event below still fires, with an empty source and
		// num:0.
		if (StringUtil.isNull(sourceStr)) {
			mSendCommentBtn.setEnabled(true);
		}
		Analytics.getInstance().event("comm", sourceStr, "num:" + commentCount, "refer:" + mRefer);
	}

	/**发送回复评论**/
	private void sendReplayComment(String replyCommentContent) {
		String sourceStr = "";
		int commentCount = 0;
		switch (mCommentType) {
			case "dynamic":
				if(mCommentListView != null){
					DynamicInfo dynamicInfo = mCommentListView.getDynamicInfo();
					if(dynamicInfo != null){
						sourceStr += "tid:" + dynamicInfo.trId;
						commentCount = dynamicInfo.tuwen == null ? 0 : dynamicInfo.tuwen.commentCount;
						new CommentTask().replyDynamicComment(getContext(), dynamicInfo, mReplyComment, mCommentImageUrl, replyCommentContent, this);
					}
				}
				break;
			case "qudian":
				if(mCommentListView != null){
					Snap snap = mCommentListView.getSnap();
					if(snap != null){
						sourceStr += "iid:" + snap.qudianId;
						commentCount = snap.commentCount;
						new CommentTask().replySnapComment(getContext(), snap, mReplyComment, mCommentImageUrl, replyCommentContent, this);
					}
				}
				break;
			case "video":
				if(mCommentListView != null){
					Video video = mCommentListView.getVideo();
					if(video != null){
						sourceStr += "wid:" + video.wid;
						commentCount = video.commentCount;
						new CommentTask().replyVideoComment(getContext(), video, mReplyComment, mCommentImageUrl, replyCommentContent, this);
					}
				}
				break;
			case "detail":// 评论页面回复评论
				Comment comment = null;
				if(mReplyComment != null){
					comment = mReplyComment;
				}else if(mCommentListView != null){
					comment = mCommentListView.getComment();
				}
				if(comment != null){
					sourceStr += getSourceId(comment);
					commentCount = 0;
					// A detail reply is addressed by the comment's own type, sourceId, id and
					// building, and its count is logged as 0.
					new CommentTask().replyCommentDetail(getContext(), comment.type, comment.sourceId,
							comment.id, comment.building, mCommentImageUrl, replyCommentContent, this);
				}
				break;
			case "article":
				if(mCommentListView != null){
					Article article = mCommentListView.getArticle();
					if(article != null){
						sourceStr += "articleId:" + article.articleId;
						commentCount = article.commentCount;
						new CommentTask().replyArticleComment(getContext(), article, mReplyComment, mCommentImageUrl, replyCommentContent, this);
					}
				}
				break;
		}
		Analytics.getInstance().event("comm", sourceStr, "num:" + commentCount, "refer:" + mRefer);
	}

	/**
	 * Builds a prefix from the comment type plus its source id; for example, type "video" with
	 * sourceId 42 gives "wid:42", and an unmatched type gives only the id. The qudian prefix here
	 * is "qudianId:", not the "iid:" used in the other methods.
	 */
	private String getSourceId(Comment comment) {
		String sourceId = "";
		switch (comment.type) {
			case "qudian":
				sourceId += "qudianId:";
				break;
			case "dynamic":
				sourceId += "tid:";
				break;
			case "video":
				sourceId += "wid:";
				break;
			case "article":
				sourceId += "articleId:";
				break;
		}
		sourceId += comment.sourceId;
		return sourceId;
	}

	/**
	 * Returns the bar to its idle state and hides it, which also hides the keyboard through
	 * setVisibility. It leaves mContentCopy and the picture file untouched.
	 */
	public void resetCommentStatus(){
		mReplyComment = null;
		mReplyPrefix = "";
		mCommentImageUrl = "";
		mCommentEt.setText(mReplyPrefix);
		mCommentEt.setHint(R.string.send_comment_hint);
		mCommentEt.clearFocus();
		mCommentPic.setVisibility(GONE);
		mCommentPicDelBtn.setVisibility(GONE);
		mUploadBtn.setVisibility(VISIBLE);
		mSendCommentBtn.setEnabled(true);
		setVisibility(View.GONE);
	}

	/**
	 * Hides the keyboard and saves the typed text so it can be restored later. The popup and its
	 * camera listener are created once and reused.
	 */
	private void choosePic() {
		hideInputKeyboard();
		if(mRedPointImg.getVisibility() == VISIBLE){
			PrefsUtil.saveCommonBooleanPrefs("comment_red_tip", true);
			mRedPointImg.setVisibility(GONE);
		}
		mContentCopy = mCommentEt.getText().toString();
		if (null == mChooseCoverPopupWindow) {
			mChooseCoverPopupWindow = new ChooseCoverPopupWindow(getContext());
			mChooseCoverPopupWindow.setOnSelectFromCameraListener(() -> {
				// A fresh timestamped file per capture. Its path is kept in mCameraImagePath so
				// that request 130 can find the photo afterwards.
				mCameraImagePath = FileHelper.getLiveCoverDir() + System.currentTimeMillis() + ".jpg";
				File photoFile = new File(mCameraImagePath);
				Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT set, the camera writes to that file, so the 130 branch checks
				// the file on disk instead of the result intent.
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				((Activity) getContext()).startActivityForResult(captureIntent, 130);
			});
		}
		mChooseCoverPopupWindow.show();
	}

	/**
	 * Only RESULT_OK results are handled. 129 and 130 both lead to CropActivity, and 131 brings
	 * back the cropped path under "crop_img_path".
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 129: {// 从相册选择
				if (data != null) {
					Uri uri = data.getData();
					if (uri == null) {
						CommonUtil.showToast(getContext(), "选择图片失败，请重新选择", Toast.LENGTH_SHORT);
						return;
					}
					// A gallery pick passes an empty path to the crop screen; the camera branch
					// passes the file path.
					CropActivity.invoke(getContext(), uri, "", false, false);
					LogUtil.d("choose dynamic pic = " + uri.getPath());
				}
				break;
			}
			case 130: {// 拍照
				if (StringUtil.isNull(mCameraImagePath) || !new File(mCameraImagePath).exists()) {
					CommonUtil.showToast(getContext(), "选择图片失败，请重新选择！", Toast.LENGTH_SHORT);
					return;
				}
				LogUtil.d("choose dynamic pic = " + mCameraImagePath);
				CropActivity.invoke(getContext(), Uri.fromFile(new File(mCameraImagePath)), mCameraImagePath, false, false);
				break;
			}
			case 131: {// 裁剪完成
				if (data != null) {
					// Showing the bar reopens the keyboard, which puts the saved text back into an
					// empty box.
					setVisibility(View.VISIBLE);
					Bundle extras = data.getExtras();
					if (extras != null) {
						mCommentImageUrl = extras.getString("crop_img_path");
						mUploadBtn.setVisibility(View.GONE);
						mCommentPic.setVisibility(View.VISIBLE);
						mCommentPicDelBtn.setVisibility(View.VISIBLE);
						ImageLoaderUtil.loadImage(mCommentImageUrl, mCommentPic);
					}
				}
				break;
			}
		}
	}

	@Override
	public void sendCommentSuccess(boolean isAudit) {
		// resetCommentStatus re-enables the button as well; the listener is notified last, with
		// isAudit passed through unchanged.
		mSendCommentBtn.setEnabled(true);
		//发表评论后清空暂存的输入内容
		mContentCopy = null;
		resetCommentStatus();
		if(mSendCommentListener != null){
			mSendCommentListener.commentSendSuccess(isAudit);
		}
	}

	@Override
	public void sendCommentFail() {
		// Only the button is re-enabled; the text, picture and reply target stay so the user can
		// retry.
		mSendCommentBtn.setEnabled(true);
	}

	/**
	 * Single callback fired after a successful send, once the bar has been reset.
	 */
	public interface SendCommentListener {
		void commentSendSuccess(boolean isAudit);
	}
}
