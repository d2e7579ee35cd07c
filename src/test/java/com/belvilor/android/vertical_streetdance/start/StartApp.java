/*
 * Runs one launch of the app under Robolectric as a single JUnit test and reports what ends up on
 * screen. System properties choose the activity, its string extras, the ids to click and the wait.
 * start() builds the intent, hands it to AppHost, clicks in order, lets the wait pass, then writes
 * AppHost's started activities and toasts with the view tree. NATIVE is read twice: once by
 * Runner's static block, which must set the graphics mode before Robolectric reads it, and once by
 * start(), which draws screen.png only in that mode.
 */
package com.belvilor.android.vertical_streetdance.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.OsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The README's start command: mvn -q test -Dtest=StartApp [-Dactivity=LaunchActivity]
 * [-Dextras=key=value,...] [-Dclick=id,...] [-Dwait=8000] [-Dout=target/start]. After the clicks the wait passes on
 * the main looper's clock, then it writes target/start/views.txt (the top window's view tree with ids and texts: a
 * dialog shown over the activity, else the activity; the toasts and the activities started) and, where a native
 * runtime library for this machine is on the class path, screen.png drawn with native graphics. On SDK 35
 * Robolectric 4.18.1 loads android-all 15's libandroid_runtime, which that jar holds for Linux (x86_64 and
 * aarch64), macOS (x86_64 and aarch64) and Windows (x86_64); nativeruntime-dist-compat 1.0.19, for older SDKs,
 * has no Linux aarch64 library.
 */
@RunWith(StartApp.Runner.class)
public class StartApp {

    /** Native graphics where a runtime library is there for this machine, as its loader looks for it; else the default. */
    static final boolean NATIVE = StartApp.class.getClassLoader().getResource("native/"
            + (OsUtil.isLinux() ? "linux" : OsUtil.isMac() ? "mac" : "windows") + "/"
            + System.getProperty("os.arch").replace("amd64", "x86_64") + "/") != null;

    public static class Runner extends RobolectricTestRunner {
        static {   // before the runner is built, which reads the mode then
            if (NATIVE) System.setProperty("robolectric.graphicsMode", GraphicsMode.Mode.NATIVE.name());
        }

        public Runner(Class<?> test) throws InitializationError {
            super(test);
        }
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "LaunchActivity");
        long wait = Long.parseLong(System.getProperty("wait", "8000"));
        AppHost host = new AppHost();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String pkg = host.app.getPackageName();
        // A name containing a dot is taken as a full class name; otherwise it is placed in the
        // package's ui subpackage, so LaunchActivity in package p becomes p.ui.LaunchActivity.
        intent.setClassName(pkg, name.contains(".") ? name : pkg + ".ui." + name);
        // Entries are split at commas and then at the first '=', so a=b=c gives key a with value
        // b=c. Entries without '=' are skipped, including the single empty entry left when no
        // property is set. Every value goes in as a String, and no value can hold a comma.
        for (String kv : System.getProperty("extras", "").split(",")) {
            if (kv.contains("=")) intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
        StringBuilder out = new StringBuilder();
        host.start(intent, wait);
        // Ids are clicked in the listed order, each with the same wait, and empty entries are
        // skipped. The clicked lines go into the report first, ahead of the header lines added
        // after drawing.
        for (String id : System.getProperty("click", "").split(",")) {
            if (!id.isEmpty()) {
                host.click(id, wait);
                out.append("clicked #").append(id).append('\n');
            }
        }
        // the wait passes on the phone's clock too, for what the app shows later (the TV search's "nothing found", say)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
        host.settle(wait);
        Activity top = host.top();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is still showing; a dismissed one falls back to
        // the top activity's window.
        View root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : top.getWindow()).getDecorView();
        File dir = new File(System.getProperty("out", "target/start"));
        dir.mkdirs();
        if (NATIVE) {
            // Math.max(1, ...) keeps the bitmap at least 1x1, because createBitmap throws on a
            // zero width or height, as a window that was never laid out would give.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
        out.append("activities started: ").append(host.started).append('\n');
        // Comparing decor views tells whether root came from a dialog rather than from the
        // activity.
        out.append("top: ").append(top.getClass().getSimpleName()).append(root == top.getWindow().getDecorView() ? "" : ", a dialog over it").append('\n');
        for (String toast : host.toasts) out.append("toast: ").append(toast).append('\n');
        AppHost.dump(root, "", out);
        Files.write(new File(dir, "views.txt").toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println(out);
        host.stop();
    }
}
