// Stand-in for the Baidu ad SDK (not available here): why a feed request brought no ad.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
