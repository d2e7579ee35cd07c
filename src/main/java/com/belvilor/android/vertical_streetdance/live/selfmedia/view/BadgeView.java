/*
 * Shows up to three badge icons in three fixed image slots from the badge_view layout. Each
 * constructor inflates that layout into this view and then looks up the slots. setBadges hides
 * every slot before filling them in list order, so a later call with a shorter list leaves no
 * stale icons.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;

import java.util.List;

public class BadgeView extends RelativeLayout {

	private ImageView badge1;
	private ImageView badge2;
	private ImageView badge3;
	private View mRootView;
	
	public BadgeView(Context context) {
		super(context);
		mRootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.badge_view, this);
		initView();
	}
	
	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.badge_view, this);
		initView();
	}
	
	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.badge_view, this);
		initView();
	}

	private void initView() {
		badge1 = (ImageView)mRootView.findViewById(R.id.badge1);
		badge2 = (ImageView)mRootView.findViewById(R.id.badge2);
		badge3 = (ImageView)mRootView.findViewById(R.id.badge3);
	}
	
	public void setBadges(List<Badge> badges) {
		badge1.setVisibility(View.GONE);
		badge2.setVisibility(View.GONE);
		badge3.setVisibility(View.GONE);
		// A null or empty list returns here, leaving all three slots hidden.
		if(CommonUtil.isEmpty(badges)){
			return;
		}
		for(int i = 0;i < badges.size();i++) {
			// The loop stops at the first badge whose picture StringUtil.isNull flags, so later
			// badges are skipped even if they are valid. With pictures [a, b, empty, d], only a
			// and b are shown.
			if(StringUtil.isNull(badges.get(i).pic)) {
				return;
			}
			// Stops after index 2, because there are only three slots. With five valid badges,
			// only the first three are shown, each loaded over a transparent placeholder.
			if(i > 2) {
				return;
			}
			switch (i) {
			case 0:
				badge1.setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadImage(badges.get(i).pic, badge1, R.drawable.transparent);
				break;
			case 1:
				badge2.setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadImage(badges.get(i).pic, badge2, R.drawable.transparent);
				break;
			case 2:
				badge3.setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadImage(badges.get(i).pic, badge3, R.drawable.transparent);
				break;
			}
		}
	}
}
