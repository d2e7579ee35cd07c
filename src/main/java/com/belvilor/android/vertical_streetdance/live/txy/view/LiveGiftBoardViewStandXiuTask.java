/*
 * Lets the board's static _lambda$showStandXiu$0 be posted or scheduled as a Runnable bound to one
 * LiveGiftBoardView.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

/**
 * Runnable that forwards to LiveGiftBoardView's showStandXiu callback, holding only the board
 * view.
 */
final class LiveGiftBoardViewStandXiuTask implements Runnable {
    private final LiveGiftBoardView view;

    LiveGiftBoardViewStandXiuTask(LiveGiftBoardView view) {
        this.view = view;
    }

    @Override
    public void run() {
        LiveGiftBoardView._lambda$showStandXiu$0(this.view);
    }
}
