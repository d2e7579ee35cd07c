/*
 * Holds the per-glyph text settings read by the renderer. Only the size is set, by the
 * constructor, so the other fields keep their defaults: white colour, no stroke colour, stroke
 * width 0, and all flags false.
 */
package com.belvilor.android.vertical_streetdance.waqushow.util;

import com.badlogic.gdx.graphics.Color;

/**
 * Text settings handed to FreeListener.getFontPixmap for each glyph; a null stroke colour means no
 * outline.
 */
public class FreePaint {

	private int textSize;
	private Color color = Color.WHITE;
	private Color strokeColor;
	private int strokeWidth;
	private boolean underlineText;
	private boolean strikeThruText;
	private boolean fakeBoldText;

	public FreePaint(int textSize) {
		this.textSize = textSize;
	}

	public int getTextSize() {
		return textSize;
	}

	public Color getColor() {
		return color;
	}

	public Color getStrokeColor() {
		return strokeColor;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public boolean getUnderlineText() {
		return underlineText;
	}

	public boolean getStrikeThruText() {
		return strikeThruText;
	}

	public boolean getFakeBoldText() {
		return fakeBoldText;
	}
}
