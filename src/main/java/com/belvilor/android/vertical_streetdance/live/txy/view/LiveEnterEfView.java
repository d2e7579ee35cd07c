/*
 * Plays an entrance effect for a user joining the room: a welcome banner slides in from the left
 * while a CarEnterView plays inside the container. Each showGift call builds a fresh animator and
 * car view. stop releases the car view and empties the container, and both methods then hand over
 * to the base class.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.view.AbsLiveFragmentChildView;

/**
 * 跑车进入动画
 */
@Deprecated
public class LiveEnterEfView extends AbsLiveFragmentChildView {

    private View mRootView;

    private TextView mEnterName;
    private TextView mEnterCodeTv;
    private View mEnterNameLv;
    private RelativeLayout mEnterViewContainer;

    private ValueAnimator mNameAnimator;

    private CarEnterView mCarEnterView;

    /**
     * Only the one-argument constructor sets this field.
     */
    private Context mContext;

    public LiveEnterEfView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public LiveEnterEfView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.live_enteref_view, this);
        mEnterName = (TextView) mRootView.findViewById(R.id.enter_name);
        mEnterCodeTv = (TextView) mRootView.findViewById(R.id.enter_code);
        mEnterNameLv = mRootView.findViewById(R.id.enter_name_lv);
        mEnterViewContainer = (RelativeLayout) mRootView.findViewById(R.id.enter_view_container);
    }

    @Override
    public void showGift(ImExtUserInfo enterUserInfo) {
        if (enterUserInfo != null) {
            if (StringUtil.isNotNull(enterUserInfo.nickName)) {
                // Names longer than six characters are cut to six plus "...", so an
                // eight-character name keeps its first six. The caller's ImExtUserInfo object is
                // changed in place.
                enterUserInfo.nickName = enterUserInfo.nickName.length() > 6 ? enterUserInfo.nickName.substring(0, 6) + "..." : enterUserInfo.nickName;
                mEnterName.setText("欢迎" + enterUserInfo.nickName + "进入了房间    ");
            }
            // The code badge appears only when prettyCode is non-empty, and it is hidden
            // otherwise.
            if (StringUtil.isNotNull(enterUserInfo.prettyCode)) {
                mEnterCodeTv.setText(enterUserInfo.prettyCode);
                mEnterCodeTv.setVisibility(View.VISIBLE);
            } else {
                mEnterCodeTv.setVisibility(View.GONE);
            }
            // Moves the banner from -300 px to 0 px over 1000 ms at constant speed, so it slides
            // in from the left to its laid-out position.
            mNameAnimator = ValueAnimator.ofFloat(-300f, 0f);
            mNameAnimator.setTarget(mEnterNameLv);
            mNameAnimator.setInterpolator(new LinearInterpolator());
            mNameAnimator.setDuration(1000);
            mNameAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                @TargetApi(11)
                public void onAnimationUpdate(ValueAnimator animation) {
                    // setTranslationX is the platform View method from API 11, which is why the
                    // TargetApi annotation is there.
                    mEnterNameLv.setTranslationX((Float) animation.getAnimatedValue());
                }
            });

            // Uses lastDuration when it is positive and 3000 otherwise; for example, 0 or -1 both
            // give 3000.
            mCarEnterView = new CarEnterView(getContext(), enterUserInfo.lastDuration <= 0 ? 3000 : enterUserInfo.lastDuration);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mCarEnterView.setLayoutParams(layoutParams);
            // Each call adds another car view, and only stop removes them, so each showGift should
            // be paired with a stop.
            mEnterViewContainer.addView(mCarEnterView);

            mNameAnimator.start();
            mCarEnterView.start();
        }
        // The base class is told about the gift even when enterUserInfo is null.
        super.showGift(enterUserInfo);
    }

    @Override
    public void stop() {
        // isShowing is reset and the container cleared only when a car view exists; otherwise only
        // the base class's stop runs.
        if (mCarEnterView != null) {
            mCarEnterView.release();
            mCarEnterView = null;
            isShowing = false;
            mEnterViewContainer.removeAllViews();
        }
        super.stop();
    }

    @Override
    public void recycle() {
    }
}
