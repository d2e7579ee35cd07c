/*
 * Shows a draggable time range over a video thumbnail strip and ties that range to one sticker,
 * turning pixel margins into start and end times. The public init(...) must run after construction
 * and before any drag, because it supplies the pixels-per-second scale, the selection view and the
 * sticker that the drag code reads. Touching a handle pauses playback and sets a focus flag. The
 * gesture detector's onScroll then routes each step to onLeftToRight or onRightToLeft, which move
 * one margin, refresh mStartPos/mEndPos through updatePos and seek the activity. Tapping the range
 * makes its sticker the one being edited and seeks to the range start.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapVideoEditActivity;

import java.lang.ref.WeakReference;

public class SnapResSelectView extends RelativeLayout implements View.OnClickListener{

    // 最小宽度为半秒
    private int mMinWidth;
    // 拖动按钮的宽度
    private int mSeekBarWidth;
    // 当前选择的是左边还是右边
    private boolean mLeftFocus;
    private boolean mRightFocus;
    //每秒的宽度
    private float mSecondWidth;
    /**
     * Range bounds in milliseconds, derived only in updatePos from the margins and mSecondWidth
     * (pixels per second); read directly by other classes.
     */
    public long mStartPos;
    public long mEndPos;
    private ImageView mSeekLeft;
    private ImageView mSeekRight;
    private RelativeLayout mSeekBtnLayout;
    /**
     * Layout params of the handle container, shared by every drag path: leftMargin is the range
     * start in pixels from the left edge and rightMargin the gap from the end to the right edge.
     */
    private RelativeLayout.LayoutParams mLayoutParams;
    private HorizontalScrollViewEx mVideoThumbnailsBackground;
    private SnapVideoEditActivity mActivity;
    private SelectionView mVideoSelection;
    private GestureDetector mGestureDetector;
    /**
     * Back-referenced by the sticker in init(...), so each sticker can reach the range view that
     * controls it.
     */
    public StickerView mStickerView;
    public boolean isAddCaptioned = false;

    /**
     * The context must be a SnapVideoEditActivity, since the private init() casts it.
     */
    public SnapResSelectView(Context context) {
        super(context);
        init();
    }
    /**
     * GONE also drops the handles from layout, not just from sight.
     */
    public void showSeekBar(boolean isShow){
        mSeekLeft.setVisibility(isShow?VISIBLE:GONE);
        mSeekRight.setVisibility(isShow?VISIBLE:GONE);
    }
    /**
     * Example with sw=100, width=1080, line at 900: default width 300, leftMargin 900, rightMargin
     * -120 clamped to 0; only 180 px remain, so leftMargin becomes 780, giving start 7800 ms and
     * end 10800 ms.
     */
    public void init(HorizontalScrollViewEx videoThumbnailsBackground,SelectionView selectionView,StickerView stickerView,float sw){
        mVideoSelection = selectionView;
        mVideoSelection.setBackground(R.color.transparent);
        mSecondWidth = sw;
        mMinWidth = (int) (sw/2);
        mVideoThumbnailsBackground = videoThumbnailsBackground;
        mStickerView = stickerView;
        mStickerView.mResSelectView = this;
        // 默认选中3秒
        int defaultWidth = (int) (3*sw);
        mLayoutParams.leftMargin = (int) selectionView.getLineX();
        int rightMargin = mLayoutParams.width - mLayoutParams.leftMargin - defaultWidth;
        mLayoutParams.rightMargin = rightMargin<0?0:rightMargin;
        // Shifts the range left so the full default length fits before the right edge, then clamps
        // to 0 if the screen is narrower than that.
        if((mLayoutParams.width - mLayoutParams.leftMargin) < defaultWidth){
            mLayoutParams.leftMargin = mLayoutParams.width - defaultWidth;
        }
        if(mLayoutParams.leftMargin<0){
            mLayoutParams.leftMargin = 0;
        }
        updatePos();
    }
    private void init(){
        mActivity =  (SnapVideoEditActivity) getContext();
        LayoutInflater.from(mActivity).inflate(R.layout.include_snapres_select,this);
        mSeekLeft = (ImageView)findViewById(R.id.snapres_selection_seek_left);
        mSeekRight = (ImageView)findViewById(R.id.snapres_selection_seek_right);
        mSeekBtnLayout = (RelativeLayout) findViewById(R.id.rl_seek_btns);
        mLayoutParams = (RelativeLayout.LayoutParams)mSeekBtnLayout.getLayoutParams();
        // Width is forced to the screen width, so both margins are measured from the screen edges.
        mLayoutParams.width = ScreenUtil.getScreenWidth(mActivity);
        // Handle width in pixels, subtracted in isSeekbarNeary so the handles are not counted as
        // part of the range.
        mSeekBarWidth = ScreenUtil.dip2px(mActivity,21.0f);
        mSeekLeft.setOnTouchListener(mSeekOnTouchListener);
        mSeekRight.setOnTouchListener(mSeekOnTouchListener);
        mSeekBtnLayout.setOnClickListener(this);
        mGestureDetector = new GestureDetector(mActivity,new SnapResGestureListener(this));
    }
    /**
     * Holds the view weakly so the detector does not keep the view alive; a cleared reference
     * makes onScroll do nothing.
     */
    private static class SnapResGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final WeakReference<SnapResSelectView> mView;
        public SnapResGestureListener(SnapResSelectView view) {
            mView = new WeakReference<>(view);
        }
        @Override
        public boolean onScroll(MotionEvent e1,
                                MotionEvent e2, float distanceX, float distanceY) {
            // Distance is taken from the incremental distanceX the detector passes in, negated so
            // that a positive value means movement to the right.
            float mOldX = e1.getX(), mOldY = e1.getY();
            float mNewX = e2.getX(), mNewY = e2.getY();
            SnapResSelectView view = mView.get();
            distanceX = -distanceX;
            distanceY = -distanceY;
            if (view != null) {
                // The int cast truncates fractional steps, e.g. 0.7 px becomes 0. A zero step goes
                // to onRightToLeft, where every branch returns early on zero.
                if (distanceX > 0) {// 从左向右滑动
                    view.onLeftToRight(Math.abs((int) distanceX));
                } else {// 从右向左滑动
                    view.onRightToLeft(Math.abs((int) distanceX));
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
    /**
     * True when moving an edge by dis would leave the range, minus handle width, at or below half
     * a second; both shrinking paths then refuse the step.
     */
    private boolean isSeekbarNeary(int dis){
        return (mLayoutParams.width - mLayoutParams.leftMargin - mLayoutParams.rightMargin - mSeekBarWidth - dis <= mMinWidth);
    }
    private View.OnTouchListener mSeekOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On press: pause playback, stop the thumbnail scroller from stealing the drag, and
            // mark which handle leads the drag.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mActivity.pausePlay();
                mVideoThumbnailsBackground.requestDisallowInterceptTouchEvent(true);
                if (v == mSeekLeft) {
                    mLeftFocus = true;
                    mSeekLeft.setPressed(true);
                } else if (v == mSeekRight) {
                    mRightFocus = true;
                    mSeekRight.setPressed(true);
                }
            }
            if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) {

            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        if (v == mSeekLeft) {
                            mSeekLeft.setPressed(false);
                        } else if (v == mSeekRight) {
                            mSeekRight.setPressed(false);
                        }
                        mLeftFocus = false;
                        mRightFocus = false;
                        mVideoThumbnailsBackground
                                .requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                    default:
                        break;
                }
            }
            // Always consumes the event so this handle keeps receiving the move and up events of
            // its gesture.
            return true;
        }
    };

    @Override
    public void onClick(View view) {
        // Each child of the parent must be a SnapResSelectView, or the cast throws; every sibling
        // sticker loses its controls before this one gains them.
        RelativeLayout parentView = (RelativeLayout) getParent();
        for(int i=0;i<parentView.getChildCount();i++){
            ((SnapResSelectView)parentView.getChildAt(i)).mStickerView.setShowDrawController(false);
        }
        mActivity.pausePlay();
        mStickerView.setVisibility(View.VISIBLE);
        mStickerView.setShowDrawController(true);
        mActivity.exchangeSelSticker(mStickerView);
        // Seeks to the range start with the same formula as mStartPos.
        mActivity.seekTo((int)(mLayoutParams.leftMargin/mSecondWidth*1000));

    }
    /**
     * E.g. sw=100, leftMargin=780, rightMargin=0, width=1080: start 7800 ms, end 10800 ms.
     */
    private void updatePos(){
        mStartPos = (int)(mLayoutParams.leftMargin/mSecondWidth*1000);
        mEndPos = (int)((mLayoutParams.width - mLayoutParams.rightMargin)/mSecondWidth*1000);
    }
    private void  onLeftToRight(int distance){
        if(mLeftFocus){
            if(mLayoutParams != null){
                // With the left handle, a step is cut so that width minus step is at least one
                // second's width, then refused if not positive or if it would shrink the range too
                // far.
                distance = (mLayoutParams.width-distance<mSecondWidth?(mLayoutParams.width-(int)mSecondWidth):distance);
                if(distance<=0 || isSeekbarNeary(distance)){
                    return;
                }
                mLayoutParams.leftMargin += distance;
                mSeekBtnLayout.setLayoutParams(mLayoutParams);
                updatePos();
                mActivity.seekTo(mStartPos);
            }
        }else if(mRightFocus){
            if(mLayoutParams != null){
                // With the right handle, growing is capped so rightMargin stops exactly at the
                // selection's minimum right margin; a resulting zero step is ignored.
                distance = (mLayoutParams.rightMargin-distance<mVideoSelection.getMinRightMargin()?(mLayoutParams.rightMargin-mVideoSelection.getMinRightMargin()):distance);
                if(distance == 0){
                    return;
                }
                mLayoutParams.rightMargin -= distance;
                mSeekBtnLayout.setLayoutParams(mLayoutParams);
                updatePos();
                mActivity.seekTo(mEndPos);
            }
        }
    }
    private void onRightToLeft(int distance){
        if(mLeftFocus){
            if(mLayoutParams != null){
                if(mLayoutParams.leftMargin<=0){
                    return;
                }
                // With the left handle, growing is capped at the current leftMargin so the start
                // stops at the left edge.
                distance = (mLayoutParams.leftMargin-distance<0?mLayoutParams.leftMargin:distance);
                if(distance==0){
                    return;
                }
                mLayoutParams.leftMargin -= distance;
                mSeekBtnLayout.setLayoutParams(mLayoutParams);
                updatePos();
                mActivity.seekTo(mStartPos);
            }
        }else if(mRightFocus){
            if(mLayoutParams != null){
                // With the right handle, shrinking is limited by the selection's current width
                // less one second, then by the half-second minimum in isSeekbarNeary.
                distance = (mVideoSelection.getCurrentWidth()-distance<mSecondWidth?(mVideoSelection.getCurrentWidth()-(int)mSecondWidth):distance);
                if(distance<=0 || isSeekbarNeary(distance)){
                    return;
                }
                mLayoutParams.rightMargin += distance;
                mSeekBtnLayout.setLayoutParams(mLayoutParams);
                updatePos();
                mActivity.seekTo(mEndPos);
            }
        }
    }
}
