/*
 * Shows and drives a comment panel whose list can belong to a video, a "qudian" snap, an article,
 * a "dynamic" post or a single comment's replies ("detail"); the type string given to initListView
 * picks request parameters, list handling and which entrance buttons appear. Callers must call
 * initListView first, since it builds the shared HomeAdapter, and then one subject setter
 * (setVideo, setSnap, setArticle, setDynamic, setCommentAndLoadData), which stores the model,
 * resets the entrance and send bars and usually starts onRefresh. Loading goes through the inner
 * LoadCommentTask: its URL comes from the type and the subject id, and its success handler fills
 * the adapter. It shares isLoading, mCommentContent and the adapter with the outer view. Praise
 * toggles and new comments change the model objects in place and copy the new counts onto the
 * entrance bar and, when one is set, its copy.
 */
package com.belvilor.android.vertical_streetdance.comment.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Comment;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.article.model.Article;
import com.belvilor.android.vertical_streetdance.comment.wrapper.CommentCardContent;
import com.belvilor.android.vertical_streetdance.comment.wrapper.CommentWrapper;
import com.belvilor.android.vertical_streetdance.comment.wrapper.OnCommentClickListener;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent.Card;
import com.belvilor.android.vertical_streetdance.dynamic.controller.DynamicActionController;
import com.belvilor.android.vertical_streetdance.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.vertical_streetdance.dynamic.model.DynamicInfo;
import com.belvilor.android.vertical_streetdance.dynamic.view.DynamicPicTextView;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.live.txy.widget.CustomRelativeLayout;
import com.belvilor.android.vertical_streetdance.popwindow.CommentItemMenuPopupWindow;
import com.belvilor.android.vertical_streetdance.snap.SnapTask;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;
import com.belvilor.android.vertical_streetdance.utils.AppAdGetListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements every listener it registers, so pull-to-refresh, load-error retries, list touches,
 * comment and card clicks, popup actions, send results, dynamic actions and empty-view clicks all
 * come back to this one object.
 */
