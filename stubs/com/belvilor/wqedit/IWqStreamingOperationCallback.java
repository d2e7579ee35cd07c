// Stand-in for the maker's native video-editing library (wqedit): progress callbacks of a compile.
package com.belvilor.wqedit;

public interface IWqStreamingOperationCallback {

    void notifyCompileProgress(int timelineId, int progress);

    void notifyCompileFinished(int timelineId);

    void notifyCompileFailed(int timelineId);

    void notifyCompileElapsedTime(int timelineId, float elapsedTimeMS);
}
