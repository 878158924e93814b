/*
 * Shows a paged cover-flow browser of movies for one package type and optional category, with a
 * detail panel holding the title, a poster and an HTML description. onCreate reads the arguments,
 * and onActivityCreated builds the cover flow and detail views and loads page 1. getData appends
 * each page to movieList, which the cover-flow listener reads for the count, the images and the
 * tile on top. Moving near the end of the list fetches the next page, and clicking the top tile
 * checks login and service before playback. Closing runs the cover flow's exit animation, and the
 * end of that animation pops the back stack.
 */
package vn.brivinia.mytvsmartbox.main.myplus;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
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
import vn.brivinia.mytvsmartbox.dialog.LockServiceDialogFragment;
import vn.brivinia.mytvsmartbox.dialog.PackageRegisterDialogFragment;
import vn.brivinia.mytvsmartbox.main.BaseFragment;
import vn.brivinia.mytvsmartbox.model.MovieDetail;
import vn.brivinia.mytvsmartbox.model.MovieList;
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.mytvsmartbox.widget.CoverFlowOpenGL;
import vn.brivinia.utils.MoviePlayUtil;

public class MyPlusMovieListFragment extends BaseFragment {
    public static final String ARG_CATEGORY_ID = "MyPlusMovieListFragment:CategoryId";
    public static final String ARG_CATEGORY_NAME = "MyPlusMovieListFragment:CategoryName";

    private String mType;
    private String mTypeId;
    private String mCateId;
    private String mCateName;
    private ProgressDialog loadingDialog;
	/**
	 * Shared by getData, which appends to it, and the cover-flow listener, which reads it by
	 * position.
	 */
	private List<MovieDetail> movieList = new ArrayList<MovieDetail>();
	/**
	 * The movie on the top tile, set in tileOnTop and passed to playback on click.
	 */
	private MovieDetail movieDetail = null;
	/**
	 * Index of the tile to show on top, -1 until the first page arrives.
	 */
	private int selectedPosition = -1;
	private int page = 1;
	/**
	 * Page size sent to the server; a reply with more than this many items marks a further page.
	 */
	private int num = 20;
	private boolean hasNextPage = false;
    private int pageSearch = 1;
    private boolean hasNextSearchPage = false;
    private String keySearch = null;
    private CoverFlowOpenGL coverFlow = null;
	private TextView movieNameTxt = null;
	private WebView movieDescWebview = null;
	private ImageView movieImage = null;
	private boolean isFirst = false;

    public static MyPlusMovieListFragment newInstance(final String packageType) {
        MyPlusMovieListFragment fragment = new MyPlusMovieListFragment();
        Bundle args = new Bundle();
        args.putString("TAG_PACKAGE_TYPE", packageType);
        fragment.setArguments(args);
        return fragment;
    }

