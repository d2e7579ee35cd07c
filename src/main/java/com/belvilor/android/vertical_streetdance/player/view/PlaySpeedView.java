/*
 * Builds the player's overflow panel: loop, cast, report, feedback, watch-later and resolution
 * buttons plus four playback speed choices. showPlaySpeedView syncs the panel with the PlayView
 * each time it opens, highlighting the current speed, setting button visibility through
 * switchPlayMode, showing the speed row only on Marshmallow or later per SdkLevelUtil, and
 * labelling the resolution button. onClick forwards each tap to the PlayView or starts a task or
 * activity, then asks the PlayView to hide the panel. setPlayView must be called before
 * showPlaySpeedView or switchPlayMode; onClick ignores taps while mPlayView is null. Both methods
 * also need PlayView.getCurrentVideo to return a video.
 */
package com.belvilor.android.vertical_streetdance.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.player.playview.PlayView;
import com.belvilor.android.vertical_streetdance.task.AddLaterSeeTask;
import com.belvilor.android.vertical_streetdance.task.CommentTask;
import com.belvilor.android.vertical_streetdance.ui.FeedbackCenterActivity;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

public class PlaySpeedView extends RelativeLayout implements View.OnClickListener {
    private PlayView mPlayView;

    private TextView mFsLoopBtn;
    private TextView mFsTvBtn;
    private TextView mFsReportBtn;
    private TextView mFeedBackBtn;
    private TextView mLaterBtn;
    /**
     * Opens the resolution selector; its text names the current level and is set in
     * showPlaySpeedView.
     */
    private TextView mCurVideoResoluBtn;

    /**
     * Row holding the four speed buttons; showPlaySpeedView sets its visibility by SDK level.
     */
    private LinearLayout mPlaySpeedLayout;
    private TextView mSlowPlayBtn;
    private TextView mNormalPlayBtn;
    private TextView mFastPlayBtn;
    private TextView mDoubleFastPlayBtn;

