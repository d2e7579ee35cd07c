/*
 * Static helpers that pick audio-video SDK identifiers for the test or production environment and
 * inspect the device's running tasks. The test values are chosen only when logging is on
 * (Config.LOG_CLOSED false) and the API host equals the offline base URL. In every other case the
 * production values are returned. The task helpers read only the top activity of the first running
 * task from ActivityManager.
 */
package com.belvilor.android.vertical_streetdance.im.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;

import java.util.List;

/**
 * Description : 账号相关的一些辅助类, IM账号, AV账号等等
 */

public class ImAccountUtil {

    private final static String TEST_ACCOUNT_TYPE = "5286";//AV测试accountType
    private final static String ONLINE_ACCOUNT_TYPE = "2887";//AV正式accountType

    private final static int TEST_APPID = 1400010011;//测试环境appId
    private final static int ONLINE_APPID = 1400005410;//正式环境appId

    /**
     * 根据AV正式还是测试环境，返回不同的appId。
     * 正式环境：1400005410，测试环境：1400010011
     */
    public static int getAvSdkId() {
        // Both getters apply the same two-part test, so the appId and the accountType always come
        // from the same environment.
        return !Config.LOG_CLOSED && WaquAPI.getInstance().BASE_OFFLINE_URL.equals(WaquAPI.getInstance().getHost()) ? TEST_APPID : ONLINE_APPID;
    }

    /**
     * 根据AV正式还是测试环境，返回不同的accountType。
     * 正式环境：2887，测试环境：5286
     */
    public static String getAvAccountType() {
        return Config.LOG_CLOSED ? ONLINE_ACCOUNT_TYPE : WaquAPI.getInstance().BASE_OFFLINE_URL.equals(WaquAPI.getInstance().getHost()) ? TEST_ACCOUNT_TYPE : ONLINE_ACCOUNT_TYPE;
    }

    public static boolean isTopActivity(String activityName){
        boolean isTop = false;
        if(StringUtil.isNull(activityName)){
            return isTop;
        }
        ActivityManager am = (ActivityManager) WaquApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName top = am.getRunningTasks(1).get(0).topActivity;
        // This is a substring match on the fully qualified class name, so a short name such as
        // "MainActivity" matches any class whose name contains it.
        if (top.getClassName().contains(activityName)) {
            isTop = true;
        } else {
            isTop = false;
        }
        return isTop;
    }



    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
            if (!CommonUtil.isEmpty(runningTaskInfoList)) {
                ComponentName topActivity = runningTaskInfoList.get(0).topActivity;
                // Reports background when the top task's package differs from this app's. An empty
                // task list or a missing ActivityManager gives false.
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }


}
