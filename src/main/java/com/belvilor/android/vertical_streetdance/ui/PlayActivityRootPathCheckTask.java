/*
 * Runnable with no state whose run calls SdChangeUtil.checkUserRootPath. One instance is built
 * when the class loads and getInstance always hands out that object, so every caller posts the
 * same task.
 */
package com.belvilor.android.vertical_streetdance.ui;

import com.belvilor.android.vertical_streetdance.utils.SdChangeUtil;

/**
 * A stateless Runnable, shared as a single instance, that rechecks the user root path.
 */
final class PlayActivityRootPathCheckTask implements Runnable {
    private static final PlayActivityRootPathCheckTask instance = new PlayActivityRootPathCheckTask();

    private PlayActivityRootPathCheckTask() {
    }

    /**
     * Always returns the same shared instance.
     */
    public static Runnable getInstance() {
        return instance;
    }

    @Override
    public void run() {
        SdChangeUtil.checkUserRootPath();
    }
}
