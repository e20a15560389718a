/* Stand-in for FileDownloader (com.liulishuo.filedownloader), served only as an Android archive: only the members this project calls. */
package com.liulishuo.filedownloader;

/**
 * The callbacks of one task, all run on the main looper.
 */
public abstract class FileDownloadListener {

    /** The task was started; the counts are the ones it had then. */
    protected abstract void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);

    /** Bytes arrived; totalBytes is -1 while the server sends no length. */
    protected abstract void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

    /** The file is in place; completed follows at once. */
    protected abstract void blockComplete(BaseDownloadTask task);

    /** The whole file is at the task's path. */
    protected abstract void completed(BaseDownloadTask task);

    /** Stopped by FileDownloader.pause; the partial file is kept and a new start resumes it. */
    protected abstract void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

    /** The request or the transfer failed after the task's retries. */
    protected abstract void error(BaseDownloadTask task, Throwable e);

    /** A task with the same url and path is already running, so this one was not started. */
    protected abstract void warn(BaseDownloadTask task);
}
