/*
 * Detail screen for an emoji pack, opened with either an Emoji or an Item extra. When
 * FeatureFlags.TTF_EMOJI_ENABLED is on, it derives one of four states from FontManager and
 * DownloadManager: applied, downloaded, downloading, or not downloaded. Each state sets the
 * button, progress bar and click listeners; downloads go through TTFEmojiDownloadService, and
 * local broadcasts report status and progress between onStart and onStop. With the flag off,
 * binding is left to the base detail class and the download button opens emoji.url. A request by
 * key then loads the full Emoji, stores it and rebinds, and the download, cancel and broadcast
 * filtering all need that Emoji.
 */
package com.bralerix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.drarino.flags.FeatureFlags;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.download.core.DownloadManager;
import com.bralerix.font.FontManager;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.InputMethodSetupManager;
import com.bralerix.model.TTFEmoji;
import com.bralerix.model.app.Emoji;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.service.TTFEmojiDownloadService;
import com.bralerix.util2.NetworkUtils2;

import retrofit2.Call;
import retrofit2.Response;

public class EmojiDetailActivity extends BaseDetailActivity<Emoji> implements View.OnClickListener {

    /**
     * Comes from the key_emoji extra or from the bindDesigner response. It stays null for an Item
     * launch until that response arrives, and while null, downloads, cancels and broadcasts are
     * ignored.
     */
    private Emoji emoji;
    /**
     * Looked up lazily by name in ApplyClickListener and kept after the first successful lookup.
     */
    private TTFEmoji ttfEmoji;

    /**
     * Set by bindItem; bindEmoji loads emoji.preview only while this is empty, so an Item's image
     * is not replaced by the later response.
     */
    private String imageUrl = null;

    private ProgressBar progressBar;
    private TextView downloadPercentText;
    private AppCompatImageView cancelButton;
    private RelativeLayout downloadLayout;
    private CancelDownloadListener cancelDownloadListener;
    private DownloadStatusReceiver downloadStatusReceiver;

    public static Intent newIntent(Context context, Emoji emoji, String source) {
        Intent intent = new Intent(context, EmojiDetailActivity.class);
        intent.putExtra("key_emoji", emoji);
        intent.putExtra("key_source", source);
        return intent;
    }

    public static Intent newIntent(Context context, Item item, String source) {
        Intent intent = new Intent(context, EmojiDetailActivity.class);
        intent.putExtra("key_item", item);
        intent.putExtra("key_source", source);
        return intent;
    }

    @Override
    protected boolean isDesignerVisible() {
        return false;
    }

