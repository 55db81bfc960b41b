/*
 * Lookup table from short wire codes, such as "gp" or "as", to the long field names they stand
 * for; ContentEvent.getHeaders lists its keys.
 */
package com.drarino.appkit;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.Map;

public final class ContentEventKt {
    /**
     * mapOf keeps declaration order, so header lists follow this sequence of 41 codes. A repeated
     * code would replace the earlier value while keeping its first position, so a new field needs
     * a code not already used here. The "as" entry must stay in step with the SerializedName on
     * ContentEvent's timestamp.
     */
    static final Map<String, String> fieldNames = MapsKt.mapOf(TuplesKt.to("gp", "geoPoint"), TuplesKt.to("ss", "sessionId"), TuplesKt.to("ch", "chatId"), TuplesKt.to("cp", "numChatParticipants"), TuplesKt.to("me", "messageId"), TuplesKt.to("ex", "experienceId"), TuplesKt.to("et", "experienceType"), TuplesKt.to("pi", "plasetId"), TuplesKt.to("ps", "globalPlasetId"), TuplesKt.to("mo", "modelId"), TuplesKt.to("ma", "matchId"), TuplesKt.to("xp", "placementId"), TuplesKt.to("sc", "score"), TuplesKt.to("mr", "triggerId"), TuplesKt.to("tk", "token"), TuplesKt.to("to", "topicId"), TuplesKt.to("toc", "topicClass"), TuplesKt.to("xd", "placementExtraData"), TuplesKt.to("dc", "dataClass"), TuplesKt.to("tx", "transactionId"), TuplesKt.to("ad", "adId"), TuplesKt.to("av", "advertiserId"), TuplesKt.to("ca", "campaignId"), TuplesKt.to("co", "contentId"), TuplesKt.to("tro", "trayPosition"), TuplesKt.to("ct", "contentType"), TuplesKt.to("cd", "contentExtraData"), TuplesKt.to("cl", "clientId"), TuplesKt.to("sg", "segmentGroupId"), TuplesKt.to("cg", "contentGroupId"), TuplesKt.to("ac", "actionCount"), TuplesKt.to("as", "timestamp"), TuplesKt.to("cs", "searchId"), TuplesKt.to("src", "searchSource"), TuplesKt.to("xco", "externalContentId"), TuplesKt.to("stxt", "searchText"), TuplesKt.to("tkst", "startPosition"), TuplesKt.to("cln", "characterCount"), TuplesKt.to("wln", "wordCount"), TuplesKt.to("edp", "editorPackageName"), TuplesKt.to("edg", "editorSupportsGif"));
}
