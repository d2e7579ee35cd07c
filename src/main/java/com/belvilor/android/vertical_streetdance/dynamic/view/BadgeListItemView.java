/*
 * Shows one badge as a list card. Each constructor inflates the card layout into this view and
 * caches its icon and two text views, and setCardContent later fills them from the badge's name,
 * remark and big picture URL. A null badge leaves whatever the card showed before.
 */
package com.belvilor.android.vertical_streetdance.dynamic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;

public class BadgeListItemView extends AbstractCard<Badge> {

	private ImageView mBadgeIconIv;
	private TextView mBadgeNameTv;
	private TextView mBadgeIntroTv;
	
	public BadgeListItemView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public BadgeListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public BadgeListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Runs from every constructor, so the three views exist before setCardContent is called.
	 * Inflating with this view as the root attaches the layout as its children, which is why
	 * findViewById on this view finds them.
	 */
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.badge_list_item_card, this);
		mBadgeIconIv = (ImageView)findViewById(R.id.iv_sender_portrait);
		mBadgeNameTv = (TextView)findViewById(R.id.tv_sender_name);
		mBadgeIntroTv = (TextView)findViewById(R.id.tv_message_content);
	}

	@Override
	public void setCardContent(Badge badge, int position, ViewGroup viewGroup) {
		if (badge != null) {
			updateValue(badge);
		}
	}

	private void updateValue(Badge badge) {
		mBadgeNameTv.setText(badge.name);
		mBadgeIntroTv.setText(badge.remark);
		ImageLoaderUtil.loadImage(badge.bigPic, mBadgeIconIv, R.drawable.ic_me_user);
	}
}
