/*
 * A registration confirmation dialog that shows HTML-formatted contact text and closes on OK. The
 * base class also closes it automatically after the delay given by getTimeRemain.
 */
package vn.brivinia.mytvsmartbox.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import vn.brivinia.mytvsmartbox.R;

public class AccountRegisterSuccessDialogFragment extends BaseDialogFragmentAutoDismiss {
    public final static String TAG = "RegisterSuccessDialogFragment";


    public static AccountRegisterSuccessDialogFragment newInstance() {
        return new AccountRegisterSuccessDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_fragment_account_register_success, container, false);

        Button btnOk = (Button) v.findViewById(R.id.btnOk);
        TextView textContact = (TextView) v.findViewById(R.id.textContact);

        textContact.setText(Html.fromHtml(getString(R.string.text_forgot_password)));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        return v;
    }

    /**
     * 10000 ms closes the dialog after 10 seconds; -1 would give the base class's same 10-second
     * default.
     */
    @Override
    int getTimeRemain() {
        return 10000;
    }
}
