/*
 * Creates a fragment with no view: newInstance builds it without arguments, and onCreateView
 * returns null, so nothing is inflated or shown.
 */
package vn.brivinia.mytvsmartbox.main.myplus;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.brivinia.mytvsmartbox.main.BaseFragment;

public class VTVCabListFragment extends BaseFragment {

    public static VTVCabListFragment newInstance() {
        return new VTVCabListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }
}
