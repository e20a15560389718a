/*
 * Coordinates podcast downloads for the React Native side. It keeps an in-memory queue mirrored in
 * the download database, runs one active task through a shared FileDownloader listener, and keeps
 * a table of finished files. A JS-facing call such as addDownloads, startByKey or startAll picks
 * an item, and startDownload makes it currentItem, emits a switch event and starts the task. The
 * listener reports throttled progress and, on completion or failure, hands off to
 * moveCompletedFile or a delayed check, both ending in startNext, which activates the first
 * WAITING entry. Stopping can snapshot ACTIVE and WAITING statuses into cacheList so restoreCache
 * can reapply them, and events reach JS only once initialize has supplied a React context.
 */
package fm.fanfan.podcast.module.download;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import fm.fanfan.podcast.MainApplication;
import fm.fanfan.podcast.bridge.NetworkManager;
import fm.fanfan.podcast.broadcastreceiver.NetWorkReceiver;
import fm.fanfan.podcast.common.db.CacheItem;
import fm.fanfan.podcast.common.db.DownloadDao;
import fm.fanfan.podcast.common.db.DownloadItem;
import fm.fanfan.podcast.common.net.AsyncExecutor;
import fm.fanfan.podcast.common.util.Base64Util;
import fm.fanfan.podcast.common.util.Logger;
import fm.fanfan.podcast.common.util.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 下载管理类
 */
public class DownloadManager {
    private static final String TAG = DownloadManager.class.getSimpleName();
    private static volatile DownloadManager instance;

    /**
     * One listener shared by every task started in startDownload, so
     * fileDownloader.pause(downloadListener) pauses whatever task is running.
     */
    private FileDownloadListener downloadListener;
    private List<DownloadItem> cacheList = new ArrayList<>(); //停止前缓存的下载状态列表
    /**
     * Every queued entry of any status, in insertion order; startNext and startAll rely on this
     * order to choose what runs next.
     */
    private List<DownloadItem> downloadList = new ArrayList<>();//下载中列表
    /**
     * The item whose task was last started; progress, error and completion callbacks act on it,
     * and null means nothing is running.
     */
    private DownloadItem currentItem = null;

    private WritableMap preItem = null;//触发任务切换时保留的上一个任务

    private FileDownloader fileDownloader;
    private ReactApplicationContext reactContext;

    private boolean networkListening = false;//是否开启网络通知
    private long lastEmitTime = 0;//记录最后一次发送下载进度通知的时间点

    /**
     * Double-checked singleton; the volatile field makes a thread that sees a non-null instance
     * also see it fully constructed.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 启动网络通知，调用该方法后才开始消息通知
     */
    public void enableNetworkEvents() {
        this.networkListening = true;
    }

    /**
     * Runs once, on the first getInstance call: the queue is read from the database before the
     * listener is built, and the downloader singleton is fetched last.
     */
    private DownloadManager() {
        loadDownloadList();
        initListener();
        fileDownloader = FileDownloader.getImpl();
        fileDownloader.a(true);
        this.attachContext(MainApplication.getAppContext());
    }

    /**
     * Status codes stored in the database and sent to JS as plain ints; getStatusByKey uses 0 for
     * an unknown key, which matches none of these.
     */
    class DownloadStatus {
        public static final int ACTIVE = 1;
        public static final int WAITING = 2;
        public static final int PAUSED = 3;
        public static final int FAILED = 4;
        public static final int COMPLETED = 5;
    }

    void attachContext(Context context) {

    }

    /**
     * Stores the React context that every emit path checks for null, so events raised before this
     * call are dropped. A failure while registering the network callback is logged and otherwise
     * ignored.
     */
    public void initialize(ReactApplicationContext reactContext) {
        this.reactContext=reactContext;
        try{
            registerNetworkCallback();
            Logger.logError(TAG,"初始化网络监听！");
        }catch (Exception e){
            Logger.logError(TAG,"初始化网络监听失败："+e.getMessage());
        }
    }

