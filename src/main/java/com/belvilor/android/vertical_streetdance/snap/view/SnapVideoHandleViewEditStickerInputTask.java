/*
 * Runnable factory for SnapVideoHandleView. create wraps the view in a new task whose run passes
 * it to SnapVideoHandleView._lambda$onClick$4, and the private constructor forces callers through
 * create.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

/**
 * Runnable that calls the view's second onClick handler; each create call returns a new
 * instance.
 */
final class SnapVideoHandleViewEditStickerInputTask implements Runnable {
    private final SnapVideoHandleView view;

    private SnapVideoHandleViewEditStickerInputTask(SnapVideoHandleView snapVideoHandleView) {
        this.view = snapVideoHandleView;
    }

    public static Runnable create(SnapVideoHandleView snapVideoHandleView) {
        return new SnapVideoHandleViewEditStickerInputTask(snapVideoHandleView);
    }

    @Override
    public void run() {
        SnapVideoHandleView._lambda$onClick$4(this.view);
    }
}
