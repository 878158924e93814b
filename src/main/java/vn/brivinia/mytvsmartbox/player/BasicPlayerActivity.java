/*
 * Plays one video stream full-screen in a VideoView, with the content type and URLs taken from
 * intent extras: live TV, TV on demand, movie, clip, media or sport. On each resume or new intent,
 * setUp copies the extras into fields, and playVideo stops the current stream, loads mUrl,
 * restarts the idle timer and arms a three-second watchdog. The MediaPlayer callbacks share
 * mErrorCount, isPlayed, isPreparing and TYPE_QUALITY. With them the activity retries a failing
 * stream up to three times, and for live TV in auto quality it then falls back to the HLS URL. A
 * once-per-second Timer counts idle time, which key presses reset, and it shows an auto-close
 * dialog when ten minutes remain.
 */
package vn.brivinia.mytvsmartbox.player;

import android.animation.LayoutTransition;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

import vn.brivinia.mytvsmartbox.MainApp;
import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.URL;
import vn.brivinia.mytvsmartbox.dialog.AutoClosePlayerDialogFragment;
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.mytvsmartbox.player.helper.VideoControllerView;
import vn.brivinia.mytvsmartbox.service.helper.AuthenticationServiceUtil;
import vn.brivinia.utils.Bus;
import vn.brivinia.utils.DateTimeUtils;
import vn.brivinia.utils.MessageBoxUtils;

/**
 * Serves as the VideoView's prepared, error and completion listener, which onCreate wires up, and
 * as the player's video-size listener once onPrepared runs. setUp hands this activity to the
 * VideoControllerView it builds.
 */
public class BasicPlayerActivity extends FragmentActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {
    /**
     * The ARG_CONTENT_TYPE extra is compared against these values. A value matching none of them
     * leaves getDuration and getCurrentPosition at 0 and makes canSeek and hasMenu return false.
     */
    public static final String TYPE_TVOD = "type_tvod";
    public static final String TYPE_MOVIE = "type_movie";
    public static final String TYPE_CLIP = "type_clip";
    public static final String TYPE_MEDIA = "type_media";
    public static final String TYPE_SPORT = "type_sport";
    public static final String TYPE_LIVETV = "type_live_tv";
    /**
     * These are the extra keys read in setUp; testParams requires only ARG_CONTENT_TYPE.
     * ARG_URL_LINK_HLS is read only by switchToHLS.
     */
    public final static String ARG_CONTENT_TYPE = "BasicPlayerActivity:Content_Type";
    public final static String ARG_CHANNEL_ID = "BasicPlayerActivity:Channel_Id";
    public final static String ARG_CLIP_PATH = "BasicPlayerActivity:Clip_Path";
    public final static String ARG_CLIP_THUMB = "BasicPlayerActivity:Clip_Thumb";
    public final static String ARG_MF_CODE = "BasicPlayerActivity:Mf_Code";
    public final static String ARG_MOVIE_THUMB_URL = "BasicPlayerActivity:Movie_Thumb_Url";
    public final static String ARG_TYPE_ID = "BasicPlayerActivity:Type_Id";
    public final static String ARG_MOVIE_ID = "BasicPlayerActivity:Movie_Id";
    public final static String ARG_TSTV = "BasicPlayerActivity:Tstv";
    public final static String ARG_TITLE = "BasicPlayerActivity:Title";
    public final static String ARG_URL_LINK = "BasicPlayerActivity:Url";
    public final static String ARG_URL_LINK_HLS = "BasicPlayerActivity:UrlHls";
    public final static String ARG_TVOD_START_TIME = "BasicPlayerActivity:Tvod_Start_Time";
    public final static String ARG_TVOD_DURATION_TIME = "BasicPlayerActivity:Tvod_Duration_Time";
    public final static String ARG_TVOD_THUMB_URL = "BasicPlayerActivity:Tvod_Thumb_Url";
    public final static String ARG_CLIP_CATE = "BasicPlayerActivity:Clip_Cate";
    public final static String ARG_SPORT_CATE_CODE = "BasicPlayerActivity:Cate_Code";
    public final static String ARG_SPORT_CATE_NODE_TYPE = "BasicPlayerActivity:Cate_Node_Type";
    /**
     * Counted in timer ticks of one second each, so 14400 is four hours. The auto-close dialog
     * appears when 600 remain, which is after 13800 ticks (three hours fifty minutes).
     */
    private static final long LIMIT_TIME = 14400;
    private String mMfCode = "";
    private VideoControllerView mController;
    private MediaPlayer mMediaPlayer;
    private String mType = "";
    private String mUrl = "";
    private String mChannelId;
    private String mClipPath;
    private String mClipThumbUrl;
    private String mMovieThumbUrl;
    private String mTvodThumbUrl;
    private String mMovieId;
    private String mTypeId;
    private String mVideoTitle;
    private int mTstv;
    private long mTvodStartTime;
    private int mTvodDurationTime;
    private VideoView mHWVideoView = null;
    private ProgressDialog loadingProgress;
    /**
     * Retry counter shared by onError, onCompletion and the watchdog. setUrl, onVideoSizeChanged
     * and the HLS fallback set it back to 0.
     */
    private int mErrorCount;
    private String mClipCateId;
    private String mSportCateCode;
    private String mSportCateNode;
    /**
     * Millisecond position saved by onPause for non-live types and sought to in onResume.
     * playVideo and onCompletion set it to 0.
     */
    private int savedPosition = 0;
    /**
     * Seconds left before auto-close. The Timer thread decrements it, and releaseTimer restores it
     * to LIMIT_TIME.
     */
    private long currentCountdown = LIMIT_TIME;
    private Timer mTimer;
    /**
     * Created with no looper argument, so it binds to the thread that constructs the activity and
     * the watchdog runs there. onPause clears every message it holds.
     */
    private Handler mWatchdogHandler = new Handler();

