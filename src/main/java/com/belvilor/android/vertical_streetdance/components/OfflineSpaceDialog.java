/*
 * Warns about low storage. check shows a dialog when FileHelper reports disk overflow, and the
 * String overload shows only a toast. The dialog offers a settings shortcut or a cancel button.
 */
package com.belvilor.android.vertical_streetdance.components;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.ZeroFlowActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.CustomDialog;

public class OfflineSpaceDialog {

	public static void check(final BaseActivity context) {
		if(FileHelper.diskOverflow()) {
			tipRootFileFull(context);
		}
	}

	private static void tipRootFileFull(Activity context) {
		tipRootFileFull(context, "没有足够的空间缓存视频了\n建议您清理手机空间!");
	}

	/**
	 * Uses the application context, so no Activity or window is needed.
	 */
	public static void tipRootFileFull(String message) {
		CommonUtil.showToast(WaquApplication.getInstance(), message, Toast.LENGTH_SHORT);
	}

	public static void tipRootFileFull(final Activity context, String msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(R.string.app_tip);
		builder.setMessage(msg);
		builder.setRightButton(R.string.menu_settings, 
				new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// 打开系统设置界面
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					context.startActivity(intent);
				} catch (Exception e) {
					LogUtil.e(e);
					// If the system settings screen can't be started, a BaseActivity falls back to
					// ZeroFlowActivity; other activities only log the error.
					if(context instanceof BaseActivity) {
						//跳转至"流量模式"界面
						ZeroFlowActivity.invoke(context);
					}
				}
			}
		});
		builder.setLeftButton(R.string.app_cancel, new android.content.DialogInterface.OnClickListener() {
			// Cancel adds no action of its own.
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Showing a dialog on a finishing activity can throw a BadTokenException, so showing is
		// skipped then.
		if (!context.isFinishing()) {
			builder.create().show();
		}
	}
}
