/*
 * Drives package registration and cancellation through four POST endpoints: register, pp-register,
 * pp-cancel and cancel. Each answers with an ObjectResult whose data is a PackageDetail carrying
 * an otp code. Every call adds the required params, builds a RestAdapter that logs only headers
 * and not form bodies, and passes the parsed result to the IListener. Failures post an
 * EventRequestError tagged PackageDetail.class on the Bus and do not call the listener. The two
 * cancel-side calls also take a phone number and set it as the mobile field themselves, while the
 * register-side calls send only what params already holds.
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

public class PackageDetail {
    /**
     * Read from the otp key. As an int it holds no leading zeros, and a missing key reads as 0.
     */
    @SerializedName("otp")
    private int verificationCode;

    public int getVerificationCode() {
        return verificationCode;
    }

    private interface IService {
        @FormUrlEncoded
        @POST("/package/register")
        void registerPackage(@FieldMap Map<String, String> params, Callback<ObjectResult<PackageDetail>> cb);

        @FormUrlEncoded
        @POST("/package/pp-register")
        void doCheckOtpRegister(@FieldMap Map<String, String> params, Callback<ObjectResult<PackageDetail>> cb);

        @FormUrlEncoded
        @POST("/package/pp-cancel")
        void doCheckOtpCancel(@FieldMap Map<String, String> params, Callback<ObjectResult<PackageDetail>> cb);

        @FormUrlEncoded
        @POST("/package/cancel")
        void cancelPackage(@FieldMap Map<String, String> params, Callback<ObjectResult<PackageDetail>> cb);
    }

    /**
     * Registration request; any code the server returns is read through
     * getData().getVerificationCode() on the result.
     */
    public static void registerPackage(HashMap<String, String> params, final PackageDetail.IListener<ObjectResult<PackageDetail>> listener) {
        URL.addRequireParams(params);
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.HEADERS)
                .setLog(new RestAdapter.Log() {
                    public void log(String msg) {
                        Log.i("Package Detail", msg);
                    }
                })
                .build();
        IService service = restAdapter.create(IService.class);
        Callback<ObjectResult<PackageDetail>> callback = new Callback<ObjectResult<PackageDetail>>() {
            @Override
            public void success(ObjectResult<PackageDetail> packageDetailObjectResult, Response response) {
                listener.updateData(packageDetailObjectResult);
            }

            @Override
            public void failure(RetrofitError error) {
                // The listener is skipped on this path, so a caller waiting for updateData must
                // also subscribe to EventRequestError on the bus.
                Bus.get().post(new EventRequestError(PackageDetail.class, error));
            }
        };
        service.registerPackage(params, callback);
    }

    /**
     * Posts to pp-register with the caller's params, changed only by the required ones being
     * added.
     */
    public static void doCheckOtpRegister(HashMap<String, String> params, final PackageDetail.IListener<ObjectResult<PackageDetail>> listener) {
        URL.addRequireParams(params);
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.HEADERS)
                .setLog(new RestAdapter.Log() {
                    public void log(String msg) {
                        Log.i("Package Detail", msg);
                    }
                })
                .build();
        IService service = restAdapter.create(IService.class);
        Callback<ObjectResult<PackageDetail>> callback = new Callback<ObjectResult<PackageDetail>>() {
            @Override
            public void success(ObjectResult<PackageDetail> packageDetailObjectResult, Response response) {
                listener.updateData(packageDetailObjectResult);
            }

            @Override
            public void failure(RetrofitError error) {
                Bus.get().post(new EventRequestError(PackageDetail.class, error));
            }
        };
        service.doCheckOtpRegister(params, callback);
    }

    /**
     * Both cancel-side calls write into the caller's HashMap, so a map reused later still carries
     * the mobile field.
     */
    public static void doCheckOtpCancel(String phone, HashMap<String, String> params, final PackageDetail.IListener<ObjectResult<PackageDetail>> listener) {
        URL.addRequireParams(params);
        // Put after addRequireParams, so this phone value replaces any mobile entry already in the
        // map.
        params.put("mobile", phone);
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.HEADERS)
                .setLog(new RestAdapter.Log() {
                    public void log(String msg) {
                        Log.i("Package Detail", msg);
                    }
                })
                .build();
        IService service = restAdapter.create(IService.class);
        Callback<ObjectResult<PackageDetail>> callback = new Callback<ObjectResult<PackageDetail>>() {
            @Override
            public void success(ObjectResult<PackageDetail> packageDetailObjectResult, Response response) {
                listener.updateData(packageDetailObjectResult);
            }

            @Override
            public void failure(RetrofitError error) {
                Bus.get().post(new EventRequestError(PackageDetail.class, error));
            }
        };
        service.doCheckOtpCancel(params, callback);
    }

    public static void cancelPackage(String phone, HashMap<String, String> params, final PackageDetail.IListener<ObjectResult<PackageDetail>> listener) {
        URL.addRequireParams(params);
        // Same ordering as doCheckOtpCancel: the phone argument overrides any earlier mobile
        // entry.
        params.put("mobile", phone);
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.HEADERS)
                .setLog(new RestAdapter.Log() {
                    public void log(String msg) {
                        Log.i("Package Detail", msg);
                    }
                })
                .build();
        IService service = restAdapter.create(IService.class);
        Callback<ObjectResult<PackageDetail>> callback = new Callback<ObjectResult<PackageDetail>>() {
            @Override
            public void success(ObjectResult<PackageDetail> packageDetailObjectResult, Response response) {
                listener.updateData(packageDetailObjectResult);
            }

            @Override
            public void failure(RetrofitError error) {
                Bus.get().post(new EventRequestError(PackageDetail.class, error));
            }
        };
        service.cancelPackage(params, callback);
    }

    /**
     * updateData runs only on success, on Retrofit's callback executor, which on Android is the
     * main thread by default.
     */
    public interface IListener<T> {
        void updateData(T value);
    }
}
