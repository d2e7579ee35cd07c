/*
 * Plain holder for a title and its top and bottom margins, with no Gson annotations.
 */
package com.belvilor.android.vertical_streetdance.content;

public class CardTitle {
	public String title;
	public int marginBottom;
	public int marginTop;
}