    public String getSportCateCode() {
        return mSportCateCode;
    }

    public void setSportCateCode(String mSportCateCode) {
        this.mSportCateCode = mSportCateCode;
    }

    public String getSportCateNode() {
        return mSportCateNode;
    }

    public void setSportCateNode(String mSportCateNode) {
        this.mSportCateNode = mSportCateNode;
    }

    public String getClipCateId() {
        return mClipCateId;
    }

    public void setClipCateId(String mClipCateId) {
        this.mClipCateId = mClipCateId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views added to or removed from the content root, the container the controller is given
        // in setUp, change with the default LayoutTransition animations.
        setContentView(R.layout.activity_basic_player);
        ViewGroup container = (ViewGroup) findViewById(android.R.id.content);
        LayoutTransition transition = new LayoutTransition();
        container.setLayoutTransition(transition);
        mHWVideoView = (VideoView) findViewById(R.id.player_video);
        mHWVideoView.setKeepScreenOn(true);
        // mMediaPlayer stays null until onPrepared runs. Until then, getDuration,
        // getCurrentPosition and isPlaying return 0 or false from their catch blocks.
        mHWVideoView.setOnPreparedListener(this); //get MediaPlayer ref
        mHWVideoView.setOnErrorListener(this);
        mHWVideoView.setOnCompletionListener(this);
    }

    /**
     * The new extras replace the old ones and playback restarts at once. setUp reuses the existing
     * controller through resetController rather than building another.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("BasicPlayerActivity", "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent); //must store the new intent otherwise getIntent() will return the old one
        setUp();
        MessageBoxUtils.showLoadingDialog(this, R.string.loading, false);
        playVideo();
    }

    /**
     * Removes the shared retry runnable, so a retry queued by onError or onCompletion cannot call
     * playVideo after destruction.
     */
    @Override
    protected void onDestroy() {
        Log.d("BasicPlayerActivity", "onDestroy");
        releaseTimer();
        mHWVideoView.removeCallbacks(mDelayPlayVideoRunnable);
        super.onDestroy();
    }

