/*
 * Fills each list cell with one badge image, reusing a recycled cell when one is offered and
 * showing a transparent placeholder while the picture at the badge's pic address loads.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

public class PersonalBadgeAdapter extends AbsListAdapter<Badge>{

    public PersonalBadgeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_personal_badge, null);
        }

        ImageView badgeImg = (ImageView) convertView.findViewById(R.id.img_badge);
        Badge badgeCover = getList().get(position);
        if(badgeCover != null){
            ImageLoaderUtil.loadImage(badgeCover.pic, badgeImg, R.drawable.transparent);
        }
        return convertView;
    }
}
