/*
 * Gson fills one element of the category reply into this holder: the thumbnail key goes into
 * imageUrl, and any key missing from the reply leaves its field null.
 */
package vn.brivinia.mytvsmartbox.model;

import com.google.gson.annotations.SerializedName;

public class MovieCategory {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("thumbnail")
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
