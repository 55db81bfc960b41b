// Stand-in for the HiFont (xinmei365) font SDK's FontCenter: lists and downloads fonts from the font server named by the system property xinmei365.font.url.
package com.xinmei365.fontsdk;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.bralerix.application.AppContext;

import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.CloudFontCallBack;
import com.xinmei365.fontsdk.callback.FontDownloadCallBack;
import com.xinmei365.fontsdk.callback.IHttpCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The font SDK's entry point. Font lists come from the server at the address in the system
 * property xinmei365.font.url: GET {address}/fonts?language=... or ?category=... answers
 * {"fonts": [{"fontKey", "fontName", "url", ...}]}, and a font is downloaded from its "url" to its
 * local path (unset: list requests answer with an error, and a download succeeds only when the
 * file is already there). Fonts become known to the center when they pass through getFonts or
 * downloadFont; a known font whose file exists counts as downloaded. All callbacks run on the
 * main thread.
 */
public class FontCenter {
    /** System property naming the font server. */
    private static final String SERVER_PROPERTY = "xinmei365.font.url";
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

    /** Requests all fonts of a language from the server. */
    public void getAllFontListByLanguage(IHttpCallBack callBack, String language) {
        requestFontList(callBack, "language=" + language);
    }

    /** Requests the fonts of a server category. */
    public void getCateFontListFromServer(IHttpCallBack callBack, String categoryId) {
        requestFontList(callBack, "category=" + categoryId);
    }

    /** Answers callBack with the server's List of Font for the query, or with an error. */
    private void requestFontList(final IHttpCallBack callBack, final String query) {
        final String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            answerError(callBack);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    fetch(server + "/fonts?" + query, body);
                    JSONArray array = new JSONObject(body.toString("UTF-8")).getJSONArray("fonts");
                    List<Font> fonts = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        fonts.add(Font.fromJson(AppContext.getContext(), array.getJSONObject(i)));
                    }
                    result = fonts;
                } catch (Exception e) {
                    result = e;
                }
                final Object answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack == null) {
                            return;
                        }
                        if (answer instanceof Exception) {
                            callBack.onErr(String.valueOf(((Exception) answer).getMessage()));
                        } else {
                            callBack.onSuccess(answer);
                        }
                    }
                });
            }
        }, "font-list").start();
    }

    /** Writes the body of a GET of address to out; throws on any answer but 200. */
    private static void fetch(String address, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
        } finally {
            connection.disconnect();
        }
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
     * Fetches the font from its url to its local path for callBack and every callback registered
     * for it. Without a url, this succeeds only if the file is already at the local path.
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
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String error = download(font);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answerDownload(font, error);
                    }
                });
            }
        }, "font-download").start();
    }

    /** Fetches the font's file; null when it is at its local path afterwards, else why not. */
    private static String download(Font font) {
        if (isFileThere(font)) {
            return null;
        }
        if (font.getUrl() == null || font.getUrl().isEmpty()) {
            return NO_SERVER;
        }
        File file = new File(font.getEnLocalPath());
        File part = new File(file.getPath() + ".part");
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                fetch(font.getUrl(), out);
            } finally {
                out.close();
            }
            return part.renameTo(file) ? null : "cannot store " + file;
        } catch (IOException e) {
            part.delete();
            return String.valueOf(e.getMessage());
        }
    }

    private void answerDownload(Font font, String error) {
        String key = font.getFontKey();
        List<FontDownloadCallBack> callBacks;
        synchronized (this) {
            downloading.remove(key);
            List<FontDownloadCallBack> list = downloadCallbacks.get(key);
            callBacks = list == null ? new ArrayList<FontDownloadCallBack>() : new ArrayList<>(list);
        }
        for (FontDownloadCallBack cb : callBacks) {
            cb.onStart(key);
            if (error == null) {
                cb.onSucceed(key, font.getEnLocalPath());
            } else {
                cb.onFailed(key, ERROR_NO_SERVER, error);
            }
        }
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
