package vn.brivinia.mytvsmartbox.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.TvBox;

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
}
