package com.bralerix.ui;

import static org.junit.Assert.assertEquals;

import com.bralerix.TestFixtures;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bralerix.model.app.Item;
import com.mittit.coolkeyboard.emoji.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class EmojiDetailScreenTest {

    @Rule
    public final TestFixtures.ApiServer api = new TestFixtures.ApiServer();
    private final MockWebServer server = api.server;

    /** Opened as the store's layout cards open it (an Item of an "app://emojis" card). */
    @Test
    public void itemFromStoreCardIsFetchedByKeyAndOffersDownload() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"key\":\"e1\","
                + "\"name\":\"Blob Emoji\",\"download_url\":\"http://x/blob.ttf\"}}"));
        api.start();

        Context app = RuntimeEnvironment.getApplication();
        Item item = new Item();
        item.key = "e1";
        item.name = "Blob Emoji";
        item.url = "app://x/emojis/e1";
        item.downloadUrl = "http://x/blob.ttf";
        Intent intent = EmojiDetailActivity.newIntent(app, item, "home");
        EmojiDetailActivity activity = Robolectric.buildActivity(EmojiDetailActivity.class, intent)
                .setup().get();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/emoji?key=e1", request.getPath());
        for (int i = 0; i < 400 && !"Blob Emoji".equals(itemNameOf(activity)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        TextView button = activity.findViewById(R.id.button_download);
        assertEquals(app.getString(R.string.download), button.getText().toString());
        assertEquals("Blob Emoji", itemNameOf(activity));
    }

    private static String itemNameOf(EmojiDetailActivity activity) {
        return activity.itemName;
    }
}
