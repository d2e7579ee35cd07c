/*
 * Holds a fixed activity and view and passes them to PgcUserIdentiActivity._lambda$hideInputSoft$0
 * when run; create is the only way to build one, and each call returns a new instance.
 */
package com.belvilor.android.vertical_streetdance.pgc.activity;

import android.view.View;

/**
 * Runnable that carries an activity and a view into the activity's static hide-soft-input helper,
 * so it can be posted to run later.
 */
final class PgcUserIdentiActivityHideInputTask implements Runnable {

    private final PgcUserIdentiActivity activity;
    /**
     * View passed to the helper together with the activity.
     */
    private final View view;

    private PgcUserIdentiActivityHideInputTask(PgcUserIdentiActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public static Runnable create(PgcUserIdentiActivity activity, View view) {
        return new PgcUserIdentiActivityHideInputTask(activity, view);
    }

    @Override
    public void run() {
        PgcUserIdentiActivity._lambda$hideInputSoft$0(activity, view);
    }
}
