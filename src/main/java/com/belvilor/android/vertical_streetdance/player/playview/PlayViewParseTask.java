/*
 * Runnable that, each time it runs, calls PlayView._lambda$syncParse$4 with the PlayView and
 * boolean captured at construction, passing the flag unchanged.
 */
package com.belvilor.android.vertical_streetdance.player.playview;

/**
 * Runnable that calls a static PlayView helper with the flag captured at construction.
 */
final class PlayViewParseTask implements Runnable {
    private final PlayView playView;
    private final boolean flag;

    PlayViewParseTask(PlayView playView, boolean flag) {
        this.playView = playView;
        this.flag = flag;
    }

    @Override
    public void run() {
        PlayView._lambda$syncParse$4(this.playView, this.flag);
    }
}
