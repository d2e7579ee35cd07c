/*
 * Renders one live-stream card in a feed and routes its taps. setCardContent stores the card and
 * position, then setLiveInfo fills the thumbnail, city, online count, title and guardian block. It
 * chooses a playlist header when the refer is plike_t or its launch-land variant, and an anchor
 * header otherwise. onClick sends anchor and guardian taps to the personal center, sends taps on
 * the video area to the live screen only when liveStatus is 100, and toggles the playlist update
 * flag. PlayListFlagKeeper reports flag changes back through openFlagSuccess and closeFlagSuccess,
 * which redraw the eye icon from the playlist's inSubFlow value.
 */
package com.belvilor.android.vertical_streetdance.live.txy.recomment_live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.keeper.PlayListFlagKeeper;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.utils.GuestInfoManager;
import com.belvilor.android.vertical_streetdance.utils.LaunchLandUtil;

public class CardLiveBigVideoView extends AbstractCard<CardContent.Card> implements View.OnClickListener, PlayListFlagKeeper.PlaylistFlagUpdateListener {

    private ImageView mLiveVideoIv;
    private CircleImageView mAnchorIv;
    private ImageView mStarGradeIv;
    private TextView mWaCoinCountTv;
    private TextView mDiamondCountTv;
    private TextView mLiveVideoTitle;
    private TextView mLiveOnlineCount;
    private TextView mLiveVideoUpdate;
    private TextView mLiveAnchorTitle;
    private RelativeLayout mLiveVideoTopicLayout;
    private RelativeLayout mGuardLayout;
    private ImageView mPlUpdateFlagIv;
    private TextView mLiveCity;
    private View mLiveLayout;
    private CircleImageView mGuardPic;
    private TextView mGuardName;
    private TextView mGuardDeclaration;
    private RelativeLayout mLiveTitleRlayout;
    /**
     * Feed position from the last accepted setCardContent; passed on to the analytics call and to
     * AvLiveActivity.invoke.
     */
    private int mPosition;
    /**
     * Container of the online-count text; the playlist header hides it as a whole.
     */
    private View mOnLineCountView;

