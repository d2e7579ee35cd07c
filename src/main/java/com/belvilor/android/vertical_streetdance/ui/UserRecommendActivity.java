/*
 * Shows the home recommendation screen as a pager of category tabs. On create it either syncs
 * categories from the server first (LOAD_DATA) or fills tabs from stored categories at once
 * (FILL_DATA) while a background sync runs. Both paths are queued through RecommHandler, which
 * drops messages once the activity is gone or finishing. fillTabCategory builds one fragment per
 * favorite category into mFragments, which the pager adapter reads directly. mCurrentIndex tracks
 * the visible tab, and lifecycle callbacks, page changes and tab refreshes use it to pause, resume
 * or refresh the right fragment. With no favorite category a recommendation view replaces the
 * tabs, and local broadcasts trigger reloads.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvilor.android.framework.store.dao.CategoryDao;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.components.WeakHandler;
import com.belvilor.android.vertical_streetdance.search.ui.SearchActivity;
import com.belvilor.android.vertical_streetdance.search.ui.SearchResultActivity;
import com.belvilor.android.vertical_streetdance.sync.action.SyncCategoryAction;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.NewUserRecomView;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.HomeRecomFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.HomeRecomSnapFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.UserAttentionPlFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;
import com.belvilor.android.vertical_streetdance.utils.CategoryHelper;

import java.util.List;

public class UserRecommendActivity extends BaseTabActivity implements View.OnClickListener, LoadStatusView.OnLoadErrorListener, PageSlidingIndicator.OnSelectTabClickListener {

    private LoadStatusView mStatusView;
    private NewUserRecomView mUserRecomView;

    private BaseFragment[] mFragments;
    private TabPageIndicatorAdapter mTabAdapter;

    private RefreshCatgoryReceiver mRefreshCatgoryReceiver;
    /**
     * Index of the visible tab into both mFragments and the adapter's category list; most
     * lifecycle and refresh code indexes mFragments with it, so it must stay within the array once
     * tabs exist.
     */
    private int mCurrentIndex;

    /**
     * Records whether the current tab was reached by tapping or by swiping; set in onPageScrolled
     * and passed to each fragment's onFragmentResume, starting as click for the first fill.
     */
    public String pType = PS_TYPE_CLICK;
    public static String PS_TYPE_SLIDE = "slide";
    public static String PS_TYPE_CLICK = "click";

    /**
     * Message codes for RecommHandler: LOAD_DATA syncs then fills, FILL_DATA builds tabs from
     * stored data, SHOW_SEARCH_RECOM_VIEW shows the recommendation view when no tab can be built.
     */
    private final static int LOAD_DATA = 1;
    private final static int FILL_DATA = 2;
    private final static int SHOW_ACTION = 3;
    private final static int SHOW_SEARCH_RECOM_VIEW = 4;
    private RecommHandler mHandler;
    private PlChangeReceiver mPlChangeReceiver;

    /**
     * True only until the first fill that builds tabs, which opens on the second tab when there
     * are at least two.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(R.layout.layer_user_recommend);
        initView();
        setListener();
        // Must run after initView, because setData posts to mHandler, which initView creates.
        setData(false);
        registerReceiver();
    }

    @Override
    protected void onResume() {
        // Forwards resume to the visible fragment only; other pages are paused or resumed by
        // TabPageChangeListener as the selection moves.
        if (mFragments != null && mFragments[mCurrentIndex] != null) {
            mFragments[mCurrentIndex].onFragmentResume();
        }
        if (mUserRecomView != null && mUserRecomView.getVisibility() == View.VISIBLE) {
            mUserRecomView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mFragments != null && mFragments[mCurrentIndex] != null) {
            mFragments[mCurrentIndex].onFragmentPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered with LocalBroadcastManager in registerReceiver, so they
        // are removed here to stop them referencing this activity after it is destroyed.
        if (mPlChangeReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPlChangeReceiver);
        }
        if (mRefreshCatgoryReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mRefreshCatgoryReceiver);
        }
    }

    private void initView() {
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mImageLogo.setImageResource(R.drawable.ic_title_download);
        mTitleBar.mImageAction.setImageResource(R.drawable.ic_user_history);
        mTitleBar.mImageLogo.setVisibility(View.VISIBLE);
        mTitleBar.mImageAction.setVisibility(View.VISIBLE);
        setStatusBarColor(R.drawable.bg_home_title);
        // Starts with an empty hint; the search bar is hidden when the parent's isVerifyOpen
        // returns true.
        initSearchSuggest("");

        // RecommHandler reaches the activity through getOwner, which can return null, so queued
        // messages do nothing once the activity is gone.
        mHandler = new RecommHandler(this);
    }

    private void setListener() {
        mStatusView.setLoadErrorListener(this);
        mTitleBar.mImageLogo.setOnClickListener(this);
        mTitleBar.mSearchContentLayout.setOnClickListener(this);
        mTitleBar.mSmallSearchIv.setOnClickListener(this);
        mTitleBar.mImageAction.setOnClickListener(this);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Action names are plain strings, so senders must broadcast exactly these values.
        intentFilter.addAction("action_pl_attention_change");
        mPlChangeReceiver = new PlChangeReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mPlChangeReceiver, intentFilter);

        IntentFilter refreshCategoryFilter = new IntentFilter();
        refreshCategoryFilter.addAction("flag_refresh_category_data");
        mRefreshCatgoryReceiver = new RefreshCatgoryReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mRefreshCatgoryReceiver, refreshCategoryFilter);
    }

    public void setData(boolean needLoadCategory) {
        // Syncs first when asked or when no category is stored yet; otherwise shows stored
        // categories at once and starts a sync with no listener, so its result only appears on a
        // later fill.
        if (needLoadCategory || CommonUtil.isEmpty(DaoManager.getDao(CategoryDao.class).getAll())) {
            mHandler.sendEmptyMessage(LOAD_DATA);
        } else {
            mHandler.sendEmptyMessage(FILL_DATA);
            //拉取一次分类数据，保证每次都是最新、最全的数据。
            new SyncCategoryAction(null).doAction();
        }
    }

    /**
     * The status view is given this screen's refer value along with the status.
     */
    private void setStatusView(int status) {
        mStatusView.setStatus(status, getRefer());
    }

    /**
     * 加载分类数据.
     */
    private void loadCategoryData() {
        // Both callbacks post FILL_DATA, so a failed sync still builds tabs from whatever is
        // stored, or shows the recommendation view if no favorite category exists.
        new SyncCategoryAction(new SyncCategoryAction.OnSyncCateListener() {


            @Override
            public void onSyncCateSuccess() {
                mHandler.sendEmptyMessage(FILL_DATA);
            }

            @Override
            public void onSyncCateFailed() {
                mHandler.sendEmptyMessage(FILL_DATA);
            }
        }).doAction();
    }


    /**
     * 加载分类 Fragment
     */
    public void fillTabCategory() {
        // A new adapter is made on every fill and replaces the one the pager held before.
        mTabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        mTabAdapter.categoryList = CategoryHelper.getFavCategory();
        // With no favorite category the recommendation view is posted through the handler and no
        // tab is built.
        if (CommonUtil.isEmpty(mTabAdapter.categoryList)) {
            mHandler.sendEmptyMessage(SHOW_SEARCH_RECOM_VIEW);
        } else {
            if (mUserRecomView != null) {
                mUserRecomView.setVisibility(View.GONE);
            }
            // The array must be filled before setAdapter below, because getCount and getItem read
            // mFragments directly.
            mFragments = new BaseFragment[mTabAdapter.categoryList.size()];
            mCurrentIndex = 0;
            // On the first fill only, the loop sets the index to 1 when there are at least two
            // categories and leaves it at 0 otherwise: 3 categories open on tab 1, a single
            // category opens on tab 0. Later fills always start on tab 0.
            if (isFirstLoad) {
                for (int j = 1; j < mTabAdapter.categoryList.size(); j++) {
                    mCurrentIndex = j;
                    break;
                }
                isFirstLoad = false;
            }
            for (int i = 0; i < mTabAdapter.categoryList.size(); i++) {
                Category cate = mTabAdapter.categoryList.get(i);
                // A cid of "3" gets the attention fragment, "snap" the snap fragment, and any
                // other cid a HomeRecomFragment.
                if ("3".equals(cate.cid)) {
                    mFragments[i] = UserAttentionPlFragment.getInstance(getReferSeq());
                } else if ("snap".equals(cate.cid)) {
                    mFragments[i] = HomeRecomSnapFragment.getInstance(cate);
                } else {
                    mFragments[i] = HomeRecomFragment.getInstance(getReferSeq(), cate);
                }
            }
            ViewPager viewPager = (ViewPager) findViewById(R.id.v_view_pager);
            PageSlidingIndicator indicator = (PageSlidingIndicator) findViewById(R.id.page_indicator);
            indicator.setTextSizeId(R.dimen.text_size_mid);
            viewPager.setAdapter(mTabAdapter);
            // finishUpdate commits any fragment transaction the adapter has pending.
            mTabAdapter.finishUpdate(viewPager);
            indicator.setOnPageChangeListener(new TabPageChangeListener());
            indicator.setViewPager(viewPager);
            indicator.setCurrentItem(mCurrentIndex, false);
            indicator.setOnSelectTabClickListener(this);

            // Resumes the start fragment directly with the category id at mCurrentIndex; a
            // fragment that is neither the attention nor the snap type is cast to
            // HomeRecomFragment.
            if (mFragments[mCurrentIndex] != null) {
                if(mFragments[mCurrentIndex] instanceof UserAttentionPlFragment){
                    ((UserAttentionPlFragment)mFragments[mCurrentIndex]).onFragmentResume(pType, getCurrentCategoryId(), getReferSeq());
                }else if(mFragments[mCurrentIndex] instanceof HomeRecomSnapFragment){
                    ((HomeRecomSnapFragment) mFragments[mCurrentIndex]).onFragmentResume(pType, getCurrentCategoryId(), getReferSeq());
                }else{
                    ((HomeRecomFragment) mFragments[mCurrentIndex]).onFragmentResume(pType, getCurrentCategoryId(), getReferSeq());
                }
            }
        }

    }

    private void fillData() {
        // Shows a toast instead of building tabs when the activity is already finishing.
        if (isFinishing()) {
            CommonUtil.showToast(this, "出问题了,请重启app!", Toast.LENGTH_SHORT);
        } else {
            fillTabCategory();
        }
    }

    private void showUserRecomView() {
        // Looked up only here, so mUserRecomView stays null until a fill first finds no favorite
        // category; onResume and RefreshCatgoryReceiver check for that.
        mUserRecomView = (NewUserRecomView) findViewById(R.id.v_user_recom);
        mUserRecomView.showView();
        mUserRecomView.initData(false, true);
        mUserRecomView.initRecomTopic();
    }

    public String getCurrentCategoryId() {
        if (mTabAdapter != null && !CommonUtil.isEmpty(mTabAdapter.categoryList)) {
            // Returns an empty string, never null, when no tabs exist or the index is out of
            // range.
            return mCurrentIndex >= 0 && mCurrentIndex < mTabAdapter.categoryList.size() ? mTabAdapter.categoryList.get(mCurrentIndex).cid : "";
        }
        return "";
    }

    public Category getCurrentCategory() {
        if (mTabAdapter != null && !CommonUtil.isEmpty(mTabAdapter.categoryList)
                && mCurrentIndex >= 0
                && mCurrentIndex < mTabAdapter.categoryList.size()) {
            return mTabAdapter.categoryList.get(mCurrentIndex);
        }
        return null;
    }

    public void initSearchSuggest(String suggest) {
        mTitleBar.setRecomSearchText(StringUtil.isNull(suggest) ? "" : suggest);
        // Assumes this activity runs inside a MainTabActivity; the cast fails otherwise.
        if(((MainTabActivity)this.getParent()).isVerifyOpen()){
            mTitleBar.mSearchContentLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onError() {
        // Both load errors retry the whole sync through LOAD_DATA.
        mHandler.sendEmptyMessage(LOAD_DATA);
    }

    @Override
    public void onEmptyError() {
        mHandler.sendEmptyMessage(LOAD_DATA);
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBar.mImageLogo) {
            MyDownloadActivity.invoke(this, getRefer());
        } else if (v == mTitleBar.mSearchContentLayout) {
            SearchActivity.invoke(this, mTitleBar.mSearchContentTv.getText().toString(), getRefer());
        } else if (v == mTitleBar.mSmallSearchIv) {
            // Searches the shown text at once when there is any, otherwise opens the search page
            // with an empty query.
            if (!StringUtil.isNull(mTitleBar.mSearchContentTv.getText().toString())) {
                SearchResultActivity.invoke(this, mTitleBar.mSearchContentTv.getText().toString(), getRefer(), 15);
            } else {
                SearchActivity.invoke(this, "", getRefer());
            }
        } else if (v == mTitleBar.mImageAction) {
            MyHistoryActivity.invoke(this, getRefer());
        }
    }


    private class RefreshCatgoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            // Reloads only while the recommendation view is shown, which means the last fill found
            // no favorite category; setData(true) then syncs before rebuilding tabs.
            if (mUserRecomView != null && mUserRecomView.getVisibility() == View.VISIBLE) {
                setData(true);
            }
        }
    }

    private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
        private List<Category> categoryList;

        public TabPageIndicatorAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment, so position must be within mFragments.
            return mFragments[position];
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categoryList.get(position).name;
        }

        @Override
        public Parcelable saveState() {
            // Returning null keeps no saved fragment state for the pager.
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // 第一个Fragment不销毁
            if (0 != position) {
                super.destroyItem(container, position, object);
            }
        }
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // A callback at the current index with zero offset counts as a tap; any movement
            // counts as a swipe, and onPageSelected then passes this pType on.
            if (position == mCurrentIndex && positionOffset == 0 && positionOffsetPixels == 0) {
                pType = PS_TYPE_CLICK;
            } else {
                pType = PS_TYPE_SLIDE;
            }
        }

        @Override
        public void onPageSelected(int position) {

            // When the selection changes, both neighbours of the new page are paused in case they
            // are running, then the old page is paused.
            if (position - 1 >= 0 && mCurrentIndex != position) {
                mFragments[position - 1].onFragmentPause();
            }

            if (position + 1 < mFragments.length && mCurrentIndex != position) {
                mFragments[position + 1].onFragmentPause();
            }

            if (mCurrentIndex >= 0 && mCurrentIndex < mFragments.length) {
                mFragments[mCurrentIndex].onFragmentPause();
            }

            // The index is updated before resuming, so getCurrentCategoryId returns the new page's
            // id.
            mCurrentIndex = position;

            // A fragment of any other type is not resumed here.
            if (mFragments[position] instanceof HomeRecomFragment) {
                ((HomeRecomFragment) mFragments[position]).onFragmentResume(pType, getCurrentCategoryId(), getReferSeq());
            } else if (mFragments[position] instanceof UserAttentionPlFragment) {
                ((UserAttentionPlFragment) mFragments[position]).onFragmentResume(pType, getCurrentCategoryId(), getReferSeq());
            } else if (mFragments[mCurrentIndex] instanceof HomeRecomSnapFragment) {
                ((HomeRecomSnapFragment) mFragments[mCurrentIndex]).onFragmentResume(pType, getCurrentCategoryId(), getReferSeq());
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onTabChange() {

    }

    @Override
    public void onTabRefreshView() {
        if (canTabRefresh()) {
            // An index at or past the array length, for example 4 with 3 tabs, falls back to tab 0
            // before refreshing.
            if (mFragments != null && mCurrentIndex >= mFragments.length) {
                mCurrentIndex = 0;
            }
            if (mFragments != null && mFragments[mCurrentIndex] != null) {
                mFragments[mCurrentIndex].refreshData();
            }
        }
    }

    @Override
    public void selectedTabClick() {
        // Tapping the already selected tab refreshes it the same way a tab refresh does.
        onTabRefreshView();
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public String getRefer() {
        return "phome";
    }

    @Override
    public void doSwitchProfileSuccess(UserInfo oldUserInfo, UserInfo curUserInfo) {
        // Resets to the first tab and forces a category sync before the tabs are rebuilt.
        mCurrentIndex = 0;
        setData(true);
    }

    public void refreshTabByPosititon(int position) {
        // Precondition: tabs have been filled and position is within mFragments.
        if (mFragments[position] != null) {
            mFragments[position].refreshData();

        }

    }

    private static class RecommHandler extends WeakHandler<UserRecommendActivity> {
        public RecommHandler(UserRecommendActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            UserRecommendActivity act = getOwner();
            // Drops the message if the activity has been collected or is finishing.
            if (act == null || act.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case LOAD_DATA:
                    // The loading status is shown while syncing and the completion status before
                    // filling.
                    act.setStatusView(LoadStatusView.Status.STATUS_LOADING);
                    act.loadCategoryData();
                    break;
                case FILL_DATA:
                    // Completion status is set before filling, even when the sync failed.
                    act.setStatusView(LoadStatusView.Status.STATUS_COMPLETION);
                    act.fillData();
                    break;
                case SHOW_SEARCH_RECOM_VIEW:
                    // Shows the recommendation view in place of the tabs.
                    act.showUserRecomView();
                default:
                    break;
            }
        }
    }

    private class PlChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) {
                return;
            }

            if ("action_pl_attention_change".equals(intent.getAction())) {
                //关注频道 变化
                if (mFragments != null && mFragments[0] != null && mFragments[0] instanceof UserAttentionPlFragment) {
                    mFragments[0].refreshData();
                }
            }

        }
    }

}
