/*
 * A RecyclerView card that shows a native ad in its ad container next to a theme preview image and
 * the theme designer's name and avatar. bindAd releases the ad and view it held before, builds an
 * app-install or content ad view, and puts it in adContainer. refresh uses the entry stored by
 * setItemData to take the next cached item, loads that item's preview and fetches its theme
 * through Retrofit. The fetched theme stays in a field so a click can open its detail screen.
 * cancelRequest releases the ad and drops the pending theme request.
 */
package com.bralerix.ui.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.glide.ImeGlideModule;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Theme;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.util.LayoutItemCache;
import com.bralerix.util2.ViewAnimUtils;
import com.bralerix.widget.glide.CircleCropTransformation;

import im.amomo.loading.LoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Response;

public class AdThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ViewGroup container;
    protected View designerLayout;
    protected AppCompatTextView authorView;
    protected AppCompatImageView avatarView;
    protected AppCompatButton tryButton;

    public AppCompatImageView previewView;
    private LoadingIndicatorView loadingView;
    private AppCompatImageView iconView;

    /**
     * The ad on display. It is released together with currentAdView through clearAd.
     */
    private NativeAd currentAd;
    private NativeAdView currentAdView;

    private FrameLayout adContainer;
    private Theme theme;
    private String themeKey;

    /**
     * The latest theme request. Callbacks from any other call are ignored by comparing them
     * against this field.
     */
    private Call<ResultData<Theme>> themeCall;
    private LayoutItemEntry entry;
    private String source;
    private int position;

    public AdThemeHolder(View itemView) {
        super(itemView);
        container = (ViewGroup) itemView;
        adContainer = itemView.findViewById(R.id.ad_container);
        tryButton = itemView.findViewById(R.id.button_try);
        tryButton.setOnClickListener(this);
        designerLayout = itemView.findViewById(R.id.layout_designer);
        avatarView = itemView.findViewById(R.id.image_avatar);
        avatarView.setOnClickListener(this);
        authorView = itemView.findViewById(R.id.text_author);
        authorView.setOnClickListener(this);
        previewView = itemView.findViewById(R.id.image_preview);
        loadingView = itemView.findViewById(R.id.loading);
    }

    public static AdThemeHolder inflate2(LayoutInflater inflater, ViewGroup parent) {
        CardView view = (CardView) inflater.inflate(R.layout.item_ad_theme, parent, false);
        return new AdThemeHolder(view);
    }

    /**
     * Calls destroy through the concrete ad type, so a NativeAd of any other type is left alone.
     * The view is destroyed whether or not an ad was passed, and either argument may be null.
     */
    private void releaseAd(NativeAd nativeAd, NativeAdView container) {
        if (nativeAd != null) {
            if (nativeAd instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) nativeAd).destroy();
            } else if (nativeAd instanceof NativeContentAd) {
                ((NativeContentAd) nativeAd).destroy();
            }
        }
        if (container != null) {
            container.destroy();
        }
    }

    /**
     * Releases the previous ad and its view before the new ad takes their place. clearAd also
     * nulls currentAdView, which the caller must then rebuild.
     */
    private void setCurrentAd(NativeAd ad) {
        if (currentAd != null) {
            clearAd();
        }
        currentAd = ad;
    }

    /**
     * Both references are nulled after release, so a second call finds nothing to destroy.
     */
    private void clearAd() {
        releaseAd(currentAd, currentAdView);
        currentAd = null;
        currentAdView = null;
    }

    /**
     * Builds the view for an app install ad.
     *
     * @param nativeAppInstallAd The app install ad to be shown.
     */
    public NativeAppInstallAdView createAppInstallView(NativeAppInstallAd nativeAppInstallAd) {
        // The view is inflated with no parent, so bindAd has to attach it. iconView is pointed at
        // this view's icon so that bindAd can show or hide it later.
        Context context = AppContext.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        NativeAppInstallAdView adView = (NativeAppInstallAdView) inflater
                .inflate(R.layout.detail_ad_admob_app_install_ad_view, null, false);

        // Find the asset views.
        AppCompatTextView headlineView = adView.findViewById(R.id.ad_title);
        AppCompatTextView description = adView.findViewById(R.id.ad_desc);
        AppCompatButton callToActionView = adView.findViewById(R.id.ad_button);
        AppCompatImageView imageView = adView.findViewById(R.id.ad_icon);
        iconView = adView.findViewById(com.drarino.appkit.R.id.icon);

        ViewAnimUtils.setButtonEnabled(callToActionView, true);
        // Associate the asset views with the native ad view.
        adView.setCallToActionView(callToActionView);
        adView.setHeadlineView(headlineView);
        adView.setBodyView(description);
        adView.setIconView(imageView);

        // The icon is loaded only when the ad supplies one, and the image view keeps its layout
        // default otherwise.
        if (nativeAppInstallAd.getIcon() != null) {
            Glide.with(imageView.getContext())
                    .load(nativeAppInstallAd.getIcon().getUri())
                    .into(imageView);
        }

        headlineView.setText(nativeAppInstallAd.getHeadline());
        callToActionView.setText(nativeAppInstallAd.getCallToAction());
        description.setText(nativeAppInstallAd.getBody());

        // mirror the call-to-action text in the placeholder
        if (designerLayout.getVisibility() == View.VISIBLE) {
            AppCompatTextView placeHolderView = container.findViewById(R.id.place_holder);
            if (placeHolderView != null) {
                placeHolderView.setVisibility(View.VISIBLE);
                placeHolderView.setText(callToActionView.getText());
            }
        }
        // Register the ad with its view.
        adView.setNativeAd(nativeAppInstallAd);

        return adView;
    }

    /**
     * Builds the view for a content ad.
     *
     * @param nativeContentAd The content ad to be shown.
     */
    public NativeContentAdView createContentView(NativeContentAd nativeContentAd) {
        // Built the same way as the app-install view, except that no icon view is registered, the
        // ad's logo goes into the image view, and the button shows a fixed string rather than the
        // ad's own call to action.
        Context context = AppContext.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        NativeContentAdView adView = (NativeContentAdView) inflater
                .inflate(R.layout.detail_ad_admob_content_ad_view, null, false);

        // Find the asset views.
        AppCompatTextView headlineView = adView.findViewById(R.id.ad_title);
        AppCompatTextView description = adView.findViewById(R.id.ad_desc);
        AppCompatButton callToActionView = adView.findViewById(R.id.ad_button);
        AppCompatImageView imageView = adView.findViewById(R.id.ad_icon);
        iconView = adView.findViewById(com.drarino.appkit.R.id.icon);

        // Associate the asset views with the native ad view.
        adView.setCallToActionView(callToActionView);
        adView.setHeadlineView(headlineView);
        adView.setBodyView(description);

        ViewAnimUtils.setButtonEnabled(callToActionView, true);

        if (nativeContentAd.getLogo() != null) {
            Glide.with(imageView.getContext())
                    .load(nativeContentAd.getLogo().getUri())
                    .into(imageView);
        }

        headlineView.setText(nativeContentAd.getHeadline());
        callToActionView.setText(R.string.label_go_key);
        description.setText(nativeContentAd.getBody());

        if (designerLayout.getVisibility() == View.VISIBLE) {
            AppCompatTextView placeHolderView = container.findViewById(R.id.place_holder);
            if (placeHolderView != null) {
                placeHolderView.setVisibility(View.VISIBLE);
                placeHolderView.setText(callToActionView.getText());
            }
        }

        // Register the ad with its view.
        adView.setNativeAd(nativeContentAd);
        return adView;
    }

    /**
     * Does nothing until setItemData has supplied an entry, or when the cache has no next item for
     * that entry's title. The preview load and the theme fetch run independently.
     */
    public void refresh() {
        if (entry == null) {
            return;
        }
        Item next = LayoutItemCache.getInstance().nextItem(entry.getTitle());
        if (next == null) {
            return;
        }
        loadPreview(next.image);
        loadTheme(next.key);
    }

    /**
     * The first toggle hides the icon of the previously built ad view, because iconView still
     * points there. After the new view is built, iconView points at its icon, which is then shown.
     * The loading indicator stays visible only while the view is being built.
     */
    public void bindAd(NativeAd unifiedAd) {
        if (unifiedAd == null) {
            return;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (iconView != null) {
            iconView.setVisibility(View.GONE);
        }
        clearAd();
        setCurrentAd(unifiedAd);
        // Removing the old views before adding the new one keeps a single ad view in the
        // container.
        adContainer.removeAllViews();

        if (unifiedAd instanceof NativeContentAd) {
            currentAdView = createContentView((NativeContentAd) unifiedAd);
        } else if (unifiedAd instanceof NativeAppInstallAd) {
            currentAdView = createAppInstallView((NativeAppInstallAd) unifiedAd);
        }
        loadingView.setVisibility(View.GONE);
        if (iconView != null) {
            iconView.setVisibility(View.VISIBLE);
        }
        adContainer.addView(currentAdView, 0);
    }

    /**
     * Must be called before refresh. The source and position are also sent with click events and
     * with the detail intent.
     */
    public void setItemData(LayoutItemEntry entry, String source, int position) {
        this.entry = entry;
        this.source = source;
        this.position = position;
    }

    /**
     * Setting themeCall to null makes the callback of any call still in flight fail its check in
     * requestTheme, so a late response cannot bind a designer.
     */
    public void cancelRequest() {
        clearAd();
        if (themeCall != null) {
            if (themeCall.isExecuted() && !themeCall.isCanceled()) {
                themeCall.cancel();
            }
            themeCall = null;
        }
    }

    private void loadTheme(final String themeKey) {
        if (TextUtils.isEmpty(themeKey)) {
            return;
        }
        // Binds the held theme without a request only when the key equals the stored themeKey and
        // a theme is present. Otherwise the theme is fetched.
        if (themeKey.equals(this.themeKey) && theme != null) {
            bindDesigner(theme);
            return;
        }
        requestTheme(themeKey);
    }

    private void requestTheme(String key) {
        // The earlier call is cancelled before a new one starts, so there is at most one pending
        // request.
        if (themeCall != null) {
            themeCall.cancel();
        }
        final Call<ResultData<Theme>> call = RequestManager.getInstance().getApi().fetchTheme(key);
        themeCall = call;
        themeCall.enqueue(new RequestManager.RequestCallback() {
            public void onThemeLoaded(Response<ResultData<Theme>> response, ResultData<Theme> resultData) {
                // Ignores stale or empty responses. For example, if request A is followed by
                // request B, A's response arrives while themeCall is B and is dropped.
                if (call != themeCall || resultData == null || resultData.data == null) {
                    return;
                }
                theme = resultData.data;
                bindDesigner(theme);
            }

            @Override
            public void success(Response response, Object data) {
                // The raw ResultData is cast to the typed form that onThemeLoaded expects.
                onThemeLoaded(response, (ResultData) data);
            }
        });
    }

    private void loadPreview(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Context context = AppContext.getContext();
        // DiskCacheStrategy.DATA caches the downloaded source data. The same color is shown while
        // the image loads and when the load fails.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.color.image_place_holder)
                .placeholder(R.color.image_place_holder);
        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .listener(new ImeGlideModule.LoadListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                            boolean isFirstResource) {
                        return super.onLoadFailed(e, model, target, isFirstResource);
                    }
                })
                .into(previewView);
    }

    private void bindDesigner(Theme theme) {
        // Without an author nothing is changed. Without an avatar URL only the name is set.
        if (theme == null || theme.author == null) {
            return;
        }
        Context context = AppContext.getContext();
        authorView.setText(context.getString(R.string.theme_designer_name, theme.author.name));
        if (TextUtils.isEmpty(theme.author.icon)) {
            return;
        }
        // The avatar is decoded as a bitmap, center-cropped and then cut to a circle.
        Glide.with(context)
                .asBitmap().load(theme.author.icon)
                .apply(new RequestOptions()
                        .placeholder(R.color.image_place_holder)
                        .centerCrop()
                        .transform(new CircleCropTransformation(context)))
                .into(avatarView);
    }

    @Override
    public void onClick(View view) {
        Context context = AppContext.getContext();
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("source", source);
        extras.put("position", Integer.toString(position));
        String eValue = null;
        switch (view.getId()) {
            case R.id.button_try:
                eValue = "try_now";
                break;
            case R.id.image_avatar:
                eValue = "avatar";
                break;
            case R.id.text_author:
                eValue = "text_author";
                break;
            default:
                break;
        }
        // Only the try button, the avatar and the author name produce an analytics event. Any
        // other view still opens the detail screen.
        if (eValue != null) {
            TraceLogger.logEvent(context, "ad_theme_view_holder", eValue, "click", extras);
        }
        // goto detail activity
        Intent intent = ThemeDetailActivity.createIntent(context, theme, source, source,
                position, true);
        // The activity is started from the application context rather than an Activity, and
        // Android requires FLAG_ACTIVITY_NEW_TASK in that case.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
