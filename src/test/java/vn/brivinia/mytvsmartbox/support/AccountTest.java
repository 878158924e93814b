/*
 * Tests the account page: registering with an OTP read from the recorded SMS, login field checks
 * and server refusals, the forgot-password dialog closing on its own, a failed product-info
 * request posted on the event bus, a registration dialog closed while provinces load, and saved
 * credentials across a restart and a sign out. The helpers act on the top window through
 * box.click, box.set and box.view. The saved user is read from the default SharedPreferences under
 * MyTV.userinfo.
 */
package vn.brivinia.mytvsmartbox.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.TvBox;
import vn.brivinia.mytvsmartbox.event.EventRequestError;
import vn.brivinia.mytvsmartbox.model.ProductInfo;
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.utils.Bus;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private TvBox box;

    @After
    public void close() {
        box.close();
    }

    private CharSequence error(int id) {
        return ((TextView) box.view(id)).getError();
    }

    /**
     * Each recorded SMS is "mobile: text"; the helper checks the prefix and drops the number plus
     * two characters, so "0977000111: X" gives "X".
     */
    private static String lastSms(String mobile) {
        List<String> sms = TvBox.backend.sms();
        String last = sms.get(sms.size() - 1);
        assertTrue(last, last.startsWith(mobile + ": "));
        return last.substring(mobile.length() + 2);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Three LEFT presses from Live TV and ENTER reach the account page, which must start signed
     * out.
     */
    private void openAccount() {
        box = TvBox.start();
        box.press("LEFT", "LEFT", "LEFT", "ENTER");
        assertTrue(box.texts().toString(), box.shows("You are not signed in."));
    }

    private void login(String user, String password) {
        box.click(R.id.btnLogin);
        box.set(R.id.login_phone_number, user);
        box.set(R.id.login_password, password);
        box.click(R.id.btnContinue);
    }

    @Test
    public void registerWithOtpThenLoginShowsTheAccountAndOffersTheWallpaper() {
        openAccount();
        box.click(R.id.btnRegister);
        Spinner provinces = (Spinner) box.view(R.id.spinnerProvinces);
        assertEquals(7, provinces.getCount());
        // The third province is sent as area_code HCM in the /register request.
        provinces.setSelection(2);
        box.idle(200);
        box.set(R.id.register_phone_number, "0977000111");
        box.click(R.id.btnContinue);
        assertEquals("HCM", TvBox.backend.requests("/register").get(0).get("area_code"));
        assertTrue(box.shows("0977000111"));
        // The OTP is taken from the SMS the backend recorded, so the test follows whatever code
        // was sent.
        String otp = lastSms("0977000111");
        box.set(R.id.otp_code, otp);
        box.click(R.id.btnContinue);
        assertTrue(box.texts().toString(), box.shows("customer care"));
        // Neither the phone number nor the OTP may appear in the log.
        assertFalse("registration is in the log", TvBox.logged("0977000111") || TvBox.logged(otp));
        box.click(R.id.btnOk);

        // After registering, the latest SMS to the number is used as the login password.
        login("0977000111", lastSms("0977000111"));
        assertTrue(box.texts().toString(), box.shows("Set the TV SmartBox wallpaper"));
        box.click(R.id.btnOk);
        // Accepting the offer stores the preference flag and sets the wallpaper resource.
        assertTrue(prefs().getBoolean("MyTV.wallpaper", false));
        assertTrue(WallpaperManager.getInstance(box.activity()).hasResourceWallpaper(R.raw.wallpaper_mytv));
        assertTrue(UserInfo.getInstance().isLogin());
        assertTrue(box.texts().toString(), box.shows("Gói Chuẩn"));
        assertTrue(box.shows("0977000111"));
        assertTrue(box.shows("Sign out"));
        assertTrue(prefs().getString("MyTV.userinfo", "").contains("\"mobile\":\"0977000111\""));
    }

    @Test
    public void loginRefusesEmptyFieldsShowsTheServersMessageAndForgotPasswordCloses() {
        openAccount();
        // Empty fields are flagged on the form, and no /authen request is sent.
        login("", "");
        assertEquals("This field is required", error(R.id.login_phone_number).toString());
        assertEquals("This field is required", error(R.id.login_password).toString());
        assertEquals(0, TvBox.backend.requests("/authen").size());

        box.set(R.id.login_phone_number, "an.nguyen");
        box.set(R.id.login_password, "000000");
        box.click(R.id.btnContinue);
        assertEquals("an.nguyen", TvBox.backend.requests("/authen").get(0).get("username"));
        assertTrue(box.topDialog() instanceof AlertDialog);
        assertTrue(box.texts().toString(), box.shows("Wrong user name or password."));
        assertFalse(UserInfo.getInstance().isLogin());
        // A refused login leaves no saved user info.
        assertEquals("", prefs().getString("MyTV.userinfo", ""));
        box.topDialog().dismiss();
        box.idle(100);

        box.click(R.id.btnForgetPwd);
        assertTrue(box.shows("Please contact customer care for help."));
        // Once 150 s of looper time have passed, the forgot-password dialog has closed by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        assertNull(box.topDialog());
    }

    @Test
    public void registrationChecksProvincePhoneAndCodeAndResends() {
        openAccount();
        box.click(R.id.btnRegister);
        box.set(R.id.register_phone_number, "0977000111");
        box.click(R.id.btnContinue);
        // Without a province the form stops at a dialog before any /register request is sent.
        assertTrue(box.shows("Please choose your province"));
        box.topDialog().dismiss();
        box.idle(100);

        ((Spinner) box.view(R.id.spinnerProvinces)).setSelection(1);
        box.idle(200);
        box.set(R.id.register_phone_number, "");
        box.click(R.id.btnContinue);
        assertEquals("This field is required", error(R.id.register_phone_number).toString());
        box.set(R.id.register_phone_number, "0127000111");
        box.click(R.id.btnContinue);
        // This number is refused on the form itself, so all the attempts so far have sent no
        // request.
        assertEquals("Invalid phone number", error(R.id.register_phone_number).toString());
        assertEquals(0, TvBox.backend.requests("/register").size());

        box.set(R.id.register_phone_number, "0912345678");
        box.click(R.id.btnContinue);
        // This number reaches the server, which refuses it with its own message; that is the first
        // /register request.
        assertTrue(box.shows("This phone number is already registered."));
        box.topDialog().dismiss();
        box.idle(100);

        box.set(R.id.register_phone_number, "0977000111");
        box.click(R.id.btnContinue);
        String first = lastSms("0977000111");
        box.click(R.id.btnTryAgain);
        assertTrue(box.shows("A new verification code has been sent"));
        // The second request comes from the valid number and the third from the resend, so the
        // count is 3.
        assertEquals(3, TvBox.backend.requests("/register").size());
        box.set(R.id.otp_code, first);
        box.click(R.id.btnContinue);
        // After a resend, the earlier code is rejected.
        assertTrue(box.shows("Wrong security code."));
    }

    @Test
    public void aFailedProductInfoIsPostedAsAProductInfoError() {
        box = TvBox.startSignedIn("0912345678", "123456");
        TvBox.backend.fail("/product/info");
        List<Class<?>> failed = new ArrayList<>();
        // An anonymous subscriber records the type of every request error, so exactly one
        // ProductInfo entry proves that the failure was posted with that type.
        Bus.get().register(new Object() {
            @Subscribe
            public void on(EventRequestError e) {
                failed.add(e.getType());
            }
        });
        box.press("LEFT", "LEFT", "LEFT", "ENTER");
        assertEquals(Collections.singletonList(ProductInfo.class), failed);
    }

    @Test
    public void registrationClosedBeforeTheProvincesArriveLeavesTheAccountPage() {
        openAccount();
        box.view(R.id.btnRegister).performClick(); // the dialog opens and asks for the provinces
        box.closeDialog("AccountRegisterDialogFragment"); // before they arrive
        box.idle(1500);
        // Only one province request is made, and its late answer reopens nothing.
        assertEquals(1, TvBox.backend.requests("/area-list").size());
        assertNull(box.topDialog());
        assertTrue(box.texts().toString(), box.shows("You are not signed in."));
    }

    @Test
    public void restartSignsInWithSavedCredentialsAndSignOutForgetsThem() {
        openAccount();
        login("0912345678", "123456");
        box.click(R.id.btnBack);
        box.close();

        box = TvBox.start();
        // The restart must sign in through /authen with the saved password before any key is
        // pressed.
        assertEquals("123456", TvBox.backend.requests("/authen").get(0).get("password"));
        assertTrue(UserInfo.getInstance().isLogin());
        box.press("LEFT", "LEFT", "LEFT", "ENTER");
        assertTrue(box.texts().toString(), box.shows("10001"));
        // The count before sign-out is kept, so the check can show that signing out sends exactly
        // one more /simple-authen.
        int anonymous = TvBox.backend.requests("/simple-authen").size();
        box.click(R.id.btn_sign_out);
        assertTrue(box.texts().toString(), box.shows("You are not signed in."));
        assertFalse(UserInfo.getInstance().isLogin());
        // Signing out removes the saved user info entirely rather than leaving it empty, and the
        // status returns to USER_OK_STATUS.
        assertNull(prefs().getString("MyTV.userinfo", null));
        assertEquals(anonymous + 1, TvBox.backend.requests("/simple-authen").size());
        assertEquals(UserInfo.USER_OK_STATUS, UserInfo.getInstance().getStatus());
    }
}
