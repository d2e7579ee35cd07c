/*
 * Shows a horizontally scrolling strip of video frame thumbnails under a selection window, plus a
 * layer of sticker time-range bars, for the video edit screen. init(File, String, int, float) sets
 * the scale so that the selectable cap fills the screen width. The cap is the shorter of the
 * stored record maximum and the video length. It then lays out one thumbnail view per thumb width
 * and starts a background task that grabs frames into numbered JPEG files in the cache directory.
 * Both scrolling and the task's progress call checkLoadThumb or checkLoadThumb2, which load only
 * thumbnails inside the visible window. Sticker bars added through addSnapRes use the same
 * pixels-per-second scale and are kept in a list that drives sticker visibility and hides their
 * control frames.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ta.utdid2.android.utils.StringUtils;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.snap.ui.SnapVideoEditActivity;
import com.belvilor.wqedit.WqEditInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registered as the fling listener of the thumbnail scroll view, so each scroll change can report
 * the selection start and load newly visible thumbnails.
 */
public class VideoEditSelectionView extends RelativeLayout implements HorizontalScrollViewEx.OnFlingListener {
    /**
     * Selectable cap in milliseconds, read once from the "sp_record_max" preference in seconds, so
     * the default of 30 gives 30000.
     */
    private int maxDuration;
    private RelativeLayout mSnapResSelect;
    private HorizontalScrollViewEx mVideoThumbnailsBackground;
    private LinearLayout mVideoThumbnails;
    public SelectionView mVideoSelection;
    private OnSeekBarChangeListener mOnSeekBarChangeListener;
    private OnSwich30sListener mOnSwich30sListener;
    private ArrayList<Thumb> thumbs;
    private int mThumbHeight;
    private int mThumbWidth;
    String mThubmDir;
    String mVideoPath;
    int mDuration;//视频长度
    private int mStartTime, mEndTime;//选中的开始时间，结束时间
    private int mWindowWidth;//屏幕宽度
    private float mSecondWidth;//每秒所占有的像素
    /**
     * True while the frame-grab task is queued or running; it blocks a second task and makes
     * checkLoadThumb return early, while checkLoadThumb2 still runs during it.
     */
    volatile boolean mThumbLoading;
    SnapVideoEditActivity mContext;
    private boolean mPrepared;
    /**
     * Width in pixels of the whole video at mSecondWidth; the last thumbnail is trimmed to end
     * exactly here.
     */
    private int mMaxWidth;

    /**
     * Created on the first addSnapRes, so it stays null until a sticker is added; it keeps the
     * order in which stickers were added, and getStickers returns them in that order.
     */
    private ArrayList<SnapResSelectView> mSnapResSelViewList;

    public VideoEditSelectionView(Context context) {
        super(context);
        // The cast means the view can only live inside a SnapVideoEditActivity, and any other
        // context throws ClassCastException; the thumbnail task reads that activity's isEncoding
        // flag and lifecycle.
        mContext = (SnapVideoEditActivity) context;
        init();
    }

