/*
 * Shows a fixed failure message and a Back button that closes the dialog. It takes no arguments,
 * so newInstance only constructs it.
 */
package vn.brivinia.mytvsmartbox.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.utils.Utility;

/**
 * Shown when the cancellation OTP gets a result other than 1 or 4004, or when the typed
 * package-registration code does not match. It only offers a way back.
 */
public class OtpPackageFailDialogFragment extends DialogFragment {
    public final static String TAG = "OtpPackageFailDialogFragment";

    public static OtpPackageFailDialogFragment newInstance() {
        return new OtpPackageFailDialogFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.dialog_fragment_otp_failed, container, false);

        TextView textView = (TextView) v.findViewById(R.id.otpFailedText);
        // The message has no placeholders. It is parsed as HTML and has trailing whitespace
        // trimmed before display.
        textView.setText(Utility.trimTrailingWhitespace(Html.fromHtml(getResources().getString(R.string.otp_fail_text))));

        // Looked up as a plain View, so the layout can use any clickable view type for Back.
        View btnBack = v.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        return v;
    }
}
