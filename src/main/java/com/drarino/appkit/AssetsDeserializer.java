/*
 * Builds an Asset from one compact entry, finding each column through the header list; co, rw, rh,
 * re and rf are required, while url is optional.
 */
package com.drarino.appkit;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;

import java.util.List;

public final class AssetsDeserializer extends CompactMapDeserializer<AssetsModel, Asset> {
  @Override
  public AssetsModel createCollection() {
    return new AssetsModel();
  }

  @Override
  public void deserializeItem(
    List<String> headers,
    String entryKey,
    JsonArray entryArray,
    AssetsModel collection,
    JsonDeserializationContext context) {
    String contentId = entryArray.get(headers.indexOf("co")).getAsString();
    // getAsInt also accepts numeric strings such as "320", but any other text throws
    // NumberFormatException.
    int width = entryArray.get(headers.indexOf("rw")).getAsInt();
    int height = entryArray.get(headers.indexOf("rh")).getAsInt();
    String fileExtension = entryArray.get(headers.indexOf("re")).getAsString();
    String size = entryArray.get(headers.indexOf("rf")).getAsString();
    JsonElement urlElement = HelpersKt.getOrNull(entryArray, headers.indexOf("url"));
    // A null from getOrNull leaves the asset's url null instead of failing.
    String url = urlElement != null ? urlElement.getAsString() : null;

    collection.put(entryKey, new Asset(entryKey, contentId, width, height, fileExtension, size, url));
  }
}