    /**
     * Runs on every resume and new intent, so the fields always follow the current intent. Absent
     * string extras become null, and absent long or int extras become 0. An absent or empty
     * ARG_URL_LINK makes setUrl show a message and keep the previous mUrl.
     */
    private void setUp() {
        Bundle extras = getIntent().getExtras();
        testParams(extras); //Make sure the required extras are present
        setType(extras.getString(ARG_CONTENT_TYPE));
        setChannelId(extras.getString(ARG_CHANNEL_ID));
        setClipPath(extras.getString(ARG_CLIP_PATH));
        setClipThumbUrl(extras.getString(ARG_CLIP_THUMB));
        setMfCode(extras.getString(ARG_MF_CODE));
        setMovieThumbUrl(extras.getString(ARG_MOVIE_THUMB_URL));
        setMovieId(extras.getString(ARG_MOVIE_ID));
        setTypeId(extras.getString(ARG_TYPE_ID));
        setUrl(extras.getString(ARG_URL_LINK));
        setTstv(extras.getString(ARG_TSTV));
        setVideoTitle(extras.getString(ARG_TITLE));
        setTvodStartTime(extras.getLong(ARG_TVOD_START_TIME));
        setTvodDurationTime(extras.getInt(ARG_TVOD_DURATION_TIME));
        setTvodThumbUrl(extras.getString(ARG_TVOD_THUMB_URL));
        setClipCateId(extras.getString(ARG_CLIP_CATE));
        setSportCateCode(extras.getString(ARG_SPORT_CATE_CODE));
        setSportCateNode(extras.getString(ARG_SPORT_CATE_NODE_TYPE));
        // Re-reading the quality here undoes an HLS fallback made during an earlier playback.
        TYPE_QUALITY = MainApp.getAppInstance().getTypeQuality();
        MainApp.stopAudio();
        // The controller is built only on the first setUp; later calls reset the same instance.
        if (mController == null) {
            mController = new VideoControllerView(this, this, (ViewGroup) findViewById(android.R.id.content));
        } else {
            mController.resetController();
        }
        mController.setTitle(getVideoTitle());
    }

    /**
     * Throws IllegalArgumentException when extras are null or lack the content type, which aborts
     * setUp before any field is set.
     */
    private void testParams(Bundle extras) {
        if (extras == null || !extras.containsKey(BasicPlayerActivity.ARG_CONTENT_TYPE)) {
            throw new IllegalArgumentException("Client must pass at least content type extra to this activity");
        }
    }

    /**
     * Replaces mUrl with the HLS extra. If that extra is missing or empty, setUrl only shows the
     * no-link message, so the playVideo that follows replays the current URL.
     */
    private void switchToHLS() {
        Bundle extras = getIntent().getExtras();
        setUrl(extras.getString(ARG_URL_LINK_HLS));
    }

