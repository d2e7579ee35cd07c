/*
 * Offers static shortcuts around ProgressDialog.show that pass indeterminate as false and use the
 * overload without a cancelable flag, which makes the dialog not cancelable. The dismiss helper
 * tolerates null and logs any exception.
 */
package com.belvilor.android.vertical_streetdance.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.belvilor.android.framework.utils.LogUtil;

public class MProgressDialog {

	/**
	 * 加载进度带message显示。
	 */
	public static ProgressDialog dialog(Context context, String msg) {
		return ProgressDialog.show(context, null, msg, false);
	}
	
	/**
	 * 加载进度带title，message显示。
	 */
	public static ProgressDialog dialog(Context context, String title, String msg) {
		return ProgressDialog.show(context, title, msg, false);
	}
	
	/**
	 * 加载进度带message显示。
	 */
	public static ProgressDialog dialog(Context context, int msgId) {
		// The resource-id overloads resolve text with getString, so an invalid id throws before
		// any dialog appears.
		return ProgressDialog.show(context, null, context.getString(msgId), false);
	}
	
	public static ProgressDialog dialog(Context context, int title, int msgId) {
		return ProgressDialog.show(context, context.getString(title), context.getString(msgId), false);
	}
	
	/**
	 * 进度对话框消失
	 */
	public static void dismiss(ProgressDialog dialog) {
		if (dialog != null) {
			// An exception from dismiss, such as one raised after the window is gone, is logged
			// instead of propagated.
			try {
				dialog.dismiss();
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}
}
