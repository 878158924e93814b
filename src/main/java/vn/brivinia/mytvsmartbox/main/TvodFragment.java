/*
 * Shows a channel list, a row of seven day buttons and the program schedule for the chosen channel
 * and day, and starts BasicPlayerActivity when a program is picked. onActivityCreated wires the
 * day buttons and both list views, then getCurrentList loads the channels and selects the first
 * one. Choosing a channel or a day runs getTvodDetailList, which first rebuilds the day list from
 * the server time and that channel's day count (setServerTime, then updateDateList) and then
 * fetches that day's schedule. The tvod, tvodDateList, iSelectedDay and tvodDetail fields carry
 * this selection between the listeners and callbacks, and MainActivity.TVOD_first_load tracks how
 * many title elements this fragment has pushed.
 */
package vn.brivinia.mytvsmartbox.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.brivinia.mytvsmartbox.MainApp;
import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.dialog.LockServiceDialogFragment;
import vn.brivinia.mytvsmartbox.dialog.NoScheduleDialogFragment;
import vn.brivinia.mytvsmartbox.event.EventDataEmpty;
import vn.brivinia.mytvsmartbox.main.channel.ChannelListFragment;
import vn.brivinia.mytvsmartbox.model.ObjectResult;
import vn.brivinia.mytvsmartbox.model.Tvod;
import vn.brivinia.mytvsmartbox.model.TvodDate;
import vn.brivinia.mytvsmartbox.model.TvodDetail;
import vn.brivinia.mytvsmartbox.model.TvodSchedule;
import vn.brivinia.mytvsmartbox.model.TvodUrl;
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.mytvsmartbox.player.BasicPlayerActivity;
import vn.brivinia.mytvsmartbox.widget.ZoomButton;
import vn.brivinia.utils.Bus;
import vn.brivinia.utils.DateTimeUtils;
import vn.brivinia.utils.MessageBoxUtils;

public class TvodFragment extends BaseFragment {
    /**
     * The hosting activity, cast in onActivityCreated; it owns the title stack, the footer and the
     * fragment container id.
     */
    protected BaseFragmentInterface fragmentInterface;
    private LinearLayout iconList;
    /**
     * Server time captured from UserInfo on each setServerTime call; it is the base for the day
     * labels and is passed to getTvodUrl when a program is opened.
     */
    private Date mServerTime = null;
    // chua danh sach cac kenh TVIP live
    private ListView currentTvodListView = null;
    /**
     * Shared by reference with tvodCurrentListAdapter, so it is only changed in place (clear and
     * addAll); assigning a new list would leave the adapter showing the old one.
     */
    private List<Tvod> tvodCurrentList = new ArrayList<>();
    private TvodListAdapter tvodCurrentListAdapter = null;
    private ListView tvodDetailListView = null;
    /**
     * Index 0 is the server's today and index k is k days earlier; it is rebuilt for the current
     * channel by every setServerTime call.
     */
    private List<TvodDate> tvodDateList = new ArrayList<>();
    // danh sach chi tiet ve TVOD
    private List<TvodSchedule> tvodDetailList = new ArrayList<>();
    // view cho moi dong trong danh sach chi tiet TVOD
    private TvodDetailListAdapter tvodDetailListAdapter = null;
    // chua thong tin ve kenh TVIP dang duoc chon (Live)
    private Tvod tvod = null;
    // chua chi tiet ve kenh TVIP (Live) dang duoc chon
    private TvodDetail tvodDetail = null;
    /**
     * Index into tvodDateList of the chosen day; getTvodDetailList clamps it when the current
     * channel offers fewer days.
     */
    private int iSelectedDay = 0;
    /**
     * Last accepted row in the channel list, checked again when a locked or unscheduled channel is
     * tapped, so the highlight stays on the channel that is really shown.
     */
    private int prePosition = 0;
    /**
     * Day buttons in layout order, so the last one stands for today (see the tags set in
     * onActivityCreated).
     */
    private ArrayList<ZoomButton> arrTvodDateBtn = new ArrayList<>();
    private LinearLayout listDateLayout = null;
    private boolean bFirst = true;

    // set when a locked channel is picked; the state is reset the next time the view is created
    private boolean isBackFromAccountFragment = false;

