/*
 * Renders one row of an online-member list and picks its behaviour from the refer string given to
 * setData. initView must run first to find the views and register this view as click listener.
 * setData stores the adapter, anchor, refer, live and position, then draws badges, level, star
 * grade, a trimmed nickname and an action button. The button is hidden for the current user,
 * becomes an unban button for mute_list, live_kick and live_kick_forever, and a follow button for
 * paudience. Unban taps send a POST through an inner request class, which on success removes the
 * row from the adapter at the stored position.
 */
package com.belvilor.android.vertical_streetdance.popwindow.live.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.vertical_streetdance.live.selfmedia.view.BadgeView;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LivePortraitActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.vertical_streetdance.popwindow.live.adapter.OnLineMemberListAdapter;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import de.hdodenhof.circleimageview.CircleImageView;

public class OnLineMemberView extends RelativeLayout implements View.OnClickListener {
    private CircleImageView mPortrait;
    private ImageView mStarGradeIv;
    private TextView mMemberName;
    private TextView mMemberAttention;
    private String mRefer;
    private Anchor mAnchor;
    /**
     * Supplies lsid to both unban requests and is handed to the login prompt.
     */
    private Live mLive;
    private View mOnlineMemberView;
    private TextView mMyLevel;
    private BadgeView mBadgeView;
    /**
     * The adapter and position are read only by the request callbacks, to remove this row after a
     * successful unban. mPos is the position given at bind time.
     */
    private OnLineMemberListAdapter mAdapter;
    private int mPos;

    public OnLineMemberView(Context context) {
        super(context);
    }

    public OnLineMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnLineMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before setData, because setData and setAnchorState write into these views.
     */
    public void initView(View convertView) {
        mPortrait = (CircleImageView) convertView.findViewById(R.id.portrait);
        mStarGradeIv = (ImageView) convertView.findViewById(R.id.iv_star_grade);
        mMemberName = (TextView) convertView.findViewById(R.id.member_name);
        mMemberAttention = (TextView) convertView.findViewById(R.id.attention);
        mOnlineMemberView = convertView.findViewById(R.id.online_member_view);
        mMyLevel = (TextView) convertView.findViewById(R.id.my_level);
        mBadgeView = (BadgeView) convertView.findViewById(R.id.badge_view);
        mPortrait.setOnClickListener(this);
        mMemberAttention.setOnClickListener(this);
        mOnlineMemberView.setOnClickListener(this);
    }

    /**
     * All fields are assigned before the null check, so a null anchor still replaces the old
     * refer, live, adapter and position, but leaves the views unchanged.
     */
    public void setData(OnLineMemberListAdapter adapter, Anchor data, String refer, Live live, int pos) {
        mRefer = refer;
        mAnchor = data;
        mAdapter = adapter;
        mPos = pos;
        mLive = live;
        if (data != null) {
            if (StringUtil.isNotNull(data.picAddress)) {
                ImageLoaderUtil.loadImage(data.picAddress, mPortrait);
            }
            // Badges show only when disBigBadges is non-empty by CommonUtil.isEmpty; otherwise the
            // badge view is hidden.
            if (!CommonUtil.isEmpty(data.disBigBadges)) {
                mBadgeView.setVisibility(VISIBLE);
                mBadgeView.setBadges(data.disBigBadges);
            } else {
                mBadgeView.setVisibility(GONE);
            }
            // Level 0 hides the label; level 5, for example, shows "Lv.5".
            if (data.level == 0) {
                mMyLevel.setVisibility(GONE);
            } else {
                mMyLevel.setVisibility(VISIBLE);
                mMyLevel.setText(String.format("Lv.%1$s", data.level));
            }
            // Reads mRefer and mAnchor, so it must come after they are assigned above. It runs
            // only for a non-null anchor.
            setAnchorState();
            if (StringUtil.isNotNull(data.nickName)) {
                String nickName = "";
                // Names longer than 7 UTF-16 chars are cut to their first 7; "abcdefghij" becomes
                // "abcdefg", while "abc" stays whole.
                if (data.nickName.length() > 7) {
                    nickName = data.nickName.substring(0, 7);
                } else {
                    nickName = data.nickName;
                }
                mMemberName.setText(nickName);
            }
            // Star level 0 hides the icon; any other level is mapped to a drawable by
            // LiveUtil.getStarGradeSourceId.
            if(data.starLevel == 0){
                mStarGradeIv.setVisibility(GONE);
            }else{
                mStarGradeIv.setVisibility(VISIBLE);
                mStarGradeIv.setImageResource(LiveUtil.getStarGradeSourceId(data.starLevel));
            }
        }

    }

