/*
 * Shows the channels of one category in a zoomable grid and plays the channel the user clicks. In
 * onActivityCreated it reads the category id and name from its arguments and pushes the name as a
 * title element. It then binds the grid to an adapter over the shared channelList and posts a
 * channel query on the event bus while a loading dialog is shown. The answer comes back through
 * the bus as either a channel list or a data-empty event, and the list handler refills channelList
 * in place. The fragment is registered on the bus from onCreateView until onDestroyView.
 */
package vn.brivinia.mytvsmartbox.main.channel;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.event.EventChannelListAvailable;
import vn.brivinia.mytvsmartbox.event.EventChannelQueried;
import vn.brivinia.mytvsmartbox.event.EventDataEmpty;
import vn.brivinia.mytvsmartbox.main.BaseFragment;
import vn.brivinia.mytvsmartbox.model.ChannelDetail;
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.mytvsmartbox.widget.ZoomGridView;
import vn.brivinia.utils.Bus;
import vn.brivinia.utils.LiveTVUtils;
import vn.brivinia.utils.MessageBoxUtils;
import vn.brivinia.utils.NumberUtils;

public class ChannelListFragment extends BaseFragment {

    public final static String ARG_CATE_ID = "ChannelListFragment:CateId";
    public final static String ARG_CATE_NAME = "ChannelListFragment:CateName";
    /**
     * The adapter holds this same list object, so it must be refilled in place with clear and
     * addAll, never reassigned, or the grid would keep showing the old contents.
     */
    private List<ChannelDetail> channelList = new ArrayList<ChannelDetail>();
    private ChannelListAdapter channelListAdapter = null;
    /**
     * "-1" is kept when no arguments are given; the category menu passes the same value for its
     * all-channels entry.
     */
    private String channelCateId="-1";
    private ZoomGridView gridView = null;
    /**
     * Tile backgrounds picked in getView by position modulo 8, so the array length and that 8 must
     * agree.
     */
    private static final int[] background = new int[]{R.drawable.bg_channel_1, R.drawable.bg_channel_2,
            R.drawable.bg_channel_3, R.drawable.bg_channel_5,R.drawable.bg_channel_4,R.drawable.bg_channel_6,
            R.drawable.bg_channel_7,R.drawable.bg_channel_8};
    protected BaseFragmentInterface fragmentInterface;
    private String channelCateName="";
    /**
     * Set true in onCreate and false in onPause, so the title is pushed when this instance first
     * builds its view, not again when the view is rebuilt after returning from the back stack.
     */
    private boolean isFirst = true;

