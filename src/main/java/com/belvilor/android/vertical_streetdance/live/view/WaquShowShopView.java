/*
 * Live web view whose constructors only forward to AbsLiveWebView; it takes its refer value from
 * the hosting live activity that the base class holds in mAvLiveActivity.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belvilor.android.vertical_streetdance.live.txy.view.AbsLiveWebView;

public class WaquShowShopView extends AbsLiveWebView implements View.OnClickListener {

    public WaquShowShopView(Context context, String type) {
        super(context, type);
    }

    public WaquShowShopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaquShowShopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getRefer() {
        return mAvLiveActivity.getRefer();
    }
}
