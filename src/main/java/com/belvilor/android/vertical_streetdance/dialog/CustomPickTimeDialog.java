/*
 * Wraps an AlertDialog that holds four PickerViews for month, day, hour and minute. This class
 * listens to all four pickers and records each selection in its fields. On confirm, it fills
 * untouched fields from the current time. It then passes the listener a Chinese label and a
 * millisecond timestamp in the current year. Listeners must be set before create(), because
 * create() reads them only once.
 */
package com.belvilor.android.vertical_streetdance.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.View.PickerView;

import java.util.Calendar;
import java.util.Date;

public class CustomPickTimeDialog implements PickerView.onSelectListener {

	private Context mContext;
	private String mTitle;
	/**
	 * Assigned only by create(), so isShowing reports false before create() is called.
	 */
	private Dialog dialog;
	
	private OnDialogClickListener positiveBtnClickListener;
	private OnDialogClickListener negativeBtnClickListener;
	private int mPosBtnResId, mNegBtnResId;
	
	private PickerView month;
	private PickerView day;
	private PickerView hour;
	private PickerView minute;
	
	private TextView sure;
	private TextView cancle;
	
	/**
	 * Unset markers are 0 for month and day but -1 for hour and minute, because 0 is a valid hour
	 * and minute.
	 */
	private int mMonth;
	private int mDay;
	private int mHour = -1;
	private int mMinute = -1;
	
	public CustomPickTimeDialog(Context context) {
		this.mContext = context;
	}
	
	public void setTitle(String title){
		this.mTitle = title;
	}
	
	public void setPositiveBtnClickListener(int posBtnResId, OnDialogClickListener listener){
		this.mPosBtnResId = posBtnResId;
		this.positiveBtnClickListener = listener;
	}
	
	public void setNegativeBtnClickListener(int negBtnResId, OnDialogClickListener listener){
		this.mNegBtnResId = negBtnResId;
		this.negativeBtnClickListener = listener;
	}
	
	public Dialog create(){
		
		View  view = View.inflate(mContext, R.layout.dialog_pick_time, null);
		
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		
		month = (PickerView) view.findViewById(R.id.month_pv);
		day = (PickerView) view.findViewById(R.id.day_pv);
		hour = (PickerView) view.findViewById(R.id.hour_pv);
		minute = (PickerView) view.findViewById(R.id.minute_pv);
		
		sure = (TextView) view.findViewById(R.id.btn_sure);
		cancle = (TextView) view.findViewById(R.id.btn_cancel);
		
		title.setText(mTitle);
		
		// date types: 0 month, 1 day, 2 hour, 3 minute
		month.setDateType(0);
		month.setOnSelectListener(CustomPickTimeDialog.this);
		
		day.setDateType(1);
		day.setOnSelectListener(CustomPickTimeDialog.this);
		
		hour.setDateType(2);
		hour.setOnSelectListener(CustomPickTimeDialog.this);
		
		minute.setDateType(3);
		minute.setOnSelectListener(CustomPickTimeDialog.this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(view);
		builder.setCancelable(true);
		
		// A listener set after create() never gets wired to the button.
		if(positiveBtnClickListener != null){
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the field assigned at the end of create(), which is always set before
					// any click can happen.
					dialog.dismiss();
					Calendar cal = Calendar.getInstance();
					// Zero for month and day, or -1 for hour and minute, means the picker was never
					// scrolled, so the current time fills that field.
					if(mMonth == 0)
						mMonth = cal.get(Calendar.MONTH) + 1;
					if(mDay == 0)
						mDay = cal.get(Calendar.DAY_OF_MONTH);
					if(mHour == -1)
						mHour = cal.get(Calendar.HOUR_OF_DAY);
					if(mMinute == -1)
						mMinute = cal.get(Calendar.MINUTE);
					// There is no zero padding: month 3, day 5, hour 9 and minute 7 give 3月5日9点7分.
					String time = mMonth+ "月" +mDay+"日"+mHour+"点"+mMinute+"分";
					positiveBtnClickListener.onClick(dialog, time,transStringToTime());
				}
			});
		}
		// Cancel only dismisses; the negative listener decides whether a handler is attached but
		// is not called.
		if(negativeBtnClickListener != null){
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog =builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	public boolean isShowing() {
		return dialog == null ? false : dialog.isShowing();
	}
	
	/**
	 * Uses the current calendar year, so month 3, day 5, hour 9 and minute 7 build "year-3-5 9:7"
	 * for the yyyy-MM-dd HH:mm pattern.
	 */
	private long transStringToTime() {
		Calendar calendar = Calendar.getInstance();
		Date date = DateUtil.parseDate(
				calendar.get(Calendar.YEAR) +"-"+  mMonth + "-" + mDay+" "+ mHour+":"+  mMinute,"yyyy-MM-dd HH:mm");
		return date.getTime();
	}
	
	@Override
	public void onSelect(int dateType, int value) {
		// Picking a month rebuilds the day picker's list for that month; mDay keeps its earlier
		// value.
		switch (dateType) {
		case 0:
			mMonth = value;
			day.refreshDayList(mMonth);
			day.invalidate();
			break;
		case 1:
			mDay = value;
			break;
		case 2:
			mHour = value;
			break;
		case 3:
			mMinute = value;
			break;
		default:
			break;
		}
	}
	
	public interface OnDialogClickListener {
		public void onClick(DialogInterface dialog,String time,long timestamp);
	}
}
