// Stand-in for the Tencent IM SDK's log switch (com.tencent.qalsdk): the level is only kept.
package com.tencent.qalsdk.util;

public class QLog {
    private static int level;

    public static void setOutputLogLevel(int outputLevel) {
        level = outputLevel;
    }
}
