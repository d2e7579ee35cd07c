/*
 * An overlay on PlayActivity that shows one of three guides at a time: drag the seekbar, press the
 * start-record button, or look at the multipoint image. showGuideView resets every guide to hidden
 * and then reveals the one asked for. Releasing the seekbar stores a preference flag and moves on
 * to the start-record guide. The start button hides the overlay and calls
 * PlayActivity.startRecord. A tap on the overlay itself dismisses only the multipoint guide. Every
 * constructor casts its context to PlayActivity, so the view cannot be built in any other host.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;

/**
 * 创建滑拍引导
 */
public class CreateSnapGuideView extends RelativeLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * The three keys that showGuideView recognises. Any other key leaves the overlay visible with
     * none of its guides shown.
     */
    public static final String GUIDE_TYPE_SEEKBAR = "guide_type_seekbar";
    public static final String GUIDE_TYPE_START_RECORD = "guide_type_start_record";
    public static final String GUIDE_TYPE_MULTIPOINT = "guide_type_multipoint";
    private RelativeLayout mTouchMoveLayout;
    private RelativeLayout mStartRecordLayout;
    private Button mStartRecordBtn;
    private ImageView mMultiPointGuideIv;
    private PlayActivity mPlayActivity;
    /**
     * The type from the last showGuideView call. onClick reads it to decide whether a tap on the
     * overlay dismisses it.
     */
    private String mGuideType;


    /**
     * All three constructors repeat the same inflate-and-wire steps, so a change to the layout ids
     * or listeners has to be made in each of them.
     */
    public CreateSnapGuideView(Context context) {
        super(context);
        // Throws ClassCastException unless the host context is a PlayActivity.
        mPlayActivity = (PlayActivity) getContext();
        inflate(getContext(), R.layout.include_create_snap_guide_view, this);
        mTouchMoveLayout = (RelativeLayout) findViewById(R.id.rlayout_touch_move_guide);
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar_create_snap_guide);
        mStartRecordLayout = (RelativeLayout) findViewById(R.id.rlayout_start_record);
        mStartRecordBtn = (Button) findViewById(R.id.btn_start_record);
        mMultiPointGuideIv = (ImageView) findViewById(R.id.img_multi_point_guide);

        // Registers the overlay itself as a click target so that taps outside the button reach
        // onClick.
        setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        mStartRecordBtn.setOnClickListener(this);
    }

    public CreateSnapGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlayActivity = (PlayActivity) getContext();
        inflate(getContext(), R.layout.include_create_snap_guide_view, this);
        mTouchMoveLayout = (RelativeLayout) findViewById(R.id.rlayout_touch_move_guide);
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar_create_snap_guide);
        mStartRecordLayout = (RelativeLayout) findViewById(R.id.rlayout_start_record);
        mStartRecordBtn = (Button) findViewById(R.id.btn_start_record);
        mMultiPointGuideIv = (ImageView) findViewById(R.id.img_multi_point_guide);

        setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        mStartRecordBtn.setOnClickListener(this);
    }

    public CreateSnapGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPlayActivity = (PlayActivity) getContext();
        inflate(getContext(), R.layout.include_create_snap_guide_view, this);
        mTouchMoveLayout = (RelativeLayout) findViewById(R.id.rlayout_touch_move_guide);
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar_create_snap_guide);
        mStartRecordLayout = (RelativeLayout) findViewById(R.id.rlayout_start_record);
        mStartRecordBtn = (Button) findViewById(R.id.btn_start_record);
        mMultiPointGuideIv = (ImageView) findViewById(R.id.img_multi_point_guide);

        setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        mStartRecordBtn.setOnClickListener(this);
    }

    /**
     * The type is stored before the reset, and every child is hidden before one is shown, so two
     * guides are never visible together. A null guideType throws NullPointerException at the
     * String switch.
     */
    public void showGuideView(String guideType) {
        this.mGuideType = guideType;
        hideGuideView();
        setVisibility(VISIBLE);
        switch (guideType) {
            case GUIDE_TYPE_SEEKBAR:
                mTouchMoveLayout.setVisibility(VISIBLE);
                break;
            case GUIDE_TYPE_START_RECORD:
                mStartRecordLayout.setVisibility(VISIBLE);
                break;
            case GUIDE_TYPE_MULTIPOINT:
                mMultiPointGuideIv.setVisibility(VISIBLE);
                break;
            default:
                break;

        }
    }

    //隐藏引导
    public void hideGuideView() {
        // Hides the container as well as its three guides, so a hidden overlay no longer receives
        // taps.
        setVisibility(GONE);
        mTouchMoveLayout.setVisibility(GONE);
        mStartRecordLayout.setVisibility(GONE);
        mMultiPointGuideIv.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // The overlay is hidden before recording starts, so the guide is already gone when
        // startRecord runs.
        if (v == mStartRecordBtn) {
            hideGuideView();
            mPlayActivity.startRecord();
        } else {
            // A tap on the overlay closes only the multipoint guide. The seekbar and start-record
            // guides stay up until their own action completes.
            if (GUIDE_TYPE_MULTIPOINT.equals(mGuideType)) {
                hideGuideView();
            }
        }
    }

    /**
     * Progress changes are ignored; only releasing the seekbar counts.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Starting a drag is also ignored.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Stores false under this key each time the user lets go of the seekbar, before moving to
        // the start-record guide.
        PrefsUtil.saveCommonBooleanPrefs("sp_first_show_record", false);
        hideGuideView();
        showGuideView(CreateSnapGuideView.GUIDE_TYPE_START_RECORD);
    }
}
