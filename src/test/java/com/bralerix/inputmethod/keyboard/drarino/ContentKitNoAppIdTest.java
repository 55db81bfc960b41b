package com.bralerix.inputmethod.keyboard.drarino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.text.InputType;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.drarino.EmPreviewViewWrapper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The remote switch is on but the app has no app id for the kit: the keyboard still types. */
@RunWith(RobolectricTestRunner.class)
public class ContentKitNoAppIdTest extends ContentKitServer {

    @BeforeClass
    public static void noAppId() {
        System.clearProperty("drarino.app.id");
    }

    /** The kit's entry inflates in a messenger, and the keys type into the editor. */
    @Test
    public void keyboardWithTheKitsEntryTypesWithoutAnAppId() throws Exception {
        waitFor(() -> DrarinoHelper.isDrarinoEnabled());
        ImeTestSupport ime = new ImeTestSupport(InputType.TYPE_CLASS_TEXT,
                "com.google.android.apps.messaging");
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(ime.ime.getInputView());
        assertNotNull(find(ime.ime.getInputView(), EmPreviewViewWrapper.class));
        ime.type("hi");
        assertEquals("hi", ime.text());
    }
}
