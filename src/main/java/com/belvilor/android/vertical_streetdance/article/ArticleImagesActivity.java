/*
 * Shows a swipeable pager of article images, one ArticleImageFragment per URL, with an "n/total"
 * counter and a save button. invoke packs the start index, the URL list and a refer into the
 * Intent. onCreate reads them back through getExtra and builds the pages in initView only when the
 * list is non-empty. mPreSelectIndex is shared by the launch setup, the scroll listener and
 * getInitIndex: it starts as the requested index and moves to each page whose image load the
 * listener triggers. The counter follows onPageSelected, while image loading follows the settling
 * scroll state.
 */
package com.belvilor.android.vertical_streetdance.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.article.ui.fragment.ArticleImageFragment;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/***
 * 文章详情里的图片详情
 */
public class ArticleImagesActivity extends BaseActivity implements View.OnClickListener{

    private ViewPager mViewPageList;
    /**
     * Starts as the launch index and afterwards holds the last page whose image load was
     * triggered, so settling again on that same page does not reload it.
     */
    private int mPreSelectIndex;//初始状态时选中的项
    private TextView mImageSelectCountTv;//图片选中索引
    private ArrayList<String> mImageList;
    //tab列表
    private List<ArticleImageFragment> mFragments = new ArrayList<ArticleImageFragment>();

    @Override
    public String getRefer() {
        return "a_images";
    }

    /**
     * pos is the page to open first and images the URLs to show; the extra keys used here must
     * match the ones getExtra reads.
     */
    public static void invoke(Activity activity, int pos,ArrayList<String> images, String refer){
        Intent intent = new Intent(activity, ArticleImagesActivity.class);
        intent.putExtra("selectIndex",pos);
        intent.putStringArrayListExtra("images",images);
        intent.putExtra("source_refer", refer);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_images);
        getExtra();
        if (CommonUtil.isEmpty(mImageList)) {
            // getExtra has already called finish for an empty list, but finish does not end this
            // method, so this return keeps initView from running with no data.
            return;
        }
        initView();
    }

    /**
     * 获取intent extra
     */
    private void getExtra() {
        mPreSelectIndex = getIntent().getIntExtra("selectIndex", 0);
        mImageList = getIntent().getStringArrayListExtra("images");
        if (CommonUtil.isEmpty(mImageList)){
            CommonUtil.showToast(getString(R.string.load_data_error));
            finish();
        }
    }

    /**
     * 初始化数据
     */
    private void initView() {

        //初始化tab列表
        for (String image:mImageList){
            // indexOf returns the first match, so a URL that appears twice gets the position of
            // its first copy for both pages.
            mFragments.add(ArticleImageFragment.getInstance(image,mImageList.indexOf(image)));
        }

        mImageSelectCountTv = (TextView) findViewById(R.id.tv_article_image_select_count);
        // The counter view must be found before this call; with start index 2 and 5 images the
        // text reads 3/5.
        setSelectIndexFlag(mPreSelectIndex);
        mViewPageList = (ViewPager)findViewById(R.id.cvp_image_list);
        PageAdapter pageAdapter = new PageAdapter(getSupportFragmentManager());
        mViewPageList.setAdapter(pageAdapter);
        mViewPageList.setOnPageChangeListener(new ViewPagerChangeListener());
        // Called after setAdapter so the pager has pages to jump to when it opens on the launch
        // page.
        mViewPageList.setCurrentItem(mPreSelectIndex);

        findViewById(R.id.tv_article_image_save).setOnClickListener(this);
    }

    private void setSelectIndexFlag(int pos) {
        mImageSelectCountTv.setText((pos + 1) + "/" + mImageList.size());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public int getInitIndex() {
        return mPreSelectIndex;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_article_image_save:
                if(mPreSelectIndex >=0 && mPreSelectIndex < mFragments.size()){
                    // Saves the image of the page the pager shows now, which can differ from the
                    // launch page.
                    mFragments.get(mViewPageList.getCurrentItem()).saveLocalImgToLocal();
                }
                break;
        }
    }

    private class PageAdapter extends FragmentStatePagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {

            // Returns the prebuilt instance from mFragments rather than creating one, so the pager
            // and the save and scroll code act on the same fragments.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    /**
     * ViewPager监听类
     */
    private class ViewPagerChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int state) {

            // 页面滑向目标页时，加载目标页的图片
            if (state == ViewPager.SCROLL_STATE_SETTLING) {
                // SETTLING is reported after the finger lifts, when getCurrentItem already names
                // the target page, so its image starts loading before the scroll ends.
                int currentIndex = mViewPageList.getCurrentItem();
                if (currentIndex != mPreSelectIndex) {
                    //加载当前页的图片
                    ArticleImageFragment fragment = mFragments.get(currentIndex);
                    fragment.loadImage();
                    //初始化为当前页
                    mPreSelectIndex = currentIndex;

                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Updates the counter as soon as a page is selected, independently of when its image
            // loads.
            setSelectIndexFlag(position);
        }

    }



}
