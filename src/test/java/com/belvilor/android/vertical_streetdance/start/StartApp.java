package com.belvilor.android.vertical_streetdance.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The README's start command: mvn -q test -Dtest=StartApp [-Dactivity=LaunchActivity]
 * [-Dextras=key=value,...] [-Dclick=id,...] [-Dwait=8000] [-Dout=target/start]. Writes target/start/screen.png,
 * views.txt (the view tree with ids and texts, the toasts and the activities started).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "LaunchActivity");
        long wait = Long.parseLong(System.getProperty("wait", "8000"));
        AppHost host = new AppHost();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String pkg = host.app.getPackageName();
        intent.setClassName(pkg, name.contains(".") ? name : pkg + ".ui." + name);
        for (String kv : System.getProperty("extras", "").split(",")) {
            if (kv.contains("=")) intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
        StringBuilder out = new StringBuilder();
        host.start(intent, wait);
        for (String id : System.getProperty("click", "").split(",")) {
            if (!id.isEmpty()) {
                host.click(id, wait);
                out.append("clicked #").append(id).append('\n');
            }
        }
        Activity top = host.top();
        View root = top.getWindow().getDecorView();
        File dir = new File(System.getProperty("out", "target/start"));
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        out.append("activities started: ").append(host.started).append('\n');
        out.append("top: ").append(top.getClass().getSimpleName()).append('\n');
        for (String toast : host.toasts) out.append("toast: ").append(toast).append('\n');
        AppHost.dump(root, "", out);
        Files.write(new File(dir, "views.txt").toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println(out);
        host.stop();
    }
}