    /**
     * With the TTF flag on, the button state is computed from the item's name and downloadUrl;
     * with it off, the base class binds the item.
     */
    @Override
    protected synchronized void bindItem(Context context, Item item) {
        imageUrl = item.image;
        if (shouldShowPreview() && !TextUtils.isEmpty(imageUrl)) {
            if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(this).load(imageUrl)
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .centerCrop()
                                .placeholder(R.drawable.image_default_bg)
                                .error(R.drawable.image_default_bg))
                        .into(previewImage);
            }
        }
        if (FeatureFlags.TTF_EMOJI_ENABLED) {
            itemName = item.name;
            refreshStatus(item.name, item.downloadUrl);
        } else {
            super.bindItem(context, item);
        }
    }

    private void updateButtonState(final int state, final String name, final String downloadUrl) {
        // Returns before onCreate has found the download views; onCreate looks them up before
        // binding for this reason.
        if (downloadLayout == null || downloadButton == null) {
            return;
        }

        // 0: applied, 1: downloaded, 2: downloading, 3: not downloaded
        switch (state) {
            case 0:
                downloadLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getString(R.string.applied));
                downloadButton.setOnClickListener(null);
                break;

            case 1:
                downloadLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getString(R.string.apply));
                downloadButton.setOnClickListener(new ApplyClickListener(name, downloadUrl));
                break;

            case 2:
                downloadLayout.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                // One cancel listener is created lazily and shared with DownloadClickListener.
                if (cancelDownloadListener == null) {
                    cancelDownloadListener = new CancelDownloadListener();
                }
                cancelButton.setOnClickListener(cancelDownloadListener);
                downloadButton.setOnClickListener(null);
                break;

            case 3:
                downloadLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getString(R.string.download));
                downloadButton.setOnClickListener(new DownloadClickListener(name, downloadUrl));
                break;

            default:
                break;
        }
    }

    /**
     * The checks run in priority order, and the first match wins. For example, a pack that is
     * downloaded but not applied gives state 1 (Apply) even if a task for its URL still exists.
     */
    private void refreshStatus(String name, String downloadUrl) {
        int state;
        if (FontManager.getInstance().isApplied(name)) {
            state = 0;
        } else if (FontManager.getInstance().isDownloaded(name)) {
            state = 1;
        } else if (DownloadManager.getInstance().findTask(downloadUrl) != null) {
            state = 2;
        } else {
            state = 3;
        }
        updateButtonState(state, name, downloadUrl);
    }

    private void updateProgress(int progress) {
        if (progressBar == null || downloadPercentText == null) {
            return;
        }

        // The text shows the raw integer, so progress 45 displays "45%".
        progressBar.setProgress(progress);
        downloadPercentText.setText(progress + "%");
    }

    protected void bindEmoji(Emoji emoji) {
        if (emoji == null) {
            return;
        }

        if (FeatureFlags.TTF_EMOJI_ENABLED) {
            itemName = emoji.name;
            // With the TTF flag on, the preview image is loaded here only when bindItem has not
            // already set one.
            if (shouldShowPreview() && TextUtils.isEmpty(imageUrl)) {
                if (!TextUtils.isEmpty(emoji.preview)) {
                    Glide.with(this).load(emoji.preview)
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .centerCrop()
                                    .placeholder(R.drawable.image_default_bg)
                                    .error(R.drawable.image_default_bg))
                            .into(previewImage);
                }
            }

            refreshStatus(emoji.name, emoji.downloadUrl);
        } else {
            // With the flag off, the base class gets name, detail icon and package name, with null
            // for the last argument.
            super.bindDetail(getApplicationContext(), emoji.name, emoji.detailIcon, emoji.pkgName, null);
        }
    }

    /**
     * Requests the Emoji for the key and, when data is present, stores it in emoji and rebinds.
     * This is how a screen opened from an Item obtains the Emoji the download and cancel paths
     * need.
     */
    @Override
    protected void bindDesigner(String key) {
        final Call<ResultData<Emoji>> emojiDetails = RequestManager.getInstance().getApi().getEmoji(key);
        emojiDetails.enqueue(new RequestManager.RequestCallback<ResultData<Emoji>>() {
            @Override
            public void success(Response<ResultData<Emoji>> response, ResultData<Emoji> emojiResultData) {
                if (emojiResultData != null && emojiResultData.data != null) {
                    emoji = emojiResultData.data;
                    bindEmoji(emoji);
                }
            }
        });
        addRequest(emojiDetails);
    }

    @Override
    public String getPageName() {
        return "EmojiDetail";
    }

    @Override
    protected String getDetailId() {
        return "YOUR_AD_UNIT_ID";
    }

    @Override
    protected String getDetailName() {
        return "emoji";
    }

    @Override
    public String getItemKey() {
        // sourceTag is the key of the Emoji or Item, assigned in onCreate.
        return sourceTag;
    }

    @Override
    protected String getAnalyticsName() {
        return "emoji_detail";
    }

    @Override
    protected String getSourceName() {
        // For example, source "home" gives "home_emoji_detail".
        return source + "_" + getAnalyticsName();
    }

    /**
     * The click checks run in order: network available, second setup step not pending, URL and
     * name both non-empty, and the Emoji loaded. Only then is the UI switched to downloading at 0%
     * and the service started, before any progress broadcast arrives.
     */
    private class DownloadClickListener implements View.OnClickListener {
        private final String name;
        private final String url;

        public DownloadClickListener(String name, String url) {
            this.name = name;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            if (!NetworkUtils2.isNetworkAvailable(EmojiDetailActivity.this)) {
                Toast.makeText(EmojiDetailActivity.this,
                        getString(R.string.no_network_connected_toast),
                        Toast.LENGTH_SHORT).show();
            } else if (InputMethodSetupManager.getInstance().checkSecondStepPending(EmojiDetailActivity.this)) {
                InputMethodSetupManager.getInstance().showSecondStepDialog(EmojiDetailActivity.this);
            } else if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
                // The receiver matches broadcasts against emoji.downloadUrl, so starting a
                // download before the Emoji is loaded would leave its progress unseen.
                if (emoji == null) {
                    return;
                }
                downloadButton.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                if (cancelDownloadListener == null) {
                    cancelDownloadListener = new CancelDownloadListener();
                }
                cancelButton.setOnClickListener(cancelDownloadListener);

                updateProgress(0);
                TTFEmojiDownloadService.startDownload(EmojiDetailActivity.this, url, name);

                EventTracker.EventExtras extras = EventTracker.newExtra();
                extras.put("n", itemName);
                extras.put("from", source);
                // This path reports through reportPriorityEvent, while the flag-off path in
                // onClick uses reportEvent.
                TraceLogger.reportPriorityEvent(EmojiDetailActivity.this, getAnalyticsName(), "download", "item", extras);

                onPrepare();
            }
        }
    }

    /**
     * Applies a downloaded pack. If setup is still needed, the third-step dialog is shown instead.
     * Otherwise a found TTFEmoji is applied and the button shows Applied (state 0); if no TTFEmoji
     * matches the name, the button falls back to Download (state 3).
     */
    private class ApplyClickListener implements View.OnClickListener {
        private final String name;
        private final String url;

        public ApplyClickListener(String name, String url) {
            this.name = name;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            if (InputMethodSetupManager.getInstance().isInputMethodSetupNeeded(EmojiDetailActivity.this)) {
                InputMethodSetupManager.getInstance().showThirdStepDialog(EmojiDetailActivity.this);
            } else {
                if (ttfEmoji == null) {
                    ttfEmoji = FontManager.getInstance().findEmoji(name);
                }
                int status;
                if (ttfEmoji != null) {
                    FontManager.getInstance().apply(EmojiDetailActivity.this, ttfEmoji);
                    status = 0;
                } else {
                    status = 3;
                }
                updateButtonState(status, name, url);
            }
        }
    }

    private class CancelDownloadListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            cancelDownload();
        }

        /**
         * Cancels by emoji.downloadUrl rather than the URL held by the download listener; this
         * does nothing while emoji is null.
         */
        private void cancelDownload() {
            if (emoji != null) {
                TTFEmojiDownloadService.cancelDownload(getApplicationContext(), emoji.downloadUrl);
            }
        }
    }

    /**
     * Handles only downloadButton: it opens emoji.url outside the app and leaves the screen on
     * success, or shows an error toast when the URL cannot be opened.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(downloadButton)) {
            if (InputMethodSetupManager.getInstance().checkSecondStepPending(this)) {
                InputMethodSetupManager.getInstance().showSecondStepDialog(this);
            } else {
                if (emoji == null || TextUtils.isEmpty(emoji.url)) {
                    return;
                }
                EventTracker.EventExtras extras = EventTracker.newExtra();
                extras.put("n", itemName);
                extras.put("from", source);
                TraceLogger.reportEvent(this, getAnalyticsName(), "download", "item", extras);
                onPrepare();
                if (!openUrl(emoji.url)) {
                    showToast(R.string.error_start_activity_url);
                } else {
                    navigateBack();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested only below API 26 (Android 8.0).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The download views are found before binding, because bindItem and bindEmoji reach
        // updateButtonState, which needs them.
        emoji = getIntent().getParcelableExtra("key_emoji");

        progressBar = (ProgressBar) findViewById(R.id.download_progress_linear);
        downloadPercentText = (TextView) findViewById(R.id.text_download_percent);
        cancelButton = (AppCompatImageView) findViewById(R.id.cancel_download);
        downloadLayout = (RelativeLayout) findViewById(R.id.layout_download);

        // An Emoji extra takes precedence; the Item extra is read only when no Emoji was passed.
        if (emoji == null) {
            final Item item = getIntent().getParcelableExtra("key_item");
            if (item != null) {
                bindItem(getApplicationContext(), item);
                sourceTag = item.key;
            }
        } else {
            bindEmoji(emoji);
            sourceTag = emoji.key;
        }

        // The follow-up request is made only when a key was found in the extras.
        if (!TextUtils.isEmpty(sourceTag)) {
            bindDesigner(sourceTag);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (FeatureFlags.TTF_EMOJI_ENABLED) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.kikatech.action.TTF_EMOJI_DOWNLOAD_STATUS_CHANGED");
            filter.addAction("com.kikatech.action.TTF_EMOJI_DOWNLOAD_PROGRESS_CHANGED");
            // The receiver object is created once and registered again on each start, so status
            // updates arrive only between onStart and onStop.
            if (downloadStatusReceiver == null) {
                downloadStatusReceiver = new DownloadStatusReceiver();
            }
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(downloadStatusReceiver, filter);
        }
    }

    @Override
    protected void onStop() {
        if (FeatureFlags.TTF_EMOJI_ENABLED) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadStatusReceiver);
        }
        super.onStop();
    }

    class DownloadStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are skipped when isUnavailable reports true, and also when they concern a
            // URL other than this screen's Emoji.
            if (isUnavailable()) {
                return;
            }

            String action = intent.getAction();
            String url = intent.getStringExtra("url");
            String name = intent.getStringExtra("name");
            if (emoji == null || !TextUtils.equals(url, emoji.downloadUrl)) {
                return;
            }

            switch (action) {
                case "com.kikatech.action.TTF_EMOJI_DOWNLOAD_STATUS_CHANGED":
                    int state = intent.getIntExtra("status", -1);
                    boolean showTip = intent.getBooleanExtra("show_tip", false);
                    // A state of 3 means not downloaded, so the button returns to Download for a
                    // retry; the failure toast appears only when the service sets show_tip.
                    if (state == 3 && showTip) {
                        Toast.makeText(EmojiDetailActivity.this, getString(R.string.download_failed),
                                Toast.LENGTH_SHORT).show();
                    }

                    updateButtonState(state, name, url);
                    break;

                case "com.kikatech.action.TTF_EMOJI_DOWNLOAD_PROGRESS_CHANGED":
                    int progress = intent.getIntExtra("progress", -1);
                    updateProgress(progress);
                    break;
            }
        }
    }
}
