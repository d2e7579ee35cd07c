/*
 * Home screen that shows one RecommSnapFragment per navigation topic in a tabbed pager.
 * LoadNaviTopicTask delivers the topics to onNaviTopicLoadSuccess, which builds mFragments and the
 * adapter; until then mFragments is null and the loading view is shown. mFragments and
 * mCurrentIndex are shared by the adapter, the page-change listener, the broadcast callback and
 * the refresh handlers. The title bar opens search or video creation, a share overlay can be shown
 * for a snap, and activity results are routed to the Tencent or Sina SDK according to
 * mShareSource.
 */
package com.belvilor.android.vertical_streetdance.ui.activitys;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.vertical_streetdance.im.receiver.AttendReceiver;
import com.belvilor.android.vertical_streetdance.im.receiver.ReceiverCallBack;
import com.belvilor.android.vertical_streetdance.search.ui.SearchActivity;
import com.belvilor.android.vertical_streetdance.share.tencent.TencentAgent;
import com.belvilor.android.vertical_streetdance.snap.ui.ChooseMaterialActivity;
import com.belvilor.android.vertical_streetdance.snap.ui.MainShareView;
import com.belvilor.android.vertical_streetdance.task.AnalyticsDownloadDataTask;
import com.belvilor.android.vertical_streetdance.task.LoadNaviTopicTask;
import com.belvilor.android.vertical_streetdance.ui.BaseTabActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.ShareActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CustomViewPager;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.RecommSnapFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;
import com.belvilor.android.vertical_streetdance.utils.LaunchLandUtil;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

import java.util.List;

public class MainSnapActivity extends BaseTabActivity implements View.OnClickListener, PageSlidingIndicator.OnSelectTabClickListener, ReceiverCallBack,LoadNaviTopicTask.OnNaviTopicLoadListener {


    /**
     * Null until topics load; then one entry per topic, read directly by the adapter.
     */
    private BaseFragment[] mFragments;
    /**
     * Selected tab index; setLandPage sets it before the topics load, and initViewPager clamps it.
     */
    private int mCurrentIndex = 1;
    private PageSlidingIndicator mIndicator;
    private LoadStatusView mStatusView;
    private MainShareView mMainShareView;
    /**
     * Public and set from outside; only values 2 and 4 (Tencent) and 3 (Sina) forward activity
     * results.
     */
    public int mShareSource;
    private AttendReceiver mAttendReceiver;

