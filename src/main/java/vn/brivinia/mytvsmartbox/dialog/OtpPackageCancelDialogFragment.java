/*
 * Second step of cancelling a package: it takes the code sent to the phone and sends it together
 * with the package's product id. On success it refreshes the session and shows the cancellation
 * result. newInstance stores the package type and phone in the arguments, and onCreate copies them
 * into TYPE and phone before onCreateView builds the view and wires Back and Continue. Continue
 * runs validate and then doCheckOtpCancel. A result of 1 leads to reAuthentication, which reloads
 * the user through checkUser, copies the answer into the UserInfo singleton, sets URL.URL_BASE to
 * the returned EPG server and opens PackageCancelSuccessDialogFragment.
 */
package vn.brivinia.mytvsmartbox.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.URL;
import vn.brivinia.mytvsmartbox.model.ObjectResult;
import vn.brivinia.mytvsmartbox.model.PackageDetail;
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.utils.MessageBoxUtils;
import vn.brivinia.utils.Utility;

public class OtpPackageCancelDialogFragment extends DialogFragment {
    public static final String TAG = "OtpPackageCancelDialogFragment";
    /**
     * A static field, so one value is shared by every instance of this class. onCreate sets it
     * from the arguments and uses "HBO" when the entry is absent.
     */
    private static String TYPE;
    private static final String TAG_PHONE = TAG + ":Phone";

    private EditText editText;
    private String phone;

    /**
     * The package-type key is a plain literal that PackageCancelDialogFragment and
     * PackageCancelSuccessDialogFragment also use. The phone key is built from TAG.
     */
    public static OtpPackageCancelDialogFragment newInstance(String packageType, String phone) {
        final OtpPackageCancelDialogFragment _instance = new OtpPackageCancelDialogFragment();
        final Bundle b = new Bundle();
        b.putString("TAG_PACKAGE_TYPE", packageType);
        b.putString(TAG_PHONE, phone);
        _instance.setArguments(b);
        return _instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Without arguments, phone stays null and TYPE keeps whatever value it already held.
        if (b != null) {
            TYPE = b.getString("TAG_PACKAGE_TYPE", "HBO");
            phone = b.getString(TAG_PHONE, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final View v = inflater.inflate(R.layout.dialog_fragment_otp_package_cancel, container, false);

        editText = (EditText) v.findViewById(R.id.otp_code);
        TextView tvOtp = (TextView) v.findViewById(R.id.otp_package_cancel_sent);
        // The phone fills the resource's placeholder. Html.fromHtml adds line breaks after block
        // elements such as paragraphs, so the result goes through Utility.trimTrailingWhitespace
        // before it is shown.
        tvOtp.setText(Utility.trimTrailingWhitespace(Html.fromHtml(String.format(getResources().getString(R.string.otp_package_code_sent),
                phone))));
        Button btnBack = (Button) v.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        Button btnContinue = (Button) v.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String data = editText.getText().toString();
                if (validate(data)) {
                    // Reads the field a second time instead of reusing data; both hold the same
                    // text at this point.
                    doCheckOtpCancel(editText.getText().toString());
                }
            }
        });

        return v;
    }

    private boolean validate(String data) {
        boolean valid = true;
        if (data.isEmpty()) {
            editText.setError(getResources().getString(R.string.errormsg_input_not_empty));
            valid = false;
        } else {
            editText.setError(null);
        }
        return valid;
    }

    private void doCheckOtpCancel(String code) {
        HashMap<String, String> arrParam = new HashMap<>();
        arrParam.put("otp", code);

        // For TYPE "FAF" the request carries otp plus plugin_product_id "5". A type outside the
        // three cases adds no id, so only otp is sent.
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
        // The phone is passed as its own argument, separate from the parameter map.
        PackageDetail.doCheckOtpCancel(phone, arrParam, new PackageDetail.IListener<ObjectResult<PackageDetail>>() {
            @Override
            public void updateData(ObjectResult<PackageDetail> data) {
                MessageBoxUtils.dismissLoadingDialog();
                // Here 1 means success, whereas PackageCancelDialogFragment's request treats 0 as
                // success. A result of 4004 shows the server's description in an alert. Any other
                // result opens OtpPackageFailDialogFragment on top. In both failure cases this
                // dialog stays open so the code can be typed again.
                if (data.getResult() == 1) {
                    //Success
                    reAuthentication();
                } else if (data.getResult() == 4004) {
                    showAlertDialog(data.getDescription());
                } else {
                    OtpPackageFailDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(),
                            OtpPackageFailDialogFragment.TAG);
                }
            }
        });
    }

    private void reAuthentication() {
        final UserInfo user = UserInfo.getInstance();
        HashMap<String, String> arrParam = new HashMap<>();
        user.checkUser(arrParam, new UserInfo.Listener() {
            @Override
            public void updateData(UserInfo result) {
                // This dialog closes whatever the result; on a non-zero error nothing else is
                // shown. It may have been closed, or its activity recreated, while the request was
                // on its way; the session takes the new state all the same.
                if (isAdded()) getDialog().dismiss();
                // Only an error of 0 updates the singleton. It copies each field from the answer,
                // sets status to 1 and marks the user as logged in.
                if (result.getError() == 0) {
                    user.setStatus(1);
                    user.setEpgServer(result.getEpgServer());
                    user.setMessage(result.getMessage());
                    user.setError(result.getError());
                    user.setLogin(true);
                    user.setResponse(result.getResponse());
                    user.setServerTime(result.getServerTime());
                    // URL.URL_BASE is a static field, so this change applies to every reader of
                    // it, even after this dialog is gone.
                    URL.URL_BASE = user.getEpgServer();
                    // The session update above runs even when the fragment is detached. Only
                    // showing the next dialog needs an attached activity.
                    if (!isAdded()) return;
                    // Passes the static TYPE so the success message names the cancelled package.
                    PackageCancelSuccessDialogFragment.newInstance(TYPE).show(getActivity().getSupportFragmentManager(),
                            PackageCancelSuccessDialogFragment.TAG);
                }
            }
        });
    }

    /**
     * Builds a new alert on each call, with a single OK button that closes it. It needs an
     * attached fragment, because it uses getActivity() and getResources().
     */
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
}
