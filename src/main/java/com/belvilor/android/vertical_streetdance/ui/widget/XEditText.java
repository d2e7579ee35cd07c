/*
 * Reformats the text after every edit. afterTextChanged strips the separators, cuts the input to
 * mMaxLength, rebuilds the groups from mPattern and writes the result back; mFormatting stops that
 * write-back from being formatted again. After every change it also shows or hides the right
 * marker, which onTouchEvent treats as a clear button.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Edit text that shows its input in groups split by a separator, for example a card number as
 * "6222 0000 1111", and can show a marker at its right end that clears the input when tapped.
 */
public class XEditText extends EditText {
	private String mSeparator = "";
	private int mMaxLength = Integer.MAX_VALUE;
	private int[] mPattern;
	private boolean mMarkerEnable = true;
	private Drawable mRightMarker;
	/**
	 * True only while format writes back its result, so the afterTextChanged that write triggers
	 * does not reformat.
	 */
	private boolean mFormatting;

	public XEditText(Context context) {
		this(context, null);
	}

	public XEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!mFormatting) {
					format(s);
				}
				// Runs for every change, including the write-back, so the marker tracks whether
				// any text is left.
				updateMarker();
			}
		});
	}

	public void setSeparator(String separator) {
		mSeparator = separator == null ? "" : separator;
	}

	/**
	 * Maximum count of input characters, separators not counted.
	 */
	public void setMaxLength(int maxLength) {
		mMaxLength = maxLength;
	}

	/**
	 * Sizes of the groups; input past the last group stays in it.
	 */
	public void setPattern(int[] pattern) {
		mPattern = pattern;
	}

	public void setCustomizeMarkerEnable(boolean enable) {
		mMarkerEnable = enable;
		updateMarker();
	}

	public void setRightMarkerDrawable(Drawable drawable) {
		mRightMarker = drawable;
		if (drawable != null) {
			// Bounds are needed because setCompoundDrawables, unlike its intrinsic-bounds variant,
			// draws a drawable at whatever bounds it already has.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		updateMarker();
	}

	private void format(Editable s) {
		// Example with separator " " and pattern {4, 4, 4}: typing "622200001111" gives "6222 0000
		// 1111", and "62220000111122" gives "6222 0000 111122", since the last group takes the
		// rest. With no pattern, separators are removed and nothing is regrouped.
		String raw = mSeparator.length() > 0 ? s.toString().replace(mSeparator, "") : s.toString();
		if (raw.length() > mMaxLength) {
			raw = raw.substring(0, mMaxLength);
		}
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		for (int g = 0; mPattern != null && g < mPattern.length && pos < raw.length(); g++) {
			int end = g == mPattern.length - 1 ? raw.length() : Math.min(raw.length(), pos + mPattern[g]);
			if (sb.length() > 0) {
				sb.append(mSeparator);
			}
			sb.append(raw, pos, end);
			pos = end;
		}
		sb.append(raw, pos, raw.length());
		// Writing back only when the text differs leaves the cursor where the user put it on edits
		// that change nothing.
		if (!sb.toString().equals(s.toString())) {
			mFormatting = true;
			s.replace(0, s.length(), sb);
			mFormatting = false;
			// After a rewrite the cursor goes to the end.
			setSelection(s.length());
		}
	}

	private void updateMarker() {
		Drawable right = mMarkerEnable && mRightMarker != null && length() > 0 ? mRightMarker : null;
		Drawable[] ds = getCompoundDrawables();
		setCompoundDrawables(ds[0], ds[1], right, ds[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		if (right != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
