/*
 * Describes one channel entry of the TVOD list and fetches that list from the server. Gson fills
 * each annotated field from the JSON key named on it, including the nested Schedule with its time
 * and title. getTvodList starts from an empty parameter map, adds only the required parameters,
 * and posts it form-encoded to /channel/tvod through a freshly built Retrofit adapter. A non-null
 * reply hands its data list to the listener. A null reply posts EventDataEmpty, and a failed
 * request posts EventRequestError tagged with Tvod.class; the listener is called only in the first
 * case.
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
import vn.brivinia.mytvsmartbox.event.EventDataEmpty;
import vn.brivinia.mytvsmartbox.event.EventRequestError;
import vn.brivinia.utils.Bus;

public class Tvod {

    /**
     * Sort position as sent by the server; nothing in this class reorders entries by it.
     */
    @SerializedName("sort_order")
    private int sortOrder;

    public int getSortOrder() {
        return sortOrder;
    }

    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @SerializedName("thumbnail")
    private String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }

    @SerializedName("channel_id")
    private String channelId;

    public String getChannelId() {
        return channelId;
    }

    @SerializedName("mf_code")
    private String mfCode;

    public String getMfCode() {
        return mfCode;
    }

    @SerializedName("url_b2c")
    private String urlB2C;

    public String getUrlB2B() {
        return urlB2B;
    }

    @SerializedName("url_b2b")
    private String urlB2B;

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    @SerializedName("tstv")
    private String tstv;

    public String getTstv() {
        return tstv;
    }

    @SerializedName("user_team_id")
    private String userTeamId;

    public String getUserTeamId() {
        return userTeamId;
    }

    public void setUserTeamId(String userTeamId) {
        this.userTeamId = userTeamId;
    }

    /**
     * tvod arrives as an int, while most other fields stay strings; the setters let callers
     * overwrite parsed values afterwards.
     */
    @SerializedName("tvod")
    private int tvod;

    public int getTvod() {
        return tvod;
    }

    public void setTvod(int tvod) {
        this.tvod = tvod;
    }

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @SerializedName("logo_position")
    private String logoPosition;

    public String getLogoPosition() {
        return logoPosition;
    }

    public void setLogoPosition(String logoPosition) {
        this.logoPosition = logoPosition;
    }

    @SerializedName("mytv_id")
    private String mytvId;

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

    /**
     * The three quality-level strings low, medium and high are kept as separate fields and
     * returned unchanged; no choice between them is made here.
     */
    @SerializedName("low")
    private String low;

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    @SerializedName("medium")
    private String medium;

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    @SerializedName("high")
    private String high;

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    @SerializedName("type")
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @SerializedName("category_id")
    private String categoryId;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @SerializedName("hd")
    private String hd;

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    @SerializedName("schedule")
    private Schedule schedule;

    public Schedule getSchedule() {
        return schedule;
    }

    /**
     * Nested schedule item carried with the entry: a time string and a title, both left unparsed.
     */
    public static class Schedule {

        @SerializedName("time")
        private String time;

        public String getTime() {
            return time;
        }

        @SerializedName("title")
        private String title;

        public String getTitle() {
            return title;
        }
    }

    private boolean isPlayable = false;

    /**
     * Recomputes the flag from the raw playable byte on every call. A value of 1 gives true, while
     * 0, 2 or an absent key (which leaves the byte at 0) give false.
     */
    public boolean isPlayable() {
        isPlayable = mPlayable == 1;
        return isPlayable;
    }

    /**
     * Raw playable flag; Gson reads the JSON number into this byte, and only isPlayable()
     * interprets it.
     */
    @SerializedName("playable")
    private byte mPlayable;


    /**
     * Builds a new adapter per call at URL.getUrlBase(), logging full traffic under the "Tvod
     * List" tag.
     */
    private static Service getService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String msg) {
                        Log.i("Tvod List", msg);
                    }
                })
                .build();

        return restAdapter.create(Service.class);
    }

    /**
     * Takes no filters from the caller: the request carries only what URL.addRequireParams puts
     * into the new map.
     */
    public static void getTvodList(final Listener listener) {
        Map<String, String> params = new HashMap<>();
        URL.addRequireParams(params);

        Service service = getService();
        Callback<ObjectResult<List<Tvod>>> callback = new Callback<ObjectResult<List<Tvod>>>() {
            @Override
            public void success(ObjectResult<List<Tvod>> object, Response response) {
                // A null body becomes an EventDataEmpty on the bus, so the listener is never
                // handed a null reply.
                if (object != null) listener.updateData(object.getData());
                else Bus.get().post(new EventDataEmpty());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Bus.get().post(new EventRequestError(Tvod.class, retrofitError));
            }
        };
        service.getTvodList(params, callback);
    }

    /*--------------------------------------------------------------------------------------------*/

    private interface Service {
        @FormUrlEncoded
        @POST("/channel/tvod")
        void getTvodList(@FieldMap Map<String, String> params, Callback<ObjectResult<List<Tvod>>> callback);
    }

    /**
     * Receives the list unwrapped from the ObjectResult reply.
     */
    public interface Listener {
        void updateData(List<Tvod> data);
    }
}
