/*
 * Robolectric tests of helper classes: strict date parsing and formatting, the Vietnamese mobile
 * number check, a file's CRC, trimming trailing whitespace from styled text, and the message of
 * the error dialog shown for a failed Retrofit request.
 */
package vn.brivinia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import vn.brivinia.mytvsmartbox.event.EventRequestError;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void datesParseStrictlyAndFormat() {
        Calendar c = Calendar.getInstance();
        // Hour 14 is expected from a Calendar in the default zone, so the string is read as local
        // time.
        c.setTime(DateTimeUtils.ConvertToDate("2017-05-03 14:05:09"));
        assertEquals(2017, c.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, c.get(Calendar.MONTH));
        assertEquals(14, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(9, c.get(Calendar.SECOND));
        // February 30 must give null. A lenient parse would roll it to March 2 instead.
        assertNull(DateTimeUtils.convertDateTimeStringToDate("yyyy-MM-dd", "2017-02-30"));
        assertNull(DateTimeUtils.convertDateTimeStringToDate("yyyy-MM-dd", "today"));
        // Null or unparseable input gives null rather than an exception.
        assertNull(DateTimeUtils.ConvertToDate(null));

        c.set(2017, Calendar.MAY, 3, 1, 2, 3);
        c.set(Calendar.MILLISECOND, 4);
        // 01:02:03.004 gives 1·3600000 + 2·60000 + 3·1000 + 4 = 3723004 ms since midnight.
        assertEquals(3723004, DateTimeUtils.millisecSinceMidnight(c.getTimeInMillis()));
        // With "EE", 3 May 2017, a Wednesday, prints as "Wed" in the English locale.
        assertEquals("01:02, Wed", DateTimeUtils.convertMilisecToString("HH:mm, EE", c.getTimeInMillis(), Locale.ENGLISH));
        assertEquals("2017-05-03", DateTimeUtils.convertDateToString("yyyy-MM-dd", c.getTime()));
    }

    @Test
    public void phoneCheckTakesVietnameseMobilesOnly() {
        assertTrue(RegexMobile.isValid("0912345678"));
        assertTrue(RegexMobile.isValid("0359999999"));
        assertTrue(RegexMobile.isValid("84912345678"));
        // These are rejected: a 02 prefix, nine digits, eleven digits, a letter, the empty string
        // and null, with no exception thrown.
        for (String bad : new String[]{"0212345678", "091234567", "09123456789", "09a2345678", "", null})
            assertFalse(bad, RegexMobile.isValid(bad));
    }

    @Test
    public void crcOfAFileOrMinusOne() throws IOException {
        File file = File.createTempFile("crc", ".bin");
        Files.write(file.toPath(), "123456789".getBytes(StandardCharsets.US_ASCII));
        // CBF43926 is the well-known CRC-32 check value of the ASCII text "123456789".
        assertEquals(0xCBF43926L, Utility.getFileCrc(file));
        file.delete();
        // Once the file is deleted, -1 is returned instead of an exception.
        assertEquals(-1, Utility.getFileCrc(file));
    }

    @Test
    public void trimmingDropsTrailingWhitespaceAndKeepsSpans() {
        // Html.fromHtml leaves newlines after the paragraph and the br, and trimming must remove
        // them without losing the bold span.
        CharSequence text = Utility.trimTrailingWhitespace(Html.fromHtml("<p><b>Hi</b> there</p><br>"));
        assertEquals("Hi there", text.toString());
        assertEquals(1, ((Spanned) text).getSpans(0, text.length(), StyleSpan.class).length);
        assertEquals("", Utility.trimTrailingWhitespace(" \n ").toString());
    }

    /**
     * Builds a fresh activity and returns the message of the last AlertDialog Robolectric saw,
     * which should be the one makeErrorBox just showed.
     */
    private static String errorBox(RetrofitError error) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageBoxUtils.makeErrorBox(activity, new EventRequestError(Object.class, error));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void errorBoxTellsWhatFailed() {
        String url = "http://epg.example/channel/list";
        assertEquals("No network connection. Please check your network.",
                errorBox(RetrofitError.networkError(url, new IOException("refused"))));
        Response response = new Response(url, 503, "Service Unavailable", Collections.<Header>emptyList(), null);
        // For an HTTP error, the message is built from the status code and reason: 503 with
        // "Service Unavailable" gives "HTTP 503 Service Unavailable".
        assertEquals("HTTP 503 Service Unavailable", errorBox(RetrofitError.httpError(url, response, null, null)));
        assertEquals("Invalid data from the server",
                errorBox(RetrofitError.conversionError(url, response, null, null, new ConversionException("bad"))));
    }
}
