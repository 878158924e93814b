/*
 * Draws playback controls over an anchor view group for a BasicPlayerActivity: play/pause, elapsed
 * and total time, and a seek bar scaled 0..1000 that hides itself after a timeout through delayed
 * handler messages. Remote keys drive a seek mode in which a speed index over SEEK_RATIOS is
 * moved, and a repeating SHIFT_SEEK message advances mSeekDuration and refreshes a thumbnail popup
 * until the seek is committed or cancelled. mSeekDuration is shared by most methods: for seekable
 * media it is a target position in seconds, and for time-shift playback it is a non-positive
 * offset in seconds, where 0 means the unshifted stream. A second panel, the browser bar, shows a
 * cover flow of channels, related movies or media, loaded page by page, and plays the item the
 * user picks. The player must be set before the controls are inflated, because inflation reads the
 * player type.
 */
package vn.brivinia.mytvsmartbox.player.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsSeekBar;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.event.EventChannelKeyPressed;
import vn.brivinia.mytvsmartbox.event.EventChannelListAvailable;
import vn.brivinia.mytvsmartbox.event.EventChannelPlayed;
import vn.brivinia.mytvsmartbox.event.EventChannelQueried;
import vn.brivinia.mytvsmartbox.event.EventRequestError;
import vn.brivinia.mytvsmartbox.main.MainActivity;
import vn.brivinia.mytvsmartbox.model.ChannelDetail;
import vn.brivinia.mytvsmartbox.model.ContentMediaDetail;
import vn.brivinia.mytvsmartbox.model.MovieDetail;
import vn.brivinia.mytvsmartbox.model.MovieList;
import vn.brivinia.mytvsmartbox.model.ObjectResult;
import vn.brivinia.mytvsmartbox.model.TimeShiftDetail;
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.mytvsmartbox.player.BasicPlayerActivity;
import vn.brivinia.mytvsmartbox.widget.CoverFlowOpenGL;
import vn.brivinia.utils.Bus;
import vn.brivinia.utils.DateTimeUtils;
import vn.brivinia.utils.LiveTVUtils;
import vn.brivinia.utils.MessageBoxUtils;
import vn.brivinia.utils.MoviePlayUtil;

/**
 * Built in code only, through the three-argument constructor; show and hide add this view to the
 * anchor and remove it from the anchor.
 */
