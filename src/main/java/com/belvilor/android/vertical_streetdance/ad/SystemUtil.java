/*
 * Helpers for ads that promote apps. They install a saved APK, launch an installed app, and rate
 * an app's status by checking, in order, whether it is installed, whether its APK is already saved
 * under the app directory, and whether a download is running. generateApkName and isAppDownload
 * both name saved APKs package_#_versionCode.apk. A separate helper times reading a downloaded
 * video file on a background thread.
 */
package com.belvilor.android.vertical_streetdance.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.ad.manager.DownloadApkManager;
import com.belvilor.android.vertical_streetdance.ad.model.WaquAdvertisement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class SystemUtil {

    /**
     * Does nothing for a null path or a missing file. Otherwise it opens the system installer on
     * the file URI, with FLAG_ACTIVITY_NEW_TASK so a non-Activity context can start it. Any
     * failure is only logged.
     */
    public static void installApk(Context context, String apkPath) {
        try {
            if(StringUtil.isNull(apkPath)){
                return;
            }
            File file = new File(apkPath);
            if(file.exists()){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Starts the package's launch intent. If the package is missing or has no launch intent, the
     * failure is caught and logged rather than thrown.
     */
    public static void runApp(Context context, String pkgName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            context.startActivity(intent);

        }catch (Exception e){
            LogUtil.e(e);
        }
    }

    /**
     * Runs a shell chmod through Runtime.exec without waiting for it to finish. Only an
     * IOException from starting the process is logged.
     */
    private static void chmod(String permission, String path) {
        try {
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Copies one file to another in 1 KB chunks. Both streams are closed in finally even if the
     * copy fails part way.
     */
    private static void readApkToCache(String fileApkName, String fileCacheName) {
        FileOutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            outputStream = new FileOutputStream(fileCacheName);
            inputStream = new FileInputStream(fileApkName);
            byte[] buff = new byte[1024];
            int len;
            while ((len = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, len);
            }
            outputStream.flush();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }


    /**
     * Returns early when today's date equals the saved check flag or there are no downloaded
     * videos. Otherwise it reads the first downloaded video's file off the calling thread, up to
     * 30 MB.
     */
    public static void readFileSpeedTest(){
        String currentDay = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        if(currentDay.equals(PrefsUtil.getCommonStringPrefs("flag_check_read_time", ""))){
            return;
        }
        final List<KeepVideo> videoList = DaoManager.getDao(KeepVideoDao.class).getDownloadedStatusList();
        if(CommonUtil.isEmpty(videoList)){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                if(FileHelper.downloadVideo(videoList.get(0).wid)){
                    file = FileHelper.getDownloadFileFromPath(videoList.get(0).wid);
                }
                if(file != null){
                    FileInputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(file);
                        long totalCount = Math.min(file.length(), 30 * 1024 * 1024);
                        long totalTime = System.currentTimeMillis();
                        long readCnt = 0;
                        byte[] buff = new byte[1024];
                        int len;
                        while ((len = inputStream.read(buff)) != -1) {
                            readCnt += len;
                            // Reaching the byte limit turns the count into the real bytes read and
                            // the start time into elapsed milliseconds. A file under 30 MB reaches
                            // this on its last chunk.
                            if(readCnt >= totalCount){
                                totalCount = readCnt;
                                totalTime = System.currentTimeMillis() - totalTime;
                                break;
                            }
                        }
                        if(totalTime != 0){
                            // Bytes become MB and milliseconds become seconds: 31,457,280 bytes in
                            // 1,500 ms give 30 / 1.5 = 20 MB/s.
                            float speed = (totalCount / 1024 / 1024f) / (totalTime / 1000f);
                            LogUtil.d("-------------speed = "+ new DecimalFormat("#.##").format(speed) +", count = "+(totalCount / 1024 / 1024f)+", time = "+ totalTime);
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Returns false for an empty name, or when the package manager throws NameNotFoundException.
     * GET_UNINSTALLED_PACKAGES also matches apps that were removed with their data kept.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;

        }
        boolean flag = false ;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            flag = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return flag;
    }

    /**
     * Uses the same name as generateApkName, inside FileHelper.getAppDir. A file under 2 MB,
     * including a missing one whose length is 0, is deleted and counted as not downloaded.
     */
    private static boolean isAppDownload(String packageName, String verioncode) {
        String appPath = FileHelper.getAppDir() + packageName +(StringUtil.isNotNull(verioncode) ? "_#_" + verioncode : "")+ ".apk";
        boolean isDownload = false;
        File file = new File(appPath);
        if (file.length() < 2 * 1024 * 1024) {
            FileHelper.delete(appPath);
            isDownload = false;
        } else {
            isDownload = file.exists();
        }
        return isDownload;
    }

    public static String generateApkName(String packageName, String versionCode) {
        // For example, com.example.app with version 12 gives com.example.app_#_12.apk; a null
        // version drops the suffix.
        return packageName + (StringUtil.isNotNull(versionCode) ? "_#_" + versionCode : "") + ".apk";
    }

    /**
     * Starts the APK download service before asking the manager whether this URL is in progress,
     * so every status check also starts the service.
     */
    public static boolean isAppDownloading(String url) {
        DownloadApkManager.startApkDownLoadService();
        return DownloadApkManager.getInstance().isAppDownloading(url);
    }

    /**
     * Returns 0 for no ad or no package, 1 if installed, 2 if an APK of at least 2 MB is saved, 3
     * if its URL is downloading, and 0 otherwise. The checks stop at the first match, so an
     * installed app reports 1 even while a download runs.
     */
    public static int getAppStatus(Context context, WaquAdvertisement advertContent){
        int status = 0;
        if(advertContent == null || StringUtil.isNull(advertContent.packageName)){
            return status;
        }else {
            boolean isAppInstalled = SystemUtil.checkApkExist(context, advertContent.packageName);
            if (isAppInstalled) {// app已安装
                status = 1;
            } else {
                boolean isAppDownload = SystemUtil.isAppDownload(advertContent.packageName, advertContent.versionCode);
                if (isAppDownload) {// app已下载
                    status = 2;
                } else {
                    boolean isAppDownloading = SystemUtil.isAppDownloading(advertContent.url);
                    if (isAppDownloading) {// app下载中
                        status = 3;
                    }
                }
            }
        }
        return status;
    }

    /**
     * @param context
     * @param video 被打开的视频
     * @param pkg 要打开的app包名
     */
    public static void launchVideoApp(Context context, Video video, String pkg){
        if(StringUtil.isNull(pkg)){
            return;
        }
        try {
            // Only this one package, with a video given, is opened explicitly at its
            // LaunchActivity. The extras carry this app's package name, the video wid, and a
            // playlist id taken from qudan when set, else from playlist. Any other package goes
            // through its launch intent.
            if(video != null && "com.belvilor.android.general_aged".equals(pkg)){
                Intent intent = new Intent();
                intent.setClassName(pkg, pkg + ".ui.LaunchActivity");
                intent.putExtra("refer", Application.getInstance().getPackageName());
                intent.putExtra("flag_launch_video_wid", video.wid);
                intent.putExtra("flag_launch_video_pid", video.qudan == null ? video.playlist : video.qudan.id);
                context.startActivity(intent);
            }else {
                runApp(context, pkg);
            }
        }catch (Exception e){
            LogUtil.e(e);
        }

    }
}
