/*
 * Shows the two anchors of a LiveWaCoinPk side by side. init() binds the layout once. showDialog()
 * fills the left side from curAnchor and the right side from pkAnchor with avatar, nickname and an
 * optional star-level badge. It displays the dialog only when the data is complete and the context
 * is an Activity that is not finishing.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.model.LiveWaCoinPk;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import de.hdodenhof.circleimageview.CircleImageView;

public class LivePkPreparedDialog extends Dialog {

	private Context mContext;
	private CircleImageView mLeftAnchotPic;
	private TextView mLeftAnchorNameTv;
	private ImageView mLeftAnchorLevelIv;
	private CircleImageView mRightAnchorPic;
	private TextView mRightAnchorNameTv;
	private ImageView mRightAnchorLevelIv;
	/**
	 * Holds the last value passed to showDialog(), kept even when it is incomplete and nothing is
	 * shown.
	 */
	private LiveWaCoinPk mWaCoinPk;

	public LivePkPreparedDialog(Context context) {
		super(context, R.style.dialog_style);
		init(context);
	}

	public LivePkPreparedDialog(Context context, int theme) {
		super(context, R.style.dialog_style);
		init(context);
	}

	private void init(Context context){
		mContext = context;
		setContentView(R.layout.layer_live_pk_prepared_dialog);
		mLeftAnchotPic = (CircleImageView) findViewById(R.id.iv_anchor_pic_left);
		mRightAnchorPic = (CircleImageView) findViewById(R.id.iv_anchor_pic_right);
		mLeftAnchorNameTv = (TextView) findViewById(R.id.tv_left_anchor_name);
		mRightAnchorNameTv = (TextView) findViewById(R.id.tv_right_anchor_name);
		mLeftAnchorLevelIv = (ImageView) findViewById(R.id.iv_star_level_left);
		mRightAnchorLevelIv = (ImageView) findViewById(R.id.iv_star_level_right);
		setCanceledOnTouchOutside(true);
	}

	public void showDialog(LiveWaCoinPk waCoinPk){
		mWaCoinPk = waCoinPk;
		// Without the PK object or either anchor, the call changes no views and does not show the
		// dialog.
		if (mWaCoinPk != null && mWaCoinPk.curAnchor != null && mWaCoinPk.pkAnchor != null) {
			ImageLoaderUtil.loadImage(mWaCoinPk.curAnchor.picAddress, mLeftAnchotPic);
			mLeftAnchorNameTv.setText(mWaCoinPk.curAnchor.nickName);
			// A star level of zero or below hides the badge; a positive level is mapped to a
			// drawable by LiveUtil.getStarGradeSourceId.
			if (mWaCoinPk.curAnchor.starLevel <= 0) {
				mLeftAnchorLevelIv.setVisibility(View.GONE);
			}else{
				mLeftAnchorLevelIv.setVisibility(View.VISIBLE);
				mLeftAnchorLevelIv.setImageResource(LiveUtil.getStarGradeSourceId(mWaCoinPk.curAnchor.starLevel));
			}

			ImageLoaderUtil.loadImage(mWaCoinPk.pkAnchor.picAddress, mRightAnchorPic);
			mRightAnchorNameTv.setText(mWaCoinPk.pkAnchor.nickName);
			if (mWaCoinPk.pkAnchor.starLevel <= 0) {
				mRightAnchorLevelIv.setVisibility(View.GONE);
			}else{
				mRightAnchorLevelIv.setVisibility(View.VISIBLE);
				mRightAnchorLevelIv.setImageResource(LiveUtil.getStarGradeSourceId(mWaCoinPk.pkAnchor.starLevel));
			}
			// The dialog is not shown for a non-Activity context or a finishing Activity, even
			// when the data is complete.
			if(mContext != null && mContext instanceof Activity){
				if(!((Activity)mContext).isFinishing())
					show();
			}
		}
	}

	/**
	 * Uses the same context guard as showDialog(); for any other context the call does nothing.
	 */
	public void hidDialog(){
		if(mContext != null && mContext instanceof Activity){
			if(!((Activity)mContext).isFinishing())
				dismiss();
		}
	}
}
