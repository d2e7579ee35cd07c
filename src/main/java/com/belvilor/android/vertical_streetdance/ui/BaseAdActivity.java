/*
 * Adds one small-window ad view to the content on the first setAdContent call and reuses it for
 * later ads. When its playback stops, the view calls back adPlayStop, which hides it, and
 * onDestroy stops any visible playback before the base teardown.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvilor.android.vertical_streetdance.ad.extendviews.SmallWindowAdView;
import com.belvilor.android.vertical_streetdance.ad.model.WaquPreAd;

/**
 * Screen that can show the small-window video ad over its content, at the bottom right.
 */
public class BaseAdActivity extends BaseActivity implements SmallWindowAdView.AdPlayStopListener {
    // set once an ad has been given to the page, so each page shows its ad only once
    public boolean isAdShowed;
    private SmallWindowAdView mSmallWindowAdView;

    public void setAdContent(WaquPreAd adContent) {
        // A null ad or a finishing activity is ignored and leaves isAdShowed unchanged.
        if (adContent == null || isFinishing()) {
            return;
        }
        isAdShowed = true;
        if (mSmallWindowAdView == null) {
            mSmallWindowAdView = new SmallWindowAdView(this);
            mSmallWindowAdView.setAdPlayStopListener(this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(mSmallWindowAdView,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        }
        mSmallWindowAdView.setAdContent(adContent, null);
    }

    public void hideAdView() {
        // Only a visible view is stopped; a view already hidden by adPlayStop is left alone.
        if (mSmallWindowAdView != null && mSmallWindowAdView.getVisibility() == View.VISIBLE) {
            mSmallWindowAdView.stopAllPlay();
        }
    }

    @Override
    public void adPlayStop() {
        if (mSmallWindowAdView != null) {
            // The view is hidden rather than removed, so the next setAdContent reuses the same
            // view.
            mSmallWindowAdView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        hideAdView();
        super.onDestroy();
    }
}
