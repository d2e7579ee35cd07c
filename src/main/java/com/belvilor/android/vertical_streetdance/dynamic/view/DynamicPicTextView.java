/*
 * Renders one picture-and-text post as a card: the author's avatar and nickname, a square picture,
 * the description, the post time, praise, view and comment counts and, unless hidden, its latest
 * comment. Callers set the refer string, position, hide flag, listener and adapter before
 * setDynamicValue, because binding reads the hide flag and the click handlers use the rest. Every
 * tap goes to the single onClick, which branches on the tapped view: it opens the detail, photo or
 * personal pages, deletes, re-publishes, starts a comment or praises. Deletion checks a local
 * store to choose between server removal, local removal or both, and then drops the item from the
 * adapter's list.
 */
package com.belvilor.android.vertical_streetdance.dynamic.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.dynamic.controller.DynamicActionController;
import com.belvilor.android.vertical_streetdance.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.vertical_streetdance.dynamic.model.DynamicInfo;
import com.belvilor.android.vertical_streetdance.dynamic.task.DoActionPraiseTask;
import com.belvilor.android.vertical_streetdance.dynamic.ui.DynamicDetailActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadHelper;
import com.belvilor.android.vertical_streetdance.ui.PhotoViewActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

public class DynamicPicTextView extends LinearLayout implements View.OnClickListener{

	/**
	 * Field initializers run after the super constructor, so getContext() already returns the
	 * constructor's context here. Later casts to Activity require that context to be an Activity.
	 */
	private Context mContext = getContext();

	private String mRefer;
	private int mPosition;
	private CircleImageView mUserPicIv;
	private TextView mUserNickNameTv;
	private ImageView mRefreshSendDynamicIv;

	private ImageView mDynamicIv;
	private ImageView mDynamicDeleteIv;

	private TextView mDynamicDescTv;
	private TextView mDynamicUpdateTimeTv;
	private TextView mDynamicCommentCountTv;
	private TextView mDynamicScanCountTv;

	private TextView mDynamicErrorTv;
	private TextView mDynamicPraiceCountTv;
	private LinearLayout mCommentLayout;
	private TextView mCommentSendTv;
	private RelativeLayout mDynamicCommentUserRlayout;
	private ImageView mCommentUserIv;
	private TextView mCommentUserNameTv;
	private TextView mCommentUserLevelTv;
	private TextView mCommentTimeTv;
	private TextView mCommentContentTv;

	private DynamicInfo mDynamicInfo;
	private AbsCardAdapter mAdapter;
	private DynamicActionListener mListener;
	private CommonDialog mDeleteDialog;
	/**
	 * When true the view acts as a detail page: the comment block, delete and retry icons stay
	 * hidden, tapping the card does nothing, and tapping the picture opens the full-size photo.
	 */
	private boolean mHideComment;

	public DynamicPicTextView(Context context){
		super(context);

		// Inflating with this as the root attaches the layout's children to this view, so the
		// findViewById calls below can find them.
		LayoutInflater.from(mContext).inflate(R.layout.layer_dynamic_pic_text_view, this);
		mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
		mUserNickNameTv = (TextView) findViewById(R.id.tv_user_nickname);
		mRefreshSendDynamicIv = (ImageView) findViewById(R.id.iv_refresh_send);
		mDynamicDescTv = (TextView) findViewById(R.id.tv_dynamic_desc);
		mDynamicUpdateTimeTv = (TextView) findViewById(R.id.tv_dynamic_create_time);
		mDynamicPraiceCountTv = (TextView) findViewById(R.id.tv_praise_count);
		mDynamicCommentCountTv = (TextView) findViewById(R.id.tv_comment_count);
		mDynamicScanCountTv = (TextView) findViewById(R.id.tv_scan_count);
		mCommentUserIv = (ImageView) findViewById(R.id.iv_comment_user_pic);
		mCommentUserNameTv = (TextView) findViewById(R.id.tv_comment_user_nickname);
		mCommentUserLevelTv = (TextView) findViewById(R.id.tv_my_level);
		mCommentTimeTv = (TextView) findViewById(R.id.tv_comment_time);
		mCommentContentTv = (TextView) findViewById(R.id.tv_comment_content);
		mCommentSendTv = (TextView) findViewById(R.id.tv_send_comment);
		mDynamicErrorTv = (TextView) findViewById(R.id.tv_send_error);
		mDynamicIv = (ImageView) findViewById(R.id.iv_dynamic_pic);
		mDynamicDeleteIv = (ImageView) findViewById(R.id.iv_dynamic_delete);
		mCommentLayout = (LinearLayout) findViewById(R.id.layout_comment);
		mDynamicCommentUserRlayout = (RelativeLayout) findViewById(R.id.rlayout_comment_user);
		// Runs after every lookup, because a child that was not yet found would be null when its
		// listener is set.
		registerListeners();
	}

