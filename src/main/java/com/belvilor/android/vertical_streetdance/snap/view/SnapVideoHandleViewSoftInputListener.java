/*
 * Adapts CustomRelativeLayout's soft-input callback to SnapVideoHandleView. create returns a new
 * listener bound to one view. Each onSoftChange passes that view and the received flag, unchanged,
 * to SnapVideoHandleView._lambda$initSnapHandle$0.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import com.belvilor.android.vertical_streetdance.live.txy.widget.CustomRelativeLayout;

/**
 * Forwards soft-input show/hide changes to the view's initSnapHandle handler; holds a strong
 * reference to the view for as long as the listener is registered.
 */
final class SnapVideoHandleViewSoftInputListener implements CustomRelativeLayout.SoftInputMethodListener {
    private final SnapVideoHandleView view;

    private SnapVideoHandleViewSoftInputListener(SnapVideoHandleView snapVideoHandleView) {
        this.view = snapVideoHandleView;
    }

    public static CustomRelativeLayout.SoftInputMethodListener create(SnapVideoHandleView snapVideoHandleView) {
        return new SnapVideoHandleViewSoftInputListener(snapVideoHandleView);
    }

    @Override
    public void onSoftChange(boolean z) {
        // z is forwarded as received; nothing is filtered or remembered between calls.
        SnapVideoHandleView._lambda$initSnapHandle$0(this.view, z);
    }
}
