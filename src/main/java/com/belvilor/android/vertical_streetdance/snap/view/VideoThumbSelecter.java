/*
 * Shows a horizontal strip of video thumbnails with a draggable selection bar inside
 * SnapPosterCropActivity. initImages sizes the bar from the aspect ratio, then a background task
 * grabs one frame per bar-width slot into temp files, and the UI thread adds them as ImageViews. A
 * touch on the bar sets a focus flag and feeds a GestureDetector, whose scroll steps move the
 * bar's left margin within the track. Each move maps the bar's right edge to a time scaled by
 * duration × 1000 and reports it through OnScrolledListener, and lifting the finger reports
 * onScrollUp.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.snap.SnapHandler;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapPosterCropActivity;
import com.belvilor.wqedit.WqEditInterface;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoThumbSelecter extends RelativeLayout {
    /**
     * The constructor context cast to the crop activity. It is used for the screen width, the
     * finishing check and creating thumbnail ImageViews.
     */
    private SnapPosterCropActivity mContext;
    private OnScrolledListener mOnScrolledListener;
    @SuppressWarnings("deprecation")
    private AsyncTask mAsyncTask;
    private GestureDetector mGestureDetector;
    /**
     * Set by initImages. Both the time mapping and the frame sampling multiply it by 1000.
     */
    private int mDuration;
    private String mVideoPath;
    private ImageView mSelectBar;
    private List<String> mThumbsPath;
    private LinearLayout mThumbnailsLayout;
    private LayoutParams mSelectBarParams;
    /**
     * Track width in pixels, taken as the full screen width. It stays 0 until initImages runs, and
     * the time formulas divide by it.
     */
    private int mWidth;
    /**
     * Set on ACTION_DOWN on the bar and cleared on an ACTION_UP that the detector does not
     * consume; scroll steps are ignored while it is false.
     */
    private boolean mSelectBarFocus = false;

    public void setOnScrolledListener( OnScrolledListener l) {
        mOnScrolledListener = l;
    }

    public VideoThumbSelecter(Context context,  AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoThumbSelecter(Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoThumbSelecter(Context context,  AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Shared by all constructors. The context must be a SnapPosterCropActivity, or the cast
     * throws.
     */
    private void init(Context context) {
        mContext = (SnapPosterCropActivity) context;
        LayoutInflater.from(context).inflate(R.layout.include_snap_poster_selecter, this);
        mSelectBar = ((ImageView)findViewById(R.id.crop_selection_bar));
        mSelectBarParams = ((LayoutParams) mSelectBar.getLayoutParams());
        mThumbnailsLayout =  ((LinearLayout) findViewById(R.id.ll_crop_thumbnails));
        mSelectBar.setOnTouchListener(mSeekOnTouchListener);
        mGestureDetector = new GestureDetector(getContext(), new SelectionGestureListener(this));
    }

    /**
     * Holds the view only through a WeakReference, so the detector does not keep it strongly
     * reachable.
     */
    private static class SelectionGestureListener extends GestureDetector.SimpleOnGestureListener {

        private final WeakReference<VideoThumbSelecter> mView;

        public SelectionGestureListener(VideoThumbSelecter view) {
            mView = new WeakReference<VideoThumbSelecter>(view);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes the detector report ACTION_DOWN as handled.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            float mNewX = e2.getX();
            float mNewY = e2.getY();
            float mOldX = e1.getX();
            float mOldY = e1.getY();
            // The X distance passed in is the step since the previous scroll event (previous
            // position minus current), so the bar moves by each step's own delta.
            float stepX = -distanceX;
            distanceY = mNewY - mOldY;

            VideoThumbSelecter view = mView.get();
            if (view != null) {
                // A zero step goes to onRightToLeft with distance 0, which keeps the margin but
                // still reports the time.
                if (stepX > 0) {
                    view.onLeftToRight(Math.abs((int) stepX));
                } else {
                    view.onRightToLeft(Math.abs((int) stepX));
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Example: track 1080, bar width 120, margin 950 and step 20 give min(970, 960) = 960. The
     * right edge is then 1080, so time = duration*1000*1080/1080, the very end.
     */
    private void onLeftToRight(int distance) {
        if (mSelectBarFocus) {
            mSelectBarParams.leftMargin = Math.min(mSelectBarParams.leftMargin + distance,
                    mWidth - mSelectBarParams.width);
            // The new margin is limited so the bar's right edge stays within the track.
            if ((mSelectBarParams.leftMargin + mSelectBarParams.width) <= mWidth) {
                mSelectBar.setLayoutParams(mSelectBarParams);
                // The time is the bar's right edge mapped onto the duration. The product is
                // formed in long math before dividing, so no per-pixel factor is truncated.
                long time = (long) mDuration * 1000 * (mSelectBarParams.leftMargin + mSelectBarParams.width) / mWidth;
                if (mOnScrolledListener != null) {
                    mOnScrolledListener.onScrolled(time);
                }
            }
        }
    }

    /**
     * Example: margin 10 and step 25 give max(-15, 0) = 0. The time is then
     * duration*1000*width/mWidth, which is above 0 because the right edge is used.
     */
    private void onRightToLeft(int distance) {
        if (mSelectBarFocus) {
            mSelectBarParams.leftMargin = Math.max(mSelectBarParams.leftMargin - distance, 0);
            // This mirrors the right-edge check. The margin is limited so it never goes below 0.
            if (mSelectBarParams.leftMargin >= 0) {
                mSelectBar.setLayoutParams(mSelectBarParams);
                long time = (long) mDuration * 1000 * (mSelectBarParams.leftMargin + mSelectBarParams.width) / mWidth;
                if (mOnScrolledListener != null) {
                    mOnScrolledListener.onScrolled(time);
                }
            }
        }
    }

    /**
     * Always returns true, so the bar keeps receiving the rest of the gesture. Focus is set before
     * the event reaches the detector, so the first scroll step already moves the bar.
     */
    private OnTouchListener mSeekOnTouchListener = new OnTouchListener() {
        public boolean onTouch(View v,  MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && v == mSelectBar) {
                mSelectBarFocus = true;
                mSelectBar.setPressed(true);
            }
            // Events the detector consumes stop here. Only unconsumed ones reach the ACTION_UP
            // branch that releases the bar and fires onScrollUp.
            if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) {
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (v == mSelectBar) {
                            mSelectBar.setPressed(false);
                            if (null != mOnScrolledListener) {
                                mOnScrolledListener.onScrollUp();
                            }
                        }
                        mSelectBarFocus = false;
                        break;
                }
            }
            return true;
        }
    };

    /**
     * onScrolled receives the right-edge time during a drag, and onScrollUp fires when the finger
     * lifts from the bar.
     */
    public static interface OnScrolledListener {
        void onScrolled(long time);
        void onScrollUp();
    }

    /**
     * 停止执行异步任务
     */
    public void destroy() {
        // cancel(true) may interrupt the worker thread; the loop also stops by itself once the
        // activity is finishing.
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
    }

    /**
     * 生成缩略图
     */
    @SuppressWarnings("deprecation")
    public void initImages(String videoPath, int duration, float aspectRatio) {
        // This must run before any drag, because it sets mWidth, mDuration and the bar size that
        // the time mapping and the slot count use.
        mWidth = ScreenUtil.getScreenWidth(mContext);
        mDuration = duration;
        mVideoPath = videoPath;
        mSelectBarParams.height = getResources().getDimensionPixelSize(R.dimen.snap_video_selection_height);
        // The bar width follows the aspect ratio at the fixed selection height; for example, 160
        // px and 0.75 give 120.
        mSelectBarParams.width = (int) (mSelectBarParams.height * aspectRatio);
        mSelectBar.setLayoutParams(mSelectBarParams);

        mAsyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                int index = 1;
                // One slot per bar width across the screen plus one; for example, 1080/120 + 1 =
                // 10.
                int imageCount = (mWidth / mSelectBarParams.width) + 1;
                mThumbsPath = new ArrayList<>(imageCount);
                long len = mDuration*1000;
                // Frames are sampled every len/imageCount units starting at 0. For example,
                // duration 30 with 10 slots gives limit 3000 and times 0, 3000, …, 27000. When len
                // is not a multiple of imageCount, truncation can produce one more frame than
                // imageCount.
                long limit = len / imageCount;
                for (long i=0; i<len; i += limit) {
                    // Checked before every frame, so a finishing activity ends the loop and
                    // onPostExecute adds nothing.
                    if (mContext == null || mContext.isFinishing()) {
                        return false;
                    }
                    // Files are named by a 1-based index under SnapHandler.TEMP_PATH, and a file
                    // that already exists is reused rather than grabbed again.
                    String imageUrl =  String.format(SnapHandler.TEMP_PATH + "%d.jpg", index);
                    File imgFile = new File(imageUrl);
                    if (!imgFile.exists()) {
                        WqEditInterface.getInstance().getOperation()
                                .grabberImageFromVideoFile(mVideoPath, i, 1, 5, imageUrl);
                    }
                    index++;
                    mThumbsPath.add(imageUrl);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Runs on the UI thread and adds one ImageView per path, sized like the bar. The
                // bar is made visible only after thumbnails have been added.
                if (success && !CommonUtil.isEmpty(mThumbsPath)) {
                    for (String thumb : mThumbsPath) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mSelectBarParams.width,
                                mSelectBarParams.height);
                        ImageView iv = new ImageView(mContext);
                        mThumbnailsLayout.addView(iv, params);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        // The cache entry is removed first, so a reused file name loads from disk
                        // instead of from an earlier cached image.
                        ImageLoaderUtil.removeCacheFromUrl(thumb);
                        ImageLoaderUtil.loadImage(thumb, iv);
                    }
                    findViewById(R.id.crop_selection_bar).setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }
}
