/*
 * Callback pair reporting whether an image compression succeeded or failed.
 */
package com.belvilor.android.vertical_streetdance.dynamic.interfacer;

public interface CompressImageListener {
    void compressSuccess();
    void compressFail();
}
