package com.belvilor.android.vertical_streetdance.snap.view;

/**
 * Runnable that calls the view's addStickerView handler; each lambdaFactory$ call returns a new
 * instance.
 */
final class SnapVideoHandleViewLambda3 implements Runnable {
    private final SnapVideoHandleView view;

    private SnapVideoHandleViewLambda3(SnapVideoHandleView snapVideoHandleView) {
        this.view = snapVideoHandleView;
    }

    public static Runnable lambdaFactory$(SnapVideoHandleView snapVideoHandleView) {
        return new SnapVideoHandleViewLambda3(snapVideoHandleView);
    }

    @Override
    public void run() {
        SnapVideoHandleView._lambda$addStickerView$2(this.view);
    }
}
