// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): message element kinds.
package com.tencent;

public enum TIMElemType {
    Text, Image, Sound, Custom, File, Video, GroupTips, GroupSystem, SNSTips
}
