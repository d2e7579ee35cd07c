/*
 * Given to a gift page fragment so that a tap on a gift reaches LiveGiftBoardView's static
 * _lambda$fillTabGiftList$2, with the board captured here as its first argument.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import com.belvilor.android.vertical_streetdance.live.fragment.LivePageGiftFragment;
import com.belvilor.android.vertical_streetdance.live.model.LiveGift;

/**
 * Gift click listener for a gift page fragment; passes the fragment, the gift and its selected
 * state to the board unchanged.
 */
final class LiveGiftBoardViewGiftClickListener implements LivePageGiftFragment.OnGiftClickListener {
    /**
     * The board instance the static handler acts on, held for as long as this listener lives.
     */
    private final LiveGiftBoardView view;

    LiveGiftBoardViewGiftClickListener(LiveGiftBoardView view) {
        this.view = view;
    }

    @Override
    public void onGiftClickListener(LivePageGiftFragment fragment, LiveGift gift, boolean isSelect) {
        LiveGiftBoardView._lambda$fillTabGiftList$2(this.view, fragment, gift, isSelect);
    }
}
