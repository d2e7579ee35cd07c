package com.belvilor.android.vertical_streetdance.snap.view;

/**
 * Runnable that calls the view's second onClick handler; each lambdaFactory$ call returns a new
 * instance.
 */
final class SnapVideoHandleViewLambda5 implements Runnable {
    private final SnapVideoHandleView view;

    private SnapVideoHandleViewLambda5(SnapVideoHandleView snapVideoHandleView) {
        this.view = snapVideoHandleView;
    }

    public static Runnable lambdaFactory$(SnapVideoHandleView snapVideoHandleView) {
        return new SnapVideoHandleViewLambda5(snapVideoHandleView);
    }

    @Override
    public void run() {
        SnapVideoHandleView._lambda$onClick$4(this.view);
    }
}
