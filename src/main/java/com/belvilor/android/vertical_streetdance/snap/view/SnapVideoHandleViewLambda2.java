package com.belvilor.android.vertical_streetdance.snap.view;

/**
 * Runnable that calls the view's first onClick handler; each lambdaFactory$ call returns a new
 * instance.
 */
final class SnapVideoHandleViewLambda2 implements Runnable {
    private final SnapVideoHandleView view;

    private SnapVideoHandleViewLambda2(SnapVideoHandleView snapVideoHandleView) {
        this.view = snapVideoHandleView;
    }

    public static Runnable lambdaFactory$(SnapVideoHandleView snapVideoHandleView) {
        return new SnapVideoHandleViewLambda2(snapVideoHandleView);
    }

    @Override
    public void run() {
        SnapVideoHandleView._lambda$onClick$1(this.view);
    }
}
