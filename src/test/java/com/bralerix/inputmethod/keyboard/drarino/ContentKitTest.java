package com.bralerix.inputmethod.keyboard.drarino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.inputmethod.latin.ImeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The kit's session opens with the app's start, syncs its streams and matches typed keywords. */
@RunWith(RobolectricTestRunner.class)
public class ContentKitTest extends ContentKitServer {

    /**
     * The streams are synced once the app has started, before the keyboard does; a keyword typed
     * on the keys shows its content before any space.
     */
    @Test
    public void kitSyncsAtTheAppsStartAndATypedKeywordShowsItsContent() throws Exception {
        ImeTestSupport ime = startKeyboardInAMessenger();
        assertEquals("[coffee:cof1]", storedContents("a coffee").toString());
        assertTrue(requested("/v3/test-app/en_US/3.8.8/streams/kconf/_pull"));
        assertTrue(requested("/v3/test-app/en_US/3.8.8/streams/plaset2b/_pull"));

        typeKeyword(ime);
        assertEquals("coffee", ime.text());
        // its thumbnail comes from the CDN that the synced config names
        waitFor(() -> requested("/cdn/cof/cof1-a1.gif"));
    }
}
