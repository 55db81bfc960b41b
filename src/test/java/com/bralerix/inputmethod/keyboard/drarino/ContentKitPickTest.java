package com.bralerix.inputmethod.keyboard.drarino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.view.ContentInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.ImeTestSupport;
import com.drarino.appkit.ContextualResultsView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A content picked in the keyboard goes into the editor and its event up to the kit's server. */
@RunWith(RobolectricTestRunner.class)
public class ContentKitPickTest extends ContentKitServer {

    /**
     * Tapping the preview opens the matching contents; picking one commits its GIF into the
     * editor, and the kit uploads the share with its batch of events.
     */
    @Test
    public void pickedContentGoesIntoTheEditorAndItsEventIsUploaded() throws Exception {
        ImeTestSupport ime = startKeyboardInAMessenger();
        List<ContentInfo> received = ime.receiveGifs();
        typeKeyword(ime).performClick();

        final RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            ContextualResultsView results = find(ime.ime.getInputView(), ContextualResultsView.class);
            list[0] = results == null ? null : find(results, RecyclerView.class);
            return list[0] != null && list[0].getChildCount() == 1;
        });
        list[0].getChildAt(0).performClick();
        waitFor(() -> !received.isEmpty());
        ClipData clip = received.get(0).getClip();
        assertEquals("image/gif", clip.getDescription().getMimeType(0));
        assertTrue(requested("/cdn/cof/cof1-a2.gif"));
        waitFor(() -> requested("/streams/devapp/_push {") && requested("\"con-share\""));
        synchronized (requests) {
            for (String request : requests) {
                if (request.contains("\"con-share\"")) {
                    assertTrue(request, request.contains("\"cof1\"") && request.contains("\"message-send\""));
                }
            }
        }
    }
}
