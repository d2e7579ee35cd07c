/*
 * Hosts a two-tab feedback screen whose pages are the fragments in
 * TabPageIndicatorAdapter.mFragments, created in initView. The activity passes its own resume and
 * pause on to the fragment of the current tab, and TabPageChangeListener does the same when the
 * user switches tabs. Tapping the top view opens FeedbackActivity, passing the video when one was
 * given. The title bar action appears only for a video; it offers a list of report reasons and
 * posts the chosen one. When a FeedbackSessionActivity returns, tab 1 reloads its session list,
 * and finish later starts a FetchFeedbackInfoTask.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.feedback.FetchFeedbackInfoTask;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.FeedbackCommonFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.FeedbackMyPointFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;

public class FeedbackCenterActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private TabPageIndicatorAdapter mAdapter;
    private View mFeedbackTopView;
    /**
     * Refer given by the caller; when StringUtil.isNull reports it empty, onClick falls back to
     * getRefer.
     */
    private String mSourceRefer;
    /**
     * Video given by the second invoke; when non-null it turns on the report action and is passed
     * on to FeedbackActivity.
     */
    private Video mVideo;
    /**
     * Set when a FeedbackSessionActivity returns RESULT_OK; finish reads it to decide whether to
     * start a FetchFeedbackInfoTask.
     */
    private boolean isFeedBackChanged;

    public static void invoke(Context context, String refer) {
        Intent intent = new Intent(context, FeedbackCenterActivity.class);
        intent.putExtra("refer", refer);
        context.startActivity(intent);
    }

    public static void invoke(Context context, String refer, Video video) {
        Intent intent = new Intent(context, FeedbackCenterActivity.class);
        intent.putExtra("video", video);
        intent.putExtra("refer", refer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_feedback_center);
        enableAnalytics(false);
        // initExtra must run before initView, which shows the report action only when mVideo is
        // set. initView must run before registListener, which needs mFeedbackTopView.
        initExtra();
        initView();
        registListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tab 1 gets a refer sequence from getReferSeq only while its mRseq is still 0, so a value
        // it already holds is kept across resumes.
        if(mAdapter.mFragments[1] != null && ((FeedbackMyPointFragment)mAdapter.mFragments[1]).mRseq == 0){
            ((FeedbackMyPointFragment)mAdapter.mFragments[1]).mRseq = getReferSeq();
        }
        // Only the visible tab's fragment is told it resumed; onPause does the same for the same
        // tab.
        mAdapter.mFragments[getSelectTab()].onFragmentResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdapter.mFragments[getSelectTab()].onFragmentPause();
    }

    private void initExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            mSourceRefer = intent.getStringExtra("refer");
            mVideo = (Video) intent.getSerializableExtra("video");
        }
    }

    public int getSelectTab() {
        return mViewPager.getCurrentItem();
    }

    private void initView() {
        mTitleBar.mTitleContent.setText(R.string.app_feedback);
        mFeedbackTopView = findViewById(R.id.view_feedback);
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        // The report action is wired only when there is a video, which is why reportVideo can read
        // mVideo without a null check.
        if (mVideo != null) {
            mTitleBar.mAction.setVisibility(View.VISIBLE);
            mTitleBar.mAction.setText("举报视频");
            mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));
            mTitleBar.mAction.setOnClickListener(this);
        }
        mViewPager = (ViewPager) findViewById(R.id.v_view_pager);
        mAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        PageSlidingIndicator indicator = (PageSlidingIndicator) findViewById(R.id.page_indicator);
        indicator.setShouldExpand(true);
        // Fixed two-slot array: index 0 is FeedbackCommonFragment and index 1 is
        // FeedbackMyPointFragment. onResume, onActivityResult and the back handlers address or
        // cast them directly by index.
        mAdapter.mFragments = new BaseFragment[2];
        mAdapter.mFragments[0] = FeedbackCommonFragment.getInstance(getReferSeq());
        mAdapter.mFragments[1] = FeedbackMyPointFragment.getInstance(getReferSeq());
        mAdapter.mTitles = getResources().getStringArray(R.array.feedback_title);

        // Tapping the title or the logo acts like back: the activity closes only when tab 1's
        // onBackPressed returns true.
        mTitleBar.mTitleContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mAdapter != null && mAdapter.mFragments[1] != null
                        && mAdapter.mFragments[1].onBackPressed()) {
                    finish();
                }
            }
        });

        mTitleBar.mImageLogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mAdapter != null && mAdapter.mFragments[1] != null
                        && mAdapter.mFragments[1].onBackPressed()) {
                    finish();
                }
            }
        });
        // Fragments and titles are filled before the adapter is attached, so getCount already
        // returns 2 when the pager first asks.
        mViewPager.setAdapter(mAdapter);
        indicator.setViewPager(mViewPager);
        indicator.setOnPageChangeListener(new TabPageChangeListener());
    }

    private void registListener() {
        mFeedbackTopView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The refer sent to FeedbackActivity is the caller's mSourceRefer, or the current tab's
        // refer from getRefer when that is empty.
        if (v == mFeedbackTopView) {
            if (mVideo == null) {
                FeedbackActivity.invoke(this, StringUtil.isNull(mSourceRefer) ? getRefer()
                        : mSourceRefer);
            } else {
                FeedbackActivity.invoke(this, mVideo, StringUtil.isNull(mSourceRefer) ? getRefer()
                        : mSourceRefer);
            }
        } else if (v == mTitleBar.mAction) {
            reportVideo();
        }
    }

    /**
     * Each tap on a reason sends a POST to the report URL with that reason, the video wid and at
     * most one pid. Every outcome ends in a toast, and success needs a non-null reply whose
     * success flag is true.
     */
    public void reportVideo() {
        AlertDialog.Builder reportBuilder = new AlertDialog.Builder(this);
        final String[] reportContents = getResources().getStringArray(R.array.report_video_content);
        reportBuilder.setCancelable(true);
        reportBuilder.setItems(reportContents, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                new GsonRequestWrapper<ResultInfoContent>() {
                    @Override
                    protected String generalUrl() {
                        return WaquAPI.getInstance().REPORT_VIDEO_URL;
                    }

                    @Override
                    protected ArrayMap<String, String> getPostParams() {
                        ArrayMap<String, String> map = PostParams.getPostParams();
                        map.put("reason", reportContents[which]);
                        map.put("wid", mVideo.wid);
                        // The playlist wins over the qudan id, and pid is left out when neither is
                        // set. For example, a video with an empty playlist and a qudan id sends
                        // that id as pid.
                        if (StringUtil.isNotNull(mVideo.playlist)) {
                            map.put("pid", mVideo.playlist);
                        } else if (mVideo.qudan != null && StringUtil.isNotNull(mVideo.qudan.id)) {
                            map.put("pid", mVideo.qudan.id);
                        }
                        return map;
                    }

                    @Override
                    protected void onAuthFailure(int errorCode) {
                        CommonUtil.showToast("举报失败!");
                    }

                    @Override
                    protected void onError(int status, VolleyError error) {
                        CommonUtil.showToast("举报失败!");
                    }

                    @Override
                    protected void onSuccess(ResultInfoContent dc) {
                        // A reply that parses but has success false still shows the failure toast.
                        CommonUtil.showToast(dc != null && dc.success ? "举报成功!" : "举报失败!");
                    }
                }.start(Request.Method.POST, ResultInfoContent.class);
            }
        });
        // The dialog is not shown while the activity is finishing.
        if(!isFinishing()){
            AlertDialog dialog = reportBuilder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Resumes the selected fragment and pauses each neighbour that exists. With two tabs,
         * selecting 1 resumes 1 and pauses 0, and selecting 0 resumes 0 and pauses 1.
         */
        @Override
        public void onPageSelected(int position) {
            mAdapter.mFragments[position].onFragmentResume();
            if (position - 1 >= 0) {
                mAdapter.mFragments[position - 1].onFragmentPause();
            }
            if (position + 1 < mAdapter.mFragments.length) {
                mAdapter.mFragments[position + 1].onFragmentPause();
            }
        }
    }

    public class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public BaseFragment[] mFragments;

        public String[] mTitles;

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reports 0 until initView assigns the array.
            return mFragments == null ? 0 : mFragments.length;
        }

        @Override
        public Fragment getItem(final int index) {
            return mFragments[index];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }

    /**
     * FeedbackSessionActivity sets RESULT_OK in its finish, so every return from it refreshes tab
     * 1's session list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the request code used by FeedbackSessionActivity
        if (requestCode == 102 && resultCode == RESULT_OK) {
            ((FeedbackMyPointFragment) (mAdapter.mFragments[1])).syncSessionList();
            // Kept until finish, which then starts a FetchFeedbackInfoTask.
            isFeedBackChanged = true;
        }
    }

    @Override
    public void finish() {
        if(isFeedBackChanged){
            new FetchFeedbackInfoTask().start();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getRefer() {
        // Tab 0, or a pager not yet created, gives pfpoint; any other tab gives pfcommon.
        return mViewPager == null ? "pfpoint" : (mViewPager.getCurrentItem() == 0 ? "pfpoint"
                : "pfcommon");
    }

    /**
     * Back closes the screen only when tab 1's onBackPressed returns true, so that fragment
     * handles back first. super.onBackPressed is not called here.
     */
    @Override
    public void onBackPressed() {
        if (mAdapter != null && mAdapter.mFragments[1] != null
                && mAdapter.mFragments[1].onBackPressed()) {
            finish();
        }
    }
}
