/*
 * Holds build-wide switches and a version number as public static final fields, with no logic of
 * its own. The fields are boxed Boolean and Integer, which are not compile-time constants. Readers
 * therefore load them at run time instead of having them inlined. None of them is null, so
 * unboxing one in a condition cannot fail.
 */
package com.drarino.flags;

public final class FeatureFlags {
	/**
	 * Four lettered series follow: flagA to flagZ, flagUpperA to flagUpperZ and flagAa to flagAz
	 * with 26 fields each, and flagBigA to flagBigF with six.
	 */
	public static final Boolean flagA = true, flagB = true, flagC = true, flagD = false, flagE = true, flagF = true, flagG = true, flagH = true, flagI = true, flagJ = true, flagK = true, flagL = false, flagM = true, flagN = false, flagO = true, flagP = true, flagQ = false, flagR = true, flagS = false, flagT = false, flagU = false, flagV = false, flagW = false, flagX = true, flagY = true, flagZ = true;
	public static final Boolean flagUpperA = true, flagUpperB = true, flagUpperC = false, flagUpperD = false, flagUpperE = true, flagUpperF = true, flagUpperG = true, flagUpperH = false, flagUpperI = true, flagUpperJ = true, flagUpperK = true, flagUpperL = false, flagUpperM = true, flagUpperN = false, flagUpperO = false, flagUpperP = false, flagUpperQ = false, flagUpperR = false, flagUpperS = false, flagUpperT = true, flagUpperU = false, flagUpperV = true, flagUpperW = false, flagUpperX = true, flagUpperY = false, flagUpperZ = true;
	public static final Boolean flagAa = false, flagAb = true, flagAc = false, flagAd = true, flagAe = false, flagAf = false, flagAg = true, flagAh = true, flagAi = true, flagAj = true, flagAk = false, flagAl = true, flagAm = true, flagAn = true, flagAo = true, flagAp = false, flagAq = true, flagAr = false, flagAs = false, flagAt = false, flagAu = false, flagAv = false, flagAw = false, flagAx = true, flagAy = true, flagAz = true;
	public static final Boolean flagBigA = true, flagBigB = true, flagBigC = true, flagBigD = false, flagBigE = false, flagBigF = false;
	/*
	 * Named switches read by the app's screens and services (this build's values). The lettered
	 * flags above carry no names the code uses, so these could not be matched to them.
	 */
	// Store, themes and content
	public static final Boolean liteMode = false, nonStoreChannel = false, restrictedMode = false, themeOnlyMode = false;
	/**
	 * APK_THEME_ENABLED and apkThemeEnabled are separate fields that both hold true, so changing
	 * one does not change the other.
	 */
	public static final Boolean ONLINE_THEME_ENABLED = true, APK_THEME_ENABLED = true, apkThemeEnabled = true, showAllBuiltinThemes = true;
	/**
	 * Likewise, THEME_DIRECT_DOWNLOAD and directDownloadEnabled are set independently of each
	 * other.
	 */
	public static final Boolean THEME_DIRECT_DOWNLOAD = true, directDownloadEnabled = true, DETAIL_PREVIEW_IMAGE = true, TEMP_DOWNLOAD_BUTTON_BG = false;
	public static final Boolean themePackageTracking = true, checkOnlineThemes = true, checkFontPackages = true, onlineThemeFilter = true;
	public static final Boolean excludeInstalledThemes = true, ENABLE_INSTALLED_FILTER = true, CHECK_LOCAL_THEMES = true;
	public static final Boolean STICKER_GROUP_FORCE_DOWNLOAD = false, flagHideStickerStore = false, flagDisablePackages = false, flagDefaultHighlight = false;
	public static final Boolean USE_SECONDARY_API = false, USE_ALTERNATE_API = false;
	public static final Boolean fontEnabled = true, animationEnabled = true, GLOBAL_FONTS = true, USE_CUSTOM_FONT = true;
	/**
	 * emojiEnabled (true) and emojiDisabled (false) agree only while both are edited together.
	 */
	public static final Boolean emojiEnabled = true, emojiDisabled = false, TTF_EMOJI_ENABLED = true, emojiStyleEnabled = true, flagLarge = false;
	// Ads
	public static final Boolean showAdContainer = true, HOME_THEME_AD = true, CATEGORY_THEME_AD = true, trackHomeAdLayout = true;
	public static final Boolean adBlockDefault = true, USE_SHARED_PLACEMENTS = false;
	/**
	 * All three restricted-ads switches are off in this build.
	 */
	public static final Boolean restrictedAdsBuild = false, restrictedAdsEnabled = false, restrictedAdsByTag = false;
	// Keyboard
	public static final Boolean refreshKeyboardOnLanguageSwitch = true, limitAutoCap = true, performanceMode = true, keyPositionByToken = false;
	/**
	 * The popup-delay and engine overrides are all off.
	 */
	public static final Boolean popupDelayExperiment = false, forcePopupNoDelay = false, forceEngineType = false;
	/**
	 * Voice is on, while both its force and block overrides are off.
	 */
	public static final Boolean flagVoiceEnabled = true, flagForceVoice = false, flagBlockVoice = false;
	public static final Boolean useEmojiEntryVariant = false, hideEmojiEntryIcon = false, flashPopClosed = false, drarinoRemoteOnly = true;
	// Sharing
	public static final Boolean useEditorPackage = false, messengerShareDisabled = false, flagFbShare = false, flagFacebookShare = false;
	// Menu and about screens
	public static final Boolean simpleMenu = false, showLogo = true, flagExtraItem = false, partnerAppsEnabled = false, locationEnabled = false;
	public static final Boolean launcherEnabled = false, MAUI_ENABLED = true, followUsEnabled = true, hideAcknowledgement = false, ACCOUNT_HELPER_ENABLED = true;
	// Background work and build
	public static final Boolean scheduledPushEnabled = true, DISABLE_PUSH_TRACKING = false, flagForceUpgrade = false, fabricEventsEnabled = true;
	/**
	 * developerMode, developerBuild and RELEASE are independent fields, and nothing here keeps
	 * them consistent.
	 */
	public static final Boolean developerMode = false, developerBuild = false, RELEASE = true;
	/**
	 * Because this is a boxed Integer rather than an int constant, it is read at run time and
	 * cannot serve as a switch case label.
	 */
	public static final Integer versionCode = 180002060;
}
