/*
 * Reports device traits and keeps a persistent device identifier. getMacAddress tries, in order,
 * the cached "mac" preference, the "sid" file beside the session root path, the telephony device
 * id, the Wi-Fi MAC with separators removed, and finally a random number with a "wq" prefix. It
 * then writes the chosen value to both the preference and the file. isValid screens every
 * candidate except the random one: it rejects blacklisted entries and anything that is not ASCII
 * letters and digits. getDeviceId and getImsi cache their telephony values in their own preference
 * keys.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Random;

/**
 * 设备工具类
 */
public class DeviceUtil {

	/**
	 * Fixed once, when the class loads, for the life of the process.
	 */
	static final boolean hasNavBar;
	
	static{
		// 这几款机型不认为有导航栏
		HashSet<String> devicesWithoutNavBar = new HashSet<String>();
		devicesWithoutNavBar.add("HTC One V");
		devicesWithoutNavBar.add("HTC One S");
		devicesWithoutNavBar.add("HTC One X");
		devicesWithoutNavBar.add("HTC One XL");
		// Build.MODEL must match a listed model exactly, including case, to be excluded.
		hasNavBar = CommonUtil.hasICS() && !devicesWithoutNavBar.contains(Build.MODEL);
	}
	
	public static boolean hasNavBar(){
		return hasNavBar;
	}

	/**
	 * 是否是手机
	 */
	public static boolean isPhone() {
		boolean isPhone = false;
		try {
			TelephonyManager tm = (TelephonyManager) Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a missing telephony service, is logged and leaves the answer
			// false.
			isPhone = !(TelephonyManager.PHONE_TYPE_NONE == tm.getPhoneType());
		} catch (Exception e) {
			LogUtil.e(e);
		}

		return isPhone;
	}

	/**
	 * 判断是否为非手机设备且带组合栏
	 */
	public static boolean hasCombBar() {
		// True only for devices without telephony running API levels HONEYCOMB through JELLY_BEAN,
		// both inclusive.
		return !isPhone() && Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB&&Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN;
	}
	/**
	 * 获取设备号
	 * 
	 * @return
	 */
	public static String getDeviceId() {
		String deviceId = PrefsUtil.getCommonStringPrefs("deviceId", "");
		// The cached value is checked again on every call, so an id added to the blacklist later
		// makes the code query telephony once more.
		if (!isValid(deviceId)) {
			try {
				TelephonyManager tm = (TelephonyManager) Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = tm.getDeviceId();
				if (isValid(deviceId)) {
					PrefsUtil.saveCommonStringPrefs("deviceId", deviceId);
				} else {
					// An invalid telephony id is not cached, so the next call queries again.
					deviceId = "";
				}
			} catch (Exception e) {
				LogUtil.e(e);
				deviceId = "";
			}
		}
		return deviceId;
	}

	public static String getImsi() {
		String imsi = PrefsUtil.getCommonStringPrefs("imsi", "");
		// Only StringUtil.isNull is checked here, so the blacklist and the character check of
		// isValid do not apply to the IMSI.
		if (StringUtil.isNull(imsi)) {
			try {
				TelephonyManager tm = (TelephonyManager) Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
				imsi = tm.getSubscriberId();
				if(!StringUtil.isNull(imsi)) {
					PrefsUtil.saveCommonStringPrefs("imsi", imsi);
				}
			} catch (Exception e) {
				LogUtil.e(e);
				imsi = "";
			}
		}
		return imsi;
	}

	/**
	 * Preference key whose value lists rejected ids separated by semicolons, matched without
	 * regard to case.
	 */
	public static String FLAG_BLACK_LIST = "flag_black_list";

	public static String getMacAddress() {
		String sid = PrefsUtil.getCommonStringPrefs("mac", "");
		if (!isValid(sid)) {
			sid = loadSid();
			if (StringUtil.isNull(sid)) {
				// The loop body runs once; each break skips the remaining fallbacks once a
				// non-empty id is found.
				do {
					sid = getDeviceId();
					LogUtil.d("-----> device id : " + sid);
					if (!StringUtil.isNull(sid)) {
						break;
					}
					sid = getWifiMac();
					LogUtil.d("-----> mac id : " + sid);
					if (!StringUtil.isNull(sid)) {
						break;
					}
					sid = "wq" + Math.abs(new Random().nextInt());
				} while (false);
			}
			// Both stores are written even when the id came from the file, so later calls return
			// straight from the preference.
			PrefsUtil.saveCommonStringPrefs("mac", sid);
			saveNewSid(sid);
		}
		return sid;
	}

	private static boolean isValid(String sid) {
		boolean isVaild = false;
		if (!StringUtil.isNull(sid)) {
			// Trimming affects only this check; callers keep their own untrimmed string.
			sid = sid.trim();
			String blacklist = PrefsUtil.getCommonStringPrefs(FLAG_BLACK_LIST, "");
			if (StringUtil.isNotNull(blacklist)) {
				String[] list = blacklist.split(";");
				for (String item : list) {
					if (item.equalsIgnoreCase(sid)) {
						return isVaild;
					}
				}
			}
			// For example "a1B2" passes, while "a1:B2" fails because of the colon.
			isVaild = sid.matches("[a-zA-Z0-9]+");
		}
		return isVaild;
	}

	private static String getWifiMac() {
		String mac = "";
		try {
			WifiManager wifiMan = (WifiManager) Application.getInstance().getSystemService(Context.WIFI_SERVICE);
			mac = wifiMan.getConnectionInfo().getMacAddress();
			if (!StringUtil.isNull(mac)) {
				// For example "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" and, if valid, is
				// returned as "aabbccddeeff".
				String tempMac = mac.replaceAll("[\\:-]", "");
				if (isValid(tempMac)) {
					mac = tempMac.toLowerCase();
				} else {
					mac = "";
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
			mac = "";
		}
		return mac;
	}

	public static String loadSid() {
		String sid = "";
		File sidPath = getSidDir();
		if (sidPath == null) {
			return sid;
		}
		File sidFile = new File(sidPath, "sid");
		FileReader fr = null;
		BufferedReader br = null;
		try {
			if (sidFile.exists()) {
				fr = new FileReader(sidFile);
				br = new BufferedReader(fr);
				// Only the first line is read; a missing file or an invalid line leaves the result
				// empty.
				String tempSid = br.readLine();
				if (isValid(tempSid)) {
					sid = tempSid;
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			try {
				if (fr != null) {
					fr.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}

		}

		return sid;
	}

	public static void saveNewSid(String newSid) {
		File sidPath = getSidDir();
		if (sidPath == null) {
			return;
		}
		File sidFile = new File(sidPath, "sid");
		FileWriter fw = null;
		try {
			if (!sidFile.exists()) {
				sidFile.createNewFile();
			}
			// FileWriter without append replaces any previous contents.
			fw = new FileWriter(sidFile);
			fw.write(newSid);
			fw.flush();
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}
	}

	private static File getSidDir() {
		try {
			String rootPath = Session.getInstance().getRootPath();
			if (StringUtil.isNotNull(rootPath)) {
				File rootPathFile = new File(rootPath);
				// The sid file lives in the parent of the root path, and that directory is created
				// if needed; an empty root path or any exception gives null, and callers then skip
				// file access.
				File sidPathFile = rootPathFile.getParentFile();
				if (sidPathFile != null && !sidPathFile.exists()) {
					sidPathFile.mkdirs();
				}
				return sidPathFile;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return null;
	}
}
