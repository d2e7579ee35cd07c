/*
 * Shows a horizontally paged banner strip that advances on its own and keeps a row of indicator
 * dots in step with the current page. setBannerList keeps only the supported banners, sizes the
 * strip from the screen width and rebuilds the dots. It then refreshes the existing
 * CirclePagerAdapter or creates a new one, and reduces pager positions modulo the banner count to
 * find the real banner. Each banner that comes into view is logged through analyticsScanedLBans,
 * both on load and from BannerChangeListener on page changes. A tap opens a player or a web page
 * depending on the banner type.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LBanEventDao;
import com.belvilor.android.framework.store.model.Banner;
import com.belvilor.android.framework.store.model.LBannerEvent;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapPlayActivity;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.CommonWebviewActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.circleviewpager.AutoScrollViewPager;
import com.belvilor.android.vertical_streetdance.ui.widget.circleviewpager.CirclePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播banner
 *
 */
public class BannerView extends RelativeLayout implements BannerItemView.OnBannerItemClickListener{
	private BaseActivity mActivity;
	private AutoScrollViewPager mViewPager;
	private CirclePagerAdapter mAdapter;
	private RelativeLayout mBannerLayout;

	/**
	 * Supported banners currently shown, in input order; index i matches both the real pager
	 * position and the i-th indicator dot.
	 */
	private List<Banner> mBannerList;
	//分类id
	private String mCatId;
	/**
	 * Used in analytics strings and passed to player screens; it stays null when the view is built
	 * from XML, so strings built from it then read "null".
	 */
	private String mRefer;
	private ViewGroup mIndicatorGroup;

	/**
	 * refer and catId are assigned after init, which does not read them.
	 */
	public BannerView(Context context, String refer, String catId) {
		super(context);
		init();
		mRefer = refer;
		mCatId = catId;
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The cast requires the hosting context to be a BaseActivity; any other context throws
		// ClassCastException here.
		this.mActivity = (BaseActivity) getContext();
		LayoutInflater.from(mActivity).inflate(R.layout.include_ad_header_view, this);
		mBannerLayout = (RelativeLayout) findViewById(R.id.rlayout_banner);
		mViewPager = (AutoScrollViewPager) findViewById(R.id.cvp_ad_view_pager);
		mIndicatorGroup = (ViewGroup) findViewById(R.id.llayout_banner_indicator);
	}

	public void showBanner() {
		mBannerLayout.setVisibility(View.VISIBLE);
	}

	public void hideBanner() {
		mBannerLayout.setVisibility(View.GONE);
	}

	public  void setBannerList(List<Banner> bannerList){
		// Null or empty input is ignored and the current banners stay on screen.
		if (!CommonUtil.isEmpty(bannerList)) {
			// Checks for at least one supported banner before anything is cleared, so a list
			// holding only unsupported types also leaves the old content untouched.
			boolean supported = false;
			for (Banner item : bannerList) {
				supported |= supportType(item);
			}
			if (!supported) return;
			mViewPager.stopAutoScroll();

			if (mBannerList == null) {
				mBannerList = new ArrayList<Banner>();
			} else {
				mBannerList.clear();
			}
			mIndicatorGroup.removeAllViews();

			//计算轮播图高度
			int bWidth =  ScreenUtil.getScreenWidth(mActivity);
			// The default height is one third of the screen width, e.g. 1080 px wide gives 360 px.
			// A non-zero heightRatio on the first input item overrides it, so 0.5 gives 540 px,
			// and that item is used even if its type is unsupported.
			int bHeight = Math.round(bWidth / 3);
			if(bannerList.get(0) != null && bannerList.get(0).heightRatio != 0){
				bHeight = Math.round(bannerList.get(0).heightRatio * bWidth);
			}

			RelativeLayout.LayoutParams layoutParams = (LayoutParams) mBannerLayout.getLayoutParams();
			layoutParams.width = bWidth;
			layoutParams.height = bHeight;
			mBannerLayout.setLayoutParams(layoutParams);

			// One dot is added per kept banner, so dot indices line up with mBannerList.
			for(Banner banner : bannerList) {
				if(supportType(banner)) {
					mBannerList.add(banner);
					addPoint();
				}
			}

			if (!CommonUtil.isEmpty(mBannerList)) {
				// A single banner gets no dots.
				mIndicatorGroup.setVisibility(mBannerList.size() == 1 ? View.GONE : View.VISIBLE);
				if (mAdapter != null) {
					mAdapter.setBannerList(mBannerList);
					mAdapter.notifyDataSetChanged();
					// On the reuse path the adapter gets the new list, and resetData realigns the
					// position, the indicator and auto-scroll to the new size.
					mAdapter.finishUpdate(mViewPager);
					resetData();
				} else {
					setPagerAdapter();
				}
				// Logs the banner now in view as a view event before the strip is shown.
				int pos = this.mViewPager.getCurrentItem() % mBannerList.size();
				analyticsScanedLBans(mBannerList.get(pos), mRefer, pos);
				showBanner();
			}
		}
	}

	/**
	 * The type match ignores case; null banners and empty types are rejected.
	 */
	private boolean supportType(Banner banner) {
		if (banner == null || StringUtil.isNull(banner.type)) return false;
		if("ad".equalsIgnoreCase(banner.type) 
				|| "qudian".equalsIgnoreCase(banner.type)
				|| "video".equalsIgnoreCase(banner.type)) {
			return true;
		}
		return false;
	}

