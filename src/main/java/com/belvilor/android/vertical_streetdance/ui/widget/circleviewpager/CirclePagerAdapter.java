/*
 * Feeds BannerItemView pages to a ViewPager from a list of banners, repeating the list LOOP_COUNT
 * times so swiping appears endless. Each page position is reduced modulo the list size to pick its
 * banner. setBannerList only stores the reference, and the pager sees the new list after
 * notifyDataSetChanged.
 */
package com.belvilor.android.vertical_streetdance.ui.widget.circleviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Banner;
import com.belvilor.android.vertical_streetdance.ui.extendviews.BannerItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pages that repeat without end: with more than one banner, page i shows banner
 * i % size, so the pager can be swiped round in both directions.
 */
public class CirclePagerAdapter extends PagerAdapter {
	private static final int LOOP_COUNT = 1000;
	private Context mContext;
	private List<Banner> mBannerList = new ArrayList<Banner>();
	private BannerItemView.OnBannerItemClickListener mListener;

	public CirclePagerAdapter(Context context) {
		mContext = context;
	}

	public void setBannerList(List<Banner> bannerList) {
		mBannerList = bannerList == null ? new ArrayList<Banner>() : bannerList;
	}

	public void setOnBannerItemClickListener(BannerItemView.OnBannerItemClickListener listener) {
		mListener = listener;
	}

	public int getRealCount() {
		return mBannerList.size();
	}

	@Override
	public int getCount() {
		// With 3 banners the pager has 3000 pages. A single banner gets one page, so it cannot be
		// swiped.
		return getRealCount() > 1 ? getRealCount() * LOOP_COUNT : getRealCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example: position 1001 with 3 banners shows banner 2. An empty list gives a count of 0,
		// so no page is built.
		int realPos = position % getRealCount();
		BannerItemView itemView = new BannerItemView(mContext);
		itemView.setBanner(mBannerList.get(realPos));
		// The view gets the banner index, not the pager position.
		itemView.setPosition(realPos);
		itemView.setOnBannerItemClickListener(mListener);
		container.addView(itemView);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt when the banner list changes.
		return POSITION_NONE;
	}
}
