/*
 * Binds one anchor record into an agent-member row. initView must run first: it finds the
 * portrait, name, follow-button and invite-count views and makes this view their click listener.
 * setData then fills those views and stores the anchor and refer. A tap on the portrait or the row
 * fetches the member's profile with UserInfoTask and opens LivePortraitActivity, passing guard,
 * anchor and session ids read from the hosting AvLiveActivity's live. A tap on the follow button
 * runs AttendMediaTask and redraws the button from the anchor's isFocus flag.
 */
package com.belvilor.android.vertical_streetdance.popwindow.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LivePortraitActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.UserInfoTask;
import de.hdodenhof.circleimageview.CircleImageView;

public class AgentMemberView extends RelativeLayout implements View.OnClickListener {
    private CircleImageView mPortrait;
    private TextView mMemberName;
    private TextView mMemberAttention;
    private TextView mInviteCount;
    /**
     * Refer string from setData, passed unchanged to AttendMediaTask and
     * LivePortraitActivity.invoke.
     */
    private String mRefer;
    /**
     * Anchor bound by setData; it may be null, and onClick checks it before either action.
     */
    private Anchor mAnchor;
    private View mAgentMemberView;
    /**
     * The profile callbacks cast this to AvLiveActivity to read the current live, so those
     * callbacks expect the view to be created with that activity as its context.
     */
    private Context mContext;

    public AgentMemberView(Context context) {
        super(context);
        this.mContext = context;
    }

    public AgentMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public AgentMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * Must be called before setData or any click, because setData and updateAttendStatus write
     * into the views found here. All three listeners route to onClick.
     */
    public void initView(View rootView) {
        mPortrait = (CircleImageView) rootView.findViewById(R.id.portrait);
        mMemberName = (TextView) rootView.findViewById(R.id.member_name);
        mMemberAttention = (TextView) rootView.findViewById(R.id.attention);
        mInviteCount = (TextView) rootView.findViewById(R.id.invite_count);
        mAgentMemberView = rootView.findViewById(R.id.agent_member_view);
        mPortrait.setOnClickListener(this);
        mMemberAttention.setOnClickListener(this);
        mAgentMemberView.setOnClickListener(this);
    }

    /**
     * The refer and anchor are stored even when data is null. In that case no view is touched and
     * they keep what they showed before, and later clicks do nothing because mAnchor is null.
     */
    public void setData(Anchor data, String refer, Live live) {
        this.mRefer = refer;
        this.mAnchor = data;
        if (data != null) {
            // Portrait and nickname are written only when non-empty, so an empty value leaves the
            // previous image or text in place.
            if (StringUtil.isNotNull(data.picAddress)) {
                ImageLoaderUtil.loadImage(data.picAddress, mPortrait);
            }

            // The follow button is hidden for guests and for the signed-in user's own row.
            // Otherwise it is shown and drawn from isFocus.
            if (data.isGuest) {
                mMemberAttention.setVisibility(GONE);
            } else if (Session.getInstance().isCurrentUser(data.uid)) {
                mMemberAttention.setVisibility(GONE);
            } else {
                mMemberAttention.setVisibility(VISIBLE);
                updateAttendStatus();
            }

            if (StringUtil.isNotNull(data.nickName)) {
                mMemberName.setText(data.nickName);
            }
            // The condition tests wadiamond but the text shows num. For example, num 3 gives
            // 为您邀请3用户.
            if (data.wadiamond >= 0) {
                mInviteCount.setText("为您邀请" + String.valueOf(data.num) + "用户");
            }

        }
    }


