/*
 * Builds and shows a styled two-button dialog. Callers set text, an optional custom view, cancel
 * behaviour and button listeners on CustomDialog.Builder, then call create(). create() inflates
 * the dialog layout, fills it from the builder's fields and wires each button so that a click runs
 * its listener and then dismisses the dialog. show() on the dialog does nothing while the dialog
 * is already visible.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		// Both constructors make a touch outside the window cancel the dialog; create() then
		// replaces this with the builder's own setting.
		setCanceledOnTouchOutside(true);
	}

	public CustomDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void show() {
		// Repeated calls while the dialog is visible do nothing. Before display, the window
		// background is swapped for a BitmapDrawable that holds no bitmap, so the default dialog
		// frame is not drawn behind the inflated layout.
		if(!isShowing()){
			getWindow().setBackgroundDrawable(new BitmapDrawable());
			super.show();
		}
	}
	
	/**
	 * Collects settings in fields and applies them only in create(); every setter returns this for
	 * chaining. The int overloads resolve string resources through the constructor's context at
	 * the moment the setter is called.
	 */
	public static class Builder {
		private Context context;
		private String message;
		private String title;
		private String leftButtonText;
		private String rightButtonText;
		/**
		 * Both default to true, so without the setters the dialog closes on back and on an outside
		 * touch.
		 */
		private boolean cancelable = true;
		private boolean cancelOnTouch = true;
		private OnClickListener leftBtnClickListener;
		private OnClickListener rightBtnClickListener;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}
		
		public Builder setView(View view){
			this.contentView = view;
			return this;
		}
		
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean cancel) {
			this.cancelOnTouch = cancel;
			return this;
		}

		public Builder setLeftButton(int leftButtonText,
				OnClickListener listener) {
			this.leftButtonText = (String) context.getText(leftButtonText);
			this.leftBtnClickListener = listener;
			return this;
		}

		public Builder setLeftButton(String leftButtonText,
               OnClickListener listener) {
			this.leftButtonText = leftButtonText;
			this.leftBtnClickListener = listener;
			return this;
		}

		public Builder setRightButton(int rightButtonText,
				OnClickListener listener) {
			this.rightButtonText = (String) context.getText(rightButtonText);
			this.rightBtnClickListener = listener;
			return this;
		}

		public Builder setRightButton(String rightButtonText,
                OnClickListener listener) {
			this.rightButtonText = rightButtonText;
			this.rightBtnClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog dialog = new CustomDialog(context, R.style.dialog_force_recomm);

			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(cancelOnTouch);

			View layout = inflater.inflate(R.layout.dialog_custom, null);

			TextView titleTv = (TextView) layout.findViewById(R.id.title);
			TextView messageTv = (TextView) layout.findViewById(R.id.message);
			TextView leftBtn = (TextView) layout.findViewById(R.id.btn_left);
			TextView rightBtn = (TextView) layout.findViewById(R.id.btn_right);
			LinearLayout contextView = (LinearLayout)layout.findViewById(R.id.content);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			titleTv.setText(title);

			// Both buttons are always made visible. With a listener, the left button shows
			// leftButtonText and reports BUTTON_NEUTRAL. Without one, any text passed to
			// setLeftButton is ignored, the cancel string resource is shown and a click only
			// dismisses.
			if (leftBtnClickListener != null) {
				leftBtn.setVisibility(View.VISIBLE);
				leftBtn.setText(leftButtonText);
				if (leftBtnClickListener != null) {
					leftBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The listener runs before dismiss, so it gets the dialog as its
							// DialogInterface while the dialog is still open.
							leftBtnClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
							dialog.dismiss();
						}
					});
				}
			} else {
				leftBtn.setVisibility(View.VISIBLE);
				leftBtn.setText(R.string.app_cancel);
				leftBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}

			// Mirrors the left button: it reports BUTTON_POSITIVE when a listener is set,
			// otherwise it shows the confirm string resource and a click only dismisses.
			if (rightBtnClickListener != null) {
				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setText(rightButtonText);
				if (rightBtnClickListener != null) {
					rightBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							rightBtnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							dialog.dismiss();
						}
					});
				}
			} else {
				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setText(R.string.app_sure);
				rightBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
			
			// A message takes precedence, so when both a message and a view were set, the view is
			// never added. Only with no message does the custom view replace every child of the
			// content container and fill it in both directions.
			if (message != null) {
				messageTv.setText(message);
			} else {
				if (contentView != null) { 
					contextView.removeAllViews();
					contextView.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
				}
            }

			// The layout, already filled in, becomes the dialog's content; the caller still has to
			// show the returned dialog.
			dialog.setContentView(layout);
			return dialog;
		}

	}

}
