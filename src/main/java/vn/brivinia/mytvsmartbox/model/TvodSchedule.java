/*
 * Holds one parsed TVOD schedule entry: its start as a Date parsed with the server date-time
 * pattern, its title, a status code and a playable flag. TvodDetail.Data.getSchedules creates the
 * entries and assigns their statuses, and getTvodUrl reads their start back as formatted strings.
 */
package vn.brivinia.mytvsmartbox.model;

import java.util.Date;

import vn.brivinia.utils.DateTimeUtils;

public class TvodSchedule {

    public static final String SERVER_DATETIME_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String SERVER_TIME_FORMAT = "HH:mm";
    public static final byte SCHEDULE_STATUS_FINISHED = 0;
    public static final byte SCHEDULE_STATUS_PLAYING = 1;
    public static final byte SCHEDULE_STATUS_PENDING = 2;
    public static final byte SCHEDULE_STATUS_UNKNOWN = -1;

    private Date mTime = null;
    private String title;
    /**
     * Stays SCHEDULE_STATUS_UNKNOWN (-1) until a status is assigned; 0, 1 and 2 mean finished,
     * playing and pending.
     */
    private byte mScheduleStatus = SCHEDULE_STATUS_UNKNOWN;
    private boolean isPlayable = false;

    public Date getDateTime() {
        return mTime;
    }

    public void setDateTime(String valueString) {
        mTime = DateTimeUtils.convertDateTimeStringToDate(SERVER_DATETIME_FORMAT, valueString);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns "" when no date has been set. Otherwise it formats the start with the given pattern,
     * so "HHmm" on a 13:15 start gives "1315".
     */
    public String getDateTimeString(String format) {
        if (mTime == null) {
            return "";
        } else {
            return DateTimeUtils.convertDateToString(format, mTime);
        }
    }

    public String getDateTimeString() {
        return getDateTimeString(SERVER_DATETIME_FORMAT);
    }

    public String getTimeString() {
        return DateTimeUtils.convertDateToString(SERVER_TIME_FORMAT, mTime);
    }

    public byte getScheduleStatus() {
        return mScheduleStatus;
    }

    public void setScheduleStatus(byte scheduleStatus) {
        mScheduleStatus = scheduleStatus;
    }

    public void setPlayable(boolean playable) {
        isPlayable = playable;
    }

    public boolean isPlayable() {
        return isPlayable;
    }
}
