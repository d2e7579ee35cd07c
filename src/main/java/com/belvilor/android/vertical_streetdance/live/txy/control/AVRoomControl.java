/*
 * Enters a room with full rights when the caller creates it and with audience rights otherwise.
 * The SDK's enter and exit events are turned into onRoomCreate and onRoomClose calls. Whether an
 * entry fails at once or later, the listener hears it through onRoomCreate with a nonzero code, so
 * it has one place to handle both.
 */
package com.belvilor.android.vertical_streetdance.live.txy.control;

import android.content.Context;

import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.live.txy.listener.OnRoomActionListener;

/**
 * 房间控制: enters and leaves the AV room of a live and reports both to the room listener.
 */
public class AVRoomControl {
	/** -1：全部权限 (the anchor, who creates the room) */
	private static final long AUTH_BITS_CREATER = -1L;
	/** 观众权限 */
	private static final long AUTH_BITS_AUDIENCE = 170L;

	private OnRoomActionListener mOnRoomActionListener;
	private int mNetType;

	/**
	 * Reads the room listener when each event arrives, so setting or replacing it after enterRoom
	 * still takes effect.
	 */
	private final AVRoomMulti.EventListener mEventListener = new AVRoomMulti.EventListener() {
		@Override
		public void onEnterRoomComplete(int result) {
			LogUtil.d("---------enter room result = " + result);
			if (mOnRoomActionListener != null) {
				mOnRoomActionListener.onRoomCreate(result);
			}
		}

		@Override
		public void onExitRoomComplete() {
			if (mOnRoomActionListener != null) {
				mOnRoomActionListener.onRoomClose(0);
			}
		}
	};

	public AVRoomControl(Context context) {
	}

	private AVContext getAVContext() {
		return WaquApplication.getInstance().getQavsdkControl().getAVContext();
	}

	/**
	 * A refused entry (no context, or already in a room) is reported at once as a failed
	 * onRoomCreate with the SDK's code.
	 */
	public void enterRoom(int relationId, boolean autoCreate) {
		AVContext avContext = getAVContext();
		LogUtil.d("---------enter room " + relationId + ", net type " + mNetType);
		// -1 stands for a missing context, so the listener gets the same failure path as an SDK
		// refusal; mNetType is only logged.
		int ret = avContext == null ? -1 : avContext.enterRoom(relationId, autoCreate ? AUTH_BITS_CREATER : AUTH_BITS_AUDIENCE, mEventListener);
		if (ret != 0 && mOnRoomActionListener != null) {
			mOnRoomActionListener.onRoomCreate(ret);
		}
	}

	/** 0 when leaving has started, nonzero when there was no room to leave. */
	public int exitRoom() {
		AVContext avContext = getAVContext();
		// Completion arrives later through onExitRoomComplete, which always reports 0 to
		// onRoomClose.
		return avContext == null ? -1 : avContext.exitRoom();
	}

	public void setOnRoomActionListener(OnRoomActionListener listener) {
		mOnRoomActionListener = listener;
	}

	public void setNetType(int netType) {
		mNetType = netType;
	}
}
