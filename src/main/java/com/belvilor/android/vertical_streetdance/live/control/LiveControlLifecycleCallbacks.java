/*
 * Lifecycle hooks a live control receives: creation with a context and root view, then resume,
 * pause, stop and destroy.
 */
package com.belvilor.android.vertical_streetdance.live.control;

import android.content.Context;
import android.view.View;

public interface LiveControlLifecycleCallbacks {
    void onCreate(Context context, View rootView);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

}
