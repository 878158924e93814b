/*
 * Lets the user pick an episode of a movie, either by typing its number or by tapping a numbered
 * grid cell, and then opens QualityDialogFragment for that episode. newInstance packs the movie
 * id, name, poster and service id into the arguments, and onCreate reads them back. onCreateView
 * builds the views and asks for the episode list. The list callback stores it in dataList, and
 * showListEpisode then sets partitionCount, the title and the grid adapter. The typed-number path
 * and the grid cells both read dataList, so neither can pick anything until a list has arrived.
 */
package vn.brivinia.mytvsmartbox.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.model.MoviePartitionDetail;
import vn.brivinia.mytvsmartbox.model.ObjectResult;
import vn.brivinia.utils.Utility;

public class EpisodeMovieDialogFragment extends DialogFragment {
    public static final String TAG = "EpisodeMovieDialogFragment";
    /**
     * Each argument key is TAG plus a suffix, so the four values stay apart in one Bundle.
     */
    private static final String TAG_MOVIE_HORPOSTER = TAG + ":HorPoster";
    private static final String TAG_MOVIE_ID = TAG + ":MovieId";
    private static final String TAG_MOVIE_NAME = TAG + ":MovieName";
    private static final String TAG_MOVIE_SERVICE_ID = TAG + ":ServiceId";

    private GridView mGridView;
    private EditText inputEpisode;
    private String movieId;
    private String movieName;
    private String movieHorPoster;
    private String movieServiceId;
    /**
     * Copied from dataList.size() in showListEpisode and read by the adapter's getCount; stays 0
     * until a list has loaded.
     */
    private int partitionCount;
    private TextView tvMovieName;

    /**
     * Starts empty and is replaced whole by the list callback, never added to, so before a load
     * both selection paths see size 0.
     */
    private List<MoviePartitionDetail> dataList = new ArrayList<>();

    public EpisodeMovieDialogFragment() {
    }

    /**
     * The values go into the arguments Bundle rather than fields, so a fragment rebuilt by the
     * system gets them back in onCreate.
     */
    public static EpisodeMovieDialogFragment newInstance(String id, String name, String poster, String serviceId) {
        EpisodeMovieDialogFragment fragment = new EpisodeMovieDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_MOVIE_ID, id);
        bundle.putString(TAG_MOVIE_NAME, name);
        bundle.putString(TAG_MOVIE_HORPOSTER, poster);
        bundle.putString(TAG_MOVIE_SERVICE_ID, serviceId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getString with a default also returns "" when the key holds an explicit null, so a
            // null id or name becomes "" and fails the TextUtils.isEmpty check in onCreateView.
            this.movieId = args.getString(TAG_MOVIE_ID, "");
            this.movieName = args.getString(TAG_MOVIE_NAME, "");
            this.movieHorPoster = args.getString(TAG_MOVIE_HORPOSTER, "");
            this.movieServiceId = args.getString(TAG_MOVIE_SERVICE_ID, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature only works before the window gets its content, which happens after
        // onCreateView returns, so the title bar has to be removed here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_fragment_episode_movie, container, false);
        this.tvMovieName = v.findViewById(R.id.movieName);
        this.inputEpisode = v.findViewById(R.id.inputEpisode);
        Button btnWatch = v.findViewById(R.id.btnWatch);
        this.mGridView = v.findViewById(R.id.listEpisode);

        btnWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String episode = inputEpisode.getText().toString();
                // The isEmpty check must come first because isDigitsOnly("") is true. isDigitsOnly
                // also rejects signs, so "-3" never reaches parseInt, nor do more than nine digits,
                // which an int may not hold. Episode numbers are 1-based,
                // from 1 to dataList.size(). For example, with 12 episodes, "12" selects
                // dataList.get(11). Until the list has loaded, dataList is empty and no number
                // passes.
                if (!TextUtils.isEmpty(episode) && TextUtils.isDigitsOnly(episode) && episode.length() < 10
                        && Integer.parseInt(episode) > 0 && Integer.parseInt(episode) <= dataList.size()) {
                    getDialog().dismiss();
                    // The typed number is 1-based, so it is shifted down by one to index dataList.
                    MoviePartitionDetail item = dataList.get(Integer.parseInt(episode.trim()) - 1);
                    // The episode label is passed on as the text the user typed, while a grid cell
                    // passes String.valueOf(i + 1).
                    QualityDialogFragment qualityDialogFragment = QualityDialogFragment.newInstance("22",
                            movieId, movieName, movieHorPoster, movieServiceId, item.getQuality(), episode);
                    qualityDialogFragment.show(getActivity().getSupportFragmentManager(), "QualityDialogFragment");

                }
            }
        });
        // The list is requested only when id, service id and name are all non-empty; otherwise the
        // grid stays empty and no typed number can pass.
        if (!TextUtils.isEmpty(movieId) && !TextUtils.isEmpty(movieServiceId) && !TextUtils.isEmpty(movieName)) {
            getListPartition();
        }

        // Focus starts in the number field, so the user can type straight away without moving to
        // it first.
        inputEpisode.requestFocus();

        return v;
    }

    private void getListPartition() {
        HashMap<String, String> params = new HashMap<>();
        params.put("movie_id", movieId);
        // Only movie_id is sent; the answer arrives later through onCallBack, after onCreateView
        // has already returned the view.
        MoviePartitionDetail.getListPartition(params, new MoviePartitionDetail.IListener<ObjectResult<List<MoviePartitionDetail>>>() {
            @Override
            public void onCallBack(ObjectResult<List<MoviePartitionDetail>> data) {
                // the dialog may have been closed while the list was on its way
                if (!isAdded()) return;
                // A result of 0 counts as success; any other result leaves dataList and the grid
                // as they were.
                if (data.getResult() == 0) {
                    dataList = data.getData();
                    showListEpisode();
                }
            }
        });
    }

    private void showListEpisode() {
        // partitionCount drives both the title count and the adapter's getCount. It must be set
        // before the adapter is attached.
        partitionCount = dataList.size();
        // The resource is filled with the name and the count, for example ("Movie", 12), then
        // parsed as HTML, and trailing whitespace is trimmed from the result.
        tvMovieName.setText(Utility.trimTrailingWhitespace(Html.fromHtml(String.format(getResources().getString(R.string.movie_name_dialog),
                movieName, partitionCount))));
        // A new adapter is attached on each successful load, so the grid redraws using the new
        // partitionCount.
        AdapterEpisode adapterEpisode = new AdapterEpisode(getActivity());
        mGridView.setAdapter(adapterEpisode);
    }

    private class AdapterEpisode extends BaseAdapter {
        private final Context context;

        public AdapterEpisode(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count comes from partitionCount rather than dataList.size(). The two always
            // match because showListEpisode sets them together.
            return partitionCount;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_episode_item, viewGroup, false);
            TextView button = v.findViewById(R.id.btnEpisode);
            // Positions are 0-based but labels are 1-based: position 0 shows "1" and position 11
            // shows "12".
            button.setText(String.valueOf(i + 1));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This dialog closes first; the quality dialog is then shown through the
                    // activity's fragment manager, which the dismissal does not affect.
                    getDialog().dismiss();
                    MoviePartitionDetail item = dataList.get(i);
                    QualityDialogFragment qualityDialogFragment = QualityDialogFragment.newInstance("22",
                            movieId, movieName, movieHorPoster, movieServiceId, item.getQuality(), String.valueOf(i + 1));
                    qualityDialogFragment.show(getActivity().getSupportFragmentManager(), "QualityDialogFragment");
                }
            });
            return v;
        }
    }
}
