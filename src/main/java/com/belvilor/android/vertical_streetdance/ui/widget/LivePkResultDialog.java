/*
 * Shows the result card for a two-anchor PK. showDialog checks the LiveWaCoinPk, fills both sides
 * through setPkInfo, then picks a win, tie or fail styling by comparing the two wacoin totals. It
 * then shows the dialog and schedules hidDialog 30 seconds later. The current anchor fills the
 * left side and the opponent the right, so the outcome reads from the left anchor's side. Views
 * are looked up once in init, and showing and dismissing only happen while the owning Activity is
 * not finishing.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.model.LiveWaCoinPk;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import de.hdodenhof.circleimageview.CircleImageView;

public class LivePkResultDialog extends Dialog {

	private Context mContext;

	//PK数据
	private LiveWaCoinPk mWaCoinPk;

	/**
	 * The two shadow views cover the losing side; the win flag view shows the win or fail badge
	 * and is hidden on a tie.
	 */
	private ImageView mPkResultNameIv;
	private ImageView mLeftShadowIv;
	private ImageView mRightShadowIv;
	private ImageView mPkWinFlagIv;
	private ImageView mLeftAnchorLevelIv;
	private ImageView mRightAnchorLevelIv;
	private TextView mLeftAnchorNameTv;
	private TextView mRightAnchorNameTv;
	private TextView mLeftWacoinCountTv;
	private TextView mRightWacoinCountTv;
	private CircleImageView mLeftAnchotPic;
	private CircleImageView mRightAnchorPic;

	public LivePkResultDialog(Context context) {
		super(context, R.style.dialog_style);
		init(context);
	}

	public LivePkResultDialog(Context context, int theme) {
		super(context, R.style.dialog_style);
		init(context);
	}

	/**
	 * Every styling method writes to views found here, and findViewById on a Dialog only finds
	 * them after setContentView.
	 */
	private void init(Context context){
		mContext = context;

		setContentView(R.layout.layer_live_pk_result_dialog);

		mLeftAnchotPic = (CircleImageView)findViewById(R.id.iv_anchor_pic_left);
		mRightAnchorPic = (CircleImageView)findViewById(R.id.iv_anchor_pic_right);
		mPkResultNameIv = (ImageView)findViewById(R.id.iv_pk_result_name);
		mPkWinFlagIv = (ImageView)findViewById(R.id.iv_pk_win_flag);
		mLeftAnchorNameTv = (TextView)findViewById(R.id.tv_left_anchor_name);
		mRightAnchorNameTv = (TextView)findViewById(R.id.tv_right_anchor_name);
		mLeftAnchorLevelIv = (ImageView)findViewById(R.id.iv_star_level_left);
		mRightAnchorLevelIv = (ImageView)findViewById(R.id.iv_star_level_right);
		mLeftShadowIv = (ImageView)findViewById(R.id.iv_shadow_left);
		mRightShadowIv = (ImageView)findViewById(R.id.iv_shadow_right);
		mLeftWacoinCountTv = (TextView)findViewById(R.id.tv_left_wacoin_count);
		mRightWacoinCountTv = (TextView)findViewById(R.id.tv_right_wacoin_count);
		setCanceledOnTouchOutside(true);
	}

	public void showDialog(LiveWaCoinPk waCoinPk) {
		mWaCoinPk = waCoinPk;

		// Without both anchors nothing is filled or shown, so an incomplete result leaves the
		// dialog hidden.
		if (mWaCoinPk == null || mWaCoinPk.curAnchor == null || mWaCoinPk.pkAnchor == null) {
			return;
		}
		setPkInfo();
		// Example: wacoin 120 against 80 gives the win view, 80 against 80 the tie view, and 50
		// against 80 the fail view.
		if(mWaCoinPk.curAnchor.wacoin > mWaCoinPk.pkAnchor.wacoin){
			showWinView();
		}else if(mWaCoinPk.curAnchor.wacoin == mWaCoinPk.pkAnchor.wacoin){
			showTiedView();
		}else {
			showFailView();
		}

		// Showing a dialog over a finishing Activity can throw, so the dialog only appears for a
		// live Activity context; a non-Activity context never shows it.
		if(mContext!=null && (mContext instanceof Activity) && !((Activity)mContext).isFinishing()){
			show();
			// The Handler binds to the calling thread's Looper, so showDialog needs a Looper
			// thread, normally the main thread. The runnable is never removed, so hidDialog still
			// runs after 30 seconds even if the dialog was closed earlier.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					hidDialog();
				}
			}, 30*1000);
		}
	}

	/**
	 * Left side wins: its name and count use the main and light yellow colours with the coloured
	 * coin icon. The right side is greyed, gets the grey coin icon and shows its shadow.
	 */
	private void showWinView() {
		mPkResultNameIv.setImageResource(R.drawable.ic_pk_win_name);
		mPkWinFlagIv.setImageResource(R.drawable.ic_pk_win_result);
		mPkWinFlagIv.setVisibility(View.VISIBLE);

		mLeftAnchorNameTv.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
		mLeftWacoinCountTv.setTextColor(mContext.getResources().getColor(R.color.light_yellow));
		mLeftWacoinCountTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smallest_waqucoin, 0);
		mLeftShadowIv.setVisibility(View.GONE);

		mRightAnchorNameTv.setTextColor(mContext.getResources().getColor(R.color.text_color_third_main));
		mRightWacoinCountTv.setTextColor(mContext.getResources().getColor(R.color.text_color_third_main));
		mRightWacoinCountTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smallest_gray_waqucoin, 0);
		mRightShadowIv.setVisibility(View.VISIBLE);
	}

	/**
	 * On a tie there is no badge, and both sides get the highlighted colours and coin icon with no
	 * shadow.
	 */
	private void showTiedView() {
		mPkResultNameIv.setImageResource(R.drawable.ic_pk_tie_name);
		mPkWinFlagIv.setVisibility(View.GONE);

		mLeftAnchorNameTv.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
		mLeftWacoinCountTv.setTextColor(mContext.getResources().getColor(R.color.light_yellow));
		mLeftWacoinCountTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smallest_waqucoin, 0);
		mLeftShadowIv.setVisibility(View.GONE);

		mRightAnchorNameTv.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
		mRightWacoinCountTv.setTextColor(mContext.getResources().getColor(R.color.light_yellow));
		mRightWacoinCountTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smallest_waqucoin, 0);
		mRightShadowIv.setVisibility(View.GONE);
	}

	/**
	 * Mirror of showWinView: the left side is greyed and shadowed, and the right side is
	 * highlighted.
	 */
	private void showFailView() {
		mPkResultNameIv.setImageResource(R.drawable.ic_pk_fail_name);
		mPkWinFlagIv.setImageResource(R.drawable.ic_pk_fail_result);
		mPkWinFlagIv.setVisibility(View.VISIBLE);

		mLeftAnchorNameTv.setTextColor(mContext.getResources().getColor(R.color.text_color_third_main));
		mLeftWacoinCountTv.setTextColor(mContext.getResources().getColor(R.color.text_color_third_main));
		mLeftWacoinCountTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smallest_gray_waqucoin, 0);
		mLeftShadowIv.setVisibility(View.VISIBLE);

		mRightAnchorNameTv.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
		mRightWacoinCountTv.setTextColor(mContext.getResources().getColor(R.color.light_yellow));
		mRightWacoinCountTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_smallest_waqucoin, 0);
		mRightShadowIv.setVisibility(View.GONE);
	}


	private void setPkInfo() {
		if(mWaCoinPk == null || mWaCoinPk.curAnchor == null || mWaCoinPk.pkAnchor == null){
			return;
		}
		ImageLoaderUtil.loadImage(mWaCoinPk.curAnchor.picAddress,mLeftAnchotPic);
		mLeftAnchorNameTv.setText(mWaCoinPk.curAnchor.nickName);
		mLeftWacoinCountTv.setText(String.valueOf(mWaCoinPk.curAnchor.wacoin));
		// A star level of zero or less hides the badge, and a positive level is mapped to a
		// drawable. Visibility is set both ways because the views are reused across showDialog
		// calls.
		if (mWaCoinPk.curAnchor.starLevel<=0) {
			mLeftAnchorLevelIv.setVisibility(View.GONE);
		}else {
			mLeftAnchorLevelIv.setVisibility(View.VISIBLE);
			mLeftAnchorLevelIv.setImageResource(LiveUtil.getStarGradeSourceId(mWaCoinPk.curAnchor.starLevel));
		}

		ImageLoaderUtil.loadImage(mWaCoinPk.pkAnchor.picAddress, mRightAnchorPic);
		mRightAnchorNameTv.setText(mWaCoinPk.pkAnchor.nickName);
		mRightWacoinCountTv.setText(String.valueOf(mWaCoinPk.pkAnchor.wacoin));
		if (mWaCoinPk.pkAnchor.starLevel<=0) {
			mRightAnchorLevelIv.setVisibility(View.GONE);
		}else {
			mRightAnchorLevelIv.setVisibility(View.VISIBLE);
			mRightAnchorLevelIv.setImageResource(LiveUtil.getStarGradeSourceId(mWaCoinPk.pkAnchor.starLevel));
		}
	}

	/**
	 * Uses the same Activity guard as showing, so the delayed call does nothing once the Activity
	 * is finishing.
	 */
	public void hidDialog(){
		if(mContext!=null && (mContext instanceof Activity) && !((Activity)mContext).isFinishing()){
			dismiss();
		}
	}
}
