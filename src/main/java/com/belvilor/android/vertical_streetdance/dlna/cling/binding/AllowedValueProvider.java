package com.belvilor.android.vertical_streetdance.dlna.cling.binding;

/**
 * Provides a list of allowed values for a state variable.
 */
public interface AllowedValueProvider {

    /**
     * Each returned string is one permitted value.
     */
    public String[] getValues();
}
