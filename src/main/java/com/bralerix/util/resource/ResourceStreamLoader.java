package com.bralerix.util.resource;

import android.content.res.Resources;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide loader that reads a resource of any package (for example a sticker or theme APK) through
 * that package's Resources. Register it in the Glide module with
 * {@code registry.append(ResourceModel.class, InputStream.class, new ResourceStreamLoader.Factory())}.
 */
public class ResourceStreamLoader implements ModelLoader<ResourceStreamLoader.ResourceModel, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(ResourceModel model, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(model), new ResourceFetcher(model));
    }

    @Override
    public boolean handles(ResourceModel model) {
        return model.resources != null && model.resId != 0;
    }

    /**
     * A resource id together with the Resources it belongs to. Two models are equal when they name
     * the same resource, so the name (package:type/entry) also serves as the cache key.
     */
    public static class ResourceModel {
        private final Resources resources;
        private final int resId;
        private String name;

        public ResourceModel(Resources resources, int resId) {
            this.resources = resources;
            this.resId = resId;
        }

        private String getName() {
            if (name == null) {
                try {
                    name = resources.getResourceName(resId);
                } catch (Exception e) {
                    name = "res@" + System.identityHashCode(resources);
                }
            }
            return name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ResourceModel)) {
                return false;
            }
            ResourceModel other = (ResourceModel) o;
            return resId == other.resId && getName().equals(other.getName());
        }

        @Override
        public int hashCode() {
            return 31 * resId + getName().hashCode();
        }

        @Override
        public String toString() {
            return getName() + "#" + resId;
        }
    }

    public static class Factory implements ModelLoaderFactory<ResourceModel, InputStream> {
        @Override
        public ModelLoader<ResourceModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new ResourceStreamLoader();
        }

        @Override
        public void teardown() {
        }
    }

    private static class ResourceFetcher implements DataFetcher<InputStream> {
        private final ResourceModel model;
        private InputStream stream;

        ResourceFetcher(ResourceModel model) {
            this.model = model;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            try {
                stream = model.resources.openRawResource(model.resId);
                callback.onDataReady(stream);
            } catch (Resources.NotFoundException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }
}
