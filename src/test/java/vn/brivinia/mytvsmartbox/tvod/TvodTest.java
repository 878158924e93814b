/*
 * Tests of the catch-up TV screen and its model classes. They cover choosing a channel and a past
 * day, the schedule rows, and the player intent built for a past programme, with TvodDetail and
 * TvodSchedule also parsed straight from JSON. Expected dates are worked out from UserInfo's
 * current time, so titles and request fields match what the app computes for "today". The last
 * test calls TvodDetail.getTvodUrl directly to show which time range goes to /channel/tvod-play
 * and the duration that comes back.
 */
package vn.brivinia.mytvsmartbox.tvod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.TvBox;
import vn.brivinia.mytvsmartbox.model.ObjectResult;
import vn.brivinia.mytvsmartbox.model.TvodDetail;
import vn.brivinia.mytvsmartbox.model.TvodSchedule;
import vn.brivinia.mytvsmartbox.model.TvodUrl;
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.mytvsmartbox.player.BasicPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class TvodTest {
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private TvBox box;

    @After
    public void close() {
        if (box != null)
            box.close();
    }

    private String title() {
        return ((TextView) box.activity().findViewById(R.id.main_title_txt)).getText().toString();
    }

    private String dialogText() {
        return ((TextView) box.topDialog().findViewById(R.id.textContent)).getText().toString();
    }

    /**
     * Steps back whole calendar days from UserInfo's current time rather than the device clock, so
     * the date agrees with the app's.
     */
    private static long daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(UserInfo.getInstance().getCurrentTime());
        cal.add(Calendar.DATE, -days);
        return cal.getTimeInMillis();
    }

    private static String day(String format, long time) {
        // Formats in the default locale and time zone, the same ones the app's screens use.
        return new SimpleDateFormat(format).format(new Date(time));
    }

    private static TvodDetail detail(String date, String content) {
        // Content is spliced into the JSON as is. The "\\n" written by callers is a JSON \n escape
        // and parses to a newline.
        return new Gson().fromJson("{\"data\":{\"SCHEDULE_DATE\":\"" + date + "\",\"SCHEDULE_CONTENT\":\"" + content + "\"}}", TvodDetail.class);
    }

    private void openTvod() {
        box = TvBox.start();
        // LEFT twice and ENTER open catch-up TV, which starts on VTV1 for today.
        box.press("LEFT", "LEFT", "ENTER");
        assertEquals("Catch-up TV  >  VTV1 " + day("dd-MM-yyyy", daysAgo(0)), title());
    }

    @Test
    public void pastProgrammeOfChosenChannelAndDayStartsThePlayer() {
        openTvod();
        box.press("DOWN", "DOWN", "ENTER");
        box.press("UP");
        box.press("UP");
        box.press("UP");
        // The focused day entry holds in its tag how many days back it lies, and later dates are
        // derived from that number.
        int daysBack = (Integer) box.topWindow().findFocus().getTag();
        box.press("ENTER");
        long time = daysAgo(daysBack);
        assertTrue(daysBack > 0);
        assertEquals("Catch-up TV  >  VTV3 HD " + day("dd-MM-yyyy", time), title());
        // The third tvod-by-channel request, index 2, is the one made for the chosen channel and
        // day.
        Map<String, String> asked = TvBox.backend.requests("/channel/tvod-by-channel").get(2);
        assertEquals("103", asked.get("channel_id"));
        assertEquals(day("dd-MM-yyyy", time), asked.get("date"));

        box.press("DOWN");
        box.press("RIGHT");
        // Focus moves into the schedule list, and two DOWNs reach the 06:00 programme.
        box.press("DOWN", "DOWN");
        ListView schedule = box.activity().findViewById(R.id.tvod_by_channel_list_view);
        View row = schedule.getSelectedView();
        assertEquals("06:00", ((TextView) row.findViewById(R.id.tvod_schedule_time)).getText().toString());
        String programme = ((TextView) row.findViewById(R.id.tvod_schedule_title)).getText().toString();
        box.press("ENTER");

        assertTrue(box.activity() instanceof BasicPlayerActivity);
        Bundle extras = box.activity().getIntent().getExtras();
        String d = day("yyMMdd", time);
        assertEquals("type_tvod", extras.getString("BasicPlayerActivity:Content_Type"));
        assertEquals(programme, extras.getString("BasicPlayerActivity:Title"));
        assertEquals("103", extras.getString("BasicPlayerActivity:Channel_Id"));
        assertEquals(day("yyyy-MM-dd", time) + " 06:00", day("yyyy-MM-dd HH:mm", extras.getLong("BasicPlayerActivity:Tvod_Start_Time")));
        // 3 * 3600 * 1000 = 10,800,000 ms, the span from 06:00 to 09:00 that also appears in the
        // URL.
        assertEquals(3 * 3600 * 1000, extras.getInt("BasicPlayerActivity:Tvod_Duration_Time"));
        assertEquals("http://stream.example/tvod/VTV3HD/" + d + "0600-0900/index.m3u8", extras.getString("BasicPlayerActivity:Url"));
        Map<String, String> play = TvBox.backend.requests("/channel/tvod-play").get(0);
        // The request's d, st and et rebuild the "yyMMdd0600-0900" part of the stream URL.
        assertEquals(d + "0600-0900", play.get("d") + play.get("st") + "-" + play.get("et"));
        assertEquals(extras.getString("BasicPlayerActivity:Url"), shadowOf((VideoView) box.activity().findViewById(R.id.player_video)).getVideoPath());
    }

    @Test
    public void channelWithoutScheduleOrLockedShowsItsDialogAndLoadsNothing() {
        openTvod();
        // This channel has no schedule. Its dialog closes with BACK and leaves no dialog behind.
        box.press("DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "ENTER");
        assertEquals("No schedule available", dialogText());
        box.press("BACK");
        assertNull(box.topDialog());

        box.press("DOWN", "DOWN", "DOWN", "DOWN", "ENTER");
        assertTrue(dialogText().startsWith("You have not subscribed to this service."));
        ListView channels = box.activity().findViewById(R.id.tvod_current_list_view);
        // The locked channel is not checked: the first channel stays selected, no new schedule is
        // requested and nothing is played.
        assertEquals(0, channels.getCheckedItemPosition());
        assertEquals(1, TvBox.backend.requests("/channel/tvod-by-channel").size());
        assertTrue(TvBox.backend.requests("/channel/tvod-play").isEmpty());

        box.topDialog().findViewById(R.id.btnAccount).performClick();
        box.idle(1500);
        assertTrue(box.shows("You are not signed in."));
        box.press("BACK");
        // After returning from the account screen, the page still shows VTV1 for today.
        assertEquals("Catch-up TV  >  VTV1 " + day("dd-MM-yyyy", daysAgo(0)), title());
        assertTrue(box.shows("Today"));
    }

    @Test
    public void scheduleLinesGetTimeTitleAndPastNowOrFutureStatus() {
        // The empty line between entries adds no schedule, and the colon inside "Film: Rain" stays
        // in the title.
        String content = "06:00 Morning news\\n\\n08:30 Film: Rain - part 2\\n23:00 Late";
        // At 09:00, 06:00 is finished (0), 08:30 is playing (1) as the latest one started, and
        // 23:00 is still ahead (2).
        UserInfo.getInstance().setServerTime("2026-03-01 09:00:00");
        List<TvodSchedule> day = detail("2026-03-01", content).getData().getSchedules();
        List<String> seen = new ArrayList<>();
        for (TvodSchedule s : day)
            seen.add(s.getTimeString() + "|" + s.getTitle() + "|" + s.getScheduleStatus());
        assertEquals("[06:00|Morning news|0, 08:30|Film: Rain - part 2|1, 23:00|Late|2]", seen.toString());

        // At 01:00 the next day, 08:30 has finished and 23:00 is playing, as the last one started
        // before now.
        UserInfo.getInstance().setServerTime("2026-03-02 01:00:00");
        day = detail("2026-03-01", content).getData().getSchedules();
        assertEquals(TvodSchedule.SCHEDULE_STATUS_FINISHED, day.get(1).getScheduleStatus());
        assertEquals(TvodSchedule.SCHEDULE_STATUS_PLAYING, day.get(2).getScheduleStatus());
    }

    @Test
    public void playAsksOnlyForStartedProgrammesUpToNowOrTheEndOfTheirDay() {
        box = TvBox.start();
        long yesterday = daysAgo(1);
        String date = day("yyyy-MM-dd", yesterday);
        TvodDetail detail = detail(date, "10:00 Morning\\n22:00 Night");
        final List<ObjectResult<TvodUrl>> answers = new ArrayList<>();
        TvodDetail.Listener<ObjectResult<TvodUrl>> listener = new TvodDetail.Listener<ObjectResult<TvodUrl>>() {
            @Override
            public void updateData(ObjectResult<TvodUrl> data) {
                answers.add(data);
            }
        };
        long morning = detail.getData().getSchedules().get(0).getDateTime().getTime();

        // One minute before the programme starts, no request is sent and no answer is delivered.
        detail.getTvodUrl(0, new Date(morning - 60000), "101", "VTV1", listener);
        box.idle(1000);
        assertTrue(answers.isEmpty());
        assertTrue(TvBox.backend.requests("/channel/tvod-play").isEmpty());

        // At 11:00 the range asked ends at the given time: 1000-1100, with a duration of 3,600,000
        // ms.
        detail.getTvodUrl(0, new Date(morning + 3600000), "101", "VTV1", listener);
        box.waitFor(() -> answers.size() == 1);
        // A time a day later caps the last programme at the end of its day: 22:00 to 23:59 is 119
        // minutes, or 7,140,000 ms, with d set to yesterday.
        detail.getTvodUrl(1, new Date(morning + DAY), "101", "VTV1", listener);
        box.waitFor(() -> answers.size() == 2);
        List<Map<String, String>> asked = TvBox.backend.requests("/channel/tvod-play");
        assertEquals("1000-1100", asked.get(0).get("st") + "-" + asked.get(0).get("et"));
        assertEquals(3600000, answers.get(0).getData().getDuration());
        assertEquals("2200-2359", asked.get(1).get("st") + "-" + asked.get(1).get("et"));
        assertEquals(119 * 60000, answers.get(1).getData().getDuration());
        assertEquals(day("yyMMdd", yesterday), asked.get(1).get("d"));
    }
}