    /**
     * Closes the loading dialog, replaces the grid contents and moves focus into the grid; an
     * empty list also shows the no-data toast. It relies on channelListAdapter and gridView, which
     * onActivityCreated sets before it posts the query.
     */
    @Subscribe
    public void onChannelListAvailable(EventChannelListAvailable event) {
        List<ChannelDetail> list = event.getChannelList();

        MessageBoxUtils.dismissLoadingDialog();
        channelList.clear();
        channelList.addAll(list);
        channelListAdapter.notifyDataSetChanged();
        gridView.requestFocus();

        if(list.isEmpty()){
            Toast.makeText(getActivity(), R.string.no_data,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Leaves the current list as it is, ends the loading state and shows the no-data toast.
     */
    @Subscribe
    public void onEventDataEmpty(EventDataEmpty e){
        MessageBoxUtils.dismissLoadingDialog();

        Toast.makeText(getActivity(), R.string.no_data,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Category id and name travel in the arguments Bundle so they survive re-creation by the
     * framework; onActivityCreated reads them back.
     */
    public static ChannelListFragment newInstance(String cate_id, String cate_name) {
        ChannelListFragment _instance = new ChannelListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CATE_ID, cate_id);
        bundle.putString(ARG_CATE_NAME, cate_name);
        _instance.setArguments(bundle);
        return _instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isFirst = true;
    }

    @Override
    public View onCreateView(LayoutInflater  inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here, before onActivityCreated posts the query, means the answer cannot
        // arrive while the fragment is not yet listening; onDestroyView undoes it once per view.
        Bus.get().register(this);

        return inflater.inflate(R.layout.channel_list_fragment, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must implement BaseFragmentInterface, otherwise this cast throws
        // ClassCastException.
        fragmentInterface = (BaseFragmentInterface) getActivity();
        this.fragmentInterface.footerVisibility(View.GONE);


        Bundle args = getArguments();
        if(args!=null){
            // If a Bundle exists but has no id key, "-1" is used; a missing name key falls back to
            // the channel_all string.
            channelCateId = args.getString(ARG_CATE_ID,"-1");
            channelCateName = args.getString(ARG_CATE_NAME,getResources().getString(R.string.channel_all));
        }

        // An empty name pushes no title, which matches onDestroy popping only for a non-empty
        // name.
        if(!TextUtils.isEmpty(channelCateName) && isFirst){
            this.fragmentInterface.addTitleElement(channelCateName);
        }


        channelListAdapter = new ChannelListAdapter(getActivity(), channelList, channelCateId);

        gridView = (ZoomGridView) getView().findViewById(R.id.grid_channel_view);
        gridView.setAdapter(channelListAdapter);
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_down_long);
        gridView.setAnimation(anim);
        gridView.setOnItemSelectedListener(new SelectListener(getActivity()));

        gridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Position i indexes channelList directly, the same order the adapter uses for its
                // tiles.
                ChannelDetail channelDetail = channelList.get(i);

                LiveTVUtils.playChannel(getActivity(),channelDetail);
            }
        });

        getData();
    }

    @Override
    public void onDestroyView() {
        Bus.get().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pops the title pushed in onActivityCreated, if one was. This is done here rather than in
        // onDestroyView because the title is pushed once per instance.
        if(!TextUtils.isEmpty(channelCateName))
            this.fragmentInterface.removeLastTitleElement();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        isFirst = false;
        super.onPause();
    }

    /**
     * Commits a removal of this fragment and returns false in every case.
     */
    @Override
    public boolean finishFragment(){
        getFragmentManager().beginTransaction()
                .remove(this)
                .commit();
        return false;
    }


    /**
     * Shows the loading dialog before posting, so whichever reply event arrives can dismiss it.
     */
    private void getData() {

        MessageBoxUtils.showLoadingDialog(getActivity(),R.string.loading);
        Bus.get().post(new EventChannelQueried(channelCateId));
    }

    /**
     * Remembers the last selected tile so its grow animation can be cleared when the selection
     * moves. The grid is told the selected child's index among the visible children, not the
     * adapter position.
     */
    private class SelectListener implements AdapterView.OnItemSelectedListener {

        private Animation grow = null;
        private View lastView = null;

        public SelectListener(Context c) {
            grow = AnimationUtils.loadAnimation(c, R.anim.channel_item_grow);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            try {
                if (lastView != null) {
                    lastView.clearAnimation();
                }


                gridView.setCurrentPosition(parent.indexOfChild(v));

            } catch (Exception e) {
                Log.d("Channel List", "View " + e.toString());
            }
            // Kept in its own try so the grow animation still starts when the block above fails.
            try {
                v.startAnimation(grow);

            } catch (Exception e) {
            }

            lastView = v;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Static nested class, so it keeps no reference to the fragment; it reads whatever list object
     * it was given.
     */
    public static class ChannelListAdapter extends BaseAdapter {

        private List<ChannelDetail> channelList = null;
        private Context context = null;
        private String channelCateId = null;

        public ChannelListAdapter(Context context, List<ChannelDetail> channelListParam, String pChannelCateId) {
            channelList = channelListParam;
            this.context = context;
            this.channelCateId = pChannelCateId;
        }

        @Override
        public int getCount() {
            return channelList.size();
        }

        @Override
        public Object getItem(int i) {
            return channelList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return Long.valueOf(channelList.get(i).getId());
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            // Each call inflates a fresh tile without using the recycled view argument, so nothing
            // from a previous tile carries over.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View resultView = inflater.inflate(R.layout.channel_grid_item, viewGroup, false);

            ImageView channelBgImg = (ImageView) resultView.findViewById(R.id.channel_bg_img);
            ImageView channelImg = (ImageView) resultView.findViewById(R.id.channel_img);
            ImageView no_background = (ImageView) resultView.findViewById(R.id.no_background);
            TextView channelNum = (TextView) resultView.findViewById(R.id.channel_no);
            ImageView mIconLockChannel = (ImageView) resultView.findViewById(R.id.icLockChannel);
            // Example: position 10 gives 10 % 8 = 2, which is bg_channel_3.
            channelBgImg.setImageResource(background[position % 8]);
            ChannelDetail channelDetail = channelList.get(position);
            Picasso.with(context)
                    .load(channelDetail.getThumbnail())
                    .resize(NumberUtils.dpToPx(context, 270), NumberUtils.dpToPx(context, 165))
                    .into(channelImg);

            // no is used only for the width check; the label shows the channel's sort order.
            // Example: position 99 gives no = 100, so the badge gets a minimum width of 60 px.
            int no = position + 1;
            channelNum.setText("" + channelDetail.getSortOrder());
            if (no > 99) {
                no_background.setMinimumWidth(60);
            }
            // Remainders 0, 3 and 5 select bg_channel_1, bg_channel_5 and bg_channel_6, and those
            // tiles get a white badge and number. Example: position 11 gives 3.
            if (position % 8 == 3 || position % 8 == 0 || position % 8 == 5) {
                //set color white here
                no_background.setBackgroundColor(Color.parseColor("#ffffff"));
                channelNum.setTextColor(Color.parseColor("#ffffff"));
            }
            // When logged in, the lock shows only for a product-plugin channel that is not
            // playable. When logged out, it shows for any channel that is not playable.
            if (UserInfo.getInstance().isLogin()) {
                if (channelDetail.isProductPlugin()) {
                    if (!channelDetail.isPlayable()) {
                        mIconLockChannel.setVisibility(View.VISIBLE);
                    } else {
                        mIconLockChannel.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mIconLockChannel.setVisibility(View.INVISIBLE);
                }

            } else {
                if (channelDetail.isPlayable()) {
                    mIconLockChannel.setVisibility(View.INVISIBLE);

                } else {
                    mIconLockChannel.setVisibility(View.VISIBLE);
                }
            }
            return resultView;
        }
    }

}
