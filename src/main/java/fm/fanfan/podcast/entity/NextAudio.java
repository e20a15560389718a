package fm.fanfan.podcast.entity;

/**
 * The next song cached ahead of playback; AudioCache keeps it as JSON (Gson, field names).
 */
public class NextAudio {
    /**
     * Gson uses the field names as JSON keys. Renaming one leaves it unfilled when older stored
     * JSON is read.
     */
    private String key;
    private String url;
    private boolean cache;
    private String cachePath;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    @Override
    public String toString() {
        // Only for logs. Gson reads the fields, not this.
        return "NextAudio{key='" + key + "', url='" + url + "', cache=" + cache
                + ", cachePath='" + cachePath + "'}";
    }
}
