/*
 * Models a media content item parsed by Gson from upper-case CONTENT_* keys plus a few lower-case
 * ones such as url and error_id, and issues the two content requests. getClip posts
 * caller-supplied fields to content/list and returns a list of items wrapped in ObjectResult.
 * getUrlPlay posts an item's own content id to content/play and returns a single item, also
 * wrapped in ObjectResult. Both calls are asynchronous and pass whatever was parsed, null
 * included, straight to the listener. Failures go to the shared Bus as an EventRequestError tagged
 * with ContentMediaDetail.class.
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

public class ContentMediaDetail {

    /**
     * Callback for both requests; its type argument differs, being a list result for getClip and a
     * single item for getUrlPlay.
     */
    public interface IListener<T> {
        void updateData(T data);
    }

    /**
     * Both endpoints take form-encoded fields and reply with an ObjectResult wrapper; only the
     * type of the wrapped payload differs.
     */
    private interface IService {

        @FormUrlEncoded
        @POST("/content/list")
        void getClipList(@FieldMap Map<String, String> params,
                         Callback<ObjectResult<List<ContentMediaDetail>>> cb);

        @FormUrlEncoded
        @POST("/content/play")
        void getUrl(@FieldMap Map<String, String> params,
                    Callback<ObjectResult<ContentMediaDetail>> cb);
    }

    /**
     * This and the other byte fields keep Java's default 0 when their key is missing from the
     * JSON.
     */
    @SerializedName("CONTENT_HOT")
    private byte mContentHot;

    @SerializedName("error_id")
    private String mErrorId;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("thumbnail_url")
    private String mThumbnailUrl;

    @SerializedName("CONTENT_ACTOR")
    private String mContentActor;

    @SerializedName("CONTENT_COMPANY")
    private String mContentCompany;

    @SerializedName("CONTENT_COUNTRY")
    private String mContentCountry;

    @SerializedName("CONTENT_DESC")
    private String mContentDesc;

    @SerializedName("CONTENT_DIRECTOR")
    private String mContentDirector;

    @SerializedName("CONTENT_HOR_POSTER")
    private String mContentHorPosterUrl;

    @SerializedName("CONTENT_ID")
    private String mContentId;

    @SerializedName("CONTENT_KEYWORD")
    private String mContentKeyWord;

    @SerializedName("CONTENT_MOVIE")
    private byte mContentMovie;

    @SerializedName("CONTENT_NAME")
    private String mContentName;

    @SerializedName("CONTENT_PUBLISH_YEAR")
    private String mContentPublishYear;

    @SerializedName("CONTENT_QUALITY")
    private String mContentQuality;

    @SerializedName("CONTENT_SINGLE")
    private byte mContentSingle;

    @SerializedName("CONTENT_STATUS")
    private String mContentStatus;

    @SerializedName("CONTENT_SUB_DESC")
    private String mContentSubDesc;

    @SerializedName("CONTENT_VER_POSTER")
    private String mContentVerPosterUrl;

    @SerializedName("CREATEDATE")
    private String mCreateDate;

    @SerializedName("LOCKED_LEVEL")
    private String mLockedLevel;

    @SerializedName("MODIFYDATE")
    private String mModifyDate;

    @SerializedName("OLD_ID")
    private String mOldId;

    @SerializedName("REASON_DISABLE")
    private String mReasonDisable;

    @SerializedName("SERVICE_ID")
    private String mServiceId;

    @SerializedName("service_vmp_id")
    private String mServiceVMPId;

    @SerializedName("SYN_CDN")
    private String mSynCDN;

    /**
     * TYPE_ID is bound to an int, so Gson needs a numeric value or numeric string here. Other text
     * makes parsing of the whole response fail, which then surfaces through the failure callback
     * rather than the listener.
     */
    @SerializedName("TYPE_ID")
    private int mTypeId;

    @SerializedName("USER_ID")
    private String mUserId;

    @SerializedName("USER_NAME")
    private String mUserName;

    public String getErrorId() {
        return mErrorId;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getOldId() {
        return mOldId;
    }

    public String getLockedLevel() {
        return mLockedLevel;
    }

    public String getContentQuality() {
        return mContentQuality;
    }

    public String getSynCDN() {
        return mSynCDN;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getUserId() {
        return mUserId;
    }

    public byte getContentHot() {
        return mContentHot;
    }

    public byte getContentSingle() {
        return mContentSingle;
    }

    public int getTypeId() {
        return mTypeId;
    }

    public String getReasonDisable() {
        return mReasonDisable;
    }

    public String getContentStatus() {
        return mContentStatus;
    }

    public String getModifyDate() {
        return mModifyDate;
    }

    public String getContentCreateDate() {
        return mCreateDate;
    }

    public byte getContentMovie() {
        return mContentMovie;
    }

    public String getContentPublishYear() {
        return mContentPublishYear;
    }

    public String getContentCountry() {
        return mContentCountry;
    }

    public String getContentActor() {
        return mContentActor;
    }

    public String getContentCompany() {
        return mContentCompany;
    }

    public String getContentDirector() {
        return mContentDirector;
    }

    public String getContentHorPosterUrl() {
        return mContentHorPosterUrl;
    }

    public String getContentVerPosterUrl() {
        return mContentVerPosterUrl;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getContentName() {
        return mContentName;
    }

    public String getContentKeyWord() {
        return mContentKeyWord;
    }

    public String getContentSubDesc() {
        return mContentSubDesc;
    }

    public String getContentDesc() {
        return mContentDesc;
    }

    /**
     * The caller's own map is handed to URL.addRequireParams and then sent as the form body.
     * Whatever that call places in it therefore stays in the caller's map after this returns. The
     * request itself completes later.
     */
    public static void getClip(Map<String, String> params, IListener<ObjectResult<List<ContentMediaDetail>>> listener) {

        URL.addRequireParams(params);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String msg) {
                        Log.i("Media List", msg);
                    }
                })
                .build();

        // Each call builds its own adapter and service; getClip and getUrlPlay share no connection
        // state.
        IService service = restAdapter.create(IService.class);

        Callback<ObjectResult<List<ContentMediaDetail>>> callback = new Callback<ObjectResult<List<ContentMediaDetail>>>() {
            @Override
            public void success(ObjectResult<List<ContentMediaDetail>> result, Response response) {
                // Forwarded unchecked, so a null result or an ObjectResult describing an error
                // reaches the listener the same way as real data.
                listener.updateData(result);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // The listener is not called on failure, so callers must also watch the Bus to
                // learn that the request ended.
                Bus.get().post(new EventRequestError(ContentMediaDetail.class, retrofitError));
            }
        };

        service.getClipList(params, callback);
    }


    /**
     * Builds its fields from this item's CONTENT_ID, so an item parsed without that key sends a
     * null content_id. Quality and partition are fixed at 1 for every request.
     */
    public void getUrlPlay(IListener<ObjectResult<ContentMediaDetail>> listener) {

        Map<String, String> params = new HashMap<>();
        params.put("content_id", getContentId());
        params.put("quality", "1");
        params.put("partition", "1");
        URL.addRequireParams(params);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String msg) {
                        Log.i("Media List", msg);
                    }
                })
                .build();

        IService service = restAdapter.create(IService.class);

        Callback<ObjectResult<ContentMediaDetail>> callback = new Callback<ObjectResult<ContentMediaDetail>>() {
            @Override
            public void success(ObjectResult<ContentMediaDetail> result, Response response) {
                // As in getClip, the parsed result, null included, goes to the listener without
                // inspection.
                listener.updateData(result);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Bus.get().post(new EventRequestError(ContentMediaDetail.class, retrofitError));
            }
        };
        service.getUrl(params, callback);
    }

}
