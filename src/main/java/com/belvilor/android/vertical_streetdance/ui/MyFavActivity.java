/*
 * Shows the user's favorites in two tabs, videos and articles, using a centered indicator in the
 * title bar, with an edit action that toggles edit mode. When edit mode is on, switching pages by
 * swiping or by tapping a tab calls setEditMode before the switch happens. A local broadcast
 * receiver, registered in initView and unregistered in onDestroy, removes a video from the video
 * tab by its wid, or removes articles decoded from a JSON list from the article tab.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.article.model.Article;
import com.belvilor.android.vertical_streetdance.article.ui.fragment.MyFavArticleFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.MyFavFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;

import java.lang.reflect.Type;
import java.util.List;

public class MyFavActivity extends BaseViewPageActivity implements PageSlidingIndicator.OnSelectedClickListener {

	//收藏视频
	public static int MY_FAV_VIDEO = 0;
	//收藏文章
	public static int MY_FAV_ARTICLE = 1;

	/**
	 * Listens for video and article favorite-change broadcasts and updates the matching tab.
	 */
	private CancelFavReceiver mCancelFavReceiver;

	public static void invoke(Context ctx, String refer) {
		Intent it = new Intent(ctx, MyFavActivity.class);
		it.putExtra("source_refer", refer);
		ctx.startActivity(it);
	}

	@Override
	protected void initView() {
		super.initView();
		mTitleBar.mTitleContent.setVisibility(View.GONE);
		mTitleBar.mImageSearch.setVisibility(View.INVISIBLE);
		mTitleBar.mAction.setVisibility(View.VISIBLE);
		mTitleBar.mAction.setText("编辑");
		mTitleBar.mAction.setOnClickListener(this);
		mTitleBar.setContentLayoutCenter();
		mIndicator.setOnSelectedClickListener(this);
		registerReceiver();
	}

	@Override
	protected PageSlidingIndicator getIndicator() {
		PageSlidingIndicator indicator = mTitleBar.getPageIndicator();
		// Tabs are centered and kept at their natural width instead of being stretched to fill the
		// bar.
		indicator.setTabsContainerGravity(Gravity.CENTER_HORIZONTAL);
		indicator.setShouldExpand(false);
		return indicator;
	}

	private void registerReceiver() {
		mCancelFavReceiver = new CancelFavReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_action_video_fav_change");
		filter.addAction("action_article_fav_change");
		LocalBroadcastManager.getInstance(this).registerReceiver(mCancelFavReceiver, filter);
	}

	@Override
	protected void initFragments() {
		mFragments[MY_FAV_VIDEO] = MyFavFragment.getInstance();
		mFragments[MY_FAV_ARTICLE] = MyFavArticleFragment.getInstance();
	}

	@Override
	protected String[] initIndicator() {
		// The order of the my_fav titles must match the indices: video at 0, article at 1.
		return getResources().getStringArray(R.array.my_fav);
	}

	@Override
	protected TabPageChangeListener initTabPageChangeListener() {
		return new TabPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Edit mode is handled for the old page before the base listener processes the
				// page change.
				if (isEditMode) {
					setEditMode();
				}
				super.onPageSelected(position);
			}
		};
	}

	@Override
	protected int setCurrentItem() {
		return MY_FAV_VIDEO;
	}

	@Override
	public boolean isSelectAll() {
		return mFragments[mViewPager.getCurrentItem()].isSelectAll();
	}

	@Override
	protected void onDelVideo() {
		mFragments[mViewPager.getCurrentItem()].onDelVideo();
		updataSelectStatus();
	}

	@Override
	protected void onSelectBtnClick(boolean selectAll) {
		updataSelectStatus();
		mFragments[mViewPager.getCurrentItem()].onSelectAll(selectAll);
	}

	@Override
	public String getRefer() {
		return "pcollect";
	}

	@Override
	public void selectedTabClick() {
	}

	private class CancelFavReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_action_video_fav_change")) {
				Video video = (Video) intent.getSerializableExtra("extra_video");
				// Only a non-null video with a non-empty wid is removed from the video tab.
				if (video != null) {
					String wid = video.wid;
					if (StringUtil.isNotNull(wid)) {
						((MyFavFragment)mFragments[MY_FAV_VIDEO]).removeVideoItem(wid);
					}
				}
			} else if ("action_article_fav_change".equals(intent.getAction())) {
				// The extra holds a JSON array, which Gson decodes into a List of Article through
				// the TypeToken; the list is passed on only when CommonUtil.isEmpty reports it
				// non-empty.
				String data = intent.getStringExtra("extra_articles");
				Gson gson = new Gson();
				Type typeToken  = new TypeToken<List<Article>>() {}.getType();
				List<Article> articles = gson.fromJson(data, typeToken);
				if (!CommonUtil.isEmpty(articles)) {
					((MyFavArticleFragment)mFragments[MY_FAV_ARTICLE]).removeArticleItem(articles);
				}
			}
		}
	}

	public void showEmptyView() {
		// Always targets the video tab, whichever page is currently shown.
		mFragments[MY_FAV_VIDEO].setLoadStatus(true);
	}

	@Override
	public void selectedClick(int position) {
		if (isEditMode) {
			// A tab tap while editing ends edit mode before the indicator moves to the chosen
			// page.
			setEditMode();
		}
		mIndicator.setCurrentItem(position);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mTitleBar.mAction) {
			setEditMode();
		}
	}

	public void onMore() {
		// More-loading is forwarded to the video fragment only.
		mFragments[MY_FAV_VIDEO].onMore();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCancelFavReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mCancelFavReceiver);
		}
	}

}
