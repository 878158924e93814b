/*
 * Builds the home cover-flow menu from a fixed catalogue of seven entries and opens the section
 * the user picks. The full list is created once and shared statically. getActiveMenuItems builds
 * from it a cached list of only the enabled entries, sorted by ordinal, and every position the
 * cover flow reports is an index into that list. clearActiveMenuItems drops the cache so the next
 * access picks up changed enabled flags or ordinals. Bringing a tile to the front records its
 * position, a click starts the closing animation, and the matching fragment is swapped in only
 * when that animation ends.
 */
package vn.brivinia.mytvsmartbox.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.brivinia.mytvsmartbox.MainApp;
import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.main.channel.ChannelMenuCategoryFragment;
import vn.brivinia.mytvsmartbox.main.myplus.MyPlusMenuCategoryFragment;
import vn.brivinia.mytvsmartbox.main.support.SupportFragment;
import vn.brivinia.mytvsmartbox.widget.CoverFlowOpenGL;

public class MainMenuFragment extends CoverflowMenuBaseFragment {

    /**
     * Cached, ordinal-sorted subset of mMenuItems holding only enabled entries. It is null until
     * first needed and again after clearActiveMenuItems.
     */
    private static List<MenuItem> mActiveMenuItems;
    /**
     * Full catalogue, built on the first getMenuItems call and never rebuilt. The active list
     * holds the same MenuItem objects, so changing an item found through getMenuItem changes it
     * everywhere.
     */
    private static List<MenuItem> mMenuItems;
    /**
     * Index into the active list last reported by tileOnTop. It stays -1 until a tile reaches the
     * front, and onEndAnimationIn reads it to decide where to go.
     */
    private int selectedPosition = -1;

