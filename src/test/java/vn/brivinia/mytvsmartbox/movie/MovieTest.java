/*
 * Tests the movie menu: first-page loading and paging, the search intent, MyPlus series through
 * the episode and quality dialogs, service checks, package registration, and dialogs closed while
 * their requests are still pending. The helpers hide the waiting. player() waits for
 * BasicPlayerActivity and returns its intent extras. dialog() waits for a fragment with the given
 * tag and returns the top window. last() gives the parameters of the latest recorded request for a
 * path. signIn() logs in through the account page and then returns to the menu.
 */
package vn.brivinia.mytvsmartbox.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.TvBox;
import vn.brivinia.mytvsmartbox.main.MainActivity;
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.mytvsmartbox.player.BasicPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class MovieTest {
    private TvBox box;

    @After
    public void close() {
        box.close();
    }

    private String movieName() {
        return ((TextView) box.activity().findViewById(R.id.movie_name_txt)).getText().toString();
    }

    private Bundle player() {
        // Waiting for the player activity makes sure the extras come from the intent that started
        // it and not from the menu.
        box.waitFor(() -> box.activity() instanceof BasicPlayerActivity);
        return box.activity().getIntent().getExtras();
    }

    private View dialog(String tag) {
        box.waitFor(() -> ((FragmentActivity) box.activity()).getSupportFragmentManager().findFragmentByTag(tag) != null);
        // The extra 300 ms lets the dialog's views be laid out before the top window is read.
        box.idle(300);
        return box.topWindow();
    }

    /**
     * If no request was recorded for the path, get(-1) throws and the test fails at that point.
     */
    private static Map<String, String> last(String path) {
        List<Map<String, String>> r = TvBox.backend.requests(path);
        return r.get(r.size() - 1);
    }

    private void signIn(String mobile, String password) {
        // Three LEFT presses from Live TV and ENTER open the account page, where the login dialog
        // is opened.
        box.press("LEFT", "LEFT", "LEFT", "ENTER");
        box.topWindow().findViewById(R.id.btnLogin).performClick();
        // Idling lets the login form appear before its fields are filled in.
        box.idle(500);
        ((TextView) box.topWindow().findViewById(R.id.login_phone_number)).setText(mobile);
        ((TextView) box.topWindow().findViewById(R.id.login_password)).setText(password);
        box.topWindow().findViewById(R.id.btnContinue).performClick();
        // Blocks until UserInfo reports a login, so the key presses that follow act on a signed-in
        // state.
        box.waitFor(() -> UserInfo.getInstance().isLogin());
        // Three BACK presses leave the account screens, and two RIGHT presses move to the place
        // where the callers' ENTER presses continue.
        box.press("BACK", "BACK", "BACK", "RIGHT", "RIGHT");
    }

    @Test
    public void movieMenuShowsTheFirstPageAndOkPlaysTheTopMovie() {
        box = TvBox.start();
        box.press("RIGHT", "ENTER");
        // The first open must ask for page 1 of type 2.
        assertEquals("1", last("/movie/list").get("page"));
        assertEquals("2", last("/movie/list").get("type_id"));
        assertEquals("[2017] Tuổi mười bảy", movieName());
        box.press("RIGHT");
        assertEquals("[2017] Áo dài đỏ", movieName());
        WebView desc = (WebView) box.activity().findViewById(R.id.movie_desc_webview);
        // The description is checked through the last URL loaded into the WebView, which must
        // contain the selected movie's text.
        assertTrue(shadowOf(desc).getLastLoadedUrl().contains("Cô gái nhà may học lại nghề của mẹ."));
        box.press("ENTER");
        Bundle extras = player();
        assertEquals(BasicPlayerActivity.TYPE_MOVIE, extras.getString(BasicPlayerActivity.ARG_CONTENT_TYPE));
        assertEquals("http://stream.example/vod/206/1_3.m3u8", extras.getString(BasicPlayerActivity.ARG_URL_LINK));
        assertEquals("Áo dài đỏ", extras.getString(BasicPlayerActivity.ARG_TITLE));
        assertEquals("206", extras.getString(BasicPlayerActivity.ARG_MOVIE_ID));
        // A plain movie carries an empty type id, unlike the MyPlus path, where it is "22".
        assertEquals("", extras.getString(BasicPlayerActivity.ARG_TYPE_ID));
        assertEquals("http://img.example/img/vod/206/1/", extras.getString(BasicPlayerActivity.ARG_MOVIE_THUMB_URL));
    }

    @Test
    public void aServerErrorOnTheListShowsItsStatus() {
        box = TvBox.start();
        // Once the list request fails, the screen must show the HTTP status text.
        TvBox.backend.fail("/movie/list");
        box.press("RIGHT", "ENTER");
        assertTrue(box.texts().toString(), box.shows("HTTP 500"));
    }

    @Test
    public void nextPageLoadsOnlyWhenTheSelectionNearsTheEnd() {
        box = TvBox.start();
        box.press("RIGHT", "ENTER");
        // Ten RIGHT presses stay far enough from the end of the page that no second list request
        // is sent; the next press asks for page 2, and ten more presses stay within the loaded
        // items.
        for (int i = 4; i < 14; i++)
            box.press("RIGHT");
        assertEquals(1, TvBox.backend.requests("/movie/list").size());
        box.press("RIGHT");
        assertEquals("2", last("/movie/list").get("page"));
        for (int i = 15; i < 25; i++)
            box.press("RIGHT");
        assertEquals("[1993] Mùi lá chuối", movieName());
        assertEquals(2, TvBox.backend.requests("/movie/list").size());
    }

    @Test
    public void searchReplacesTheListAndPlaysAFoundMovie() {
        box = TvBox.start();
        box.press("RIGHT", "ENTER");
        // A search intent is delivered to MainActivity with the query, just as the system search
        // would deliver it.
        Intent search = new Intent(box.activity(), MainActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "Võ Minh Trí");
        box.activity().startActivity(search);
        // Idling gives the /movie/search answer time to replace the list.
        box.idle(1500);
        assertEquals("Võ Minh Trí", last("/movie/search").get("keyword"));
        assertEquals("[2018] Người qua nhiều thế kỷ", movieName());
        box.press("RIGHT", "RIGHT");
        assertEquals("[2016] Hậu trường", movieName());
        box.press("ENTER");
        assertEquals("Hậu trường", player().getString(BasicPlayerActivity.ARG_TITLE));
    }

    @Test
    public void myPlusSeriesGoesThroughEpisodeAndQualityToThePlayer() {
        box = TvBox.start();
        signIn("0987654321", "654321");
        // This path sends /movie/category with type_id 22 and then /movie/list with category_id 3.
        box.press("ENTER", "ENTER");
        assertEquals("22", last("/movie/category").get("type_id"));
        box.press("ENTER");
        assertEquals("3", last("/movie/list").get("category_id"));
        assertEquals("[2020] Chú dế phiêu lưu", movieName());
        box.press("ENTER");
        GridView episodes = (GridView) dialog("EpisodeMovieDialogFragment").findViewById(R.id.listEpisode);
        assertEquals(5, episodes.getCount());
        // Clicking the second of the five episodes opens the quality dialog.
        episodes.getChildAt(1).findViewById(R.id.btnEpisode).performClick();
        View quality = dialog("QualityDialogFragment");
        Spinner spinner = (Spinner) quality.findViewById(R.id.spinnerQuality);
        assertEquals(2, spinner.getCount());
        // Choosing the second of the two qualities must send quality 4 to /movie/check-service
        // before the player opens with the matching stream.
        spinner.setSelection(1);
        box.idle(200);
        quality.findViewById(R.id.btnOk).performClick();
        Bundle extras = player();
        assertEquals("4", last("/movie/check-service").get("quality"));
        assertEquals("http://stream.example/vod/307/2_4.m3u8", extras.getString(BasicPlayerActivity.ARG_URL_LINK));
        assertEquals("Chú dế phiêu lưu", extras.getString(BasicPlayerActivity.ARG_TITLE));
        assertEquals("22", extras.getString(BasicPlayerActivity.ARG_TYPE_ID));
    }

    @Test
    public void singleMovieOfferedOnlyInHdIsCheckedAndPlayedInHd() {
        box = TvBox.start();
        signIn("0987654321", "654321");
        // This key path reaches a single movie offered in only one quality, so the spinner has a
        // single entry.
        box.press("ENTER", "ENTER", "LEFT", "LEFT", "ENTER", "RIGHT", "ENTER");
        View quality = dialog("QualityDialogFragment");
        assertEquals(1, ((Spinner) quality.findViewById(R.id.spinnerQuality)).getCount());
        quality.findViewById(R.id.btnOk).performClick();
        Bundle extras = player();
        // The service check for this single movie carries partition 1.
        assertEquals("1", last("/movie/check-service").get("partition"));
        assertEquals("http://stream.example/vod/302/1_4.m3u8", extras.getString(BasicPlayerActivity.ARG_URL_LINK));
    }

    @Test
    public void cancelledPackageIsRefusedWithTheServersMessage() {
        box = TvBox.start();
        signIn("0935111222", "246810");
        // This account's package has been cancelled, so OK in the quality dialog must end in the
        // server's refusal text.
        box.press("ENTER", "ENTER", "ENTER", "RIGHT", "ENTER");
        dialog("QualityDialogFragment").findViewById(R.id.btnOk).performClick();
        box.idle(1500);
        assertTrue(box.texts().toString(), box.shows("Please register the FAFILM package to watch this movie."));
        assertTrue(box.activity() instanceof MainActivity);
        // The refusal leaves the menu activity in front, and no /movie/play request is sent.
        assertTrue(TvBox.backend.requests("/movie/play").isEmpty());
    }

    @Test
    public void myPlusMovieAsksToSignInThenToRegisterThePackage() {
        box = TvBox.start();
        // While signed out, opening a MyPlus movie must show the lock dialog.
        box.press("LEFT", "ENTER", "ENTER", "ENTER", "ENTER");
        assertNotNull(dialog("LockServiceDialogFragment"));
        // The BACK presses close the dialog and the screens, and RIGHT moves from MyPlus back to
        // Live TV, where signIn's key path starts.
        box.press("BACK", "BACK", "BACK", "BACK", "RIGHT");
        signIn("0912345678", "123456");
        box.press("ENTER", "ENTER", "ENTER", "ENTER");
        assertNotNull(dialog("PackageRegisterDialogFragment"));
        // This account is offered package registration before any service check is sent.
        assertTrue(TvBox.backend.requests("/movie/check-service").isEmpty());
        box.view(R.id.btnContinue).performClick();
        box.closeDialog("PackageRegisterDialogFragment"); // while the answer is on its way
        box.idle(1500);
        // The registration is still sent exactly once, and its late answer must not bring a dialog
        // back.
        assertEquals(1, TvBox.backend.requests("/package/register").size());
        assertNull(box.topDialog());
    }

    @Test
    public void episodePickerClosedBeforeItsEpisodesArriveLeavesTheMovie() {
        box = TvBox.start();
        signIn("0987654321", "654321");
        box.press("ENTER", "ENTER", "ENTER");
        // The key is dispatched directly, and only one looper task is run, so the picker opens
        // while its /movie/list-series answer is still pending.
        box.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).runOneTask(); // OK opens the picker, which asks for the episodes
        box.closeDialog("EpisodeMovieDialogFragment"); // before they arrive
        box.idle(1500);
        // Only one episode request is made, the late answer reopens nothing, and the movie shown
        // stays the same.
        assertEquals(1, TvBox.backend.requests("/movie/list-series").size());
        assertNull(box.topDialog());
        assertEquals("[2020] Chú dế phiêu lưu", movieName());
    }
}
