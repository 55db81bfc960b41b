package com.bralerix.inputmethod.keyboard.drarino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContentInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.drarino.EmPreviewViewWrapper;
import com.bralerix.inputmethod.keyboard.ui.view.function.search.FunctionSearchBar;
import com.drarino.appkit.ContentListView;
import com.mittit.coolkeyboard.emoji.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The content search: the kit's search field takes a keyword from the keys and lists its results. */
@RunWith(RobolectricTestRunner.class)
public class ContentKitSearchTest extends ContentKitServer {

    /**
     * The entry opens the kit, its search field opens the search bar, the keys type the keyword
     * there and its search button reopens the kit on it: the kit asks its search server, lists the
     * results and picking one commits its GIF into the editor.
     */
    @Test
    public void searchFieldsKeywordListsResultsAndAPickCommitsIt() throws Exception {
        ImeTestSupport ime = startKeyboardInAMessenger();
        List<ContentInfo> received = ime.receiveGifs();
        View input = ime.ime.getInputView();
        find(input, EmPreviewViewWrapper.class).performClick();
        ShadowLooper.idleMainLooper();
        input.findViewById(R.id.tv_search).performClick();
        ShadowLooper.idleMainLooper();

        ime.type("tea");
        FunctionSearchBar bar = find(input, FunctionSearchBar.class);
        assertEquals("tea", bar.getSearchContent());
        assertEquals("", ime.text());
        bar.findViewById(R.id.search_bar_go).performClick();
        ShadowLooper.idleMainLooper();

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
