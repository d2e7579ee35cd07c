package com.belvilor.android.vertical_streetdance.dlna.cling.binding;

/**
 * Provides an allowed value range for a state variable.
 */
public interface AllowedValueRangeProvider {

    /**
     * Numeric bounds and step, all as long.
     */
    public long getMinimum();
    public long getMaximum();
    public long getStep();
}