public class CommentListView extends CustomRelativeLayout implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener,
	View.OnTouchListener, OnCommentClickListener, CommentItemMenuPopupWindow.OnCommentActionListener, HomeAdapter.OnCardItemClickListener, CommentSendView.SendCommentListener, DynamicActionListener, View.OnClickListener {

    public ScrollOverListView mListView;

    private HomeAdapter mAdapter;
    /**
     * Field initializers run after super() returns and before the rest of the constructor body, so
     * this is set before the constructors inflate with it; the cast fails if the view is created
     * with a context that is not a BaseActivity.
     */
    private BaseActivity mActivity = (BaseActivity) getContext();
    /**
     * Holds the last successful response; its last_pos is the paging cursor sent as "start", and
     * -1 means there are no further pages.
     */
    private CommentCardContent mCommentContent;
    private LoadStatusView mStatusView;

    private CommentEntranceView mCommentEnterView;
    private CommentSendView mCommentSendView;
    /**
     * Optional second entrance bar; each praise or count update is copied onto it only when it is
     * non-null.
     */
    private CommentEntranceView mCommentEnterCopyView;

    private CommentItemMenuPopupWindow mPopupWindow;

    private Video mVideo;
    private Comment mComment;
    private Snap mSnap;
    private Article mArticle;
    private DynamicInfo mDynamicInfo;

    private String mRefer;
    /**
     * Set by initListView; the switch statements in hasPraise, updatePraiseStatus, getRequestId
     * and addCommentCount need it non-null, because a switch on a null String throws
     * NullPointerException.
     */
    private String mCommentType;
    /**
     * True from LoadCommentTask.onPreExecute until its onSuccess or onError; onRefresh and
     * commentSendSuccess return early while it is set.
     */
    private boolean isLoading;
    private AppAdGetListener mAdListener;

    private OnCommentViewListener mOnCommentViewListener;
    /**
     * Cards placed above the comments by addAll2CommentList; commentSendSuccess puts them back
     * after clearing the adapter, so it needs this list to be non-null.
     */
    private List<Card> mHeaderDataList;
    private OnGetCommentSucListener mOnGetCommentSucListener;

    private DynamicPicTextView mDynamicHeaderView;

    private CommentEmptyView mCommentEmptyView;

    /**
     * Inflates the shared layout into this view and links the child bars back to it; the two other
     * constructors repeat exactly these steps.
     */
    public CommentListView(Context context) {
	super(context);
	LayoutInflater.from(mActivity).inflate(R.layout.include_comment_view, this);
	mCommentEnterView = (CommentEntranceView) findViewById(R.id.view_comment_enter);
	mCommentSendView = (CommentSendView) findViewById(R.id.view_comment_send);
	mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
	mListView = (ScrollOverListView) findViewById(R.id.slv_comment);
	mListView.setHeaderDividersEnabled(false);
	mListView.setShowHeader();
	// mRefer is still null at this point, because only initListView assigns it.
	mCommentEnterView.setCommentListView(mRefer, this);
	mCommentSendView.setCommentListView(mRefer, this);
	mCommentSendView.setCommentActionListener(this);

	setListeners();
    }

    public CommentListView(Context context, AttributeSet attrs) {
	super(context, attrs);
	LayoutInflater.from(mActivity).inflate(R.layout.include_comment_view, this);
	mCommentEnterView = (CommentEntranceView) findViewById(R.id.view_comment_enter);
	mCommentSendView = (CommentSendView) findViewById(R.id.view_comment_send);
	mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
	mListView = (ScrollOverListView) findViewById(R.id.slv_comment);
	mListView.setHeaderDividersEnabled(false);
	mListView.setShowHeader();
	mCommentEnterView.setCommentListView(mRefer, this);
	mCommentSendView.setCommentListView(mRefer, this);
	mCommentSendView.setCommentActionListener(this);

	setListeners();
    }

    public CommentListView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	LayoutInflater.from(mActivity).inflate(R.layout.include_comment_view, this);
	mCommentEnterView = (CommentEntranceView) findViewById(R.id.view_comment_enter);
	mCommentSendView = (CommentSendView) findViewById(R.id.view_comment_send);
	mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
	mListView = (ScrollOverListView) findViewById(R.id.slv_comment);
	mListView.setHeaderDividersEnabled(false);
	mListView.setShowHeader();
	mCommentEnterView.setCommentListView(mRefer, this);
	mCommentSendView.setCommentListView(mRefer, this);
	mCommentSendView.setCommentActionListener(this);

	setListeners();
    }

    /**
     * Registers this view for pull and load-more events, for list touches (used to close the send
     * bar) and for retry taps on the status view.
     */
    private void setListeners() {
	mListView.setOnPullDownListener(this);
	mListView.addTouchListener(this);
	mStatusView.setLoadErrorListener(this);
    }

    public void setAddGetListener(AppAdGetListener adListener) {
	this.mAdListener = adListener;
    }

    public void setListViewScrolledListener(ScrollOverListView.OnListViewScrollListener l) {
	mListView.setOnListViewScrollListener(l);
    }

    public void addTouchListener(View.OnTouchListener l) {
	mListView.addTouchListener(l);
    }

    public View getPullHeadView() {
	return mListView == null ? null : mListView.getPullHeaderView();
    }

    /**
     * Returns null when there is no list or when pos equals the visible child count; other
     * positions go to getChildAt, which counts visible children rather than adapter positions.
     */
    public View getChildForListView(int pos) {
	if (mListView == null) {
	    return null;
	}

	if (mListView.getChildCount() == pos) {
	    return null;
	} else {
	    return mListView.getChildAt(pos);
	}
    }

    /**
     * 初始化评论列表View
     * @param refer
     * @param commentType
     */
    public void initListView(String refer, String commentType) {
	this.mRefer = refer;
	mCommentType = commentType;
	if (this.mAdListener == null) {
	    mAdapter = new HomeAdapter(mActivity, refer);
	} else {
	    mAdapter = new HomeAdapter(mActivity, refer,mAdListener);
	}
	if (mCommentSendView != null) {
	    mCommentSendView.setCommentType(commentType);
	}

	if ("dynamic".equals(commentType)) {
	    setDynamicHeaderView();
	}else if("video".equals(commentType) || "article".equals(mCommentType)){
	    setCommentEntranceVisible(false);
	}

	// The empty-state footer is created and added only once, so repeated calls do not stack
	// footers; its clicks come back to onClick.
	if (mCommentEmptyView == null) {
	    mCommentEmptyView = new CommentEmptyView(getContext());
	    mCommentEmptyView.setOnClickListener(this);
	    mListView.addFooterView(mCommentEmptyView);
	}

	mAdapter.setAbsView(mListView);
	mListView.setAdapter(mAdapter);
	mAdapter.setOnCardItemClickListener(this);
	mAdapter.setOnCommentClickListener(this);

	if(!"psnap_play".equals(refer)){
	    mListView.setShowHeader();
	}
    }

    /**
     * The header is inflated with no root and handed to the list; setDynamic uses
     * mDynamicHeaderView without a null check, so it relies on this method having run.
     */
    private void setDynamicHeaderView() {
	View headerView = inflate(getContext(), R.layout.include_dynamic_header_view, null);
	mDynamicHeaderView = (DynamicPicTextView) headerView.findViewById(R.id.dynamic_text_view);
	mDynamicHeaderView.setRefer(mRefer);
	mDynamicHeaderView.hideCommentLayout(true);
	mDynamicHeaderView.setDynamicActionListener(this);
	mListView.addHeaderView(headerView);
    }

    /**
     * 评论输入视图是否显示中，显示中则将其隐藏
     * @return
     */
    public boolean isSendViewVisibility() {
	if (mCommentSendView != null && mCommentSendView.getVisibility() == VISIBLE) {
	    hideCommentSendView();
	    return true;
	}
	return false;
    }

    /**
     * 设置评论浮词视图显示情况
     * @param visible
     */
    public void setCommentEntranceVisible(boolean visible) {
	if (mCommentEnterView != null) {
	    mCommentEnterView.setVisibility(visible ? VISIBLE : GONE);
	}
    }

    /**
     * 设置要评论的视频
     * @param video
     */
    public void setVideo(Video video) {
	if (video == null) {
	    return;
	}

	if (mVideo == null || !mVideo.equals(video)) {
	    this.mVideo = video;
	    if (mAdapter != null) {
		// User levels are shown only for videos whose sourceType is 2.
		mAdapter.setShowUserLevel(mVideo.sourceType == 2);
		mAdapter.clean();
		mAdapter.notifyDataSetChanged();
	    }

	    dismissPopupWindow();
	    if (mCommentEnterView != null) {
		mCommentEnterView.showPraiseBtn(true);
		mCommentEnterView.showCommentLocateBtn(true);
		mCommentEnterView.showCreateSnapBtn(true);
		mCommentEnterView.setPraiseCount(video.commentCount, video.upvoteNum);
	    }

	    if (mCommentSendView != null) {
		mCommentSendView.resetCommentStatus();
	    }
	    onRefresh();
	}
    }

    /**
     * Reads the praise state and counts from the model that matches type. If the type is not
     * matched, or its model is null, false, 0 and 0 are shown. For example, "qudian" with no snap
     * set shows 0 comments and 0 praises; mCommentEnterView must exist.
     */
    public void updatePraise(String type) {
	boolean isUpvoted = false;
	int commentCount = 0;
	int upvoteNum = 0;
	switch (type) {
	    case "video":
		if (mVideo != null) {
		    isUpvoted = mVideo.isUpvoted;
		    commentCount = mVideo.commentCount;
		    upvoteNum = mVideo.upvoteNum;
		}
		break;
	    case "qudian":
		if (mSnap != null) {
		    isUpvoted = mSnap.isUpvoted;
		    commentCount = mSnap.commentCount;
		    upvoteNum = mSnap.upvoteNum;
		}
		break;
	    case "dynamic":
		if (mDynamicInfo != null && mDynamicInfo.tuwen != null) {
		    isUpvoted = mDynamicInfo.tuwen.liked;
		    commentCount = mDynamicInfo.tuwen.commentCount;
		    upvoteNum = mDynamicInfo.tuwen.likeCount;
		}
		break;
	    case "article":
		if (mArticle != null) {
		    isUpvoted = mArticle.isUpvoted;
		    commentCount = mArticle.commentCount;
		    upvoteNum = mArticle.upvoteNum;
		}
		break;
	}
	mCommentEnterView.setPraiseStatus(isUpvoted);
	mCommentEnterView.setPraiseCount(commentCount, upvoteNum);
	if (mCommentEnterCopyView != null) {
	    mCommentEnterCopyView.setPraiseStatus(isUpvoted);
	    mCommentEnterCopyView.setPraiseCount(commentCount, upvoteNum);
	}
    }

    /**
     * 设置底部评论浮词视图，笔视频评论列表底部放置的移动的浮词视图
     * @param commentEnterCopyView
     */
    public void setCommentEnterCopyView(CommentEntranceView commentEnterCopyView) {
	this.mCommentEnterCopyView = commentEnterCopyView;
	this.mCommentEnterCopyView.setCommentListView(mRefer, this);
    }

    /**
     * 设置要评论的Q点
     * @param snap
     */
    public void setSnap(Snap snap, boolean loadData) {
	mListView.setHideHeader();

	if (snap == null || StringUtil.isNull(snap.qudianId)) {
	    return;
	}
	mSnap = snap;
	if (mCommentEnterView != null) {
	    mCommentEnterView.showPraiseBtn(true);
	    mCommentEnterView.showCommentLocateBtn(false);
	    mCommentEnterView.setPraiseCount(snap.commentCount, snap.upvoteNum);
	}

	if (mCommentEnterCopyView != null) {
	    mCommentEnterCopyView.showPraiseBtn(true);
	    mCommentEnterCopyView.showCommentLocateBtn(false);
	    mCommentEnterCopyView.setPraiseCount(snap.commentCount, snap.upvoteNum);
	}

	if (mCommentSendView != null) {
	    mCommentSendView.resetCommentStatus();
	}
	if (loadData) {
	    onRefresh();
	}
    }

    /**
     * 设置评论Dynamic对象
     * @param dynamicInfo
     */
    public void setDynamic(DynamicInfo dynamicInfo, boolean loadData) {
	if (dynamicInfo == null) {
	    return;
	}
	mDynamicInfo = dynamicInfo;
	if (mAdapter != null) {
	    mAdapter.setShowUserLevel(true);
	}

	int commentCount = 0;
	int upvoteNum = 0;
	if (mDynamicInfo.tuwen != null) {
	    mDynamicHeaderView.setVisibility(VISIBLE);
	    commentCount = mDynamicInfo.tuwen.commentCount;
	    upvoteNum = mDynamicInfo.tuwen.likeCount;
	}

	mDynamicHeaderView.setDynamicValue(mDynamicInfo);

	if (mCommentEnterView != null) {
	    mCommentEnterView.showPraiseBtn(false);
	    mCommentEnterView.showCommentLocateBtn(false);
	    mCommentEnterView.setPraiseCount(commentCount, upvoteNum);
	}

	if (mCommentSendView != null) {
	    mCommentSendView.resetCommentStatus();
	}

	if (loadData) {
	    onRefresh();
	}
    }

    /**
     * 设置评论的文章对象
     * @param article
     */
    public void setArticle(Article article,boolean refresh) {
	if (article == null || StringUtil.isNull(article.articleId)) {
	    return;
	}

	this.mArticle = article;

	mListView.setHideHeader();
	if (mAdapter != null) {
	    mAdapter.notifyDataSetChanged();
	}

	dismissPopupWindow();
	if (mCommentEnterView != null) {
	    mCommentEnterView.showPraiseBtn(true);
	    mCommentEnterView.showCreateSnapBtn(false);
	    mCommentEnterView.showCommentLocateBtn(false);
	    mCommentEnterView.setPraiseCount(mArticle.commentCount, mArticle.upvoteNum);
	}

	if (mCommentSendView != null) {
	    mCommentSendView.resetCommentStatus();
	}
	if(refresh){
	    onRefresh();
	}
    }

    /**
     * 设置要评论的评论对象
     * @param comment
     */
    public void setCommentAndLoadData(Comment comment) {
	if (comment == null) {
	    return;
	}

	if (mComment == null || !mComment.id.equals(comment.id)) {
	    this.mComment = comment;
	    if (mAdapter != null) {
		mAdapter.clean();
		mAdapter.notifyDataSetChanged();
	    }
	    if (mCommentEnterView != null) {
		mCommentEnterView.showPraiseBtn(false);
		mCommentEnterView.showCommentLocateBtn(false);
	    }

	    if (mCommentEnterCopyView != null) {
		mCommentEnterCopyView.showPraiseBtn(false);
		mCommentEnterCopyView.showCommentLocateBtn(false);
	    }

	    if (mCommentSendView != null) {
		mCommentSendView.resetCommentStatus();
	    }
	    onRefresh();
	}

    }

    public Video getVideo() {
	return mVideo;
    }

    public Snap getSnap(){
	return mSnap;
    }

    public DynamicInfo getDynamicInfo(){
	return mDynamicInfo;
    }

    public Comment getComment() {
	return mComment;
    }

    public Article getArticle(){
	return mArticle;
    }

    /**
     * Detaches the view from any current parent first, since a View may have only one parent at a
     * time.
     */
    public void addCommentHeaderView(View headerView) {
	if (headerView != null) {
	    if (headerView.getParent() != null) {
		((ViewGroup) headerView.getParent()).removeView(headerView);
	    }
	    mListView.addHeaderView(headerView);
	}
    }

    /**
     * 在评论列表头部插入固定的Card信息
     * @param startIndex
     * @param headerDataList
     */
    public void addAll2CommentList(int startIndex, List<Card> headerDataList) {
	this.mHeaderDataList = headerDataList;
	if("video".equals(mCommentType)){
	    mAdapter.setReferWid(mVideo == null? "" : mVideo.wid);
	}
	mAdapter.addAll(startIndex, headerDataList);
	mAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
	if (mAdapter != null) {
	    mAdapter.notifyDataSetChanged();
	}
    }

    public void setOnCommentViewListener(OnCommentViewListener l) {
	this.mOnCommentViewListener = l;
    }

    public void setOnGetCommentSucListener(OnGetCommentSucListener l){
	this.mOnGetCommentSucListener = l;
    }

    /**
     * 显示评论输入视图
     */
    public void showCommentSendView() {
	if (!checkLoginStatus()) {
	    if (mActivity instanceof PlayActivity) {
		((PlayActivity) mActivity).hideAdView();
		((PlayActivity) mActivity).hideCreateSnapCashTip();
	    }

	    if (mCommentSendView != null) {
		mCommentSendView.setVisibility(VISIBLE);
	    }

	    if (mCommentEnterView != null) {
		mCommentEnterView.showCreateSnapBtn(false);
	    }
	}
    }

    /**
     * Clears the send bar's state before hiding it, so reopening it starts empty.
     */
    public void hideCommentSendView() {
	if (mCommentSendView != null) {
	    mCommentSendView.resetCommentStatus();
	    mCommentSendView.setVisibility(GONE);
	}

	if("video".equals(mCommentType) && mCommentEnterView != null){
	    mCommentEnterView.showCreateSnapBtn(true);
	}
    }

    /**
     * Scrolls to the top when the card at the first visible row is already a comment, or when no
     * card applies. Otherwise it scrolls to the first comment card. Example: cards [v, v, comment,
     * comment], one header view, type "video", first visible 0: headCard is "v", so index is 2,
     * then 1 for video, and setSelection(2) is called.
     */
    public void locateHotComment() {
	if (mAdapter == null || CommonUtil.isEmpty(mAdapter.getList())) {
	    return;
	}

	int length = mAdapter.getCount();
	Card headCard = null;
	// A first visible row past the adapter count means the list is scrolled into the footer area;
	// with the empty view showing, headCard stays null and the list goes to the top.
	if (mListView.getFirstVisiblePosition() > length) {
	    if(mCommentEmptyView.isShow()){
		headCard = null;
	    }else{
		headCard = mAdapter.getList().get(mAdapter.getList().size() - 1);
	    }
	} else if (mListView.getFirstVisiblePosition() == 0) {
	    headCard = mAdapter.getList().get(0);
	} else {
	    // Subtracting 1 maps a list row to an adapter index on the assumption of one header view.
	    headCard = mAdapter.getList().get(mListView.getFirstVisiblePosition() - 1);
	}

	if (headCard == null || "comment".equals(headCard.ct)) {
	    mListView.setSelection(0);
	    return;
	}

	int index = -1;
	int count = mAdapter.getCount();
	for (int i = 0; i < count; i++) {
	    if ("comment".equals(mAdapter.getList().get(i).ct)) {
		index = i;
		break;
	    }
	}
	// With no comment card, the index points just past the last card, into the footer area.
	if (index < 0) {
	    index = mAdapter.getList().size();
	}
	// For video, the target moves back one card so the card just above the first comment is also
	// in view.
	if("video".equals(mCommentType) && index > 0 ){
	    index--;
	}
	mListView.setSelection(index + mListView.getHeaderViewsCount());
    }

    /**
     * Jumps to the first "comment" card flagged isLast; processCommonComment sets that flag on
     * first-page normal comments. Each "comment" card must carry a comment. With no match, it
     * jumps past the last card.
     */
    public void locateLastComment() {
	if (mAdapter != null) {
	    int index = -1;
	    int count = mAdapter.getCount();
	    for (int i = 0; i < count; i++) {
		Card card = mAdapter.getList().get(i);
		if ("comment".equals(card.ct) && card.comment.isLast) {
		    index = i;
		    break;
		}
	    }
	    if (index < 0) {
		index = mAdapter.getList().size();
	    }
	    mListView.setSelection(index + mListView.getHeaderViewsCount());
	}
    }
    /**
     * 点赞事件
     */
    public void doPraise() {
	if ("qudian".equals(mCommentType)) {
	    new SnapTask().praiseSnap(mSnap, mRefer);
	    if (mSnap.isUpvoted) {
		if (mSnap.upvoteNum > 0) {
		    mSnap.upvoteNum--;
		}
		mSnap.isUpvoted = false;
	    } else {
		mSnap.upvoteNum++;
		mSnap.isUpvoted = true;
	    }
	    mCommentEnterView.setPraiseStatus(mSnap.isUpvoted);
	    mCommentEnterView.setPraiseCount(mSnap.commentCount, mSnap.upvoteNum);

	    if (mCommentEnterCopyView != null) {
		mCommentEnterCopyView.setPraiseStatus(mSnap.isUpvoted);
		mCommentEnterCopyView.setPraiseCount(mSnap.commentCount, mSnap.upvoteNum);
	    }
	} else {
	    DynamicActionController.getInstance().didDynamicPraise(getContext(), getRequestId(), mCommentType, hasPraise(), mRefer);
	    boolean hasPraised = updatePraiseStatus();
	    mCommentEnterView.setPraiseStatus(hasPraised);
	    // The create-snap dialog pref is read with a default of true, so the dialog is offered
	    // until that pref is stored as false.
	    if ("video".equals(mCommentType) && PrefsUtil.getCommonBooleanPrefs("sp_show_snap_tip", true)) {
		if (mActivity instanceof PlayActivity) {
		    ((PlayActivity) mActivity).showCreateSnapDialog();
		}
	    }
	}
    }

    /**
     * Reports the stored praise state for "dynamic", "video" and "article"; any other type gives
     * false. The model for the current type must be non-null.
     */
    public boolean hasPraise() {
	boolean hasPraise = false;
	switch (mCommentType) {
	    case "dynamic":
		if (mDynamicInfo.tuwen != null && mDynamicInfo.tuwen.liked) {
		    hasPraise = true;
		} else {
		    hasPraise = false;
		}
		break;
	    case "video":
		hasPraise = mVideo.isUpvoted;
		break;
	    case "article":
		hasPraise = mArticle.isUpvoted;
		break;
	}
	return hasPraise;
    }

    /**
     * 切换当前对象的点赞状态并更新点赞数量
     * @return 切换后是否已点赞
     */
    private boolean updatePraiseStatus() {
	boolean hasPraised = false;
	switch (mCommentType) {
	    case "dynamic":
		if (mDynamicInfo.tuwen != null) {
		    if (mDynamicInfo.tuwen.liked) {
			if (mDynamicInfo.tuwen.likeCount > 0) {
			    mDynamicInfo.tuwen.likeCount--;
			}
			mDynamicInfo.tuwen.liked = false;
			hasPraised = false;
		    } else {
			mDynamicInfo.tuwen.liked = true;
			mDynamicInfo.tuwen.likeCount++;
			hasPraised = true;
		    }
		    mCommentEnterView.setPraiseCount(mDynamicInfo.tuwen.commentCount, mDynamicInfo.tuwen.likeCount);
		}
		break;
	    case "video":
		if (mVideo.isUpvoted) {
		    if (mVideo.upvoteNum > 0) {
			mVideo.upvoteNum--;
		    }
		    mVideo.isUpvoted = false;
		    hasPraised = false;
		} else {
		    mVideo.isUpvoted = true;
		    mVideo.upvoteNum++;
		    hasPraised = true;
		}
		mCommentEnterView.setPraiseCount(mVideo.commentCount, mVideo.upvoteNum);
		break;
	    case "article":
		if (mArticle.isUpvoted) {
		    if (mArticle.upvoteNum > 0) {
			mArticle.upvoteNum--;
		    }
		    mArticle.isUpvoted = false;
		    hasPraised = false;
		} else {
		    mArticle.isUpvoted = true;
		    mArticle.upvoteNum++;
		    hasPraised = true;
		}
		mCommentEnterView.setPraiseCount(mArticle.commentCount, mArticle.upvoteNum);
		break;
	}
	return hasPraised;
    }

    /**
     * 判断用户是否登录
     * @return
     */
    public boolean checkLoginStatus() {
	return LiveUtil.loginAndBindPhone(mActivity, 0, mRefer, null, mActivity.getString(R.string.login_tip_commmon), "", "play_video");
    }

    /**
     * Logs a click event carrying the current time in milliseconds. It sends users who are not
     * logged in to login; for logged-in users, only PlayActivity opens the snap recorder.
     */
    public void createSnap() {
	Analytics.getInstance().event("btncli", "type:create_snap", "refer:" + mActivity.getRefer(), "rseq:" + System.currentTimeMillis());
	if (!Session.getInstance().isLogined()) {
	    LoginControllerActivity.invoke(mActivity, 0, mRefer, mActivity.getString(R.string.login_tip_commmon), "");
	} else {
	    if (mActivity instanceof PlayActivity) {
		((PlayActivity) mActivity).showSnapRecordView(true);
	    }
	}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (mCommentSendView != null) {
	    mCommentSendView.onActivityResult(requestCode, resultCode, data);
	}
    }

    /**
     * 评论点击事件，弹出评论操作菜单
     */
    @Override
    public void onCommentClick(CommentWrapper wrapper, Comment comment) {
	if (comment != null) {
	    showPopupWindow(wrapper, comment);
	}
    }

    /**
     * The popup is built on first use and reused afterwards, keeping the adapter, refer and
     * listener it had then; only the target comment is updated on each click.
     */
    private void showPopupWindow(CommentWrapper wrapper, Comment comment) {
	if (mPopupWindow == null) {
	    mPopupWindow = new CommentItemMenuPopupWindow(mActivity);
	    mPopupWindow.setAdapter(mAdapter);
	    mPopupWindow.setRefer(mRefer);
	    mPopupWindow.setOnCommentActionListener(this);
	}
	mPopupWindow.setComment(wrapper, comment);
	mPopupWindow.show();
    }

    public void dismissPopupWindow() {
	// Skips dismissing while the activity is finishing or when the popup is not showing.
	if (mPopupWindow != null && !mActivity.isFinishing() && mPopupWindow.isShowing()) {
	    mPopupWindow.dismiss();
	}
    }

    @Override
    public void onReplyComment(Comment comment) {
	if (comment != null) {
	    replyComment(comment);
	}
    }

    /**
     * Users who are not logged in go to login, and replying to one's own comment only shows a
     * toast. Otherwise the comment becomes the reply target in the send bar.
     */
    private void replyComment(Comment comment) {
	if (comment != null) {
	    if (!Session.getInstance().isLogined()) {
		LoginControllerActivity.invoke(mActivity, 0, mRefer, mActivity.getString(R.string.login_tip_commmon), "");
	    } else {
		if(Session.getInstance().isCurrentUser(comment.uid)){
		    CommonUtil.showToast(mActivity, "不能回复自己的评论", Toast.LENGTH_SHORT);
		}else{
		    if (mActivity instanceof PlayActivity) {
			((PlayActivity) mActivity).hideCreateSnapCashTip();
		    }
		    if (mCommentSendView != null) {
			mCommentSendView.setReplyComment(comment);
		    }
		}
	    }
	}
    }

    @Override
    public void onRefresh() {
	if (isLoading) {
	    return;
	}
	if("video".equals(mCommentType) || "article".equals(mCommentType)){
	    mAdapter.clean();
	    mAdapter.notifyDataSetChanged();
	    mListView.setHideFooter();
	}

	if(mOnCommentViewListener != null){
	    mOnCommentViewListener.onRefresh();
	}
	new LoadCommentTask(1, false).start(CommentCardContent.class);
    }

    @Override
    public void onMore() {
	if (mCommentContent != null && mCommentContent.last_pos != -1) {
	    new LoadCommentTask(2, false).start(CommentCardContent.class);
	}
    }

    @Override
    public void onError() {
	new LoadCommentTask(1, false).start(CommentCardContent.class);
    }

    @Override
    public void onEmptyError() {
	new LoadCommentTask(1, false).start(CommentCardContent.class);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
	return isSendViewVisibility();
    }

    /**
     * One request per instance: mLoadType 1 fetches the first page, and 2 fetches the page after
     * the stored last_pos. mNeedLocateNew makes processCommonComment scroll to the newest comments
     * once the cards are added.
     */
    private class LoadCommentTask extends GsonRequestWrapper<CommentCardContent> {

	// 1为刷新，2为加载更多
	private int mLoadType;
	private boolean mNeedLocateNew;

	private LoadCommentTask(int loadType, boolean needLocateNew) {
	    this.mLoadType = loadType;
	    this.mNeedLocateNew = needLocateNew;
	}

	@Override
	protected void onPreExecute() {
	    isLoading = true;
	    if (mLoadType == 1) {
		// The full loading status appears only when the list is empty and showLoading allows it;
		// showLoadStatus then blocks it again for qudian, detail and video.
		if (mAdapter.getCount() == 0 && showLoading()) {
		    showLoadStatus(LoadStatusView.Status.STATUS_LOADING, mRefer);
		}
		mCommentEmptyView.showCommentEmptyView(false);
		mListView.setHideFooter();
	    }
	}

	@Override
	protected String generalUrl() {
	    ParamBuilder pb = new ParamBuilder();
	    // Example: a load-more request after a response with last_pos 40 sends size 20 and start
	    // 40; a refresh sends no start.
	    pb.append("size", 20);
	    if (mCommentContent != null && mLoadType != 1) {
		pb.append("start", mCommentContent.last_pos);
	    }
	    String url = "";
	    // "dynamic" uses trid and its own endpoint. "detail" adds the stored comment's type, id
	    // and building, so mComment must be set. Every other type sends rid and itself as type.
	    if ("dynamic".equals(mCommentType)) {
		pb.append("trid", mDynamicInfo == null ? "" : mDynamicInfo.trId);
		url = WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().DYNATIC_DETAIL);
	    } else {
		pb.append("rid", getRequestId());
		if("detail".equals(mCommentType)){
		    pb.append("type", mComment.type);
		    pb.append("mid", mComment.id);
		    pb.append("building", mComment.building);
		    url = WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().COMMENT_DETAIL);
		}else{
		    pb.append("type", mCommentType);
		    url = WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().USER_OPINION_COMMENT);
		}
	    }
	    return url;
	}

	@Override
	protected void onError(int status, VolleyError error) {
	    mListView.refreshComplete();
	    mListView.loadMoreComplete();
	    // Completion hides the loading view first. Only an empty first page then shows an error:
	    // empty when the network is connected, network error when it is not.
	    showLoadStatus(LoadStatusView.Status.STATUS_COMPLETION, mRefer);
	    isLoading = false;
	    mListView.setHideFooter();
	    if (mLoadType == 1 && mAdapter.getCount() == 0) {
		showLoadStatus(NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, "");
	    }
	}

	@Override
	protected void onSuccess(CommentCardContent content) {
	    isLoading = false;
	    mCommentContent = content;
	    mListView.refreshComplete();
	    mListView.loadMoreComplete();
	    if (mLoadType == 1) {
		showLoadStatus(LoadStatusView.Status.STATUS_COMPLETION, mRefer);
	    }
	    if ("dynamic".equals(mCommentType)) {
		processDynamicInfo();
	    } else if ("detail".equals(mCommentType)) {
		processCommentDetail();
	    } else if ("qudian".equals(mCommentType)) {
		if (mLoadType == 1) {
		    mAdapter.clean();
		    mAdapter.notifyDataSetChanged();
		}
		processCommonComment();
	    } else {
		processCommonComment();
	    }
	    setHeaderAndFooter();
	}

	@Override
	protected void onAuthFailure(int errorNo) {
	}

	/**
	 * On page 1, the returned trend refreshes the header. A failed response that carries a message
	 * shows it in a toast and finishes the activity. Page 1 replaces the list and later pages
	 * append; an empty result hides the footer and, on page 1, shows the empty view.
	 */
	private void processDynamicInfo() {
	    if (mLoadType == 1 && mCommentContent != null) {
		if (mCommentContent.trend != null) {
		    setDynamic(mCommentContent.trend, false);
		}
		if (!mCommentContent.success && StringUtil.isNotNull(mCommentContent.msg)) {
		    CommonUtil.showToast(mCommentContent.msg);
		    mActivity.finish();
		    return;
		}
	    }

	    if (mCommentContent != null && mCommentContent.success && !CommonUtil.isEmpty(mCommentContent.commentInfoList)) {
		if (1 == mLoadType) {
		    mAdapter.setList(mCommentContent.commentInfoList);
		} else {
		    mAdapter.addAll(mCommentContent.commentInfoList);
		}
		mAdapter.notifyDataSetChanged();
	    } else {
		mListView.setHideFooter();
		if(mLoadType == 1){
		    mCommentEmptyView.showCommentEmptyView(true);
		}
	    }
	}

	/**
	 * Hot cards go before normal ones. On page 1 only, hot comments are flagged isHot and normal
	 * comments isLast, and the first of each group also gets its label flag; the card objects are
	 * changed in place. Example: 2 hot and 3 normal give hot[0] isHot and isHotLabel, hot[1]
	 * isHot, normal[0] isLast and isLastLabel, and normal[1] and normal[2] isLast.
	 */
	private void processCommonComment() {
	    if (mCommentContent == null || (CommonUtil.isEmpty(mCommentContent.hot) && CommonUtil.isEmpty(mCommentContent.normal))) {
		mListView.setHideFooter();
		if(mLoadType == 1){
		    mCommentEmptyView.showCommentEmptyView(true);
		}
		return;
	    }

	    List<Card> commentCards = new ArrayList<>();
	    if (!CommonUtil.isEmpty(mCommentContent.hot)) {
		if(1 == mLoadType){
		    int count = mCommentContent.hot.size();
		    for(int i = 0; i < count; i++ ){
			Card card = mCommentContent.hot.get(i);
			card.comment.isHot = true;
			if(i == 0){
			    card.comment.isHotLabel = true;
			}
		    }
		}
		commentCards.addAll(mCommentContent.hot);
	    }

	    if (!CommonUtil.isEmpty(mCommentContent.normal)) {
		if(1 == mLoadType){
		    int count = mCommentContent.normal.size();
		    for(int i = 0; i < count; i++ ){
			Card card = mCommentContent.normal.get(i);
			card.comment.isLast = true;
			if(i == 0){
			    card.comment.isLastLabel = true;
			}
		    }
		}
		commentCards.addAll(mCommentContent.normal);
	    }
	    // Always appends, so page 1 relies on the adapter being cleared beforehand (in onRefresh
	    // for video and article, in onSuccess for qudian) or on the header cards it should keep.
	    mAdapter.addAll(commentCards);
	    if("video".equals(mCommentType)){
		// For video, mVideo must be set here.
		mAdapter.setReferWid(mVideo.wid);
	    }
	    mAdapter.notifyDataSetChanged();

	    if(mNeedLocateNew){
		locateLastComment();
	    }
	}

	/**
	 * An unsuccessful or empty response is treated as no comments. On page 1, the listener gets
	 * the whole response when it has commentInfo, and the list is then replaced; later pages
	 * append.
	 */
	private void processCommentDetail(){
	    if (mCommentContent == null || !mCommentContent.success || CommonUtil.isEmpty(mCommentContent.commentInfoList)) {
		mListView.setHideFooter();
		if(mLoadType == 1){
		    mCommentEmptyView.showCommentEmptyView(true);
		}
		return;
	    }
	    if (1 == mLoadType) {
		if(mCommentContent.commentInfo != null && mOnGetCommentSucListener != null){
		    mOnGetCommentSucListener.onGetComment(mCommentContent);
		}

		mAdapter.setList(mCommentContent.commentInfoList);
	    } else {
		mAdapter.addAll(mCommentContent.commentInfoList);
	    }
	    mAdapter.notifyDataSetChanged();
	}

	/**
	 * The load-more footer stays visible only while the response's last_pos is not -1.
	 */
	private void setHeaderAndFooter() {
	    if (mCommentContent != null && mCommentContent.last_pos != -1) {
		mListView.setShowFooter();
	    } else {
		mListView.setHideFooter();
	    }
	}
    }

    @Override
    public void onCardItemClick(int position, Card card) {
	if (mActivity instanceof PlayActivity) {
	    if (card != null && "v".equals(card.ct) && card.video != null) {
		PlayActivity activity = (PlayActivity) mActivity;
		try {
		    Video video = card.video;
		    if (!activity.isSameVideo(video)) {
			activity.mPlayer.stopPlayVideo(false, true);
			activity.playVideos(card.video, position, "pplays", "flag_from_relate_video");
		    }
		} catch (Exception e) {
		    LogUtil.e(e);
		}
	    }

	}
    }

    /**
     * 设置加载状态提示视图
     * @param status
     * @param refer
     */
    public void showLoadStatus(int status, String refer) {
	//评论类型为：Q点、评论详情、视频时不显示加载状态视图
	if(!"qudian".equals(mCommentType) && !"detail".equals(mCommentType) && !"video".equals(mCommentType)){
	    mStatusView.setStatus(status, refer);
	}
    }

    /**
     * Returns false only for a "dynamic" whose post content is already known, so the loading state
     * does not cover a post that is already on screen.
     */
    private boolean showLoading() {
	return !"dynamic".equals(mCommentType) || mDynamicInfo == null || mDynamicInfo.tuwen == null;
    }

    /**
     * Returns "" when the model for the type is null or the type is unmatched; both doPraise and
     * the request URL use this id.
     */
    private String getRequestId() {
	String rid = "";
	switch (mCommentType) {
	    case "video":
		rid = mVideo == null ? "" : mVideo.wid;
		break;
	    case "qudian":
		rid = mSnap == null ? "" : mSnap.qudianId;
		break;
	    case "article":
		rid = mArticle == null ? "" : mArticle.articleId;
		break;
	    case "dynamic":
		rid = mDynamicInfo == null ? "" : mDynamicInfo.trId;
		break;
	    case "detail":
		rid = mComment == null ? "" : mComment.id;
		break;
	}
	return rid;
    }

    @Override
    public void commentSendSuccess(boolean audit) {
	if (!audit) {
	    if (isLoading) {
		return;
	    }

	    if("video".equals(mCommentType) || "article".equals(mCommentType)){
		mAdapter.clean();
		for (Card card : mHeaderDataList) {
		    if ("comment_entrance".equals(card.ct)) {
			// Only the first "comment_entrance" card is changed, because the loop breaks after it.
			card.tempInt++;
			break;
		    }
		}
		mAdapter.addAll(0, mHeaderDataList);
		mAdapter.notifyDataSetChanged();
		mListView.setHideFooter();
		if (mActivity instanceof PlayActivity) {
		    if (PrefsUtil.getCommonBooleanPrefs("sp_show_snap_tip", true)) {
			((PlayActivity) mActivity).showCreateSnapDialog();
		    }
		}
	    }

	    new LoadCommentTask(1, true).start(CommentCardContent.class);
	}

	if (mCommentSendView != null) {
	    mCommentSendView.resetCommentStatus();
	}
	addCommentCount();
    }

    /**
     * Adds one to the current model's comment count and shows it with the unchanged praise count.
     * "detail" returns before touching the bars, and any other unmatched type shows 0 and 0.
     */
    private void addCommentCount() {
	int commentCount = 0;
	int upvoteNum = 0;
	switch (mCommentType) {
	    case "video":
		if (mVideo != null) {
		    mVideo.commentCount++;
		    commentCount = mVideo.commentCount;
		    upvoteNum = mVideo.upvoteNum;
		}
		break;
	    case "qudian":
		if (mSnap != null) {
		    mSnap.commentCount++;
		    commentCount = mSnap.commentCount;
		    upvoteNum = mSnap.upvoteNum;
		}
		break;
	    case "dynamic":
		if (mDynamicInfo != null && mDynamicInfo.tuwen != null) {
		    mDynamicInfo.tuwen.commentCount++;
		    commentCount = mDynamicInfo.tuwen.commentCount;
		    upvoteNum = mDynamicInfo.tuwen.likeCount;
		}
		break;
	    case "article":
		if (mArticle != null) {
		    mArticle.commentCount++;
		    commentCount = mArticle.commentCount;
		    upvoteNum = mArticle.upvoteNum;
		}
		break;
	    case "detail":
		// 评论详情不更新评论数和点赞数
		return;
	}

	if (mCommentEnterView != null) {
	    mCommentEnterView.setPraiseCount(commentCount, upvoteNum);
	}

	if (mCommentEnterCopyView != null) {
	    mCommentEnterCopyView.setPraiseCount(commentCount, upvoteNum);
	}
    }

    @Override
    public void dynamicDeleteSuccess(String trId) {
	onRefresh();
    }

    @Override
    public void dynamicSendComment(DynamicInfo trendInfo, int commentCount) {
    }

    /**
     * This view calls onRefresh at the start of each refresh, before the page-1 request starts.
     */
    public interface OnCommentViewListener{
	void onEmptyError();
	void onRefresh();
	void onError();
    }

    /**
     * Called only on page-1 "detail" loads whose response carries commentInfo.
     */
    public interface OnGetCommentSucListener{
	void onGetComment(CommentCardContent commentCardContent);
    }

    @Override
    public void onClick(View v) {
	if(v == mCommentEmptyView){
	    showCommentSendView();
	}
    }
}
