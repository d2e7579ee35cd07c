/*
 * Provides a video trim strip: a horizontally scrollable row of frame thumbnails under two drag
 * handles, with pixel positions turned into start and end times in milliseconds. The public
 * init(File, String, long, float) must run after measurement, because thumbnail height comes from
 * the measured height; it sets the pixels-per-second scale, builds placeholder thumbnail views and
 * starts a background task that grabs frames into a cache folder. Handle drags pass through a
 * GestureDetector into onLeftToRight or onRightToLeft, which shift margins and call updateTimes;
 * strip flings reach updateTimes through onFlingScrollChange. The flags mPrepared and
 * mThumbLoading gate time recalculation and thumbnail loading.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapVideoCropActivity;
import com.belvilor.wqedit.WqEditInterface;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements the fling callback so that scrolling the thumbnail strip also moves the selected time
 * range.
 */
public class VideoCropSelectionView extends RelativeLayout implements HorizontalScrollViewEx.OnFlingListener {

    private HorizontalScrollViewEx mVideoThumbnailsBackground;
    private LinearLayout mVideoThumbnails;
    /**
     * One entry per thumbnail slot, built by prepareThumbs and used to create the child image
     * views.
     */
    private ArrayList<Thumb> thumbs;

    private ImageView mSeekLeft;
    private ImageView mSeekRight;

    /**
     * Set on ACTION_DOWN on a handle and cleared on ACTION_UP; they pick which handle a scroll
     * moves, and the left one is checked first.
     */
    private boolean mLeftFocus;
    private boolean mRightFocus;

    String mVideoPath;

    private RelativeLayout.LayoutParams mSeekLeftLayoutParams;
    private RelativeLayout.LayoutParams mSeekRightLayoutParams;

    private GestureDetector mGestureDetector;
    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    /**
     * The constructors cast the context, so this view throws ClassCastException inside any other
     * host activity.
     */
    SnapVideoCropActivity mContext;

    public SelectionView mVideoSelection;
    protected int mThumbWidth;
    protected int mThumbHeight;
    /**
     * 缩略图左右边距（10dp）
     */
    protected int mPaddingLeft;
    /**
     * True once thumbnail views exist or no cache folder was given; updateTimes does nothing until
     * then, and init returns early for the same path.
     */
    private boolean mPrepared;
    /**
     * The first strip scroll change after setup updates the times without notifying the listener.
     */
    private boolean mFirstFlingScrollChange = true;

    /**
     * 每秒对应的宽度
     */
    protected float mSecondWidth;

    // 最大宽度 当前滚到的开始时间
    protected int mMaxWidth, mStartTime, mMinWidth, maxDuration;
    /**
     * 结束时间 最短裁剪时长
     */
    protected int mEndTime, minDuration;
    /**
     * 窗口宽度（去掉左右边距）
     */
    protected int mWindowWidth;
    /**
     * 视频总长度
     */
    long mDuration;
    private int mVideoRotation = 0;
    String mThubmDir;
    /**
     * True while the background frame-grab task runs; it stops a second task from starting and
     * makes checkLoadThumb return early.
     */
    volatile boolean mThumbLoading;

    public VideoCropSelectionView(Context context) {
        super(context);
        mContext = (SnapVideoCropActivity) context;
        init();
    }