    public PlaySpeedView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_play_speed_view, this);
        mFsLoopBtn = (TextView) findViewById(R.id.btn_fs_loop);
        mFsTvBtn = (TextView) findViewById(R.id.btn_fs_tv);
        mFsReportBtn = (TextView) findViewById(R.id.btn_fs_report);
        mFeedBackBtn = (TextView) findViewById(R.id.btn_fs_feedback);
        mLaterBtn = (TextView) findViewById(R.id.tv_play_later);
        mCurVideoResoluBtn = (TextView) findViewById(R.id.tv_video_resolu);

        mPlaySpeedLayout = (LinearLayout) findViewById(R.id.llayout_play_speed);
        mSlowPlayBtn = (TextView) findViewById(R.id.tv_slow_play);
        mNormalPlayBtn = (TextView) findViewById(R.id.tv_normal_play);
        mFastPlayBtn = (TextView) findViewById(R.id.tv_fast_play);
        mDoubleFastPlayBtn = (TextView) findViewById(R.id.tv_fast_double_play);

        // A tap on the container matches no button in onClick and only hides the panel.
        this.setOnClickListener(this);
        mFsLoopBtn.setOnClickListener(this);
        mFsTvBtn.setOnClickListener(this);
        mFsReportBtn.setOnClickListener(this);
        mFeedBackBtn.setOnClickListener(this);
        mLaterBtn.setOnClickListener(this);
        mCurVideoResoluBtn.setOnClickListener(this);

        mSlowPlayBtn.setOnClickListener(this);
        mNormalPlayBtn.setOnClickListener(this);
        mFastPlayBtn.setOnClickListener(this);
        mDoubleFastPlayBtn.setOnClickListener(this);
    }

    public PlaySpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_play_speed_view, this);
        mFsLoopBtn = (TextView) findViewById(R.id.btn_fs_loop);
        mFsTvBtn = (TextView) findViewById(R.id.btn_fs_tv);
        mFsReportBtn = (TextView) findViewById(R.id.btn_fs_report);
        mFeedBackBtn = (TextView) findViewById(R.id.btn_fs_feedback);
        mLaterBtn = (TextView) findViewById(R.id.tv_play_later);
        mCurVideoResoluBtn = (TextView) findViewById(R.id.tv_video_resolu);

        mPlaySpeedLayout = (LinearLayout) findViewById(R.id.llayout_play_speed);
        mSlowPlayBtn = (TextView) findViewById(R.id.tv_slow_play);
        mNormalPlayBtn = (TextView) findViewById(R.id.tv_normal_play);
        mFastPlayBtn = (TextView) findViewById(R.id.tv_fast_play);
        mDoubleFastPlayBtn = (TextView) findViewById(R.id.tv_fast_double_play);

        this.setOnClickListener(this);
        mFsLoopBtn.setOnClickListener(this);
        mFsTvBtn.setOnClickListener(this);
        mFsReportBtn.setOnClickListener(this);
        mFeedBackBtn.setOnClickListener(this);
        mLaterBtn.setOnClickListener(this);
        mCurVideoResoluBtn.setOnClickListener(this);

        mSlowPlayBtn.setOnClickListener(this);
        mNormalPlayBtn.setOnClickListener(this);
        mFastPlayBtn.setOnClickListener(this);
        mDoubleFastPlayBtn.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PlaySpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_play_speed_view, this);
        mFsLoopBtn = (TextView) findViewById(R.id.btn_fs_loop);
        mFsTvBtn = (TextView) findViewById(R.id.btn_fs_tv);
        mFsReportBtn = (TextView) findViewById(R.id.btn_fs_report);
        mFeedBackBtn = (TextView) findViewById(R.id.btn_fs_feedback);
        mLaterBtn = (TextView) findViewById(R.id.tv_play_later);
        mCurVideoResoluBtn = (TextView) findViewById(R.id.tv_video_resolu);

        mPlaySpeedLayout = (LinearLayout) findViewById(R.id.llayout_play_speed);
        mSlowPlayBtn = (TextView) findViewById(R.id.tv_slow_play);
        mNormalPlayBtn = (TextView) findViewById(R.id.tv_normal_play);
        mFastPlayBtn = (TextView) findViewById(R.id.tv_fast_play);
        mDoubleFastPlayBtn = (TextView) findViewById(R.id.tv_fast_double_play);

        this.setOnClickListener(this);
        mFsLoopBtn.setOnClickListener(this);
        mFsTvBtn.setOnClickListener(this);
        mFsReportBtn.setOnClickListener(this);
        mFeedBackBtn.setOnClickListener(this);
        mLaterBtn.setOnClickListener(this);
        mCurVideoResoluBtn.setOnClickListener(this);

        mSlowPlayBtn.setOnClickListener(this);
        mNormalPlayBtn.setOnClickListener(this);
        mFastPlayBtn.setOnClickListener(this);
        mDoubleFastPlayBtn.setOnClickListener(this);
    }

    public void setPlayView(PlayView playView) {
        mPlayView = playView;
    }

    public void showPlaySpeedView() {

        //设置倍速选择界面状态
        mSlowPlayBtn.setBackgroundResource(R.drawable.transparent);
        mNormalPlayBtn.setBackgroundResource(R.drawable.transparent);
        mFastPlayBtn.setBackgroundResource(R.drawable.transparent);
        mDoubleFastPlayBtn.setBackgroundResource(R.drawable.transparent);

        // Exact equality against the four PlayView constants; any other speed leaves every speed
        // button unhighlighted.
        if (mPlayView.getPlaySpeed() == PlayView.PLAY_SPEED_HALF_NORMAL) {
            mSlowPlayBtn.setBackgroundResource(R.drawable.bg_corner_white_stoke_20);
        } else if (mPlayView.getPlaySpeed() == PlayView.PLAY_SPEED_NORMAL) {
            mNormalPlayBtn.setBackgroundResource(R.drawable.bg_corner_white_stoke_20);
        } else if (mPlayView.getPlaySpeed() == PlayView.PLAY_SPEED_FAST_NORMAL) {
            mFastPlayBtn.setBackgroundResource(R.drawable.bg_corner_white_stoke_20);
        } else if (mPlayView.getPlaySpeed() == PlayView.PLAY_SPEED_DOUBLE_NORMAL) {
            mDoubleFastPlayBtn.setBackgroundResource(R.drawable.bg_corner_white_stoke_20);
        }

        // Dereferences getCurrentVideo, so a current video must exist when the panel opens.
        switchPlayMode();

        // On older SDKs the row is gone, so none of the speed buttons can be tapped.
        if (SdkLevelUtil.isMarshmallowLater()) {
            mPlaySpeedLayout.setVisibility(View.VISIBLE);
        } else {
            mPlaySpeedLayout.setVisibility(View.GONE);
        }

        // The label is updated only when a VideoResolu exists and FileHelper.downloadVideo is
        // false for the current wid; otherwise it keeps its previous text. super and high get
        // their own strings, and any other value shows the normal label.
        if (mPlayView.getVideoResolu() != null && !FileHelper.downloadVideo(mPlayView.getCurrentVideo().wid)) {
            String resolution = mPlayView.getVideoResolu().resolu;
            if ("super".equals(resolution)) {
                mCurVideoResoluBtn.setText(R.string.video_super_resolu);
            } else if ("high".equals(resolution)) {
                mCurVideoResoluBtn.setText(R.string.video_high_resolu);
            } else {
                mCurVideoResoluBtn.setText(R.string.video_normal_resolu);
            }
        }
    }

    /**
     * Portrait shows watch later and resolution, and hides cast and report; every other mode
     * does the reverse.
     */
    public void switchPlayMode() {
        // Any mode other than SCREEN_ORIENTATION_PORTRAIT, landscape for example, takes the else
        // branch.
        if (mPlayView.getPlayMode() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mFsTvBtn.setVisibility(View.GONE);
            mFsReportBtn.setVisibility(View.GONE);
            mLaterBtn.setVisibility(View.VISIBLE);
            // Portrait only ever shows this button, never hides it: when downloadVideo is true it
            // keeps its earlier visibility, for example GONE from a previous non-portrait pass.
            if (!FileHelper.downloadVideo(mPlayView.getCurrentVideo().wid)) {
                mCurVideoResoluBtn.setVisibility(View.VISIBLE);
            }
        } else {
            mFsTvBtn.setVisibility(View.VISIBLE);
            mFsReportBtn.setVisibility(View.VISIBLE);
            mCurVideoResoluBtn.setVisibility(View.GONE);
            mLaterBtn.setVisibility(View.GONE);
        }
        // Loop appears only for videos with the loop flag; its icon follows isEnableLoop, so
        // running this again after switchPlayLoopAction shows the new state.
        if (mPlayView.getCurrentVideo().loop) {
            mFsLoopBtn.setVisibility(View.VISIBLE);
            mFsLoopBtn.setCompoundDrawablesWithIntrinsicBounds(0, mPlayView.isEnableLoop() ? R.drawable.ic_fs_loop_sel : R.drawable.ic_fs_loop_nor, 0, 0);
        } else {
            mFsLoopBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (mPlayView != null) {
            // Each branch compares by identity against one button; at most one matches.
            if (view == mFsLoopBtn) {
                mPlayView.switchPlayLoopAction();
            } else if (view == mFsTvBtn) {
                mPlayView.changeDlnaDevice();
            } else if (view == mFsReportBtn) {
                // Reports the current video with type "v", a fixed reason string and its playlist.
                new CommentTask().reportSnapOrVideo(
                        "v",
                        mPlayView.getCurrentVideo().wid,
                        "低俗",
                        mPlayView.getCurrentVideo().playlist);
            } else if (view == mFeedBackBtn) {
                // The refer value comes from the PlayView's activity, so getActivity must be
                // non-null here.
                FeedbackCenterActivity.invoke(getContext(), mPlayView.getActivity().getRefer(),
                        mPlayView.getCurrentVideo());
            } else if (view == mSlowPlayBtn) {
                mPlayView.switchPlaySpeed(PlayView.PLAY_SPEED_HALF_NORMAL);
            } else if (view == mNormalPlayBtn) {
                mPlayView.switchPlaySpeed(PlayView.PLAY_SPEED_NORMAL);
            } else if (view == mFastPlayBtn) {
                mPlayView.switchPlaySpeed(PlayView.PLAY_SPEED_FAST_NORMAL);
            } else if (view == mDoubleFastPlayBtn) {
                mPlayView.switchPlaySpeed(PlayView.PLAY_SPEED_DOUBLE_NORMAL);
            } else if (view == mCurVideoResoluBtn) {
                // Opens the resolution selector; the panel is then hidden below like any other
                // tap.
                mPlayView.showVideoResoluView();
            } else if (view == mLaterBtn){
                // The watch-later task is started without waiting; the panel hides right after.
                AddLaterSeeTask task = new AddLaterSeeTask(mPlayView.getActivity(), mPlayView.getCurrentVideo().wid,
                        mPlayView.getActivity().getRefer());
                task.start();
            }
            // Runs after every tap, including the container and unmatched views, so any click on
            // the panel closes it.
            mPlayView.hidePlaySpeedView();
        }
    }
}
