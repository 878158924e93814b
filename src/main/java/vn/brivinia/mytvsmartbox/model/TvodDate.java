/*
 * Holds a day offset together with the date and weekday strings split from a single server string.
 */
package vn.brivinia.mytvsmartbox.model;

import android.text.TextUtils;

public class TvodDate {

    private byte mDateDiff = 0;

    private String mDate = "";

    private String mDayOfWeek = "";

    /**
     * Only zero or negative offsets are kept; a positive dateDiff is ignored and the offset stays
     * 0.
     */
    public TvodDate(byte dateDiff, String fullDateString) {
        if (dateDiff <= 0)
            mDateDiff = dateDiff;
        setFullDateString(fullDateString);
    }

    public byte getDateDiff() {
        return mDateDiff;
    }

    public String getDateString() {
        return mDate;
    }

    public String getDayOfWeekString() {
        return mDayOfWeek;
    }

    // Input format: "<day of week>;<date>"
    public void setFullDateString(String fullDateString) {
        // A null or empty string leaves both fields as they were. Otherwise part 0 becomes the
        // weekday and part 1 the date, and a string without a semicolon throws on array[1].
        if (!TextUtils.isEmpty(fullDateString)) {
            String[] array = fullDateString.split(";");
            mDate = array[1];
            mDayOfWeek = array[0];
        }
    }

    private int iCurrentSchedule = -1;

    private int mSelectedPos = -1;
}
