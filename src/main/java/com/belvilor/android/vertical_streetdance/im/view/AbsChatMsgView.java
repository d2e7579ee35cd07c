/*
 * Base card for one chat message row, holding the message, its index in the adapter list and the
 * logged-in user read from Session at construction. setSendTime decides whether the time header is
 * shown by comparing the message with the one before it in the adapter's list, so mChatMsgInfo,
 * mPosition and mAdapter must be set before it runs. Taps on the avatar go through onClick: a live
 * creator gets a user card loaded by UserInfoTask and opened in LivePortraitActivity, and anyone
 * else opens PersonalCenterActivity.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LivePortraitActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

public abstract class AbsChatMsgView extends AbstractCard<ChatMsgInfo> implements View.OnClickListener {

    protected CircleImageView mUserIv;

    // 发送时间
    public TextView mSendTimeTv;
    public ChatMsgInfo mChatMsgInfo;
    /**
     * Null when Session throws IllegalUserException in the three-argument constructor, and never
     * set by the layout constructors; onClick then ignores avatar taps.
     */
    protected UserInfo mUserInfo;
    /**
     * Index of mChatMsgInfo in mAdapter's list; setSendTime reads the entry at mPosition - 1.
     */
    public int mPosition;
    public ChatMsgListAdapter mAdapter;

    public AbsChatMsgView(Context context, String refer, ChatMsgListAdapter adapter) {
        super(context, refer);
        mAdapter = adapter;
        // The exception is swallowed so the card still builds for a user without a valid session.
        try {
			mUserInfo = Session.getInstance().getUserInfo();
		} catch (IllegalUserException e) {
		}
    }

    public AbsChatMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsChatMsgView(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * mUserIv must already be non-null when this is called; this class does not assign it, and
     * taps land in onClick below.
     */
    protected void setAvatarOnClickListener() {
        mUserIv.setOnClickListener(this);
    }

    public void setSendTime() {
        if (mSendTimeTv != null) {
            // The first row has no predecessor, so it always shows its time.
            if (mPosition == 0) {
                mSendTimeTv.setVisibility(View.VISIBLE);
                mSendTimeTv.setText(DateHelper.getChatTimeStr(mChatMsgInfo.getTime()));
            } else {
                try {
                    // Only a position below the adapter's count is compared; otherwise the
                    // header's visibility is left untouched.
                    if (mAdapter != null && !(mPosition >= mAdapter.getCount())) {
                        ChatMsgInfo previousMsgInfo = mAdapter.getList().get(
                                mPosition - 1);
                        if (previousMsgInfo != null) {
                            // The time is shown only when DateUtil.longInterval reports the gap
                            // between this message and the previous one against the 1800
                            // threshold; for example, at mPosition 3 the entry at index 2 is
                            // compared.
                            if (DateUtil.longInterval(mChatMsgInfo.getTime(), previousMsgInfo.getTime(), 1800)) {
                                mSendTimeTv.setText(DateHelper.getChatTimeStr(mChatMsgInfo.getTime()));
                                mSendTimeTv.setVisibility(View.VISIBLE);
                            } else {
                                mSendTimeTv.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                    mSendTimeTv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fetches the user's profile asynchronously; only the success callback acts, and a failure is
     * ignored.
     */
    protected void showUserCard(String uid) {
        UserInfoTask userInfoTask = new UserInfoTask(getContext(), uid, new UserInfoTask.LiveUserInfoListener() {

            @Override
            public void getUserInfoSuccess(LiveUserInfoContent liveUserInfoContent) {
                if (liveUserInfoContent != null && liveUserInfoContent.anchor != null) {
                    try {
                        UserInfo userInfo = Session.getInstance().getUserInfo();
                        // Users for whom isSidUser is true get no card.
                        if (!userInfo.isSidUser()) {
                            String mGuardUid = "";
                            String mLiveAnchorUid = "";
                            Live mLive = null;
                            if (getContext() != null) {
                                // The card's context is expected to be an AvLiveActivity; a
                                // different context throws ClassCastException, which the catch
                                // below logs.
                                mLive = ((AvLiveActivity) getContext()).getLive();
                            }
                            // The guardian uid, the anchor uid and the live id each default to an
                            // empty string when there is no Live or no value.
                            if (mLive != null) {
                                if (mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid)) {
                                    mGuardUid = mLive.guardianship.uid;
                                }
                                if (StringUtil.isNotNull(mLive.uid)) {
                                    mLiveAnchorUid = mLive.uid;
                                }
                            }

                            LivePortraitActivity.invoke(getContext(), liveUserInfoContent.anchor,
                                    mGuardUid, mLiveAnchorUid, mLive == null ? "" : mLive.lsid, userInfo.isLiveCreater, mRefer, "chat");
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            }

            @Override
            public void getUserInfoFail() {
            }
        });
        userInfoTask.start(LiveUserInfoContent.class);
    }

    @Override
    public void onClick(View view) {
        // Requires a non-null mUserInfo; senders with an empty id are ignored.
        if (view == mUserIv && mUserInfo != null) {
            String uid = mChatMsgInfo.getSenderId();
            if (StringUtil.isNotNull(uid)) {
                // Live creators see the in-live user card; other viewers go to the personal center
                // page.
                if (mUserInfo.isLiveCreater) {
                    showUserCard(uid);
                } else {
                    PersonalCenterActivity.invoke(mContext, uid, mRefer);
                }
            }
        }
    }


}
