/*
 * Sets up the app process at launch and then acts as a shared hub reached through getInstance.
 * onCreate records the singleton, creates the activity stack, turns on crash capture and starts
 * Getui push in every process, while profile and database migration run only in the main process.
 * Later, callers push and pop activities on the shared stack, fetch the lazily built live-video
 * control, register the main tab screen for its message handler, and call initOfflineSetting and
 * registerPush to enable offline chat notifications and vendor push channels.
 */
package com.belvilor.android.vertical_streetdance;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;

import com.igexin.sdk.PushManager;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushListener;
import com.tencent.TIMOfflinePushNotification;
import com.tencent.TIMOfflinePushSettings;
import com.tencent.qalsdk.sdk.MsfSdkUtils;
import com.tencent.qalsdk.util.QLog;
import com.umeng.analytics.MobclickAgent;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.im.helper.PushUtil;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.control.QavsdkControl;
import com.belvilor.android.vertical_streetdance.push.WqIntentService;
import com.belvilor.android.vertical_streetdance.push.WqPushService;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;
import com.belvilor.android.vertical_streetdance.utils.CheckProfileDbDataUtil;
import com.belvilor.android.vertical_streetdance.utils.NotificationHelper;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;
import com.belvilor.android.vertical_streetdance.utils.UpdateUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.Stack;

public class WaquApplication extends Application {
    /**
     * Assigned once in onCreate and not replaced afterwards, so getInstance returns null until the
     * application object has been created.
     */
    private static WaquApplication singleton;
    public String forAnalyticsPsRefer;
    private QavsdkControl mQavsdkControl = null;
    /**
     * Tracks open activities in push order, with index 0 the oldest and the top the most recent;
     * it is created in onCreate, so stackSize, pushActivity and popActivity depend on onCreate
     * having run.
     */
    private Stack<Activity> mActivityStack;
    private MainTabActivity mMainActivity;
    /**
     * -1 marks the version code as not yet read; see getVersionCode.
     */
    private int mVersionCode = -1;
    private String mVersionName = "";

    public static WaquApplication getInstance() {
        return singleton;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can load during the
        // rest of startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        QLog.setOutputLogLevel(5);


        // Only the first instance is kept.
        if (singleton == null) {
            singleton = this;
        }
        if (mActivityStack == null) {
            mActivityStack = new Stack<>();
        }

        MobclickAgent.setCatchUncaughtExceptions(true);

        //push init
        initGetuiPush();


        // Startup can run in several processes; push init above runs in each one, but profile
        // sniffing and the database upgrade run only in the main process.
        if (ShortcutsUtil.isMainProcess(this)) {

            LogUtil.d("-----> waqu main process");

            sniffProfile();
            UpdateUtil.upgradeDB();
        }
    }

