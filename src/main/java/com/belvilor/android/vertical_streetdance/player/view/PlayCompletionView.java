/*
 * Drives what appears after a video finishes: a preview of the next video with an auto-advance
 * countdown, a cancelled state with replay and next buttons, or a replay-only state when no next
 * video exists. A Handler advances a circular progress bar one step per tick and, once the bar
 * passes its maximum, asks the attached PlayView to play the next item. setPlayView must be called
 * before showNextVideoView, switchPlayMode or any click, because each of these dereferences the
 * PlayView. Outside portrait, a row of recommended cards from the activity's next-controller is
 * shown, and tapping a video card starts that video.
 */
package com.belvilor.android.vertical_streetdance.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.player.playnext.VideoContext;
import com.belvilor.android.vertical_streetdance.player.playview.PlayView;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LinearListView;
import com.belvilor.android.vertical_streetdance.ui.widget.CircleProgressBar;

/**
 * Acts as its own click and item-click listener; onClick and onItemClick tell sources apart by
 * comparing the source view with the cached child fields.
 */
@Deprecated
public class PlayCompletionView extends RelativeLayout implements View.OnClickListener,
        LinearListView.OnItemClickListener {

    /**
     * Message code for one countdown tick, also used with removeMessages to stop any pending tick.
     */
    private static final int START_COUNT_DOWN = 1;

    /**
     * Delay in milliseconds between ticks, so the countdown lasts about this value times the bar's
     * maximum: with a maximum of 100, the first tick sets 1 at once and the playNext tick fires at
     * 100 × 70 = 7000 ms.
     */
    private static final int COUNT_DOWN_TIME = 70;

    /**
     * Stays null until setPlayView is called.
     */
    private PlayView mPlayView;

    private RelativeLayout mNextVideoLayout;

    private ImageView mNextVideoPic;

    private TextView mNextVideoTitle;

    private ImageView mVerticalReplayBtn;

    private LinearLayout mRecommVideoLayout;

    private LinearListView mRecommVideoListView;

    private RecommVideoAdapter mRecommVideoAdapter;

    /**
     * Panel holding the countdown bar and its cancel button; it is hidden when the user cancels.
     */
    private RelativeLayout mCountDownLayout;

    private RelativeLayout mPlayNextLayout;

    private CircleProgressBar mCountDownBar;

    private TextView mCancelDownBtn;

    /**
     * Panel shown instead of the countdown after the user cancels it.
     */
    private RelativeLayout mCancelStatusLayout;

    private ImageView mCancelStatusReplayBtn;

    private ImageButton mCancelStatusNextBtn;

    /**
     * Panel shown by showNextVideoView when it receives a null video.
     */
    private RelativeLayout mReplayForNoVideoLayout;

    private ImageView mReplayForNoVideoBtn;

    /**
     * Inflates the completion layout into this view, caches its children and sends their clicks
     * here; the other two constructors repeat this same setup after their own super call.
     */
    public PlayCompletionView(Context context) {
        super(context);
        View.inflate(getContext(), R.layout.include_play_completion_view, this);
        mNextVideoLayout = (RelativeLayout)findViewById(R.id.rlayout_next_video);
        mNextVideoPic = (ImageView)findViewById(R.id.img_next_video_pic);
        mNextVideoTitle = (TextView)findViewById(R.id.tv_next_video_title);
        mVerticalReplayBtn = (ImageView)findViewById(R.id.img_vertical_replay);
        mRecommVideoLayout = (LinearLayout)findViewById(R.id.llayout_recomm_video);
        mRecommVideoListView = (LinearListView)findViewById(R.id.llv_content);
        mRecommVideoAdapter = new RecommVideoAdapter(getContext());

        mCountDownLayout = (RelativeLayout)findViewById(R.id.rlayout_count_down);
        mPlayNextLayout = (RelativeLayout)findViewById(R.id.flayout_play_next);
        mCountDownBar = (CircleProgressBar)findViewById(R.id.cir_play_next_video);
        mCancelDownBtn = (TextView)findViewById(R.id.tv_cancel_count_down);

        mCancelStatusLayout = (RelativeLayout)findViewById(R.id.rlayout_cancel_status);
        mCancelStatusReplayBtn = (ImageView)findViewById(R.id.img_cancel_status_replay);
        mCancelStatusNextBtn = (ImageButton)findViewById(R.id.img_cancel_status_next);

        mReplayForNoVideoLayout = (RelativeLayout)findViewById(R.id.rlayout_replay_no_video);
        mReplayForNoVideoBtn = (ImageView)findViewById(R.id.img_replay_no_video);

        mVerticalReplayBtn.setOnClickListener(this);
        mRecommVideoListView.setOnItemClickListener(this);
        mPlayNextLayout.setOnClickListener(this);
        mReplayForNoVideoBtn.setOnClickListener(this);
        mCancelDownBtn.setOnClickListener(this);
        mCancelStatusReplayBtn.setOnClickListener(this);
        mCancelStatusNextBtn.setOnClickListener(this);
        // The root view also gets this listener, which makes it clickable, but onClick matches no
        // branch for it, so taps on empty space are taken without any action.
        setOnClickListener(this);

        // The no-argument Handler binds to the constructing thread's Looper, which is normally the
        // UI thread, so each tick can update views directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START_COUNT_DOWN:
                        int proress = mCountDownBar.getProgress();
                        proress++;
                        // Each tick reads the current progress and adds one: with a maximum of
                        // 100, a reading of 99 sets 100 and schedules another tick, and the next
                        // reading of 100 yields 101, which fails the check and ends the countdown.
                        if (proress <= mCountDownBar.getMaxProgress()) {
                            mCountDownBar.setProgress(proress);
                            sendEmptyMessageDelayed(START_COUNT_DOWN, COUNT_DOWN_TIME);
                        } else {
                            // Removes any pending tick before leaving for the next video, so the
                            // chain ends here.
                            cancelCountDown();
                            mPlayView.playNext(1);
                        }
                        break;

                }
            }
        };
    }

    /**
     * Constructor used for XML inflation; same setup as the single-argument constructor.
     */
    public PlayCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(getContext(), R.layout.include_play_completion_view, this);
        mNextVideoLayout = (RelativeLayout)findViewById(R.id.rlayout_next_video);
        mNextVideoPic = (ImageView)findViewById(R.id.img_next_video_pic);
        mNextVideoTitle = (TextView)findViewById(R.id.tv_next_video_title);
        mVerticalReplayBtn = (ImageView)findViewById(R.id.img_vertical_replay);
        mRecommVideoLayout = (LinearLayout)findViewById(R.id.llayout_recomm_video);
        mRecommVideoListView = (LinearListView)findViewById(R.id.llv_content);
        mRecommVideoAdapter = new RecommVideoAdapter(getContext());

        mCountDownLayout = (RelativeLayout)findViewById(R.id.rlayout_count_down);
        mPlayNextLayout = (RelativeLayout)findViewById(R.id.flayout_play_next);
        mCountDownBar = (CircleProgressBar)findViewById(R.id.cir_play_next_video);
        mCancelDownBtn = (TextView)findViewById(R.id.tv_cancel_count_down);

        mCancelStatusLayout = (RelativeLayout)findViewById(R.id.rlayout_cancel_status);
        mCancelStatusReplayBtn = (ImageView)findViewById(R.id.img_cancel_status_replay);
        mCancelStatusNextBtn = (ImageButton)findViewById(R.id.img_cancel_status_next);

        mReplayForNoVideoLayout = (RelativeLayout)findViewById(R.id.rlayout_replay_no_video);
        mReplayForNoVideoBtn = (ImageView)findViewById(R.id.img_replay_no_video);

        mVerticalReplayBtn.setOnClickListener(this);
        mRecommVideoListView.setOnItemClickListener(this);
        mPlayNextLayout.setOnClickListener(this);
        mReplayForNoVideoBtn.setOnClickListener(this);
        mCancelDownBtn.setOnClickListener(this);
        mCancelStatusReplayBtn.setOnClickListener(this);
        mCancelStatusNextBtn.setOnClickListener(this);
        setOnClickListener(this);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START_COUNT_DOWN:
                        int proress = mCountDownBar.getProgress();
                        proress++;
                        if (proress <= mCountDownBar.getMaxProgress()) {
                            mCountDownBar.setProgress(proress);
                            sendEmptyMessageDelayed(START_COUNT_DOWN, COUNT_DOWN_TIME);
                        } else {
                            cancelCountDown();
                            mPlayView.playNext(1);
                        }
                        break;

                }
            }
        };
    }

    /**
     * Also passes the default style attribute to the superclass, then does the same setup.
     */
    @TargetApi(11)
    public PlayCompletionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(getContext(), R.layout.include_play_completion_view, this);
        mNextVideoLayout = (RelativeLayout)findViewById(R.id.rlayout_next_video);
        mNextVideoPic = (ImageView)findViewById(R.id.img_next_video_pic);
        mNextVideoTitle = (TextView)findViewById(R.id.tv_next_video_title);
        mVerticalReplayBtn = (ImageView)findViewById(R.id.img_vertical_replay);
        mRecommVideoLayout = (LinearLayout)findViewById(R.id.llayout_recomm_video);
        mRecommVideoListView = (LinearListView)findViewById(R.id.llv_content);
        mRecommVideoAdapter = new RecommVideoAdapter(getContext());

        mCountDownLayout = (RelativeLayout)findViewById(R.id.rlayout_count_down);
        mPlayNextLayout = (RelativeLayout)findViewById(R.id.flayout_play_next);
        mCountDownBar = (CircleProgressBar)findViewById(R.id.cir_play_next_video);
        mCancelDownBtn = (TextView)findViewById(R.id.tv_cancel_count_down);

        mCancelStatusLayout = (RelativeLayout)findViewById(R.id.rlayout_cancel_status);
        mCancelStatusReplayBtn = (ImageView)findViewById(R.id.img_cancel_status_replay);
        mCancelStatusNextBtn = (ImageButton)findViewById(R.id.img_cancel_status_next);

        mReplayForNoVideoLayout = (RelativeLayout)findViewById(R.id.rlayout_replay_no_video);
        mReplayForNoVideoBtn = (ImageView)findViewById(R.id.img_replay_no_video);

        mVerticalReplayBtn.setOnClickListener(this);
        mRecommVideoListView.setOnItemClickListener(this);
        mPlayNextLayout.setOnClickListener(this);
        mReplayForNoVideoBtn.setOnClickListener(this);
        mCancelDownBtn.setOnClickListener(this);
        mCancelStatusReplayBtn.setOnClickListener(this);
        mCancelStatusNextBtn.setOnClickListener(this);
        setOnClickListener(this);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START_COUNT_DOWN:
                        int proress = mCountDownBar.getProgress();
                        proress++;
                        if (proress <= mCountDownBar.getMaxProgress()) {
                            mCountDownBar.setProgress(proress);
                            sendEmptyMessageDelayed(START_COUNT_DOWN, COUNT_DOWN_TIME);
                        } else {
                            cancelCountDown();
                            mPlayView.playNext(1);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Assigned in every constructor before any public method can run; cancelCountDown still checks
     * it for null.
     */
    private Handler mHandler;

    /**
     * A null video switches to the replay-only panel and stops ticking. Otherwise it resets every
     * panel to the countdown state, refreshes the recommendations, fills in the preview and starts
     * the countdown from zero.
     */
    public void showNextVideoView(Video video) {
        if (video == null) {
            mNextVideoLayout.setVisibility(View.GONE);
            mReplayForNoVideoLayout.setVisibility(View.VISIBLE);
            mHandler.removeMessages(START_COUNT_DOWN);
        } else {
            mNextVideoLayout.setVisibility(View.VISIBLE);
            mCountDownLayout.setVisibility(View.VISIBLE);
            mCancelStatusLayout.setVisibility(View.GONE);
            mReplayForNoVideoLayout.setVisibility(View.GONE);
            // The title row may have been hidden by the cancel button, so it is shown again here.
            findViewById(R.id.llayout_play_comple_video_title).setVisibility(VISIBLE);

            switchPlayMode();
            ImageLoaderUtil.loadImage(video.bigImgUrl, mNextVideoPic,
                    R.drawable.transparent);
            mNextVideoTitle.setText(video.title);
            // Clears progress left from an earlier countdown; the tick posted next raises it to 1.
            mCountDownBar.setProgress(0);
            // The first tick runs at once, and each later tick is spaced by COUNT_DOWN_TIME.
            mHandler.sendEmptyMessage(START_COUNT_DOWN);
        }
    }

    /**
     * Only removes pending ticks. The bar keeps its current progress and no panel visibility
     * changes; callers change those themselves.
     */
    public void cancelCountDown() {
        if (mHandler != null) {
            mHandler.removeMessages(START_COUNT_DOWN);
        }
    }

    /**
     * Required before any other public method or click, since those all call into the PlayView.
     */
    public void setPlayView(PlayView playView) {
        mPlayView = playView;
    }

    /**
     * Portrait never shows recommendations. In other modes the row is shown only when the
     * activity, its next-controller and a non-empty card list are all present.
     */
    public void switchPlayMode() {
        // The play mode is compared against an ActivityInfo screen-orientation constant.
        if (mPlayView.getPlayMode() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mRecommVideoLayout.setVisibility(View.GONE);
        } else {
            if (mPlayView.getActivity() == null
                    || mPlayView.getActivity().mNextController == null) {
                mRecommVideoLayout.setVisibility(View.GONE);
                return;
            }
            VideoContext videoContext = mPlayView.getActivity().mNextController
                    .getRecommVideoList();
            if (videoContext == null || CommonUtil.isEmpty(videoContext.cardList)) {
                mRecommVideoLayout.setVisibility(View.GONE);
            } else {
                mRecommVideoLayout.setVisibility(View.VISIBLE);
                // Each call replaces the adapter's list and sets the adapter on the list view
                // again, so the rows are rebuilt from the current cards.
                mRecommVideoAdapter.setList(videoContext.cardList);
                mRecommVideoListView.setAdapter(mRecommVideoAdapter);
            }
        }
    }

    /**
     * All three replay buttons stop the countdown and replay, and the play-next area stops it and
     * advances. Cancel switches panels, and the cancel-status next button advances.
     */
    @Override
    public void onClick(View v) {
        // The vertical replay button, the no-video replay button and the cancel-status replay
        // button all take the same path.
        if (v == mVerticalReplayBtn || v == mReplayForNoVideoBtn || v == mCancelStatusReplayBtn) {
            cancelCountDown();
            mPlayView.replay();
        } else if (v == mPlayNextLayout) {
            cancelCountDown();
            mPlayView.playNext(1);
        } else if (v == mCancelDownBtn) {
            cancelCountDown();
            // Switches from the countdown panel to the cancel-status panel and hides the title
            // row. The preview image becomes the current video's picture, replacing the next
            // video's image.
            mCountDownLayout.setVisibility(View.GONE);
            mCancelStatusLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.llayout_play_comple_video_title).setVisibility(GONE);
            ImageLoaderUtil.loadImage(
                    mPlayView.getCurrentVideo().bigImgUrl, mNextVideoPic,
                    R.drawable.transparent);
        } else if (v == mCancelStatusNextBtn) {
            // No cancelCountDown call is needed here, because this button sits on the
            // cancel-status panel, which is shown only after the countdown has been stopped.
            mPlayView.playNext(1);
        }
    }

    @Override
    public void onItemClick(View parentView, View itemView, int position) {
        // The position indexes the adapter's list directly, which matches the rows the list view
        // built from that adapter.
        CardContent.Card card = mRecommVideoAdapter.getList().get(position);
        // Only cards whose ct is "v" respond; taps on other cards do nothing.
        if ("v".equals(card.ct)) {
            // Any exception from the activity chain, such as a missing activity or player, is
            // logged and dropped, so a tap cannot crash the view.
            try {
                // Tapping the video that is already loaded does nothing, and the countdown keeps
                // running.
                if (!mPlayView.getActivity().isSameVideo(card.video)) {
                    cancelCountDown();
                    // Stops the countdown and current playback before the chosen card starts, so
                    // the countdown cannot also trigger playNext afterwards.
                    mPlayView.getActivity().mPlayer
                            .stopPlayVideo(false, true);
                    // Passes the tapped position, the activity's referrer and a tag naming this
                    // view as the source of the request.
                    mPlayView.getActivity().playVideos(card.video, position,
                            mPlayView.getActivity().getRefer(), "flag_from_relate_video");
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Binds recommended cards to full-screen list rows; the list comes from setList in
     * switchPlayMode.
     */
    private class RecommVideoAdapter extends AbsListAdapter<CardContent.Card> {

        public RecommVideoAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when one is given and inflates a new one without a parent only
            // when none is.
            if (view == null) {
                view = View.inflate(mContext, R.layout.list_item_full_screen_recomm_view, null);
            }
            ImageView videoPic = (ImageView)view
                    .findViewById(R.id.iv_video_pic);
            TextView videoTitle = (TextView)view.findViewById(R.id.tv_video_title);

            CardContent.Card card = getList().get(pos);
            // Only video cards fill in a picture and title; rows for other card types are returned
            // without any binding.
            if ("v".equals(card.ct)) {
                // Rows use the card video's imgUrl, while the large preview in showNextVideoView
                // uses bigImgUrl.
                ImageLoaderUtil.loadImage(card.video.imgUrl, videoPic);
                videoTitle.setText(card.video.title);
            }
            return view;
        }

    }

}
