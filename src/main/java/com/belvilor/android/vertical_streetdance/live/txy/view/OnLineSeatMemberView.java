/*
 * Shows one seat of a live room: the occupant's avatar, a forbidden icon, a speaking ripple and a
 * gif face. Each constructor casts its context to AvLiveActivity and takes the mic helper and
 * current user info from it. onLineMicUpdate refreshes the icons from OnLineMic.single, and
 * showFaceEmojView plays a gif over the seat. A tap, after the activity, LiveUtil.canBuy and
 * isForbidden checks, either opens the occupant's info or asks the helper to take the empty seat.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.helper.LiveOnMicHelper;
import com.belvilor.android.vertical_streetdance.live.model.OnLineMic;
import com.belvilor.android.vertical_streetdance.live.model.SeatMember;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import de.hdodenhof.circleimageview.CircleImageView;

public class OnLineSeatMemberView extends LinearLayout implements View.OnClickListener {

	private RelativeLayout mSingleSeatRlayout;
	private CircleImageView mSingleSeatIv;
	private ImageView mSingleForbidIv;
	private RippleBackground mSingleSeatOnlineAnimIv;
	private AsyncGifImageView mSingleGifView;

	private LiveOnMicHelper mOnLineHelper;
	private AvLiveActivity mAvLiveActivity;
	/**
	 * The user info reference is read once at construction and is then used by onClick.
	 */
	private UserInfo userInfo;

	public OnLineSeatMemberView(Context context) {
		super(context);
		// The cast throws a ClassCastException unless the view is built with an AvLiveActivity as
		// its context.
		mAvLiveActivity = (AvLiveActivity) getContext();
		inflate(mAvLiveActivity, R.layout.layer_live_on_line_member, this);
		mSingleSeatRlayout = (RelativeLayout) findViewById(R.id.rlayout_single_seat);
		mSingleSeatIv = (CircleImageView) findViewById(R.id.iv_online_single_user);
		mSingleForbidIv = (ImageView) findViewById(R.id.iv_single_forbid);
		mSingleSeatOnlineAnimIv = (RippleBackground) findViewById(R.id.rip_anim_single_on_line);
		mSingleGifView = (AsyncGifImageView) findViewById(R.id.gif_single_face);
		mOnLineHelper = mAvLiveActivity.getLiveOnMicHelper();
		userInfo = mAvLiveActivity.getUserInfo();

		mSingleSeatRlayout.setOnClickListener(this);
	}

	public OnLineSeatMemberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAvLiveActivity = (AvLiveActivity) getContext();
		inflate(mAvLiveActivity, R.layout.layer_live_on_line_member, this);
		mSingleSeatRlayout = (RelativeLayout) findViewById(R.id.rlayout_single_seat);
		mSingleSeatIv = (CircleImageView) findViewById(R.id.iv_online_single_user);
		mSingleForbidIv = (ImageView) findViewById(R.id.iv_single_forbid);
		mSingleSeatOnlineAnimIv = (RippleBackground) findViewById(R.id.rip_anim_single_on_line);
		mSingleGifView = (AsyncGifImageView) findViewById(R.id.gif_single_face);
		mOnLineHelper = mAvLiveActivity.getLiveOnMicHelper();
		userInfo = mAvLiveActivity.getUserInfo();

		mSingleSeatRlayout.setOnClickListener(this);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public OnLineSeatMemberView(Context context, AttributeSet attrs,
								int defStyle) {
		super(context, attrs, defStyle);
		mAvLiveActivity = (AvLiveActivity) getContext();
		inflate(mAvLiveActivity, R.layout.layer_live_on_line_member, this);
		mSingleSeatRlayout = (RelativeLayout) findViewById(R.id.rlayout_single_seat);
		mSingleSeatIv = (CircleImageView) findViewById(R.id.iv_online_single_user);
		mSingleForbidIv = (ImageView) findViewById(R.id.iv_single_forbid);
		mSingleSeatOnlineAnimIv = (RippleBackground) findViewById(R.id.rip_anim_single_on_line);
		mSingleGifView = (AsyncGifImageView) findViewById(R.id.gif_single_face);
		mOnLineHelper = mAvLiveActivity.getLiveOnMicHelper();
		userInfo = mAvLiveActivity.getUserInfo();

		mSingleSeatRlayout.setOnClickListener(this);
	}

	//停止语音动画
	public void stopRippleAnimation() {
		stopOnLineAnim(mSingleSeatOnlineAnimIv);
	}

	/**
	 * A null view is ignored. Showing the ripple before starting it keeps the animation visible.
	 */
	private void startOnLineAnim(final RippleBackground view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.startRippleAnimation();
		}
	}

	private void stopOnLineAnim(final RippleBackground view) {
		if (view != null) {
			view.stopRippleAnimation();
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * sitType is not read here; the gif always plays in the single seat's view.
	 */
	public void showFaceEmojView(String sitType, String gifUrl, int times) {
		showEmoj(mSingleGifView, gifUrl, times);
	}

	private void showEmoj(final AsyncGifImageView gifImageView, final String gifUrl, final int times) {
		if (gifImageView != null) {
			// Stopping first lets a new gif replace one that is still playing. The listener shows
			// the view on start and hides it on stop.
			gifImageView.stop();
			gifImageView.start(gifUrl, times, null, new AsyncGifImageView.GifDisplayListener() {
				@Override
				public void onStart() {
					gifImageView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onStop() {
					gifImageView.setVisibility(View.GONE);
				}
			});
		}
	}

	private void updateSingleUser(OnLineMic onLineMic) {
		if (onLineMic != null) {
			// The seat counts as occupied only when single is present and StringUtil.isNull does
			// not reject its uid.
			if (onLineMic.single != null && !StringUtil.isNull(onLineMic.single.uid)) {
				ImageLoaderUtil.loadImage(onLineMic.single.picAddress,
						mSingleSeatIv);
				if (onLineMic.single.isForbid) {
					mSingleForbidIv.setVisibility(View.VISIBLE);
					// Forbidden wins over speaking. isSpeak is cleared on the passed model itself,
					// so the check below stops the ripple and the caller's object is changed.
					onLineMic.single.isSpeak = false;
				} else {
					mSingleForbidIv.setVisibility(View.GONE);
				}
				if (onLineMic.single.isSpeak) {
					startOnLineAnim(mSingleSeatOnlineAnimIv);
				} else {
					stopOnLineAnim(mSingleSeatOnlineAnimIv);
				}
			} else {
				// For an empty seat, the forbid icon and ripple are cleared and the add-seat
				// drawable is shown in the avatar.
				mSingleForbidIv.setVisibility(View.GONE);
				stopOnLineAnim(mSingleSeatOnlineAnimIv);
				ImageLoaderUtil.loadImage(R.drawable.ic_add_seat, mSingleSeatIv);
			}
		}
	}

	private void updateOnLineUser(OnLineMic onLineMic) {
		updateSingleUser(onLineMic);
	}

	@Override
	public void onClick(View view) {
		// Clicks are ignored while the activity is missing or finishing, or when it has no mic
		// helper.
		if (mAvLiveActivity == null || mAvLiveActivity.isFinishing() || mOnLineHelper == null) {
			return;
		}
		// When LiveUtil.canBuy returns true, the click goes no further here.
		if (LiveUtil.canBuy(mAvLiveActivity, 0, mAvLiveActivity.getRefer(),
				mAvLiveActivity.getLive(), mAvLiveActivity.getString(R.string.login_tip_on_line),
				"seat", "live_inside", "wadiamond")) {
			return;
		}
		if (view == mSingleSeatRlayout) {
			if (mAvLiveActivity.isForbidden(true)) {
				return;
			}
			// The seat occupant is fetched from the helper at click time, not taken from the last
			// onLineMicUpdate.
			SeatMember seatMember = mOnLineHelper.getSeatMember("single");
			if (seatMember != null && !StringUtil.isNull(seatMember.uid)) {
				// A tap on an empty seat by the live creator does nothing. A missing userInfo is
				// treated as a non-creator.
				mOnLineHelper.showMemberInfoView(seatMember, "single");
			} else if (userInfo == null || !userInfo.isLiveCreater) {
				// the live creator does not take the empty seat
				mOnLineHelper.doActionOnMic("single");
			}
		}
	}

	public void onLineMicUpdate(OnLineMic onLineMic) {
		// A null update is ignored, so the seat keeps its last shown state.
		if (onLineMic != null) {
			updateOnLineUser(onLineMic);
		}
	}

}
