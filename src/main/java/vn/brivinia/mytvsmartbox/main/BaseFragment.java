/*
 * Base class for the app's fragments, linking each to its hosting activity through the nested
 * callback interface. The activity is cast to that interface in onActivityCreated and onResume
 * then reports the fragment as current, so the activity must implement it. Subclasses can show or
 * hide a search button looked up in the activity's window; it is hidden and unhooked when the view
 * is destroyed. The finish and key hooks do nothing by default.
 */
package vn.brivinia.mytvsmartbox.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import vn.brivinia.mytvsmartbox.R;

public class BaseFragment extends Fragment {
	public static interface BaseFragmentInterface {
		public int getContainerId();
		
		public void addTitleElement(String element);
		
		public void addTitleElement(int elementId);
		
		public void replacelastTitleElement(String element);
		
		public void replacelastTitleElement(int elementId);
		
		public void removeLastTitleElement();
		
		public void updateTitle(int titleId);

		
		public void updateTitleAndDesc(int titleId, int descriptionId);
		
		public void updateTitleAndDesc(String title, String desc);
		
		public void footerVisibility(int visible);
		
		public void updateCurrentFragment(BaseFragment fragment);
	};
	
	protected BaseFragmentInterface fragmentInterface;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws ClassCastException if the activity does not implement BaseFragmentInterface.
		fragmentInterface = (BaseFragmentInterface)getActivity();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Already set here, since onActivityCreated runs before onResume in the fragment
		// lifecycle.
		fragmentInterface.updateCurrentFragment(this);
	}

	protected void setSearchEnable() {
		// The button is looked up only on the first call; every call makes it visible and attaches
		// a new listener.
		if(searchBtn==null) {
			searchBtn = (Button) getActivity().getWindow().getDecorView().findViewById(R.id.search_btn);
		}
		searchBtn.setVisibility(View.VISIBLE);
		
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("Clip List" , " Show Search Dialog");
				// Opens the activity's search UI; a false result is ignored.
				if(getActivity().onSearchRequested()) {
				}
			}
		});
	}
	
	public void doSearch(String query, int page) {
	}
	
	protected void setSearchDisable() {
		searchBtn.setVisibility(View.INVISIBLE);
		
	}
	protected Button searchBtn;

	@Override
	public void onDestroyView() {
		if(searchBtn!=null) {
			// GONE rather than INVISIBLE so the button takes no layout space, and the listener is
			// cleared so it no longer calls into this fragment.
			searchBtn.setVisibility(View.GONE);
			searchBtn.setOnClickListener(null);
		}
		
		super.onDestroyView();
	}
	
	/**
	 * Returns false by default. Returning true keeps MainActivity.onBackPressed from running the
	 * default back handling.
	 */
	public boolean finishFragment() {
		return false;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	
}
