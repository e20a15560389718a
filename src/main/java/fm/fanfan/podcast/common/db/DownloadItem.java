/*
 * Plain holder of one unfinished download's row. DownLoadModelDao maps its seven fields onto the
 * table's columns in declared order, and DownloadDao queues, updates and deletes items by key.
 */
package fm.fanfan.podcast.common.db;

/**
 * One queued download, a row of DOWN_LOAD_MODEL keyed by key.
 */
public class DownloadItem {
    /**
     * Primary key. insertOrReplace with a key already stored overwrites that row.
     */
    private String key;
    private String itemInfo;
    private String url;
    private int status;
    private long totalBytes;
    /**
     * Bytes received so far, kept beside totalBytes so that progress survives in the table. Like
     * status and downloadId, it is 0 when never set.
     */
    private long downloadedBytes;
    private int downloadId;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(String itemInfo) {
        this.itemInfo = itemInfo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }
}
