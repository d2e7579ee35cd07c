/*
 * Keeps two lower-cased word lists and uses them to check and mask text. initSensitiveWords
 * fetches the lists once; hasSensitiveWord, hasIllegalNickname and replaceSensitiveWord then query
 * them. A fetch never edits a list in place: it swaps in a fresh one, and the fields are volatile,
 * so a check on another thread sees either the whole old list or the whole new one.
 * clearSensitiveWord swaps both lists back to empty, and every check then passes again until
 * another fetch succeeds.
 */
package com.belvilor.android.vertical_streetdance.im.manager;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The forbidden words, fetched from the server at start-up as {"words": [...], "nicknames": [...]}:
 * "words" may not appear in any text the user posts, "nicknames" (names such as those of staff)
 * may not be used in a name or a post either. Matching ignores case. Until the list has arrived
 * nothing is forbidden.
 */
public class SensitiveWordManager {

	private static SensitiveWordManager sInstance;
	private volatile List<String> mWords = new ArrayList<String>();
	private volatile List<String> mNicknames = new ArrayList<String>();

	/**
	 * Creates the one shared instance lazily; it is synchronized so that two first callers cannot
	 * each create one.
	 */
	public static synchronized SensitiveWordManager getInstance() {
		if (sInstance == null) {
			sInstance = new SensitiveWordManager();
		}
		return sInstance;
	}

	/**
	 * Starts the request and returns at once, so the lists change only later, in onSuccess. An
	 * auth failure or a network error leaves the current lists in place.
	 */
	public void initSensitiveWords() {
		new StringRequestWrapper() {
			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().FORBIDEN_WORD;
			}

			@Override
			protected void onSuccess(String response) {
				try {
					// If the response is not a JSON object, this constructor throws and both lists
					// keep their previous values.
					JSONObject json = new JSONObject(response);
					// A missing key gives null from optJSONArray, and toList turns that into an
					// empty list, so that category then forbids nothing.
					mWords = toList(json.optJSONArray("words"));
					mNicknames = toList(json.optJSONArray("nicknames"));
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}

			@Override
			protected void onAuthFailure(int errorCode) {
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
			}
		}.start();
	}

	private static List<String> toList(JSONArray array) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			// Words are normalised once here, so contains() only has to lower-case the text.
			// Entries that are blank after trimming are dropped.
			String word = array.optString(i).trim().toLowerCase(Locale.ROOT);
			if (word.length() > 0) {
				list.add(word);
			}
		}
		return list;
	}

	public void clearSensitiveWord() {
		mWords = new ArrayList<String>();
		mNicknames = new ArrayList<String>();
	}

	public boolean hasSensitiveWord(String text) {
		return contains(mWords, text);
	}

	public boolean hasIllegalNickname(String text) {
		return contains(mNicknames, text);
	}

	/**
	 * This is a substring match, not a whole-word one: with the word "ab", the text "xaby" is
	 * caught. Text that StringUtil.isNull rejects is never flagged.
	 */
	private static boolean contains(List<String> words, String text) {
		if (StringUtil.isNull(text)) {
			return false;
		}
		String lower = text.toLowerCase(Locale.ROOT);
		for (String word : words) {
			if (lower.contains(word)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The text with each forbidden word starred out, e.g. "abc" with the word "b" gives "a*c".
	 */
	public String replaceSensitiveWord(String text) {
		if (StringUtil.isNull(text)) {
			return text;
		}
		StringBuilder result = new StringBuilder(text);
		String lower = text.toLowerCase(Locale.ROOT);
		for (String word : mWords) {
			// Positions are found in the lower-cased copy but written into the original-case
			// builder. Each search resumes after the previous hit, so "aaa" with the word "aa"
			// gives "**a". Because every word searches the unmodified copy, different words may
			// overlap: "abc" with "ab" and "bc" gives "***".
			for (int i = lower.indexOf(word); i >= 0; i = lower.indexOf(word, i + word.length())) {
				for (int j = i; j < i + word.length(); j++) {
					result.setCharAt(j, '*');
				}
			}
		}
		return result.toString();
	}
}
