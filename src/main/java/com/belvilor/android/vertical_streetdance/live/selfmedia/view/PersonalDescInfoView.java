/*
 * Shows a profile header for an Anchor inside PersonalCenterActivity: follow and fan counts, an
 * account line, a signature, a follow button and up to three contributor avatars. The host calls
 * setAnchor before setContributionList, because setContributionList and the click handlers read
 * the stored anchor. Clicks go either to the login screen or to the follower, fan, contribution
 * and profile screens, and the follow button runs AttendMediaTask with this view as its listener.
 * While the view is attached, a local broadcast receiver for the "attend_receiver" action keeps
 * the follow button in step with follow changes made elsewhere for the same uid.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.im.receiver.AttendReceiver;
import com.belvilor.android.vertical_streetdance.im.receiver.ReceiverCallBack;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.LiveUserAttendActivity;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.LiveUserFansActivity;
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.vertical_streetdance.ui.LiveContraibutionActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

import java.util.List;

public class PersonalDescInfoView extends RelativeLayout implements OnClickListener, AttendMediaTask.AttendMediaListener, ReceiverCallBack {

    /**
     * The field initializer casts the view's context, so this view can only be built inside a
     * PersonalCenterActivity; any other context fails the cast during construction. The activity
     * supplies the strings and the refer value passed to every screen launched from here.
     */
    private PersonalCenterActivity mActivity = (PersonalCenterActivity) getContext();
    private TextView mAttendCountTv;
    private TextView mFansCountTv;
    private TextView mAttentBtn;

    /**
     * Holds the last anchor given to setAnchor and stays null until then; its isFocus flag is also
     * overwritten by matching broadcasts.
     */
    private Anchor mAnchor;
    private CircleImageView mFirstUserPic;
    private CircleImageView mSecondUserPic;
    private CircleImageView mThirdUserPic;
    private LinearLayout mAttendLayout;
    private LinearLayout mFansLayout;
    private RelativeLayout mContriContainer;
    private TextView mAccountInfoTv;
    private TextView mAnchorDescTv;

    /**
     * Created on each attach and unregistered on detach; it hands matching intents to
     * onReceiverCallBack.
     */
    private AttendReceiver mAttendReceiver;

    /**
     * Inflates the shared layout into this view, looks up the child views and routes all seven
     * clickable children to onClick; the other two constructors repeat exactly these steps.
     */
    public PersonalDescInfoView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_person_desc_info_view, this);
        mAttendLayout = (LinearLayout) findViewById(R.id.llayout_anchor_attend);
        mFansLayout = (LinearLayout) findViewById(R.id.llayout_anchor_fans);
        mAttendCountTv = (TextView) findViewById(R.id.tv_attend_count);
        mFansCountTv = (TextView) findViewById(R.id.tv_fans_count);
        mAttentBtn = (TextView) findViewById(R.id.tv_attend_btn);
        mContriContainer = (RelativeLayout) findViewById(R.id.rlayout_contribution);
        mFirstUserPic = (CircleImageView) findViewById(R.id.ic_first_user_pic);
        mSecondUserPic = (CircleImageView) findViewById(R.id.ic_second_user_pic);
        mThirdUserPic = (CircleImageView) findViewById(R.id.ic_third_user_pic);
        mAccountInfoTv = (TextView) findViewById(R.id.tv_account_info);
        mAnchorDescTv = (TextView) findViewById(R.id.tv_anchor_desc);
        mAttendLayout.setOnClickListener(this);
        mFansLayout.setOnClickListener(this);
        mAttentBtn.setOnClickListener(this);
        mContriContainer.setOnClickListener(this);
        mFirstUserPic.setOnClickListener(this);
        mSecondUserPic.setOnClickListener(this);
        mThirdUserPic.setOnClickListener(this);
    }

    public PersonalDescInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_person_desc_info_view, this);
        mAttendLayout = (LinearLayout) findViewById(R.id.llayout_anchor_attend);
        mFansLayout = (LinearLayout) findViewById(R.id.llayout_anchor_fans);
        mAttendCountTv = (TextView) findViewById(R.id.tv_attend_count);
        mFansCountTv = (TextView) findViewById(R.id.tv_fans_count);
        mAttentBtn = (TextView) findViewById(R.id.tv_attend_btn);
        mContriContainer = (RelativeLayout) findViewById(R.id.rlayout_contribution);
        mFirstUserPic = (CircleImageView) findViewById(R.id.ic_first_user_pic);
        mSecondUserPic = (CircleImageView) findViewById(R.id.ic_second_user_pic);
        mThirdUserPic = (CircleImageView) findViewById(R.id.ic_third_user_pic);
        mAccountInfoTv = (TextView) findViewById(R.id.tv_account_info);
        mAnchorDescTv = (TextView) findViewById(R.id.tv_anchor_desc);
        mAttendLayout.setOnClickListener(this);
        mFansLayout.setOnClickListener(this);
        mAttentBtn.setOnClickListener(this);
        mContriContainer.setOnClickListener(this);
        mFirstUserPic.setOnClickListener(this);
        mSecondUserPic.setOnClickListener(this);
        mThirdUserPic.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PersonalDescInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_person_desc_info_view, this);
        mAttendLayout = (LinearLayout) findViewById(R.id.llayout_anchor_attend);
        mFansLayout = (LinearLayout) findViewById(R.id.llayout_anchor_fans);
        mAttendCountTv = (TextView) findViewById(R.id.tv_attend_count);
        mFansCountTv = (TextView) findViewById(R.id.tv_fans_count);
        mAttentBtn = (TextView) findViewById(R.id.tv_attend_btn);
        mContriContainer = (RelativeLayout) findViewById(R.id.rlayout_contribution);
        mFirstUserPic = (CircleImageView) findViewById(R.id.ic_first_user_pic);
        mSecondUserPic = (CircleImageView) findViewById(R.id.ic_second_user_pic);
        mThirdUserPic = (CircleImageView) findViewById(R.id.ic_third_user_pic);
        mAccountInfoTv = (TextView) findViewById(R.id.tv_account_info);
        mAnchorDescTv = (TextView) findViewById(R.id.tv_anchor_desc);
        mAttendLayout.setOnClickListener(this);
        mFansLayout.setOnClickListener(this);
        mAttentBtn.setOnClickListener(this);
        mContriContainer.setOnClickListener(this);
        mFirstUserPic.setOnClickListener(this);
        mSecondUserPic.setOnClickListener(this);
        mThirdUserPic.setOnClickListener(this);
    }

    /**
     * A null anchor is ignored, so the previous anchor and texts stay on screen. Counts pass
     * through CommonUtil.getFilterCount before display, and the account line fills the user_info
     * format with room id, account age computed from registerTime, and level.
     */
    public void setAnchor(Anchor anchor) {
        if (anchor != null) {
            mAnchor = anchor;
            mAttendCountTv.setText(CommonUtil.getFilterCount(anchor.focusCount));
            mFansCountTv.setText(CommonUtil.getFilterCount(anchor.fansCount));
            updateAttendStatus(mAnchor != null && mAnchor.isFocus);
            mAccountInfoTv.setText(String.format(mActivity.getString(R.string.user_info), anchor.roomId,
                    DateHelper.getWaAgedTimeStr(String.valueOf(anchor.registerTime)), anchor.level));
            mAnchorDescTv.setText(anchor.autograph);
            // Hides the follow button when the anchor is the logged-in user, so nobody sees a
            // follow button on their own profile.
            if (!Session.getInstance().isCurrentUser(mAnchor.uid)) {
                mAttentBtn.setVisibility(View.VISIBLE);
            } else {
                mAttentBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With no anchor yet, or an account that is not an anchor, the whole contribution block is
     * hidden. A null or empty list keeps the block but hides the avatar row. In the non-empty case
     * the first avatar is filled; a list of size 2 also fills the second, and a list of size 3
     * fills the second and third.
     */
    public void setContributionList(List<Anchor> userList) {
        if (mAnchor != null && mAnchor.isAnchor) {
            findViewById(R.id.llayout_contribution).setVisibility(View.VISIBLE);
            if (CommonUtil.isEmpty(userList)) {
                findViewById(R.id.llayout_contribution_users).setVisibility(View.GONE);
            } else {
                findViewById(R.id.llayout_contribution_users).setVisibility(View.VISIBLE);
                setContributeUser(mFirstUserPic, userList.get(0));
                switch (userList.size()) {
                    case 2:
                        setContributeUser(mSecondUserPic, userList.get(1));
                        break;
                    case 3:
                        setContributeUser(mSecondUserPic, userList.get(1));
                        setContributeUser(mThirdUserPic, userList.get(2));
                        break;
                }
            }
        } else {
            findViewById(R.id.llayout_contribution).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the avatar and stores the user on the view's tag, which onClick later reads to open
     * that user's profile; the picture URL is then loaded into the image.
     */
    private void setContributeUser(CircleImageView userPicImg, Anchor userInfo) {
        userPicImg.setVisibility(View.VISIBLE);
        userPicImg.setTag(userInfo);
        ImageLoaderUtil.loadImage(userInfo.picAddress, userPicImg);
    }

    @Override
    public void onClick(View v) {
        // Follow and fan lists need a login; a logged-out user is sent to the login screen with
        // the source tag "follow" or "fans" instead.
        if (v == mAttendLayout) {
            if (!Session.getInstance().isLogined()) {
                LoginControllerActivity.invoke(mActivity, 0,
                        mActivity.getRefer(), WaquApplication.getInstance().getString(R.string.login_tip_commmon),
                        "follow");
            } else {
                if (mAnchor != null) {
                    LiveUserAttendActivity.invoke(mActivity, mAnchor.uid, mActivity.getRefer());
                }
            }
        } else if (v == mFansLayout) {
            if (!Session.getInstance().isLogined()) {
                LoginControllerActivity.invoke(mActivity, 0,
                        mActivity.getRefer(), WaquApplication.getInstance().getString(R.string.login_tip_commmon),
                        "fans");
            } else {
                if (mAnchor != null) {
                    LiveUserFansActivity.invoke(mActivity, mAnchor.uid, mActivity.getRefer());
                }
            }
        } else if (v == mAttentBtn) {
            // This view is passed as the task's listener, so a successful follow comes back
            // through onAttendMediaSuccess.
            if (mAnchor != null)
                new AttendMediaTask().doAction(mActivity, mAnchor, mActivity.getRefer(), this);
        } else if (v == mFirstUserPic || v == mSecondUserPic || v == mThirdUserPic) {
            // The tag was set by setContributeUser, so only avatars filled from a contribution
            // list carry a user here.
            PersonalCenterActivity.invoke(getContext(), (Anchor) v.getTag(), mActivity.getRefer());
        } else if (v == mContriContainer) {
            LiveContraibutionActivity.invoke(mActivity, mAnchor.uid, 0, mActivity.getRefer());
        }
    }

    @Override
    public void onAttendMediaSuccess() {
        updateAttendStatus(mAnchor != null && mAnchor.isFocus);
    }

    /**
     * True shows the followed label in the third text color on the selected background; false
     * shows the follow label in white on the normal background.
     */
    public void updateAttendStatus(boolean isFouc) {
        if (isFouc) {
            mAttentBtn.setText(R.string.app_btn_attended);
            mAttentBtn.setTextColor(getResources().getColor(R.color.text_color_third_main));
            mAttentBtn.setBackgroundResource(R.drawable.bg_attention_btn_sel);
        } else {
            mAttentBtn.setText(R.string.app_btn_attend);
            mAttentBtn.setTextColor(getResources().getColor(R.color.text_color_white));
            mAttentBtn.setBackgroundResource(R.drawable.bg_attention_btn);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttendReceiver = new AttendReceiver(this);
        IntentFilter attendIntentFilter = new IntentFilter();
        attendIntentFilter.addAction("attend_receiver");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAttendReceiver, attendIntentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAttendReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAttendReceiver);
        }
    }

    @Override
    public void onReceiverCallBack(Intent intent) {
        String action = intent.getAction();
        if ("attend_receiver".equals(action)) {
            Anchor anchor = (Anchor) intent.getSerializableExtra("extra_anchor");
            if (anchor != null && mAnchor != null && StringUtil.isNotNull(mAnchor.uid) && mAnchor.uid.equals(anchor.uid)) {
                mAnchor.isFocus = anchor.isFocus;
                updateAttendStatus(mAnchor.isFocus);
            }
        }
    }
}
