package com.android.inputmethod.latin.hotword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bralerix.application.AppContext;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotWordStoreTest {
    @Test
    public void aDownloadedFileIsReadMovedAndReadBackForItsLocale() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File download = new File(HotWordStore.getDownloadDir(context), "hot_word_en_US_1");
        FileWriter out = new FileWriter(download);
        out.write("u>selfie,,120,0,0\nb>take,selfie,90,12345678\nu>bad,line\nx>other\n");
        out.close();
        // a language-only file is skipped while an exact file exists
        out = new FileWriter(new File(HotWordStore.getDownloadDir(context), "hot_word_en_2"));
        out.write("u>ignored,,1,0,0\n");
        out.close();

        final List<String> read = new ArrayList<>();
        HotWordStore.HotWordListener listener = new HotWordStore.HotWordListener() {
            @Override
            public void onBigram(BigramEntry bigram) {
                read.add(bigram.prevWord + " " + bigram.word + " " + bigram.frequency);
            }

            @Override
            public void onUnigram(UnigramEntry unigram) {
                read.add(unigram.word + " " + unigram.frequency);
            }
        };
        new HotWordStore().loadForLocale(context, Locale.US, listener, listener);

        assertTrue(new File(HotWordStore.getInsertedDir(context), "hot_word_en_US_1").isFile());
        // read from the download dir, then again from the copy in the inserted dir
        assertEquals("[selfie 120, take selfie 90, selfie 120, take selfie 90]", read.toString());
    }
}