    /**
     * For live TV on an rtp URL, the end of the stream counts as a dropout. It is retried after 3
     * s while mErrorCount is below 3, giving three retries at counts 0, 1 and 2, and then playback
     * is suspended with an error. Any other type, or live TV on a non-rtp URL, finishes the
     * activity.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (TYPE_LIVETV.equals(getType()) && !TextUtils.isEmpty(mUrl) && mUrl.startsWith("rtp")) {
            if (mErrorCount < 3) {
                mErrorCount++;
                mHWVideoView.postDelayed(mDelayPlayVideoRunnable, 3000);
            } else {
                mHWVideoView.suspend();
                MessageBoxUtils.showMessage(this, getString(R.string.error_during_playback), true);
            }
        } else {
            savedPosition = 0;
            finish();
        }

    }

    /**
     * Example with live TV in auto quality: the first three errors each queue a retry 3 s later
     * and leave the count at 1, 2 and 3. The fourth error finds 3, resets the count, switches to
     * the HLS URL and plays. Returning true marks the error as handled, so VideoView shows no
     * dialog of its own and does not call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (mErrorCount < 3) {
            Log.d("MYTV_LAUNCHER", "Error during playback count " + mErrorCount + " url: " + mUrl);
            mErrorCount++;
            // In rtp quality a retry is posted with no delay; other qualities wait 3 s.
            if (TYPE_RTP.equals(TYPE_QUALITY)) {
                mHWVideoView.postDelayed(mDelayPlayVideoRunnable, 0);
            } else {
                mHWVideoView.postDelayed(mDelayPlayVideoRunnable, 3000);
            }
        } else {
            MessageBoxUtils.dismissLoadingDialog();
            if (TYPE_LIVETV.equals(getType())) {
                if (TYPE_AUTO.equals(TYPE_QUALITY)) {
                    mErrorCount = 0;
                    // Once TYPE_QUALITY becomes hls, a later run of failures lands in the else
                    // branch and stops instead of switching again.
                    TYPE_QUALITY = TYPE_HLS;
                    switchToHLS();
                    playVideo();
                } else {
                    mHWVideoView.suspend();
                    MessageBoxUtils.showMessage(this, getString(R.string.error_vp_url_cant_play), true);
                }
            } else {
                mHWVideoView.suspend();
                MessageBoxUtils.showMessage(this, getString(R.string.error_vp_url_cant_play), true);
            }

        }
        return true;
    }

    /**
     * TYPE_QUALITY comes from MainApp in setUp and is compared against these three values. It
     * chooses the retry delay, the HLS fallback and the OTT checks in onResume.
     */
    private final String TYPE_RTP = "rtp";
    private final String TYPE_AUTO = "auto";
    private final String TYPE_HLS = "hls";
    private String TYPE_QUALITY = "auto";


    /**
     * The watchdog in playVideo declares a stall only while both flags are false.
     * onVideoSizeChanged sets isPlayed, and onPrepared sets isPreparing.
     */
    private boolean isPlayed = false;
    private boolean isPreparing = false;

    /**
     * Keeps the player reference and listens for its video size. The size callback serves as the
     * sign that frames are actually shown.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        isPreparing = true;
        MessageBoxUtils.dismissLoadingDialog();
        Log.d("MYTV_LAUNCHER", "Date: " + DateTimeUtils.getCurrentTimeStamp() + " " + "VIDEOVIEW PREPARED");
        mMediaPlayer = mediaPlayer;
        mMediaPlayer.setOnVideoSizeChangedListener(this);
    }

    /**
     * A reported size counts as successful playback. Clearing the count gives later errors a fresh
     * three retries.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        Log.d("MYTV_LAUNCHER", "Date: " + DateTimeUtils.getCurrentTimeStamp() + " " + "VIDEO SHOWN ON SCREEN");
        mErrorCount = 0;
        isPlayed = true;
    }

    /**
     * Every key press restarts the idle countdown from LIMIT_TIME before the controller sees the
     * key. Keys the controller does not consume go to the default handling. Touches and key
     * releases do not reset the countdown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        reScheduleTimer();
        if (mController.processKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        if (mController.processKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so the controller receives Bus events only
        // while the activity is in the foreground.
        Bus.get().unregister(mController);
        mController.hide();
        mController.hideMovieBar();
        // Live TV is stopped rather than paused and reopened on resume; other types keep their
        // position in savedPosition for onResume.
        if (getType().equals(TYPE_LIVETV)) {
            mHWVideoView.stopPlayback();
        } else {
            savedPosition = mHWVideoView.getCurrentPosition();
            mHWVideoView.pause();
        }
        // The idle countdown does not run while paused; onResume restarts it through playVideo or
        // reScheduleTimer.
        releaseTimer();
        // A pending watchdog is dropped; onResume's playVideo posts it again where it is needed.
        mWatchdogHandler.removeCallbacksAndMessages(null);
        // Paired with startScheduleAuthenService at the end of onResume.
        AuthenticationServiceUtil.cancelScheduleAuthenServcie(this);
    }

    /**
     * One shared instance, so the removeCallbacks in onDestroy cancels whichever retry is pending.
     */
    private Runnable mDelayPlayVideoRunnable = new Runnable() {
        @Override
        public void run() {
            playVideo();
        }
    };

