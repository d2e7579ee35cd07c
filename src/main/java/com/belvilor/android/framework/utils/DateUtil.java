/*
 * Formats epoch milliseconds or Date values as strings using the pattern constants below, parses
 * strings back into Date, and makes small comparisons against the current clock. Each method
 * builds its own SimpleDateFormat in the default locale and time zone, so no formatter is shared
 * between calls. A caught ParseException makes the method answer null or false instead of
 * throwing.
 */
package com.belvilor.android.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @Description 日期时间相关函数
 * 
 */
public class DateUtil {

	/**时间单位：秒（毫秒数）*/
	public static final int SECOND = 1000;
	/**时间单位：分钟*/
	public static final int MINUTE = 60 * SECOND;
	/**时间单位：半小时*/
	public static final int HALF_HOUR = 30 * MINUTE;
	/**时间单位：小时*/
	public static final int HOUR = 2 * HALF_HOUR;
	/**时间单位：天*/
	public static final long DAY = 24 * HOUR;
	/**时间单位：周*/
	public static final long WEEK = 7 * DAY;
	/**日期格式: HH:mm*/
	public static final String HHMM = "HH:mm";
	/**日期格式:yyyy-MM-dd  	 	 */
	public static final String YMD = "yyyy-MM-dd";
	/**日期格式:yyyy-MM-dd HH:mm*/
	public static final String YMD_HM = "yyyy-MM-dd HH:mm";
	/**日期格式:yyyy-MM-dd HH:mm:ss*/
	public static final String YMD_HMS = "yyyy-MM-dd HH:mm:ss";
	/**日期格式:  MM月dd日 HH:mm*/
	public static final String MD_HM = "MM月dd日 HH:mm";

	/**
	 * 格式化指定日期为指定形式的日期格式
	 * @param time
	 * @param format
	 * @return
	 */
	public static String formatDate(long time, String format) {
		// DateFormat.format takes the boxed long as a Number and reads it as milliseconds since
		// the epoch.
		SimpleDateFormat dateformat = new SimpleDateFormat(format);
		return dateformat.format(time);
	}

	/**
	 * 格式化指定日期为指定形式的日期格式
	 * @param date
	 * @param format
	 * @return
	 */
	public static String formatDate(Date date, String format) {
		// A null Date gives an empty string rather than an exception.
		return date == null ? "" : formatDate(date.getTime(), format);
	}

	/**
	 * 格式化指定日期为“yyyy-MM-dd HH:mm:ss”格式
	 * @param time
	 * @return
	 */
	public static String formatDate(long time) {
		return formatDate(time, YMD_HMS);
	}

	/**
	 * 格式化指定日期为“yyyy-MM-dd HH:mm:ss”格式
	 * @param date
	 * @return
	 */
	public static String formatDate(Date date){
		return date == null ? "" : formatDate(date.getTime());
	}

	/**
	 * 获取当前时间, 格式为：yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String getToday() {
		return formatDate(System.currentTimeMillis(), YMD_HMS);
	}

	/**
	 * 获取当前时间与指定的时间差是否大于指定间隔
	 * @param now
	 * @param time
	 * @param period
	 * @return
	 */
	public static boolean longInterval(long now, long time,long period){
		// The gap must be strictly greater: now 10000, time 4000 and period 5000 give 6000 > 5000,
		// so true, while a gap of exactly 5000 gives false.
		return now-time > period;
	}

	public static String getYearConcatDay(){
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int day = cal.get(Calendar.DAY_OF_YEAR);
		// The day of year is not zero-padded, so day 5 and day 50 of the same year give strings of
		// different length.
		return String.valueOf(year) + String.valueOf(day);
	}

	public static Date parseDate(String time, String dateFormat){
		Date date = null;
		if (time == null||time.length()==0) {
			return date;
		}
		SimpleDateFormat format = new SimpleDateFormat(dateFormat);
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * starttime is read as yyyy-MM-dd at local midnight, while endtime must be epoch milliseconds
	 * in decimal digits; the result is true only when that midnight is strictly later than
	 * endtime.
	 */
	public static boolean dateCompare(String starttime,String endtime){
		boolean b = false;
		SimpleDateFormat formatter = new SimpleDateFormat(YMD);
		try {
			java.util.Date dt1 = formatter.parse(starttime);
			long diff = (dt1.getTime() - Long.parseLong(endtime)) ;
			if (diff > 0) {
				b = true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return b;
	}

	public static boolean afterNow(String timing){
		Date timingDate = null;
		Date now = new Date();
		try {
			timingDate = new SimpleDateFormat(YMD_HMS).parse(timing);
		} catch (ParseException e) {
			LogUtil.e(e);
		}
		// True only when the parsed time is strictly earlier than the current time; unparseable
		// text leaves timingDate null and gives false.
		return timingDate != null && timingDate.getTime() < now.getTime();
	}

	/**
	 * 是否隔天
	 * @return
	 */
	public static boolean afterOneDay(int time) {
		// Only the day-of-year number is compared, so a stored value with the same day number from
		// another year counts as the same day.
		int cur = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		return cur != time;
	}
	
	public static String getDayLeftTime(long diff){
		String hsm = "00:00:00:00";
		try{
			// Example: diff 90061000 ms gives 90061 s, so seconds 1, minutes 1501 % 60 = 1, hours
			// 25 % 24 = 1 and days 1, formatted as 01:01:01:01.
			long ss = diff / 1000;
			String sss = ss % 60 < 10 ? "0" + (ss % 60) : (ss % 60) + "";
			String mm =  (ss / 60) % 60 < 10 ? "0" + (ss / 60) % 60 : ((ss / 60) % 60) + "";
			String hh =  (ss / 3600) % 24 < 10 ? "0" + (ss / 3600) % 24 : ((ss / 3600) % 24) + "";;
			long day = (ss / 3600) / 24;
			// Days above 99 are clamped to 99 so the day field stays two characters wide.
			String days =  day < 10 ? "0" + day : (day > 99 ? "99" : day + "");
			hsm = days +":" + hh + ":" + mm+":"+sss;
		}catch(Exception e){}
		return hsm;
	}
	
}
