/*
 * Holds one shared instance, created lazily by getInstance without locking, whose showWindowPlayer
 * method has an empty body.
 */
package com.belvilor.android.vertical_streetdance.ad;

public class WindowMangerUtil {

    private static WindowMangerUtil windowMangerUtil;

    public static WindowMangerUtil getInstance(){
        if(windowMangerUtil == null){
            windowMangerUtil = new WindowMangerUtil();
        }
        return windowMangerUtil;
    }

    public void showWindowPlayer(){

    }

}
