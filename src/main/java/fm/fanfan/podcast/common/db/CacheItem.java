/*
 * Plain holder of one finished download's row. DownLoadCompleteModelDao writes its six fields to
 * the table's columns, and reads them back, in the declared order.
 */
package fm.fanfan.podcast.common.db;

/**
 * One finished download, a row of DOWN_LOAD_COMPLETE_MODEL keyed by key; cachePath is its file.
 */
public class CacheItem {
    /**
     * Primary key. The column is NOT NULL, so an item with a null key cannot be stored.
     */
    private String key;
    private String itemInfo;
    private String url;
    /**
     * status and totalBytes are primitives, so an item never given them is written as 0, never as
     * NULL.
     */
    private int status;
    private long totalBytes;
    private String cachePath;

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

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }
}
