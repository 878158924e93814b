/*
 * Tests the clip grid: how it pages as the selection nears the end, how OK turns the selected clip
 * into a /content/play request and a player intent, and what happens when the list comes back
 * empty.
 */
package vn.brivinia.mytvsmartbox.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.TvBox;
import vn.brivinia.mytvsmartbox.player.BasicPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class ClipTest {
    private TvBox box;

    @After
    public void close() {
        box.close();
    }

    private GridView grid() {
        return (GridView) box.activity().findViewById(R.id.grid_view_kid_clip_item);
    }

    @Test
    public void gridPagesAsTheSelectionNearsTheEndAndOkPlaysTheClip() {
        box = TvBox.start();
        // Two RIGHT presses from Live TV and ENTER open the clip section.
        box.press("RIGHT", "RIGHT", "ENTER");
        assertEquals(20, grid().getCount());
        assertEquals("Táo quân 2023: hậu trường",
                ((TextView) grid().getChildAt(0).findViewById(R.id.media_detail)).getText().toString());
        // After these moves the grid still holds only the first page; the next RIGHT asks for page
        // 2, whose five clips bring the count from 20 to 25.
        box.press("DOWN", "DOWN", "DOWN", "RIGHT", "RIGHT");
        assertEquals(20, grid().getCount());
        box.press("RIGHT");
        assertEquals(25, grid().getCount());
        // The most recent /content/list request must name page 2 and type_id 5.
        List<Map<String, String>> lists = TvBox.backend.requests("/content/list");
        assertEquals("2", lists.get(lists.size() - 1).get("page"));
        assertEquals("5", lists.get(lists.size() - 1).get("type_id"));

        // OK on the selected clip sends its content id 516, and the player is opened with the
        // media type, that clip's stream URL and its title.
        box.press("ENTER");
        box.waitFor(() -> box.activity() instanceof BasicPlayerActivity);
        Bundle extras = box.activity().getIntent().getExtras();
        assertEquals("516", TvBox.backend.requests("/content/play").get(0).get("content_id"));
        assertEquals(BasicPlayerActivity.TYPE_MEDIA, extras.getString(BasicPlayerActivity.ARG_CONTENT_TYPE));
        assertEquals("http://stream.example/clip/516/index.m3u8", extras.getString(BasicPlayerActivity.ARG_URL_LINK));
        assertEquals("Ca nhạc: Bolero trữ tình", extras.getString(BasicPlayerActivity.ARG_TITLE));
    }

    @Test
    public void emptyListShowsNoData() {
        box = TvBox.start();
        // The clip data is emptied before the section opens, so the list request comes back with
        // nothing.
        TvBox.backend.clear("clips");
        box.press("RIGHT", "RIGHT", "ENTER");
        assertEquals(0, grid().getCount());
        assertEquals(box.activity().getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        // OK on an empty grid must not send any /content/play request.
        box.press("ENTER");
        assertTrue(TvBox.backend.requests("/content/play").isEmpty());
    }
}
