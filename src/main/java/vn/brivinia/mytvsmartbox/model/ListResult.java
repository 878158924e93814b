/*
 * Generic Gson wrapper for responses that carry a data array of T alongside a server_time string;
 * either one is null when its key is absent.
 */
package vn.brivinia.mytvsmartbox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListResult<T> {

    @SerializedName("server_time")
    private String serverTime;

    @SerializedName("data")
    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public String getServerTime() {
        return serverTime;
    }
}
