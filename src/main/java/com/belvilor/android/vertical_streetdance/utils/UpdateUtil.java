/*
 * Checks the server for a newer app build and runs the local database and preference migrations
 * when the database version changes. checkBackgroundDate sends a GET request with the client tag,
 * version code, launch count and, from Gingerbread on, install and update times. On success it
 * first prunes stale downloaded APKs, then passes the response to checkUpdate, which asks the
 * update service to parse it and shows a non-cancelable dialog when a version is offered.
 * upgradeDB hands getDaoSession a listener that runs version-gated steps, saves the old version,
 * then continues into checkDbUpgrade, which ends by rebuilding the event log tables.
 */
package com.belvilor.android.vertical_streetdance.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.services.ZeromLoadQueueService;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.store.dao.CategoryDao;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.dao.FeedbackDao;
import com.belvilor.android.framework.store.dao.LBanEventDao;
import com.belvilor.android.framework.store.dao.LPlwEventDao;
import com.belvilor.android.framework.store.dao.LadEventDao;
import com.belvilor.android.framework.store.dao.LarticleEventDao;
import com.belvilor.android.framework.store.dao.LcwEventDao;
import com.belvilor.android.framework.store.dao.LddEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import com.belvilor.android.framework.store.dao.PushSimpleMessageDao;
import com.belvilor.android.framework.store.dao.ScanVideoDao;
import com.belvilor.android.framework.store.dao.SnapDao;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.db.DaoMaster;
import com.belvilor.android.framework.update.PartnerVertion;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;

import java.io.File;

/**
 * app升级工具类
 *
 */
public class UpdateUtil {