	public DynamicPicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(mContext).inflate(R.layout.layer_dynamic_pic_text_view, this);
		mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
		mUserNickNameTv = (TextView) findViewById(R.id.tv_user_nickname);
		mRefreshSendDynamicIv = (ImageView) findViewById(R.id.iv_refresh_send);
		mDynamicDescTv = (TextView) findViewById(R.id.tv_dynamic_desc);
		mDynamicUpdateTimeTv = (TextView) findViewById(R.id.tv_dynamic_create_time);
		mDynamicPraiceCountTv = (TextView) findViewById(R.id.tv_praise_count);
		mDynamicCommentCountTv = (TextView) findViewById(R.id.tv_comment_count);
		mDynamicScanCountTv = (TextView) findViewById(R.id.tv_scan_count);
		mCommentUserIv = (ImageView) findViewById(R.id.iv_comment_user_pic);
		mCommentUserNameTv = (TextView) findViewById(R.id.tv_comment_user_nickname);
		mCommentUserLevelTv = (TextView) findViewById(R.id.tv_my_level);
		mCommentTimeTv = (TextView) findViewById(R.id.tv_comment_time);
		mCommentContentTv = (TextView) findViewById(R.id.tv_comment_content);
		mCommentSendTv = (TextView) findViewById(R.id.tv_send_comment);
		mDynamicErrorTv = (TextView) findViewById(R.id.tv_send_error);
		mDynamicIv = (ImageView) findViewById(R.id.iv_dynamic_pic);
		mDynamicDeleteIv = (ImageView) findViewById(R.id.iv_dynamic_delete);
		mCommentLayout = (LinearLayout) findViewById(R.id.layout_comment);
		mDynamicCommentUserRlayout = (RelativeLayout) findViewById(R.id.rlayout_comment_user);
		registerListeners();
	}

	private void registerListeners(){
		// The whole card is a click target, and onClick tells it apart with v == this.
		setOnClickListener(this);
		mUserPicIv.setOnClickListener(this);
		mDynamicIv.setOnClickListener(this);
		mCommentUserIv.setOnClickListener(this);
		mCommentSendTv.setOnClickListener(this);
		mRefreshSendDynamicIv.setOnClickListener(this);
		mDynamicDeleteIv.setOnClickListener(this);
		mDynamicPraiceCountTv.setOnClickListener(this);
	}

	public void setRefer(String refer){
		mRefer = refer;
	}

	public void setPosition(int postion){
		mPosition = postion;
	}

	/**
	 * Takes effect only on the next setDynamicValue, because the flag is read while the views are
	 * bound.
	 */
	public void hideCommentLayout(boolean hide){
		mHideComment = hide;
	}

	public void setDynamicActionListener(DynamicActionListener l){
		mListener = l;
	}

	public void setAdapter(AbsCardAdapter adapter){
		mAdapter = adapter;
	}

	private void setDynamicPicSize() {
		// Width and height both take the screen width minus 24dp, so the picture is a square; on a
		// 1080px screen where 24dp is 72px, each side becomes 1008px.
		mDynamicIv.getLayoutParams().width = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 24);
		mDynamicIv.getLayoutParams().height = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 24);
	}

	public void setDynamicValue(DynamicInfo dynamicInfo){
		mDynamicInfo = dynamicInfo;
		// The early return leaves every child as the previous binding left it, but the new value
		// is still stored, so a null value also makes onClick ignore taps.
		if (mDynamicInfo == null || mDynamicInfo.tuwen == null) {
			return;
		}
		setDynamicPicSize();
		Anchor anchor = mDynamicInfo.tuwen.anchor;
		if(anchor != null){
			ImageLoaderUtil.loadImage(anchor.picAddress, mUserPicIv, R.drawable.ic_me_user);
			mUserNickNameTv.setText(anchor.nickName);
		}

		// The post's createTime is turned into a String first, while the comment's createTime
		// below is passed as it is.
		mDynamicUpdateTimeTv.setText(DateHelper.transTimeToString(String.valueOf(mDynamicInfo.createTime)));
		mDynamicDescTv.setText(StringUtil.isNull(mDynamicInfo.tuwen.desc) ? "" : mDynamicInfo.tuwen.desc);
		ImageLoaderUtil.loadImage(mDynamicInfo.tuwen.getPic(mDynamicInfo.trId),mDynamicIv);
		showDynamicStatus();

		setPraiseCount();

		// The text stays empty when the count is zero or less, so no "0" is ever shown.
		mDynamicScanCountTv.setText(mDynamicInfo.tuwen.scanCount > 0 ? CommonUtil.getFilterCount(mDynamicInfo.tuwen.scanCount) + "人看过" : "");

		// The view is hidden before the check so that a reused view does not keep an earlier
		// post's count.
		mDynamicCommentCountTv.setVisibility(View.GONE);
		if(mDynamicInfo.tuwen.commentCount > 0){
			mDynamicCommentCountTv.setText(String.format("%1$s评论",CommonUtil.getFilterCount(mDynamicInfo.tuwen.commentCount)));
			mDynamicCommentCountTv.setVisibility(View.VISIBLE);
		}

		if(mHideComment){
			mCommentLayout.setVisibility(View.GONE);
		} else {
			mCommentLayout.setVisibility(View.VISIBLE);
			// With no comment, both the user row and the content are hidden. A comment with blank
			// content still shows its user row.
			if(mDynamicInfo.tuwen.comment == null){
				mDynamicCommentUserRlayout.setVisibility(View.GONE);
				mCommentContentTv.setVisibility(View.GONE);
			}else{
				mDynamicCommentUserRlayout.setVisibility(View.VISIBLE);
				if(StringUtil.isNull(mDynamicInfo.tuwen.comment.content)){
					mCommentContentTv.setVisibility(View.GONE);
				} else {
					mCommentContentTv.setVisibility(View.VISIBLE);
					mCommentContentTv.setText(mDynamicInfo.tuwen.comment.content);
				}

				ImageLoaderUtil.loadImage(mDynamicInfo.tuwen.comment.pic, mCommentUserIv, R.drawable.ic_me_user);
				mCommentUserNameTv.setText(mDynamicInfo.tuwen.comment.nickName);
				mCommentTimeTv.setText(DateHelper.transTimeToString(mDynamicInfo.tuwen.comment.createTime));
				// A level of zero or less is shown as 1, so level 0 displays "Lv.1".
				mCommentUserLevelTv.setText(String.format("Lv.%1$s", mDynamicInfo.tuwen.comment.level > 0 ? mDynamicInfo.tuwen.comment.level : 1));
			}
		}
	}

	private void showDynamicStatus(){
		// Resets to the default of no delete, retry or error and a visible time, so each binding
		// starts from the same state.
		mDynamicDeleteIv.setVisibility(View.GONE);
		mRefreshSendDynamicIv.setVisibility(View.GONE);
		mDynamicErrorTv.setVisibility(View.GONE);
		mDynamicUpdateTimeTv.setVisibility(View.VISIBLE);
		// The status controls appear only on the current user's own posts, and only outside detail
		// mode.
		if(!mHideComment && mDynamicInfo.tuwen.anchor != null && Session.getInstance().isCurrentUser(mDynamicInfo.tuwen.anchor.uid)){
			// Status 1 (uploading, judging by the toast in onClick) hides delete. Any other value,
			// such as 0 or 2, shows it.
			if(mDynamicInfo.tuwen.publishStatus != 1){
				mDynamicDeleteIv.setVisibility(View.VISIBLE);
			}

			// Status 2 puts the retry icon and the error text where the time was.
			if(mDynamicInfo.tuwen.publishStatus == 2){
				mRefreshSendDynamicIv.setVisibility(View.VISIBLE);
				mDynamicErrorTv.setVisibility(View.VISIBLE);
				mDynamicUpdateTimeTv.setVisibility(View.GONE);
			}
		}
	}

	private void setPraiseCount(){
		if(mDynamicInfo.tuwen.liked){
			mDynamicPraiceCountTv.setTextColor(mContext.getResources().getColor(R.color.blue_normal));
			mDynamicPraiceCountTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_praised_flag, 0, 0, 0);
		}else {
			mDynamicPraiceCountTv.setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
			mDynamicPraiceCountTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_praise_flag, 0, 0, 0);
		}
		// With no likes the label is just "赞". With 5 likes it is the formatted count followed by
		// "赞".
		mDynamicPraiceCountTv.setText(mDynamicInfo.tuwen.likeCount > 0 ? CommonUtil.getFilterCount(mDynamicInfo.tuwen.likeCount) + "赞" : "赞");
	}

	private void doPraiseAction(){
		// A true result from the login check stops the praise, so nothing changes for a user who
		// fails the check.
		if(LiveUtil.loginAndBindPhone((Activity)mContext,
				0, mRefer, null, mContext.getString(R.string.login_tip_commmon), "", "play_video")){
			return;
		}

		// An already-liked post is left alone, so this path never un-likes and never counts a
		// second like.
		if(mDynamicInfo.tuwen == null || mDynamicInfo.tuwen.liked){
			return;
		}

		// The state and label change before the request is sent, and the request's result is not
		// checked here.
		mDynamicInfo.tuwen.liked = true;
		mDynamicInfo.tuwen.likeCount++;
		setPraiseCount();
		DynamicActionController.getInstance().didDynamicPraise(mContext, mDynamicInfo.trId, DoActionPraiseTask.PRAISE_TYPE_DYNAMIC, false, mRefer);
	}

	private void preDelete(){
		// The dialog is created once and reused. Its message and both listeners are set again on
		// every call.
		if(mDeleteDialog == null){
			mDeleteDialog = new CommonDialog(mContext);
		}

		mDeleteDialog.setMessage("确认删除图文动态吗？");
		mDeleteDialog.setPositiveListener("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDynamicInfo();
				// Dismissing only while the Activity is not finishing keeps the dialog from being
				// touched after its window is gone.
				if(mContext != null && !((Activity)mContext).isFinishing()){
					mDeleteDialog.dismiss();
				}
			}
		});
		mDeleteDialog.setCancelListener("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mContext != null && !((Activity)mContext).isFinishing()){
					mDeleteDialog.dismiss();
				}
			}
		});
		if(mContext != null && !((Activity)mContext).isFinishing()){
			mDeleteDialog.showDialog();
		}
	}
	/**
	 * 删除图文动态
	 */
	private void deleteDynamicInfo(){
		// The post is looked up in the local store by trId, and the result decides which delete
		// path runs.
		DynamicPic dynamicPic = DaoManager.getDao(DynamicPicDao.class).load(mDynamicInfo.trId);
		if (dynamicPic == null) {
			//删除云端已经发布动态
			DynamicActionController.getInstance().didDeleteDynamicAction(mContext, mDynamicInfo, mPosition, mRefer, true, mAdapter, mListener);
		} else {
			LogUtil.d("-----------dynamic status = " + dynamicPic.publishStatus);
			// Status 0 with a local record deletes on the server, and the success callback then
			// removes it locally. Any other status skips the server and removes it locally only.
			if (mDynamicInfo.tuwen.publishStatus == 0) {
				// No adapter is passed here. The list item is removed later by
				// deleteNativeDynamic, which the success callback calls.
				DynamicActionController.getInstance().didDeleteDynamicAction(mContext, mDynamicInfo, mPosition, mRefer, true, null, new DynamicActionListener() {
					@Override
					public void dynamicDeleteSuccess(String trId) {
						deleteNativeDynamic();
					}

					@Override
					public void dynamicSendComment(DynamicInfo dynamicInfo, int nLocationY) {

					}
				});
			} else {
				deleteNativeDynamic();
			}
		}
	}
	/**
	 * 删除本地图文动态
	 */
	private void deleteNativeDynamic(){
		// The bounds check skips list removal when the stored position is past the list's end. The
		// listener is notified only when an item was actually removed.
		if(mAdapter != null && mPosition < mAdapter.getList().size()){
			mAdapter.getList().remove(mPosition);
			mAdapter.notifyDataSetChanged();

			if(mListener != null){
				mListener.dynamicDeleteSuccess(mDynamicInfo.trId);
			}
		}

		// The local record is deleted even when the list was not changed.
		DaoManager.getDao(DynamicPicDao.class).deleteByKey(mDynamicInfo.trId);
	}

	@Override
	public void onClick(View v) {

		int nLocationY = 0;

		// Every branch below uses the bound post, so taps before a binding, or after a null one,
		// do nothing.
		if(mDynamicInfo == null){
			return;
		}

		if( v == this){
			// In detail mode a tap on the card does nothing, which avoids opening the detail page
			// again from itself.
			if(!mHideComment){//不是详情页才跳转到详情页
				DynamicDetailActivity.invoke(mContext, mDynamicInfo, mRefer, mPosition);
			}

		}else if(v == mDynamicIv) {
			// A missing post body blocks only the photo path. In list mode the detail page opens
			// anyway.
			if (mHideComment && mDynamicInfo.tuwen == null)
				return;
			if (mHideComment) //详情页，跳大图
				PhotoViewActivity.invoke(mContext, mDynamicInfo.tuwen.getPic(mDynamicInfo.trId));
			else  //跳详情页
				DynamicDetailActivity.invoke(mContext, mDynamicInfo, mRefer, mPosition);
		}else if(v == mDynamicDeleteIv) {
			preDelete();

		}else if(v == mRefreshSendDynamicIv) {//重新发布动态
			if(mDynamicInfo.tuwen == null){
				return;
			}
			// A missing connection is reported with a toast before any state changes, so the post
			// keeps its failed status.
			if(!NetworkUtil.isConnected(mContext)) {
				CommonUtil.showToast(mContext.getString(R.string.no_net_error));
				return;
			}

			// Setting status 1 before redrawing hides the retry icon, the error text and the
			// delete icon and brings back the time, and only then does the upload start.
			mDynamicInfo.tuwen.publishStatus = 1;
			showDynamicStatus();
			UploadHelper.getInstance().startUploadSingleDynamic(mDynamicInfo.tuwen);

		}else if(v == mCommentSendTv){
			if(LiveUtil.loginAndBindPhone((Activity)mContext,
					0, mRefer, null, mContext.getString(R.string.login_tip_commmon), "", "play_video")){
				return;
			}

			if(mDynamicInfo.tuwen == null){
				return;
			}

			// Comments are refused while the post is uploading (1) or has failed (2). The toast
			// text depends on which status it is.
			if(mDynamicInfo.tuwen.publishStatus == 1 || mDynamicInfo.tuwen.publishStatus == 2){
				CommonUtil.showToast(mDynamicInfo.tuwen.publishStatus == 1 ? "动态上传中,请稍后评论" : "动态上传失败,不能评论");
				return;
			}

			if(mListener != null){
				// The grandparent's bottom edge is passed to the listener. If either parent is
				// missing, 0 is passed instead.
				nLocationY = getParent() == null ? 0 : getParent().getParent() == null ?
						0 : ((View)getParent().getParent()).getBottom();
				mListener.dynamicSendComment(mDynamicInfo, nLocationY);
			}
		}else if(v == mUserPicIv){//进入个人详情页
			if(mDynamicInfo.tuwen == null || mDynamicInfo.tuwen.anchor == null){
				return;
			}
			PersonalCenterActivity.invoke(mContext, mDynamicInfo.tuwen.anchor, mRefer);
		}else if(v == mCommentUserIv){//进入个人详情页
			// Opening the commenter's page needs a non-blank uid, so a comment without one does
			// nothing when tapped.
			if(mDynamicInfo.tuwen == null || mDynamicInfo.tuwen.comment == null
					|| StringUtil.isNull(mDynamicInfo.tuwen.comment.uid)){
				return;
			}
			PersonalCenterActivity.invoke(mContext, mDynamicInfo.tuwen.comment.uid, mRefer);
		}else if(v == mDynamicPraiceCountTv){
			doPraiseAction();
		}
	}
}
