/*
 * One instance per tab view: on click it calls the static PagerTabAdapter._lambda$getView$0 with
 * the captured adapter, the captured GiftTab and the view that was clicked.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.view.View;

import com.belvilor.android.vertical_streetdance.live.model.GiftTab;

/**
 * Click listener for one tab of the pager tab adapter; captures the tab so each tab view reports
 * its own GiftTab.
 */
final class LiveGiftBoardViewTabTitleClickListener implements View.OnClickListener {
    private final LiveGiftBoardView.PagerTabAdapter adapter;
    /**
     * The GiftTab this listener reports, fixed when the listener is created for its tab view.
     */
    private final GiftTab tab;

    LiveGiftBoardViewTabTitleClickListener(LiveGiftBoardView.PagerTabAdapter adapter, GiftTab tab) {
        this.adapter = adapter;
        this.tab = tab;
    }

    @Override
    public void onClick(View view) {
        LiveGiftBoardView.PagerTabAdapter._lambda$getView$0(this.adapter, this.tab, view);
    }
}
