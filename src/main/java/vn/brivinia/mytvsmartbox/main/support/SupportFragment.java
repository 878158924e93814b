/*
 * Builds the support screen, a single-choice list of eight menu entries created once in initMenu,
 * each pairing two icons, a title and a pre-built fragment with its tag. A click checks the row,
 * updates the activity title and replaces frameContent with that entry's fragment. Keyboard or
 * D-pad selection only changes the title. Each time the view is created, configDefault checks row
 * 0 and shows a new account fragment. The hosting activity must implement BaseFragmentInterface: a
 * title element is pushed in onActivityCreated and popped in onDestroyView.
 */
package vn.brivinia.mytvsmartbox.main.support;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.main.BaseFragment;
import vn.brivinia.mytvsmartbox.model.UserInfo;

public class SupportFragment extends BaseFragment {
    public static final String TAG = SupportFragment.class.getSimpleName();

    private ListView supportListView = null;
    private BaseFragmentInterface fragmentInterface;
    /**
     * The fragment instances in this list are created once and reused on every click, so each menu
     * fragment keeps its state across switches.
     */
    private final List<MenuItem> menuItemList = new ArrayList<>();
    /**
     * Stops initMenu from appending the eight entries again when the view is rebuilt while this
     * instance and its list still exist; configDefault clears it.
     */
    private boolean isFirst = true;

    public static SupportFragment newInstance() {
        return new SupportFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.support_list_fragment, container, false);

        supportListView = v.findViewById(R.id.support_list_view);
        // Turns off saved-state restore of the list, so the checked row always comes from
        // configDefault (row 0) and not from the previous view.
        supportListView.setSaveEnabled(false);

        if (isFirst) {
            initMenu();
        }

