/*
 * A login dialog that checks that both fields are filled in and writes the entered credentials
 * onto the UserInfo from getInstance before calling checkUser. It then reacts to the single
 * updateData callback. On an error, it clears those credentials and shows an alert, and the dialog
 * stays open. On success, it marks the user logged in and restarts the authentication schedule. It
 * then saves the account values through MainApp, closes itself, posts EventChannelClear and
 * rebuilds the account screen. The forgot-password link closes this dialog and opens
 * ForgetPasswordDialogFragment.
 */
package vn.brivinia.mytvsmartbox.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import vn.brivinia.mytvsmartbox.MainApp;
import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.event.EventChannelClear;
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.mytvsmartbox.service.helper.AuthenticationServiceUtil;
import vn.brivinia.utils.Bus;
import vn.brivinia.utils.MessageBoxUtils;

public class AccountLoginDialogFragment extends DialogFragment {
    public final static String TAG = "LoginDialogFragment";

    private EditText inputPhoneNumber, inputPassword;

    private Button btnContinue;
    private TextView btnForgetPassword;
    private String phoneNumber, password;

    public static AccountLoginDialogFragment newInstance() {
        return new AccountLoginDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_fragment_login, container, false);

        inputPhoneNumber = (EditText) v.findViewById(R.id.login_phone_number);
        inputPassword = (EditText) v.findViewById(R.id.login_password);
        btnContinue = (Button) v.findViewById(R.id.btnContinue);
        btnForgetPassword = (TextView) v.findViewById(R.id.btnForgetPwd);

        setListener();

        return v;
    }

    private void setListener() {
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Values are read into fields at click time, so the callback below uses what was
                // typed at this moment, even if the inputs change later.
                phoneNumber = inputPhoneNumber.getText().toString();
                password = inputPassword.getText().toString();
                if (validate(phoneNumber, password)) {
                    final UserInfo user = UserInfo.getInstance();
                    // A purely numeric entry such as "0912345678" is stored as the phone number;
                    // anything with a letter, such as "abc1", is stored as the username. validate
                    // has already rejected empty input.
                    if (TextUtils.isDigitsOnly(phoneNumber))
                        user.setPhoneNumber(phoneNumber);
                    else
                        user.setUsername(phoneNumber);
                    user.setPassword(password);
                    // Status stays 0 while the check runs and becomes 1 only on the success
                    // branch.
                    user.setStatus(0);
                    MessageBoxUtils.showLoadingDialog(getActivity(), R.string.logging_in);

                    // The map passed is empty; the credentials were placed on the UserInfo above
                    // before the call.
                    HashMap<String, String> params = new HashMap<>();

                    user.checkUser(params, new UserInfo.Listener() {
                        @Override
                        public void updateData(UserInfo userInfo) {
                            MessageBoxUtils.dismissLoadingDialog();

                            // A null response only hides the loading dialog and returns, so the
                            // login dialog stays open for another try.
                            if (userInfo == null) {
                                // TODO: xử lý khi không kết nối đuoợc server
                                return;
                            }

                            // Any non-zero error code wipes the credentials just written, so a
                            // failed attempt leaves no stale password or name on the instance.
                            if (userInfo.getError() != 0) {
                                // Xử lý trường hợp có lỗi
                                user.setPassword("");
                                user.setUsername("");
                                user.setPhoneNumber("");
                                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                        .create();

                                alertDialog.setIcon(android.R.drawable.stat_notify_error);
                                alertDialog.setTitle(getResources().getString(R.string.error_title));
                                alertDialog.setMessage(userInfo.getMessage());

                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
                                return;
                            }

                            // Always true here, because every non-zero code returned above.
                            if (userInfo.getError() == 0) {
                                // Server fields are copied from the response onto the instance the
                                // rest of the app holds.
                                user.setStatus(1);
                                user.setEpgServer(userInfo.getEpgServer());
                                user.setMessage(userInfo.getMessage());
                                user.setError(userInfo.getError());
                                user.setLogin(true);
                                user.setResponse(userInfo.getResponse());
                                // Cancelling before starting restarts the authentication schedule
                                // from this login rather than adding a second one.
                                AuthenticationServiceUtil.cancelScheduleAuthenServcie(getActivity());
                                AuthenticationServiceUtil.startScheduleAuthenService(getActivity());
                                // Only one of mobile or username was set by this attempt. The
                                // other key gets whatever value the instance already held, which
                                // may be empty after an earlier failure.
                                Map<String, String> map = new HashMap<>();
                                map.put("mobile", user.getPhoneNumber());
                                map.put("username", user.getUsername());
                                map.put("password", password);
                                map.put("product_id", userInfo.getResponse().getProductId());
                                map.put("user_team_id", userInfo.getResponse().getUserTeamId());
                                MainApp.saveUserInfo(map);
                                // The dialog is dismissed before the event and the reload, which
                                // look up other fragments through the activity.
                                getDialog().dismiss();
                                Bus.get().post(new EventChannelClear());
                                reloadAccountFragment();
                            }
                        }
                    });
                }
            }
        });

        // Closes this dialog first, so the forgot-password dialog is the only one showing.
        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                ForgetPasswordDialogFragment dialog = ForgetPasswordDialogFragment.newInstance();
                dialog.show(fm, "ForgetPasswordDialogFragment");
            }
        });

    }

    /**
     * Both fields are checked without stopping early, so both error hints can show at once. A
     * filled field has its old error cleared with setError(null).
     */
    private boolean validate(String phone, String pass) {
        boolean valid = true;
        if (phone.isEmpty()) {
            inputPhoneNumber.setError(getResources().getString(R.string.errormsg_input_not_empty));
            valid = false;
        } else
            inputPhoneNumber.setError(null);

        if (pass.isEmpty()) {
            inputPassword.setError(getResources().getString(R.string.errormsg_input_not_empty));
            valid = false;
        } else
            inputPassword.setError(null);
        return valid;
    }

    /**
     * Detaching and attaching the fragment tagged "SupportAccountFragment" in one commit makes it
     * rebuild its view, so it shows the new login state. The wallpaper dialog is then shown.
     */
    private void reloadAccountFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("SupportAccountFragment");
        FragmentTransaction fragTransactionSupport = fm.beginTransaction();

        fragTransactionSupport.detach(fragment);
        fragTransactionSupport.attach(fragment);
        fragTransactionSupport.commit();

        SetWallpaperDialogFragment.newInstance().show(fm, "SetWallpaperDialogFragment");
    }
}
