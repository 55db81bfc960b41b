package com.bralerix.download;

import static com.bralerix.TestFixtures.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bralerix.util2.FileUtils;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void newerVersionOnTheServerIsOfferedDownloadedAndInstalled() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        byte[] apk = "PK-new-version".getBytes("UTF-8");
        try (MockWebServer server = new MockWebServer()) {
            server.start();
            String apkUrl = server.url("/apk/app-2.apk").toString();
            server.enqueue(new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"version_code\":2,"
                    + "\"version_desc\":\"Faster typing\",\"download_url\":\"" + apkUrl + "\"}}"));
            server.enqueue(new MockResponse().setBody(new okio.Buffer().write(apk)));
            System.setProperty("app.api.url", server.url("/v1/").toString());

            UpdateChecker.getInstance().checkForUpdateWithMode(app, 0);
            await(() -> shadowOf(nm).getNotification(-111112) != null);
            RecordedRequest check = server.takeRequest();
            assertEquals("/apkinfo/get?app_key=YOUR_APP_KEY&channel=GOOGLE_PLAY", check.getPath());
            Notification offer = shadowOf(nm).getNotification(-111112);
            assertEquals("Faster typing", shadowOf(offer).getContentText().toString());

            // Tapping the offer downloads the new version and opens the installer on it.
            offer.contentIntent.send();
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertEquals("/apk/app-2.apk", server.takeRequest().getPath());
            String path = FileUtils.getFilePath(app, "update_apk");
            assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertNotNull(install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());
        }
    }
}
