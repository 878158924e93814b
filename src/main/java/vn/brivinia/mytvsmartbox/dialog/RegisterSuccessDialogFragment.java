/*
 * Shows a title-less dialog with an OK button and a contact line rendered from an HTML string
 * resource. The dialog closes when OK is pressed or ten seconds after its view is built. A Handler
 * created with the fragment holds the timed close task. Both the OK handler and onDestroy remove
 * that task, so it cannot fire after the dialog has already been closed or the fragment destroyed.
 */
package vn.brivinia.mytvsmartbox.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import vn.brivinia.mytvsmartbox.R;

public class RegisterSuccessDialogFragment extends DialogFragment {

    public static final String TAG = "RegisterSuccessDialogFragment";
    private Button btnOk;
    private TextView textContact;
    private Handler mHandler = new Handler();
    /**
     * Posted from onCreateView with a 10000 ms delay; it reaches the dialog only through
     * getDialog().
     */
    private Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            getDialog().dismiss();
        }
    };

    public static RegisterSuccessDialogFragment newInstance() {
        return new RegisterSuccessDialogFragment();
    }

    public RegisterSuccessDialogFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before the window gets its content view, which
        // is why it comes first here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v;

        v = inflater.inflate(R.layout.dialog_fragment_register_success, container, false);
        btnOk = (Button) v.findViewById(R.id.btnOk);
        textContact = (TextView) v.findViewById(R.id.textContact);

        // The text_forgot_password resource is parsed as HTML, so markup in that string is
        // rendered rather than shown literally.
        textContact.setText(Html.fromHtml(getString(R.string.text_forgot_password)));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the timed task before dismissing keeps it from closing the dialog a
                // second time later.
                mHandler.removeCallbacks(autoDismiss);
                getDialog().dismiss();
            }
        });

        mHandler.postDelayed(autoDismiss, 10000);
        return v;
    }

    @Override
    public void onDestroy() {
        // Removing the task here stops it from running against this fragment after it has been
        // destroyed.
        mHandler.removeCallbacks(autoDismiss);
        super.onDestroy();
    }
}
