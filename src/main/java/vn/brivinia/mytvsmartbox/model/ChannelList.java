/*
 * Holds the channel/list response, which is a list of ChannelDetail plus error and message
 * strings, and fetches it. getList posts only the fields URL.addRequireParams places in an empty
 * map, then hands the parsed ChannelList to the listener. Failures go to the shared Bus as an
 * EventRequestError tagged with ChannelList.class.
 */
package vn.brivinia.mytvsmartbox.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import vn.brivinia.mytvsmartbox.URL;
import vn.brivinia.mytvsmartbox.event.EventRequestError;
import vn.brivinia.utils.Bus;

public class ChannelList {

    /**
     * Single-method callback shared by this list request and ChannelDetail.getChannelUrl;
     * updateData is called once per successful response.
     */
    public interface Listener<T> {
        void updateData(T data);
    }

    private interface Service {

        @FormUrlEncoded
        @POST("/channel/list")
        void getList(
                @FieldMap Map<String, String> params, Callback<ChannelList> cb);
    }

    @SerializedName("data")
    private List<ChannelDetail> data;

    @SerializedName("error")
    private String error;

    @SerializedName("message")
    private String message;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<ChannelDetail> getData() {
        return data;
    }

    public void setData(List<ChannelDetail> data) {
        this.data = data;
    }

    /**
     * Asynchronous, returning at once; because the listener is raw-typed, it receives a
     * ChannelList whatever type argument the caller declared.
     */
    public static void getList(final Listener listener) {

        Map<String, String> params = new HashMap<>();
        // No list-specific fields are added, so the request body consists solely of what this call
        // puts in the map.
        URL.addRequireParams(params);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String msg) {
                        Log.i("Channel Detail", msg);
                    }
                })
                .build();

        Service service = restAdapter.create(Service.class);

        Callback<ChannelList> callback = new Callback<ChannelList>() {
            @Override
            public void success(ChannelList result, Response response) {
                // A null body is passed through unchanged, so the listener must check for null
                // before calling getData.
                listener.updateData(result);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // The listener is not called here; failure is visible only to Bus subscribers.
                Bus.get().post(new EventRequestError(ChannelList.class, retrofitError));
            }
        };

        service.getList(params, callback);
    }
}
