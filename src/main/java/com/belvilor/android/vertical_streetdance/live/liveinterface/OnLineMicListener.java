package com.belvilor.android.vertical_streetdance.live.liveinterface;

import com.belvilor.android.vertical_streetdance.live.model.OnLineMic;

/**
 * Callbacks for linking a mic; the success calls carry the mic state and a push URL, the failure
 * calls a code and message.
 */
public interface OnLineMicListener {

	boolean openMic();

	boolean closeMic();

	void onLineMicSuccess(OnLineMic mOnLineMic, String txyPushUrl);

	void offLineMicSuccess(OnLineMic mOnLineMic, String txyPushUrl);

	void onLineMicUpdate(OnLineMic mOnLineMic);
	
	
	void banMicSuccess(OnLineMic mOnLineMic, String txyPushUrl);

	void unBanMicSuccess(OnLineMic mOnLineMic, String txyPushUrl);

	void grapMicSuccess(OnLineMic mOnLineMic, String txyPushUrl);

	void grapMicFail(String code, String msg);

	void onLineMicFail(String code, String msg);

	void offLineMicFail(String code, String msg);

	

}
