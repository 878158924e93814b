/*
 * Shows a fixed two-entry menu in a cover-flow, where each entry carries its title, description
 * and image resource ids plus a ready-made destination fragment. initMenuCate fills listMenu
 * before the base view is created, and the cover-flow listener then reads that list by position.
 * When a tile reaches the top, its index goes into selectedPosition and the header text is
 * updated. Clicking the top tile starts the closing animation, and when it ends that entry's
 * fragment replaces the container on the back stack. The reverse animation removes the last title
 * element and pops the back stack.
 */
package vn.brivinia.mytvsmartbox.main.myplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.main.BaseFragment;
import vn.brivinia.mytvsmartbox.main.CoverflowMenuBaseFragment;
import vn.brivinia.mytvsmartbox.main.channel.ChannelListFragment;
import vn.brivinia.mytvsmartbox.widget.CoverFlowOpenGL;

public class MyPlusMenuCategoryFragment extends CoverflowMenuBaseFragment {
    /**
     * One menu entry: its code, which getItem matches on, the resource ids for its header and tile
     * image, and the fragment it opens.
     */
    private static class MyPlusCate {
        private String mCode;

        private int mId;
        private int mTitleResId;
        private int mDescResId;
        private int mImgResIdActive;
        private int mImgResIdInActive;
        private BaseFragment mFragment;

        private boolean mFocus;
        private boolean mEnabled;
        private boolean hasCate;

        public MyPlusCate() {
        }

        public int getImgResIdActive() {
            return mImgResIdActive;
        }

        public void setImgResIdActive(int mImgResIdActive) {
            this.mImgResIdActive = mImgResIdActive;
        }

        public int getImgResIdInActive() {
            return mImgResIdInActive;
        }

        public void setImgResIdInActive(int mImgResIdInActive) {
            this.mImgResIdInActive = mImgResIdInActive;
        }

        public int getTitleResId() {
            return mTitleResId;
        }

        public void setTitleResId(int mTitleResId) {
            this.mTitleResId = mTitleResId;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        public void setEnabled(boolean mEnabled) {
            this.mEnabled = mEnabled;
        }

        public void setId(int mId) {
            this.mId = mId;
        }

        public int getId() {
            return mId;
        }

        public void setFocus(boolean mFocus) {
            this.mFocus = mFocus;
        }

        public boolean isFocus() {
            return mFocus;
        }

        public void setDescResId(int mDescResId) {
            this.mDescResId = mDescResId;
        }

        public int getDescResId() {
            return mDescResId;
        }

        public void setFragment(BaseFragment mFragment) {
            this.mFragment = mFragment;
        }

        public BaseFragment getFragment() {
            return mFragment;
        }

        public String getCode() {
            return mCode;
        }

        public boolean isHasCate() {
            return hasCate;
        }

        public void setHasCate(boolean hasCate) {
            this.hasCate = hasCate;
        }

        public void setCode(String mCode) {
            this.mCode = mCode;
        }
    }

    /**
     * Rebuilt on every onCreateView, and its index order is the tile order in the cover-flow.
     */
    private List<MyPlusCate> listMenu = new ArrayList<>();
    /**
     * Stays -1 until tileOnTop first fires; onEndAnimationIn indexes listMenu with it.
     */
    private int selectedPosition = -1;
    /**
     * Kept on the fragment instance, so returning from the back stack recreates the view without
     * pushing the title again or resetting the selection to 0.
     */
    private boolean bAddTitleMyPlus = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initMenuCate();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (bAddTitleMyPlus) {
            bAddTitleMyPlus = false;
            fragmentInterface.addTitleElement(R.string.title_main_myplus);
            coverFlow.setSelection(0);
        }
    }

    /**
     * Linear, case-sensitive scan that returns the first entry whose code matches, or null; e.g.
     * "VTVCab" finds the second entry, while "vtvcab" returns null.
     */
    private MyPlusCate getItem(String code) {
        Iterator<MyPlusCate> iterator = listMenu.iterator();
        while (iterator.hasNext()) {
            MyPlusCate cate = iterator.next();
            if (cate.getCode().equals(code)) return cate;
        }
        return null;
    }


