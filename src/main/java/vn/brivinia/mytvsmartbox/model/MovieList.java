/*
 * Models the envelope the movie list endpoints return, a result, a message and a list of
 * MovieDetail, and wraps three POST calls: /movie/list, /movie/related and /movie/search. Each
 * call adds the required params, builds its own RestAdapter with full logging under a distinct log
 * tag, and forwards the parsed MovieList to the Listener on success. On failure each posts an
 * EventRequestError tagged MovieList.class to the Bus, then gives the listener an empty MovieList
 * instead of null. Listeners should therefore check getData() for null rather than the object
 * itself. Only getList also saves the raw error body to a file first.
 */
package vn.brivinia.mytvsmartbox.model;

import android.os.Environment;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.mime.TypedByteArray;

import vn.brivinia.mytvsmartbox.URL;
import vn.brivinia.mytvsmartbox.event.EventRequestError;
import vn.brivinia.utils.Bus;

public class MovieList {
    /**
     * Kept as a String here, while ObjectResult maps the same result key to an int.
     */
    @SerializedName("result")
    private String result;
    @SerializedName("message")
    private String message;
    /**
     * Each element is deserialized with MovieDetail's upper-case keys. The list is null when the
     * key is missing or when the object comes from a failure path.
     */
    @SerializedName("data")
    private List<MovieDetail> data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<MovieDetail> getData() {
        return data;
    }

    public void setData(List<MovieDetail> data) {
        this.data = data;
    }

    // Dumps the given text to a debug file on external storage.
    private static void writeToFile(String data) {
        // Directory named TEST at the root of external storage. If it cannot be created, opening
        // the stream below fails and lands in the IOException catch.
        File root = new File(Environment.getExternalStorageDirectory(),"TEST");
        if (!root.exists()) {
            root.mkdirs();
        }
        File file = new File(root, "debug.TXT");

        FileOutputStream fOut = null;
        try {
            // FileOutputStream without append truncates, so each failure replaces the previous
            // dump rather than adding to it.
            fOut = new FileOutputStream(file);
            // String.getBytes encodes with the platform default charset.
            fOut.write(data.getBytes());
        } catch (IOException ioe) {
            Log.e("Exception", "File write failed: " + ioe.toString());
        } finally {
            // fOut stays null if the open failed, so close is attempted only on a stream that was
            // actually opened.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private interface Service {
        @FormUrlEncoded
        @POST("/movie/list")
        void getList(@FieldMap Map<String, String> params, Callback<MovieList> cb);

        @FormUrlEncoded
        @POST("/movie/related")
        void getRelatedMovies(@FieldMap Map<String, String> params, Callback<MovieList> cb);

        @FormUrlEncoded
        @POST("/movie/search")
        void search(@FieldMap Map<String, String> params, Callback<MovieList> cb);
    }

    /**
     * Fetches a movie list for whatever filters the caller placed in params, after the required
     * params are added.
     */
    public static void getList(Map<String, String> params, final Listener listener) {
        URL.addRequireParams(params);
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    public void log(String msg) {
                        Log.i("Movie List", msg);
                    }
                })
                .build();
        Service service = restAdapter.create(Service.class);
        Callback<MovieList> callback = new Callback<MovieList>() {
            @Override
            public void success(MovieList o, Response response) {
                listener.updateData(o);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Bus.get().post(new EventRequestError(MovieList.class, retrofitError));
                // getResponse is null for network errors with no HTTP reply. The body is written
                // only when it is held in memory as a TypedByteArray.
                Response errorResponse = retrofitError.getResponse();
                if (errorResponse != null && errorResponse.getBody() instanceof TypedByteArray) {
                    writeToFile(new String(((TypedByteArray) errorResponse.getBody()).getBytes()));
                }
                // Sends an empty MovieList with null result, message and data, so the listener
                // still gets exactly one callback after the error.
                listener.updateData(new MovieList());
            }
        };
        service.getList(params, callback);
    }

    /**
     * Same endpoint as MovieDetail.getRelatedMovies, but here an error yields an empty MovieList
     * rather than null.
     */
    public static void getRelatedMovies(Map<String, String> params, final Listener listener) {
        URL.addRequireParams(params);
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    public void log(String msg) {
                        Log.i("Movie Related", msg);
                    }
                })
                .build();
        Service service = restAdapter.create(Service.class);
        Callback<MovieList> callback = new Callback<MovieList>() {
            @Override
            public void success(MovieList o, Response response) {
                listener.updateData(o);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Bus.get().post(new EventRequestError(MovieList.class, retrofitError));
                listener.updateData(new MovieList());
            }
        };
        service.getRelatedMovies(params, callback);
    }

    /**
     * Search results come back in the same MovieList envelope. The query fields are whatever the
     * caller put in params.
     */
    public static void search(Map<String, String> params, final Listener listener) {
        URL.addRequireParams(params);
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    public void log(String msg) {
                        Log.i("Movie search", msg);
                    }
                })
                .build();
        Service service = restAdapter.create(Service.class);
        Callback<MovieList> callback = new Callback<MovieList>() {
            @Override
            public void success(MovieList o, Response response) {
                listener.updateData(o);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Bus.get().post(new EventRequestError(MovieList.class, retrofitError));
                listener.updateData(new MovieList());
            }
        };
        service.search(params, callback);
    }

    /**
     * Typed to MovieList, unlike the generic listeners in the other models, so receivers need no
     * cast.
     */
    public interface Listener {
        void updateData(MovieList data);
    }
}
