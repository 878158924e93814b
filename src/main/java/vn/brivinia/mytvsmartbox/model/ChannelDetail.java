/*
 * Models one TV channel as Gson parses it from channel JSON, including stream links, quality
 * variants, sort order and product-plugin flags. It also lets a channel request its play link.
 * getChannelUrl sends this channel's mf_code and channel_id, plus whatever URL.addRequireParams
 * adds, to the channel/play endpoint. It passes the parsed ChannelDetailUrl to a
 * ChannelList.Listener. Failures skip the listener and are posted on the shared Bus as an
 * EventRequestError tagged with ChannelDetail.class. The play response nests another ChannelDetail
 * under its data key, so this same class also carries the returned link fields.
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

public final class ChannelDetail {

    public static final byte TYPE_VTV_CAB = 1;

    private interface Service {

        @FormUrlEncoded
        @POST("/channel/play")
        void getChannelUrl(
                @FieldMap Map<String, String> params,
                Callback<ChannelDetailUrl> cb);
    }

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("channel_id")
    private String channelId;

    @SerializedName("mf_code")
    private String mfCode;

    @SerializedName("tstv")
    private String tstv;

    @SerializedName("url_b2b")
    private String urlB2B;

    @SerializedName("url")
    private String url;

    @SerializedName("sort_order")
    private int sortOrder;

    @SerializedName("user_team_id")
    private String userTeamId;

    @SerializedName("tvod")
    private int tvod;

    @SerializedName("status")
    private String status;

    @SerializedName("logo_position")
    private String logoPosition;

    @SerializedName("mytv_id")
    private String mytvId;

    @SerializedName("url_b2c")
    private String urlB2C;

    @SerializedName("low")
    private String low;

    @SerializedName("medium")
    private String medium;

    @SerializedName("high")
    private String high;

    @SerializedName("type")
    private String type;

    @SerializedName("category_id")
    private String categoryId;

    @SerializedName("hd")
    private String hd;

    /**
     * Signed plugin code from pp_type; the accessors below read its magnitude and its exact value
     * separately.
     */
    @SerializedName("pp_type")
    private int productPluginType;

    /**
     * Raw playable flag from the JSON; a missing key leaves it 0, which reads as not playable.
     */
    @SerializedName("playable")
    private byte mPlayable;

    private boolean isPlayable = false;

    /**
     * Builds a channel locally from id, name and thumbnail; every other field keeps its Java
     * default of null or 0 until it is set.
     */
    public ChannelDetail(String id, String name, String thumbnail) {
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getMfCode() {
        return mfCode;
    }

    public String getTstv() {
        return tstv;
    }

    public String getUrlB2B() {
        return urlB2B;
    }

    public String getUrl() {
        return url;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getUserTeamId() {
        return userTeamId;
    }

    public void setUserTeamId(String userTeamId) {
        this.userTeamId = userTeamId;
    }

    public int getTvod() {
        return tvod;
    }

    public void setTvod(int tvod) {
        this.tvod = tvod;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLogoPosition() {
        return logoPosition;
    }

    public void setLogoPosition(String logoPosition) {
        this.logoPosition = logoPosition;
    }

    public String getMytvId() {
        return mytvId;
    }

    public void setMytvId(String mytvId) {
        this.mytvId = mytvId;
    }

    public String getUrlB2C() {
        return urlB2C;
    }

    public void setUrlB2C(String urlB2C) {
        this.urlB2C = urlB2C;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    /**
     * Returns the magnitude, so positive and negative codes report the same type: for example,
     * pp_type -2 and 2 both give 2.
     */
    public int getProductPluginType() {
        return Math.abs(productPluginType);
    }

    /**
     * Any nonzero code, negative or positive, marks a product plugin; 0, which is also the value
     * when pp_type is absent, means an ordinary channel.
     */
    public boolean isProductPlugin() {
        return productPluginType != 0;
    }

    /**
     * Only exactly 1 counts here. For pp_type -1, getProductPluginType gives 1 and isProductPlugin
     * is true, but this returns false.
     */
    public boolean isProductPluginPlayable() {
        return productPluginType == 1;
    }

    /**
     * Reads the JSON byte mPlayable rather than the boolean field, so only a playable value of 1
     * returns true.
     */
    public boolean isPlayable() {
        return mPlayable == 1;
    }

    /**
     * Asynchronous: it reads mf_code and channel_id from this object when called, queues the
     * request and returns at once.
     */
    public void getChannelUrl(final ChannelList.Listener<ChannelDetailUrl> listener) {

        Map<String, String> params = new HashMap<>();
        params.put("mf_code", getMfCode());
        params.put("type_id", "1");
        params.put("channel_id", getChannelId());
        URL.addRequireParams(params);

        // A fresh adapter is built per call with its endpoint taken from URL.getUrlBase(); nothing
        // is cached between requests.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String msg) {
                        Log.i("Channel Detail", msg);
                    }
                })
                .build();

        Service service = restAdapter.create(Service.class);

        Callback<ChannelDetailUrl> callback = new Callback<ChannelDetailUrl>() {
            @Override
            public void success(ChannelDetailUrl result, Response response) {
                // The result is forwarded without any null or result-code check, so the listener
                // must inspect the ChannelDetailUrl itself.
                listener.updateData(result);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // The listener is never called on failure, so a caller that waits only on the
                // listener gets no signal.
                Bus.get().post(new EventRequestError(ChannelDetail.class, retrofitError));
            }
        };

        service.getChannelUrl(params, callback);
    }
}
