package vn.brivinia.mytvsmartbox.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.TvBox;
import vn.brivinia.mytvsmartbox.event.EventChannelClear;
import vn.brivinia.mytvsmartbox.event.EventChannelListAvailable;
import vn.brivinia.mytvsmartbox.event.EventChannelQueried;
import vn.brivinia.mytvsmartbox.main.MainActivity;
import vn.brivinia.mytvsmartbox.model.ChannelDetail;
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.mytvsmartbox.player.BasicPlayerActivity;
import vn.brivinia.mytvsmartbox.widget.CoverFlowOpenGL;
import vn.brivinia.utils.Bus;

@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {
    private TvBox box;

    @After
    public void close() {
        box.close();
    }

    /** The channels of the grid on screen by number, "*" marking a lock icon. */
    private String grid() {
        GridView grid = (GridView) box.activity().findViewById(R.id.grid_channel_view);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            out.append(((TextView) tile.findViewById(R.id.channel_no)).getText())
                    .append(tile.findViewById(R.id.icLockChannel).getVisibility() == View.VISIBLE ? "* " : " ");
        }
        return out.toString().trim();
    }

    /** The number the channel popup shows, null when it is not up. */
    private String popup() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
            if (v.findViewById(R.id.txt_channel_num) != null)
                return ((TextView) v.findViewById(R.id.txt_channel_num)).getText().toString();
        return null;
    }

    /** Presses digit keys quickly, as a hand on the remote does. */
    private void digits(String number) {
        for (char c : number.toCharArray()) {
            int code = KeyEvent.KEYCODE_0 + c - '0';
            box.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            box.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            box.idle(300);
        }
    }

    private String playing() {
        box.waitFor(() -> box.activity() instanceof BasicPlayerActivity);
        return box.activity().getIntent().getStringExtra(BasicPlayerActivity.ARG_CHANNEL_ID);
    }

    private boolean locked() {
        return box.topDialog() != null && box.shows("You have not subscribed to this service.");
    }

    @Test
    public void categoriesOpenTheirGridWithLockIcons() {
        box = TvBox.start();
        box.press("ENTER", "LEFT", "ENTER");
        assertTrue(box.texts().toString(), box.shows("Live TV") && box.shows("HD"));
        assertEquals("3 9* 21* 22*", grid());
        box.press("BACK", "BACK", "LEFT", "ENTER", "RIGHT", "ENTER");
        assertEquals("30* 31* 32*", grid());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void categoryTilesShowTheImageOfTheirTitle() throws Exception {
        box = TvBox.start();
        box.press("ENTER");
        CoverFlowOpenGL flow = (CoverFlowOpenGL) ((FragmentActivity) box.activity()).getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_layout).getView();
        Field listener = CoverFlowOpenGL.class.getDeclaredField("listener");
        listener.setAccessible(true);
        CoverFlowOpenGL.CoverFlowListener tiles = (CoverFlowOpenGL.CoverFlowListener) listener.get(flow);
        assertTrue(tiles.getImage(flow, 2).sameAs(BitmapFactory.decodeResource(box.activity().getResources(), R.drawable.img_channel_category_foreign)));
        assertTrue(tiles.getImage(flow, 4).sameAs(BitmapFactory.decodeResource(box.activity().getResources(), R.drawable.img_channel_category_all)));
    }

    @Test
    public void okOnAFreeChannelPlaysTheStreamFromChannelPlay() {
        box = TvBox.start();
        box.press("ENTER", "ENTER", "ENTER");
        assertEquals("101", playing());
        assertEquals("101", TvBox.backend.requests("/channel/play").get(0).get("channel_id"));
        Intent intent = box.activity().getIntent();
        assertEquals(BasicPlayerActivity.TYPE_LIVETV, intent.getStringExtra(BasicPlayerActivity.ARG_CONTENT_TYPE));
        assertEquals("rtp://stream.example/live/VTV1", intent.getStringExtra(BasicPlayerActivity.ARG_URL_LINK));
        assertEquals("VTV1", intent.getStringExtra(BasicPlayerActivity.ARG_MF_CODE));
        assertEquals("120", intent.getStringExtra(BasicPlayerActivity.ARG_TSTV));
        assertEquals("VTV1", intent.getStringExtra(BasicPlayerActivity.ARG_TITLE));
        box.prepareVideo();
        assertEquals("http://stream.example/hls/VTV1/index.m3u8", shadowOf((VideoView) box.activity().findViewById(R.id.player_video)).getVideoPath()); // quality "hls" at first
    }

    @Test
    public void okOnALockedChannelShowsTheLockDialogAndPlaysNothing() {
        box = TvBox.start();
        box.press("ENTER", "ENTER", "DOWN", "ENTER");
        assertTrue(box.texts().toString(), locked());
        assertTrue(box.activity() instanceof MainActivity);
        assertTrue(TvBox.backend.requests("/channel/play").isEmpty());
    }

    @Test
    public void digitsTuneAfterThePopupsDelay() {
        box = TvBox.start();
        digits("11");
        assertEquals("11", popup());
        assertTrue(box.activity() instanceof MainActivity);
        assertEquals("111", playing());
        assertNull(popup());
        assertEquals("Hà Nội 1", box.activity().getIntent().getStringExtra(BasicPlayerActivity.ARG_TITLE));
    }

    @Test
    public void chUpAndPageDownInThePlayerStepChannels() {
        box = TvBox.start();
        box.press("ENTER", "ENTER", "ENTER");
        assertEquals("101", playing());
        Activity player = box.activity();
        box.prepareVideo();
        box.press("CHANNEL_UP");
        box.waitFor(() -> "102".equals(player.getIntent().getStringExtra(BasicPlayerActivity.ARG_CHANNEL_ID)));
        assertSame(player, box.activity());
        assertTrue(shadowOf((VideoView) player.findViewById(R.id.player_video)).getVideoPath().contains("VTV2"));

        box.prepareVideo();
        Bus.get().post(new EventChannelClear()); // as signing in does
        box.press("PAGE_DOWN");
        box.waitFor(() -> "101".equals(player.getIntent().getStringExtra(BasicPlayerActivity.ARG_CHANNEL_ID)));
        box.prepareVideo();
        box.press("PAGE_DOWN");
        box.waitFor(() -> locked());
        assertSame(player, box.activity());
    }

    @Test
    public void anUnmatchedDigitIsDroppedAndChDownStepsFromTheTypedChannel() {
        box = TvBox.start();
        box.press("ENTER", "ENTER", "ENTER");
        assertEquals("101", playing());
        Activity player = box.activity();
        box.prepareVideo();
        digits("5");
        box.idle(1600);
        digits("7");
        assertEquals("7", popup());
        box.press("CHANNEL_DOWN");
        box.waitFor(() -> "103".equals(player.getIntent().getStringExtra(BasicPlayerActivity.ARG_CHANNEL_ID)));
    }

    @Test
    public void signedInOnlyUnpaidPlugInsAreLockedInGridAndPlayer() {
        box = TvBox.startSignedIn("0912345678", "123456");
        assertTrue(UserInfo.getInstance().isLogin());
        box.press("ENTER", "ENTER");
        assertEquals("1 2 3 7 9 11 20 21 22", grid());
        box.press("DOWN", "ENTER");
        assertEquals("109", playing());
        box.prepareVideo();
        digits("31");
        box.idle(1600);
        assertTrue(box.texts().toString(), locked());
        assertEquals("109", box.activity().getIntent().getStringExtra(BasicPlayerActivity.ARG_CHANNEL_ID));
    }

    private final StringBuilder listed = new StringBuilder();

    @Subscribe
    public void onList(EventChannelListAvailable event) {
        listed.setLength(0);
        for (ChannelDetail c : event.getChannelList())
            listed.append(c.getSortOrder()).append(' ');
    }

    private String category(String cat) {
        listed.setLength(0);
        Bus.get().post(new EventChannelQueried(cat));
        box.waitFor(() -> listed.length() > 0);
        return listed.toString().trim();
    }

    @Test
    public void categoryFiltersLeavePlugInsToVtvCabAndDigitsReachThem() {
        box = TvBox.start();
        Bus.get().register(this);
        try {
            assertEquals("1 2 3 7 9 11 20 21 22", category(null));
            assertEquals("7 9 11", category("1"));
            assertEquals("1 2 3 20 21 22", category("2"));
            assertEquals("1 2 3 7 11", category("4"));
            assertEquals("30 31 32", category("5"));
            digits("30");
            assertNotNull(popup());
            box.idle(1600);
            assertTrue(box.texts().toString(), locked());
            assertEquals("1 2 3 7 9 11 20 21 22", category("-1"));
            assertFalse(box.activity() instanceof BasicPlayerActivity);
        } finally {
            Bus.get().unregister(this);
        }
    }
}
