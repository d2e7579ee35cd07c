// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): conversation kinds (System holds group and SNS notices).
package com.tencent;

public enum TIMConversationType {
    C2C, Group, System
}