    /**
     * Each day button carries its tvodDateList index as its tag; the click moves the single
     * selection to that button and reloads the schedule.
     */
    private View.OnClickListener tvodDateBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer index = (Integer) v.getTag();
            // Buttons beyond the current channel's day count are ignored, e.g. with three days
            // only tags 0 to 2 react.
            if (index <= tvodDateList.size() - 1) {
                iSelectedDay = index;
                int n = arrTvodDateBtn.size();
                for (int i = 0; i < n; i++) {
                    if (arrTvodDateBtn.get(i).isSelected())
                        arrTvodDateBtn.get(i).setSelected(false);
                }
                v.setSelected(true);
                // Passes the current channel; getTvodDetailList rebuilds the day list and reads
                // iSelectedDay for the date it requests.
                getTvodDetailList(tvod);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tvod_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requires the host activity to implement BaseFragmentInterface, otherwise this cast
        // throws ClassCastException.
        fragmentInterface = (BaseFragmentInterface) getActivity();
        fragmentInterface.addTitleElement(R.string.title_main_tvod);
        MainActivity.TVOD_first_load = true;
        fragmentInterface.footerVisibility(View.GONE);

        // Clears the data and view references kept from the previous view, so the new layout's
        // buttons and lists start from empty lists and day 0.
        if (isBackFromAccountFragment) {       //tra ve gia tri khoi tao ban dau
            mServerTime = null;
            currentTvodListView = null;
            tvodCurrentList = new ArrayList<>();
            tvodCurrentListAdapter = null;
            tvodDetailListView = null;
            tvodDateList = new ArrayList<>();
            tvodDetailList = new ArrayList<>();
            tvodDetailListAdapter = null;
            tvod = null;
            tvodDetail = null;
            iSelectedDay = 0;
            prePosition = 0;
            arrTvodDateBtn = new ArrayList<>();
            listDateLayout = null;

            isBackFromAccountFragment = false;
        }
        //set up the date list buttons
        listDateLayout = (LinearLayout) getView().findViewById(R.id.list_date_layout);

        // Collects the ZoomButton children and tags them in reverse order, so with seven button
        // children the first gets 6 and the last gets 0 (today).
        int n = listDateLayout.getChildCount();
        for (int i = 0; i < n; i++) {
            View v = listDateLayout.getChildAt(i);
            if (v instanceof ZoomButton) {
                ZoomButton btn = (ZoomButton) v;
                arrTvodDateBtn.add(btn);
                // n counts every child of the layout, so a tag equals the tvodDateList index that
                // updateDateList gives that button only when all children are ZoomButtons.
                btn.setTag(n - i - 1);
                btn.setOnClickListener(tvodDateBtnClickListener);
            }
        }

        tvodCurrentListAdapter = new TvodListAdapter(getActivity(), tvodCurrentList);
        currentTvodListView = (ListView) getView().findViewById(R.id.tvod_current_list_view);
        // Single choice mode lets setItemChecked keep one highlighted channel row.
        currentTvodListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        currentTvodListView.setAdapter(tvodCurrentListAdapter);
        currentTvodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A channel is accepted only when it is playable and has a current schedule; in
                // every other case the check goes back to prePosition and a dialog explains why.
                if (tvodCurrentList.size() > 0) {
                    Tvod temp = tvodCurrentList.get(position);
                    if (temp.isPlayable()) {
                        if (temp.getSchedule() != null) {
                            tvod = temp;
                            currentTvodListView.setItemChecked(position, true);
                            getTvodDetailList(tvod);
                            prePosition = position;
                        } else {
                            currentTvodListView.setSelection(prePosition);
                            currentTvodListView.setItemChecked(prePosition, true);
                            NoScheduleDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), "NoScheduleDialogFragment");
                        }
                    } else {
                        // A locked channel leads to the lock dialog, and the flag makes the next
                        // onActivityCreated start from a clean state.
                        isBackFromAccountFragment = true;
                        currentTvodListView.setSelection(prePosition);
                        currentTvodListView.setItemChecked(prePosition, true);
                        LockServiceDialogFragment.newInstance(fragmentInterface.getContainerId()).show(getActivity().getSupportFragmentManager(), "LockServiceDialogFragment");
                    }
                }
            }
        });

        tvodDetailListAdapter = new TvodDetailListAdapter(getActivity(), tvodDetailList);
        tvodDetailListView = (ListView) getView().findViewById(R.id.tvod_by_channel_list_view);
        tvodDetailListView.setAdapter(tvodDetailListAdapter);
        tvodDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, final long l) {
                // Programs open only for a playable channel, and the URL lookup needs tvodDetail,
                // which is set by the schedule request of getTvodDetailList.
                if (tvodDetailList.size() > 0) {
                    final TvodSchedule tvodSchedule = tvodDetailList.get(i);
                    if (tvod.isPlayable()) {
                        // The schedule row index i and the captured server time are passed on to
                        // the URL lookup; the result arrives asynchronously in updateData.
                        tvodDetail.getTvodUrl(i, mServerTime, tvod.getChannelId(), tvod.getMfCode(), new TvodDetail.Listener<ObjectResult<TvodUrl>>() {
                            @Override
                            public void updateData(ObjectResult<TvodUrl> result) {
                                // Result code 0 means success; any other code shows the server's
                                // message instead of opening the player.
                                if (result.getResult() == 0) {
                                    TvodUrl data = result.getData();
                                    String url = data.getUrl();
                                    Intent intent = new Intent(getActivity(), BasicPlayerActivity.class);
                                    intent.putExtra("BasicPlayerActivity:Url", url);
                                    intent.putExtra("BasicPlayerActivity:Channel_Id", tvod.getChannelId());
                                    intent.putExtra("BasicPlayerActivity:Content_Type", "type_tvod");
                                    intent.putExtra("BasicPlayerActivity:Title", tvodSchedule.getTitle());
                                    intent.putExtra("BasicPlayerActivity:Mf_Code", tvod.getMfCode());
                                    // The program start is passed as epoch milliseconds, together
                                    // with the duration and thumbnail from the URL response.
                                    intent.putExtra("BasicPlayerActivity:Tvod_Start_Time", tvodSchedule.getDateTime().getTime());
                                    intent.putExtra("BasicPlayerActivity:Tvod_Duration_Time", data.getDuration());
                                    intent.putExtra("BasicPlayerActivity:Tvod_Thumb_Url", data.getThumbUrl());

                                    startActivity(intent);
                                } else {
                                    MessageBoxUtils.showMessage(getActivity(), result.getMessage(), false);
                                }
                            }
                        });
                    } else {
                        LockServiceDialogFragment.newInstance(fragmentInterface.getContainerId()).show(getActivity().getSupportFragmentManager(), "LockServiceDialogFragment");
                    }
                }
            }
        });

        // Starts the chain: channel list, then day list, then schedule of the first channel.
        getCurrentList();
    }

    private void setViewSelected(int pos) {
        int n = iconList.getChildCount();
        for (int i = 0; i < n; i++) {
            iconList.getChildAt(i).setSelected(false);
        }
        if (iconList.getChildAt(pos) != null)
            iconList.getChildAt(pos).setSelected(true);
    }

    /**
     * Writes labels onto the buttons for each available day and disables the rest. Example: three
     * days put today, yesterday and the day before on buttons 6, 5 and 4, and disable buttons 0 to
     * 3.
     */
    private void updateDateList() {

        TvodDate tmpTvodDate = null;
        for (int i = tvodDateList.size() - 1; i >= 0; i--) {
            tmpTvodDate = tvodDateList.get(i);

            // Day i maps to button size - i - 1, the same number stored as that button's tag in
            // onActivityCreated.
            ZoomButton zoomButton = arrTvodDateBtn.get(arrTvodDateBtn.size() - i - 1);
            if (zoomButton != null) {
                zoomButton.setFocusable(true);
                zoomButton.setZoomable(true);
                zoomButton.setEnabled(true);
                // Fills R.string.tvod_date with the day name and the first five characters of the
                // date string, which for a dd-MM-yyyy date is the day and month.
                zoomButton.setText(Html.fromHtml(String.format(getResources().getString(
                        R.string.tvod_date), tmpTvodDate.getDayOfWeekString(), tmpTvodDate.getDateString().substring(0, 5))));
                if (iSelectedDay == i)
                    zoomButton.setSelected(true);
            }
        }
        // Relies on seven buttons and at most seven days; the leading buttons without a day lose
        // focus, zoom and text.
        for (int i = 0; i < 7 - tvodDateList.size(); i++) {
            ZoomButton zoomButton = arrTvodDateBtn.get(i);
            if (zoomButton != null) {
                zoomButton.setFocusable(false);
                zoomButton.setZoomable(false);
                zoomButton.setEnabled(false);
                zoomButton.setText("");
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Two title elements are popped: the TVOD title added in onActivityCreated, and the
        // channel element added in getCurrentList and replaced in getTvodDetailList, if a load
        // added it.
        fragmentInterface.removeLastTitleElement();
        if (!MainActivity.TVOD_first_load)
            fragmentInterface.removeLastTitleElement();
        super.onDestroyView();
    }

    @Override
    public boolean finishFragment() {
        // Removes this fragment in its own transaction and returns false.
        getFragmentManager().beginTransaction().remove(this).commit();
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so onEventDataEmpty is delivered only while visible;
        // onPause unregisters to keep the calls paired.
        Bus.get().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.get().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down events count. F1 to F3 open the channel list for categories "1" to "3"; F4
        // is consumed with no action; other keys return false and are left to the caller.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                // hotkey list event
                case KeyEvent.KEYCODE_F1:
                    goToChannelList("1");
                    return true;
                case KeyEvent.KEYCODE_F2:
                    goToChannelList("2");
                    return true;
                case KeyEvent.KEYCODE_F3:
                    goToChannelList("3");
                    return true;
                case KeyEvent.KEYCODE_F4:
                    return true;
            }
        }
        return false;
    }

    /**
     * Replaces this fragment in the host container with ChannelListFragment, passing the category
     * id under "ChannelListFragment:CateId".
     */
    private void goToChannelList(String cateId) {
        fragmentInterface.footerVisibility(View.GONE);
        BaseFragment f = new ChannelListFragment();
        Bundle data = new Bundle();
        data.putString("ChannelListFragment:CateId", cateId);
        f.setArguments(data);
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in_long, R.anim.fade_out_long).replace(fragmentInterface.getContainerId(), f).commit();
    }

    /** Loads the TVOD channel list and selects the first channel */
    private void getCurrentList() {
        MessageBoxUtils.showLoadingDialog(getActivity(), R.string.loading);
        Tvod.getTvodList(new Tvod.Listener() {

            @Override
            public void updateData(List<Tvod> list) {
                MessageBoxUtils.dismissLoadingDialog();
                // A null or empty answer only shows a toast; the earlier list, selection and title
                // stay as they were.
                if (list == null || list.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.no_data, Toast.LENGTH_LONG).show();
                } else {
                    // Refilled in place because the adapter holds this same list instance.
                    tvodCurrentList.clear();

                    tvodCurrentList.addAll(list);

                    tvod = tvodCurrentList.get(0);
                    // Must run after tvod is set, because it reads that channel's day count to
                    // build the day list.
                    setServerTime();

                    // TVOD_first_load is set again by each visit's onActivityCreated, so the first
                    // load of a visit skips removing the previous title element. Later loads replace
                    // the channel element instead of stacking a second one.
                    if (!MainActivity.TVOD_first_load) {
                        fragmentInterface.removeLastTitleElement();
                    }
                    fragmentInterface.addTitleElement(tvod.getName());

                    currentTvodListView.setItemChecked(0, true);
                    // From here on onDestroyView pops two title elements instead of one.
                    MainActivity.TVOD_first_load = false;

                    // The schedule is loaded only for a playable channel that has a schedule, the
                    // same rule the channel list click applies.
                    if (tvod.isPlayable() && tvod.getSchedule() != null)
                        getTvodDetailList(tvod);

                    tvodCurrentListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The tvod parameter hides the field, and the title is built from this.tvod; all callers pass
     * the field itself, so both refer to the same channel. The loading dialog is closed by the
     * response callback or by onEventDataEmpty.
     */
    private void getTvodDetailList(Tvod tvod) {

        MessageBoxUtils.showLoadingDialog(getActivity(), R.string.loading);
        // Rebuilds the day list, because channels can offer different numbers of days.
        setServerTime();

        // Clamps the selection to the oldest day of the new channel and selects the matching
        // button. Example: day 5 was chosen and the new channel has three days, so iSelectedDay
        // becomes 2 and button 7 - 3 = 4 is selected.
        if (iSelectedDay + 1 > tvodDateList.size()) {
            iSelectedDay = tvodDateList.size() - 1;
            for (int i = 0; i < arrTvodDateBtn.size(); i++) {
                if (arrTvodDateBtn.get(i).isSelected())
                    arrTvodDateBtn.get(i).setSelected(false);

                if (i == arrTvodDateBtn.size() - tvodDateList.size()) {
                    arrTvodDateBtn.get(i).setSelected(true);
                }
            }
        }
        // The chosen date replaces the last title element and is also sent as the "date" request
        // parameter.
        final TvodDate tvodDate = tvodDateList.get(iSelectedDay);
        fragmentInterface.replacelastTitleElement(this.tvod.getName() + " " + tvodDate.getDateString());

        Map<String, String> params = new HashMap<String, String>();
        params.put("channel_id", tvod.getChannelId());
        params.put("date", tvodDate.getDateString());
        TvodDetail.getList(params, new TvodDetail.Listener<TvodDetail>() {

            @Override
            public void updateData(TvodDetail result) {
                MessageBoxUtils.dismissLoadingDialog();
                // Kept for the schedule click, which asks this object for the playback URL of a
                // row.
                tvodDetail = result;
                tvodDetailList.clear();
                // The schedules are copied into the list the detail adapter already holds, so
                // notifyDataSetChanged shows them.
                tvodDetailList.addAll(result.getData().getSchedules());
                tvodDetailListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds one TvodDate per available day from the current server time and then refreshes the
     * buttons; tvod must already be set.
     */
    public void setServerTime() {

        tvodDateList.clear();
        mServerTime = new Date(UserInfo.getInstance().getCurrentTime());
        int tvodDays = tvod.getTvod();
        // Counts down from 0 to 1 - tvodDays, e.g. tvodDays 3 gives offsets 0, -1 and -2; a value
        // of 0 or less leaves the list empty.
        for (byte i = 0; i >= 1 - tvodDays; i--) {
            tvodDateList.add(new TvodDate(i, getServerTimeDateDiffString("dd-MM-yyyy", i, true)));
        }
        updateDateList();
    }

    /**
     * Returns the server date moved by dateDiff days in the given format, optionally prefixed by a
     * day name and ";". Example: offset -1 from a Wednesday with dd-MM-yyyy gives the Tuesday
     * string, ";", then Tuesday's date.
     */
    private String getServerTimeDateDiffString(String format, byte dateDiff, boolean isIncludedDayOfWeek) {
        // Returns null when the server time has not been captured yet.
        if (mServerTime == null) {
            return null;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(mServerTime);
            cal.add(Calendar.DATE, dateDiff);
            String dayOfWeek = "";
            if (isIncludedDayOfWeek) {
                // Offset 0 is always labelled with the "today" string, whatever weekday it is.
                if (dateDiff == 0) {
                    dayOfWeek = MainApp.getResource().getString(R.string.today) + ";";
                } else {
                    switch (cal.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.SUNDAY:
                            dayOfWeek = MainApp.getResource().getString(R.string.sunday) + ";";
                            break;
                        case Calendar.MONDAY:
                            dayOfWeek = MainApp.getResource().getString(R.string.monday) + ";";
                            break;
                        case Calendar.TUESDAY:
                            dayOfWeek = MainApp.getResource().getString(R.string.tuesday) + ";";
                            break;
                        case Calendar.WEDNESDAY:
                            dayOfWeek = MainApp.getResource().getString(R.string.wednesday) + ";";
                            break;
                        case Calendar.THURSDAY:
                            dayOfWeek = MainApp.getResource().getString(R.string.thursday) + ";";
                            break;
                        case Calendar.FRIDAY:
                            dayOfWeek = MainApp.getResource().getString(R.string.friday) + ";";
                            break;
                        case Calendar.SATURDAY:
                            dayOfWeek = MainApp.getResource().getString(R.string.saturday) + ";";
                            break;
                        default:
                            break;
                    }
                }
            }
            return dayOfWeek + DateTimeUtils.convertDateToString(format, cal.getTime());
        }
    }

    @Subscribe
    public void onEventDataEmpty(EventDataEmpty e) {
        // Closes a loading dialog whose request produced no data, so it does not stay on screen,
        // and tells the user.
        MessageBoxUtils.dismissLoadingDialog();
        Toast.makeText(getActivity(), getResources().getString(R.string.no_data), Toast.LENGTH_LONG).show();
    }

    /**
     * Binds the day's schedule rows; it reads the list passed in, so the owner must change that
     * same list and then call notifyDataSetChanged.
     */
    public static class TvodDetailListAdapter extends BaseAdapter {
        private List<TvodSchedule> tvodScheduleList = null;
        private Context context = null;

        public TvodDetailListAdapter(Context context, List<TvodSchedule> tvodScheduleList) {
            this.tvodScheduleList = tvodScheduleList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return tvodScheduleList.size();
        }

        @Override
        public Object getItem(int i) {
            return tvodScheduleList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View resultView = view;
            ViewHolder holder;
            if (resultView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                resultView = inflater.inflate(R.layout.tvod_detail_list_item, viewGroup, false);
                holder = new ViewHolder();
                holder.icTvod = (ImageView) resultView.findViewById(R.id.tvod_icon_img);
                holder.time = (TextView) resultView.findViewById(R.id.tvod_schedule_time);
                holder.title = (TextView) resultView.findViewById(R.id.tvod_schedule_title);
                holder.icTvod.setBackgroundResource(R.drawable.ic_tvod);
                resultView.setTag(holder);
            } else {
                holder = (ViewHolder) resultView.getTag();
            }

            TvodSchedule tvodSchedule = tvodScheduleList.get(position);
            holder.time.setText(tvodSchedule.getTimeString());
            holder.title.setText(tvodSchedule.getTitle());

            // The color is reset on every bind because recycled rows keep the highlight of the
            // program they showed before.
            holder.title.setTextColor(context.getResources().getColor(R.color.song_normal));
            // Finished and playing programs show the playable icon and the playing one is also
            // highlighted; any other status hides the icon but keeps its space.
            if (tvodSchedule.getScheduleStatus() == TvodSchedule.SCHEDULE_STATUS_FINISHED) {
                holder.icTvod.setVisibility(View.VISIBLE);
            } else if (tvodSchedule.getScheduleStatus() == TvodSchedule.SCHEDULE_STATUS_PLAYING) {
                holder.icTvod.setVisibility(View.VISIBLE);
                holder.title.setTextColor(context.getResources().getColor(R.color.song_selected));
            } else {
                holder.icTvod.setVisibility(View.INVISIBLE);
            }
            return resultView;
        }

        private static class ViewHolder {
            public ImageView icTvod;
            public TextView time;
            public TextView title;
        }
    }

    /**
     * Binds channel rows: logo, current program time and title, and a lock icon for channels that
     * cannot be played.
     */
    public static class TvodListAdapter extends BaseAdapter {

        private List<Tvod> tvodList = null;
        private Context context = null;

        public TvodListAdapter(Context context, List<Tvod> tvodList) {
            this.tvodList = tvodList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return tvodList.size();
        }

        @Override
        public Object getItem(int i) {
            return tvodList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is the channel id converted to long, not the row position.
            return Long.valueOf(tvodList.get(i).getId());
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View resultView = view;
            ViewHolder holder;
            if (resultView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                resultView = inflater.inflate(R.layout.tvod_current_list_item, viewGroup, false);
                holder = new ViewHolder();
                holder.logo = (ImageView) resultView.findViewById(R.id.tvod_channel_img);
                holder.time = (TextView) resultView.findViewById(R.id.tvod_schedule_time);
                holder.title = (TextView) resultView.findViewById(R.id.tvod_schedule_title);
                holder.arrow = (ImageView) resultView.findViewById(R.id.tvod_arrow_img);
                holder.icLock = (ImageView) resultView.findViewById(R.id.icLockChannel);
                resultView.setTag(holder);
            } else {
                holder = (ViewHolder) resultView.getTag();
            }

            Tvod tvod = tvodList.get(position);
            if (resultView.isSelected())
                Log.d("TvodFragment", "ffff " + tvod.getName());
            // Picks one of twelve background drawables by position, e.g. position 13 gives
            // bg_tvod_channel_2; Picasso then loads the thumbnail on top of it.
            int resId = context.getResources().getIdentifier("drawable/bg_tvod_channel_" + ((position % 12) + 1), null, context.getPackageName());
            holder.logo.setBackgroundResource(resId);
            Picasso.with(context).load(tvod.getThumbnail()).into(holder.logo);
            Tvod.Schedule schedule = tvod.getSchedule();
            // Without a schedule the time is cleared and the no-schedule text shown; an empty
            // program title falls back to the info_na text.
            if (schedule != null) {
                holder.time.setText(tvod.getSchedule().getTime());
                String title = tvod.getSchedule().getTitle();
                if (TextUtils.isEmpty(title))
                    title = context.getString(R.string.info_na);
                holder.title.setText(title);
            } else {
                holder.time.setText("");
                holder.title.setText(context.getString(R.string.no_schedule));
            }
            // The lock icon is INVISIBLE rather than GONE, so rows keep the same layout whether or
            // not the channel is locked.
            if (tvod.isPlayable())
                holder.icLock.setVisibility(View.INVISIBLE);
            else
                holder.icLock.setVisibility(View.VISIBLE);

            return resultView;
        }


        private static class ViewHolder {
            public ImageView logo;
            public TextView time, title;
            public ImageView arrow;
            public ImageView icLock;
        }
    }
}
