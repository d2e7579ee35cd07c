package com.belvilor.android.vertical_streetdance.live.view;

/**
 * A Runnable that calls LiveChatInputView.doHideView on the view captured at creation.
 */
final class LiveChatInputViewLambda1 implements Runnable {
    private final LiveChatInputView view;

    private LiveChatInputViewLambda1(LiveChatInputView view) {
        this.view = view;
    }

    public static Runnable create(LiveChatInputView view) {
        return new LiveChatInputViewLambda1(view);
    }

    @Override
    public void run() {
        LiveChatInputView.doHideView(view);
    }
}
