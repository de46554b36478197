/*
 * Shows a radio station playlist in a RecyclerView and plays it through a bound AudioService by
 * sending start-service intents that carry player type 3. When the resource arrays mark the
 * playlist as expandable, a separate playlist manager service loads a saved JSON file or expands
 * the resources, and it reports back by local broadcasts. Otherwise onCreate builds the playlist
 * directly from the arrays. onStart binds the audio and cache services and registers three
 * receivers, and onStop saves the playlist when needed, unbinds and unregisters them. Between
 * those calls, service broadcasts, a one-second ticker and a blinking time label keep the
 * controls, title and position in step. Context-menu groups set ringtones after permission steps,
 * share text, fetch track info for a dialog, or manage cached downloads.
 */
package com.mivorio.dev315366.app303886;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Handles clicks on the control buttons and the adapter's item-click and context-menu callbacks,
 * and all of them act on the same playlist and service fields.
 */
public class Shoutcastradio_1615204311_083f7baf0a extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	private static final String COMPATIBILITY_MODE_NAME = "material";
	private static boolean enabled = true;
	/**
	 * Shared by every instance; isParentReachable asks it about this activity using the
	 * compatibility-mode name above.
	 */
	private static MivorioActivity.ParentResolver parentChecker = new MivorioActivity.ParentResolver();

	/**
	 * Key in the activity's own preferences for the first fully visible row, written by
	 * saveListState and read back by restoreListPosition.
	 */
	private static final String STATE_LIST_INDEX = "listIndex";
	/**
	 * This key and CURRENT_TRACK store the playlist's playback state name and current index, and
	 * saveListState writes them next to the list index.
	 */
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";
	/**
	 * Names the shared-preferences file that getPrefs opens, where the shuffle and repeat modes
	 * are stored; it is separate from the file behind getPreferences.
	 */
	private static final String ACTIVITY_NAME = "com.mivorio.dev315366.app303886.AudioActivity";
	/**
	 * A launching intent with this extra set to true stops onCreate from arming the automatic play
	 * of track 0.
	 */
	private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";

	/**
	 * Both preference keys store an enum name(); getShuffleModeOrDefault turns the shuffle value
	 * back into an enum with valueOf.
	 */
	private static final String STATE_SAVED_SHUFFLE_MODE = "PLAYLIST_MODE";
	private static final String STATE_SAVED_REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Bundle keys for the track-info dialog state; onSaveInstanceState writes them and onCreate
	 * reads them back after recreation.
	 */
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	/**
	 * Holds lastBadHtml, the value isNewHtml compares stream URIs against, across recreation.
	 */
	private static final String STATE_LAST_HTML = "LastBad7Html";
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_INFO_SCROLLING = "TrackInfoScrollY";

	/**
	 * Bundle keys for the status text, the deferred refresh animation, the refresh menu item and
	 * the expandable flag.
	 */
	private static final String STATE_STATUS_TEXT = "StatusText";
	private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Id of the indeterminate progress dialog shown while track info loads; id 2 is the track info
	 * dialog that shows the result.
	 */
	private static final int GET_TRACK_INFO_DIALOG = 3;

	/**
	 * Set by onToolbarSwatchReady and used as the background of the music controls frame.
	 */
	private int toolbarColor;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; it is saved in
	 * the bundle and compared with the no-track string when playback stops.
	 */
	private String statusText;

	/**
	 * Set to null when the cache service disconnects.
	 */
	private CacheSession cacheHolder;

	/**
	 * Starts at -1 and is filled once in onCreate from StationNames; the share actions pass it to
	 * StationNames.getStationName for their fallback text.
	 */
	int accentColorIndex = -1;

	/**
	 * Set when the bound service connects and cleared in onDestroy; nearly every caller
	 * null-checks it first.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private AudioCacheService audioCacheService;
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private LocalBroadcastManager broadcastManager;

	/**
	 * True between the cache service connecting and either onStop unbinding it or the service
	 * disconnecting.
	 */
	private boolean cacheBound;

	/**
	 * This field holds the menu group (1 ringtone, 2 notification, 3 alarm), and the next holds
	 * the playlist row. They are kept while permission prompts or the settings screen are open,
	 * and -1 in both means nothing is pending.
	 */
	private int pendingPermissionType = -1;
	private int pendingPermissionRequest = -1;

	/**
	 * Cancelled and cleared in onStop whenever it is set.
	 */
	private CacheSyncTask cacheSyncTask;

	/**
	 * Content view of track info dialog 2; it is replaced each time that dialog is created, filled
	 * by onPrepareDialog and read for its scroll offset when the state is saved.
	 */
	private View trackInfoView;

	/**
	 * Texts shown in the track info dialog, filled by showTrackInfo or the tag listener and saved
	 * across recreation; an empty or null value hides that section.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Item whose info is being fetched; the context menu sets it and onPrepareDialog reads it. A
	 * non-null value saved in the bundle tells onCreate that a fetch was under way.
	 */
	AudioItem pendingItem;
	/**
	 * Running info fetch, cancelled when the progress dialog is cancelled or the activity is
	 * destroyed.
	 */
	TrackInfoTask infoTask;

	/**
	 * A stream URI equal to this value is not fetched again, and the empty result is shown at
	 * once.
	 */
	volatile String lastBadHtml;
	/**
	 * True while dialog 2 is meant to be showing; its OK button and cancel clear it, and
	 * onPrepareDialog fills the view only while it is set.
	 */
	boolean showingTrackInfo;

	/**
	 * True when the resource arrays mark the playlist as expandable. It switches on loading
	 * through the manager service, saving in onStop and resyncing in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Armed only on a fresh launch that did not come from a notification. refreshList or
	 * onServiceConnected consume it to play track 0.
	 */
	private boolean autoPlayPending;
	private boolean retainingInstance;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private Playlist playlist;
	/**
	 * Refresh action item, or null before the menu exists or when the refresh item is removed;
	 * startRefreshAnimation expands its action view to show progress.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set whenever the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * True when a refresh animation was requested before the menu existed; onCreateOptionsMenu
	 * starts it then. It is also saved across recreation.
	 */
	private boolean progressActive;

	private PlayerType playbackMode = PlayerType.STREAM;
	/**
	 * One reused toast, so a new message replaces the text of the one showing instead of queuing
	 * behind it.
	 */
	private Toast toast = null;
	/**
	 * Starting values that stay until applyToolbarColor resolves colours from the theme or the
	 * toolbar swatch.
	 */
	private int accentColor = 0xdfffffff;
	private int themeAccent = 0xdfffffff;
	/**
	 * bindRequested keeps onStart from binding a second time while a bind is still pending; onStop
	 * clears both flags after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These flags gate both the context-menu entries and their handlers; as written, only sharing
	 * is on.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean showShareAction = true;
	/**
	 * Row index taken from the launching intent's AutoPlayTrack extra; -1 means none, and it is
	 * reset to -1 once used.
	 */
	private int autoPlayTrack = -1;

	/**
	 * These views are looked up lazily by the setters. onStop nulls trackTitleView and seekBar so
	 * they are found again, and playTrackAt also nulls trackTitleView.
	 */
	private TextView currentTimeView;
	private SeekBar seekBar;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Flipped on every blink tick, so the time label alternates between visible and invisible.
	 */
	private boolean progressBlinkVisible = false;
	/**
	 * Created with the activity on the main thread; callbacks from info tasks post dialog work
	 * through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Rotation of the default display, read once in onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * Once the service is bound, this either gives the service this playlist or adopts the
	 * service's equal one, and then runs any pending auto-play.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The binder holds a reference to the service, and get() can return null, which is why
			// the checks below test audioService again.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
			// Brings the buttons, title and time up to date for whatever the service is already
			// doing.
			syncPlaybackUi();
			// When the service is paused on this list, blinking stops so the paused position stays
			// steady.
			if ((audioService != null) && (isPlayingThisPlaylist()) && (audioService.getState() == AudioService.PlaybackState.Paused))
			{
				if (blinkController != null) blinkController.stop();
			}
			// Without both a local list and a service there is nothing to hand over or auto-play.
			if ((playlist == null) || (audioService == null)) return;
			Playlist servicePlaylist = audioService.getPlaylist();
			// A service with no list or an empty list receives this one with auto-play off; actual
			// playback waits for the auto-play step below.
			if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
			}
			else if (playlist.isSameAs(servicePlaylist))
			{
				// The service already holds an equal list, so its instance is adopted here and in
				// the adapter, and the activity and service then share one current index and
				// playback state.
				playlist = servicePlaylist;
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
				if (adapter != null) adapter.setPlaylist(servicePlaylist);
			}

			// An explicit track from the launching intent takes priority over the plain autoplay
			// of track 0. Both flags are cleared once used, so a reconnect does not start playback
			// again.
			// As in refreshList, auto-play starts only when the service is stopped, or paused on
			// another list.
			boolean canAutoPlay = audioService.isStopped()
					|| (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
			// Example: launched with AutoPlayTrack 2 while the service plays another list,
			// canAutoPlay is false, nothing starts, and the index still resets to -1.
			if (autoPlayTrack >= 0)
			{
				if (canAutoPlay)
				{
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
				autoPlayPending = false;
			}
			else if (autoPlayPending)
			{
				if (canAutoPlay)
				{
					playTrackAt(0);
				}
				autoPlayPending = false;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Only the flag is cleared; audioService keeps its old reference until onDestroy.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// This also sets the cache file name the service works with, so it happens as soon as
			// the binder arrives.
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;
			audioCacheService.setCacheFile("audio_cache.dat");
			audioCacheService.setCacheFile("Shoutcastradio_1615204311_083f7baf0a_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			cacheHolder = null;
		}
	};

	/**
	 * BlinkController runs this repeatedly between start and stop; each run toggles the time
	 * label's visibility.
	 */
	private BlinkController blinkController = new BlinkController(new Runnable()
	{
		@Override
		public void run()
		{
			if (currentTimeView != null)
			{
				if (progressBlinkVisible)
				{
					currentTimeView.setVisibility(View.VISIBLE);
				}
				else
				{
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				progressBlinkVisible = !progressBlinkVisible;
			}
		}
	});

	/**
	 * Refreshes the seek bar and time label once a second. It stops rescheduling as soon as the
	 * service is not playing, so syncPlaybackUi must post it again when playback resumes.
	 */
	private Runnable progressTicker = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int pos = audioService.getPosition();
					// A position of -1 means the service has none; the bar then gets -1 and the
					// label shows 0:00.
					if (pos != -1)
					{
						seekBar.setProgress(pos);
						setCurrentTimeText(TimeFormatter.format(pos));
					}
					else
					{
						seekBar.setProgress(pos);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying())
					{
						// The next tick is posted on the seek bar's queue, or on the time label's
						// when there is no seek bar.
						seekBar.postDelayed(progressTicker, 1000);
					}
				}
				else
				{
					int pos = audioService.getPosition();
					if (pos != -1)
						setCurrentTimeText(TimeFormatter.format(pos));
					else
						setCurrentTimeText("0:00");
					if (audioService.isPlaying()) currentTimeView.postDelayed(progressTicker, 1000);
				}
			}
		}
	};

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * Delegates to the shared resolver, passing this activity and the compatibility-mode name.
	 */
	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isParentReachable(this, COMPATIBILITY_MODE_NAME);
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Shoutcastradio_1615204311_083f7baf0a_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Radio";
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// Parent activity class names come from a string-array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Each control button ends in an intent to the running service class, so commands go through
	 * onStartCommand rather than through direct calls.
	 */
	@Override
	public void onClick(View v)
	{
		if (v == null) return;
		int id = v.getId();
		if (id == R.id.play) // Play / resume playback
		{
			if (audioService != null)
			{
				// The service receives this list first, so the play intent's index refers to the
				// rows shown here; with no playlist the index is 0.
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				i.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
				i.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
				startService(i);
				getEventName();
				getActivityTitleForAnalytics();
			}
		}
		else if (id == R.id.pause) // Pause playback
		{
			if (audioService != null)
			{
				Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(i);
			}
		}
		else if (id == R.id.stop) // Stop playback
		{
			if (audioService != null)
			{
				Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(i);
			}
		}
		else if (id == R.id.prev) // Previous
		{
			// When the service is on this list it moves to the previous track itself; otherwise
			// only this list's cursor moves and the rows redraw, and nothing starts playing.
			if (isPlayingThisPlaylist())
			{
				Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(i);
			}
			else if (playlist != null)
			{
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.next) // Next
		{
			// Same split as Previous: the service skips when it owns this list, otherwise the
			// local cursor advances with the MANUAL reason.
			if (isPlayingThisPlaylist())
			{
				Intent i = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
				startService(i);
			}
			else if (playlist != null)
			{
				playlist.next(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.indicator_shuffle)
		{
			// Toggles between the two modes; any mode other than SEQUENTIAL switches back to
			// SEQUENTIAL, and the change is saved and shown as a toast.
			if (getShuffleModeOrDefault() == Playlist.ShuffleMode.SEQUENTIAL)
			{
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
			}
			else
			{
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat)
		{
			// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. A missing playlist or mode counts
			// as OFF, so the first press then picks ONE_TRACK and still stores it and tells the
			// service.
			switch((playlist != null) && (playlist.repeatMode != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF)
			{
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
			}
		}
	}

	@Override
	public void onItemClick(int index)
	{
		// Negative indexes, such as a row with no adapter position, are ignored.
		if (index < 0) return;
		// Play this track.
		playTrackAt(index);
		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * The group id encodes the action and the item id carries the row index, which is how
	 * onContextItemSelected recovers both. Track info appears only for an existing item, and a
	 * ringtone also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, final int index)
	{
		if ((playlist == null) || (!playlist.isValidIndex(index))) return;
		AudioItem audioItem = playlist.getItem(index);
		if (audioItem != null)
		{
			menu.setHeaderTitle(audioItem.title);
			menu.add(6, index, 0, R.string.audio_context_menu_track_info);

		}
		else
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		if ((ringtoneAllowed) && (isPhoneAvailable()))
		{
			menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
		}
		if (notificationAllowed)
		{
			menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmAllowed)
		{
			menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (shareAllowed)
		{
			menu.add(4, index, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The superclass sets the content view, so the stub and views looked up below already
		// exist.
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setTitle(R.string.Shoutcastradio_1615204311_083f7baf0a_activity_title);

		// The stub is swapped for the radio controls layout; NO_ID lets the inflated view keep the
		// id from its own layout instead of taking one from the stub.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View contentView = stub.inflate();
			if (contentView == null)
			{
				stub.setVisibility(View.GONE);
			}
		}

		// The fields are still null here, so each button is looked up and wired to onClick.
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Filled only on the first pass, while it is still -1.
		if (accentColorIndex == -1) accentColorIndex = StationNames.getTitleResId(this);

		// Local copies that decide the cache age below; the field copy of showingTrackInfo is set
		// separately from the bundle.
		boolean showingTrackInfo = false;
		boolean getTrackInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
			this.showingTrackInfo = showingTrackInfo;
			this.lastBadHtml = savedInstanceState.getString(STATE_LAST_HTML);
			// A restored pending item means a fetch was under way, and that forces a fresh
			// playlist load with max age 0.
			pendingItem = savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
			getTrackInfo = (pendingItem != null);
			trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLLING, 0);
			statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
			// Shows the saved status text again, which also stores it back into statusText.
			if (statusText != null) setTrackTitle(statusText);
			progressActive = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
		}

		boolean fromNotification = false;
		Intent intent = getIntent();
		if (intent != null)
		{
			// -1 when the extra is absent; refreshList or onServiceConnected act on it later.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			boolean wakeScreen = intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
			if (wakeScreen) fromNotification = true;
		}
		// Recreation and launches from a notification leave playback alone; only a fresh start
		// plays track 0.
		autoPlayPending = (savedInstanceState == null) && (!fromNotification);

		// See if we need to load or expand the playlist, or if it's already in progress.
		if (Shoutcastradio_1615204311_083f7baf0a_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Playlist is already loading or expanding, so there is nothing else to do.
			if (savedInstanceState == null)
			{
				// A load is already running, so none is started here. The expandable flag is
				// recomputed only on a fresh start because the bundle restores it otherwise.
				playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615204311_083f7baf0a_track_types, R.array.Shoutcastradio_1615204311_083f7baf0a_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Shoutcastradio_1615204311_083f7baf0a_PlaylistManager.isExpanding(this))
			{
				startRefreshAnimation(); // Make sure we reflect playlist building state.
			}
		}
		else
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615204311_083f7baf0a_track_types, R.array.Shoutcastradio_1615204311_083f7baf0a_track_files);
			if (playlistExpandable)
			{
				// Playlist can be expanded at runtime. Load the playlist.
				needRefreshAction = true; // Always show the "Refresh" button.
				// Sent as MAX_AGE_MILLISECS: 86400000 ms is 24 hours, and restored track-info
				// state lowers it to 0.
				long maxAge = 86400000L;
				if ((showingTrackInfo) || (getTrackInfo)) maxAge = 0L;
				startPlaylistLoad(maxAge);
			}
			else
			{
				// Playlist was built at design time. Build it now.
				final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

				// This key must match the one in expandPlaylist, because the service and
				// isSameAs compare playlists by it.
				expander.playlistKey = "Shoutcastradio_1615204311_083f7baf0a/radio_playlist_61";
				// Builds the playlist from the resource arrays for files, titles, descriptions and
				// types.
				Playlist.PlaylistExpander configured = expander.withResources(this, R.array.Shoutcastradio_1615204311_083f7baf0a_track_files, R.array.Shoutcastradio_1615204311_083f7baf0a_track_titles, R.array.Shoutcastradio_1615204311_083f7baf0a_track_descriptions, R.array.Shoutcastradio_1615204311_083f7baf0a_track_types);
				configured.source = Playlist.PlaylistSource.AUTOMATIC;
				// The shuffle mode comes from preferences, while repeat always starts OFF.
				configured.shuffleMode = getShuffleModeOrDefault();
				configured.repeatMode = Playlist.RepeatMode.OFF;
				configured.ownerClassName = getClass().getName();

				this.playlist = configured.build();


				// Attaches the adapter. The service is usually not bound yet in onCreate, so
				// auto-play normally happens later in onServiceConnected.
				refreshList();

			}
		}

		// Volume keys on this screen adjust the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, contentAdLayout);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) displayRotation = display.getRotation();
		// -1 asks applyToolbarColor to take the text colour from the toolbar theme.
		applyToolbarColor(-1);

	}

	/**
	 * Clears the fetch state at once and posts the UI work to the handler, so callbacks from any
	 * thread can call it. It builds the title and a status block from the stream info, then shows
	 * dialog 2.
	 */
	private void showTrackInfo(final AudioItem item, final StreamInfo info)
	{
		infoTask = null;
		pendingItem = null;
		if (handler != null) handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				removeDialog(GET_TRACK_INFO_DIALOG);
				String status = "";

				// A null result and the shared empty instance (compared by reference) both give
				// just the item title and no status section.
				if ((info == null) || (info == StreamInfo.empty()))
				{
					trackInfoTitle = item.title;
					status = "";
				}
				else
				{
					String lineBreak = System.getProperty("line.separator");
					// Two line separators put a blank line between item title and stream name,
					// giving "Title", blank line, "Name"; an empty name leaves the title alone.
					String crlf = lineBreak+lineBreak;
					if (info.getName().length() > 0)
						trackInfoTitle = item.title + crlf + info.getName();
					else
						trackInfoTitle = item.title;

					// Five lines: online or offline (any nonzero onlineStatus counts as online),
					// current and unique listeners, peak, maximum, and bitrate.
					status = getString((info.onlineStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)) + lineBreak +
							getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineBreak +
							getString(R.string.metadata_peak_listeners, info.peakListeners) + lineBreak +
							getString(R.string.metadata_max_listeners, info.maxListeners) + lineBreak +
							getString(R.string.metadata_bitrate, info.bitrate);
				}
				trackInfoShoutcast = status;

				// Stream info has no artist, album or year, so those sections are emptied and
				// onPrepareDialog hides them.
				trackInfoArtist = "";
				trackInfoAlbum = "";
				trackInfoYear = "";
				trackInfoDescription = item.description;
				trackInfoScrollY = 0;

				showingTrackInfo = true;
				showDialog(2);
				isNewHtml(item.uri);
			}
		});
	}

	// For the pieces: showTrackInfo, and the steps of it that they take one at a time.
	static void playStream(final Shoutcastradio_1615204311_083f7baf0a page, final AudioItem item, final StreamInfo info) {
		page.showTrackInfo(item, info);
	}

	static void clearInfoTask(final Shoutcastradio_1615204311_083f7baf0a page) {
		page.infoTask = null;
	}

	static void clearPendingItem(final Shoutcastradio_1615204311_083f7baf0a page) {
		page.pendingItem = null;
	}

	static void resetTrackInfoScroll(final Shoutcastradio_1615204311_083f7baf0a page) {
		page.trackInfoScrollY = 0;
	}

	/**
	 * Asks the manager service to load the saved JSON file, refusing a file older than maxAge. The
	 * result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void startPlaylistLoad(final long maxAge)
	{
		Intent load = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615204311_083f7baf0a.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615204311_083f7baf0a_PlaylistManager.class);
		load.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615204311_083f7baf0a_playlist.json");
		load.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(load);
	}

	/**
	 * Builds an empty template with the same key and modes, stores it as the manager's current
	 * playlist, and then asks the manager to expand the resource arrays and save the result.
	 * Completion arrives as PLAYLIST_EXPANDED or an ERROR broadcast.
	 */
	private void expandPlaylist()
	{
		Intent expand = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615204311_083f7baf0a.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615204311_083f7baf0a_PlaylistManager.class);
		final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

		expander.playlistKey = "Shoutcastradio_1615204311_083f7baf0a/radio_playlist_61";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleModeOrDefault();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();

		// Set before the EXPAND intent is sent, so the template is already in place when the
		// service handles it.
		Shoutcastradio_1615204311_083f7baf0a_PlaylistManager.setCurrentPlaylist(expander.build());

		expand.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615204311_083f7baf0a_track_files);
		expand.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615204311_083f7baf0a_track_titles);
		expand.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615204311_083f7baf0a_track_descriptions);
		expand.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615204311_083f7baf0a_track_types);
		expand.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615204311_083f7baf0a_playlist.json");
		expand.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expand);
		// The animation stops again when PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
		startRefreshAnimation();
	}

	private void startRefreshAnimation()
	{
		boolean pending;
		if (refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
			pending = false;
		}
		else
		{
			// The menu isn't created yet; start once it is.
			pending = true;
		}
		// Stays true only when the start was deferred; onCreateOptionsMenu checks it and calls
		// back in once refreshMenuItem exists.
		progressActive = pending;
	}

	private void stopRefreshAnimation()
	{
		if (refreshMenuItem != null)
		{
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressActive = false;
	}

	/**
	 * The current list is stored in the manager before the SAVE intent goes out, and the service
	 * writes it to the same JSON file name that loading reads.
	 */
	private void savePlaylistToFile()
	{
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615204311_083f7baf0a.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615204311_083f7baf0a_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615204311_083f7baf0a_playlist.json");
		Shoutcastradio_1615204311_083f7baf0a_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Attaches or updates the adapter and restores the saved scroll position. If a service is
	 * bound, it then consumes the pending auto-play state, an explicit track index first.
	 */
	private void refreshList()
	{

		if (recyclerView == null) return;
		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615204311_083f7baf0a));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.setPlaylist(this.playlist);
			}
		}
		restoreListPosition();

		// With no service yet, both auto-play values stay as they are for onServiceConnected.
		if ((playlist != null) && (audioService != null))
		{
			if (autoPlayTrack >= 0)
			{
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				// && binds tighter than ||, so the test is stopped OR (paused AND on another
				// list). A list paused on this same playlist is left alone so it keeps its
				// position.
				if ((audioService.isStopped()) ||
						(audioService.isPaused()) && (!samePlaylist))
				{
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else
			{
				if (!autoPlayPending) return;
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if ((audioService.isStopped()) ||
					(audioService.isPaused()) && (!samePlaylist))
				{
					playTrackAt(0);
				}
			}
			// Both branches end here, so auto-play of track 0 is also dropped after an explicit
			// track was handled.
			autoPlayPending = false;
		}

	}

    /**
     * Receives the manager's broadcasts: it adopts loaded or expanded playlists, falls back to
     * expanding when nothing loads, and stops the refresh animation on an expand error.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615204311_083f7baf0a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
				// Evaluated before playlist is replaced, so it compares the service with the list
				// this activity held until now; a service with no list also counts as the same.
				boolean isSamePlaylist = (audioService != null) && ((audioService.getPlaylist() == null) ||
						(audioService.getPlaylist().isSameAs(playlist)));

				// Repeat always resets to OFF, and shuffle comes from preferences or the current
				// list.
				Playlist.RepeatMode repeatMode = getRepeatModeOrDefault();
				Playlist.ShuffleMode shuffleMode = getShuffleModeOrDefault();

				Playlist loaded = Shoutcastradio_1615204311_083f7baf0a_PlaylistManager.getCurrentPlaylist();
				if (loaded != null)
				{
					playlist = loaded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// Carries the service's current item and state over into the new list before
					// the adapter sees it.
					mergeLoadedPlaylist(playlist);

					refreshList();
					// A freshly loaded list is written straight back to the file.
					savePlaylistToFile();

					if (isSamePlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					syncPlaybackUi();

					// If the service is paused on this list, blinking stops so the label holds
					// still.
					if ((audioService != null) && (isPlayingThisPlaylist()) && (audioService.getState() == AudioService.PlaybackState.Paused))
					{
						if (blinkController != null) blinkController.stop();
					}
				}
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615204311_083f7baf0a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
				// Nothing could be loaded, so expand the playlist.
				expandPlaylist();
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615204311_083f7baf0a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
				boolean isSamePlaylist = (audioService != null) && ((audioService.getPlaylist() == null) ||
						(audioService.getPlaylist().isSameAs(playlist)));

				Playlist.RepeatMode repeatMode = getRepeatModeOrDefault();
				Playlist.ShuffleMode shuffleMode = getShuffleModeOrDefault();

				Playlist loaded = Shoutcastradio_1615204311_083f7baf0a_PlaylistManager.getCurrentPlaylist();
				if (loaded != null)
				{
					playlist = loaded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					mergeLoadedPlaylist(playlist);

					// No save here, because the expand intent already asked for
					// SAVE_AFTER_EXPANDING.
					refreshList();

					if (isSamePlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				// Runs whether or not a playlist arrived, so a finished expansion always ends the
				// animation.
				stopRefreshAnimation();

            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615204311_083f7baf0a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615204311_083f7baf0a.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusName = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (statusName != null)
                {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant; only ERROR_EXPANDING leads to an action.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;

                    }
                }

            }
        }

		/**
		 * The parameter shadows the outer playlist field. When the service holds a different
		 * instance of an equal list, the service's current item is located in the new list. The
		 * search tries the stored index if it still names that item, then indexOf, then a match by
		 * URI. For example, with the service at index 4 playing Z and Z now at row 2, the new
		 * list's cursor becomes 2.
		 */
		private void mergeLoadedPlaylist(Playlist playlist)
		{
			if ((audioService != null) && (playlist != null))
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null)
				{
					Playlist.ensureInitialized();
					// Callers assign the loaded list to the field before calling, so a service
					// already holding that very instance skips the search.
					if (!servicePlaylist.isSameInstance(Shoutcastradio_1615204311_083f7baf0a.this.playlist))
					{
						// A service on an unrelated list is left untouched; this return also skips
						// copying state and handing the list over.
						if (!servicePlaylist.isSameAs(playlist)) return;
						int index = servicePlaylist.getCurrentIndex();
						if ((index == -1) || (!AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())))
						{
							AudioItem item = audioService.getCurrentItem();
							if (item != null)
							{
								index = playlist.indexOf(item);
								if (index == -1)
								{
									index = playlist.indexOfUri(item.uri);
								}
							}
							else
							{
								index = -1;
							}
						}
						// A failed search (-1) leaves the loaded list's own cursor in place.
						if (playlist.isValidIndex(index))
						{
							playlist.setCurrentIndex(index);
						}
					}
					// The service's playback state is copied so rows can show playing or paused
					// against the new list.
					playlist.playbackState = audioService.getState();
				}
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
			}
		}


    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

        }
    }

    /**
     * Mirrors service broadcasts into the controls, but only while the service plays this
     * activity's list; all other broadcasts are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String intentAction = intent.getAction();
            if (!isPlayingThisPlaylist()) return;
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(intentAction))
            {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state)
                {
                    // Preparing shows the service's title, switches to the pause button, starts
                    // blinking and resets progress to 0:00.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayButtons(true);
                        if ((blinkController != null) && (currentTimeView != null))
                        {
                            blinkController.start();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;

                    case Playing:
                        // Syncing also restarts the one-second ticker, which stopped while the
                        // service was not playing.
                        syncPlaybackUi();

                        updatePlayButtons(true);
                        if ((blinkController != null) && (currentTimeView != null))
                        {
                            blinkController.start();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        // Stopping the blink leaves the paused position showing.
                        updatePlayButtons(false);
                        if (blinkController != null) blinkController.stop();
                        break;

                    case Stopped:
                        // Reset progress display.
                        if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        updatePlayButtons(false);
                        if ((blinkController != null) && (currentTimeView != null))
                        {
                            blinkController.start();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // Any title other than the no-track text is cleared, so a stopped player
                        // shows no stale track name.
                        if (statusText != null)
                        {
                            if (!statusText.equals(getString(R.string.no_track)))
                            {
                                setTrackTitle("");
                            }
                        }
                        break;
                }
                // Every state change redraws the rows so the adapter can show the current state
                // per track.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(intentAction))
            {
                if (seekBar != null)
                {
                    // Both branches format the broadcast position; only the seek bar update
                    // depends on the bar existing.
                    int pos = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    String timeString = TimeFormatter.format(pos);
                    setCurrentTimeText(timeString);
                }
                else
                {
                    int pos = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    String timeString = TimeFormatter.format(pos);
                    setCurrentTimeText(timeString);
                }
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction))
            {
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // An empty or missing text falls back to the no-track string.
                if ((text == null) || (text.length() == 0))
                {
                    text = getString(R.string.no_track);
                }
                else
                {
                    // While stopped, keep an existing status message instead of the new text.
                    if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped))
                    {
                        // While stopped, the new text is replaced by an empty title unless the
                        // current status is the no-track string.
                        if (statusText != null)
                        {
                            if (!statusText.equals(getString(R.string.no_track)))
                            {
                                text = "";
                            }
                        }
                    }
                }
                setTrackTitle(text);
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(intentAction))
            {
            }
            else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(intentAction))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                // Errors are shown in the title line; a missing message leaves the title as it
                // was.
                if (errorMessage != null) setTrackTitle(errorMessage);
            }
        }
    }

	/**
	 * Pulls the current state from the service into the controls, and does so only when the
	 * service is on this list.
	 */
	private void syncPlaybackUi()
	{

		if ((audioService != null) && (isPlayingThisPlaylist()))
		{
			if (audioService.isActive())
			{
				// The title is refreshed only when its view has not been looked up yet, which is
				// the case after onStop or playTrackAt nulled it.
				if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
				int pos = audioService.getPosition();
				String timeString = (pos != -1 ? TimeFormatter.format(pos) : "0:00");
				setCurrentTimeText(timeString);
				if ((audioService.isPlaying()) && (currentTimeView != null))
				{
					// Removing any queued tick before posting keeps exactly one ticker pending
					// however often this runs.
					currentTimeView.removeCallbacks(progressTicker);
					currentTimeView.postDelayed(progressTicker, 1000);
				}
			}
			else
			{
				setCurrentTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * Shows pause instead of play only while playing this list, so at most one of the two is
	 * visible.
	 */
	private void updatePlayButtons(boolean playing)
	{
		boolean showPause = ((playing) && (isPlayingThisPlaylist()));
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void setCurrentTimeText(String text)
	{
		// Looked up lazily because the view can be missing before the controls stub is inflated.
		if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) currentTimeView.setText(text);
	}

	private void setTrackTitle(String title)
	{
		// Stored before the view lookup, so the text survives even when no title view exists and
		// is saved with the state.
		statusText = title;
		if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(title);
	}

	/**
	 * Moves the local cursor, reads the item through the adapter and stops when there is none. It
	 * then hands the service this list, starts playback at that index, and binds if needed or
	 * syncs the controls right away.
	 */
	private void playTrackAt(int index)
	{
		if (playlist != null) playlist.setCurrentIndex(index);
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null) item = adapter.getItem(index);
		if (item == null) return;
		if (audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

			play.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
			startService(play);
			// Nulled so the next sync looks the view up again and sets the new track's title.
			trackTitleView = null;
			if (!serviceBound)
			{
				bindRequested = true;
				// Binding with the play intent makes onServiceConnected run, which syncs the UI
				// and clears autoplay state.
				bindService(play, audioServiceConnection, BIND_AUTO_CREATE);
			}
			else
			{
				syncPlaybackUi();
			}
		}
	}

	/**
	 * The item id is the row index from onCreateContextMenu and the group picks the action; -1
	 * goes to the superclass.
	 */
	@Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int position = item.getItemId();
        if (position == -1) return super.onContextItemSelected(item);
        AudioItem selectedItem = null;
        switch (item.getGroupId()) {
			// Groups 1 to 3 first need permission to write system settings (API 23 and up) and
			// then storage permission. The group number travels on as the ringtone type and the
			// permission request code.
			case 1: // Ringtone
				if (ringtoneAllowed)
				{
					if (canWriteSettings())
					{
						ensureStoragePermission(1, position);
					}
					else
					{
						requestWriteSettings(1, position);
					}
				}
				break;

            case 2: // Notification sound
				if (notificationAllowed)
				{
					if (canWriteSettings())
					{
						ensureStoragePermission(2, position);
					}
					else
					{
						requestWriteSettings(2, position);
					}
				}
                break;

            case 3: // Alarm sound
				if (alarmAllowed)
				{
					if (canWriteSettings())
					{
						ensureStoragePermission(3, position);
					}
					else
					{
						requestWriteSettings(3, position);
					}
				}
                break;

            // Shows the progress dialog, and onPrepareDialog starts the fetch for pendingItem.
            case 6: // Track info
            	if (playlist != null)
				{
					selectedItem = playlist.getItem(position);
					if (selectedItem != null)
					{
						// Save the item in a class field.
						pendingItem = selectedItem;
						// Show the track info dialog.
						showDialog(GET_TRACK_INFO_DIALOG);
					}
				}
                break;

            case 4: // Share
				if (shareAllowed)
                {
                    Intent shareIntent = null;
                    if (playlist !=null)
                    {
                        selectedItem = playlist.getItem(position);
                        if (selectedItem != null)
                        {
                            String message = getNowPlayingText(selectedItem);
                            if (message.length() == 0)
								message = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) startActivity(shareIntent);
                }
                break;

            case 14:
            case 15: // Play
                playTrackAt(position);
				getEventName();
				getActivityTitleForAnalytics();
				break;

            // Only for downloadable, non-stream items. A play intent for AudioService, carrying
            // the index, player type, playlist id, manager prefix and title, is wrapped in a
            // PendingIntent for the cache service to fire after the download. A second
            // PendingIntent wraps a manager load intent. Each gets its own request code, because
            // PendingIntent matching ignores extras and equal codes could reuse an existing one.
            case 11: // Download and play
				if (playlist != null)
				{
					selectedItem = playlist.getItem(position);
					if ((selectedItem != null) && (selectedItem.isDownloadable()) && (!selectedItem.type.isStream()))
					{
						int requestCode = RequestCodes.next();
						Playlist ps = playlist;
						String title = selectedItem.title;
						Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
						if (ps != null) playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", ps.playlistId);
						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615204311_083f7baf0a_PlaylistManager.getActionPrefix());
						if ((title != null) && (!title.isEmpty())) playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);

						// Create an intent for the playlist manager.
						Intent playlistManagerIntent = Shoutcastradio_1615204311_083f7baf0a_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615204311_083f7baf0a_playlist.json");

						// Wrap the intent in a PendingIntent for the audio service.
						int managerRequestCode = RequestCodes.next();
						PendingIntent pendingManagerIntent = PendingIntent.getService(this, managerRequestCode, playlistManagerIntent, 0);
						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", pendingManagerIntent);

						// Wrap the audio service intent in a pending intent.
						PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if (pendingIntent != null)
						{
							// A bound cache service gets the request directly; otherwise a
							// DOWNLOAD intent with the same pending intent starts the service.
							if (audioCacheService != null)
							{
								audioCacheService.download(selectedItem.uri, false, true, pendingIntent);
							}
							else
							{
								Intent download = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								download.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedItem.uri);
								download.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
								download.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingIntent);
								startService(download);
							}

							// Log an event for this request.
							getEventName();
							getActivityTitleForAnalytics();
						}
						else
						{
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case 16: // Pause
				// Pauses only when the service is on this list and the row is the current track.
				if ((audioService != null) && (playlist != null))
				{
					boolean match = playlist.isSameAs(audioService.getPlaylist());
					if ((match) && (playlist.isCurrentIndex(position)))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pause);
					}
				}
				break;
			case 17: // Stop
				if ((audioService != null) && (playlist != null))
				{
					boolean match = playlist.isSameAs(audioService.getPlaylist());
					if ((match) && (playlist.isCurrentIndex(position)))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stop);
					}
				}
				break;
			case 12: // Download to cache
                if (playlist != null)
                {
                    selectedItem = playlist.getItem(position);
                    if ((selectedItem != null) && (selectedItem.isDownloadable()) && (!selectedItem.type.isStream()))
                    {
                        // An unbound cache service is started with a DOWNLOAD intent without
                        // autoplay, while a bound one uses downloadIfMissing.
                        if (audioCacheService == null)
                        {
                            Intent download = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            download.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedItem.uri);
                            download.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(download);
                        }
						else
						{
							audioCacheService.downloadIfMissing(selectedItem.uri);
						}
                    }
                }
                break;
			case 13: // Cancel download
				if ((playlist != null) && (audioCacheService != null))
				{
					selectedItem = playlist.getItem(position);
					if (selectedItem != null) audioCacheService.cancelDownload(selectedItem.uri);
				}
				break;
			case 18: // Clear cache
				if ((playlist != null) && (audioService != null))
				{
					boolean listChanged = false;
					boolean match = playlist.isSameAs(audioService.getPlaylist());
					// When the row is the track now playing from this list, the service stops
					// first, and then the cached size resets to 0. This branch marks the list
					// changed even without a cache service.
					if ((match) && (playlist.isCurrentIndex(position)))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stop();
						if (audioCacheService != null)
						{
							audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
						}
						listChanged = true;
					}
					else
					{
						if (audioCacheService != null)
						{
							audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
							listChanged = true;
						}
					}
					if (listChanged)
					{
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				break;

			case 19: // Delete file
                if (playlist != null)
                {
                    selectedItem = playlist.getItem(position);
                    if (selectedItem != null)
                    {
                        // Deletion goes through a DELETE intent when the cache service is not
                        // bound, and a direct call otherwise.
                        if (audioCacheService == null)
                        {
                            Intent delete = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            delete.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedItem.uri);
                            startService(delete);
                        }
						else
						{
							audioCacheService.deleteDownload(selectedItem.uri);
						}
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group reports true here, including those whose checks chose to do nothing.
        return true;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share item is kept as an always-visible action with its icon, or removed when
		// sharing is off.
		if (showShareAction)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		// The refresh item stays only when needed, and a refresh requested before the menu existed
		// starts animating here.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActive) startRefreshAnimation();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menuInflater, menu, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		switch (item.getItemId())
		{
			case R.id.goto_current_track:
				// This entry only shows the no-current-track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.refresh:
				// Saves the scroll position before re-expanding, because the adapter is refreshed
				// when PLAYLIST_EXPANDED arrives.
				saveListState();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			// The repeat options count as handled only when a playlist exists; otherwise they go
			// to the superclass.
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.share:
			{
				String message = "";
				// While the service is active, the text is "listening to" plus the now-playing
				// title, which is skipped when empty or equal to no-track, followed by the URI of
				// a remote item. Otherwise the playlist's current item is used, and the station
				// name is the last fallback.
				if ((audioService != null) && (audioService.isActive()))
				{
					String title = audioService.getNowPlayingText();
					if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track))))
					{
						message = getString(R.string.listening_to, title);
					}
					AudioItem current = audioService.getCurrentItem();
					if ((current != null) && (current.isRemote()))
					{
						if (message.length() > 0) message = message + " ";
						message = message + current.uri;
					}
				}
				else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
				{
					message = getNowPlayingText(playlist.getCurrentItem());
				}
				String text = (message.length() == 0 ? getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex)) : message);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(shareIntent);
				handled = true;
				break;
			}
			case R.id.shuffle_mode_off:
				// Both shuffle entries change the mode silently and leave handled false, so the
				// superclass also receives the item.
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.stop:
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Cancels any info fetch, drops the service reference and stops blinking before the superclass
	 * tears down.
	 */
	@Override
	public void onDestroy()
	{
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (blinkController != null) blinkController.stop();
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Saves the scroll position and playback state so restoreListPosition can return to them
		// later.
		saveListState();

		retainingInstance = false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);

        // Saved only when set, so after recreation getParcelable returns null and onCreate sees no
        // fetch in progress.
        if (pendingItem != null)
        {
            state.putParcelable(STATE_GETTING_TRACK_INFO, pendingItem);
        }
		state.putString(STATE_LAST_HTML, lastBadHtml);
		state.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read from the live dialog only while it shows; otherwise onCreate's
		// default of 0 applies.
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null)
				{
					trackInfoScrollY = scrollView.getScrollY();
					state.putInt(STATE_TRACK_INFO_SCROLLING, trackInfoScrollY);
				}
			}
		}
		state.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		state.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		state.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		state.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		state.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		state.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		state.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, progressActive);
		state.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		state.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		state.putString(STATE_STATUS_TEXT, statusText);
	}

	/**
	 * Dialog 2 is the track info view, and its OK button and cancel both clear showingTrackInfo.
	 * Dialog 3 is the indeterminate progress shown while fetching.
	 */
	@Override
	protected Dialog onCreateDialog(final int id)
	{
		switch (id)
		{
			case 2: // Track info dialog
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).
						setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						showingTrackInfo = false;
					}
				}
				).create();
			case GET_TRACK_INFO_DIALOG:
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Cancelling the progress dialog stops the fetch and removes the dialog so
						// the next showDialog creates a fresh one; without a running task nothing
						// happens.
						if (infoTask != null)
						{
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							removeDialog(GET_TRACK_INFO_DIALOG);
						}
					}
				});
				return progress;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * For dialog 2 it copies the stored fields into the view; for dialog 3 it starts the fetch, or
	 * removes the dialog when there is nothing to fetch.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2) // Track info dialog
		{
			if ((showingTrackInfo) && (trackInfoView != null))
			{
				TextView txtTitle = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (txtTitle != null)
				{
					// An empty or null title falls back to the no-title string.
					txtTitle.setText(((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title)));
				}
				// Each section has a heading, a line and a text view, and all three are shown or
				// hidden together depending on whether the value is empty.
				View artistTitle = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView txtArtist = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
				{
					if (artistTitle != null) artistTitle.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (txtArtist != null)
					{
						txtArtist.setText(trackInfoArtist);
						txtArtist.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistTitle != null) artistTitle.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (txtArtist != null) txtArtist.setVisibility(View.GONE);
				}
				View albumTitle = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView txtAlbum = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
				{
					if (albumTitle != null) albumTitle.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (txtAlbum != null)
					{
						txtAlbum.setText(trackInfoAlbum);
						txtAlbum.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumTitle != null) albumTitle.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (txtAlbum != null) txtAlbum.setVisibility(View.GONE);
				}
				View yearTitle = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView txtYear = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
				{
					if (yearTitle != null) yearTitle.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (txtYear != null)
					{
						txtYear.setText(trackInfoYear);
						txtYear.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearTitle != null) yearTitle.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (txtYear != null) txtYear.setVisibility(View.GONE);
				}
				View shoutcastTitle = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView txtShoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
				{
					if (shoutcastTitle != null) shoutcastTitle.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (txtShoutcast != null)
					{
						txtShoutcast.setText(trackInfoShoutcast);
						txtShoutcast.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastTitle != null) shoutcastTitle.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (txtShoutcast != null) txtShoutcast.setVisibility(View.GONE);
				}
				View descriptionTitle = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView txtDescription = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
				{
					if (descriptionTitle != null) descriptionTitle.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (txtDescription != null)
					{
						txtDescription.setText(trackInfoDescription);
						txtDescription.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						// Posted so the scroll runs after layout has measured the new text; it
						// runs only when a description is shown.
						if (scrollView != null) scrollView.post(new Runnable()
						{
							@Override
							public void run()
							{
								scrollView.scrollTo(0, trackInfoScrollY);
							}
						});
					}
				}
				else
				{
					if (descriptionTitle != null) descriptionTitle.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (txtDescription != null) txtDescription.setVisibility(View.GONE);
				}
			}
		}
		else if (id == GET_TRACK_INFO_DIALOG)
        {
            // After recreation the dialog can come back without a pending item; it is then removed
            // on the next message loop pass rather than during preparation.
            final AudioItem trackItem = pendingItem;
            if (trackItem == null)
            {
				if (handler != null) handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						removeDialog(GET_TRACK_INFO_DIALOG);
					}
				});
				return;
            }
            // Streams fetch server statistics through StreamInfoTask2, while other items have
            // their tags read from an asset or from the URI.
            if (trackItem.type.isStream())
            {
                if (!isNewHtml(trackItem.uri))
                {
                    // If the HTML is the same as the last HTML we
                    // got that failed to parse, don't bother to try again;
                    // Just fail again.
                    showTrackInfo(trackItem, StreamInfo.empty());
                    return;
                }
                // The result goes to showTrackInfo, which posts its UI work to the handler.
                StreamInfoTask2 streamTask = new StreamInfoTask2(new StreamInfoListener()
				{
					@Override
					public void onInfoLoaded(StreamInfo info)
					{
						showTrackInfo(trackItem, info);
					}
				});
                infoTask = streamTask;
                streamTask.execute(trackItem.uri);
            }
		    else
            {
				// Shared by the asset and URI tasks; it fills the dialog fields straight from the
				// tags. A missing or empty tag title falls back to the item title, and a null
				// result leaves album, artist and year empty.
				TagInfoListener listener = new TagInfoListener()
				{
					@Override
					public void onInfoLoaded(TagInfo info)
					{
						infoTask = null;
						pendingItem = null;
						removeDialog(GET_TRACK_INFO_DIALOG);
						trackInfoTitle = ((info != null) && (info.title != null) && (info.title.length() > 0) ? info.title : trackItem.title);
						trackInfoAlbum = (info != null ? info.album : "");
						trackInfoArtist = (info != null ? info.artist : "");
						trackInfoYear = (info != null ? info.year : "");
						trackInfoShoutcast = "";
						trackInfoDescription = trackItem.description;
						trackInfoScrollY = 0;
						showingTrackInfo = true;
						showDialog(2);
					}
				};
				if (trackItem.isAsset())
				{
					AssetInfoTask assetTask = new AssetInfoTask(listener);
					infoTask = assetTask;
					try
					{
						AssetFileDescriptor descriptor;
						String assetPath = trackItem.uri;
						String assetFolder = playlist.audioFolder;
						// A non-empty audio folder is prefixed, so folder "music" and uri "a.mp3"
						// give "music/a.mp3".
						if ((assetFolder != null) && (!"".equals(assetFolder)))
						{
							assetPath = assetFolder + "/" + assetPath;
						}
						// openFd throws IOException, for example when the asset does not exist.
						descriptor = getAssets().openFd(assetPath);
						assetTask.execute(descriptor);
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
						infoTask = null;
						pendingItem = null;
						// On failure the dialog still opens, showing just the title and
						// description through the empty stream-info path.
						if (handler != null) handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								showTrackInfo(trackItem, StreamInfo.empty());
							}
						});
					}
				}
				else
				{
					UriInfoTask uriTask = new UriInfoTask(listener);
					infoTask = uriTask;
					uriTask.execute(trackItem.uri);
				}
            }
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * For expandable lists it resyncs with the manager's saved status: EXPANDED expands again,
	 * SAVED reloads with the 24-hour limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			AdManager.reset();
			PlaylistStatus status = Shoutcastradio_1615204311_083f7baf0a_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				startPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	protected void setContentView()
	{
        // The layout that holds the controls stub, the recycler and the ad container.
        setContentView(R.layout.audio_main);
    }

	/**
	 * A text colour of -1 means the swatch gave none, so the controls frame keeps its background;
	 * the accent is always passed on.
	 */
	@Override
	protected void onToolbarSwatchReady(int textColor, int colorAccent)
	{
		if (textColor != -1)
		{
			toolbarColor = textColor;
			LinearLayout controlFrame = (LinearLayout) findViewById(R.id.music_controls);
			if (controlFrame != null)
				controlFrame.setBackgroundColor(toolbarColor);
		}
		applyToolbarColor(colorAccent);
	}

	/**
	 * -1 means the text colour comes from the toolbar theme, and if that theme does not resolve,
	 * accentColor keeps its previous value. themeAccent is the theme's accent, falling back to
	 * accentColor. Play, pause, stop and both text views are tinted with accentColor.
	 */
	private void applyToolbarColor(int titleColor)
	{
		if (titleColor == -1)
		{
			// Use the toolbar theme's contrast color.
			int v = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
			if (v != 0)
			{
				accentColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, v));
			}
		}
		else
		{
			accentColor = titleColor;
		}

		themeAccent = accentColor;
		int v = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
		if (v != 0)
		{
			themeAccent = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, v), accentColor);
		}

		ImageView playIcon = (ImageView)findViewById(R.id.play);
		if (playIcon != null)
		{
			playIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseIcon = (ImageView)findViewById(R.id.pause);
		if (pauseIcon != null)
		{
			pauseIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		TextView trackTitle = (TextView)findViewById(R.id.track_title);
		if (trackTitle != null) trackTitle.setTextColor(accentColor);
		TextView currentTime = (TextView)findViewById(R.id.time_current);
		if (currentTime != null) currentTime.setTextColor(accentColor);

		ImageView stopIcon = (ImageView)findViewById(R.id.stop);
		if (stopIcon != null)
		{
			stopIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

	}

	@Override
	public void onStop()
	{
		super.onStop();

		// An expandable list is saved on stop unless the manager is already saving or expanding.
		if ((playlistExpandable) && (!Shoutcastradio_1615204311_083f7baf0a_PlaylistManager.isSavingOrExpanding(this)))
		{
			savePlaylistToFile();
		}

		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding here pairs with the binds in onStart; the flags reset so the next onStart
		// binds again.
		if (serviceBound)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheBound)
		{
			unbindService(cacheServiceConnection);
			cacheBound = false;
		}
		if (audioReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

		// Cached view references are dropped so lookups after restart find the current views.
		trackTitleView = null;
		seekBar = null;
        stopRefreshAnimation();
    }

	@Override
	public void onStart()
	{
		super.onStart();
		// Reads the player type preference each time the activity becomes visible.
		playbackMode = PodcastPreferences.getPlayerType(this);
		// Bind to the audio service unless already bound or binding.
		if (!serviceBound)
		{
			if (!bindRequested)
			{
				bindRequested = true;
				// Binds with the START action and player type 3; onServiceConnected finishes the
				// setup.
				Intent startIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
				startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
				bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
		// The cache service is bound on every start, and onStop unbinds it when cacheBound is set.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

		// Subscribe to AudioService updates.
		if (audioReceiver == null)
		{
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) broadcastManager.registerReceiver(audioReceiver, audioFilter);
		}


        if (ringtoneReceiver == null)
        {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
        }

        if (playlistReceiver == null)
        {
            IntentFilter loaderFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615204311_083f7baf0a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            loaderFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615204311_083f7baf0a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            loaderFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615204311_083f7baf0a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            loaderFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615204311_083f7baf0a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			loaderFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615204311_083f7baf0a.PlaylistManager.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) broadcastManager.registerReceiver(playlistReceiver, loaderFilter);
        }


        // Updates the controls at once in case the service connection already exists.
        syncPlaybackUi();
    }

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, contentAdLayout);
	}

    /**
     * Records the pending request, then asks for storage permission, showing the rationale dialog
     * first when the system suggests it. The menu type doubles as the request code that
     * onRequestPermissionsResult maps back. With permission already granted it applies the sound
     * now and clears the pending values.
     */
    private void ensureStoragePermission(int ringtoneType, int index)
    {
        pendingPermissionType = ringtoneType;
        pendingPermissionRequest = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                // The request code comes from the field, which the rationale
                                // dialog does not change.
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Show a permission request dialog for the current permission.
                                    ActivityCompat.requestPermissions(Shoutcastradio_1615204311_083f7baf0a.this,
                                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingPermissionType
                                    );
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingPermissionType = -1;
                                    pendingPermissionRequest = -1;
                                    break;

                                default:
                                    pendingPermissionType = -1;
                                    pendingPermissionRequest = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            pendingPermissionType = -1;
                            pendingPermissionRequest = -1;
                        }
                    }
                );
            }
            else
            {
                // Show a permission request dialog for the current permission.
                ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    ringtoneType
                );
            }
        }
        else
        {
            // Menu types 1 to 3 map to the RingtoneManager ringtone, notification and alarm types.
            switch (ringtoneType)
            {
                // Types 1 to 3 map to RingtoneManager's ringtone, notification and alarm types;
                // any other value applies nothing and just clears the pending values.
                case 1:
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionType = -1;
            pendingPermissionRequest = -1;
        }
    }

    /**
     * Asks the user to confirm, then opens the system screen for this package's write-settings
     * permission with request code 50, and onActivityResult continues from there.
     */
    private void requestWriteSettings(final int ringtoneType, final int index)
    {
        pendingPermissionType = ringtoneType;
        pendingPermissionRequest = index;
        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message,
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case DialogInterface.BUTTON_POSITIVE:
							// Show the system screen for modifying settings.
							Intent windowIntent = new Intent();
							windowIntent.setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							windowIntent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
							startActivityForResult(windowIntent, 50);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							pendingPermissionType = -1;
							pendingPermissionRequest = -1;
							break;

						default:
							pendingPermissionType = -1;
							pendingPermissionRequest = -1;
							break;
					}
				}
			},
			new DialogInterface.OnCancelListener()
			{
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    pendingPermissionType = -1;
                    pendingPermissionRequest = -1;
                }
            }
        );
    }

    /**
     * Request codes 1 to 3 are the menu types, and the row comes from pendingPermissionRequest.
     * The pending values clear afterwards in every case, including codes passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtone(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtone(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtone(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionRequest = -1;
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// Code 50 returns from the write-settings screen; if writing is now allowed and a
			// request is pending, the storage step runs next, and otherwise the pending values
			// clear.
			case 50:
				if (canWriteSettings())
				{
					if (pendingPermissionType != -1 && pendingPermissionRequest != -1)
					{
						// Settings may now be written; continue the original request, which
						// also checks for external storage permission.
						ensureStoragePermission(pendingPermissionType, pendingPermissionRequest);
					}
				}
				else
				{
					pendingPermissionType = -1;
					pendingPermissionRequest = -1;
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when there is no telephony manager or the phone type is not NONE; a device without a
     * phone radio gives false, which hides and blocks the ringtone option.
     */
    private boolean isPhoneAvailable()
    {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String intentAction = intent.getAction();
            if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(intentAction))
            {
            }
            else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(intentAction))
            {
            }
        }
    }

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a stream, and a phone radio exists for ringtones. Then SetRingtoneService
	 * receives the item, audio folder and type, and each failed check shows its own toast.
	 */
	private void setAsRingtone(int index, int ringtoneType)
	{
		if (!isExternalStorageMounted())
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist == null)
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
		{
			AudioItem item = (playlist.isValidIndex(index) ? playlist.getItem(index) : null);
			if (item != null)
			{
				if (item.type.isStream())
				{
					Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
                }
				else
				{
                    if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                        serviceIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(serviceIntent);
                    }
				}

			}
			else
			{
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		}
	}

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        int resourceId;
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE: resourceId = R.string.ringtone; break;
            case RingtoneManager.TYPE_NOTIFICATION: resourceId = R.string.notification_sound; break;
            case RingtoneManager.TYPE_ALARM: resourceId = R.string.alarm_sound; break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
        return getString(resourceId);
    }

	private static String getEventName()
	{
		// Lower-cases the fixed word, giving "radio_event".
		return "Radio".toLowerCase() + "_event";
	}

	private boolean isPlayingThisPlaylist()
	{
		// Uses isSameAs on the lists, so an equal list in another instance still counts as this
		// playlist.
		return ((audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist())));
	}

	private boolean isNewHtml(String html)
	{
		// Null is never new; any other value is new unless it equals lastBadHtml.
		return (html != null) && (!html.equals(lastBadHtml));
	}

	private boolean cachedFileExists(String path)
	{
		// The cache service maps the stored path to a file; a null or empty path, or no cache
		// service, gives false.
		return (audioCacheService != null) && (path != null) && (path.length() > 0)
				&& new File(audioCacheService.getCacheFilePath(path)).exists();
	}

	/**
	 * Applies the mode to the local list and the service's list (possibly the same instance),
	 * stores it with a synchronous commit, and shows the message when one is given. Menu callers
	 * pass null to stay silent.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
	{
		if (this.playlist != null) this.playlist.shuffleMode = shuffleMode;
		Playlist servicePlaylist = (audioService == null ? null : audioService.getPlaylist());
		if (servicePlaylist != null) servicePlaylist.shuffleMode = shuffleMode;
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(STATE_SAVED_SHUFFLE_MODE, shuffleMode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
	{
		// The service gets the mode through its setter while the local list's field is set
		// directly; the stored preference is not read back by getRepeatModeOrDefault.
		if (audioService != null) audioService.setRepeatMode(repeatMode);
		if (playlist != null) playlist.repeatMode = repeatMode;

		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(STATE_SAVED_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	private Playlist.ShuffleMode getShuffleModeOrDefault()
	{
		// valueOf throws IllegalArgumentException if the stored name is not a ShuffleMode
		// constant. With nothing stored, the mode falls back to the current list, then the
		// service, then SEQUENTIAL.
		String savedMode = getPrefs().getString(STATE_SAVED_SHUFFLE_MODE, null);
		Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private Playlist.RepeatMode getRepeatModeOrDefault()
	{
		// Always OFF, so each newly loaded or expanded list starts without repeat.
		return Playlist.RepeatMode.OFF;
	}

	private SharedPreferences getPrefs()
	{
		// A named file shared by any code using the same name, unlike getPreferences, which is
		// tied to this activity's class.
		return getSharedPreferences(ACTIVITY_NAME, MODE_PRIVATE);
	}

	private void restoreListPosition()
	{
		SharedPreferences bundle = getPreferences(MODE_PRIVATE);
		if (bundle != null)
		{
			// 0 when nothing was saved, which scrolls to the top.
			int listIndex = bundle.getInt(STATE_LIST_INDEX, 0);
			if (layoutManager != null) layoutManager.scrollToPosition(listIndex);
		}
	}

	private void saveListState()
	{
		// Get first visible item index
		if (layoutManager != null)
		{
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			// -1 means no row is fully visible, which is stored as 0.
			if (index == -1) index = 0;

			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null)
			{
				SharedPreferences.Editor editor = state.edit();
				if (editor != null)
				{
					editor.putInt(STATE_LIST_INDEX, index);
					if (playlist != null)
					{
						// The playback state name and current index are saved beside the scroll
						// position whenever a playlist exists.
						editor.putString(PLAYER_STATE, playlist.playbackState.name());
						editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private boolean canWriteSettings()
    {
        // Before API 23 writing system settings needs no runtime grant, so this is simply true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return Settings.System.canWrite(this);
        }
        else
        {
            return true;
        }
    }

	/**
	 * Builds "listening to" text: the title, then album, artist and year in parentheses with the
	 * empty ones left out, then the URI for remote items. With no title it uses the URI alone. For
	 * example, title T, album A and artist B give "T (A, B)" inside the listening_to string.
	 */
	private String getNowPlayingText(AudioItem item)
	{
		String message = "";
		if ((item != null) && (item.title != null) && (item.title.length() > 0))
		{
			// The title, followed by album, artist and year in parentheses where present.
			String details = "";
			String title = item.title;
			boolean hasAlbum = ((item.album != null) && (item.album.length() > 0));
			boolean hasArtist = ((item.artist != null) && (item.artist.length() > 0));
			boolean hasYear = ((item.year != null) && (item.year.length() > 0));
			if (hasAlbum || hasArtist || hasYear)
			{
				details = title + " (";
				if (hasAlbum)
				{
					details += item.album;
					if (hasArtist) details += ", " + item.artist;
					if (hasYear) details += ", " + item.year;
				}
				else if (hasArtist)
				{
					details += item.artist;
					if (hasYear) details += ", " + item.year;
				}
				else if (hasYear)
				{
					details += item.year;
				}
				details += ")";
			}
			else
			{
				details = title;
			}
			if (item.isRemote())
			{
				if (details.length() > 0) details += " ";
				details += item.uri;
			}
			message = details;
		}
		else
		{
			if ((item != null) && (item.uri != null) && (item.uri.length() > 0))
			{
				message = item.uri;
			}
			else
			{
				message = "";
			}
		}
		return getString(R.string.listening_to, message);
	}

	private void showToast(String message)
	{
		if ((message != null) && (message.length() > 0))
		{
			// The toast is created once with empty text and reused for later messages.
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast == null) return;
			toast.setText(message);
			toast.show();
		}
	}

	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelled)
	{
		// OK and Cancel share one listener that tells them apart by the which argument; dismissing
		// by back goes to the cancel listener.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).
				setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelled).create().show();
	}

	// Brings the cache state of each playlist item in line with the stored files and current playback.
	final class CacheSyncTask extends AsyncTask
	{
		/**
		 * Must be set before execute; doInBackground reads this activity's fields on a worker
		 * thread.
		 */
		Shoutcastradio_1615204311_083f7baf0a activity;

		@Override
		protected final Object doInBackground(Object[] params)
		{
			Playlist playlist = activity.playlist;
			boolean changed = false;
			if ((playlist != null) && (activity.audioCacheService != null))
			{
				// Storage availability and the auto-download switch both come from
				// CacheConditions.
				boolean storageAvailable = CacheConditions.isCacheEnabled();
				boolean canDownload = CacheConditions.isAutoDownloadEnabled();
				if (activity.audioService != null)
				{
					boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// A different list gets a placeholder item, so no track is matched as current.
					AudioItem current = (samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty());
					int count = activity.playlist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++)
					{
						AudioItem track = activity.playlist.getItem(i);
						if (track != null)
						{
							String uri = track.uri;
							boolean isCurrent = track.matches(current);
							if (activity.audioCacheService.contains(uri))
							{
								CacheItem cached = activity.audioCacheService.getItem(uri);
								// A track marked downloaded whose file is gone, or whose storage
								// is off, loses the downloaded flag.
								if (cached.downloaded)
								{
									if (!(storageAvailable && activity.cachedFileExists(cached.filePath)))
									{
										activity.audioCacheService.setDownloaded(uri, false);
										changed = true;
									}
								}
								else if (cached.status == CacheItem.Status.DOWNLOADED)
								{
									if (storageAvailable && activity.cachedFileExists(cached.filePath))
									{
										activity.audioCacheService.setDownloaded(uri, true);
									}
									else
									{
										activity.audioCacheService.setStatus(uri, CacheItem.Status.NONE);
									}
									changed = true;
								}
								CacheItem.Status status = cached.status;
								// A queued track is downloaded only when auto-download is on and
								// the track is downloadable and not a stream.
								if (canDownload && (status == CacheItem.Status.QUEUED))
								{
									if (track.isDownloadable() && !track.type.isStream())
									{
										activity.audioCacheService.downloadIfMissing(track.uri);
									}
								}
								else if (((status == CacheItem.Status.PLAYING) || (status == CacheItem.Status.STREAMING)) && (!samePlaylist || !isCurrent))
								{
									activity.audioCacheService.setStatus(uri, CacheItem.Status.STOPPED);
									changed = true;
								}
							}
							// The current track takes its state from the service: STREAMING or
							// PLAYING while playing, PAUSED when paused, and a stopped service
							// leaves it unchanged.
							if (samePlaylist && isCurrent)
							{
								CacheItem.Status newStatus;
								if (activity.audioService.isPlaying())
								{
									if (activity.audioService.isStreaming())
									{
										newStatus = CacheItem.Status.STREAMING;
									}
									else
									{
										newStatus = CacheItem.Status.PLAYING;
									}
								}
								else
								{
									if (!activity.audioService.isPaused())
									{
										continue;
									}
									newStatus = CacheItem.Status.PAUSED;
								}
								activity.audioCacheService.setState(uri, newStatus);
								changed = true;
							}
						}
					}
				}
				else
				{
					// Without a service only the downloaded flags are reconciled, and tracks that
					// already agree are skipped without marking a change.
					int count = activity.playlist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++)
					{
						AudioItem track = activity.playlist.getItem(i);
						if (track != null)
						{
							String uri = track.uri;
							if (activity.audioCacheService.contains(uri))
							{
								CacheItem cached = activity.audioCacheService.getItem(uri);
								if (cached.downloaded)
								{
									if (storageAvailable && activity.cachedFileExists(cached.filePath))
									{
										continue;
									}
									activity.audioCacheService.setDownloaded(uri, false);
								}
								else
								{
									if (cached.status != CacheItem.Status.DOWNLOADED)
									{
										continue;
									}
									if (storageAvailable && activity.cachedFileExists(cached.filePath))
									{
										activity.audioCacheService.setDownloaded(uri, true);
									}
									else
									{
										activity.audioCacheService.setStatus(uri, CacheItem.Status.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			}
			else if (activity.playlist != null)
			{
				AudioCacheService service = activity.audioCacheService;
			}
			return changed;
		}

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			Boolean changed = (Boolean) result;
			// Rows are redrawn only for a completed run that changed something.
			if (!isCancelled() && changed && (activity.recyclerView != null))
			{
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
	}

}
