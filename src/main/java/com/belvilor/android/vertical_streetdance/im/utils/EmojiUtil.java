/*
 * Keeps the emoji table in three forms: a name-to-character map built once in the constructor, the
 * picker pages built by initData, and a cache of rendered bitmaps filled on first use. addEmoji
 * and getSpannableString both keep the bracketed name as the text and lay an ImageSpan over it.
 * Copying or sending the text therefore still yields the names. Each picture is made by drawing
 * the emoji character into a square bitmap, not by loading a resource.
 */
package com.belvilor.android.vertical_streetdance.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.belvilor.android.framework.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat emojis. A message carries an emoji as its name in brackets, e.g. "[微笑]"; on screen the
 * name is shown as the emoji's picture, drawn from the emoji character.
 */
public class EmojiUtil {

	/**
	 * This marker is the last entry of every picker page. It is not a key in the emoji map, so
	 * getEmojiChar and addEmoji return null for it.
	 */
	public static final String EMOJI_DELETE_NAME = "EMOJI_DELETE_NAME";
	/** Emojis on one page of the picker; the page's last cell is the delete key. */
	private static final int PAGE_SIZE = 20;
	/**
	 * Each row pairs the bracketed name used in message text with the character drawn for it. The
	 * row order is the order in the picker.
	 */
	private static final String[][] EMOJIS = {
			{"[微笑]", "\uD83D\uDE0A"}, {"[大笑]", "\uD83D\uDE04"}, {"[笑哭]", "\uD83D\uDE02"}, {"[调皮]", "\uD83D\uDE1C"},
			{"[眨眼]", "\uD83D\uDE09"}, {"[色]", "\uD83D\uDE0D"}, {"[亲亲]", "\uD83D\uDE18"}, {"[酷]", "\uD83D\uDE0E"},
			{"[得意]", "\uD83D\uDE0F"}, {"[思考]", "\uD83E\uDD14"}, {"[惊讶]", "\uD83D\uDE2E"}, {"[流汗]", "\uD83D\uDE13"},
			{"[难过]", "\uD83D\uDE1E"}, {"[大哭]", "\uD83D\uDE2D"}, {"[生气]", "\uD83D\uDE20"}, {"[发怒]", "\uD83D\uDE21"},
			{"[委屈]", "\uD83D\uDE22"}, {"[晕]", "\uD83D\uDE35"}, {"[睡觉]", "\uD83D\uDE34"}, {"[口罩]", "\uD83D\uDE37"},
			{"[天使]", "\uD83D\uDE07"}, {"[恶魔]", "\uD83D\uDE08"}, {"[鬼脸]", "\uD83D\uDC7B"}, {"[骷髅]", "\uD83D\uDC80"},
			{"[强]", "\uD83D\uDC4D"}, {"[弱]", "\uD83D\uDC4E"}, {"[鼓掌]", "\uD83D\uDC4F"}, {"[抱拳]", "\uD83D\uDE4F"},
			{"[OK]", "\uD83D\uDC4C"}, {"[胜利]", "\u270C"}, {"[拳头]", "\uD83D\uDC4A"}, {"[爱心]", "\u2764"},
			{"[心碎]", "\uD83D\uDC94"}, {"[玫瑰]", "\uD83C\uDF39"}, {"[礼物]", "\uD83C\uDF81"}, {"[蛋糕]", "\uD83C\uDF82"},
			{"[太阳]", "\u2600"}, {"[月亮]", "\uD83C\uDF19"}, {"[星星]", "\u2B50"}, {"[火]", "\uD83D\uDD25"}};
	/**
	 * Matches a bracket pair holding at least one character and no bracket inside, such as "[微笑]".
	 * A match that is not a known name stays plain text.
	 */
	private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static EmojiUtil sInstance;

	/** The picker's pages: emoji names, each page ending with EMOJI_DELETE_NAME. */
	public List<List<String>> mEmojiPageList = new ArrayList<List<String>>();
	private Map<String, String> mEmojiChars = new HashMap<String, String>();
	/**
	 * The cache is never cleared, so each name is drawn only once, at the pixel size computed for
	 * the first context that asked for it.
	 */
	private Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();

	private EmojiUtil() {
		for (String[] emoji : EMOJIS) {
			mEmojiChars.put(emoji[0], emoji[1]);
		}
	}

	public static synchronized EmojiUtil getInstace() {
		if (sInstance == null) {
			sInstance = new EmojiUtil();
		}
		return sInstance;
	}

	public void initData() {
		mEmojiPageList.clear();
		// With the 40 emojis and PAGE_SIZE 20, the pages cover entries 0–19 and 20–39. Each page
		// also gets the delete marker, so each holds 21 entries.
		for (int start = 0; start < EMOJIS.length; start += PAGE_SIZE) {
			List<String> page = new ArrayList<String>();
			// The min caps the last page when the count is not a multiple of PAGE_SIZE; for
			// example, 45 emojis would give a final page of 5 plus the marker.
			for (int i = start; i < Math.min(EMOJIS.length, start + PAGE_SIZE); i++) {
				page.add(EMOJIS[i][0]);
			}
			page.add(EMOJI_DELETE_NAME);
			mEmojiPageList.add(page);
		}
	}

	/**
	 * The character of an emoji name, or null for an unknown name.
	 */
	public String getEmojiChar(String name) {
		return mEmojiChars.get(name);
	}

	/**
	 * The emoji name shown as its picture, to append to an input; null for an unknown name.
	 */
	public SpannableString addEmoji(Context context, String name) {
		if (!mEmojiChars.containsKey(name)) {
			return null;
		}
		SpannableString spannable = new SpannableString(name);
		// EXCLUSIVE_EXCLUSIVE keeps text typed right next to the emoji out of the span.
		spannable.setSpan(getImageSpan(context, name), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * The text with every known emoji name shown as its picture.
	 */
	public SpannableString getSpannableString(Context context, String text) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Matcher matcher = EMOJI_PATTERN.matcher(spannable);
		// find() resumes after each match. Because the pattern excludes inner brackets, "[[微笑]"
		// yields "[微笑]" starting at index 1.
		while (matcher.find()) {
			if (mEmojiChars.containsKey(matcher.group())) {
				spannable.setSpan(getImageSpan(context, matcher.group()), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	private ImageSpan getImageSpan(Context context, String name) {
		Bitmap bitmap = mBitmaps.get(name);
		if (bitmap == null) {
			// The square is 20dp converted to pixels, and the text is 85% of that so the glyph
			// fits inside.
			int size = ScreenUtil.dip2px(context, 20);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(size * 0.85f);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = paint.getFontMetrics();
			bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			// Align.CENTER centres the glyph horizontally. Vertically, the baseline sits half of
			// ascent plus descent (ascent is negative) below the centre, so the glyph's middle
			// lands on the bitmap's middle.
			new Canvas(bitmap).drawText(mEmojiChars.get(name), size / 2f, size / 2f - (fm.ascent + fm.descent) / 2, paint);
			mBitmaps.put(name, bitmap);
		}
		// Every call builds a new drawable and span around the shared cached bitmap. Reusing one
		// span object within a Spannable would move it, so each occurrence needs its own.
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}
}
