/*
 * Gives SupportPackageFragment the HBO values through its two hooks: the bundled asset page
 * hbo_intro.html and the type code "HBO".
 */
package vn.brivinia.mytvsmartbox.main.support;

public class SupportHBOFragment extends SupportPackageFragment {
    public static final String TAG =  SupportHBOFragment.class.getSimpleName();

    public static SupportHBOFragment newInstance() {
        return new SupportHBOFragment();
    }

    @Override
    protected String getUrlContent() {
        return "file:///android_asset/hbo_intro.html";
    }

    @Override
    protected String getType() {
        return "HBO";
    }
}
