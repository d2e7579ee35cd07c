/*
 * Binds bill records to rows inflated from list_item_user_account and keeps a holder in each row's
 * tag, so recycled rows skip view lookups. getView takes the record at the position, fills the row
 * through setValue and attaches two listeners. A tap opens a shared dialog with the record's
 * detail text. A long press passes the record to the delete listener given at construction.
 * setValue picks one of three layouts from billType: cash withdrawal, income, or any other value,
 * which is shown as spending.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.model.BillRecord;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;

public class UserBillRecordAdapter extends AbsListAdapter<BillRecord> {
	/**
	 * Caches the row's subviews after the first lookup; getView stores it with setTag and reads it
	 * back with getTag on reuse.
	 */
	class ViewHolder {
		public TextView mActionNameTv;
		public TextView mFirstWealTv;
		public TextView mActionCountTv;
		public TextView mActionStatusTv;
		public TextView mActionTimeTv;
		public TextView mActionMoneyDesTv;
		public TextView mActionMoneyCountTv;
		public RelativeLayout mActionMoneyRLayout;
	}

	/**
	 * Created on the first tap that has detail text and reused for every later record; only its
	 * title, message and button listener are replaced on each show.
	 */
	private CommonDialog mDialog;

	public interface OnDeleteRecordListener{
		void deleteRecord(BillRecord record);
	}

	/**
	 * May be null, in which case long presses do nothing.
	 */
	private UserBillRecordAdapter.OnDeleteRecordListener mDeleteRecordListener;

	public UserBillRecordAdapter(Context c, UserBillRecordAdapter.OnDeleteRecordListener listener) {
		super(c);
		mDeleteRecordListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_user_account, null);
			holder = new ViewHolder();
			holder.mActionNameTv = (TextView)convertView.findViewById(R.id.tv_action_name);
			holder.mFirstWealTv = (TextView)convertView.findViewById(R.id.tv_first_weal);
			holder.mActionCountTv = (TextView)convertView.findViewById(R.id.tv_action_count);
			holder.mActionStatusTv = (TextView)convertView.findViewById(R.id.tv_action_status);
			holder.mActionTimeTv = (TextView)convertView.findViewById(R.id.tv_action_time);
			holder.mActionMoneyDesTv = (TextView)convertView.findViewById(R.id.tv_action_money_des);
			holder.mActionMoneyCountTv = (TextView)convertView.findViewById(R.id.tv_action_money);
			holder.mActionMoneyRLayout = (RelativeLayout)convertView.findViewById(R.id.ll_action_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Captured as final so both listeners act on this position's record; rebinding a recycled
		// row replaces them with listeners for the new record.
		final BillRecord record = getList().get(position);
		setValue(record,holder);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRecordMsg(record);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(mDeleteRecordListener !=null){
					mDeleteRecordListener.deleteRecord(record);
				}
				return false;
			}
		});
		return convertView;
	}

	/**
	 * 点击展示详情
	 * @param record
     */
	private void showRecordMsg(final BillRecord record) {
		// Records with empty clickShow open no dialog at all.
		if (record != null && StringUtil.isNotNull(record.clickShow)) {
			if(mDialog==null)
				mDialog = new CommonDialog(mContext);
			mDialog.setTitle(StringUtil.isNull(record.incomeType)?"" : record.incomeType);
			mDialog.setMessage(StringUtil.isNull(record.clickShow)?record.incomeName:record.clickShow );
			mDialog.setPositiveListener("我知道了", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only dismisses when the context is an Activity that is not finishing; with
					// any other context the button leaves the dialog open.
					if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
							mDialog.dismiss();
					}
				}
			});
			mDialog.showDialog();
		}
	}


	@SuppressWarnings("deprecation")
	public void setValue( BillRecord record,ViewHolder holder) {
		if(record ==null||holder ==null)
			return;
		holder.mActionMoneyRLayout.setVisibility(View.GONE);
		holder.mFirstWealTv.setVisibility(View.GONE);
		holder.mActionCountTv.setVisibility(View.VISIBLE);
		//提现展示
		if("cash".equals(record.billType)){
			holder.mActionMoneyRLayout.setVisibility(View.VISIBLE);
			holder.mActionNameTv.setText("申请提现收益蛙钻");
			holder.mActionStatusTv.setText(record.billStatus);
			holder.mActionMoneyDesTv.setText("到账金额（元）");
			// billMoney is divided by 100 for the yuan label, e.g. 12345 is shown as 123.45 and
			// 100 as 1.0.
			holder.mActionMoneyCountTv.setText(String.valueOf(record.billMoney/100.0));
			//收益展示
		}else if("income".equals(record.billType)){
			holder.mActionNameTv.setText(StringUtil.isNull(record.incomeType)?"" : record.incomeType);
			holder.mActionStatusTv.setText(StringUtil.isNull(record.incomeName)?"" : record.incomeName);
			//消费
		}else{
			// Spending rows swap the count text for the sales text.
			holder.mActionCountTv.setVisibility(View.GONE);
			holder.mFirstWealTv.setVisibility(View.VISIBLE);
			holder.mActionNameTv.setText(StringUtil.isNull(record.incomeType)?"" : record.incomeType);
			holder.mFirstWealTv.setText(StringUtil.isNull(record.sales)?"" : record.sales);
			holder.mActionStatusTv.setText(StringUtil.isNull(record.showInfo)?"" : record.showInfo);
		}
		// Applied to every type as the sum of billCount and saleCount, even though spending rows
		// hide it.
		holder.mActionCountTv.setText(String.valueOf(record.billCount+record.saleCount));
		// A billTime of zero or below leaves the time blank instead of formatting it.
		holder.mActionTimeTv.setText(record.billTime<=0?"": DateUtil.formatDate(record.billTime,
				"yyyy-MM-dd HH:mm"));

	}

}
