/*
 * Holds the channel list for the current category and turns remote-control keys into a delayed
 * channel switch, shown in an overlay popup. Bus query events fill mChannelCurList from the full
 * mChannelList, which is fetched through ChannelList.getList when empty, and then post the list
 * back. Up/down keys step to the neighbouring channel with wraparound. Digit keys build a number
 * that is matched against each channel's sort order. Each selection restarts a 1.5 second timer.
 * When it fires with the popup attached, it posts EventChannelPlayed, detaches the popup and
 * resets the selection fields. Bus handlers, fetch callbacks and the timer runnable all share
 * these fields.
 */
package vn.brivinia.mytvsmartbox.control;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import vn.brivinia.mytvsmartbox.MainApp;
import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.event.EventChannelClear;
import vn.brivinia.mytvsmartbox.event.EventChannelKeyPressed;
import vn.brivinia.mytvsmartbox.event.EventChannelListAvailable;
import vn.brivinia.mytvsmartbox.event.EventChannelPlayed;
import vn.brivinia.mytvsmartbox.event.EventChannelQueried;
import vn.brivinia.mytvsmartbox.event.EventDataEmpty;
import vn.brivinia.mytvsmartbox.event.EventReloadChannelVTVCab;
import vn.brivinia.mytvsmartbox.model.ChannelDetail;
import vn.brivinia.mytvsmartbox.model.ChannelList;
import vn.brivinia.utils.Bus;
import vn.brivinia.utils.NumberUtils;

public class ChannelControl {

    /**
     * Category codes compared with the channel category of query events; ALL_CATE is also the
     * fallback whenever no category is set.
     */
    public static final String LOCAL_CATE = "1";
    public static final String NATIONAL_CATE = "2";
    public static final String HD_CATE = "3";
    public static final String FREE_CATE = "4";
    public static final String VTV_CATE = "5";
    public static final String ALL_CATE = "-1";
    /**
     * Milliseconds of quiet after the last key before the shown channel is played.
     */
    private static final long DELAY_SWITCH_CHANNEL = 1500;

    private MainApp mApp;
    private WindowManager mWindowManager;
    private View mPopupChannel;
    private WindowManager.LayoutParams mPopupParams;
    private TextView mPopupChannelNum;
    private ImageView mPopupChannelThumb;
    private boolean mShowing;
    /**
     * Created with no looper argument, so the timer runs on the looper of the thread that
     * constructs this object.
     */
    private Handler mChannelHandler = new Handler();
    /**
     * Plays mNumChannel only if the popup is still up, else drops the typed number. findChannel
     * may return null, and that null is posted as is.
     */
    private Runnable mChannelRunnable = new Runnable() {
        @Override
        public void run() {
            if (mShowing) {
                Log.d(ChannelControl.this.getClass().getSimpleName(), " play " + mNumChannel);
                Bus.get().post(new EventChannelPlayed(findChannel(mNumChannel)));
                dismiss();
            } else {
                mNextChannel = -1;
            }
        }
    };

    private String mChannelCat;
    private String mHd;
    /**
     * mChannelList is the full fetched list, mChannelCurList the filtered view for mChannelCat,
     * and mChannelTvodList the channels with a positive tvod value.
     */
    List<ChannelDetail> mChannelList = new ArrayList<>();
    List<ChannelDetail> mChannelCurList = new ArrayList<>();
    List<ChannelDetail> mChannelTvodList = new ArrayList<>();

    /**
     * mNumChannel is the sort order shown in the popup (0 when idle). mNextChannel is -1 until a
     * digit is typed. mChannelIndex is the position in mChannelCurList of the channel shown by
     * up/down or a matched digit, -1 when idle.
     */
    private int mNumChannel = 0;
    private int mNextChannel = -1;
    private int mChannelIndex = -1;

    public ChannelControl(MainApp app) {
        mApp = app;
        // Registers on the bus so the @Subscribe methods below receive events; init then builds
        // the popup view without attaching it.
        Bus.get().register(this);
        init();
    }

    @Subscribe
    public void onChannelClear(EventChannelClear event) {
        mChannelCat = null;
        mHd = null;
        mChannelList.clear();
        mChannelCurList.clear();
        mChannelTvodList.clear();
    }

