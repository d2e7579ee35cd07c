/*
 * Plays a full-screen big-gift animation, layering a SeeSeaView beneath the sender's name.
 * SeeSeaView reports readiness, which marks the gift as showing and starts it, and completion,
 * which schedules stop two seconds later. While showing, stop releases SeeSeaView and the name
 * view and stops GiftAnimationFactory, then always defers to the base class.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.manager.GiftAnimationFactory;

public class SeeSeaAnimationView extends AbsBigGiftView implements SeeSeaView.HeavyAnimationViewListener {

    private SeeSeaView seeSeaView;
    private TextView bigGiftSendPersonTV;

    public SeeSeaAnimationView(Context context,long time) {
        this(context, null,time);
    }

    public SeeSeaAnimationView(Context context, AttributeSet attrs,long time) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_animation_container, this);
        bigGiftSendPersonTV = (TextView) findViewById(R.id.big_gift_send_person);

        // Added at index 0 and sized to fill the parent, so it draws beneath the inflated sender
        // label.
        seeSeaView = new SeeSeaView(getContext(),time);

        addView(seeSeaView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        seeSeaView.setListener(this);
        mCanShowWaquXiu = false;
    }

    @Override
    public void showGift(ImExtUserInfo userInfo) {
        bigGiftSendPersonTV.setText(userInfo.data);
        super.showGift(userInfo);
    }

    @Override
    public void stop() {
        // Nulling seeSeaView makes a second stop skip this teardown, and the null check in
        // onAnimationReady stops a late ready signal from starting it.
        if (isShowing) {
            if(seeSeaView != null) {
                /**避免重复回收**/
                seeSeaView.stop();
                seeSeaView = null;
            }
            bigGiftSendPersonTV = null;
            GiftAnimationFactory.getInstance().stop();
        }
        super.stop();
    }

    @Override
    public void recycle() {

    }

    @Override
    public void onAnimationReady() {
        if (seeSeaView != null) {
            isShowing = true;
            seeSeaView.start();
        }
    }

    @Override
    public void onAnimationComplete() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        }, 2000);
    }
}
