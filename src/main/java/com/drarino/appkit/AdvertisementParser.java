/*
 * Turns one diff entry into an Advertisement. The entry key becomes its id, and the columns ca, cl
 * and av are looked up by their position in the header list. processDiff passes the single shared
 * instance as a three-argument Kotlin function and calls invoke once per added or updated ad
 * entry.
 */
package com.drarino.appkit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.List;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

final class AdvertisementParser extends Lambda implements Function3
{
    public static final AdvertisementParser instance = new AdvertisementParser();

    AdvertisementParser()
    {
        // The Kotlin Lambda base records arity 3, which matches the three-argument invoke below.
        super(3);
    }

    public final Advertisement parseAdvertisement(List<String> headers,
                                                  String entryKey,
                                                  JsonArray entryArray)
    {
        // All three columns are required: if a header is absent, indexOf gives -1 and
        // JsonArray.get throws.
        JsonElement contentId = entryArray.get(headers.indexOf("ca"));
        String ca = contentId.getAsString();

        JsonElement clElement = entryArray.get(headers.indexOf("cl"));
        String cl = clElement.getAsString();

        JsonElement avElement = entryArray.get(headers.indexOf("av"));
        String av = avElement.getAsString();

        return new Advertisement(entryKey, ca, cl, av);
    }

    @Override
    public Object invoke(Object headers, Object entryKey, Object entryArray)
    {
        // Casts the untyped arguments, so any caller passing other types gets a
        // ClassCastException.
        return parseAdvertisement((List) headers, (String) entryKey, (JsonArray) entryArray);
    }
}
