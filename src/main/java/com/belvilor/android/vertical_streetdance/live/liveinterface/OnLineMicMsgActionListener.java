/*
 * Callbacks that receive an OnLineMic when an incoming message grabs, updates, forces off or
 * forbids a mic.
 */
package com.belvilor.android.vertical_streetdance.live.liveinterface;

import com.belvilor.android.vertical_streetdance.live.model.OnLineMic;

public interface OnLineMicMsgActionListener {

	void grapMicByMsg(OnLineMic onLineMic);

	void updateMicByMsg(OnLineMic onLineMic);

	void forceOffMicByMsg(OnLineMic onLineMic);

	void forbidMicByMsg(OnLineMic onLineMic);

}
