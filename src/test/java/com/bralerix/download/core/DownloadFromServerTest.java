package com.bralerix.download.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DownloadFromServerTest {

    @Test
    public void queuedFileIsDownloadedWithProgressRecordedUntilComplete() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The storage singleton outlives the application of an earlier test in this process.
        java.lang.reflect.Field helper = DownloadStorage.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(DownloadStorage.getInstance(), null);
        DownloadStorage.getInstance().init(app);
        byte[] body = new byte[200 * 1024];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31);
        }
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
            server.start();
            String url = server.url("/files/big.bin").toString();
            File save = new File(app.getFilesDir(), "big.bin");

            final List<Integer> progress = new ArrayList<>();
            final boolean[] complete = new boolean[1];
            DownloadTask task = DownloadManager.getInstance().createTask(url, save.getAbsolutePath());
            task.addListener(new DownloadListenerAdapter() {
                @Override
                public void onProgress(DownloadInfo info) {
                    progress.add(info.getProgress());
                }

                @Override
                public void onComplete(DownloadTask t, DownloadInfo info) {
                    complete[0] = true;
                }
            });
            DownloadManager.getInstance().submit(task);

            long end = System.currentTimeMillis() + 10000;
            while (!complete[0] && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(complete[0]);
            assertEquals("/files/big.bin", server.takeRequest().getPath());
            assertArrayEquals(body, Files.readAllBytes(save.toPath()));
            assertEquals(DownloadTask.STATUS_COMPLETE, task.getDownloadInfo().getStatus());
            assertEquals(body.length, task.getDownloadInfo().getFileSize());

            // Progress rises to 100.
            assertTrue(progress.size() > 1);
            for (int i = 1; i < progress.size(); i++) {
                assertTrue(progress.get(i) >= progress.get(i - 1));
            }
            assertEquals(100, (int) progress.get(progress.size() - 1));
            // A finished download leaves no stored progress and no task in the manager.
            assertNull(DownloadStorage.getInstance().query(url, save.getAbsolutePath()));
            assertNull(DownloadManager.getInstance().findTask(url));
        }
    }
}
