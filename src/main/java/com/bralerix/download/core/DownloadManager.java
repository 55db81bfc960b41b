/*
 * Schedules download tasks in a process-wide singleton. Each task created here is kept in
 * allTasks, submitted tasks wait in pendingTasks ordered by priority, and at most maxConcurrent
 * (3) run at once in runningTasks. Each task gets an inner TaskListener, so its wait, stop, resume
 * and complete callbacks take it off the queues and call startNext to fill the free slot.
 * ManagerListeners hear about added, stopped, failed and finished tasks. Building the singleton
 * also initialises DownloadStorage.
 */
package com.bralerix.download.core;

import android.content.Context;

import com.bralerix.application.AppContext;
import com.bralerix.download.core.log.DownloadLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DownloadManager {

    private int maxConcurrent = 3;
    private List<DownloadTask> allTasks = new Vector<>();
    private List<DownloadTask> pendingTasks = new Vector<>();
    private List<DownloadTask> runningTasks = new Vector<>();
    private List<ManagerListener> listeners = new ArrayList<>();
    private Context context;

    private DownloadManager() {
        context = AppContext.getContext();
        DownloadStorage.getInstance().init(context);
    }

    public static DownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Starts at most one task per call, taking the head of pendingTasks, which has the highest
     * priority. Callers call it again each time a slot frees up.
     */
    private synchronized void startNext() {
        if (pendingTasks.size() > 0 && runningTasks.size() < maxConcurrent) {
            DownloadTask task = pendingTasks.remove(0);
            runningTasks.add(task);
            task.start();
        }
    }

    /**
     * The task is inserted before the first pending task whose priority is not higher. This keeps
     * the list in descending order with the new task ahead of equal ones, so pending [3,1,1] plus
     * a priority 1 task gives [3,new,1,1]. Tasks not in allTasks are ignored.
     */
    private void enqueueByPriority(DownloadTask task) {
        synchronized (this) {
            if (!isManaged(task)) {
                return;
            }

            int priority = task.getPriority();
            int index = 0;
            for (DownloadTask it : pendingTasks) {
                if (priority < it.getPriority()) {
                    index++;
                } else {
                    break;
                }
            }
            pendingTasks.add(index, task);
        }
    }

    private boolean isManaged(DownloadTask task) {
        return task != null && allTasks.contains(task);
    }

    private void removeTask(DownloadTask task) {
        if (runningTasks.contains(task)) {
            runningTasks.remove(task);
        }

        if (allTasks.contains(task)) {
            allTasks.remove(task);
        }

        if (pendingTasks.contains(task)) {
            pendingTasks.remove(task);
        }
    }

    /**
     * Searches allTasks in order by url, and returns null for a null url or when nothing matches.
     */
    public DownloadTask findTask(String url) {
        if (url != null) {
            for (int i = 0; i < allTasks.size(); i++) {
                if (url.equals(allTasks.get(i).getDownloadInfo().getUrl())) {
                    return allTasks.get(i);
                }
            }
        }

        return null;
    }

    /**
     * An existing task with the same url is returned as is, even when filePath differs, and no
     * listener is told. A new task gets a TaskListener before it is recorded.
     */
    public DownloadTask createTask(String uri, String filePath) {
        DownloadTask task = findTask(uri);
        if (task == null) {
            task = new DownloadTask(uri, filePath);
            task.addListener(new TaskListener());
            allTasks.add(task);

            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onTaskAdded(task);
            }
        }

        return task;
    }

    public DownloadTask createTaskWithSegments(String uri, String filePath, List<String> segments) {
        DownloadTask task = findTask(uri);
        if (task == null) {
            task = new SegmentedDownloadTask(uri, filePath, segments);
            task.addListener(new TaskListener());
            allTasks.add(task);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onTaskAdded(task);
            }
        }

        return task;
    }

    /**
     * The task is queued and then startNext is tried. If every slot is busy, the task stays
     * pending until a running task leaves runningTasks.
     */
    public final void submit(DownloadTask task) {
        enqueueByPriority(task);
        startNext();
    }

    public final void stopTask(DownloadTask task) {
        if (!isManaged(task)) {
            return;
        }
        task.stop();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onTaskStopped(task);
        }
    }

    public interface ManagerListener {
        void onTaskAdded(DownloadTask task);

        void onTaskStopped(DownloadTask task);

        void onTaskFinished(DownloadTask task);

        void onTaskError(DownloadTask task);
    }

    class TaskListener implements DownloadListener {
        @Override
        public void onStart(DownloadInfo downloadInfo) {
            DownloadLog.log(downloadInfo.toString());
        }

        @Override
        public void onWait(DownloadTask task, DownloadInfo downloadInfo) {
            // The waiting task only leaves runningTasks and stays in allTasks, which frees a slot
            // for startNext.
            if (runningTasks.contains(task)) {
                runningTasks.remove(task);
            }
            startNext();
            DownloadLog.log(downloadInfo.toString());
        }

        @Override
        public void onStop(DownloadTask task, DownloadInfo downloadInfo, int errorCode) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onTaskError(task);
            }

            removeTask(task);
            startNext();
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            DownloadLog.log(downloadInfo.toString());
        }

        @Override
        public void onResume(DownloadTask task, DownloadInfo downloadInfo) {
            // Resuming drops the task from every list, as completion does, then starts the next
            // pending task.
            removeTask(task);
            startNext();
            DownloadLog.log(downloadInfo.toString());
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {

        }

        @Override
        public void onComplete(DownloadTask task, DownloadInfo downloadInfo) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onTaskFinished(task);
            }
            removeTask(task);
            startNext();
            DownloadLog.log(downloadInfo.toString());
        }
    }

    private static class InstanceHolder {
        public static DownloadManager instance = new DownloadManager();
    }
}