	private void resetData() {
		// With several banners, auto-scroll restarts from the current page; with one banner it is
		// stopped and the single dot is selected.
		if(mBannerList.size() > 1) {
			// e.g. current item 498 with 4 banners gives real position 2.
			int pos = mViewPager.getCurrentItem() % mBannerList.size();
			if (pos > mBannerList.size() - 1) {
				int offset = pos - mBannerList.size();
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - offset);
				updateIndicator((mViewPager.getCurrentItem() - offset) % mBannerList.size());
			} else {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem());
				updateIndicator(pos);
			}
			startRoll();
		}else {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem());
			//停止滚动
			mViewPager.stopAutoScroll();
			updateIndicator(0);
		}
	}

	private void setPagerAdapter() {
		this.mAdapter = new CirclePagerAdapter(mActivity);
		mAdapter.setOnBannerItemClickListener(this);
		mAdapter.setBannerList(mBannerList);
		mViewPager.setAdapter(mAdapter);
		if(mBannerList.size() > 1) {
			mViewPager.setInterval(5000);
			startRoll();
			mViewPager.setStopScrollWhenTouch(true);
			// Starts deep inside the position range at an item that maps to banner 0, so the user
			// can also swipe backwards: with 3 banners, 500 % 3 is 2, and item 498 % 3 is 0. The
			// page listener is installed only in this branch, so a single banner logs no page
			// changes.
			mViewPager.setCurrentItem(500 - 500 % mBannerList.size());
			mViewPager.setOnPageChangeListener(new BannerChangeListener());

		}else {
			mViewPager.setCurrentItem(0);
		}
		
		// Must run after mAdapter is assigned, because updateIndicator reads its count.
		updateIndicator(0);
	}

	public void startRoll(){
		// The check uses getRealCount, so a single banner never auto-scrolls.
		if(mAdapter != null && mAdapter.getRealCount() > 1) {
			mViewPager.startAutoScroll();	
		}
	}

	public void stopRoll(){
		mViewPager.stopAutoScroll();	
	}

	private void addPoint(){
		ImageView pointImageView = new ImageView(mActivity);
		LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margins are raw pixels, not dp.
		pointParams.setMargins(8, 0, 8, 0);
		pointImageView.setLayoutParams(pointParams);
		pointImageView.setBackgroundResource(R.drawable.bg_cicle_indicator);

		mIndicatorGroup.addView(pointImageView);
	}

	private void updateIndicator(int position) {
		// Positions outside the adapter's count are ignored; otherwise only the dot at position is
		// enabled and every other dot is disabled.
		if (position < 0 || position > mAdapter.getCount() - 1) {
			return;
		}
		for (int i = 0; i < mIndicatorGroup.getChildCount(); i++) {
			View dotView = mIndicatorGroup.getChildAt(i);
			if (i == position) {
				dotView.setEnabled(true);
			} else {
				dotView.setEnabled(false);
			}
		}
	}

	@Override
	public void onBannerItemClick(BannerItemView view, Banner data, int postion) {
		if (data != null) {
			// The type is matched exactly here. qudian and video open their players only when
			// their payload is present. Any other type, ad included, opens adUrl in
			// CommonWebviewActivity with showTitle as the title.
			if ("qudian".equals(data.type)) {
				//趣点播放
				if(data.qudian != null){
					SnapPlayActivity.invoke(mActivity, data.qudian, postion, mRefer + "_op");
				}
			}else if ("video".equals(data.type)) {
				//长视频播放
				if(data.video != null){
					PlayActivity.invoke(mActivity, data.video, postion, mRefer + "_op");
				}
			}else {
				//Banner连接打开
				Intent intent = new Intent(mActivity,CommonWebviewActivity.class);
				Message message = new Message();
				message.title = data.showTitle;
				message.url = data.adUrl;
				intent.putExtra("extra_message", message);
				mActivity.startActivity(intent);
			}
			// A click event is logged for every non-null banner, even when a qudian or video
			// payload was missing and nothing opened.
			Analytics.getInstance().event("opcli",
					"refer:"+mRefer,
					"opid:"+data.id,
					"qdid:"+data.qdid,
					"type:"+ data.type,
					"pos:"+ postion,
					"referCid:"+mCatId,
					"ctag:"+data.ctag);
		}
	}

	private class BannerChangeListener extends ViewPager.SimpleOnPageChangeListener{

		@Override
		public void onPageSelected(int position) {
			// Page changes are ignored once the hosting activity is finishing.
			if (mActivity == null || mActivity.isFinishing()) {
				return;
			}
			int pos = position % mBannerList.size();
			updateIndicator(pos);
			analyticsScanedLBans(mBannerList.get(pos), mRefer, pos);
		}
	}

	protected void analyticsScanedLBans(Banner data, String refer, int postion) {
		if(data != null){
			// The event id is the banner's hashCode as a string, and the refer sequence comes from
			// the hosting BaseActivity.
			LBannerEvent lb =
					new LBannerEvent(String.valueOf(data.hashCode()),
							data.id,refer,
							((BaseActivity)getContext()).getReferSeq());
			lb.opid = data.id;
			lb.qdid = data.qdid;
			lb.type = data.type;
			lb.position = postion;
			lb.rseq = ((BaseActivity)getContext()).getReferSeq();
			// e.g. ctag "abc" is stored as "ctag!abc#"; an empty ctag leaves referCid unset.
			if(StringUtil.isNotNull(data.ctag)) lb.referCid = "ctag!" + data.ctag + "#";
			DaoManager.getDao(LBanEventDao.class).save(lb);
		}
	}
}
