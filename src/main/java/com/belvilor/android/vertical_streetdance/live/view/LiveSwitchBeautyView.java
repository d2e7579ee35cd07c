/*
 * A beauty-settings panel for the live activity. It shows either a single slider or a set of six
 * sliders, depending on the activity's isNeedBeauty(). Each user drag is forwarded at once to
 * switchBeauty with a mode number and the raw progress. showView loads stored levels from string
 * prefs into the bars, multiplied by 10. hideView and canBack save them back, divided by 10, so
 * values persist between openings. The single slider and the smoothing slider share the key
 * flag_live_beauty_level.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.view.AbsBaseLiveView;

/**
 * 设置美颜view.
 */
public class LiveSwitchBeautyView extends AbsBaseLiveView implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * SeekBars: the one Tencent bar plus six SenseMe bars for smooth, whiten, face, eye, redden
     * and shrink.
     */
    private SeekBar mTencentBar, mSenseMeSmoothBar, mSenseMeWhitenBar,
            mSenseMeFaceBar, mSenseMeEyeBar, mSenseMeReddenBar, mSenseMeShrinkBar;
    private View mEmptyView;
    private LinearLayout mTencentBeautyLayout, mSenseMeBeautyLayout;

    public LiveSwitchBeautyView(Context context) {
        super(context);
        // The context must be an AvLiveActivity or this cast throws; each constructor repeats the
        // same setup.
        mAvLiveActivity = (AvLiveActivity) getContext();
        inflate(getContext(), R.layout.include_live_switch_beauty_view, this);
        mEmptyView = findViewById(R.id.v_empty);
        mTencentBeautyLayout = (LinearLayout) findViewById(R.id.llayout_tencent_beauty_setting);
        mTencentBar = (SeekBar) findViewById(R.id.seekbar_tencent_beauty);
        mSenseMeBeautyLayout = (LinearLayout) findViewById(R.id.llayout_senseme_beauty_setting);
        mSenseMeSmoothBar = (SeekBar) findViewById(R.id.seekbar_senseme_smooth);
        mSenseMeWhitenBar = (SeekBar) findViewById(R.id.seekbar_senseme_whiten);
        mSenseMeFaceBar = (SeekBar) findViewById(R.id.seekbar_senseme_face);
        mSenseMeEyeBar = (SeekBar) findViewById(R.id.seekbar_senseme_eye);
        mSenseMeReddenBar = (SeekBar) findViewById(R.id.seekbar_senseme_redden);
        mSenseMeShrinkBar = (SeekBar) findViewById(R.id.seekbar_senseme_shrink);
        // Face gets max 30, eye and shrink get max 50; the other bars keep the max from the
        // layout.
        mSenseMeFaceBar.setMax(30);
        mSenseMeEyeBar.setMax(50);
        mSenseMeShrinkBar.setMax(50);
        setListeners();
    }

    public LiveSwitchBeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAvLiveActivity = (AvLiveActivity) getContext();
        inflate(getContext(), R.layout.include_live_switch_beauty_view, this);
        mEmptyView = findViewById(R.id.v_empty);
        mTencentBeautyLayout = (LinearLayout) findViewById(R.id.llayout_tencent_beauty_setting);
        mTencentBar = (SeekBar) findViewById(R.id.seekbar_tencent_beauty);
        mSenseMeBeautyLayout = (LinearLayout) findViewById(R.id.llayout_senseme_beauty_setting);
        mSenseMeSmoothBar = (SeekBar) findViewById(R.id.seekbar_senseme_smooth);
        mSenseMeWhitenBar = (SeekBar) findViewById(R.id.seekbar_senseme_whiten);
        mSenseMeFaceBar = (SeekBar) findViewById(R.id.seekbar_senseme_face);
        mSenseMeEyeBar = (SeekBar) findViewById(R.id.seekbar_senseme_eye);
        mSenseMeReddenBar = (SeekBar) findViewById(R.id.seekbar_senseme_redden);
        mSenseMeShrinkBar = (SeekBar) findViewById(R.id.seekbar_senseme_shrink);
        mSenseMeFaceBar.setMax(30);
        mSenseMeEyeBar.setMax(50);
        mSenseMeShrinkBar.setMax(50);
        setListeners();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveSwitchBeautyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAvLiveActivity = (AvLiveActivity) getContext();
        inflate(getContext(), R.layout.include_live_switch_beauty_view, this);
        mEmptyView = findViewById(R.id.v_empty);
        mTencentBeautyLayout = (LinearLayout) findViewById(R.id.llayout_tencent_beauty_setting);
        mTencentBar = (SeekBar) findViewById(R.id.seekbar_tencent_beauty);
        mSenseMeBeautyLayout = (LinearLayout) findViewById(R.id.llayout_senseme_beauty_setting);
        mSenseMeSmoothBar = (SeekBar) findViewById(R.id.seekbar_senseme_smooth);
        mSenseMeWhitenBar = (SeekBar) findViewById(R.id.seekbar_senseme_whiten);
        mSenseMeFaceBar = (SeekBar) findViewById(R.id.seekbar_senseme_face);
        mSenseMeEyeBar = (SeekBar) findViewById(R.id.seekbar_senseme_eye);
        mSenseMeReddenBar = (SeekBar) findViewById(R.id.seekbar_senseme_redden);
        mSenseMeShrinkBar = (SeekBar) findViewById(R.id.seekbar_senseme_shrink);
        mSenseMeFaceBar.setMax(30);
        mSenseMeEyeBar.setMax(50);
        mSenseMeShrinkBar.setMax(50);
        setListeners();
    }

    private void setListeners() {
        mEmptyView.setOnClickListener(this);
        mTencentBar.setOnSeekBarChangeListener(this);
        mSenseMeSmoothBar.setOnSeekBarChangeListener(this);
        mSenseMeWhitenBar.setOnSeekBarChangeListener(this);
        mSenseMeFaceBar.setOnSeekBarChangeListener(this);
        mSenseMeEyeBar.setOnSeekBarChangeListener(this);
        mSenseMeReddenBar.setOnSeekBarChangeListener(this);
        mSenseMeShrinkBar.setOnSeekBarChangeListener(this);
        // The layouts get this click listener, but onClick only acts on mEmptyView. Registering a
        // listener still makes taps on them clickable, so they are consumed rather than reaching
        // the empty view.
        mTencentBeautyLayout.setOnClickListener(this);
        mSenseMeBeautyLayout.setOnClickListener(this);
    }

    @Override
    public void showView() {
        super.showView();
        setVisibility(VISIBLE);
        // isNeedBeauty() chooses which slider group is visible. The same test in saveBeautyParams
        // picks which bars are saved, so the saved set matches the shown one.
        if (mAvLiveActivity.isNeedBeauty()) {
            mTencentBeautyLayout.setVisibility(View.GONE);
            mSenseMeBeautyLayout.setVisibility(View.VISIBLE);
            setSenseMeBeautyParam();
        } else {
            mTencentBeautyLayout.setVisibility(View.VISIBLE);
            mSenseMeBeautyLayout.setVisibility(View.GONE);
            // The stored level is scaled to progress. The default "7.4" parses to 7.4, times 10
            // gives 74, and the bar is set to 74.
            float faceProg = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_beauty_level", "7.4")) * 10;
            mTencentBar.setProgress((int) faceProg);
        }
    }

    @Override
    public void hideView() {
        // Settings are saved before the base class hides the view.
        saveBeautyParams();
        super.hideView();
    }

    @Override
    public boolean canBack() {
        // Back presses also save, so leaving through either path stores the current bar positions.
        saveBeautyParams();
        return super.canBack();
    }

    private void saveBeautyParams() {
        if (mAvLiveActivity.isNeedBeauty()) {
            // Progress is divided by 10 as a float. For example, a bar at 74 is stored as "7.4",
            // which setSenseMeBeautyParam turns back into 74.
            float beautyLevel = (float) mSenseMeSmoothBar.getProgress() / 10;
            float whitenLevel = (float) mSenseMeWhitenBar.getProgress() / 10;
            float eyeLevel = (float) mSenseMeEyeBar.getProgress() / 10;
            float faceLevel = (float) mSenseMeFaceBar.getProgress() / 10;
            float reddenLevel = (float) mSenseMeReddenBar.getProgress() / 10;
            float shrinkLevel = (float) mSenseMeShrinkBar.getProgress() / 10;
            PrefsUtil.saveCommonStringPrefs("flag_live_beauty_level", String.valueOf(beautyLevel));
            PrefsUtil.saveCommonStringPrefs("flag_live_whiten_level", String.valueOf(whitenLevel));
            PrefsUtil.saveCommonStringPrefs("flag_live_eye_level", String.valueOf(eyeLevel));
            PrefsUtil.saveCommonStringPrefs("flag_live_face_level", String.valueOf(faceLevel));
            PrefsUtil.saveCommonStringPrefs("flag_live_redden_level", String.valueOf(reddenLevel));
            PrefsUtil.saveCommonStringPrefs("flag_live_shrink_level", String.valueOf(shrinkLevel));
        } else {
            float faceLevel = (float) mTencentBar.getProgress() / 10;
            // The single slider writes the same key as the smoothing slider, so switching modes
            // carries that level across.
            PrefsUtil.saveCommonStringPrefs("flag_live_beauty_level", String.valueOf(faceLevel));
        }
    }

    private void setSenseMeBeautyParam() {
        // Defaults are used only when a key was never saved. Each value is parsed as a float,
        // times 10 and truncated to int. A stored value that isn't a float makes parseFloat throw.
        float beautyProg = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_beauty_level", "7.4")) * 10;
        float whitenProg = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_whiten_level", "2")) * 10;
        float eyeProg = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_eye_level", "1.3")) * 10;
        float faceProg = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_face_level", "1.1")) * 10;
        float reddenProg = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_redden_level", "3.6")) * 10;
        float shrinkProg = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_shrink_level", "1")) * 10;
        mSenseMeSmoothBar.setProgress((int) beautyProg);
        mSenseMeWhitenBar.setProgress((int) whitenProg);
        mSenseMeEyeBar.setProgress((int) eyeProg);
        mSenseMeFaceBar.setProgress((int) faceProg);
        mSenseMeReddenBar.setProgress((int) reddenProg);
        mSenseMeShrinkBar.setProgress((int) shrinkProg);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are forwarded; setProgress calls from showView set fromUser false and do
        // not trigger switchBeauty.
        if (fromUser) {
            if (seekBar == mTencentBar) {
                // The Tencent bar and the SenseMe smoothing bar both send mode 3. The other bars
                // each send their own number, always with the raw progress, not the divided-by-10
                // level.
                mAvLiveActivity.switchBeauty(3, progress);
            } else if (seekBar == mSenseMeSmoothBar) {
                mAvLiveActivity.switchBeauty(3, progress);
            } else if (seekBar == mSenseMeWhitenBar) {
                mAvLiveActivity.switchBeauty(4, progress);
            } else if (seekBar == mSenseMeFaceBar) {
                mAvLiveActivity.switchBeauty(6, progress);
            } else if (seekBar == mSenseMeEyeBar) {
                mAvLiveActivity.switchBeauty(5, progress);
            } else if (seekBar == mSenseMeReddenBar) {
                mAvLiveActivity.switchBeauty(1, progress);
            } else if (seekBar == mSenseMeShrinkBar) {
                mAvLiveActivity.switchBeauty(7, progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        // Tapping the empty area outside the panels closes it, and hideView saves the settings
        // first.
        if (v == mEmptyView) {
            hideView();
        }
    }
}
