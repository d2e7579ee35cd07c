/*
 * Turns the speaker on when a room opens and the mic off when it closes. Each call fetches the
 * audio control from the application's current AV context and does nothing while no context
 * exists.
 */
package com.belvilor.android.vertical_streetdance.live.txy.control;

import android.content.Context;

import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;
import com.belvilor.android.vertical_streetdance.WaquApplication;

/**
 * 音频控制: the room is heard through the speaker while open, and the mic is closed when the room's
 * screen goes away.
 */
public class AVAudioControl {

	public AVAudioControl(Context context) {
	}

	/**
	 * Null whenever the AV context has not been created yet.
	 */
	private AVAudioCtrl getAudioCtrl() {
		AVContext avContext = WaquApplication.getInstance().getQavsdkControl().getAVContext();
		return avContext == null ? null : avContext.getAudioCtrl();
	}

	public void initAVAudio() {
		AVAudioCtrl audioCtrl = getAudioCtrl();
		if (audioCtrl != null) {
			audioCtrl.enableSpeaker(true);
		}
	}

	public void destroy() {
		AVAudioCtrl audioCtrl = getAudioCtrl();
		if (audioCtrl != null) {
			audioCtrl.enableMic(false);
		}
	}
}
