/*
 * Serves two roles: Gson fills instances from the JSON replies of the register, OTP and
 * authentication endpoints, while one shared instance from getInstance holds the session's login
 * flag, credentials and server clock offset. Each request method adds the same device fields to a
 * form map, builds a fresh Retrofit adapter, posts through the private Service interface and hands
 * the parsed reply to the caller's Listener. When the body is empty or the call fails, it posts an
 * EventRequestError on the Bus instead. checkUser reads the username, password and phone number
 * stored earlier, so those setters must run first. The reply given to the Listener is a separate
 * instance, not the shared one.
 */
package vn.brivinia.mytvsmartbox.model;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.squareup.okhttp.OkHttpClient;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import vn.brivinia.mytvsmartbox.MainApp;
import vn.brivinia.mytvsmartbox.URL;
import vn.brivinia.mytvsmartbox.event.EventRequestError;
import vn.brivinia.utils.Bus;
import vn.brivinia.utils.DateTimeUtils;
import vn.brivinia.utils.NetworkUtils;

public final class UserInfo {

    @SerializedName("error")
    private int error;

    @SerializedName("message")
    private String message;

    @SerializedName("epg_server")
    private String epgServer;

    /**
     * Gson writes this field directly and bypasses setServerTime, so a parsed reply carries the
     * text while its offset stays zero until setServerTime is called.
     */
    @SerializedName("server_time")
    private String mServerTime;

