/*
 * Forwards keyboard images into a messaging app through the MessengerUtils library, in one of two
 * modes. In share mode, startShare relaunches this activity with an image path and source type,
 * and onCreate hands them through sendImage to doShare, which builds share parameters, starts a
 * new share and finishes. In pick mode, the activity is launched with ACTION_PICK and reads the
 * thread parameters' JSON metadata to show a gif or sticker OnlineView; shareImage then replies to
 * that thread. The fields isPicking and sourceType are shared state: doShare's mode, the log
 * categories and the static query helpers all read them.
 */
package com.bralerix.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.android.inputmethod.latin.LatinIME;
import com.bluelinelabs.logansquare.LoganSquare;
import com.drarino.flags.FeatureFlags;
import com.facebook.messenger.MessengerThreadParams;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.google.android.material.tabs.TabLayout;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.download.core.log.DownloadLog;
import com.bralerix.inputmethod.keyboard.OnlineView;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.share.models.MSMeta;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.NetworkUtils2;

import java.io.File;

public class MessageShareActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Set only by the ACTION_PICK branch of onCreate and cleared in onDestroy; sendImage passes it
     * to doShare to choose between replying to the waiting thread and starting a fresh share.
     */
    public boolean isPicking;
    /**
     * 1 means gif and 2 means sticker; it selects the MIME type and metadata in doShare and the
     * log category in logEvent and onTabSelected, and any other value logs nothing.
     */
    private int sourceType;
    /**
     * One-shot flag: when true, the next onTabSelected re-selects the tab and clears the flag
     * instead of moving the OnlineView.
     */
    private boolean suppressTabSelect;

    private FrameLayout container;
    private OnlineView onlineView;
    /**
     * Parsed from the pick intent; its metadata JSON decides whether the gif or the sticker view
     * is shown.
     */
    private MessengerThreadParams threadParams;

    /**
     * The first check wins: with no keyboard instance the fixed "com.facebook.orca" package is
     * returned even when the flag is off. Otherwise the current editor's package is returned when
     * sharing is disabled or the context is not this activity, and the fixed package only inside
     * this activity with sharing enabled.
     */
    public static String getTargetPackage(Context context) {
        if (LatinIME.getInstance() == null) {
            return "com.facebook.orca";
        }
        if (FeatureFlags.messengerShareDisabled || !(context instanceof MessageShareActivity)) {
            return LatinIME.getInstance().getCurrentInputEditorInfo().packageName;
        } else {
            return "com.facebook.orca";
        }
    }

    /**
     * Does nothing while sharing is disabled; the extras written here are read back by the
     * "action_share" branch of onCreate, and FLAG_ACTIVITY_NEW_TASK lets the call work from a
     * Context that is not an activity.
     */
    public static void startShare(Context context, String imgPath, int sourceType) {
        if (FeatureFlags.messengerShareDisabled) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, MessageShareActivity.class);
        intent.setAction("action_share");
        intent.putExtra("shared_img_path", imgPath);
        intent.putExtra("shared_source", sourceType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Always passes isPicking=true, so the image is returned to the thread that opened the picker,
     * whatever the activity's own isPicking field holds.
     */
    public static void shareImage(MessageShareActivity activity, String imagePath, int sourceType) {
        if (FeatureFlags.messengerShareDisabled) {
            return;
        }
        doShare(activity, imagePath, sourceType, true);
    }

    /**
     * An empty path or a missing file returns without doing anything, and any exception, including
     * from FileProvider or serialization, is logged and swallowed, so callers get no failure
     * signal.
     */
    private static void doShare(MessageShareActivity activity, String imagePath, int sourceType, boolean isPicking) {
        try {
            DownloadLog.log("activity: " + activity + ", imgPath: " + imagePath + ", source: " + sourceType + ", isPicking: " + isPicking);
            if (!TextUtils.isEmpty(imagePath)) {
                File file = new File(imagePath);
                if (file.exists()) {
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(activity.getApplicationContext(), "com.mittit.coolkeyboard.emoji.provider.files", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }

                    ShareToMessengerParams shareToMessengerParams = null;
                    // The "gif" and "sticker" strings written here are what onCreate's pick branch
                    // parses back from the thread metadata, so both places must use the same
                    // values.
                    if (sourceType == 1) {
                        MSMeta msMeta = new MSMeta();
                        msMeta.setImage("gif");
                        String meta = LoganSquare.serialize(msMeta);

                        shareToMessengerParams =
                                ShareToMessengerParams.newBuilder(uri, "image/gif")
                                        .setMetaData(meta)
                                        .build();
                    } else if (sourceType == 2) {
                        MSMeta msMeta = new MSMeta();
                        msMeta.setImage("sticker");
                        String meta = LoganSquare.serialize(msMeta);

                        // Sticker paths ending in "png" (for example "s.png") go out as image/png;
                        // any other ending, such as "s.gif", is labelled image/gif.
                        shareToMessengerParams =
                                ShareToMessengerParams.newBuilder(uri, imagePath.endsWith("png") ? "image/png" : "image/gif")
                                        .setMetaData(meta)
                                        .build();
                    }

                    // When picking, finishShareToMessenger returns the content as the result to
                    // the waiting thread; otherwise shareToMessenger starts a new share with
                    // request code 1, and the activity finishes because it exists only to forward.
                    if (isPicking) {
                        MessengerUtils.finishShareToMessenger(activity, shareToMessengerParams);
                    } else {
                        MessengerUtils.shareToMessenger(activity, 1, shareToMessengerParams);
                        activity.finish();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logError(e);
        }
    }

    /**
     * The "send" event is logged after doShare even if doShare returned early or caught an error.
     */
    private void sendImage(String imagePath, int sourceType) {
        doShare(this, imagePath, sourceType, isPicking);
        logEvent("send", "page");
    }

    /**
     * The category comes from the sourceType field, not from a parameter, so it must be set before
     * this is called; unknown types return without logging.
     */
    private void logEvent(String action, String position) {
        String category;
        switch (sourceType) {
            case 1:
                category = "gif_messenger";
                break;
            case 2:
                category = "sticker_messenger";
                break;
            default:
                return;
        }
        TraceLogger.logEvent(this, category, action, position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later step reads the keyboard instance, so without one the activity closes
        // immediately.
        if (LatinIME.getInstance() == null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {

            if ("action_share".equals(intent.getAction())) {

                String imagePath = intent.getStringExtra("shared_img_path");
                // Falls back to 1 (gif) when the extra is absent.
                sourceType = intent.getIntExtra("shared_source", 1);
                // No layout is set in this mode; the activity only forwards the image.
                sendImage(imagePath, sourceType);

            } else if (Intent.ACTION_PICK.equals(intent.getAction())) {

                DownloadLog.log("activity was launched from Messenger");
                // Set before any view loads, so isPickingFromMessenger already reports true while
                // the picker content is being fetched.
                isPicking = true;
                threadParams = MessengerUtils.getMessengerThreadParamsForIntent(intent);

                MSMeta msMeta = null;
                if (threadParams != null) {
                    DownloadLog.log("activity was launched from Messenger, mThreadParams: " + threadParams);
                    DownloadLog.log("activity was launched from Messenger, mThreadParams metadata: " + threadParams.metadata);
                    try {
                        // Malformed metadata is logged and leaves msMeta null, which closes the
                        // activity just below.
                        msMeta = LoganSquare.parse(threadParams.metadata, MSMeta.class);
                    } catch (Exception e) {
                        LogUtil.logError(e);
                    }
                }

                if (msMeta == null) {
                    finish();
                    return;
                }

                setContentView(R.layout.activity_message_share);

                setTitle("Reply with " + getResources().getString(R.string.english_ime_name));
                setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                // The container id comes from another module's R class, not from this app's R.
                container = (FrameLayout) findViewById(com.drarino.appkit.R.id.container);

                // Sets sourceType to the same 1/2 values that doShare, logEvent and onTabSelected
                // read.
                if ("gif".equals(msMeta.getImage())) {
                    sourceType = 1;
                    onlineView = (OnlineView) LayoutInflater.from(this).inflate(R.layout.keyboard_gif_view, null);
                } else if ("sticker".equals(msMeta.getImage())) {
                    sourceType = 2;
                    onlineView = (OnlineView) LayoutInflater.from(this).inflate(R.layout.keyboard_sticker_view, null);
                }

                // The width is set before loadContent, so content is laid out for the full screen
                // width.
                onlineView.setViewWidth(NetworkUtils2.getScreenWidth(this));
                onlineView.setTabLabelColor(getResources().getColor(R.color.text_color_black));
                container.addView(onlineView);
                onlineView.loadContent();

                // Logged after sourceType is set above, so the event lands in the gif or sticker
                // category.
                logEvent("enter", "page");
            }
        }
    }

    /**
     * Releases the OnlineView and clears isPicking, so a reference to a destroyed instance no
     * longer counts as picking.
     */
    @Override
    protected void onDestroy() {
        DownloadLog.log("onDestroy");
        super.onDestroy();
        if (onlineView != null) {
            onlineView.release();
        }
        isPicking = false;
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes the activity; the event is still passed on to
        // super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        DownloadLog.log("onPause");
        super.onPause();
        // Finishing here means that any move to the background, such as switching to the messaging
        // app, ends this activity, so each launch serves a single share or pick.
        finish();
    }

    @Override
    protected void onResume() {
        DownloadLog.log("onResume");
        super.onResume();
    }

    /**
     * True only for this activity while it is in pick mode and sharing is enabled, so a caller
     * holding only a Context can tell whether a pick should be returned to a waiting thread.
     */
    public static boolean isPickingFromMessenger(Context context) {
        return context instanceof MessageShareActivity && ((MessageShareActivity) context).isPicking && !FeatureFlags.messengerShareDisabled;
    }

    /**
     * Moves the OnlineView to the chosen tab and logs it; gif tabs 0, 1 and 2 map to "recent",
     * "trending" and "hot", and sticker tabs 0 and 1 map to "recent" and "trending". Any other
     * position logs with a null action, for example sticker tab 2 gives action null in category
     * "sticker_messenger".
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        DownloadLog.log("position: " + tab.getPosition());

        if (suppressTabSelect) {
            suppressTabSelect = false;
            tab.select();
        } else {
            onlineView.setCurrentPosition(tab.getPosition());
        }

        String category;
        String action = null;
        // A sourceType other than 1 or 2 returns here, so nothing is logged.
        switch (sourceType) {
            case 1:
                if (tab.getPosition() == 0) {
                    action = "recent";
                } else if (tab.getPosition() == 1) {
                    action = "trending";
                } else if (tab.getPosition() == 2) {
                    action = "hot";
                }
                category = "gif_messenger";
                break;
            case 2:
                if (tab.getPosition() == 0) {
                    action = "recent";
                } else if (tab.getPosition() == 1) {
                    action = "trending";
                }
                category = "sticker_messenger";
                break;
            default:
                return;
        }
        TraceLogger.logEvent(this, category, action, "page");
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        DownloadLog.log("position: " + tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        DownloadLog.log("position: " + tab.getPosition());
    }
}
