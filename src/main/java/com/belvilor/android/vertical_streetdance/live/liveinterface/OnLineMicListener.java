package com.belvilor.android.vertical_streetdance.live.liveinterface;

import com.belvilor.android.vertical_streetdance.live.model.OnLineMic;

/**
 * Callbacks for linking a mic; the success calls carry the mic state and the seat type, the
 * failure calls a message and the seat type.
 */
public interface OnLineMicListener {

	boolean openMic();

	boolean closeMic();

	void onLineMicSuccess(OnLineMic onLineMic, String seatType);

	void offLineMicSuccess(OnLineMic onLineMic, String seatType);

	void onLineMicUpdate(OnLineMic onLineMic);
	
	
	void banMicSuccess(OnLineMic onLineMic, String seatType);

	void unBanMicSuccess(OnLineMic onLineMic, String seatType);

	void grapMicSuccess(OnLineMic onLineMic, String seatType);

	void grapMicFail(String msg, String seatType);

	void onLineMicFail(String msg, String seatType);

	void offLineMicFail(String msg, String seatType);

	

}
