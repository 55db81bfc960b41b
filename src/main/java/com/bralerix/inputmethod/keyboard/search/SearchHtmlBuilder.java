package com.bralerix.inputmethod.keyboard.search;

import android.content.res.AssetManager;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds a search page from an HTML template in the assets. The template marks where the texts
 * go with {0}, {1}, ... in the texts' order; each text is HTML-escaped. Without the template the
 * page is a plain one: the first text as title and the others as paragraphs.
 */
public class SearchHtmlBuilder {

    private SearchHtmlBuilder() {
    }

    public static String build(AssetManager assets, String path, String[] texts) {
        String template = readAsset(assets, path);
        if (template == null) {
            return buildPlain(texts);
        }
        String html = template;
        for (int i = 0; i < texts.length; i++) {
            html = html.replace("{" + i + "}", escape(texts[i]));
        }
        return html;
    }

    private static String buildPlain(String[] texts) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>");
        for (int i = 0; i < texts.length; i++) {
            if (i == 0) {
                sb.append("<h2>").append(escape(texts[i])).append("</h2>");
            } else {
                sb.append("<p>").append(escape(texts[i])).append("</p>");
            }
        }
        return sb.append("</body></html>").toString();
    }

    private static String escape(String text) {
        return text == null ? "" : Html.escapeHtml(text);
    }

    private static String readAsset(AssetManager assets, String path) {
        InputStream in = null;
        try {
            in = assets.open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
