/*
 * A web-based live view for paid turns, whose refer tag is "live_pay_turn". All other behaviour
 * comes from AbsLiveWebView.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;

public class LivePayTurnView extends AbsLiveWebView {

    public LivePayTurnView(Context context, String urlType) {
        super(context, urlType);
    }

    public LivePayTurnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LivePayTurnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The fixed tag this view reports to AbsLiveWebView.
     */
    @Override
    public String getRefer() {
        return "live_pay_turn";
    }
}
