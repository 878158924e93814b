/*
 * One homepage entry of a user reply as mapped by Gson; UserInfoResponse matches its code against
 * a service id and reads its status to tell whether that service is canceled.
 */
package vn.brivinia.mytvsmartbox.model;

import com.google.gson.annotations.SerializedName;

public class UserInfoMenuItem {

    @SerializedName("code")
    private String mItemId;

    @SerializedName("status")
    private int mStatus;

    @SerializedName("type_id")
    private int mTypeId;

    public String getItemId() {
        return mItemId;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getTypeId() {
        return mTypeId;
    }
}
