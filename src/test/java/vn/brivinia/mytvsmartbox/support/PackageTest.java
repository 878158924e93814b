package vn.brivinia.mytvsmartbox.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.brivinia.mytvsmartbox.MainApp;
import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.TvBox;

@RunWith(RobolectricTestRunner.class)
public class PackageTest {
    private TvBox box;

    @After
    public void close() {
        box.close();
    }

    private View view(int id) {
        return box.topWindow().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        box.idle(500);
        box.waitFor(() -> !box.shows("Loading"));
    }

    private void set(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private String button() {
        return ((TextView) box.activity().findViewById(R.id.btnPackageEvent)).getText().toString();
    }

    private static String lastSms() {
        List<String> sms = TvBox.backend.sms();
        String last = sms.get(sms.size() - 1);
        return last.substring(last.indexOf(": ") + 2);
    }

    /** Starts signed in as the account (saved by an earlier login) and opens Support -> FaFilm. */
    private void openFaFilm(String mobile, String password) {
        if (mobile != null) {
            Map<String, String> saved = new HashMap<>();
            saved.put("mobile", mobile);
            saved.put("password", password);
            saved.put("product_id", "101");
            saved.put("user_team_id", "7");
            MainApp.saveUserInfo(saved);
        }
        box = TvBox.start();
        box.press("LEFT", "LEFT", "LEFT", "ENTER", "DOWN", "DOWN");
        assertEquals("Fafilm package", ((TextView) box.activity().findViewById(R.id.main_item_title_txt)).getText().toString());
        box.press("ENTER");
    }

    @Test
    public void registerWhenNotLoggedInShowsTheLockThatLeadsToTheAccount() {
        openFaFilm(null, null);
        assertEquals("Subscribe", button());
        click(R.id.btnPackageEvent);
        assertTrue(box.texts().toString(), box.shows("You have not subscribed to this service."));
        click(R.id.btnAccount);
        assertTrue(box.texts().toString(), box.shows("You are not signed in."));
        assertEquals(0, TvBox.backend.requests("/package/register").size());
    }

    @Test
    public void registerIsRefusedUntilPaidThenThePageOffersCancel() {
        openFaFilm("0912345678", "123456");
        assertEquals("Subscribe", button());
        click(R.id.btnPackageEvent);
        String code = lastSms();
        assertTrue(box.texts().toString(), box.shows("Code: " + code));
        set(R.id.verifyCode, "1" + code);
        click(R.id.btnContinue);
        assertTrue(box.texts().toString(), box.shows("The code is incorrect."));
        click(R.id.btnBack);
        assertEquals(0, TvBox.backend.requests("/package/pp-register").size());

        set(R.id.verifyCode, code);
        click(R.id.btnContinue);
        assertTrue(box.texts().toString(), box.shows("No payment has been received for the FAFILM package."));
        box.topDialog().dismiss();
        box.idle(100);

        TvBox.backend.setPaid("0912345678", "5");
        click(R.id.btnContinue);
        assertEquals("5", TvBox.backend.requests("/package/pp-register").get(1).get("plugin_product_id"));
        assertTrue(box.texts().toString(), box.shows("You have subscribed to Fafilm."));
        click(R.id.btnOk);
        assertEquals("Cancel package", button());
    }

    @Test
    public void cancelThroughOtpThenCancelAgainShowsTheNotice() {
        openFaFilm("0987654321", "654321");
        assertEquals("Cancel package", button());
        click(R.id.btnPackageEvent);
        assertEquals("0987654321", ((TextView) view(R.id.cancel_package_phone)).getText().toString());
        set(R.id.cancel_package_phone, "");
        click(R.id.btnContinue);
        assertEquals("This field is required", ((TextView) view(R.id.cancel_package_phone)).getError().toString());
        set(R.id.cancel_package_phone, "987654321");
        click(R.id.btnContinue);
        assertEquals("Invalid phone number", ((TextView) view(R.id.cancel_package_phone)).getError().toString());
        assertEquals(0, TvBox.backend.requests("/package/cancel").size());

        set(R.id.cancel_package_phone, "0987654321");
        click(R.id.btnContinue);
        String otp = lastSms();
        set(R.id.otp_code, "1" + otp);
        click(R.id.btnContinue);
        assertTrue(box.texts().toString(), box.shows("Wrong OTP."));
        box.topDialog().dismiss();
        box.idle(100);
        set(R.id.otp_code, otp);
        click(R.id.btnContinue);
        assertTrue(box.texts().toString(), box.shows("The Fafilm package has been cancelled."));
        click(R.id.btnOk);

        click(R.id.btnPackageEvent);
        assertTrue(box.texts().toString(), box.shows("This package has already been cancelled."));
        assertEquals(1, TvBox.backend.requests("/package/cancel").size());
    }
}
