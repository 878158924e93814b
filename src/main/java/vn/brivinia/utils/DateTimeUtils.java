/*
 * Parses and formats dates with SimpleDateFormat, making a new formatter on every call, so no
 * formatter is ever shared between threads. Parsing and the convertDateToString formatting use
 * Locale.US; convertMilisecToString defaults to the device locale.
 */
package vn.brivinia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import vn.brivinia.mytvsmartbox.URL;

public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    /**
     * Parses a server_time value in URL.SERVER_DATETIME_FORMAT; null when it does not parse.
     */
    public static Date ConvertToDate(String serverTime) {
        return convertDateTimeStringToDate(URL.SERVER_DATETIME_FORMAT, serverTime);
    }

    /**
     * Strict parse of value in format; null when value is null or does not match.
     */
    public static Date convertDateTimeStringToDate(String format, String value) {
        if (value == null)
            return null;
        // Locale.US keeps digits and month names the same whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over. parse(String) still reads from the start and may leave trailing text unread.
        sdf.setLenient(false);
        try {
            return sdf.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String convertDateToString(String format, Date date) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    public static String convertMilisecToString(String format, long millis) {
        // Uses the device locale, so month and day names follow the user's language, unlike
        // convertDateToString.
        return convertMilisecToString(format, millis, Locale.getDefault());
    }

    public static String convertMilisecToString(String format, long millis, Locale locale) {
        return new SimpleDateFormat(format, locale).format(new Date(millis));
    }

    public static String getCurrentTimeStamp() {
        // The local time zone, with US digits.
        return convertDateToString("yyyy-MM-dd HH:mm:ss.SSS", new Date());
    }

    /**
     * Milliseconds from local midnight of the given time's day to the time itself.
     */
    public static int millisecSinceMidnight(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Real milliseconds elapsed since local midnight. For example, 01:30:00.250 gives
        // 5,400,250. On a day when the clocks change, this differs from the time shown on the
        // clock.
        return (int) (millis - cal.getTimeInMillis());
    }
}
