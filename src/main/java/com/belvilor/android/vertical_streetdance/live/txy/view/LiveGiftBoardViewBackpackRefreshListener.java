/*
 * Lets a gift page fragment ask LiveGiftBoardView for a backpack refresh by calling the board's
 * static _lambda$fillTabGiftList$3 with the captured board.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import com.belvilor.android.vertical_streetdance.live.fragment.LivePageGiftFragment;

/**
 * Backpack refresh listener; carries no arguments and only forwards the refresh to the board.
 */
final class LiveGiftBoardViewBackpackRefreshListener implements LivePageGiftFragment.OnRefreshBackpackListener {
    /**
     * The board to refresh, fixed at construction.
     */
    private final LiveGiftBoardView view;

    LiveGiftBoardViewBackpackRefreshListener(LiveGiftBoardView view) {
        this.view = view;
    }

    @Override
    public void onRefreshBackpackListener() {
        LiveGiftBoardView._lambda$fillTabGiftList$3(this.view);
    }
}
