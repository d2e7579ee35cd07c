/*
 * Runnable that, each time it runs, hands the PlayView captured at construction to
 * PlayView._lambda$playBuffer$5, and it holds no other state.
 */
package com.belvilor.android.vertical_streetdance.player.playview;

/**
 * Runnable that calls a static PlayView helper on the captured view.
 */
final class PlayViewDlnaVideoTask implements Runnable {
    private final PlayView playView;

    PlayViewDlnaVideoTask(PlayView playView) {
        this.playView = playView;
    }

    @Override
    public void run() {
        PlayView._lambda$playBuffer$5(this.playView);
    }
}
