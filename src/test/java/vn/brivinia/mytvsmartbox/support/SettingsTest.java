/*
 * Tests of the settings rows of the support list: auto-start on boot, the background wallpaper,
 * the launcher alias toggle, the stream type, the language switch, and the introduction and policy
 * pages. open() starts the app only on its first call. Later calls reuse the support list already
 * on screen, so one test can move between rows within one session. Saved choices are checked on
 * screen after leaving and reopening a row, and in the default SharedPreferences.
 */
package vn.brivinia.mytvsmartbox.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.brivinia.mytvsmartbox.MainApp;
import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.TvBox;
import vn.brivinia.mytvsmartbox.main.MainActivity;
import vn.brivinia.mytvsmartbox.player.BasicPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Positions of rows in support_list_view.
     */
    private static final int LANGUAGE = 1, SETTINGS = 4, STREAM = 5, INTRO = 6, POLICY = 7;
    private final Application app = RuntimeEnvironment.getApplication();
    private TvBox box;

    @After
    public void close() {
        // The box is always set, because each test begins with open().
        box.close();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) box.activity().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // The 500 ms idle lets the click's effects, such as saving a preference or changing
        // component state, finish before asserting.
        box.idle(500);
    }

    /** From the main menu (on CHANNEL) to the support list, then OK on one of its rows. */
    private void open(int row) {
        // The first call presses LEFT three times and ENTER to reach the support list. Later calls
        // assume that list is still showing.
        if (box == null) {
            box = TvBox.start();
            box.press("LEFT", "LEFT", "LEFT", "ENTER");
        }
        ListView list = view(R.id.support_list_view);
        // Clicks with the child view at the row, position row and id row. getChildAt counts only
        // laid-out children, so the row must be on screen.
        list.performItemClick(list.getChildAt(row), row, row);
        box.idle(1000);
    }

    private Intent boot() {
        // Sends BOOT_COMPLETED and drains the main looper so the receiver runs. It returns the
        // activity that was started, or null if none was.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void autoStartIsKeptAndBootStartsTheAppOnlyWhenSet() {
        open(SETTINGS);
        assertEquals("No", ((Button) view(R.id.checkboxAutoStart)).getText().toString());
        // Auto-start is off, so boot launches nothing.
        assertNull(boot());
        click(R.id.checkboxAutoStart);
        // Opening another row and coming back rebuilds the settings page, so the "Yes" that
        // follows shows the choice was saved.
        open(STREAM);
        open(SETTINGS);
        assertEquals("Yes", ((Button) view(R.id.checkboxAutoStart)).getText().toString());
        Intent started = boot();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        click(R.id.checkboxBackgroundApp);
        assertTrue(WallpaperManager.getInstance(app).hasResourceWallpaper(R.raw.wallpaper_mytv));
    }

    @Test
    public void launcherToggleSwitchesTheHomeAlias() {
        open(SETTINGS);
        // The home alias is addressed by its name and starts disabled.
        ComponentName alias = new ComponentName(app, "vn.brivinia.mytvsmartbox.MainAliasActivity");
        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));
        click(R.id.checkboxSetLauncher);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(MainApp.PREF_SET_LAUNCHER, false));
        click(R.id.checkboxSetLauncher);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));
        assertEquals("No", ((Button) view(R.id.checkboxSetLauncher)).getText().toString());
    }

    @Test
    public void streamTypeIsSavedAndThePlayerUsesIt() {
        open(STREAM);
        assertEquals(View.VISIBLE, view(R.id.hlsSelected).getVisibility());
        click(R.id.btnRtp);
        // Choosing RTP hides the HLS marker and stores "rtp" under PREF_CONFIG_QUALITY.
        assertEquals(View.INVISIBLE, view(R.id.hlsSelected).getVisibility());
        assertEquals("rtp", PreferenceManager.getDefaultSharedPreferences(app).getString(MainApp.PREF_CONFIG_QUALITY, null));
        open(INTRO);
        open(STREAM);
        assertEquals(View.VISIBLE, view(R.id.rtpSelected).getVisibility());
        box.press("BACK", "RIGHT", "RIGHT", "RIGHT", "ENTER", "ENTER", "ENTER");
        assertTrue(box.activity() instanceof BasicPlayerActivity);
        String path = shadowOf((VideoView) view(R.id.player_video)).getVideoPath();
        assertTrue(path, path.startsWith("rtp://"));
    }

    @Test
    public void languageSwitchRestartsInTheOtherLanguage() {
        open(LANGUAGE);
        click(R.id.btnLangVi);
        // The language switch restarts the activity, so the test idles long enough for the new
        // MainActivity to load.
        box.idle(2000);
        assertTrue(box.activity() instanceof MainActivity);
        assertTrue(box.texts().toString(), box.shows("Truyền hình"));
        // The second /simple-authen request, index 1, is the one made after the restart, and it
        // carries lang=vi.
        assertEquals("vi", TvBox.backend.requests("/simple-authen").get(1).get("lang"));
        box.press("LEFT", "LEFT", "LEFT", "ENTER");
        assertTrue(box.texts().toString(), box.shows("Ngôn ngữ"));
        open(LANGUAGE);
        click(R.id.btnLangEn);
        box.idle(2000);
        assertTrue(box.texts().toString(), box.shows("Live TV"));
    }

    @Test
    public void introductionAndPolicyLoadTheirPages() {
        open(INTRO);
        assertEquals("http://info.example/intro", shadowOf((WebView) view(R.id.webviewContent)).getLastLoadedUrl());
        open(POLICY);
        assertEquals("http://policy.example/rule", shadowOf((WebView) view(R.id.webviewContent)).getLastLoadedUrl());
    }
}
