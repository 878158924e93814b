/*
 * Gives SupportPackageFragment the FaFilm values through its two hooks: the bundled asset page
 * fafilm_intro.html as content and the type code "FAF".
 */
package vn.brivinia.mytvsmartbox.main.support;

public class SupportFaFilmFragment extends SupportPackageFragment {
    public static final String TAG =  SupportFaFilmFragment.class.getSimpleName();

    public static SupportFaFilmFragment newInstance() {
        return new SupportFaFilmFragment();
    }

    @Override
    protected String getUrlContent() {
        return "file:///android_asset/fafilm_intro.html";
    }

    @Override
    protected String getType() {
        return "FAF";
    }
}
