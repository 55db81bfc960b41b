/*
 * Shows the details of one online sticker pack and lets the user download it, with the pack coming
 * either directly from the launching intent or fetched by key from the server. onCreate binds
 * views and then either calls bindSticker at once or calls loadSticker, whose callback calls
 * bindSticker. bindSticker matches the pack against locally stored stickers, fills in the name,
 * description and images, and picks one of three button states. Those states are: download button,
 * progress layout, or downloaded button. startDownload and DownloadViewListener move the page
 * between these states, and onDestroy detaches the listeners held in fields from the shared
 * download task.
 */
package com.bralerix.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.drarino.flags.FeatureFlags;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.download.core.DownloadInfo;
import com.bralerix.download.core.DownloadListener;
import com.bralerix.download.core.DownloadManager;
import com.bralerix.download.core.DownloadTask;
import com.bralerix.glide.ImeGlideModule;
import com.bralerix.inputmethod.keyboard.sticker.StickerDownloadListener;
import com.bralerix.inputmethod.keyboard.sticker.StickerManager;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.InputMethodSetupManager;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Sticker;
import com.bralerix.model.app.StickerList;
import com.bralerix.request.RequestManager;
import com.bralerix.util.AppStoreUtils;
import com.bralerix.util.NetworkUtils;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class StickerOnlineDetailActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Builds a launch intent for an Item; onCreate then uses item.key as the lookup key, so the
     * pack is fetched from the server unless sticker data is also present.
     */
    public static Intent createIntent(Context context, Item item, String from) {
        Intent intent = new Intent(context, StickerOnlineDetailActivity.class);
        intent.putExtra("key_item", item);
        intent.putExtra("key_source", from);
        return intent;
    }

    /**
     * Builds a launch intent carrying a full Sticker, so onCreate can bind it without a network
     * request; index is only reported in the download-click event.
     */
    public static Intent createIntent(Context context, Sticker sticker, int index, String from) {
        Intent intent = new Intent(context, StickerOnlineDetailActivity.class);
        intent.putExtra("sticker_data", sticker);
        intent.putExtra("sticker_index", index);
        intent.putExtra("key_source", from);
        return intent;
    }

    private String source;
    private Sticker sticker;
    private Item item;
    /**
     * Server lookup key, taken from the "key" extra or overridden by the Item's key; also returned
     * by getItemKey.
     */
    private String key;

    /**
     * Task currently shown on this page, either created by startDownload or found again in
     * DownloadManager by bindSticker; onDestroy detaches listeners from it.
     */
    private DownloadTask downloadTask;
    private DownloadViewListener downloadListener;
    private StickerDownloadListener stickerListener;

    private ProgressBar progressBar;
    private ImageView previewImage;
    private ImageView stickerIcon;
    private TextView nameText;
    private TextView descriptionText;
    private Button downloadButton;
    private Button downloadedButton;
    private ProgressBar downloadProgress;
    private TextView percentText;
    private AppCompatImageView cancelButton;
    private RelativeLayout downloadLayout;
    private int index = 0;

    /**
     * Channel 5 packs are not downloaded here; the store is opened at jumpTarget. For other packs,
     * the page switches to the progress layout before the task is submitted, so the UI already
     * reflects a running download.
     */
    private void startDownload(Sticker sticker) {
        if (sticker.channelType == 5){
            AppStoreUtils.openAppStore(this, sticker.jumpTarget);
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(StickerOnlineDetailActivity.this,
                    getString(R.string.no_network_connected_toast),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        downloadButton.setVisibility(View.GONE);
        downloadedButton.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.VISIBLE);
        // The task is built from the sticker field, not the parameter; onDownloadClicked passes
        // that same field, so the two refer to one object in this flow.
        if (this.sticker.channelType != 5) {
            downloadTask = DownloadTask.create(this.getApplicationContext(), this.sticker);
        }
        // Storing the sticker as the task's tag lets DownloadViewListener.onComplete read it back
        // to decide which button to show.
        downloadTask.getInfo().setTag(sticker);
        downloadTask.setChannel(1);
        // Listeners are kept in fields and reused, so a second start without an intervening reset
        // does not create a second instance; resetDownloadView and cancelDownload null them to
        // force fresh ones.
        if (stickerListener == null) {
            stickerListener = new StickerDownloadListener();
        }
        downloadTask.addListener(stickerListener);
        if (downloadListener == null) {
            downloadListener = new DownloadViewListener();
        }
        downloadTask.addListener(downloadListener);
        DownloadManager.getInstance().submit(downloadTask);
    }

    /**
     * Fetches the pack detail for the key asynchronously. Only the first sticker in the returned
     * list is used; if the list is empty or null, the sticker field keeps its old value, and
     * bindSticker just hides the spinner when that value is null.
     */
    private void loadSticker(String key) {
        Call<ResultData<StickerList>> call;
        if (FeatureFlags.USE_SECONDARY_API) {
            call = RequestManager.getInstance().getApi().fetchStickerDetail(key);
        } else {
            call = RequestManager.getInstance().getApi().fetchStickerDetail(key);
        }
        call.enqueue(new RequestManager.RequestCallback() {
            public void handleResult(Response<ResultData<StickerList>> response, ResultData<StickerList> data) {
                List<Sticker> list = data.data.stickerList;
                if (list != null && list.size() > 0) {
                    sticker = list.get(0);
                }
                // Retrofit calls back on the main thread only on Android; the views are bound there.
                runOnUiThread(() -> bindSticker());
            }

            @Override
            public void success(Response response, Object body) {
                handleResult(response, (ResultData) body);
            }
        });
        // Hands the call to the base activity so the request is tracked together with the page.
        addRequest(call);
    }

    /**
     * Returns the page to the plain download-button state. The null check on the three buttons
     * lets download callbacks arrive before the views are bound without crashing.
     */
    private void resetDownloadView() {
        if (downloadButton == null || downloadedButton == null || downloadLayout == null) {
            return;
        }
        downloadButton.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.GONE);
        downloadedButton.setVisibility(View.GONE);
        // Clearing the listener fields means the next startDownload attaches new listener objects
        // rather than reusing these.
        downloadListener = null;
        stickerListener = null;
        // reset
        percentText.setText("0%");
        downloadProgress.setProgress(0);
    }

    /**
     * Mirrors the download task's lifecycle on this page's views; only stop, resume, finish and
     * complete change anything, while wait, progress and start are ignored.
     */
    class DownloadViewListener implements DownloadListener {

        @Override
        public void onWait(DownloadTask task, DownloadInfo info) {
        }

        @Override
        public void onStop(DownloadTask task, DownloadInfo info, int finishedType) {
            resetDownloadView();
        }

        @Override
        public void onProgress(DownloadInfo info) {

        }

        @Override
        public void onResume(DownloadTask task, DownloadInfo info) {
            resetDownloadView();
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onFinish(DownloadInfo info) {
            if (downloadProgress != null && percentText != null) {
                downloadProgress.setProgress(info.getProgress());
                percentText.setText(info.getProgress() + "%");
            }
        }

        @Override
        public void onStart(DownloadInfo info) {

        }

        @Override
        public void onComplete(DownloadTask task, DownloadInfo info) {
            // Same unbound-view guard as resetDownloadView.
            if (downloadButton == null || downloadedButton == null || downloadLayout == null) {
                return;
            }
            Sticker sticker = (Sticker) info.getTag();
            // The tag set in startDownload decides the outcome: if the sticker is marked as
            // downloaded, the downloaded button replaces the download button; otherwise the user
            // can try again.
            if (sticker != null && sticker.hasDownload) {
                downloadButton.setVisibility(View.GONE);
                downloadedButton.setVisibility(View.VISIBLE);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                downloadedButton.setVisibility(View.GONE);
            }
            downloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs downloadButton and cancelButton to be bound first, which is why onCreate calls it
     * after the findViewById calls.
     */
    private void setupToolbar() {
        downloadButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.title_sticker));
    }

    /**
     * Also used by the network callback, so it must run on the main thread. The local check relies
     * on Sticker's equality: a match copies local state such as download status and path into this
     * instance, and a miss marks it as not downloaded.
     */
    private void bindSticker() {
        progressBar.setVisibility(View.GONE);
        if (sticker == null) return;
        List<Sticker> localStickers = StickerManager.getInstance().getLocalStickers();
        if (!localStickers.contains(sticker)) {
            sticker.hasDownload = false;
        } else {
            sticker.syncWithLocal(localStickers.get(localStickers.indexOf(sticker)));
        }

        // An installed channel 5 pack is shown from its own package: its name, description,
        // preview and icon are looked up by resource name through a package context for
        // jumpTarget. If the package is not found, the context stays null and the views keep their
        // current contents.
        if (sticker.channelType == 5 && sticker.hasDownload) {
            Context remoteContext = null;
            try {
                remoteContext = this.createPackageContext(sticker.jumpTarget, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (remoteContext != null) {
                Resources resources = remoteContext.getResources();
                if (resources != null) {
                    int remoteAppNameId = resources.getIdentifier("app_name", "string", sticker.jumpTarget);
                    String name = resources.getString(remoteAppNameId);
                    nameText.setText(name);
                    int remoteDescRes = resources.getIdentifier("sticker_desc", "string", sticker.jumpTarget);
                    String description = resources.getString(remoteDescRes);
                    descriptionText.setText(description);
                    int remoteDrawableId = resources.getIdentifier("keyboard_show", "drawable", sticker.jumpTarget);
                    Drawable drawable = ContextCompat.getDrawable(remoteContext, remoteDrawableId);
                    if (drawable != null) {
                        previewImage.setImageDrawable(drawable);
                        int width = drawable.getIntrinsicWidth();
                        int height = drawable.getIntrinsicHeight();
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewImage.getLayoutParams();
                        int screenWidth = getResources().getDisplayMetrics().widthPixels;
                        // Scales the preview to full screen width while keeping the aspect ratio,
                        // e.g. screen width 1080 with a 540x300 drawable gives a height of (1080 /
                        // 540) * 300 = 600.
                        layoutParams.height = (int) ((screenWidth * 1.0F / width) * height);
                        layoutParams.width = screenWidth;
                        previewImage.setLayoutParams(layoutParams);
                    }
                    previewImage.setVisibility(View.VISIBLE);
                    int stickerIconRes = resources.getIdentifier("ic_icon", "drawable", sticker.jumpTarget);
                    stickerIcon.setImageDrawable(ContextCompat.getDrawable(remoteContext, stickerIconRes));
                    progressBar.setVisibility(View.GONE);
                }
            }
        } else {
            // Remote packs load the icon with a placeholder colour and show the spinner while the
            // HD preview loads.
            Glide.with(this).load(sticker.icon)
                    .apply(new RequestOptions()
                            .error(R.color.image_place_holder)
                            .placeholder(R.color.image_place_holder)
                    ).into(stickerIcon);
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(previewImage.getContext()).asBitmap().load(sticker.hdImage)
                    .listener(new ImeGlideModule.LoadListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            super.onLoadFailed(e, model, target, isFirstResource);
                            progressBar.setVisibility(View.GONE);
                            // Returning false after hiding the spinner lets Glide still apply its
                            // normal error handling.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            super.onResourceReady(resource, model, target, dataSource, isFirstResource);
                            progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide set the loaded bitmap on the preview
                            // image as usual.
                            return false;
                        }
                    }).into(previewImage);
            nameText.setText(sticker.name);
            descriptionText.setText(sticker.description);
        }
        // Channel 1 tasks are registered under the zip package, while other tasks are registered
        // under the sticker key, so the lookup must use the matching field to find a download
        // already in progress.
        if (sticker.channelType == 1) {
            downloadTask = DownloadManager.getInstance().findTask(sticker.zipPackage);
        } else {
            downloadTask = DownloadManager.getInstance().findTask(sticker.stickerKey);
        }
        // A pack counts as downloaded only if its local file exists, except for channel 5, where
        // the installed package stands in for the file. A task still present in DownloadManager
        // reattaches the progress view so a download started earlier keeps showing progress.
        if (sticker.hasDownload &&
                ((!TextUtils.isEmpty(sticker.localPath) && (new File(sticker.localPath)).exists())
                || sticker.channelType == 5)) {
            downloadButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            downloadedButton.setVisibility(View.VISIBLE);
        } else if (downloadTask != null) {
            downloadButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            if (downloadListener == null) {
                downloadListener = new DownloadViewListener();
            }
            downloadTask.addListener(downloadListener);
            // This StickerDownloadListener is not stored in stickerListener.
            downloadTask.addListener(new StickerDownloadListener());
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stopping the task should lead to onStop, which resets the view. The listener fields are
     * cleared here so a later startDownload creates new ones.
     */
    private void cancelDownload() {
        if (downloadTask != null) {
            DownloadManager.getInstance().stopTask(downloadTask);
            downloadListener = null;
            stickerListener = null;
        }
    }

    /**
     * Logs the click with pack name, list position and source before starting; does nothing when
     * no sticker has been bound yet.
     */
    private void onDownloadClicked() {
        if (sticker != null) {
            TraceLogger.logEvent(this, "sticker_details", "download_click", "item",
                    EventTracker.newExtra()
                            .put("name", sticker.name)
                            .put("index", String.valueOf(index))
                            .put("from", source));
            startDownload(sticker);
        }
    }

    @Override
    public String getItemKey() {
        return key;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download:
                // While the keyboard setup's second step is pending, the download is blocked and
                // the setup dialog is shown instead.
                if (InputMethodSetupManager.getInstance().checkSecondStepPending(this)) {
                    InputMethodSetupManager.getInstance()
                            .showSecondStepDialog(this);
                    return;
                }
                onDownloadClicked();
                break;
            case R.id.cancel_download:
                cancelDownload();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_sticker_details);
        Intent intent = getIntent();
        if (intent != null) {
            // Reads whichever extras either createIntent overload supplied; missing extras stay
            // null, or 0 for the index.
            source = getIntent().getStringExtra("key_source");
            sticker = intent.getParcelableExtra("sticker_data");
            item = intent.getParcelableExtra("key_item");
            index = intent.getIntExtra("sticker_index", 0);
            key = intent.getStringExtra("key");
        }
        // An Item's key takes priority over a plain "key" extra.
        if (item != null) key = item.key;
        // Defaulting to "unknown" keeps the "from" value in analytics events non-empty.
        if (TextUtils.isEmpty(source)) {
            source = "unknown";
        }
        progressBar = findViewById(R.id.progress_bar);
        previewImage = findViewById(R.id.image_preview);
        stickerIcon = findViewById(R.id.sticker_icon);
        nameText = findViewById(R.id.sticker_name);
        descriptionText = findViewById(R.id.description);
        downloadButton = findViewById(R.id.btn_download);
        downloadedButton = findViewById(R.id.btn_downloaded);
        downloadProgress = findViewById(R.id.download_progress);
        percentText = findViewById(R.id.text_download_percent);
        cancelButton = findViewById(R.id.cancel_download);
        downloadLayout = findViewById(R.id.layout_download);
        setupToolbar();

        // Intent data is shown at once; otherwise the pack is fetched by key. With neither,
        // nothing is loaded.
        if (sticker != null) {
            bindSticker();
        } else if (!TextUtils.isEmpty(key)) {
            loadSticker(key);
        }
    }

    /**
     * The task can be found again in DownloadManager after this page closes, so the stored
     * listeners are removed to stop callbacks into a destroyed activity's views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            if (stickerListener != null) {
                downloadTask.removeListener(stickerListener);
            }
            if (downloadListener != null) {
                downloadTask.removeListener(downloadListener);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes back through the base activity's navigateBack.
            case android.R.id.home:
                navigateBack();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Logs a page view on every resume, naming the page by sticker name, then item name, then the
     * raw key, whichever is first available.
     */
    @Override
    public void onResume() {
        super.onResume();
        String stickerName = sticker != null ? sticker.name : item != null ? item.name : key;
        TraceLogger.logEvent(this, "sticker_details", "show", "page",
                EventTracker.newExtra()
                        .put("n", stickerName)
                        .put("from", source));
    }

    /**
     * Fixed page name reported to the base activity.
     */
    @Override
    public String getPageName() {
        return "StickerDetail";
    }
}
