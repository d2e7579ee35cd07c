/*
 * Migrates downloaded-video folders and saved preference data from older on-disk layouts into
 * per-user directories, gated by a common boolean preference that is cleared before any work
 * starts. checkFileData picks the layout to handle. If an "adult" or "child" folder exists under
 * the session root path, moveAdultFileData moves them to the user paths of the matching profiles,
 * then SharedDataMoveUtil.moveAdultVerData runs. Otherwise, only when both "videos" and
 * "real_downloads" directories exist, moveNoAdultFileData deletes cache folders and moves those
 * two into the current user path, then SharedDataMoveUtil.moveOldVerData runs. print writes each
 * step to the debug log.
 */
package com.belvilor.android.vertical_streetdance.utils;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;

/**
 * 更新文件系统上的用户数据
 */
public class UpgradeOldUserUtil {

    /**
     * Folder names appended to the session root path to find the per-profile directories of the
     * newer layout.
     */
    private static final String ROOT_FILE_ADULT_SUFFIX = "adult";
    private static final String ROOT_FILE_CHILD_SUFFIX = "child";

    /**
     * 检查文件数据是否需要同步
     */
    public static void checkFileData(UserInfo sidUser) {
        // 标记是否更新用户数据
        boolean needUpdateUserData = PrefsUtil.getCommonBooleanPrefs("flag_need_update_old_data", false);
        if (needUpdateUserData) {
            // The flag is reset before any move, so the migration runs once per time the flag is
            // set; if a move throws partway, a later call does not retry it.
            PrefsUtil.saveCommonBooleanPrefs("flag_need_update_old_data", false);

            // Waqu根目录
            String rootPath = Session.getInstance().getRootPath();
            // 家长根目录
            File adultRootFile = new File(rootPath + File.separator + ROOT_FILE_ADULT_SUFFIX + File.separator);
            // 儿童根目录
            File childRootFile = new File(rootPath + File.separator + ROOT_FILE_CHILD_SUFFIX + File.separator);
            // 旧版视频根目录
            File videoRootFile = new File(rootPath + "/videos/");
            // 旧版下载根目录
            File downRootFile = new File(rootPath + "/real_downloads/");

            // The newer layout wins: if either the adult or the child folder exists, the old
            // videos and real_downloads folders are not examined at all.
            if (adultRootFile.exists() || childRootFile.exists()) {
                // 移动3.0.3以及以上版本的文件目录
                moveAdultFileData(adultRootFile, childRootFile, sidUser);
                // 移动3.0.3以及以上版本的Sp数据
                SharedDataMoveUtil.moveAdultVerData();
            } else {
                // Both old folders must exist as directories; if only one is there, nothing is
                // migrated even though the flag is already cleared.
                if (downRootFile.exists() && downRootFile.isDirectory()
                        && videoRootFile.exists() && videoRootFile.isDirectory()) {
                    // 移动3.0.2以及以下版本的文件目录
                    moveNoAdultFileData(rootPath, sidUser);
                    // 移动3.0.2以及以下版本的数据
                    SharedDataMoveUtil.moveOldVerData(sidUser);
                }
            }
        }
    }

    /**
     * 迁移3.0.3以及以上版本的下载视频目录
     * @param adultRootFile 家长根目录
     * @param childRootFile 儿童根目录
     * @param sidUser 当前用户
     */
    private static void moveAdultFileData(File adultRootFile, File childRootFile, UserInfo sidUser) {
        print("开始移动3.0.3以及以上版本的文件目录", "");

        // 家长版的文件夹若存在, 移动整个目录
        if (adultRootFile.exists() && adultRootFile.isDirectory()) {
            print("家长版的文件目录还存在", "");
            // 家长版文件夹
            if ("general_child".equals(sidUser.profile)) {
                // 如果当前是儿童版
                print("当前是儿童版", "");

                // In the child profile the adult folder belongs to the profile used before; a
                // non-empty previous profile sends its contents to the user path of a fresh sid
                // user built for that profile.
                String preProfile = PrefsUtil.getPreProfile();
                if (StringUtil.isNotNull(preProfile)) {
                    print("用户之前切换过家长版 之前是：", preProfile);
                    // 切换到指定文件夹移动内容
                    String newAdultPath = Session.getInstance().getUserPath(UserUtil.getSidUserInfo(preProfile));
                    // 移动整个adult目录
                    FileHelper.moveDir(adultRootFile.getAbsolutePath(), newAdultPath);
                } else {
                    // 如果用户没有切换过家长版,删除文件目录
                    print("用户之前未切换过家长版,删除无用目录", "");
                    // With no previous profile the adult folder has no owning profile, so it is
                    // deleted instead of moved.
                    FileHelper.delete(adultRootFile.getAbsolutePath());
                }
            } else {
                print("当前是家长版", "");
                // 当前是家长版直接移动到当前用户目录
                String newAdultPath = Session.getInstance().getUserPath(sidUser);
                // Any profile other than "general_child" counts as adult here, so the folder goes
                // straight to the current user's path.
                FileHelper.moveDir(adultRootFile.getAbsolutePath(), newAdultPath);
            }
        }

        // 儿童版的文件夹若存在, 移动到儿童版用户目录下面
        if (childRootFile.exists() && childRootFile.isDirectory()) {
            print("儿童版文件目录还存在", "");
            // The child folder always goes to the path of a sid user with profile "general_child",
            // whatever the current profile is.
            String newChildPath = Session.getInstance().getUserPath(UserUtil.getSidUserInfo("general_child"));
            // 移动整个child目录
            FileHelper.moveDir(childRootFile.getAbsolutePath(), newChildPath);
        }
    }

    /**
     * 迁移3.0.2以及以下版本的下载视频目录
     * @param preFix 旧根目录
     * @param sidUser 当前用户
     */
    private static void moveNoAdultFileData(String preFix, UserInfo sidUser) {
        print("开始移动 3.0.2以下版本的文件目录", "");

        // For example, root "/sdcard/x" gives the old prefix "/sdcard/x/"; the new prefix from
        // getUserPath is joined to "videos/" with no separator added.
        String oldFilePreFix = preFix + File.separator;
        print("旧目录为：", oldFilePreFix);
        String filePreFix = Session.getInstance().getUserPath(sidUser);
        print("新的目录为：", filePreFix);

        // 删除无用的缓存图
        FileHelper.delete(oldFilePreFix + "images/");
        // 删除无用的apk缓存
        FileHelper.delete(oldFilePreFix + "app/");
        // 删除无用的下载中的数据
        FileHelper.delete(oldFilePreFix + "downloading/");

        // 删除无用的目录
        FileHelper.delete(oldFilePreFix + "preview/");
        // All deletions run before the moves, so only videos and real_downloads are carried into
        // the new user path.
        FileHelper.delete(oldFilePreFix + "ad_preview/");

        // 复制缓存的视频(包括封面)
        FileHelper.moveDir(oldFilePreFix + "videos/", filePreFix + "videos/");

        // 复制缓存的视频(包括已经下载完的，下载中的)
        FileHelper.moveDir(oldFilePreFix + "real_downloads/", filePreFix + "real_downloads/");

        // Logged after the move so the log shows whether the old source folder is still present.
        print("旧下载文件目录是否存在 = ", new File(oldFilePreFix + "real_downloads/").exists());
    }

    /**
     * 输出调试日志
     */
    private static void print(String label, Object msg) {
        // Label and message are joined with no separator, so each label carries its own trailing
        // punctuation.
        LogUtil.d("----->" + label + msg);
    }
}
