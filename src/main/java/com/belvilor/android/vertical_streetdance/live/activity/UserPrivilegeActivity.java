/*
 * Shows four tabbed pages (grade, stars, badges, cars) in a swipeable pager with a sliding tab
 * strip, all given the source refer passed to invoke. onCreate reads that refer from the intent,
 * then builds the fragments and wires the adapter and indicator. The activity and its adapter
 * share the mFragments array; the adapter overwrites entries with the instances the
 * FragmentManager actually attaches. Activity results and back presses go to the page at the
 * pager's current position. Changing page pauses the neighbouring pages and resumes the selected
 * one.
 */
package com.belvilor.android.vertical_streetdance.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.fragment.UserBadgeFragment;
import com.belvilor.android.vertical_streetdance.live.fragment.UserGradeAndCarsFragment;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CustomViewPager;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;

/**
 * 特权
 *
 */
public class UserPrivilegeActivity extends BaseActivity {
   
    /**
     * Type keys passed to UserGradeAndCarsFragment.getInstance to tell a page what to show; they
     * are public and not final, so any code can reassign them.
     */
    public static String TYPE_GRADE ="type_grade";
    public static String TYPE_CARS ="type_cars";
    public static String TYPE_STARS ="type_stars";
    
    private CustomViewPager mViewPager;
    /**
     * Pages in tab order: 0 grade, 1 stars, 2 badges, 3 cars, so an index here equals a pager
     * position.
     */
    private BaseFragment[] mFragments;
    /**
     * Null when the launching intent has no "source_refer" extra; passed to every page and to the
     * page-start analytics.
     */
    private String mSourceRefer;
    /**
     * Puts the refer under "source_refer", the same key initExtra reads back.
     */
    public static void invoke(Context context, String sourceRefer) {
        Intent intent = new Intent(context, UserPrivilegeActivity.class);
        intent.putExtra("source_refer", sourceRefer);
        context.startActivity(intent);
    }

    @Override
    public String getRefer() {
        return "my_right";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(R.layout.layer_privilege_view);

        // Must run before initView, because the fragments are built with mSourceRefer.
        initExtra();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends three "key:value" strings; a missing refer gives "source:null".
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + mSourceRefer, "rseq:"+getReferSeq());
    }

    private void initExtra() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        mSourceRefer = intent.getStringExtra("source_refer");
    }
    
    private void initView() {
        mTitleBar.mTitleContent.setText("我的特权");
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        // The array length sets the tab count; R.array.tab_privilege needs at least four entries
        // or getPageTitle throws.
        mFragments = new BaseFragment[4];
        mFragments[0] = UserGradeAndCarsFragment.getInstance(TYPE_GRADE,mSourceRefer);
        mFragments[1] = UserGradeAndCarsFragment.getInstance(TYPE_STARS,mSourceRefer);
        mFragments[2] = UserBadgeFragment.getInstance(mSourceRefer);
        mFragments[3] = UserGradeAndCarsFragment.getInstance(TYPE_CARS,mSourceRefer);
        PageSlidingIndicator pageSlidingIndicator = (PageSlidingIndicator) findViewById(R.id.page_indicator);
        mViewPager = (CustomViewPager) findViewById(R.id.v_view_pager);
        TabPageIndicatorAdapter mPagerAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        
        // The adapter is set first so the indicator can read the count and titles.
        pageSlidingIndicator.setViewPager(mViewPager);
        pageSlidingIndicator.setShouldExpand(true);
        pageSlidingIndicator.setTextSizeId(R.dimen.text_size_mid);
        
        pageSlidingIndicator.setOnPageChangeListener(new TabPageChangeListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the page currently shown receives the result; other pages get nothing beyond super.
        mFragments[mViewPager.getCurrentItem()].onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // 触发当前Fragment的回退事件
        if (mFragments[mViewPager.getCurrentItem()].onBackPressed()) {
            // A true return lets default back handling run; false keeps the activity open.
            super.onBackPressed();
        }
    }

    public class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public String[] mTitles;
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
            mTitles = getResources().getStringArray(R.array.tab_privilege);
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.length;
        }

        @Override
        public Fragment getItem(int index) {
            // FragmentPagerAdapter calls this only when the manager holds no fragment for the
            // position, so the prebuilt instance is handed over.
            return mFragments[index];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // After recreation super returns a restored fragment without calling getItem; storing
            // it keeps mFragments pointing at attached pages.
            mFragments[position] = (BaseFragment) item;
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }

    private class TabPageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int index) {

        }

        @Override
        public void onPageScrolled(int index,
                                   float fraction, int offset) {

        }

        @Override
        public void onPageSelected(int index) {
            // Bounds-checked neighbours: index 0 pauses only page 1, index 3 pauses only page 2.
            if (index - 1 >= 0) {
                mFragments[index - 1].onFragmentPause();
            }
            if (index + 1 < mFragments.length) {
                mFragments[index + 1].onFragmentPause();
            }
            // The selected page is resumed after its neighbours are paused.
            if (index == 0) {
                mFragments[index].onFragmentResume();
            } else {
                mFragments[index].onFragmentResume();
            }
        }

    }
}
