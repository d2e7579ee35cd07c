/*
 * Runnable form of LiveChatInputView.doHideView for one view, built through create so the hide can
 * be posted or delayed.
 */
package com.belvilor.android.vertical_streetdance.live.view;

/**
 * A Runnable that calls LiveChatInputView.doHideView on the view captured at creation.
 */
final class LiveChatInputViewHideTask implements Runnable {
    private final LiveChatInputView view;

    private LiveChatInputViewHideTask(LiveChatInputView view) {
        this.view = view;
    }

    /**
     * Returns a new task on each call.
     */
    public static Runnable create(LiveChatInputView view) {
        return new LiveChatInputViewHideTask(view);
    }

    @Override
    public void run() {
        LiveChatInputView.doHideView(view);
    }
}
