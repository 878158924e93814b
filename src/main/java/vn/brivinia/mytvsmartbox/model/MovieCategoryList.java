/*
 * Fetches the movie categories with a form-encoded POST and gives the parsed reply to a Listener,
 * with Gson filling data from the reply's data key. Every call builds a new RestAdapter with full
 * logging, so each request and response is written to the log under the Movie Category tag.
 */
package vn.brivinia.mytvsmartbox.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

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

public class MovieCategoryList {
    @SerializedName("data")
    private List<MovieCategory> data;

    public List<MovieCategory> getData() {
        return data;
    }

    /**
     * Because the method returns void and takes a Callback, Retrofit runs the request away from
     * the calling thread and reports back only through that Callback.
     */
    private interface Service {
        @FormUrlEncoded
        @POST(URL.URL_MOVIE_CATEGORY)
        void getList(@FieldMap Map<String, String> params, Callback<MovieCategoryList> cb);
    }

    /**
     * Failures go to the bus only; the listener is called with a response.
     */
    public static void getList(Map<String, String> params, final Listener listener) {
        // The required fields are added into the caller's own map, so the map that was passed in
        // is changed.
        URL.addRequireParams(params);
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    public void log(String msg) {
                        Log.i("Movie Category", msg);
                    }
                })
                .build();
        Service service = restAdapter.create(Service.class);
        Callback<MovieCategoryList> callback = new Callback<MovieCategoryList>() {
            @Override
            public void success(MovieCategoryList o, Response response) {
                // The reply is passed on without a check, so getData returns null when the reply
                // has no data key.
                listener.updateData(o);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // The listener gets no call on failure. Anything waiting for an answer must
                // subscribe to EventRequestError on the shared bus and pick out events that carry
                // the MovieCategoryList class.
                Bus.get().post(new EventRequestError(MovieCategoryList.class, retrofitError));
            }
        };
        service.getList(params, callback);
    }

    public interface Listener {
        void updateData(MovieCategoryList data);
    }
}
