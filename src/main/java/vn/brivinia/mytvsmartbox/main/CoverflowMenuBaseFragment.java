/*
 * Keeps one cover-flow view for the fragment's lifetime, reusing it when the view is recreated
 * instead of building it again. A subclass builds it with the saved selection index, or -1 when
 * none is saved; after creation the saved index is reselected or, without one, the top tile is
 * fired. The current selection is saved with the instance state, and finishing starts the exit
 * animation and consumes the finish.
 */
package vn.brivinia.mytvsmartbox.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.brivinia.mytvsmartbox.widget.CoverFlowOpenGL;

public abstract class CoverflowMenuBaseFragment extends BaseFragment {
	public static final String KEY_SAVE_SELECTED_INDEX = "selectedIndex";
	protected CoverFlowOpenGL coverFlow = null;
	
	protected abstract CoverFlowOpenGL createCoverFlowView(int selectedIndex);
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (coverFlow != null) {
			try {
				ViewGroup parent = (ViewGroup)coverFlow.getParent();
				// A view that still has a parent cannot be attached again, so it is detached from
				// the old container first.
				if(parent != null)
					parent.removeView(coverFlow);
				return coverFlow;
			} catch (Exception ex) {
				
			}
		}
		
		int selectedIndex = -1;
		if (savedInstanceState != null)
			selectedIndex = savedInstanceState.getInt(KEY_SAVE_SELECTED_INDEX, -1);
		
		coverFlow = createCoverFlowView(selectedIndex);
		
		return coverFlow;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Shows the footer that the list fragments hide.
		fragmentInterface.footerVisibility(View.VISIBLE);
		
		int selectedIndex = -1;
		if (savedInstanceState != null)
			selectedIndex = savedInstanceState.getInt(KEY_SAVE_SELECTED_INDEX, -1);
		if (selectedIndex >= 0)
			coverFlow.setSelection(selectedIndex);
		else
			coverFlow.fireTileOnTop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		coverFlow.requestFocus();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_SAVE_SELECTED_INDEX, coverFlow.getSelection());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean finishFragment() {
		coverFlow.startEndAnimationOut();
		if (!super.finishFragment()) {
			
		}
		return true;
	}
}
