/*
 * Shows the account panel of the support section, with a layout chosen from the login state of the
 * UserInfo singleton at view creation. When logged in, text views are filled from the stored
 * response and the product name arrives later through an asynchronous ProductInfo callback. When
 * logged out, buttons open the register and login dialogs. Sign-out clears user state, cancels the
 * authentication alarm, rebuilds this fragment's view, posts a channel-clear event, runs a simple
 * authentication and reschedules the authentication service. The one loadingDialog field is shared
 * by the show and dismiss helpers.
 */
package vn.brivinia.mytvsmartbox.main.support;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import vn.brivinia.mytvsmartbox.MainApp;
import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.URL;
import vn.brivinia.mytvsmartbox.control.AuthenticationControl;
import vn.brivinia.mytvsmartbox.dialog.AccountLoginDialogFragment;
import vn.brivinia.mytvsmartbox.dialog.AccountRegisterDialogFragment;
import vn.brivinia.mytvsmartbox.event.EventChannelClear;
import vn.brivinia.mytvsmartbox.main.BaseFragment;
import vn.brivinia.mytvsmartbox.model.ObjectResult;
import vn.brivinia.mytvsmartbox.model.ProductInfo;
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.mytvsmartbox.service.helper.AuthenticationServiceUtil;
import vn.brivinia.utils.Bus;

public class SupportAccountFragment extends BaseFragment {
    public static final String TAG =  SupportAccountFragment.class.getSimpleName();

    // View content
    private TextView mAccountIdTv;
    private TextView mPhoneNumber;
    private TextView mDeviceTv;
    private TextView mServiceTv;

    /**
     * Created lazily in showLoadingDialog and set back to null on dismiss, so each show after a
     * dismiss builds a new dialog on the current activity.
     */
    private ProgressDialog loadingDialog;

    public static SupportAccountFragment newInstance() {
        return new SupportAccountFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v;

        // The layout is picked only here, so a change of login state is shown only after the view
        // is rebuilt, which reloadAccountFragment forces.
        if(UserInfo.getInstance().isLogin()) {
            v = inflater.inflate(R.layout.account_login_fragment, container, false);
            mAccountIdTv = v.findViewById(R.id.txt_account_id);
            mPhoneNumber = v.findViewById(R.id.txt_phone);
            mDeviceTv = v.findViewById(R.id.txt_device_id);
            mServiceTv = v.findViewById(R.id.txt_primary);

            Button btnSignOut = v.findViewById(R.id.btn_sign_out);
            btnSignOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doSignOut();
                }
            });

            // Must run after the four text views above are bound, and assumes getResponse() is
            // non-null whenever isLogin() is true.
            loadInfo();
        } else {
            v = inflater.inflate(R.layout.account_no_login_fragment, container, false);

            Button btnRegister = v.findViewById(R.id.btnRegister);
            Button btnLogin = v.findViewById(R.id.btnLogin);
            // Captured as final so the anonymous click listeners below can use it; getActivity()
            // must be non-null when the view is created.
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AccountRegisterDialogFragment.newInstance().show(fm, AccountRegisterDialogFragment.class.getSimpleName());
                }
            });

            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The login dialog is shown under a fixed tag string, while the register
                    // dialog uses its class simple name.
                    AccountLoginDialogFragment.newInstance().show(fm, "LoginDialogFragment");
                }
            });
        }

        return v;
    }

    /**
     * In-memory user state is reset before the view is rebuilt, so onCreateView sees the reset
     * state. The simple authentication then runs with its own loading dialog, and the
     * authentication schedule is cancelled and started again after the user change.
     */
    private void doSignOut() {
        UserInfo.getInstance().reset();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainApp.getAppInstance());
        sp.edit().remove("MyTV.userinfo").apply();
        stopServiceAuthen();
        // Rebuilds this view through detach/attach so onCreateView chooses the layout again from
        // the current login state.
        reloadAccountFragment();

        Bus.get().post(new EventChannelClear());
        simpleAuthen();
        AuthenticationServiceUtil.cancelScheduleAuthenServcie(getActivity());
        AuthenticationServiceUtil.startScheduleAuthenService(getActivity());
    }

    /**
     * Finds this fragment by SupportAccountFragment.TAG, so it only works when the fragment was
     * added under that tag, as SupportFragment does. Detach followed by attach in one transaction
     * destroys and recreates the view but keeps the same fragment instance.
     */
    private void reloadAccountFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(SupportAccountFragment.TAG);
        FragmentTransaction fragTransactionSupport = fm.beginTransaction();
        fragTransactionSupport.detach(fragment);
        fragTransactionSupport.attach(fragment);
        fragTransactionSupport.commit();
    }

    /**
     * With FLAG_UPDATE_CURRENT, getService returns the existing PendingIntent for an equal intent
     * and request code 0, or creates one. Cancelling it and passing it to AlarmManager.cancel
     * removes any alarm registered with an equal intent.
     */
    private void stopServiceAuthen() {
        Intent intent = new Intent(getActivity(), AuthenticationControl.class);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        pendingIntent.cancel();

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Shows a non-cancelable loading dialog, and the callback dismisses it on both outcomes. Error
     * code 0 is success: the returned fields are copied into the singleton and the login flag is
     * cleared. Any other code shows the server message in an alert.
     */
    private void simpleAuthen() {
        final UserInfo user = UserInfo.getInstance();

        showLoadingDialog();
        user.doSimpleAuthen("https://auth.example", new UserInfo.Listener() {
            @Override
            public void updateData(final UserInfo userInfo) {
                dismissLoadingDialog();
                if (userInfo.getError() == 0) {
                    // store userInfo
                    user.setStatus(UserInfo.USER_OK_STATUS);
                    user.setEpgServer(userInfo.getEpgServer());
                    user.setMessage(userInfo.getMessage());
                    user.setError(userInfo.getError());
                    user.setLogin(false);
                    user.setResponse(userInfo.getResponse());
                    // Changes the global base URL to the returned EPG server, so requests made
                    // after this point use it.
                    URL.URL_BASE = userInfo.getEpgServer();
                } else {
                    // show error msg
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setIcon(android.R.drawable.stat_notify_error);
                    alertDialog.setTitle("Error");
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

    /**
     * Fills the account fields synchronously from the cached response; only the service name is
     * loaded through a request.
     */
    private void loadInfo() {
        UserInfo userInfo = UserInfo.getInstance();
        mAccountIdTv.setText(userInfo.getResponse().getMemberId());
        mPhoneNumber.setText(userInfo.getResponse().getMobile());
        mDeviceTv.setText(userInfo.getResponse().getDeviceId());
        getProductInfo();
    }

    private void getProductInfo() {
        String productId = UserInfo.getInstance().getResponse().getProductId();

        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", productId);

        ProductInfo.getInstance().getInfo(params, new ProductInfo.IListener<ObjectResult<ProductInfo>>() {
            @Override
            public void updateData(ObjectResult<ProductInfo> data) {
                // Result 0 means success. Any other result leaves the service text as the layout
                // default.
                if(data.getResult() == 0){
                    mServiceTv.setText(data.getData().getProductName());
                }
            }
        });
    }

    private void showLoadingDialog() {
        showLoadingDialog(getString(R.string.loading));
    }

    /**
     * Not cancelable, so back cannot close it while a request is pending; only
     * dismissLoadingDialog closes it.
     */
    private void showLoadingDialog(String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
        }

        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Safe to call when nothing is shown; the null check skips the dismiss, and clearing the field
     * makes the next show create a new dialog.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
