/*
 * Gson fills url and thumbUrl from the play reply. duration keeps its default of 0 until
 * setDuration is called.
 */
package vn.brivinia.mytvsmartbox.model;

import com.google.gson.annotations.SerializedName;

/**
 * The data of "/channel/tvod-play". The duration is not sent; TvodDetail sets it from the
 * schedule window it asked for.
 */
public class TvodUrl {

    @SerializedName("url")
    private String url;

    @SerializedName("thumbnailUrl")
    private String thumbUrl;

    private int duration;

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
