/*
 * Shows the movie categories of one package type in a cover-flow and fetches them from the network
 * the first time it is displayed. newInstance stores the type in the arguments, onCreate copies it
 * into TYPE, and onActivityCreated maps TYPE to a type_id request parameter. The reply fills
 * movieCateList and refreshes the cover-flow. The tile that reaches the top becomes movieCate.
 * When the closing animation ends, MyPlusMovieListFragment opens for that category on the back
 * stack, while the reverse animation pops back.
 */
package vn.brivinia.mytvsmartbox.main.myplus;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.URL;
import vn.brivinia.mytvsmartbox.main.BaseFragment;
import vn.brivinia.mytvsmartbox.main.CoverflowMenuBaseFragment;
import vn.brivinia.mytvsmartbox.model.MovieCategory;
import vn.brivinia.mytvsmartbox.model.MovieCategoryList;
import vn.brivinia.mytvsmartbox.widget.CoverFlowOpenGL;

public class MyPlusMovieCategoryFragment extends CoverflowMenuBaseFragment {
    /**
     * Survives view recreation while the fragment instance is kept, so coming back from the movie
     * list skips the reload.
     */
    private List<MovieCategory> movieCateList = new ArrayList<>();
    /**
     * Holds the category on top; it stays null until tileOnTop first fires with a valid position.
     */
    private MovieCategory movieCate = null;
    private ProgressDialog loadingDialog = null;
    private String TYPE;

    /**
     * The type is passed under "TAG_PACKAGE_TYPE", which is the key onCreate reads back.
     */
    public static MyPlusMovieCategoryFragment newInstance(String package_type) {
        MyPlusMovieCategoryFragment fragment = new MyPlusMovieCategoryFragment();
        Bundle args = new Bundle();
        args.putString("TAG_PACKAGE_TYPE", package_type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            // A missing key gives "", which matches neither "FAF" nor "HBO" in onActivityCreated.
            TYPE = bundle.getString("TAG_PACKAGE_TYPE", "");
        }
    }

    @Override
    public void onDestroyView() {
        Log.d("MyPlusCate", "OnDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d("MyPlusCate", "OnDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.d("MyPlusCate", "OnDetach");
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An empty list means nothing has loaded yet, so the title, dialog and request all happen
        // here; otherwise the kept data only needs the view refreshed.
        if(movieCateList.isEmpty()){
            // Only "FAF" and "HBO" push a title element; any other TYPE pushes none.
            if(TYPE.equals("FAF"))
                fragmentInterface.addTitleElement(R.string.title_myplus_fafilm);
            else
            if(TYPE.equals("HBO"))
                fragmentInterface.addTitleElement(R.string.title_myplus_hbo);

            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();

            Map<String, String> params = new HashMap<>();
            // For any other TYPE, typeId stays "" and is still sent as type_id.
            String typeId = "";
            if(TYPE.equals("FAF"))
                typeId = URL.TYPE_ID_FAFIM;
            if(TYPE.equals("HBO"))
                typeId = URL.TYPE_ID_HBO;

            params.put("type_id", typeId);

            MovieCategoryList.getList(params, new MovieCategoryList.Listener() {
                @Override
                public void updateData(MovieCategoryList list) {
                    // The dialog is dismissed and the begin animation starts before the new list
                    // replaces the old one.
                    loadingDialog.dismiss();
                    coverFlow.startBeginAnimation();
                    movieCateList = list.getData();
                    // Three or more categories call updateDataSet(2), while fewer use the
                    // no-argument form; e.g. 5 categories give updateDataSet(2) and 2 give
                    // updateDataSet().
                    if(movieCateList.size() >= 3)
                        coverFlow.updateDataSet(2);
                    else
                        coverFlow.updateDataSet();
                }
            });
        } else {
            coverFlow.updateDataSet();
        }
    }

    @Override
    protected CoverFlowOpenGL createCoverFlowView(int selectedIndex) {
        final CoverFlowOpenGL coverFlow = new CoverFlowOpenGL(getActivity(), false);
        // Restores selectedIndex when it falls inside the list, otherwise starts in the middle;
        // e.g. 5 categories with selectedIndex -1 select 2, and an empty list selects 0.
        if(selectedIndex >= 0 && selectedIndex < movieCateList.size())
            coverFlow.setSelection(selectedIndex);
        else
            coverFlow.setSelection(movieCateList.size() / 2);
        coverFlow.setCoverFlowListener(new CoverFlowOpenGL.CoverFlowListener() {
            @Override
            public int getCount() {
                return movieCateList.size();
            }

            @Override
            public Bitmap getImage(CoverFlowOpenGL anotherCoverFlow, int position) {
                // Out-of-range positions and failed loads both return null.
                if(movieCateList.size() > position && position >= 0) {
                    try {
                        String url = movieCateList.get(position).getImageUrl();
                        // A null or empty image URL falls back to the no-image drawable; Picasso's
                        // get() loads synchronously on whatever thread the cover-flow calls from.
                        if(TextUtils.isEmpty(url))
                            return Picasso.with(getActivity()).load(R.drawable.movie_detail_no_image).get();
                        else return Picasso.with(getActivity()).load(url).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            public void tileOnTop(CoverFlowOpenGL view, int position) {
                if(movieCateList.size() > position && position >= 0) {
                    movieCate = movieCateList.get(position);
                    // Only the name is shown, and the description is passed as "".
                    fragmentInterface.updateTitleAndDesc(movieCate.getName(), "");
                }
            }

            @Override
            public void topTileClicked(CoverFlowOpenGL view, int position) {
                view.startEndAnimationIn();
            }

            @Override
            public void onEndAnimationIn(CoverFlowOpenGL view) {
                // If no tile has reached the top yet, the animation ends without opening anything.
                if(movieCate != null) {
                    BaseFragment fragment = MyPlusMovieListFragment.newInstance(TYPE, movieCate.getId(), movieCate.getName());
                    // Fades into the movie list for the chosen category, and the back stack entry
                    // lets back return to these categories.
                    getFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.fade_in_long, R.anim.fade_out_long)
                            .replace(fragmentInterface.getContainerId(), fragment)
                            .addToBackStack(null)
                            .commit();
                }
            }

            @Override
            public void onEndAnimationOut(CoverFlowOpenGL view) {
                // Pops the title element this screen pushed, then synchronously pops the latest
                // back-stack entry.
                fragmentInterface.removeLastTitleElement();
                getFragmentManager().popBackStackImmediate();
            }
        });
        return coverFlow;
    }
}
