/*
 * Shows a paged pull-to-refresh list of comment or praise entries, chosen by an integer type kept
 * in the fragment arguments, and lets the user open a menu on an entry and reply through an inline
 * send view. Every load goes through a new LoadCommentRequest. Load type 1 starts at position 0
 * and replaces the adapter list, and load type 2 continues from the last response's last_pos and
 * appends. The last response is kept in mContent, which both the next page URL and the footer
 * visibility read. The first load fires from onCreateView or setUserVisibleHint, whichever sees
 * the fragment visible first, and the isSetVisibleHintLoaded flag stops the other one from loading
 * again.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.comment.view.CommentSendView;
import com.belvilor.android.vertical_streetdance.comment.wrapper.CommentCardContent;
import com.belvilor.android.vertical_streetdance.comment.wrapper.CommentWrapper;
import com.belvilor.android.vertical_streetdance.comment.wrapper.OnCommentClickListener;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.popwindow.CommentItemMenuPopupWindow;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.MyMsgActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

/**
 * Acts as its own listener for paging, retry, entry clicks, popup actions, touches and send
 * results, so each list event ends in requestData or in a call on the send view.
 */
public class CommentPraseFragment extends BaseFragment implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, OnCommentClickListener,
        CommentItemMenuPopupWindow.OnCommentActionListener, View.OnTouchListener, CommentSendView.SendCommentListener {

    /**
     * Host activity captured in onAttach; used as context for the adapter, popup and toasts, and
     * cast to MyMsgActivity when message counts are refreshed.
     */
    private BaseActivity mActivity;

    /**
     * Selects the endpoint, the preference key to zero and the refer tag: 0 and 1 have their own
     * branches, and any other value falls to the third endpoint and the default refer.
     */
    private int mType;

    private ScrollOverListView mListView;

    private LoadStatusView mStatusView;

    private CommentSendView mCommentSendView;

    private HomeAdapter mAdapter;

    private CommentItemMenuPopupWindow mPopupWindow;

    /**
     * Most recent successful response, null until the first one arrives; its last_pos is the next
     * page start, and -1 means there are no more pages.
     */
    private CommentCardContent mContent;

    /**
     * Inflated once and kept across view recreation, so the list and its adapter keep their rows.
     */
    private View mRootView;

    /**
     * Stores the type in the arguments so it survives fragment recreation; onCreate reads it back.
     */
    public static CommentPraseFragment getInstance(int type) {
        CommentPraseFragment f = new CommentPraseFragment();
        Bundle args = new Bundle(1);
        args.putInt("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getArguments().getInt("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and wires the views only on the first call; later calls return the same tree.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.fragment_comment_prase_view, container, false);
            initView(mRootView);
        }

        // A retained root can still be attached to the previous container, and Android refuses to
        // add a view that already has a parent, so it is detached first.
        ViewGroup parentView = (ViewGroup) mRootView.getParent();
        if (parentView != null) {
            parentView.removeView(mRootView);
        }

        // If the page is already visible when its view is built, load now and set the flag so
        // setUserVisibleHint does not load a second time.
        if (getUserVisibleHint()) {
            requestData(1);
            isSetVisibleHintLoaded = true;
        }

        return mRootView;
    }

    private void initView(View view) {
        mType = getArguments().getInt("type");
        mListView = (ScrollOverListView) view.findViewById(R.id.v_list_view);
        mStatusView = (LoadStatusView) view.findViewById(R.id.lsv_status);
        mCommentSendView = (CommentSendView) view.findViewById(R.id.view_comment_send);
        mCommentSendView.setCommentType("detail");

        mAdapter = new HomeAdapter(mActivity, getRefer());
        mListView.setShowHeader();
        mListView.setAdapter(mAdapter);

        mAdapter.setOnCommentClickListener(this);

        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);

        mListView.setOnTouchListener(this);
        mCommentSendView.setCommentActionListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() keeps this from firing before the view exists, and the flag limits it to the
        // first time the page becomes visible.
        if (!isSetVisibleHintLoaded && isVisibleToUser && isVisible()) {
            requestData(1);
            isSetVisibleHintLoaded = true;
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The new request object captures loadType, so its callbacks know whether to start at 0 and
     * replace the list (1) or to continue and append (2).
     */
    private void requestData(int loadType) {
        new LoadCommentRequest(loadType).start(CommentCardContent.class);
    }

    @Override
    public void onRefresh() {
        requestData(1);
    }

    @Override
    public void refreshData() {
        if (mRootView != null && mAdapter != null) {
            // With an empty list this loads page one directly; otherwise the refresh is handed to
            // the list view's own refresh state.
            if (mAdapter.getCount() == 0) {
                requestData(1);
            } else {
                mListView.update2RefreshStatus();
            }
        }
    }

    @Override
    public void onMore() {
        // Skips paging until a response has arrived, and stops once the server marks the end with
        // last_pos -1.
        if (null != mContent && mContent.last_pos != -1) {
            requestData(2);
        }
    }

    /**
     * Retry from the status view, here and in onEmptyError, always reloads the first page.
     */
    @Override
    public void onError() {
        requestData(1);
    }

    @Override
    public void onEmptyError() {
        requestData(1);
    }

    @Override
    public void onCommentClick(CommentWrapper commentWrapper, Comment comment) {
        // Taps on entries without a comment object open no menu.
        if (null != comment) {
            showPopupWindow(commentWrapper, comment);
        }
    }

    private void showPopupWindow(CommentWrapper commentWrapper, Comment comment) {
        // 弹出评论操作
        if (mPopupWindow == null) {
            // The popup is built once and reused; only the target comment changes on each tap.
            mPopupWindow = new CommentItemMenuPopupWindow(mActivity);
            mPopupWindow.setAdapter(mAdapter);
            mPopupWindow.setRefer(getRefer());
            mPopupWindow.setOnCommentActionListener(this);
        }

        mPopupWindow.setComment(commentWrapper, comment);
        mPopupWindow.show();
    }

    @Override
    public void onReplyComment(Comment originalComment) {
        if (null != originalComment) {
            replyComment(originalComment);
        }
    }

    private void replyComment(Comment comment) {
        if (null != comment) {
            // The checks run in order: a logged-out user is sent to login, replying to one's own
            // comment gets a toast, and only otherwise is the send view primed with the comment.
            if (!Session.getInstance().isLogined()) {
                // 未登录用户
                LoginControllerActivity.invoke(mActivity, 0, getRefer(), mActivity.getString(R.string.login_tip_commmon), "");
            } else if (Session.getInstance().isCurrentUser(comment.uid)) {
                // 不能回复自己评论
                CommonUtil.showToast(mActivity, "不能回复自己的评论", Toast.LENGTH_SHORT);
            } else {
                // 弹出评论输入框
                if (mCommentSendView != null) {
                    mCommentSendView.setReplyComment(comment);
                }
            }
        }
    }

    /**
     * Any touch on the list hides an open send view; returning false leaves the event to the list,
     * so scrolling and item clicks still work.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 隐藏评论输入框
        if (mCommentSendView != null && mCommentSendView.getVisibility() == View.VISIBLE) {
            mCommentSendView.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void commentSendSuccess(boolean isAudit) {
        // When isAudit is true the list is not reloaded, but the send view is reset either way.
        if (!isAudit) {
            // 发送成功刷新列表
            onRefresh();
        }
        if (null != mCommentSendView) {
            mCommentSendView.resetCommentStatus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes every activity result on to the send view without filtering by request code.
        if (null != mCommentSendView) {
            mCommentSendView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One instance per load; its loadType decides the start offset, whether counters are cleared,
     * and whether results replace or extend the list.
     */
    private class LoadCommentRequest extends GsonRequestWrapper<CommentCardContent> {

        private int loadType;

        private LoadCommentRequest(int loadType) {
            this.loadType = loadType;
        }

        @Override
        protected void onPreExecute() {
            // Only a first-page load zeroes the unread counter for types 0 and 1 and shows the
            // loading overlay, and the overlay only when nothing is listed yet.
            if (loadType == 1) {
                if (1 == mType) {
                    PrefsUtil.saveCommonIntPrefs("flag_update_praise_msg_count", 0);
                } else if (mType == 0) {
                    PrefsUtil.saveCommonIntPrefs("flag_update_comment_msg_count", 0);
                }

                // 更新消息数量
                ((MyMsgActivity) mActivity).updateMsgCount();

                if (mAdapter.getCount() == 0) {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
                }
            }
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            pb.append("size", 20);
            // Pages hold 20 entries. Example: a load-more after a response with last_pos 40 sends
            // start 40 and size 20, while a type-1 load, or any load before the first response,
            // sends start 0.
            if (null != mContent && loadType != 1) {
                pb.append("start", mContent.last_pos);
            } else {
                pb.append("start", 0);
            }

            String url = null;
            if (mType == 0) {
                // 评论我的
                url = WaquAPI.getInstance().COMMENT_ME;
            } else if (mType == 1) {
                // 赞我的
                url = WaquAPI.getInstance().PRAISE_ME;
            } else {
                // 我评论过的
                url = WaquAPI.getInstance().MY_ALL_COMMENT;
            }

            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), url);
        }

        @Override
        protected void onAuthFailure(int errorType) {
            // Stops both the refresh and load-more spinners whichever kind of load failed, and
            // rows already listed stay in place.
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            // STATUS_COMPLETION clears any overlay; then, only for an empty first load,
            // STATUS_NET_ERROR is shown when offline, else STATUS_EMPTY.
            mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
            mListView.setHideFooter();
            if (loadType == 1) {
                // 初始化阶段无任何数据时，按网络状态提示用户
                if (mAdapter.getCount() == 0) {
                    mStatusView.setStatus(!NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_NET_ERROR : LoadStatusView.Status.STATUS_EMPTY, getRefer());
                }
            }
        }

        /**
         * Handled the same as an auth failure: existing rows stay, and only an empty first load
         * shows the network error or empty status.
         */
        @Override
        protected void onError(int errorType, VolleyError error) {
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
            mListView.setHideFooter();
            if (loadType == 1) {
                // 初始化阶段无任何数据时，按网络状态提示用户
                if (mAdapter.getCount() == 0) {
                    mStatusView.setStatus(!NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_NET_ERROR : LoadStatusView.Status.STATUS_EMPTY, getRefer());
                }
            }
        }

        @Override
        protected void onSuccess(CommentCardContent response) {
            // Stored before the emptiness check, so an empty page still updates last_pos for
            // onMore; a null response sets mContent to null, which makes onMore skip until a later
            // load succeeds.
            mContent = response;
            mListView.refreshComplete();
            mListView.loadMoreComplete();

            // Zeroes the counter again now that data has arrived, and here notifies the activity
            // only if it is a MyMsgActivity.
            if (loadType == 1) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
                if (mType == 0) {
                    PrefsUtil.saveCommonIntPrefs("flag_update_comment_msg_count", 0);
                    if (null != mActivity && mActivity instanceof MyMsgActivity) {
                        ((MyMsgActivity) mActivity).updateMsgCount();
                    }
                } else if (mType == 1) {
                    PrefsUtil.saveCommonIntPrefs("flag_update_praise_msg_count", 0);
                    if (null != mActivity && mActivity instanceof MyMsgActivity) {
                        ((MyMsgActivity) mActivity).updateMsgCount();
                    }
                }
            }

            // An empty page hides the footer and returns without touching the adapter, so a
            // load-more that brings nothing keeps the current rows; the empty status is shown only
            // for an empty first load.
            if (mContent == null || CommonUtil.isEmpty(mContent.commentInfoList)) {
                mListView.setHideFooter();
                if (loadType == 1 && mAdapter.getCount() == 0) {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
                }
                return;
            }

            // Example: a refresh with 20 entries replaces the list, and a following load-more with
            // 20 more appends them, giving 40 rows.
            if (loadType == 1) {
                mAdapter.setList(mContent.commentInfoList);
            } else {
                mAdapter.addAll(mContent.commentInfoList);
            }

            mAdapter.notifyDataSetChanged();
            // mContent is non-null here because of the guard above, which setFooter relies on.
            setFooter();
        }
    }

    /**
     * Tag passed to the adapter, popup, status view and analytics: type 0 gives pcomment, 1 gives
     * ppme, and any other type keeps the pcomment default.
     */
    private String getRefer() {
        String refer = "pcomment";
        switch (mType) {
            case 0:
                refer = "pcomment";
                break;
            case 1:
                refer = "ppme";
                break;
        }

        return refer;
    }

    /**
     * last_pos -1 marks the last page and hides the load-more footer; any other value shows it.
     */
    private void setFooter() {
        if (mContent.last_pos == -1) {
            mListView.setHideFooter();
        } else {
            mListView.setShowFooter();
        }
    }

    @Override
    public void onFragmentResume(long rseq) {
        super.onFragmentResume(rseq);
        // Reports the page start with this fragment's own refer and the given rseq.
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + rseq);
    }

    /**
     * Overload that reports under a caller-supplied refer instead of getRefer(), and does not call
     * the superclass method.
     */
    public void onFragmentResume(String refer, long rseq) {
        Analytics.getInstance().onPageStart("refer:" + refer, "rseq:" + rseq);
    }
}
