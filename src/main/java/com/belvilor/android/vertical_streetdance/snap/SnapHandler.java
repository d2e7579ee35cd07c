/*
 * Keeps three working directories (snap, temp and draft) under FileHelper's snap directory and
 * builds timestamped file paths inside them. It also decides, from the SDK level and two
 * preference flags, whether hardwareAble reports true.
 */
package com.belvilor.android.vertical_streetdance.snap;

import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

import java.io.File;

public class SnapHandler {

    /**
     * Each path ends with a slash so that file names can be appended directly. The paths are
     * computed once, when the class loads.
     */
    public static String SNAP_PATH = FileHelper.getSnapDir() + "snap/"; // SD存储路径
    public static String TEMP_PATH = FileHelper.getSnapDir() + "temp/"; // SD存储路径
    public static String SNAP_DRAFT = FileHelper.getSnapDir() + "draft/"; // 草稿存储路径

    /** 初始化目录 **/
    public static void initDir() {
        initSnapDir();
        initTempDir();
        initDraftDir();
    }

    /**
     * Deletes the snap directory with its contents and recreates it empty. initTempDir does the
     * same for temp. Drafts are only created when absent, so they survive initDir.
     */
    public static void initSnapDir() {
        FileHelper.delete(SNAP_PATH);
        new File(SNAP_PATH).mkdirs();
    }

    public static void initTempDir() {
        FileHelper.delete(TEMP_PATH);
        new File(TEMP_PATH).mkdirs();
    }

    public static void initDraftDir() {
        if (!new File(SNAP_DRAFT).exists()) {
            new File(SNAP_DRAFT).mkdirs();
        }
    }

    /**
     * 生成Snap的url
     */
    public static String generalSnapUrl() {
        // The name is the current time in ms, so two calls in the same millisecond return the same
        // path. For example, 1500000000000 gives SNAP_PATH + "1500000000000.mp4".
        return SNAP_PATH + System.currentTimeMillis() + ".mp4";
    }

    /**
     * 生成快照的url
     */
    public static String generalImgUrl() {
        return SNAP_PATH + System.currentTimeMillis() + ".jpg";
    }

    /**
     * 生成快照的url
     */
    public static String generalImgUrl(String id) {
        return SNAP_PATH + id + ".jpg";
    }

    /**
     * 生成快照的url
     */
    public static String generalTempImgUrl() {
        return TEMP_PATH + System.currentTimeMillis() + ".jpg";
    }

    /**
     * True only on KitKat or later when sp_record_hardware is true (default true) and
     * flag_switch_hard_code is false (default false).
     */
    public static boolean hardwareAble() {
        if (SdkLevelUtil.isKitKatOrLater() && PrefsUtil.getCommonBooleanPrefs("sp_record_hardware", true)
                && !PrefsUtil.getCommonBooleanPrefs("flag_switch_hard_code", false)) {
            return true;
        }
        return false;
    }
}
