/*
 * Collects a one-time code for a mobile number and sends it for checking, or asks for a new code
 * to be sent. newInstance packs the phone and area code into the arguments, and onCreateView reads
 * them back into fields and wires both buttons through initListener. Continue sends the mobile and
 * typed code through UserInfo.doCheckOtp and, on an error of 0, closes this dialog and opens
 * RegisterSuccessDialogFragment. Retry calls doRegister again with the same phone and area code.
 * Each request shows the shared loading dialog first and dismisses it in its callback before any
 * other outcome.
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

public class OtpDialogFragment extends DialogFragment {
    public static final String TAG = "OtpDialogFragment";

    public static final int TYPE_REGISTER = 0;
    public static final int TYPE_LOGIN = 1;

    /**
     * Argument keys are built from TAG, giving "OtpDialogFragment:Phone" and
     * "OtpDialogFragment:AreaCode". newInstance writes them and onCreateView reads them, so both
     * sides must keep using these constants.
     */
    private static final String TAG_PHONE = TAG + ":Phone";
    private static final String TAG_AREA_CODE = TAG + ":AreaCode";
    /**
     * Filled from the arguments in onCreateView and read later by both button handlers. If there
     * are no arguments they stay null, but in that case no handler is wired either.
     */
    private String mobilePhone;
    private String areaCode;

    private EditText inputCode;
    private TextView otpTitle;
    private TextView textOtpSent;
    private TextView btnRetry;
    private Button btnContinue;

    public OtpDialogFragment() {
    }

    /**
     * area_code is used only by the retry request; the code check sends the mobile number alone.
     */
    public static OtpDialogFragment newInstance(String mobilePhone, String area_code) {
        OtpDialogFragment dialogFragment = new OtpDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_PHONE, mobilePhone);
        bundle.putString(TAG_AREA_CODE, area_code);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window feature has to be requested before the dialog's content is set, which is why
        // this comes before the layout is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.dialog_fragment_otp, container, false);
        inputCode = (EditText) v.findViewById(R.id.otp_code);
        otpTitle = (TextView) v.findViewById(R.id.optTitle);
        textOtpSent = (TextView) v.findViewById(R.id.textOtpSent);
        btnRetry = (TextView) v.findViewById(R.id.btnTryAgain);
        btnContinue = (Button) v.findViewById(R.id.btnContinue);

        // The title is always the register string, whichever flow opened the dialog.
        otpTitle.setText(getResources().getString(R.string.account_register));

        Bundle args = getArguments();
        // Without arguments the fields stay null and initListener is never called, so neither
        // button responds.
        if (args != null) {
            mobilePhone = args.getString(TAG_PHONE, "");
            areaCode = args.getString(TAG_AREA_CODE, "");
            // The phone fills the one placeholder in the resource string, and the result is parsed
            // as HTML so markup in the resource is shown as styling.
            textOtpSent.setText(Html.fromHtml(String.format(getResources().getString(R.string.security_code_sent),
                    mobilePhone)));

            initListener();
        }
        return v;
    }

    private void initListener() {
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> arrPara = new HashMap<>();
                final UserInfo user = UserInfo.getInstance();
                String data = inputCode.getText().toString();
                // An empty field stops here with an error on the input and sends nothing. Any
                // non-empty text, even spaces, goes to the server unchanged.
                if (validate(data)) {
                    arrPara.put("mobile", mobilePhone);
                    arrPara.put("otp", data);
                    MessageBoxUtils.showLoadingDialog(getActivity(), R.string.loading);
                    // Only mobile and otp are sent. The callback runs later, so it dismisses the
                    // loading dialog shown above before handling any outcome.
                    user.doCheckOtp("https://auth.example", arrPara, new UserInfo.Listener() {
                        @Override
                        public void updateData(UserInfo userInfo) {
                            MessageBoxUtils.dismissLoadingDialog();
                            // An error of 0 means the code was accepted. Any other value shows the
                            // server's message in an alert and leaves this dialog open so the code
                            // can be typed again.
                            if (userInfo.getError() == 0) {
                                //Success
                                getDialog().dismiss();
                                // The activity's fragment manager is used because this dialog has
                                // just been dismissed, and the success dialog has to outlive it.
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                RegisterSuccessDialogFragment.newInstance().show(fm, "RegisterSuccessDialogFragment");
                            } else {
                                //Show error
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                alertDialog.setIcon(android.R.drawable.stat_notify_error);
                                alertDialog.setTitle(getResources().getString(R.string.error_title));
                                alertDialog.setMessage(userInfo.getMessage());
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                        new DialogInterface.OnClickListener() {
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

        // Retry asks for a fresh code through doRegister with the stored mobile and area code. It
        // ignores whatever is in the input field.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> arrPara = new HashMap<>();
                arrPara.put("mobile", mobilePhone);
                arrPara.put("area_code", areaCode);

                UserInfo user = UserInfo.getInstance();
                MessageBoxUtils.showLoadingDialog(getActivity(), R.string.loading);
                user.doRegister("https://auth.example", arrPara, new UserInfo.Listener() {
                    @Override
                    public void updateData(UserInfo userInfo) {
                        MessageBoxUtils.dismissLoadingDialog();
                        // On success the input gets focus and the notice switches to the resent
                        // wording. Any code already typed is left in the field.
                        if (userInfo.getError() == 0) {
                            //Success
                            inputCode.requestFocus();
                            textOtpSent.setText(Html.fromHtml(String.format(getResources().getString(R.string.security_code_resent),
                                    mobilePhone)));
                        } else {
                            //Show error
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setIcon(android.R.drawable.stat_notify_error);
                            alertDialog.setTitle(getResources().getString(R.string.error_title));
                            alertDialog.setMessage(userInfo.getMessage());
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                    new DialogInterface.OnClickListener() {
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
     * Returns false and marks the field only when the text has length zero. Otherwise it clears
     * any earlier error, so a message from a previous attempt does not stay visible.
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
