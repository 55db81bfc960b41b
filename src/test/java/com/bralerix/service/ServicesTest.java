package com.bralerix.service;

import static com.bralerix.TestFixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bralerix.TestFixtures;
import com.bralerix.application.AppContext;
import com.bralerix.font.FontManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.manager.StickerManager;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.kikatech.config.RemoteConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's services, each started the way its callers start it, against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static MockWebServer configServer;

    /** The remote config, fetched at the app's start, names the status downloader. */
    @BeforeClass
    public static void serveConfig() throws Exception {
        configServer = TestFixtures.serveConfig("{\"configs\":{\"status_downloader_link\":\"com.example.status\"}}");
    }

    @AfterClass
    public static void stopConfigServer() throws Exception {
        TestFixtures.stopConfig(configServer);
    }

    /**
     * The status notifier starts ten seconds after the app, watches the status folder, and a new
     * status picture is notified, with no keyboard running; the tap opens the downloader's store
     * page. The first test of its class (JUnit orders by name hash): the start makes and starts
     * each module once a process.
     */
    @Test
    public void newWhatsAppStatusIsNotifiedAfterTheStart() throws Exception {
        ShadowLooper.idleMainLooper();
        await(() -> !RemoteConfig.getInstance().getString("status_downloader_link", "").isEmpty());
        File media = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media");
        assertTrue(new File(media, ".Statuses").mkdirs());
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        CountDownLatch started = new CountDownLatch(1);
        ServiceManager.getInstance().getHandler(ServiceType.SERVICE_STATUS_OBSERVER).post(started::countDown);
        assertTrue(started.await(20, TimeUnit.SECONDS));

        // WhatsApp moves a viewed status into the folder.
        File picture = new File(media, "status.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Files.move(picture.toPath(), new File(media, ".Statuses/status.jpg").toPath());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getNotification(5566) != null);
        shadowOf(nm).getNotification(5566).contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.status",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void ttfEmojiArchiveIsDownloadedExtractedAndRegistered() throws Exception {
        File archive = File.createTempFile("blob", ".7z");
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            for (String name : new String[] {"blob.ttf", "preview.png"}) {
                SevenZArchiveEntry entry = out.createArchiveEntry(new File(name), name);
                out.putArchiveEntry(entry);
                out.write(("data of " + name).getBytes(StandardCharsets.UTF_8));
                out.closeArchiveEntry();
            }
        }
        final List<Intent> status = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                status.add(intent);
            }
        }, new IntentFilter("com.kikatech.action.TTF_EMOJI_DOWNLOAD_STATUS_CHANGED"));
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(Files.readAllBytes(archive.toPath()))));
            server.start();
            String url = server.url("/emoji/blob.7z").toString();

            TTFEmojiDownloadService.startDownload(app, url, "Blob");
            Intent started = shadowOf(app).getNextStartedService();
            TTFEmojiDownloadService service = Robolectric.buildService(TTFEmojiDownloadService.class, started)
                    .create().startCommand(0, 1).get();
            await(() -> !status.isEmpty());
            // With nothing left to download, the service and its ongoing notification go away.
            await(() -> shadowOf(service).isStoppedBySelf());

            assertEquals(1, status.get(0).getIntExtra("status", 0));
            assertEquals(url, status.get(0).getStringExtra("url"));
            com.bralerix.model.TTFEmoji emoji = FontManager.getInstance().findEmoji("Blob");
            assertNotNull(emoji);
            assertEquals("data of blob.ttf", new String(Files.readAllBytes(new File(emoji.ttfPath).toPath()),
                    StandardCharsets.UTF_8));
            assertTrue(new File(emoji.preview).getName().startsWith("preview"));
        }
    }

    @Test
    public void sticker2ServiceStoresTheGroupsItIsGivenAndAnnouncesThem() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"key\":\"cats\",\"name\":\"Cats\","
                    + "\"stickers\":[{\"key\":\"c1\"}]}}"));
            server.start();
            System.setProperty("app.api.url", server.url("/v1/").toString());
            // As MauiReceiver starts it for STICKER2_ADD.
            Intent intent = new Intent(app, Sticker2Service.class).putExtra("sticker_ids", new String[] {"cats"});
            Sticker2Service service = Robolectric.buildIntentService(Sticker2Service.class, intent).create().get();
            service.onHandleIntent(intent);

            assertEquals("/v1/sticker/group?key=cats", server.takeRequest().getPath());
            assertEquals("Cats", StickerManager.getInstance().findGroup(app, "cats").name);
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            assertEquals("com.kikatech.keyboard.action.STICKER2_ADDED", sent.get(sent.size() - 1).getAction());
        }
    }

    private static Job tokenJob(FirebaseJobDispatcher dispatcher, String token) {
        Bundle extras = new Bundle();
        extras.putString("token", token);
        return dispatcher.newJobBuilder().setService(FirebaseJobService.class).setTag("fcm_token_job")
                .setTrigger(Trigger.executionWindow(600, 86400)).setExtras(extras).build();
    }

    @Test
    public void tokenJobUploadsTheTokenAndCancelsOrReschedulesItsRetry() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.start();
            System.setProperty("app.api.url", server.url("/v1/").toString());
            FirebaseJobService service = Robolectric.buildService(FirebaseJobService.class).create().get();
            FirebaseJobDispatcher dispatcher = AppContext.getJobDispatcher();

            // A retry is pending; the job's upload succeeds, so the retry is dropped.
            dispatcher.mustSchedule(tokenJob(dispatcher, "tok-1"));
            server.enqueue(new MockResponse().setBody("{\"errorCode\":0}"));
            assertTrue(!service.onStartJob(tokenJob(dispatcher, "tok-1")));
            RecordedRequest upload = server.takeRequest(20, TimeUnit.SECONDS);
            assertEquals("/v1/user/fcm_token", upload.getPath());
            assertEquals("token=tok-1", upload.getBody().readUtf8());
            await(() -> dispatcher.getScheduled("fcm_token_job") == null);

            // Three failed answers: a retry carrying the token is scheduled.
            for (int i = 0; i < 3; i++) {
                server.enqueue(new MockResponse().setResponseCode(500));
            }
            service.onStartJob(tokenJob(dispatcher, "tok-2"));
            await(() -> dispatcher.getScheduled("fcm_token_job") != null);
            assertEquals(4, server.getRequestCount());
            assertEquals("tok-2", dispatcher.getScheduled("fcm_token_job").getExtras().getString("token"));
        }
    }

    @Test
    public void tokenRefreshUploadsTheIssuedToken() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"errorCode\":0}"));
            server.start();
            System.setProperty("app.api.url", server.url("/v1/").toString());
            // As FCM starts the app's messaging service with a newly issued token.
            Intent refresh = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-new");
            Robolectric.buildService(FcmInstanceIdService.class, refresh).create().startCommand(0, 1);

            RecordedRequest upload = server.takeRequest(20, TimeUnit.SECONDS);
            assertNotNull(upload);
            assertEquals("/v1/user/fcm_token", upload.getPath());
            assertEquals("token=tok-new", upload.getBody().readUtf8());
        }
    }

    @Test
    public void updateUserInfoJobPostsTheUserInfo() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"errorCode\":0}"));
            server.start();
            System.setProperty("app.api.url", server.url("/v1/").toString());
            FirebaseJobService service = Robolectric.buildService(FirebaseJobService.class).create().get();
            FirebaseJobDispatcher dispatcher = AppContext.getJobDispatcher();
            Job job = dispatcher.newJobBuilder().setService(FirebaseJobService.class).setTag("update_user_info_job").build();

            service.onStartJob(job);
            RecordedRequest request = server.takeRequest(20, TimeUnit.SECONDS);
            assertNotNull(request);
            assertEquals("/v1/user/info", request.getPath());
            String body = request.getBody().readUtf8();
            assertTrue(body, body.startsWith("app_version=3.4.1660&manufacturer="));
            assertTrue(body, body.endsWith("&fcm_token="));
        }
    }
}
