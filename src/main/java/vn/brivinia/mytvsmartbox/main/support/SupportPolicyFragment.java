/*
 * Shows the service policy page in a transparent WebView, with the same density-based text zoom as
 * the package screens. The view and zoom are set up in onCreateView, and the page is loaded later
 * in onActivityCreated, which relies on mWebView having been assigned by then.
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

public class SupportPolicyFragment extends BaseFragment {
    public static final String TAG = "SupportPolicyFragment";

    public static SupportPolicyFragment newInstance() {
        return new SupportPolicyFragment();
    }

    /**
     * Kept as a field because it is created in onCreateView and used again in onActivityCreated.
     */
    private WebView mWebView;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_support_policy, container, false);
        mWebView = (WebView) v.findViewById(R.id.webviewContent);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = mWebView.getSettings();
        float density = Utility.getDensity(getActivity());
        float zoom = 1.5f / density;
        // Example: density 1.5 gives zoom 1.0 and textZoom 100; density 2.0 gives textZoom 75.
        webSettings.setTextZoom((int)( zoom*100));
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mWebView.loadUrl("http://policy.example/rule");
    }
}
