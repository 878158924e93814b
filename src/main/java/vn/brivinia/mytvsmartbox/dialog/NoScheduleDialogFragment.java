/*
 * Shows a dialog with no title bar, a fixed no-schedule message and one Back button that closes
 * it. The only value this class adds to BaseDialogFragmentAutoDismiss is the one returned from
 * getTimeRemain.
 */
package vn.brivinia.mytvsmartbox.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import vn.brivinia.mytvsmartbox.R;

/**
 * Tells the user the chosen TVOD channel has no schedule. Back closes it.
 */
public class NoScheduleDialogFragment extends BaseDialogFragmentAutoDismiss {

    public static NoScheduleDialogFragment newInstance() {
        return new NoScheduleDialogFragment();
    }

    @Override
    int getTimeRemain() {
        // The same value for every instance; BaseDialogFragmentAutoDismiss is the class that reads
        // it.
        return 10_000;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Asking for no title must come before the dialog's content view is set, so it has to run
        // first in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_fragment_no_schedule, container, false);

        TextView textContent = v.findViewById(R.id.textContent);
        textContent.setText(R.string.no_schedule);
        Button btnBack = v.findViewById(R.id.btnBack);
        // Focus is put on Back so that the remote's OK key presses it straight away.
        btnBack.requestFocus();
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        return v;
    }
}
