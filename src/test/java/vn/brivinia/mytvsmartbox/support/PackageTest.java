/*
 * UI tests of the FaFilm package page in the support section. They cover subscribing with an SMS
 * verification code and cancelling with an OTP, driven by key presses and clicks through TvBox
 * against TvBox.backend. Codes are read back from the backend's SMS log. The tests check that
 * wrong codes, unpaid accounts and bad phone numbers are refused, that dialogs closed mid-request
 * still leave the right state, and that codes never reach the app log. Every test must call
 * openFaFilm first, because @After closes box without a null check.
 */
package vn.brivinia.mytvsmartbox.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.TvBox;
import vn.brivinia.mytvsmartbox.model.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class PackageTest {
    private TvBox box;

    @After
    public void close() {
        // The box is set only by openFaFilm, so a test that skipped it would fail here with a null
        // pointer.
        box.close();
    }

    private String button() {
        // The one action button, whose label reads "Subscribe" or "Cancel package" depending on
        // the account's state.
        return ((TextView) box.activity().findViewById(R.id.btnPackageEvent)).getText().toString();
    }

    /**
     * Returns the text after the first ": " of the newest SMS, so a message "x: 4821" gives
     * "4821". It throws if no SMS was sent.
     */
    private static String lastSms() {
        List<String> sms = TvBox.backend.sms();
        String last = sms.get(sms.size() - 1);
        return last.substring(last.indexOf(": ") + 2);
    }

    /** Starts signed in as the account (saved by an earlier login) and opens Support -> FaFilm. */
    private void openFaFilm(String mobile, String password) {
        // A null mobile starts the app signed out instead.
        box = mobile != null ? TvBox.startSignedIn(mobile, password) : TvBox.start();
        // LEFT three times and ENTER open the support list, and two DOWNs move to the FaFilm row,
        // which the title check confirms.
        box.press("LEFT", "LEFT", "LEFT", "ENTER", "DOWN", "DOWN");
        assertEquals("Fafilm package", ((TextView) box.activity().findViewById(R.id.main_item_title_txt)).getText().toString());
        box.press("ENTER");
    }

    @Test
    public void registerWhenNotLoggedInShowsTheLockThatLeadsToTheAccount() {
        openFaFilm(null, null);
        assertEquals("Subscribe", button());
        box.click(R.id.btnPackageEvent);
        assertTrue(box.texts().toString(), box.shows("You have not subscribed to this service."));
        box.click(R.id.btnAccount);
        assertTrue(box.texts().toString(), box.shows("You are not signed in."));
        // The lock dialog path never reaches the register endpoint.
        assertEquals(0, TvBox.backend.requests("/package/register").size());
    }

    @Test
    public void registerIsRefusedUntilPaidThenThePageOffersCancel() {
        openFaFilm("0912345678", "123456");
        assertEquals("Subscribe", button());
        box.click(R.id.btnPackageEvent);
        String code = lastSms();
        assertTrue(box.texts().toString(), box.shows("Code: " + code));
        // A leading "1" makes the code wrong. The refusal comes before any pp-register call, as
        // the zero count after closing the error shows.
        box.set(R.id.verifyCode, "1" + code);
        box.click(R.id.btnContinue);
        assertTrue(box.texts().toString(), box.shows("The code is incorrect."));
        box.click(R.id.btnBack);
        assertEquals(0, TvBox.backend.requests("/package/pp-register").size());

        box.set(R.id.verifyCode, code);
        box.click(R.id.btnContinue);
        // With the right code but no payment, pp-register is called once and refused.
        assertTrue(box.texts().toString(), box.shows("No payment has been received for the FAFILM package."));
        // The error is dismissed and the looper idled so the next click goes to the still-open
        // code dialog.
        box.topDialog().dismiss();
        box.idle(100);

        TvBox.backend.setPaid("0912345678", "5");
        box.click(R.id.btnContinue);
        // The second pp-register call, index 1, carries the paid product id 5.
        assertEquals("5", TvBox.backend.requests("/package/pp-register").get(1).get("plugin_product_id"));
        assertTrue(box.texts().toString(), box.shows("You have subscribed to Fafilm."));
        box.click(R.id.btnOk);
        assertEquals("Cancel package", button());
        // The code must not appear anywhere in the app log.
        assertFalse("the code is in the log", TvBox.logged(code));
    }

    /** Continue, then the dialog is closed before the answers arrive. */
    private void continueAndClose(String tag) {
        // The click sends the request without idling. The dialog is then removed by its tag before
        // the answer arrives, and settle lets the answer land on a closed dialog.
        box.view(R.id.btnContinue).performClick();
        box.closeDialog(tag);
        box.settle();
    }

    @Test
    public void codeDialogClosedWhileItsAnswersAreOnTheirWayStillTakesTheSubscription() {
        openFaFilm("0912345678", "123456");
        box.click(R.id.btnPackageEvent);
        box.set(R.id.verifyCode, lastSms());
        continueAndClose("VerificationCodePackageRegisterDialogFragment"); // unpaid: no dialog to show the refusal over
        // Exactly one pp-register call was made, the unpaid refusal, even with no dialog to show
        // it.
        assertEquals(1, TvBox.backend.requests("/package/pp-register").size());
        TvBox.backend.setPaid("0912345678", "5");
        box.click(R.id.btnPackageEvent);
        box.set(R.id.verifyCode, lastSms());
        continueAndClose("VerificationCodePackageRegisterDialogFragment");
        // The paid round still turns on FAF in the cached server response, even though its dialog
        // was gone.
        assertTrue(UserInfo.getInstance().getResponse().isServiceEnable("FAF"));
    }

    @Test
    public void subscribedNoticeClosingItselfWhileTheBoxIsAwayStillReloadsThePage() {
        openFaFilm("0912345678", "123456");
        TvBox.backend.setPaid("0912345678", "5");
        box.click(R.id.btnPackageEvent);
        box.set(R.id.verifyCode, lastSms());
        box.click(R.id.btnContinue);
        assertTrue(box.texts().toString(), box.shows("You have subscribed to Fafilm."));
        box.away(11000); // the notice closes itself after 10 s, the activity stopped
        // The page was reloaded while the activity was stopped, so it now offers cancellation.
        assertEquals("Cancel package", button());
    }

    @Test
    public void otpDialogClosedWhileTheCancelIsOnItsWayStillTakesTheCancellation() {
        openFaFilm("0987654321", "654321");
        box.click(R.id.btnPackageEvent);
        // For a subscribed account, the first Continue accepts the prefilled phone number and
        // sends the OTP.
        box.click(R.id.btnContinue);
        box.set(R.id.otp_code, lastSms());
        continueAndClose("OtpPackageCancelDialogFragment");
        box.click(R.id.btnPackageEvent);
        // The cancellation took effect although its OTP dialog was closed before the answer came.
        assertTrue(box.texts().toString(), box.shows("This package has already been cancelled."));
    }

    @Test
    public void cancelThroughOtpThenCancelAgainShowsTheNotice() {
        openFaFilm("0987654321", "654321");
        assertEquals("Cancel package", button());
        box.click(R.id.btnPackageEvent);
        assertEquals("0987654321", ((TextView) box.view(R.id.cancel_package_phone)).getText().toString());
        // An empty number and a nine-digit one are both refused locally with field errors, and no
        // /package/cancel request is sent.
        box.set(R.id.cancel_package_phone, "");
        box.click(R.id.btnContinue);
        assertEquals("This field is required", ((TextView) box.view(R.id.cancel_package_phone)).getError().toString());
        box.set(R.id.cancel_package_phone, "987654321");
        box.click(R.id.btnContinue);
        assertEquals("Invalid phone number", ((TextView) box.view(R.id.cancel_package_phone)).getError().toString());
        assertEquals(0, TvBox.backend.requests("/package/cancel").size());

        box.set(R.id.cancel_package_phone, "0987654321");
        box.click(R.id.btnContinue);
        String otp = lastSms();
        box.set(R.id.otp_code, "1" + otp);
        box.click(R.id.btnContinue);
        assertTrue(box.texts().toString(), box.shows("Wrong OTP."));
        // The "Wrong OTP." dialog is dismissed so the same OTP dialog takes the right code.
        box.topDialog().dismiss();
        box.idle(100);
        box.set(R.id.otp_code, otp);
        box.click(R.id.btnContinue);
        assertTrue(box.texts().toString(), box.shows("The Fafilm package has been cancelled."));
        box.click(R.id.btnOk);

        // Asking again gives the "already cancelled" notice without a second /package/cancel
        // request.
        box.click(R.id.btnPackageEvent);
        assertTrue(box.texts().toString(), box.shows("This package has already been cancelled."));
        assertEquals(1, TvBox.backend.requests("/package/cancel").size());
        assertFalse("the OTP is in the log", TvBox.logged(otp));
    }
}
