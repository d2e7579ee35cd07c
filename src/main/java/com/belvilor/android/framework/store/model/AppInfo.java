/*
 * Pairs an app's icon with its label; both constructors only assign fields, and the no-arg one
 * leaves both null.
 */
package com.belvilor.android.framework.store.model;

import android.graphics.drawable.Drawable;

/**
 * An app entry: its icon and label. Only the label is stored; the icon lives in memory.
 */
public class AppInfo {

    public Drawable icon;

    public String label;

    public AppInfo() {
    }

    public AppInfo(Drawable icon, String label) {
        this.icon = icon;
        this.label = label;
    }
}
