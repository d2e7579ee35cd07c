/*
 * Declares two hooks its subclasses must supply: the next Video to play and a list of recommended
 * cards.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.vertical_streetdance.content.CardContent;

import java.util.List;

public abstract class BasePlayFragment extends BaseAdFragment {

    public abstract Video getPlayNexter();

    public abstract List<CardContent.Card> getRecommVideos();

}
