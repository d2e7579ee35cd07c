/*
 * Holds one full-screen dialog per instance, built on the first showDialog call and reused after
 * that. Each call swaps in the new bitmap and shows the dialog if it is hidden.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.belvilor.android.framework.analytics.Analytics;

/**
 * Shows the original picture of an image message full screen on black; a tap closes it.
 */
public class OrgPicShowView {

	private Context mContext;
	private Dialog mDialog;
	private ImageView mImageView;

	public OrgPicShowView(Context context) {
		mContext = context;
	}

	public void showDialog(Bitmap bitmap, String refer) {
		if (mDialog == null) {
			mDialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mImageView = new ImageView(mContext);
			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mImageView.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismiss only hides the dialog, so the next showDialog reuses it.
					mDialog.dismiss();
				}
			});
			mDialog.setContentView(mImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mImageView.setImageBitmap(bitmap);
		// The analytics event carrying the given refer is sent only when the dialog actually
		// opens; calling again while it is showing just replaces the picture.
		if (!mDialog.isShowing()) {
			mDialog.show();
			Analytics.getInstance().event("btncli", "refer:" + refer, "type:org_pic");
		}
	}
}
