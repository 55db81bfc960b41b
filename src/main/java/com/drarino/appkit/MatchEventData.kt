/*
 * Carries the fields of one match event for Gson, with each SerializedName giving the short JSON
 * key; modelEventData has no annotation, so Gson writes it under its property name.
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

/**
 * Only modelEventData, matchId, placementId and score must be passed; every other field defaults
 * to null, and Gson leaves null fields out of its output by default.
 */
data class MatchEventData(
        val modelEventData: ModelEventData,
        @SerializedName("ma") val matchId: String?,
        @SerializedName("xp") val placementId: String?,
        @SerializedName("sc") val score: Double,
        @SerializedName("mr") val triggerId: String? = null,
        @SerializedName("tkst") val startPosition: Int? = null,
        @SerializedName("tk") val triggerKeyword: String? = null,
        @SerializedName("stxt") val searchText: String? = null,
        @SerializedName("src") val searchSource: String? = null,
        @SerializedName("to") val topicId: String? = null,
        @SerializedName("toc") val topicClass: String? = null,
        @SerializedName("xd") val placementExtraData: String? = null,
        @SerializedName("dc") val dataClass: String? = null,
        @SerializedName("tx") val transactionId: String? = null,
        @SerializedName("ad") val adId: String? = null,
        @SerializedName("av") val advertiserId: String? = null,
        @SerializedName("ca") val campaignId: String? = null)
