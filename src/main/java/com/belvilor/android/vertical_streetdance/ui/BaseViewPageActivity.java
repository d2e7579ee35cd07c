/*
 * Tabbed pager of list fragments with an edit mode for selecting and deleting videos. Subclasses
 * supply the tab titles, fill mFragments, pick the starting tab, say whether everything is
 * selected, and carry out selection and deletion. The selection lives in the current fragment's
 * getVideosCache list. updataSelectStatus reads it to relabel the delete and select-all buttons,
 * and runs on page selection, on scroll-state changes and whenever the pager asks for an item. A
 * dismissible tip about lost videos slides away on its own after five seconds.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CustomViewPager;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseSOLVFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;

import java.util.List;

public abstract class BaseViewPageActivity extends BaseActivity implements
        PageSlidingIndicator.OnSelectTabClickListener, View.OnClickListener {

    public static final String ACTION_EDIT_DELETE_VIDEO = "action_edit_delete_video";

    public static final String ACTION_COPY_LOCAL_VIDEO = "action_copy_local_video";

    public boolean isEditMode;

    protected RelativeLayout mDelArea;

    protected CustomViewPager mViewPager;

    protected TextView mSelectAllBtn;

    protected TextView mDelBtn;

    protected RelativeLayout mBottomView;

    protected RelativeLayout mLostVideoTipRlayout;

    protected PageSlidingIndicator mIndicator;

    /**
     * Indexed by pager position. The adapter hands out these instances instead of creating new
     * fragments.
     */
    protected BaseSOLVFragment[] mFragments;

    protected CommonDialog mCommonDialog;

    protected TextView mSaveDirTv;

    // 默认不显示下载地址
    public boolean showSaveDir;

    protected String mSourceRefer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_page_view);

        if (getIntent() != null) {
            mSourceRefer = getIntent().getStringExtra("source_refer");
        }

        initView();
    }

    protected void initView() {
        mViewPager = (CustomViewPager) findViewById(R.id.v_view_pager);
        mBottomView = (RelativeLayout) findViewById(R.id.rlayout_bottom_view);
        mDelArea = (RelativeLayout) findViewById(R.id.v_delete_area);
        mSelectAllBtn = (TextView) findViewById(R.id.tv_select);
        mDelBtn = (TextView) findViewById(R.id.tv_delete);
        mSaveDirTv = (TextView) findViewById(R.id.tv_save_video_dir);
        mLostVideoTipRlayout = (RelativeLayout) findViewById(R.id.rlayout_video_lost_tip);

        mIndicator = getIndicator();

        mSelectAllBtn.setOnClickListener(this);
        mDelBtn.setOnClickListener(this);
        mTitleBar.mImageSearch.setOnClickListener(this);
        mLostVideoTipRlayout.setOnClickListener(this);

        mIndicator.setOnSelectTabClickListener(this);
        TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(
                getSupportFragmentManager());
        adapter.mTitles = initIndicator();

        // The array is sized from initIndicator before initFragments fills it and before the
        // adapter, whose getCount reads it, is attached. initIndicator is called twice, so it must
        // return the same number of titles both times.
        mFragments = new BaseSOLVFragment[initIndicator().length];

        initFragments();
        mViewPager.setAdapter(adapter);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setOnPageChangeListener(initTabPageChangeListener());

        // The start tab is set only after the indicator is bound, so the indicator shows the same
        // tab as the pager.
        mViewPager.setCurrentItem(setCurrentItem());
        checkLostVideoTip();
    }

    /**
     * Left empty without calling super, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    private void checkLostVideoTip() {
        // 5秒钟后消失
        mLostVideoTipRlayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Any running animation is cleared before the slide-out starts.
                mLostVideoTipRlayout.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(BaseViewPageActivity.this,
                        R.anim.slide_out_bottom);
                mLostVideoTipRlayout.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The view becomes GONE only once the slide-out has finished, so the
                        // animation plays in full first.
                        mLostVideoTipRlayout.setVisibility(View.GONE);
                    }
                });

            }
        }, 5000L);
    }

    protected PageSlidingIndicator getIndicator() {
        return mTitleBar.getPageIndicatorMatch();
    }

    protected abstract void initFragments();

    /**
     * 初始化标签
     */
    protected abstract String[] initIndicator();

    protected TabPageChangeListener initTabPageChangeListener() {
        return new TabPageChangeListener();
    }

    protected abstract int setCurrentItem();

    public int getCurrentItem() {
        // Returns 0 before initView has created the pager.
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }

    public abstract boolean isSelectAll();

    protected abstract void onSelectBtnClick(boolean isSelect);

    public void updataSelectStatus() {
        // The count comes from the current tab's fragment only. For example, 4 cached items give
        // "删除(4)" and none gives "删除".
        setSelectCount(getVideosCaches().size());

        mSelectAllBtn.setText(isSelectAll() ? "全不选" : "全选");
    }

    private void setSelectCount(int count) {
        if (count == 0) {
            mDelBtn.setText("删除");
        } else {
            mDelBtn.setText("删除" + "(" + count + ")");
        }
    }

    public List getVideosCaches() {
        return mFragments[mViewPager.getCurrentItem()].getVideosCache();
    }

    public List getCardsCaches() {
        return mFragments[mViewPager.getCurrentItem()].getVideosCache();
    }

    /**
     * When showSaveDir is set, the bottom bar stays visible and only the path text hides during
     * editing. Otherwise the bottom bar appears only in edit mode.
     */
    protected void updateDelArea(boolean show) {
        mTitleBar.mAction.setText(show ? "取消" : "编辑");
        mDelArea.setVisibility(show ? View.VISIBLE : View.GONE);
        if (showSaveDir) {
            mBottomView.setVisibility(View.VISIBLE);
            mSaveDirTv.setVisibility(show ? View.GONE : View.VISIBLE);
        } else {
            mBottomView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setEditMode() {
        // Each call toggles the mode. Entering edit mode clears the current tab's selection so it
        // starts empty, and the adapter is notified either way so rows redraw for the new mode.
        isEditMode = !isEditMode;
        updateDelArea(isEditMode);
        if (isEditMode) {
            mFragments[mViewPager.getCurrentItem()].getVideosCache().clear();
        }
        mFragments[mViewPager.getCurrentItem()].getAdapter().notifyDataSetChanged();
        updataSelectStatus();
    }

    public void showSaveDir() {
        // The flag makes later updateDelArea calls keep the bottom bar visible.
        showSaveDir = true;
        mBottomView.setVisibility(View.VISIBLE);
        mSaveDirTv.setVisibility(View.VISIBLE);
        mSaveDirTv.setText("存储路径: " + FileHelper.getRealDownloadsDir() + " 请勿删除此目录");
    }

    @Override
    public void onClick(View v) {
        if (v == mSelectAllBtn) {
            selectAll();
        } else if (v == mDelBtn) {
            onDelBtnClick();
        } else if (v == mTitleBar.mImageLogo) {
            finish();
        } else if (v == mLostVideoTipRlayout) {
            showLostVideoTip();
        }
    }

    protected abstract void onDelVideo();

    protected void onDelBtnClick() {
        onDelVideo();
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back leaves edit mode instead of closing the activity.
        if (isEditMode) {
            setEditMode();
        } else {
            super.onBackPressed();
        }
    }

    private void selectAll() {
        boolean isSelect = isSelectAll();
        // Inverts the current state: if everything is selected the request is to deselect, and
        // otherwise to select all.
        isSelect = !isSelect ? true : false;
        onSelectBtnClick(isSelect);

        updataSelectStatus();

        // This label comes from the requested state and replaces the one updataSelectStatus just
        // set from isSelectAll.
        mSelectAllBtn.setText(isSelect ? "全不选" : "全选");
    }

    private void showLostVideoTip() {
        // The dialog is created once and reused, and its text and button are set again each time.
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(this);
        }
        mCommonDialog.setMessage("使用应用宝、360、百度手机助手等软件的“清理垃圾”功能会误删您下载的视频。并会使您的手机卡顿。请谨慎使用。");
        mCommonDialog.setTitle("温馨提示");
        mCommonDialog.setPositiveListener("知道了", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCommonDialog.hidDialog();
            }
        });
        mCommonDialog.showDialog();
    }

    public void showTitleAction() {
        mTitleBar.mAction.setVisibility(View.VISIBLE);
    }

    public void hideTitleAction() {
        mTitleBar.mAction.setVisibility(View.INVISIBLE);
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
        public Fragment getItem(int index) {
            // This refreshes the button labels whenever the pager requests a fragment.
            updataSelectStatus();
            return mFragments[index];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no fragment state to restore later.
            return null;
        }

    }

    protected class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updataSelectStatus();
            // Only the direct neighbours are paused. For example, at position 0 with 3 tabs only
            // fragment 1 is paused, and at position 2 only fragment 1 is paused. The selected
            // fragment is then resumed with the current refer sequence.
            if (position - 1 >= 0) {
                mFragments[position - 1].onFragmentPause();
            }
            if (position + 1 < mFragments.length) {
                mFragments[position + 1].onFragmentPause();
            }
            mFragments[position].onFragmentResume(getReferSeq());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Relabels on every scroll-state change, so the counter follows the tab being dragged
            // to.
            updataSelectStatus();
        }
    }
}