        final SupportTitleAdapter adapter = new SupportTitleAdapter(getActivity());
        supportListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        supportListView.setAdapter(adapter);
        supportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                supportListView.setItemChecked(position, true);

                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                // fragmentInterface is set in onActivityCreated, which runs before any click can
                // reach this listener.
                fragmentInterface.updateTitle(menuItemList.get(position).getResTitle());
                FragmentItem item = menuItemList.get(position).getFragmentItem();
                ft.replace(R.id.frameContent, item.getFragment(), item.getTag()).commit();
            }
        });

        // Moving the selection with the remote only updates the title; content changes only on a
        // click.
        supportListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fragmentInterface.updateTitle(menuItemList.get(position).getResTitle());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Called on every onCreateView, so returning to this screen always resets to the account
        // entry.
        configDefault();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentInterface = (BaseFragmentInterface) getActivity();
        fragmentInterface.addTitleElement(R.string.title_main_support);
        fragmentInterface.footerVisibility(View.GONE);
    }

    /**
     * Shows a new SupportAccountFragment, not the instance held in the menu list, under
     * SupportAccountFragment.TAG, the tag that reloadAccountFragment looks up. It clears isFirst
     * here, not in initMenu.
     */
    private void configDefault() {
        isFirst = false;
        supportListView.requestFocus();
        supportListView.setSelection(0);
        supportListView.setItemChecked(0, true);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContent, SupportAccountFragment.newInstance(), SupportAccountFragment.TAG)
                .commit();
    }

    @Override
    public void onDestroyView() {
        // Pops the title element pushed in onActivityCreated, keeping the activity's title stack
        // balanced.
        fragmentInterface.removeLastTitleElement();
        super.onDestroyView();
    }

    /**
     * Insertion order sets the list positions: account is position 0, which matches the row
     * configDefault checks and the fragment it shows.
     */
    private void initMenu() {
        // add account item
        MenuItem item = new MenuItem(R.drawable.ico_user_active,
                R.drawable.ic_ico_user_inactive,
                R.string.support_account,
                new FragmentItem(SupportAccountFragment.newInstance(), SupportAccountFragment.TAG));

        menuItemList.add(item);

        // add language item
        item = new MenuItem(R.drawable.ico_lan_active,
                R.drawable.ico_lan_inactive,
                R.string.support_language,
                new FragmentItem(SupportLanguageFragment.newInstance(), SupportLanguageFragment.TAG));

        menuItemList.add(item);

        // add FaFilm item
        item = new MenuItem(R.drawable.ic_ico_fafilm_active,
                R.drawable.ic_ico_fafilm_inactive,
                R.string.support_fafilm,
                new FragmentItem(SupportFaFilmFragment.newInstance(), SupportFaFilmFragment.TAG));

        menuItemList.add(item);

        // add VTVCab item
        item = new MenuItem(R.drawable.ic_ico_vtv_active,
                R.drawable.ic_ico_vtv_inactive,
                R.string.support_vtvcab,
                new FragmentItem(SupportVTVCabFragment.newInstance(), "SupportVTVCabFragment"));

        menuItemList.add(item);

        // item for IPTV service setting
        item = new MenuItem(R.drawable.ic_ico_setting_active,
                R.drawable.ic_ico_setting_inactive,
                R.string.support_setting,
                new FragmentItem(SupportSettingServiceFragment.newInstance(), "SupportSettingServiceFragment"));

        menuItemList.add(item);

        // item video quality management
        item = new MenuItem(R.drawable.ic_ico_video_quality_active,
                R.drawable.ic_ico_video_quality_inactive,
                R.string.support_video_quality,
                new FragmentItem(SupportSettingVideoQualityFragment.newInstance(), "SupportSettingVideoQualityFragment"));

        menuItemList.add(item);

        // item introduction
        item = new MenuItem(R.drawable.ico_intro_active,
                R.drawable.ico_intro_inactive,
                R.string.support_introduction,
                new FragmentItem(SupportIntroductionFragment.newInstance(), SupportIntroductionFragment.TAG));

        menuItemList.add(item);

        // item policy
        item = new MenuItem(R.drawable.ico_polity_active,
                R.drawable.ico_polity_inactive,
                R.string.support_policy,
                new FragmentItem(SupportPolicyFragment.newInstance(), "SupportPolicyFragment"));

        menuItemList.add(item);
    }

    /**
     * Inflates a new row on each getView call without reusing convertView. Row icons depend only
     * on login state: when logged in every row shows its active icon, and when logged out every
     * row shows its inactive icon, whatever the selection.
     */
    private class SupportTitleAdapter extends BaseAdapter {

        private final Context mContext;
        /**
         * Overwritten on every getView call and only used within that call.
         */
        private ImageView mIcon;
        private TextView mTitle;

        public SupportTitleAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return menuItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, matching the index into menuItemList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.support_title_row, parent, false);

            mIcon = view.findViewById(R.id.supportIcon);
            mTitle = view.findViewById(R.id.supportTitle);

            final SupportFragment.MenuItem menuItem = menuItemList.get(position);

            // set text
            mTitle.setText(getResources().getString(menuItem.getResTitle()));

            if (UserInfo.getInstance().isLogin()) {
                mIcon.setImageDrawable(ContextCompat.getDrawable(mContext, menuItem.getResIconActive()));
            } else {
                mIcon.setImageDrawable(ContextCompat.getDrawable(mContext, menuItem.getResIconInActive()));
            }

            return view;
        }
    }

    /**
     * ***********************************************************************************************
     * MenuItem Class
     * * ********************************************************************************************
     */
    private class MenuItem {
        /**
         * Drawable resource ids for the logged-in and logged-out row icons, and a string resource
         * id for the title, passed both to the row and to updateTitle.
         */
        private final int resIconActive;
        private final int resIconInActive;
        private final int resTitle;
        private final FragmentItem fragmentItem;

        public MenuItem(int resIconActive, int resIconInActive, int resTitle, FragmentItem fragmentItem) {
            this.resIconActive = resIconActive;
            this.resIconInActive = resIconInActive;
            this.resTitle = resTitle;
            this.fragmentItem = fragmentItem;
        }

        public int getResIconActive() {
            return resIconActive;
        }

        public int getResIconInActive() {
            return resIconInActive;
        }

        public int getResTitle() {
            return resTitle;
        }

        public FragmentItem getFragmentItem() {
            return fragmentItem;
        }
    }

    /**
     * Pairs a fragment instance with the tag used when it replaces the content frame.
     */
    private class FragmentItem {
        private final Fragment fragment;
        private final String tag;

        public FragmentItem(Fragment fragment, String tag) {
            this.fragment = fragment;
            this.tag = tag;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public String getTag() {
            return tag;
        }
    }
}
