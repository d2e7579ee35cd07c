/*
 * Shows AR sticker gifts one at a time on the live activity and tells RoomGiftsManager when it is
 * ready for the next one. showArGift marks the helper busy, uses the local file if it exists or
 * downloads it, shows the sticker and schedules a hide after the gift's lastDuration. Hiding
 * clears the sticker, and 2000 ms later the next-gift message clears the busy flag and asks the
 * manager to play the next queued AR gift. A download failure goes straight to the hide step, so
 * the chain still advances.
 */
package com.belvilor.android.vertical_streetdance.live.manager;

import android.os.Handler;
import android.os.Message;

import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.helper.WaquShowDownLoadHelper;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;

import java.io.File;
import java.lang.ref.WeakReference;

public class WaquArGiftHelper {
    private static final int WHAT_HIDE_AR = 1;
    private static final int WHAT_SHOW_NEXT_AR = 2;

    private WeakReference<AvLiveActivity> mActivityRefer;

    private ImExtUserInfo mArGiftInfo;

    private boolean isArGiftShow = false;

    /**
     * Uses the no-argument Handler constructor, so messages run on the looper of the thread that
     * builds this helper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (WaquArGiftHelper.class) {
                switch (msg.what) {
                    case WHAT_HIDE_AR:
                        showSticker(null);
                        sendEmptyMessageDelayed(WHAT_SHOW_NEXT_AR, 2000);
                        break;
                    case WHAT_SHOW_NEXT_AR:
                        isArGiftShow = false;
                        mArGiftInfo = null;
                        RoomGiftsManager.getInstance().playWaquArGift();
                        break;
                }
            }
        }
    };

    public WaquArGiftHelper(AvLiveActivity avLiveActivity) {
        if (mActivityRefer != null) {
            mActivityRefer.clear();
        }
        mActivityRefer = new WeakReference<>(avLiveActivity);
    }

    public boolean isArGiftShowing() {
        return isArGiftShow;
    }

    /**
     * A null gift or one without ar returns before the busy flag is set, so the manager can hand
     * over another gift right away.
     */
    public void showArGift(final ImExtUserInfo arGiftInfo) {
        if (arGiftInfo == null || arGiftInfo.ar == null) {
            return;
        }
        isArGiftShow = true;
        // Clearing pending hide and next messages restarts the timing for this gift.
        mHandler.removeMessages(WHAT_HIDE_AR);
        mHandler.removeMessages(WHAT_SHOW_NEXT_AR);
        mArGiftInfo = arGiftInfo;
        String arPath = WaquShowDownLoadHelper.getArPath(mArGiftInfo.ar);
        if (new File(arPath).exists()) {
            showSticker(arPath);
            mHandler.sendEmptyMessageDelayed(WHAT_HIDE_AR, arGiftInfo.lastDuration);
        } else {
            downloadAndShowArGift(arGiftInfo);
        }
    }

    private void downloadAndShowArGift(final ImExtUserInfo arGiftInfo) {
        WaquShowDownLoadHelper.getArPath(mArGiftInfo.ar, new WaquShowDownLoadHelper.GetArContentListener() {
            @Override
            public void onArFileDownloadSuccess(String path) {
                showSticker(path);
                mHandler.sendEmptyMessageDelayed(WHAT_HIDE_AR, arGiftInfo.lastDuration);
            }

            @Override
            public void onArFileDownloadFail() {
                // Failing to download still runs hide and then next, so the busy flag is reset and
                // the queue moves on.
                mHandler.sendEmptyMessage(WHAT_HIDE_AR);
            }
        });
    }

    /**
     * A null path clears the current sticker.
     */
    private void showSticker(String path) {
        if (mActivityRefer != null && !mActivityRefer.get().isFinishing()) {
            mActivityRefer.get().showSticker(path);
        }
    }

    public void release() {
        if (mActivityRefer != null) {
            mActivityRefer.clear();
            mActivityRefer = null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_HIDE_AR);
            mHandler.removeMessages(WHAT_SHOW_NEXT_AR);
        }
    }
}
