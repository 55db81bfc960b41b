package com.bralerix.model.keyboard;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.inputmethod.keyboard.ui.model.fun.FunItemModel;
import com.bralerix.util2.CryptoUtil;
import com.bralerix.util2.FileUtils;

import java.io.File;

/**
 * A GIF the user has sent: its urls and sizes, kept in the recent list. Two entries are the same
 * GIF when their gif urls match.
 */
public class LocalGif implements FunItemModel.DataItem {

    public String tenorId;
    public String gifUrl;
    public String mp4Url;
    public String gifSourceUrl;
    public String preViewUrl;
    public int gifSize;
    public int mp4Size;

    /** The file an mp4 url is downloaded to for sharing, in the share dir, named by the url's md5. */
    public static File getMp4CacheFile(Context context, String mp4Url) {
        return new File(FileUtils.getShareDirPath(context), CryptoUtil.md5String(mp4Url) + ".mp4");
    }

    /** The file a GIF is downloaded to for sharing, in the share dir, named by the id's md5. */
    public static File getGifCacheFile4Share(Context context, String gifId) {
        return new File(FileUtils.getShareDirPath(context), CryptoUtil.md5String(gifId) + ".gif");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocalGif)) return false;
        return TextUtils.equals(gifUrl, ((LocalGif) o).gifUrl);
    }

    @Override
    public int hashCode() {
        return gifUrl != null ? gifUrl.hashCode() : 0;
    }

    /** The image shown in the recent GIF cell. */
    @Override
    public String getString() {
        return preViewUrl;
    }

    /** No resource id: the cell shows the image. */
    @Override
    public int getInt() {
        return 0;
    }
}
