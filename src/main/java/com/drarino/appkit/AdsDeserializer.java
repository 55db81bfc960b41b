/*
 * Builds an Advertisement from one compact entry, finding each column through the header list:
 * under headers ["ca","cl","av"], the entry ["x","y","z"] gives campaign "x", client "y" and
 * advertiser "z".
 */
package com.drarino.appkit;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;

import java.util.List;

public final class AdsDeserializer extends CompactMapDeserializer<AdsModel, Advertisement>  {
  @Override
  public AdsModel createCollection() {
    return new AdsModel();
  }

  @Override
  public void deserializeItem(
    List<String> headers,
    String entryKey,
    JsonArray entryArray,
    AdsModel collection,
    JsonDeserializationContext context) {
    // A header missing from the list gives index -1, and JsonArray.get then throws.
    String campaignId = entryArray.get(headers.indexOf("ca")).getAsString();
    String clientId = entryArray.get(headers.indexOf("cl")).getAsString();
    String advertiserId = entryArray.get(headers.indexOf("av")).getAsString();

    collection.put(entryKey, new Advertisement(entryKey, campaignId, clientId, advertiserId));
  }
}
