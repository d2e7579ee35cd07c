/*
 * Runnable factory for SnapVideoHandleView. create wraps the view in a new task whose run passes
 * it to SnapVideoHandleView._lambda$onClick$1, and the private constructor makes create the only
 * way in.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

/**
 * Runnable that calls the view's first onClick handler; each create call returns a new
 * instance.
 */
final class SnapVideoHandleViewSendHideInputTask implements Runnable {
    private final SnapVideoHandleView view;

    private SnapVideoHandleViewSendHideInputTask(SnapVideoHandleView snapVideoHandleView) {
        this.view = snapVideoHandleView;
    }

    public static Runnable create(SnapVideoHandleView snapVideoHandleView) {
        return new SnapVideoHandleViewSendHideInputTask(snapVideoHandleView);
    }

    @Override
    public void run() {
        SnapVideoHandleView._lambda$onClick$1(this.view);
    }
}
