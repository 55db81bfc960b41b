/*
 * Sends GIFs, MP4s and still images from the keyboard into the app whose editor is active, and
 * keeps a short recent-GIF list in preferences. Each share first resolves a target package,
 * usually from LatinIME's current editor and otherwise an empty string inside
 * MessageShareActivity. It then picks an app-specific activity, a targeted ACTION_SEND intent, a
 * ShareCommitter commit or a plain-text link. Remote media is downloaded once into a cache file
 * through ResourceDownloadTask, and the share resumes in the download listener. Sent GIFs are
 * recorded through a synchronized read-modify-write of a JSON string, and analytics and Tenor
 * share reports follow.
 */
package com.bralerix.inputmethod.keyboard.gif;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.analysis.UsageReporter;
import com.android.inputmethod.latin.common.utils.DomainListFactory;
import com.drarino.flags.FeatureFlags;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppConfig2;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.model.tenor.TenorGifShareResultData;
import com.bralerix.model.tenor.TenorUserResultData;
import com.bralerix.request.RequestConfig;
import com.bralerix.request.RequestManager;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.share.ShareCommitter;
import com.bralerix.ui.KikShareActivity;
import com.bralerix.util2.CryptoUtil;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.PackageUtil;
import com.bralerix.util2.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

public class GifShareUtils {
    /**
     * Editor packages that get the GIF file itself from shareGif; membership is checked before
     * mp4SharePackages there, so a package in both lists gets the GIF path in shareGif.
     */
    public static final ArrayList<String> shareablePackages = new ArrayList<>();
    public static final ArrayList<String> mp4SharePackages = new ArrayList<>();

    static {
        // Filled once at class load; both lists are public and mutable, so any caller's change
        // affects every later share decision.
        shareablePackages.add("com.google.android.apps.messaging");
        shareablePackages.add("com.facebook.orca");
        shareablePackages.add("com.google.android.apps.plus");
        shareablePackages.add("com.twitter.android");
        shareablePackages.add("com.google.android.talk");
        shareablePackages.add("com.tencent.mobileqq");
        shareablePackages.add("org.telegram.messenger");
        shareablePackages.add("com.whatsapp");
        shareablePackages.add("com.facebook.katana");
        shareablePackages.add("com.tencent.mm");
        shareablePackages.add("com.instagram.android");

        mp4SharePackages.add("com.skype.raider");
        mp4SharePackages.add("com.facebook.katana");
    }

    /**
     * Copies or redraws a local image into cacheDirPath and returns the new absolute path; only
     * the file from the latest call is kept, because the previous path stored in preferences is
     * deleted first.
     */
    public static String cacheStaticImage(Context context, String cacheDirPath, String imageUrl, String cacheKey, boolean compress) {
        // Path written by the previous call; a null value means there is nothing to clean up.
        String lastPath = PrefUtils.getNullableString(context, "sticker2_renamed_static_image");
        if (lastPath != null) {
            File lastFile = new File(lastPath);
            if (lastFile.exists()) {
                lastFile.delete();
            }
        }
        // The name comes from the MD5 of cacheKey, so the same key always maps to the same file
        // and overwrites it.
        String fileName = CryptoUtil.md5String(cacheKey);
        File cacheFile = new File(cacheDirPath, fileName + ".gif");
        String path = cacheFile.getAbsolutePath();
        // With compress set, the image is drawn onto a background of -1; if drawing throws, a
        // plain byte copy is used so the caller still gets a file.
        if (compress) {
            try {
                DrawableUtils.drawWithBackground(imageUrl, path, -1);
            } catch (Exception e) {
                FileUtils.copyFile(new File(imageUrl), cacheFile);
            }
        } else {
            FileUtils.copyFile(new File(imageUrl), cacheFile);
        }
        PrefUtils.putString(context, "sticker2_renamed_static_image", path);
        return path;
    }

