package com.bralerix.download.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bralerix.download.core.log.DownloadLog;
import com.bralerix.model.app.Sticker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one url on its own thread into the info's temp path, continuing from the stored
 * progress, and renames the file to the save path when it is complete. Listeners are called on
 * the main thread: onStart, then onProgress and onFinish at each whole percent, then onComplete;
 * onStop(errorCode) when the retries are used up, onResume when stop() ended the task, and onWait
 * when start() finds the task already running.
 */
public class DownloadTask {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_STOPPED = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_COMPLETE = 4;

    /** Error code for onStop: the url is not a valid http(s) url. */
    public static final int ERROR_URL = 1;
    /** Error code for onStop: the temp file could not be written or renamed to the save path. */
    public static final int ERROR_FILE = 2;
    /** Error code for onStop: the server answered with an error status. */
    public static final int ERROR_SERVER = 3;
    /** Error code for onStop: the connection failed or broke off. */
    public static final int ERROR_NETWORK = 4;

    static final int OK = 0;

    private static final int RETRY_COUNT = 3;
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final DownloadInfo info;
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private volatile DownloadListener listener;
    private int priority;
    private int downloadMode;
    private int channel;
    volatile boolean stopped;

    public DownloadTask(String url, String savePath) {
        DownloadInfo stored = DownloadStorage.getInstance().query(url, savePath);
        info = stored != null ? stored : new DownloadInfo(0, 0, url, savePath, STATUS_IDLE);
        // A row still marked as downloading was left by a process that died.
        if (info.getStatus() == STATUS_DOWNLOADING) {
            info.setStatus(STATUS_STOPPED);
        }
        info.setRetryCount(RETRY_COUNT);
    }

