/*
 * Shows an anchor's verification or star-level badge and a live flag, and the whole view acts as
 * one button. setLive stores the anchor and live used by onClick. A tap does something only when
 * the live is in state 100, the same state that shows the flag. In that case, a logged-in user or
 * a known guest enters the live room, and anyone else is sent to the login screen. Only the
 * constructor that takes refer sets mRefer; the XML constructors leave it null.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.utils.GuestInfoManager;

/**
 *  个人信息等级展示
 */
public class PersonalStartLevelView extends LinearLayout implements View.OnClickListener{

    private Live mLive;
    private Anchor mAnchor;

    private String mRefer;
    private RelativeLayout mStarLevelLayout;
    private ImageView mStarLevelImg;
    private TextView mStartLevelTv;
    private TextView mLiveFlagTv;

    /**
     * This constructor is for code only. It records the refer value that later goes to
     * AvLiveActivity or the login screen.
     */
    public PersonalStartLevelView(Context context, String refer) {
        super(context);
        inflate(getContext(), R.layout.include_personal_star_level_view, this);
        mStarLevelLayout = (RelativeLayout)findViewById(R.id.rlayout_star_lever);
        mStarLevelImg = (ImageView)findViewById(R.id.img_star_level);
        mStartLevelTv = (TextView)findViewById(R.id.tv_star_level);
        mLiveFlagTv = (TextView) findViewById(R.id.tv_live_flag);
        this.setOnClickListener(this);
        mRefer = refer;
    }

    public PersonalStartLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_personal_star_level_view, this);
        mStarLevelLayout = (RelativeLayout)findViewById(R.id.rlayout_star_lever);
        mStarLevelImg = (ImageView)findViewById(R.id.img_star_level);
        mStartLevelTv = (TextView)findViewById(R.id.tv_star_level);
        mLiveFlagTv = (TextView) findViewById(R.id.tv_live_flag);
        this.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PersonalStartLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_personal_star_level_view, this);
        mStarLevelLayout = (RelativeLayout)findViewById(R.id.rlayout_star_lever);
        mStarLevelImg = (ImageView)findViewById(R.id.img_star_level);
        mStartLevelTv = (TextView)findViewById(R.id.tv_star_level);
        mLiveFlagTv = (TextView) findViewById(R.id.tv_live_flag);
        this.setOnClickListener(this);
    }

    //在直播类型中区分主播显示
    public void setLive(Anchor anchor,Live live) {
        // A null anchor skips the whole update, including the live flag, so a live passed with a
        // null anchor is not stored.
        if(anchor != null) {
            this.mAnchor = anchor;
            mLive = live;
            mStarLevelLayout.setVisibility(View.VISIBLE);
            mStarLevelImg.setVisibility(View.VISIBLE);
            // A starLevel of 0 shows the plain verified icon and 主播已认证. Any other level, for
            // example 3, takes its drawable from LiveUtil.getStarGradeSourceId(3) and shows 闪耀主播.
            if(mAnchor.starLevel == 0) {
                mStarLevelImg.setImageResource(R.drawable.ic_live_v);
                mStartLevelTv.setText("主播已认证");
            }else {
                mStarLevelImg.setImageResource(LiveUtil.getStarGradeSourceId(anchor.starLevel));
                mStartLevelTv.setText("闪耀主播");
            }
            // The flag is visible only when a live exists and its liveStatus is 100. In every
            // other case it is GONE.
            if (mLive != null && mLive.liveStatus == 100){
                mLiveFlagTv.setVisibility(VISIBLE);
            }else {
                mLiveFlagTv.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The click listener is registered only on this view, so this check always passes. Taps on
        // a view that is not live do nothing.
        if(view == this) {
            if (mLive != null && mLive.liveStatus == 100){
                // A stored guest counts the same as a logged-in session. Before launching, the
                // live gets the current anchor, and isCurrentUser decides whether the viewer owns
                // the live. Both launches cast the context to BaseActivity.
                if(Session.getInstance().isLogined() || GuestInfoManager.getInstance().getGuestInfo() != null){
                    mLive.anchor = mAnchor;
                    AvLiveActivity.invoke((BaseActivity) getContext(), Session.getInstance().isCurrentUser(mLive.uid),
                            mLive, mRefer,0);
                }else {
                    LoginControllerActivity.invoke((BaseActivity) getContext(), 0, mRefer,
                            WaquApplication.getInstance().getString(R.string.login_tip_commmon), "");
                }
            }
        }
    }

}
