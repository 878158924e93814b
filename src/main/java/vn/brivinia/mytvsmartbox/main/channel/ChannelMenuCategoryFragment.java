/*
 * Shows five channel categories as a cover flow and opens the channel list for the one chosen.
 * When a tile reaches the top, the listener records its position and updates the title and
 * description. Clicking the top tile starts the end animation, and when that finishes the
 * container is replaced by a ChannelListFragment for the recorded category, added to the back
 * stack. resImg, resTitle and resDes are all indexed by the same position, so they must keep the
 * same length and order as the MENU_ constants.
 */
package vn.brivinia.mytvsmartbox.main.channel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.main.BaseFragment;
import vn.brivinia.mytvsmartbox.main.CoverflowMenuBaseFragment;
import vn.brivinia.mytvsmartbox.widget.CoverFlowOpenGL;

public class ChannelMenuCategoryFragment extends CoverflowMenuBaseFragment {

    /**
     * Cover-flow positions, equal to indexes into the three resource arrays.
     */
    private static final int MENU_FREE = 0;
    private static final int MENU_LOCAL = 1;
    private static final int MENU_INTERNATIONAL = 2;
    private static final int MENU_HD = 3;
    private static final int MENU_ALL = 4;

    /**
     * Stays -1 until the first tileOnTop call; the switch has no case for -1, so finishing the end
     * animation before then opens nothing.
     */
    private int selectedPosition = -1;
    /**
     * An instance field, so the title is pushed and the selection set once per fragment instance,
     * even though onActivityCreated runs again after returning from the back stack.
     */
    private boolean bAddTitleChannel=true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(bAddTitleChannel){
            bAddTitleChannel = false;
            fragmentInterface.addTitleElement(R.string.title_main_channel);
            // The cover flow starts on the all-channels tile.
            coverFlow.setSelection(MENU_ALL);
        }
    }

    private static int[] resImg = {
            R.drawable.img_channel_category_free,
            R.drawable.img_channel_category_local,
            R.drawable.img_channel_category_foreign,
            R.drawable.img_channel_category_hd,
            R.drawable.img_channel_category_all,
    };
    private static int[] resTitle = {
            R.string.channel_free, R.string.channel_local,
            R.string.channel_international, R.string.channel_hd, R.string.channel_all};

    private static int[] resDes = {R.string.channel_free, R.string.channel_local, R.string.channel_international,
            R.string.channel_hd, R.string.channel_all};


    @Override
    protected CoverFlowOpenGL createCoverFlowView(int selectedIndex) {
        CoverFlowOpenGL coverFlow = new CoverFlowOpenGL(this.getActivity());
        CoverFlowOpenGL.CoverFlowListener coverFlowListener = new CoverFlowOpenGL.CoverFlowListener() {
            @Override
            public int getCount() {
                return resImg.length;
            }

            @Override
            public Bitmap getImage(CoverFlowOpenGL view, int position) {
                // A new bitmap is decoded from resources on every call.
                return BitmapFactory.decodeResource(getResources(), resImg[position]);
            }

            @Override
            public void tileOnTop(CoverFlowOpenGL view, int position) {
                selectedPosition = position;
                fragmentInterface.updateTitleAndDesc(resTitle[position], resDes[position]);
            }

            @Override
            public void topTileClicked(CoverFlowOpenGL view, int position) {
                // The click does not navigate by itself; navigation waits for onEndAnimationIn.
                view.startEndAnimationIn();
            }

            @Override
            public void onEndAnimationIn(CoverFlowOpenGL view) {
                BaseFragment fragment;

                // Category ids passed: free "4", local "1", international "2", HD "3", all "-1".
                // The resDes string becomes the list's title. Example: selectedPosition 2 opens id
                // "2" titled with channel_international.
                switch (selectedPosition) {
                    case MENU_FREE:
                        // Only this branch hides the footer here, but ChannelListFragment hides it
                        // again in its own onActivityCreated.
                        fragmentInterface.footerVisibility(View.GONE);
                        fragment = ChannelListFragment.newInstance("4", getResources().getString(resDes[selectedPosition]));
                        getFragmentManager()
                                .beginTransaction()
                                .replace(fragmentInterface.getContainerId(), fragment)
                                .addToBackStack(null)
                                .commit();
                        break;
                    case MENU_LOCAL:
                        fragment = ChannelListFragment.newInstance("1", getResources().getString(resDes[selectedPosition]));
                        getFragmentManager()
                                .beginTransaction()
                                .replace(fragmentInterface.getContainerId(), fragment)
                                .addToBackStack(null)
                                .commit();
                        break;
                    case MENU_INTERNATIONAL:
                        fragment = ChannelListFragment.newInstance("2", getResources().getString(resDes[selectedPosition]));
                        getFragmentManager()
                                .beginTransaction()
                                .replace(fragmentInterface.getContainerId(), fragment)
                                .addToBackStack(null)
                                .commit();

                        break;
                    case MENU_HD:
                        fragment = ChannelListFragment.newInstance("3", getResources().getString(resDes[selectedPosition]));
                        getFragmentManager()
                                .beginTransaction()
                                .replace(fragmentInterface.getContainerId(), fragment)
                                .addToBackStack(null)
                                .commit();
                        break;
                    case MENU_ALL:
                        fragment = ChannelListFragment.newInstance("-1", getResources().getString(resDes[selectedPosition]));
                        getFragmentManager()
                                .beginTransaction()
                                .replace(fragmentInterface.getContainerId(), fragment)
                                .addToBackStack(null)
                                .commit();
                        break;

                }
            }

            @Override
            public void onEndAnimationOut(CoverFlowOpenGL view) {
                // Removes the last title element and pops the back stack synchronously, so the
                // previous screen is back when the animation ends.
                fragmentInterface.removeLastTitleElement();
                getFragmentManager().popBackStackImmediate();
            }
        };
        coverFlow.setCoverFlowListener(coverFlowListener);
        return coverFlow;
    }

}