    @Subscribe
    public void onReloadVTVCab(EventReloadChannelVTVCab e) {
        mChannelCat = null;
        mHd = null;
        mChannelList.clear();
        mChannelCurList.clear();
        mChannelTvodList.clear();
        // Every list is now empty, so this query takes the last branch of onChannelQueried, sets
        // VTV_CATE and fetches the list again.
        Bus.get().post(new EventChannelQueried(VTV_CATE));
    }

    @Subscribe

    public void onChannelQueried(EventChannelQueried event) {
        // A current list as long as the full list may be the unfiltered copy from
        // createCurChannelListPopup, so an ALL query rebuilds it to drop product-plugin channels.
        // If no channel is a plugin, the rebuild yields the same list.
        if (!TextUtils.isEmpty(event.getChannelCat()) && event.getChannelCat().equals(ALL_CATE) && mChannelCurList.size() == mChannelList.size() && mChannelCurList.size() != 0) {
            mChannelCat = event.getChannelCat();
            createCurChannelList();
            Bus.get().post(new EventChannelListAvailable(mChannelCurList));
        } else if (TextUtils.isEmpty(event.getChannelCat()) && !mChannelList.isEmpty() && !mChannelCurList.isEmpty() || !TextUtils.isEmpty(mChannelCat) && mChannelCat.equals(event.getChannelCat()) && !mChannelList.isEmpty() && !mChannelCurList.isEmpty()) {
            Bus.get().post(new EventChannelListAvailable(mChannelCurList));
        } else {
            // Any other request becomes the new category, with empty mapped to ALL_CATE. The full
            // list is fetched only when empty, and the TVOD list is rebuilt only after such a
            // fetch.
            mChannelCat = event.getChannelCat();
            if (TextUtils.isEmpty(mChannelCat)) {
                mChannelCat = ALL_CATE;
            }
            if (mChannelList.isEmpty()) {
                ChannelList.getList(new ChannelList.Listener<ChannelList>() {
                    @Override
                    public void updateData(ChannelList result) {
                        mChannelList.clear();
                        mChannelList.addAll(result.getData());
                        createCurChannelList();
                        createTvodChannelList();
                        Bus.get().post(new EventChannelListAvailable(mChannelCurList));
                    }
                });
            } else {
                createCurChannelList();
                Bus.get().post(new EventChannelListAvailable(mChannelCurList));
            }
        }
    }