    public static MyPlusMovieListFragment newInstance(final String packageType,
            final String cateId, final String cateName) {
        MyPlusMovieListFragment fragment = new MyPlusMovieListFragment();
        Bundle args = new Bundle();
        args.putString("TAG_PACKAGE_TYPE", packageType);
        args.putString(ARG_CATEGORY_ID, cateId);
        args.putString(ARG_CATEGORY_NAME, cateName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Not read anywhere else in this class.
        isFirst = true;
        if (args != null) {
            mType = args.getString("TAG_PACKAGE_TYPE", "");
            mCateId = args.getString(ARG_CATEGORY_ID, "");
            mCateName = args.getString(ARG_CATEGORY_NAME, "");
            // Only HBO and FAF set mTypeId ("21" and "22"); any other type leaves it null, and
            // getData sends that null as type_id.
            if (mType.equals("HBO")) {
                mTypeId = "21";
            } else if (mType.equals("FAF")) {
                mTypeId = "22";
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.movie_list_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        Log.d("MyPlusMovie", "OnDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d("MyPlusMovie", "OnDestroy");
        // Pops the title element that onActivityCreated pushed.
        fragmentInterface.removeLastTitleElement();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.d("MyPlusMovie", "OnDetach");
        super.onDetach();
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		LinearLayout mainDescLayout = (LinearLayout) getActivity().getWindow().getDecorView().findViewById(R.id.main_desc_layout);
		mainDescLayout.setVisibility(View.GONE);
		// The title is pushed only on a fresh list; when the view is rebuilt with movies still
		// held, the list is emptied instead so page 1 can be loaded again into it.
		if(movieList.isEmpty()) {
            if (!TextUtils.isEmpty(mCateName)) {
                fragmentInterface.addTitleElement(mCateName);
            } else {
                switch (mType) {
                    case "FAF":
                        fragmentInterface.addTitleElement(R.string.title_myplus_fafilm);
                        break;
                    case "HBO":
                        fragmentInterface.addTitleElement(R.string.title_main_hbo);
                        break;
                    default:
                        break;
                }
            }
			
		}
		else {
			movieList = new ArrayList<MovieDetail>();
		}
		
		// Must run before getData, because the load callback drives coverFlow.
		createCoverFlowView();
		coverFlow.requestFocus();
		
		movieNameTxt = (TextView)getView().findViewById(R.id.movie_name_txt);
        movieNameTxt.setSelected(true);
        movieDescWebview = (WebView) getView().findViewById(R.id.movie_desc_webview);
        movieDescWebview.getSettings().setTextZoom(150);
        movieDescWebview.setBackgroundColor(Color.TRANSPARENT);
        // The page must finish loading before setValue can fill its elements, so the labels are
        // set in onPageFinished.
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
		getData(1);
	}
	
	@Override
	public void onPause() {
        super.onPause();
	}

	/* Tao 1 ham Java de call js */
    private void setValue(String id, String value) {
        // Escape the value so it stays inside the JavaScript string literal
        String safeValue = String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Runs the script through loadUrl. The escaping above doubles backslashes first, so those
        // added for quotes and newlines are not doubled again; for example, it's becomes it\'s
        // inside the quoted literal.
        String javascript = "javascript:(function(){document.getElementById('" + id + "').innerHTML='" + safeValue + "';})()";
        movieDescWebview.loadUrl(javascript);
    }
	
	private void getData(int page) {
		showLoadingDialog(getActivity(), R.string.loading);
		// Stored so the callback and tileOnTop know which page was last requested.
		this.page = page;
		Map<String, String> params = new HashMap<>();
        params.put("type_id", mTypeId);
        if (!TextUtils.isEmpty(mCateId)) {
            params.put("category_id", mCateId);
        }
		params.put("page", String.valueOf(page));
		params.put("num", String.valueOf(num));
		MovieList.getList(params, new MovieList.Listener() {
			
			@Override
			public void updateData(MovieList result) {
				dismissLoadingDialog();
				// The opening animation plays only for the first page, not for later pages
				// appended while scrolling.
				if(MyPlusMovieListFragment.this.page == 1) {
					coverFlow.startBeginAnimation();
				}
				List<MovieDetail> data = result.getData();
				if(data != null && !data.isEmpty()) {
					// With num 20, a reply of 21 items drops the item at index 20 and marks a next
					// page; 20 or fewer means this is the last page.
					if(data.size() > num) {
						data.remove(num);
						hasNextPage = true;
					}
					else {
						hasNextPage = false;
					}
					movieList.addAll(data);
					// On the first load with at least 4 movies, the fourth tile (index 3) goes on
					// top; a list of 6 or fewer puts index 0 on top instead.
					if(selectedPosition == -1 && movieList.size() >= 4) {
						selectedPosition = 3;
					}
					else if(movieList.size() <= 6) {
						selectedPosition = 0;
					}
					coverFlow.updateDataSet(selectedPosition);
				}
				else {
					Toast.makeText(getActivity(), R.string.no_data, Toast.LENGTH_LONG).show();
				}
		        
			}
		});
	}
	
	@Override
    public boolean finishFragment() {
		coverFlow.startEndAnimationOut();
		// The result is ignored and true is always returned; the back stack is popped later, by
		// onEndAnimationOut.
		if (!super.finishFragment()) {
		}
        return true;
    }

	protected CoverFlowOpenGL createCoverFlowView() {
		FrameLayout radioView=(FrameLayout)getView().findViewById(R.id.radio_coverflow);
		coverFlow = new CoverFlowOpenGL(getActivity(), true, 1.5f, true, 4);
		radioView.addView(coverFlow);
		coverFlow.setCoverFlowListener(new CoverFlowOpenGL.CoverFlowListener() {
			
			@Override
			public int getCount() {
				return movieList.size();
			}
			
			@Override
			public Bitmap getImage(CoverFlowOpenGL anotherCoverFlow, int position) {
				// Loads the poster synchronously through Picasso's get(); it returns null for an
				// out-of-range position or when loading throws IOException.
				if(movieList.size() > position && position >= 0) {
					try {
                        return Picasso.with(getActivity())
                                .load(movieList.get(position).getVerPoster())
                                .error(R.drawable.movie_detail_no_image_vertical)
                                .placeholder(R.drawable.img_main_menu_billing).get();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void tileOnTop(CoverFlowOpenGL view, int position) {
				if(movieList.size() > position && position >= 0) {
					selectedPosition = position;
					movieDetail = movieList.get(position);
					// Puts the year in brackets before the name when present, for example "[2015]
					// Title"; otherwise shows the name alone.
					movieNameTxt.setText(!TextUtils.isEmpty(movieDetail.getYear()) && movieDetail.getYear() != null ? "[" + movieDetail.getYear() + "] " + movieDetail.getName() : movieDetail.getName());
					
					String movieDesc = "";
					if(movieDetail.getDesc() != null)
						movieDesc = movieDetail.getDesc();
					// Strips opening and closing p tags but keeps any other HTML, since the
					// description goes into innerHTML.
					movieDesc = movieDesc.replaceAll("<.?p>", "");
					
					// Director and actors are HTML-encoded because setValue writes them as
					// innerHTML.
					setValue("movie_director", TextUtils.htmlEncode(movieDetail.getDirector() == null ? "" : movieDetail.getDirector()));
					setValue("movie_actors", TextUtils.htmlEncode(movieDetail.getActor() == null ? "" : movieDetail.getActor()));
					setValue("movie_content", movieDesc);
					if(TextUtils.isEmpty(movieDetail.getHorPoster())) {
						Picasso.with(getActivity()).load(R.drawable.movie_detail_no_image).into(movieImage);
					}
					else {
                        Picasso.with(getActivity())
                                .load(movieDetail.getHorPoster())
                                .error(R.drawable.movie_detail_no_image)
                                .placeholder(R.drawable.bg_movie_detail_placeholder)
                                .resize(800, 500)
                                .into(movieImage);
					}
					// Prefetches once the top tile is within the last 5 items; for example, with
					// 20 movies, position 15 loads page 2. The flag is cleared first, so more tile
					// moves before the reply don't send the request again.
					if(hasNextPage && (movieList.size()-6) < position) {
						hasNextPage = false;
						getData(page+1);
					}
                    else if (hasNextSearchPage && (movieList.size() - 6) < position) {
                        hasNextSearchPage = false;
                        doSearch(keySearch, pageSearch + 1);
                    }
				}
			}

			@Override
			public void topTileClicked(CoverFlowOpenGL view, int position) {
				// Not logged in shows the lock dialog; logged in without the package service
				// offers registration; otherwise plays movieDetail, the last movie that came to
				// the top.
				if (!UserInfo.getInstance().isLogin()) {
					LockServiceDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), "LockServiceDialogFragment");
					return;
				}
				if (!UserInfo.getInstance().getResponse().isServiceEnable(mType)) {
					PackageRegisterDialogFragment.newInstance(mType).show(getActivity().getSupportFragmentManager(), "PackageRegisterDialogFragment");
				} else {
					MoviePlayUtil.movieCheckService(getActivity(), movieDetail, mTypeId);
				}
			}

			@Override
			public void onEndAnimationIn(CoverFlowOpenGL view) {
				
			}

			@Override
			public void onEndAnimationOut(CoverFlowOpenGL view) {
				// Completes the close started in finishFragment.
				getFragmentManager().popBackStackImmediate();
			}
		});
		return coverFlow;
	}
	
	private void showLoadingDialog(Context context, int resId) {
        showLoadingDialog(context, context.getResources().getString(resId));
    }

    private void showLoadingDialog(Context context, String message) {
    	// Reuses a dialog that is still open; a dismissed one is set to null, so the next call
    	// builds a new one with the current context.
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
        	loadingDialog = null;
        }
    }

}
