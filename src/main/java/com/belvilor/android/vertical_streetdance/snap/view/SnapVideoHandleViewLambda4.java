package com.belvilor.android.vertical_streetdance.snap.view;

/**
 * Runnable that calls the view's onDelete handler; each lambdaFactory$ call returns a new
 * instance.
 */
final class SnapVideoHandleViewLambda4 implements Runnable {
    private final SnapVideoHandleView view;

    private SnapVideoHandleViewLambda4(SnapVideoHandleView snapVideoHandleView) {
        this.view = snapVideoHandleView;
    }

    public static Runnable lambdaFactory$(SnapVideoHandleView snapVideoHandleView) {
        return new SnapVideoHandleViewLambda4(snapVideoHandleView);
    }

    @Override
    public void run() {
        SnapVideoHandleView._lambda$onDelete$3(this.view);
    }
}
