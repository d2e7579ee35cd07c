/*
 * Fills rows from list_item_video_site with each Site's name and picture, the picture loaded
 * through ImageLoaderUtil into a circular view; a holder kept as the row tag lets recycled rows
 * skip view lookups.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.model.Site;
import de.hdodenhof.circleimageview.CircleImageView;

public class VideoSiteAdapter extends AbsListAdapter<Site> {

	public VideoSiteAdapter(Context c) {
		super(c);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_video_site, null);
			holder = new ViewHolder();
			holder.mSitePicTv = (CircleImageView)convertView.findViewById(R.id.iv_site_pic);
			holder.mSiteNameTv = (TextView)convertView.findViewById(R.id.tv_site_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Site site = getList().get(position);
		holder.mSiteNameTv.setText(site.name);
		// Requested on every bind, so a recycled row asks for the new site's picture instead of
		// keeping the old one.
		ImageLoaderUtil.loadImage(site.pic,holder.mSitePicTv);
		
		return convertView;
	}
	
	class ViewHolder {
		public CircleImageView mSitePicTv;
		public TextView mSiteNameTv;
	}

}
