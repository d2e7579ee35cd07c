/*
 * Stands in for the phone around the app under Robolectric. The constructor resets the app's
 * statics, starts the local API server and fakes the device's network, storage card and media
 * store. launch or start then builds activities, and settle drives the main looper. settle is
 * where every action ends: it idles the looper in 100 ms steps, copies new toasts, opens
 * activities the app starts, answers picture picks and camera requests, finishes activities that
 * finished, fires due alarms and runs started services. It returns after 1.5 s with nothing
 * opened, answered or finished, or when its time runs out. The controllers list is the back stack
 * in start order, and shown() is its newest activity that is not finishing. Tests click, tap,
 * press Back and read the screen through a text dump.
 */
package com.belvilor.android.vertical_streetdance.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.ui.LaunchActivity;
import com.belvilor.android.vertical_streetdance.utils.LaunchLandUtil;
import com.belvilor.apiserver.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The host's part of the start, as Android's launcher and am start do it: the API server
 * replacement on a loopback port with the app's URL settings pointed at it, then the activity
 * named, each activity that it starts in turn, and the main looper run until the screen settles.
 */
public final class AppHost {

    public final ApiServer server;
    public final Application app;
    /**
     * Simple class names of every activity built, in order, including any that finished inside
     * onCreate.
     */
    public final List<String> started = new ArrayList<>();
    /**
     * Text of every toast shown, copied over in order by settle.
     */
    public final List<String> toasts = new ArrayList<>();
    /**
     * Every activity built, oldest first; finished ones are destroyed but never removed, so
     * shown() skips the finishing ones and tasks() still takes the first one as the task's base.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /** The activity that started each one for a result, and the intent it started it with. */
    private final Map<Activity, Object[]> callers = new HashMap<>();
    /**
     * Running services keyed by class name, one controller per class.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** When each alarm falls due, on the main looper's clock (SystemClock.elapsedRealtime). */
    private final Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmsDue = new HashMap<>();

