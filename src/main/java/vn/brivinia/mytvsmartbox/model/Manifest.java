/*
 * Describes a package entry by name, version code and a hexadecimal hash string that getHash
 * converts to a number.
 */
package vn.brivinia.mytvsmartbox.model;

import com.google.gson.annotations.SerializedName;

public class Manifest {

    @SerializedName("name")
    private String mName;

    @SerializedName("version_code")
    private int mVersionCode;

    @SerializedName("hash")
    private String mHash;

    public String getName() {
        return mName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    /**
     * Parses the trimmed hash as base 16, so " 1a " gives 26. A null hash throws
     * NullPointerException, and non-hex text or values beyond the signed long range throw
     * NumberFormatException.
     */
    public long getHash() {
        return Long.parseLong(mHash.trim(), 16);
    }
}
