/*
 * Deferred call to LiveGiftBoardView's static _lambda$animateToTab$1, so a tab animation can be
 * queued and run later.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.view.View;

/**
 * Runnable that captures the board and the tab view to animate to, then forwards both to the
 * board's animateToTab callback.
 */
final class LiveGiftBoardViewTabScrollTask implements Runnable {
    private final LiveGiftBoardView view;
    /**
     * The target tab view, fixed at creation; animating to another tab needs a new task.
     */
    private final View tabView;

    LiveGiftBoardViewTabScrollTask(LiveGiftBoardView view, View tabView) {
        this.view = view;
        this.tabView = tabView;
    }

    @Override
    public void run() {
        LiveGiftBoardView._lambda$animateToTab$1(this.view, this.tabView);
    }
}
