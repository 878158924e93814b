/*
 * Asks for confirmation in a title-less dialog with two buttons that are wired each time the view
 * is created. OK closes the dialog, calls Utility.setBackgroundBox with the fragment's context and
 * records the choice through MainApp.updateSetWallpaper(true). Back only closes the dialog and
 * sets nothing.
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

import vn.brivinia.mytvsmartbox.MainApp;
import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.utils.Utility;

public class SetWallpaperDialogFragment extends DialogFragment {
    public static final String TAG = "SetWallpaperDialogFragment";

    public static SetWallpaperDialogFragment newInstance() {
        return new SetWallpaperDialogFragment();
    }

    public SetWallpaperDialogFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_fragment_set_wallpaper, container, false);
        Button btnOk = (Button) v.findViewById(R.id.btnOk);
        Button btnBack = (Button) v.findViewById(R.id.btnBack);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first; the background and the flag are then set within the
                // same click.
                getDialog().dismiss();
                Utility.setBackgroundBox(getContext());
                MainApp.updateSetWallpaper(true);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        return v;
    }

}
