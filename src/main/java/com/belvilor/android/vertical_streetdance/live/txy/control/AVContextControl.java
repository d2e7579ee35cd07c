/*
 * Signs in in two steps: startContext logs in to IM and, only once that succeeds, starts the AV
 * context with the same identifier and signature. Every outcome ends in onStartComplete, which
 * clears the in-progress flag and posts the result to the main screen. The AV context is created
 * once and reused across restarts, and stopContext tears both steps down again.
 */
package com.belvilor.android.vertical_streetdance.live.txy.control;

import android.content.Context;
import android.os.Handler;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.av.sdk.AVContext;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;

/**
 * 音视频上下文控制: logs the user in to IM, then starts the AV context with the same signature.
 * The main screen is told the outcome (IM_SDK_INIT_SUCCESS / IM_SDK_INIT_FAILED).
 */
public class AVContextControl {
	private final Context mContext;
	private AVContext mAVContext;
	private String mSelfIdentifier;
	private boolean mIsLoginSuccess;
	private boolean mIsInitSuccess;
	private boolean mIsInStartContext;
	private boolean mIsInStopContext;

	public AVContextControl(Context context) {
		mContext = context;
	}

	/**
	 * Returns 0 when the start is under way, 1 when one is already running; the result arrives
	 * later through the main screen's handler.
	 */
	public int startContext(final String identifier, final String usersig) {
		// A second call while the first is still waiting on IM or AV is refused, so only one login
		// chain runs at a time.
		if (mIsInStartContext) {
			return 1;
		}
		mIsInStartContext = true;
		mSelfIdentifier = identifier;
		TIMManager.getInstance().login(identifier, usersig, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				LogUtil.d("---------IM login error " + code + " : " + desc);
				onStartComplete(false);
			}

			@Override
			public void onSuccess() {
				mIsLoginSuccess = true;
				if (mAVContext == null) {
					mAVContext = AVContext.createInstance(mContext);
				}
				// 1 means the context is already running for this user, which counts as started.
				int ret = mAVContext.start(identifier, usersig, result -> onStartComplete(result == 0));
				// A nonzero return is reported here instead of through the start callback, and any
				// value other than 1 counts as a failure.
				if (ret != 0) {
					onStartComplete(ret == 1);
				}
			}
		});
		return 0;
	}

	private void onStartComplete(boolean success) {
		// Cleared before posting, so a retry started from the main screen's handler is not refused
		// with 1.
		mIsInStartContext = false;
		mIsInitSuccess = success;
		Handler handler = WaquApplication.getInstance().getMainMessageHandler();
		if (handler != null) {
			handler.sendEmptyMessage(success ? MainTabActivity.IM_SDK_INIT_SUCCESS : MainTabActivity.IM_SDK_INIT_FAILED);
		}
	}

	/**
	 * Stops the AV context and logs out of IM; the caller clears the stopping flag when done.
	 */
	public void stopContext() {
		mIsInStopContext = true;
		if (mAVContext != null) {
			mAVContext.stop();
		}
		// The flags drop at once, so hasAVContext is false as soon as a stop is asked for.
		mIsInitSuccess = false;
		mIsLoginSuccess = false;
		TIMManager.getInstance().logout(null);
	}

	/**
	 * True only after a start that reported success and before the next stopContext.
	 */
	public boolean hasAVContext() {
		return mAVContext != null && mIsInitSuccess;
	}

	public boolean getIsInitSuccess() {
		return mIsInitSuccess;
	}

	public boolean getIsLoginSuccess() {
		return mIsLoginSuccess;
	}

	public boolean setIsInStopContext(boolean isInStopContext) {
		mIsInStopContext = isInStopContext;
		return mIsInStopContext;
	}

	public AVContext getAVContext() {
		return mAVContext;
	}

	public String getSelfIdentifier() {
		return mSelfIdentifier;
	}
}
