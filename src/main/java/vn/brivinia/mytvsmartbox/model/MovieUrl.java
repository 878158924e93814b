/*
 * Fetches a playable URL for a movie from /movie/play and models the reply: an outer result and
 * message, plus a nested Data with its own result, error id, url, thumbnail url and message.
 * getMovieUrl always asks for partition 1 and sends no quality, while getMoviePartitionUrl passes
 * the caller's partition and quality. Both build the form in a fresh HashMap, add the required
 * params and post with full logging. On failure they post an EventRequestError tagged
 * MovieUrl.class to the Bus before calling the listener with null.
 */
package vn.brivinia.mytvsmartbox.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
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

public class MovieUrl {
    @SerializedName("result")
    private String result;
    @SerializedName("message")
    private String message;
    /**
     * Null when the reply has no data key, so callers check getData before reading the url.
     */
    @SerializedName("data")
    private Data data;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * Nested status that travels with the url. Its result and errorId are ints, separate from the
     * outer String result.
     */
    public static class Data {
        @SerializedName("error_id")
        private int errorId;
        @SerializedName("result")
        private int result;
        @SerializedName("url")
        private String url;
        /**
         * The Java name differs from the JSON key thumbnailUrl; the annotation maps one to the
         * other.
         */
        @SerializedName("thumbnailUrl")
        private String thumbUrl;
        @SerializedName("message")
        private String message;

        public String getUrl() {
            return url;
        }

        public int getErrorId() {
            return errorId;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public String getMessage() {
            return message;
        }

        public int getResult() {
            return result;
        }
    }

    /**
     * Builds its own params, so callers pass only the movie id. For id 42 the form holds
     * movie_id=42 and partition=1 plus the required params.
     */
    public static void getMovieUrl(String id, final Listener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("movie_id", id);
        params.put("partition", "1");
        URL.addRequireParams(params);
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    public void log(String msg) {
                        Log.i("Movie Detail", msg);
                    }
                })
                .build();
        Service service = restAdapter.create(Service.class);
        Callback<MovieUrl> callback = new Callback<MovieUrl>() {
            @Override
            public void success(MovieUrl o, Response response) {
                listener.updateData(o);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Bus.get().post(new EventRequestError(MovieUrl.class, retrofitError));
                listener.updateData(null);
            }
        };
        service.getMovieUrl(params, callback);
    }

    /**
     * For example, partition 3 with quality HD sends movie_id, partition=3 and quality=HD
     * alongside the required params.
     */
    public static void getMoviePartitionUrl(String id,String partition,String quality, final Listener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("movie_id", id);
        params.put("partition",partition);
        params.put("quality",quality);
        URL.addRequireParams(params);
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    public void log(String msg) {
                        Log.i("Movie Detail", msg);
                    }
                })
                .build();
        Service service = restAdapter.create(Service.class);
        Callback<MovieUrl> callback = new Callback<MovieUrl>() {
            @Override
            public void success(MovieUrl o, Response response) {
                listener.updateData(o);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Bus.get().post(new EventRequestError(MovieUrl.class, retrofitError));
                listener.updateData(null);
            }
        };
        // Same endpoint and interface method as getMovieUrl; only the chosen partition and the
        // extra quality field differ.
        service.getMovieUrl(params, callback);
    }

    /**
     * Used raw, so updateData receives either a parsed MovieUrl or null after a failure.
     */
    public interface Listener<T> {
        void updateData(T value);
    }

    private interface Service {
        @FormUrlEncoded
        @POST("/movie/play")
        void getMovieUrl(@FieldMap Map<String, String> params, Callback<MovieUrl> cb);
    }
}
