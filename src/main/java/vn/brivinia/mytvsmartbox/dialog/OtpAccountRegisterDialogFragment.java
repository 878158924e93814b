/*
 * Second step of account registration: it shows which phone number the one-time code was sent to
 * and checks the code the user types. Continue sends mobile and otp to doCheckOtp. On success it
 * closes this dialog and shows AccountRegisterSuccessDialogFragment; on failure it shows an alert
 * with the server's message. Retry calls doRegister again with mobile and area_code and, on
 * success, switches the text to the resent message. Each request shows a loading dialog that its
 * callback dismisses first, and the arguments are read in onCreateView.
 */
package vn.brivinia.mytvsmartbox.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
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
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.utils.MessageBoxUtils;

public class OtpAccountRegisterDialogFragment extends DialogFragment {
    public static final String TAG = "OtpDialogFragment";
    private static final String TAG_PHONE = TAG + ":Phone";
    private static final String TAG_AREA_CODE = TAG + ":AreaCode";

    private TextView textOtpSent;
    private TextView btnRetry;
    private Button btnContinue;
    private EditText inputCode;
    /**
     * Filled from the arguments in onCreateView; both button handlers read these fields, not the
     * Bundle.
     */
    private String mobilePhone;
    private String areaCode;

    public OtpAccountRegisterDialogFragment() {
    }

    public static OtpAccountRegisterDialogFragment newInstance(String mobilePhone, String area_code) {
        OtpAccountRegisterDialogFragment dialogFragment = new OtpAccountRegisterDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_PHONE, mobilePhone);
        bundle.putString(TAG_AREA_CODE, area_code);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_fragment_otp_account_register, container, false);
        this.inputCode = v.findViewById(R.id.otp_code);
        this.textOtpSent = v.findViewById(R.id.textOtpSent);
        this.btnRetry = v.findViewById(R.id.btnTryAgain);
        this.btnContinue = v.findViewById(R.id.btnContinue);

        Bundle args = getArguments();

        // Without arguments no listeners are attached, so the text stays as laid out and both
        // buttons do nothing.
        if (args != null) {
            mobilePhone = args.getString(TAG_PHONE, "");
            areaCode = args.getString(TAG_AREA_CODE, "");
            // The phone number is inserted into the resource's format string, and the result is
            // parsed as HTML.
            textOtpSent.setText(Html.fromHtml(String.format(getResources().getString(R.string.security_code_sent), mobilePhone)));
            initListener();
        }

        return v;
    }

    private void initListener() {
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> params = new HashMap<>();
                UserInfo user = UserInfo.getInstance();
                String data = inputCode.getText().toString();
                // Nothing is sent and no loading dialog appears when validate rejects the code.
                if (validate(data)) {
                    params.put("mobile", mobilePhone);
                    params.put("otp", data);

                    // The loading dialog is dismissed as the first step of the callback, in both
                    // the success and the error branch.
                    MessageBoxUtils.showLoadingDialog(getActivity(), R.string.loading);

                    // Only mobile and otp are sent here; area_code goes only with the Retry
                    // request.
                    user.doCheckOtp("https://auth.example", params, new UserInfo.Listener() {
                        @Override
                        public void updateData(final UserInfo userInfo) {
                            MessageBoxUtils.dismissLoadingDialog();
                            // An error code of 0 means the code was accepted.
                            if (userInfo.getError() == 0) {
                                getDialog().dismiss();
                                // The success dialog is shown through the activity's fragment
                                // manager, after this dialog has been dismissed.
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                AccountRegisterSuccessDialogFragment.newInstance().show(fm, "RegisterSuccessDialogFragment");
                            } else {
                                // On failure this dialog stays open, so the user can edit the code
                                // or press Retry; the alert's OK button only closes the alert
                                // itself.
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                alertDialog.setIcon(android.R.drawable.stat_notify_error);
                                alertDialog.setTitle(getResources().getString(R.string.error_title));
                                alertDialog.setMessage(userInfo.getMessage());
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            }
                        }
                    });
                }

            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> params = new HashMap<>();
                params.put("mobile", mobilePhone);
                params.put("area_code", areaCode);
                UserInfo user = UserInfo.getInstance();
                MessageBoxUtils.showLoadingDialog(getActivity(), R.string.loading);
                // Sends the same registration request again; the two-step flow depends on this
                // call producing a new code.
                user.doRegister("https://auth.example", params, new UserInfo.Listener() {
                    @Override
                    public void updateData(final UserInfo userInfo) {
                        MessageBoxUtils.dismissLoadingDialog();
                        if (userInfo.getError() == 0) {
                            // On success the text changes to the resent message and focus returns
                            // to the code field for the new code.
                            inputCode.requestFocus();
                            textOtpSent.setText(Html.fromHtml(String.format(getResources().getString(R.string.security_code_resent), mobilePhone)));
                        } else {
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setIcon(android.R.drawable.stat_notify_error);
                            alertDialog.setTitle(getResources().getString(R.string.error_title));
                            alertDialog.setMessage(userInfo.getMessage());
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets the field's error text on failure and clears it on success, so an earlier error does
     * not stay after a valid try. Only an empty string is rejected; a code of spaces passes and is
     * sent as is.
     */
    private boolean validate(String code) {
        boolean valid = true;

        if (code.isEmpty()) {
            inputCode.setError(getResources().getString(R.string.errormsg_input_not_empty));
            valid = false;
        } else {
            inputCode.setError(null);
        }

        return valid;
    }
}
