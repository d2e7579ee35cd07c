/*
 * Common base for the app's activities. onCreate puts the activity on the application's stack and
 * registers a local broadcast receiver for three agent actions, and onDestroy undoes both.
 * setContentView looks up the title bar, so onPostCreate can then set up the status bar and its
 * spacer. onResume records a page start with the refer, source and refer sequence, and onPause
 * sends a display event with the time since that start. Subclasses override getRefer to name their
 * page, and they may switch analytics off or reset the sequence.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.ui.extendviews.AgentCostTipView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.BaseTitleBar;

/**
 * Base of the app's screens: keeps itself on the application's activity stack, finds the
 * standard title bar, sends the page analytics (refer, source and refer sequence) and shows the
 * in-app agent tips that the push receiver broadcasts while the screen is in front.
 */
public class BaseActivity extends FragmentActivity {
    protected BaseActivity mContext;
    public BaseTitleBar mTitleBar;
    /**
     * Read from the launching intent's source_refer extra; it is null when that extra is absent
     * and is then sent as an empty string in the page-start event.
     */
    public String mSourceRefer;
    // false: the subclass sets up its own status bar and title area
    protected boolean initTitleBar = true;
    // true: the title bar's spacer sits under a translucent status bar
    protected boolean isImmerse = true;
    private boolean mEnableAnalytics = true;
    /**
     * True from onStop until the next onStart or onResume; read through isOnStop.
     */
    private boolean mIsOnStop;
    /**
     * A timestamp taken in onCreate and again by resetReferSeq; it ties together the page-start
     * and display events of one visit.
     */
    private long mReferSeq;
    /**
     * Zero until the first onResume, and analyticsDisEvent then sends 0 as the duration instead of
     * the time since the epoch.
     */
    private long mPageStartTime;

    /**
     * Each broadcast that carries a message adds a new tip view on top of the content, so two
     * broadcasts in a row stack two tip views.
     */
    private final BroadcastReceiver mAgentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("extra_message");
            // A finishing activity or an empty extra_message produces no tip.
            if (!isFinishing() && StringUtil.isNotNull(msg)) {
                AgentCostTipView tipView = new AgentCostTipView(BaseActivity.this);
                ((ViewGroup) findViewById(android.R.id.content)).addView(tipView,
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT));
                tipView.showTipView(msg);
            }
        }
    };

    /**
     * The default page name is empty; subclasses return their own refer, which appears in every
     * analytics event of the page.
     */
    public String getRefer() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The sequence starts at creation time and stays the same until resetReferSeq is called,
        // so every resume of this instance reports the same rseq.
        mReferSeq = System.currentTimeMillis();
        if (getIntent() != null) {
            mSourceRefer = getIntent().getStringExtra("source_refer");
        }
        // Paired with popActivity in onDestroy.
        WaquApplication.getInstance().pushActivity(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_agent_cost_out");
        filter.addAction("action_agent_diamon_out");
        filter.addAction("action_guardian_ship");
        // Registered for the activity's whole life, not just while it is resumed, and removed
        // again in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mAgentReceiver, filter);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findTitleBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        findTitleBar();
    }

    private void findTitleBar() {
        View titleBar = findViewById(R.id.title_bar);
        // Null when the layout has no title_bar view or that view is another type; this turns off
        // the title-bar setup in onPostCreate and in setStatusBarColor.
        mTitleBar = titleBar instanceof BaseTitleBar ? (BaseTitleBar) titleBar : null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate, so the flags it set there are honoured.
        if (initTitleBar && mTitleBar != null) {
            // Immersion needs both the flag and KITKAT or later. On API 18, for example, immerse
            // is false, the translucent flag is not added and the spacer is hidden.
            boolean immerse = isImmerse && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            if (immerse) {
                setStatusBar();
            }
            mTitleBar.setBlankViewVisible(immerse);
        }
    }

    /**
     * Lets the page draw under a translucent status bar.
     */
    protected void setStatusBar() {
        if (isImmerse && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Gives the page an opaque status bar of the given colour instead of the translucent one.
     */
    protected void setStatusBar(int color) {
        // Clearing isImmerse before onPostCreate runs hides the spacer and keeps setStatusBar()
        // from adding the translucent flag; below LOLLIPOP only isImmerse changes and the colour
        // is not applied.
        isImmerse = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Sets the background drawn behind the status bar, in the title bar's spacer.
     */
    protected void setStatusBarColor(int resId) {
        if (mTitleBar != null) {
            mTitleBar.setBlankViewDrawable(resId);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsOnStop = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsOnStop = false;
        // Restarting the clock here makes the duration sent in onPause cover only this resume.
        mPageStartTime = System.currentTimeMillis();
        if (mEnableAnalytics) {
            Analytics.getInstance().onPageStart("refer:" + getRefer(),
                    "source:" + (mSourceRefer == null ? "" : mSourceRefer), "rseq:" + getReferSeq());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mEnableAnalytics) {
            analyticsDisEvent();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsOnStop = true;
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in onCreate before the framework's own teardown runs.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAgentReceiver);
        WaquApplication.getInstance().popActivity(this);
        super.onDestroy();
    }

    /**
     * Switches the automatic page-start and page-display events of onResume and onPause.
     */
    public void enableAnalytics(boolean enable) {
        mEnableAnalytics = enable;
    }

    /**
     * Page-display event: how long the page has been shown under the current refer sequence.
     */
    public void analyticsDisEvent() {
        // The duration is the time since the last start: resumed at 10000 ms and paused at 13500
        // ms gives dur:3500.
        Analytics.getInstance().event("pdis", "refer:" + getRefer(), "rseq:" + getReferSeq(),
                "dur:" + (mPageStartTime > 0 ? System.currentTimeMillis() - mPageStartTime : 0));
        // Resetting the start means a second call without a resume in between counts only the time
        // since the first call.
        mPageStartTime = System.currentTimeMillis();
    }

    public long getReferSeq() {
        return mReferSeq;
    }

    public void resetReferSeq() {
        // Page-start and display events sent after this call carry the new value.
        mReferSeq = System.currentTimeMillis();
    }

    public boolean isOnStop() {
        return mIsOnStop;
    }
}
