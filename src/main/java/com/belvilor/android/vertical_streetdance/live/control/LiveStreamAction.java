/*
 * Stream operations: push and record toggles, plus a stream report check.
 */
package com.belvilor.android.vertical_streetdance.live.control;

public interface LiveStreamAction {
    void pushStreamAction(boolean record);

    void recordVideo(boolean record);

    void checkStreamReport();
}
