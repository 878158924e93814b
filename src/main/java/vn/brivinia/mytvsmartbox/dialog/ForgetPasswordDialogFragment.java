/*
 * Shows a title-less dialog with HTML-formatted password-recovery text, and gives its auto-dismiss
 * base class the value 150_000 through getTimeRemain.
 */
package vn.brivinia.mytvsmartbox.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import vn.brivinia.mytvsmartbox.R;

public class ForgetPasswordDialogFragment extends BaseDialogFragmentAutoDismiss {

    public static final String TAG = "ForgetPasswordDialogFragment";

    public static ForgetPasswordDialogFragment newInstance() {
        return new ForgetPasswordDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_fragment_forgot_password, container, false);
        TextView textContact = v.findViewById(R.id.textForgotPw);
        // The string resource holds markup, so it goes through Html.fromHtml instead of being set
        // as plain text.
        textContact.setText(Html.fromHtml(getString(R.string.text_forgot_password)));

        return v;
    }

    @Override
    int getTimeRemain() {
        return 150_000;
    }
}
