package com.bralerix.inputmethod.keyboard.sticker;

import com.bralerix.download.core.DownloadInfo;
import com.bralerix.download.core.DownloadListenerAdapter;
import com.bralerix.download.core.DownloadTask;
import com.bralerix.model.app.Sticker;
import com.bralerix.util2.ZipUtils;

import java.io.File;
import java.io.IOException;

/**
 * Installs a downloaded sticker pack: the zip (the task's save path) is unpacked into a folder
 * of the same name without ".zip" and removed, and the pack carried as the task's tag is marked
 * downloaded and added to the local packs. It runs before the screen's own listener reads the
 * pack's state, so it must be added first.
 */
public class StickerDownloadListener extends DownloadListenerAdapter {

    @Override
    public void onComplete(DownloadTask task, DownloadInfo downloadInfo) {
        if (!(downloadInfo.getTag() instanceof Sticker)) {
            return;
        }
        Sticker sticker = (Sticker) downloadInfo.getTag();
        File zip = new File(downloadInfo.getSavePath());
        String name = zip.getName();
        if (name.endsWith(".zip")) {
            name = name.substring(0, name.length() - 4);
        }
        File folder = new File(zip.getParentFile(), name);
        try {
            ZipUtils.unzip(zip.getAbsolutePath(), folder.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        zip.delete();
        sticker.localPath = folder.getAbsolutePath();
        sticker.hasDownload = true;
        StickerManager.getInstance().addSticker(sticker);
    }
}
