/*
 * Confirms a package cancellation with a message that names the package and an OK button that
 * closes it. It extends BaseDialogFragmentAutoDismiss and overrides getTimeRemain to return 10000.
 * onCreate reads the package type from the arguments, and onCreateView picks the display name for
 * the message from it.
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
import vn.brivinia.utils.Utility;

public class PackageCancelSuccessDialogFragment extends BaseDialogFragmentAutoDismiss {
    public static final String TAG = "PackageCancelSuccessDialogFragment";
    /**
     * Static, like the TYPE in OtpPackageCancelDialogFragment, so one value is shared by every
     * instance. onCreate sets it and uses "HBO" when the argument is absent.
     */
    private static String TYPE;

    public static PackageCancelSuccessDialogFragment newInstance(String packageType) {
        PackageCancelSuccessDialogFragment _instance = new PackageCancelSuccessDialogFragment();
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

    @Override
    int getTimeRemain() {
        return 10000;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final View v = inflater.inflate(R.layout.dialog_fragment_package_cancel_success, container, false);

        TextView tv = (TextView) v.findViewById(R.id.package_cancel_success_text);

        // Each known type fills the message's placeholder with a display name; for example "FAF"
        // becomes "Fafilm". Any other type matches no case, so the text keeps whatever the layout
        // defines.
        switch (TYPE) {
            case "HBO":
                tv.setText(Utility.trimTrailingWhitespace(Html.fromHtml(String.format(getResources().getString(R.string.package_cancel_success_text),
                        "HBO On Demand"))));
                break;
            case "FAF":
                tv.setText(Utility.trimTrailingWhitespace(Html.fromHtml(String.format(getResources().getString(R.string.package_cancel_success_text),
                        "Fafilm"))));
                break;
            case "VTVCab":
                tv.setText(Utility.trimTrailingWhitespace(Html.fromHtml(String.format(getResources().getString(R.string.package_cancel_success_text),
                        "VTVCab"))));
                break;
        }


        // OK closes the dialog at once instead of waiting for the timed dismissal.
        v.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        return v;
    }
}
