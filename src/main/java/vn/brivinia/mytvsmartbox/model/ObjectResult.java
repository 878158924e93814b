/*
 * Generic reply envelope shared by several endpoints: integer result and error codes, text fields,
 * a server time string, and a data payload. The type T of the payload comes from the Retrofit
 * callback's declared type, for example a List of MoviePartitionDetail.
 */
package vn.brivinia.mytvsmartbox.model;

import com.google.gson.annotations.SerializedName;

public class ObjectResult<T> {
    @SerializedName("result")
    private int result;
    @SerializedName("error")
    private int error;
    @SerializedName("description")
    private String description;
    @SerializedName("message")
    private String message;
    @SerializedName("server_time")
    private String serverTime;

    public int getError() {
        return error;
    }

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    @SerializedName("data")
    private T data;

    public String getDescription() {
        return description;
    }

    public String getServerTime() {
        return serverTime;
    }
}
