/*
 * Shows one badge per cell with its image, and marks the badge in use with a selected background
 * and a flag icon. Child views are cached in a ViewHolder on the reused view.
 */
package com.belvilor.android.vertical_streetdance.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

/**
 * 用户勋章单列Adapter
 *
 */
public class UserGridBadgeAdapter extends AbsListAdapter<Badge>{

    public UserGridBadgeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // Views are found once here and reused through the tag afterwards.
            convertView = View.inflate(mContext, R.layout.list_item_grid_badge, null);
            viewHolder = new ViewHolder();
            viewHolder.mBadgeRlayout = (RelativeLayout)convertView.findViewById(R.id.rlayout_badge_bg);
            viewHolder.mBadgeIv = (ImageView)convertView.findViewById(R.id.cir_user_badge);
            viewHolder.mBadgeFlagIv = (ImageView)convertView.findViewById(R.id.img_badge_using_flag);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // isCurrentOn drives both the background and the flag, each set either way so a reused
        // cell never keeps another badge's state; a transparent placeholder shows while the image
        // loads.
        Badge badge = getList().get(pos);
        //勋章图片
        ImageLoaderUtil.loadImage(badge.bigPic, viewHolder.mBadgeIv, R.drawable.transparent);
        //是否佩戴背景图
        viewHolder.mBadgeRlayout.setSelected(badge.isCurrentOn);
        //是否佩戴标志
        viewHolder.mBadgeFlagIv.setVisibility(badge.isCurrentOn ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        RelativeLayout mBadgeRlayout;
        ImageView mBadgeIv;
        ImageView mBadgeFlagIv;
    }
}
