/*
 * Holds the response part of a user reply as mapped by Gson: account identifiers plus a homepage
 * list of menu items whose codes name the services the account has. Both service checks scan that
 * list in order and treat a null or empty list as having no services at all.
 */
package vn.brivinia.mytvsmartbox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class UserInfoResponse {

    @SerializedName("homepage")
    private List<UserInfoMenuItem> menuItemStatuses;

    @SerializedName("username")
    private String mUsername;

    @SerializedName("device_id")
    private String mDeviceId;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("area_code")
    private String areaCode;

    @SerializedName("member_id")
    private String memberId;

    @SerializedName("product_id")
    private String productId;

    @SerializedName("ott")
    private byte ott;

    public byte getOtt() {
        return ott;
    }

    @SerializedName("user_team_id")
    private String userTeamId;

    public String getAreaCode() {
        return areaCode;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getUserTeamId() {
        return userTeamId;
    }

    public void setUserTeamId(String userTeamId) {
        this.userTeamId = userTeamId;
    }

    public List<UserInfoMenuItem> getMenuItemStatuses() {
        return menuItemStatuses;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * True when any item's code equals idService, whatever its status, so a canceled item with
     * status 0 still counts as enabled here.
     */
    public boolean isServiceEnable(String idService) {
        boolean isFound = false;
        if (menuItemStatuses == null || menuItemStatuses.isEmpty())
            return false;
        for (UserInfoMenuItem statusItemInfo : menuItemStatuses) {
            if (statusItemInfo.getItemId().equals(idService)) {
                isFound = true;
                break;
            }
        }
        return isFound;
    }

    /**
     * Only the first item with a matching code decides: status 0 gives true and any other status
     * false, and an id missing from the list also gives false; e.g. items A with status 0 then A
     * with status 1 make isServiceCanceled("A") true.
     */
    public boolean isServiceCanceled(String idService) {
        boolean isCanceled = false;
        if (menuItemStatuses == null || menuItemStatuses.isEmpty())
            return false;
        for (UserInfoMenuItem statusItemInfo : menuItemStatuses) {
            if (statusItemInfo.getItemId().equals(idService)) {
                isCanceled = statusItemInfo.getStatus() == 0;
                break;
            }
        }

        return isCanceled;
    }
}
