/*
 * Shows a paged movie catalogue, or keyword search results, in an OpenGL cover flow, with details
 * of the front movie shown beside it. getData and doSearch each request one page of num items and
 * append the results to the shared movieList. The cover-flow listener reads that list for the tile
 * count, the posters and the front movie. Search keeps its own page, key and has-more fields so
 * the two modes page independently. When the front tile comes within the last five positions,
 * tileOnTop loads the next page of whichever mode still has one. Details are written into a local
 * WebView page through JavaScript, and closing waits for the cover flow's exit animation before
 * leaving.
 */
package vn.brivinia.mytvsmartbox.main;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.model.MovieDetail;
import vn.brivinia.mytvsmartbox.model.MovieList;
import vn.brivinia.mytvsmartbox.widget.CoverFlowOpenGL;
import vn.brivinia.utils.MoviePlayUtil;

public class MovieListFragment extends BaseFragment {
    private ProgressDialog loadingDialog;
    /**
     * Backs every tile position. Browse pages are appended, and a first search page replaces the
     * contents.
     */
    private List<MovieDetail> movieList = new ArrayList<>();
    private MovieDetail movieDetail = null;
    /**
     * Index of the front tile. It stays -1 until the first page arrives or a tile comes to the
     * front, and the callbacks use it as the tile to select after a data update.
     */
    private int selectedPosition = -1;
    private int page = 1;
    /**
     * Page size sent as "num". A response longer than this marks that another page exists.
     */
    private int num = 20;
    /**
     * Cleared before a next-page load starts, so only one request is made while it runs; the
     * response sets it again.
     */
    private boolean hasNextPage = false;

    private int pageSearch = 1;
    private boolean hasNextSearchPage = false;
    private String keySearch = null;

    //Views
    private CoverFlowOpenGL coverFlow = null;
    private TextView movieNameTxt = null;
    private WebView movieDescWebview = null;
    private ImageView movieImage = null;

