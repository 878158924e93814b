/*
 * Robolectric tests of the cover-flow widget at three levels: the running app driven by key
 * presses through TvBox, a ZoomButton built in code, and a bare CoverFlowOpenGL whose listener
 * calls are recorded with the thread they ran on. Only the first test sets the shared box field,
 * and close() shuts it down after every test.
 */
package vn.brivinia.mytvsmartbox.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.TvBox;

@RunWith(RobolectricTestRunner.class)
public class CoverFlowTest {
    private TvBox box;

    @After
    public void close() {
        // Only the first test starts the app, so box is still null after the other tests.
        if (box != null)
            box.close();
    }

    private String title() {
        // Reads the title view of whatever activity the box currently shows, so it follows the
        // screen after ENTER and BACK.
        return ((TextView) box.activity().findViewById(R.id.main_item_title_txt)).getText().toString();
    }

    /**
     * Depth-first search in child order. It returns the first CoverFlowOpenGL it meets, or null
     * when the tree has none.
     */
    private static CoverFlowOpenGL find(View v) {
        if (v instanceof CoverFlowOpenGL)
            return (CoverFlowOpenGL) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CoverFlowOpenGL c = find(((ViewGroup) v).getChildAt(i));
                if (c != null)
                    return c;
            }
        return null;
    }

    @Test
    public void mainMenuMovesStopsAtTheEndsOpensAndComesBack() {
        box = TvBox.start();
        CoverFlowOpenGL menu = find(box.activity().getWindow().getDecorView());
        // Four LEFT presses still leave the selection at 0, so the menu stops at its first item
        // instead of wrapping round.
        box.press("LEFT", "LEFT", "LEFT", "LEFT");
        assertEquals(0, menu.getSelection());
        assertEquals("Support", title());
        // Six RIGHT presses from 0 would reach index 6, but the selection stops at 5, so the menu
        // has six items and clamps at its right end too.
        box.press("RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT");
        assertEquals(5, menu.getSelection());
        assertEquals("Entertainment", title());
        // From 5, two LEFT presses reach 3, and ENTER opens that item.
        box.press("LEFT", "LEFT", "ENTER");
        CoverFlowOpenGL categories = find(box.activity().getWindow().getDecorView());
        assertNotSame(menu, categories);
        box.press("BACK");
        // assertEquals here means BACK brings back the same menu view, not a new one, still at
        // index 3, whose title is "Live TV".
        assertEquals(menu, find(box.activity().getWindow().getDecorView()));
        assertEquals("Live TV", title());
    }

    @Test
    public void zoomButtonMadeInCodeGrowsWhenSelectedWithFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZoomButton button = new ZoomButton(activity);
        activity.setContentView(button);
        // In touch mode, requestFocus succeeds only for views focusable in touch mode, so without
        // this line the assertion below would fail.
        button.setFocusableInTouchMode(true);
        assertTrue(button.requestFocus());
        button.setSelected(true);
        assertNotNull(button.getAnimation());
    }

    /** Records each callback with the thread it ran on. */
    private static class Recorder implements CoverFlowOpenGL.CoverFlowListener {
        /**
         * The calls list is guarded by add and take because getImage is called off the UI thread
         * while the test thread reads the list.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Set by the test to choose how many items getCount reports; it starts at 0.
         */
        int count;

        private synchronized void add(String call) {
            // A thread without a looper also counts as off the UI thread, since myLooper then
            // differs from the main looper.
            calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off-ui"));
        }

        public int getCount() {
            return count;
        }

        public Bitmap getImage(CoverFlowOpenGL view, int position) {
            add("image " + position);
            return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        }

        public void tileOnTop(CoverFlowOpenGL view, int position) {
            add("top " + position);
        }

        public void topTileClicked(CoverFlowOpenGL view, int position) {
            add("click " + position);
        }

        public void onEndAnimationIn(CoverFlowOpenGL view) {
            add("in");
        }

        public void onEndAnimationOut(CoverFlowOpenGL view) {
            add("out");
        }

        /**
         * Copies and clears the list, so each assertion sees only the calls made since the
         * previous take.
         */
        synchronized List<String> take() {
            List<String> out = new ArrayList<>(calls);
            calls.clear();
            return out;
        }
    }

    /**
     * Advances the paused main looper in 50 ms steps and sleeps 5 ms of real time between them, so
     * that background work can post back to it. For example, run(400) makes 8 steps.
     */
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    @Test
    public void selectionClampsCallbacksRunOnTheUiThreadAndEndsAlwaysCome() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoverFlowOpenGL view = new CoverFlowOpenGL(activity, false, 2, true, false, 6);
        activity.setContentView(view);
        Recorder r = new Recorder();
        view.setSelection(2);
        view.setCoverFlowListener(r);
        view.fireTileOnTop();
        view.startEndAnimationOut();
        run(400);
        // With count still 0, fireTileOnTop produces no "top" call, yet the "out" end callback
        // still arrives.
        assertEquals(Arrays.asList("out"), r.take());

        r.count = 3;
        view.updateDataSet(7);
        run(400);
        // Selection 2 survives because three items give indexes 0 to 2.
        assertEquals(2, view.getSelection());
        List<String> calls = r.take();
        assertTrue(calls.toString(), calls.contains("top 2"));
        // The "top" call runs on the UI thread, but images are requested from another thread.
        assertTrue(calls.toString(), calls.contains("image 0 off-ui"));

        // RIGHT at index 2 is already at the last item and records nothing. LEFT then moves to 1
        // ("top 1"), and ENTER acts on key up ("click 1"). The exact list also fixes their order
        // and shows they all ran on the UI thread.
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        view.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        view.startEndAnimationIn();
        run(400);
        assertEquals(Arrays.asList("top 1", "click 1", "in"), r.take());
        assertEquals(1, view.getSelection());
    }
}