    /**
     * Entries left ACTIVE or WAITING by a previous run are shown as PAUSED, so nothing appears in
     * progress after restart and nothing starts on its own. The reset is made only in memory here,
     * so the database keeps the old status until a later save. A null query result leaves the
     * queue empty.
     */
    private void loadDownloadList() {
        List<DownloadItem> list = DownloadDao.getInstance().queryDownloads();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                DownloadItem item = list.get(i);
                if (item.getStatus() == DownloadStatus.WAITING || item.getStatus() == DownloadStatus.ACTIVE) {
                    item.setStatus(DownloadStatus.PAUSED);
                }
            }
            downloadList.clear();
            downloadList.addAll(list);
        }

    }

    private void initListener() {
        downloadListener = new FileDownloadListener() {
            // Gives the downloader three automatic retries for this task before the error callback
            // is reached.
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Logger.logError(TAG, "pending");
                if (task != null) {
                    task.setAutoRetryTimes(3);
                }
            }

            // Called repeatedly while bytes arrive. Each call writes currentItem's byte counts to
            // the database, but a JS event goes out at most once per second: with lastEmitTime
            // starting at 0 the first call emits, a call 400 ms later is skipped, and one 1000 ms
            // after the first emits again. Math.abs lets an emit through if the clock moves
            // backwards. The percentage is only logged; 512 of 2048 bytes gives 25.
            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                int progress = (int) (((double) soFarBytes / totalBytes) * 100);

                if (currentItem != null) {
                    currentItem.setTotalBytes(totalBytes);
                    currentItem.setDownloadedBytes(soFarBytes);
                    task.getSpeed();
                    DownloadDao.getInstance().updateDownload(currentItem);
                }
                if (reactContext != null && currentItem != null) {
                    long currentTime = System.currentTimeMillis();
                    if (Math.abs(currentTime - lastEmitTime) >= 1000) {
                        lastEmitTime = currentTime;
                        WritableMap eventData = new WritableNativeMap();
                        eventData.putString("key", currentItem.getKey());
                        eventData.putInt("downloadedBytes", soFarBytes);
                        eventData.putInt("totalBytes", totalBytes);
                        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("downloadProgressChanged", eventData);
                        Logger.logError(TAG, "downloadProgress，key：" + currentItem.getKey() + ",progress:" + progress);
                    } else {
                        Logger.logError(TAG, "时间小于1s,不刷新现在数据");
                    }
                }

            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
                Logger.logError(TAG, "blockComplete");
            }

            // Every finished task goes through moveCompletedFile, which turns the current item
            // into a cached entry and then advances the queue.
            @Override
            protected void completed(BaseDownloadTask task) {
                Logger.logError(TAG, "completed");
                if (currentItem != null) {
                    currentItem.getKey();
                }
                moveCompletedFile();
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Logger.logError(TAG, "paused");
            }

            // The failure handling runs on AsyncExecutor so the 1.5 s wait does not block the
            // downloader's callback thread. The key is captured before the wait and compared after
            // it. The item is marked FAILED and the queue advanced only if the same item is still
            // current and still ACTIVE; a pause, removal or switch made meanwhile leaves
            // everything unchanged. The failed item becomes preItem so the next switch event
            // reports it.
            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                Logger.logError(TAG, "err:" + e.getMessage());
                AsyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        String currentKey = "";
                        if (currentItem != null) {
                            currentKey = currentItem.getKey();
                        }
                        Logger.logError(TAG, "失败");
                        // The lock and wait are on the Runnable itself, used here only as a timed
                        // pause.
                        synchronized (this) {
                            try {
                                this.wait(1500);
                            } catch (Exception e) {
                            }
                        }
                        Logger.logError(TAG, "等待1.5s");
                        if (currentItem != null) {
                            String key = currentItem.getKey();
                            if (currentKey != null && currentKey.equalsIgnoreCase(key) && currentItem.getStatus() == DownloadStatus.ACTIVE) {
                                currentItem.setStatus(DownloadStatus.FAILED);
                                preItem = toMap(currentItem);
                                startNext(key);
                            }
                        }

                    }
                });

            }

            @Override
            protected void warn(BaseDownloadTask task) {
                Logger.logError(TAG, "warn");
                handleWarn(task);
            }
        };
    }

    /**
     * Makes item current and starts its task without changing its status, so each caller sets
     * ACTIVE beforehand. The file name comes from the key via md5 then Base64, the same name
     * moveCompletedFile uses, so the temporary file in the transform folder can be found again.
     * currentItem is set before sendTaskSwitchEvent so the event carries the new item.
     */
    public void startDownload(DownloadItem item) {
        Logger.logError(TAG, "开始下载Key：" + item.getKey());
        String path = getTransformDir();
        this.currentItem = item;
        String name = Base64Util.encode(Md5Util.md5(item.getKey()), "UTF-8");
        String filePath = path + name;
        String url = item.getUrl();
        sendTaskSwitchEvent();
        fileDownloader.create(url).setForceReDownload(false).setPath(filePath).setListener(downloadListener).addHeader("User-Agent", "").start();
    }

    /**
     * Tells JS which task ended and which is now current, with currentItem null when the queue is
     * exhausted. preItem is cleared even when no React context is attached, so each previous item
     * is reported at most once.
     */
    private void sendTaskSwitchEvent() {
        WritableMap map = new WritableNativeMap();
        if (this.preItem != null) {
            map.putMap("preItem", this.preItem);
        } else {
            map.putMap("preItem", null);
        }
        map.putMap("currentItem", currentItemMap());
        if (this.reactContext != null) {
            this.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("downloadItemChanged", map);
            Logger.logError(TAG, "发送任务切换通知");
        }
        this.preItem = null;
    }

    /**
     * Accepts either a queue entry or a cached entry: the first yields downloadedBytes, the second
     * cachePath instead, and any other type or null gives null.
     */
    private WritableMap toMap(Object preDown) {
        Logger.logError(TAG, "preDown:" + preDown);
        if (preDown != null) {
            WritableMap map = Arguments.createMap();
            if (preDown instanceof DownloadItem) {
                DownloadItem item = (DownloadItem) preDown;
                map.putString("key", item.getKey());
                map.putString("itemInfo", item.getItemInfo());
                map.putString("url", item.getUrl());
                map.putInt("status", item.getStatus());
                map.putDouble("totalBytes", item.getTotalBytes());
                map.putDouble("downloadedBytes", item.getDownloadedBytes());
                return map;
            } else if (preDown instanceof CacheItem) {
                CacheItem item = (CacheItem) preDown;
                map.putString("key", item.getKey());
                map.putString("itemInfo", item.getItemInfo());
                map.putString("url", item.getUrl());
                map.putInt("status", item.getStatus());
                map.putDouble("totalBytes", item.getTotalBytes());
                map.putString("cachePath", item.getCachePath());
                return map;
            }
        }
        return null;
    }

    /**
     * Same fields toMap produces for a DownloadItem, or null when nothing is current.
     */
    private WritableMap currentItemMap() {
        Logger.logError(TAG, "CurnDown:" + currentItem);
        WritableMap itemMap = null;
        if (this.currentItem != null) {
            itemMap = new WritableNativeMap();
            itemMap.putString("key", this.currentItem.getKey());
            itemMap.putString("itemInfo", this.currentItem.getItemInfo());
            itemMap.putString("url", this.currentItem.getUrl());
            itemMap.putInt("status", this.currentItem.getStatus());
            itemMap.putDouble("totalBytes", this.currentItem.getTotalBytes());
            itemMap.putDouble("downloadedBytes", this.currentItem.getDownloadedBytes());
        }
        return itemMap;
    }

    public String getCurrentKey() {
        return currentItem != null ? currentItem.getKey() : "";
    }

    private void handleWarn(BaseDownloadTask task) {
    }

    /**
     * Appends entries from JS. When nothing is current, the first entry starts at once as ACTIVE
     * and the rest wait; otherwise all are WAITING. For three entries with no current item, the
     * first is started and the other two wait for startNext. Clearing cacheList discards any stop
     * snapshot, so a later restoreCache does nothing. Keys already queued are not checked, and an
     * empty or null array changes nothing and emits no count.
     */
    public void addDownloads(ReadableArray downlist) {
        cacheList.clear();
        if (downlist != null && downlist.size() > 0) {
            List<DownloadItem> addList = new ArrayList<>();
            int start = 0;
            if (currentItem == null) {
                ReadableMap itemMap = downlist.getMap(0);
                DownloadItem item = this.parseItem(itemMap);
                item.setStatus(DownloadStatus.ACTIVE);
                addList.add(item);
                startDownload(item);
                start = 1;
            }
            for (int i = start; i < downlist.size(); i++) {
                ReadableMap itemMap = downlist.getMap(i);
                DownloadItem item = this.parseItem(itemMap);
                item.setStatus(DownloadStatus.WAITING);
                addList.add(item);
            }
            if (addList.size() > 0) {
                DownloadDao.getInstance().insertDownloads(addList);
                downloadList.addAll(addList);
            }
            emitDownloadCount();
        }
    }

    /**
     * Deletes the database rows first, then removes every in-memory entry matching each key,
     * ignoring case, and clears the downloader's record of its task id. Removing the ACTIVE entry
     * pauses the running task and, after all keys are handled, startNext promotes the first
     * WAITING entry or reports that nothing is current; removing only idle entries leaves the
     * running task alone.
     */
    public void removeDownloads(ReadableArray keys) {
        List<String> keyList = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            keyList.add(keys.getString(i));
        }
        DownloadDao.getInstance().deleteDownloads(keyList);
        boolean refresh = false;
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.getString(i);
            Iterator<DownloadItem> iterator = downloadList.iterator();
            while (iterator.hasNext()) {
                DownloadItem next = iterator.next();
                if (key.equalsIgnoreCase(next.getKey())) {
                    if (next.getStatus() == DownloadStatus.ACTIVE) {
                        fileDownloader.pause(downloadListener);
                        refresh = true;
                    }
                    fileDownloader.clear(next.getDownloadId(), "");
                    iterator.remove();
                }
            }
            Logger.logError(TAG, "after del size:" + downloadList.size());
        }
        if (refresh) {
            startNext("");
        }
        this.emitDownloadCount();
    }

    /**
     * Starts the entry whose key matches exactly, in one of three ways: with nothing current it
     * just starts; if it is already current its task is issued again; otherwise the running task
     * is paused and the old item returns to WAITING, so startNext can resume it later, and is kept
     * as preItem for the switch event. An empty or unknown key does nothing beyond clearing the
     * stop snapshot.
     */
    public void startByKey(String key) {

        cacheList.clear();
        if (!TextUtils.isEmpty(key)) {
            DownloadItem startItem = null;
            Iterator<DownloadItem> iterator = downloadList.iterator();
            while (iterator.hasNext()) {
                DownloadItem next = iterator.next();
                if (key.equals(next.getKey())) {
                    startItem = next;
                    break;
                }
            }
            if (startItem == null) {
                return;
            }
            if (currentItem == null) {
                startItem.setStatus(DownloadStatus.ACTIVE);
                Logger.logError(TAG, "current null:Status:" + startItem.getStatus());
                DownloadDao.getInstance().updateDownload(startItem);
                startDownload(startItem);
            } else {
                Logger.logError(TAG, "current down key:" + currentItem.getKey());
                if (currentItem.getKey().equalsIgnoreCase(key)) {
                    currentItem.setStatus(DownloadStatus.ACTIVE);
                    startDownload(currentItem);
                } else {
                    pauseDownload(currentItem.getKey());
                    // pauseDownload has just saved PAUSED for this item; the WAITING status set
                    // here is held in memory only.
                    currentItem.setStatus(DownloadStatus.WAITING);
                    preItem = toMap(currentItem);
                    startItem.setStatus(DownloadStatus.ACTIVE);
                    Logger.logError(TAG, "current has:Status:" + startItem.getStatus());
                    DownloadDao.getInstance().updateDownload(startItem);
                    startDownload(startItem);
                }
            }
            Logger.logError(TAG, "start key:" + key + ",status:" + startItem.getStatus());
        }
    }

    /**
     * The pause goes through the shared listener, so the running task stops whatever key is given;
     * the key only selects which entry is marked PAUSED and saved. currentItem is left unchanged.
     */
    public void pauseDownload(String key) {
        this.fileDownloader.pause(downloadListener);
        if (!TextUtils.isEmpty(key)) {
            DownloadItem pauseItem = null;
            Iterator<DownloadItem> iterator = downloadList.iterator();
            while (iterator.hasNext()) {
                DownloadItem next = iterator.next();
                if (key.equalsIgnoreCase(next.getKey())) {
                    pauseItem = next;
                    break;
                }
            }
            if (pauseItem == null) {
                return;
            }
            pauseItem.setStatus(DownloadStatus.PAUSED);
            DownloadDao.getInstance().updateDownload(pauseItem);
        }
    }

    /**
     * Works like pauseDownload but leaves the entry WAITING, so a later startNext can pick it up
     * again.
     */
    public void waitDownload(String key) {
        this.fileDownloader.pause(downloadListener);
        if (!TextUtils.isEmpty(key)) {
            DownloadItem item = null;
            Iterator<DownloadItem> iterator = downloadList.iterator();
            while (iterator.hasNext()) {
                DownloadItem next = iterator.next();
                if (key.equalsIgnoreCase(next.getKey())) {
                    item = next;
                    break;
                }
            }
            if (item == null) {
                return;
            }
            item.setStatus(DownloadStatus.WAITING);
            DownloadDao.getInstance().updateDownload(item);
        }
    }

    /**
     * Restarts the whole queue from the top: every entry, including PAUSED and FAILED ones, is
     * reset, the first to ACTIVE and the rest to WAITING. For [A paused, B failed, C waiting], A
     * starts and B then C follow through startNext. Statuses are saved before the first task
     * starts.
     */
    public void startAll() {
        this.fileDownloader.pause(downloadListener);
        cacheList.clear();
        if (downloadList.size() > 0) {
            DownloadItem first = downloadList.get(0);
            first.setStatus(DownloadStatus.ACTIVE);
            for (int i = 1; i < downloadList.size(); i++) {
                downloadList.get(i).setStatus(DownloadStatus.WAITING);
            }
            DownloadDao.getInstance().updateDownloads(downloadList);
            startDownload(first);
        }
    }

    /**
     * Only ACTIVE and WAITING entries become PAUSED; PAUSED and FAILED ones keep their status. No
     * switch event is sent, and clearing currentItem makes the next start take the nothing-current
     * path.
     */
    public void stopAllDownloads() {
        this.fileDownloader.pause(downloadListener);
        this.cacheList.clear();
        if (downloadList.size() > 0) {
            for (int i = 0; i < downloadList.size(); i++) {
                DownloadItem pauseItem = downloadList.get(i);
                if (pauseItem.getStatus() == DownloadStatus.ACTIVE || pauseItem.getStatus() == DownloadStatus.WAITING) {
                    pauseItem.setStatus(DownloadStatus.PAUSED);
                }
            }
            Logger.logError(TAG, "stopAllDownloading list:" + downloadList);
            DownloadDao.getInstance().saveDownloads(downloadList);
        }
        this.currentItem =null;
    }

    /**
     * 停止所有下载任务并且缓存缓存状态
     */
    public void stopAllAndCache(boolean needCache) {
        // With needCache true the snapshot is always retaken; with false it is taken only if none
        // exists, so a second stop keeps the earlier snapshot. Example: A ACTIVE, B WAITING, C
        // PAUSED gives cacheList [A:ACTIVE, B:WAITING] and leaves all three PAUSED; a later call
        // with false keeps that snapshot. Snapshot entries hold only key and status.
        this.fileDownloader.pause(downloadListener);
        if (needCache) {
            this.cacheList.clear();
        } else {
            needCache = this.cacheList.size() == 0;
        }
        if (downloadList.size() > 0) {
            for (int i = 0; i < downloadList.size(); i++) {
                DownloadItem pauseItem = downloadList.get(i);
                if (pauseItem.getStatus() == DownloadStatus.ACTIVE || pauseItem.getStatus() == DownloadStatus.WAITING) {
                    if (needCache) {
                        DownloadItem cacheItem = new DownloadItem();
                        cacheItem.setKey(pauseItem.getKey());
                        cacheItem.setStatus(pauseItem.getStatus());
                        this.cacheList.add(cacheItem);
                    }
                    pauseItem.setStatus(DownloadStatus.PAUSED);
                }
            }
            Logger.logError(TAG, "stopAllDownloading list:" + downloadList);
            Logger.logError(TAG, "cachList:" + cacheList);
            DownloadDao.getInstance().saveDownloads(downloadList);
        }
        this.currentItem =null;
    }

    /**
     * 恢复停止前缓存的下载状态，并继续下载正在下载的任务
     */
    public void restoreCache() {
        // Needs a snapshot from stopAllAndCache. Statuses are copied back by key, ignoring case,
        // then the first ACTIVE entry starts through startByKey, which also clears the snapshot;
        // restored WAITING entries follow through startNext. If the snapshot held no ACTIVE entry,
        // statuses are restored but nothing starts and the snapshot stays.
        if (this.cacheList.size() > 0 && downloadList.size() > 0) {
            for (int i = 0; i < downloadList.size(); i++) {
                DownloadItem pauseItem = downloadList.get(i);
                for (int j = 0; j < this.cacheList.size(); j++) {
                    DownloadItem cacheItem = this.cacheList.get(j);
                    if (pauseItem.getKey() != null && pauseItem.getKey().equalsIgnoreCase(cacheItem.getKey())) {
                        pauseItem.setStatus(cacheItem.getStatus());
                    }
                }
            }
            DownloadItem selectItem = null;
            for (int i = 0; i < downloadList.size(); i++) {
                DownloadItem item = downloadList.get(i);
                if (item != null && item.getStatus() == DownloadStatus.ACTIVE) {
                    selectItem = item;
                    break;
                }
            }
            if (selectItem != null) {
                this.startByKey(selectItem.getKey());
            }

            Logger.logError(TAG, "stopAllDownloading list:" + downloadList);
        }

    }

    /**
     * Reports the in-memory queue, which can differ from getDbDownloadList: after a restart,
     * loaded entries read PAUSED here while the database may still hold ACTIVE or WAITING.
     */
    public void getDownloadList(final Callback callback) {
        buildDownloadList(callback);
    }

    public void getDbDownloadList(final Callback callback) {
        WritableArray list = new WritableNativeArray();
        List<DownloadItem> downloadLists = DownloadDao.getInstance().queryDownloads();
        Logger.logError(TAG, "download Size:" + downloadLists.size());
        if (downloadLists.size() > 0) {
            for (int i = 0; i < downloadLists.size(); i++) {
                DownloadItem downloadItem = downloadLists.get(i);
                if (downloadItem != null) {
                    WritableNativeMap item = new WritableNativeMap();
                    item.putString("key", downloadItem.getKey());
                    item.putString("itemInfo", downloadItem.getItemInfo());
                    item.putString("url", downloadItem.getUrl());
                    item.putInt("status", downloadItem.getStatus());
                    item.putDouble("totalBytes", downloadItem.getTotalBytes());
                    item.putDouble("downloadedBytes", downloadItem.getDownloadedBytes());
                    list.pushMap(item);
                }
            }
        }
        if (callback != null) {
            WritableNativeMap map = new WritableNativeMap();
            Logger.logError(TAG, "downloading :" + list);
            map.putArray("list", list);
            callback.invoke(map);
        }
    }

    /**
     * Builds from a copy taken up front, so the loop runs over a fixed list. The callback receives
     * a map with a single list array.
     */
    private void buildDownloadList(final Callback callback) {
        WritableArray list = new WritableNativeArray();
        List<DownloadItem> downloadLists = new ArrayList<>(downloadList);
        if (downloadLists.size() > 0) {
            for (int i = 0; i < downloadLists.size(); i++) {
                DownloadItem downloadItem = downloadLists.get(i);
                if (downloadItem != null) {
                    WritableNativeMap item = new WritableNativeMap();
                    item.putString("key", downloadItem.getKey());
                    item.putString("itemInfo", downloadItem.getItemInfo());
                    item.putString("url", downloadItem.getUrl());

                    item.putInt("status", downloadItem.getStatus());
                    item.putDouble("totalBytes", downloadItem.getTotalBytes());
                    item.putDouble("downloadedBytes", downloadItem.getDownloadedBytes());
                    list.pushMap(item);
                }
            }
        }
        if (callback != null) {
            WritableNativeMap map = new WritableNativeMap();
            Logger.logError(TAG, "downloading :" + list);
            map.putArray("list", list);
            callback.invoke(map);
        }
    }

    /**
     * Finished entries from the cache table; each carries its cachePath but no downloadedBytes.
     */
    public void getCachedList(final Callback callback) {
        WritableArray list = new WritableNativeArray();
        List<CacheItem> cache = DownloadDao.getInstance().queryCaches();
        if (cache.size() > 0) {
            for (int i = 0; i < cache.size(); i++) {
                CacheItem cacheItem = cache.get(i);
                if (cacheItem != null) {
                    WritableNativeMap item = new WritableNativeMap();
                    item.putInt("status", cacheItem.getStatus());
                    item.putDouble("totalBytes", cacheItem.getTotalBytes());
                    item.putString("key", cacheItem.getKey());
                    item.putString("url", cacheItem.getUrl());
                    item.putString("itemInfo", cacheItem.getItemInfo());
                    item.putString("cachePath", cacheItem.getCachePath());
                    list.pushMap(item);
                }
            }
        }

        if (callback != null) {
            WritableNativeMap map = new WritableNativeMap();
            map.putArray("list", list);
            callback.invoke(map);
        }
    }

    /**
     * Only keys found in the cache table are handled: each file is deleted from disk before its
     * rows are removed, and deleteFile skips a file that is already gone.
     */
    public void deleteCached(ReadableArray delkeys) {
        List<String> keyList = new ArrayList<>();
        for (int i = 0; i < delkeys.size(); i++) {
            keyList.add(delkeys.getString(i));
        }

        List<CacheItem> cacheItems = DownloadDao.getInstance().queryCachesByKeys(keyList);
        for (int i = 0; i < cacheItems.size(); i++) {
            deleteFile(cacheItems.get(i).getCachePath());
        }
        DownloadDao.getInstance().deleteCaches(cacheItems);

    }

    /**
     * Reads the database rather than the in-memory queue and uses the first matching row. A key
     * with no row reports status 0 with zero byte counts.
     */
    public void getStatusByKey(String key, Callback callback) {
        List<DownloadItem> itemList = DownloadDao.getInstance().queryDownloadsByKey(key);
        DownloadItem find = null;
        if (itemList.size() > 0) {
            find = itemList.get(0);
        }
        if (callback != null) {
            WritableNativeMap map = new WritableNativeMap();
            if (find != null) {
                map.putInt("status", find.getStatus());
                map.putDouble("totalBytes", find.getTotalBytes());
                map.putDouble("downloadedBytes", find.getDownloadedBytes());
            } else {
                map.putInt("status", 0);
                map.putDouble("totalBytes", 0);
                map.putDouble("downloadedBytes", 0);
            }

            callback.invoke(map);
        }
    }

    /**
     * Stops everything as stopAllAndCache does, sends a switch event whose currentItem is null,
     * then reports whether a snapshot exists for a later restoreCache. A null needCache fails when
     * unboxed.
     */
    public void hasCachedList(Boolean needCache, final Callback callback) {
        stopAllAndCache(needCache);
        sendTaskSwitchEvent();
        Logger.logError(TAG, "hasDownloadingCacheList react");
        if (callback != null) {
            WritableNativeMap map = new WritableNativeMap();
            map.putBoolean("hasCached", this.cacheList.size() > 0);
            callback.invoke(map);
        }
    }

    /**
     * Turns the finished current item into a cache entry stored in the download folder under the
     * same md5/Base64 name as its temporary file. PatchManager receives the temporary and final
     * paths; in its callback the temporary file is deleted, the entry is kept as preItem and
     * inserted into the cache table, the item's download row and queue entry are removed, and
     * startNext moves on. If building or handing off throws, the error is logged and the queue
     * advances without a cache record.
     */
    private void moveCompletedFile() {
        if (currentItem != null) {
            try {
                CacheItem cacheItem = new CacheItem();
                cacheItem.setKey(currentItem.getKey());
                cacheItem.setItemInfo(currentItem.getItemInfo());
                cacheItem.setTotalBytes(currentItem.getTotalBytes());
                cacheItem.setUrl(currentItem.getUrl());
                cacheItem.setStatus(DownloadStatus.COMPLETED);
                String name = Base64Util.encode(Md5Util.md5(cacheItem.getKey()), "UTF-8");
                String cachePath = getDownloadDir() + name;
                cacheItem.setCachePath(cachePath);
                PatchManager.getInstance().applyPatchAsync(true, getTransformDir() + name, cachePath, () -> {
                    deleteFile(getTransformDir() + name);
                    preItem = toMap(cacheItem);
                    DownloadDao.getInstance().insertCache(cacheItem);
                    if (currentItem != null) {
                        List<String> del = new ArrayList<>();
                        del.add(currentItem.getKey());
                        DownloadDao.getInstance().deleteDownloads(del);
                        Iterator<DownloadItem> iterator = downloadList.iterator();
                        while (iterator.hasNext()) {
                            DownloadItem next = iterator.next();
                            if (currentItem.getKey().equalsIgnoreCase(next.getKey())) {
                                iterator.remove();
                            }
                        }
                    }
                    startNext("");
                });
            } catch (Exception e) {
                Logger.logError(TAG, "moveDate Err:" + e.getMessage());
                startNext("");
            }
        }
    }

    /**
     * Picks the first WAITING entry in list order, so [A FAILED, B PAUSED, C WAITING] starts C;
     * PAUSED and FAILED entries are never chosen. Each path emits one switch event, through
     * startDownload or directly with a null current item, and the count event is sent either way.
     */
    public void startNext(String key) {
        boolean hasDown = false;
        for (int i = 0; i < downloadList.size(); i++) {
            DownloadItem downloadItem = downloadList.get(i);
            if (downloadItem.getStatus() == DownloadStatus.WAITING) {
                hasDown = true;
                this.currentItem = downloadItem;
                downloadItem.setStatus(DownloadStatus.ACTIVE);
                startDownload(downloadItem);
                DownloadDao.getInstance().updateDownload(downloadItem);
                break;
            }
        }
        if (!hasDown) {
            this.currentItem = null;
            this.sendTaskSwitchEvent();
        }
        emitDownloadCount();
    }

    /**
     * url is optional and stays unset when absent; key and itemInfo are read directly.
     */
    private DownloadItem parseItem(ReadableMap itemMap) {
        DownloadItem item = new DownloadItem();
        item.setKey(itemMap.getString("key"));
        item.setItemInfo(itemMap.getString("itemInfo"));
        if (itemMap.hasKey("url")) {
            item.setUrl(itemMap.getString("url"));
        }
        return item;
    }

    /**
     * Returns true only when an existing regular file was deleted; null, a missing path or a
     * directory give false.
     */
    public static boolean deleteFile(String fileName) {
        boolean flag = false;
        if (fileName != null) {
            File file = new File(fileName);
            if (file.isFile() && file.exists()) {
                flag = file.delete(); // 删除文件
            }
        }
        return flag;
    }

    /**
     * Holds files while they download; the trailing slash lets callers append the md5/Base64 name
     * directly. mkdir creates only this last folder.
     */
    private String getTransformDir() {
        String path = MainApplication.getAppContext().getExternalFilesDir(null).getPath() + "/transform/";
        File cacheDir = new File(path);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        return path;
    }

    /**
     * Final location for finished files recorded in the cache table, built the same way as the
     * transform folder.
     */
    private String getDownloadDir() {
        String path = MainApplication.getAppContext().getExternalFilesDir(null).getPath() + "/fanDLoad/";
        File cacheDir = new File(path);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        return path;
    }

    /**
     * 发送网络变化通知
     */
    public void onNetworkStatusChanged(int state) {
        // Nothing is sent until enableNetworkEvents has been called and a React context is
        // attached; an emit failure is logged and swallowed.
        if (networkListening) {
            if (reactContext != null) {
                try {
                    WritableNativeMap eventData = new WritableNativeMap();
                    eventData.putInt("status", state);
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("networkStatusChanged", eventData);
                    Logger.logError(TAG, "发送网络变化通知");
                } catch (Exception e) {
                    Logger.logError(TAG, "net change emit err!");
                }
            }
            if (state == NetworkManager.NET_STATE_MOBILE){
            }
        }

    }

    /**
     * From API 21 a default NetworkRequest callback is used: onAvailable reads the active network
     * type through refreshNetworkState, and onLost reports NET_STATE_NONE. Older versions register
     * a NetWorkReceiver for the connectivity broadcast instead.
     */
    private void registerNetworkCallback() {
        Context context = MainApplication.getAppContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.logError(TAG, "系统版本>=5.0");
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest request = new NetworkRequest.Builder().build();
            connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    if (context != null) {
                        Logger.logError(TAG, "NetworkCallback  onAvailable");
                        refreshNetworkState(context);
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    if (context != null) {
                        Logger.logError(TAG, "NetworkCallback  onLost");
                        onNetworkLost();
                    }
                }
            });
        } else {
            NetWorkReceiver netWorkReceiver = new NetWorkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(netWorkReceiver, filter);
        }
    }

    /**
     * Maps the active network to a NetworkManager state. Only mobile and wifi are recognised; any
     * other type, such as ethernet, and a missing or unavailable network all report
     * NET_STATE_NONE.
     */
    public void refreshNetworkState(Context context) {
        int type = NetworkManager.NET_STATE_NONE;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    Logger.logError(TAG, "正在使用2G/3G/4G网络");
                    type = NetworkManager.NET_STATE_MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    type = NetworkManager.NET_STATE_WIFI;
                    Logger.logError(TAG, "正在使用wifi上网");
                    break;
            }
        } else {
            type = NetworkManager.NET_STATE_NONE;
            Logger.logError(TAG, "当前无网络连接");
        }
        getInstance().onNetworkStatusChanged(type);
    }

    public void onNetworkLost() {
        getInstance().onNetworkStatusChanged(NetworkManager.NET_STATE_NONE);
    }

    /**
     * The count is the size of the in-memory queue, so PAUSED and FAILED entries are included.
     */
    public void emitDownloadCount() {
        WritableMap map = new WritableNativeMap();
        map.putInt("count", downloadList.size());
        if (this.reactContext != null) {
            this.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("downloadCountChanged", map);
        }
    }
}
