/*
 * Glide data fetcher that turns an EmojiModelKey into a Drawable by loading the int it carries as
 * a resource id from the context the settings service holds at load time. Loading runs
 * synchronously inside loadData, and every outcome goes through the callback. The load fails when
 * the key was cleaned up, when the context is gone, or when the key's package differs from the
 * context's package; otherwise the callback gets the drawable. cleanup drops the key, so a later
 * loadData fails instead of loading.
 */
package com.bralerix.inputmethod.keyboard.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;

public class EmojiDrawableFetcher implements DataFetcher<Drawable> {

    private EmojiModelKey model;
    private KeyboardSettings settingService;

    public EmojiDrawableFetcher(EmojiModelKey model) {
        this.model = model;
        // Only the service is kept here; its context is fetched inside loadData, so a load uses
        // whatever context is current when it runs.
        settingService = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super Drawable> callback) {
        try {
            if (model == null) {
                callback.onLoadFailed(new Exception("EmojiResourceImage has been CLEAN-UP"));
                return;
            }
            Context context = settingService.getContext();
            if (context == null) {
                callback.onLoadFailed(new Exception("context has been recycled"));
                return;
            }
            if (!model.getPackageName().equals(context.getPackageName())) {
                //因为在执行异步load的时候,emoji style发生了变化
                callback.onLoadFailed(new Exception("emoji style has been changed, so this load failed!"));
                return;
            }
            // The key's version is used as a drawable resource id; any exception, such as a
            // missing resource, reaches onLoadFailed through the catch below.
            Drawable drawable = AppCompatResources.getDrawable(context, model.getVersion());
            callback.onDataReady(drawable);
        } catch (Exception e) {
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        model = null;
    }

    @Override
    public void cancel() { }

    @Override
    public Class<Drawable> getDataClass() {
        return Drawable.class;
    }

    @Override
    public DataSource getDataSource() {
        // LOCAL tells Glide the data came from the device rather than from a remote source.
        return DataSource.LOCAL;
    }

}
