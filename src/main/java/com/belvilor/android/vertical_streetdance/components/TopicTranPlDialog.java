/*
 * Dialog with a title, an optional message, an optional list from an AbsListAdapter and an
 * optional single button, assembled through Builder. create inflates dialog_topic_tran_pl with the
 * dialog_force_recomm style and fills the views from what the setters stored. show sets an empty
 * BitmapDrawable window background before displaying.
 */
package com.belvilor.android.vertical_streetdance.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LinearListView;

public class TopicTranPlDialog extends Dialog {

	/**
	 * Both constructors let a touch outside the window cancel the dialog.
	 */
	public TopicTranPlDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
	}

	public TopicTranPlDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void show() {
		// The empty BitmapDrawable replaces the theme's window background, so only the inflated
		// layout's own drawing shows.
		Window dialogWindow = getWindow();
		dialogWindow.setBackgroundDrawable(new BitmapDrawable());
		super.show();
	}

	public static class Builder {
		private Context context;
		private String message;
		private String title;
		private String sigleBtnStr;
		private DialogInterface.OnClickListener singleListener;
		private AbsListAdapter contentAdapter;
		/**
		 * Defaults to true; create passes it to Dialog.setCancelable.
		 */
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The cast assumes an unstyled string resource, since getText returns a CharSequence that
		 * may be a Spanned.
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setViewAdapter(AbsListAdapter adapter) {
			this.contentAdapter = adapter;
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

		public Builder setCancelable(boolean cancel) {
			this.cancelable = cancel;
			return this;
		}

		/**
		 * Set the Dialog button text and a listener to be invoked when button
		 * is clicked.
		 * 
		 * @param text
		 * @param listener
		 * @return this
		 */
		public Builder setSingleButton(String text,
				DialogInterface.OnClickListener listener) {
			this.sigleBtnStr = text;
			this.singleListener = listener;
			return this;
		}

		public TopicTranPlDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final TopicTranPlDialog dialog = new TopicTranPlDialog(context, R.style.dialog_force_recomm);
			dialog.setCancelable(cancelable);
			View layout = inflater.inflate(R.layout.dialog_topic_tran_pl, null);
			TextView titleTv = (TextView) layout.findViewById(R.id.title);
			TextView messageTv = (TextView) layout.findViewById(R.id.message);
			TextView singleBtn = (TextView) layout.findViewById(R.id.tv_single);
			LinearListView contextView = (LinearListView) layout.findViewById(R.id.llv_content);
			// The layout is added and then set as the content view, which leaves it as the
			// dialog's only content.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			titleTv.setText(title);
			
			// The button is visible only when text was given. With text but no listener it shows
			// but does nothing, not even dismiss.
			if (sigleBtnStr != null) {
				singleBtn.setVisibility(View.VISIBLE);
				singleBtn.setText(sigleBtnStr);
				if (singleListener != null) {
					singleBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The listener gets BUTTON_NEUTRAL and runs before the dialog is
							// dismissed.
							singleListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
							dialog.dismiss();
						}
					});
				}
			} else {
				singleBtn.setVisibility(View.GONE);
			}
			// A null message leaves the layout's own text in place.
			if (message != null) {
				messageTv.setText(message);
			}
			if(contentAdapter != null) {
				// Existing children are cleared before the adapter fills the list.
				contextView.removeAllViews();
				contextView.setAdapter(contentAdapter);
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
