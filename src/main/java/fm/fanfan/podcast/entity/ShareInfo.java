package fm.fanfan.podcast.entity;

import java.io.Serializable;

/**
 * One picture to share; Serializable so that a list of them can travel in an Intent.
 */
public class ShareInfo implements Serializable {
    private String bigImgUrl;

    /**
     * ShareActivity appends this URL, one per line, to the shared text.
     */
    public String getBigImgUrl() {
        return bigImgUrl;
    }

    public void setBigImgUrl(String bigImgUrl) {
        this.bigImgUrl = bigImgUrl;
    }
}
