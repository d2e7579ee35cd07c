/*
 * Callback contract for rendering a text string with paint settings into a pixmap.
 */
package com.belvilor.android.vertical_streetdance.waqushow.util;

import com.badlogic.gdx.graphics.Pixmap;

public interface FreeListener {
	
	public Pixmap getFontPixmap(String text, FreePaint paint);

}
