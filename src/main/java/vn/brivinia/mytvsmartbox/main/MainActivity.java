/*
 * Hosts the home screen. On creation it waits for a network, builds the main menu, signs the user
 * in and starts update scheduling. On launcher builds it polls for an address on eth0 for up to
 * two minutes; other builds check internet once. Sign-in picks a full login with saved credentials
 * or a simple one. Either path fills the shared UserInfo singleton, the global URL settings and
 * the on-screen clock. Fragments call back through BaseFragmentInterface to set titles, the
 * breadcrumb path and footer visibility, and get the first chance at key, back and search input.
 */
package vn.brivinia.mytvsmartbox.main;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import vn.brivinia.mytvsmartbox.MainApp;
import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.URL;
import vn.brivinia.mytvsmartbox.event.EventAccountLocked;
import vn.brivinia.mytvsmartbox.event.EventAccountStateChanged;
import vn.brivinia.mytvsmartbox.event.EventChannelKeyPressed;
import vn.brivinia.mytvsmartbox.event.EventChannelPlayed;
import vn.brivinia.mytvsmartbox.event.EventRequestError;
import vn.brivinia.mytvsmartbox.main.support.SupportFragment;
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.mytvsmartbox.service.helper.AuthenticationServiceUtil;
import vn.brivinia.mytvsmartbox.service.helper.ServiceAppUpdateUtil;
import vn.brivinia.mytvsmartbox.widget.ScrollTextView;
import vn.brivinia.utils.Bus;
import vn.brivinia.utils.DateTimeUtils;
import vn.brivinia.utils.LiveTVUtils;
import vn.brivinia.utils.MessageBoxUtils;
import vn.brivinia.utils.NetworkUtils;

public class MainActivity extends FragmentActivity implements BaseFragment.BaseFragmentInterface {

