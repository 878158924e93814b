/*
 * Holds one movie's details as Gson maps them from the server's upper-case JSON keys, and offers
 * two static POST calls to /movie/related and /movie/check-service. Each call adds the required
 * params to the caller's map, builds its own Retrofit RestAdapter on URL.getUrlBase() with full
 * logging, and hands the parsed body to a Listener. On failure both calls first post an
 * EventRequestError tagged MovieDetail.class on the shared Bus and then pass null to the listener.
 * A listener must therefore treat null as the error case.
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

public class MovieDetail {
    @SerializedName("MOVIE_ID")
    private String id;
    @SerializedName("MOVIE_NAME")
    private String name;
    @SerializedName("MOVIE_VER_POSTER")
    private String verPoster;
    @SerializedName("MOVIE_HOR_POSTER")
    private String horPoster;
    @SerializedName("MOVIE_DIRECTOR")
    private String director;
    @SerializedName("MOVIE_ACTOR")
    private String actor;
    @SerializedName("MOVIE_COUNTRY")
    private String country;
    @SerializedName("MOVIE_PUBLISH_YEAR")
    private String year;
    @SerializedName("MOVIE_DESC")
    private String desc;
    @SerializedName("MOVIE_QUALITY")
    private String quality;
    /**
     * Raw MOVIE_SINGLE flag from the server; isSeries compares it with 2.
     */
    @SerializedName("MOVIE_SINGLE")
    private byte single;
    @SerializedName("SERVICE_ID")
    private String serviceId;
    private boolean isSingle;

    /**
     * Builds a partial record with only the id, name and horizontal poster. Every other String
     * stays null, and single stays 0, so isSeries is false.
     */
    public MovieDetail(String id, String name, String horPoster) {
        this.id = id;
        this.name = name;
        this.horPoster = horPoster;
    }

    /**
     * Chains to the three-field constructor, then sets the single flag and service id; for
     * example, a single of 2 makes isSeries return true.
     */
    public MovieDetail(String id, String name, String horPoster, byte single, String serviceId) {
        this(id, name, horPoster);
        this.single = single;
        this.serviceId = serviceId;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVerPoster() {
        return verPoster;
    }

    public void setVerPoster(String verPoster) {
        this.verPoster = verPoster;
    }

    public String getHorPoster() {
        return horPoster;
    }

    public void setHorPoster(String horPoster) {
        this.horPoster = horPoster;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public byte getSingle() {
        return single;
    }

    public void setSingle(byte single) {
        this.single = single;
    }

    /**
     * True only for a MOVIE_SINGLE value of exactly 2. Any other byte counts as not a series, and
     * an absent key leaves the byte at its default of 0.
     */
    public boolean isSeries() {
        return single == 2;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Retrofit 1 interface: each method is a form-encoded POST whose FieldMap becomes the body.
     * The void return with a Callback makes the call asynchronous.
     */
    private interface Service {
        @FormUrlEncoded
        @POST("/movie/related")
        void getRelatedMovies(@FieldMap Map<String, String> params, Callback<MovieList> cb);

        @FormUrlEncoded
        @POST("/movie/check-service")
        void movieCheckService(@FieldMap Map<String, String> params, Callback<ObjectResult> cb);
    }

    /**
     * Asks for movies related to the one described by params. The reply is parsed as a MovieList,
     * the same result, message and data envelope the list endpoints use.
     */
    public static void getRelatedMovies(Map<String, String> params, final Listener listener) {
        // Runs before the service call, because the map object given here is the one sent as the
        // form body.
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
        // A fresh adapter and proxy are built on every call, so whatever URL.getUrlBase returns at
        // call time is used and nothing is cached between requests.
        Service service = restAdapter.create(Service.class);
        Callback<MovieList> callback = new Callback<MovieList>() {
            @Override
            public void success(MovieList o, Response response) {
                listener.updateData(o);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // The error goes to the bus first, then the listener gets null. A listener that
                // dereferences its value without a null check fails on this path.
                Bus.get().post(new EventRequestError(MovieDetail.class, retrofitError));
                listener.updateData(null);
            }
        };
        service.getRelatedMovies(params, callback);
    }

    /**
     * Asks /movie/check-service about the movie in params. The callback uses the raw ObjectResult
     * type, so data has no declared element type for Gson to build.
     */
    public static void movieCheckService(Map<String, String> params, final Listener listener) {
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
        Callback<ObjectResult> callback = new Callback<ObjectResult>() {
            @Override
            public void success(ObjectResult o, Response response) {
                listener.updateData(o);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Bus.get().post(new EventRequestError(MovieDetail.class, retrofitError));
                listener.updateData(null);
            }
        };
        service.movieCheckService(params, callback);
    }

    /**
     * Generic callback used raw by both calls, so updateData receives a MovieList, an ObjectResult
     * or null depending on which call was made.
     */
    public interface Listener<T> {
        void updateData(T value);
    }
}
