// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): kinds of group notice.
package com.tencent;

/**
 * Only two of the SDK's notice kinds.
 */
public enum TIMGroupSystemElemType {
    TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE, TIM_GROUP_SYSTEM_CUSTOM_INFO
}
