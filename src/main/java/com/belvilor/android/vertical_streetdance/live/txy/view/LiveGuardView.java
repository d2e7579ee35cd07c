/*
 * A panel that shows the guard ranking of a live session's anchor and lets the viewer choose a
 * diamond price and buy or upgrade a guard slot. setCurrentAnchor must run first: it stores the
 * live, the hosting dialog and the price settings, builds the adapter and fires the first list
 * request. GetGuardTop builds each list URL from the shared paging cursors mFirstStart and
 * mLastStart and from the price mWadiamond. On success it moves the cursors and merges rows
 * through addList and setHeaderView. The plus and minus buttons and pKGuard change the price and
 * reload the list from the start, while submit goes through becomeGuard, which posts the purchase
 * and on success charges the cached balance and closes the dialog.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.live.content.GuardContent;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.adapter.GuardMemberListAdapter;
import com.belvilor.android.vertical_streetdance.live.txy.task.BecomeGuardOrPkTask;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

public class LiveGuardView extends RelativeLayout implements ScrollOverListView.OnPullDownListener, View.OnClickListener {

    /**
     * Hosting activity; after the first successful purchase it is used to open the guard index on
     * its live hall fragment.
     */
    private AvLiveActivity mContext;
    /**
     * Dialog that holds this view; whenever it is closed here, the card list and both cursors are
     * reset with it.
     */
    public Dialog mDialog;
    /**
     * Price currently chosen; it is sent with every list request and moves in steps of mMarkUp.
     */
    private int mWadiamond;
    /**
     * Price step; setCurrentAnchor overwrites it only with a positive value, so a zero or negative
     * markUp keeps the previous step, which starts at 0.
     */
    private int mMarkUp;
    private View mRootView;
    private ScrollOverListView mGuardTopList;
    /**
     * Paging cursors taken from the server's first_pos and last_pos; a value of 0 or less stops
     * onRefresh or onMore from requesting that direction.
     */
    private int mFirstStart;
    private int mLastStart;
    private final static int REQUEST_DEFAULT = 1;
    private final static int REQUEST_PRE = 2;
    private final static int REQUEST_NEXT = 3;
    private EditText mDeclaration;
    private GuardContent mContent;
    /**
     * Rank of the current user, set by findMyPosition or setHeaderView and not reset between
     * anchors.
     */
    private int mCurrentRank = 0;
    /**
     * Local mirror of the rows for default and earlier-page loads; next-page loads add only to the
     * adapter.
     */
    private List<CardContent.Card> mCardList;
    /**
     * Lowest price the minus button may reach.
     */
    private int mBottomPrice;
    private Live mLive;
    private GuardMemberListAdapter mAdapter;
    private TextView mSubmit;
    /**
     * Set in onPreExecute and cleared by addList or the error paths; while set, the plus and minus
     * buttons only show a toast.
     */
    private boolean mLoadingData;
    private UserInfo mUserInfo = null;
    /**
     * Set by pKGuard and reset by setCurrentAnchor and by a successful purchase; the value 1 sends
     * an analytics event on success.
     */
    private int mPkPos = 0;
    private ImageView mIvPlus;
    private ImageView mIvMinus;
    private EditText mCostWadiamond;
    /**
     * Count of trailing adapter rows, the title row plus the non-guard cards, that next-page cards
     * must go above; for example 3 non-guard cards give 4, and 0 means append at the end.
     */
    private int mNoGuardCount;//不成为守护的数量
    private GuardMemberView mFirstGuardView;

    public LiveGuardView(Context context) {
        super(context);
        // Each constructor inflates guard_view into this layout before binding its children.
        mRootView = inflate(getContext(), R.layout.guard_view, this);
        initView(mRootView);
    }

    public LiveGuardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRootView = inflate(getContext(), R.layout.guard_view, this);
        initView(mRootView);
    }

    public LiveGuardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRootView = inflate(getContext(), R.layout.guard_view, this);
        initView(mRootView);
    }

    /**
     * One list request; loadType picks the cursor, and size and noSize are the guard and non-guard
     * page sizes sent to the server.
     */
    private class GetGuardTop extends GsonRequestWrapper<GuardContent> {
        private int mLoadType;
        private int mSize;
        private int mNoSize;

        public GetGuardTop(int loadType, int size, int noSize) {
            this.mLoadType = loadType;
            this.mSize = size;
            this.mNoSize = noSize;
            LogUtil.d("-------http    mSize = " + mSize + "   mNosize = " + mNoSize);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks loading so price changes are refused until the response has been handled.
            mLoadingData = true;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            if (mLive != null) {
                if (mLive.anchor != null && StringUtil.isNotNull(mLive.anchor.uid)) {
                    pb.append("anchor", mLive.anchor.uid);
                }
                pb.append("lsid", mLive.lsid);
            }
            pb.append("size", mSize);
            pb.append("noSize", mNoSize);
            // Earlier-page loads send firstStart; default and next-page loads send lastStart,
            // which is 0 right after a reset.
            if (mLoadType == REQUEST_PRE) {
                pb.append("firstStart", mFirstStart);
            } else {
                pb.append("lastStart", mLastStart);
            }
            pb.append("wadiamond", mWadiamond);
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GUARD_LIST);
        }

        @Override
        protected void onAuthFailure(int httpStatusCode) {
            // Stops the list indicators and clears the loading flag; dismissDialog closes the
            // dialog only if no content has ever loaded.
            mGuardTopList.refreshComplete();
            mGuardTopList.loadMoreComplete();
            mGuardTopList.setHideFooter();
            mLoadingData = false;
            dismissDialog();
        }

        @Override
        protected void onError(int errorType, VolleyError error) {
            mGuardTopList.refreshComplete();
            mGuardTopList.loadMoreComplete();
            mGuardTopList.setHideFooter();
            mLoadingData = false;
            dismissDialog();
        }

        @Override
        protected void onSuccess(GuardContent response) {
            mGuardTopList.refreshComplete();
            mGuardTopList.loadMoreComplete();
            mGuardTopList.setHideFooter();
            // Nothing is applied when the local list is empty or the response is null, and the
            // dialog may be closed through dismissDialog.
            if (CommonUtil.isEmpty(mCardList) || response == null) {
                dismissDialog();
                return;
            }
            mContent = response;
            // A position of -2 leaves the stored cursor unchanged.
            if (response.first_pos != -2) {
                mFirstStart = response.first_pos;
            }
            if (response.last_pos != -2) {
                mLastStart = response.last_pos;
            }
            // A successful response merges rows; otherwise a non-empty message is shown, and an
            // open dialog is closed with list and cursors reset.
            if (response.success) {
                addList(mLoadType);
                setHeaderView(mLoadType, response);
            } else {
                if (StringUtil.isNotNull(response.msg)) {
                    CommonUtil.showToast(response.msg);
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                        mCardList.clear();
                        mFirstStart = 0;
                        mLastStart = 0;
                    }
                }
            }

        }
    }

    private void getData(int loadType, int size, int noSize) {
        new GetGuardTop(loadType, size, noSize).start(GuardContent.class);
    }

    /**
     * Must run before any click or becomeGuard, since those read mLive and this creates the
     * adapter. The first request asks for 5 guards and 2 non-guards. Without an anchor uid and
     * lsid, no request is made and the dialog may close.
     */
    public void setCurrentAnchor(AvLiveActivity context, Dialog dialog, Live live, int markUp, int wadiamond, int bottomPrice) {
        mLive = live;
        mDialog = dialog;
        mPkPos = 0;
        mContext = context;
        mWadiamond = wadiamond;
        mBottomPrice = bottomPrice;
        if (markUp > 0) {
            mMarkUp = markUp;
        }
        mFirstStart = 0;
        mLastStart = 0;
        mAdapter = new GuardMemberListAdapter(context, "guard", this);
        mGuardTopList.setAdapter(mAdapter);
        mCostWadiamond.setText(String.valueOf(mWadiamond));
        if (live != null && live.anchor != null && StringUtil.isNotNull(live.lsid) && StringUtil.isNotNull(live.anchor.uid)) {
            setSumbmitState(live);
            getData(REQUEST_DEFAULT, 5, 2);
        } else {
            dismissDialog();
        }
    }

    /**
     * Labels submit as an upgrade when the signed-in uid equals the live's guardianship uid,
     * otherwise as becoming a guard. With no user the label stays as it is. mNoGuardCount is also
     * reset here for the new anchor.
     */
    private void setSumbmitState(Live live) {
        mNoGuardCount = 0;
        try {
            UserInfo userInfo = Session.getInstance().getUserInfo();
            if (userInfo != null && StringUtil.isNotNull(userInfo.uid)) {
                if (live.guardianship != null && StringUtil.isNotNull(live.guardianship.uid) && live.guardianship.uid.equals(userInfo.uid)) {
                    mSubmit.setText("升级守护");
                } else {
                    mSubmit.setText("成为守护");
                }
            }
        } catch (IllegalUserException e) {
            e.printStackTrace();
        }
    }

    /**
     * The price field is disabled, so the price changes only through plus and minus. The
     * first-guard header gets the same item layout as list rows. The user is read once here so the
     * balance check has data before the view is first shown.
     */
    private void initView(View view) {
        mIvPlus = (ImageView) view.findViewById(R.id.iv_plus);
        mIvMinus = (ImageView) view.findViewById(R.id.iv_minus);
        mCostWadiamond = (EditText) view.findViewById(R.id.tv_cost_wadiamond_count);
        mDeclaration = (EditText) view.findViewById(R.id.tv_guard_declaration);
        mSubmit = (TextView) view.findViewById(R.id.tv_submit);
        mGuardTopList = (ScrollOverListView) view.findViewById(R.id.guard_top_list);
        mGuardTopList.setShowHeader();
        mGuardTopList.setHideFooter();
        mGuardTopList.setOnPullDownListener(this);
        mCardList = new ArrayList<>();
        mFirstGuardView = (GuardMemberView) view.findViewById(R.id.first_guard_view);
        View childView = LayoutInflater.from(getContext()).inflate(R.layout.guard_member_item_view, mFirstGuardView);
        mFirstGuardView.initView(childView);
        mCostWadiamond.setEnabled(false);
        mIvPlus.setOnClickListener(this);
        mIvMinus.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        try {
            mUserInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The user is re-read each time the view becomes visible, so the plus balance check sees
        // the current payWadiamond.
        if (visibility == VISIBLE) {
            try {
                mUserInfo = Session.getInstance().getUserInfo();
            } catch (IllegalUserException e) {
                LogUtil.e(e);
            }
        }
    }

    @Override
    public void onRefresh() {
        LogUtil.d("-----guard  firstStart" + mFirstStart);
        // Pull-down loads an earlier page of 5 guards with no non-guards, and only while a
        // positive first cursor exists.
        if (mFirstStart <= 0) {
            mGuardTopList.refreshComplete();
            return;
        }
        getData(REQUEST_PRE, 5, 0);
    }

    @Override
    public void onMore() {
        LogUtil.d("-----guard  lastStart" + mLastStart);
        // A load-more with no positive last cursor just ends the footer state.
        if (mLastStart <= 0) {
            mGuardTopList.loadMoreComplete();
            mGuardTopList.setHideFooter();
            return;
        }
        mGuardTopList.setShowFooter();
        getData(REQUEST_NEXT, 5, 0);
    }

    @Override
    public void onClick(View v) {
        // The raised price must fit the balance; for example payWadiamond 500, price 300 and step
        // 100 give 500 ≥ 400, so the price becomes 400 and the list reloads from the start.
        if (v == mIvPlus) {
            if (mLoadingData) {
                CommonUtil.showToast("数据正在加载中...");
                return;
            }
            if (mUserInfo != null && mUserInfo.payWadiamond >= mWadiamond + mMarkUp) {
                mWadiamond += mMarkUp;
                mCostWadiamond.setText(String.valueOf(mWadiamond));
                mFirstStart = 0;
                mLastStart = 0;
                getData(REQUEST_DEFAULT, 5, 2);
            } else {
                CommonUtil.showToast("您的蛙钻数量不足，请充值");
            }
        } else if (v == mIvMinus) {
            if (mLoadingData) {
                CommonUtil.showToast("数据正在加载中...");
                return;
            }
            // With floor 200, price 300 and step 100 the new price 200 is not below the floor, so
            // it is allowed. A price equal to one step is refused, since lowering it would give 0.
            if (mWadiamond - mMarkUp < mBottomPrice) {
                CommonUtil.showToast("不能少于当前守护蛙钻");
                return;
            }
            if(mWadiamond == mMarkUp){
                CommonUtil.showToast("不能少于100蛙钻");
                return;
            }
            mWadiamond -= mMarkUp;
            mCostWadiamond.setText(String.valueOf(mWadiamond));
            mFirstStart = 0;
            mLastStart = 0;
            getData(REQUEST_DEFAULT, 5, 2);
        } else if (v == mSubmit) {
            // Submit buys at the current price as a non-PK purchase with an empty uid.
            final UserInfo user = Session.getInstance().getCurUserInfo();
            if (user != null) {
                becomeGuard("", mWadiamond, false);
            }
        }
    }

    private void setHeaderView(int loadType, GuardContent response) {
        // Only default loads touch the header; a first card is shown and sets rank 1 if it is the
        // current user's, otherwise the header is hidden.
        if (loadType == REQUEST_DEFAULT) {
            if (response != null && response.firstCard != null) {
                mFirstGuardView.setData(response.firstCard, "guard", this);
                if (response.firstCard.guardianship != null && response.firstCard.guardianship.current) {
                    mCurrentRank = 1;
                }
                mFirstGuardView.setVisibility(View.VISIBLE);
            }else{
                if(mFirstGuardView != null){
                    mFirstGuardView.setVisibility(GONE);
                }
            }
        }
    }

    private void addList(int loadType) {
        switch (loadType) {
            case REQUEST_DEFAULT:
                // The list is rebuilt as guard cards, then a synthetic row with ct
                // card_guard_title, then the non-guard cards. The adapter receives its own
                // ArrayList holding the same cards.
                mCardList.clear();
                if (!CommonUtil.isEmpty(mContent.cards)) {
                    mCardList.addAll(mContent.cards);
                }
                if (!CommonUtil.isEmpty(mContent.notCards)) {
                    CardContent.Card titleCard = new CardContent.Card();
                    titleCard.ct = "card_guard_title";
                    mCardList.add(titleCard);
                    mCardList.addAll(mContent.notCards);
                    mNoGuardCount = mContent.notCards.size() + 1;
                }
                ArrayList<CardContent.Card> tempList = new ArrayList<>();
                tempList.addAll(mCardList);
                mAdapter.setList(tempList);
                mAdapter.notifyDataSetChanged();
                //定位到自己
                mGuardTopList.setSelection(findMyPosition());
                break;
            case REQUEST_PRE:
                if (!CommonUtil.isEmpty(mContent.cards)) {
                    // Prepends to both lists, then selects the index equal to the count added, so
                    // 5 new rows select index 5, the row that was on top.
                    mCardList.addAll(0, mContent.cards);
                    mAdapter.addAll(0, mContent.cards);
                    mAdapter.notifyDataSetChanged();
                    mGuardTopList.setSelection(mContent.cards.size());
                }
                break;
            case REQUEST_NEXT:
                if (!CommonUtil.isEmpty(mContent.cards)) {
                    // Next-page guards go above the non-guard block; with 12 adapter rows and
                    // mNoGuardCount 4 they are inserted at index 8.
                    if (mNoGuardCount == 0) {
                        mAdapter.addAll(mContent.cards);
                    } else {
                        mAdapter.addAll(mAdapter.getList().size() - mNoGuardCount, mContent.cards);
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        mLoadingData = false;
    }

    private void dismissDialog() {
	    // Acts only while nothing has loaded yet, since mContent stays null until a response is
	    // kept.
	    if (mDialog != null && mDialog.isShowing() && mContent == null) {
            mDialog.dismiss();
            mCardList.clear();
            mFirstStart = 0;
            mLastStart = 0;
        }
	}

    /**
     * Returns the index of the first card marked current and copies its rank into mCurrentRank, or
     * 0 when none is marked. With exactly one card, that card's rank is taken without checking
     * current.
     */
    private int findMyPosition() {
        int position = 0;
        if (CommonUtil.isEmpty(mCardList) || mCardList.size() != 1) {
            for (int i = 0; i < mCardList.size(); i++) {
                if (mCardList.get(i) != null && mCardList.get(i).guardianship != null && mCardList.get(i).guardianship.current) {
                    position = i;
                    mCurrentRank = mCardList.get(position).guardianship.rank;
                    break;
                }
            }
            return position;
        } else {
            mCurrentRank = mCardList.get(position).guardianship.rank;
            return position;
        }
    }


    /**
     * The price becomes the given amount plus one step if the balance covers it; for example 500
     * with step 100 gives 600, and the list reloads from the start.
     */
    public void pKGuard(int wadiamond, int pkPos) {
        mPkPos = pkPos;
        if (mUserInfo != null && mUserInfo.payWadiamond >= wadiamond + mMarkUp) {
            mWadiamond = wadiamond + mMarkUp;
            mCostWadiamond.setText(String.valueOf(mWadiamond));
            mFirstStart = 0;
            mLastStart = 0;
            getData(REQUEST_DEFAULT, 5, 2);
        } else {
            CommonUtil.showToast("您的蛙钻数量不足，请充值");
        }
    }

    /**
     * The amount sent is wadiamond plus one step for a PK, otherwise wadiamond, with the
     * declaration text from its field; mLive and its anchor must already be set.
     */
    public void becomeGuard(String uid, final int wadiamond, final boolean isPK) {
        new BecomeGuardOrPkTask(mLive.anchor.uid, mLive.lsid, isPK ? mMarkUp + wadiamond : wadiamond, mDeclaration.getText().toString(), isPK, uid,new BecomeGuardOrPkTask.BecomeGuardListener() {
            @Override
            public void onSuccess() {
                UserInfo user = null;
                try {
                    user = Session.getInstance().getUserInfo();
                } catch (IllegalUserException e) {
                    e.printStackTrace();
                }
                // The toast depends on whether the user was already this live's guardian.
                if (user != null && StringUtil.isNotNull(user.uid) && mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid) && user.uid.equals(mLive.guardianship.uid)) {
                    CommonUtil.showToast("升级守护成功");
                } else {
                    CommonUtil.showToast("您可以发送公告并且禁言观众");
                }
                if (user != null) {
                    // The same amount is taken from the cached balance so later plus checks use it
                    // without a fresh read.
                    user.payWadiamond = user.payWadiamond - (isPK ? mMarkUp + wadiamond : wadiamond);
                }
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mCardList.clear();
                    mFirstStart = 0;
                    mLastStart = 0;
                }
                if (mPkPos == 1) {
                    Analytics.getInstance().event("btncli", "type:pk_first_suc");
                }
                mPkPos = 0;
                // A stored flag, true by default, makes only the first successful purchase open
                // the guard index, after which it is saved as false.
                if (PrefsUtil.getCommonBooleanPrefs("flag_first_become_guard", true)) {
                    if (mContext != null) {
                        mContext.getLiveHallFragment().showGuardIndex();
                    }
                    PrefsUtil.saveCommonBooleanPrefs("flag_first_become_guard", false);
                }
            }

            @Override
            public void onFail(String failMsg) {
                CommonUtil.showToast(StringUtil.isNull(failMsg) ? "成为守护失败，请稍后重试" : failMsg);
            }
        }).start(Request.Method.POST, ResultInfoContent.class);
    }

    /**
     * Gives the last rank set by findMyPosition or setHeaderView, or 0 before either has run.
     */
    public int getCurrentRank() {
        return mCurrentRank;
    }
}
