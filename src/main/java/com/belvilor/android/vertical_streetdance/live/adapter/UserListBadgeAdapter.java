/*
 * Shows badges in a list with their images, adding a label only on the first row when that badge
 * has a badgeId.
 */
package com.belvilor.android.vertical_streetdance.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

/**
 * 用户勋章列表Adapter
 *
 */
public class UserListBadgeAdapter extends AbsListAdapter<Badge>{

    public UserListBadgeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // No holder is cached, so both child views are looked up on every bind.
            convertView = View.inflate(mContext, R.layout.list_item_badge, null);
        }
        ImageView badgeIv = (ImageView)convertView.findViewById(R.id.cir_user_badge);
        TextView badgeTv = (TextView)convertView.findViewById(R.id.tv_chat_badge);

        Badge badge = getList().get(pos);
        // An empty picture sets a transparent image so a reused row drops its old one.
        if (StringUtil.isNotNull(badge.bigPic)) {
            ImageLoaderUtil.loadImage(badge.bigPic, badgeIv, R.drawable.transparent);
        }else {
            badgeIv.setImageResource(R.drawable.transparent);
        }
        // Badge聊天状态
        badgeTv.setVisibility(View.GONE);
        // The label is hidden first, then shown only for position 0 with a non-empty badgeId.
        if (pos == 0 && StringUtil.isNotNull(badge.badgeId)) {
            badgeTv.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
