/*
 * Shows a dialog with no title bar, a fixed cancelled-package message and one OK button. Nothing
 * is passed in, so every instance looks the same.
 */
package vn.brivinia.mytvsmartbox.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import vn.brivinia.mytvsmartbox.R;

/**
 * Tells the user the package has already been cancelled. OK closes it.
 */
public class PackageCancelledDialogFragment extends DialogFragment {

    /**
     * The framework needs an empty public constructor to recreate the fragment after a
     * configuration change or a restore.
     */
    public PackageCancelledDialogFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This must run before the dialog's content view is set, which DialogFragment does after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_fragment_package_cancelled, container, false);

        TextView textContent = v.findViewById(R.id.textContent);
        textContent.setText(R.string.package_cancelled_text);
        Button btnOk = v.findViewById(R.id.btnOk);
        // Focus starts on OK, so one press of the remote's OK key closes the dialog.
        btnOk.requestFocus();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        return v;
    }
}
