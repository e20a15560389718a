/*
 * Forwards JavaScript download commands to the download singleton of the same name in
 * module.download, which is always written with its full name because this bridge class shadows
 * it. The constructor initializes that singleton and refreshes its network state when the package
 * creates the module, so both are done before any bridge call arrives. Adding and removing pending
 * downloads ignore null or empty arrays. Status and list queries hand the JavaScript callback
 * straight to the singleton, which decides when and how to answer.
 */
package fm.fanfan.podcast.bridge;

import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import fm.fanfan.podcast.common.util.Logger;

public class DownloadManager extends ReactContextBaseJavaModule {

    public DownloadManager(ReactApplicationContext reactContext) {
        super(reactContext);
        // Runs once for each module instance the package creates, and initialize comes before the
        // network refresh.
        fm.fanfan.podcast.module.download.DownloadManager.getInstance().initialize(reactContext);
        fm.fanfan.podcast.module.download.DownloadManager.getInstance().refreshNetworkState(reactContext);
    }

    private static final String TAG = "DownloadManager";

    @Override
    public String getName() {
        return "DownloadManager";
    }

    /**
     * 添加一组下载音频
     *
     * @param list json string list
     */
    @ReactMethod
    void addDownloadingList(ReadableArray list) {
        // The size check means the singleton is never called with an empty batch.
        if (list != null && list.size() > 0) {
            fm.fanfan.podcast.module.download.DownloadManager.getInstance().addDownloads(list);
        }
    }

    @ReactMethod
    void deleteDownloadingList(ReadableArray list) {
        Logger.logError(TAG, "bridge del list:" + list);
        if (list != null && list.size() > 0) {
            fm.fanfan.podcast.module.download.DownloadManager.getInstance().removeDownloads(list);
        }
    }

    @ReactMethod
    void startDownloadingItem(String id) {
        Logger.logError(TAG, "startDownloadingItem:" + id);
        fm.fanfan.podcast.module.download.DownloadManager.getInstance().startByKey(id);
    }

    @ReactMethod
    void stopDownloadingItem(String id) {
        Logger.logError(TAG, "stopDownloadingItem:"+id);
        fm.fanfan.podcast.module.download.DownloadManager dl = fm.fanfan.podcast.module.download.DownloadManager.getInstance();
        // Only the item that is downloading right now is paused, matched without regard to case;
        // then startNext moves on from it. A null or empty id never matches, and any other id is
        // only logged.
        if (!TextUtils.isEmpty(id) && id.equalsIgnoreCase(dl.getCurrentKey())) {
            Logger.logError(TAG,"match key,to stop!");
            dl.pauseDownload(id);
            dl.startNext(id);
        } else {
            Logger.logError(TAG,"非正在下载，不进行暂停");
        }
    }

    @ReactMethod
    void startAllDownloading() {
        fm.fanfan.podcast.module.download.DownloadManager.getInstance().startAll();
    }

    @ReactMethod
    void stopAllDownloading() {
        fm.fanfan.podcast.module.download.DownloadManager.getInstance().stopAllDownloads();
    }

    @ReactMethod
    void recoveryDownload() {
        fm.fanfan.podcast.module.download.DownloadManager.getInstance().restoreCache();
    }

    @ReactMethod
    void getDownloadingItemStatus(String uri, Callback callback) {
        // The callback is not invoked here; the singleton owns the reply.
        fm.fanfan.podcast.module.download.DownloadManager.getInstance().getStatusByKey(uri, callback);
    }

    @ReactMethod
    void getDownloadingList(Callback callback) {
        fm.fanfan.podcast.module.download.DownloadManager.getInstance().getDownloadList(callback);
    }

    @ReactMethod
    void getDownloadedList(Callback callback) {
        fm.fanfan.podcast.module.download.DownloadManager.getInstance().getCachedList(callback);
    }

    @ReactMethod
    void deleteDownloadedList(ReadableArray list) {
        // Unlike the two pending-list methods, this passes the array on without a null or size
        // check.
        fm.fanfan.podcast.module.download.DownloadManager.getInstance().deleteCached(list);
    }
    @ReactMethod
    void hasDownloadingCacheList(Boolean isDownloading,Callback callback) {
        // Both the flag and the callback pass through unchanged, and the singleton decides which
        // list the flag selects.
        fm.fanfan.podcast.module.download.DownloadManager.getInstance().hasCachedList(isDownloading,callback);
    }

}
