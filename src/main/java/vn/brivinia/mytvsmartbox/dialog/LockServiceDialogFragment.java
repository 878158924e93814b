/*
 * Tells the user that a service is locked and offers two ways out: Back just closes the dialog,
 * and Account opens the support screen. Where Account leads depends on the hosting activity. In
 * BasicPlayerActivity it sets the app's resume-from-player flag and finishes the player. In
 * MainActivity it shows or refreshes the fragment tagged "SupportFragment". Anywhere else it
 * replaces containerId with a new SupportFragment. Only the int overload of newInstance supplies
 * containerId.
 */
package vn.brivinia.mytvsmartbox.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import vn.brivinia.mytvsmartbox.MainApp;
import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.main.MainActivity;
import vn.brivinia.mytvsmartbox.main.support.SupportFragment;
import vn.brivinia.mytvsmartbox.player.BasicPlayerActivity;

public class LockServiceDialogFragment extends BaseDialogFragmentAutoDismiss {

    public static final String TAG = "LockServiceDialogFragment";
    private static final String TAG_CONTAINER_ID = TAG + ":ContainerId";
    /**
     * Only the fallback branch of the Account click reads this; the no-argument newInstance leaves
     * it 0.
     */
    private int containerId;

    public static LockServiceDialogFragment newInstance() {
        return new LockServiceDialogFragment();
    }

    public static LockServiceDialogFragment newInstance(int containerId) {
        LockServiceDialogFragment fragment = new LockServiceDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TAG_CONTAINER_ID, containerId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            // getInt without a default returns 0 when the key is missing.
            this.containerId = args.getInt(TAG_CONTAINER_ID);
        }
    }

    @Override
    int getTimeRemain() {
        return 10_000;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_fargment_lock_service, container, false);

        Button btnBack = v.findViewById(R.id.btnBack);
        Button btnAccount = v.findViewById(R.id.btnAccount);
        // Account takes the first focus, so confirming right away goes to the support screen
        // rather than just closing.
        btnAccount.requestFocus();
        TextView textContent = v.findViewById(R.id.textContent);
        textContent.setText(Html.fromHtml(getString(R.string.msg_lock_channel)));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        btnAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before any navigation, in all three branches.
                getDialog().dismiss();
                if (getActivity() instanceof BasicPlayerActivity) {
                    // The app-wide flag is set before the player activity finishes.
                    MainApp.getAppInstance().setResumeFromPlayer(true);
                    getActivity().finish();
                } else if (getActivity() instanceof MainActivity) {
                    checkFragment();
                } else {
                    Fragment fragment = SupportFragment.newInstance();
                    // Uses this dialog's own fragment manager and pushes a back-stack entry, so
                    // Back returns to the previous content.
                    getFragmentManager().beginTransaction()
                            .replace(containerId, fragment, "SupportFragment")
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        return v;
    }

    /**
     * Looks up the support fragment by tag. If it is absent, it replaces MainActivity's container
     * and adds a back-stack entry. If it is present, a detach followed by an attach in one
     * transaction rebuilds its view in place without adding another back-stack entry.
     */
    private void checkFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("SupportFragment");
        FragmentTransaction ft = fm.beginTransaction();
        if (fragment == null) {
            ft.replace(((MainActivity) getActivity()).getContainerId(), SupportFragment.newInstance(), "SupportFragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            ft.detach(fragment);
            ft.attach(fragment);
            ft.commit();
        }
    }
}