    /**
     * The checks run in a fixed order. The current user's row hides the button and stops. The
     * three unban refers show "解禁" in the selected style and stop. paudience shows the follow
     * state. The guest check comes last, so a guest under paudience ends hidden. For any other
     * refer, a non-guest row keeps whatever visibility the button had.
     */
    private void setAnchorState() {
        if(Session.getInstance().isCurrentUser(mAnchor.uid)){
            mMemberAttention.setVisibility(GONE);
            return;
        }
        if (mRefer.equals("mute_list")
                || mRefer.equals("live_kick")
                || mRefer.equals("live_kick_forever")) {
            mMemberAttention.setVisibility(VISIBLE);
            mMemberAttention.setText("解禁");
            mMemberAttention.setTextColor(getResources().getColor(R.color.text_color_third_main));
            mMemberAttention.setBackgroundResource(R.drawable.bg_attention_btn_sel);
            return;
        }
        if (mRefer.equals("paudience")) {
            mMemberAttention.setVisibility(VISIBLE);
            updateAttendStatus();
        }
        if (mAnchor.isGuest) {
            mMemberAttention.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Portrait and row taps act only under paudience. A signed-out user gets the login prompt,
        // and only when a live is bound; a signed-in user opens the member page.
        if (v == mPortrait || v == mOnlineMemberView) {
            if (mRefer.equals("paudience")) {
                if (!Session.getInstance().isLogined()) {
                    if (mLive != null) {
                        // The context is cast to BaseActivity. The prompt gets request code 0, the
                        // refer, the live, a common login tip and an empty string.
                        LoginControllerActivity.invoke((BaseActivity) getContext(), 0, mRefer, mLive, WaquApplication.getInstance().getString(R.string.login_tip_commmon), "");
                    }
                } else {
                    if (mAnchor != null) {
                        turnToUserPage();
                    }
                }
            }
        } else if (v == mMemberAttention && mAnchor != null) {
            if (mRefer.equals("mute_list")) {
                unForbidUser();
            } else if (mRefer.equals("live_kick")) {
                unKickMember();
            } else if (mRefer.equals("live_kick_forever")) {
                unKickMember();
            } else if (mRefer.equals("paudience")) {
                // After a successful follow action, the button is redrawn from mAnchor.isFocus at
                // callback time.
                new AttendMediaTask().doAction(getContext(), mAnchor, mRefer, new AttendMediaTask.AttendMediaListener() {
                    @Override
                    public void onAttendMediaSuccess() {
                        updateAttendStatus();
                    }
                });
            }
        }
    }

    /**
     * Needs initView and a non-null mAnchor. Same two-state drawing as the follow button in
     * setAnchorState.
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

    //进入用户主页
    private void turnToUserPage() {
        // If the session user cannot be read, the exception is printed and nothing opens.
        UserInfo userInfo = null;
        try {
            userInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            e.printStackTrace();
        }
        if (userInfo != null) {
            final UserInfo finalUserInfo = userInfo;
            // On failure the page opens with the bound mAnchor. On success it opens with the
            // fetched anchor, and only for non-sid users.
            UserInfoTask userInfoTask = new UserInfoTask(getContext(), mAnchor.uid, new UserInfoTask.LiveUserInfoListener() {
                @Override
                public void getUserInfoFail() {
                    String mGuardUid = "";
                    String mLiveAnchorUid = "";
                    Live live = null;
                    // The live comes from the view's own context cast to AvLiveActivity; without a
                    // live, guard and anchor uids and lsid stay "".
                    if (getContext() != null) {
                        live = ((AvLiveActivity) getContext()).getLive();
                    }
                    if (live != null) {
                        if (live.guardianship != null && StringUtil.isNotNull(live.guardianship.uid)) {
                            mGuardUid = live.guardianship.uid;
                        }
                        if (StringUtil.isNotNull(live.uid)) {
                            mLiveAnchorUid = live.uid;
                        }
                    }
                    LivePortraitActivity.invoke(getContext(), mAnchor, mGuardUid, mLiveAnchorUid, (live == null) ? "" : live.lsid, finalUserInfo.isLiveCreater, mRefer, "audience");
                }

                @Override
                public void getUserInfoSuccess(LiveUserInfoContent content) {
                    if (content != null && content.anchor != null) {
                        try {
                            // Any exception while reading the user or opening the page is logged,
                            // and no page opens.
                            UserInfo userInfo = Session.getInstance().getUserInfo();
                            //非免登陆用户直接跳到用户主页
                            if (!userInfo.isSidUser()) {
                                String mGuardUid = "";
                                String mLiveAnchorUid = "";
                                Live live = null;
                                if (getContext() != null) {
                                    live = ((AvLiveActivity) getContext()).getLive();
                                }
                                if (live != null) {
                                    if (live.guardianship != null && StringUtil.isNotNull(live.guardianship.uid)) {
                                        mGuardUid = live.guardianship.uid;
                                    }
                                    if (StringUtil.isNotNull(live.uid)) {
                                        mLiveAnchorUid = live.uid;
                                    }
                                }
                                LivePortraitActivity.invoke(getContext(), content.anchor, mGuardUid, mLiveAnchorUid, (live == null) ? "" : live.lsid, userInfo.isLiveCreater, mRefer, "audience");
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

    /**
     * The progress dialog is created together with each request object, and every result callback
     * ends in dismiss, which closes it and shows a toast.
     */
    private class UnBanUser extends GsonRequestWrapper<ResultInfoContent> {
        final ProgressDialog dialog = MProgressDialog.dialog(OnLineMemberView.this.getContext(), "正在解禁...");

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().UNBAN_KICK_MEMBER;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            // Common parameters come from PostParams.getPostParams, then the fan uid, session id
            // and kick type are added.
            ArrayMap<String, String> params = PostParams.getPostParams();
            params.put("fanId", mAnchor.uid);
            params.put("lsid", mLive.lsid);
            // Only live_kick maps to "only". unKickMember is reached just from live_kick or
            // live_kick_forever, so "forever" here comes from live_kick_forever.
            params.put("type", "live_kick".equals(mRefer) ? "only" : "forever");
            return params;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            dismiss("解禁失败，请重试");
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            dismiss("解禁失败，请重试");
        }

        @Override
        protected void onSuccess(ResultInfoContent content) {
            // Success toasts 解禁成功 and removes the row at mPos. A failed result with a message
            // shows that message; anything else, including null content, shows the generic retry
            // text.
            if (content != null && content.success) {
                dismiss("解禁成功");
                if (mAdapter != null) {
                    mAdapter.removeItem(mPos);
                }
            } else if (content != null && StringUtil.isNotNull(content.msg)) {
                dismiss(content.msg);
            } else {
                dismiss("解禁失败，请稍后重试！");
            }
        }

        private void dismiss(String toast) {
            if (dialog != null) {
                dialog.dismiss();
            }
            CommonUtil.showToast(OnLineMemberView.this.getContext(), toast, Toast.LENGTH_SHORT);
        }

    }


