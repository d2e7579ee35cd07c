package com.belvilor.android.vertical_streetdance.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.apiserver.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of the start, as Android's launcher and am start do it: the API server
 * replacement on a loopback port with the app's URL settings pointed at it, then the activity
 * named, each activity that it starts in turn, and the main looper run until the screen settles.
 */
public final class AppHost {

    public final ApiServer server;
    public final Application app;
    public final List<String> started = new ArrayList<>();
    public final List<String> toasts = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /** The activity that started each one for a result, and the intent it started it with. */
    private final Map<Activity, Object[]> callers = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public AppHost() {
        app = RuntimeEnvironment.getApplication();
        // One process holds one application; a test before this one in the same JVM had another.
        ReflectionHelpers.setStaticField(WaquApplication.class, "singleton", app);
        server = ApiServer.start();
        server.pointAppAt(app);
        WaquAPI.getInstance().reset();
        // Robolectric's MediaPlayer plays only what it is told of: every video of the server lasts 10 s.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** Opens the activity as am start does, then follows what it starts until the screen settles. */
    public Activity start(Intent intent, long millis) {
        open(intent, -1);
        settle(millis);
        return top();
    }

    /** The activity below pauses, the new one comes up, then the one below stops, as on a device. */
    private void open(Intent intent, int requestCode) {
        ActivityController<? extends Activity> below = shown();
        if (below != null) below.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent), intent).setup();
        started.add(c.get().getClass().getSimpleName());
        controllers.add(c);
        if (below != null) {
            below.stop();
            if (requestCode >= 0) callers.put(c.get(), new Object[] {below.get(), intent});
        }
        tasks();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private ActivityController<? extends Activity> shown() {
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
        boolean wasShown = c == shown() || shown() == null || controllers.indexOf(c) > controllers.indexOf(shown());
        c.pause();
        Object[] caller = callers.remove(c.get());
        if (caller != null) {
            shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1],
                    shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        }
        ActivityController<? extends Activity> below = shown();
        if (wasShown && below != null) below.restart().resume();
        c.stop().destroy();
        if (!controllers.isEmpty() && shown() != null) tasks();
    }

    /** Runs a started service as Android does: one instance a class, until it is stopped. */
    @SuppressWarnings("unchecked")
    private void runServices() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) continue;
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> s = services.get(name);
            if (s != null && shadowOf(s.get()).isStoppedBySelf()) { // stopSelf came first: a new instance takes this start
                services.remove(name).destroy();
                s = null;
            }
            try {
                if (s == null) services.put(name, s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
            } catch (ClassNotFoundException e) {
                continue;
            }
            reportServices(); // running from its onCreate, before its start command runs the looper
            s.withIntent(intent).startCommand(0, services.size());
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> s = services.remove(intent.getComponent().getClassName());
            if (s != null) s.destroy();
        }
        for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) services.remove(e.getKey()).destroy();
        }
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
        long end = System.currentTimeMillis() + millis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (ShadowToast.shownToastCount() > toasts.size()) {
                toasts.add(ShadowToast.getTextOfLatestToast());
            }
            ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
            if (next != null) {
                shadowOf(app).getNextStartedActivity();
                if (next.intent.getComponent() != null
                        && next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    open(next.intent, next.requestCode);
                    quietSince = System.currentTimeMillis();
                }
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    finish(c);
                    quietSince = System.currentTimeMillis();
                }
            }
            runServices();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public Activity top() {
        ActivityController<? extends Activity> c = shown();
        return c != null ? c.get() : controllers.get(controllers.size() - 1).get();
    }

    /** The shown view with that id name in the top activity, or null. */
    public View view(String idName) {
        Activity a = top();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = byId(a.getWindow().getDecorView(), id);
        if (v == null && a instanceof ActivityGroup) v = byId(((ActivityGroup) a).getCurrentActivity().getWindow().getDecorView(), id);
        return v;
    }

    private static View byId(View v, int id) {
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
        Activity a = top();
        View v = view(idName);
        if (v == null) v = a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
        if (v == null) throw new IllegalArgumentException("no view " + idName + " in " + top().getClass().getSimpleName());
        v.performClick();
        settle(millis);
    }

    /** Taps a view: its list item when it is in a list and has no click of its own, else the view. */
    public void tap(View v, long millis) {
        if (v == null) throw new AssertionError("nothing to tap in " + screen(top()));
        View item = v;
        for (ViewParent p = v.getParent(); !item.hasOnClickListeners() && p instanceof View; item = (View) p, p = p.getParent()) {
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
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
        list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
        settle(3000);
    }

    /** Lets the app run (its network answers come on other threads) until the condition holds. */
    public void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            settle(300);
        }
    }

    /** The shown views under v of a class (by simple name) or that show a text, in tree order. */
    public static List<View> shown(View v, String clsOrText) {
        List<View> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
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
        server.stop();
    }
}