    public VideoCropSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (SnapVideoCropActivity) context;
        init();
    }

    /**
     * Preference values are in seconds and are stored in milliseconds, so the defaults 30 and 3
     * become 30000 and 3000.
     */
    @SuppressWarnings("deprecation")
    private void init() {
        mPrepared = false;
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_crop_selection, this);
        maxDuration = PrefsUtil.getCommonIntPrefs("sp_record_max", 30) * 1000;
        minDuration = PrefsUtil.getCommonIntPrefs("sp_record_min", 3) * 1000;
        mSeekLeft = (ImageView) findViewById(R.id.video_selection_seek_left);
        mSeekRight = (ImageView) findViewById(R.id.video_selection_seek_right);
        mVideoThumbnailsBackground = (HorizontalScrollViewEx) findViewById(R.id.video_thumbnails_background);
        mVideoThumbnails = (LinearLayout) findViewById(R.id.video_thumbnails);
        mVideoSelection = (SelectionView) findViewById(R.id.video_selection);
        mVideoThumbnailsBackground.setOnFlingListener(this);
        mSeekLeft.setOnTouchListener(mSeekOnTouchListener);
        mSeekRight.setOnTouchListener(mSeekOnTouchListener);
        // Fed by the handle touch listener, so handle drags arrive as scroll callbacks.
        mGestureDetector = new GestureDetector(getContext(), new VideoSelectionGestureListener(this));

        // These params objects are changed in place and only take effect when passed back through
        // setLayoutParams.
        mSeekLeftLayoutParams = (RelativeLayout.LayoutParams) mSeekLeft.getLayoutParams();
        mSeekRightLayoutParams = (RelativeLayout.LayoutParams) mSeekRight.getLayoutParams();
    }

    public int getStartTime() {
        return mStartTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    /**
     * Selected length in milliseconds.
     */
    public int getVideoCutTime() {
        return mEndTime - mStartTime;
    }

    /**
     * Resets the selection to the full window and sets the scale. Example: window 1000 px and
     * maxDuration 30000 give mSecondWidth 33.33 px/s; a 60000 ms video gives mMaxWidth 2000 px,
     * and minDuration 3000 gives mMinWidth 100 px.
     */
    private void set30sVideo(int maxDuration, final File thumbCacheDir) {
        mSecondWidth = mWindowWidth / (maxDuration / 1000f);
        mMaxWidth = (int) (mDuration * mWindowWidth / maxDuration);
        mMinWidth = minDuration * mWindowWidth / maxDuration;
        mStartTime = 0;
        mEndTime = maxDuration;
        mVideoSelection.setEndTime(mEndTime);
        mVideoSelection.setMinRightMargin(0);
        mVideoSelection.setLeftMargin(0);
        mVideoSelection.setRightMargin(0);

        // Both handles go back to the window edges.
        mSeekLeftLayoutParams.leftMargin = 0;
        mSeekRightLayoutParams.rightMargin = 0;
        mSeekRight.setLayoutParams(mSeekRightLayoutParams);
        mVideoSelection.setMargin(mSeekLeft.getWidth());
        mVideoSelection.invalidate();
        mThumbLoading = false;
        // With no cache folder there are no thumbnails, but the view still counts as prepared, so
        // times can be computed.
        if (thumbCacheDir == null) {
            mPrepared = true;
        } else {
            if (!thumbCacheDir.exists()) {
                thumbCacheDir.mkdirs();
            }
            prepareThumbs(thumbCacheDir);
        }
    }

    /**
     * Seconds in, milliseconds stored; it only affects the layout if called before init, which
     * uses maxDuration for the scale.
     */
    public void setMaxDuration(int duration) {
        maxDuration = duration * 1000;
    }

    /**
     * True only around a single frame-grab call on the background thread.
     */
    volatile boolean isGrabberImg;

    public boolean isGrabberImg() {
        return isGrabberImg;
    }

    /**
     * Thumbnail width follows the aspect ratio. Example: measured height 120 and aspect 0.5625
     * give width 67.
     */
    public void init(File thumbCacheDir, String videoPath, long duration, float aspectRatio) {
        if (mPrepared && mVideoPath.equals(videoPath))
            return;
        mThumbHeight = getMeasuredHeight();
        mThumbWidth = (int) (mThumbHeight * aspectRatio);
        this.mVideoPath = videoPath;
        mPaddingLeft = ScreenUtil.dip2px(mContext, 10f);
        mWindowWidth = ScreenUtil.getScreenWidth(mContext) - mPaddingLeft * 2;
        mDuration = duration;
        // A shorter video lowers maxDuration so the whole clip fills the window. Example: a 12000
        // ms clip gives maxDuration 12000, so mMaxWidth equals mWindowWidth.
        if (duration < maxDuration)
            maxDuration = (int) duration;

        // The rotation metadata key needs API 17. A failed read is logged, and mVideoRotation
        // keeps its previous value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                MediaMetadataRetriever metadata = new MediaMetadataRetriever();
                metadata.setDataSource(this.mVideoPath);
                mVideoRotation = Integer.parseInt(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        // Portrait-rotated video swaps the thumbnail dimensions and asks the activity to swap its
        // own width and height.
        if (mVideoRotation == 90 || mVideoRotation == 270) {
            int tempHeight = mThumbHeight;
            mThumbHeight = mThumbWidth;
            mThumbWidth = tempHeight;
            mContext.exchangeWh();
        }
        set30sVideo(maxDuration, thumbCacheDir);
    }

    /**
     * Walks the strip in steps of one thumbnail width, turning each slot's left pixel offset into
     * a time. Example: at 33.33 px/s with 67 px thumbs, slot 2 starts at 67 px, which is 2010 ms.
     * Because the loop is do-while, there is at least one slot even if mMaxWidth is zero.
     */
    private void prepareThumbs(File thumbCacheDir) {

        mThubmDir = thumbCacheDir.getPath();

        thumbs = new ArrayList<Thumb>();
        int start = 0, width = mMaxWidth;
        boolean firstDraw;
        long startTime;
        do {
            startTime = (long) ((start / mSecondWidth) * 1000f);
            start += mThumbWidth;
            // start is now the slot's right edge, so only a final slot that overruns mMaxWidth
            // gets firstDraw false.
            firstDraw = start <= width;
            int index = thumbs.size() + 1;
            // Files are named 1.jpg, 2.jpg and so on, the same names the background grabber
            // writes.
            String thumbPath = String.format(mThubmDir + "/%d.jpg", index);
            // Clamps the slot time to the clip length.
            if (startTime > mDuration)
                startTime = mDuration;
            thumbs.add(new Thumb(firstDraw, thumbPath, index, startTime));
        } while (start < mMaxWidth);
        loadVideoThumbImageView(thumbs);
        loadThumb();

    }

    /**
     * Grabs frames in the background at evenly spaced times starting at 100 ms, with a step of
     * duration / (slots + 2). Example: 30 slots and a 60000 ms clip give step 1875, so frames are
     * taken at 100, 1975, and so on up to 58225 ms, which is 32 files, more than there are slot
     * views. Returns false without starting when a task is running or there is nothing to load.
     */
    private boolean loadThumb() {
        if (thumbs != null && !TextUtils.isEmpty(mVideoPath) && !mThumbLoading) {
            mThumbLoading = true;
            final int total = thumbs.size() + 2;
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    if (null == mThubmDir || mContext.isEncoding)
                        return false;
                    int index = 1;
                    long len = mDuration;
                    long limit = len / total;
                    for (long i = 100; i < len; i += limit) {
                        // Stops early if the activity is finishing or has begun encoding.
                        if (mContext == null || mContext.isFinishing() || mContext.isEncoding) {
                            return false;
                        }
                        String imageUrl = String.format(mThubmDir + "/%d.jpg", index);
                        isGrabberImg = true;
                        WqEditInterface.getInstance().getOperation().grabberImageFromVideoFile(mVideoPath, i, 1, 5, imageUrl);
                        isGrabberImg = false;
                        // After every fifth frame, refreshes visible thumbnails on the UI thread
                        // so they appear while grabbing goes on.
                        if (index % 5 == 0 && mContext != null && !mContext.isEncoding) {
                            mContext.runOnUiThread(() -> checkLoadThumb2());
                        }
                        index++;
                    }
                    // A false result means encoding began, so onPostExecute skips the final
                    // refresh.
                    return !mContext.isEncoding;
                }

                // Runs on the UI thread. The flag is cleared first because checkLoadThumb returns
                // early while it is set.
                protected void onPostExecute(Boolean result) {
                    mThumbLoading = false;
                    if (result) {
                        checkLoadThumb();
                    }
                }
            }.execute();
            return true;
        }
        return false;
    }

    /**
     * Children are a padding spacer, one image view per slot, then a second spacer; the
     * checkLoadThumb methods skip the first and last child for that reason. The last slot is cut
     * to the remaining width. Example: mMaxWidth 2000 with 67 px thumbs gives 29 full slots (1943
     * px), and slot 30 is 57 px wide with CENTER_CROP.
     */
    private void loadVideoThumbImageView(ArrayList<Thumb> thumbs) {
        if (thumbs != null && thumbs.size() > 0 && !TextUtils.isEmpty(mVideoPath)) {
            mVideoThumbnails.removeAllViews();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mPaddingLeft, LayoutParams.WRAP_CONTENT);
            mVideoThumbnails.addView(new TextView(mContext), lp);
            int width = 0;
            for (Thumb thumb : thumbs) {
                VideoThumbImageView view = new VideoThumbImageView(getContext(), thumb.thumbPath, mWindowWidth, thumb.index, thumb.startTime);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(mThumbWidth, mThumbHeight);
                if (mThumbWidth + width <= mMaxWidth) {
                    lp1.width = mThumbWidth;
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    lp1.width = mMaxWidth - width;
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Slots marked firstDraw load at once; the rest wait for checkLoadThumb.
                if (thumb.firstDraw) {
                    view.loadImage();
                }
                mVideoThumbnails.addView(view, lp1);
                width += mThumbWidth;
            }
            lp = new LinearLayout.LayoutParams(mPaddingLeft, LayoutParams.WRAP_CONTENT);
            mVideoThumbnails.addView(new TextView(mContext), lp);
        }
        // Set even when no views were added, so time updates are enabled.
        mPrepared = true;
    }

    /**
     * ACTION_DOWN gives focus to the touched handle. Every event then goes to the gesture
     * detector, and release is handled here only when the detector does not consume it. Returning
     * true keeps the rest of the gesture coming to this handle.
     */
    private OnTouchListener mSeekOnTouchListener = new OnTouchListener() {
        @SuppressWarnings("deprecation")
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v == mSeekLeft) {
                    mLeftFocus = true;
                    mSeekLeft.setPressed(true);
                } else if (v == mSeekRight) {
                    mRightFocus = true;
                    mSeekRight.setPressed(true);
                }
            }
            if (mGestureDetector == null || !mGestureDetector.onTouchEvent(event)) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        if (v == mSeekLeft) {
                            mSeekLeft.setPressed(false);
                        } else if (v == mSeekRight) {
                            mSeekRight.setPressed(false);
                        }
                        // Both focus flags clear on release, whichever handle was let go.
                        mLeftFocus = false;
                        mRightFocus = false;
                        if (mOnSeekBarChangeListener != null) {
                            mOnSeekBarChangeListener.onProgressEnd();
                        }
                        break;
                    }
                }
            }
            return true;
        }
    };

    /**
     * Holds the view weakly so the detector's listener does not keep it alive.
     */
    private static class VideoSelectionGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final WeakReference<VideoCropSelectionView> mView;

        public VideoSelectionGestureListener(VideoCropSelectionView view) {
            mView = new WeakReference<VideoCropSelectionView>(view);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX1, float distanceY1) {
            float mNewX = e2.getX();
            float mNewY = e2.getY();
            float mOldX = e1.getX();
            float mOldY = e1.getY();
            // The per-call distance passed in, negated so that a positive value means a move right.
            float distanceX = -distanceX1;
            // Total vertical travel since the down event; it is only passed on to the superclass.
            float distanceY = mNewY - mOldY;
            VideoCropSelectionView view = mView.get();
            if (view != null) {
                // Zero movement goes to onRightToLeft, where both branches ignore a zero distance.
                if (distanceX > 0) {
                    view.onLeftToRight((int) Math.abs(distanceX));
                } else {
                    view.onRightToLeft((int) Math.abs(distanceX));
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    /**
     * Left handle moving right shrinks the selection, clamped so its width stays at least
     * mMinWidth. Example: width 300, min 100, distance 250 is cut to 200. The right handle moving
     * right lowers its right margin, but not below the selection's minimum right margin.
     */
    private void onLeftToRight(int distance) {
        if (mLeftFocus) {
            if (mSeekLeftLayoutParams != null) {
                if (mVideoSelection.getCurrentWidth() - distance < mMinWidth) {
                    distance = mVideoSelection.getCurrentWidth() - mMinWidth;
                }
                if (distance > 0) {
                    mSeekLeftLayoutParams.leftMargin += distance;
                    mVideoSelection.setLeftMargin(mSeekLeftLayoutParams.leftMargin);
                    mSeekLeft.setLayoutParams(mSeekLeftLayoutParams);
                    updateTimes();
                    if (mOnSeekBarChangeListener != null) {
                        mOnSeekBarChangeListener.onProgressChanged(mStartTime);
                    }
                }
            }
        } else if (mRightFocus) {
            if (mSeekRightLayoutParams != null && mSeekRightLayoutParams.rightMargin > mVideoSelection.getMinRightMargin()) {
                if (mSeekRightLayoutParams.rightMargin - distance < mVideoSelection.getMinRightMargin()) {
                    distance = mSeekRightLayoutParams.rightMargin - mVideoSelection.getMinRightMargin();
                }
                if (distance != 0) {
                    mSeekRightLayoutParams.rightMargin -= distance;
                    mVideoSelection.setRightMargin(mSeekRightLayoutParams.rightMargin);
                    mSeekRight.setLayoutParams(mSeekRightLayoutParams);
                    updateTimes();
                    if (mOnSeekBarChangeListener != null) {
                        mOnSeekBarChangeListener.onProgressChanged(mEndTime);
                    }
                }
            }
        }
    }

    /**
     * Left handle moving left stops at margin 0. Right handle moving left raises its right margin,
     * clamped so the selection width stays at least mMinWidth.
     */
    private void onRightToLeft(int distance) {
        if (mLeftFocus) {
            if (mSeekLeftLayoutParams != null && mSeekLeftLayoutParams.leftMargin > 0) {
                if (mSeekLeftLayoutParams.leftMargin - distance < 0) {
                    distance = mSeekLeftLayoutParams.leftMargin;
                }
                if (distance != 0) {
                    mSeekLeftLayoutParams.leftMargin -= distance;
                    mVideoSelection.setLeftMargin(mSeekLeftLayoutParams.leftMargin);
                    mSeekLeft.setLayoutParams(mSeekLeftLayoutParams);
                    updateTimes();
                    if (mOnSeekBarChangeListener != null) {
                        mOnSeekBarChangeListener.onProgressChanged(mStartTime);
                    }
                }
            }
        } else if (mRightFocus) {
            if (mSeekRightLayoutParams != null) {
                if (mVideoSelection.getCurrentWidth() - distance < mMinWidth) {
                    distance = mVideoSelection.getCurrentWidth() - mMinWidth;
                }
                if (distance > 0) {
                    mSeekRightLayoutParams.rightMargin += distance;
                    mVideoSelection.setRightMargin(mSeekRightLayoutParams.rightMargin);
                    mSeekRight.setLayoutParams(mSeekRightLayoutParams);
                    updateTimes();
                    if (mOnSeekBarChangeListener != null) {
                        mOnSeekBarChangeListener.onProgressChanged(mEndTime);
                    }
                }
            }
        }
    }

    /**
     * Start time comes from the left margin plus the strip scroll; end time adds the selection
     * width. Example: margin 100, scroll 500 at 33.33 px/s gives 18000 ms; width 300 adds 9000, so
     * end is 27000. Returns true only when a time changed, and then pushes both times to
     * SelectionView.
     */
    protected boolean updateTimes() {
        if (mVideoSelection.getCurrentWidth() > 0 && mPrepared) {
            int startTime = (int) (((mVideoSelection.getLeftMargin() + mVideoThumbnailsBackground.getScrollX()) * 1000f) / mSecondWidth);
            int endTime = startTime + (int) (mVideoSelection.getCurrentWidth() * 1000f / mSecondWidth);
            if (mStartTime != startTime || mEndTime != endTime) {
                mStartTime = startTime;
                mEndTime = endTime;
                mVideoSelection.setEndTime(mEndTime);
                mVideoSelection.setStartTime(mStartTime);
                return true;
            }
        }
        return false;
    }

    /**
     * Strip scrolls shift both times together, so the listener gets the new start time, and newly
     * visible thumbnails are loaded.
     */
    @Override
    public void onFlingScrollChange() {
        if (mPrepared && updateTimes()) {
            if (mFirstFlingScrollChange) {
                mFirstFlingScrollChange = false;
            } else {
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onProgressChanged(mStartTime);
                }
            }
            checkLoadThumb();
        }
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }

    public interface OnSeekBarChangeListener {
        public void onProgressChanged(int progress);

        public void onProgressEnd();
    }

    /**
     * Loads thumbnails that overlap the visible window. A thumb with index k spans (k-1)·width to
     * k·width in strip pixels, without the padding spacer. The loop stops at the first thumb past
     * the right edge, since later ones lie further right.
     */
    public void checkLoadThumb() {
        if (mVideoThumbnails != null) {

            if (mThumbLoading)
                return;
            /**
             * getScrollX：当前横向滚动距离
             */
            int scrollX = mVideoThumbnailsBackground.getScrollX();
            for (int i = 0; i < mVideoThumbnails.getChildCount(); i++) {
                if (i > 0 && i < mVideoThumbnails.getChildCount() - 1) {
                    VideoThumbImageView v = (VideoThumbImageView) mVideoThumbnails.getChildAt(i);
                    if (v != null) {
                        /**
                         * 每个Item的开始和结束的位置
                         */
                        int right = v.getThumbIndex() * mThumbWidth, left = right - mThumbWidth;
                        if (right >= scrollX && left <= mWindowWidth + scrollX) {
                            if (v.needLoad()) {
                                v.loadImage();
                            }
                        } else if (left > mWindowWidth + scrollX) {
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Same visibility scan, used while the grab task is still running, so it does not check
     * mThumbLoading; it also loads a view only when its checkThumb call returns true.
     */
    final void checkLoadThumb2() {
        if (mVideoThumbnails != null) {

            int scrollX = mVideoThumbnailsBackground.getScrollX();
            for (int i = 0; i < mVideoThumbnails.getChildCount(); i++) {
                if (i > 0 && i < mVideoThumbnails.getChildCount() - 1) {
                    VideoThumbImageView v = (VideoThumbImageView) mVideoThumbnails.getChildAt(i);
                    if (v != null) {
                        int right = v.getThumbIndex() * mThumbWidth, left = right - mThumbWidth;
                        if (right >= scrollX && left <= mWindowWidth + scrollX) {
                            if (v.needLoad() && v.checkThumb()) {
                                v.loadImage();
                            }
                        } else if (left > mWindowWidth + scrollX) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * One thumbnail slot: its cache file path, 1-based index, frame time in milliseconds, and
     * whether it loads right after the views are built.
     */
    private static class Thumb {
        public Thumb(boolean firstDraw, String thumbPath, int index, long startTime) {
            this.firstDraw = firstDraw;
            this.thumbPath = thumbPath;
            this.index = index;
            this.startTime = startTime;
        }

        public boolean firstDraw;
        public String thumbPath;
        public int index;
        public long startTime;
    }

}
