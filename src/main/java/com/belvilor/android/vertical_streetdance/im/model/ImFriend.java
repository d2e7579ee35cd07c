/*
 * Gson-exposed friend record whose index letter is derived lazily from pinyin and kept in an
 * unexposed field.
 */
package com.belvilor.android.vertical_streetdance.im.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;

public class ImFriend implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String uid;

	@Expose
	public String nickName;

	@Expose
	public String picAddress;

	@Expose
	public String pinyin;
	
	private String firstLetter;

	/**
	 * Lowercases the first pinyin character and keeps it only if it is a to z; anything else,
	 * including a digit or empty pinyin, becomes #. Example: Zhang gives z, 1abc gives #.
	 */
	public String getFirstLetter() {
		if (StringUtil.isNotNull(firstLetter)) {
			return firstLetter;
		}
		// an empty pinyin falls through to "#"
		String fl = (pinyin == null || pinyin.isEmpty()) ? "" : pinyin.substring(0, 1).toLowerCase();
		if (fl.matches("[a-z]")) {
			firstLetter = fl;
		} else {
			firstLetter = "#";
		}
		return firstLetter;
	}
	
}
