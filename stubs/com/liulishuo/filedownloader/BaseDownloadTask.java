/* Stand-in for FileDownloader (com.liulishuo.filedownloader), served only as an Android archive: only the members this project calls. */
package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One download of url into path over HttpURLConnection on its own thread. Bytes go to path +
 * ".temp", which becomes path when the transfer ends; a later start resumes a partial file with a
 * Range request when the server answers 206. Callbacks reach the listener on the main looper, and
 * none but paused is delivered once the task is paused; its thread stops at the next read.
 */
public class BaseDownloadTask {
    static final String TEMP_SUFFIX = ".temp";
    private static final String TAG = "FileDownloader";
    private static final long PROGRESS_INTERVAL_MS = 100;
    private static final int TIMEOUT_MS = 15000;

    private final FileDownloader downloader;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String path;
    private boolean forceReDownload;
    private FileDownloadListener listener;
    private volatile int autoRetryTimes;
    private volatile boolean paused;
    private volatile long soFarBytes;
    private volatile long totalBytes;
    private volatile long startBytes;
    private volatile long startTime;

    BaseDownloadTask(FileDownloader downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    /** Force re-download: when false, a file already at the path completes the task at once. */
    public BaseDownloadTask setForceReDownload(boolean force) {
        forceReDownload = force;
        return this;
    }

    /** The file the download ends in. */
    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public BaseDownloadTask addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /** How often a failed request or transfer is tried again before error is reported. */
    public BaseDownloadTask setAutoRetryTimes(int times) {
        autoRetryTimes = times;
        return this;
    }

    /** The speed of the current transfer in KB/s. */
    public int getSpeed() {
        long elapsed = System.currentTimeMillis() - startTime;
        return elapsed <= 0 ? 0 : (int) ((soFarBytes - startBytes) / elapsed);
    }

    /** Starts the task and returns its id; a task with the same url and path running gives warn. */
    public int start() {
        if (!downloader.register(this)) {
            log("already running");
            mainHandler.post(() -> listener.warn(this));
            return getId();
        }
        log("pending");
        int soFar = (int) soFarBytes;
        int total = (int) totalBytes;
        deliver(() -> listener.pending(this, soFar, total));
        // Each task gets its own thread with no limit, while FileDownloader runs tasks on a pool
        // of limited size.
        Thread worker = new Thread(this::run, TAG + "-" + getId());
        worker.setDaemon(true);
        worker.start();
        return getId();
    }

    /**
     * Ids here are the String hash of url plus path, so they differ from the ids FileDownloader
     * derives.
     */
    int getId() {
        return (url + path).hashCode();
    }

    FileDownloadListener getListener() {
        return listener;
    }

    String getTempPath() {
        return path + TEMP_SUFFIX;
    }

    void pause() {
        if (paused) {
            return;
        }
        paused = true;
        downloader.unregister(this);
        log("paused at " + soFarBytes);
        mainHandler.post(() -> listener.paused(this, (int) soFarBytes, (int) totalBytes));
    }

    private void run() {
        try {
            File target = new File(path);
            if (forceReDownload || !target.exists()) {
                fetchWithRetries();
                if (paused) {
                    return;
                }
                target.delete();
                if (!new File(getTempPath()).renameTo(target)) {
                    throw new IOException("cannot move the download to " + path);
                }
            } else {
                soFarBytes = target.length();
                totalBytes = soFarBytes;
            }
            downloader.unregister(this);
            log("completed, " + soFarBytes + " bytes");
            deliver(() -> {
                listener.blockComplete(this);
                listener.completed(this);
            });
        } catch (Exception e) {
            downloader.unregister(this);
            if (!paused) {
                log("error " + e);
                deliver(() -> listener.error(this, e));
            }
        }
    }

    private void fetchWithRetries() throws IOException {
        int retried = 0;
        while (true) {
            try {
                fetch();
                return;
            } catch (IOException e) {
                if (paused || retried >= autoRetryTimes) {
                    throw e;
                }
                retried++;
                log("retry " + retried + " after " + e);
            }
        }
    }

    private void fetch() throws IOException {
        File temp = new File(getTempPath());
        long existing = temp.length();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // Resuming rests on the temp file's length alone, while FileDownloader also sends the
            // ETag it stored for the partial file.
            if (existing > 0) {
                conn.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long length = conn.getContentLengthLong();
            soFarBytes = append ? existing : 0;
            totalBytes = length < 0 ? -1 : soFarBytes + length;
            startBytes = soFarBytes;
            startTime = System.currentTimeMillis();
            File parent = temp.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(temp, append)) {
                byte[] buffer = new byte[8192];
                long lastProgress = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (paused) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    soFarBytes += read;
                    long now = System.currentTimeMillis();
                    if (now - lastProgress >= PROGRESS_INTERVAL_MS) {
                        lastProgress = now;
                        postProgress();
                    }
                }
            }
            if (totalBytes < 0) {
                totalBytes = soFarBytes;
            }
            postProgress();
        } finally {
            conn.disconnect();
        }
    }

    private void postProgress() {
        int soFar = (int) soFarBytes;
        int total = (int) totalBytes;
        deliver(() -> listener.progress(this, soFar, total));
    }

    /** Runs the callback on the main looper unless the task has been paused by then. */
    private void deliver(Runnable callback) {
        mainHandler.post(() -> {
            if (!paused) {
                callback.run();
            }
        });
    }

    private void log(String message) {
        if (downloader.isLogEnabled()) {
            Log.d(TAG, "task " + getId() + " " + url + ": " + message);
        }
    }
}
