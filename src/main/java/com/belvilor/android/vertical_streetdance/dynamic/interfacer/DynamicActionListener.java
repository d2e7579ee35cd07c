/*
 * Callbacks to send a comment on a dynamic at a list position, or report deletion by id.
 */
package com.belvilor.android.vertical_streetdance.dynamic.interfacer;

import com.belvilor.android.vertical_streetdance.dynamic.model.DynamicInfo;

public interface DynamicActionListener {

    void dynamicSendComment(DynamicInfo dynamicInfo, int position);

    void dynamicDeleteSuccess(String did);
}