    public CardLiveBigVideoView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardLiveBigVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public CardLiveBigVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.live_card_big_pic_video, this);
        mLiveLayout = findViewById(R.id.live_item_view);

        mLiveAnchorTitle = (TextView) findViewById(R.id.tv_live_anchor_title);
        mAnchorIv = (CircleImageView) findViewById(R.id.cir_user_pic);
        mStarGradeIv = (ImageView) findViewById(R.id.iv_star_grade);
        mPlUpdateFlagIv = (ImageView) findViewById(R.id.iv_pl_update_flag);

        mLiveVideoIv = (ImageView) findViewById(R.id.iv_live_video_pic);
        mLiveOnlineCount = (TextView) findViewById(R.id.tv_online_count);
        mOnLineCountView = findViewById(R.id.online_count_view);
        mLiveVideoUpdate = (TextView) findViewById(R.id.tv_live_video_update);
        mLiveVideoTitle = (TextView) findViewById(R.id.tv_live_video_title);
        mDiamondCountTv = (TextView) findViewById(R.id.tv_diamond_count);
        mWaCoinCountTv = (TextView) findViewById(R.id.tv_wacoin_count);
        mLiveVideoTopicLayout = (RelativeLayout) findViewById(R.id.layout_live_video_topic);
        mLiveTitleRlayout = (RelativeLayout) findViewById(R.id.rlayout_live_source);
        mLiveCity = (TextView) findViewById(R.id.tv_live_city);
        mGuardLayout = (RelativeLayout) findViewById(R.id.guard_layout);
        mGuardDeclaration = (TextView) findViewById(R.id.tv_guard_declaration);
        mGuardName = (TextView) findViewById(R.id.guard_name);
        mGuardPic = (CircleImageView) findViewById(R.id.guard_img);

        // Only the height in the existing layout params is edited: screen width minus 24dp. For
        // example, if dip2px turns 24dp into 72px on a 1080px-wide screen, the height is 1008px.
        mLiveVideoIv.getLayoutParams().height = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 24);

        // All six clickable views share this card as their listener, and onClick tells them apart
        // by identity.
        mGuardPic.setOnClickListener(this);
        mLiveLayout.setOnClickListener(this);
        mLiveVideoTopicLayout.setOnClickListener(this);
        mAnchorIv.setOnClickListener(this);
        mPlUpdateFlagIv.setOnClickListener(this);
        mLiveAnchorTitle.setOnClickListener(this);
    }

    @Override
    public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
        // Cards without a live or without its anchor are ignored entirely: mCard keeps its earlier
        // value and nothing is redrawn or reported, so the view keeps what it showed before.
        if (card == null || card.live == null || card.live.anchor == null) {
            return;
        }
        mCard = card;
        mPosition = position;

        setLiveInfo();
        // Called on each accepted bind, with the card's refer and the stored position.
        analyticsScanedLives(mCard.live, getCardRefer(), mPosition);
    }

    private void setLiveInfo() {
        // Prefers thumbnailUrl and falls back to imageUrl when StringUtil.isNotNull rejects the
        // thumbnail.
        if (StringUtil.isNotNull(mCard.live.thumbnailUrl)) {
            ImageLoaderUtil.loadImage(mCard.live.thumbnailUrl, mLiveVideoIv);
        } else {
            ImageLoaderUtil.loadImage(mCard.live.imageUrl, mLiveVideoIv);
        }
        // Shows the anchor's city, or a fixed placeholder string when none is given.
        mLiveCity.setText(StringUtil.isNotNull(mCard.live.anchor.city) ? mCard.live.anchor.city : "火星");
        // Both coin counters are hidden on every bind, whatever the card holds.
        mWaCoinCountTv.setVisibility(View.GONE);
        mDiamondCountTv.setVisibility(View.GONE);
        mLiveOnlineCount.setText(CommonUtil.getFilterCount(mCard.live.onlineCount));
        if (mCard.live.anchor != null) {
            // Playlist mode is chosen when the refer is plike_t or the refer LaunchLandUtil
            // derives from it; the constant is compared first, so a direct match skips the
            // LaunchLandUtil call.
            if ("plike_t".equals(mRefer) || mRefer.equals(LaunchLandUtil.getLaunchLandRefer("plike_t"))) {
                showPlUpdateFlag();
                // The title keeps its previous text when the playlist or its name is missing.
                if (mCard.live.getPlayList() != null && StringUtil.isNotNull(mCard.live.getPlayList().name)) {
                    mLiveAnchorTitle.setText(mCard.live.getPlayList().name);
                }
                // Playlist mode hides the anchor picture, star badge and online count and shows
                // the eye flag; the else branch shows the picture and hides the flag, so either
                // state is reset on rebind.
                mAnchorIv.setVisibility(View.GONE);
                mStarGradeIv.setVisibility(View.GONE);
                mOnLineCountView.setVisibility(View.GONE);
                mPlUpdateFlagIv.setVisibility(View.VISIBLE);
            } else {
                if (mCard.live.anchor != null) {
                    ImageLoaderUtil.loadImage(mCard.live.anchor.picAddress, mAnchorIv);
                    mLiveAnchorTitle.setText(mCard.live.anchor.nickName);
                    // A star level of 0 hides the badge; any other level asks LiveUtil for the
                    // matching drawable.
                    if (mCard.live.anchor.starLevel == 0) {
                        mStarGradeIv.setVisibility(View.GONE);
                    } else {
                        mStarGradeIv.setVisibility(View.VISIBLE);
                        mStarGradeIv.setImageResource(LiveUtil.getStarGradeSourceId(mCard.live.anchor.starLevel));
                    }
                }
                mAnchorIv.setVisibility(View.VISIBLE);
                mPlUpdateFlagIv.setVisibility(View.GONE);
            }
            // Hidden first and shown only when the live has a name, so a previous card's title
            // area does not stay visible.
            mLiveTitleRlayout.setVisibility(View.GONE);
            if (StringUtil.isNotNull(mCard.live.name)) {
                mLiveTitleRlayout.setVisibility(View.VISIBLE);
                mLiveVideoTitle.setText(mCard.live.name);
            }
            mLiveVideoUpdate.setVisibility(View.GONE);

            // The guard block appears only when guardianship is present. Inside it, a missing
            // picture or name leaves the old content, while a missing declaration hides that line.
            if (mCard.live.guardianship == null) {
                mGuardLayout.setVisibility(View.GONE);
            } else {
                mGuardLayout.setVisibility(View.VISIBLE);
                if (StringUtil.isNotNull(mCard.live.guardianship.picAddress)) {
                    ImageLoaderUtil.loadImage(mCard.live.guardianship.picAddress, mGuardPic);
                    ImageLoaderUtil.loadImage(mCard.live.guardianship.picAddress, mGuardPic);
                }
                if (StringUtil.isNotNull(mCard.live.guardianship.nickName))
                    mGuardName.setText(mCard.live.guardianship.nickName);
                if (StringUtil.isNotNull(mCard.live.guardianship.declaration))
                    mGuardDeclaration.setText(mCard.live.guardianship.declaration);
                else {
                    mGuardDeclaration.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Uses ic_eye_nor only when a playlist exists with inSubFlow false, and ic_eye_sel otherwise,
     * including when there is no playlist.
     */
    private void showPlUpdateFlag() {
        PlayList playList = mCard.live.getPlayList();
        if (playList != null && playList.inSubFlow == false) {
            mPlUpdateFlagIv.setImageResource(R.drawable.ic_eye_nor);
        } else {
            mPlUpdateFlagIv.setImageResource(R.drawable.ic_eye_sel);
        }
    }

    @Override
    public void onClick(View v) {
        // Anchor picture and name both open the anchor's personal center.
        if (v == mAnchorIv || v == mLiveAnchorTitle) {
            if (mCard.live.anchor != null) {
                PersonalCenterActivity.invoke(mContext, mCard.live.anchor, getCardRefer());
            }
        } else if (v == mLiveVideoTopicLayout || v == mLiveLayout) {
            // Only a liveStatus of 100 opens the stream; with any other status, the tap does
            // nothing.
            if (mCard.live.liveStatus == 100) {
                // When offline, a long network-error toast is shown and nothing else happens.
                if (!NetworkUtil.isConnected(mContext)) {
                    CommonUtil.showToast(mContext, R.string.net_error, Toast.LENGTH_LONG);
                    return;
                } else {
                    // Guests go through LiveUtil.checkLoginDialog first, and a false result ends
                    // the tap. After that, a guest with no stored guest info is sent to login
                    // instead of the stream.
                    if (!Session.getInstance().isLogined()) {
                        boolean leaveAnim = LiveUtil.checkLoginDialog(mContext, getCardRefer());
                        if (!leaveAnim) {
                            return;
                        }
                        //没有游客信息时先去登录
                        if (GuestInfoManager.getInstance().getGuestInfo() == null) {
                            LoginControllerActivity.invoke(mContext, 0, getCardRefer(), mContext.getString(R.string.login_tip_commmon), "");
                            return;
                        }
                    } else {
                        // A signed-in user tapping their own live resumes hosting through
                        // reStartAvLive instead of joining as a viewer.
                        if (Session.getInstance().isCurrentUser(mCard.live.uid)) {
                            reStartAvLive(mCard.live.lsid);
                            return;
                        }
                    }
                    // Viewers, and guests with guest info, join with false as the first argument;
                    // the resume path passes true.
                    AvLiveActivity.invoke(mContext, false, mCard.live, getCardRefer(), mPosition);
                }
            }
        } else if (v == mPlUpdateFlagIv) {
            // Toggling the flag needs a connection; when offline, a short toast is shown instead.
            if (!NetworkUtil.isConnected(mContext)) {
                CommonUtil.showToast(mContext, R.string.net_error, Toast.LENGTH_SHORT);
            } else {
                setUpdateFlag();
            }
        } else if (v == mGuardPic) {
            // Guardian taps open a page only for a bound card whose guardian has a uid.
            if (mCard != null && mCard.live != null && mCard.live.guardianship != null && StringUtil.isNotNull(mCard.live.guardianship.uid))
                PersonalCenterActivity.invoke(mContext, mCard.live.guardianship.uid, getCardRefer());
        }

    }

    /**
     * Flips the playlist's update flag: it cancels when inSubFlow is true and sets it otherwise,
     * logging a btncli event of type qd_off or qd_on with the refer and playlist id. The icon is
     * not changed here; it is redrawn when the keeper calls back on this listener.
     */
    private void setUpdateFlag() {

        PlayList mPlayList = mCard.live.getPlayList();
        if (mPlayList != null) {
            if (mPlayList.inSubFlow) {
                PlayListFlagKeeper.cancelShowUpdateFlag(mContext, mPlayList, false, getCardRefer(), this);
                Analytics.getInstance().event("btncli", "refer:" + getCardRefer(), "qdid:" + mPlayList.id, "type:" + "qd_off");
            } else {
                PlayListFlagKeeper.setShowUpdateFlag(mContext, mPlayList, getCardRefer(), this);
                Analytics.getInstance().event("btncli", "refer:" + getCardRefer(), "qdid:" + mPlayList.id, "type:" + "qd_on");
            }
        }
    }

    /**
     * Resumes the current user's own live by fetching fresh info for lsid with LiveInfoTask and
     * acting in the callback. Nothing happens when signed out, when there is no current user info,
     * or when lsid is null or empty.
     */
    private void reStartAvLive(String lsid) {
        if (Session.getInstance().isLogined()) {
            final UserInfo userInfo = Session.getInstance().getCurUserInfo();
            if (userInfo != null && !StringUtil.isNull(lsid)) {
                LiveInfoTask task = new LiveInfoTask(mContext, lsid, false, new LiveInfoTask.LiveInfoListener() {
                    @Override
                    public void onGetLiveInfoSuccess(LiveUserInfoContent content) {
                        // Acts only if the fetched live belongs to the same user; a status other
                        // than 100 means the live has ended and is reported by toast.
                        if (content.live != null && userInfo.uid.equals(content.live.uid)) {
                            if (content.live.liveStatus != 100) {
                                CommonUtil.showToast(mContext, "您已结束该直播", Toast.LENGTH_LONG);
                            } else {
                                // The host resumes only when now minus lastAliveTime is at most
                                // one hour (3,600,000 ms). The saved lsid marks the live being
                                // resumed.
                                if (System.currentTimeMillis() - content.live.lastAliveTime <= 60 * 60 * 1000) {
                                    PrefsUtil.setLiveLsid(userInfo, "live_lsid", content.live.lsid);
                                    AvLiveActivity.invoke(mContext, true, content.live, getCardRefer(), mPosition);
                                }
                            }
                        }
                    }

                    @Override
                    public void onGetLiveInfoFail() {
                        // A failed fetch only shows a retry toast; no screen is opened.
                        CommonUtil.showToast(mContext, "获取直播信息失败，请稍后重试", Toast.LENGTH_LONG);
                    }
                });
                // The response is parsed as LiveUserInfoContent, the type the success callback
                // receives.
                task.start(LiveUserInfoContent.class);
            }
        }
    }

    @Override
    public void openFlagSuccess() {
        showPlUpdateFlag();
    }

    @Override
    public void closeFlagSuccess() {
        showPlUpdateFlag();
    }
}
