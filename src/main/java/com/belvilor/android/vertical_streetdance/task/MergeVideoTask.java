/*
 * Gathers downloaded videos and their JSON records from older per-user directories into shared
 * real_downloads and downloaded_json directories under each storage layout, and later removes
 * those per-user directories. start() picks one of two background jobs from preferences. While
 * flag_merge_video_success is false it merges. Once that key is gone, and so read as true, it runs
 * the one-time deletion guarded by flag_need_delete_all_old_data. Deletion therefore never runs in
 * the same call as a merge; it waits for a later start() after the merge has removed its flag.
 */
package com.belvilor.android.vertical_streetdance.task;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.SDCardManager;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.utils.UserUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class MergeVideoTask {

    private static MergeVideoTask mInstance;
    /**
     * Set at the start of the merge thread and cleared at its end. start() returns at once while
     * it is set.
     */
    private boolean isMerging = false;
    private boolean isDeleting = false;

    private MergeVideoTask() {
    }

    public static MergeVideoTask getInstance() {
        if (mInstance == null) {
            mInstance = new MergeVideoTask();
        }
        return mInstance;
    }

    public void start() {
        if (isMerging) {
            return;
        }

        // The key defaults to true, so an unset key counts as already merged and sends start() to
        // the deletion path.
        if (!PrefsUtil.getCommonBooleanPrefs("flag_merge_video_success", true)) {
            //合并没有成功，则重新合并下
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isMerging = true;
                    long startTime = System.currentTimeMillis();
                    Analytics.getInstance().event("merge_v", "start_time:" + startTime);
                    String rootPath = Session.getInstance().getRootPath();
                    String internalRootPath = PrefsUtil.getCommonStringPrefs("internal_root_file_path", "");
                    String externalRootPath = PrefsUtil.getCommonStringPrefs("external_root_file_path", "");
                    // Third candidate root: the app cache directory plus the root suffix from
                    // SDCardManager.
                    String cachDirRootPath = Application.getInstance().getCacheDir() + SDCardManager.getRootDirSuffix(true);

                    //第一步, 以所有数据保存到的目录为最终目录，然后将所有所有保存在变更前的数据拷贝至目录下即可
                    mergeVideo(rootPath);

                    //第二步,合并其余的根目录
                    if (rootPath.equals(internalRootPath)) {
                        // The current root was merged first. The branches, tested in the order
                        // internal, external, cache, each merge only the two roots that differ
                        // from it, and all three are merged if it matches none. For example, a
                        // current root equal to the external path merges internal and then cache.
                        mergeVideo(externalRootPath);
                        mergeVideo(cachDirRootPath);
                    } else if (rootPath.equals(externalRootPath)) {
                        mergeVideo(internalRootPath);
                        mergeVideo(cachDirRootPath);
                    }else if (rootPath.equals(cachDirRootPath)) {
                        mergeVideo(internalRootPath);
                        mergeVideo(externalRootPath);
                    }else{
                        mergeVideo(internalRootPath);
                        mergeVideo(externalRootPath);
                        mergeVideo(cachDirRootPath);
                    }

                    // Removing the key makes it read as true, so the next start() runs
                    // deleteOldUserData instead of merging again.
                    isMerging = false;
                    //最终合并成功，删除标记
                    PrefsUtil.deleteCommonKey("flag_merge_video_success");
                    long endTime = System.currentTimeMillis();
                    // Elapsed merge time in milliseconds is reported under the same merge_v event
                    // as the start time.
                    Analytics.getInstance().event("merge_v", "cost_time:" + (endTime - startTime));
                }
            }).start();
        } else {
            deleteOldUserData();
        }
    }

    /**
     * 合并可能会放在视频的目录
     */
    private void mergeVideo(String mergeDir) {
        if (StringUtil.isNull(mergeDir)) {
            return;
        }
        long startTime = System.currentTimeMillis();
        // Each root is reduced to its volume prefix. An empty root, or one with no prefix, is
        // skipped entirely.
        String prefix = FileHelper.getVolumePrefix(mergeDir);
        if (StringUtil.isNull(prefix)) {
            return;
        }
        //存在用户信息，则做剪切
        String waquDirRootPath = prefix + "/.waqu/.waqu_" + Config.PACKAGE_ID;
        // Two layouts are processed per volume: the hidden .waqu_ directory for Config.PACKAGE_ID,
        // and the app's Android/data files directory.
        cutVideosAndJson(waquDirRootPath);
        waquDirRootPath = prefix + "/Android/data/" + Application.getInstance().getPackageName() + "/files";
        cutVideosAndJson(waquDirRootPath);
    }

    /**
     * 将视频文件合并
     */
    private void cutVideosAndJson(String rootPath) {
        //找到要合并的目录，将所有数据剪切至当前所在的目录
        List<UserInfo> userInfos = getUserInfoFromPath(rootPath);
        // When no sid or uid_ user directories are found, nothing is moved, including the old-user
        // videos step below.
        if (!CommonUtil.isEmpty(userInfos)) {
            for (UserInfo userInfo : userInfos) {
                // Each user's real_downloads contents are cut into the root-level real_downloads
                // that all users share.
                String videosPath = Session.getInstance().getUserPath(userInfo, rootPath) + "real_downloads/";
                File userVideosDir = new File(videosPath);
                File realDownloadsDir = new File(rootPath + "/real_downloads/");
                FileHelper.cutDirFilesToDir(userVideosDir, realDownloadsDir);
                moveOldVideoJson(userInfo, rootPath);
            }

            //老用户的逻辑
            try {
                // Old-user step: it runs only when flag_zero_video_count exists and is not 0, and
                // it moves the session user's videos/ directory too. An IllegalUserException from
                // these session calls is logged and ends only this step.
                if (PrefsUtil.containsCommonKey("flag_zero_video_count")
                        && PrefsUtil.getCommonIntPrefs("flag_zero_video_count", 5) !=0) {
                    UserInfo userInfo = Session.getInstance().getUserInfo();
                    String videosPath = Session.getInstance().getUserPath(userInfo, rootPath) + "videos/";
                    File userVideosDir = new File(videosPath);
                    File realDownloadsDir = new File(rootPath + "/real_downloads/");
                    FileHelper.cutDirFilesToDir(userVideosDir, realDownloadsDir);
                }
            } catch (IllegalUserException e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * 将老json文件移动到新目录
     */
    private void moveOldVideoJson(UserInfo userInfo, String rootPath) {
        String oldPath = Session.getInstance().getUserPath(userInfo, rootPath) + "downloaded_json/";
        String newPath = rootPath + "/downloaded_json/";
        File oldJsonDir = new File(oldPath);
        File[] oldFiles = oldJsonDir.listFiles();
        if (oldFiles != null && oldFiles.length > 0) {
            for (File file : oldFiles) {
                try {
                    // The source profile is encoded in the new name. A file named 123 from an
                    // adult user becomes 123_sid_general_adult; from any other user it becomes
                    // 123_sid_general_child.
                    String fileName = file.getName() + "_sid_" + (userInfo.isAdult()
                            ? "general_adult" : "general_child");
                    File moveFile = new File(newPath, fileName);
                    // If the target name already exists, that file is left alone and the old file
                    // stays where it was.
                    if (moveFile.exists()) {
                        continue;
                    }
                    // A failed move is logged and the loop goes on with the next file.
                    FileUtils.moveFile(file, moveFile);
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            }
        }
    }

    /**
     * Builds the users whose directories exist under path. Children of a sid directory named
     * general_adult or general_child (case-insensitive) become sid users via UserUtil. The same
     * profile directories under uid_<id> become a UserInfo with that uid, the directory name as
     * profile, and source "01". For example, uid_42/general_child yields uid "42" with profile
     * "general_child". A missing, non-directory or empty path gives an empty list.
     */
    private List<UserInfo> getUserInfoFromPath(String path) {
        List<UserInfo> userInfos = new ArrayList<UserInfo>();
        File rootDir = new File(path);
        if (!rootDir.exists() || !rootDir.isDirectory()) {
            return userInfos;
        }
        File[] rootDirChildDirs = rootDir.listFiles();
        if (rootDirChildDirs == null || rootDirChildDirs.length <= 0) {
            return userInfos;
        }
        File[] userTypeDirs;
        for (File rootDirChildDir : rootDirChildDirs) {
            if (rootDirChildDir.isDirectory() && rootDirChildDir.getName().equals("sid")) {
                userTypeDirs = rootDirChildDir.listFiles();
                if (userTypeDirs == null || userTypeDirs.length <= 0) {
                    continue;
                }
                for (File userTypeDir : userTypeDirs) {
                    if (userTypeDir.getName().equalsIgnoreCase("general_adult")
                            || userTypeDir.getName().equalsIgnoreCase("general_child")) {
                        userInfos.add(UserUtil.getSidUserInfo(userTypeDir.getName()));
                    }
                }
            } else if (rootDirChildDir.isDirectory() && rootDirChildDir.getName().startsWith("uid_")) {
                userTypeDirs = rootDirChildDir.listFiles();
                // Everything after the uid_ prefix is taken as the uid.
                String uid = rootDirChildDir.getName().substring("uid_".length());
                if (userTypeDirs == null || userTypeDirs.length <= 0) {
                    continue;
                }
                for (File userTypeDir : userTypeDirs) {
                    if (userTypeDir.getName().equalsIgnoreCase("general_adult")
                            || userTypeDir.getName().equalsIgnoreCase("general_child")) {
                        UserInfo uInfo = new UserInfo();
                        uInfo.uid = uid;
                        uInfo.profile = userTypeDir.getName();
                        uInfo.source = "01";
                        userInfos.add(uInfo);
                    }
                }
            }
        }
        return userInfos;
    }

    /**
     * 删除老视频数据
     */
    private void deleteOldUserData() {
        //合并完毕之后需要删除就数据
        if (isDeleting) {
            return;
        }
        // With the default of true, the deletion runs on the first call that reaches here. The
        // flag is stored as false only after all three roots are processed.
        if (PrefsUtil.getCommonBooleanPrefs("flag_need_delete_all_old_data", true)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isDeleting = true;
                    String internalRootPath = PrefsUtil.getCommonStringPrefs("internal_root_file_path", "");
                    String externalRootPath = PrefsUtil.getCommonStringPrefs("external_root_file_path", "");
                    String cachDirRootPath = Application.getInstance().getCacheDir() + SDCardManager.getRootDirSuffix(true);
                    // Unlike the merge, all three candidate roots are cleaned whichever one is
                    // current.
                    deletePathData(internalRootPath);
                    deletePathData(externalRootPath);
                    deletePathData(cachDirRootPath);
                    PrefsUtil.saveCommonBooleanPrefs("flag_need_delete_all_old_data", false);
                    isDeleting = false;
                }
            }).start();
        }
    }

    /**
     * 删除对应目录下的老数据就数据
     */
    private void deletePathData(String deletePath) {
        if (StringUtil.isNull(deletePath)) {
            return;
        }
        String prefix = FileHelper.getVolumePrefix(deletePath);
        if (StringUtil.isNull(prefix)) {
            return;
        }
        // Same two per-volume layouts as mergeVideo, here built with trailing separators.
        String path = prefix + "/.waqu/.waqu_" + Config.PACKAGE_ID + "" + File.separator;
        deleteOldUserDirectory(path);
        path = prefix + "/Android/data/" + Application.getInstance().getPackageName() + "/files/";
        deleteOldUserDirectory(path);
    }

    private void deleteOldUserDirectory(String path) {
        File rootDir = new File(path);
        if (!rootDir.exists() || !rootDir.isDirectory()) {
            return;
        }
        File[] rootDirChildDirs = rootDir.listFiles();
        if (rootDirChildDirs == null || rootDirChildDirs.length <= 0) {
            return;
        }
        for (File rootDirChildDir : rootDirChildDirs) {
            // Only per-user directories (sid and uid_*) are removed. The shared real_downloads and
            // downloaded_json directories that the merge fills sit beside them and are kept.
            if (rootDirChildDir.getName().equals("sid") || rootDirChildDir.getName().startsWith("uid_")) {
                try {
                    // A failure deleting one directory is logged, and the remaining directories
                    // are still tried.
                    FileUtils.deleteDirectory(rootDirChildDir);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }
    }
}
