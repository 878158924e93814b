/*
 * Shows a remote introduction page in a WebView with a transparent background. Text zoom is scaled
 * by screen density. The page loads in onActivityCreated, after onCreateView has bound the
 * WebView.
 */
package vn.brivinia.mytvsmartbox.main.support;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.main.BaseFragment;
import vn.brivinia.utils.Utility;

public class SupportIntroductionFragment extends BaseFragment {
    public static final String TAG = SupportIntroductionFragment.class.getSimpleName();

    private WebView mWebView;

    public static SupportIntroductionFragment newInstance() {
        return new SupportIntroductionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_support_introduction, container, false);

        mWebView = v.findViewById(R.id.webviewContent);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings webSettings = mWebView.getSettings();
        float density = Utility.getDensity(getActivity());
        // Scales text so that density 1.5 gives zoom 100. Density 2.0 gives 0.75, so zoom 75.
        // Density 1.0 gives 150. The int cast truncates, so density 3.5 gives 42.857 and zoom 42.
        float ratio = 1.5f / density;
        webSettings.setTextZoom((int) (ratio * 100));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mWebView.loadUrl("http://info.example/intro");
    }
}
