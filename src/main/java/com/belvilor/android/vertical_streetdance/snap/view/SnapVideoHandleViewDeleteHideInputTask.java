/*
 * Runnable factory for SnapVideoHandleView. create wraps the view in a new task whose run passes
 * it to SnapVideoHandleView._lambda$onDelete$3, and the private constructor makes create the only
 * way in.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

/**
 * Runnable that calls the view's onDelete handler; each create call returns a new
 * instance.
 */
final class SnapVideoHandleViewDeleteHideInputTask implements Runnable {
    private final SnapVideoHandleView view;

    private SnapVideoHandleViewDeleteHideInputTask(SnapVideoHandleView snapVideoHandleView) {
        this.view = snapVideoHandleView;
    }

    public static Runnable create(SnapVideoHandleView snapVideoHandleView) {
        return new SnapVideoHandleViewDeleteHideInputTask(snapVideoHandleView);
    }

    @Override
    public void run() {
        SnapVideoHandleView._lambda$onDelete$3(this.view);
    }
}
