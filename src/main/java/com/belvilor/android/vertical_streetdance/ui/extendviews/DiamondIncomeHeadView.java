/*
 * A header for a diamond income list that summarises one live session. setLiveInfo hides the whole
 * content when the live is null. Otherwise it shows or hides the live-info block and the list
 * title separately. The name, audience count, end time and duration are filled only when live info
 * is shown, while both diamond values are always written. hideLiveInfo hides just the info block
 * and leaves its text in place.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.vertical_streetdance.R;

public class DiamondIncomeHeadView extends LinearLayout {
    private Context mContext;
    private LinearLayout mMainContentLayout;
    private LinearLayout mLiveInfoLayout;
    private TextView mLiveNameTv;
    private TextView mLivePeopleCountTv;
    private TextView mLiveEndTimeTv;
    private TextView mLiveTimeTv;
    private TextView mLiveDiamondTv;
    private TextView mLiveTotalDiamondTv;
    private RelativeLayout mIncomeDiamondTitleRl;


    public DiamondIncomeHeadView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public DiamondIncomeHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        // Inflates into this view, and the lookups below cache the children that setLiveInfo
        // updates.
        LayoutInflater.from(mContext).inflate(R.layout.layer_dimond_income_header, this);
        mMainContentLayout = (LinearLayout) findViewById(R.id.ll_main_content);
        mLiveInfoLayout = (LinearLayout) findViewById(R.id.ll_live_info);
        mLiveNameTv = (TextView) findViewById(R.id.tv_live_name);
        mLivePeopleCountTv = (TextView) findViewById(R.id.tv_live_people_count);
        mLiveEndTimeTv = (TextView) findViewById(R.id.tv_live_end_time);
        mLiveTimeTv = (TextView) findViewById(R.id.tv_live_time);
        mLiveDiamondTv = (TextView) findViewById(R.id.tv_income_diamond);
        mLiveTotalDiamondTv = (TextView) findViewById(R.id.tv_total_diamond);
        mIncomeDiamondTitleRl = (RelativeLayout) findViewById(R.id.rl_diamond_list_title);
    }

    public void setLiveInfo(Live live, boolean isShowLiveInfo, boolean isShowListTitle) {
        if (live == null) {
            mMainContentLayout.setVisibility(GONE);
        } else {
            mMainContentLayout.setVisibility(VISIBLE);
            if (isShowLiveInfo) {
                mLiveInfoLayout.setVisibility(VISIBLE);
            } else {
                mLiveInfoLayout.setVisibility(GONE);
            }
            if (isShowListTitle) {
                mIncomeDiamondTitleRl.setVisibility(VISIBLE);
            } else {
                mIncomeDiamondTitleRl.setVisibility(GONE);
            }
            if (isShowLiveInfo) {
                mLiveNameTv.setText(live.name);
                mLivePeopleCountTv.setText(String.valueOf(live.peopleAmount));
                // An endTime of 0 or less is read as still live: the end time stays blank.
                mLiveEndTimeTv.setText(live.endTime <= 0 ? "" : DateUtil.formatDate(live.endTime, "yyyy-MM-dd HH:mm"));
                // A live session that is still running is measured up to the current clock; one
                // that has ended is measured from start to end, in milliseconds.
                long duration = live.endTime <= 0 ? System.currentTimeMillis() - live.startTime : live.endTime - live.startTime;
                // Shows hours and minutes. For example 5,400,000 ms gives 1 hour and 90 % 60 = 30
                // minutes, so "01:30". Hours do not wrap, so 100 hours shows as "100:00".
                mLiveTimeTv.setText(String.format(Locale.US, "%02d:%02d", duration / 3600000, duration / 60000 % 60));
            }
            // Diamond values are written even when the info block is hidden.
            mLiveTotalDiamondTv.setText(String.valueOf(live.wadiamondAmount));
            mLiveDiamondTv.setText(live.wadiamondIncome);
        }
    }

    /**
     * Hides only the info block. Its text fields keep their values, and a later setLiveInfo with
     * isShowLiveInfo true shows the block again.
     */
    public void hideLiveInfo() {
        mLiveInfoLayout.setVisibility(GONE);
    }
}
