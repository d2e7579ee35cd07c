/*
 * Controller for videos with no related list: it builds an EmptyHeaderView, and its first-page,
 * previous-page and next-page hooks do nothing, so no FILL_DATA message is ever posted to fill
 * that header.
 */
package com.belvilor.android.vertical_streetdance.player.controller;

import android.content.Context;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.vertical_streetdance.player.view.EmptyHeaderView;

public class EmptyCardController extends BasePlayCardController {

    public EmptyCardController(Context context, String from) {
        this.mHeaderView = new EmptyHeaderView(context, from);
    }

    @Override
    protected void loadFirstPageData(Video video) {
    }

    @Override
    public void loadPrePage() {
    }

    @Override
    public void loadNextPage() {
    }
}