    /**
     * Builds the JSON array stored under the recent-GIF preference; null or empty input gives an
     * empty string, which parseRecentGifs reads back as an empty list.
     */
    private static String serializeRecentGifs(List<LocalGif> gifs) {
        if (gifs == null || gifs.isEmpty()) {
            return "";
        }
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        try {
            jsonWriter.beginArray();
            for (LocalGif gif : gifs) {
                // Entries without a gifUrl or mp4Url are left out, so the written array can be
                // shorter than the list.
                if (gif == null || gif.gifUrl == null || gif.mp4Url == null) {
                    continue;
                }
                jsonWriter.beginObject();
                jsonWriter.name("gifUrl").value(gif.gifUrl);
                jsonWriter.name("mp4Url").value(gif.mp4Url);
                jsonWriter.name("gifSourceUrl").value(gif.gifSourceUrl);
                jsonWriter.name("preViewUrl").value(gif.preViewUrl);
                jsonWriter.endObject();
            }
            jsonWriter.endArray();
            return stringWriter.toString();
        } catch (IOException e) {
            return "";
        } finally {
            try {
                jsonWriter.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads the stored JSON string, with "" when absent, and decodes it; a missing or unreadable
     * value yields an immutable empty list.
     */
    public static List<LocalGif> getRecentGifs() {
        Context context = AppContext.getContext();
        String recentGitsStr = PrefUtils.getString(context, "gif_emoji_recent_keys", "");
        return parseRecentGifs(recentGitsStr);
    }

    /**
     * Routes one GIF by target package: the KikShareActivity package gets an MP4 URL intent,
     * GIF-capable targets get the cached GIF file, MP4 targets get a downloaded video, and others
     * get a text link. Successful routes then save the GIF to recents and, when extras is given,
     * log analytics and report a Tenor share.
     */
    public static void shareGif(final Context context, LocalGif gif, final GifCallback callback, EventTracker.EventExtras extras) {
        if (gif == null) {
            return;
        }
        final String targetPkg;
        final String gifUrl = gif.gifUrl;
        final String mp4Url = gif.mp4Url;
        final String previewUrl = gif.preViewUrl;
        // Inside MessageShareActivity with the flag off, the target stays "", so only the
        // messenger-picking or MIME-commit checks below can select the GIF file path.
        if (FeatureFlags.useEditorPackage || !(context instanceof MessageShareActivity)) {
            targetPkg = LatinIME.getInstance().getCurrentInputEditorInfo().packageName;
        } else {
            targetPkg = "";
        }
        // This branch sends mp4Url plus the preview, so the recorded size is mp4Size rather than
        // gifSize.
        if (targetPkg.equals("kik.android")) {
            Intent intent = KikShareActivity.createUrlIntent(context, mp4Url, previewUrl);
            context.startActivity(intent);
            // The size extra is added only for a positive size; zero or negative sizes are left
            // out of the event.
            if (!(extras == null || gif.mp4Size <= 0)) {
                extras.put("size", String.valueOf(gif.mp4Size));
            }
        } else if (shareablePackages.contains(targetPkg) || MessageShareActivity.isPickingFromMessenger(context) || ShareCommitter.canCommitMimeType("image/gif")) {
            if (!(extras == null || gif.gifSize <= 0)) {
                extras.put("size", String.valueOf(gif.gifSize));
            }
            // gifUrl is passed as the id; shareGifById uses it both as the download URL and as the
            // key for the share cache file.
            shareGifById(context, gifUrl,targetPkg, callback);
        } else {
            // Reached only when GIF sharing is not possible, so video-capable targets get the MP4
            // version instead.
            if (mp4SharePackages.contains(targetPkg)) {
                if (!(extras == null || gif.mp4Size <= 0)) {
                    extras.put("size", String.valueOf(gif.mp4Size));
                }
                // An empty mp4Url returns early with a format popup, so the GIF is neither saved
                // to recents nor logged.
                if (TextUtils.isEmpty(mp4Url)) {
                    KeyboardUiUtil.showTextPopup(context.getString(R.string.gif_format), 0);
                    return;
                }
                // The cache file is derived from mp4Url, so a second share of the same GIF reuses
                // the downloaded video without another request.
                final String cachePath = LocalGif.getMp4CacheFile(AppContext.getContext(), mp4Url).getAbsolutePath();
                if (LocalGif.getMp4CacheFile(context, mp4Url).exists()) {
                    shareVideoToPackage(context, targetPkg, LocalGif.getMp4CacheFile(context, mp4Url).getAbsolutePath());
                } else {
                    // The download runs asynchronously; the callback sees onPreShare, then
                    // onFinish or onFailed, and the share happens only after a finished download.
                    ResourceDownloadTask.execute(context, mp4Url, cachePath, new ResourceDownloadTask.DownloadListener() {
                        public void onPreDownload() {
                            if (callback != null) {
                                callback.onPreShare();
                            }
                        }

                        public void fileDownloadFinish() {
                            if (callback != null) {
                                callback.onFinish();
                            }
                            GifShareUtils.shareVideoToPackage(context, targetPkg, cachePath);
                        }

                        public void fileDownloadFail() {
                            if (callback != null) {
                                callback.onFailed();
                            }
                        }
                    });
                }
            } else if (gifUrl == null || !gifUrl.startsWith("file://")) {
                shareTextFallback(context, gifUrl);
                if (!(extras == null || gif.gifSize <= 0)) {
                    extras.put("size", String.valueOf(gif.gifSize));
                }
            } else {
                // Returns before saving, so unshareable local GIFs do not enter the recent list.
                KeyboardUiUtil.showTextPopup(context.getString(R.string.gif_cannot_share), 0);
                return;
            }
        }
        // Runs right after the share is started, even when a download is still pending or may fail
        // later.
        saveRecentGif(gif);
        // Analytics and the Tenor report are skipped when no extras are passed.
        if (extras != null) {
            extras.put("gif_api_source", RequestConfig.getInstance().getGifSource().name());
            TraceLogger.logEvent(context, "keyboard_gif", "send", "item", extras);
            UsageReporter.reportGifSent();
            // Only GIFs from the Tenor source are reported to Tenor; gif.tenorId may be empty, in
            // which case shareTenorGif does nothing.
            if (RequestConfig.getInstance().getGifSource() == RequestConfig.GifSource.TENOR) {
                shareTenorGif(gif.tenorId);
            }
        }
    }

    /**
     * Opens an untargeted ACTION_SEND so the system lets the user pick an app; a null file does
     * nothing and any exception is swallowed, so the caller gets no error signal.
     */
    public static void shareFileFallback(Context context, File file, String mimeType) {
        if (file != null) {
            try {
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.putExtra("android.intent.extra.STREAM", Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, "com.mittit.coolkeyboard.emoji.provider.files", file) : Uri.fromFile(file));
                // A new task is required when starting an activity from a non-Activity context
                // such as the input method service.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (TextUtils.isEmpty(mimeType)) {
                    mimeType = "image/*";
                }
                shareIntent.setType(mimeType);
                context.startActivity(shareIntent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A lighter version of shareGif for a bare URL: no callback, no recents and no analytics, and
     * a failed download is silently ignored.
     */
    public static void shareGifUrlToApp(final Context context, final String gifUrl) {
        final String targetPkg;
        if (FeatureFlags.useEditorPackage || !(context instanceof MessageShareActivity)) {
            targetPkg = LatinIME.getInstance().getCurrentInputEditorInfo().packageName;
        } else {
            targetPkg = "";
        }
        // The same URL goes to createUrlIntent with no preview.
        if (targetPkg.equals("kik.android")) {
            context.startActivity(KikShareActivity.createUrlIntent(context, gifUrl, null));
        } else if (mp4SharePackages.contains(targetPkg)) {
            if (!TextUtils.isEmpty(gifUrl)) {
                final String cachePath = LocalGif.getMp4CacheFile(AppContext.getContext(), gifUrl).getAbsolutePath();
                if (LocalGif.getMp4CacheFile(context, gifUrl).exists()) {
                    shareVideoToPackage(context, targetPkg, LocalGif.getMp4CacheFile(context, gifUrl).getAbsolutePath());
                } else {
                    ResourceDownloadTask.execute(context, gifUrl, cachePath, new ResourceDownloadTask.DownloadListener() {
                        public void onPreDownload() {
                        }

                        public void fileDownloadFinish() {
                            GifShareUtils.shareVideoToPackage(context, targetPkg, cachePath);
                        }

                        public void fileDownloadFail() {
                        }
                    });
                }
            }
        } else {
            // Every other target, including the empty target inside MessageShareActivity, gets the
            // URL committed as text.
            shareTextFallback(context, gifUrl);
        }
    }

    public static void shareVideoToPackage(Context context, String pkgName, String videoFilePath) {
        // The package must still match the current editor, so a download that completes after the
        // user has moved to another app is dropped rather than sent to the old one.
        if (TextUtils.isEmpty(pkgName) || LatinIME.getInstance() == null || !pkgName.equals(LatinIME.getInstance().getCurrentInputEditorInfo().packageName)) {
            return;
        }

        // The method returns right after startActivity succeeds; every other path reaches the
        // popup at the end.
        if (!TextUtils.isEmpty(videoFilePath)) {
            File videoFile = new File(videoFilePath);
            if (videoFile.exists()) {
                try {
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.putExtra("android.intent.extra.STREAM", Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, "com.mittit.coolkeyboard.emoji.provider.files", videoFile) : Uri.fromFile(videoFile));
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setType("video/*");
                    shareIntent.setPackage(pkgName);
                    context.startActivity(shareIntent);
                    return;
                } catch (ActivityNotFoundException e) {
                    Log.e("GifUtils", "share video failed", e);
                }
            }
        }
        // Shown for an empty path, a missing file or an ActivityNotFoundException.
        KeyboardUiUtil.showTextPopup(context.getString(R.string.video_share_failed), 0);
    }

    public static void shareImageToPackage(Context context, String pkgName, String imgFilePath, String fallbackText, int tipType, String mimeType) {
        // Stays true only on the missing-file and null-package paths; each branch that launches
        // something clears it.
        boolean fallback = true;
        File imgFile;
        // The assignment inside the condition runs only when the path is non-empty, so imgFile is
        // set in the else branch below.
        if (TextUtils.isEmpty(imgFilePath) || !(imgFile=new File(imgFilePath)).exists()) {
            KeyboardUiUtil.showTextPopup(context.getString(R.string.img_share_failed), 0);
        } else {
            try {
                // While picking from the messenger, the context is cast to MessageShareActivity,
                // which then handles the image itself.
                if (MessageShareActivity.isPickingFromMessenger(context)) {
                    fallback = false;
                    MessageShareActivity.shareImage((MessageShareActivity) context, imgFilePath, tipType);
                } else if (!"com.facebook.orca".equalsIgnoreCase(pkgName) || FeatureFlags.useEditorPackage) {
                    // A null package cannot be targeted, so the popup shows and the text fallback
                    // still runs.
                    if (pkgName == null) {
                        KeyboardUiUtil.showTextPopup(context.getString(R.string.img_share_failed), 0);
                    } else {
                        fallback = false;
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.putExtra("android.intent.extra.STREAM", Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, "com.mittit.coolkeyboard.emoji.provider.files", imgFile) : Uri.fromFile(imgFile));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (TextUtils.isEmpty(mimeType)) {
                            mimeType = "image/*";
                        }
                        intent.setType(mimeType);
                        intent.setPackage(pkgName);
                        context.startActivity(intent);
                    }
                } else {
                    // A non-null pkgName is guaranteed here, because equalsIgnoreCase on a
                    // constant is false for null.
                    fallback = false;
                    MessageShareActivity.startShare(context, imgFilePath, tipType);
                }
            } catch (Exception e) {
                // Any launch error, including a missing target activity or a FileProvider
                // rejection, ends in the untargeted chooser, and the text fallback is suppressed.
                LogUtil.logError("GifUtils", e, false);
                shareFileFallback(context, imgFile, mimeType);
                fallback = false;
            }
        }
        // Empty or null fallback text means nothing is committed.
        if (fallback && !TextUtils.isEmpty(fallbackText)) {
            InputManager.getInstance().commitTextDirectly(fallbackText);
        }
    }

    /**
     * Same as shareImageWithFallback with no fallback package for ShareCommitter.
     */
    public static void shareImageFile(Context context, String pkgName, String imgFilePath, String fallbackText, int tipType, String mimeType, File imgFile) {
        shareImageWithFallback(context, pkgName, imgFilePath, fallbackText, tipType, mimeType, imgFile, null);
    }

    /**
     * Tries ShareCommitter.commitImage first and uses the intent path of shareImageToPackage only
     * when that returns false. The one excluded case skips the commit attempt entirely.
     */
    public static void shareImageWithFallback(Context context, String targetPkg, String imgFilePath, String fallbackText, int tipType, String mimeType, File imgFile, String fallbackPkg) {
        // GIFs to Messenger builds below this version code on API 25+ are shared directly
        if (!"com.facebook.orca".equals(targetPkg) || !"image/gif".equals(mimeType) || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 || PackageUtil.getInstalledVersionCode(context, targetPkg) >= 49938297) {
            // fallbackPkg goes only to ShareCommitter; the intent path always uses targetPkg.
            if (!ShareCommitter.commitImage(context, fallbackPkg, mimeType, imgFile)) {
                shareImageToPackage(context, targetPkg, imgFilePath, fallbackText, tipType, mimeType);
            }
        } else {
            shareImageToPackage(context, targetPkg, imgFilePath, fallbackText, tipType, mimeType);
        }
    }

    /**
     * Entry point for downloaded media with compression on and no fallback package.
     */
    public static void shareMediaUrl(Context context, String cachePath, String targetPkg, String fallbackText, String imgUrl) {
        shareMediaUrlOptional(context, cachePath, targetPkg, fallbackText, imgUrl, true);
    }

    /**
     * Lets the caller turn off the background redraw in the type-3 branch of shareMediaFile.
     */
    public static void shareMediaUrlOptional(Context context, String cachePath, String targetPkg, String fallbackText, String imgUrl, boolean compress) {
        shareMediaFile(context, cachePath, targetPkg, fallbackText, imgUrl, compress, null);
    }

    /**
     * Detects the cached file's type from its content and picks the MIME type, redraw and route to
     * match; a missing cachePath file makes the call do nothing.
     */
    public static void shareMediaFile(Context context, String cachePath, String targetPkg, String fallbackText, String imgUrl, boolean compress, String fallbackPkg) {
        File cacheFile = new File(cachePath);
        // No popup or callback is raised for a missing file, so the caller gets no signal.
        if (cacheFile.exists()) {
            String imagePath;
            Intent kikIntent;
            String mimeType;
            // The type is taken from the file contents rather than its name, which lets callers
            // cache everything as .png regardless of format.
            int type = DrawableUtils.getImageType(cacheFile);
            switch (type) {
                // Type 1 is shared as image/jpeg through the commit-then-intent path, with tip
                // type 2 as in every branch here.
                case 1:
                    shareImageWithFallback(context, targetPkg, cachePath, fallbackText, 2, "image/jpeg", new File(cachePath), fallbackPkg);
                    return;
                // Type 2 goes to the KikShareActivity file intent for that package and is
                // otherwise shared as image/gif.
                case 2:
                    if (targetPkg.equals("kik.android")) {
                        context.startActivity(KikShareActivity.createFileIntent(context, cachePath));
                        return;
                    } else {
                        shareImageWithFallback(context, targetPkg, cachePath, fallbackText, 2, "image/gif", cacheFile, fallbackPkg);
                        return;
                    }
                // Type 3 is re-rendered onto an opaque background per target app when compress is
                // set; otherwise the original file is shared unchanged.
                case 3:
                    if (compress) {
                        // Draw the image onto a background color chosen for the target app
                        String shareDirPath = FileUtils.getShareDirPath(context);
                        File shareDir = new File(shareDirPath);
                        FileUtils.makeDirs(shareDir);
                        // Hashing cachePath together with targetPkg gives each source and target
                        // pair its own output, so targets with different background colors do not
                        // overwrite each other's files.
                        File shareFile = new File(shareDir, CryptoUtil.md5String(cachePath + targetPkg) + "_share.png");
                        imagePath = shareFile.getAbsolutePath();
                        // Default color, kept when targetPkg is empty or matches none of the
                        // packages checked below.
                        int color = 15263976;
                        if (!TextUtils.isEmpty(targetPkg)) {
                            if (targetPkg.equals("com.whatsapp") || targetPkg.equals("com.tencent.mm") || targetPkg.equals("com.tencent.mobileqq") || targetPkg.equals("kik.android") || targetPkg.equals("jp.naver.line.android")) {
                                color = -1513240;
                            } else if (targetPkg.equals("com.bbm")) {
                                color = -657931;
                            } else if (targetPkg.equals("com.kakao.talk")) {
                                color = -6571052;
                            } else if (targetPkg.equals("com.facebook.orca")) {
                                color = -1;
                            }
                        }
                        // If drawing fails, the original cached file is shared instead, so the
                        // share still goes ahead.
                        try {
                            DrawableUtils.drawWithBackground(cachePath, imagePath, color);
                        } catch (Exception e) {
                            imagePath = cachePath;
                        }
                    } else {
                        // Without compression the source is shared as is, even though the MIME
                        // type below still says png or jpeg.
                        imagePath = cachePath;
                    }
                    if (targetPkg.equals("kik.android")) {
                        context.startActivity(KikShareActivity.createFileIntent(context, imagePath));
                        return;
                    } else {
                        // The redrawn file is declared image/jpeg for the package in this check on
                        // API 25 and up, and image/png everywhere else.
                        if ("com.facebook.orca".equals(targetPkg) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            mimeType = "image/jpeg";
                        } else {
                            mimeType = "image/png";
                        }
                        shareImageWithFallback(context, targetPkg, imagePath, fallbackText, 2, mimeType, new File(imagePath), fallbackPkg);
                        return;
                    }
                // Type 5 takes the video paths: the KikShareActivity package gets a URL intent
                // when fallback text exists and a file intent otherwise.
                case 5:
                    if (targetPkg.equals("kik.android")) {
                        // fallbackText is used as the share URL and imgUrl as the preview.
                        if (TextUtils.isEmpty(fallbackText)) {
                            kikIntent = KikShareActivity.createFileIntent(context, cachePath);
                        } else {
                            kikIntent = KikShareActivity.createUrlIntent(context, fallbackText, imgUrl);
                        }
                        context.startActivity(kikIntent);
                        return;
                    } else if (mp4SharePackages.contains(targetPkg)) {
                        // Video-capable targets go through shareVideoToPackage, which also
                        // requires the target to still be the current editor.
                        shareVideoToPackage(context, targetPkg, cachePath);
                        return;
                    } else {
                        // Other targets get the file as video/mp4 through the intent path, with
                        // fallbackText committed only if no launch was attempted.
                        shareImageToPackage(context, targetPkg, cachePath, fallbackText, 2, "video/mp4");
                        return;
                    }
                default:
                    shareImageToPackage(context, targetPkg, cachePath, fallbackText, 2, "image/*");
                    return;
            }
        }
    }

    /**
     * Adds a GIF to the front of the stored recent list if no equal entry exists and keeps at most
     * ten entries.
     */
    private static void saveRecentGif(LocalGif gif) {
        String recentKeys;
        // The lock keeps the read, change and write of the preference atomic against other calls
        // to this method.
        synchronized (GifShareUtils.class) {
            if (gif == null) {
                return;
            }
            boolean exist = false;
            List<LocalGif> recentList = getRecentGifs();
            // Duplicates are found with LocalGif.equals; a GIF already in the list keeps its
            // position and is not moved to the front.
            for (int i = 0; i < recentList.size(); i++) {
                if (recentList.get(i).equals(gif)) {
                    exist = true;
                    break;
                }
            }
            // Only new GIFs are inserted, so resending an old one changes nothing but the trimming
            // below.
            if (!exist) {
                // An empty result may be the immutable Collections.emptyList from a failed parse,
                // so it is replaced with a mutable list before add.
                if (recentList.isEmpty()) {
                    recentList = new ArrayList();
                }
                // Index 0 is the most recent entry, which is the order stored and later shown.
                recentList.add(0, gif);
            }
            // Trims from the tail, so the oldest entries go first; for example, with 10 stored and
            // one new GIF the size becomes 11 and index 10 is removed.
            if (recentList.size() > 10) {
                for (int size = recentList.size(); size > 10; size--) {
                    recentList.remove(size - 1);
                }
            }
            // Entries without a gifUrl or mp4Url are dropped by the serializer, so the stored list
            // can hold fewer than ten.
            recentKeys = serializeRecentGifs(recentList);
            PrefUtils.putString(AppContext.getContext(), "gif_emoji_recent_keys", recentKeys);
        }
    }

    /**
     * Downloads or reuses a copy of gifUrl and shares it through shareMediaUrl; it returns true
     * when a cached file was shared right away and false when a download was started.
     */
    public static boolean shareGifByPackageUrl(final Context context, final String gifUrl, final GifCallback callback) {
        String targetPkg;
        // The same target resolution as shareGif; inside MessageShareActivity with the flag off
        // the target becomes "".
        if (FeatureFlags.useEditorPackage.booleanValue() || !(context instanceof MessageShareActivity)) {
            targetPkg = LatinIME.getInstance().getCurrentInputEditorInfo().packageName;
        } else {
            targetPkg = "";
        }
        final String pkgName = targetPkg;
        // The cache name always ends in .png whatever the content is; shareMediaFile detects the
        // real type from the bytes.
        File shareFile = new File(FileUtils.getCacheDir(context, "image-shares"), CryptoUtil.md5String(gifUrl) + ".png");
        final String tmpFilePath = shareFile.getAbsolutePath();
        // On a cache hit the callback gets onFinish without onPreShare, since nothing is
        // downloaded.
        if (shareFile.exists()) {
            if (callback != null) {
                callback.onFinish();
            }
            shareMediaUrl(context, tmpFilePath, pkgName, gifUrl, gifUrl);
            return true;
        }
        // gifUrl is passed as both the fallback text and the preview URL, so type-5 and fallback
        // paths can still send the link.
        ResourceDownloadTask.execute(context, gifUrl, tmpFilePath, new ResourceDownloadTask.DownloadListener() {
            public void onPreDownload() {
                if (callback != null) {
                    callback.onPreShare();
                }
            }

            public void fileDownloadFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
                GifShareUtils.shareMediaUrl(context, tmpFilePath, pkgName, gifUrl, gifUrl);
            }

            public void fileDownloadFail() {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
        // false means only that the share is pending, not that it failed; failure is reported
        // through callback.onFailed.
        return false;
    }

    /**
     * The GIF-only counterpart of shareGifByPackageUrl: gifId is used as the download URL, and the
     * file is shared as image/gif with tip type 1 and no text fallback.
     */
    public static boolean shareGifById(final Context context, final String gifId, final String packageName, final GifCallback callback) {
        // The cache location comes from LocalGif.getGifCacheFile4Share with the application
        // context, so repeated shares of one id reuse a single file.
        final File shareFile = LocalGif.getGifCacheFile4Share(AppContext.getContext(), gifId);
        final String tmpFilePath = shareFile.getAbsolutePath();
        if (shareFile.exists()) {
            if (callback != null) {
                callback.onFinish();
            }
            // With a null fallbackText, a failed share falls back to nothing but popups.
            shareImageFile(context, packageName, tmpFilePath, null, 1, "image/gif", shareFile);
            return true;
        }
        // Listener callbacks follow the same order as in shareGifByPackageUrl: onPreShare before
        // the download, then onFinish or onFailed.
        ResourceDownloadTask.execute(context, gifId, tmpFilePath, new ResourceDownloadTask.DownloadListener() {
            public void onPreDownload() {
                if (callback != null) {
                    callback.onPreShare();
                }
            }

            public void fileDownloadFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
                GifShareUtils.shareImageFile(context, packageName, tmpFilePath, null, 1, "image/gif", new File(tmpFilePath));
            }

            public void fileDownloadFail() {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
        // The return value reports a cache hit versus a started download, not success.
        return false;
    }

    /**
     * Reports whether a cached file exists and its detected type is 1, 3 or 4; a missing file,
     * type 2 and all other types give false.
     */
    public static boolean isShareableMediaFile(String cachePath) {
        File cacheFile = new File(cachePath);
        if (!cacheFile.exists()) {
            return false;
        }
        // Type 2, which shareMediaFile sends as image/gif, deliberately returns false here
        // together with the default.
        switch (DrawableUtils.getImageType(cacheFile)) {
            case 1:
            case 3:
            case 4:
                return true;
            case 2:
            default:
                return false;
        }
    }

    /**
     * Shares with no progress callback and ignores the boolean result.
     */
    public static void shareGifViaDefault(Context context, String gifUrl) {
        shareGifByPackageUrl(context, gifUrl, null);
    }

    /**
     * Registers a share with the Tenor API; an empty shareId does nothing, and the anonymous id is
     * fetched once and cached in preferences before reporting.
     */
    public static void shareTenorGif(final String shareId) {
        if (!TextUtils.isEmpty(shareId)) {
            // A stored id skips the network lookup; "" means none has been fetched yet.
            String anonymousId = PrefUtils.getString(AppContext.getContext(), "anonymousId", "");
            if (TextUtils.isEmpty(anonymousId)) {
                // Reporting waits for the id request; onUserResult runs only from success, and a
                // null or empty anonId stops the report without saving anything.
                RequestManager.getInstance().getTenorApi().getAnonymousId(AppConfig2.tenorKey).enqueue(new RequestManager.RequestCallback() {
                    public void onUserResult(Response<TenorUserResultData> response, TenorUserResultData data) {
                        if (data != null && !TextUtils.isEmpty(data.anonId)) {
                            PrefUtils.putString(AppContext.getContext(), "anonymousId", data.anonId);
                            reportTenorShare(shareId, data.anonId);
                        }
                    }

                    @Override
                    public void success(Response response, Object result) {
                        onUserResult(response, (TenorUserResultData) result);
                    }
                });
                return;
            }
            // With a cached id the share is reported straight away, without waiting for another
            // request.
            reportTenorShare(shareId, anonymousId);
        }
    }

    /**
     * Posts the share to the Tenor API and logs the returned status as the "result" extra of a
     * gif_send_result event.
     */
    private static void reportTenorShare(String shareId, String anonymousId) {
        RequestManager.getInstance().getTenorApi().registerShare(AppConfig2.tenorKey, shareId, anonymousId).enqueue(new RequestManager.RequestCallback() {
            public void onShareResult(Response<TenorGifShareResultData> response, TenorGifShareResultData data) {
                EventTracker.EventExtras eventExtras = EventTracker.newExtra();
                // Logging happens only through success.
                eventExtras.put("result", data.status);
                TraceLogger.logEvent(AppContext.getContext(), "gif_send_result", "send", "item", eventExtras);
            }

            @Override
            public void success(Response response, Object result) {
                onShareResult(response, (TenorGifShareResultData) result);
            }
        });
    }

    /**
     * Decodes the stored JSON array into LocalGif objects; any IOException, such as an empty or
     * malformed string, discards everything read so far and returns an immutable empty list.
     */
    private static List<LocalGif> parseRecentGifs(String recentStr) {
        List<LocalGif> recentList = DomainListFactory.newArrayList();
        // The string is read in memory, so IOExceptions come only from syntax errors or an early
        // end of input.
        JsonReader reader = new JsonReader(new StringReader(recentStr));
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                String gifUrl = null;
                String mp4Url = null;
                String gifSourceUrl = null;
                String previewUrl = null;
                // Each field is read inside its own try, so a value of the wrong JSON type, such
                // as a stored null, is skipped without losing the rest of the object.
                while (reader.hasNext()) {
                    try {
                        String name = reader.nextName();
                        if (name.equals("gifUrl")) {
                            gifUrl = reader.nextString();
                        } else if (name.equals("mp4Url")) {
                            mp4Url = reader.nextString();
                        } else if (name.equals("gifSourceUrl")) {
                            gifSourceUrl = reader.nextString();
                        } else if (name.equals("preViewUrl")) {
                            previewUrl = reader.nextString();
                        } else {
                            // Unknown keys are logged and skipped, so extra fields written later
                            // do not break parsing.
                            Log.w("GifUtils", "Invalid name: " + name);
                            reader.skipValue();
                        }
                    } catch (Exception e) {
                        // Skips the value whose read failed, keeping the reader in step for the
                        // next name.
                        reader.skipValue();
                    }
                }
                // An entry needs gifUrl, mp4Url and gifSourceUrl; previewUrl is optional.
                // Incomplete objects are consumed but not added.
                if (gifUrl != null && mp4Url != null && gifSourceUrl != null) {
                    LocalGif gif = new LocalGif();
                    gif.gifUrl = gifUrl;
                    gif.mp4Url = mp4Url;
                    gif.gifSourceUrl = gifSourceUrl;
                    gif.preViewUrl = previewUrl;
                    recentList.add(gif);
                }
                reader.endObject();
            }
            reader.endArray();
            try {
                reader.close();
                return recentList;
            } catch (IOException closeError) {
                return recentList;
            }
        } catch (IOException e) {
            // Returned instead of the partly filled list, so callers see either every entry or
            // none.
            List<LocalGif> emptyList = Collections.emptyList();
            try {
                reader.close();
            } catch (IOException closeError) {
            }
            return emptyList;
        } catch (Throwable error) {
            // Errors other than IOException, such as runtime exceptions from reader misuse, are
            // rethrown after the reader is closed.
            try {
                reader.close();
            } catch (IOException closeError) {
            }
            throw error;
        }
    }

    /**
     * Commits a text message containing the GIF URL into the current editor, used when no
     * file-based share applies.
     */
    public static void shareTextFallback(Context context, String gifUrl) {
        // An empty URL or a keyboard service that is not running shows a failure popup instead.
        if (TextUtils.isEmpty(gifUrl) || LatinIME.getInstance() == null) {
            KeyboardUiUtil.showTextPopup(context.getString(R.string.text_share_failed), 0);
            return;
        }
        InputManager.getInstance().commitTextDirectly(String.format("%1$s Gif: %2$s", new Object[]{context.getString(R.string.text_share), gifUrl}));
    }

}
