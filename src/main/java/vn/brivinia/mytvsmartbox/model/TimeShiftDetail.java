/*
 * Requests time-shift playback details for a channel and hands the caller only the inner data
 * block. getTimeShift adds the required parameters to the caller's map and posts it form-encoded
 * to /channel/tstv through a freshly built Retrofit adapter. Gson maps the reply onto result,
 * message and data. On success the listener receives getData() of the reply; on failure an
 * EventRequestError tagged with TimeShiftDetail.class is posted on the bus instead.
 */
package vn.brivinia.mytvsmartbox.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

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

public class TimeShiftDetail {

    @SerializedName("result")
    private int result;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private Data data;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * Payload of the reply: the stream url, the node address, a thumbnail URL and an error id,
     * each filled by Gson from the JSON key named on it.
     */
    public static class Data {

        @SerializedName("url")
        private String url;

        @SerializedName("node_addr")
        private String nodeAddr;

        @SerializedName("thumbnailUrl")
        private String thumbUrl;

        @SerializedName("error_id")
        private String errorId;

        public String getErrorId() {
            return errorId;
        }

        public String getUrl() {
            return url;
        }

        public String getNodeAddr() {
            return nodeAddr;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }
    }

    /**
     * Creates a new adapter per request against URL.getUrlBase(), logging full traffic under the
     * "TimeShiftDetail" tag.
     */
    private static Service getService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String msg) {
                        Log.i("TimeShiftDetail", msg);
                    }
                })
                .build();

        return restAdapter.create(Service.class);
    }

    /**
     * The listener never sees the outer result code or message, only the Data block, and it is not
     * called at all when the request fails.
     */
    public static void getTimeShift(Map<String, String> params, final Listener listener) {
        URL.addRequireParams(params);

        Service service = getService();
        Callback<TimeShiftDetail> callback = new Callback<TimeShiftDetail>() {
            @Override
            public void success(TimeShiftDetail object, Response response) {
                listener.updateData(object.getData());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Bus.get().post(new EventRequestError(TimeShiftDetail.class, retrofitError));
            }
        };
        service.getTimeShift(params, callback);
    }

    /*--------------------------------------------------------------------------------------------*/

    private interface Service {
        @FormUrlEncoded
        @POST("/channel/tstv")
        void getTimeShift(@FieldMap Map<String, String> params, Callback<TimeShiftDetail> callback);
    }

    public interface Listener {
        void updateData(Data data);
    }
}
