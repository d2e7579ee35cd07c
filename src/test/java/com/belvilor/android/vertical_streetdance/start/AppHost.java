package com.belvilor.android.vertical_streetdance.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.apiserver.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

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
        open(intent);
        settle(millis);
        return top();
    }

    private void open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            started.add(cls.getSimpleName());
            controllers.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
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
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(next);
                quietSince = System.currentTimeMillis();
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                    quietSince = System.currentTimeMillis();
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public Activity top() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity a = controllers.get(i).get();
            if (!a.isFinishing()) return a;
        }
        return controllers.get(controllers.size() - 1).get();
    }

    /** Clicks the shown view with that id name in the top activity. */
    public void click(String idName, long millis) {
        Activity a = top();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = a.getWindow().getDecorView().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " in " + a.getClass().getSimpleName());
        v.performClick();
        settle(millis);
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
