/*
 * Shows a confirm/cancel tip dialog whose two buttons take click handlers from the caller, and
 * which closes when the user touches outside it. Showing and hiding only happen when the context
 * is an Activity that is not finishing.
 */
package com.belvilor.android.vertical_streetdance.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;

public class CreateSnapTipDialog extends Dialog {

	/**
	 * Kept as a plain Context, so showDialog and hideDialog must check for an Activity before
	 * casting.
	 */
	private Context mContext;

	private TextView mSureBtn;
	private TextView mCancelBtn;

	public CreateSnapTipDialog(@NonNull Context context) {
		super(context, R.style.dialog_style);
		init(context);
	}

	public CreateSnapTipDialog(@NonNull Context context,
			@StyleRes int themeResId) {
		super(context, themeResId);
		init(context);
	}

	protected CreateSnapTipDialog(@NonNull Context context,
			boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		setContentView(R.layout.include_create_snap_dialog);
		mSureBtn = (TextView) findViewById(R.id.btn_sure);
		mCancelBtn = (TextView) findViewById(R.id.btn_cancel);
		// In the platform Dialog, passing true here also turns cancelable on, so a false given to
		// the protected constructor does not survive.
		setCanceledOnTouchOutside(true);
	}

	public void setPositiveListener(View.OnClickListener listener) {
		// A null listener leaves any earlier handler in place. No dismiss is added here, so the
		// handler must call hideDialog to close the dialog.
		if (listener != null) {
			mSureBtn.setOnClickListener(listener);
		}
	}

	public void setCancelListener(View.OnClickListener listener) {
		if (listener != null) {
			mCancelBtn.setOnClickListener(listener);
		}
	}

	public void showDialog() {
		// A non-Activity context means the dialog is never shown.
		if (mContext != null && mContext instanceof Activity
				&& !((Activity) mContext).isFinishing()) {
			show();
		}
	}

	public void hideDialog() {
		// There is no isShowing check; Dialog.dismiss on a dialog that is not showing does
		// nothing.
		if (mContext != null && mContext instanceof Activity
				&& !((Activity) mContext).isFinishing()) {
			dismiss();
		}
	}
}
