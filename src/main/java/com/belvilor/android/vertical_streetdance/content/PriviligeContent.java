/*
 * Declares no fields of its own and only reuses what DataContent defines.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.belvilor.android.framework.lib.data.DataContent;

public class PriviligeContent extends DataContent {

}