    /**
     * setUp has just reset mUrl to ARG_URL_LINK, so the HLS switch must be redone here whenever
     * the quality or network calls for it. The early return for rtp quality on an OTT network also
     * skips starting the authentication schedule.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setUp();
        Bus.get().register(mController);
        if (getType().equals(TYPE_LIVETV) && !mHWVideoView.isPlaying()) {
            if (TYPE_QUALITY.equals(TYPE_RTP) && URL.networkType == URL.NETWORK_TYPE_OTT) {
                MessageBoxUtils.showMessage(this, getString(R.string.error_vp_url_cant_play), true);
                return;
            } else {
                MessageBoxUtils.showLoadingDialog(BasicPlayerActivity.this, R.string.loading, false);
                // HLS quality always uses the HLS URL; auto quality uses it only on an OTT
                // network.
                if (TYPE_QUALITY.equals(TYPE_HLS) || (TYPE_QUALITY.equals(TYPE_AUTO) && URL.networkType == URL.NETWORK_TYPE_OTT)) {
                    switchToHLS();
                }
                playVideo();
            }
        } else {
            MessageBoxUtils.showLoadingDialog(BasicPlayerActivity.this, R.string.loading, false);
            // A player that was never prepared, or was released by resetMediaPlayer, is loaded
            // from scratch.
            if (mMediaPlayer == null) {
                playVideo();
            } else {
                // Playback restarts only when a position was saved. With 0, the view only seeks to
                // the start.
                if (savedPosition != 0) {
                    mHWVideoView.start();
                }
                // savedPosition holds the position saved in onPause; the seek is posted so it
                // runs after the rest of onResume.
                mHWVideoView.post(new Runnable() {
                    @Override
                    public void run() {
                        mHWVideoView.seekTo(savedPosition);
                    }
                });
                reScheduleTimer();
            }
        }
        AuthenticationServiceUtil.startScheduleAuthenService(this);
    }

    /**
     * Shows the controller and returns false, leaving the event unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mController.show();
        return false;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public String getClipPath() {
        return mClipPath;
    }

    public void setClipPath(String clipPath) {
        mClipPath = clipPath;
    }

    public String getClipThumbUrl() {
        return mClipThumbUrl;
    }

    public void setClipThumbUrl(String clipThumbUrl) {
        mClipThumbUrl = clipThumbUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * A null or empty URL leaves mUrl and mErrorCount unchanged and only shows the live or VOD
     * no-link message.
     */
    public void setUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            if (TYPE_LIVETV.equals(getType())) {
                MessageBoxUtils.showMessage(this, R.string.error_cdn_no_link_live, true);
            } else {
                MessageBoxUtils.showMessage(this, R.string.error_cdn_no_link_vod, true);
            }
        } else {
            mUrl = url;
            // A new URL gets the full three retries.
            mErrorCount = 0;
        }
    }

    public String getMfCode() {
        return mMfCode;
    }

    public void setMfCode(String mfCode) {
        // A null or blank code keeps the previous value, which starts as "".
        if (mfCode != null && !mfCode.trim().equals("")) {
            mMfCode = mfCode;
        }
    }

    public String getMovieThumbUrl() {
        return mMovieThumbUrl;
    }

    public void setMovieThumbUrl(String movieThumbUrl) {
        mMovieThumbUrl = movieThumbUrl;
    }

    public String getMovieId() {
        return mMovieId;
    }

    public void setMovieId(String movieId) {
        mMovieId = movieId;
    }

    public String getTypeId() {
        return mTypeId;
    }

    public void setTypeId(String typeId) {
        mTypeId = typeId;
    }

    public int getTstv() {
        return mTstv;
    }

    public void setTstv(String tstv) {
        // A null input throws at trim, and that is caught like a parse failure. For example, " 7 "
        // gives 7 and "abc" gives 0, and canTimeShift is true only above 0.
        try {
            mTstv = Integer.parseInt(tstv.trim());
        } catch (Exception e) {
            mTstv = 0;
        }
    }

    public void setTvodDurationTime(int tvodDurationTime) {
        mTvodDurationTime = tvodDurationTime;
    }

    public long getTvodStartTime() {
        return mTvodStartTime;
    }

    public void setTvodStartTime(long tvodStartTime) {
        mTvodStartTime = tvodStartTime;
    }

    public String getTvodThumbUrl() {
        return mTvodThumbUrl;
    }

    public void setTvodThumbUrl(String thumbUrl) {
        mTvodThumbUrl = thumbUrl;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getVideoTitle() {
        return mVideoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        mVideoTitle = videoTitle;
    }

    /**
     * Stopping first releases the previous stream before the new path is set. Any exception from
     * the view only dismisses the loading dialog.
     */
    public void playVideo() {
        try {
            String url = mUrl;
            savedPosition = 0;
            mHWVideoView.stopPlayback();
            mHWVideoView.setVideoPath(url);
            Log.d("MYTV_LAUNCHER", "Date: " + DateTimeUtils.getCurrentTimeStamp() + " " + "GOT URL " + url);
            mHWVideoView.start();
            reScheduleTimer();
            // Three seconds later, if neither onPrepared nor a video size has arrived and no error
            // has been counted, auto quality switches to HLS and replays. That happens once,
            // because the quality becomes hls. Any other quality cancels the timer and shows the
            // error. The mErrorCount check leaves streams that are already failing to onError's
            // retries.
            mWatchdogHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isPlayed && !isPreparing && mErrorCount == 0){
                        // This literal is the same value as TYPE_AUTO.
                        if(TYPE_QUALITY.equals("auto")){
                            mErrorCount = 0;
                            TYPE_QUALITY = TYPE_HLS;
                            switchToHLS();
                            playVideo();
                        }else{
                            releaseTimer();
                            MessageBoxUtils.dismissLoadingDialog();
                            mHWVideoView.suspend();
                            MessageBoxUtils.showMessage(BasicPlayerActivity.this, getString(R.string.error_vp_url_cant_play), true);
                        }
                    }
                }
            }, 3000);
        } catch (Exception e) {
            MessageBoxUtils.dismissLoadingDialog();
            e.printStackTrace();
        }
    }

    /**
     * Seekable types resume the current player. Live TV reloads mUrl through playVideo instead.
     */
    public void start() {
        if (canSeek()) {
            mMediaPlayer.start();
        } else {
            playVideo();
        }
    }

    public void pause() {
        mMediaPlayer.pause();
    }

    /**
     * Live TV reports DateTimeUtils.millisecSinceMidnight of the user's current time. TV on demand
     * reports the ARG_TVOD_DURATION_TIME extra as passed. The other types ask the player. Any
     * exception, such as a player that is still null, yields 0.
     */
    public int getDuration() {
        int duration = 0;
        try {
            if (getType().equals(TYPE_LIVETV)) {
                UserInfo user = UserInfo.getInstance();
                duration = DateTimeUtils.millisecSinceMidnight(user.getCurrentTime());
            } else if (getType().equals(TYPE_TVOD)) {
                duration = mTvodDurationTime;
            } else if (getType().equals(TYPE_MOVIE)) {
                duration = mMediaPlayer.getDuration();
            } else if (getType().equals(TYPE_CLIP)) {
                duration = mMediaPlayer.getDuration();
            } else if (getType().equals(TYPE_MEDIA)) {
                duration = mMediaPlayer.getDuration();
            } else if (getType().equals(TYPE_SPORT)) {
                duration = mMediaPlayer.getDuration();
            }
        } catch (Exception ex) {

        }
        return duration;
    }

    /**
     * For live TV this matches getDuration. For TV on demand it comes from the player, not from
     * the extras.
     */
    public int getCurrentPosition() {
        int position = 0;
        try {
            if (getType().equals(TYPE_LIVETV)) {
                UserInfo user = UserInfo.getInstance();
                position = DateTimeUtils.millisecSinceMidnight(user.getCurrentTime());
            } else if (getType().equals(TYPE_TVOD)) {
                position = mMediaPlayer.getCurrentPosition();
            } else if (getType().equals(TYPE_MOVIE)) {
                position = mMediaPlayer.getCurrentPosition();
            } else if (getType().equals(TYPE_CLIP)) {
                position = mMediaPlayer.getCurrentPosition();
            } else if (getType().equals(TYPE_MEDIA)) {
                position = mMediaPlayer.getCurrentPosition();
            } else if (getType().equals(TYPE_SPORT)) {
                position = mMediaPlayer.getCurrentPosition();
            }
        } catch (Exception ex) {

        }
        return position;
    }

    /**
     * Goes straight to the player, whereas onResume restores the position through the VideoView.
     */
    public void seekTo(int pos) {
        mMediaPlayer.seekTo(pos);
    }

    /**
     * An empty URL leaves mUrl unchanged, so the call replays the current stream.
     */
    public void timeShiftTo(String url) {
        setUrl(url);
        playVideo();
    }

    /**
     * A null or unusable player reads as not playing.
     */
    public boolean isPlaying() {
        boolean playing = false;
        try {
            playing = mMediaPlayer.isPlaying();
        } catch (Exception ex) {

        }
        return playing;
    }

    /**
     * True for every known type except live TV.
     */
    public boolean canSeek() {
        return getType().equals(TYPE_TVOD) || getType().equals(TYPE_MOVIE) || getType().equals(TYPE_CLIP) || getType().equals(TYPE_MEDIA) || getType().equals(TYPE_SPORT);
    }

    public boolean canTimeShift() {
        return getTstv() > 0;
    }

    /**
     * True for every known type except TV on demand.
     */
    public boolean hasMenu() {
        return getType().equals(TYPE_LIVETV) || getType().equals(TYPE_MOVIE) || getType().equals(TYPE_CLIP) || getType().equals(TYPE_MEDIA) || getType().equals(TYPE_SPORT);
    }

    public boolean hasSettings() {
        return false;
    }

    /**
     * After this, onResume loads the stream again because mMediaPlayer is null.
     */
    public void resetMediaPlayer() {
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    /**
     * The countdown is restored only when a timer existed.
     */
    public void releaseTimer() {
        if (mTimer != null) {
            currentCountdown = LIMIT_TIME;
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Cancels any earlier timer first, so only one countdown runs. The first tick comes after one
     * second, and the task runs on the Timer's own thread.
     */
    public void reScheduleTimer() {
        try {
            releaseTimer();
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    currentCountdown--;
                    // With ten minutes left it shows the dialog and cancels this timer, which also
                    // restores the countdown to LIMIT_TIME.
                    if (currentCountdown == 600) {
                        AutoClosePlayerDialogFragment dialogFragment =
                                AutoClosePlayerDialogFragment.newInstance();
                        FragmentManager fm = BasicPlayerActivity.this.getSupportFragmentManager();
                        dialogFragment.show(fm, "AutoClosePlayerDialogFragment");
                        releaseTimer();
                    }
                    if (currentCountdown == 0) {
                        stopAndFinishActivity();
                    }
                }
            }, 1000, 1000);
        } catch (Exception ex) {
            Log.e("Error", "Timer was canceled");
        }
    }

    /**
     * Stops the stream and the countdown before finishing the activity.
     */
    public void stopAndFinishActivity() {
        mHWVideoView.stopPlayback();
        releaseTimer();
        finish();
    }


}
