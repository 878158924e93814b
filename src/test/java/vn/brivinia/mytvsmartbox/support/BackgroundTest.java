/*
 * Robolectric tests of two background jobs the app keeps while its main screen is up. The first is
 * a repeating alarm that starts AuthenticationControl to sign in again. The second is
 * ServiceAppUpdateCheck, which fetches a manifest, downloads an archive and opens the installer.
 * Each test starts the app through TvBox, picks up the pending intents recorded by the shadow
 * AlarmManager and the shadow Application, and runs those services by hand against TvBox.backend,
 * whose per-path request log the assertions count. The box field is shared with the @After hook,
 * so a test that closes the box itself must set it to null.
 */
package vn.brivinia.mytvsmartbox.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.TvBox;
import vn.brivinia.mytvsmartbox.URL;
import vn.brivinia.mytvsmartbox.control.AuthenticationControl;
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.mytvsmartbox.service.ServiceAppUpdateCheck;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private static final String PKG = "vn.brivinia.mytvsmartbox";
    private TvBox box;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        // A test that already closed the box leaves it null here, so it is not closed twice.
        if (box != null)
            box.close();
    }

    /**
     * Matches alarms by the class name of the component in their saved intent. Null means no
     * reauth alarm is scheduled, which is how the tests see a cancellation.
     */
    private ShadowAlarmManager.ScheduledAlarm reauthAlarm() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
            if (AuthenticationControl.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                return a;
        return null;
    }

    /**
     * Puts the given credentials into the UserInfo singleton as a logged-in user. It then replays
     * the alarm's own saved intent into a newly built AuthenticationControl, so the service gets
     * what the alarm would deliver. It throws if no alarm is scheduled.
     */
    private void runReauth(String mobile, String password) {
        UserInfo user = UserInfo.getInstance();
        user.setPhoneNumber(mobile);
        user.setPassword(password);
        user.setLogin(true);
        Intent alarm = shadowOf(reauthAlarm().operation).getSavedIntent();
        Robolectric.buildService(AuthenticationControl.class, alarm).create().startCommand(0, 1);
        // Waits for one more /authen request than the log holds at this point. The 500 ms idle
        // then lets the answer reach the UI before the caller asserts.
        int sent = TvBox.backend.requests("/authen").size() + 1;
        box.waitFor(() -> TvBox.backend.requests("/authen").size() == sent);
        box.idle(500);
    }

    @Test
    public void reauthEveryFiveMinutesWhileResumedSetsNetworkTypeAndLocksOut() {
        box = TvBox.start();
        ShadowAlarmManager.ScheduledAlarm alarm = reauthAlarm();
        // 5 * 60 * 1000 = 300000 ms, the repeat interval of the alarm.
        assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
        // Forcing the value to 1 first shows that the 2 asserted next was set by the reauth
        // answer, not left over.
        URL.networkType = 1;
        runReauth("0987654321", "654321");
        assertEquals(2, URL.networkType);
        assertNull(box.topDialog());

        // For this second account the reauth ends in a lock: a dialog is shown, the alarm is
        // removed and the user is logged out.
        runReauth("0909000111", "111111");
        assertNotNull(box.topDialog());
        assertTrue(box.texts().toString(), box.shows("This account is locked"));
        assertNull(reauthAlarm());
        assertFalse(UserInfo.getInstance().isLogin());
    }

    @Test
    public void alarmIsCancelledOnPause() {
        box = TvBox.start();
        assertNotNull(reauthAlarm());
        // Closing the box must alone remove the alarm. The field is nulled so that @After skips
        // it.
        box.close();
        box = null;
        assertNull(reauthAlarm());
    }

    /** Runs the update check to its end; true when it opened the installer. */
    private boolean runUpdate(Intent intent) throws InterruptedException {
        // Lists the service as running in the shadow ActivityManager, so any running-services
        // lookup made by the update check finds it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = intent.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        ServiceAppUpdateCheck service = Robolectric.buildService(ServiceAppUpdateCheck.class, intent).create().get();
        // Polls for up to 10 s of wall-clock time until the service stops itself. Each turn
        // advances the main looper by 50 ms of simulated time and sleeps 5 ms so background
        // threads can post their results.
        for (long end = System.currentTimeMillis() + 10000; !shadowOf(service).isStoppedBySelf(); ) {
            assertTrue("update check never ended", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // Only the next started activity counts, and only an ACTION_VIEW with the APK MIME type is
        // taken as the installer.
        Intent installer = shadowOf(app).getNextStartedActivity();
        return installer != null && Intent.ACTION_VIEW.equals(installer.getAction())
                && "application/vnd.android.package-archive".equals(installer.getType());
    }

    /**
     * Makes the shadow PackageManager report this signature for the archive path, so the update
     * check can compare signatures without a real archive.
     */
    private void signArchive(File apk, String signature) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = PKG;
        archive.signatures = new Signature[]{new Signature(signature)};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
    }

    @Test
    public void updateOpensTheInstallerOnlyForANewerIntactApkSignedLikeTheApp() throws InterruptedException {
        box = TvBox.start();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceAppUpdateCheck.class.getName(), started.getComponent().getClassName());
        // The installed app is signed a1a1 and the archive claims b2b2. The mismatch must block
        // the installer after exactly one download.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PKG).signatures = new Signature[]{new Signature("a1a1")};
        File apk = new File(app.getExternalCacheDir(), "app-update.apk");
        signArchive(apk, "b2b2");
        assertFalse(runUpdate(started));
        assertEquals(1, TvBox.backend.requests("/apk/app-update.apk").size());

        // With matching signatures the installer opens and the update toast shows.
        signArchive(apk, "a1a1");
        assertTrue(runUpdate(started));
        assertEquals(app.getString(R.string.toast_update), ShadowToast.getTextOfLatestToast());

        // Deleting the cached file forces a new download, and the damaged content must be refused,
        // which brings the archive download count to 2.
        apk.delete();
        TvBox.backend.damageDownloads();
        assertFalse(runUpdate(started));
        assertEquals(2, TvBox.backend.requests("/apk/app-update.apk").size());

        // With versionCode 2 the manifest is fetched again, four times over the four runs, but no
        // archive download follows, so that count stays at 2.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PKG).versionCode = 2;
        apk.delete();
        assertFalse(runUpdate(started));
        assertEquals(4, TvBox.backend.requests("/apk/manifest").size());
        assertEquals(2, TvBox.backend.requests("/apk/app-update.apk").size());
    }
}