    public VideoEditSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (SnapVideoEditActivity) context;
        init();
    }

    private void init() {
        mPrepared = false;
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_selection, this);
        maxDuration = PrefsUtil.getCommonIntPrefs("sp_record_max", 30) * 1000;

        mVideoThumbnailsBackground = (HorizontalScrollViewEx) findViewById(R.id.video_thumbnails_background);
        mVideoThumbnails = (LinearLayout) findViewById(R.id.video_thumbnails);
        mSnapResSelect = (RelativeLayout) findViewById(R.id.snap_res_select);
        mVideoSelection = (SelectionView) findViewById(R.id.video_selection);
        mVideoThumbnailsBackground.setOnFlingListener(this);
    }

    public int getStartTime() {
        return mStartTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    /**
     * 如果视频大于30s,默认选中0-30秒
     */
    private void set30sVideo(int duration, File thumbCacheDir) {
        // Scales the capped span to fill the screen: with a 1080 px screen and a 30000 ms cap,
        // 1080 / 30 = 36 px per second.
        mSecondWidth = mWindowWidth / (duration / 1000f);
        // Full video width at that scale: a 60000 ms video gives 60000 * 1080 / 30000 = 2160 px,
        // two screens of scrolling; a video no longer than the cap gives exactly the screen width.
        mMaxWidth = mDuration * mWindowWidth / duration;
        mStartTime = 0;
        mEndTime = duration;
        mVideoSelection.setEndTime(mEndTime);
        mVideoSelection.setMinRightMargin(0);
        mVideoSelection.setLeftMargin(0);
        mVideoSelection.setMargin(1);
        mVideoSelection.invalidate();
        if (mOnSwich30sListener != null) {
            mOnSwich30sListener.onChanged();
        }

        // Cleared so that loadThumb can start a new grab task for this video.
        mThumbLoading = false;
        // Without a cache directory no thumbnails are built, but the view still counts as
        // prepared, so flings are handled.
        if (thumbCacheDir == null) {
            mPrepared = true;
        } else {
            if (!thumbCacheDir.exists()) {
                thumbCacheDir.mkdirs();
            }
            prepareThumbs(thumbCacheDir, mVideoPath);
        }
    }

    /**
     * Written by the grab task on its worker thread and read through isGrabberImg() on other
     * threads, hence volatile.
     */
    volatile boolean isGrabberImg;

    public boolean isGrabberImg() {
        return isGrabberImg;
    }

    public void init(File thumbCacheDir, String videoPath, int duration, float ratio) {
        // Re-initialises only on the first call or when a different video path arrives; for the
        // same path after preparation, a new duration or ratio is ignored. The !mPrepared test
        // comes first, so a still-null mVideoPath is never dereferenced.
        if (!mPrepared || !mVideoPath.equals(videoPath)) {
            mDuration = duration;
            mVideoPath = videoPath;
            mWindowWidth = ScreenUtil.getScreenWidth(mContext);
            mThumbHeight = getResources().getDimensionPixelSize(R.dimen.snap_video_selection_height);
            // The thumb width keeps the video's aspect ratio at the fixed strip height.
            mThumbWidth = (int) (mThumbHeight * ratio);

            // The cap is the shorter of maxDuration and this video's length; maxDuration itself is
            // kept, so a later init with a longer video gets the full cap again.
            int cap = maxDuration;
            if (duration < cap) {
                cap = duration;
            }

            set30sVideo(cap, thumbCacheDir);
        }
    }

    /**
     * 添加动态贴纸
     */
    public void addSnapRes(StickerView sv) {
        if (mSnapResSelViewList == null) {
            mSnapResSelViewList = new ArrayList<>();
        }
        // Hides every existing sticker's control frame before the new bar is added.
        hideStickerController();
        // Each bar is as wide as the screen and as tall as this view is at call time.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(mContext),
                getHeight());
        SnapResSelectView srsv = new SnapResSelectView(mContext);
        mSnapResSelect.addView(srsv, lp);
        mSnapResSelViewList.add(srsv);
        // mSecondWidth must already be set by init; before that it is still 0f.
        srsv.init(mVideoThumbnailsBackground, mVideoSelection, sv, mSecondWidth);
    }

    /**
     * 隐藏动画贴纸控制框
     */
    public void hideStickerController() {
        if (!CommonUtil.isEmpty(mSnapResSelViewList)) {
            for (SnapResSelectView ssv : mSnapResSelViewList) {
                if (ssv.mStickerView.isShowDrawController()) {
                    ssv.mStickerView.setShowDrawController(false);
                }
            }
        }
    }

    public void hideOtherStickerController(StickerView cur) {
        if (!CommonUtil.isEmpty(mSnapResSelViewList)) {
            for (SnapResSelectView ssv : mSnapResSelViewList) {
                // Compares references, so only that exact instance keeps its control frame.
                if (ssv.mStickerView != cur){
                    if(ssv.mStickerView.isShowDrawController()){
                        ssv.mStickerView.setShowDrawController(false);
                    }
                }
            }
        }
    }

    /**
     * 删除动态贴纸
     */
    public void removeSnapRes(StickerView sv) {
        // The sticker's mResSelectView is the bar created for it, and it is removed both from the
        // layout and from the list.
        mSnapResSelect.removeView(sv.mResSelectView);
        mSnapResSelViewList.remove(sv.mResSelectView);
    }

    /**
     * 控制贴纸的显示与隐藏
     */
    public void notifySnapRes(long position) {
        if (!CommonUtil.isEmpty(mSnapResSelViewList)) {
            for (SnapResSelectView srsv : mSnapResSelViewList) {
                // Both ends are inclusive; a sticker outside its range is set GONE, so it takes no
                // layout space.
                if (srsv.mStartPos <= position && srsv.mEndPos >= position) {
                    srsv.mStickerView.setVisibility(View.VISIBLE);
                } else {
                    srsv.mStickerView.setVisibility(View.GONE);
                }
            }
        }
    }

    public List<StickerView> getStickers() {
        if (CommonUtil.isEmpty(mSnapResSelViewList)) {
            // Returns the shared immutable empty list when no sticker was added; otherwise a new
            // list in the order stickers were added.
            return Collections.emptyList();
        } else {
            List<StickerView> stickers = new ArrayList<>(mSnapResSelViewList.size());
            for (SnapResSelectView ssv : mSnapResSelViewList) {
                stickers.add(ssv.mStickerView);
            }
            return stickers;
        }
    }

    private void prepareThumbs(File thumbCacheDir, String videoPath) {
        mThubmDir = thumbCacheDir.getPath();
        thumbs = new ArrayList<>();
        boolean firstDraw;
        int startTime;
        int index;
        String thumbPath;

        int res = 0;
        // Each pass adds one thumb whose left edge is at res before the step. The loop ends once
        // right edges reach mMaxWidth, giving ceil(mMaxWidth / mThumbWidth) thumbs and at least
        // one: 2160 px with 60 px thumbs gives 36.
        do {
            firstDraw = false;
            // Converts the left-edge pixel to ms: the second thumb, at 60 px with 36 px/s, starts
            // at 60 / 36 * 1000 = 1666 ms.
            startTime = (int) (res / mSecondWidth * 1000);
            res += mThumbWidth;
            if (res <= mMaxWidth + mThumbWidth) {
                firstDraw = true;
            }
            // Indices are 1-based and name the files 1.jpg, 2.jpg and so on, the same names the
            // grab task writes.
            index = thumbs.size() + 1;
            thumbPath = String.format(mThubmDir + "/%d.jpg", index);
            // Clamped so that the last thumb never points past the end of the video.
            if (startTime > mDuration) {
                startTime = mDuration;
            }
            thumbs.add(new Thumb(firstDraw, thumbPath, index, startTime));
        } while (res < mMaxWidth);

        // Views are laid out first, and then the grab task fills in the files they read.
        loadVideoThumbImageView(thumbs, videoPath);

        loadThumb();
    }

    private boolean loadThumb() {
        if (thumbs != null && !StringUtils.isEmpty(mVideoPath) && !mThumbLoading
                && !mContext.isEncoding) {
            mThumbLoading = true;
            // Two more slots than there are thumbs, so the grab step is slightly shorter than a
            // thumb's time span.
            final int total = thumbs.size() + 2;

            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    if (mThubmDir == null || mContext.isEncoding) {
                        return false;
                    }
                    int i = 1;
                    long firstTime = 100L;
                    long duration = mDuration;
                    // Example: 60000 ms with 36 thumbs gives total 38 and a step of 1578 ms; the
                    // times 100, 1678 and onward below 60000 make 38 grabs, written to 1.jpg
                    // through 38.jpg.
                    long step = duration / total;
                    for (long time = firstTime; time < duration; time += step) {
                        // Checked before every grab, so the task stops when the activity finishes
                        // or encoding starts.
                        if (mContext == null || mContext.isFinishing() || mContext.isEncoding) {
                            return false;
                        }
                        String thumbName = String.format(mThubmDir + "/%d.jpg", i);
                        // The flag is true only during the single grab call, so isGrabberImg
                        // reports a grab in progress.
                        isGrabberImg = true;
                        WqEditInterface.getInstance().getOperation().grabberImageFromVideoFile(mVideoPath,
                                time, 1, 5, thumbName);
                        isGrabberImg = false;

                        // Every fifth frame, asks the UI thread to show visible thumbnails whose
                        // files now exist, so the strip fills in while grabbing continues.
                        if (i % 5 == 0 && mContext != null && !mContext.isEncoding) {
                            mContext.runOnUiThread(() -> {
                                checkLoadThumb2();
                            });
                        }
                        i++;
                    }
                    // Returns false when encoding began after the last frame, so onPostExecute
                    // skips the final load.
                    return mContext.isEncoding ? false : true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Cleared on the UI thread before checkLoadThumb is called, which would
                    // otherwise return at once.
                    mThumbLoading = false;
                    if (result) {
                        checkLoadThumb();
                    }
                }
            }.execute();
            // true means a task was started; false means one of the conditions blocked it.
            return true;
        } else {
            return false;
        }
    }

    private void loadVideoThumbImageView(ArrayList<Thumb> thumbs, String videoPath) {
        if (thumbs != null && thumbs.size() > 0 && !TextUtils.isEmpty(videoPath)) {
            mVideoThumbnails.removeAllViews();
            int width = 0;
            for (Thumb thumb : thumbs) {
                VideoThumbImageView view = new VideoThumbImageView(getContext(),
                        thumb.thumbPath, mWindowWidth, thumb.index, thumb.startTime);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mThumbWidth, mThumbHeight);
                // Full-width thumbs are stretched with FIT_XY; the thumb that would cross
                // mMaxWidth gets only the remaining width and is center-cropped. With 2130 px and
                // 60 px thumbs, the 36th gets 2130 - 2100 = 30 px.
                if (mThumbWidth + width <= mMaxWidth) {
                    lp.width = mThumbWidth;
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    lp.width = mMaxWidth - width;
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // firstDraw thumbs start loading their image at once, before the grab task has
                // run.
                if (thumb.firstDraw) {
                    view.loadImage();
                }
                mVideoThumbnails.addView(view, lp);
                width += mThumbWidth;
            }
        }
        // Set even when nothing was laid out, so onFlingScrollChange is not blocked.
        mPrepared = true;
    }

    /**
     * The first qualifying scroll callback after layout is consumed without reporting progress.
     */
    private boolean mFirstFlingScrollChange = true;
    @Override
    public void onFlingScrollChange() {
        // Ignored until the selection view has a width and the thumbnails are laid out.
        if (mVideoSelection.getCurrentWidth() > 0 && mPrepared) {
            if (mFirstFlingScrollChange) {
                mFirstFlingScrollChange = false;
            } else if (mOnSeekBarChangeListener != null) {
                // Reports mStartTime, which set30sVideo resets to 0.
                mOnSeekBarChangeListener.onProgressChanged(mStartTime);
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

    public void setOnSwich30sListener(OnSwich30sListener l) {
        mOnSwich30sListener = l;
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(int time);
    }

    public interface OnSwich30sListener {
        void onChanged();
    }

    public void checkLoadThumb() {
        // Returns while the grab task runs; onPostExecute calls this again once the task is done.
        if (mVideoThumbnails == null || mThumbLoading) {
            return;
        }
        int currentScroll = mVideoThumbnailsBackground.getScrollX();
        int rightWidth;
        int leftWidth;
        VideoThumbImageView v;
        for (int i = 0; i < mVideoThumbnails.getChildCount(); i++) {
            v = (VideoThumbImageView) mVideoThumbnails.getChildAt(i);
            if (v != null) {
                // Computes the pixel span from the 1-based index, not from the child's measured
                // position: index 10 with 60 px thumbs covers 540 to 600.
                rightWidth = v.getThumbIndex() * mThumbWidth;
                leftWidth = rightWidth - mThumbWidth;
                // Thumbs fully left of the scroll offset are skipped. The first thumb starting
                // beyond the right screen edge stops the loop, since later children lie further
                // right. With scroll 600 and a 1080 px screen, indexes 10 through 29 load, and
                // index 30 (left 1740 > 1680) ends the loop.
                if (rightWidth >= currentScroll) {
                    if (leftWidth > mWindowWidth + currentScroll) {
                        return;
                    }
                    if (v.needLoad()) {
                        v.loadImage();
                    }
                }
            }
        }
    }

    /**
     * Same visible-window scan as checkLoadThumb, but it also runs during grabbing, when the task
     * posts it to the UI thread.
     */
    final void checkLoadThumb2() {
        if (mVideoThumbnails != null) {
            int currentScroll = mVideoThumbnailsBackground.getScrollX();
            int rightWidth;
            int leftWidth;
            VideoThumbImageView v;
            for (int i = 0; i < mVideoThumbnails.getChildCount(); i++) {
                // Only inner children are scanned; the first and last views are left to
                // checkLoadThumb.
                if (i > 0 && i < mVideoThumbnails.getChildCount() - 1) {
                    v = (VideoThumbImageView) mVideoThumbnails.getChildAt(i);
                    if (v != null) {
                        rightWidth = v.getThumbIndex() * mThumbWidth;
                        leftWidth = rightWidth - mThumbWidth;
                        if (rightWidth >= currentScroll) {
                            if (leftWidth > mWindowWidth + currentScroll) {
                                return;
                            }
                            // Also requires checkThumb(), so a thumb loads only when that check
                            // passes as well.
                            if (v.needLoad() && v.checkThumb()) {
                                v.loadImage();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One planned thumbnail: the 1-based index that names its JPEG, the file path, the ms time at
     * its left edge clamped to the video length, and whether its view loads at once.
     */
    private static class Thumb {
        public boolean firstDraw;
        public String thumbPath;
        public int index;
        public int startTime;

        public Thumb(boolean firstDraw, String thumbPath, int index, int startTime) {
            this.firstDraw = firstDraw;
            this.thumbPath = thumbPath;
            this.index = index;
            this.startTime = startTime;
        }
    }
}
