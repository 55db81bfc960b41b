/*
 * A sticker list whose stickers are installed locally or shipped inside another installed package.
 * showList starts a background task that asks StickerManager for the sticker names or paths of the
 * current info, and the result goes to showStickers on the main thread. The nested adapter binds
 * each item according to the info's type. For type 5 it loads a drawable resource from the other
 * package. When a type 5 sticker is clicked, the adapter copies the asset from that package into
 * the share directory and passes the copied file's path to the listener.
 */
package com.bralerix.inputmethod.keyboard.sticker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.util2.FileUtils;
import com.bralerix.util.resource.ResourceStreamLoader;

import java.io.File;
import java.util.List;

public class LocalStickerView extends BaseStickerView<String> {

    public LocalStickerView(Context context, StickerView.StickerInfo stickerInfo, String source) {
        super(context, stickerInfo, source);
    }

    private void loadLocal(StickerView.StickerInfo info) {
        // The list stays hidden while the task runs. The task runs on the shared thread pool
        // rather than the serial executor, so it does not wait behind other AsyncTasks.
        // showStickers later hides the progress shown here.
        getRecyclerView().setVisibility(View.GONE);
        new LoadLocalStickersTask(getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info);
        showLoading();
    }

    @Override
    public boolean needsScrollListener() {
        // Local images load whether or not the list is scrolling, so no idle tracking is
        // installed.
        return false;
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context) {
        return new LocalStickerAdapter();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // A vertical grid with 4 columns; setSpanCount can change the column count later.
        return new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false);
    }

    @Override
    public void scrollToBottom() {

    }

    @Override
    public void showList() {
        // The base showList either shows an error for missing info or hides the list; the load is
        // then started in both cases.
        super.showList();
        loadLocal(stickerInfo);
    }

    @Override
    protected void onEmptyState() {

    }

    private static class LocalStickerAdapter extends StickerAdapter<String> {

        @Override
        protected void onItemClick(View view, StickerView.StickerInfo stickerInfo, String item, int position, StickerClickListener<String> listener) {
            // Type 5 stickers live in another installed package, so the item is copied out to a
            // file that can be shared. Other types reach the listener unchanged.
            if (stickerInfo.type == 5) {
                Context context = null;
                try {
                    // CONTEXT_IGNORE_SECURITY allows the other package's context to be created. If
                    // the package is missing, the context stays null and the item goes to the
                    // listener as its original name.
                    context = view.getContext().createPackageContext(stickerInfo.packageName, Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (context != null && context.getResources() != null) {
                    // A "gif_" prefix selects the gif folder and extension. For example,
                    // "gif_smile" reads "gif/gif_smile.gif" and is saved as
                    // "<package>_gif_smile.gif"; "cat" reads "png/cat.png".
                    String type = item.startsWith("gif_")
                            ? "gif/" + item + ".gif"
                            : "png/" + item + ".png";
                    String fileName = item.startsWith("gif_")
                            ? item + ".gif"
                            : item + ".png";
                    File file = new File(FileUtils.getShareDir(view.getContext()), stickerInfo.packageName + "_" + fileName);
                    item = file.getAbsolutePath();
                    // If the copy fails, a storage permission toast is shown and the listener is
                    // not called at all.
                    if (!FileUtils.copyFromPackage(context, type, item)) {
                        KeyboardUiUtil.showStringToast(R.string.error_share_image_no_storage_permission, Toast.LENGTH_SHORT);
                        return;
                    }
                }
            }
            listener.onItemClick(stickerInfo.name, stickerInfo, item, position);
        }

        @Override
        protected void bindItem(StickerViewHolder holder, StickerView.StickerInfo stickerInfo, Context context, String item, Drawable placeholder, int position) {
            RequestBuilder<Drawable> builder;
            // Types -1 to 4 hand the item string straight to Glide, which resolves it as a path or
            // URI.
            switch (stickerInfo.type) {
                case -1:
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    builder = Glide.with(context).load(item);
                    break;
                case 5:
                    Context remoteContext = null;
                    try {
                        remoteContext = context.createPackageContext(stickerInfo.packageName, Context.CONTEXT_IGNORE_SECURITY);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (remoteContext == null || remoteContext.getResources() == null) {
                        return;
                    }
                    // The item is the drawable's resource name in the other package, and it is
                    // looked up by name there.
                    int id = remoteContext.getResources().getIdentifier(item, "drawable", stickerInfo.packageName);
                    ResourceStreamLoader.ResourceModel model = new ResourceStreamLoader.ResourceModel(remoteContext.getResources(), id);
                    // Both caches are skipped for these resource models, so each bind reads the
                    // drawable again from the other package.
                    builder = Glide.with(context).load(model).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE));
                    break;
                // Unknown types bind nothing and return before into is called.
                default:
                    return;
            }
            builder.into(holder.imageView);
        }
    }

    /**
     * The task is a non-static inner class so that onPostExecute, which runs on the main thread,
     * can call showStickers on this view.
     */
    private class LoadLocalStickersTask extends AsyncTask<StickerView.StickerInfo, Void, List<String>> {
        private Context context;

        public LoadLocalStickersTask(Context context) {
            this.context = context;
        }

        @Override
        protected List<String> doInBackground(StickerView.StickerInfo... params) {
            // Only the first info passed to executeOnExecutor is used.
            return StickerManager.getInstance().loadLocalStickers(context, params[0].packageName, params[0].type, params[0].category);
        }

        @Override
        protected void onPostExecute(List<String> stickers) {
            showStickers(stickers);
        }
    }
}
