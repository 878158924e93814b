/*
 * Fetches the list of areas from a fixed endpoint and maps each JSON entry to an AreaDetail
 * holding id, area code and name. getAreaList builds form fields from the eth0 interface, the
 * current language and an optional set-top-box id. It posts them through a Retrofit 1 service and
 * hands a non-null result to the caller's listener. Null results and transport failures never
 * reach the listener. Instead they are posted on the shared Bus as an EventRequestError tagged
 * with AreaDetail.class, so callers must watch both paths.
 */
package vn.brivinia.mytvsmartbox.model;

import android.provider.Settings;
import android.text.TextUtils;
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

import vn.brivinia.mytvsmartbox.MainApp;
import vn.brivinia.mytvsmartbox.URL;
import vn.brivinia.mytvsmartbox.event.EventRequestError;
import vn.brivinia.utils.Bus;
import vn.brivinia.utils.NetworkUtils;

public class AreaDetail {

    /**
     * Receives the parsed response; it is called at most once per request, and only with a
     * non-null result.
     */
    public interface IListener<T> {
        void updateData(T data);
    }

    private interface IService {
        @FormUrlEncoded
        @POST("/area-list")
        void getListArea(
                @FieldMap Map<String, String> params,
                Callback<ObjectResult<List<AreaDetail>>> cb);
    }

    @SerializedName("id")
    private String mId;

    @SerializedName("area_code")
    private String mAreaCode;

    @SerializedName("name")
    private String mAreaName;

    /**
     * Used by Gson, which fills the fields from the id, area_code and name keys of each entry.
     */
    public AreaDetail() {

    }

    /**
     * Builds a local entry carrying only a display name; id and area code stay null.
     */
    public AreaDetail(String name) {
        this.mAreaName = name;
    }

    public String getId() {
        return mId;
    }

    public String getAreaCode() {
        return mAreaCode;
    }

    public String getAreaName() {
        return mAreaName;
    }

    /**
     * Asynchronous: it returns as soon as the request is queued, and the outcome arrives later
     * through the listener or the Bus.
     */
    public static void getAreaList(final AreaDetail.IListener<ObjectResult<List<AreaDetail>>> listener) {

        Map<String, String> params = new HashMap<>();
        params.put("fk", "first#key");
        params.put("ip_address", NetworkUtils.getIPAddress("eth0", true));
        params.put("mac_address", NetworkUtils.getMACAddress("eth0"));
        params.put("device_type", "9");
        params.put("lang", MainApp.getCurrentLanguage().getLocaleValue());

        // The id is read from system settings; when the key is absent the value is null, which the
        // isEmpty check below treats like an empty string, so no stb_id field is sent.
        String stbId = Settings.System.getString(MainApp.getAppInstance().getContentResolver(), "mytv_stb_id");

        // A raw id found as a key in URL.hm is replaced by the string form of its mapped value
        // before it is sent.
        if (URL.hm.containsKey(stbId)) {
            stbId = URL.hm.get(stbId).toString();
        }

        if (!TextUtils.isEmpty(stbId)) {
            params.put("stb_id", stbId);
        }

        // A new adapter and service are built on every call, so no connection state is kept
        // between requests.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://api.settop.example")
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String msg) {
                        Log.i("User Info", msg);
                    }
                })
                .build();

        IService service = restAdapter.create(IService.class);

        // Retrofit 1 on Android delivers these callbacks on the main thread by default.
        Callback<ObjectResult<List<AreaDetail>>> callback = new Callback<ObjectResult<List<AreaDetail>>>() {
            @Override
            public void success(ObjectResult<List<AreaDetail>> result, Response response) {
                // A successful call whose body parsed to null is reported on the Bus with a null
                // error instead of being passed to the listener.
                if (result == null) {
                    Bus.get().post(new EventRequestError(AreaDetail.class, null));
                } else {
                    listener.updateData(result);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("UserInfo failure ", retrofitError.toString());
                Bus.get().post(new EventRequestError(AreaDetail.class, retrofitError));
            }
        };

        service.getListArea(params, callback);
    }
}