public class VideoControllerView extends RelativeLayout
		implements
			View.OnClickListener,
			SeekBar.OnSeekBarChangeListener,
			View.OnFocusChangeListener {

	/**
	 * Produces the "p0" time-shift request parameter and the timestamp suffix of time-shift and
	 * getTvodStartTime thumbnail URLs; one static instance is shared by all controllers.
	 */
	private static final DateFormat   THUMB_DATE_FORMAT             = new SimpleDateFormat(
																			"yyMMddHHmmss");
	private static final int          SHOW_PROGRESS                 = 2;
	/**
	 * Seconds added to mSeekDuration on each SHIFT_SEEK tick, which fires every 1500 ms; index 8
	 * holds 0 and is the resting speed that resetSeekParams restores. For example, index 11 adds 8
	 * seconds per tick, and the popup shows it as "8X".
	 */
	private static final int[]        SEEK_RATIOS                   = {
			                                                                -256,
			                                                                -128,
			                                                                -64,
			                                                                -32,
			                                                                -16,
			                                                                -8,
			                                                                -4,
			                                                                -2,
			                                                                0,
			                                                                2,
			                                                                4,
			                                                                8,
			                                                                16,
			                                                                32,
			                                                                64, 128,
			                                                                256};
	private final Context             mContext;
	private ProgressDialog            mLoadingDialog;
	/**
	 * True from the moment show attaches this view to the anchor until hide removes it.
	 */
	private boolean                   mShowing;
	/**
	 * True while the browser bar is attached; processKeyUp then handles only BACK.
	 */
	private boolean                   mBrowsingBar;
	/**
	 * Set from whether the last page response held more than RELATED_MOVIE_PAGE_SIZE items.
	 * tileOnTop clears it before asking for the next page, so that moving further does not ask
	 * again while the request is pending.
	 */
	private boolean                   mBrowserHasNextPage;
	/**
	 * Page number of the latest request; the response callbacks start the cover flow's opening
	 * animation only when this is 1.
	 */
	private int                       mBrowserPage;
	/**
	 * -1 means no tile has been chosen yet; the page callbacks use this to pick the first centred
	 * tile.
	 */
	private int                       mBrowserSelectedPos;
	/**
	 * Item whose tile last came to the top; topTileClicked plays this item, not the clicked
	 * position.
	 */
	private Object                    mBrowserSelectedItem;
	/**
	 * True while the seek bar is being dragged by touch; setProgress then leaves the bar alone and
	 * returns 0.
	 */
	private boolean                   mDragging;
	private ImageButton               mBtnMenu;
	private ImageButton               mBtnSettings;
	private ImageButton               mBtnPlayPause;
	private BasicPlayerActivity       mPlayer;
	private RelativeLayout            mBrowserBar;
	private TextView                  mBrowserTitle;
	private CoverFlowOpenGL           mBrowserCoverFlow;
	private TextView                  mTxtElapsedTime;
	private TextView                  mTxtTotalTime;
	private TextView                  mTxtHint;
	private TextView                  mTxtTitle;
	private SeekBar                   mSeekBar;
	private PopupWindow               mPopupSeek;
	private ImageView                 mPopupSeekThumb;
	private TextView                  mPopupSeekTimeText;
	private TextView                  mPopupSeekRatioText;
	private Formatter                 mFormatter;
	private StringBuilder             mFormatBuilder;
	/**
	 * Key-driven seek mode, entered by seek() and left by resetSeekParams.
	 */
	private boolean                   mSeeking;
	/**
	 * In seconds. For canSeek it is the target position, clamped to 0..duration; for canTimeShift
	 * it is an offset clamped to -getTstv()*60..0.
	 */
	private int                       mSeekDuration;
	private int                       mSeekRatioIndex;
	/**
	 * Offset of the time shift now playing, or -1 while the unshifted stream plays.
	 * resetSeekParams restores mSeekDuration from it when a seek is cancelled.
	 */
	private int                       mLastTimeShift;
	private View                      mRoot;
	private ViewGroup                 mAnchor;
	/**
	 * Time of a pause on live TV with time shift; the next doPlay resumes from that moment instead
	 * of calling start.
	 */
	private Date                      mPauseDate;
	/**
	 * URL from the latest time-shift response; doSeek plays it when a non-zero offset is
	 * committed.
	 */
	private String                    mTimeShiftUrl;
	/**
	 * Untyped items for the cover flow; every read casts them by player type (ChannelDetail,
	 * MovieDetail or ContentMediaDetail).
	 */
	private List<Object>              mBrowserList;
	/**
	 * Pending FADE_OUT, SHOW_PROGRESS and SHIFT_SEEK messages all go through this handler.
	 */
	private Handler                   mHandler                      = new MessageHandler(
																			this);
	/**
	 * Milliseconds until FADE_OUT hides the controls after show().
	 */
	private static final int          DEFAULT_TIMEOUT    		    = 5000;
	private static final int          FADE_OUT                      = 1;
	private static final int          SHIFT_SEEK                    = 3;
	/**
	 * Number of items asked for per page of related movies or media.
	 */
	private static final int          RELATED_MOVIE_PAGE_SIZE       = 30;

	/**
	 * Holds the view only weakly, so pending delayed messages do not keep a discarded controller
	 * alive. Messages are ignored once the view is gone or has no player.
	 */
	private static class MessageHandler extends Handler {

		private final WeakReference<VideoControllerView> mView;

		MessageHandler(VideoControllerView view) {
			mView = new WeakReference<VideoControllerView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoControllerView view = mView.get();
			if (view != null && view.mPlayer != null) {
				switch (msg.what) {
					case FADE_OUT :
						view.hide();
						break;
					// Keeps posting itself every 1500 ms, so the seek advances one step per tick
					// until seek() or resetSeekParams removes SHIFT_SEEK.
					case SHIFT_SEEK :
						view.showSeekThumb();
						sendMessageDelayed(obtainMessage(SHIFT_SEEK),
								1500);
						break;
					case SHOW_PROGRESS :
						// Reschedules only while the controls are visible, not dragged and
						// playing. The delay uses the bar value, which is 0..1000: at pos 250 the
						// next update comes in 750 ms, and at pos 1000 it comes in 1000 ms.
						int pos = view.setProgress();
						if (!view.mDragging && view.mShowing
								&& view.mPlayer.isPlaying()) {
							sendMessageDelayed(
									obtainMessage(SHOW_PROGRESS),
									1000 - pos % 1000);
						}
						break;
				}
			}
		}
	}

	/**
	 * -1 marks "no tile chosen" and "no time shift active"; 8 is the index of the zero entry in
	 * SEEK_RATIOS.
	 */
	public VideoControllerView(Context context) {
		super(context);

		mContext = context;
		mBrowserList = new ArrayList<Object>();
		mBrowserSelectedPos = -1;
		mLastTimeShift = -1;
		mSeekRatioIndex = 8;
	}

	/**
	 * The constructor assigns mContext and then throws, so XML inflation always fails.
	 */
	public VideoControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		throw new IllegalStateException(
				"This view must not be inflated from xml.");
	}

	/**
	 * The order matters: setAnchorView inflates the controls, and initControllerView calls
	 * mPlayer.getType(), so the player must already be set.
	 */
	public VideoControllerView(Context context,
			BasicPlayerActivity player, ViewGroup anchor) {
		this(context);

		setMediaPlayer(player);
		setAnchorView(anchor);
	}

	/**
	 * Dismisses the seek popup, which is a separate window, so that it does not stay on screen
	 * after the controller leaves its window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (mPopupSeek != null && mPopupSeek.isShowing()) {
			mPopupSeek.dismiss();
		}
	}

	/**
	 * Registered only on the seek bar. The hint shows only while the bar has focus and the player
	 * can seek or time-shift.
	 */
	public void onFocusChange(View view, boolean focused) {
		if (mPlayer != null) {
			if (focused
					&& (mPlayer.canSeek() || mPlayer.canTimeShift())) {
				mTxtHint.setVisibility(View.VISIBLE);
				setSeekHint();
			} else {
				mTxtHint.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * On the constructor path mRoot is still null here, so updatePausePlay does nothing yet; the
	 * icon is set later by show.
	 */
	private void setMediaPlayer(BasicPlayerActivity player) {
		mPlayer = player;
		updatePausePlay();
	}

	/**
	 * Replaces any earlier child with freshly inflated controls. It does not attach this view to
	 * the anchor; show does that.
	 */
	private void setAnchorView(ViewGroup view) {
		mAnchor = view;
		RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		removeAllViews();
		View v = makeControllerView();
		addView(v, frameParams);
	}

	protected View makeControllerView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; its layout params come from the addView call in setAnchorView.
		mRoot = inflater.inflate(R.layout.video_player_control, null);

		initControllerView(mRoot);

		return mRoot;
	}

	private void doPausePlay() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying())
				doPause();
			else
				doPlay();
			updatePausePlay();
		}
	}

	/**
	 * Records the pause moment only for live TV that can time-shift and is not already shifted
	 * (mLastTimeShift == -1). A pause during a shift just pauses the player.
	 */
	private void doPause() {
		if ("type_live_tv"
				.equals(mPlayer.getType())
				&& mPlayer.canTimeShift() && mLastTimeShift == -1) {
			mPauseDate = new Date(
					UserInfo.getInstance().getCurrentTime());
		}
		mPlayer.pause();
	}

	/**
	 * Without a recorded pause this is a plain start. Otherwise it asks for a time-shift stream
	 * starting at the pause moment, and sets mSeekDuration to the negative seconds since the
	 * pause: paused 90 s ago gives -90.
	 */
	private void doPlay() {
		if (mPauseDate == null) {
			mPlayer.start();
		} else {
			mSeekDuration = (int) (mPauseDate.getTime()
					- UserInfo.getInstance().getCurrentTime()) / 1000;

			Map<String, String> params = new HashMap<String, String>();
			params.put("channel_id",
					mPlayer.getChannelId());
			params.put("mf_code", mPlayer.getMfCode());
			// The duration parameter is getTstv() multiplied by 60, the same span in seconds that
			// the time-shift clamp uses.
			params.put("duration",
					String.valueOf(mPlayer.getTstv() * 60));
			params.put("p0",
					THUMB_DATE_FORMAT.format(mPauseDate));

			TimeShiftDetail.getTimeShift(params,
					new TimeShiftDetail.Listener() {

						// When the response arrives, the offset becomes the active shift, so a
						// later cancelled seek returns to it.
						public void updateData(TimeShiftDetail.Data detail) {
							mTimeShiftUrl = detail.getUrl();
							mLastTimeShift = mSeekDuration;

							mPlayer.timeShiftTo(mTimeShiftUrl);
						}
					});

			// Cleared at once rather than in the callback, so a second play before the response
			// arrives calls start() instead.
			mPauseDate = null;
		}
	}

	/**
	 * Shows the pause icon while playing and the play icon otherwise, so the icon names the action
	 * a press would take.
	 */
	private void updatePausePlay() {
		if (mRoot != null && mBtnPlayPause != null
				&& mPlayer != null) {
			if (mPlayer.isPlaying())
				mBtnPlayPause
						.setImageResource(R.drawable.ic_video_player_pause);
			else
				mBtnPlayPause
						.setImageResource(R.drawable.ic_video_player_play);
		}
	}

	private void initControllerView(View v) {
		mBtnPlayPause = (ImageButton) v
				.findViewById(R.id.vp_btn_play_pause);
		mBtnPlayPause.setOnClickListener(this);

		mBtnMenu = (ImageButton) v.findViewById(R.id.vp_btn_menu);
		mBtnMenu.setOnClickListener(this);

		mBtnSettings = (ImageButton) v
				.findViewById(R.id.vp_btn_settings);
		mBtnSettings.setOnClickListener(this);

		mTxtElapsedTime = (TextView) v
				.findViewById(R.id.vp_text_elapsed_time);
		mTxtTotalTime = (TextView) v
				.findViewById(R.id.vp_text_total_time);
		mTxtHint = (TextView) v.findViewById(R.id.vp_text_hint);
		mTxtTitle = (TextView) v.findViewById(R.id.vp_text_title);

		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		mSeekBar = (SeekBar) v.findViewById(R.id.vp_seek_bar);
		mSeekBar.setOnFocusChangeListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		// Progress is in thousandths, either of the media duration or of the time-shift span;
		// setProgress and onProgressChanged both rely on this scale.
		mSeekBar.setMax(1000);

		// create seek thumb popup
		View popupSeek = LayoutInflater.from(mContext).inflate(
				R.layout.popup_video_player_seek, null);

		mPopupSeekThumb = (ImageView) popupSeek
				.findViewById(R.id.img_seek_thumb);
		mPopupSeekTimeText = (TextView) popupSeek
				.findViewById(R.id.txt_seek_time);
		mPopupSeekRatioText = (TextView) popupSeek
				.findViewById(R.id.txt_seek_ratio);
		// The popup is 183 by 202 pixels; the offsets in showSeekThumb are fixed pixel numbers.
		mPopupSeek = new PopupWindow(popupSeek);
		mPopupSeek.setAnimationStyle(R.style.PopupVideoPlayer);
		mPopupSeek.setWidth(183);
		mPopupSeek.setHeight(202);

		// create popup related movies
		if (mPlayer.getType().equals("type_live_tv")
				|| mPlayer.getType().equals("type_movie")
				|| mPlayer.getType().equals("type_media")
				|| mPlayer.getType().equals("type_clip")
				|| mPlayer.getType().equals("type_sport")) {

			// create related movies popup
			mBrowserBar = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.popup_related_movies,
							null);

			mBrowserTitle = (TextView) mBrowserBar
					.findViewById(R.id.vp_related_movie_title);
			mBrowserTitle.setSelected(true);

			// mBrowserSelectedPos is still -1 and the list is empty here, so the cover flow starts
			// at index 0 (size / 2).
			mBrowserCoverFlow = createCoverFlowView(mBrowserSelectedPos);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ABOVE,
					R.id.vp_related_movie_title);
			mBrowserBar.addView(mBrowserCoverFlow, lp);
		}
	}

	/**
	 * Only the types listed in initControllerView get a cover flow; any other type would throw a
	 * NullPointerException at setSelection. The callers only reach here for those types.
	 */
	private CoverFlowOpenGL createCoverFlowView(int selectedIndex) {

		// Movies get a cover flow built with different constructor arguments from channels, media,
		// clips and sport.
		CoverFlowOpenGL coverFlow = null;
		if (mPlayer.getType().equals("type_movie")) {
			coverFlow = new CoverFlowOpenGL(mContext, false, 2, true,
					false, 6);
		} else if (mPlayer.getType().equals(
				"type_live_tv")
				|| mPlayer.getType().equals(
						"type_media")
				|| mPlayer.getType().equals(
						"type_clip")
				|| mPlayer.getType().equals(
						"type_sport")) {
			coverFlow = new CoverFlowOpenGL(mContext, false, 1, true,
					false, 3);
		}

		// An index outside the list falls back to the middle of the list.
		if (selectedIndex >= 0 && selectedIndex < mBrowserList.size()) {
			coverFlow.setSelection(selectedIndex);
		} else {
			coverFlow.setSelection(mBrowserList.size() / 2);
		}

		// The listener reads mBrowserList on each call, so pages appended later show up after
		// updateDataSet.
		coverFlow.setCoverFlowListener(new CoverFlowOpenGL.CoverFlowListener() {
			public int getCount() {
				return mBrowserList.size();
			}

			// Picasso's get() loads the bitmap synchronously. Clips and sport have no branch and
			// get null, as do out-of-range positions and failed loads.
			public Bitmap getImage(CoverFlowOpenGL anotherCoverFlow,
					int position) {
				if (mBrowserList.size() > position && position >= 0) {
					try {
						if (mPlayer.getType().equals(
								"type_live_tv")) {
							ChannelDetail channel = (ChannelDetail) mBrowserList
									.get(position);
							return Picasso.with(mContext)
									.load(channel.getThumbnail())
									.get();
						} else if (mPlayer
								.getType()
								.equals("type_movie")) {
							MovieDetail movie = (MovieDetail) mBrowserList
									.get(position);
							return Picasso
									.with(mContext)
									.load(movie.getVerPoster())
									.get();
						} else if (mPlayer
								.getType()
								.equals("type_media")) {
							ContentMediaDetail media = (ContentMediaDetail) mBrowserList
									.get(position);
							return Picasso
									.with(mContext)
									.load(media.getContentHorPosterUrl())
									.get();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			public void onEndAnimationOut(CoverFlowOpenGL anotherCoverFlow) {
			}

			public void onEndAnimationIn(CoverFlowOpenGL anotherCoverFlow) {
			}

			// Records the top tile and sets the title. Reaching within 12 tiles of the end loads
			// the next page: with 30 items, position 19 passes (30 - 12 = 18 < 19).
			public void tileOnTop(CoverFlowOpenGL anotherCoverFlow,
					int position) {
				if (mBrowserList.size() > position && position >= 0) {
					mBrowserSelectedPos = position;
					mBrowserSelectedItem = mBrowserList.get(position);

					if (mPlayer.getType().equals(
							"type_live_tv")) {
						ChannelDetail channelDetail = (ChannelDetail) mBrowserSelectedItem;
						mBrowserTitle.setText(channelDetail
								.getSortOrder()
								+ ". "
								+ channelDetail.getName());
					} else if (mPlayer.getType().equals(
							"type_movie")) {
						mBrowserTitle
								.setText(((MovieDetail) mBrowserSelectedItem)
										.getName());
					} else if (mPlayer.getType().equals(
							"type_media")) {
						mBrowserTitle
								.setText(((ContentMediaDetail) mBrowserSelectedItem)
										.getContentName());
					}

					if (mBrowserHasNextPage
							&& mBrowserList.size()
									- 12 < position) {
						// Cleared before the request so that further tile moves cannot trigger a
						// duplicate fetch; the response sets it again.
						mBrowserHasNextPage = false;
						getData(mBrowserPage + 1);
					}
				}
			}

			// Plays mBrowserSelectedItem as set by tileOnTop, not the item at position. For clips
			// and sport nothing plays, but the bar still closes.
			public void topTileClicked(CoverFlowOpenGL anotherCoverFlow,
					int position) {
				if (mPlayer.getType().equals(
						"type_live_tv")) {
					playLiveTvChannel((ChannelDetail) mBrowserSelectedItem);
				} else if (mPlayer.getType().equals(
						"type_movie")) {
					playMovie((MovieDetail) mBrowserSelectedItem);
				} else if (mPlayer.getType().equals(
						"type_media")) {
					playMedia((ContentMediaDetail) mBrowserSelectedItem);
				}
				hideMovieBar();
			}
		});

		return coverFlow;
	}

	/**
	 * Fetches the playable URL first, then starts a new BasicPlayerActivity carrying the title
	 * from the clicked item and the remaining extras from the response.
	 */
	private void playMedia(ContentMediaDetail clip) {
		clip.getUrlPlay(new ContentMediaDetail.IListener<ObjectResult<ContentMediaDetail>>() {

			public void updateData(ObjectResult<ContentMediaDetail> result) {
				ContentMediaDetail data = result.getData();
				Intent intent = new Intent(mContext,
						BasicPlayerActivity.class);
				intent.putExtra("BasicPlayerActivity:Url",
						data.getUrl());
				intent.putExtra("BasicPlayerActivity:Content_Type",
						"type_media");
				intent.putExtra("BasicPlayerActivity:Title",
						clip.getContentName());
				intent.putExtra("BasicPlayerActivity:Clip_Path",
						data.getContentDirector());
				intent.putExtra("BasicPlayerActivity:Clip_Thumb",
						data.getThumbnailUrl());
				intent.putExtra("BasicPlayerActivity:Type_Id",
						mPlayer.getTypeId());
				mContext.startActivity(intent);
			}
		});
	}

	private void playLiveTvChannel(ChannelDetail channelDetail) {
		LiveTVUtils.playChannel(mContext, channelDetail);
	}

	private void playMovie(MovieDetail movieDetail) {
		MoviePlayUtil.movieCheckService(mContext, movieDetail,
				mPlayer.getTypeId());
	}

	/**
	 * Hides the menu and settings buttons when the player lacks them, re-anchors the seek bar or
	 * menu button to fill the gap, and rewires D-pad focus so it wraps around to play/pause. An
	 * IncompatibleClassChangeError skips whatever steps remain.
	 */
	private void disableUnsupportedButtons() {
		if (mPlayer == null) {
			return;
		}
		try {
			mBtnMenu.setVisibility(mPlayer.hasMenu() ? View.VISIBLE
					: View.GONE);

			if (!mPlayer.hasMenu()) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSeekBar
						.getLayoutParams();
				lp.addRule(RelativeLayout.LEFT_OF,
						R.id.vp_btn_settings);
				mSeekBar.setLayoutParams(lp);
			}

			mBtnSettings
					.setVisibility(mPlayer.hasSettings() ? View.VISIBLE
							: View.GONE);

			if (!mPlayer.hasSettings()) {
				if (mPlayer.hasMenu()) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBtnMenu
							.getLayoutParams();
					// A rule anchor of 0 clears the RelativeLayout LEFT_OF rule, so
					// ALIGN_PARENT_RIGHT can take effect.
					lp.addRule(RelativeLayout.LEFT_OF, 0);
					lp.setMargins(0, 0, 0, 0);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					mBtnMenu.setLayoutParams(lp);

					mBtnMenu.setNextFocusRightId(R.id.vp_btn_play_pause);
					mBtnPlayPause
							.setNextFocusLeftId(R.id.vp_btn_menu);
				} else {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSeekBar
							.getLayoutParams();
					lp.addRule(RelativeLayout.LEFT_OF, 0);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					mSeekBar.setLayoutParams(lp);

					mSeekBar.setNextFocusRightId(R.id.vp_btn_play_pause);
					mBtnPlayPause
							.setNextFocusLeftId(R.id.vp_seek_bar);
				}
			}

			// The seek bar can take focus and input only for seekable or time-shift playback;
			// setEnabled relies on this to override its blanket enable.
			mSeekBar.setFocusable(mPlayer.canTimeShift()
					|| mPlayer.canSeek());
			mSeekBar.setEnabled(mPlayer.canTimeShift()
					|| mPlayer.canSeek());

			// no elapsed time when neither seeking nor time shift is possible
			if (!mPlayer.canSeek() && !mPlayer.canTimeShift()) {
				mTxtElapsedTime.setText("");
			}

			invalidate();
		} catch (IncompatibleClassChangeError ex) {
		}
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/**
	 * Attaches only when not already showing and an anchor exists, but on every call it refreshes
	 * the icon, restarts progress updates and re-arms the fade. A timeout of 0 schedules no
	 * FADE_OUT but keeps any FADE_OUT already queued.
	 */
	public void show(int timeout) {
		if (!mShowing && mAnchor != null) {
			setProgress();

			disableUnsupportedButtons();

			RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			// Attached before requesting focus; when neither seeking nor time shift is possible,
			// play/pause takes focus, because the seek bar is then not focusable.
			mAnchor.addView(this, tlp);
			mShowing = true;

			// Focus is asked for once attached: a detached view may not take it in touch mode.
			if (!mPlayer.canTimeShift() && !mPlayer.canSeek()) {
				mBtnPlayPause.requestFocus();
			} else {
				mSeekBar.requestFocus();
			}
		}
		updatePausePlay();

		// cause the progress bar to be updated even if mShowing
		// was already true. This happens, for example, if we're
		// paused with the progress bar showing the user hits play.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);

		Message msg = mHandler.obtainMessage(FADE_OUT);
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void hide() {
		// Removing FADE_OUT is not needed here: a late FADE_OUT just calls hide again, and removing a view
		// that is no longer a child does nothing.
		if (mAnchor != null) {
			try {
				mAnchor.removeView(this);
				mHandler.removeMessages(SHOW_PROGRESS);
			} catch (IllegalArgumentException ex) {
				Log.w("MediaController", "already removed");
			}
			mShowing = false;
		}
	}

	/**
	 * Resets paging state and empties the list, so the next showRelated starts again from page 1.
	 */
	public void hideMovieBar() {
		mBrowsingBar = false;
		mBrowserHasNextPage = false;
		mBrowserSelectedPos = -1;
		mBrowserList.clear();

		if (mBrowserBar != null) {
			mAnchor.removeView(mBrowserBar);
		}
	}

	/**
	 * Positive hours give H:MM:SS and zero hours give 00:MM:SS, for example 3,725,000 ms gives
	 * 1:02:05 and 65,000 ms gives 00:01:05. The bare MM:SS branch is reached only when hours is
	 * negative, that is at or below -3,600,000 ms.
	 */
	private String stringForTime(long timeMs) {
		long totalSeconds = timeMs / 1000;

		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;

		// mFormatter appends to this shared builder, so it is emptied first.
		mFormatBuilder.setLength(0);

		return hours > 0 ? mFormatter.format("%d:%02d:%02d",
				hours, minutes, seconds).toString()
				: hours == 0 ? mFormatter.format("00:%02d:%02d",
						minutes, seconds).toString() : mFormatter
						.format("%02d:%02d", minutes, seconds)
						.toString();
	}

	/**
	 * A null or empty title keeps the previous text.
	 */
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title))
			mTxtTitle.setText(title);
	}

	/**
	 * Sets the seek bar (0..1000) and both time labels from the player and the seek state, and
	 * returns the bar value, which SHOW_PROGRESS uses for its delay.
	 */
	private int setProgress() {
		if (mPlayer == null || mDragging) {
			return 0;
		}
		long position = mPlayer.getCurrentPosition();
		long duration = mPlayer.getDuration();
		long pos = 0;

		if (mSeekBar != null && duration > 0) {
			if (mPlayer.canTimeShift()) {
				// Maps the offset onto the time-shift span. With getTstv() = 60 the span is 3600
				// s, and offset -900 gives 2700 * 1000 / 3600 = 750; offset 0 gives 1000, the
				// right end.
				pos = ((long) (mPlayer.getTstv() * 60) + mSeekDuration)
						* 1000
						/ (mPlayer.getTstv() * 60);
			} else if (mPlayer.canSeek() && mSeeking) {
				// While key-seeking, the bar follows the target instead of playback: 300 s of a
				// 1,200,000 ms duration gives 300 * 1,000,000 / 1,200,000 = 250.
				pos = (long) mSeekDuration * 1000 * 1000 / duration;
			} else {
				pos = 1000 * position / duration;
			}
			pos = Math.min(Math.max(0, pos), 1000);
			mSeekBar.setProgress((int) pos);
		}

		if (mTxtTotalTime != null) {
			// When getTvodStartTime() is positive, the total label shows start plus duration,
			// passed through DateTimeUtils.millisecSinceMidnight.
			if (mPlayer.getTvodStartTime() > 0) {
				long tvodDuration = duration
						+ mPlayer.getTvodStartTime();
				tvodDuration = DateTimeUtils
						.millisecSinceMidnight(tvodDuration);

				mTxtTotalTime.setText(stringForTime(tvodDuration));
			} else {
				mTxtTotalTime.setText(stringForTime(duration));
			}
		}

		if (mTxtElapsedTime != null) {
			if (mPlayer.canTimeShift()) {
				// For time shift the elapsed label is the duration minus the span in milliseconds
				// (getTstv() * 60 * 1000).
				mTxtElapsedTime.setText(stringForTime(duration
						- (long) (mPlayer.getTstv() * 60) * 1000));
			} else {
				if (mPlayer.getTvodStartTime() > 0) {
					mTxtElapsedTime
							.setText(stringForTime(DateTimeUtils
									.millisecSinceMidnight(mPlayer
											.getTvodStartTime())));
				} else if (mPlayer.canSeek()) {
					// Shows the seek target while seeking and the playback position otherwise,
					// clamped to 0..duration. Other cases leave the label unchanged.
					long elapsed = Math.min(
							Math.max(
									0,
									mSeeking ? (long) mSeekDuration * 1000
											: position),
							duration);
					mTxtElapsedTime.setText(stringForTime(elapsed));
				}
			}
		}

		return (int) pos;
	}

	/**
	 * Every touch reopens the controls and is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		show();
		return true;
	}

	/**
	 * Reopens the controls but returns false, so the trackball event continues to other handlers.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show();
		return false;
	}

	/**
	 * While seeking, the arrow and rewind/fast-forward keys change the speed. Otherwise rewind and
	 * fast-forward open the controller and enter seek mode. Outside seek mode, channel keys are
	 * always consumed but are only posted for live TV and TVOD.
	 */
	public boolean processKeyDown(int keyCode, KeyEvent event) {
		boolean handle = true;
		if (mSeeking) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT :
				case KeyEvent.KEYCODE_MEDIA_REWIND :
					seek(-1);
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT :
				case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD :
					seek(1);
					break;
				default :
					handle = false;
			}
		} else {
			switch (keyCode) {
				case KeyEvent.KEYCODE_MEDIA_REWIND :
					show();
					seek(-1);
					break;
				case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD :
					show();
					seek(1);
					break;
				case KeyEvent.KEYCODE_PAGE_UP :
				case KeyEvent.KEYCODE_PAGE_DOWN :
				case KeyEvent.KEYCODE_CHANNEL_UP :
				case KeyEvent.KEYCODE_CHANNEL_DOWN :
					if ("type_live_tv"
							.equals(mPlayer.getType())
							|| "type_tvod"
									.equals(mPlayer.getType())) {
						Bus.get().post(
								new EventChannelKeyPressed(
										keyCode,
										mPlayer.getChannelId()));
					}
					break;
				default :
					handle = false;
			}
		}

		return handle;
	}

	/**
	 * While the browser bar is open, only BACK is handled, and it closes the bar. Otherwise it
	 * returns false for keys it leaves to other handlers.
	 */
	public boolean processKeyUp(int keyCode, KeyEvent event) {
		boolean handle = true;
		if (mBrowsingBar) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				hideMovieBar();
			} else {
				handle = false;
			}
		} else {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK :
					// BACK leaves seek mode first, hides the visible controls on a second press,
					// and passes through when nothing is showing.
					if (mSeeking) {
						resetSeekParams();
					} else if (isShowing()) {
						hide();
					} else {
						handle = false;
					}
					break;
				case KeyEvent.KEYCODE_MEDIA_NEXT :
					// Jumps back to the unshifted stream only while time-shifted; an offset of 0
					// makes doSeek play the intent URL.
					if (mPlayer.canTimeShift()
							&& mSeekDuration < 0) {
						mSeekDuration = 0;
						doSeek();
					} else {
						handle = false;
					}
					break;
				case KeyEvent.KEYCODE_0 :
				case KeyEvent.KEYCODE_1 :
				case KeyEvent.KEYCODE_2 :
				case KeyEvent.KEYCODE_3 :
				case KeyEvent.KEYCODE_4 :
				case KeyEvent.KEYCODE_5 :
				case KeyEvent.KEYCODE_6 :
				case KeyEvent.KEYCODE_7 :
				case KeyEvent.KEYCODE_8 :
				case KeyEvent.KEYCODE_9 :
					// Digits are posted without a channel id, and only for live TV and
					// "type_tvod"; for other types they pass through.
					if ("type_live_tv"
							.equals(mPlayer.getType())
							|| "type_tvod"
									.equals(mPlayer.getType())) {
						Bus.get().post(
								new EventChannelKeyPressed(
										keyCode));
					} else {
						handle = false;
					}
					break;
				// Opens MainActivity and finishes the player.
				case KeyEvent.KEYCODE_MENU :
					Intent intent = new Intent(mContext,
							MainActivity.class);
					mContext.startActivity(intent);
					mPlayer.finish();
					break;
				// Left and right during seek mode were already applied in processKeyDown, so here
				// they only reopen the controls outside seek mode.
				case KeyEvent.KEYCODE_DPAD_LEFT :
				case KeyEvent.KEYCODE_DPAD_RIGHT :
					if (!mSeeking) {
						show();
					}
					break;
				case KeyEvent.KEYCODE_DPAD_UP :
				case KeyEvent.KEYCODE_DPAD_DOWN :
					show();
					break;
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE :
					if (mSeeking) {
						doSeek();
					} else {
						show();
						doPausePlay();
						mBtnPlayPause.requestFocus();
					}
					break;
				case KeyEvent.KEYCODE_MEDIA_PLAY :
					// Commits the seek but still reports the key as unhandled.
					if (mSeeking) {
						doSeek();
						handle = false;
					} else if (!mPlayer.isPlaying()) {
						doPlay();
						updatePausePlay();
						mBtnPlayPause.requestFocus();
					} else {
						show();
						handle = false;
					}
					break;
				case KeyEvent.KEYCODE_MEDIA_PAUSE :
					show();
					if (mPlayer.isPlaying()) {
						doPause();
						updatePausePlay();
						mBtnPlayPause.requestFocus();
					} else {
						handle = false;
					}
					break;
				case KeyEvent.KEYCODE_MEDIA_STOP :
					mPlayer.finish();
					break;
				// CENTER commits a seek. On the focused seek bar it enters seek mode at the
				// current speed and points the bar's left and right neighbours at itself so the
				// arrows stay on it. Otherwise it opens the browser bar.
				case KeyEvent.KEYCODE_DPAD_CENTER :
					if (mSeeking) {
						doSeek();
					} else if (mShowing && mSeekBar.hasFocus()) {
						seek(0);
						mSeekBar.setNextFocusLeftId(R.id.vp_seek_bar);
						mSeekBar.setNextFocusRightId(R.id.vp_seek_bar);
					} else if (!mBrowsingBar) {
						showRelated();
					}
					break;
				default :
					handle = false;
					break;
			}
		}

		return handle;
	}

	/**
	 * Seekable media jumps to mSeekDuration seconds. For time shift, 0 restores the intent URL and
	 * marks no active shift, and any other offset plays the last fetched time-shift URL. Seek mode
	 * then ends and the controls hide.
	 */
	private void doSeek() {
		if (mPlayer.canSeek()) {
			mPlayer.seekTo(mSeekDuration * 1000);
		} else if (mPlayer.canTimeShift()) {
			if (mSeekDuration == 0) {
				// resume original video
				mLastTimeShift = -1;

				String url = mPlayer.getIntent().getStringExtra(
						"BasicPlayerActivity:Url");
				mPlayer.timeShiftTo(url);
			} else {
				mLastTimeShift = mSeekDuration;
				mPlayer.timeShiftTo(mTimeShiftUrl);
			}
		}

		resetSeekParams();
		hide();
	}

	/**
	 * -1 and 1 move the speed index one step within its bounds, and 0 keeps it. From index 8, two
	 * steps right reach index 10 (+4 s per tick), and one step left then gives index 9 (+2 s).
	 */
	private void seek(int direction) {
		if (mPlayer.canTimeShift() || mPlayer.canSeek()) {
			// adjust seek speed
			switch (direction) {
				case -1 :
					if (mSeekRatioIndex > 0) {
						mSeekRatioIndex--;
					}
					break;
				case 1 :
					if (mSeekRatioIndex < SEEK_RATIOS.length - 1) {
						mSeekRatioIndex++;
					}
					break;
			}

			// enter seeking mode
			if (!mSeeking) {
				mSeeking = true;
				setSeekHint();
			}
			mSeekBar.requestFocus();

			// pin seek thumb
			mHandler.removeMessages(FADE_OUT);
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.removeMessages(SHIFT_SEEK);
			mHandler.sendEmptyMessage(SHIFT_SEEK);
		}
	}

	/**
	 * Runs on each SHIFT_SEEK tick. It advances mSeekDuration, places the popup over the thumb,
	 * fills in the time and speed, and requests a thumbnail for the target moment.
	 */
	private void showSeekThumb() {
		updateSeekDuration();

		// popup movie thumbnail
		try {
			// Reads the private mThumb field of AbsSeekBar by reflection; any exception in this
			// block is printed, and the popup update is skipped for this tick.
			Field field = AbsSeekBar.class.getDeclaredField("mThumb");
			field.setAccessible(true);

			Drawable thumb = (Drawable) field.get(mSeekBar);
			// With a bar 1000 px wide, max 1000 and a 40 px thumb, progress 500 gives 500 + 20 * 0
			// - 91 = 409, and progress 0 gives 0 + 20 * 1 - 91 = -71. Note that
			// getIntrinsicWidth() / 2 is integer division.
			int xoff = (int) (mSeekBar.getWidth()
					* mSeekBar.getProgress() / mSeekBar.getMax()
					+ thumb.getIntrinsicWidth()
					/ 2
					* (-0.002 * mSeekBar.getProgress() + 1.0) - 91.0);
			int yoff = -270;
			if (mPopupSeek.isShowing()) {
				mPopupSeek.update(mSeekBar, xoff, yoff, -1, -1);
			} else {
				mPopupSeek.showAsDropDown(mSeekBar, xoff, yoff);
			}

			// time shown in the popup
			if (mPlayer.canTimeShift()) {
				// For time shift, the time shown is the duration plus the offset in milliseconds.
				mPopupSeekTimeText.setText(stringForTime(mPlayer
						.getDuration() + mSeekDuration * 1000));
			} else if (mPlayer.getTvodStartTime() > 0) {
				mPopupSeekTimeText
						.setText(stringForTime(DateTimeUtils
								.millisecSinceMidnight(mPlayer
										.getTvodStartTime()
										+ mSeekDuration * 1000)));
			} else if (mPlayer.canSeek()) {
				long position = mPlayer.getCurrentPosition();
				long duration = mPlayer.getDuration();
				long elapsed = Math.min(
						Math.max(
								0,
								mSeeking ? (long) mSeekDuration * 1000
										: position),
						duration);
				mPopupSeekTimeText.setText(stringForTime(elapsed));
			} else {
				mPopupSeekTimeText.setText("");
			}

			mPopupSeekRatioText.setText(Math
					.abs(SEEK_RATIOS[mSeekRatioIndex])
					+ "X");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For time shift, a fresh request both supplies the thumbnail base URL (with the timestamp
		// appended) and updates mTimeShiftUrl, which doSeek later plays. getTvodStartTime
		// thumbnails append a timestamp, movie and clip thumbnails append the offset in seconds,
		// and otherwise a placeholder image is shown.
		if (mPlayer.canTimeShift()) {
			UserInfo user = UserInfo.getInstance();
			Date date = new Date(user.getCurrentTime() + mSeekDuration
					* (long) 1000);
			final String dateStr = THUMB_DATE_FORMAT.format(date);

			Map<String, String> params = new HashMap<String, String>();
			params.put("channel_id",
					mPlayer.getChannelId());
			params.put("mf_code", mPlayer.getMfCode());
			params.put("duration",
					String.valueOf(mPlayer.getTstv() * 60));
			params.put("p0", dateStr);

			TimeShiftDetail.getTimeShift(params,
					new TimeShiftDetail.Listener() {

						public void updateData(TimeShiftDetail.Data detail) {
							mTimeShiftUrl = detail.getUrl();
							Picasso.with(mContext)
									.load(detail.getThumbUrl()
											+ dateStr)
									.resize(165, 93)
									.centerInside().noFade()
									.into(mPopupSeekThumb);
						}
					});
		} else if (mPlayer.getTvodStartTime() > 0
				&& !TextUtils.isEmpty(mPlayer.getTvodThumbUrl())) {
			Date date = new Date(mPlayer.getTvodStartTime()
					+ mSeekDuration * (long) 1000);
			final String dateStr = THUMB_DATE_FORMAT.format(date);

			Picasso.with(mContext)
					.load(mPlayer.getTvodThumbUrl() + dateStr)
					.resize(165, 93).centerInside().noFade()
					.into(mPopupSeekThumb);
		} else if (!TextUtils.isEmpty(mPlayer.getMovieThumbUrl())) {
			Picasso.with(mContext)
					.load(mPlayer.getMovieThumbUrl() + mSeekDuration)
					.resize(165, 93).centerInside().noFade()
					.into(mPopupSeekThumb);
		} else if (!TextUtils.isEmpty(mPlayer.getClipThumbUrl())) {
			Picasso.with(mContext)
					.load(mPlayer.getClipThumbUrl()
							+ mSeekDuration).resize(165, 93)
					.centerInside().noFade().into(mPopupSeekThumb);
		} else {
			mPopupSeekThumb
					.setImageResource(R.drawable.img_timeshift_thumb_na);
		}
	}

	/**
	 * For seekable media, the first tick, when mSeekDuration is still 0, starts from the current
	 * position: at 125,400 ms with index 11 the result is 125 + 8 = 133 s. The result is then
	 * clamped per mode, for example to -3600..0 for time shift with getTstv() = 60.
	 */
	private void updateSeekDuration() {
		// calculate relative duration
		if (mPlayer.canSeek()
				&& !mPlayer.canTimeShift()
				&& mSeekDuration == 0) {
			mSeekDuration = mPlayer.getCurrentPosition() / 1000;
		}
		mSeekDuration += SEEK_RATIOS[mSeekRatioIndex];

		// check seek boundary
		if (mPlayer.canSeek()) {
			mSeekDuration = Math.min(
					Math.max(0, mSeekDuration),
					mPlayer.getDuration() / 1000);
		} else if (mPlayer.canTimeShift()) {
			mSeekDuration = Math.max(-1 * (mPlayer.getTstv() * 60),
					Math.min(0, mSeekDuration));
		}

		setProgress();
	}

	private void setSeekHint() {
		mTxtHint.setText(mContext.getString(mSeeking
				? R.string.hint_seeking
				: R.string.hint_start_seeking));
	}

	/**
	 * Ends seek mode: it hides the popup, returns the offset to 0 or to the active shift, resets
	 * the speed, re-arms the fade and progress updates, stops the ticks, and clears the custom
	 * focus neighbours (0 means none).
	 */
	private void resetSeekParams() {
		// hide thumb
		if (mPopupSeek != null) {
			mPopupSeek.dismiss();
		}

		if (mPlayer.canSeek())
			mSeekDuration = 0;

		if (mPlayer.canTimeShift())
			mSeekDuration = mLastTimeShift == -1 ? 0 : mLastTimeShift;

		mSeeking = false;
		mSeekRatioIndex = 8;

		Message msg = mHandler.obtainMessage(FADE_OUT);
		mHandler.sendMessageDelayed(msg, DEFAULT_TIMEOUT);
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		mHandler.removeMessages(SHIFT_SEEK);

		mSeekBar.setNextFocusLeftId(0);
		mSeekBar.setNextFocusRightId(0);

		setSeekHint();
	}

	/**
	 * The settings button is wired but does nothing.
	 */
	public void onClick(View view) {
		if (view == mBtnPlayPause) {
			show();
			doPausePlay();
		} else if (view == mBtnMenu) {
			showRelated();
		} else if (view == mBtnSettings) {
			// settings button has no action
		}
	}

	/**
	 * Opens only for the five browser types and only once. The controls hide, the bar is attached
	 * at the bottom with half the screen height (1080 px gives 540), the cover flow takes focus,
	 * and page 1 loads.
	 */
	private void showRelated() {
		if ((mPlayer.getType().equals("type_live_tv")
				|| mPlayer.getType().equals(
						"type_movie")
				|| mPlayer.getType().equals(
						"type_clip")
				|| mPlayer.getType().equals(
						"type_media") || mPlayer
				.getType().equals("type_sport"))
				&& !mBrowsingBar) {
			hide();
			mBrowsingBar = true;

			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);

			wm.getDefaultDisplay().getMetrics(metrics);
			int height = (int) (metrics.heightPixels * 0.5);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, height);
			lp.gravity = Gravity.BOTTOM;

			mAnchor.addView(mBrowserBar, lp);
			mBrowserCoverFlow.requestFocus();

			getData(1);
		}
	}

	/**
	 * Shows a new loading dialog on each call. Live TV posts EventChannelQueried and its reply
	 * arrives in onChannelListAvailable; movies and media make paged requests; other types dismiss
	 * the dialog at once.
	 */
	private void getData(int page) {
		mLoadingDialog = new ProgressDialog(mContext);
		mLoadingDialog.setMessage("Loading...");
		mLoadingDialog.show();
		mBrowserPage = page;

		if (mPlayer.getType().equals("type_live_tv")) {
			Bus.get().post(new EventChannelQueried());
		} else if (mPlayer.getType().equals("type_movie")) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("movie_id", mPlayer.getMovieId());
			params.put("type_id", mPlayer.getTypeId());
			params.put("page", String.valueOf(mBrowserPage));
			params.put("num",
					String.valueOf(RELATED_MOVIE_PAGE_SIZE));

			MovieList.getRelatedMovies(params, new MovieList.Listener() {

				public void updateData(MovieList result) {
					mLoadingDialog.dismiss();
					if (mBrowserPage == 1)
						mBrowserCoverFlow.startBeginAnimation();
					List<MovieDetail> data = result.getData();
					if (data != null && !data.isEmpty()) {
						// Only the element at index 30 is dropped, so a response of 31 keeps 30
						// items and marks that a next page exists.
						if (data.size() > RELATED_MOVIE_PAGE_SIZE) {
							data.remove(RELATED_MOVIE_PAGE_SIZE);
							mBrowserHasNextPage = true;
						} else {
							mBrowserHasNextPage = false;
						}

						mBrowserList.addAll(data);

						// The first page centres tile 6 when it has at least 7 items. Later pages
						// re-centre on the middle: a list grown to 60 selects 30.
						if (mBrowserSelectedPos == -1
								&& mBrowserList.size() >= 7) {
							mBrowserSelectedPos = 6;
						} else {
							mBrowserSelectedPos = mBrowserList
									.size() / 2;
						}

						mBrowserCoverFlow
								.updateDataSet(mBrowserSelectedPos);
					}
				}
			});
		} else if (mPlayer.getType().equals(
				"type_media")) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("category_id",
					mPlayer.getClipCateId());
			params.put("page",
					String.valueOf(mBrowserPage));
			params.put("type_id",
					mPlayer.getTypeId());
			params.put("num",
					String.valueOf(RELATED_MOVIE_PAGE_SIZE));

			ContentMediaDetail.getClip(
					params,
					new ContentMediaDetail.IListener<ObjectResult<List<ContentMediaDetail>>>() {

						public void updateData(
								ObjectResult<List<ContentMediaDetail>> data) {
							mLoadingDialog.dismiss();
							List<ContentMediaDetail> list = data
									.getData();
							if (mBrowserPage == 1)
								mBrowserCoverFlow
										.startBeginAnimation();
							if (list != null) {
								if (list.size() > RELATED_MOVIE_PAGE_SIZE) {
									list.remove(RELATED_MOVIE_PAGE_SIZE);
									mBrowserHasNextPage = true;
								} else {
									mBrowserHasNextPage = false;
								}

								mBrowserList.addAll(list);

								if (mBrowserSelectedPos == -1
										&& mBrowserList.size() >= 7) {
									// Media centres tile 3 on the first page instead of 6.
									mBrowserSelectedPos = 3;
								} else {
									mBrowserSelectedPos = mBrowserList
											.size() / 2;
								}

								mBrowserCoverFlow
										.updateDataSet(mBrowserSelectedPos);
							}
						}
					});
		} else {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Handles the reply to EventChannelQueried. Channels arrive as one unpaged list, and the
	 * opening animation starts on every reply.
	 */
	@Subscribe
	public void onChannelListAvailable(
			EventChannelListAvailable event) {
		List<ChannelDetail> list = event.getChannelList();
		mLoadingDialog.dismiss();
		mBrowserCoverFlow.startBeginAnimation();
		if (list != null) {
			mBrowserHasNextPage = false;
			mBrowserList.addAll(list);
			if (mBrowserSelectedPos == -1
					&& mBrowserList.size() >= 7) {
				mBrowserSelectedPos = 3;
			} else {
				mBrowserSelectedPos = mBrowserList.size() / 2;
			}

			mBrowserCoverFlow.updateDataSet(mBrowserSelectedPos);
		}
	}

	/**
	 * Plays a channel posted on the bus through the same route as a cover flow click.
	 */
	@Subscribe
	public void onChannelPlayed(EventChannelPlayed event) {
		if (event.getChannel() != null) {
			playLiveTvChannel(event.getChannel());
		}
	}

	/**
	 * Closes the shared loading dialog from MessageBoxUtils and shows the error; the browser's own
	 * mLoadingDialog is a separate dialog.
	 */
	@Subscribe
	public void onRequestError(EventRequestError event) {
		MessageBoxUtils.dismissLoadingDialog();
		MessageBoxUtils.makeErrorBox(mContext, event);
	}

	/**
	 * Acts only on user changes, so setProgress updates do not loop back. Seekable media seeks at
	 * once. For time shift, 1000 returns to the unshifted stream, and any other value becomes an
	 * offset: with getTstv() = 60, pos 750 gives -250 * 3600 / 1000 = -900 s, which is then
	 * requested and played.
	 */
	public void onProgressChanged(SeekBar seekBar,
			int progress, boolean fromuser) {
		if (mPlayer == null || !fromuser) {
			return;
		}

		if (mPlayer.canSeek()) {
			long duration = mPlayer.getDuration();
			long newPos = (duration * progress) / 1000L;
			mPlayer.seekTo((int) newPos);
		} else if (mPlayer.canTimeShift()) {
			int pos = mSeekBar.getProgress();
			if (pos == 1000) {
				// resume original video
				mSeekDuration = 0;

				String url = mPlayer.getIntent().getStringExtra(
						"BasicPlayerActivity:Url");
				mPlayer.timeShiftTo(url);
			} else {
				mSeekDuration = (pos - 1000) * mPlayer.getTstv() * 60
						/ 1000;
				setProgress();

				UserInfo user = UserInfo.getInstance();
				Date date = new Date(user.getCurrentTime()
						+ mSeekDuration * (long) 1000);
				final String dateStr = THUMB_DATE_FORMAT
						.format(date);

				Map<String, String> params = new HashMap<String, String>();
				params.put("channel_id",
						mPlayer.getChannelId());
				params.put("mf_code",
						mPlayer.getMfCode());
				params.put("duration", String
						.valueOf(mPlayer.getTstv() * 60));
				params.put("p0", dateStr);

				TimeShiftDetail.getTimeShift(params,
						new TimeShiftDetail.Listener() {

							public void updateData(TimeShiftDetail.Data detail) {
								// The offset becomes the active shift only once the stream URL
								// arrives.
								mLastTimeShift = mSeekDuration;

								mTimeShiftUrl = detail.getUrl();
								mPlayer.timeShiftTo(mTimeShiftUrl);
							}
						});
			}
		}
	}

	public void onStartTrackingTouch(SeekBar bar) {
		// A one-hour timeout keeps the controls up for the whole drag; progress updates stop so
		// they do not move the thumb under the finger.
		show(3600000);
		mDragging = true;
		mHandler.removeMessages(SHOW_PROGRESS);
	}

	/**
	 * Clears mDragging before setProgress, so the bar reflects the real position again; progress
	 * updates then resume.
	 */
	public void onStopTrackingTouch(SeekBar bar) {
		mDragging = false;
		setProgress();
		updatePausePlay();
		show();
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}

	/**
	 * After enabling or disabling every control, disableUnsupportedButtons re-applies the seek bar
	 * state by player capability, so enabling does not turn on seeking for a player that supports
	 * neither mode.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (mBtnPlayPause != null)
			mBtnPlayPause.setEnabled(enabled);
		if (mSeekBar != null)
			mSeekBar.setEnabled(enabled);
		if (mBtnMenu != null)
			mBtnMenu.setEnabled(enabled);
		if (mBtnSettings != null)
			mBtnSettings.setEnabled(enabled);

		disableUnsupportedButtons();
		super.setEnabled(enabled);
	}

	/**
	 * Resets only the offset; seek mode, speed and the active shift are left as they are.
	 */
	public void resetController() {
		mSeekDuration = 0;
	}
}
