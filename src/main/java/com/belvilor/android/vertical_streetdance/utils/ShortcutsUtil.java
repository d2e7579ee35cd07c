/*
 * Wraps a few system services for short tasks: showing and hiding the soft keyboard for a view,
 * putting plain text on the clipboard and reading it back, sending a home-screen shortcut
 * broadcast once, and checking whether this process is the one named after the package. Each
 * method looks up its service again on every call. The only state kept between calls is the
 * preference flag that limits the shortcut to a single attempt.
 */
package com.belvilor.android.vertical_streetdance.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;

import java.util.List;

/**
 * 软键盘、剪贴板、桌面快捷方式与进程判断
 */
public class ShortcutsUtil {

	public static void showSoftInput(Context context, View view) {
		// The view takes focus first, because the input method attaches to the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view's window token is used, so the view must be attached to a window. Flag 0 hides
		// the keyboard however it was shown.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void copy2Clipboard(String text) {
		ClipboardManager cm = (ClipboardManager) Application.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		// This replaces whatever clip was there before, and the toast appears only after the clip
		// is set.
		cm.setPrimaryClip(ClipData.newPlainText("", text));
		CommonUtil.showToast("已复制到剪贴板");
	}

	/** 剪贴板中的文字，没有时返回空串 */
	public static String get2Clipboard() {
		ClipboardManager cm = (ClipboardManager) Application.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cm.getPrimaryClip();
		// Only the first item's text is read, so a clip whose first item holds only a URI or an
		// intent also yields "".
		if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
			return "";
		}
		return clip.getItemAt(0).getText().toString();
	}

	/** 首次启动时在桌面创建快捷方式，只创建一次 */
	public static void createShortcut(Activity activity) {
		if (PrefsUtil.getCommonBooleanPrefs("flag_shortcut_created", false)) {
			return;
		}
		// With no launch intent nothing is sent and the flag stays false, so the next call tries
		// again.
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		if (launch == null) {
			return;
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, R.drawable.app_icon));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		// Asks the launcher not to add a second icon when one already exists.
		shortcut.putExtra("duplicate", false);
		activity.sendBroadcast(shortcut);
		// The flag is saved right after sending, whether or not the launcher acted on the
		// broadcast, so the shortcut is never attempted again.
		PrefsUtil.saveCommonBooleanPrefs("flag_shortcut_created", true);
	}

	/** 当前进程是否为主进程（进程名即包名）；查不到进程信息时按主进程处理 */
	public static boolean isMainProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// The process is matched by pid; a secondary process such as "package:push" has a
				// different name and returns false.
				if (info.pid == Process.myPid()) {
					return context.getPackageName().equals(info.processName);
				}
			}
		}
		// When the list is null or does not contain this pid, the method answers true, so work
		// meant for the main process still runs.
		return true;
	}
}
