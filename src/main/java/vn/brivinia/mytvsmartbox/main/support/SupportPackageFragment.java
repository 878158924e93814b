/*
 * Base screen for a subscription package: a WebView shows the package description from the
 * subclass's URL, and one button either cancels or registers the package depending on the user's
 * service state. The subclass supplies only getUrlContent and getType, and the type value selects
 * the title text, the product id sent on registration and the service checks made on UserInfo.
 * Registration shows a loading dialog, calls PackageDetail.registerPackage, and in the callback
 * shows either a verification-code dialog or an error alert. Cancellation is handed entirely to
 * PackageCancelDialogFragment.
 */
package vn.brivinia.mytvsmartbox.main.support;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.dialog.LockServiceDialogFragment;
import vn.brivinia.mytvsmartbox.dialog.PackageCancelDialogFragment;
import vn.brivinia.mytvsmartbox.dialog.PackageCancelledDialogFragment;
import vn.brivinia.mytvsmartbox.dialog.VerificationCodePackageRegisterDialogFragment;
import vn.brivinia.mytvsmartbox.main.BaseFragment;
import vn.brivinia.mytvsmartbox.model.ObjectResult;
import vn.brivinia.mytvsmartbox.model.PackageDetail;
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.utils.MessageBoxUtils;
import vn.brivinia.utils.Utility;

public abstract class SupportPackageFragment extends BaseFragment {
    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_support_package, container, false);
        WebView mWebView = (WebView) v.findViewById(R.id.webviewContent);
        setupWebView(mWebView);
        Button btn = (Button) v.findViewById(R.id.btnPackageEvent);
        // The button's mode is fixed when the view is built: an enabled service gets a cancel
        // button, otherwise a register button, and a later state change does not relabel it while
        // this view exists.
        if (UserInfo.getInstance().getResponse().isServiceEnable(getType())) {
            btn.setText(getResources().getString(R.string.btn_text_package_cancel));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked again at click time, so a package already cancelled opens the
                    // informational dialog instead of starting another cancellation.
                    if (UserInfo.getInstance().getResponse().isServiceCanceled(getType())) {
                        PackageCancelledDialogFragment packageCancelledDialogFragment = new PackageCancelledDialogFragment();
                        packageCancelledDialogFragment.show(getActivity().getSupportFragmentManager(), "PackageCancelledDialogFragment");
                    } else
                        doCancel();
                }
            });
        } else {
            btn.setText(getResources().getString(R.string.btn_text_package_register));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Registration needs a logged-in user; a guest gets the lock dialog and no
                    // request is sent.
                    if (!UserInfo.getInstance().isLogin()) {
                        LockServiceDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), "LockServiceDialogFragment");
                    } else {
                        doRegister();
                    }
                }
            });
        }
        // Gives the button initial focus so the remote's OK key acts on it straight away.
        btn.requestFocus();
        TextView textView = (TextView) v.findViewById(R.id.titlePackage);
        // A type outside these three cases leaves the title as the layout defines it.
        switch (getType()) {
            case "HBO":
                textView.setText(getResources().getString(R.string.support_hbo));
                break;
            case "FAF":
                textView.setText(getResources().getString(R.string.support_fafilm));
                break;
            case "VTVCab":
                textView.setText(getResources().getString(R.string.support_vtvcab));
                break;
        }
        return v;
    }

    /**
     * Subclass contract: the address loaded into the description WebView.
     */
    protected abstract String getUrlContent();

    private void setupWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        float density = Utility.getDensity(getActivity());
        // Scales text by 1.5 over the screen density: density 1.5 gives zoom 1.0 and textZoom 100,
        // density 2.0 gives 0.75 and textZoom 75, and density 2.25 gives 66.67, which the int cast
        // truncates to 66.
        float zoom = 1.5f / density;
        webSettings.setTextZoom((int) (zoom * 100));
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setScrollbarFadingEnabled(false);
        // Pressing right from the WebView moves focus to the action button.
        webView.setNextFocusRightId(R.id.btnPackageEvent);
        webView.loadUrl(getUrlContent());
    }

    private void doRegister() {
        HashMap<String, String> params = new HashMap<>();
        // Maps the type to the product id the registration request sends; an unrecognised type
        // sends an empty parameter map.
        switch (getType()) {
            case "HBO":
                params.put("plugin_product_id", "4");
                break;
            case "FAF":
                params.put("plugin_product_id", "5");
                break;
            case "VTVCab":
                params.put("plugin_product_id", "1");
                break;
        }

        // Shown before the request and dismissed first thing in the callback, so it is cleared on
        // both the success and the error path.
        MessageBoxUtils.showLoadingDialog(getActivity(), R.string.loading);
        PackageDetail.registerPackage(params, new PackageDetail.IListener<ObjectResult<PackageDetail>>() {
            @Override
            public void updateData(ObjectResult<PackageDetail> data) {
                MessageBoxUtils.dismissLoadingDialog();

                // An error code of 0 is success; the returned verification code is turned into a
                // string and passed with the type to the confirmation dialog.
                if (data.getError() == 0) {
                    VerificationCodePackageRegisterDialogFragment dialog = VerificationCodePackageRegisterDialogFragment.newInstance(getType(), String.valueOf(data.getData().getVerificationCode()));
                    dialog.show(getActivity().getSupportFragmentManager(), "VerificationCodePackageRegisterDialogFragment");
                } else {
                    showAlertDialog(data.getMessage());
                }
            }
        });
    }

    private void doCancel() {
        PackageCancelDialogFragment dialog = PackageCancelDialogFragment.newInstance(getType());
        dialog.show(getActivity().getSupportFragmentManager(), "PackageCancelDialogFragment");
    }

    private void showAlertDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        // Setting Dialog Icon and Title
        alertDialog.setIcon(android.R.drawable.stat_notify_error);
        alertDialog.setTitle(getResources().getString(R.string.error_title));

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Resolves a string resource id and delegates to the text overload.
     */
    private void showAlertDialog(int resMsg) {
        String message = getResources().getString(resMsg);
        showAlertDialog(message);
    }

    /**
     * Subclass contract: the package key, compared with the literal cases here and passed to
     * UserInfo and the dialogs; it is read several times, so it should return the same value on
     * each call.
     */
    protected abstract String getType();
}
