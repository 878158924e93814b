/*
 * Lets the user pick the stream type, auto, RTP or HLS, from three rows, each with a check icon.
 * Each row's click handler saves its type through MainApp.saveConfigStream and shows only its own
 * icon while hiding the other two. The saved type is read in onCreate, and the matching row is
 * clicked in code at the end of onCreateView, so the check mark starts on the stored choice.
 */
package vn.brivinia.mytvsmartbox.main.support;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import vn.brivinia.mytvsmartbox.MainApp;
import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.main.BaseFragment;

public class SupportSettingVideoQualityFragment extends BaseFragment {
    public static final String TAG = "SupportSettingVideoQualityFragment";
    /**
     * The rows act as a single-choice group; the ImageViews below are their check marks.
     */
    private LinearLayout btnAuto, btnRtp, btnHls;
    private ImageView autoSelected, rtpSelected, hlsSelected;
    private final String TYPE_AUTO = "auto";
    private final String TYPE_RTP = "rtp";
    private final String TYPE_HLS = "hls";
    /**
     * Default only until loadConfig replaces it with the stored value.
     */
    private String streamType = TYPE_AUTO;

    public static SupportSettingVideoQualityFragment newInstance() {
        return new SupportSettingVideoQualityFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded in onCreate so streamType is set before onCreateView runs the switch below.
        loadConfig();
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_support_setting_stream, container, false);

        btnAuto = (LinearLayout) v.findViewById(R.id.btnAuto);
        btnRtp = (LinearLayout) v.findViewById(R.id.btnRtp);
        btnHls = (LinearLayout) v.findViewById(R.id.btnHls);

        autoSelected = (ImageView) v.findViewById(R.id.autoSelected);
        rtpSelected = (ImageView) v.findViewById(R.id.rtpSelected);
        hlsSelected = (ImageView) v.findViewById(R.id.hlsSelected);

        btnAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saved first, then the icons are swapped; the other two are hidden, so exactly
                // one check mark is visible after any click.
                MainApp.saveConfigStream(TYPE_AUTO);
                rtpSelected.setVisibility(View.INVISIBLE);
                hlsSelected.setVisibility(View.INVISIBLE);
                autoSelected.setVisibility(View.VISIBLE);
                autoSelected.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ico_check));
            }
        });

        btnRtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApp.saveConfigStream(TYPE_RTP);
                autoSelected.setVisibility(View.INVISIBLE);
                hlsSelected.setVisibility(View.INVISIBLE);
                rtpSelected.setVisibility(View.VISIBLE);
                rtpSelected.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ico_check));
            }
        });

        btnHls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApp.saveConfigStream(TYPE_HLS);
                autoSelected.setVisibility(View.INVISIBLE);
                rtpSelected.setVisibility(View.INVISIBLE);
                hlsSelected.setVisibility(View.VISIBLE);
                hlsSelected.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ico_check));
            }
        });

        // Reuses the click handlers to show the stored choice, which also saves the same value
        // again; a value outside the three constants clicks nothing and leaves the icons as the
        // layout defines them.
        switch (streamType) {
            case TYPE_AUTO:
                btnAuto.performClick();
                break;
            case TYPE_RTP:
                btnRtp.performClick();
                break;
            case TYPE_HLS:
                btnHls.performClick();
                break;
        }
        return v;
    }

    private void loadConfig() {
        // Whatever getTypeQuality returns is used unchanged as the switch key in onCreateView.
        streamType = MainApp.getAppInstance().getTypeQuality();
    }
}
