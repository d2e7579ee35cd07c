package com.belvilor.android.vertical_streetdance.ui;

import com.belvilor.android.vertical_streetdance.utils.SdChangeUtil;

/**
 * A stateless Runnable, shared as a single instance, that rechecks the user root path.
 */
final class PlayActivityLambda1 implements Runnable {
    private static final PlayActivityLambda1 instance = new PlayActivityLambda1();

    private PlayActivityLambda1() {
    }

    /**
     * Always returns the same shared instance.
     */
    public static Runnable lambdaFactory$() {
        return instance;
    }

    @Override
    public void run() {
        SdChangeUtil.checkUserRootPath();
    }
}
