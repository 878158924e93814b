/*
 * First step of cancelling a package: it asks for the phone number, prefilled from the signed-in
 * user, and requests a cancellation code for it. newInstance stores the package type, and onCreate
 * reads it into TYPE. onCreateView builds the view and wires Back and Continue, and
 * onActivityCreated fills the phone field once the view exists. Continue runs validatePhone and
 * then doRequestCancelPackage. On a result of 0, OtpPackageCancelDialogFragment opens with the
 * same type and phone; any other result shows the server's message in an alert.
 */
package vn.brivinia.mytvsmartbox.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.model.ObjectResult;
import vn.brivinia.mytvsmartbox.model.PackageDetail;
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.utils.MessageBoxUtils;
import vn.brivinia.utils.RegexMobile;

public class PackageCancelDialogFragment extends DialogFragment {
    public final static String TAG = "PackageCancelDialogFragment";

    private EditText editText;

    /**
     * An instance field that defaults to "HBO", so a fragment created without arguments still
     * requests the HBO product id.
     */
    private String TYPE = "HBO";

    public static PackageCancelDialogFragment newInstance(String packageType) {
        final PackageCancelDialogFragment _instance = new PackageCancelDialogFragment();
        final Bundle b = new Bundle();
        b.putString("TAG_PACKAGE_TYPE", packageType);
        _instance.setArguments(b);
        return _instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            TYPE = b.getString("TAG_PACKAGE_TYPE", "HBO");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final View v = inflater.inflate(R.layout.dialog_fragment_package_cancel, container, false);

        Button btnBack = (Button) v.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        Button btnContinue = (Button) v.findViewById(R.id.btnContinue);
        editText = (EditText) v.findViewById(R.id.cancel_package_phone);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String phone = editText.getText().toString();
                if (validatePhone(phone)) {
                    doRequestCancelPackage(phone);
                }
            }
        });

        return v;
    }

    /**
     * Runs after onCreateView, so editText is already assigned here. If getPhoneNumber returns
     * null, setText shows an empty field.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String phone = UserInfo.getInstance().getPhoneNumber();
        editText.setText(phone);
    }

    /**
     * Checks in order. Empty text gets the not-empty error, and text that RegexMobile rejects gets
     * the invalid-phone error. Only when both checks pass is any earlier error cleared.
     */
    private boolean validatePhone(String data) {
        boolean valid = true;
        if (data.isEmpty()) {
            editText.setError(getResources().getString(R.string.errormsg_input_not_empty));
            valid = false;
        } else if (!RegexMobile.isValid(data)) {
            editText.setError(getResources().getString(R.string.text_error_phone_invalid));
            valid = false;
        } else {
            editText.setError(null);
        }
        return valid;
    }

    private void doRequestCancelPackage(final String phone) {
        HashMap<String, String> arrParam = new HashMap<>();
        // Uses the same type-to-id mapping as the OTP step, for example "VTVCab" sends
        // plugin_product_id "1". An unknown type sends an empty map.
        switch (TYPE) {
            case "HBO":
                arrParam.put("plugin_product_id", "4");
                break;
            case "FAF":
                arrParam.put("plugin_product_id", "5");
                break;
            case "VTVCab":
                arrParam.put("plugin_product_id", "1");
                break;
        }

        MessageBoxUtils.showLoadingDialog(getActivity(), R.string.loading);
        PackageDetail.cancelPackage(phone, arrParam, new PackageDetail.IListener<ObjectResult<PackageDetail>>() {
            @Override
            public void updateData(ObjectResult<PackageDetail> data) {
                MessageBoxUtils.dismissLoadingDialog();
                // This dialog closes on every answer, success or not, so an error alert appears
                // with no phone form behind it.
                getDialog().dismiss();
                // 0 means the code was sent. The next dialog gets the phone as typed, which
                // differs from the prefilled value if the user edited it.
                if (data.getResult() == 0) {
                    OtpPackageCancelDialogFragment.newInstance(TYPE, phone).show(getActivity().getSupportFragmentManager(),
                            OtpPackageCancelDialogFragment.TAG);
                } else {
                    showAlertDialog(data.getMessage());
                }
            }
        });
    }

    private void showAlertDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setIcon(android.R.drawable.stat_notify_error);
        alertDialog.setTitle(getResources().getString(R.string.error_title));
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Overload for a string resource: it resolves the text and passes it to the String version.
     */
    private void showAlertDialog(int resMsg) {
        String message = getResources().getString(resMsg);
        showAlertDialog(message);
    }
}
