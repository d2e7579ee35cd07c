/*
 * Turns timestamps into display strings relative to now, using the device's default calendar and
 * time zone. The chat and list formats compare each time against local midnight today and the day
 * before it.
 */
package com.belvilor.android.vertical_streetdance.utils;

import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.Calendar;

/**
 * 列表、聊天中的时间显示
 */
public class DateHelper {

	/**
	 * 毫秒时间戳（字符串）距今的时间：刚刚、N分钟前、N小时前、昨天、N天前，30 天以上为 "yyyy-MM-dd"；不是数字时返回空串
	 */
	public static String transTimeToString(String time) {
		long millis;
		try {
			millis = Long.parseLong(time);
		} catch (NumberFormatException e) {
			return "";
		}
		// A future time gives a negative diff and falls into the first branch.
		long diff = System.currentTimeMillis() - millis;
		if (diff < DateUtil.MINUTE) {
			return "刚刚";
		} else if (diff < DateUtil.HOUR) {
			// Integer division drops partial units, so the count is always rounded down.
			return diff / DateUtil.MINUTE + "分钟前";
		} else if (diff < DateUtil.DAY) {
			return diff / DateUtil.HOUR + "小时前";
		} else if (diff < 2 * DateUtil.DAY) {
			return "昨天";
		} else if (diff < 30 * DateUtil.DAY) {
			return diff / DateUtil.DAY + "天前";
		}
		return DateUtil.formatDate(millis, DateUtil.YMD);
	}

	/** 聊天消息时间（秒）：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM月dd日 HH:mm"，更早 "yyyy-MM-dd HH:mm" */
	public static String getChatTimeStr(long seconds) {
		// Input is in seconds. Yesterday is the span of one DateUtil.DAY before today's midnight.
		long millis = seconds * 1000;
		if (millis >= getTodayZero()) {
			return DateUtil.formatDate(millis, DateUtil.HHMM);
		} else if (millis >= getTodayZero() - DateUtil.DAY) {
			return "昨天 " + DateUtil.formatDate(millis, DateUtil.HHMM);
		}
		return DateUtil.formatDate(millis, isThisYear(millis) ? DateUtil.MD_HM : DateUtil.YMD_HM);
	}

	/** 会话列表时间（秒）：今天 "HH:mm"，昨天 "昨天"，今年 "MM-dd"，更早 "yyyy-MM-dd" */
	public static String getTimeStr(long seconds) {
		long millis = seconds * 1000;
		if (millis >= getTodayZero()) {
			return DateUtil.formatDate(millis, DateUtil.HHMM);
		} else if (millis >= getTodayZero() - DateUtil.DAY) {
			return "昨天";
		}
		return DateUtil.formatDate(millis, isThisYear(millis) ? "MM-dd" : DateUtil.YMD);
	}

	/** 蛙龄：注册（毫秒时间戳字符串）至今，不满一年为 "N天"（至少 1 天），否则为 "N年" */
	public static String getWaAgedTimeStr(String registerTime) {
		long millis;
		try {
			millis = Long.parseLong(registerTime);
		} catch (NumberFormatException e) {
			return "";
		}
		// Example: registered 400.5 days ago gives 400 + 1 = 401 days, shown as 1年. A future time
		// clamps to 0 and shows 1天.
		long days = Math.max((System.currentTimeMillis() - millis) / DateUtil.DAY, 0) + 1;
		return days < 365 ? days + "天" : days / 365 + "年";
	}

	/** 今天 0 点的毫秒时间 */
	public static long getTodayZero() {
		return getTodayZeroCalendar().getTimeInMillis();
	}

	/** 本周一 0 点的毫秒时间 */
	public static long getTimesWeekMorning() {
		Calendar cal = getTodayZeroCalendar();
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d + 5) % 7 is the number of days since
		// Monday. Monday (2) gives 0 and Sunday (1) gives 6, so Sunday belongs to the week that
		// began six days earlier.
		cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		return cal.getTimeInMillis();
	}

	/** 秒数显示为时长，如 65 为 "01:05" */
	public static String generateTime(int seconds) {
		// Widened to long before multiplying, so large second counts don't overflow int.
		return StringUtil.generateTime(seconds * 1000L);
	}

	public static String formatCreateTime(long time, String format) {
		return DateUtil.formatDate(time, format);
	}

	private static Calendar getTodayZeroCalendar() {
		// A fresh Calendar on each call, so callers may change the one they get.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private static boolean isThisYear(long millis) {
		Calendar cal = Calendar.getInstance();
		// The current year is read before the calendar is moved to millis.
		int year = cal.get(Calendar.YEAR);
		cal.setTimeInMillis(millis);
		return cal.get(Calendar.YEAR) == year;
	}
}
