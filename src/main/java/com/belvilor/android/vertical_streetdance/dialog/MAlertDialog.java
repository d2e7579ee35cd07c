/*
 * Offers static helpers that build and show at once either the app's CustomDialog or a platform
 * AlertDialog with a scrollable message. Both return null without building anything when the
 * context is a finishing Activity.
 */
package com.belvilor.android.vertical_streetdance.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.ui.widget.CustomDialog;

public class MAlertDialog {

	/**
	 * 显示系统定制提示
	 */
	public static CustomDialog showAlert(Context context, String msg, String posMsg, String canMsg,
			DialogInterface.OnClickListener posl, DialogInterface.OnClickListener canl) {
		CustomDialog dialog = null;
		// Only a finishing Activity stops the build; a non-Activity context goes on to show.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return dialog;
		}

		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(msg);
		builder.setCancelable(true);
		// The positive action goes on the right button and the cancel action on the left.
		builder.setRightButton(posMsg, posl);
		builder.setLeftButton(canMsg, canl);
		dialog =  builder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * 显示系统自带提示
	 */
	public static AlertDialog showSysAlertDialog(Context context, String title,
                                                 CharSequence message, String posBtnMsg,
                                                 DialogInterface.OnClickListener posListener, String negBtnMsg,
                                                 DialogInterface.OnClickListener negListener) {
		AlertDialog dialog = null;
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return dialog;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		LinearLayout fLayout = new LinearLayout(context);
		fLayout.setOrientation(LinearLayout.VERTICAL);
		// Wrapping the message in a ScrollView lets long text scroll inside the dialog instead of
		// overflowing it.
		ScrollView sv = new ScrollView(context);
		ViewGroup.LayoutParams layoutParamSv = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		sv.setLayoutParams(layoutParamSv);
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,  16);
		// These values are raw pixels, not dp.
		tv.setPadding( 30, 30, 20, 20);
		tv.setText(message);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(layoutParams);
		sv.addView(tv);
		fLayout.addView(sv);
		builder.setView(fLayout);
		builder.setTitle(title);
		// A button is added only when its label passes StringUtil.isNotNull, so a missing label
		// also drops its listener.
		if(StringUtil.isNotNull(posBtnMsg)){
			builder.setPositiveButton(posBtnMsg, posListener);
		}
		if(StringUtil.isNotNull(negBtnMsg)){
			builder.setNegativeButton(negBtnMsg, negListener);
		}
		
		dialog = builder.create();
		// Unlike showAlert, a non-Activity context here gets a built dialog that is returned
		// without being shown.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
}
