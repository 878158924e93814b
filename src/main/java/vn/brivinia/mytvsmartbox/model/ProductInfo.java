/*
 * Fetches product details from the server and hands them to a caller's listener. A single shared
 * instance is exposed through getInstance, and Gson fills the product fields from the JSON keys
 * named on them. getInfo adds the required request parameters, builds a fresh Retrofit adapter
 * through getService, and posts the parameters form-encoded to /product/info. The reply arrives
 * asynchronously: on success it goes to the listener, and on failure an EventRequestError is
 * posted on the event bus instead.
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

public class ProductInfo {

    /**
     * Eagerly created shared instance used as a handle for getInfo; replies arrive as separate
     * ProductInfo objects that Gson builds inside the ObjectResult, not in this instance.
     */
    private static ProductInfo _instance = new ProductInfo();

    @SerializedName("product_name")
    private String mProductName;

    public String getProductName() {
        return mProductName;
    }

    @SerializedName("product_id")
    private String mProductId;

    public String getProductId() {
        return mProductId;
    }

    @SerializedName("product_code")
    private String mProductCode;

    public String getProductCode() {
        return mProductCode;
    }

    @SerializedName("product_price")
    private String mProductPrice;

    public String getProductPrice() {
        return mProductPrice;
    }

    public static ProductInfo getInstance() {
        return _instance;
    }

    /**
     * Builds a new adapter on every call, pointed at URL.getUrlBase() and logging full request and
     * response traffic under the "Product Info" tag.
     */
    private IService getService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String msg) {
                        Log.i("Product Info", msg);
                    }
                })
                .build();

        return restAdapter.create(IService.class);
    }

    /**
     * The caller's map is passed to URL.addRequireParams and then sent as the form body. The
     * listener is not called on failure; that case is reported only through the bus, tagged with
     * ProductInfo.class.
     */
    public void getInfo(HashMap<String, String> params, final IListener<ObjectResult<ProductInfo>> listener) {
        URL.addRequireParams(params);

        IService service = getService();
        Callback<ObjectResult<ProductInfo>> callback = new Callback<ObjectResult<ProductInfo>>() {
            @Override
            public void success(ObjectResult<ProductInfo> object, Response response) {
                listener.updateData(object);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Bus.get().post(new EventRequestError(ProductInfo.class, retrofitError));
            }
        };
        service.getInfo(params, callback);
    }

    /*--------------------------------------------------------------------------------------------*/

    private interface IService {
        @FormUrlEncoded
        @POST("/product/info")
        void getInfo(@FieldMap Map<String, String> params, Callback<ObjectResult<ProductInfo>> callback);
    }

    public interface IListener<T> {
        void updateData(ObjectResult<ProductInfo> data);
    }
}
