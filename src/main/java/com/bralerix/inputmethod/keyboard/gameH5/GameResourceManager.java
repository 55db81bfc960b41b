package com.bralerix.inputmethod.keyboard.gameH5;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.bralerix.application.AppContext;
import com.bralerix.download.DownloadRequest;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.request.RequestManager;
import com.bralerix.util2.CryptoUtil;
import com.bralerix.util2.FileUtils;
import com.bralerix.util2.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GameResourceManager implements Handler.Callback, DownloadRequest.ProgressListener {
    public final String resourceDir = FileUtils.getDirectory(AppContext.getContext(), "/h5/games").getAbsolutePath();
    /**
     * what value of the messages that ask the worker thread to unzip a package; handleMessage
     * reacts to no other value.
     */
    private final int downloadMessage = 112;
    /**
     * loadGames sets it and returns early while it is true; nothing in this class sets it back to
     * false.
     */
    boolean loading = false;
    AnimateGameManager animateManager;
    long lastUpdateTime = System.currentTimeMillis();
    /**
     * Searched by onProgress to find which game a failed download belongs to.
     */
    List<Game> games = new ArrayList<>();
    private Handler handler;

    private GameResourceManager() {

        // The HandlerThread supplies a Looper, so handleMessage, and with it every unzip, runs on
        // this thread rather than on the caller's thread.
        HandlerThread thread = new HandlerThread("work");
        thread.start();
        handler = new Handler(thread.getLooper(), this);
        animateManager = new AnimateGameManager();
    }

    /**
     * The holder class is initialised on the first call, so the instance, its thread and its
     * managers are created lazily, and the JVM's class initialisation makes that happen only once.
     */
    public static GameResourceManager getInstance() {
        return ResourceManagerHolder.instance;
    }


    private String zipPath(Game game) {
        // The game name goes straight into the path, so a name such as "../x" would point outside
        // the directory; resolveGameUrl rejects such paths with isInsideResourceDir before using
        // them.
        return resourceDir + File.separator + game.getName() + ".zip";
    }

    private String unzipDir(Game game) {
        return resourceDir + File.separator + game.getName();
    }

    private boolean isInsideResourceDir(String path) {
        try {
            // Canonical paths resolve "." and ".." and symbolic links. Adding the separator stops
            // a sibling such as "/h5/games2" from matching "/h5/games", and the base directory
            // itself does not count as inside. An IOException answers false.
            String base = new File(resourceDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static void deleteRecursively(File file) {
        // listFiles gives null for a plain file or an unreadable directory, so only the file
        // itself is deleted. Children are removed first because a directory must be empty to be
        // deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public String resolveGameUrl(Game game) {
        // A useZip of 0 returns the online url without touching the disk.
        if (game.getUseZip() == 0) {
            return game.getUrl();
        }
        // If any of the zip path, the unzip directory or the entry file would fall outside the
        // resource directory, the online url is returned and nothing is downloaded.
        if (!isInsideResourceDir(zipPath(game)) || !isInsideResourceDir(unzipDir(game))
                || !isInsideResourceDir(unzipDir(game) + File.separator + game.getZipEntry())) {
            return game.getUrl();
        }
        String path = zipPath(game);
        File file = new File(zipPath(game));
        DownloadRequest request = null;
        // Three cases: no zip yet, so download it; a zip whose MD5 matches, so use or unzip it;
        // any other zip, so delete it and its unzipped folder and download again.
        if (!file.exists()) {
            request = new DownloadRequest();
        } else if (TextUtils.equals(CryptoUtil.fileMd5(new File(zipPath(game))), game.getZipMd5())) {
            // 压缩包完整但尚未解压时，先在后台解压，本次仍使用在线地址
            if (!new File(unzipDir(game) + File.separator + game.getZipEntry()).exists()) {
                // The unzip is queued on the worker thread and this call returns the online url.
                // Later calls return the local file once the entry exists.
                Message message = Message.obtain();
                message.what = downloadMessage;
                message.obj = game;
                handler.sendMessage(message);
                return game.getUrl();
            }
            return "file://" + unzipDir(game) + File.separator + game.getZipEntry();
        } else {
            file.delete();
            File unFile = new File(unzipDir(game));
            if (unFile.exists()) {
                deleteRecursively(unFile);
            }
            request = new DownloadRequest();
        }
        // Every path that reaches this line returns the online url, so the downloaded package is
        // only used by a later call.
        request.setUrl(game.getZipUrl()).setFileName(zipPath(game)).setListener(this).start();
        return game.getUrl();
    }

    @Override
    public void onProgress(int progress, Exception e, DownloadRequest request) {
        // Only failures are handled; progress values are ignored. Each game in the list whose
        // zipUrl equals the request URL gets its own failure event.
        if (e != null) {
            for (int i = 0; i < games.size(); i++) {
                Game game = games.get(i);
                if (TextUtils.equals(game.getZipUrl(), request.getUrl())) {
                    EventTracker.EventExtras extras = new EventTracker.EventExtras();
                    extras.put("name", game.getName());
                    TraceLogger.reportEvent(AppContext.getContext(), "keyboard_game_list", "game_download_fail", "click", extras);
                }
            }
        }
    }

    /** Asks the app server for the game list, unless a request is still running. */
    public void loadGames() {
        if (loading) {
            return;
        }
        loading = true;
        // The callback is given this instance, and the request completes asynchronously, so this
        // method returns before any list arrives.
        GameListCallback callback = new GameListCallback();
        callback.manager = this;
        RequestManager.getInstance().getApi().getGameList().enqueue(callback);
    }

    /**
     * Returns the list held by this instance, not a copy.
     */
    public List<Game> getGames() {
        return games;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case downloadMessage:
                Game game = (Game) message.obj;
                try {
                    // If extraction fails, the partly written folder is removed. The next
                    // resolveGameUrl then finds no entry file and queues the unzip again.
                    ZipUtils.unzip(zipPath(game), unzipDir(game));
                } catch (IOException e) {
                    e.printStackTrace();
                    deleteRecursively(new File(unzipDir(game)));
                }
                break;
        }
        // Returns true for every message, which tells the Handler it was handled.
        return true;
    }

    private static class ResourceManagerHolder {
        public static GameResourceManager instance = new GameResourceManager();
    }
}