    /**
     * 后台获取升级数据
     *
     * @param context
     * @param fromSettings 主动点击 还是 程序真实的检查升级
     */
    public static void checkBackgroundDate(final Activity context, final boolean fromSettings) {
        // The guard covers the whole anonymous request, including start(), so below Ice Cream
        // Sandwich nothing is sent and neither the APK pruning nor the dialog happens.
        if (SdkLevelUtil.isICSOrLater())
            new StringRequestWrapper() {
                @Override
                protected String generalUrl() {
                    // Builds the query for the update URL; launchCount falls back to 1 when the
                    // launch counter preference has never been saved.
                    ParamBuilder pb = new ParamBuilder();
                    pb.append("app", Config.CLIENT_TAG);
                    pb.append("versionCode", Application.getInstance().getVersionCode());
                    pb.append("launchCount", PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 1));
                    // PackageInfo.firstInstallTime and lastUpdateTime exist only from API level 9,
                    // which is why this call is gated and addInstallTime carries @TargetApi.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        addInstallTime(pb, context);
                    }
                    return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),WaquAPI.getInstance().UPDATE_URL);
                }

                // Network errors are dropped silently, so a check started from settings shows
                // neither a dialog nor the "latest version" toast when the request fails.
                @Override
                protected void onError(int errorCode, VolleyError error) {
                }

                // Authentication failures are ignored the same way as errors.
                @Override
                protected void onAuthFailure(int statusCode) {
                }

                @Override
                protected void onSuccess(String response) {
                    // Pruning runs before the dialog, so files named for the installed or an older
                    // version are removed before checkUpdate looks for a downloaded file named
                    // after the offered version.
                    checkPreDownloadApk(context);
                    checkUpdate(context, response, fromSettings);
                }
            }.start();
    }

    /**
     * If the package lookup fails, both time parameters are left out and the request is still sent
     * without them.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static void addInstallTime(ParamBuilder pb, Activity context) {
        try {
            PackageInfo info = Application.getInstance().getPackageManager().getPackageInfo(context
                    .getPackageName(), 0);
            pb.append("firstInstallTime", info.firstInstallTime);
            pb.append("lastUpdateTime", info.lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
        }
    }

    private static void checkPreDownloadApk(Activity context) {
        try {
            // Only the top level of the internal files directory is scanned; if listFiles returns
            // null, the loop's NullPointerException is caught below and logged.
            File[] files = context.getFilesDir().listFiles();
            for (File f : files) {
                String fileName = f.getName();
                if (f.isFile() && fileName.contains(Config.CLIENT_TAG) && fileName.endsWith(".apk")) {
                    // The version code is the text between the last underscore and ".apk"; for a
                    // name ending in _520.apk this yields 520, and the file is deleted when 520 is
                    // at or below the installed version code.
                    String verCode = fileName.substring(fileName.lastIndexOf("_") + 1, fileName.lastIndexOf(".apk"));
                    if (Integer.valueOf(verCode) <= WaquApplication.getInstance().getVersionCode()) {
                        FileHelper.delete(f.getAbsolutePath());
                    }
                    // The scan stops at the first matching APK whether or not it was deleted, so
                    // any further matching files are left for a later check.
                    break;
                }
            }
        } catch (RuntimeException e) {
            LogUtil.e(e);
        }
    }

    /**
     * A null result from checkVersionSync is treated as no update offered; otherwise its
     * description, remoteVersionCode and mustUpdate fields drive the dialog.
     */
    @SuppressWarnings("deprecation")
    public static void checkUpdate(final Activity context, String updateStr, boolean fromSettings) {
        final PartnerVertion result = ServiceManager.getUpdateService().checkVersionSync(updateStr);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        if (fromSettings) {
            // Only user-started checks are recorded, with dto 1 when an update was offered and 0
            // when none was.
            Analytics.getInstance().event("esetting", "type:vercheck", "dto:" + (result == null ? 0 : 1));
        }
        if (result != null) {
            // Not cancelable, so the back key cannot dismiss it and only the two buttons close it,
            // which keeps the mustUpdate handling in both buttons reachable.
            dialog.setCancelable(false).setTitle("升级提示");
            LinearLayout fLayout = new LinearLayout(context);
            fLayout.setOrientation(LinearLayout.VERTICAL);
            // The description sits in a ScrollView so long release notes can scroll inside the
            // dialog; FILL_PARENT is the deprecated constant the method-level suppression covers.
            ScrollView sv = new ScrollView(context);
            android.view.ViewGroup.LayoutParams layoutParamSv = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            sv.setLayoutParams(layoutParamSv);
            TextView tv = new TextView(context);
            // Turns each two-character backslash-n sequence from the server text into a real line
            // break, so "fix\nnew" as sent arrives as two lines.
            tv.setText(result.description.replace("\\n", "\n"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Padding is in raw pixels, not density-independent units, while the text size is in
            // sp.
            tv.setPadding(20, 20, 20, 20);
            android.view.ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(layoutParams);
            sv.addView(tv);
            fLayout.addView(sv);
            dialog.setView(fLayout);
            dialog.setPositiveButton(R.string.app_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        // The expected download path is filesDir/<client
                        // tag>_<remoteVersionCode>.apk, the same naming that checkPreDownloadApk
                        // parses.
                        String localFilePath = context.getFilesDir().getAbsolutePath() + File.separator + Config.CLIENT_TAG + "_" + result.remoteVersionCode + ".apk";
                        File localFile = new File(localFilePath);
                        // A file already downloaded for this exact version is installed at once;
                        // otherwise preDownload gets the notification layout, view ids, icon and
                        // status strings, plus this activity's class.
                        if (localFile.exists()) {
                            // 直接安装升级
                            context.startActivity(ServiceManager.getUpdateService().getInstallIntent(localFilePath));
                        } else {
                            ServiceManager.getUpdateService().preDownload(context, R.layout.download_notification, R.id.down_pb, R.id.down_tv, R.id.down_img, R.drawable.app_icon, context.getString(R.string.update_failure), context.getString(R.string.update_success), context.getString(R.string.downloading), R.drawable.app_icon, context.getClass());
                        }
                        // For a forced update the activity finishes after the install or download
                        // has been started, and the cancel button does the same, so neither choice
                        // keeps the user on this screen.
                        if (result.mustUpdate) {
                            context.finish();
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }

            });
            dialog.setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        String localFilePath = context.getFilesDir().getAbsolutePath() + File.separator + Config.CLIENT_TAG + "_" + result.remoteVersionCode + ".apk";
                        File localFile = new File(localFilePath);
                        // On cancel a background update starts only when no file exists for the
                        // offered version and Wi-Fi is available; startUpdate gets null.
                        if (!localFile.exists() && NetworkUtil.isWifiAvailable()) {
                            ServiceManager.getUpdateService().startUpdate(null);
                        }
                        if (result.mustUpdate) {
                            context.finish();
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }

                }
            });
            // Showing is skipped when the activity is already finishing, so no dialog is attached
            // to a window that is being torn down.
            if (!context.isFinishing()) {
                dialog.create().show();
            }
        } else if (fromSettings) {
            CommonUtil.showToast(context, "当前已经是最新版本", Toast.LENGTH_LONG);
        }
    }

    /**
     * getDaoSession decides when the listener runs. Each gate reads sqLiteDatabase.getVersion()
     * and runs for any database below its threshold, so a database far behind runs every block in
     * the order written.
     */
    public static void upgradeDB() {
        // 默认更新创建
        Application.getInstance().getDaoSession(new DaoMaster.DatabaseOnUpgradeListener() {

            @Override
            public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

                // 第一个表的第一个版本，低于这个版本的都重新创建的表
                if (sqLiteDatabase.getVersion() < 449) {
                    DaoMaster.dropAllTables(sqLiteDatabase, true);
                    DaoMaster.createAllTables(sqLiteDatabase, true);
                }

                if (sqLiteDatabase.getVersion() < 455) {
                    // Each column is added as TEXT; for a table that already has the column, the
                    // ALTER throws and addTableColumn only logs it.
                    addTableColumn(sqLiteDatabase, "v_topic", "cf");
                    addTableColumn(sqLiteDatabase, "z_video", "zeromPl");
                    addTableColumn(sqLiteDatabase, "v_keep", "favtime");
                    addTableColumn(sqLiteDatabase, "v_his", "favtime");

                    addTableColumn(sqLiteDatabase, "playlist", "cid");
                    addTableColumn(sqLiteDatabase, "playlist", "wids");
                    addTableColumn(sqLiteDatabase, "playlist", "orderby");
                    addTableColumn(sqLiteDatabase, "playlist", "status");
                    addTableColumn(sqLiteDatabase, "playlist", "update_count");
                    addTableColumn(sqLiteDatabase, "playlist", "favtime");
                    addTableColumn(sqLiteDatabase, "playlist", "watchCount");
                    // Playlist rows are emptied after its columns are added, so no existing
                    // playlist row survives this step.
                    deleteAllData(sqLiteDatabase, "playlist");
                }

                if (sqLiteDatabase.getVersion() < 456) {
                    addTableColumn(sqLiteDatabase, "ldw", "rseq");
                    addTableColumn(sqLiteDatabase, "ldw", "referCid");
                }

                if (sqLiteDatabase.getVersion() < 501) {
                    addTableColumn(sqLiteDatabase, "playlist", "type");

                    addTableColumn(sqLiteDatabase, "v_keep", "seqEvent");
                    addTableColumn(sqLiteDatabase, "ad_table", "bannerUrl");
                    addTableColumn(sqLiteDatabase, "lad", "type");
                    // cf on v_topic is also added in the step below 455, so for a database that
                    // ran both, this second add fails and is logged with no schema change.
                    addTableColumn(sqLiteDatabase, "v_topic", "cf");

                    addTableColumn(sqLiteDatabase, "v_keep", "playlist");
                    addTableColumn(sqLiteDatabase, "z_video", "playlist");
                    addTableColumn(sqLiteDatabase, "z_video", "ctag");
                }

                if (sqLiteDatabase.getVersion() < 502) {
                    addTableColumn(sqLiteDatabase, "lad", "rseq");
                    addTableColumn(sqLiteDatabase, "lcw", "rseq");
                    addTableColumn(sqLiteDatabase, "lpw", "rseq");
                }

                if (sqLiteDatabase.getVersion() < 505) {
                    addTableColumn(sqLiteDatabase, "z_video", "zeromPl");
                    addTableColumn(sqLiteDatabase, "v_keep", "favtime");
                }

                if (sqLiteDatabase.getVersion() < 510) {
                    addTableColumn(sqLiteDatabase, "playlist", "ctag");
                }

                // Recreating the feedback table discards its rows; ol_video is dropped only if it
                // exists.
                if (sqLiteDatabase.getVersion() < 515) {
                    FeedbackDao.dropTable(sqLiteDatabase, true);
                    FeedbackDao.createTable(sqLiteDatabase, true);

                    dropTable(sqLiteDatabase, "ol_video");
                }

                if (sqLiteDatabase.getVersion() < 63040) {
                    // Removes the three stored root file path preferences.
                    PrefsUtil.deleteCommonKey("pre_root_file_path");
                    PrefsUtil.deleteCommonKey("internal_root_file_path");
                    PrefsUtil.deleteCommonKey("external_root_file_path");
                }

                // Stores the old version under flag_old_version_code before the remaining
                // migrations run in checkDbUpgrade.
                PrefsUtil.saveCommonIntPrefs("flag_old_version_code", oldVersion);
                checkDbUpgrade(sqLiteDatabase, oldVersion, newVersion);
            }

            // Any SQLException, such as a missing table, is logged and the migration goes on.
            private void deleteAllData(SQLiteDatabase sqLiteDatabase, String tbName) {
                try {
                    String sql = "DELETE FROM " + tbName;
                    sqLiteDatabase.execSQL(sql);
                } catch (SQLException e) {
                    LogUtil.e(e);
                }
            }

        });
    }

    /**
     * 当表存在的时候增加表字段
     *
     * @param sqLiteDatabase
     * @param tbName
     * @param fieldName
     */
    private static void addTableColumn(SQLiteDatabase sqLiteDatabase, String tbName, String fieldName) {
        // Table and column names are concatenated straight into the SQL, so only fixed literals
        // are passed. Any exception, such as a missing table or an existing column, is logged and
        // swallowed, which lets a step repeat without stopping the upgrade.
        try {
            String sql = "ALTER TABLE " + tbName + " ADD " + fieldName + " TEXT";
            sqLiteDatabase.execSQL(sql);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 删除表
     *
     * @param db
     * @param tbName
     */
    public static void dropTable(SQLiteDatabase db, String tbName) {
        try {
            // IF EXISTS makes dropping an absent table a no-op, so repeated drops of the same
            // table in different steps do nothing.
            String sql = "DROP TABLE IF EXISTS " + tbName;
            db.execSQL(sql);
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }

    /**
     * 处理db表的升级
     *
     * @param sqLiteDatabase
     * @param oldVersion
     * @param newVersion
     */
    public static void checkDbUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Continues the version-gated chain from the upgrade listener. For example, a database at
        // 63100 skips every block up to the 63100 gate and runs those from 63110 on.
        if (sqLiteDatabase.getVersion() < 520) {
            addTableColumn(sqLiteDatabase, "z_video", "downloadUrlStr");
            addTableColumn(sqLiteDatabase, "v_his", "downloadUrlStr");
            addTableColumn(sqLiteDatabase, "v_keep", "downloadUrlStr");
        }

        if (sqLiteDatabase.getVersion() < 601) {
            dropTable(sqLiteDatabase, "v_fav");
            dropTable(sqLiteDatabase, "d_splitter");
        }
        if (sqLiteDatabase.getVersion() < 605) {
            // The true flag asks the DAO to create the user table only if it is not already there.
            UserInfoDao.createTable(sqLiteDatabase, true);
        }
        if (sqLiteDatabase.getVersion() < 610) {
            // Resets the download resolution preference to "normal" for any database older than
            // this threshold.
            PrefsUtil.saveCommonStringPrefs("flag_download_resolu", "normal");
        }
        if (sqLiteDatabase.getVersion() < 620) {
            // Recreating the scan and zero video tables discards their rows before the history,
            // keep and playlist columns are added.
            ScanVideoDao.dropTable(sqLiteDatabase, true);
            ScanVideoDao.createTable(sqLiteDatabase, true);

            ZeromVideoDao.dropTable(sqLiteDatabase, true);
            ZeromVideoDao.createTable(sqLiteDatabase, true);

            addTableColumn(sqLiteDatabase, "v_his", "saved");
            addTableColumn(sqLiteDatabase, "v_keep", "saved");

            addTableColumn(sqLiteDatabase, "v_his", "albumId");
            addTableColumn(sqLiteDatabase, "v_keep", "albumId");
            addTableColumn(sqLiteDatabase, "playlist", "liked");

            // Deletes the listed flags so any code that reads them falls back to its defaults.
            PrefsUtil.deleteCommonKey("flag_is_from_upgrade");
            PrefsUtil.deleteCommonKey("flag_need_check_db_data");
            PrefsUtil.deleteCommonKey("flag_save_with_file");
            PrefsUtil.deleteCommonKey("flag_guide");
            PrefsUtil.deleteCommonKey("flag_save_file_type");
        }

        if (sqLiteDatabase.getVersion() < 621) {
            PrefsUtil.deleteCommonKey("default_uid");
            PrefsUtil.deleteCommonKey("flag_need_check_sid");
            PrefsUtil.deleteCommonKey("flag_check_sid_day");
        }
        if (sqLiteDatabase.getVersion() < 63000) {
            PrefsUtil.deleteCommonKey("has_album_liked");
            PrefsUtil.deleteCommonKey("playlist_tip_showed");
            PrefsUtil.deleteCommonKey("flag_fetch_feedback_info_has_new");
        }
        if (sqLiteDatabase.getVersion() < 63015) {
            addTableColumn(sqLiteDatabase, "z_video", "commentCount");
            addTableColumn(sqLiteDatabase, "v_his", "commentCount");
            addTableColumn(sqLiteDatabase, "v_keep", "commentCount");
            addTableColumn(sqLiteDatabase, "s_video", "commentCount");
        }
        if (sqLiteDatabase.getVersion() < 63020) {
            dropTable(sqLiteDatabase, "labw");
            PrefsUtil.deleteCommonKey("sync_parser_etag");
            PrefsUtil.deleteCommonKey("sync_parser_lm");
            PrefsUtil.deleteCommonKey("sync_parser_sd");
        }
        if (sqLiteDatabase.getVersion() < 63040) {
            // Marks the video merge as not done and asks for old data deletion; other code reads
            // these two flags.
            PrefsUtil.saveCommonBooleanPrefs("flag_merge_video_success", false);
            PrefsUtil.saveCommonBooleanPrefs("flag_need_delete_all_old_data", true);
            PrefsUtil.deleteCommonKey("flag_need_clear_zero");
        }
        if (sqLiteDatabase.getVersion() < 63050) {
            addTableColumn(sqLiteDatabase, "user", "pgc_act");
            addTableColumn(sqLiteDatabase, "user", "pgc_modify");
            addTableColumn(sqLiteDatabase, "user", "pgc_cid");
            addTableColumn(sqLiteDatabase, "user", "pgc_status");

            PrefsUtil.deleteCommonKey("play_show_recomm_pl");
            // Runs only when the count key exists: a stored 0 is reset to 5, and any other value,
            // such as 3, leaves the count as is and sets ZERO_DOWNLOAD_STATUS to true.
            if (PrefsUtil.containsCommonKey("flag_zero_video_count")) {
                int currentCount = PrefsUtil.getCommonIntPrefs("flag_zero_video_count", 5);
                if (currentCount == 0) {
                    PrefsUtil.saveCommonIntPrefs("flag_zero_video_count", 5);
                } else {
                    PrefsUtil.saveCommonBooleanPrefs(ZeromLoadQueueService.ZERO_DOWNLOAD_STATUS, true);
                }
            }
        }
        if (sqLiteDatabase.getVersion() < 63055) {
            PrefsUtil.deleteCommonKey("init_sync_playlist");
        }
        if (sqLiteDatabase.getVersion() < 63065) {
            PrefsUtil.deleteCommonKey("local_dns_ip");
            PrefsUtil.deleteCommonKey("flag_has_show_in_zero");
        }
        if (sqLiteDatabase.getVersion() < 63066) {
            // The category table is dropped by name and rebuilt through CategoryDao, so its rows
            // are lost.
            dropTable(sqLiteDatabase, "category");
            CategoryDao.createTable(sqLiteDatabase, true);
        }
        if (sqLiteDatabase.getVersion() < 63070) {
            dropTable(sqLiteDatabase, "album");
            // labw is also dropped at the 63020 step; IF EXISTS makes this second drop harmless.
            dropTable(sqLiteDatabase, "labw");
            addTableColumn(sqLiteDatabase, "user", "tlsSig");
            addTableColumn(sqLiteDatabase, "user", "fansCount");
            addTableColumn(sqLiteDatabase, "user", "focusCount");
            PrefsUtil.deleteCommonKey("flag_has_show_in_user_center");
        }
        if (sqLiteDatabase.getVersion() < 63090) {
            PrefsUtil.deleteCommonKey("play_i_t");
        }
        if (sqLiteDatabase.getVersion() < 63100) {
            PrefsUtil.deleteCommonKey("app_debug_mode");
        }
        if (sqLiteDatabase.getVersion() < 63110) {
            dropTable(sqLiteDatabase, "message");
            PrefsUtil.deleteCommonKey("flag_first_enter_keep_video");
            PrefsUtil.deleteCommonKey("flag_has_show_in_topic");
            PrefsUtil.deleteCommonKey("sp_sixroom_live_url");
        }
        if (sqLiteDatabase.getVersion() < 63125) {
            // Like every added column, level is stored as TEXT.
            addTableColumn(sqLiteDatabase, "user", "level");
        }
        if (sqLiteDatabase.getVersion() < 63130) {
            PrefsUtil.deleteCommonKey("flag_has_show_broker_tip_up");
        }
        if (sqLiteDatabase.getVersion() < 63170) {
            addTableColumn(sqLiteDatabase, "v_topic", "ctag");
            addTableColumn(sqLiteDatabase, "lpw", "otherinfo");
        }

        if (sqLiteDatabase.getVersion() < 63230) {
            addTableColumn(sqLiteDatabase, "user", "starLevel");
            addTableColumn(sqLiteDatabase, "user", "bindMobile");
        }

        if (sqLiteDatabase.getVersion() < 65000) {
            PrefsUtil.deleteCommonKey("flag_has_show_in_playlist");
            PrefsUtil.deleteCommonKey("flag_need_show_activity");
            PrefsUtil.deleteCommonKey("flag_show_activity_url");
            dropTable(sqLiteDatabase, "channels");
        }

        if (sqLiteDatabase.getVersion() < 65005) {
            SnapDao.dropTable(sqLiteDatabase, true);
            SnapDao.createTable(sqLiteDatabase, true);
        }

        if (sqLiteDatabase.getVersion() < 65030) {
            PrefsUtil.deleteCommonKey("push_bind_umeng_cid_value");
        }

        if (sqLiteDatabase.getVersion() < 66005) {
            PrefsUtil.deleteCommonKey("type_waqu_unread_count");
            PrefsUtil.deleteCommonKey("type_group_unread_count");
            PrefsUtil.saveCommonBooleanPrefs("sp_clear_im_msg", true);
        }

        if (sqLiteDatabase.getVersion() < 66020) {
            PrefsUtil.deleteCommonKey("sp_show_snap_download");
            PrefsUtil.deleteCommonKey("sp_show_snap_share");
            PrefsUtil.deleteCommonKey("sp_show_snap_comment");
            PrefsUtil.deleteCommonKey("sp_show_snap_praise");
            PrefsUtil.deleteCommonKey("hot_search_tags");
            PrefsUtil.saveCommonBooleanPrefs("flag_switch_mobile_down_load", false);
            // Adds stationUrl to snap, which was itself recreated at the 65005 step for older
            // databases.
            addTableColumn(sqLiteDatabase, "snap", "stationUrl");
        }

        // Runs on every call regardless of version, so each upgrade empties all event log tables.
        reCreateLogTable(sqLiteDatabase);
    }

    /**
     * Drops the eleven event and log tables, then creates the same eleven. The true flags mean
     * drop-if-exists and create-if-not-exists, and with no try block any failure here reaches the
     * caller.
     */
    private static void reCreateLogTable(SQLiteDatabase sqLiteDatabase) {
        LdwEventDao.dropTable(sqLiteDatabase, true);
        LpwEventDao.dropTable(sqLiteDatabase, true);
        LadEventDao.dropTable(sqLiteDatabase, true);
        LcwEventDao.dropTable(sqLiteDatabase, true);
        LPlwEventDao.dropTable(sqLiteDatabase, true);
        LBanEventDao.dropTable(sqLiteDatabase, true);
        LpLiveEventDao.dropTable(sqLiteDatabase, true);
        EventDao.dropTable(sqLiteDatabase, true);
        LddEventDao.dropTable(sqLiteDatabase, true);
        PushSimpleMessageDao.dropTable(sqLiteDatabase, true);
        LarticleEventDao.dropTable(sqLiteDatabase, true);

        LdwEventDao.createTable(sqLiteDatabase, true);
        LpwEventDao.createTable(sqLiteDatabase, true);
        LadEventDao.createTable(sqLiteDatabase, true);
        LcwEventDao.createTable(sqLiteDatabase, true);
        LPlwEventDao.createTable(sqLiteDatabase, true);
        LBanEventDao.createTable(sqLiteDatabase, true);
        LpLiveEventDao.createTable(sqLiteDatabase, true);
        EventDao.createTable(sqLiteDatabase, true);
        LddEventDao.createTable(sqLiteDatabase, true);
        PushSimpleMessageDao.createTable(sqLiteDatabase, true);
        LarticleEventDao.createTable(sqLiteDatabase, true);
    }

}
