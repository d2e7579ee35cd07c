/*
 * Base for gift animation views built on RelativeLayout: subclasses play a gift for the given
 * ImExtUserInfo in showGift, report through isShowing whether one is playing, and end or release
 * it through stop and recycle.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;

public abstract class AbstractGiftView extends RelativeLayout {

    /**
     * Left for subclasses to maintain; this class itself never reads or writes it.
     */
    protected boolean isShowing;

    public AbstractGiftView(Context context) {
        super(context);
    }

    public AbstractGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AbstractGiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void showGift(ImExtUserInfo imExtUserInfo);

    public abstract void recycle();

    public abstract void stop();

    public abstract boolean isShowing();
}
