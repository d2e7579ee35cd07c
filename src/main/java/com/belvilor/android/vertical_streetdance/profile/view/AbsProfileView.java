/*
 * Base RelativeLayout for profile pickers that passes a chosen profile string to an
 * OnSelectProfileListener. mIsNewVersion is set only by the (Context, boolean) constructor and
 * stays false for the others.
 */
package com.belvilor.android.vertical_streetdance.profile.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class AbsProfileView extends RelativeLayout {
    protected OnSelectProfileListener mSelectProfileListener;
    protected boolean mIsNewVersion;

    public AbsProfileView(Context context) {
        super(context);
    }

    public AbsProfileView(Context context,boolean isNewVersion) {
        super(context);
        mIsNewVersion = isNewVersion;
    }

    public AbsProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The three-argument RelativeLayout constructor requires API level 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AbsProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnSelectProfileListener{
        /**
         * Receives the tag string of whichever child view was clicked.
         */
        public void onSelectProfile(String profile);
    }

    public void setOnSelectProfileListener(OnSelectProfileListener listener) {
        mSelectProfileListener = listener;
    }
}
