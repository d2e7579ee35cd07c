/*
 * Implements the pop-up action panel for a tapped mic seat: a header for the seat member and three
 * buttons whose meaning depends on a show type. loadSeatMicData picks that type, either locally as
 * "offMic" when the seat belongs to the signed-in user or from a server request, and
 * showViewByType labels the buttons and slides the panel in. onClick sends each button through
 * doFirst/Second/ThirdViewAction to the face board, the speak toggle, leaving the mic, grabbing
 * the seat, ban or unban, follow, or the profile page. The tasks it starts report back through the
 * OnLineMicListener methods, which pass results to the LiveOnMicHelper taken from the activity.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.OnLineSeatActionContent;
import com.belvilor.android.vertical_streetdance.live.helper.LiveOnMicHelper;
import com.belvilor.android.vertical_streetdance.live.liveinterface.OnLineMicListener;
import com.belvilor.android.vertical_streetdance.live.model.OnLineMic;
import com.belvilor.android.vertical_streetdance.live.model.SeatMember;
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.vertical_streetdance.live.txy.task.ForbidSeatMemberTask;
import com.belvilor.android.vertical_streetdance.live.txy.task.UnForbidSeatMemberTask;
import com.belvilor.android.vertical_streetdance.live.txy.task.UserOffMicTask;
import com.belvilor.android.vertical_streetdance.live.txy.task.UserSpeakTask;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import de.hdodenhof.circleimageview.CircleImageView;

public class OnMicSeatMemberActionView extends AbsBaseLiveView
        implements
        View.OnClickListener,
        OnLineMicListener {

    /**
     * Member whose seat was last loaded; it is set before the header is filled and is read by
     * every later action.
     */
    private SeatMember mSeatMember;

    private CircleImageView mUserIv;
    private TextView mUserNameTv;
    private TextView mCurrentPriceTv;
    private TextView mFirstLineTv, mFirstTv;
    private TextView mSecondTv;
    private TextView mThirdTv;
    private LinearLayout mContentLayout;
    /**
     * Seat type passed to loadSeatMicData, reused for the face board, off-mic, grab, ban and unban
     * requests.
     */
    private String mSitType;
    /**
     * Show type stored by showViewByType ("offMic", "onMic", "ban", "unban" or anything the server
     * sends); the three button handlers branch on it.
     */
    private String mShowType;
    private LiveOnMicHelper mLiveOnLineHelper;
    /**
     * True while the seat info request is in flight, exposed through isLoadData().
     */
    private boolean isLoadData;

    /**
     * Inflates the panel into this view and caches the header and button views. It registers this
     * view as click listener for its own background and for the three buttons, and onClick tells
     * them apart by identity. The helper is read once here, so a null helper from the activity
     * disables all three button actions for this instance.
     */
    public OnMicSeatMemberActionView(Context context) {
        super(context);
        inflate(mAvLiveActivity, R.layout.layer_live_on_line_member_action, this);
        mUserNameTv = (TextView)findViewById(R.id.tv_user_nickname);
        mUserIv = (CircleImageView)findViewById(R.id.iv_user_pic);
        mCurrentPriceTv = (TextView)findViewById(R.id.tv_current_price);
        mFirstLineTv = (TextView)findViewById(R.id.tv_first_line);
        mFirstTv = (TextView)findViewById(R.id.tv_first);
        mSecondTv = (TextView)findViewById(R.id.tv_second);
        mThirdTv = (TextView)findViewById(R.id.tv_third);
        mContentLayout = (LinearLayout)findViewById(R.id.ll_content);

        mLiveOnLineHelper = mAvLiveActivity.getLiveOnMicHelper();

        setOnClickListener(this);
        mFirstTv.setOnClickListener(this);
        mSecondTv.setOnClickListener(this);
        mThirdTv.setOnClickListener(this);
    }

    public OnMicSeatMemberActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(mAvLiveActivity, R.layout.layer_live_on_line_member_action, this);
        mUserNameTv = (TextView)findViewById(R.id.tv_user_nickname);
        mUserIv = (CircleImageView)findViewById(R.id.iv_user_pic);
        mCurrentPriceTv = (TextView)findViewById(R.id.tv_current_price);
        mFirstLineTv = (TextView)findViewById(R.id.tv_first_line);
        mFirstTv = (TextView)findViewById(R.id.tv_first);
        mSecondTv = (TextView)findViewById(R.id.tv_second);
        mThirdTv = (TextView)findViewById(R.id.tv_third);
        mContentLayout = (LinearLayout)findViewById(R.id.ll_content);

        mLiveOnLineHelper = mAvLiveActivity.getLiveOnMicHelper();

        setOnClickListener(this);
        mFirstTv.setOnClickListener(this);
        mSecondTv.setOnClickListener(this);
        mThirdTv.setOnClickListener(this);
    }

    public OnMicSeatMemberActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(mAvLiveActivity, R.layout.layer_live_on_line_member_action, this);
        mUserNameTv = (TextView)findViewById(R.id.tv_user_nickname);
        mUserIv = (CircleImageView)findViewById(R.id.iv_user_pic);
        mCurrentPriceTv = (TextView)findViewById(R.id.tv_current_price);
        mFirstLineTv = (TextView)findViewById(R.id.tv_first_line);
        mFirstTv = (TextView)findViewById(R.id.tv_first);
        mSecondTv = (TextView)findViewById(R.id.tv_second);
        mThirdTv = (TextView)findViewById(R.id.tv_third);
        mContentLayout = (LinearLayout)findViewById(R.id.ll_content);

        mLiveOnLineHelper = mAvLiveActivity.getLiveOnMicHelper();

        setOnClickListener(this);
        mFirstTv.setOnClickListener(this);
        mSecondTv.setOnClickListener(this);
        mThirdTv.setOnClickListener(this);
    }

    public boolean isLoadData() {
        return isLoadData;
    }

    public void loadSeatMicData(final SeatMember seatMember, final String lsid, final String sitType) {
        // Returns without touching any state when the member is null or StringUtil.isNull reports
        // the live id, so the earlier member and show type stay in place.
        if (seatMember == null || StringUtil.isNull(lsid)) {
            return;
        }
        mSeatMember = seatMember;
        mSitType = sitType;

        // The user's own seat needs no server lookup and goes straight to the "offMic" actions:
        // face board, speak toggle and leaving the mic.
        if (StringUtil.isNotNull(mSeatMember.uid) &&
                Session.getInstance().isCurrentUser(mSeatMember.uid))
        {
            showViewByType("offMic");
        } else {
            new GsonRequestWrapper<OnLineSeatActionContent>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The flag is cleared again on auth failure, on error and on success, so it is
                    // reset whichever way the request ends.
                    isLoadData = true;
                }

                @Override
                protected String generalUrl() {
                    ParamBuilder builder = new ParamBuilder();
                    builder.append("lsid", lsid);
                    builder.append("sitType", sitType);
                    return WaquAPI.getInstance()
                            .parseGetUrl(builder.getParamList(),
                                    WaquAPI.getInstance().GET_MIC_INFO_URL);
                }

                @Override
                protected void onAuthFailure(int reasonCode) {
                    isLoadData = false;
                }

                @Override
                protected void onError(int reasonCode, VolleyError error) {
                    isLoadData = false;
                }

                @Override
                protected void onSuccess(OnLineSeatActionContent content) {
                    isLoadData = false;
                    // A null body or success false leaves the panel hidden and the previous show
                    // type unchanged.
                    if (content == null || !content.success) {
                        return;
                    }
                    // Only isFocus is copied from the response, so the follow button label uses
                    // the server's current follow state.
                    if (content.info != null) {
                        mSeatMember.isFocus = content.info.isFocus;
                    }
                    showViewByType(content.showType);
                }
            }.start(OnLineSeatActionContent.class);
        }
    }

    private void showViewByType(String showType) {
        // The show type is stored and the header filled before the type check. An unknown or null
        // type therefore updates the header and the routing value, but labels no button and does
        // not show the panel.
        mShowType = showType;
        ImageLoaderUtil.loadImage(mSeatMember.picAddress, mUserIv);
        mUserNameTv.setText(mSeatMember.nickName);
        mCurrentPriceTv.setText("当前出价" + mSeatMember.currentWadiamond + "蛙钻");
        mFirstLineTv.setVisibility(View.VISIBLE);
        mFirstTv.setVisibility(View.VISIBLE);
        if ("offMic".equals(mShowType)) {
            // For the own seat the second label follows isSpeak, and switchMic rewrites it after
            // each toggle.
            mFirstTv.setText("表情");
            mSecondTv.setText(mSeatMember.isSpeak?"关闭发言":"发言");
            mThirdTv.setText("下麦");
            showView();
        } else if ("onMic".equals(mShowType)) {
            // The other three types share the follow and profile buttons and differ only in the
            // first one: grab the seat, ban, or lift a ban.
            mFirstTv.setText("抢位");
            mSecondTv.setText(mSeatMember.isFocus?"取消关注":"关注");
            mThirdTv.setText("主页");
            showView();
        } else if ("ban".equals(mShowType)) {
            mFirstTv.setText("禁麦");
            mSecondTv.setText(mSeatMember.isFocus?"取消关注":"关注");
            mThirdTv.setText("主页");
            showView();
        } else if ("unban".equals(mShowType)) {
            mFirstTv.setText("解除禁麦");
            mSecondTv.setText(mSeatMember.isFocus?"取消关注":"关注");
            mThirdTv.setText("主页");
            showView();
        }
    }

    @Override
    public void showView() {
        super.showView();
        // Adds a slide-in from the bottom on the content layout after the base class has shown the
        // view.
        showViewAnim(mContentLayout, getAnimation(R.anim.slide_in_bottom));
    }

    /**
     * 显示礼物面板
     */
    private void showGiftView() {
        mAvLiveActivity.getLiveGiftHelper().showGiftBoardView("default");
    }

    /**
     * 显示表情面板
     */
    private void showFaceView(String sitType) {
        mAvLiveActivity.getLiveFaceHelper().showFaceBoardView(sitType);
    }

    /**
     * 下麦
     * offMic
     */
    private void offMic() {
        // Without a network connection a short toast is shown and no task starts.
        if (!NetworkUtil.isConnected(mAvLiveActivity)) {
            CommonUtil.showToast(mAvLiveActivity,
                    mAvLiveActivity.getString(R.string.no_net_error), Toast.LENGTH_SHORT);
            return;
        }
        // An empty live id is passed on when the activity has no live object.
        String lsid = "";
        if (mAvLiveActivity.getLive() != null) {
            lsid = mAvLiveActivity.getLive()
                    .lsid;
        }
        // This view is the task's listener, so the outcome arrives in offLineMicSuccess or
        // offLineMicFail; a null helper passes a null mic.
        new UserOffMicTask(lsid, mSitType, mLiveOnLineHelper == null ? null :
                mLiveOnLineHelper.getOnLineMic(), this).doActionOffMic();
    }

    /**
     * 抢位
     */
    private void activeOnMic() {
        if (mLiveOnLineHelper != null) {
            mLiveOnLineHelper.doActionOnMic(mSitType);
        }
    }

    /**
     * 禁麦/解除禁麦
     */
    private void banMicUser() {
        if (mSeatMember != null) {
            String lsid = "";
            if (mAvLiveActivity.getLive() != null) {
                lsid = mAvLiveActivity.getLive()
                        .lsid;
            }
            // The request is chosen from the member's isForbid flag, not from mShowType. Results
            // come back through banMicSuccess and unBanMicSuccess.
            if (mSeatMember.isForbid) {
                new UnForbidSeatMemberTask(lsid, mSeatMember.uid, mSitType,
                        mAvLiveActivity.getRefer(), this).unForbidSeatMember();
            } else {
                new ForbidSeatMemberTask(lsid, mSeatMember.uid, mSitType,
                        mAvLiveActivity.getRefer(), this).forbidSeatMember();
            }
        }
    }

    /**
     * 关注/取消关注
     */
    private void attendUser() {
        if (mSeatMember != null) {
            // The task receives the member's current follow state together with the uid, and the
            // referrer gets an "_mp" suffix. The panel closes only when the task reports success,
            // so it stays open otherwise.
            Anchor anchor = new Anchor();
            anchor.uid = mSeatMember.uid;
            anchor.isFocus = mSeatMember.isFocus;
            new AttendMediaTask().doAction(mAvLiveActivity, anchor,
                    mAvLiveActivity.getRefer() + "_mp",
                    new AttendMediaTask.AttendMediaListener() {
                        @Override
                        public void onAttendMediaSuccess() {
                            hideView();
                        }
                    });
        }
    }

    private void doFirstViewAction() {
        if (mLiveOnLineHelper != null) {
            // The first button opens the face board for the own seat and grabs the seat for
            // "onMic". For any other type it sends the ban or unban request. The panel hides
            // afterwards in each case.
            if ("offMic".equals(mShowType)) {
                showFaceView(mSitType);
                hideView();
            } else if ("onMic".equals(mShowType)) {
                activeOnMic();
            } else {
                banMicUser();
            }
            hideView();
        }
    }

    private void doSecondViewAction() {
        if (mLiveOnLineHelper != null) {
            // The own seat toggles speaking and keeps the panel open, so the new label stays
            // visible. Other seats follow or unfollow, and attendUser hides the panel on success.
            if ("offMic".equals(mShowType)) {
                switchMic();
            } else {
                attendUser();
            }
        }
    }

    private void doThirdViewAction() {
        if (mLiveOnLineHelper != null) {
            // The own seat leaves the mic; for other seats the member's profile page opens with
            // the activity's referrer. The panel hides in both cases.
            if ("offMic".equals(mShowType)) {
                offMic();
            } else {
                PersonalCenterActivity.invoke(mAvLiveActivity, mSeatMember.uid,
                        mAvLiveActivity.getRefer());
            }
            hideView();
        }
    }

    /**
     * 开启发言、关闭发言
     */
    private void switchMic() {
        // Does nothing while the activity is finishing or when no helper exists, and stops early
        // when the activity reports isForbidden(true).
        if (null != mAvLiveActivity && !mAvLiveActivity.isFinishing() && null != mLiveOnLineHelper) {
            if (mAvLiveActivity.isForbidden(true)) {
                return;
            }
            if (mSeatMember == null) {
                CommonUtil.showToast("马上抢连麦坐席,就可以和主播语音交流啦!");
                return;
            }

            if (mSeatMember.isForbid) {
                CommonUtil.showToast("您已被禁麦，无法发言");
                return;
            }

            // The toggle follows the helper's actual mic state rather than isSpeak, and then sets
            // isSpeak to match: the mic is closed before the flag is set false, and the flag is
            // set true before the mic opens.
            if (mLiveOnLineHelper.isMicOpen()) {
                // 当前是打开的，就禁止麦克风
                mLiveOnLineHelper.closeMic();
                mSeatMember.isSpeak = false;
            } else {
                // 当前是禁止的,打开语音
                mSeatMember.isSpeak = true;
                mLiveOnLineHelper.openMic();
            }
            // After the toggle the label is refreshed and the new speak state is recorded for the
            // seat when a live object exists. The helper's onLineMicUpdate is then called with the
            // helper's own current mic.
            mSecondTv.setText(mSeatMember.isSpeak?"关闭发言":"发言");
            if (mAvLiveActivity.getLive() != null) {
                new UserSpeakTask(mAvLiveActivity.getLive()
                        .lsid, mSeatMember.sitType, mSeatMember.isSpeak).recordSpeaking();
            }
            mLiveOnLineHelper.onLineMicUpdate(mLiveOnLineHelper.getOnLineMic());
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored once the activity is finishing. A tap on the panel's own background,
        // outside the three buttons, closes it.
        if (null == mAvLiveActivity || mAvLiveActivity.isFinishing()) {
            return;
        }
        if (v == mFirstTv) {
            doFirstViewAction();
        } else if (v == mSecondTv) {
            doSecondViewAction();
        } else if (v == mThirdTv) {
            doThirdViewAction();
        } else if (v == this) {
            hideView();
        }
    }

    /**
     * The mic-on, grab and update callbacks are empty; this view acts only on the off-mic, ban and
     * unban results of the tasks it starts.
     */
    @Override
    public void onLineMicSuccess(OnLineMic onLineMic, String seatType) {
        // 上麦成功
    }

    @Override
    public void onLineMicFail(String errMsg, String seatType) {
    }

    @Override
    public void offLineMicSuccess(OnLineMic onLineMic, String seatType) {
        // A successful leave is forwarded and toasted only when a helper exists. The failure case
        // below shows its toast in any case, using the server message or a default retry text.
        if (mLiveOnLineHelper != null) {
            mLiveOnLineHelper.offLineMicSuccess(onLineMic, seatType);
            CommonUtil.showToast(mAvLiveActivity, "下麦成功", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void offLineMicFail(String errMsg, String seatType) {
        if (mLiveOnLineHelper != null) {
            mLiveOnLineHelper.offLineMicFail(errMsg, seatType);
        }
        CommonUtil.showToast(mAvLiveActivity,
                StringUtil.isNull(errMsg) ? "下麦失败，请重试" : errMsg, Toast.LENGTH_SHORT);
    }

    @Override
    public void grapMicSuccess(OnLineMic onLineMic, String seatType) {
    }

    @Override
    public void grapMicFail(String errMsg, String seatType) {
    }

    @Override
    public void onLineMicUpdate(OnLineMic onLineMic) {
    }

    @Override
    public void banMicSuccess(OnLineMic onLineMic, String seatType) {
        if (onLineMic != null && mLiveOnLineHelper != null) {
            mLiveOnLineHelper.banMicSuccess(onLineMic, seatType);
        }
    }

    @Override
    public void unBanMicSuccess(OnLineMic onLineMic, String seatType) {
        // Forwards to the helper's banMicSuccess, as the ban result does, and only when both the
        // mic and the helper are present.
        if (onLineMic != null && mLiveOnLineHelper != null) {
            mLiveOnLineHelper.banMicSuccess(onLineMic, seatType);
        }
    }

    @Override
    public boolean closeMic() {
        return false;
    }

    @Override
    public boolean openMic() {
        return false;
    }

}
