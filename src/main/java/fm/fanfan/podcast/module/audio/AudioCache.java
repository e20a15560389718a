/*
 * Keeps one audio file per key in app external storage and remembers which key it is, across
 * launches. startDownload records the key and URL in the shared NextAudio record and empties the
 * transform folder. It then goes through downloadNext, whose completion block starts a
 * FileDownloader task into the transform folder. When that task completes, the listener calls
 * downloadNext again, which clears the next folder, hands both paths to PatchManager, saves the
 * record as encrypted JSON in app preferences and empties the transform folder. Files in both
 * folders are named by Base64 of the key's MD5, so getCachePath and isCached find them by key
 * alone.
 */
package fm.fanfan.podcast.module.audio;

import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import fm.fanfan.podcast.MainApplication;
import fm.fanfan.podcast.common.net.JsonUtils;
import fm.fanfan.podcast.common.util.AppUtils;
import fm.fanfan.podcast.common.util.Base64Util;
import fm.fanfan.podcast.common.util.Logger;
import fm.fanfan.podcast.common.util.Md5Util;
import fm.fanfan.podcast.entity.NextAudio;
import fm.fanfan.podcast.module.download.PatchManager;

import java.io.File;

public class AudioCache {
    private static final String TAG = AudioCache.class.getSimpleName();
    private static AudioCache instance = null;
    private FileDownloader downloader;
    /**
     * Shared, mutable record of the current key, URL and cache path; after the constructor it is
     * never null, since restoreNextAudio falls back to an empty NextAudio.
     */
    private NextAudio nextAudio = null;

    private FileDownloadListener listener;
    private AudioCache() {
        initListener();
        downloader = FileDownloader.getImpl();
        // Restoring here means isCurrent and the completed callback see the last saved key right
        // after a restart, not an empty record.
        restoreNextAudio();
    }

    public static AudioCache getInstance() {
        // Creates the instance on first call; later calls return the stored object.
        if(instance == null) {
            synchronized (AudioCache.class) {
                instance = new AudioCache();
            }
        }

        return instance;
    }

    private void initListener() {
        listener = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Logger.logError(TAG, "pending");
                if(task != null) {
                    // Asks FileDownloader to retry this task up to three times on failure.
                    task.setAutoRetryTimes(3);
                }
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
                Logger.logError(TAG, "blockComplete");
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                Logger.logError(TAG, "completed");
                // Skipped when no key has been recorded yet. With null as the callback, nothing
                // further runs after the record is saved and the transform folder emptied.
                if(!TextUtils.isEmpty(nextAudio.getKey())) {
                    downloadNext(null);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Logger.logError(TAG, "paused");
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable throwable) {
                Logger.logError(TAG, "err:" + throwable.getMessage());
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                Logger.logError(TAG, "warn");
            }
        };
    }

    private static final String CACHE_KEY = "NATIVE_KEY_CACHE_AUDIO";
    private void restoreNextAudio() {
        // Defaults to an empty string, so the decrypt-and-parse branch also runs when nothing was
        // saved; a null parse result falls back to a fresh NextAudio.
        String nextJson = AppUtils.getString(MainApplication.getAppContext(), CACHE_KEY, "");

        if(nextJson != null) {
            String json = AppUtils.decrypt(nextJson, false);
            NextAudio next = JsonUtils.fromJson(json, NextAudio.class);
            nextAudio = next != null ? next : new NextAudio();
        } else {
            nextAudio = new NextAudio();
        }
    }

    private String transformDir = "transformNext";
    private String nextDir = "nextZ";
    /**
     * Called with a callback from startDownload and with null from the completed listener; the
     * callback, if any, runs only from PatchManager's completion block, after the record is
     * persisted and the transform folder emptied.
     */
    private void downloadNext(final PatchManager.PatchCallback callback) {
        if(nextAudio == null) {
            return;
        }

        // One key gives one file name: its MD5 string, Base64-encoded, is joined to both folder
        // paths, so the transform and next folders hold the file under the same name.
        String fname = Base64Util.encode(Md5Util.md5(nextAudio.getKey()), "UTF-8");
        String nextDirPath = getTransformDir(nextDir);
        String nextPath = nextDirPath + fname;
        String patchPath = getTransformDir(transformDir) + fname;

        Logger.logError(TAG, "删除next问文件");
        // Only one file is kept in the next folder: every regular file there is deleted before the
        // new path is set.
        File[] files = new File(nextDirPath).listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
            }
        }
        // Set before the patch call so the record saved in the completion block already points at
        // the new next-folder file.
        nextAudio.setCachePath(nextPath);
        Logger.logError(TAG, "下载成功：" + nextAudio.toString());

        // Everything after this call waits for PatchManager to invoke the block: saving the
        // record, clearing the transform folder and running the callback.
        PatchManager.getInstance().applyPatchAsync(true, patchPath, nextPath, () -> {
            // Stored under CACHE_KEY, the same key restoreNextAudio reads, and in the form it
            // decrypts.
            AppUtils.putString(MainApplication.getAppContext(), CACHE_KEY, AppUtils.encrypt(JsonUtils.toJson(nextAudio), false));
            File[] filesPatch = new File(getTransformDir(transformDir)).listFiles();
            if (filesPatch != null && filesPatch.length > 0) {
                for (int i = 0, length = filesPatch.length; i < length; i++) {
                    if (filesPatch[i].isFile() && filesPatch[i].exists()) {
                        filesPatch[i].delete();
                    }
                }
            }

            if(callback != null) {
                callback.onFinish();
            }
        });
    }

    public void startDownload(String key, final String url) {
        String fname = Base64Util.encode(Md5Util.md5(key), "UTF-8");
        String transformPath = getTransformDir(transformDir);
        File[] files = new File(transformPath).listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile() && files[i].exists()) {
                    files[i].delete();
                }
            }
        }
        String filePath = transformPath + fname;
        Logger.logError(TAG, "path:" + filePath);

        // setCache(false) marks the record as not yet cached; the key set here is what the
        // completed listener checks and what isCurrent compares against.
        nextAudio.setKey(key);
        nextAudio.setUrl(url);
        nextAudio.setCache(false);
        // The download starts inside the callback, so it begins only after downloadNext's
        // completion block has run; its listener then drives the second downloadNext call.
        downloadNext(() -> downloader.create(url)
                .setForceReDownload(false)
                .setPath(filePath)
                .addHeader("User-Agent", "")
                .setListener(listener)
                .start());
    }

    public void release() {
        // Pauses the tasks started with this listener, which is every task this class creates.
        downloader.pause(listener);
    }

    public boolean isCurrent(String url) {
        // Compares the argument with the stored key, not the stored URL, ignoring case.
        return nextAudio != null && url.equalsIgnoreCase(nextAudio.getKey());
    }

    public boolean isCached(String key) {
        // True once a file exists at the next-folder path for key; the call also creates that
        // folder if missing.
        return new File(getCachePath(key)).exists();
    }

    public String getCachePath(String key) {
        return getTransformDir(nextDir) + Base64Util.encode(Md5Util.md5(key), "UTF-8");
    }

    private String getTransformDir(String dirName) {
        // Every path built here ends with the folder name and a slash, so file names can be
        // appended directly.
        String path = MainApplication.getAppContext().getExternalFilesDir(null).getPath();
        Logger.logError(TAG, "path:" + path);
        String directoryPath = path + "/" + dirName + "/";
        File dir = new File(directoryPath);
        if (!dir.exists()) {
            // mkdir creates only the last level, which suffices because the parent is the app's
            // external files directory.
            dir.mkdir();
        }

        return directoryPath;
    }
}
