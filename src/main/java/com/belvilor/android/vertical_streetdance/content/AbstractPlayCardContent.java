/*
 * Abstract base for play-card replies that adds two plain fields, needLocate and loadType, which
 * have no @Expose annotation.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.belvilor.android.framework.lib.data.DataContent;

public abstract class AbstractPlayCardContent extends DataContent {
    public boolean needLocate;
    public int loadType;
}
