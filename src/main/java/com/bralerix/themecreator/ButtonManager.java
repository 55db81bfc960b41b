/*
 * Supplies the list of keyboard button styles and downloads remote ones. download submits a zip
 * download and registers a status listener under the item's id. The download callbacks then either
 * report failure, or unpack the zip on a worker pool, re-read the unpacked button info and report
 * success. The listener map, guarded by synchronizing on itself, is the shared state: an id is
 * present from download until status 1 or 2 is reported, and that presence is what isDownloading
 * returns. Statuses 1 and 2 are posted through the app handler, while status 0 is delivered at
 * once on the caller's thread.
 */
package com.bralerix.themecreator;

import android.util.Log;

import com.bralerix.application.AppContext;
import com.bralerix.download.core.DownloadInfo;
import com.bralerix.download.core.DownloadListener;
import com.bralerix.download.core.DownloadManager;
import com.bralerix.download.core.DownloadTask;
import com.bralerix.util2.FileUtils;
import com.bralerix.themecreator.model.ButtonInfo;
import com.bralerix.themecreator.model.ButtonItem;
import com.bralerix.themecreator.panels.CustomThemeButtonHolder.ButtonStatusListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonManager implements DownloadListener {

    private static final ButtonManager instance = new ButtonManager();

    private ExecutorService executor;

    /**
     * Keyed by button id, with at most one listener per id. Entries are removed as the final
     * status is reported, so a listener hears 1 or 2 at most once per download.
     */
    private HashMap<String, ButtonStatusListener> callbacks;

    private ButtonManager() {
        callbacks = new HashMap<>();
        // Unpacking runs on this pool, not on the download callback's thread. The pool size
        // follows the processor count.
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }

    public static synchronized ButtonManager getInstance() {
        return instance;
    }

    /**
     * A null item or callback is ignored. Unpacks <id>.zip into a freshly emptied <id> folder,
     * deletes the archive, then calls back on the worker thread. Any exception is logged and the
     * listener for that id is removed and told the download failed.
     */
    private void unzip(final ButtonItem item, final ButtonUnzipCallback callback) {
        if (item == null || callback == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File zip = new File(getButtonDirectory(), item.getId() + ".zip");
                    File buttonDir = new File(zip.getParentFile(), item.getId());
                    // Emptied first so that files from an earlier unpack of the same id cannot mix
                    // with the new ones.
                    if (buttonDir.exists()) {
                        FileUtils.deleteFile(buttonDir);
                    }
                    buttonDir.mkdir();
                    com.bralerix.util2.ZipUtils.unzip(zip.getAbsolutePath(), buttonDir.getAbsolutePath());
                    if (zip.exists()) {
                        FileUtils.deleteFile(zip);
                    }
                    callback.onUnzipped(item);
                } catch (Exception e) {
                    Log.e("ButtonManager", "unzip fail");
                    synchronized (callbacks) {
                        final ButtonStatusListener listener = callbacks.remove(item.getId());
                        if (listener != null) {
                            AppContext.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // 2: download failed
                                    listener.onStatusChanged(2, item);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the remote JSON array into items. A button whose unpacked folder fails to load gets
     * null info. An error in the array itself stops parsing and keeps the items added so far, so
     * an unparseable value yields an empty list.
     */
    private List<ButtonItem> parseRemoteButtons() {
        ArrayList<ButtonItem> list = new ArrayList<>();
        try {
            JSONArray buttonArray = new JSONArray(getRemoteStyleJson());
            for (int i = 0; i < buttonArray.length(); ++i) {
                JSONObject object = buttonArray.getJSONObject(i);
                ButtonItem item = new ButtonItem(object);
                try {
                    // a downloaded button is unpacked into a folder named after its id
                    item.setButtonInfo(new ButtonInfo(new File(getButtonDirectory(), item.getId())));
                } catch (Exception ex) {
                    item.setButtonInfo(null);
                }
                list.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    private String getRemoteStyleJson() {
        return com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("theme_creator_button_styles");
    }

    @Override
    public void onStart(DownloadInfo info) {

    }

    @Override
    public void onWait(DownloadTask task, DownloadInfo info) {

    }

    @Override
    public void onStop(DownloadTask task, DownloadInfo info, int errorCode) {
        // The tag set in download is how the item is recovered here.
        final ButtonItem item = (ButtonItem) task.getInfo().getTag();
        Log.e("ButtonManager", "Download fail, id = " + item.getId());
        synchronized (callbacks) {
            // Removing the listener before posting means any later report for this id finds no
            // listener and stays silent.
            final ButtonStatusListener listener = callbacks.remove(item.getId());
            if (listener == null) {
                return;
            }
            AppContext.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // 2: download failed
                    listener.onStatusChanged(2, item);
                }
            });
        }
    }

    @Override
    public void onFinish(DownloadInfo info) {

    }

    @Override
    public void onProgress(DownloadInfo info) {

    }

    @Override
    public void onComplete(DownloadTask task, DownloadInfo info) {
        // Uses the same tag as onStop. Unpacking and the success report both happen later on the
        // executor thread.
        ButtonItem item = (ButtonItem) task.getInfo().getTag();
        unzip(item, new ButtonUnzipCallback() {
            @Override
            public void onUnzipped(final ButtonItem item) {
                try {
                    // Info is re-read from the unpacked folder. A JSONException leaves it null but
                    // still reports status 1. Other exceptions end in unzip's catch, which reports
                    // status 2.
                    item.setButtonInfo(new ButtonInfo(new File(getButtonDirectory(), item.getId())));
                } catch (JSONException e) {
                    item.setButtonInfo(null);
                }
                synchronized (callbacks) {
                    final ButtonStatusListener listener = callbacks.remove(item.getId());
                    if (listener == null) {
                        return;
                    }
                    AppContext.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // 1: downloaded and unpacked
                            listener.onStatusChanged(1, item);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume(DownloadTask task, DownloadInfo info) {

    }

    /**
     * Starts a download of the item's zip into the button directory. If no task can be created,
     * nothing is registered and the listener is never called.
     */
    public void download(final ButtonItem item, ButtonStatusListener listener) {
        File file = new File(getButtonDirectory(), item.getId() + ".zip");
        DownloadTask task = DownloadManager.getInstance().createTask(item.getDownloadUrl(), file.getAbsolutePath());
        if (task == null) {
            return;
        }
        task.addDownloadListener(this);
        task.setPriority(10);
        // Tagging the task lets onStop and onComplete find the item and, through its id, the
        // listener.
        task.getInfo().setTag(item);
        DownloadManager.getInstance().submit(task);

        synchronized (callbacks) {
            // Overwrites any listener already waiting on this id.
            callbacks.put(item.getId(), listener);
            // 0: downloading
            listener.onStatusChanged(0, item);
        }
    }

    /**
     * True from download until a final status, success or failure, is reported for this id.
     */
    public boolean isDownloading(ButtonItem item) {
        synchronized (callbacks) {
            return callbacks.containsKey(item.getId());
        }
    }

    /**
     * Creates the folder under the app's files directory on first use. Both the zips and the
     * unpacked folders live here.
     */
    public String getButtonDirectory() {
        File dir = new File(com.bralerix.application.AppContext.getContext().getFilesDir(), "custom_theme_button_style");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Only swaps the listener for an id that is already being downloaded, so it never starts
     * tracking a new id. Passing the current listener changes nothing.
     */
    public void replaceCallback(ButtonItem item, ButtonStatusListener listener) {
        synchronized (callbacks) {
            ButtonStatusListener oldListener = callbacks.get(item.getId());
            if (oldListener != null && oldListener != listener) {
                callbacks.put(item.getId(), listener);
            }
        }
    }

    /**
     * Built-in styles come first with ids "0" and "1", followed by remote styles in their JSON
     * order. A fresh list is built on every call, and remote config is read again each time.
     */
    public List<ButtonItem> getButtons() {
        List<ButtonItem> items = new ArrayList<>();
        ButtonItem flat = new ButtonItem("0", "", "clavier".equals("emojiPro") ? "#19B4AD" : "#4DEA8E", "");
        flat.setButtonInfo(ButtonInfo.getFlat());
        ButtonItem normal = new ButtonItem("1", "", "clavier".equals("emojiPro") ? "#19B4AD" : "#4DEA8E", "");
        normal.setButtonInfo(ButtonInfo.getNormal());
        items.add(flat);
        items.add(normal);
        items.addAll(parseRemoteButtons());
        return items;
    }

    /**
     * Lets onComplete run its info reload and success report after unzip finishes on the executor.
     */
    private interface ButtonUnzipCallback {
        void onUnzipped(ButtonItem item);
    }

}
