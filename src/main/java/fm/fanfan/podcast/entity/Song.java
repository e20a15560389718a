/*
 * Holds one playable item. Its six values are fixed by the constructor and only read afterwards,
 * since the class has no setters.
 */
package fm.fanfan.podcast.entity;

public class Song {
    private String url;
    private String title;
    private String titleImageUrl;
    private String anchor;
    /**
     * type carries no meaning here and is returned exactly as passed.
     */
    private int type;
    private String key;

    public Song(String url, String title, String titleImageUrl, String anchor, int type, String key) {
        this.url = url;
        this.title = title;
        this.titleImageUrl = titleImageUrl;
        this.anchor = anchor;
        this.type = type;
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleImageUrl() {
        return titleImageUrl;
    }

    public String getAnchor() {
        return anchor;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }
}
