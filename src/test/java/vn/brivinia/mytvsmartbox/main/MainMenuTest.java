/*
 * Robolectric tests that drive the main menu with key presses through TvBox and check both the
 * screen and the requests the backend recorded. Each test starts its own box, and the After hook
 * closes it. The open section is found by asking the support fragment manager which fragment fills
 * main_fragment_layout, so instanceof checks tell which screen is showing.
 */
package vn.brivinia.mytvsmartbox.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

import vn.brivinia.mytvsmartbox.MainApp;
import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.TvBox;
import vn.brivinia.mytvsmartbox.main.channel.ChannelMenuCategoryFragment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private TvBox box;

    @After
    public void close() {
        box.close();
    }

    /**
     * Reads the current text of a view in whatever activity is in front; the cast fails if the id
     * names a view that is not a TextView.
     */
    private String text(int id) {
        return ((TextView) box.activity().findViewById(id)).getText().toString();
    }

    @Test
    public void startSignsInAndShowsTheMenuWithTitleAndClock() {
        box = TvBox.start();
        // Starting the box alone must send exactly one /simple-authen request.
        assertEquals(1, TvBox.backend.requests("/simple-authen").size());
        assertEquals("Live TV", text(R.id.main_item_title_txt));
        String clock = text(R.id.date_time_txt);
        // The clock is accepted if it shows either the current minute or the one before, because
        // the minute can roll over between drawing and checking. For example, drawn at 09:59:59.9
        // and checked at 10:00:00.1, only the second form, "09:59", matches.
        long now = System.currentTimeMillis();
        assertTrue(clock, clock.contains(new SimpleDateFormat("HH:mm").format(new Date(now)))
                || clock.contains(new SimpleDateFormat("HH:mm").format(new Date(now - 60000))));
    }

    private Object section() {
        return ((FragmentActivity) box.activity()).getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout);
    }

    @Test
    public void keysMoveTheCoverFlowOpenASectionAndComeBack() {
        box = TvBox.start();
        // From Live TV, LEFT reaches MyPlus and two RIGHT presses from there reach Movies, so Live
        // TV sits between them.
        box.press("LEFT");
        assertEquals("MyPlus", text(R.id.main_item_title_txt));
        box.press("RIGHT", "RIGHT");
        assertEquals("Movies", text(R.id.main_item_title_txt));
        // LEFT returns to Live TV before ENTER opens it.
        box.press("LEFT", "ENTER");
        assertTrue(section() instanceof ChannelMenuCategoryFragment);
        assertTrue(text(R.id.main_title_txt).contains("Live TV"));
        box.press("BACK");
        assertTrue(section() instanceof MainMenuFragment);
        // Back on the menu, the section title is cleared to an empty string.
        assertEquals("", text(R.id.main_title_txt));

        Activity first = box.activity();
        // MENU pressed inside a section must bring up a new activity instance that again shows the
        // menu on Live TV.
        box.press("ENTER", "MENU");
        assertNotSame(first, box.activity());
        assertTrue(section() instanceof MainMenuFragment);
        assertEquals("Live TV", text(R.id.main_item_title_txt));
    }

    @Test
    public void searchButtonShowsAgainWhenEnabledAfterBeingHidden() {
        box = TvBox.start();
        BaseFragment menu = (BaseFragment) section();
        // Enabling, disabling, then enabling again checks that the button comes back after being
        // hidden, not just on its first showing.
        menu.setSearchEnable();
        menu.setSearchDisable();
        menu.setSearchEnable();
        assertEquals(View.VISIBLE, box.activity().findViewById(R.id.search_btn).getVisibility());
    }

    @Test
    public void stoppingBackgroundMusicLeavesALaterClipPlaying() {
        box = TvBox.start();
        // Every media source reports a 1000 ms duration, so preparing can finish under the shadow
        // player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        try {
            MainApp.playBackgroundMusic();
        } catch (RuntimeException e) { // the host can't close the raw file's descriptor; the music is already preparing
        }
        // The clip starts on the shared audio player before the music is stopped, so the stop must
        // tell the two apart.
        MainApp.playAudio("http://stream.example/clip/501/index.m3u8");
        MainApp.stopBackgroundMusic();
        // Stopping the music must not reset the clip's player to IDLE.
        assertNotEquals(ShadowMediaPlayer.State.IDLE, shadowOf(MainApp.getAudioPlayer()).getState());
    }
}