    /**
     * The task of a sticker pack's zip, saved as files/stickers/&lt;stickerKey&gt;.zip. Channel 1
     * packs are keyed by the zip url; the others by their sticker key, with the zip as the only
     * segment.
     */
    public static DownloadTask create(Context context, Sticker sticker) {
        String path = new File(new File(context.getFilesDir(), "stickers"),
                sticker.stickerKey + ".zip").getAbsolutePath();
        if (sticker.channelType == 1) {
            return DownloadManager.getInstance().createTask(sticker.zipPackage, path);
        }
        return DownloadManager.getInstance().createTaskWithSegments(sticker.stickerKey, path,
                Collections.singletonList(sticker.zipPackage));
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public DownloadInfo getDownloadInfo() {
        return info;
    }

    public void addListener(DownloadListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void addDownloadListener(DownloadListener l) {
        addListener(l);
    }

    /**
     * Sets the one listener kept apart from the added ones, replacing the previous one.
     */
    public void setListener(DownloadListener l) {
        listener = l;
    }

    public void removeListener(DownloadListener l) {
        listeners.remove(l);
        if (listener == l) {
            listener = null;
        }
    }

    public List<DownloadListener> getListeners() {
        return listeners;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public synchronized void start() {
        if (info.getStatus() == STATUS_DOWNLOADING) {
            // Submitted again while running: the running download goes on.
            dispatch(l -> l.onWait(this, info));
            return;
        }
        stopped = false;
        info.setStatus(STATUS_DOWNLOADING);
        new Thread(this::run, "DownloadTask").start();
    }

    /**
     * A running task ends at its next read and then reports onResume; a task that is not running
     * reports it at once. The progress is kept, so the download can resume later.
     */
    public synchronized void stop() {
        stopped = true;
        int status = info.getStatus();
        if (status != STATUS_DOWNLOADING && status != STATUS_COMPLETE) {
            info.setStatus(STATUS_STOPPED);
            dispatch(l -> l.onResume(this, info));
        }
    }

    private void run() {
        DownloadLog.log("start mode=" + downloadMode + " channel=" + channel + " " + info);
        dispatch(l -> l.onStart(info));
        File tmp = new File(info.getTempPath());
        int error = OK;
        for (int i = 0; i <= info.getRetryCount() && !stopped; i++) {
            if (i > 0) {
                DownloadLog.log("retry " + i + " after error " + error + ": " + info);
                SystemClock.sleep(1000L * i);
            }
            error = attempt(tmp);
            if (error == OK) {
                break;
            }
        }
        if (error == OK && !stopped) {
            // A body of unknown length is complete once it has ended.
            if (info.getFileSize() != info.getComplete()) {
                info.setFileSize(info.getComplete());
                reportProgress();
            }
            File save = new File(info.getSavePath());
            save.delete();
            if (!tmp.renameTo(save)) {
                error = ERROR_FILE;
            }
        }
        final int code = error;
        final boolean cancelled;
        final int status;
        synchronized (this) {
            cancelled = stopped;
            status = cancelled ? STATUS_STOPPED : code == OK ? STATUS_COMPLETE : STATUS_FAILED;
            info.setStatus(status);
        }
        if (status == STATUS_COMPLETE) {
            DownloadStorage.getInstance().delete(info.getUrl());
            dispatch(l -> l.onComplete(this, info));
        } else {
            DownloadStorage.getInstance().save(info);
            if (cancelled) {
                dispatch(l -> l.onResume(this, info));
            } else {
                dispatch(l -> l.onStop(this, info, code));
            }
        }
    }

    private int attempt(File tmp) {
        File dir = tmp.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (RandomAccessFile out = new RandomAccessFile(tmp, "rw")) {
            return download(out);
        } catch (IOException e) {
            return ERROR_FILE;
        }
    }

    /**
     * Fills the temp file; this task fetches its url after the bytes already stored.
     */
    int download(RandomAccessFile out) throws IOException {
        return fetch(info.getUrl(), out, 0, Math.min(info.getComplete(), out.length()));
    }

    /**
     * Requests url and writes its body into out from base, or from base + resume when resume is
     * above 0 and the server honours the Range header. Returns OK also when stopped midway.
     */
    int fetch(String url, RandomAccessFile out, long base, long resume) {
        Request.Builder request;
        try {
            request = new Request.Builder().url(url);
        } catch (RuntimeException e) {
            return ERROR_URL;
        }
        if (resume > 0) {
            request.header("Range", "bytes=" + resume + "-");
        }
        boolean writing = false;
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                if (response.code() == 416) {
                    // The stored progress does not fit the file any more: start over next time.
                    info.setComplete(0);
                }
                return ERROR_SERVER;
            }
            long position = base + (response.code() == 206 ? resume : 0);
            long length = response.body().contentLength();
            info.setComplete((int) position);
            info.setFileSize(length < 0 ? 0 : (int) (position + length));
            writing = true;
            out.setLength(position);
            out.seek(position);
            writing = false;
            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[16 * 1024];
            int percent = -1;
            int n;
            while (!stopped && (n = in.read(buffer)) != -1) {
                writing = true;
                out.write(buffer, 0, n);
                writing = false;
                info.setComplete(info.getComplete() + n);
                if (info.getFileSize() > 0 && info.getProgress() != percent) {
                    percent = info.getProgress();
                    reportProgress();
                }
            }
            return OK;
        } catch (IOException e) {
            DownloadLog.log(url + ": " + e);
            return writing ? ERROR_FILE : ERROR_NETWORK;
        }
    }

    private void reportProgress() {
        DownloadStorage.getInstance().save(info);
        dispatch(l -> {
            l.onProgress(info);
            l.onFinish(info);
        });
    }

    private interface Callback {
        void call(DownloadListener l);
    }

    private void dispatch(final Callback callback) {
        mainHandler.post(() -> {
            for (DownloadListener l : listeners) {
                callback.call(l);
            }
            DownloadListener single = listener;
            if (single != null) {
                callback.call(single);
            }
        });
    }
}
