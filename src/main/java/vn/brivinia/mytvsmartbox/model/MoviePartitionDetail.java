/*
 * Describes one episode of a series as returned by /movie/list-series: its serial id, the parent
 * movie id, normal and HD paths, and a quality label. getListPartition adds the required params,
 * posts them with full logging, and delivers the parsed ObjectResult wrapping a list of these
 * records to the IListener. A failure is reported only through an EventRequestError on the Bus
 * tagged MoviePartitionDetail.class. The listener gets no call in that case, so screens waiting on
 * it must also watch the bus.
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

public class MoviePartitionDetail {
    /**
     * No setters: instances are filled only by Gson from the JSON keys below.
     */
    @SerializedName("SERIAL_ID")
    private String serialId;
    @SerializedName("MOVIE_ID")
    private String movieId;
    @SerializedName("SERIES_PATH")
    private String seriesPath;
    @SerializedName("SERIES_PATH_HD")
    private String seriesPathHd;
    @SerializedName("SERIES_QUALITY")
    private String quality;

    public String getSerialId() {
        return serialId;
    }

    public String getMovieId() {
        return movieId;
    }

    public String getSeriesPath() {
        return seriesPath;
    }

    public String getSeriesPathHd() {
        return seriesPathHd;
    }

    public String getQuality() {
        return quality;
    }

    /**
     * The success value is typed as ObjectResult<List<MoviePartitionDetail>>, which lets Gson
     * build each element of data as this class.
     */
    public static void getListPartition(HashMap<String, String> params, final MoviePartitionDetail.IListener<ObjectResult<List<MoviePartitionDetail>>> listener) {

        URL.addRequireParams(params);
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    public void log(String msg) {
                        Log.i("Movie partition", msg);
                    }
                })
                .build();
        IService service = restAdapter.create(IService.class);
        Callback<ObjectResult<List<MoviePartitionDetail>>> callback = new Callback<ObjectResult<List<MoviePartitionDetail>>>() {
            @Override
            public void success(ObjectResult<List<MoviePartitionDetail>> listObjectResult, Response response) {
                listener.onCallBack(listObjectResult);
            }

            @Override
            public void failure(RetrofitError error) {
                Bus.get().post(new EventRequestError(MoviePartitionDetail.class, error));
            }
        };
        service.getListPartition(params, callback);
    }

    private interface IService {
        @FormUrlEncoded
        @POST("/movie/list-series")
        void getListPartition(@FieldMap Map<String, String> params, Callback<ObjectResult<List<MoviePartitionDetail>>> callback);
    }

    public interface IListener<T> {
        void onCallBack(T value);
    }
}
