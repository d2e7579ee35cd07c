/*
 * Shows a two-page swipeable screen of snap lists: attended snaps on page 0 and hot snaps on page
 * 1. It opens on the hot page and has title-bar shortcuts to search and to creating a snap. A
 * page-change listener records whether the user tapped or swiped into a page, pauses the page
 * being left and resumes the new one with that type. The selected index, kept in mCurrentIndex,
 * drives both the refresh target and the refer string reported to search, login and the fragments.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.pgc.upload.activity.ChooseVideoActivity;
import com.belvilor.android.vertical_streetdance.search.ui.SearchActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CustomViewPager;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.PSnapFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;

public class UserSnapActivity extends BaseTabActivity implements View.OnClickListener,
        PageSlidingIndicator.OnSelectTabClickListener {
    /**
     * Tags passed to onFragmentResume: "click" when the page was reached without a partial scroll,
     * "slide" otherwise.
     */
    private static String PS_TYPE_SLIDE = "slide";
    private static String PS_TYPE_CLICK = "click";
    private String pType = PS_TYPE_CLICK;
    private CustomViewPager mViewPager;
    private TabPageIndicatorAdapter mTabAdapter;
    private PageSlidingIndicator mIndicator;
    private BaseFragment[] mFragments;
    private int mCurrentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_user_snap);
        initView();
        registerListeners();
    }

    private void initView() {
        mTitleBar.showLeftSearchView();
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mImageAction.setImageResource(R.drawable.ic_title_live);
        mTitleBar.mImageAction.setVisibility(View.VISIBLE);
        mIndicator = mTitleBar.getPageIndicatorMatch();
        mIndicator.setOnSelectTabClickListener(this);

        mViewPager = (CustomViewPager) findViewById(R.id.v_view_pager);
        // The array is built once and owned here; the pager adapter returns these same instances
        // rather than creating new fragments.
        mFragments = new BaseFragment[2];
        // The first argument is the snap type, attended snaps on page 0 and hot snaps on page 1;
        // getRefer() here reads mCurrentIndex while it is still 0, so both fragments get
        // "point_like".
        mFragments[0] = PSnapFragment.getInstance(PSnapFragment.USER_ATTEND_SNAP, "", getRefer());
        mFragments[1] = PSnapFragment.getInstance(PSnapFragment.USER_HOT_SNAP, "", getRefer());

        mTabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        // Titles are indexed by page position, so the array needs at least as many entries as
        // mFragments (two).
        mTabAdapter.mTitles = getResources().getStringArray(R.array.tab_snap);
        mViewPager.setAdapter(mTabAdapter);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setOnPageChangeListener(new TabPageChangeListener());

        // mCurrentIndex is set before setCurrentItem. If a page-selected callback then arrives for
        // page 1, the `mCurrentIndex != position` checks skip the neighbour pauses. The explicit
        // resume below then starts the hot page with the default "click" type.
        mCurrentIndex = 1;
        mViewPager.setCurrentItem(mCurrentIndex);
        if (mFragments[mCurrentIndex] != null) {
            ((PSnapFragment) mFragments[mCurrentIndex]).onFragmentResume(pType, getReferSeq());
        }
    }

    private void registerListeners() {
        mTitleBar.mImageLogo.setOnClickListener(this);
        mTitleBar.mImageAction.setOnClickListener(this);
    }

    /**
     * Creating a snap needs a session. Logged out and online opens the login screen with its
     * no-cancel type and the upload tip. Logged out and offline only shows a toast. Logged in
     * opens video selection in snap-creation mode.
     */
    private void startCreate() {
        if (!Session.getInstance().isLogined()) {
            if (NetworkUtil.isConnected(mContext)) {
                LoginControllerActivity.invoke(mContext, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE,
                        getRefer(),
                        mContext.getString(R.string.login_tip_upload_video), "clive");
            } else {
                CommonUtil.showToast(mContext, mContext.getString(R.string.no_net_error), Toast.LENGTH_SHORT);
            }
        } else {
			ChooseVideoActivity.invoke(mContext, ChooseVideoActivity.CREATE_SNAP, 126);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBar.mImageLogo) {
            SearchActivity.invoke(this, getRefer());
        } else if (v == mTitleBar.mImageAction) {
            startCreate();
        }
    }

    /**
     * Reloads every existing page after the profile switches, since both lists depend on the
     * active user.
     */
    @Override
    public void doSwitchProfileSuccess(UserInfo oldUser, UserInfo newUser) {
        if (mFragments != null && mFragments.length > 0) {
            for (BaseFragment fragment : mFragments) {
                if (fragment != null) {
                    fragment.refreshData();
                }
            }
        }
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only an exact rest on the current page (zero offset and zero pixels) counts as a
            // click. For example, dragging from page 1 toward page 0 reports position 0 with a
            // non-zero offset, so pType becomes "slide" before onPageSelected runs.
            if (position == mCurrentIndex && positionOffset == 0 && positionOffsetPixels == 0) {
                pType = PS_TYPE_CLICK;
            } else {
                pType = PS_TYPE_SLIDE;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Neighbours are paused only on a real page change. With two pages, selecting 1 pauses
            // 0 and selecting 0 pauses 1.
            if (position - 1 >= 0 && mCurrentIndex != position) {
                mFragments[position - 1].onFragmentPause();
            }
            if (position + 1 < mFragments.length && mCurrentIndex != position) {
                mFragments[position + 1].onFragmentPause();
            }
            mCurrentIndex = position;
            if (mCurrentIndex >= 0 && mCurrentIndex < mFragments.length
                    && mFragments[mCurrentIndex] != null) {
                ((PSnapFragment) mFragments[mCurrentIndex]).onFragmentResume(pType,
                        getReferSeq());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Refreshes only the visible page. It is also reached by re-tapping the already selected tab
     * through selectedTabClick.
     */
    @Override
    public void onTabRefreshView() {
        mFragments[mCurrentIndex].refreshData();
    }

    @Override
    public String getRefer() {
        // Page 1 reports "point_hot"; every other index reports "point_like".
        if (mCurrentIndex == 1) {
            return "point_hot";
        }
        return "point_like";
    }

    private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {

        public String[] mTitles;

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        /**
         * Returning null means the adapter adds nothing of its own for its pages to the saved
         * state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    @Override
    public void selectedTabClick() {
        onTabRefreshView();
    }
}
