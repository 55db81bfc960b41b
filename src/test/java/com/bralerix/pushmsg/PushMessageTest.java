package com.bralerix.pushmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.bralerix.TestFixtures.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.service.FcmInstanceIdService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /** A notification message as the server sends it: shown at once, opening the theme tab. */
    private static String message(int pubId, String title, String text) {
        return "{\"pubId\":" + pubId + ",\"msgType\":1,\"trigCondition\":101,\"content\":{\"notification\":"
                + "{\"title\":\"" + title + "\",\"subTitle\":\"" + text + "\","
                + "\"targetInfo\":{\"targetType\":2,\"targetValue\":\"neon\"}}}}";
    }

    @Test
    public void pulledMessageIsNotifiedAndItsTapOpensTheThemeTab() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try (MockWebServer server = new MockWebServer()) {
            server.start();
            final String answer = "{\"data\":[" + message(4711, "New themes", "Neon is here") + "]}";
            final List<String> paths = new CopyOnWriteArrayList<>();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    paths.add(request.getPath());
                    return request.getPath().equals("/v1/push/pull")
                            ? new MockResponse().setBody(answer) : new MockResponse().setResponseCode(404);
                }
            });
            System.setProperty("app.api.url", server.url("/v1/").toString());

            ImeTestSupport ime = new ImeTestSupport();
            // The keyboard hides: a pull is due, as none was made before.
            ime.ime.onWindowHidden();
            await(() -> paths.contains("/v1/push/pull"));
            await(() -> shadowOf(nm).getNotification(4711) != null);
            Notification shown = shadowOf(nm).getNotification(4711);
            assertEquals("New themes", shadowOf(shown).getContentTitle().toString());
            assertEquals("Neon is here", shadowOf(shown).getContentText().toString());
            Intent open = shadowOf(shown.contentIntent).getSavedIntent();
            assertEquals(NavigationActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("theme", open.getStringExtra("currentFragment"));
            assertEquals(4711, open.getIntExtra("pub_id", 0));
            assertEquals("neon", open.getStringExtra("theme_key"));
        }
    }

    /** A message kept until the keyboard hides (trigger 1), valid from start to end. */
    private static HashMap<String, Object> onKeyboardHidden(int pubId, long start, long end) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        JSONObject json = new JSONObject(message(pubId, "Saved " + pubId, "text"));
        json.put("trigCondition", 1);
        json.put("startTime", format.format(new Date(start)));
        json.put("endTime", format.format(new Date(end)));
        HashMap<String, Object> map = new HashMap<>();
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.get(key));
        }
        return map;
    }

    /** Each test has its own application; the managers are made anew for it. */
    private static void newManagers() throws Exception {
        for (Class<?> type : new Class<?>[] {PushNotificationManager.class, PushMessageDao.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    @Test
    public void pushedMessageDeliveredToTheMessagingServiceIsNotified() throws Exception {
        newManagers();
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // As FCM delivers a data message to the app's messaging service.
        Intent delivered = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "0:1700000000%4801").putExtra("from", "1234567890")
                .putExtra("data", message(4801, "Fresh stickers", "Cats are here"));
        Robolectric.buildService(FcmInstanceIdService.class, delivered).create().startCommand(0, 1);

        await(() -> shadowOf(nm).getNotification(4801) != null);
        Notification shown = shadowOf(nm).getNotification(4801);
        assertEquals("Fresh stickers", shadowOf(shown).getContentTitle().toString());
        assertEquals("Cats are here", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void shownAndExpiredMessagesAreNotShownAgainAndSavedOnesWaitForTheirTrigger() throws Exception {
        newManagers();
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PushNotificationManager manager = PushNotificationManager.getInstance();
        HashMap<String, Object> first = new HashMap<>();
        JSONObject json = new JSONObject(message(5001, "First", "text"));
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            first.put(key, json.get(key));
        }
        manager.processPulledMessages(Arrays.asList(first));
        await(() -> shadowOf(nm).getNotification(5001) != null);
        nm.cancelAll();

        // The same message again is not shown; messages are handled in order, so once the next
        // one is saved the repeated one has been dropped.
        long now = System.currentTimeMillis();
        manager.processPulledMessages(Arrays.asList(first,
                onKeyboardHidden(5002, now - 3600000L, now - 60000L),
                onKeyboardHidden(5003, now - 3600000L, now + 3600000L)));
        await(() -> PushMessageDao.getInstance().queryById(5003) != null);
        assertNull(shadowOf(nm).getNotification(5001));
        // The expired one is not kept; the valid one waits for the keyboard to hide.
        assertNull(PushMessageDao.getInstance().queryById(5002));
        assertNull(shadowOf(nm).getNotification(5003));
        PushMessageScheduler.getInstance().schedule(app);
        await(() -> shadowOf(nm).getNotification(5003) != null);
        assertEquals("Saved 5003", shadowOf(shadowOf(nm).getNotification(5003)).getContentTitle().toString());
        assertNull(PushMessageDao.getInstance().queryById(5003));
    }
}
