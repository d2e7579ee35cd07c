/*
 * Hosts a segmented video-recording panel: the record button toggles recording, and
 * MediaRecordObject tracks each recorded part, which RecordProgressView draws. While recording, a
 * Handler redraws the progress every 30 ms and schedules an automatic stop for when the remaining
 * time up to the maximum duration runs out. The delete control marks the last part on one press
 * and removes it on the next, and the finish control checks the minimum duration first. Start,
 * stop, finish and the seek buttons report to an OnRecordListener, and setPrepared(true) must be
 * called before any press of record can start recording.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.snap.model.MediaRecordObject;
import com.belvilor.android.vertical_streetdance.snap.model.MediaRecordObject.MediaPart;
import com.belvilor.android.vertical_streetdance.snap.ui.RecordProgressView;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

public class TouchRecordView extends RelativeLayout implements View.OnClickListener {
    /**
     * Message codes for myHandler: a repeating progress redraw and a one-shot stop when the
     * maximum duration is reached.
     */
    private static final int HANDLE_INVALIDATE_PROGRESS = 0x00;
    private static final int HANDLE_STOP_RECORD = 0x01;
    private BaseActivity mActivity;
    private ImageButton mCloseIv;
    private Button mClickRecordBtn;
    private TextView mRecordTip;
    private RecordProgressView mRecordProgressView;
    private MediaRecordObject mMediaRecordObject;
    private OnRecordListener mOnRecordListener;
    private boolean isRecording;
    private String mProgressSecond;
    private boolean isPrepared;
    private int mMinRecordDuration;
    private int mMaxRecordDuration;
    private ImageView mRecordBack;
    private ImageView mRecordFinish;

    /**
     * Built with the no-argument Handler constructor, so messages run on the thread that creates
     * this view. The redraw message re-posts itself only while isRecording is true, and stopRecord
     * removes both message types, which ends the loop.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_INVALIDATE_PROGRESS:
                    if (mActivity != null && !mActivity.isFinishing()) {
                        if (mRecordProgressView != null) {
                            mRecordProgressView.invalidate();
                        }
                        if (isRecording) {
                            sendEmptyMessageDelayed(HANDLE_INVALIDATE_PROGRESS, 30);
                        }
                        // The tip shows whole seconds through integer division, e.g. 2500 ms
                        // recorded gives 2.
                        mRecordTip.setText(String.format(mProgressSecond, mMediaRecordObject.getDuration() / 1000));
                    }
                    break;
                case HANDLE_STOP_RECORD:
                    stopRecord();
                    break;
            }
        }
    };

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.mOnRecordListener = onRecordListener;
    }

    public TouchRecordView(Context context) {
        super(context);
        init();
    }

    public TouchRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TouchRecordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The hosting Context must be a BaseActivity; any other Context makes this cast throw
        // during construction.
        mActivity = (BaseActivity) this.getContext();
        LayoutInflater.from(getContext()).inflate(R.layout.include_touch_record_snap_view, this);
        // Preferences store seconds, with defaults of 30 and 3; they are kept in milliseconds,
        // e.g. 30 becomes 30000.
        mMaxRecordDuration = PrefsUtil.getCommonIntPrefs("sp_record_max", 30) * 1000;
        mMinRecordDuration = PrefsUtil.getCommonIntPrefs("sp_record_min", 3) * 1000;
        mRecordTip = (TextView) findViewById(R.id.tv_snap_record_tip);
        mCloseIv = (ImageButton) findViewById(R.id.iv_close_record_view);
        mClickRecordBtn = (Button) findViewById(R.id.btn_record_click);
        mRecordProgressView = (RecordProgressView) findViewById(R.id.rpv_snap_progress);
        mRecordBack = (ImageView) findViewById(R.id.iv_record_back);
        mRecordFinish = (ImageView) findViewById(R.id.iv_record_finish);
        mCloseIv.setOnClickListener(this);
        mRecordBack.setOnClickListener(this);
        mRecordFinish.setOnClickListener(this);
        // The same record object is handed to the progress view, so parts added or removed here
        // are what it draws on invalidate().
        mMediaRecordObject = new MediaRecordObject(mMaxRecordDuration);
        mProgressSecond = getContext().getString(R.string.snap_video_second);
        mRecordProgressView.setData(mMediaRecordObject);
        mRecordProgressView.setMaxDuration(mMinRecordDuration, mMaxRecordDuration);
        // The hardware tip is hidden on Marshmallow and later.
        if (SdkLevelUtil.isMarshmallowLater()) {
            findViewById(R.id.tv_hardware_tip).setVisibility(GONE);
        }
        mClickRecordBtn.setOnClickListener(v -> startRecord());
        findViewById(R.id.tv_record_back5).setOnClickListener(this);
        findViewById(R.id.tv_record_back1).setOnClickListener(this);
        findViewById(R.id.tv_record_forward1).setOnClickListener(this);
        findViewById(R.id.tv_record_forward5).setOnClickListener(this);
    }

    /**
     * If the current part is marked for removal, a press on record only clears that mark and
     * redraws. Returning true tells startRecord not to start a new part on the same press.
     */
    private boolean cancelDelete() {
        if (mMediaRecordObject != null) {
            MediaPart part = mMediaRecordObject.getCurrentPart();
            if (part != null && part.remove) {
                part.remove = false;
                mRecordProgressView.invalidate();
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the last part in the list, removes it through the record object and returns its length
     * in milliseconds. The back control is hidden once no current part remains, so nothing is left
     * to delete.
     */
    private int backRemove() {
        int duration = 0;
        if (mMediaRecordObject != null && mMediaRecordObject.getMediaParts() != null) {
            MediaPart part = mMediaRecordObject.getPart(mMediaRecordObject.getMediaParts().size() - 1);
            duration = part.getDuration();
            mMediaRecordObject.removePart(part, true);
            if (mMediaRecordObject.getCurrentPart() == null) {
                mRecordBack.setVisibility(View.GONE);
            }
        }
        return duration;
    }

    public void setPrepared(boolean isPrepared) {
        this.isPrepared = isPrepared;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    /**
     * Confirmation is asked only when the recorded length exceeds the minimum; e.g. with a 3000 ms
     * minimum, 3500 ms recorded shows the dialog, while 2000 ms is discarded and the panel hidden
     * at once.
     */
    public void onCloseClick() {
        if (mMediaRecordObject.getDuration() > mMinRecordDuration) {
            CommonDialog dialog = new CommonDialog(mActivity);
            dialog.setMessage(mActivity.getString(R.string.record_close_tip));
            dialog.setPositiveListener(R.string.app_sure, view1 -> {
                dialog.hidDialog();
                resetRecord();
                TouchRecordView.this.setVisibility(View.GONE);
            });
            dialog.setCancelListener(R.string.app_cancel, view1 -> dialog.hidDialog());
            if (!mActivity.isFinishing()) {
                dialog.showDialog();
            }
        } else {
            resetRecord();
            this.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_record_view:
                onCloseClick();
                break;
            case R.id.tv_record_back5:
                if (mOnRecordListener != null) {
                    mOnRecordListener.onSeekRecord(-5000);
                }
                break;
            case R.id.tv_record_back1:
                if (mOnRecordListener != null) {
                    mOnRecordListener.onSeekRecord(-1000);
                }
                break;
            case R.id.tv_record_forward5:
                if (mOnRecordListener != null) {
                    mOnRecordListener.onSeekRecord(5000);
                }
                break;
            case R.id.tv_record_forward1:
                if (mOnRecordListener != null) {
                    mOnRecordListener.onSeekRecord(1000);
                }
                break;
            case R.id.iv_record_back:
                // Delete is two-step: the first press sets part.remove so the progress view can
                // show the part as marked, and the second press clears the flag and removes the
                // part.
                MediaPart part = mMediaRecordObject.getCurrentPart();
                if (part != null) {
                    if (part.remove) {
                        part.remove = false;
                        backRemove();
                    } else {
                        part.remove = true;
                    }
                    mRecordProgressView.invalidate();
                }
                break;
            case R.id.iv_record_finish:
                // Finishing is refused below the minimum, and the toast shows it in seconds, e.g.
                // 3000 ms gives 3.
                if (mMediaRecordObject.getDuration() < mMinRecordDuration) {
                    CommonUtil.showToast(String.format(mActivity.getString(R.string.record_min_time_tip), mMinRecordDuration / 1000));
                } else if (mOnRecordListener != null) {
                    mOnRecordListener.onFinishRecord();
                }
                break;
            default:
                break;
        }
    }

    public MediaRecordObject getRecordObject() {
        return mMediaRecordObject;
    }

    //录制时间超过最大时间，不能再继续录制
    public boolean isRecordEnd() {
        return mMediaRecordObject.getDuration() >= mMaxRecordDuration;
    }

    public boolean isRecording() {
        return isRecording;
    }


    /**
     * Press order: not prepared shows a hint; recording stops; otherwise a pending delete mark is
     * cleared instead. A new part starts only while the total is still under the maximum, so a
     * full recording ignores further presses.
     */
    public void startRecord() {
        if (!isPrepared) {
            CommonUtil.showToast(mActivity.getString(R.string.record_start_tip));
        } else if (isRecording) {
            stopRecord();
        } else if (!cancelDelete() && mMediaRecordObject.getDuration() < mMaxRecordDuration) {
            doStartRecord();
        }
    }

    private void doStartRecord() {
        if (!isRecording) {
            LogUtil.d("---startRecord---");
            // The record object returns the new part, or null when it cannot start one; on null no
            // state, message or control changes.
            MediaPart part = mMediaRecordObject.startRecord();
            if (part != null) {
                isRecording = true;
                mRecordTip.setText(String.format(mProgressSecond, mMediaRecordObject.getDuration() / 1000));
                // Pending messages are removed before posting so that only one redraw loop and one
                // stop timer exist at a time.
                myHandler.removeMessages(HANDLE_INVALIDATE_PROGRESS);
                myHandler.sendEmptyMessage(HANDLE_INVALIDATE_PROGRESS);
                myHandler.removeMessages(HANDLE_STOP_RECORD);
                // The stop timer fires after the time left, e.g. a 30000 ms maximum with 12000 ms
                // recorded stops after 18000 ms.
                myHandler.sendEmptyMessageDelayed(HANDLE_STOP_RECORD, mMaxRecordDuration - mMediaRecordObject.getDuration());
                // Close, delete and finish are hidden while recording so a part cannot be removed
                // or the panel closed mid-part.
                mCloseIv.setVisibility(INVISIBLE);
                mRecordBack.setVisibility(INVISIBLE);
                mRecordFinish.setVisibility(INVISIBLE);
                mClickRecordBtn.setBackgroundResource(R.drawable.ic_snap_record_pause);
                if (mOnRecordListener != null) {
                    mOnRecordListener.onStartRecord();
                }
            }
        }
    }


    /**
     * Does nothing unless recording, so a stop timer that fires after a manual stop has no effect.
     * Removing both messages keeps a stale timer from cutting the next part short.
     */
    public void stopRecord() {
        if (isRecording) {
            LogUtil.d("---stopRecord---");
            isRecording = false;
            mMediaRecordObject.stopRecord();
            myHandler.removeMessages(HANDLE_STOP_RECORD);
            myHandler.removeMessages(HANDLE_INVALIDATE_PROGRESS);
            mCloseIv.setVisibility(VISIBLE);
            mRecordBack.setVisibility(VISIBLE);
            mRecordFinish.setVisibility(VISIBLE);
            mRecordTip.setText(R.string.action_click_record);
            mClickRecordBtn.setBackgroundResource(R.drawable.ic_snap_record_start);
            if (mOnRecordListener != null) {
                mOnRecordListener.onStopRecord();
            }
        }
    }

    /**
     * Deletes every part through the record object and returns the controls to the empty state,
     * with delete and finish hidden until something is recorded again.
     */
    public void resetRecord() {
        mCloseIv.setVisibility(VISIBLE);
        mRecordBack.setVisibility(GONE);
        mRecordFinish.setVisibility(GONE);
        mClickRecordBtn.setBackgroundResource(R.drawable.ic_snap_record_start);
        mRecordTip.setText(R.string.action_click_record);
        mMediaRecordObject.delete();
    }

    public void showRecord() {
        setVisibility(VISIBLE);
    }

    public boolean recordViewVisiable() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Needs a current part; with none recorded, getCurrentPart() returns null and this throws.
     */
    public void setPartStartPos(long seek) {
        mMediaRecordObject.getCurrentPart().cutStartTime = seek;
    }

    /**
     * onSeekRecord receives a signed offset in milliseconds from the seek buttons: -5000, -1000,
     * 1000 or 5000.
     */
    public interface OnRecordListener {
        void onStartRecord();

        void onStopRecord();

        void onFinishRecord();

        void onSeekRecord(int msec);
    }
}