    private void initGetuiPush() {
        PushManager.getInstance().initialize(this.getApplicationContext(), WqPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), WqIntentService.class);
    }

    /**
     * 老用户升级以profile 命名 db
     */
    private void sniffProfile() {
        // First launch (app_inited not yet true) only records the default profile; later launches
        // check which database files exist and rename them before the store name is saved.
        if (!PrefsUtil.getCommonBooleanPrefs("app_inited", false)) {
            PrefsUtil.saveProfile("general_and");
        } else {

            LogUtil.d("-----> 老用户，检测老用户数据");

            // The parent of a database path is the app's database directory, which is where both
            // legacy file names are looked for.
            File dbRootPath = Application.getInstance().getDatabasePath("general_video.db").getParentFile();

            File adultDbFile = new File(dbRootPath, "general_video.db");
            File childDbFile = new File(dbRootPath, "general_child.db");

            // If neither legacy file is present, only the sid-based database is renamed; if either
            // one exists, the general databases are renamed instead.
            if (!adultDbFile.exists() && !childDbFile.exists()) {
                LogUtil.d("-----> 新用户的再次启动app，db name = " + PrefsUtil.getStoreName());

                CheckProfileDbDataUtil.renameSidDb2NewDb();

            } else {
                LogUtil.d("-----> 3.0之前老用户升级");
                CheckProfileDbDataUtil.renameGeneralDb2NewDb();
            }
            //老用户的无设置性别的 填充默认值
            if ((StringUtil.isNull(PrefsUtil.getProfile()))) {
                PrefsUtil.saveProfile("general_and");
            }
        }

        // Runs after both branches, so the name Session reports is saved as the store name on
        // every main-process launch.
        String dbName = Session.getInstance().getNewDbName();

        LogUtil.d("-----> db 存到sp中, db name = " + dbName);

        PrefsUtil.saveStoreName(dbName);
    }


    @Override
    public int getVersionCode() {
        // Caches the superclass value on the first call; if that value is itself -1, it is fetched
        // again on every call.
        if (mVersionCode == -1) {
            mVersionCode = super.getVersionCode();
        }
        return mVersionCode;
    }

    @Override
    public String getVersionName() {
        // Refetched while StringUtil.isNull reports the cached name as unset, as on the first call
        // with the initial empty string.
        if (StringUtil.isNull(mVersionName)) {
            mVersionName = super.getVersionName();
        }
        return mVersionName;
    }

    public void initOfflineSetting() {
        // 是否支持离线消息设置
        TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
        // Offline push is enabled in every process, but the notification listener below is
        // attached only in the main process.
        settings.setEnabled(true);
        TIMManager.getInstance().configOfflinePushSettings(settings);

        // Any exception while checking the process or attaching the listener is logged and
        // swallowed, which leaves offline push enabled with no local handler.
        try {

            boolean isMain = MsfSdkUtils.isMainProcess(this);
            if (isMain) {

                TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
                    @Override
                    public void handleNotification(TIMOfflinePushNotification info) {
                        // Drops the message when no user is logged in, or when the sender or
                        // content is empty, so no blank notification is posted.
                        if (!Session.getInstance().isLogined()) {
                            return;
                        }

                        String uid = info.getConversationId();
                        String senderStr = info.getSenderNickName();
                        String contentStr = info.getContent();

                        if (StringUtil.isNull(senderStr) || StringUtil.isNull(contentStr)) {
                            return;
                        }

                        NotificationManager mNotificationManager = (NotificationManager) WaquApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(WaquApplication.getInstance());
                        mBuilder.setContentTitle(senderStr)
                                .setContentText(contentStr)
                                .setTicker(senderStr + ":" + contentStr)
                                .setWhen(System.currentTimeMillis())
                                .setSmallIcon(R.drawable.app_icon);
                        Notification notify = mBuilder.build();

                        // The tap intent is set on the built notification and opens the chat for
                        // the conversation id; auto-cancel removes the notification once it is
                        // tapped.
                        notify.contentIntent = NotificationHelper.getChatPendingIntent(uid, senderStr, "", "ac_chat_content", "");
                        notify.flags |= Notification.FLAG_AUTO_CANCEL;

                        // With the fixed id 1, each new offline message replaces the previous
                        // notification instead of stacking beside it.
                        mNotificationManager.notify(1, notify);

                        LogUtil.d("notification -----> offline im push , senderStr = " + senderStr + ", contentStr = " + contentStr);
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void registerPush() {

        PushUtil.getInstance();

        //判断机型
        String deviceMan = android.os.Build.MANUFACTURER;

        // Manufacturer names are matched exactly, case included, and other makers get no vendor
        // channel here; Xiaomi registers only from the main process, while the Huawei token
        // request runs from whichever process calls this.
        if (deviceMan.equals("Xiaomi")) {
            if (ShortcutsUtil.isMainProcess(this)) {
                //注册Xiaomi push
                MiPushClient.registerPush(getInstance(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            }
        } else if (deviceMan.equals("HUAWEI")) {
            com.huawei.android.pushagent.PushManager.requestToken(getInstance());
        }
    }

    /**
     * Synchronized so that concurrent first calls build one shared control; later calls return
     * that same object.
     */
    public synchronized QavsdkControl getQavsdkControl() {
        if (mQavsdkControl == null)
            mQavsdkControl = new QavsdkControl(this);
        return mQavsdkControl;
    }

    public MainTabActivity.MyHandler getMainMessageHandler() {
        // Null until setMainActivity registers a screen, or after it has been set back to null.
        return mMainActivity != null ? mMainActivity.getMainMessageHandler() : null;
    }

    public void setMainActivity(MainTabActivity activity) {
        mMainActivity = activity;
    }

    public MainTabActivity getMainActivity() {
        return mMainActivity;
    }

    public int stackSize() {
        return mActivityStack.size();
    }

    public boolean isActivityEmpty() {
        // Also reports empty when the stack has not been created yet.
        return mActivityStack == null || mActivityStack.isEmpty();
    }

    public Activity pushActivity(Activity activity) {
        return mActivityStack.push(activity);
    }

    public boolean popActivity(Activity activity) {
        // Removes the given activity wherever it sits, not only from the top, and returns false if
        // it was not tracked.
        return mActivityStack.remove(activity);
    }

    public Stack<Activity> getActivityStack() {
        // Returns the live stack itself, so any change made through it changes what this class
        // tracks.
        return mActivityStack;
    }

    public Activity getTopActivity() {
        // The top is the most recently pushed activity still tracked; null when there is none.
        return mActivityStack != null && !mActivityStack.empty() ? mActivityStack.peek() : null;
    }

    public Activity getBottomActivity() {
        // Index 0 is the earliest pushed activity still tracked.
        return mActivityStack != null && !mActivityStack.empty() ? mActivityStack.get(0) : null;
    }

    public boolean hasLivePage() {
        if (mActivityStack != null) {
            // Walks down from the top and stops at the first AvLiveActivity found.
            for (int i = mActivityStack.size() - 1; i > 0; i--) {
                Activity activity = mActivityStack.get(i);
                if (activity instanceof AvLiveActivity) {
                    return true;
                }
            }
        }
        return false;
    }

    public void finish() {
        // Finishes every tracked activity, then clears the stack so later top or bottom lookups
        // return null.
        if (mActivityStack != null && !mActivityStack.empty()) {
            for (Activity activity : mActivityStack) {
                activity.finish();
            }
            mActivityStack.clear();
        }
    }

}
