package com.belvilor.android.vertical_streetdance.dlna.util;

import java.util.Locale;

/**
 * Converts between seconds and the UPnP "H+:MM:SS" time strings.
 */
public class DlnaUtils {

	/**
	 * 3725 gives "01:02:05".
	 */
	public static String secToTime(long time) {
		return String.format(Locale.US, "%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60);
	}

	/**
	 * "01:02:05" (or "1:02:05.000") gives 3725; null, "NOT_IMPLEMENTED" or any other unreadable
	 * value gives 0.
	 */
	public static int getRealTime(String time) {
		if (time == null) {
			return 0;
		}
		String[] parts = time.split(":");
		if (parts.length != 3) {
			return 0;
		}
		try {
			return Integer.parseInt(parts[0].trim()) * 3600 + Integer.parseInt(parts[1]) * 60
					+ (int) Float.parseFloat(parts[2]);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
