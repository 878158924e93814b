package vn.brivinia.mytvsmartbox.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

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

    private String text(int id) {
        return ((TextView) box.activity().findViewById(id)).getText().toString();
    }

    @Test
    public void startSignsInAndShowsTheMenuWithTitleAndClock() {
        box = TvBox.start();
        assertEquals(1, TvBox.backend.requests("/simple-authen").size());
        assertEquals("Live TV", text(R.id.main_item_title_txt));
        String clock = text(R.id.date_time_txt);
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
        box.press("LEFT");
        assertEquals("MyPlus", text(R.id.main_item_title_txt));
        box.press("RIGHT", "RIGHT");
        assertEquals("Movies", text(R.id.main_item_title_txt));
        box.press("LEFT", "ENTER");
        assertTrue(section() instanceof ChannelMenuCategoryFragment);
        assertTrue(text(R.id.main_title_txt).contains("Live TV"));
        box.press("BACK");
        assertTrue(section() instanceof MainMenuFragment);
        assertEquals("", text(R.id.main_title_txt));

        Activity first = box.activity();
        box.press("ENTER", "MENU");
        assertNotSame(first, box.activity());
        assertTrue(section() instanceof MainMenuFragment);
        assertEquals("Live TV", text(R.id.main_item_title_txt));
    }
}