    @Override
    public void onClick(View v) {
        if (v == mPortrait || v == mAgentMemberView) {
            if (mAnchor != null) {
                UserInfo userInfo = null;
                try {
                    // If getUserInfo throws IllegalUserException, userInfo stays null and the tap
                    // is ignored.
                    userInfo = Session.getInstance().getUserInfo();
                } catch (IllegalUserException e) {
                    e.printStackTrace();
                }
                if (userInfo != null) {
                    final UserInfo finalUserInfo = userInfo;
                    // The request looks up mAnchor.uid. On failure the page opens with the locally
                    // bound anchor; on success it opens with the fetched content.anchor.
                    UserInfoTask userInfoTask = new UserInfoTask(getContext(), mAnchor.uid, new UserInfoTask.LiveUserInfoListener() {
                        @Override
                        public void getUserInfoFail() {
                            // Ids start as empty strings, so on this path LivePortraitActivity
                            // gets either "" or a non-empty uid for guard and live anchor.
                            String mGuardUid = "";
                            String mLiveAnchorUid = "";
                            Live mLive = null;
                            // mContext is assigned by every constructor. If it is null, guard
                            // and anchor uid stay empty and lsid becomes "".
                            if (mContext != null) {
                                mLive = ((AvLiveActivity) mContext).getLive();
                            }
                            if (mLive != null) {
                                if (mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid)) {
                                    mGuardUid = mLive.guardianship.uid;
                                }
                                if (StringUtil.isNotNull(mLive.uid)) {
                                    mLiveAnchorUid = mLive.uid;
                                }
                            }
                            // finalUserInfo is the session user read at tap time. Its
                            // isLiveCreater flag is passed on, and the role is fixed as
                            // "audience".
                            LivePortraitActivity.invoke(getContext(), mAnchor, mGuardUid, mLiveAnchorUid, (mLive == null) ? "" : mLive.lsid, finalUserInfo.isLiveCreater, mRefer, "audience");
                        }

                        @Override
                        public void getUserInfoSuccess(LiveUserInfoContent content) {
                            // If content or its anchor is null, nothing opens.
                            if (content != null && content.anchor != null) {
                                try {
                                    // The session user is read again here. Any exception,
                                    // including IllegalUserException, is logged and no page opens.
                                    UserInfo userInfo = Session.getInstance().getUserInfo();
                                    //非免登陆用户直接跳到用户主页
                                    if (!userInfo.isSidUser()) {
                                        String mGuardUid = "";
                                        String mLiveAnchorUid = "";
                                        Live mLive = null;
                                        if (mContext != null) {
                                            mLive = ((AvLiveActivity) mContext).getLive();
                                        }
                                        if (mLive != null) {
                                            if (mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid)) {
                                                mGuardUid = mLive.guardianship.uid;
                                            }
                                            if (StringUtil.isNotNull(mLive.uid)) {
                                                mLiveAnchorUid = mLive.uid;
                                            }
                                        }
                                        // The success path opens the page only for non-sid users,
                                        // while the failure path above opens it for every user.
                                        LivePortraitActivity.invoke(getContext(), content.anchor, mGuardUid, mLiveAnchorUid, (mLive == null) ? "" : mLive.lsid, userInfo.isLiveCreater, mRefer, "audience");
                                    }
                                } catch (Exception e) {
                                    LogUtil.e(e);
                                }
                            }
                        }
                    });
                    userInfoTask.start(LiveUserInfoContent.class);
                }
            }
        } else if (v == mMemberAttention && mAnchor != null) {
            // After a successful follow action, the button is redrawn from mAnchor.isFocus as it
            // stands when the callback runs.
            new AttendMediaTask().doAction(getContext(), mAnchor, mRefer, new AttendMediaTask.AttendMediaListener() {
                @Override
                public void onAttendMediaSuccess() {
                    updateAttendStatus();
                }
            });
        }

    }

    /**
     * Needs initView and a non-null mAnchor. isFocus true shows the attended label with third-main
     * text on the selected background; false shows the attend label with white text on the normal
     * background.
     */
    public void updateAttendStatus() {
        if (mAnchor.isFocus) {
            mMemberAttention.setText(R.string.app_btn_attended);
            mMemberAttention.setTextColor(getResources().getColor(R.color.text_color_third_main));
            mMemberAttention.setBackgroundResource(R.drawable.bg_attention_btn_sel);
        } else {
            mMemberAttention.setText(R.string.app_btn_attend);
            mMemberAttention.setTextColor(getResources().getColor(R.color.text_color_white));
            mMemberAttention.setBackgroundResource(R.drawable.bg_attention_btn);
        }
    }

}
