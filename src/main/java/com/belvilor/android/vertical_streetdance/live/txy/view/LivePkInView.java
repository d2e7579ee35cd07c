/*
 * Shows the header of a two-anchor coin PK: each anchor's picture, name and coin count, a
 * four-digit mm:ss countdown, and a rule link. setPkInfo fills the views from a LiveWaCoinPk and
 * starts the countdown. updateLeftSecond then reschedules itself through mHandler once a second
 * and lowers leftSecond on that shared model object in place. Taps on the pictures only act after
 * setPkHelp has been called. stopLivePk drops pending ticks and hides the view.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.helper.LiveWaCoinPkHelper;
import com.belvilor.android.vertical_streetdance.live.model.LiveWaCoinPk;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.ui.CommonWebviewActivity;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * PK房进入房间的Header区
 */
public class LivePkInView extends RelativeLayout implements View.OnClickListener {

    /**
     * Message code for the countdown tick. It is a message id, not a delay; the one-second delay
     * is the separate 1000 passed in updateLeftSecond.
     */
    private final static int PK_LEFT_SECOND_UPDATE = 1000;

	private AvLiveActivity mActivity;

	private CircleImageView mLeftAnchorIv;
	private CircleImageView mRightAnchorIv;
	private TextView mLeftAnchorNameTv;
	private TextView mRightAnchorNameTv;
	private TextView mLeftWaCoinCountTv;
	private TextView mRightWaCoinCountTv;

	private TextView mLeftTimeFirstTv;
	private TextView mLeftTimeSecondTv;
	private TextView mLeftTimeThirdTv;
	private TextView mLeftTimeForthTv;
	private TextView mPkRuleTv;

	private LiveWaCoinPkHelper mPkHelp;
	private LiveWaCoinPk mLiveWaCoinPk;

	/**
	 * Each tick message calls updateLeftSecond, which posts the next tick. The loop runs until a
	 * guard there returns early or the messages are removed.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
			// Once the activity is gone or finishing, this drops every queued message so the
			// countdown stops rescheduling itself.
			if(mActivity == null || mActivity.isFinishing()) {
                removeCallbacksAndMessages(null);
                return;
            }
			if (msg.what == PK_LEFT_SECOND_UPDATE) {
				updateLeftSecond();
			}
		}
	};

	public LivePkInView(Context context) {
		super(context);
		init();
	}

	public LivePkInView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LivePkInView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The cast throws ClassCastException if this view is inflated in any context other than an
		// AvLiveActivity.
		mActivity = (AvLiveActivity) getContext();
		LayoutInflater.from(getContext()).inflate(R.layout.include_pk_in_view, this);

		mLeftAnchorIv = (CircleImageView) findViewById(R.id.iv_left_anchor_pic);
		mRightAnchorIv = (CircleImageView) findViewById(R.id.iv_right_anchor_pic);
		mLeftAnchorNameTv = (TextView) findViewById(R.id.tv_left_anchor_name);
		mRightAnchorNameTv = (TextView) findViewById(R.id.tv_right_anchor_name);
		mLeftWaCoinCountTv = (TextView) findViewById(R.id.tv_left_wacoin_count);
		mRightWaCoinCountTv = (TextView) findViewById(R.id.tv_right_wacoin_count);

		mLeftTimeFirstTv = (TextView) findViewById(R.id.tv_time_first);
		mLeftTimeSecondTv = (TextView) findViewById(R.id.tv_time_second);
		mLeftTimeThirdTv = (TextView) findViewById(R.id.tv_time_third);
		mLeftTimeForthTv = (TextView) findViewById(R.id.tv_time_forth);
		mPkRuleTv = (TextView) findViewById(R.id.tv_pk_rule);
		mPkRuleTv.setOnClickListener(this);
        mLeftAnchorIv.setOnClickListener(this);
        mRightAnchorIv.setOnClickListener(this);
	}

	public void setPkHelp(LiveWaCoinPkHelper pkHelp){
		mPkHelp = pkHelp;
	}

	/**
	 * Input without both anchors is ignored, and the previously shown PK stays on screen.
	 */
	public void setPkInfo(LiveWaCoinPk liveWaCoinPk){
		if(liveWaCoinPk == null || liveWaCoinPk.curAnchor == null || liveWaCoinPk.pkAnchor == null){
			return;
		}
		// Holds the caller's object itself, so the per-second decrement of leftSecond is visible
		// to anyone else holding it.
		mLiveWaCoinPk = liveWaCoinPk;

		ImageLoaderUtil.loadImage(mLiveWaCoinPk.curAnchor.picAddress, mLeftAnchorIv);
        ImageLoaderUtil.loadImage(mLiveWaCoinPk.pkAnchor.picAddress, mRightAnchorIv);
        mLeftAnchorNameTv.setText(mLiveWaCoinPk.curAnchor.nickName);
        mRightAnchorNameTv.setText(mLiveWaCoinPk.pkAnchor.nickName);
        mLeftWaCoinCountTv.setText(String.valueOf(mLiveWaCoinPk.curAnchor.wacoin));
        mRightWaCoinCountTv.setText(String.valueOf(mLiveWaCoinPk.pkAnchor.wacoin));

        // Removes any queued tick before restarting. Without this, repeated setPkInfo calls would
        // run two tick chains and count down twice per second.
        mHandler.removeMessages(PK_LEFT_SECOND_UPDATE);
        updateLeftSecond();
	}

