// Stand-in for the HiFont (xinmei365) font SDK's FontCenter: works with local font files only; no font server is reached.
package com.xinmei365.fontsdk;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.CloudFontCallBack;
import com.xinmei365.fontsdk.callback.FontDownloadCallBack;
import com.xinmei365.fontsdk.callback.IHttpCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The font SDK's entry point. The HiFont server is not reached: font list requests answer with an
 * error, and a download succeeds only when the font's file is already at its local path. Fonts
 * become known to the center when they pass through getFonts or downloadFont; a known font whose
 * file exists counts as downloaded. All callbacks run on the main thread.
 */
public class FontCenter {
    /** Error status passed to onFailed when a font cannot be fetched. */
    private static final int ERROR_NO_SERVER = -1;
    private static final String NO_SERVER = "font server not reachable";

    private static final FontCenter INSTANCE = new FontCenter();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Font> knownFonts = new LinkedHashMap<>();
    private final Map<String, List<FontDownloadCallBack>> downloadCallbacks = new LinkedHashMap<>();
    private final Set<String> downloading = new HashSet<>();

    private FontCenter() {
    }

    public static FontCenter getInstance() {
        return INSTANCE;
    }

    /** Requests all fonts of a language from the server; answers with an error. */
    public void getAllFontListByLanguage(IHttpCallBack callBack, String language) {
        answerError(callBack);
    }

    /** Requests the fonts of a server category; answers with an error. */
    public void getCateFontListFromServer(IHttpCallBack callBack, String categoryId) {
        answerError(callBack);
    }

    /** Makes the fonts known to the center and returns them in a new list. */
    public synchronized List<Font> getFonts(List<Font> fonts) {
        List<Font> result = new ArrayList<>();
        if (fonts == null) {
            return result;
        }
        for (Font font : fonts) {
            if (font != null) {
                knownFonts.put(font.getFontKey(), font);
                result.add(font);
            }
        }
        return result;
    }

    /** The known fonts whose file exists, in the order they became known. */
    public synchronized List<Font> getDownloadedFonts() {
        List<Font> result = new ArrayList<>();
        for (Font font : knownFonts.values()) {
            if (isFileThere(font)) {
                result.add(font);
            }
        }
        return result;
    }

    /** The known font with this key, or null. */
    public synchronized Font getFontById(String fontKey) {
        return fontKey == null ? null : knownFonts.get(fontKey);
    }

    public synchronized boolean isDownloading(Font font) {
        return font != null && downloading.contains(font.getFontKey());
    }

    public synchronized void addFontDownloadCallBack(FontDownloadCallBack callBack, Font font) {
        if (callBack == null || font == null) {
            return;
        }
        List<FontDownloadCallBack> list = downloadCallbacks.get(font.getFontKey());
        if (list == null) {
            list = new ArrayList<>();
            downloadCallbacks.put(font.getFontKey(), list);
        }
        if (!list.contains(callBack)) {
            list.add(callBack);
        }
    }

    public synchronized void removeFontDownloadCallBack(FontDownloadCallBack callBack, Font font) {
        if (callBack == null || font == null) {
            return;
        }
        List<FontDownloadCallBack> list = downloadCallbacks.get(font.getFontKey());
        if (list != null) {
            list.remove(callBack);
            if (list.isEmpty()) {
                downloadCallbacks.remove(font.getFontKey());
            }
        }
    }

    /**
     * Fetches the font for callBack and every callback registered for it. With no server, this
     * succeeds only if the file is already at the font's local path; otherwise it fails.
     */
    public void downloadFont(FontDownloadCallBack callBack, final Font font) {
        if (font == null) {
            return;
        }
        final String key = font.getFontKey();
        synchronized (this) {
            knownFonts.put(key, font);
            addFontDownloadCallBack(callBack, font);
            if (!downloading.add(key)) {
                return;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<FontDownloadCallBack> callBacks;
                synchronized (FontCenter.this) {
                    downloading.remove(key);
                    List<FontDownloadCallBack> list = downloadCallbacks.get(key);
                    callBacks = list == null ? new ArrayList<FontDownloadCallBack>() : new ArrayList<>(list);
                }
                boolean present = isFileThere(font);
                for (FontDownloadCallBack cb : callBacks) {
                    cb.onStart(key);
                    if (present) {
                        cb.onSucceed(key, font.getEnLocalPath());
                    } else {
                        cb.onFailed(key, ERROR_NO_SERVER, NO_SERVER);
                    }
                }
            }
        });
    }

    /** Deletes the font's file, so it no longer counts as downloaded. */
    public void deleteFont(Font font) {
        if (font == null || font.getEnLocalPath() == null) {
            return;
        }
        File file = new File(font.getEnLocalPath());
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Gives the typeface to show text in this font. Only a downloaded font has one; for others
     * the callback gets a FailureInfo.
     */
    public void getTypeface(final Font font, String text, final CloudFontCallBack callBack) {
        if (font == null || callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Typeface typeface = null;
                String reason = "font not downloaded";
                if (isFileThere(font)) {
                    try {
                        typeface = Typeface.createFromFile(font.getEnLocalPath());
                    } catch (RuntimeException e) {
                        reason = "unreadable font file: " + e.getMessage();
                    }
                }
                if (typeface != null) {
                    callBack.onSuccess(font.getFontKey(), typeface);
                } else {
                    callBack.onFailure(new FailureInfo(font.getFontKey(), reason));
                }
            }
        });
    }

    private void answerError(final IHttpCallBack callBack) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onErr(NO_SERVER);
            }
        });
    }

    private static boolean isFileThere(Font font) {
        String path = font.getEnLocalPath();
        return path != null && !path.isEmpty() && new File(path).isFile();
    }
}