    public final static String LOGO_IMAGE_URL = "MainActivity:Logo";
    public static boolean TVOD_first_load = true;
    /**
     * Static handler that runs the network poll and the delayed retries; its queued runnables can
     * outlive this activity, which is why the poll checks isDestroyed before doing anything.
     */
    private static Handler mHandler = new Handler();
    /**
     * Saved credentials filled by loadUserInfo and read by authen; they stay null when no saved
     * data exists.
     */
    private String phoneNumber;
    private String username;
    private String password;
    private String productId;
    private String userTeamId;
    /**
     * Fragment that receives forwarded key, back and search input; fragments replace it through
     * updateCurrentFragment.
     */
    protected BaseFragment currentFragment = null;
    // Clock
    private TextView timeClockTxt = null;
    private TextView titleTxt = null;
    private TextView descTxt = null;
    /**
     * Time shown by the clock; it is taken from UserInfo after sign-in and on each minute tick,
     * not from the device clock directly.
     */
    private long systemTimeInMillis = 0;
    /**
     * Locale and format both come from the current language in initMainMenuUi and are null until
     * then.
     */
    private Locale currentLocale = null;
    // Format is retrieve from user language
    private String currentDateTimeFormat = null;
    private LinearLayout channelIconLayout = null;
    private LinearLayout descLayout = null;
    private TextView mainTitle = null;
    private ScrollTextView scrollmessage = null;
    private boolean isRetry = false;
    /**
     * Reset to 0 whenever a sign-in reply arrives; retryAuthenticate increments it and stops
     * scheduling once it reaches 3.
     */
    private int mErrorCount = 0;
    /**
     * Breadcrumb segments, root first; setupMainTitle renders them into mainTitle after every
     * change.
     */
    private List<String> arrTitle = new ArrayList<String>();
    /**
     * Fires once a minute on ACTION_TIME_TICK and redraws the clock from the UserInfo time.
     */
    private BroadcastReceiver mTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UserInfo user = UserInfo.getInstance();
            systemTimeInMillis = user.getCurrentTime();
            setTimeClock();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_NOTHING keeps the window from being resized or panned when a soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        setContentView(R.layout.activity_main);
        // The device id goes into the global URL holder so other classes can read it.
        URL.androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        if (URL.isLauncher()) {
            if (!NetworkUtils.hasIP("eth0")) {
                MessageBoxUtils.showLoadingDialog(this, R.string.wait_for_network);
                // elapsedRealtime is monotonic, so changing the wall clock cannot shorten or
                // stretch the wait.
                final long startCheckTime = SystemClock.elapsedRealtime();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The static handler may run this after the activity is gone; in that case
                        // it stops and does not repost.
                        if (isDestroyed())
                            return;
                        if (NetworkUtils.hasIP("eth0")) {
                            MessageBoxUtils.dismissLoadingDialog();
                            initMainMenuUi();
                            loadUserInfo();
                            ServiceAppUpdateUtil.startServiceAndScheduleUpdate(MainActivity.this);
                            mHandler.removeCallbacks(this);
                        } else {
                            // 120000 ms is two minutes; at one check every 150 ms that is about
                            // 800 checks before giving up.
                            if (SystemClock.elapsedRealtime() - startCheckTime < 120000)
                                mHandler.postDelayed(this, 150);
                            else {
                                // After the timeout the loading dialog stays up until OK is
                                // tapped. Nothing restarts the polling, so the menu is never built
                                // on this path.
                                MessageBoxUtils.showMessage(MainActivity.this, R.string.error_network,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                MessageBoxUtils.dismissLoadingDialog();
                                            }
                                        });
                            }
                        }
                    }
                }, 150);

            } else {
                initMainMenuUi();
                loadUserInfo();
                ServiceAppUpdateUtil.startServiceAndScheduleUpdate(MainActivity.this);
            }
        } else {
            // Non-launcher builds check once without waiting; with no connection only the error
            // message is shown.
            if (NetworkUtils.isConnectedInternet(this)) {
                initMainMenuUi();
                loadUserInfo();
                ServiceAppUpdateUtil.startServiceAndScheduleUpdate(MainActivity.this);
            } else {
                MessageBoxUtils.showMessage(this, R.string.error_network, true);
            }
        }
    }

    /**
     * Reads the stored user JSON from default preferences and parses it with Gson into a map.
     * mobile and username are read only when their keys are present. It then chooses full or
     * simple sign-in.
     */
    private void loadUserInfo() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApp.getAppInstance());
        String data = prefs.getString("MyTV.userinfo", "");
        if (!TextUtils.isEmpty(data)) {
            Map<String, Object> userInfo = new Gson().fromJson(data,
                    new TypeToken<HashMap<String, Object>>() {
                    }.getType());
            if (userInfo.containsKey("mobile"))
                phoneNumber = userInfo.get("mobile").toString();
            if (userInfo.containsKey("username"))
                username = userInfo.get("username").toString();
            password = userInfo.get("password").toString();
            productId = userInfo.get("product_id").toString();
            userTeamId = userInfo.get("user_team_id").toString();

            // Any empty required field, or having neither username nor phone, falls back to simple
            // sign-in. Example: username "abc", phone empty and the other three fields set gives
            // authen().
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(productId)
                    || TextUtils.isEmpty(userTeamId)
                    || (TextUtils.isEmpty(username) && TextUtils.isEmpty(phoneNumber)))
                simpleAuthen();
            else
                authen();
        } else
            simpleAuthen();
    }

    /**
     * Requests simple sign-in behind a loading dialog. On error 0 it copies the reply into the
     * singleton and marks the session as not logged in; otherwise it resets the user and shows a
     * dialog whose OK closes the activity.
     */
    private void simpleAuthen() {
        final UserInfo user = UserInfo.getInstance();
        MessageBoxUtils.showLoadingDialog(this, R.string.loading);
        user.doSimpleAuthen("http://auth.iptv.example", new UserInfo.Listener() {
            @Override
            public void updateData(UserInfo userInfo) {
                MessageBoxUtils.dismissLoadingDialog();
                mErrorCount = 0;
                if (userInfo.getError() == 0) {
                    // An ott flag of 1 selects OTT; any other value selects IPTV.
                    if (userInfo.getResponse().getOtt() == 1)
                        URL.networkType = URL.NETWORK_TYPE_OTT;
                    else
                        URL.networkType = URL.NETWORK_TYPE_IPTV;
                    user.setStatus(UserInfo.USER_OK_STATUS);

                    user.setEpgServer(userInfo.getEpgServer());
                    user.setMessage(userInfo.getMessage());
                    user.setError(userInfo.getError());
                    // Login false marks a simple session; retryAuthenticate reads isLogin to
                    // decide which sign-in to repeat.
                    user.setLogin(false);
                    user.setResponse(userInfo.getResponse());
                    user.setServerTime(userInfo.getServerTime());
                    systemTimeInMillis = user.getCurrentTime();
                    setTimeClock();
                    // Later requests take their base address from the EPG server returned here.
                    URL.URL_BASE = userInfo.getEpgServer();
                } else if (user.getError() == -1) {
                    user.reset();
                    AlertDialog error = new AlertDialog.Builder(MainActivity.this).create();
                    error.setIcon(android.R.drawable.stat_notify_error);
                    error.setTitle("Error");
                    error.setMessage(userInfo.getMessage());
                    error.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.this.finish();
                                    dialog.dismiss();
                                }
                            });
                    error.show();
                } else {
                    user.reset();
                    AlertDialog error = new AlertDialog.Builder(MainActivity.this).create();
                    error.setIcon(android.R.drawable.stat_notify_error);
                    error.setTitle("Error");
                    error.setMessage(userInfo.getMessage());
                    error.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.this.finish();
                                    dialog.dismiss();
                                }
                            });
                    error.show();
                }
            }
        });
    }

    /**
     * Full sign-in with the saved credentials. The phone number is preferred over the username
     * when both exist. product_id and user_team_id are sent as request parameters.
     */
    private void authen() {
        final UserInfo user = UserInfo.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("product_id", productId);
        params.put("user_team_id", userTeamId);
        if (!TextUtils.isEmpty(phoneNumber))
            user.setPhoneNumber(phoneNumber);
        else
            user.setUsername(username);
        user.setPassword(password);
        // Status is set to error before the request, so the user only becomes OK once a reply with
        // error 0 arrives.
        user.setStatus(UserInfo.USER_ERROR_STATUS);
        MessageBoxUtils.showLoadingDialog(this, R.string.loading);
        user.checkUser(params, new UserInfo.Listener() {
            @Override
            public void updateData(UserInfo result) {
                MessageBoxUtils.dismissLoadingDialog();
                mErrorCount = 0;
                if (result.getError() == 0) {
                    if (result.getResponse().getOtt() == 1)
                        URL.networkType = URL.NETWORK_TYPE_OTT;
                    else
                        URL.networkType = URL.NETWORK_TYPE_IPTV;
                    user.setStatus(UserInfo.USER_OK_STATUS);

                    user.setEpgServer(result.getEpgServer());
                    user.setMessage(result.getMessage());
                    user.setError(result.getError());
                    // Login true marks a full session, unlike simpleAuthen.
                    user.setLogin(true);
                    user.setResponse(result.getResponse());
                    user.setServerTime(result.getServerTime());
                    systemTimeInMillis = user.getCurrentTime();
                    setTimeClock();

                    URL.URL_BASE = user.getEpgServer();
                } else if (result.getError() == -1) {
                    user.reset();
                    AlertDialog error = new AlertDialog.Builder(MainActivity.this).create();
                    error.setIcon(android.R.drawable.stat_notify_error);
                    error.setTitle("Error");
                    error.setMessage(result.getMessage());
                    error.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.this.finish();
                                    dialog.dismiss();
                                }
                            });
                    error.show();
                } else {
                    // For errors other than 0 and -1, the stored credentials are deleted and OK
                    // falls back to simple sign-in instead of closing the activity.
                    user.reset();
                    AlertDialog error = new AlertDialog.Builder(MainActivity.this).create();
                    error.setIcon(android.R.drawable.stat_notify_error);
                    error.setTitle("Error");
                    error.setMessage(result.getMessage());
                    error.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    simpleAuthen();
                                }
                            });
                    error.show();
                    // Deletion happens when the dialog is shown, not when OK is tapped, so the
                    // credentials are gone however the dialog ends.
                    MainApp.deleteUserInfo();
                }
            }
        });
    }

    /**
     * Enables six menu items with ordinals 0 to 5 in the order written, then binds the views,
     * installs MainMenuFragment and starts the clock. The clock, title and footer callbacks rely
     * on the views bound here.
     */
    private void initMainMenuUi() {
        MainMenuFragment.getMenuItem("SUPPORT").setEnabled(true);
        MainMenuFragment.getMenuItem("SUPPORT").setOrdinal(0);

        MainMenuFragment.getMenuItem("TVOD").setEnabled(true);
        MainMenuFragment.getMenuItem("TVOD").setOrdinal(1);

        MainMenuFragment.getMenuItem("MYPLUS").setEnabled(true);
        MainMenuFragment.getMenuItem("MYPLUS").setOrdinal(2);

        MainMenuFragment.getMenuItem("CHANNEL").setEnabled(true);
        MainMenuFragment.getMenuItem("CHANNEL").setOrdinal(3);

        MainMenuFragment.getMenuItem("MOVIE").setEnabled(true);
        MainMenuFragment.getMenuItem("MOVIE").setOrdinal(4);

        MainMenuFragment.getMenuItem("ENTERTAINMENT").setEnabled(true);
        MainMenuFragment.getMenuItem("ENTERTAINMENT").setOrdinal(5);

        LinearLayout footer = (LinearLayout) findViewById(R.id.main_footer_layout);

        Animation slide = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_in_up_long);
        footer.startAnimation(slide);

        ImageView mainLogoSmall = (ImageView) findViewById(R.id.main_logo_small);
        mainLogoSmall.setImageResource(R.drawable.logo_mytv);

        channelIconLayout = (LinearLayout) findViewById(R.id.channel_icon_layout);
        descLayout = (LinearLayout) findViewById(R.id.main_desc_layout);

        timeClockTxt = (TextView) findViewById(R.id.date_time_txt);
        // The digital clock font is loaded from the app assets.
        timeClockTxt.setTypeface(Typeface.createFromAsset(getAssets(), "font_digi.ttf"));
        titleTxt = (TextView) findViewById(R.id.main_item_title_txt);

        mainTitle = (TextView) findViewById(R.id.main_title_txt);
        // A TextView only runs its marquee while selected, so this lets a long title scroll.
        mainTitle.setSelected(true);

        scrollmessage = (ScrollTextView) findViewById(R.id.scrolltext);
        scrollmessage.setTextColor(Color.WHITE);

        currentLocale = new Locale(MainApp.getCurrentLanguage().getLocaleValue());

        currentDateTimeFormat = MainApp.getCurrentLanguage().getDateTimeFormat();

        // The menu fragment replaces the container without going on the back stack, so a back
        // stack count of 0 means the menu is showing.
        currentFragment = new MainMenuFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_layout, currentFragment).commit();

        UserInfo user = UserInfo.getInstance();
        systemTimeInMillis = user.getCurrentTime();

        // Tick updates start here together with the first clock draw.
        registerReceiver(mTickReceiver, new IntentFilter("android.intent.action.TIME_TICK"));
        setTimeClock();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Check for search
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            doSearch(query, 1);
        }

        super.onNewIntent(intent);
    }

    private void doSearch(String query, int page) {
        // With no current fragment the search is dropped.
        if (currentFragment != null)
            currentFragment.doSearch(query, page);
    }

    /**
     * Mirrors onResume: bus events, tick updates and scheduled sign-in checks run only while the
     * activity is in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        Bus.get().unregister(this);
        unregisterReceiver(mTickReceiver);
        AuthenticationServiceUtil.cancelScheduleAuthenServcie(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bus.get().register(this);
        // Kiem tra xem da da tu video player quay ve ko. Neu ko la tu trang
        // khac quay ve?va ve trang ho tro
        if (MainApp.getAppInstance().isResumeFromPlayer()) {
            MainApp.getAppInstance().setResumeFromPlayer(false);
            // Tagged and added to the back stack, so back returns from support to the previous
            // screen.
            Fragment fragment = SupportFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(getContainerId(),
                    fragment, "SupportFragment").addToBackStack(null).commit();
        }
        AuthenticationServiceUtil.startScheduleAuthenService(this);
        registerReceiver(mTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onBackPressed() {
        // At the root, launcher builds take the default back action; other builds send a HOME
        // intent and finish themselves.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (URL.isLauncher())
                super.onBackPressed();
            else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } else {
            // The fragment gets the first chance; false means it did not handle back, so the
            // default pops the back stack.
            if (currentFragment.finishFragment() == false) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses go to the fragment first; the activity default runs only if the fragment
        // returns false.
        if (currentFragment != null && currentFragment.onKeyDown(keyCode, event) == true) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Digit keys, top row and numpad, are posted on the bus as channel key events and
        // consumed, so the fragment never sees them.
        switch (keyCode) {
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
            case KeyEvent.KEYCODE_NUMPAD_0:
            case KeyEvent.KEYCODE_NUMPAD_1:
            case KeyEvent.KEYCODE_NUMPAD_2:
            case KeyEvent.KEYCODE_NUMPAD_3:
            case KeyEvent.KEYCODE_NUMPAD_4:
            case KeyEvent.KEYCODE_NUMPAD_5:
            case KeyEvent.KEYCODE_NUMPAD_6:
            case KeyEvent.KEYCODE_NUMPAD_7:
            case KeyEvent.KEYCODE_NUMPAD_8:
            case KeyEvent.KEYCODE_NUMPAD_9: {
                Bus.get().post(new EventChannelKeyPressed(keyCode));
            }
            break;
            case KeyEvent.KEYCODE_MENU:
                // MENU below the root restarts this activity; at the root it is consumed with no
                // effect.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    // Lien giu phim menu => ve menu chinh
                    Intent i = new Intent(this, MainActivity.class);
                    // finish then start gives a fresh instance that runs the network check, menu
                    // setup and sign-in again.
                    finish();
                    startActivity(i);
                }
                break;
            default:
                // All other keys go to the fragment first, then to the default handling.
                if (currentFragment != null && currentFragment.onKeyUp(keyCode, event) == true) {
                    return true;
                }
                return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    private void setTimeClock() {
        // The clock view exists only once the main menu UI has been built
        if (timeClockTxt == null)
            return;
        // Formats the stored millis with the language's format and locale.
        timeClockTxt.setText(DateTimeUtils.convertMilisecToString(
                currentDateTimeFormat, systemTimeInMillis, currentLocale));
    }

    /**
     * Joins the segments with "  >  " and replaces each ">" with an arrow image. For
     * ["Home","TV"], the path after the first segment is "Home  >  " (length 9), so 9 - 3 = 6 is
     * the index of ">". The span covers [6,7) in "Home  >  TV".
     */
    private void setupMainTitle() {
        String path = "";
        // An empty list clears the title.
        if (arrTitle.size() <= 0) {
            mainTitle.setText("");
            return;
        }
        List<Integer> arr = new ArrayList<Integer>();
        int count = arrTitle.size();
        for (int i = 0; i < count - 1; i++) {
            path += arrTitle.get(i) + "  >  ";
            arr.add(path.length() - 3);
        }
        // The last segment has no separator after it, so there are always size - 1 arrows.
        path += arrTitle.get(count - 1);
        SpannableString newPath = new SpannableString(path);
        count = arr.size();
        for (int i = 0; i < count; i++) {
            newPath.setSpan(new ImageSpan(this, R.drawable.ic_navigation_arrow,
                    ImageSpan.ALIGN_BASELINE), arr.get(i), arr.get(i) + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        mainTitle.setText(newPath);
    }

    @Override
    public int getContainerId() {
        return R.id.main_fragment_layout;
    }

    @Override
    public void updateTitle(int titleResId) {
        titleTxt.setText(titleResId);
    }

    @Override
    public void updateTitleAndDesc(int titleResId, int descResId) {
        titleTxt.setText(titleResId);
    }

    @Override
    public void updateTitleAndDesc(String title, String desc) {
        titleTxt.setText(title);
    }

    @Override
    public void updateCurrentFragment(BaseFragment newCurrentFragment) {
        // The scrolling message shows only on the main menu; the footer is made visible on every
        // fragment change.
        if (newCurrentFragment instanceof MainMenuFragment)
            scrollmessage.setVisibility(View.VISIBLE);
        else
            scrollmessage.setVisibility(View.GONE);
        LinearLayout footer = (LinearLayout) findViewById(R.id.main_footer_layout);
        footer.setVisibility(View.VISIBLE);
        currentFragment = newCurrentFragment;
    }

    @Override
    public void footerVisibility(int visibility) {
        // Animates only on a real change, so repeated calls do not restart the animation. GONE
        // fades out slowly; any other value fades in quickly.
        if (descLayout.getVisibility() != visibility) {
            if (visibility == View.GONE) {
                Animation fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out_long);
                descLayout.startAnimation(fade_out);
                descLayout.setVisibility(visibility);
            } else {
                Animation fade_in = AnimationUtils.loadAnimation(this, R.anim.fade_in_short);
                descLayout.startAnimation(fade_in);
                descLayout.setVisibility(visibility);
            }
        }
    }

    @Override
    public void addTitleElement(String element) {
        // Null or empty segments are ignored and the title is left as it is.
        if (!TextUtils.isEmpty(element)) {
            arrTitle.add(element);
            setupMainTitle();
        }
    }

    @Override
    public void addTitleElement(int resId) {
        addTitleElement(getResources().getString(resId));
    }

    @Override
    public void removeLastTitleElement() {
        // A no-op when the path is empty.
        if (arrTitle.size() > 0) {
            arrTitle.remove(arrTitle.size() - 1);
            setupMainTitle();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void replacelastTitleElement(String element) {
        // Needs an existing segment to replace; empty text is ignored.
        if (!TextUtils.isEmpty(element) && arrTitle.size() > 0) {
            arrTitle.set(arrTitle.size() - 1, element);
            setupMainTitle();
        }
    }

    @Override
    public void replacelastTitleElement(int resId) {
        replacelastTitleElement(getResources().getString(resId));
    }

    /**
     * The first and second calls schedule a repeat of the last sign-in type after 3000 ms, chosen
     * by isLogin. The third and later calls schedule nothing until a reply resets the count.
     */
    private boolean retryAuthenticate() {
        mErrorCount++;
        if (mErrorCount < 3) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    UserInfo user = UserInfo.getInstance();
                    if (user.isLogin())
                        authen();
                    else
                        simpleAuthen();
                }
            }, 3000);
        } else

            return false;
        return false;
    }

    @Subscribe
    public void onEventErrorNetworkResponse(EventRequestError event) {
        // Null error data gets a generic response-format message; otherwise the error box is built
        // from the event.
        MessageBoxUtils.dismissLoadingDialog();
        if (event.getError() == null) {
            MessageBoxUtils.showMessage(this, R.string.error_network_response_json, false);
        } else {
            MessageBoxUtils.makeErrorBox(this, event);
        }
    }

    @Subscribe
    public void onEventAccountLocked(EventAccountLocked e) {
        // Shows the server's account-locked message in an error dialog.
        AlertDialog error = new AlertDialog.Builder(this).create();
        error.setIcon(android.R.drawable.stat_notify_error);
        error.setTitle("Error");
        error.setMessage(e.getMessage());
        error.show();
    }

    @Subscribe
    public void onEvent(EventAccountStateChanged event) {
        FragmentManager fm = getSupportFragmentManager();
        // popBackStack is asynchronous, so the count stays fixed during the loop and one pop is
        // queued per entry, returning to the main menu.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++)
            fm.popBackStack();

        Toast.makeText(this, "", Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void onEvent(EventChannelPlayed event) {
        // Events without a channel are ignored.
        if (event.getChannel() != null) {
            LiveTVUtils.playChannel(this, event.getChannel());
        }
    }
}
