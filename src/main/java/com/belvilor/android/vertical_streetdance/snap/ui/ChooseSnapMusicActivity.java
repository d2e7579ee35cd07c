/*
 * Hosts the music picker. It first fetches the category tabs from the music-list endpoint,
 * prepends a local history tab, and builds one ChooseMusicFragment per tab inside a ViewPager with
 * a sliding indicator. Fragments call setMusic to preview or pause a track through a lazily
 * created WaquMediaPlayer, and chooseMusic to hand the picked Music back to the caller as a
 * serializable extra under "music". The current tab index is shared by the page listener, setMusic
 * and the pager setup, and the player is released in onDestroy.
 */
package com.belvilor.android.vertical_streetdance.snap.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.content.Music;
import com.belvilor.android.vertical_streetdance.snap.manager.WaquMediaPlayer;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;

public class ChooseSnapMusicActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Request code that invoke passes to startActivityForResult.
	 */
	public static final int CHOOSE_MUSIC = 1;

	private static final int WHAT_SUCCESS = 0;
	private static final int WHAT_FAIL = 1;
	BaseFragment[] mFragments;
	TabPageIndicatorAdapter mTabAdapter;
	private CardContent mContent;
	/**
	 * Holds the list position of the track being previewed; it goes back to -1 when the item that
	 * is playing is tapped again and pauses.
	 */
	public int mMusicPostion = -1;
	public String mMusicId;
	private int mCurrentIndex;
	private Music mMusic;
	private WaquMediaPlayer mMediaPlayer;
	private LoadStatusView mStatusView;

	/**
	 * This Handler is created during field initialisation on the main thread, so toasts requested
	 * from the parse callbacks are shown on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SUCCESS:
				CommonUtil.showToast("加载音乐中...");
				break;
			case WHAT_FAIL:
				CommonUtil.showToast("选取音乐失败，请稍后重试!");
				break;
			default:
				break;
			}
		}
	};
	
	public static void invoke(Activity context){
		Intent intent = new Intent(context, ChooseSnapMusicActivity.class);
		context.startActivityForResult(intent, CHOOSE_MUSIC);
	}
	
	@Override
	public String getRefer() {
		return "sc_music";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_snap_music_view);
		initView();
	}
	
	private void initView() {
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mTitleContent.setText("选取音乐");
		mTitleBar.mImageLogo.setOnClickListener(this);
		getCateIds();
	}
	
	private void getCateIds() {
		new RequestData().start(CardContent.class);
	}
	
	@Override
	public void onClick(View v) {
		if(v == mTitleBar.mImageLogo) {
			// Leaving through the title-bar logo reports RESULT_OK with no intent data, so the
			// caller sees success but receives no music extra.
			setResult(RESULT_OK);
			finish();
		}
	}
	
	private void setCateTabIds() {
		// 初始化fragments
		initFragments();

		ViewPager viewPager = (ViewPager)findViewById(R.id.v_view_pager);
		PageSlidingIndicator indicator = (PageSlidingIndicator) findViewById(R.id.page_indicator);
		indicator.setTextSizeId(R.dimen.text_size_15);
		mTabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mTabAdapter);
		mTabAdapter.finishUpdate(viewPager);
		indicator.setOnPageChangeListener(new TabPageChangeListener());
		indicator.setViewPager(viewPager);
		// The pager opens on index 1, the first server tab, because index 0 is the prepended
		// history tab.
		mCurrentIndex = 1;
		indicator.setCurrentItem(mCurrentIndex, false);
	}
	
	private void initFragments() {
		// Slots line up with cateTabs by index, so getItem and getPageTitle share positions. A tab
		// that is null or has an empty cateId leaves its slot null.
		mFragments = new BaseFragment[mContent.cateTabs.size()];
		for(int i = 0; i < mContent.cateTabs.size() ; i++) {
			if(mContent.cateTabs.get(i) != null && StringUtil.isNotNull(mContent.cateTabs.get(i).cateId)) {
				mFragments[i] = ChooseMusicFragment.getInstance(mContent.cateTabs.get(i).cateId);
			}
		}
	}
	
	public void setMusic(int position, Music music) {
		mMusic = music;
		if(mMediaPlayer == null) {
			mMediaPlayer = new WaquMediaPlayer(mContext);
		}
		// Tapping the item that is already playing pauses it; any other tap loads the new track.
		// For example, tapping position 3 twice: the first call sets the source and
		// mMusicPostion=3, and the second finds the same position, playback running and the same
		// musicId, so it pauses and sets the position to -1.
		if(mMusicPostion == position && mMediaPlayer.isPlaying() && mMusicId.equals(music.musicId)) {
			mMediaPlayer.pause();
			mMusicPostion = -1;
		} else {
			mMediaPlayer.setDataSource(music);
			mMusicPostion = position;
		}
		mMusicId = music.musicId;
		// The current tab's list is redrawn so its rows show the new playing state.
		mFragments[mCurrentIndex].refreshData();
	}
	
	public void chooseMusic(Music music) {
		if(mMediaPlayer == null) {
			mMediaPlayer = new WaquMediaPlayer(mContext);
		}
		// Parsing runs only when the music has no url yet; a music that already has one is
		// returned at once.
		if(music != null && StringUtil.isNull(music.url)) {
			mMediaPlayer.parseMusic(music, new WaquMediaPlayer.ParseMusicListener() {
				
				@Override
				public void parseMusicSuccess(Music music) {
					mHandler.sendEmptyMessage(WHAT_SUCCESS);
					Intent intent = new Intent();
					Bundle bundle = new Bundle(1);
					bundle.putSerializable("music", music);
					intent.putExtras(bundle);
					ChooseSnapMusicActivity.this.setResult(RESULT_OK, intent);
					ChooseSnapMusicActivity.this.finish();
				}
				
				@Override
				public void parseMusicFail() {
					mHandler.sendEmptyMessage(WHAT_FAIL);
				}
			});
		} else if(music != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle(1);
			bundle.putSerializable("music", music);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The player exists only once setMusic or chooseMusic has created it, hence the null check
		// before it is released.
		super.onDestroy();
		if(mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	private class TabPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int position) {
			// The neighbouring pages and the previously current page are paused before the
			// selected page resumes. If the same page is selected again, the neighbour pauses are
			// skipped, but that page is still paused and then resumed.
			if(position - 1 >= 0 && mCurrentIndex != position) {
				mFragments[position - 1].onFragmentPause();
			}
			if(position + 1 < mFragments.length && mCurrentIndex != position) {
				mFragments[position + 1].onFragmentPause();
			}
			if(mCurrentIndex >=0 && mCurrentIndex < mFragments.length) {
			    mFragments[mCurrentIndex].onFragmentPause();
			}
			mFragments[position].onFragmentResume();
			mCurrentIndex = position;
		}
	}
	
	private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter{

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments[position];
		}

		@Override
		public int getCount() {
			return mFragments == null ? 0 : mFragments.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come straight from cateTabs, which lines up with mFragments by index.
			return mContent.cateTabs.get(position).name;
		}
		
		@Override
		public Parcelable saveState() {
			// Returning null saves no adapter state, so there are no fragment states for the pager
			// to restore its pages from.
			return null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// the first page is never destroyed
			if (position == 0) {
				return;
			}
			super.destroyItem(container, position, object);
		}
	}
	
	private class RequestData extends GsonRequestWrapper<CardContent> {

		@Override
		protected String generalUrl() {
			ParamBuilder paramBuilder = new ParamBuilder();
			// The tab request sends only size; onSuccess reads only cateTabs from the response.
			paramBuilder.append("size", 20);
			return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().GET_MUSIC_LIST);
		}

		@Override
		protected void onAuthFailure(int errCode) {
			if (NetworkUtil.isConnected(mContext)) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
			} else {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
			}
		}

		@Override
		protected void onError(int errCode, VolleyError error) {
			if (NetworkUtil.isConnected(mContext)) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
			} else {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
			}
		}

		@Override
		protected void onSuccess(CardContent response) {
			// Tabs are built only when at least one server category comes back; otherwise the
			// status view shows empty or network error and no pager is set up.
			if (response != null && !CommonUtil.isEmpty(response.cateTabs)) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
				// prepend a local history tab
				CardContent.MusicTab musicTab = new CardContent.MusicTab();
				// The history tab's cateId is passed to its fragment, which sends it as the cateId
				// query parameter like any other tab.
				musicTab.cateId = "history";
				musicTab.name = "历史";
				// Inserting at 0 shifts every server tab up by one, which is why setCateTabIds
				// selects index 1.
				response.cateTabs.add(0, musicTab);
				mContent = response;
				setCateTabIds();
			} else {
				if (NetworkUtil.isConnected(mContext)) {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, "");
				} else {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, "");
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back also reports RESULT_OK without data, the same result as leaving through the
		// title-bar logo.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
}
