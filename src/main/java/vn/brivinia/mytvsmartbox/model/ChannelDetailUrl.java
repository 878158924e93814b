/*
 * Wraps the channel/play response: a result code, error and message strings, and a ChannelDetail
 * parsed from the data object, through whose getters the returned fields are read.
 */
package vn.brivinia.mytvsmartbox.model;

import com.google.gson.annotations.SerializedName;

public class ChannelDetailUrl {

    @SerializedName("data")
    private ChannelDetail channelUrl;

    @SerializedName("error")
    private String error;

    @SerializedName("message")
    private String message;

    @SerializedName("result")
    private int mResult;

    public int getResult() {
        return mResult;
    }

    public ChannelDetail getChannelUrl() {
        return channelUrl;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
