/*
 * Tests BasicPlayerActivity: pausing and resuming a time-shift channel, seek mode with thumbnails,
 * the related bar on clips, movies and live TV, the watchdog for streams that are not prepared,
 * and the auto-close countdown. open() starts a box, presses the given keys, waits for the player
 * and prepares its video through box.prepareVideo, keeping the MediaPlayer in media. play() must
 * be called again whenever the player switches to another stream. path() reads the URL the
 * VideoView was last given.
 */
package vn.brivinia.mytvsmartbox.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.TvBox;
import vn.brivinia.mytvsmartbox.main.MainActivity;
import vn.brivinia.mytvsmartbox.model.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The twelve-digit format matches the p0 parameter, and because it has a fixed width,
     * comparing two such strings follows their time order.
     */
    private static final SimpleDateFormat P0 = new SimpleDateFormat("yyMMddHHmmss");
    private TvBox box;
    private MediaPlayer media;

    @After
    public void tearDown() {
        // box stays null if TvBox.start throws before the assignment, so it is closed only when it
        // was set.
        if (box != null)
            box.close();
    }

    /** Opens a player from the main menu with the keys given, and plays its video as the device would. */
    private void open(String... keys) throws Exception {
        box = TvBox.start();
        box.press(keys);
        box.waitFor(() -> box.activity() instanceof BasicPlayerActivity);
        play();
    }

    private BasicPlayerActivity player() {
        return (BasicPlayerActivity) box.activity();
    }

    private void play() {
        media = box.prepareVideo();
    }

    private String path() {
        return shadowOf(player().<android.widget.VideoView>findViewById(R.id.player_video)).getVideoPath();
    }

    private Map<String, String> last(String endpoint) {
        List<Map<String, String>> sent = TvBox.backend.requests(endpoint);
        return sent.get(sent.size() - 1);
    }

    /**
     * Scans every visible text for the countdown sentence and returns its number; it returns -1
     * when no countdown is shown.
     */
    private int secondsLeft() {
        for (String text : box.texts()) {
            Matcher m = Pattern.compile("close in (\\d+) seconds").matcher(text);
            if (m.find())
                return Integer.parseInt(m.group(1));
        }
        return -1;
    }

    @Test
    public void pauseOnTimeShiftChannelResumesFromPauseTimeAndMenuReturnsToMainMenu() throws Exception {
        open("ENTER", "ENTER", "ENTER");
        // before is the app's clock just before the pause; the resume's p0 must fall between
        // before and before + 1.6 s once formatted. For example, if before is 10:00:00.5, p0 must
        // read 100000, 100001 or 100002 in its last six digits.
        long before = UserInfo.getInstance().getCurrentTime();
        box.press("MEDIA_PLAY_PAUSE");
        assertFalse(media.isPlaying());
        assertTrue(box.shows("VTV1"));
        // Pausing alone asks for nothing; only resuming requests the time-shift stream, with a
        // 7200-second duration.
        assertTrue(TvBox.backend.requests("/channel/tstv").isEmpty());
        // Five seconds pass while paused, so the p0 check shows that playback resumes from the
        // pause time and not from the time of resuming.
        box.idle(5000);
        box.press("MEDIA_PLAY_PAUSE");
        Map<String, String> asked = last("/channel/tstv");
        assertEquals("101", asked.get("channel_id"));
        assertEquals("7200", asked.get("duration"));
        String p0 = asked.get("p0");
        assertTrue(p0, p0.compareTo(P0.format(new Date(before))) >= 0 && p0.compareTo(P0.format(new Date(before + 1600))) <= 0);
        assertEquals("http://stream.example/tstv/VTV1/" + p0 + "/index.m3u8?duration=7200", path());

        box.press("MENU");
        box.waitFor(() -> box.activity() instanceof MainActivity);
        box.waitFor(() -> box.shows("Live TV"));
    }

    @Test
    public void movieSeekModeShowsThumbsCommitsOnOkAndRelatedBarPlaysAnotherMovie() throws Exception {
        open("RIGHT", "ENTER", "ENTER");
        assertEquals("205", player().getIntent().getStringExtra(BasicPlayerActivity.ARG_MOVIE_ID));
        // DPAD_UP shows the control bar, and DPAD_CENTER then enters seek mode, which shows the
        // speed hint.
        box.press("DPAD_UP", "DPAD_CENTER");
        assertTrue(box.texts().toString(), box.shows("LEFT/RIGHT: change speed"));
        box.press("MEDIA_FAST_FORWARD", "MEDIA_REWIND");
        String elapsed = ((TextView) player().findViewById(R.id.vp_text_elapsed_time)).getText().toString();
        assertTrue(box.shows("2:00:00"));
        // The seek target is read as the seconds part of the elapsed time, which must still be
        // under a minute and at least 4.
        int target = Integer.parseInt(elapsed.substring(elapsed.lastIndexOf(':') + 1));
        assertTrue(elapsed, elapsed.startsWith("00:00:") && target >= 4);
        // Waits until the thumbnail for that second has been requested, proving that seek mode
        // loads thumbnails.
        box.waitFor(() -> !TvBox.backend.requests("/img/vod/205/1/" + target).isEmpty());
        box.press("DPAD_CENTER");
        // After OK the position must lie between the target and 1.7 s beyond it; for a target of
        // 8, that is 8000 to 9699 ms.
        assertTrue(media.getCurrentPosition() >= target * 1000 && media.getCurrentPosition() < target * 1000 + 1700);
        assertFalse(box.shows("LEFT/RIGHT"));

        box.press("DPAD_UP");
        player().findViewById(R.id.vp_btn_menu).performClick();
        // Idling gives the /movie/related answer time to fill the bar.
        box.idle(1600);
        assertEquals("205", last("/movie/related").get("movie_id"));
        assertTrue(box.shows("Ông Sáu hẻm nhỏ"));
        box.press("RIGHT", "DPAD_CENTER");
        // The confirmation dialog's OK switches playback to movie 209.
        box.topWindow().findViewById(R.id.btnOk).performClick();
        box.waitFor(() -> path().contains("/vod/209/"));
        assertEquals("209", player().getMovieId());
    }

    @Test
    public void timeShiftSeekGoesBackAndBackLeavesSeekHidesBarAndCloses() throws Exception {
        open("ENTER", "ENTER", "ENTER");
        String live = path();
        // Three rewinds enter seek mode, and BACK abandons it, leaving the live path unchanged and
        // showing the seek hint.
        box.press("MEDIA_REWIND", "MEDIA_REWIND", "MEDIA_REWIND");
        box.press("BACK");
        assertEquals(live, path());
        assertTrue(box.shows("Press OK to seek"));
        box.press("MEDIA_REWIND", "MEDIA_REWIND");
        // Waits until some time-shift request's p0 has had its thumbnail requested, so a seek
        // point is known before OK.
        box.waitFor(() -> TvBox.backend.requests("/channel/tstv").stream()
                .anyMatch(r -> !TvBox.backend.requests("/img/tstv/101/" + r.get("p0")).isEmpty()));
        long now = UserInfo.getInstance().getCurrentTime();
        box.press("DPAD_CENTER");
        // If the path does not match the pattern, replaceFirst leaves it whole and the
        // twelve-digit check fails. Otherwise p0 must be more than 6 s before now, proving that
        // the seek went back.
        String p0 = path().replaceFirst("^http://stream\\.example/tstv/VTV1/(\\d{12})/index\\.m3u8\\?duration=7200$", "$1");
        assertTrue(path(), p0.matches("\\d{12}") && p0.compareTo(P0.format(new Date(now - 6000))) < 0);

        box.press("DPAD_UP");
        assertTrue(box.shows("VTV1"));
        // The first BACK only hides the bar; the second finishes the player.
        box.press("BACK");
        assertFalse(box.shows("VTV1"));
        BasicPlayerActivity player = player();
        assertFalse(player.isFinishing());
        box.press("BACK");
        assertTrue(player.isFinishing());
    }

    @Test
    public void relatedBarListsItemsAndOkPlaysThePickedOne() throws Exception {
        open("RIGHT", "RIGHT", "ENTER", "ENTER");
        assertEquals("http://stream.example/clip/501/index.m3u8", path());
        box.press("DPAD_CENTER");
        // The related bar for a clip asks /content/list for 30 items.
        assertEquals("30", last("/content/list").get("num"));
        assertTrue(box.shows("Du lịch Hạ Long mùa thu"));
        box.press("LEFT");
        assertTrue(box.shows("Ẩm thực Hà Nội: phở bò"));
        box.press("DPAD_CENTER");
        box.waitFor(() -> path().equals("http://stream.example/clip/503/index.m3u8"));
        // The new stream has to be prepared before the bar reports the item now playing.
        play();
        box.press("DPAD_UP");
        assertTrue(box.shows("Ẩm thực Hà Nội: phở bò"));

        BasicPlayerActivity player = player();
        box.press("MEDIA_STOP");
        assertTrue(player.isFinishing());
    }

    @Test
    public void theUnpreparedStreamsWatchdogWaitsWhilePausedAndRunsAgainOnResume() {
        box = TvBox.start();
        box.press("RIGHT", "RIGHT", "ENTER", "ENTER");
        box.waitFor(() -> box.activity() instanceof BasicPlayerActivity);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(player()); // the Home key
        box.idle(3000);
        // While the activity is paused, 3 s pass without the error; after resume, the same wait
        // shows it, so the watchdog runs only while the activity is in front.
        assertFalse(box.shows("This content cannot be played"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(player());
        box.idle(3000);
        assertTrue(box.shows("This content cannot be played"));
    }

    @Test
    public void clipSeekThumbLoadsFromAPercentEncodedUrl() throws Exception {
        open("RIGHT", "RIGHT", "ENTER", "ENTER");
        player().setClipThumbUrl("http://img.example/img/clip/T%C3%A1o%20qu%C3%A2n/"); // the stand-in's thumbnail URLs carry no %
        box.press("MEDIA_FAST_FORWARD");
        String elapsed = ((TextView) player().findViewById(R.id.vp_text_elapsed_time)).getText().toString();
        int target = Integer.parseInt(elapsed.substring(elapsed.lastIndexOf(':') + 1));
        // The thumbnail request must be recorded under the decoded folder name, with the seek
        // target as its last segment.
        box.waitFor(() -> !TvBox.backend.requests("/img/clip/Táo quân/" + target).isEmpty());
    }

    @Test
    public void relatedBarOnLiveTvPlaysAnotherChannel() throws Exception {
        open("ENTER", "ENTER", "ENTER");
        box.press("DPAD_CENTER");
        // The bar lists channels by number and name; LEFT and OK switch to the neighbouring
        // channel 103.
        assertTrue(box.shows("7. HTV7"));
        box.press("LEFT", "DPAD_CENTER");
        box.waitFor(() -> path().contains("VTV3HD"));
        assertEquals("103", player().getChannelId());
        assertEquals("VTV3 HD", player().getVideoTitle());
    }

    @Test
    public void autoCloseDialogCountsDownTheLastTenMinutesAndAKeyKeepsPlaying() throws Exception {
        open("RIGHT", "RIGHT", "ENTER", "ENTER");
        // The private countdown field is set through reflection so that a test does not have to
        // wait for the whole timer.
        Field countdown = BasicPlayerActivity.class.getDeclaredField("currentCountdown");
        countdown.setAccessible(true);
        countdown.setLong(player(), 700);
        box.press("DPAD_UP");
        // Any key press while 700 is left must reset the countdown to a value above 14000.
        assertTrue(countdown.getLong(player()) > 14000);

        countdown.setLong(player(), 601);
        // With 601 left the dialog appears and shows at least 599 seconds; after 300 s of looper
        // time it must show 300, give or take one.
        box.waitFor(() -> secondsLeft() >= 599);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertTrue(box.texts().toString(), Math.abs(secondsLeft() - 300) <= 1);
        // A key closes the dialog and keeps the player running.
        box.press("DPAD_CENTER");
        assertNull(box.topDialog());
        assertFalse(player().isFinishing());

        countdown.setLong(player(), 601);
        box.waitFor(() -> secondsLeft() > 0);
        BasicPlayerActivity player = player();
        // Letting the whole 601 s pass finishes the player and returns to MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
        assertTrue(player.isFinishing());
        box.waitFor(() -> box.activity() instanceof MainActivity);
    }
}
