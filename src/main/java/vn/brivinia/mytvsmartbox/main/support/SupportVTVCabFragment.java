/*
 * Supplies the VTVCab package screen: a bundled HTML asset as its description, and the type key
 * that selects its title, product id and service checks in the base fragment.
 */
package vn.brivinia.mytvsmartbox.main.support;

public class SupportVTVCabFragment extends SupportPackageFragment {
    public static final String TAG = "SupportVTVCabFragment";

    public static SupportVTVCabFragment newInstance() {
        return new SupportVTVCabFragment();
    }

    @Override
    protected String getUrlContent() {
        return "file:///android_asset/vtv_intro.html";
    }

    @Override
    protected String getType() {
        return "VTVCab";
    }
}
