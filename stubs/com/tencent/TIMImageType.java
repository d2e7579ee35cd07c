// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): sizes of a sent image.
package com.tencent;

/**
 * The SDK also has Large.
 */
public enum TIMImageType {
    Original, Thumb
}
