/*
 * Binds one guardian entry, a CardContent.Card, into a row of a guard list owned by a
 * LiveGuardView. The owner first calls initView with the row's root view to find the child views,
 * then setData to fill them. The LiveGuardView passed to setData supplies the viewer's current
 * rank, which decides whether the PK button shows, and it also handles the PK itself. Tapping the
 * portrait, the row, or the small guard portrait fetches a profile with a UserInfoTask and opens
 * LivePortraitActivity. That activity receives the current live's guard uid and live uid.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LivePortraitActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.UserInfoTask;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 守护的成员view
 */
public class GuardMemberView extends RelativeLayout implements View.OnClickListener {
    /**
     * mGuardPk is the PK button; mInviteCount shows the card's wadiamond amount and mRank shows
     * its rank.
     */
    private TextView mGuardPk, mInviteCount, mMemberName, mRank;
    private CircleImageView mPortrait, mGuardPortrait;
    private View mAgentMemberView;
    /**
     * Set only by the one-argument constructor. The other constructors leave it null, and the
     * profile navigation then sends empty guard and live uids.
     */
    private Context mContext;
    private CardContent.Card mCard;
    /**
     * Owning list view: its current rank decides PK visibility, and its dialog must be showing for
     * a PK click to proceed.
     */
    private LiveGuardView mView;
    /**
     * Passed on to LivePortraitActivity as the referrer.
     */
    private String mRefer;

    public GuardMemberView(Context context) {
        super(context);
        this.mContext = context;
    }

    public GuardMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuardMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before setData and onClick, since both use the views found here. The views are
     * looked up in the given root, not in this layout.
     */
    public void initView(View mRootView) {

        mPortrait = (CircleImageView) mRootView.findViewById(R.id.portrait);
        mMemberName = (TextView) mRootView.findViewById(R.id.member_name);
        mGuardPk = (TextView) mRootView.findViewById(R.id.attention);
        mInviteCount = (TextView) mRootView.findViewById(R.id.invite_count);
        mAgentMemberView = mRootView.findViewById(R.id.agent_member_view);
        mRank = (TextView) mRootView.findViewById(R.id.guard_position);
        mGuardPortrait = (CircleImageView) mRootView.findViewById(R.id.guard_portrait);

        mPortrait.setOnClickListener(this);
        mGuardPk.setOnClickListener(this);
        mAgentMemberView.setOnClickListener(this);
        mGuardPortrait.setOnClickListener(this);
    }

    /**
     * When card or its guardianship is null, only the arguments are stored and the row keeps its
     * previous content. When guardianship is set, liveGuardView must be non-null because its rank
     * is read below.
     */
    public void setData(CardContent.Card card, String refer, LiveGuardView liveGuardView) {
        this.mRefer = refer;
        this.mView = liveGuardView;
        mCard = card;
        if (mCard != null && mCard.guardianship != null) {

            // An empty picture address or name leaves the earlier image or text in place rather
            // than clearing it.
            if (StringUtil.isNotNull(mCard.guardianship.picAddress)) {
                ImageLoaderUtil.loadImage(mCard.guardianship.picAddress, mPortrait);
            }

            if (StringUtil.isNotNull(mCard.guardianship.gpicAddress)) {//守护头像
                mGuardPortrait.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadImage(mCard.guardianship.gpicAddress, mGuardPortrait);

            } else {
                // INVISIBLE keeps the portrait's space in the layout, whereas the count below uses
                // GONE, which frees its space.
                mGuardPortrait.setVisibility(View.INVISIBLE);
            }

            if (StringUtil.isNotNull(mCard.guardianship.nickName)) {
                mMemberName.setText(mCard.guardianship.nickName);
            }
            if (mCard.guardianship.wadiamond > 0) {//有钱显示
                mInviteCount.setVisibility(View.VISIBLE);
                mInviteCount.setText(String.valueOf(mCard.guardianship.wadiamond) + "蛙钻");
            } else {
                mInviteCount.setVisibility(View.GONE);
            }

            //如果是当前用户PK=隐藏
            //不是当前用户，但是PK名次超过自己
            if (mCard.guardianship.current) {
                mGuardPk.setVisibility(View.INVISIBLE);
            } else if (mCard.guardianship.rank > mView.getCurrentRank()) {
                mGuardPk.setVisibility(View.INVISIBLE);
            } else {
                mGuardPk.setVisibility(View.VISIBLE);
            }

            mRank.setText(String.valueOf(mCard.guardianship.rank));
        }
    }

