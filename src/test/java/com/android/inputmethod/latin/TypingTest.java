package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypingTest {
    @Test
    public void lettersSpaceAndEnterLandInTheEditor() throws Exception {
        ImeTestSupport ime = new ImeTestSupport();
        ime.type("hi there");
        ime.type('\n');
        ime.type("ok");
        assertEquals("hi there\nok", ime.text());
    }
}