    public AppHost() {
        app = RuntimeEnvironment.getApplication();
        // One process holds one application; a test before this one in the same JVM had another.
        ReflectionHelpers.setStaticField(WaquApplication.class, "singleton", app);
        Session.getInstance().logout(); // nor a user in memory: a new process reads its user from this run's store
        LaunchLandUtil.clearLaunchLandPage(); // nor the landing page that the last start chose
        // The server runs before the app's settings are pointed at it, and WaquAPI is reset only
        // after that.
        server = ApiServer.start();
        server.pointAppAt(app);
        WaquAPI.getInstance().reset();
        // Robolectric's MediaPlayer plays only what it is told of: every video lasts 10 s and, as a real player
        // reports once it has opened the stream (a fifth of a second, after the screen is laid out), is a portrait
        // phone video of 540x960.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 200));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 540);
            ReflectionHelpers.setField(shadow, "videoHeight", 960);
        });
        // Windows in touch mode, as after the user's tap on the launcher icon: a main tab's content then takes the focus,
        // so that the phone's keys reach the tab's activity.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // What a phone gives every app: Wi-Fi as the active network (Robolectric's has no type name), a storage
        // card that StorageManager lists and Environment reports mounted, its DCIM the public one, and a media store with
        // the camera's picture and videos on that card.
        // The phone was on Wi-Fi before the app started: its connectivity intent is kept (sticky), no receiver hears a change.
        Map<String, Intent> sticky = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "stickyIntents");
        sticky.put(ConnectivityManager.CONNECTIVITY_ACTION, connect(ConnectivityManager.TYPE_WIFI, "WIFI"));
        // The card directory is created first because the storage volume, the public directory and
        // the media store's files all sit under it.
        File card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(new StorageVolumeBuilder(
                "sd", card, "SD", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(card.toPath());
        // The provider is set up last, once the card exists, because its onCreate writes the
        // camera files onto it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * The phone switches to a network of that type and type name and tells the apps, as a phone does: CONNECTIVITY_ACTION,
     * sticky, so that a receiver registered later hears it at once too.
     */
    public void network(int type, String typeName) {
        app.sendStickyBroadcast(connect(type, typeName));
    }

    /** Makes that network the active one, as the phone reports it, and gives the intent that tells of it. */
    private Intent connect(int type, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is written straight into the info's field, for example WIFI from the
        // constructor.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        // The active network is set before the intent is returned, so a receiver that reads
        // ConnectivityManager sees the same network as the intent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, type);
    }

    /** Starts the app as its launcher icon does (LaunchActivity, ACTION_MAIN), then follows it until the screen settles. */
    public Activity launch(long millis) {
        return start(new Intent(Intent.ACTION_MAIN).setClassName(app, LaunchActivity.class.getName()), millis);
    }

    /** Opens the activity as am start does, then follows what it starts until the screen settles. */
    public Activity start(Intent intent, long millis) {
        // Request code -1 marks a plain start, so no activity is recorded to receive a result.
        open(intent, -1);
        settle(millis);
        return top();
    }

    /** The activity below pauses, the new one comes up, then the one below stops, as on a device. */
    private void open(Intent intent, int requestCode) {
        // Taken before the new controller is added, so this is the activity that was on top.
        ActivityController<? extends Activity> below = shown();
        if (below != null) below.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent), intent).create();
        started.add(c.get().getClass().getSimpleName());
        controllers.add(c);
        if (c.get().isFinishing()) { // finished in its onCreate: it goes at once, and the one below comes back
            // A result goes back at once only when the start asked for one (request code 0 or
            // more), since this activity never comes up.
            if (below != null && requestCode >= 0) {
                shadowOf(below.get()).receiveResult(intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
            }
            c.destroy();
            if (below != null) below.resume();
            return;
        }
        // The rest of the launch sequence; visible attaches the window so the views lay out.
        c.start().postCreate(null).resume().visible();
        if (below != null) {
            // The one below stops only after the new one is visible, the order a device uses.
            below.stop();
            // The caller and its intent are kept under the new activity, so finish can deliver the
            // result later.
            if (requestCode >= 0) callers.put(c.get(), new Object[] {below.get(), intent});
        }
        // Refreshed after every open, so ActivityManager reports the new top.
        tasks();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Needs an explicit component; settle passes only intents whose component is in the
            // app's own package.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private ActivityController<? extends Activity> shown() {
        // Searches from the newest down; returns null when every activity is finishing, and top()
        // then falls back to the newest one.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isFinishing()) return controllers.get(i);
        }
        return null;
    }

    /** The app's one task, with the shown activity on top, as ActivityManager reports it. */
    private void tasks() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top().getComponentName();
        task.baseActivity = controllers.get(0).get().getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** A finished activity goes, its result reaches the one that asked for it, and the one below comes back. */
    private void finish(ActivityController<? extends Activity> c) {
        // c counts as shown when it is shown(), when nothing is shown, or when it sits above the
        // shown one. For example, with [A, B, C] and C finishing, shown() is B and C's index 2 is
        // greater than 1, so B will restart. If B were finishing instead, C stays shown and
        // nothing restarts.
        boolean wasShown = c == shown() || shown() == null || controllers.indexOf(c) > controllers.indexOf(shown());
        c.pause();
        // Removed so a result is delivered only once; null when c was not started for a result.
        Object[] caller = callers.remove(c.get());
        if (caller != null) {
            shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1],
                    shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        }
        ActivityController<? extends Activity> below = shown();
        // restart then resume brings the stopped activity back through onRestart, onStart and
        // onResume.
        if (wasShown && below != null) below.restart().resume();
        // The finished activity stops and is destroyed only after the one below has resumed, as on
        // a device.
        c.stop().destroy();
        // The task is refreshed only while some activity is still shown.
        if (!controllers.isEmpty() && shown() != null) tasks();
    }

    /** Runs a started service as Android does: one instance a class, until it is stopped. */
    @SuppressWarnings("unchecked")
    private void runServices() {
        // Takes every start the app has asked for since the last pass; implicit intents with no
        // component are skipped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) continue;
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> s = services.get(name);
            if (s != null && shadowOf(s.get()).isStoppedBySelf()) { // stopSelf came first: a new instance takes this start
                services.remove(name).destroy();
                s = null;
            }
            try {
                // Only a class the JVM can load is built; for any other, this start is dropped.
                if (s == null) services.put(name, s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
            } catch (ClassNotFoundException e) {
                continue;
            }
            reportServices(); // running from its onCreate, before its start command runs the looper
            s.withIntent(intent).startCommand(0, services.size());
        }
        // Stops are handled after all starts in the same pass, so a start followed by a stop
        // leaves that service destroyed.
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> s = services.remove(intent.getComponent().getClassName());
            if (s != null) s.destroy();
        }
        // Iterates over a copy because entries are removed from services inside the loop.
        for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) services.remove(e.getKey()).destroy();
        }
        // Reported again so ActivityManager's running services match the map after the stops.
        reportServices();
    }

    private void reportServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** Runs the main looper, and the activities started meanwhile, until nothing changes or the time passes. */
    public void settle(long millis) {
        // There are two limits: the whole call ends after millis, and it ends early after 1500 ms
        // of wall time with nothing opened, answered or finished. For example, settle(3000) with
        // no change returns after about 1.5 s.
        long end = System.currentTimeMillis() + millis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
            // Each step moves the looper's clock forward 100 ms and runs whatever falls due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            List<Toast> shownToasts = shadowOf(app).getShownToasts();
            // Only toasts past the count already copied are added, so each one is recorded once.
            for (int i = toasts.size(); i < shownToasts.size(); i++) toasts.add(ReflectionHelpers.getField(shadowOf(shownToasts.get(i)), "text"));
            ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
            if (next != null) {
                // The plain started-activity queue is popped too, keeping the two queues in step.
                shadowOf(app).getNextStartedActivity();
                // Only the app's own activities are opened; a picture pick or a camera capture is
                // answered in place, and any other outside intent is dropped without resetting the
                // quiet time.
                if (next.intent.getComponent() != null
                        && next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    open(next.intent, next.requestCode);
                    quietSince = System.currentTimeMillis();
                } else if (picksPicture(next.intent) || MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) {
                    answer(next.intent);
                    quietSince = System.currentTimeMillis();
                }
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
                // After finish the activity is destroyed, so later passes skip it and each one is
                // finished only once.
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    finish(c);
                    quietSince = System.currentTimeMillis();
                }
            }
            alarms();
            runServices();
            try {
                // The 50 ms sleep is real time, so replies from network threads can post to the
                // looper between steps; an interrupt ends settle at once.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Fires each alarm whose time has passed, as the phone's alarm manager does: its PendingIntent goes to the service,
     * receiver or activity it names, and a repeating one is set again. Time passes on the main looper's clock; an RTC
     * alarm's wait is its time less the wall clock that the app read (this machine's) when the host first saw it.
     */
    private void alarms() {
        ShadowAlarmManager manager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : manager.getScheduledAlarms()) {
            // RTC alarms are measured against the wall clock, all others against elapsed realtime.
            long now = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
            // The due time is fixed the first time an alarm is seen: the looper clock plus the
            // remaining wait. For example, an elapsed alarm for 5000 seen at 2000 waits 3000 and
            // falls due at 5000. An RTC alarm set 60000 ms past the wall clock falls due 60000 ms
            // of looper time later.
            if (alarmsDue.computeIfAbsent(alarm, a -> SystemClock.elapsedRealtime() + a.triggerAtTime - now) <= SystemClock.elapsedRealtime()) {
                // The entry is dropped before firing, so an alarm seen again later gets a new due
                // time.
                alarmsDue.remove(alarm);
                manager.fireAlarm(alarm);
            }
        }
    }

    /** A pick of a picture, by the gallery's picture list or by type, as a gallery app takes it. */
    private static boolean picksPicture(Intent intent) {
        // With no type the data URI is tested as text; String.valueOf gives "null" when there is
        // no data, which matches neither prefix.
        String what = intent.getType() != null ? intent.getType() : String.valueOf(intent.getData());
        return (Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction()))
                && (what.startsWith("image/") || what.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    /**
     * The gallery or the camera comes over the shown activity, and the activity gets back the gallery's picture that the
     * user picks, or the photo taken: the camera's picture, written where the request's EXTRA_OUTPUT says, and no data.
     */
    private void answer(Intent request) {
        ActivityController<? extends Activity> c = shown();
        // Pause, stop and restart stand in for the picker covering the activity; resume comes
        // after the result, so onActivityResult runs before onResume.
        c.pause().stop().restart();
        // A pick returns the content URI of image 1, the camera picture added first to the media
        // store; a capture returns no data intent.
        Intent result = picksPicture(request) ? new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)) : null;
        if (result == null) {
            // A capture's photo is the camera picture copied to the URI in the request's
            // EXTRA_OUTPUT.
            try (OutputStream out = app.getContentResolver().openOutputStream(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                Files.copy(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg").toPath(), out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        shadowOf(c.get()).receiveResult(request, Activity.RESULT_OK, result);
        c.resume();
    }

    public Activity top() {
        ActivityController<? extends Activity> c = shown();
        // Falls back to the newest activity when all are finishing, and throws when none was ever
        // opened.
        return c != null ? c.get() : controllers.get(controllers.size() - 1).get();
    }

    /** The shown view with that id name in the top activity, or null. */
    public View view(String idName) {
        Activity a = top();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = byId(a.getWindow().getDecorView(), id);
        // The current child of an ActivityGroup has its own window, so that tree is searched when
        // the group's own tree has no match.
        if (v == null && a instanceof ActivityGroup) v = byId(((ActivityGroup) a).getCurrentActivity().getWindow().getDecorView(), id);
        return v;
    }

    private static View byId(View v, int id) {
        // A view that is not visible is skipped along with its whole subtree, so only shown views
        // are found.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = byId(((ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    /** Clicks the shown view with that id name in the top activity. */
    public void click(String idName, long millis) {
        View v = view(idName);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " in " + top().getClass().getSimpleName());
        v.performClick();
        settle(millis);
    }

    /**
     * The phone's Back key: its press and release go to the top window, a dialog shown over the top activity (or over
     * its tab's: the activity that is the dialog's context) or else the activity's, through its decor view as on a
     * device; then the screen settles.
     */
    public void back(long millis) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is used only while it is showing; its context is unwrapped through
        // base contexts until an Activity is reached.
        Context owner = dialog != null && dialog.isShowing() ? dialog.getContext() : null;
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        // The dialog takes the key when it belongs to the top activity or to a child of it, such
        // as a tab's activity; otherwise the top activity's decor view does.
        View window = owner == top() || owner instanceof Activity && ((Activity) owner).getParent() == top()
                ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both press and release are sent, because an activity acts on Back when the key is
        // released.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(millis);
    }

    /** Taps a view: its list item when it is in a list and has no click of its own, else the view. */
    public void tap(View v, long millis) {
        if (v == null) throw new AssertionError("nothing to tap in " + screen(top()));
        View item = v;
        // Walks up from v until a view with its own click listener. For example, a TextView in a
        // list row with no listener reaches the list and becomes an item click at that row's
        // position.
        for (ViewParent p = v.getParent(); !item.hasOnClickListeners() && p instanceof View; item = (View) p, p = p.getParent()) {
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                // item is the list's direct child here, since p is its parent, which is what
                // getPositionForView expects.
                int pos = list.getPositionForView(item);
                list.performItemClick(item, pos, list.getItemIdAtPosition(pos));
                settle(millis);
                return;
            }
        }
        item.performClick();
        settle(millis);
    }

    /** Taps the shown text (with that id name, unless null) in the top activity. */
    public void tap(String idName, String text, long millis) {
        for (View v : shown(top().getWindow().getDecorView(), text)) {
            // Views with no id are excluded before the resource lookup, which needs a real id.
            if (idName == null || v.getId() > 0 && idName.equals(v.getResources().getResourceEntryName(v.getId()))) {
                tap(v, millis);
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in " + screen(top()));
    }

    /** Clicks the item at that position of the list with that id name. */
    public void clickItem(String idName, int pos) {
        Activity a = top();
        AdapterView<?> list = a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
        // getChildAt counts on-screen children, so pos matches the adapter position only while the
        // list is scrolled to its start.
        list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
        settle(3000);
    }

    /** Lets the app run (its network answers come on other threads) until the condition holds. */
    public void until(BooleanSupplier condition) {
        // The limit is a fixed 8 s; between checks, settle(300) runs the app, and a timeout
        // reports the screen dump.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out in " + screen());
            settle(300);
        }
    }

    /** The shown views under v of a class (by simple name) or that show a text, in tree order. */
    public static List<View> shown(View v, String clsOrText) {
        List<View> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        // contentEquals compares the whole text, so a view showing a longer text does not match;
        // class names match by simple name.
        if (v.getClass().getSimpleName().equals(clsOrText) || v instanceof TextView && clsOrText.contentEquals(((TextView) v).getText())) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(shown(((ViewGroup) v).getChildAt(i), clsOrText));
        }
        return out;
    }

    /** The first shown view under v of that type whose tree shows that text (any text when null). */
    public static View find(View v, Class<?> type, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // The text must appear as a whole quoted text in the dump of this view's own subtree.
        if (type.isInstance(v) && (text == null || screen(v).contains("\"" + text + "\""))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    /** What the top activity shows, as dump writes it. */
    public String screen() {
        return screen(top());
    }

    public static String screen(Activity a) {
        return screen(a.getWindow().getDecorView());
    }

    public static String screen(View v) {
        StringBuilder sb = new StringBuilder();
        dump(v, "", sb);
        return sb.toString();
    }

    /** Each shown view of the tree, indented, with its id and text. */
    public static void dump(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try {
                // A view whose id has no resource name throws here, and the id is then left off
                // its line.
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText()).append('"');
        }
        out.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", out);
        }
    }

    public void stop() {
        // Only the server is stopped; activities and services are left as they are.
        server.stop();
    }

    /**
     * The phone's media store (authority "media") as MediaStore's queries and a gallery see it: one picture and two
     * 10-second videos in the camera folder of the storage card, newest first, and no thumbnails or songs; a file scan
     * (MediaStore.scanFile) adds the file, newest, typed by its name, in the files table (all types). The files
     * are real: the picture a solid light-blue JPEG of a 3-megapixel camera's size (2048x1536), each video an MP4 type
     * box and free space, which nothing here decodes (Robolectric's MediaPlayer plays as it is told).
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The columns returned when a query gives no projection.
         */
        private static final String[] COLUMNS = {"_id", "_data", "title", "mime_type", "_size", "duration", "datetaken", "date_modified"};
        /** Each item: its id, file, type, duration and the time it was taken. */
        private final List<Object[]> items = new ArrayList<>();

        @Override
        public boolean onCreate() {
            File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
            camera.mkdirs();
            // The photo's taken time; the videos are one and two hours older (3,600,000 and
            // 7,200,000 ms), so the list order is newest first.
            long taken = 1700000000000L;
            // Each video is 1024 bytes: the first 24 are copied from the array below and the rest
            // stay zero.
            byte[] mp4 = new byte[1024];
            System.arraycopy(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'}, 0, mp4, 0, 24);
            BufferedImage photo = new BufferedImage(2048, 1536, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = photo.createGraphics();
            g.setColor(new Color(0x8FB8DE));
            g.fillRect(0, 0, 2048, 1536);
            g.dispose();
            try {
                // add records each file in items and returns it for the write, so ids run 1, 2, 3
                // in this order.
                ImageIO.write(photo, "jpg", add(camera, "IMG_0001.jpg", "image/jpeg", 0, taken));
                Files.write(add(camera, "VID_0002.mp4", "video/mp4", 10000, taken - 3600000L).toPath(), mp4);
                Files.write(add(camera, "VID_0003.mp4", "video/mp4", 10000, taken - 7200000L).toPath(), mp4);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return true;
        }

        private File add(File dir, String name, String type, int duration, long taken) {
            File file = new File(dir, name);
            // The id is the list size plus one at the time of adding, starting from 1.
            items.add(new Object[] {items.size() + 1L, file, type, duration, taken});
            return file;
        }

        /** The items of a table (images, video or file), or the one its URI or an "_id=?" selection names. */
        private List<Object[]> find(Uri uri, String selection, String[] args) {
            List<Object[]> found = new ArrayList<>();
            List<String> path = uri.getPathSegments();
            String table = path.size() > 2 && "media".equals(path.get(2)) || path.size() > 1 && "file".equals(path.get(1)) ? path.get(1) : "";
            // The id comes from a numeric last segment, otherwise from the first argument of an
            // "_id=?" selection, otherwise there is no id filter.
            String id = TextUtils.isDigitsOnly(uri.getLastPathSegment()) ? uri.getLastPathSegment()
                    : selection != null && selection.replace(" ", "").equals("_id=?") ? args[0] : null;
            for (Object[] item : items) {
                // The file table matches every type, and another table matches by type prefix,
                // with "images" becoming "image/". An empty table gives the prefix "/", which no
                // type starts with, so an unknown URI finds nothing.
                if ((table.equals("file") || ((String) item[2]).startsWith(table.replace("images", "image") + "/")) && (id == null || id.equals(item[0].toString()))) {
                    found.add(item);
                }
            }
            return found;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A requested column not in the switch is left null in its row.
            String[] columns = projection != null ? projection : COLUMNS;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] item : find(uri, selection, args)) {
                File file = (File) item[1];
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    switch (columns[i]) {
                        case "_id": row[i] = item[0]; break;
                        case "_data": row[i] = file.getPath(); break;
                        case "title": row[i] = file.getName().substring(0, file.getName().lastIndexOf('.')); break;
                        case "mime_type": row[i] = item[2]; break;
                        case "_size": row[i] = file.length(); break;
                        case "duration": row[i] = item[3]; break;
                        case "datetaken": row[i] = item[4]; break;
                        // datetaken is in milliseconds and date_modified in seconds, for example
                        // 1700000000000 ms gives 1700000000.
                        case "date_modified": row[i] = (Long) item[4] / 1000; break;
                        default: break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            List<Object[]> found = find(uri, null, null);
            // Only a URI that names one item by a numeric last segment opens; a table URI throws
            // FileNotFoundException.
            if (!TextUtils.isDigitsOnly(uri.getLastPathSegment()) || found.isEmpty()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open((File) found.get(0)[1], ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            List<Object[]> found = find(uri, null, null);
            // Answers for a single item only; a table URI gives null.
            return TextUtils.isDigitsOnly(uri.getLastPathSegment()) && !found.isEmpty() ? (String) found.get(0)[2] : null;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only the "scan_file" call is answered, with arg as the file's path.
            if (!"scan_file".equals(method)) return null;
            String type = URLConnection.guessContentTypeFromName(arg);
            // The item goes to the front, so queries list it first; its id is the count before
            // adding plus one, for example 4 after the three camera files, and it is taken now.
            items.add(0, new Object[] {items.size() + 1L, new File(arg), type != null ? type : "application/octet-stream", 0, System.currentTimeMillis()});
            Bundle out = new Bundle();
            // After the add, the list size equals the new id, so the returned URI names this file
            // in the files table.
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), items.size()));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates change nothing in this store.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
