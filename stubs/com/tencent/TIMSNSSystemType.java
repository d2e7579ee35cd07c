// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): kinds of friend (SNS) notice.
package com.tencent;

/**
 * Only add-friend of the SDK's several kinds.
 */
public enum TIMSNSSystemType {
    TIM_SNS_SYSTEM_ADD_FRIEND
}