    public void updateLeftSecond() {
        // The countdown runs only while pkStatus is 1 and leftSecond is non-negative. After 00:00
        // is shown, leftSecond becomes -1 and the chain ends.
        if(mLiveWaCoinPk == null || mLiveWaCoinPk.pkStatus != 1 || mLiveWaCoinPk.leftSecond < 0) {
            return;
        }

        // Example: 125 seconds gives 5 seconds, padded to "05", and 2 minutes, padded to "02", so
        // the four digits read 0 2 0 5.
        int leftSecond = mLiveWaCoinPk.leftSecond % 60;
        String secondText = leftSecond < 10 ?  "0" + String.valueOf(leftSecond) :String.valueOf(leftSecond);

        int minute = mLiveWaCoinPk.leftSecond / 60;
        String minuteText = null;
        if (minute < 10) {
            minuteText = "0" + String.valueOf(minute);
        } else {
            // Minutes are capped at 99 so minuteText always has the two characters that charAt(0)
            // and charAt(1) read. For example, 6000 seconds is 100 minutes and shows as 99.
            if (minute > 99) {
                minute = 99;
            }
            minuteText = String.valueOf(minute);
        }

        mLeftTimeFirstTv.setText(String.valueOf(minuteText.charAt(0)));
        mLeftTimeSecondTv.setText(String.valueOf(minuteText.charAt(1)));
        mLeftTimeThirdTv.setText(String.valueOf(secondText.charAt(0)));
        mLeftTimeForthTv.setText(String.valueOf(secondText.charAt(1)));

        // The current value is displayed first, then lowered, and the next tick is queued one
        // second later.
        mLiveWaCoinPk.leftSecond = mLiveWaCoinPk.leftSecond - 1;
        mHandler.sendEmptyMessageDelayed(PK_LEFT_SECOND_UPDATE, 1000);
    }

    public void stopLivePk(){
		mHandler.removeCallbacksAndMessages(null);
		setVisibility(GONE);
	}

    @Override
    public void onClick(View v) {
        // The rule link opens only when a PK is loaded and its rule URL is non-empty.
        if (v == mPkRuleTv) {
            if (mLiveWaCoinPk != null && StringUtil.isNotNull(mLiveWaCoinPk.pkRuleUrl)) {
                com.belvilor.android.framework.store.model.Message msg = new com.belvilor.android.framework.store.model.Message();
                msg.url = mLiveWaCoinPk.pkRuleUrl;
                msg.title = "蛙币PK规则";
                msg.refer = "pcwv";
                msg.source = mActivity.getRefer();
                // Produces "uid!<anchor uid>#lsid!<lsid>". Each part becomes empty when the live
                // info or its anchor uid is missing.
                msg.info = "uid!" + (mActivity.getLive() != null && mActivity.getLive().anchor != null && StringUtil.isNotNull(mActivity.getLive().anchor.uid) ?
                        mActivity.getLive().anchor.uid : "") + "#lsid!" + (mActivity.getLive() != null ? mActivity.getLive().lsid : "");
                CommonWebviewActivity.invoke(mActivity, msg);
            }
        } else if (v == mLeftAnchorIv) {
            if (mPkHelp != null && mLiveWaCoinPk != null) {
                mPkHelp.turnToUserPage(mLiveWaCoinPk.curAnchor);
            }
        } else if (v == mRightAnchorIv) {
            if (mPkHelp != null && mLiveWaCoinPk != null) {
                mPkHelp.turnToUserPage(mLiveWaCoinPk.pkAnchor);
            }
        }
    }
}
