package com.bralerix.download.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDatabaseTest {

    @Test
    public void storedProgressIsReadBackByANewTask() {
        Context app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1/dict/en.zip";
        String path = new File(app.getFilesDir(), "en.zip").getAbsolutePath();
        DownloadStorage storage = DownloadStorage.getInstance();
        storage.init(app);
        storage.save(new DownloadInfo(2048, 512, url, path, DownloadTask.STATUS_DOWNLOADING));

        DownloadInfo info = DownloadManager.getInstance().createTask(url, path).getDownloadInfo();
        assertEquals(2048, info.getFileSize());
        assertEquals(512, info.getComplete());
        // A row left as downloading by a process that died reads back as stopped.
        assertEquals(DownloadTask.STATUS_STOPPED, info.getStatus());
        assertNull(storage.query(url, path + ".other"));

        storage.delete(url);
        assertNull(storage.query(url, path));
    }
}