    private void initMenuCate() {
        // onCreateView runs again each time the view is recreated, so clearing first stops entries
        // from doubling up; each rebuild also creates fresh destination fragments.
        listMenu.clear();

        MyPlusCate itemFafilm = new MyPlusCate();
        itemFafilm.setTitleResId(R.string.title_myplus_fafilm);
        itemFafilm.setCode("FAF");
        itemFafilm.setDescResId(R.string.title_myplus_fafilm);
        itemFafilm.setImgResIdActive(R.drawable.img_myplus_fafilm_active);
        itemFafilm.setImgResIdInActive(R.drawable.img_myplus_fafilm_inactive);
        // Only this first entry is marked focused and flagged with setHasCate.
        itemFafilm.setFocus(true);
        itemFafilm.setHasCate(true);
        itemFafilm.setFragment(MyPlusMovieCategoryFragment.newInstance("FAF"));
        listMenu.add(itemFafilm);

        MyPlusCate itemVTVCab = new MyPlusCate();
        itemVTVCab.setTitleResId(R.string.title_myplus_vtvcab);
        itemVTVCab.setCode("VTVCab");
        itemVTVCab.setDescResId(R.string.title_myplus_vtvcab);
        itemVTVCab.setImgResIdActive(R.drawable.img_myplus_vtvcab_active);
        itemVTVCab.setImgResIdInActive(R.drawable.img_myplus_vtvcab_inactive);
        // Calls getResources while building the list, so this needs the fragment to be attached,
        // which holds during onCreateView.
        itemVTVCab.setFragment(ChannelListFragment.newInstance("5", getResources().getString(R.string.title_myplus_vtvcab)));
        listMenu.add(itemVTVCab);

    }

@Override
    protected CoverFlowOpenGL createCoverFlowView(int selectedIndex) {
        CoverFlowOpenGL coverFlow = new CoverFlowOpenGL(getActivity());
        coverFlow.setCoverFlowListener(new CoverFlowOpenGL.CoverFlowListener() {
            @Override
            public int getCount() {
                return listMenu.size();
            }

            @Override
            public Bitmap getImage(CoverFlowOpenGL view, int position) {
                MyPlusCate item = listMenu.get(position);
                // Decodes the active image from resources anew on every call, with no caching
                // here.
                return BitmapFactory.decodeResource(getResources(), item.getImgResIdActive());
            }

            @Override
            public void tileOnTop(CoverFlowOpenGL view, int position) {
                // Stored because onEndAnimationIn receives no position and needs to know which
                // entry was on top.
                selectedPosition = position;
                fragmentInterface.updateTitleAndDesc(listMenu.get(position).getTitleResId(), listMenu.get(position).getDescResId());
            }

            @Override
            public void topTileClicked(CoverFlowOpenGL view, int position) {
                view.startEndAnimationIn();
            }

            @Override
            public void onEndAnimationIn(CoverFlowOpenGL view) {
                // Opens the fragment instance stored on the entry, which is the one created by the
                // latest initMenuCate.
                MyPlusCate item = listMenu.get(selectedPosition);
                BaseFragment fragment = item.getFragment();
                // Uses replace plus addToBackStack, so pressing back restores this menu in the
                // container.
                getFragmentManager()
                        .beginTransaction()
                        .replace(fragmentInterface.getContainerId(), fragment)
                        .addToBackStack(null)
                        .commit();
            }

            @Override
            public void onEndAnimationOut(CoverFlowOpenGL view) {
                // Drops the header element and synchronously pops the latest back-stack entry, so
                // the title trail and the fragment stack shrink together.
                fragmentInterface.removeLastTitleElement();
                getFragmentManager().popBackStackImmediate();
            }
        });
        return coverFlow;
    }
}