    /**
     * Null on a new instance until Gson fills it or reset replaces it with an empty
     * UserInfoResponse; the simple-authen and authen callbacks test it to decide whether an empty
     * reply counts as an error.
     */
    @SerializedName("response")
    private UserInfoResponse mResponse;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public String getServerTime() {
        return mServerTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEpgServer() {
        return epgServer;
    }

    public void setEpgServer(String epgServer) {
        this.epgServer = epgServer;
    }

    public UserInfoResponse getResponse() {
        return mResponse;
    }

    public void setResponse(UserInfoResponse response) {
        mResponse = response;
    }

    /**
     * Called only with a non-null parsed reply; failures and empty bodies go to the Bus and never
     * reach the listener.
     */
    public interface Listener {
        void updateData(UserInfo info);
    }

    /**
     * Starts at USER_ERROR_STATUS and changes only through setStatus or back to it in reset; none
     * of the request methods set it from a reply.
     */
    private int status = USER_ERROR_STATUS;
    public static final int USER_OK_STATUS = 1;
    public static final int USER_ERROR_STATUS = 0;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Retrofit builds this from its annotations: each method posts the map as a form-encoded body
     * to its path under the adapter's endpoint and delivers the parsed UserInfo to the callback
     * asynchronously, so the calling methods return before any reply arrives.
     */
    private interface Service {

        @FormUrlEncoded
        @POST("/otp")
        void doOtp(@FieldMap Map<String, String> user, Callback<UserInfo> cb);

        @FormUrlEncoded
        @POST("/authen")
        void doAuthen(@FieldMap Map<String, String> user, Callback<UserInfo> cb);

        @FormUrlEncoded
        @POST("/simple-authen")
        void doSimpleAuthen(@FieldMap Map<String, String> user, Callback<UserInfo> cb);

        @FormUrlEncoded
        @POST("/register")
        void doRegister(@FieldMap Map<String, String> user, Callback<UserInfo> cb);
    }

    private String username;
    private String phoneNumber;
    private String password;
    /**
     * Milliseconds to add to elapsedRealtime to get server time; it is zero until setServerTime
     * runs, so getCurrentTime then returns plain time since boot.
     */
    private long offSetTime;
    private long currentTime;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    private boolean isLogin = false;

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Created once at class load; the private constructor stops other code from making more,
     * though Gson still builds reply instances by reflection.
     */
    private static final UserInfo _instance = new UserInfo();

    private UserInfo() {
    }

    public static UserInfo getInstance() {
        return _instance;
    }

    public void setServerTime(String mServerTime) {
        this.mServerTime = mServerTime;
        // Based on elapsedRealtime, which ignores wall-clock changes; e.g. a server time parsed to
        // 5,000,000 ms while elapsedRealtime is 20,000 gives an offset of 4,980,000, and 3,000 ms
        // later getCurrentTime returns 5,003,000.
        this.offSetTime = DateTimeUtils.ConvertToDate(this.mServerTime).getTime() - SystemClock.elapsedRealtime();
    }

    public long getCurrentTime() {
        return SystemClock.elapsedRealtime() + offSetTime;
    }

    /**
     * Clears credentials to empty strings rather than null and installs a non-null empty response,
     * so after reset the simple-authen and authen callbacks no longer report an empty reply as an
     * error; the clock offset, server time, error, message and epgServer are kept.
     */
    public void reset() {
        status = USER_ERROR_STATUS;
        isLogin = false;
        username = "";
        password = "";
        phoneNumber = "";
        mResponse = new UserInfoResponse();
    }

    public void doRegister(final String api, HashMap<String, String> params,
                           final Listener listener) {
        // Writes into the caller's map, so these entries remain in it after the call; the IP and
        // MAC addresses are read from the eth0 interface.
        params.put("fk", "first#key");
        params.put("ip_address", NetworkUtils.getIPAddress("eth0", true));
        params.put("mac_address", NetworkUtils.getMACAddress("eth0"));
        params.put("device_type", "9");
        params.put("lang", MainApp.getCurrentLanguage().getLocaleValue());

        // The Android ID is replaced by its mapped value when URL.hm holds it, and stb_id is left
        // out entirely when the result is empty.
        String stbValue = URL.getAndroidId();
        if (URL.hm.containsKey(stbValue)) {
            stbValue = URL.hm.get(stbValue).toString();
        }
        if (!TextUtils.isEmpty(stbValue)) {
            params.put("stb_id", stbValue);
        }

        // A new adapter and OkHttpClient are built on every call, with api as the endpoint;
        // HEADERS logging keeps request bodies out of the log.
        final RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(api)
                .setClient(new OkClient(new OkHttpClient()))
                .setLogLevel(RestAdapter.LogLevel.HEADERS)
                .setLog(new RestAdapter.Log() {
                    public void log(String msg) {
                        Log.i("User Info", msg);
                    }
                })
                .build();
        Service service = restAdapter.create(Service.class);

        Callback<UserInfo> callback = new Callback<UserInfo>() {
            @Override
            public void success(UserInfo info, Response response) {
                // A success with no parsed body is reported as an error with no cause, so the
                // listener only ever sees a non-null reply.
                if (info == null) {
                    Bus.get().post(new EventRequestError(UserInfo.class, null));
                } else {
                    listener.updateData(info);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("UserInfo failure ", retrofitError.toString());
                Bus.get().post(new EventRequestError(UserInfo.class, retrofitError));
            }
        };
        // Returns at once; one of the callback methods runs later.
        service.doRegister(params, callback);
    }

    /**
     * Same device fields, adapter and callback handling as doRegister, but posts to /otp.
     */
    public void doCheckOtp(final String api, HashMap<String, String> params,
                           final Listener listener) {
        params.put("fk", "first#key");
        params.put("ip_address", NetworkUtils.getIPAddress("eth0", true));
        params.put("mac_address", NetworkUtils.getMACAddress("eth0"));
        params.put("device_type", "9");
        params.put("lang", MainApp.getCurrentLanguage().getLocaleValue());

        String stbValue = URL.getAndroidId();
        if (URL.hm.containsKey(stbValue)) {
            stbValue = URL.hm.get(stbValue).toString();
        }
        if (!TextUtils.isEmpty(stbValue)) {
            params.put("stb_id", stbValue);
        }

        final RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(api)
                .setClient(new OkClient(new OkHttpClient()))
                .setLogLevel(RestAdapter.LogLevel.HEADERS)
                .setLog(new RestAdapter.Log() {
                    public void log(String msg) {
                        Log.i("User Info", msg);
                    }
                })
                .build();
        Service service = restAdapter.create(Service.class);

        Callback<UserInfo> callback = new Callback<UserInfo>() {
            @Override
            public void success(UserInfo info, Response response) {
                if (info == null) {
                    Bus.get().post(new EventRequestError(UserInfo.class, null));
                } else {
                    listener.updateData(info);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("UserInfo failure ", retrofitError.toString());
                Bus.get().post(new EventRequestError(UserInfo.class, retrofitError));
            }
        };
        service.doOtp(params, callback);
    }

    /**
     * Builds its own map, so callers pass no parameters, and logs at FULL level, which includes
     * request and response bodies.
     */
    public void doSimpleAuthen(final String api, final Listener listener) {
        Map<String, String> params = new HashMap<>();

        params.put("fk", "first#key");
        params.put("ip_address", NetworkUtils.getIPAddress("eth0", true));
        params.put("mac_address", NetworkUtils.getMACAddress("eth0"));
        params.put("device_type", "9");
        params.put("lang", MainApp.getCurrentLanguage().getLocaleValue());

        String stbValue = URL.getAndroidId();
        if (URL.hm.containsKey(stbValue)) {
            stbValue = URL.hm.get(stbValue).toString();
        }
        if (!TextUtils.isEmpty(stbValue)) {
            params.put("stb_id", stbValue);
        }

        final RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(api)
                .setClient(new OkClient(new OkHttpClient()))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    public void log(String msg) {
                        Log.i("User Info", msg);
                    }
                })
                .build();
        Service service = restAdapter.create(Service.class);

        Callback<UserInfo> callback = new Callback<UserInfo>() {
            @Override
            public void success(UserInfo info, Response response) {
                if (info == null) {
                    // An empty reply counts as an error only while this instance has no stored
                    // response; once mResponse is set, e.g. after reset, the empty reply is
                    // dropped and neither the listener nor the Bus hears of it.
                    if (mResponse == null) {
                        Bus.get().post(new EventRequestError(UserInfo.class, null));
                    }
                } else {
                    listener.updateData(info);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("UserInfo failure ", retrofitError.toString());
                Bus.get().post(new EventRequestError(UserInfo.class, retrofitError));
            }
        };
        service.doSimpleAuthen(params, callback);
    }

    /**
     * Sends the stored phone number, username and password, so their setters must run before this
     * call; unlike the other requests it takes no endpoint argument and always posts to /authen on
     * a fixed host.
     */
    public void checkUser(HashMap<String, String> params, final Listener listener) {

        params.put("fk", "first#key");
        params.put("mobile", getPhoneNumber());
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("ip_address", NetworkUtils.getIPAddress("eth0", true));
        params.put("mac_address", NetworkUtils.getMACAddress("eth0"));
        params.put("device_type", "9");
        params.put("lang", MainApp.getCurrentLanguage().getLocaleValue());

        String stbValue = URL.getAndroidId();
        if (URL.hm.containsKey(stbValue)) {
            stbValue = URL.hm.get(stbValue).toString();
        }
        if (!TextUtils.isEmpty(stbValue)) {
            params.put("stb_id", stbValue);
        }
        // Headers only: the request body carries the password
        final RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(
                "https://auth.example")
                .setClient(new OkClient(new OkHttpClient()))
                .setLogLevel(RestAdapter.LogLevel.HEADERS)
                .setLog(new RestAdapter.Log() {
                    public void log(String msg) {
                        Log.i("User Info", msg);
                    }
                })
                .build();
        Service service = restAdapter.create(Service.class);

        Callback<UserInfo> callback = new Callback<UserInfo>() {
            @Override
            public void success(UserInfo info, Response response) {
                if (info == null) {
                    // Same rule as in doSimpleAuthen: an empty reply raises an error only while
                    // this instance still has no response.
                    if (mResponse == null) {
                        Bus.get().post(new EventRequestError(UserInfo.class, null));
                    }
                } else {
                    listener.updateData(info);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("UserInfo failure ", retrofitError.toString());
                Bus.get().post(new EventRequestError(UserInfo.class, retrofitError));
            }
        };
        service.doAuthen(params, callback);
    }
}
