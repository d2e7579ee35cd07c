/*
 * Wraps a PopupWindow holding one TextView. The Builder collects the anchor, style and text, and
 * show() creates and displays the popup at once, so every Tooltip is on screen from construction
 * until dismiss().
 */
package com.belvilor.android.vertical_streetdance.ui.widget.tooltip;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Text bubble shown under an anchor view, styled by a style resource (background, text colour,
 * text size, padding). A tap outside closes it.
 */
public class Tooltip {
	private final PopupWindow mPopupWindow;

	private Tooltip(Builder builder) {
		// The style resource is passed as defStyleRes, so its attributes style the text.
		TextView textView = new TextView(builder.mAnchor.getContext(), null, 0, builder.mStyleRes);
		textView.setText(builder.mText);
		mPopupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A transparent background is set so that the outside-touch setting can close the popup.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAsDropDown(builder.mAnchor);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	public static class Builder {
		private final View mAnchor;
		private final int mStyleRes;
		/**
		 * Optional; if it is left null, the bubble shows no text.
		 */
		private CharSequence mText;

		public Builder(View anchor, int styleRes) {
			mAnchor = anchor;
			mStyleRes = styleRes;
		}

		public Builder setText(CharSequence text) {
			mText = text;
			return this;
		}

		public Tooltip show() {
			return new Tooltip(this);
		}
	}
}