    /**
     * Linear search of the full catalogue, disabled items included, by exact and case-sensitive
     * id. Returns null when no entry matches.
     */
    public static MenuItem getMenuItem(String id) {
        for (final MenuItem item : getMenuItems()) {
            if (item.getIdString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    public static List<MenuItem> getMenuItems() {
        if (mMenuItems == null) {
            // Each entry gets only its drawable, title and description. The enabled flag and
            // ordinal keep their defaults of false and 0, so an entry appears in the cover flow
            // only after setEnabled(true) and a clearActiveMenuItems or a first build.
            mMenuItems = new ArrayList<>();

            // Channel
			MenuItem item = new MenuItem("CHANNEL");
			item.setImgResId(R.drawable.img_main_menu_channel);
			item.setTitleResId(R.string.title_main_channel);
			item.setDescResId(R.string.desc_main_channel);
            mMenuItems.add(item);

            // Tvod
            item = new MenuItem("TVOD");
            item.setImgResId(R.drawable.img_main_menu_tvod);
            item.setTitleResId(R.string.title_main_tvod);
            item.setDescResId(R.string.desc_main_tvod);
            mMenuItems.add(item);

            // MyPlus
            item = new MenuItem("MYPLUS");
            item.setImgResId(R.drawable.img_main_menu_myplus);
            item.setTitleResId(R.string.title_main_myplus);
            item.setDescResId(R.string.desc_main_myplus);
            mMenuItems.add(item);

            // Movie
            item = new MenuItem("MOVIE");
            item.setImgResId(R.drawable.img_main_menu_movie);
            item.setTitleResId(R.string.title_main_movie);
            item.setDescResId(R.string.desc_main_movie);
            mMenuItems.add(item);

            // Kids
            item = new MenuItem("KID");
            item.setImgResId(R.drawable.img_main_menu_kid);
            item.setTitleResId(R.string.title_main_kid);
            item.setDescResId(R.string.desc_main_kid);
            mMenuItems.add(item);

            // Entertaiment
            item = new MenuItem("ENTERTAINMENT");
            item.setImgResId(R.drawable.img_main_menu_entertainment);
            item.setTitleResId(R.string.title_main_entertainment);
            item.setDescResId(R.string.desc_main_entertainment);
            mMenuItems.add(item);

            // Support
            item = new MenuItem("SUPPORT");
            item.setImgResId(R.drawable.img_main_menu_support);
            item.setTitleResId(R.string.title_main_support);
            item.setDescResId(R.string.desc_main_support);
            mMenuItems.add(item);
        }
        return mMenuItems;
    }

    /**
     * Call this after changing enabled flags or ordinals; otherwise the cover flow keeps using the
     * old filtered order.
     */
    public static void clearActiveMenuItems() {
        mActiveMenuItems = null;
    }

    private static List<MenuItem> getActiveMenuItems() {

        if (mActiveMenuItems == null) {
            mActiveMenuItems = new ArrayList<>();
            for (final MenuItem item : getMenuItems()) {
                if (item.isEnabled()) {
                    mActiveMenuItems.add(item);
                }
            }
            // Sorts by ascending ordinal through compareTo. Collections.sort is stable, so entries
            // with equal ordinals keep their catalogue order.
            Collections.sort(mActiveMenuItems);
        }
        return mActiveMenuItems;
    }

    @Override
    protected CoverFlowOpenGL createCoverFlowView(final int selectedIndex) {
        final CoverFlowOpenGL coverFlow = new CoverFlowOpenGL(getActivity());
        // Starts on CHANNEL when it is enabled, using its index in the sorted active list.
        // Otherwise it starts on the middle tile: with 5 active items that is 5 / 2 = 2, and with
        // 4 items it is also 2.
        final MenuItem menuItem = getMenuItem("CHANNEL");
        if (menuItem != null && menuItem.isEnabled()) {
            coverFlow.setSelection(getActiveMenuItems().indexOf(menuItem));
        } else {
            coverFlow.setSelection(getActiveMenuItems().size() / 2);
        }

        coverFlow.setCoverFlowListener(new CoverFlowOpenGL.CoverFlowListener() {
            @Override
            public int getCount() {
                return getActiveMenuItems().size();
            }

            @Override
            public Bitmap getImage(final CoverFlowOpenGL view, final int position) {
                // The drawable is decoded again on every request for the tile at that position.
                return BitmapFactory.decodeResource(getResources(), getActiveMenuItems().get(position).getImgResId());
            }

            @Override
            public void tileOnTop(final CoverFlowOpenGL view, final int position) {
                selectedPosition = position;
                // The header title follows whichever tile is in front, using the same index that
                // is later used for navigation.
                fragmentInterface.updateTitle(getActiveMenuItems().get(position).getTitleResId());
            }

            @Override
            public void topTileClicked(final CoverFlowOpenGL view, final int position) {
                // A click does not navigate directly. It plays the closing animation, and
                // navigation happens in onEndAnimationIn once that animation completes.
                view.startEndAnimationIn();
            }

            @Override
            public void onEndAnimationOut(final CoverFlowOpenGL view) {
                // The exit animation ends by finishing the hosting activity, which leaves the home
                // menu.
                getActivity().finish();
            }

            @Override
            public void onEndAnimationIn(final CoverFlowOpenGL view) {
                // Playback is stopped before a section replaces the menu.
                MainApp.stopAudio();
                MainApp.stopBackgroundMusic();
                final MenuItem menuItem = getActiveMenuItems().get(selectedPosition);
                // Each branch replaces the menu in the shared container and adds the change to the
                // back stack, so Back returns to this menu. An id with no branch leaves the screen
                // as it is.
                if ("CHANNEL".equals(menuItem.getIdString())) {
                    BaseFragment fragment = new ChannelMenuCategoryFragment();
                    getFragmentManager().beginTransaction().replace(fragmentInterface.getContainerId(), fragment).addToBackStack(null).commit();
                } else if ("MYPLUS".equals(menuItem.getIdString())) {
                    BaseFragment fragment = new MyPlusMenuCategoryFragment();
                    getFragmentManager().beginTransaction().replace(fragmentInterface.getContainerId(), fragment).addToBackStack(null).commit();
                } else if ("TVOD".equals(menuItem.getIdString())) {
                    BaseFragment fragment = new TvodFragment();
                    getFragmentManager().beginTransaction().replace(fragmentInterface.getContainerId(), fragment).addToBackStack(null).commit();
                }else if ("ENTERTAINMENT".equals(menuItem.getIdString())) {
                    BaseFragment fragment = new EntertainmentListFragment();
                    getFragmentManager().beginTransaction().replace(fragmentInterface.getContainerId(), fragment).addToBackStack(null).commit();
                }else if ("KID".equals(menuItem.getIdString())) {
                    BaseFragment fragment = new KidListFragment();
                    getFragmentManager().beginTransaction().replace(fragmentInterface.getContainerId(), fragment).addToBackStack(null).commit();
                }else if ("SUPPORT".equals(menuItem.getIdString())) {
                    BaseFragment fragment = SupportFragment.newInstance();
                    // This is the only section added with a tag, which lets it be found by that
                    // tag once it is in place.
                    getFragmentManager().beginTransaction().replace(fragmentInterface.getContainerId(), fragment, "SupportFragment").addToBackStack(null).commit();
                }else if ("MOVIE".equals(menuItem.getIdString())) {
                    BaseFragment fragment = MovieListFragment.newInstance();
                    getFragmentManager().beginTransaction().replace(fragmentInterface.getContainerId(), fragment).addToBackStack(null).commit();
                }
            }

        });
        return coverFlow;
    }

    /**
     * Menu entry keyed by an immutable id string, with resource ids for its image, title and
     * description. Its enabled flag decides whether it appears, and its ordinal sets its place
     * among the visible entries.
     */
    public static class MenuItem implements Comparable<MenuItem> {
        private int mDescResId;
        private int mImgResId;
        private final String mIdString;
        private boolean mEnabled;
        private int mOrdinal;
        private int mTitleResId;

        private MenuItem(final String idString) {
            mIdString = idString;
        }

        public int getImgResId() {
            return mImgResId;
        }

        public void setImgResId(final int imgResId) {
            mImgResId = imgResId;
        }

        public int getTitleResId() {
            return mTitleResId;
        }

        public void setTitleResId(final int titleResId) {
            mTitleResId = titleResId;
        }

        public int getDescResId() {
            return mDescResId;
        }

        public void setDescResId(final int descResId) {
            mDescResId = descResId;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        public void setEnabled(final boolean enabled) {
            mEnabled = enabled;
        }

        public int getOrdinal() {
            return mOrdinal;
        }

        public void setOrdinal(final int ordinal) {
            mOrdinal = ordinal;
        }

        public String getIdString() {
            return mIdString;
        }

        @Override
        public int compareTo(final MenuItem menuItem) {
            // Orders entries by ascending ordinal. For example, ordinals 2 and 5 give 2 - 5 = -3,
            // so the entry with ordinal 2 comes first.
            return getOrdinal() - menuItem.getOrdinal();
        }
    }
}
