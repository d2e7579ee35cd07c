package com.belvilor.android.vertical_streetdance.snap.view;

import com.belvilor.android.vertical_streetdance.live.txy.widget.CustomRelativeLayout;

/**
 * Forwards soft-input show/hide changes to the view's initSnapHandle handler; holds a strong
 * reference to the view for as long as the listener is registered.
 */
final class SnapVideoHandleViewLambda1 implements CustomRelativeLayout.SoftInputMethodListener {
    private final SnapVideoHandleView view;

    private SnapVideoHandleViewLambda1(SnapVideoHandleView snapVideoHandleView) {
        this.view = snapVideoHandleView;
    }

    public static CustomRelativeLayout.SoftInputMethodListener lambdaFactory$(SnapVideoHandleView snapVideoHandleView) {
        return new SnapVideoHandleViewLambda1(snapVideoHandleView);
    }

    @Override
    public void onSoftChange(boolean z) {
        SnapVideoHandleView._lambda$initSnapHandle$0(this.view, z);
    }
}
