/*
 * Base for activities shown as tabs: subclasses refresh tab content and handle account switches.
 * This class throttles tab refreshes to one per second and passes back presses to a hosting parent
 * activity.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.os.Bundle;

import com.belvilor.android.framework.store.model.UserInfo;

public abstract class BaseTabActivity extends BaseActivity {

    // 标签刷新间隔时间处理
    public long mTabRefreshTime;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isImmerse = false;
    }

    /**
     * 标签刷新
     */
    public abstract void onTabRefreshView();

    /**
     * 切换标签
     */
    public void onTabChange() {
    }

    /**
     * 是否能标签刷新
     */
    public boolean canTabRefresh() {
        // mTabRefreshTime starts at 0, so the first call succeeds. For example, after a refresh at
        // time t, a call at t+800 ms returns false and leaves the time unchanged, while a call at
        // t+1200 ms returns true and records the new time.
        boolean canRefresh = false;
        if ((System.currentTimeMillis() - mTabRefreshTime) > 1000) {
            canRefresh = true;
            mTabRefreshTime = System.currentTimeMillis();
        }
        return canRefresh;
    }

    @Override
    public void onBackPressed() {
        // When hosted inside a parent activity, the parent decides what back does.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 切换账号数据处理
     */
    public abstract void doSwitchProfileSuccess(UserInfo oldUserInfo, UserInfo curUserInfo);
}
