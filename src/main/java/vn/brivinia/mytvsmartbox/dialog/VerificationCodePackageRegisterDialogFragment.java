/*
 * Lets a user confirm a package subscription by typing a verification code. The expected code and
 * the package type arrive as fragment arguments, are read in onCreate, and drive both the texts
 * shown and the request sent. Continue compares the typed text with the expected code locally; on
 * a match, doConfirm sends it with a product id to PackageDetail.doCheckOtpRegister behind a
 * loading dialog. A result of 1 leads to reAuthentication, which refreshes the shared UserInfo
 * session and the base URL before opening the success dialog. Every other result shows an error
 * alert.
 */
package vn.brivinia.mytvsmartbox.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class VerificationCodePackageRegisterDialogFragment extends DialogFragment {

    public static final String TAG = "VerificationCodePackageRegisterDialogFragment";
    public static final String TAG_CODE = "VerificationCodePackageRegisterDialogFragment:Code";
    /**
     * Defaults used when no arguments are set; onCreate overwrites them from the bundle. TYPE
     * picks texts and product id, and CODE is the value the typed input must equal.
     */
    private String TYPE = "HBO";
    private String CODE = "";

    /**
     * Stores the type under "TAG_PACKAGE_TYPE" and the code under TAG_CODE; onCreate reads the
     * same keys, so renaming one side breaks the other.
     */
    public static VerificationCodePackageRegisterDialogFragment newInstance(String type, String code) {
        VerificationCodePackageRegisterDialogFragment _instance = new VerificationCodePackageRegisterDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TAG_PACKAGE_TYPE", type);
        bundle.putString(VerificationCodePackageRegisterDialogFragment.TAG_CODE, code);
        _instance.setArguments(bundle);
        return _instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing or null value falls back to "HBO" for the type and to an empty expected
            // code.
            TYPE = bundle.getString("TAG_PACKAGE_TYPE", "HBO");
            CODE = bundle.getString(VerificationCodePackageRegisterDialogFragment.TAG_CODE, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v;

        v = inflater.inflate(R.layout.dialog_fragment_otp_package_register, container, false);

        TextView tvTitle = (TextView) v.findViewById(R.id.otpPackageTitle);
        TextView tvLine = (TextView) v.findViewById(R.id.otp_package_register_line);
        TextView tvVerifyCode = (TextView) v.findViewById(R.id.verificationCode);
        // Only these three values set the title and instruction line; any other TYPE leaves both
        // views with the layout's own text. The package name is formatted into the resource,
        // parsed as HTML, then trimmed of trailing whitespace; FAF is displayed as "FAFILM".
        switch (TYPE) {
            case "HBO":
                tvTitle.setText(Utility.trimTrailingWhitespace(Html.fromHtml(String.format(getResources().getString(R.string.package_register_dialog_title), "HBO"))));
                tvLine.setText(Utility.trimTrailingWhitespace(Html.fromHtml(String.format(getResources().getString(R.string.package_register_otp_line), "HBO"))));
                break;
            case "VTVCab":
                tvTitle.setText(Utility.trimTrailingWhitespace(Html.fromHtml(String.format(getResources().getString(R.string.package_register_dialog_title), "VTVCab"))));
                tvLine.setText(Utility.trimTrailingWhitespace(Html.fromHtml(String.format(getResources().getString(R.string.package_register_otp_line), "VTVCab"))));
                break;
            case "FAF":
                tvTitle.setText(Utility.trimTrailingWhitespace(Html.fromHtml(String.format(getResources().getString(R.string.package_register_dialog_title), "FAFILM"))));
                tvLine.setText(Utility.trimTrailingWhitespace(Html.fromHtml(String.format(getResources().getString(R.string.package_register_otp_line), "FAFILM"))));
                break;

        }

        // The expected code itself is formatted into the verification_code text, so the user sees
        // the value to type.
        tvVerifyCode.setText(Utility.trimTrailingWhitespace(Html.fromHtml(String.format(getResources().getString(R.string.verification_code), CODE))));

        final EditText editText = (EditText) v.findViewById(R.id.verifyCode);
        final View btnContinue = v.findViewById(R.id.btnContinue);
        final View btnBack = v.findViewById(R.id.btnBack);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing. A mismatch opens the failure dialog without any
                // request, so the server is contacted only after a local match. For example, with
                // CODE "1234", typing "1234" calls doConfirm("1234"), while "123" opens
                // OtpPackageFailDialogFragment.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    if (editText.getText().toString().equals(CODE)) {
                        doConfirm(editText.getText().toString());
                    } else {
                        OtpPackageFailDialogFragment fragment = OtpPackageFailDialogFragment.newInstance();
                        fragment.show(getActivity().getSupportFragmentManager(), "OtpPackageFailDialogFragment");
                    }
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        return v;
    }

    private void doConfirm(String otp_code) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("otp", otp_code);
        // Maps HBO to "4", VTVCab to "1" and FAF to "5"; any other TYPE sends only the otp
        // parameter.
        switch (TYPE) {
            case "HBO":
                params.put("plugin_product_id", "4");
                break;
            case "VTVCab":
                params.put("plugin_product_id", "1");
                break;
            case "FAF":
                params.put("plugin_product_id", "5");
                break;
        }

        // The loading dialog is dismissed first thing in the callback, whatever result comes back.
        MessageBoxUtils.showLoadingDialog(getActivity(), R.string.loading);
        PackageDetail.doCheckOtpRegister(params, new PackageDetail.IListener<ObjectResult<PackageDetail>>() {
            @Override
            public void updateData(ObjectResult<PackageDetail> data) {
                MessageBoxUtils.dismissLoadingDialog();
                // Only 1 counts as success; 4004, -1 and any other value all end in the same alert
                // carrying the server's description.
                if (data.getResult() == 1) {
                    reAuthentication();
                } else if (data.getResult() == 4004) {
                    showAlertDialog(data.getDescription());
                } else if (data.getResult() == -1) {
                    showAlertDialog(data.getDescription());
                } else {
                    showAlertDialog(data.getDescription());
                }
            }
        });
    }

    private void reAuthentication() {
        // Calls checkUser with an empty parameter map on the shared UserInfo instance. Only an
        // error value of 0 is acted on; any other result leaves the dialog open with no message.
        final UserInfo user = UserInfo.getInstance();
        HashMap<String, String> params = new HashMap<>();
        user.checkUser(params, new UserInfo.Listener() {
            @Override
            public void updateData(UserInfo result) {
                if (result.getError() == 0) {
                    // This dialog may have been closed, or its activity recreated, while the request
                    // was on its way; the session takes the new state all the same.
                    if (isAdded()) getDialog().dismiss();
                    // Copies the returned session fields into the singleton and points
                    // URL.URL_BASE at the returned EPG server, so later requests go to that host.
                    user.setStatus(1);
                    user.setEpgServer(result.getEpgServer());
                    user.setMessage(result.getMessage());
                    user.setError(result.getError());
                    user.setLogin(true);
                    user.setResponse(result.getResponse());
                    user.setServerTime(result.getServerTime());
                    URL.URL_BASE = user.getEpgServer();
                    if (!isAdded()) return;

                    // The success dialog is created with the same TYPE this dialog was given.
                    PackageRegisterSuccessDialogFragment fragment = PackageRegisterSuccessDialogFragment.newInstance(TYPE);
                    fragment.show(getActivity().getSupportFragmentManager(), "PackageRegisterSuccessDialogFragment");
                }
            }
        });
    }

    private void showAlertDialog(String message) {
        // Nothing to show it over once this dialog was closed while the confirmation was on its way.
        if (!isAdded()) return;
        // The alert is built on the activity, and this dialog is not dismissed, so the code screen
        // stays open for another attempt once the alert's OK is pressed.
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