    @Subscribe
    public void onKeyPressed(final EventChannelKeyPressed event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP: {

                // Up/down needs a category and both lists. A missing category defaults to
                // ALL_CATE, and the step waits for the fetch callback when the full list has not
                // been loaded yet.
                if (TextUtils.isEmpty(mChannelCat) || mChannelList.isEmpty() || mChannelCurList.isEmpty()) {
                    if (TextUtils.isEmpty(mChannelCat))
                        mChannelCat = ALL_CATE;
                    if (mChannelList.isEmpty()) {
                        ChannelList.getList(new ChannelList.Listener<ChannelList>() {
                            @Override
                            public void updateData(ChannelList result) {
                                mChannelList.clear();
                                mChannelList.addAll(result.getData());
                                createCurChannelList();
                                // +1 moves toward the next index in mChannelCurList and wraps from
                                // the last entry to the first.
                                playUpDownChannel(event, 1);
                            }
                        });
                    } else {
                        createCurChannelList();
                        playUpDownChannel(event, 1);
                    }

                } else {
                    playUpDownChannel(event, 1);
                }
                break;
            }
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN: {

                if (TextUtils.isEmpty(mChannelCat) || mChannelList.isEmpty() || mChannelCurList.isEmpty()) {
                    if (TextUtils.isEmpty(mChannelCat))
                        mChannelCat = ALL_CATE;
                    if (mChannelList.isEmpty()) {
                        ChannelList.getList(new ChannelList.Listener<ChannelList>() {
                            @Override
                            public void updateData(ChannelList result) {
                                mChannelList.clear();
                                mChannelList.addAll(result.getData());
                                createCurChannelList();
                                // -1 moves toward the previous index and wraps from the first
                                // entry to the last.
                                playUpDownChannel(event, -1);
                            }
                        });

                    } else {
                        createCurChannelList();
                        playUpDownChannel(event, -1);
                    }
                } else {
                    playUpDownChannel(event, -1);
                }
                break;
            }
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            // default shares this branch, so numpad digits and any other key also arrive here.
            // updateNumChannel maps numpad digits and counts any unlisted key as 0.
            default:
                // Digit entry uses the ALL view that includes plugin channels, recognised by its
                // size matching the full list. Otherwise the category is forced to ALL_CATE and
                // that view is rebuilt first.
                if (!TextUtils.isEmpty(mChannelCat) && mChannelCat.equals(ChannelControl.ALL_CATE) && !mChannelList.isEmpty() && !mChannelCurList.isEmpty() && mChannelList.size() == mChannelCurList.size()) {
                    updateNumChannel(event.getKeyCode());
                } else {
                    mChannelCat = ALL_CATE;
                    if (mChannelList.isEmpty()) {
                        ChannelList.getList(new ChannelList.Listener<ChannelList>() {
                            @Override
                            public void updateData(ChannelList result) {
                                mChannelList.clear();
                                mChannelList.addAll(result.getData());
                                createCurChannelListPopup();
                                updateNumChannel(event.getKeyCode());
                            }
                        });
                    } else {
                        createCurChannelListPopup();
                        updateNumChannel(event.getKeyCode());
                    }
                }
                break;
        }
    }

    /**
     * Differs from createCurChannelList only for ALL_CATE: here every channel is copied, product
     * plugins included, so typed numbers can reach them.
     */
    private void createCurChannelListPopup() {
        mChannelCurList.clear();
        if (mChannelList.isEmpty()) {
            Bus.get().post(new EventDataEmpty());
            return;
        }

        // mChannelCat must be non-null here; every caller sets it beforehand.
        if (mChannelCat.equals(ChannelControl.ALL_CATE)) {
            mChannelCurList.addAll(mChannelList);
            return;
        }

        for (ChannelDetail detail : mChannelList) {
            if (mChannelCat.equals(ChannelControl.LOCAL_CATE)) {
                if ("1".equals(detail.getType()) && !detail.isProductPlugin()) {
                    mChannelCurList.add(detail);
                }
            } else if (mChannelCat.equals(ChannelControl.NATIONAL_CATE)) {
                if ("2".equals(detail.getType()) && !detail.isProductPlugin()) {
                    mChannelCurList.add(detail);
                }
            } else if (mChannelCat.equals(ChannelControl.HD_CATE)) {
                if ("1".equals(detail.getHd()) && !detail.isProductPlugin()) {
                    mChannelCurList.add(detail);
                }
            } else if (mChannelCat.equals(ChannelControl.FREE_CATE)) {
                if (detail.isPlayable() && !detail.isProductPlugin()) {
                    mChannelCurList.add(detail);
                }
            } else if (mChannelCat.equals(ChannelControl.VTV_CATE)) {
                // VTV keeps only plugin channels whose plugin type is TYPE_VTV_CAB, the reverse of
                // the other categories, which exclude plugins. An unknown category leaves the list
                // empty.
                if (detail.getProductPluginType() == ChannelDetail.TYPE_VTV_CAB)
                    mChannelCurList.add(detail);
            }
        }
    }

    private void createCurChannelList() {
        mChannelCurList.clear();
        // With no channels loaded the current list stays empty and listeners get EventDataEmpty
        // instead of a list.
        if (mChannelList.isEmpty()) {
            Bus.get().post(new EventDataEmpty());
            return;
        }

        for (ChannelDetail detail : mChannelList) {
            if (mChannelCat.equals(ChannelControl.ALL_CATE)) {
                if (!detail.isProductPlugin()) {
                    mChannelCurList.add(detail);
                }
            } else if (mChannelCat.equals(ChannelControl.LOCAL_CATE)) {
                if ("1".equals(detail.getType()) && !detail.isProductPlugin()) {
                    mChannelCurList.add(detail);
                }
            } else if (mChannelCat.equals(ChannelControl.NATIONAL_CATE)) {
                if ("2".equals(detail.getType()) && !detail.isProductPlugin()) {
                    mChannelCurList.add(detail);
                }
            } else if (mChannelCat.equals(ChannelControl.HD_CATE)) {
                if ("1".equals(detail.getHd()) && !detail.isProductPlugin()) {
                    mChannelCurList.add(detail);
                }
            } else if (mChannelCat.equals(ChannelControl.FREE_CATE)) {
                if (detail.isPlayable() && !detail.isProductPlugin()) {
                    mChannelCurList.add(detail);
                }
            } else if (mChannelCat.equals(ChannelControl.VTV_CATE)) {
                if (detail.getProductPluginType() == ChannelDetail.TYPE_VTV_CAB)
                    mChannelCurList.add(detail);
            }
        }
    }

    private void createTvodChannelList() {
        mChannelTvodList.clear();
        if (mChannelList.isEmpty()) {
            Bus.get().post(new EventDataEmpty());
            return;
        }
        for (ChannelDetail channel : mChannelList) {
            // Keeps channels whose tvod value is above zero; 0 and negative values are left out.
            if (channel.getTvod() > 0) {
                mChannelTvodList.add(channel);
            }
        }
    }

    private void delayedChannel() {
        // Removing the pending run first makes repeated keys push the deadline back instead of
        // queueing several plays.
        mChannelHandler.removeCallbacks(mChannelRunnable);
        mChannelHandler.postDelayed(mChannelRunnable, DELAY_SWITCH_CHANNEL);
    }

    private ChannelDetail findChannel(int num) {
        ChannelDetail channelDetail = null;
        // Linear scan that returns the first channel with this sort order, or null when none has
        // it.
        for (int i = 0, n = mChannelCurList.size(); i < n; i++) {
            if (mChannelCurList.get(i).getSortOrder() == num) {
                channelDetail = mChannelCurList.get(i);
                break;
            }
        }
        return channelDetail;
    }

    /**
     * Finds the channel with this id in mChannelCurList, moves one step in the direction of upDown
     * and stores that channel's sort order in mNumChannel. On an empty list it returns without
     * touching mChannelIndex.
     */
    private void findChannel(String channelId, int upDown) {
        if (mChannelCurList.isEmpty()) {
            return;
        }

        mChannelIndex = 0;
        while (mChannelIndex < mChannelCurList.size()) {
            ChannelDetail channelDetail = mChannelCurList.get(mChannelIndex);
            if (channelDetail.getChannelId().equals(channelId)) {
                break;
            }
            mChannelIndex++;
        }

        // An id that is not in the list leaves mChannelIndex equal to the list size. The caller
        // checks for that value and shows nothing.
        if (mChannelIndex <= -1 || mChannelIndex >= mChannelCurList.size()) {
            Log.d(getClass().getSimpleName(),
                    "Channel not exist in list, WTF\nChannel Cat = "
                            + mChannelCat + "\nChannel list size: " + mChannelCurList.size());
            return;
        }
        if (upDown > 0) {
            // Wraps around: with 5 channels, up from index 4 gives 0 and down from index 0 gives
            // 4. An upDown of 0 stays on the found channel.
            if (mChannelIndex == mChannelCurList.size() - 1) mChannelIndex = 0;
            else mChannelIndex++;
        } else if (upDown < 0) {
            if (mChannelIndex == 0) mChannelIndex = mChannelCurList.size() - 1;
            else mChannelIndex--;
        }

        mNumChannel = mChannelCurList.get(mChannelIndex).getSortOrder();
    }

    private void dismiss() {
        // Resets every selection field to its idle value so the next key starts fresh. removeView
        // is valid only while the popup is attached, and the timer calls this only when mShowing
        // is true.
        mShowing = false;
        mNumChannel = 0;
        mNextChannel = -1;
        mChannelIndex = -1;
        mWindowManager.removeView(mPopupChannel);
    }

    private void init() {
        mWindowManager = (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
        mPopupChannel = LayoutInflater.from(mApp).inflate(R.layout.popup_channel, null);
        mPopupChannelThumb = (ImageView) mPopupChannel.findViewById(R.id.img_channel_thumb);
        mPopupChannelNum = (TextView) mPopupChannel.findViewById(R.id.txt_channel_num);

        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        int popupWidth = NumberUtils.dpToPx(mApp, 200);
        int popupHeight = NumberUtils.dpToPx(mApp, 130);
        // Width 200 dp and height 130 dp, placed 30 dp below the top centre. FLAG_NOT_FOCUSABLE
        // keeps key input going to the window underneath, so later keys still reach the app.
        mPopupParams = new WindowManager.LayoutParams(
                popupWidth,
                popupHeight,
                0,
                NumberUtils.dpToPx(mApp, 30),
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        mPopupParams.setTitle("Channel Popup");
        mPopupParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        mPopupParams.windowAnimations = R.style.PopupVideoPlayer;
    }

    private void playUpDownChannel(EventChannelKeyPressed event, int upDown) {
        if (mShowing) {
            // While the popup is up, steps from the shown index. With 10 channels, 9 + 1 = 10
            // wraps to 0 and 0 - 1 = -1 wraps to 9.
            mChannelIndex += upDown;

            if (mChannelIndex == -1) mChannelIndex = mChannelCurList.size() - 1;
            else if (mChannelIndex == mChannelCurList.size()) mChannelIndex = 0;

            ChannelDetail channelDetail = mChannelCurList.get(mChannelIndex);
            mNumChannel = channelDetail.getSortOrder();

            showPopupNum(channelDetail);
            delayedChannel();
        } else {
            // With no popup, the step starts from the channel id carried by the event; findChannel
            // then sets both mChannelIndex and mNumChannel.
            findChannel(event.getChannelId(), upDown);
            if (mChannelIndex <= -1 || mChannelIndex >= mChannelCurList.size()) {
                return;
            }

            showPopupNum(findChannel(mNumChannel));
            delayedChannel();
        }
    }

    private void showPopupNum(ChannelDetail channelDetail) {
        // The view is added only on the first show; later calls just refresh the number and
        // thumbnail.
        if (!mShowing) {
            mShowing = true;
            mWindowManager.addView(mPopupChannel, mPopupParams);
        }

        mPopupChannelNum.setText("" + mNumChannel);
        Picasso.with(mApp).load(channelDetail.getThumbnail()).into(mPopupChannelThumb);
    }

    private void updateNumChannel(int keyCode) {
        int num = 0;
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_NUMPAD_0:
                num = 0;
                break;
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_NUMPAD_1:
                num = 1;
                break;
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_NUMPAD_2:
                num = 2;
                break;
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_NUMPAD_3:
                num = 3;
                break;
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_NUMPAD_4:
                num = 4;
                break;
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_NUMPAD_5:
                num = 5;
                break;
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_NUMPAD_6:
                num = 6;
                break;
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_NUMPAD_7:
                num = 7;
                break;
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_NUMPAD_8:
                num = 8;
                break;
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_NUMPAD_9:
                num = 9;
                break;
            default:
                break;
        }

        // The first digit starts from mNumChannel, which is 0 when idle, so pressing 5 gives
        // 0*10+5 = 5. When up/down already shows 12, pressing 3 gives 123.
        if (mNextChannel == -1) {
            mNextChannel = mNumChannel;
        }

        mNextChannel = mNextChannel * 10 + num;

        Log.d("DDDDD", " So kenh " + mNextChannel);
        Log.d("DDDDD", " Danh muc " + mChannelCat);
        Log.d("DDDDD", " Size curList " + mChannelCurList.size());
        Log.d("DDDDD", " Size list " + mChannelList.size());


        ChannelDetail channelDetail = findChannel(mNextChannel);
        if (channelDetail == null) {
            // A miss above 999 restarts entry from the last digit alone. For example, 123 followed
            // by 4 gives 1234, which is cut back to 4.
            if (mNextChannel > 999) {
                mNextChannel = num;
                channelDetail = findChannel(mNextChannel);
                if (channelDetail != null) {
                    mNumChannel = mNextChannel;
                } else {
                    mPopupChannelNum.setText("" + mNextChannel);
                    delayedChannel();
                }
            } else {
                // A miss keeps mNumChannel on the last matched number, and the timer plays that
                // number. Typing 1 (matched) then 7 shows 17 but still plays channel 1.
                mPopupChannelNum.setText("" + mNextChannel);
                delayedChannel();
            }
        } else {
            mNumChannel = mNextChannel;
        }
        // A match restarts the timer and refreshes the popup, attaching it if needed; up/down
        // then steps from the matched channel.
        if (channelDetail != null) {
            mChannelIndex = mChannelCurList.indexOf(channelDetail);
            delayedChannel();
            try {
                showPopupNum(channelDetail);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
