/*
 * Holds a snapshot of app, device, consumer and chat identifiers, serialized by Gson under the
 * short JSON keys in @SerializedName. Every field is a val, so updates are made through copy().
 */
package com.drarino.appkit

import com.google.gson.annotations.SerializedName

data class Identity(
    @SerializedName("ap")
    val appId: String?,
    @SerializedName("apv")
    val appVersion: String?,
    @SerializedName("de")
    val drarinoDeviceId: String?,
    @SerializedName("dp")
    val appSuppliedDeviceId: String?,
    @SerializedName("da")
    val androidAdvertisingDeviceId: String?,
    @SerializedName("dax")
    val isLimitAdTrackingEnabled: Boolean?,
    @SerializedName("consumer")
    val consumer: EmConsumer?,
    @SerializedName("identity_extra")
    val identityExtra: IdentityExtra,
    @SerializedName("gp")
    val geoPoint: String?,
    @SerializedName("ss")
    val sessionId: String?,
    @SerializedName("ch")
    val chatId: String?,
    @SerializedName("cp")
    val numChatParticipants: Int,
    @SerializedName("me")
    val messageId: String) {

    /**
     * Declared outside the constructor, so copy() and equals() do not include it; it starts as
     * "aaid".
     */
    @SerializedName("di")
    val deviceIdType: String = "aaid"
}
