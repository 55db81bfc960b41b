/*
 * Builds an Asset from one diff entry. It reads the columns co, rw, rh, re and rf by their header
 * position, plus an optional url column. processDiff calls it through invoke once per added or
 * updated asset entry.
 */
package com.drarino.appkit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.List;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

final class AssetParser extends Lambda implements Function3 {
    public static final AssetParser instance = new AssetParser();

    AssetParser() {
        super(3);
    }

    public final Asset parseAsset(List<String> headers,
                                  String entryKey,
                                  JsonArray entryArray) {
        // The first five columns are mandatory: a missing header makes indexOf return -1, and get
        // then throws.
        JsonElement jsonElement = entryArray.get(headers.indexOf("co"));

        String contentId = jsonElement.getAsString();
        JsonElement element1 = entryArray.get(headers.indexOf("rw"));
        // rw and rh are read as ints, so their values must be numeric for getAsInt to succeed.
        int rw = element1.getAsInt();
        JsonElement element2 = entryArray.get(headers.indexOf("rh"));

        int rh = element2.getAsInt();
        JsonElement element3 = entryArray.get(headers.indexOf("re"));

        String re = element3.getAsString();

        JsonElement element4 = entryArray.get(headers.indexOf("rf"));

        String rf = element4.getAsString();

        // Only url may be absent; a null lookup result leaves url null in the Asset.
        JsonElement element5 = HelpersKt.getOrNull(entryArray, headers.indexOf("url"));

        String url;
        if (element5 != null) {
            url = element5.getAsString();
        } else {
            url = null;
        }

        return new Asset(entryKey, contentId, rw, rh, re,
                rf, url);
    }

    @Override
    public Object invoke(Object headers, Object entryKey, Object entryArray) {
        return parseAsset((List) headers, (String) entryKey, (JsonArray) entryArray);
    }
}