    public static MovieListFragment newInstance() {
        return new MovieListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.movie_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity-level description panel is hidden while this fragment shows its own
        // details.
        final LinearLayout mainDesLayout = (LinearLayout) getActivity().getWindow().getDecorView().findViewById(R.id.main_desc_layout);
        mainDesLayout.setVisibility(View.GONE);
        // Must run before requestFocus, because coverFlow is null until it is created.
        createCoverFlowView();
        coverFlow.requestFocus();

        movieNameTxt = (TextView) getView().findViewById(R.id.movie_name_txt);
        movieNameTxt.setSelected(true);
        movieDescWebview = (WebView) getView().findViewById(R.id.movie_desc_webview);

        movieDescWebview.getSettings().setTextZoom(150);
        movieDescWebview.setBackgroundColor(Color.TRANSPARENT);
        // Loads the asset page whose elements setValue fills in. Its labels can only be set in
        // onPageFinished, once those elements exist.
        movieDescWebview.loadUrl("file:///android_asset/movie_detail_desc.html");
        movieDescWebview.getSettings().setJavaScriptEnabled(true);
        movieDescWebview.setWebChromeClient(new WebChromeClient());
        movieDescWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setValue("label_director", getResources().getString(R.string.label_director));
                setValue("label_actor", getResources().getString(R.string.label_actor));
                setValue("label_content", getResources().getString(R.string.label_content));
            }
        });
        movieImage = (ImageView) getView().findViewById(R.id.movie_detail_img);

        // Adds this screen's title; onEndAnimationOut removes it again when the screen closes.
        fragmentInterface.addTitleElement(R.string.title_main_movie);
        getData(1);
    }

    private void setValue(String id, String value){
        // Escape the value so it cannot break out of the JavaScript string literal
        String escaped = value == null ? "" : value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Runs through loadUrl as a javascript: URL, so it only works while JavaScript is enabled
        // and the asset page is loaded. The id is inserted without escaping.
        String javascript = "javascript:(function(){document.getElementById('" + id + "').innerHTML='" + escaped + "';})()";
        movieDescWebview.loadUrl(javascript);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void doSearch(String str, int _page) {
        // Clearing hasNextPage stops browse paging for the rest of this search session, so
        // near-end scrolling only fetches search pages.
        super.doSearch(str, _page);
        showLoadingDialog(getActivity(), R.string.loading);
        pageSearch = _page;
        keySearch = str;
        hasNextPage = false;
        hasNextSearchPage = false;
        Map<String, String> params = new HashMap<>();
        params.put("keyword", str);
        params.put("page", String.valueOf(_page));
        params.put("num", String.valueOf(num));
        params.put("type_id", "2");
        MovieList.search(params, new MovieList.Listener() {
            @Override
            public void updateData(MovieList result) {
                dismissLoadingDialog();

                // A first search page replays the opening animation and, further down, resets the
                // list and the tile cache.
                if (pageSearch == 1) {
                    coverFlow.startBeginAnimation();
                }

                List<MovieDetail> data = result.getData();
                if (data != null && !data.isEmpty()) {
                    // An item beyond num means more results exist. For example, 21 items give num
                    // = 20, so the item at index 20 is removed, 20 are kept and the next-page flag
                    // is set. If 20 or fewer come back, no further page is requested.
                    if (data.size() > num) {
                        data.remove(num);
                        hasNextSearchPage = true;
                    } else {
                        hasNextSearchPage = false;
                    }
                    if (pageSearch == 1) {
                        movieList.clear();
                    }
                    movieList.addAll(data);
                    // On a first result with at least 4 movies, tile 3 is selected. Otherwise a
                    // list of at most 6 movies selects tile 0. For example, a search returning 5
                    // movies after browsing at tile 10 selects 0, while a 20-movie result keeps
                    // 10.
                    if (selectedPosition == -1 && movieList.size() >= 4) {
                        selectedPosition = 3;
                    } else if (movieList.size() <= 6) {
                        selectedPosition = 0;
                    }
                    if (pageSearch == 1) {
                        coverFlow.clearCache();
                        coverFlow.setJustSearch(true);
                    }
                    // An empty or null search result changes nothing, with no message shown.
                    coverFlow.updateDataSet(selectedPosition);
                }
            }
        });
    }

    private void getData(int _page) {
        showLoadingDialog(getActivity(), R.string.loading);

        page = _page;

        Map<String, String> params = new HashMap<>();
        params.put("type_id", "2");
        params.put("page", String.valueOf(_page));
        params.put("num", String.valueOf(num));
        MovieList.getList(params, new MovieList.Listener() {
            @Override
            public void updateData(MovieList result) {
                dismissLoadingDialog();

                // Only the first browse page plays the opening animation. Later pages just extend
                // the list.
                if (page == 1) {
                    coverFlow.startBeginAnimation();
                }

                List<MovieDetail> data = result.getData();
                if (data != null && !data.isEmpty()) {
                    if (data.size() > num) {
                        data.remove(num);
                        hasNextPage = true;
                    } else {
                        hasNextPage = false;
                    }
                    // Browse pages only append and never clear the list.
                    movieList.addAll(data);
                    if (selectedPosition == -1 && movieList.size() >= 4) {
                        // Browse starts on tile 4, while search starts on tile 3.
                        selectedPosition = 4;
                    }
                    coverFlow.updateDataSet(selectedPosition);
                } else {
                    Toast.makeText(getActivity(), R.string.no_data, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean finishFragment() {
        // The fragment is removed only in onEndAnimationOut, after the exit animation. The method
        // returns true whatever the superclass returns.
        coverFlow.startEndAnimationOut();
        if (super.finishFragment()) {
        }
        return true;
    }

    protected CoverFlowOpenGL createCoverFlowView() {
        final FrameLayout radioView = (FrameLayout) getView().findViewById(R.id.radio_coverflow);
        coverFlow = new CoverFlowOpenGL(getActivity(), true, 1.5f, true, 4);
        radioView.addView(coverFlow);

        coverFlow.setCoverFlowListener(new CoverFlowOpenGL.CoverFlowListener() {
            @Override
            public int getCount() {
                return movieList.size();
            }

            @Override
            public Bitmap getImage(final CoverFlowOpenGL anotherCoverFlow, final int position) {
                Bitmap bitmap = null;
                // Positions outside the list give a null bitmap.
                if (movieList.size() > position && position >= 0) {
                    try {
                        // Picasso's get() loads the image synchronously and throws IOException on
                        // failure, which leaves the bitmap null.
                        bitmap = Picasso.with(getActivity()).load(movieList.get(position).getVerPoster()).error(R.drawable.movie_detail_no_image_vertical).placeholder(R.drawable.img_main_menu_billing).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return bitmap;
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void tileOnTop(final CoverFlowOpenGL view, final int position) {
                if(movieList.size() > position && position >= 0){
                    selectedPosition = position;
                    movieDetail = movieList.get(position);

                    // Shows "[year] name", for example "[2015] Title".
                    movieNameTxt.setText("[" + movieDetail.getYear() + "] " + movieDetail.getName());
                    String movieDesc = "";
                    if (movieDetail.getDesc() != null) {
                        movieDesc = movieDetail.getDesc();
                    }
                    // The pattern removes paragraph tags such as <p> and </p>, and also any single
                    // character between < and p>.
                    movieDesc = movieDesc.replaceAll("<.?p>", "");
                    setValue("movie_director", movieDetail.getDirector());
                    setValue("movie_actors", movieDetail.getActor());
                    setValue("movie_content", movieDesc);

                    if (TextUtils.isEmpty(movieDetail.getHorPoster())) {
                        Picasso.with(getActivity()).load(R.drawable.movie_detail_no_image).into(movieImage);
                    } else {
                        Picasso.with(getActivity()).load(movieDetail.getHorPoster()).error(R.drawable.movie_detail_no_image).placeholder(R.drawable.bg_movie_detail_placeholder).resize(800, 500).into(movieImage);
                    }
                    // A next page is requested when the front tile is within the last five. With
                    // 20 movies, position 15 triggers it because 20 - 6 = 14 < 15, while position
                    // 14 does not. Browse is checked before search.
                    if (hasNextPage && movieList.size() - 6 < position) {
                        hasNextPage = false;
                        getData(page + 1);
                    } else if (hasNextSearchPage && movieList.size() - 6 < position) {
                        hasNextSearchPage = false;
                        doSearch(keySearch, pageSearch + 1);
                    }
                }
            }

            @Override
            public void topTileClicked(final CoverFlowOpenGL view, final int position) {
                // Plays the movie recorded by the last tileOnTop rather than the clicked position.
                MoviePlayUtil.getMovieUrlAndPlay(getActivity(), movieDetail, "");
            }

            @Override
            public void onEndAnimationOut(final CoverFlowOpenGL view) {
                fragmentInterface.removeLastTitleElement();
                // Runs after the exit animation that finishFragment starts. It undoes the title
                // added in onActivityCreated and removes this fragment at once.
                getFragmentManager().popBackStackImmediate();
            }

            @Override
            public void onEndAnimationIn(final CoverFlowOpenGL view) {
            }
        });

        return coverFlow;
    }

    private void showLoadingDialog(final Context context, final int resId) {
        // Resolves the string resource through the given context and then shows the dialog.
        showLoadingDialog(context, context.getResources().getString(resId));
    }

    private void showLoadingDialog(final Context context, final String message) {
        // Reuses a dialog that is still open, and otherwise creates one. The dialog cannot be
        // dismissed by the user, so it closes only through dismissLoadingDialog.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
        }
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Dropping the reference makes the next load build a fresh dialog.
            loadingDialog = null;
        }
    }
}