    @Override
    public void onReceiverCallBack(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("attend_receiver".equals(action)) {
                // Only the first tab is refreshed, and only after the pager has been built.
                if (mFragments != null && mFragments[0] != null) {
                    mFragments[0].refreshData();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(R.layout.layer_main);
        // setLandPage must run before the topic task so initViewPager finds the start index
        // already chosen.
        setLandPage();
        initView();
        registerListeners();
        registerReceiver();
        new LoadNaviTopicTask().start(this);
        new AnalyticsDownloadDataTask().start();

    }

    /**
     * 更新topic
     */
    @Override
    public void doSwitchProfileSuccess(UserInfo oldUserInfo, UserInfo currentUserInfo) {
        //重新加载数据
        mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
        // The loading state stays until onNaviTopicLoadSuccess rebuilds the pager with a new
        // fragment array for the switched profile.
        new LoadNaviTopicTask().start(this);
    }

    private void initView() {
        // The logo slot shows a search icon and opens search; the action slot opens video
        // creation.
        mTitleBar.mImageLogo.setImageResource(R.drawable.ic_search_white);
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mImageLogo.setVisibility(View.VISIBLE);
        mTitleBar.mImageAction.setVisibility(View.VISIBLE);
        mTitleBar.mImageAction.setImageResource(R.drawable.ic_title_creat_snap);
        mMainShareView = (MainShareView) findViewById(R.id.v_main_share_view);
        setStatusBarColor(R.drawable.bg_home_title);
        mIndicator = mTitleBar.getPageIndicatorMatch();
        mIndicator.setOnSelectTabClickListener(this);
        mIndicator.setTextColorResource(R.color.white);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        //设置状态
        mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
        mTitleBar.mImageAction.setOnClickListener(this);
        mTitleBar.mImageLogo.setOnClickListener(this);
    }

    @Override
    public void onNaviTopicLoadSuccess(List<Topic> naviTopicList) {
        initViewPager(naviTopicList);
    }

    private void initViewPager(List<Topic> naviTagList) {
        mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.v_view_pager);
        mFragments = new BaseFragment[naviTagList.size()];
        for (int i = 0; i < naviTagList.size(); i++) {
            mFragments[i] = RecommSnapFragment.getInstance(naviTagList.get(i), getRefer());
        }
        // The adapter's titles and the fragment array come from the same list, so getPageTitle and
        // getItem index the same range.
        TabPageIndicatorAdapter tabAdapter = new TabPageIndicatorAdapter(
                getSupportFragmentManager());
        tabAdapter.mTitles = naviTagList;
        viewPager.setAdapter(tabAdapter);
        mIndicator.setViewPager(viewPager);
        // If the landing tab does not exist, for example index 2 with only two topics, the tab at
        // index 1 is used instead.
        if (mCurrentIndex >= naviTagList.size()) {
            mCurrentIndex = 1;// 没有对应的标签时显示默认标签
        }
        mIndicator.setCurrentItem(mCurrentIndex);
        if (mFragments[mCurrentIndex] != null) {
            // The start tab is started explicitly with page name "psnap_<cid>", with an empty cid
            // part when the topic is null; later switches go through TabPageChangeListener.
            mFragments[mCurrentIndex].onFragmentStart(String.format("psnap_%1$s", naviTagList.get(mCurrentIndex) == null ? "" : naviTagList.get(mCurrentIndex).cid), getReferSeq());
        }
        mIndicator.setOnPageChangeListener(new TabPageChangeListener());
    }
    private void registerListeners() {
        mTitleBar.mLeftAvatarImgView.setOnClickListener(this);
        mTitleBar.mImageSearch.setOnClickListener(this);
    }

    public void onMoveUp() {
    }

    public void onMoveDown() {
    }


    /**
     * Serves the fragments prebuilt in mFragments instead of creating them per position; because
     * saveState returns null, the adapter saves no fragment state.
     */
    private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {

        public List<Topic> mTitles;

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reports no pages while the topics have not loaded.
            return mFragments == null ? 0 : mFragments.length;
        }

        @Override
        public Fragment getItem(int index) {
            return mFragments[index];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position).name;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    @Override
    public String getRefer() {
        return "psnap";
    }

    private void registerReceiver() {
        mAttendReceiver = new AttendReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Only the "attend_receiver" action is received, through the local broadcast manager;
        // onDestroy unregisters it.
        filter.addAction("attend_receiver");

        LocalBroadcastManager.getInstance(MainSnapActivity.this).registerReceiver(mAttendReceiver, filter);

    }

    private void unRegisterReceiver(){
        if(mAttendReceiver != null){
            LocalBroadcastManager.getInstance(MainSnapActivity.this).unregisterReceiver(mAttendReceiver);
        }
    }

    private void setLandPage() {
        // Launch page "5" opens tab 0, "2" opens tab 2, and any other value opens tab 1.
        String launchLandPage = LaunchLandUtil.getLaunchPage();
        if ("5".equals(launchLandPage)) {
            mCurrentIndex = 0;
        } else if ("2".equals(launchLandPage)) {
            mCurrentIndex = 2;
        } else {
            mCurrentIndex = 1;
        }
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // mCurrentIndex still holds the old tab here, so neighbours are paused only on a real
            // change; moving from 1 to 2 pauses tabs 1 and 3, if 3 exists, and then resumes 2.
            if (position - 1 >= 0 && mCurrentIndex != position) {
                mFragments[position - 1].onFragmentPause();
            }
            if (position + 1 < mFragments.length && mCurrentIndex != position) {
                mFragments[position + 1].onFragmentPause();
            }
            mCurrentIndex = position;
            if (mCurrentIndex >= 0 && mCurrentIndex < mFragments.length && mFragments[mCurrentIndex] != null)
                mFragments[mCurrentIndex].onFragmentResume(getReferSeq());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The share overlay is hidden whenever the screen leaves the foreground.
        if (mMainShareView.getVisibility() == View.VISIBLE) {
            mMainShareView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mTitleBar.mImageAction) {
            //创作
            startCreate();
        } else if (view == mTitleBar.mImageLogo) {
            SearchActivity.invoke(MainSnapActivity.this, getRefer());
        }
    }
    /**
     * 跳转至创作
     */
    private void startCreate() {
        // Checks run in order: device level, then login, which needs a network to show the login
        // screen, and only then material selection.
        if (!SdkLevelUtil.isICSOrLater()) {
            CommonUtil.showToast("您的设备暂不支持剪辑功能");
            return;
        }
        if (!Session.getInstance().isLogined()) {
            if (NetworkUtil.isConnected(mContext)) {
                LoginControllerActivity.invoke(mContext, 0,
                        getRefer(), mContext.getString(R.string.login_tip_upload_video), "clive");
            } else {
                CommonUtil.showToast(mContext, mContext.getString(R.string.no_net_error), Toast.LENGTH_SHORT);
            }
        } else {
            ChooseMaterialActivity.invoke(mContext, getRefer(), "");
        }
    }


    @Override
    public void onTabRefreshView() {
        if (canTabRefresh()) {
            // Unlike initViewPager, an out-of-range index here falls back to tab 0.
            if (mFragments != null &&  mCurrentIndex >= mFragments.length) {
                mCurrentIndex = 0;
            }
            if (mFragments != null && mFragments[mCurrentIndex] != null) {
                mFragments[mCurrentIndex].refreshData();
            }
        }
    }

    /**
     * 展示分享的视频
     */
    public void showShareSnapView(Snap snap) {
        // A call while the overlay is already visible is ignored, so the snap shown is not
        // replaced.
        if(snap != null && mMainShareView.getVisibility() == View.GONE){
            mMainShareView.setFaceVideo(snap);
            mMainShareView.setVisibility(View.VISIBLE);
        }
    }

    public void shareSnap(Snap snap,int shareType) {
        if(snap == null){
            return;
        }
        ShareActivity.snapShare(snap, this, shareType, "snap_share");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (mShareSource) {
            case 2:
            case 4:
                TencentAgent.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
            case 3:
                SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // The receiver is removed before the base class tears the activity down.
        unRegisterReceiver();
        super.onDestroy();
    }

    @Override
    public void selectedTabClick() {
        // Re-selecting the current tab refreshes that tab's data.
        mFragments[mCurrentIndex].refreshData();
    }


}
