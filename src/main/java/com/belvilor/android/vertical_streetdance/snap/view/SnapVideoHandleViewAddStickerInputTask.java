/*
 * Runnable factory for SnapVideoHandleView. create wraps the given view in a new task whose run
 * passes it to SnapVideoHandleView._lambda$addStickerView$2, and the private constructor forces
 * callers through create.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

/**
 * Runnable that calls the view's addStickerView handler; each create call returns a new
 * instance.
 */
final class SnapVideoHandleViewAddStickerInputTask implements Runnable {
    private final SnapVideoHandleView view;

    private SnapVideoHandleViewAddStickerInputTask(SnapVideoHandleView snapVideoHandleView) {
        this.view = snapVideoHandleView;
    }

    public static Runnable create(SnapVideoHandleView snapVideoHandleView) {
        return new SnapVideoHandleViewAddStickerInputTask(snapVideoHandleView);
    }

    @Override
    public void run() {
        SnapVideoHandleView._lambda$addStickerView$2(this.view);
    }
}
