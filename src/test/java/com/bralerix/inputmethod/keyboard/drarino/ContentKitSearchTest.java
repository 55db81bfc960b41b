package com.bralerix.inputmethod.keyboard.drarino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ContentInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleType;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.DrarinoModule;
import com.drarino.appkit.ContentListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The content search screen: the drarino module opened with a keyword lists the server's results. */
@RunWith(RobolectricTestRunner.class)
public class ContentKitSearchTest extends ContentKitServer {

    /**
     * The keyboard opens the drarino module in search mode with a keyword; the kit asks its search
     * server, the module lists the results and picking one commits its GIF into the editor.
     */
    @Test
    public void searchScreenListsResultsForTheKeywordAndAPickCommitsIt() throws Exception {
        ImeTestSupport ime = startKeyboardInAMessenger();
        List<ContentInfo> received = receiveGifs(ime);

        Intent intent = new Intent();
        intent.putExtra("key_search_keyword", "tea");
        intent.putExtra(DrarinoModule.KEY_MODE, DrarinoModule.STATE_SEARCH);
        KeyboardUiUtil.openModule(ModuleType.BOARD_DRARINO, intent);

        final RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            ContentListView results = find(ime.ime.getInputView(), ContentListView.class);
            list[0] = results == null ? null : find(results, RecyclerView.class);
            return list[0] != null && list[0].getChildCount() == 1;
        });
        assertTrue(requests.toString(),
                requested("/sdk3/test-app/en_US/3.8.8/contents/search {") && requested("{\"text\":\"tea\""));

        list[0].getChildAt(0).performClick();
        waitFor(() -> !received.isEmpty());
        assertEquals("image/gif", received.get(0).getClip().getDescription().getMimeType(0));
        assertTrue(requested("/cdn/tea1-m.gif"));
    }
}
