/*
 * Holds permission name strings as constants under a nested permission class, so code can refer to
 * each permission by field instead of repeating the literal.
 */
package com.belvilor.android.vertical_streetdance;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.belvilor.android.vertical_streetdance.permission.MIPUSH_RECEIVE";
        public static final String vertical_streetdance = "getui.permission.GetuiService.com.waqu.android.vertical_streetdance";
    }
}
