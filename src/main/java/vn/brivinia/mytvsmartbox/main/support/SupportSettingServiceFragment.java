/*
 * Settings screen with three buttons: one toggles auto-start, one toggles whether the alias
 * activity is enabled, and one sets the box background. The two toggle buttons act as checkboxes
 * whose label reads yes or no; each click flips a boolean field, relabels the button and stores
 * the new value through MainApp. onActivityCreated restores the saved values by reusing those
 * click handlers, so the handlers must already be attached in onCreateView.
 */
package vn.brivinia.mytvsmartbox.main.support;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import vn.brivinia.mytvsmartbox.MainApp;
import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.URL;
import vn.brivinia.mytvsmartbox.main.BaseFragment;
import vn.brivinia.utils.Utility;

public class SupportSettingServiceFragment extends BaseFragment {
    public static final String TAG = "SupportSettingServiceFragment";
    private Button mCheckboxAutoStart, mCheckboxSetLauncher;
    /**
     * Mirror the state shown on the toggles; their real starting values come from
     * onActivityCreated, not these initialisers.
     */
    private boolean isAuto = false;
    private boolean isLauncher;

    public static SupportSettingServiceFragment newInstance() {
        return new SupportSettingServiceFragment();
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_support_setting, container, false);
        mCheckboxAutoStart = (Button) v.findViewById(R.id.checkboxAutoStart);
        mCheckboxSetLauncher = (Button) v.findViewById(R.id.checkboxSetLauncher);
        mCheckboxAutoStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is picked from the old value before the flip: true becomes false and
                // shows no.
                if (isAuto) {
                    mCheckboxAutoStart.setText(R.string.no);
                } else {
                    mCheckboxAutoStart.setText(R.string.yes);
                }
                isAuto = !isAuto;
                MainApp.updateAutoStart(isAuto);
            }
        });
        mCheckboxSetLauncher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLauncher) {
                    mCheckboxSetLauncher.setText(R.string.no);
                } else {
                    mCheckboxSetLauncher.setText(R.string.yes);
                }
                isLauncher = !isLauncher;
                enableLauncher(isLauncher);
                MainApp.saveIsLauncher(isLauncher);
            }
        });
        Button mCheckboxWallpaper = (Button) v.findViewById(R.id.checkboxBackgroundApp);
        mCheckboxWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.setBackgroundBox(getContext());

            }
        });

        return v;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Store the inverted value so the click toggles it back and applies the saved state
        isAuto = !isAutoStart();
        // Besides relabelling, the simulated click also writes the state back through
        // MainApp.updateAutoStart, so each creation stores the value again.
        mCheckboxAutoStart.performClick();
        isLauncher = !URL.isLauncher();
        // Likewise re-applies enableLauncher and saveIsLauncher with the state read from
        // URL.isLauncher().
        mCheckboxSetLauncher.performClick();
    }

    private boolean isAutoStart() {
        // A missing key reads as false, so auto-start shows no until true has been stored under
        // this key.
        return PreferenceManager.getDefaultSharedPreferences(MainApp.getAppInstance()).getBoolean("MyTV.autostart", false);
    }

    private void enableLauncher(boolean isEnable) {
        PackageManager pm = MainApp.getAppInstance().getPackageManager();
        ComponentName componentName = new ComponentName("vn.brivinia.mytvsmartbox", "vn.brivinia.mytvsmartbox.MainAliasActivity");
        // Enables or disables the alias activity component; DONT_KILL_APP keeps the running
        // process alive while the component state changes.
        pm.setComponentEnabledSetting(componentName, isEnable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
