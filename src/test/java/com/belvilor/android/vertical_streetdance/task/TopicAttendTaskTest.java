package com.belvilor.android.vertical_streetdance.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A request of the app through the framework's request wrappers, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class TopicAttendTaskTest {

    private HttpServer server;

    /** Answers every address with that status and body, and points the app's API host at it. */
    private void answer(final int status, final String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        PrefsUtil.saveCommonStringPrefs("url_waqu_api", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        PrefsUtil.saveCommonStringPrefs("app_common_host", "online");
        WaquAPI.getInstance().reset();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String followTopic() throws InterruptedException {
        new TopicAttendTask().doAction(RuntimeEnvironment.getApplication(), "hiphop", "test", false, null);
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void anAnswerWithSuccessReachesOnSuccess() throws Exception {
        answer(200, "{\"success\":true}");
        assertEquals("已关注话题", followTopic());
    }

    @Test
    public void aRefusalShowsTheServersMessage() throws Exception {
        answer(200, "{\"success\":false,\"msg\":\"topic closed\"}");
        assertEquals("topic closed", followTopic());
    }

    @Test
    public void aServerErrorReachesOnError() throws Exception {
        answer(500, "{}");
        assertEquals("关注话题失败,请重试", followTopic());
    }
}
