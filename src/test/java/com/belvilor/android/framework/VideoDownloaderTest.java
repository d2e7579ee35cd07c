package com.belvilor.android.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class VideoDownloaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    /** Serves body at /v.mp4, honouring "Range: bytes=a-" and "bytes=a-b" as a video host does. */
    private String serve(final byte[] body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v.mp4", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0, to = body.length - 1;
            if (range != null) {
                String[] ends = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(ends[0]);
                if (ends.length > 1 && !ends[1].isEmpty()) to = Integer.parseInt(ends[1]);
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, to - from + 1);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4";
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    @Test
    public void keptVideoIsDownloadedFromItsUrlToTheFinishedState() throws Exception {
        byte[] body = new byte[300 * 1024];
        new Random(7).nextBytes(body);
        String url = serve(body);
        PrefsUtil.saveStoreName("general_and.db");
        Session.getInstance().saveRootPath(folder.getRoot().getPath());

        KeepVideo video = new KeepVideo("w1");
        video.setDownloadUrlStr("[{\"type\":1,\"url\":\"" + url + "\"}]");
        DaoManager.getDao(KeepVideoDao.class).save(video);

        final List<Integer> codes = new ArrayList<>();
        VideoDownloader.getInstance().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        });
        VideoDownloader.getInstance().downloadVideo(video);
        for (int i = 0; i < 200 && !codes.contains(2) && !codes.contains(3); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue("finished, got " + codes, codes.contains(2));
        assertEquals(3, DaoManager.getDao(KeepVideoDao.class).getForEq(KeepVideo.class, "wid", "w1").downloadStatus);
        assertArrayEquals(body, Files.readAllBytes(new File(FileHelper.getRealDownloadsDir(), "w1" + FileHelper.VIDEO_SUFFIX).toPath()));
    }
}
