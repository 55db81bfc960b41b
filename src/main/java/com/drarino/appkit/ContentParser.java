/*
 * Builds a Content record from one diff entry, reading the columns cd, ct, cl, sg, cg, xco and src
 * by their position in the header list. Only ct is required. Every other column goes through
 * HelpersKt.getOrNull and becomes null when that lookup yields nothing. processDiff calls it
 * through invoke once per added or updated content entry.
 */
package com.drarino.appkit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

final class ContentParser extends Lambda implements Function3 {
    public static final ContentParser instance = new ContentParser();

    ContentParser() {
        super(3);
    }

    public final Content parseContent(List<String> headers,
                                      String entryKey,
                                      JsonArray entryArray) {
        // Each optional column follows the same pattern: look it up by header position, and keep
        // null when the lookup returns null.
        JsonElement jsonElement = HelpersKt.getOrNull(entryArray, headers.indexOf("cd"));

        String cd;
        if (jsonElement != null) {
            cd = jsonElement.getAsString();
        } else {
            cd = null;
        }

        // ct is the one mandatory column. A missing header gives index -1 and get throws, and that
        // exception escapes processDiff before any database call.
        JsonElement ctElement = entryArray.get(headers.indexOf("ct"));

        String ct = ctElement.getAsString();

        JsonElement clElement = HelpersKt.getOrNull(entryArray, headers.indexOf("cl"));

        String cl;
        if (clElement != null) {
            cl = clElement.getAsString();
        } else {
            cl = null;
        }

        JsonElement sgElement = HelpersKt.getOrNull(entryArray, headers.indexOf("sg"));

        String sg;
        if (sgElement != null) {
            sg = sgElement.getAsString();
        } else {
            sg = null;
        }

        JsonElement cgElement = HelpersKt.getOrNull(entryArray, headers.indexOf("cg"));

        String cg;
        if (cgElement != null) {
            cg = cgElement.getAsString();
        } else {
            cg = null;
        }

        JsonElement xcoElement = HelpersKt.getOrNull(entryArray, headers.indexOf("xco"));

        String xco;
        if (xcoElement != null) {
            xco = xcoElement.getAsString();
        } else {
            xco = null;
        }

        JsonElement srcElement = HelpersKt.getOrNull(entryArray, headers.indexOf("src"));

        String src;
        if (srcElement != null) {
            src = srcElement.getAsString();
        } else {
            src = null;
        }


        // The asset list is always empty here, because nothing in the entry fills it.
        List<String> assets = CollectionsKt.emptyList();


        return new Content(entryKey, cd, ct, cl, sg, cg,
                xco, src, assets);
    }

    @Override
    public Object invoke(Object headers, Object entryKey, Object entryArray) {
        return parseContent((List) headers, (String) entryKey, (JsonArray) entryArray);
    }
}
