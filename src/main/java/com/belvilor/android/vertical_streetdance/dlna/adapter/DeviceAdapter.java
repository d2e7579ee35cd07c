/*
 * Lists DeviceItem entries by their toString text and shows the one equal to DlnaHelper's current
 * target device in blue and all others in black. The adapter keeps the same list it hands to
 * ArrayAdapter and reads it directly for count, items and rows, so the caller's edits to that list
 * appear after notifyDataSetChanged.
 */
package com.belvilor.android.vertical_streetdance.dlna.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.dlna.content.DeviceItem;
import com.belvilor.android.vertical_streetdance.dlna.helper.DlnaHelper;

import java.util.List;

/**
 * 设备适配器
 */
public class DeviceAdapter extends ArrayAdapter<DeviceItem> {

	private LayoutInflater mInflater;
	private List<DeviceItem> deviceItems;
	
	public DeviceAdapter(Context context, int textViewResourceId,List<DeviceItem> objects) {
		super(context, textViewResourceId, objects);
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.deviceItems = objects;
	}
	
	public int getCount(){
		return deviceItems.size();
	}

	public DeviceItem getItem(int position){
		return deviceItems.get(position);
	}
	
	/**
	 * The row id is simply the position.
	 */
	public long getItemId(int position){
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		DevHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dmr_item, null);
			holder = new DevHolder();
			holder.filename=(TextView) convertView.findViewById(R.id.dmr_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (DevHolder) convertView.getTag();
		}
		DeviceItem item = deviceItems.get(position);
		holder.filename.setText(item.toString());
		
		// Both branches set a color because rows are recycled; without the black branch a reused
		// row could keep another device's blue highlight.
		if(DlnaHelper.getInstance().mTargetDeviceItem != null
				&& DlnaHelper.getInstance().mTargetDeviceItem.equals(item)){
			holder.filename.setTextColor(getContext().getResources().getColor(R.color.blue_normal));
		}else{
			holder.filename.setTextColor(getContext().getResources().getColor(R.color.black));
		}
		return convertView;
	}

	private final class DevHolder {
		private TextView filename;
	}
}
