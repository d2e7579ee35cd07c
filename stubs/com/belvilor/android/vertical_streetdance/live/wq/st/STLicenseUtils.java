// Stand-in for the SenseTime beauty SDK's licence check: it always refuses.
package com.belvilor.android.vertical_streetdance.live.wq.st;

import android.content.Context;

public class STLicenseUtils {

    public static boolean checkLicense(Context context) {
        return false;
    }
}
