package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mittit.coolkeyboard.emoji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EmojiDefaultStyleTest {

    /**
     * A device whose font lacks the newest emojis (as here) gets the Default style, which draws
     * each emoji's picture.
     */
    @Test
    public void theDefaultStyleShowsEachEmojiAsItsPicture() throws Exception {
        ImeTestSupport ime = EmojiPanelTest.startWithEmojiPanel(null);
        RecyclerView faces = EmojiPanelTest.waitForPage(
                (ViewPager) EmojiPanelTest.panel().findViewById(R.id.fun_content_view_pager), "1");
        // every cell but the trailing empty one
        for (int i = 0; i < faces.getChildCount() - 1; i++) {
            assertNotNull(((ImageView) ((ViewGroup) faces.getChildAt(i)).getChildAt(0)).getDrawable());
        }
        faces.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("\uD83D\uDE00", ime.text());
    }
}
