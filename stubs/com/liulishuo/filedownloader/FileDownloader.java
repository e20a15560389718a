/* Stand-in for FileDownloader (com.liulishuo.filedownloader), served only as an Android archive: only the members this project calls. */
package com.liulishuo.filedownloader;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point: creates tasks and keeps the ones running, so they can be paused by listener and
 * cleared by id.
 */
public class FileDownloader {
    private static final FileDownloader IMPL = new FileDownloader();

    private final List<BaseDownloadTask> running = new CopyOnWriteArrayList<>();
    private volatile boolean logEnabled;

    public static FileDownloader getImpl() {
        return IMPL;
    }

    /** Turns the log of every task's state changes on or off. */
    public void a(boolean enable) {
        logEnabled = enable;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(this, url);
    }

    /** Pauses every running task of this listener; each reports paused. */
    public void pause(FileDownloadListener listener) {
        for (BaseDownloadTask task : running) {
            if (task.getListener() == listener) {
                task.pause();
            }
        }
    }

    /**
     * Pauses the task with this id, then deletes its partial file and the file at path (when
     * given). Returns whether a file was deleted.
     */
    public boolean clear(int id, String path) {
        // No database is kept here, so clear only pauses tasks and deletes files; FileDownloader
        // also drops the task's stored records.
        boolean deleted = false;
        for (BaseDownloadTask task : running) {
            if (task.getId() == id) {
                task.pause();
                deleted |= new File(task.getTempPath()).delete();
            }
        }
        if (path != null && path.length() > 0) {
            deleted |= new File(path + BaseDownloadTask.TEMP_SUFFIX).delete();
            deleted |= new File(path).delete();
        }
        return deleted;
    }

    /** Registers the task unless one with the same id is running; false means a duplicate. */
    boolean register(BaseDownloadTask task) {
        synchronized (running) {
            for (BaseDownloadTask other : running) {
                if (other.getId() == task.getId()) {
                    return false;
                }
            }
            running.add(task);
            return true;
        }
    }

    void unregister(BaseDownloadTask task) {
        running.remove(task);
    }

    boolean isLogEnabled() {
        return logEnabled;
    }
}
