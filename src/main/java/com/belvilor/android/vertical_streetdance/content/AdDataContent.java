/*
 * Abstract base for replies that carry a flowPage: one BaseAdConfigContent.Page with start,
 * interval, styleId and loop settings.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public abstract class AdDataContent extends DataContent {

    @Expose
    public BaseAdConfigContent.Page flowPage;
}