    /**
     * Without a live lsid or an anchor uid it returns quietly. UnBanUser is built only after these
     * checks, so no dialog is created in that case.
     */
    private void unKickMember() {
        if (mLive == null || StringUtil.isNull(mLive.lsid)) {
            return;
        }
        if (mAnchor == null || StringUtil.isNull(mAnchor.uid)) {
            return;
        }
        UnBanUser unBanUser = new UnBanUser();
        unBanUser.start(Request.Method.POST, ResultInfoContent.class);
    }

    /**
     * Acts only on anchors flagged isForbid and needs both lsid and uid. mAnchor is non-null here
     * because onClick checks it.
     */
    private void unForbidUser() {
        if (!mAnchor.isForbid) {
            return;
        }
        if (mLive == null || StringUtil.isNull(mAnchor.uid) || StringUtil.isNull(mLive.lsid)) {
            return;
        }
        UserInfo userInfo = null;
        try {
            userInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }
        // A user may not lift their own mute. If the session user cannot be read, this check is
        // skipped and the request still goes out.
        if (userInfo != null && StringUtil.isNotNull(userInfo.uid) && userInfo.uid.equals(mAnchor.uid)) {
            CommonUtil.showToast(getContext(), "自己没有权限解禁自己", Toast.LENGTH_SHORT);
            return;
        }

        UnSilentUser unSilentUser = new UnSilentUser();
        unSilentUser.start(Request.Method.POST, ResultInfoContent.class);
    }

    /**
     * Same dialog, callback and row-removal flow as UnBanUser, but it posts lsid and fanUid to the
     * UNSILENT_USER endpoint.
     */
    private class UnSilentUser extends GsonRequestWrapper<ResultInfoContent> {
        final ProgressDialog dialog = MProgressDialog.dialog(OnLineMemberView.this.getContext(), "正在解禁...");
        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().UNSILENT_USER;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            // Starts from an empty map with the request fields, then lets
            // PostParams.generalPubParams add the common parameters.
            ArrayMap<String, String> params = new ArrayMap<String, String>();
            params.put("lsid", mLive.lsid);
            params.put("fanUid", mAnchor.uid);
            PostParams.generalPubParams(params);
            return params;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            dismiss("解禁失败，请重试");
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            dismiss("解禁失败，请重试");
        }

        @Override
        protected void onSuccess(ResultInfoContent content) {

            // Success removes the row at mPos; a failed result with a message shows that message,
            // and otherwise the generic retry text appears.
            if (content != null && content.success) {
                dismiss("解禁成功");
                if (mAdapter != null) {
                    mAdapter.removeItem(mPos);
                }
            } else if (content != null && StringUtil.isNotNull(content.msg)) {
                dismiss(content.msg);
            } else {
                dismiss("解禁失败，请稍后重试！");
            }

        }


        /**
         * Closes the dialog when one exists, then shows the given text as a short toast on the
         * view's context.
         */
        private void dismiss(String toast) {
            if (dialog != null) {
                dialog.dismiss();
            }
            CommonUtil.showToast(OnLineMemberView.this.getContext(), toast, Toast.LENGTH_SHORT);
        }

    }

}