    @Override
    public void onClick(View view) {
        // Both the portrait and the row body open the card owner's profile, keyed by
        // guardianship.uid.
        if (view == mPortrait || view == mAgentMemberView) {
            if (mCard != null && mCard.guardianship != null) {
            //跳转到用户详情
                UserInfo userInfo = null;
                try {
                    userInfo = Session.getInstance().getUserInfo();
                } catch (IllegalUserException e) {
                    e.printStackTrace();
                }
                // Without a session user no request is made; the IllegalUserException is only
                // printed.
                if (userInfo != null) {

                    UserInfoTask useRInfoTask = new UserInfoTask(getContext(),mCard.guardianship.uid,new UserInfoTask.LiveUserInfoListener() {
                        @Override
                        public void getUserInfoSuccess(LiveUserInfoContent liveUserInfo) {
                            if (liveUserInfo == null || liveUserInfo.anchor == null)
                                return;
                            try {
                                UserInfo userInfo = Session.getInstance().getUserInfo();
                                // Users for whom isSidUser is true are not taken to the profile
                                // page.
                                if (!userInfo.isSidUser()) {
                                    String guardUid = "";
                                    String liveUid = "";
                                    Live live = null;
                                    if (mContext != null) {
                                        // The cast expects the context to be an AvLiveActivity.
                                        // Any other context throws, and the catch below logs the
                                        // error and skips navigation.
                                        live = ((AvLiveActivity) mContext).getLive();
                                    }
                                    if (live != null) {
                                        if (live.guardianship != null && StringUtil.isNotNull(live.guardianship.uid)) {
                                            guardUid = live.guardianship.uid;
                                        }
                                        if(StringUtil.isNotNull(live.uid)) {
                                            liveUid = live.uid;
                                        }
                                    }
                                    // The guard uid and live uid come from the room being watched,
                                    // not from the tapped card.
                                    LivePortraitActivity.invoke(GuardMemberView.this.getContext(), liveUserInfo.anchor, guardUid,  liveUid,"", userInfo.isLiveCreater,mRefer,"audience");
                                }
                            } catch (Exception e) {
                                LogUtil.e(e);
                            }


                        }

                        @Override
                        public void getUserInfoFail() {
                        }
                    });
                    useRInfoTask.start(LiveUserInfoContent.class);
                }
            }
        } else if (view == mGuardPk) {
            if (mCard != null && mCard.guardianship != null) {
                if (mView != null) {
                    // PK proceeds only while the owner's dialog is showing and the card has a uid;
                    // the card's amount and rank are then passed to pKGuard.
                    if (mView.mDialog != null && mView.mDialog.isShowing()) {
                        if (StringUtil.isNotNull(mCard.guardianship.uid)) {
                            mView.pKGuard(mCard.guardianship.wadiamond,mCard.guardianship.rank);
                            Analytics.getInstance().event("btncli", "refer:pguard", "type:pk");
                        }
                    }
                }
            }
        }else if(view == mGuardPortrait){//跳转到用户信息
            if(mCard != null && mCard.guardianship != null){
                // This branch fetches the profile by guid, the id paired with the small guard
                // portrait. Unlike the row tap, it does not check the session user first; a
                // failing session lookup inside the callback is logged.
                UserInfoTask userInfoTask = new UserInfoTask(getContext(),mCard.guardianship.guid,new UserInfoTask.LiveUserInfoListener() {
                    @Override
                    public void getUserInfoSuccess(LiveUserInfoContent liveUserInfo) {
                        if (liveUserInfo == null || liveUserInfo.anchor == null)
                            return;
                        try {
                            UserInfo userInfo = Session.getInstance().getUserInfo();
                            if (!userInfo.isSidUser()) {
                                String guardUid = "";
                                String liveUid = "";
                                Live live = null;
                                if (mContext != null) {
                                    live = ((AvLiveActivity) mContext).getLive();
                                }
                                if (live != null) {
                                    if (live.guardianship != null && StringUtil.isNotNull(live.guardianship.uid)) {
                                        guardUid = live.guardianship.uid;
                                    }
                                    if(StringUtil.isNotNull(live.uid)) {
                                        liveUid = live.uid;
                                    }
                                }
                                LivePortraitActivity.invoke(GuardMemberView.this.getContext(), liveUserInfo.anchor, guardUid,  liveUid,"", userInfo.isLiveCreater,mRefer,"audience");
                            }
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }


                    }

                    @Override
                    public void getUserInfoFail() {
                    }
                });
                userInfoTask.start(LiveUserInfoContent.class);
            }
        }
    }
}
