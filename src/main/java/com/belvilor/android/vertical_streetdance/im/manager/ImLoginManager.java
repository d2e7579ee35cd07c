package com.belvilor.android.vertical_streetdance.im.manager;

import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.live.txy.control.QavsdkControl;

/**
 * IM sign-in state of the app user.
 */
public class ImLoginManager {

	private static ImLoginManager sInstance;

	public static synchronized ImLoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new ImLoginManager();
		}
		return sInstance;
	}

	/**
	 * Signs out of IM and stops the AV context; the next start signs in again.
	 */
	public void logoutIm() {
		QavsdkControl control = WaquApplication.getInstance().getQavsdkControl();
		if (control != null) {
			control.stopContext();
			control.setIsInStopContext(false);
		}
	}
}
