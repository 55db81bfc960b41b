package com.android.inputmethod.latin.queue;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiskQueueTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uniqueStringQueueSurvivesSaveAndLoad() {
        File file = new File(folder.getRoot(), "domains");
        UniqueStringQueue queue = new UniqueStringQueue(3, file);
        for (String domain : new String[] {"a.com", "b.com", "a.com", "c.com", "d.com"}) {
            queue.offer(domain);
        }
        queue.save();

        UniqueStringQueue loaded = new UniqueStringQueue(3, file);
        loaded.load();
        assertEquals(Arrays.asList("a.com", "c.com", "d.com"), loaded);
    }
}
