/*
 * Keeps the current Identity for the process and changes it only by swapping in copies. It starts
 * from the global event data. The observer registered in init then copies each new
 * GlobalEventData's geo point, session, chat, participant count and message id into it. App
 * version and device GUID are filled only once provideContext is called; the GUID comes from
 * preferences or is generated and stored. All writers and the identity getter are synchronized on
 * this instance, so readers get whole snapshots.
 */
package com.drarino.appkit

import android.content.Context
import android.content.pm.PackageManager
import com.google.gson.JsonElement

internal class IdentityHolder(
    private val guidGenerator: EmGuid.Generator,
    private val eventDataHolder: EventDataHolder,
    prefs: PreferencesModule.PreferencesSource) {

    /**
     * Each setter assigns a new copy rather than editing the old one, so earlier snapshots keep
     * their values.
     */
    @get:Synchronized
    var identity = createInitialIdentity()
        private set

    /**
     * Read and written through the preference under key "GUID"; getOrCreateGuid is its only user.
     */
    private var persistingDeviceId by PreferencesModule.StringPreference(prefs, "GUID")

    init {
        // Keep the identity in sync with the global event data
        eventDataHolder.observeGlobalEventData().subscribe { applyGlobalEventData(it) }
    }

    /**
     * Runs as the property initializer, before init subscribes, so it reads the current global
     * event data directly; app, device and consumer fields start null.
     */
    private fun createInitialIdentity(): Identity {
        val initialEventData = eventDataHolder.getGlobalEventData()

        return Identity(
            appId = null,
            appVersion = null,
            drarinoDeviceId = null,
            androidAdvertisingDeviceId = null,
            isLimitAdTrackingEnabled = null,
            appSuppliedDeviceId = null,
            consumer = null,
            geoPoint = initialEventData.geoPoint,
            chatId = initialEventData.chatId,
            numChatParticipants = initialEventData.numChatParticipants,
            sessionId = initialEventData.sessionId,
            messageId = initialEventData.messageId,
            identityExtra = IdentityExtra(
                appTestGroupId = null,
                devConfig = null,
                tests = null,
                icpExtra = null))
    }

    /**
     * Keeps the stored value only if it has exactly 32 characters. A null value or any other
     * length, such as 31, makes guidGenerator produce a new GUID (length argument 32), which is
     * saved back.
     */
    private fun getOrCreateGuid(context: Context): String =
        persistingDeviceId.takeIf { it != null && it.length == 32 }
            ?: guidGenerator.generateGuid(32, context)
                .also { persistingDeviceId = it }

    private fun readAppVersion(context: Context): String? {
        try {
            val packageInfo =
                context.packageManager.getPackageInfo(context.packageName, 0)

            // Builds versionName followed by versionCodeOf's value in parentheses, e.g. "1.2 (7)";
            // a null versionName prints as "null".
            return "${packageInfo.versionName} (${versionCodeOf(packageInfo)})"
        } catch (ex: PackageManager.NameNotFoundException) {
            // No version string... :(
            return null
        }
    }

    @Synchronized
    private fun applyGlobalEventData(eventData: GlobalEventData) {
        // Replaces only the event-driven fields; values given through the other setters carry
        // over.
        identity = identity.copy(
            geoPoint = eventData.geoPoint,
            sessionId = eventData.sessionId,
            chatId = eventData.chatId,
            numChatParticipants = eventData.numChatParticipants,
            messageId = eventData.messageId)
    }

    @Synchronized
    private fun setAppVersion(appVersion: String?) {
        identity = identity.copy(appVersion = appVersion)
    }

    @Synchronized
    private fun setDrarinoDeviceId(drarinoDeviceId: String?) {
        identity = identity.copy(drarinoDeviceId = drarinoDeviceId)
    }

    /**
     * Until this runs, appVersion and drarinoDeviceId stay null. Repeat calls keep the same device
     * id because the GUID is persisted.
     */
    fun provideContext(context: Context) {
        // Each setter takes the lock separately, so a reader can see the new version before the
        // device id.
        setAppVersion(readAppVersion(context))
        setDrarinoDeviceId(getOrCreateGuid(context))
    }

    @Synchronized
    fun setAndroidAdvertisingDeviceId(deviceId: String?) {
        identity = identity.copy(androidAdvertisingDeviceId = deviceId)
    }

    @Synchronized
    fun setAppId(appId: String?) {
        identity = identity.copy(appId = appId)
    }

    @Synchronized
    fun setAppSuppliedDeviceId(appSuppliedDeviceId: String?) {
        identity = identity.copy(appSuppliedDeviceId = appSuppliedDeviceId)
    }

    @Synchronized
    fun setAppTestGroupId(appTestGroupId: String?) {
        // identityExtra is copied too, so its other three fields stay as they were.
        identity = identity.copy(identityExtra = identity.identityExtra.copy(appTestGroupId = appTestGroupId))
    }

    @Synchronized
    fun setConsumer(consumer: EmConsumer?) {
        identity = identity.copy(consumer = consumer)
    }

    @Synchronized
    fun setDevConfig(devConfig: EmConfiguration?) {
        identity = identity.copy(identityExtra = identity.identityExtra.copy(devConfig = devConfig))
    }

    @Synchronized
    fun setIcpExtra(extra: JsonElement?) {
        identity = identity.copy(identityExtra = identity.identityExtra.copy(icpExtra = extra))
    }

    @Synchronized
    fun setLimitAdTrackingEnabled(enabled: Boolean?) {
        identity = identity.copy(isLimitAdTrackingEnabled = enabled)
    }

    @Synchronized
    fun setTests(tests: Set<String>?) {
        identity = identity.copy(identityExtra = identity.identityExtra.copy(tests = tests))
    }

    companion object {
        @JvmStatic
        val instance: IdentityHolder by lazy {
            IdentityHolder(
                guidGenerator = EmGuid.generator,
                eventDataHolder = EventDataHolder.instance,
                prefs = PreferencesModule.getSharedPreferences())
        }
    }
}
