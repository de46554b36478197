/*
 * Shows a radio station's track list in a RecyclerView and controls playback through a bound
 * AudioService, with downloads handled by a bound AudioCacheService. The playlist is either built
 * at once from resource arrays or, when those arrays mark it expandable, loaded and expanded by
 * the PlaylistManager service, which hands it back through a shared static playlist and a local
 * broadcast to PlaylistManagerReceiver. onStart binds both services and registers three local
 * receivers, and onStop saves an expandable playlist, unbinds and unregisters, so the service
 * references are only usable between those two calls. A launch request to play a given track, or
 * track 0 by default, is honoured once, by whichever of the audio connection or
 * refreshPlaylistView first finds both a playlist and a service. Row context menus lead to
 * playback control, a track info dialog filled by background tasks, ringtone setting behind the
 * write-settings and storage permission flows, sharing, and cache download or deletion.
 */
package com.mivorio.dev315366.app303886;

import android.Manifest.permission;
import android.app.Activity;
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
 * The adapter is built in refreshPlaylistView with this activity passed in three times, so row
 * taps come back through onTrackSelected and context menu creation through
 * onCreateTrackContextMenu; button clicks come through onClick.
 */
public class Shoutcastradio_1615206186_3c40a6202f extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
@Override
	public final void onTrackSelected(final int pos)
	{
		// A negative position is dropped here, so playTrackAt never stores it as the playlist's
		// current index.
		if (pos < 0)
			return;

		// playTrackAt moves the playlist's current index first and then asks the service to play
		// that row.
		playTrackAt(pos);

		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}
	
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Shoutcastradio_1615206186_3c40a6202f_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Radio";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable()
	{
		// Delegates to the shared static checker with the key "material"; the result decides
		// whether a parent screen can be reached.
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * Static, so every instance of this activity shares one checker.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	/**
	 * -1 means not yet resolved; onCreate fills it once from AppInfo.getTitleResId, and the share
	 * paths pass it to AppInfo.getStationName for the fallback message.
	 */
	int defaultTheme = -1;
	/**
	 * Hold a ringtone-type request across dialogs and permission callbacks; -1 in either field
	 * means nothing is pending, and onActivityResult resumes only when both are set.
	 */
	private int pendingRequestType = -1;
	private int pendingRequestTrack = -1;
	
	/**
	 * Second step of the set-as-sound flow, after write-settings access: it either asks for
	 * storage permission, with a rationale dialog first when the platform wants one, and finishes
	 * in onRequestPermissionsResult, or, when permission is already held, calls setAudioAs at
	 * once. The request type doubles as the permission request code.
	 */
	private void requestStorageAndSetAudio(int requestType, int track)
	{
		// Stored before any dialog opens because the click listener and onRequestPermissionsResult
		// run later and read only these fields.
		pendingRequestType = requestType;
		pendingRequestTrack = track;

        if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, nothing is requested until the user answers the dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE))
			{
				final Activity activity = this;

				String message = getString(R.string.file_save_permission_request);

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								// The stored type is used as the request code, so the answer
								// reaches the matching case in onRequestPermissionsResult, which
								// reads pendingRequestTrack for the row.
								ActivityCompat.requestPermissions(activity,
										new String[]{permission.WRITE_EXTERNAL_STORAGE},
										pendingRequestType);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							// The negative button and any other button value both drop the pending
							// request.
							default:
								pendingRequestType = -1;
								pendingRequestTrack = -1;
								break;
						}
					}
				};

				// Dismissing the dialog without a button clears the request the same way the
				// negative button does.
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						pendingRequestType = -1;
						pendingRequestTrack = -1;
					}
				};


				showPermissionDialog(message, listener, cancelListener);
				// Returning here keeps the direct request below from running while the rationale
				// is on screen.
				return;
            }

            // No rationale is needed, so the system permission prompt is shown directly with the
            // request type as its code.
            ActivityCompat.requestPermissions(this,
					new String[]{permission.WRITE_EXTERNAL_STORAGE},
					requestType);
        }
        else
		{
			// Storage permission is already held: each request type maps to its RingtoneManager
			// type, and an unknown type sets nothing.
			switch (requestType)
			{
				case RINGTONE_PERMISSION_REQUEST:
					setAudioAs(track, RingtoneManager.TYPE_RINGTONE);
					break;
				case NOTIFICATION_PERMISSION_REQUEST:
					setAudioAs(track, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case ALARM_PERMISSION_REQUEST:
					setAudioAs(track, RingtoneManager.TYPE_ALARM);
					break;
			}
			// Cleared here because no permission callback will follow on this path.
			pendingRequestType = -1;
			pendingRequestTrack = -1;
		}
	}

	private static boolean sStartFresh = true;

	/**
	 * Asks the PlaylistManager service to load the saved playlist file; the answer arrives as
	 * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
	 * onCreate passes 0 as the max age when a track info dialog is to be restored and 86400000 ms
	 * (24 hours) otherwise.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.action.LOAD",
				null, this, Shoutcastradio_1615206186_3c40a6202f_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1615206186_3c40a6202f_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		startService(intent);
	}

	/**
	 * Text shown in the track info dialog; showTrackInfo fills these, onSaveInstanceState and
	 * onCreate carry them across recreation, and onPrepareDialog writes them into the views.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the dialog's description; saved from the live ScrollView and reapplied by a
	 * posted scrollTo once the dialog is laid out.
	 */
	int trackInfoScrollY;
	/**
	 * True while the track info dialog is open; cleared by its OK button and by cancelling it.
	 */
	boolean showingTrackInfo;

	/**
	 * Inflated in onCreateDialog and read by onPrepareDialog and onSaveInstanceState; null until
	 * the dialog is first created.
	 */
	private View trackInfoView;

	/**
	 * Row whose info is being fetched; set before DIALOG_PROGRESS is shown, read by
	 * onPrepareDialog to start the fetch, saved in the state bundle so a fetch in progress
	 * restarts after recreation, and cleared by showTrackInfo.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running info fetch; cancelled when the progress dialog is cancelled and in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * URL of the last stream whose status fetch reported an error; onPrepareDialog does not query
	 * that URL again. Volatile gives its writes visibility across threads.
	 */
	volatile String lastBadHtml;

	/**
	 * One Toast reused for every mode message, so quick repeated taps replace the text instead of
	 * queueing new toasts.
	 */
	private Toast statusToast = null;
	private int toolbarColor;
	/**
	 * Both start at a fixed colour and are overwritten by applyToolbarTheme, which onCreate calls
	 * at once.
	 */
	private int toolbarTint = -536870913;
	private int toolbarAccent = -536870913;
	/**
	 * Last text written to the title view, kept even when the view is missing; saved in the state
	 * bundle and compared with the no_track string before the title is cleared.
	 */
	private String statusText;
	/**
	 * True when the playlist comes from PlaylistManager rather than being built inline; it decides
	 * whether onStop saves, onRestart reloads, and the refresh action is offered.
	 */
	private boolean playlistExpandable;
	/**
	 * True only for a fresh launch that did not come from the notification; the first place that
	 * can auto-play clears it.
	 */
	private boolean autoPlayPending;
	private boolean retainingInstance;
	private int displayRotation = -1;

	protected RecyclerView trackRecycler;
	protected LinearLayoutManager layoutManager;
	/**
	 * Non-null only when the menu keeps the refresh item; start and stop of the refresh animation
	 * expand and collapse its action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a refresh animation asked for before the menu existed, so onCreateOptionsMenu can
	 * start it; saved across recreation.
	 */
	private boolean progressStartPending;
	/**
	 * Whether the options menu keeps the refresh item; true for expandable playlists.
	 */
	private boolean needRefreshAction;
	private AudioCacheService audioCacheService;
	/**
	 * Set by cacheConnection; onStop unbinds only when this is true.
	 */
	private boolean cacheServiceBound;

	private AudioService audioService;
	private boolean serviceBound = false;
	/**
	 * Set when a bind to the audio service has been issued but not yet answered, so onStart and
	 * playTrackAt do not bind twice; onStop resets it after unbinding.
	 */
	private boolean bindRequested = false;
	/**
	 * Gate the ringtone, notification, alarm and share context menu items and their handlers;
	 * shareMenuAllowed gates the toolbar share action.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareMenuAllowed = true;
	
	//current controls
	private Playlist playlist;
	private CacheSession cacheHandle;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Visibility the next blink tick gives the time view; flipped on each tick.
	 */
	private boolean progressBlinkVisible = false;
	/**
	 * Refreshed from the player preferences in each onStart.
	 */
	private PlayerType streamingMode = PlayerType.STREAM;

	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private AudioServiceReceiver audioServiceReceiver;

	/**
	 * Local broadcasts stay inside this app's process; all three receivers are registered and
	 * unregistered through this manager.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * A Handler made with no Looper argument uses the looper of the thread that constructs the
	 * activity, so runnables posted to it run on the UI thread.
	 */
	private final Handler mainHandler = new Handler();


	/**
	 * Keeps the cache service reference that the cache task, the context menu and the cache file
	 * checks use directly while bound.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder)
		{
			// The service's binder is expected to be a ServiceBinder that carries a reference to
			// the service instance.
			ServiceBinder binder = (ServiceBinder) rawBinder;
			audioCacheService = (AudioCacheService) binder.serviceReference.get();
			cacheServiceBound = true;
			audioCacheService.setCacheFile("audio_cache.dat");
			audioCacheService.setCacheFile("Shoutcastradio_1615206186_3c40a6202f_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// The bound flag drops on disconnect, so onStop does not try to unbind a lost
			// connection.
			cacheServiceBound = false;
			cacheHandle = null;
		}
	};

	/**
	 * On connect it refreshes the controls, resumes the pause blink, reconciles the playlist the
	 * service holds with this one, and then runs any pending auto-play.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, final IBinder rawBinder)
		{
			ServiceBinder binder = (ServiceBinder) rawBinder;
			audioService = (AudioService) binder.serviceReference.get();
			serviceBound = true;
			// Runs first so the title, time and buttons match the service before any new playback
			// starts.
			updateNowPlayingUi();

			if (audioService != null && isPlayingCurrentPlaylist()
					&& audioService.getState() == AudioService.PlaybackState.Paused)
			{
				startTimeBlink();
			}

			// Give the service this playlist unless it already holds a matching one
			if (playlist != null && audioService != null)
			{
				Playlist svcList = audioService.getPlaylist();
				// A service with no playlist, or an empty one, takes this one without starting
				// playback.
				if (svcList == null || svcList.size() == 0)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				else if (playlist.isSameAs(svcList))
				{
					playlist = svcList;
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					PlaylistAdapter adapter = (PlaylistAdapter)trackRecycler.getAdapter();
					if (adapter != null)
						adapter.setPlaylist(svcList);
				}

				// An explicit track from the launching intent wins over the default auto-play of
				// track 0. Both flags are cleared so the play happens only once.
				// As in refreshPlaylistView, auto-play starts only when the service is stopped, or
				// paused on another list.
				boolean canAutoPlay = audioService.isStopped()
						|| (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
				if (autoPlayTrack >= 0)
				{
					if (canAutoPlay)
					{
						playTrackAt(autoPlayTrack);
					}
					// Both flags are cleared even when canAutoPlay is false, so a launch request
					// that could not start now is not replayed on a later connection.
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
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// Only the bound flag changes; onStart binds again only when serviceBound and
			// bindRequested are both false.
			serviceBound = false;
		}
	};

	// Blinks the elapsed time while playback is paused
	private BlinkController titleBlinker;
		{
			// Built in an instance initializer, so the blinker exists before onCreate; each tick
			// of the runnable toggles the elapsed-time view.
			titleBlinker = new BlinkController(
									  new Runnable()
									  {
										  @Override
										  public void run()
										  {
											  if (currentTimeView != null)
											  {
												  // The flag starts false, so the first tick hides the
												  // view and the next shows it; INVISIBLE keeps the
												  // view's space, so the row does not jump while
												  // blinking.
												  currentTimeView.setVisibility((progressBlinkVisible) ? View.VISIBLE : View.INVISIBLE);
												  progressBlinkVisible = !progressBlinkVisible;
											  }
										  }
									  }
									 );
		};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);
		setTitle(R.string.Shoutcastradio_1615206186_3c40a6202f_activity_title);

		// The controls are inflated into the music_controls stub when the layout has one; with
		// NO_ID the inflated root keeps the id from its own layout instead of taking one from the
		// stub.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null)
		{
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);
			if (controlsStub.inflate() == null)
				controlsStub.setVisibility(View.GONE);
		}

		// Each button is looked up only if not already held and gets this activity as its listener
		// only when found.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		if (stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		trackRecycler = (RecyclerView) findViewById(R.id.recycler);
		// setHasFixedSize tells the RecyclerView that adapter changes do not change its own size,
		// so it can skip a full layout pass on updates.
		trackRecycler.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		trackRecycler.setLayoutManager(layoutManager);

		if (defaultTheme == -1)
			defaultTheme = AppInfo.getTitleResId(this);

		// True when the dialog was showing or a fetch was still running before recreation; it
		// makes loadPlaylist below use a max age of 0.
		boolean trackInfoPending;
		if (savedInstanceState != null)
		{
			trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			// These keys must match the ones written in onSaveInstanceState exactly, or the value
			// comes back null or false.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null)
				trackInfoPending = true;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// The saved title is shown at once, before any service broadcast arrives.
			if (statusText != null)
				setTrackTitleText(statusText);

			progressStartPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			trackInfoPending = false;
		}

		Intent intent = getIntent();
		boolean fromNotification = false;
		if (intent != null)
		{
			// -1 when the launching intent names no track.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		// Recreation and notification launches never auto-play; only a fresh, ordinary launch
		// does.
		autoPlayPending = (savedInstanceState == null && !fromNotification);

		// isLoading is checked first so that recreation reuses a playlist that is already in memory
		// instead of loading or building it again.
		if (!Shoutcastradio_1615206186_3c40a6202f_PlaylistManager.isLoading(this))
		{
			// The resource arrays decide the path: an expandable playlist is loaded or expanded by
			// PlaylistManager, any other is built here from the same arrays.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1615206186_3c40a6202f_track_types,
					R.array.Shoutcastradio_1615206186_3c40a6202f_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				loadPlaylist((!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L);
			}
			else
			{
				// An inline playlist carries a fixed id, the saved shuffle mode and repeat OFF,
				// and records this class as its owner.
				Playlist.Builder builder = new Playlist.Builder(this);
				builder.playlistId = "Shoutcastradio_1615206186_3c40a6202f/radio_playlist_91";
				Playlist.Builder resourceBuilder = builder.withResources(this,
						R.array.Shoutcastradio_1615206186_3c40a6202f_track_files,
						R.array.Shoutcastradio_1615206186_3c40a6202f_track_titles,
						R.array.Shoutcastradio_1615206186_3c40a6202f_track_descriptions,
						R.array.Shoutcastradio_1615206186_3c40a6202f_track_types);
				resourceBuilder.source = Playlist.Source.AUTOMATIC;
				resourceBuilder.shuffleMode = getPlaylistMode();
				resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
				resourceBuilder.ownerClass = getClass().getName();
				playlist = resourceBuilder.build();
				// The playlist is ready now, so the view is filled and auto-play can run at once
				// if the service is already bound.
				refreshPlaylistView();
			}
		}
		else
		{
			// A load is already running, so no new one is started; a fresh launch still works out
			// expandability so the refresh item is offered, while recreation keeps the restored
			// values.
			if (savedInstanceState == null)
			{
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1615206186_3c40a6202f_track_types,
						R.array.Shoutcastradio_1615206186_3c40a6202f_track_files);
			}
			// If the running job is an expansion the refresh animation is shown; it is deferred
			// through progressStartPending until the menu exists.
			if (Shoutcastradio_1615206186_3c40a6202f_PlaylistManager.isExpanding(this))
				startRefreshAnimation();
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		// The display's rotation at creation time is recorded in displayRotation.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();

		// -1 makes applyToolbarTheme take the tint from the toolbar theme.
		applyToolbarTheme(-1);
	}

	/**
	 * Builds the menu from the flags: share becomes an always-shown action or is removed, and
	 * refresh is kept only when needRefreshAction is set, in which case a deferred refresh
	 * animation starts now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareMenuAllowed)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressStartPending)
				startRefreshAnimation();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}		

	/**
	 * handled decides whether super also sees the item; the shuffle cases leave it false, so after
	 * changing the mode the base class also gets the selection.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;

			case R.id.repeat_mode_off:
				// Repeat items take effect only once a playlist exists; otherwise the base class
				// handles them.
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			
			case R.id.refresh:
				{
					// The list position is saved before expanding so refreshPlaylistView's
					// restoreListPosition puts the list back there when the new playlist arrives.
					saveListPosition();
					expandPlaylist();
					getAnalyticsEventName();
					getActivityTitleForAnalytics();

					handled = true;
				}
				break;
					
			case R.id.share:
				{
					String message = "";
					
					// While the service is active the message is its now-playing text, unless that
					// text is empty or the no_track string, followed by the URL of a remote
					// current item; for "Morning Show" on a remote item this gives the
					// listening_to text with "Morning Show", a space, then the item's URL.
					if (audioService != null && audioService.isActive())
					{
						String title = audioService.getNowPlayingText();
						if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
						{
							message = getString(R.string.listening_to, title);
						}
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null && currentItem.isRemote())
						{
							if (message.length() > 0)
								message += " ";
							message += currentItem.url;
						}
					}
					else 
					{
						// With no active service the playlist's current row is described instead;
						// an index of -1 leaves the message empty.
						if (playlist != null && playlist.getCurrentIndex() != -1)
						{
							AudioItem currentItem = playlist.getCurrentItem();
							message = buildNowPlayingText(currentItem);
						}
					}
					
					// An empty message falls back to the listening_to text with the station name.
					if (message.length() == 0)
					{
						message = getString(R.string.listening_to, 
							AppInfo.getStationName(this, defaultTheme));
					}

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, message);
					startActivity(shareIntent);				
				}
				handled = true;
				break;

			case R.id.stop:
				if (audioService != null)
				{
					// The stop request goes to the service as a start intent carrying its stop
					// action, so it works the same way as the other control requests.
					Intent svcIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(svcIntent);
				}
				handled = true;
				break;
		}

		// Returns true for handled items; every other item goes to the base class.
		return (handled)? handled : super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the mode on the activity's playlist and on the service's, which may be the same object,
	 * and stores its name under PLAYLIST_MODE, the first source getPlaylistMode reads; commit
	 * writes synchronously so the next read sees it.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode mode, String toastText)
	{
		if (playlist != null)
		{
			playlist.shuffleMode = mode;
		}
		
		Playlist svcList = null;
		if (audioService != null)
			svcList = audioService.getPlaylist();
		if (svcList != null)
			svcList.shuffleMode = mode;
		
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * Applies the mode to the service and to the activity's playlist and stores its name;
	 * playlists built or loaded later still start with repeat OFF.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastText)
	{
		if (audioService != null)
			audioService.setRepeatMode(mode);
		
		if (playlist != null)
		{
			playlist.repeatMode = mode;
		}
		
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * A null or empty text shows nothing; otherwise the one shared toast gets the new text and is
	 * shown again.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null)
			{
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}
	
	/**
	 * True for a non-null URL that differs from lastBadHtml; null gives false, so no fetch starts
	 * for a null URL.
	 */
	private boolean isNewBadHtml(String html)
	{
		return (html != null && !html.equals(lastBadHtml));
	}

	/**
	 * Needs a bound cache service and a non-empty file name, then checks the disk, so it touches
	 * the file system and is used from the cache task's background thread.
	 */
	private boolean isCacheFileAvailable(String fileName)
	{
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getCacheFilePath(fileName)).exists();
	}
	
	/**
	 * Both buttons share one listener, which tells them apart by the which argument; the cancel
	 * listener covers dismissal without a button.
	 */
	private void showPermissionDialog(String message,
								  DialogInterface.OnClickListener okCancelListener,
								  DialogInterface.OnCancelListener cancelListener)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(this);      
		builder.setMessage(message)
				.setPositiveButton(android.R.string.ok, okCancelListener)
				.setNegativeButton(android.R.string.cancel, okCancelListener)
				.setOnCancelListener(cancelListener)
				.create().show();
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// super runs first so the base class's state is in the bundle before these keys are added.
		super.onSaveInstanceState(outState);

		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing; otherwise no
		// offset is written and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState. putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressStartPending);

		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * For expandable playlists it checks the manager's saved status: EXPANDED starts a new
	 * expansion, SAVED reloads the file with a 24-hour max age, and any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			AdManager.reset();
			PlaylistStatus stat = Shoutcastradio_1615206186_3c40a6202f_PlaylistManager.readStatus(this);
			if (stat == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (stat == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onToolbarSwatchReady(int barColor, int textColor)
	{
		// -1 means no bar colour was found; the controls keep their background, but the text tint
		// is still applied.
		if (barColor != -1)
		{
			toolbarColor = barColor;
			LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (controlsLayout != null)
				controlsLayout.setBackgroundColor(toolbarColor);
		}
		applyToolbarTheme(textColor);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected void onUserLeaveHint()
	{
	}


	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks that a configuration-change retain is in progress; onPause clears the flag again.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	
	/**
	 * Creates the adapter once and afterwards only swaps its playlist, restores the saved scroll
	 * position, then runs a pending auto-play if the service is bound.
	 */
	private void refreshPlaylistView()
	{
		if (trackRecycler == null)
		{
			return;
		}

		if (trackRecycler.getAdapter() == null)
		{
			PlaylistAdapter playlistAdapter =
					new PlaylistAdapter(this,
											 this,
											 this,
											 playlist,
											 R.layout.audio_list_row_shoutcastradio_1615206186_3c40a6202f);

			trackRecycler.setAdapter(playlistAdapter);
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)trackRecycler.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}

		restoreListPosition();

		if (playlist != null && audioService != null)
		{
			// A launch-requested track plays only if the service is stopped, or paused on a
			// different playlist; for example a service paused on another station's list gives
			// isPlaying false, so the track starts.
			if (autoPlayTrack >= 0)
			{
				Playlist svcList = audioService.getPlaylist();
				boolean isPlaying = playlist.isSameAs(svcList);
				if (audioService.isStopped() || (audioService.isPaused() && !isPlaying))
					playTrackAt(autoPlayTrack);
				autoPlayTrack = -1;
			}
			else
			{
				// With no pending auto-play the method ends here and playback is left alone.
				if (!autoPlayPending)
					return;
				Playlist svcList = audioService.getPlaylist();
				boolean isPlaying = playlist.isSameAs(svcList);
				if (audioService.isStopped() || (audioService.isPaused() && !isPlaying))
					playTrackAt(0);
			}
			// Cleared after either branch, so a refresh caused by a later load or expansion does
			// not restart playback.
			autoPlayPending = false;
		}

	}

	private SharedPreferences getPrefs()
	{
		// A fixed file name, unlike getPreferences, whose file is per activity class, so
		// activities that use the same name share the shuffle and repeat settings.
		return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
	}
		
	/**
	 * The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getPlaylistMode()
	{
		String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
		// valueOf throws IllegalArgumentException for a name that is not a ShuffleMode constant;
		// only mode.name() values are written under this key.
		Playlist.ShuffleMode sm = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
		if (sm == null)
		{
			if (playlist != null)
				sm = playlist.shuffleMode;
			else if (audioService != null)
				sm = audioService.getShuffleMode();
			else
				sm = Playlist.ShuffleMode.SEQUENTIAL;
		}
		
		return sm;
	}

	private void restoreListPosition()
	{
		// Uses this activity's own preference file; with nothing saved the list scrolls to row 0.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(index);
		}
	}

	/**
	 * Records the first fully visible row along with the playlist's player state and current
	 * index; called from onPause and before a refresh.
	 */
	private void saveListPosition()
	{
		if (layoutManager == null)
		{
			return;
		}
		int index = layoutManager.findFirstCompletelyVisibleItemPosition();
		// -1 means no row is fully visible, for example when a single row is taller than the list,
		// and is stored as 0.
		if (index == -1)
			index = 0;
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.playerState.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		streamingMode = PodcastPreferences.getPlayerType(this);

		// The audio service is bound only when not already bound and not waiting for a bind; the
		// intent's START action and player type extra go to the service with the bind.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start; cacheConnection sets cacheServiceBound when
		// it connects, and onStop unbinds when it is set.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

		//Register for status update broadcasts from the AudioService
		if (audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
			{
				broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		//Register for broadcasts from the SetRingtoneService
		if (setRingtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null)
			{
				broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null)
		{
	        // Register for broadcasts from the PlaylistManager
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null)
			{
				broadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}

		// Before the service connects this returns at once, because audioService is null after
		// onDestroy or before the first connection.
		updateNowPlayingUi();
	}

	/**
	 * Background pass that brings the cache service's per-URL states in line with the files on
	 * disk and, when the service is bound, with what it is playing; owner must be set before
	 * execute, and the result tells onPostExecute whether rows need redrawing.
	 */
	final class PlaylistCacheTask extends AsyncTask
	{
		Shoutcastradio_1615206186_3c40a6202f owner;
		
		@Override
		protected final Object doInBackground(Object[] params)
		{
			boolean needsNotify = false;
			if (owner.playlist != null && owner.audioCacheService != null)
			{
				boolean cachingEnabled = CacheSettings.isCacheEnabled();
				boolean queueingEnabled = CacheSettings.isAutoDownloadEnabled();

				// With no audio service only the downloaded-file checks run; play states are not
				// touched.
				if (owner.audioService == null)
				{
					// process the playlist to remove cached entries that haven't been downloaded yet
					int count = owner.playlist.size();
					for (int trackIndex = 0; trackIndex < count; trackIndex++)
					{
						if (isCancelled())
						{
							break;
						}
						
						AudioItem item = owner.playlist.getItem(trackIndex);
						if (item == null)
						{
							continue;
						}
						
						String url = item.url;

						// A pinned entry whose file is missing, or whose caching is off, is marked
						// not downloaded; an unpinned DOWNLOADED entry is re-marked downloaded if
						// its file exists or reset to NONE if not, and either way the rows are
						// redrawn.
						if (owner.audioCacheService.contains(url))
						{
							CacheItem cacheItem = owner.audioCacheService.getItem(url);
							if (cacheItem.pinned)
							{
								boolean isDownloaded = cachingEnabled && owner.isCacheFileAvailable(cacheItem.fileName);
								if (!isDownloaded)
								{
									owner.audioCacheService.setDownloaded(url, false);
									needsNotify = true;
								}
							}
							else if (cacheItem.state == CacheItem.State.DOWNLOADED)
							{
								boolean isDownloaded = cachingEnabled && owner.isCacheFileAvailable(cacheItem.fileName);
								if (isDownloaded)
								{
									owner.audioCacheService.setDownloaded(url, true);
								}
								else
								{
									owner.audioCacheService.setState(url, CacheItem.State.NONE);
								}
								needsNotify = true;
							}
						}
					}
				}
				else
				{
					boolean isSamePlaylist = owner.playlist.isSameAs(owner.audioService.getPlaylist());

					// When the service holds a different playlist, an empty item is what each row
					// is compared with, so play states are not copied onto this list.
					AudioItem svcItem = (isSamePlaylist) ? owner.audioService.getCurrentItem() : AudioItem.empty();

					// process the playlist to remove cached entries that haven't been downloaded yet
					int count = owner.playlist.size();
					for (int trackIndex = 0; trackIndex < count; trackIndex++)
					{
						if (isCancelled())
						{
							break;
						}

						AudioItem item = owner.playlist.getItem(trackIndex);
						if (item == null)
						{
							continue;
						}

						String url = item.url;
						CacheItem cacheItem;

						boolean isSameItem = item.isSameTrack(svcItem);

						if (owner.audioCacheService.contains(url))
						{
							cacheItem = owner.audioCacheService.getItem(url);

							if (cacheItem.pinned)
							{
								boolean isDownloaded = cachingEnabled && owner.isCacheFileAvailable(cacheItem.fileName);
								if (!isDownloaded)
								{
									owner.audioCacheService.setDownloaded(url, false);
									needsNotify = true;
								}
							}
							else if (cacheItem.state == CacheItem.State.DOWNLOADED)
							{
								boolean isDownloaded = cachingEnabled && owner.isCacheFileAvailable(cacheItem.fileName);
								if (isDownloaded)
								{
									owner.audioCacheService.setDownloaded(url, true);
								}
								else
								{
									owner.audioCacheService.setState(url, CacheItem.State.NONE);
								}
								needsNotify = true;
							}

							CacheItem.State curState = cacheItem.state;
							// With auto-download on, a QUEUED remote item that is not a live
							// stream gets its download started if missing; a PLAYING or STREAMING
							// mark on any row other than the service's current track is turned
							// into STOPPED.
							if (queueingEnabled && curState == CacheItem.State.QUEUED)
							{
								if (item.isRemote() && !item.source.isStream())
									owner.audioCacheService.downloadIfMissing(item.url);
							}
							else if (curState == CacheItem.State.PLAYING || curState == CacheItem.State.STREAMING)
							{
								if (!isSamePlaylist || !isSameItem)
								{
									owner.audioCacheService.setState(url, CacheItem.State.STOPPED);
									needsNotify = true;
								}
							}
						}

						// save the current service track state
						if (isSamePlaylist && isSameItem)
						{
							if (owner.audioService.isPlaying())
							{
								if (owner.audioService.isStreaming())
								{
									owner.audioCacheService.setState(url, CacheItem.State.STREAMING);
								}
								else
								{
									owner.audioCacheService.setState(url, CacheItem.State.PLAYING);
								}
								needsNotify = true;
							}
							else if (owner.audioService.isPaused())
							{
								owner.audioCacheService.setState(url, CacheItem.State.PAUSED);
								needsNotify = true;
							}
						}
					}
				}
			}
			else
			{
				if (owner.playlist != null)
				{
					AudioCacheService cacheIndex = owner.audioCacheService;
				}
			}

			return Boolean.valueOf(needsNotify);
		}

		@Override
		protected final void onCancelled()
		{

		}

		@Override
		protected final void onPostExecute(Object result)
		{
			Boolean needsNotify = (Boolean)result;
			// Nothing is redrawn after cancellation or when no state changed; otherwise the whole
			// adapter is refreshed at once.
			if (isCancelled() || !needsNotify)
			{
				return;
			}

			RecyclerView recycler = owner.trackRecycler;
			if (recycler != null)
			{
				RecyclerView.Adapter adapter = recycler.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	};

	private PlaylistCacheTask cacheTask;


	/**
	 * Called when a fetch finishes or fails; it clears the fetch state at once, then on the UI
	 * thread closes the progress dialog, fills the dialog fields and opens the track info dialog.
	 */
	void showTrackInfo(final AudioItem item, final StreamInfo streamInfo)
	{
		trackInfoTask = null;
		pendingTrackInfoItem = null;

		if (mainHandler != null)
		{

			mainHandler.post(new Runnable()
			{

				@Override
				public void run()
				{
					removeDialog(DIALOG_PROGRESS);

					String streamInfoText = "";
					// StreamInfo.none() is compared by reference, so only that exact object counts
					// as no stream data.
					if (streamInfo != null && streamInfo != StreamInfo.none())
					{
						String lineSeparator = System.getProperty("line.separator");

						// A stream name is added under the title after a blank line: title "Jazz
						// FM" with stream name "Jazz 24" gives "Jazz FM", two line separators,
						// then "Jazz 24".
						if (streamInfo.getName().length() > 0)
							trackInfoTitle = item.title + lineSeparator + lineSeparator + streamInfo.getName();
						else
							trackInfoTitle = item.title;

						// This local is separate from the statusText field; a non-zero
						// streamStatus reads as online, 0 as offline.
						String statusText = getString((streamInfo.streamStatus != 0)?
								R.string.metadata_status_online : R.string.metadata_status_offline);
						String listenersText = getString(R.string.metadata_current_listeners,
								streamInfo.currentListeners, streamInfo.uniqueListeners);
						String peakListenersText = getString(R.string.metadata_peak_listeners,
								streamInfo.peakListeners);
						String maxListenersText = getString(R.string.metadata_max_listeners,
								streamInfo.maxListeners);
						String bitrateText = getString(R.string.metadata_bitrate, streamInfo.bitrate);

						// Five lines, one each for status, current and unique listeners, peak,
						// maximum and bitrate, joined with the platform line separator.
						streamInfoText =
							statusText + lineSeparator +
							listenersText + lineSeparator +
							peakListenersText + lineSeparator +
							maxListenersText + lineSeparator +
							bitrateText;
					}
					else
					{
						trackInfoTitle = item.title;
					}

					trackInfoShoutcast = streamInfoText;
					// Artist, album and year are blanked, so those sections are hidden for this
					// dialog and only title, stream status and description show.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					// A fresh dialog opens scrolled to the top.
					trackInfoScrollY = 0;

					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					
					isNewBadHtml(item.url);
				}
			});
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	
		// The list position is saved each time the screen leaves the foreground, so the next
		// refreshPlaylistView scrolls back to it.
		saveListPosition();

		retainingInstance = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// Coming back from the system write-settings screen: with access granted and a request
			// still pending, the flow continues to the storage step; otherwise the request is
			// dropped.
			case REQUEST_WRITE_SETTINGS:
			{
				if (canWriteSettings())
				{
					if (pendingRequestType != -1 && pendingRequestTrack != -1)
					{
						requestStorageAndSetAudio(pendingRequestType, pendingRequestTrack);
					}
				}
				else
				{
					pendingRequestType = -1;
					pendingRequestTrack = -1;
				}
			}
		}
		// super runs for every request code, including this one.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			// Request codes 1 to 3 are the ringtone, notification and alarm request types sent by
			// requestStorageAndSetAudio; a granted first result sets the pending row as that sound
			// type.
			case RINGTONE_PERMISSION_REQUEST:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAudioAs(pendingRequestTrack, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case NOTIFICATION_PERMISSION_REQUEST:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAudioAs(pendingRequestTrack, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ALARM_PERMISSION_REQUEST:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAudioAs(pendingRequestTrack, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		// Cleared after every result, granted or not, including codes handled by super.
		pendingRequestType = -1;
		pendingRequestTrack = -1;
	}

	private static boolean isExternalStorageMounted()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Before Android M apps could change system settings without asking, so true is returned; from
	 * M on the user must grant it per app.
	 */
	private boolean canWriteSettings()
	{
		boolean canWriteSettings = true;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
		{
			canWriteSettings = Settings.System.canWrite(this);
		}
		return canWriteSettings;
	}

	/**
	 * First step of the set-as-sound flow when write-settings access is missing: the positive
	 * button opens the system screen for this package, and onActivityResult picks up with
	 * REQUEST_WRITE_SETTINGS.
	 */
	private void requestWriteSettingsAndSetAudio(int requestType, int track)
	{
		pendingRequestType = requestType;
		pendingRequestTrack = track;

				String message = getString(R.string.write_settings_permission_request);

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
								startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRequestType = -1;
								pendingRequestTrack = -1;
								break;
						}
					}
				};

				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						pendingRequestType = -1;
						pendingRequestTrack = -1;
					}
				};


				showPermissionDialog(message, listener, cancelListener);
	}

	/**
	 * Checks in order that external storage is mounted, that a playlist and a valid row exist,
	 * that the row is not a live stream, and that a phone exists when setting a ringtone; then
	 * SetRingtoneService does the work and reports through SetRingtoneReceiver.
	 */
	private void setAudioAs(int trackIndex, int ringtoneType)
	{
		if (!isExternalStorageMounted())
		{
			String text = getString(R.string.unable_to_set_no_external_storage,
									getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist != null)
		{
			AudioItem item = null;
			if (playlist.isValidIndex(trackIndex))
				item = playlist.getItem(trackIndex);

			if (item != null)
			{
				if (item.source.isStream())
				{
					String text = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
					Toast.makeText(this, text, Toast.LENGTH_LONG).show();
					return;
				}
				
				
				if (!isPhoneAvailable())
				{
					// Without telephony only the ringtone type is refused; notification and alarm
					// sounds still go ahead.
					if (ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
				}

				Intent setIntent = new Intent(this, SetRingtoneService.class);
				setIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
				setIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
				setIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				startService(setIntent);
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
	}

	private static String getAnalyticsEventName()
	{
		// Always yields "radio_event".
		return "Radio".toLowerCase() + "_" + "event";
	}

	private boolean isPhoneAvailable()
	{
		// With no TelephonyManager the device is treated as having a phone.
		boolean hasPhone = true;

	    TelephonyManager telMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

	    if(telMgr != null)
	    {
			hasPhone = telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	    }

	    return hasPhone;
	}
	
	private String getRingtoneTypeName(int ringtoneType)
	{
		String name = null;
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
					name = getString(R.string.ringtone);
					break;
			case RingtoneManager.TYPE_NOTIFICATION:
					name = getString(R.string.notification_sound);
					break;
			case RingtoneManager.TYPE_ALARM:
					name = getString(R.string.alarm_sound);
					break;
			default:
				// Callers pass only the three RingtoneManager types; any other value throws
				// IllegalArgumentException.
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return name;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Menu items are added with the row position as item id and the action as group id, so the
		// position comes from getItemId and the action from getGroupId.
		int pos = item.getItemId();
		boolean handled = false;

		if (pos != -1)
		{
			handled = true;
			Intent intent = null;
			AudioItem audioItem = null;

			switch (item.getGroupId())
			{
				case CONTEXT_MENU_PAUSE_ID:
					//pause
					if (audioService == null)
						break;
					// Pause and stop act only when the row is the current track of the playlist
					// the service is playing; other rows are ignored.
					if (playlist != null && playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isCurrentIndex(pos))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent svcIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(svcIntent);
					}
					break;
				case CONTEXT_MENU_STOP_ID:
					//stop
					if (audioService == null)
						break;
					if (playlist != null && playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isCurrentIndex(pos))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent svcIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(svcIntent);
					}
					break;
				case CONTEXT_MENU_PLAY_ID:
				{
					//play current
					if (audioService == null)
						break;
					if (playlist == null)
						break;
					boolean needsNotify = false;
					// On the service's current row the service is stopped and the row's downloaded
					// size reset to 0; on any other row only the size is reset, and only while the
					// cache service is bound.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(pos))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stop();
						if (audioCacheService != null)
							audioCacheService.setDownloadedSize(playlist.getUri(pos), 0);
						needsNotify = true;
					}
					else
					{
						if (audioCacheService != null)
						{
							audioCacheService.setDownloadedSize(playlist.getUri(pos), 0);
							needsNotify = true;
						}
					}
					if (needsNotify)
					{
						RecyclerView.Adapter adapter = trackRecycler.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					break;
				}
				// Groups 1 to 3 are added by onCreateTrackContextMenu; write-settings access is
				// sought first and storage permission second, and only then does setAudioAs run.
				case 1:
					//ringtone
					if (ringtoneAllowed)
					{
						if (canWriteSettings())
						{
							requestStorageAndSetAudio(RINGTONE_PERMISSION_REQUEST, pos);
						}
						else
						{
							requestWriteSettingsAndSetAudio(RINGTONE_PERMISSION_REQUEST, pos);
						}					
					}
					break;
				case 2:
					//notification sound
					if (notificationAllowed)
					{
						if (canWriteSettings())
						{
							requestStorageAndSetAudio(NOTIFICATION_PERMISSION_REQUEST, pos);
						}
						else
						{
							requestWriteSettingsAndSetAudio(NOTIFICATION_PERMISSION_REQUEST, pos);
						}					
					}
					break;
				case 3:
					//alarm sound
					if (alarmAllowed)
					{
						if (canWriteSettings())
						{
							requestStorageAndSetAudio(ALARM_PERMISSION_REQUEST, pos);
						}
						else
						{
							requestWriteSettingsAndSetAudio(ALARM_PERMISSION_REQUEST, pos);
						}					
					}
					break;
				// The share text comes from buildNowPlayingText for the chosen row; the chooser
				// opens only when an intent was built.
				case 4:
					//share
					if (shareAllowed)
					{
						if (playlist != null)
						{
							AudioItem shareItem = playlist.getItem(pos);
							if (shareItem != null)
							{
								String message = buildNowPlayingText(shareItem);
								if (message.length() == 0)
								{
									message = getString(R.string.listening_to,
										AppInfo.getStationName(this, defaultTheme));
								}

								Intent shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, message);
								intent = shareIntent;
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
						
						if (intent != null)
							startActivity(intent);
					}

						break;
				case CONTEXT_MENU_APPEND_QUEUE_ID:
					if (playlist != null)
					{
						AudioItem contextItem = playlist.getItem(pos);
						if (contextItem != null)
						{
							// Only remote items that are not live streams can be queued; local
							// files and streams are skipped.
							if (!contextItem.isRemote() || contextItem.source.isStream())
							{
								// do nothing
							}
							else
							{
								// Each queue request gets a new request code, because the system
								// hands back an existing PendingIntent for an equal intent with
								// the same code instead of making a new one.
								int requestCode = RequestCodes.next();
								PendingIntent pendingIntent = makePendingIntent(playlist, contextItem, pos, 3, requestCode);
								if (pendingIntent != null)
								{
									if (audioCacheService != null)
									{
										// A bound cache service is called directly with the
										// autoplay PendingIntent; otherwise the download is
										// requested through a DOWNLOAD intent that carries the
										// same PendingIntent and autoplay true.
										audioCacheService.download(contextItem.url, false, true, pendingIntent);
									}
									else
									{

										Intent cacheIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
												getApplicationContext(), AudioCacheService.class);
										cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", contextItem.url);
										cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
										cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingIntent);

										startService(cacheIntent);
									}
									getAnalyticsEventName();
									getActivityTitleForAnalytics();
								}
								else
								{
									Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					break;
				case CONTEXT_MENU_APPEND_QUEUE_STREAM_ID:
					if (playlist != null)
					{
						AudioItem contextItem = playlist.getItem(pos);
						if (contextItem != null)
						{
							if (!contextItem.isRemote() || contextItem.source.isStream())
							{
								// do nothing
							}
							else
							{
								// Same rules as above but with no autoplay: a DOWNLOAD intent with
								// autoplay false when unbound, or downloadIfMissing when bound.
								if (audioCacheService == null)
								{
									Intent cacheIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", contextItem.url);
									cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);

									startService(cacheIntent);
								}
								else
								{
									audioCacheService.downloadIfMissing(contextItem.url);
								}
							}
						}
					}
					break;

				case CONTEXT_MENU_DOWNLOAD_ID:
				case CONTEXT_MENU_STREAM_ID:
					// Download and stream both start the row through the audio service.
					playTrackAt(pos);
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
					break;
				case CONTEXT_MENU_TRACK_INFO_ID:
					if (playlist != null)
					{
						AudioItem audioItemForTrackInfo = playlist.getItem(pos);
						if (audioItemForTrackInfo != null)
						{
							// The row is stored before the progress dialog opens, because
							// onPrepareDialog reads it to start the fetch.
							pendingTrackInfoItem = audioItemForTrackInfo;
							showDialog(DIALOG_PROGRESS);
						}
					}
					break;
				case CONTEXT_MENU_DELETE_CACHE_ID:
				{
					if (playlist == null)
					{
						break;
					}

					audioItem = playlist.getItem(pos);
					if (audioItem != null)
					{
						// Deletion goes through a DELETE intent when the cache service is not
						// bound, and through a direct call when it is.
						if (audioCacheService == null)
						{
							Intent cacheIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.url);
							startService(cacheIntent);
						}
						else
						{
							audioCacheService.deleteDownload(audioItem.url);
						}
					}
				}
				break;
				case CONTEXT_MENU_CANCEL_DOWNLOAD_ID:
					if (playlist != null && audioCacheService != null)
					{
						audioItem = playlist.getItem(pos);
						if (audioItem != null)
						{
							String url = audioItem.url;
							audioCacheService.cancelDownload(url);
						}
					}
					break;
				default:
					// Unknown groups fall through to the base class.
					handled = false;
			}
		}

		if (handled)
		{
			return true;
		}
		else
		{
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * A tint of -1 is resolved from the toolbar theme's text colour, keeping the previous tint if
	 * no theme is set; the accent comes from that theme with the tint as fallback; the tint is
	 * then applied to play, pause, stop, the title and the time.
	 */
	private void applyToolbarTheme(int toolbarTintColor)
	{
		if (toolbarTintColor == -1)
		{
			int toolbarThemeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
			if (toolbarThemeId != 0)
			{
				toolbarTintColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarThemeId));
				toolbarTint = toolbarTintColor;
			}
		}
		else
		{
			toolbarTint = toolbarTintColor;
		}

		toolbarAccent = toolbarTint;
		int toolbarThemeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
		if (toolbarThemeId != 0)
		{
			toolbarAccent = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, toolbarThemeId), toolbarTint);
		}

		ImageView indicator = (ImageView)findViewById(R.id.play);
		if (indicator != null)
		{
			indicator.setColorFilter(toolbarTint, PorterDuff.Mode.SRC_IN);
		}

		indicator = (ImageView)findViewById(R.id.pause);
		if (indicator != null)
		{
			indicator.setColorFilter(toolbarTint, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = (TextView)findViewById(R.id.track_title);
		if (textView != null)
		{
			textView.setTextColor(toolbarTint);
		}

		textView = (TextView)findViewById(R.id.time_current);
		if (textView != null)
		{
			textView.setTextColor(toolbarTint);
		}

		indicator = (ImageView)findViewById(R.id.stop);
		if (indicator != null)
		{
			indicator.setColorFilter(toolbarTint, PorterDuff.Mode.SRC_IN);
		}
	}
	
	/**
	 * True only when both exist and the service's playlist matches this one by isSameAs.
	 */
	private boolean isPlayingCurrentPlaylist()
	{
		boolean isPlaying = false;
		if (audioService != null && playlist != null)
		{
			isPlaying = playlist.isSameAs(audioService.getPlaylist());
		}
		
		return isPlaying;
	}

	/**
	 * The time view is looked up on first use, so calls before the controls exist do nothing.
	 */
	private void setCurrentTimeText(String timeText)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeView != null)
		{
			currentTimeView.setText(timeText);
		}
	}
	
	private void setTrackTitleText(String titleText)
	{
		// Recorded before the view check, so the saved state and the no_track comparisons see the
		// text even when the view is missing.
		this.statusText = titleText;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(titleText);
		}
	}
	
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		// The service being busy with another playlist counts as not playing here: then play is
		// shown and pause hidden; for this playlist while playing it is the reverse.
		isPlaying = (isPlaying && isPlayingCurrentPlaylist());
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (isPlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (isPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Stops blinking the elapsed time and leaves it visible
	private void stopTimeBlink()
	{
		// Does nothing while the time view has not been looked up, since there is no view to make
		// visible.
		if (titleBlinker != null && currentTimeView != null)
		{
			titleBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void startTimeBlink()
	{
		if (titleBlinker != null)
			titleBlinker.start();
	}

	private void resetProgress()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);

		// The time is reset along with the seek bar; the seek bar is looked up on first use.
		setCurrentTimeText("0:00");
	}

	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int pos)
	{
		// No menu is built for an invalid row or when there is no playlist.
		if (playlist == null || !playlist.isValidIndex(pos))
		{
			return;
		}

			AudioItem audioItem = playlist.getItem(pos);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.title);
				// Track info is offered only when the row has an item, whose title becomes the
				// header.
				menu.add(CONTEXT_MENU_TRACK_INFO_ID, pos, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

		// The ringtone entry also needs a phone, matching the refusal in setAudioAs.
		if (ringtoneAllowed && isPhoneAvailable())
		{
			menu.add(1, pos, 0, R.string.audio_context_menu_ringtone);
		}
		
		if (notificationAllowed)
		{
			menu.add(2, pos, 0, R.string.audio_context_menu_notification_sound);
		}

		if (alarmAllowed)
		{
			menu.add(3, pos, 0, R.string.audio_context_menu_alarm_sound);
		}
		
		if (shareAllowed)
		{
			menu.add(4, pos, 0, R.string.audio_context_menu_share);
		}
	}
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		// The content ad is loaded again into the same layout once the base class reports a
		// delayed load.
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy()
	{
		// The fetch is cancelled and the references dropped before super, so a late result finds
		// no pending item.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		super.onDestroy();
		if (titleBlinker != null) titleBlinker.stop();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		
		// An expandable playlist is saved on stop unless the manager is already saving.
		if (playlistExpandable && !Shoutcastradio_1615206186_3c40a6202f_PlaylistManager.isSaving(this))
			savePlaylist();

		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}
		
		// Unbinding here pairs with the binds in onStart; resetting bindRequested lets the next
		// onStart bind again.
		if (serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

		if (audioServiceReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null)
		{
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null)
		{
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		
		// Dropping these makes them be looked up again after restart; with trackTitleView null,
		// updateNowPlayingUi also takes the title from the service.
		trackTitleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}
	
	/**
	 * Managed dialogs: this runs once per id until removeDialog discards the dialog, while
	 * onPrepareDialog runs on every showDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case DIALOG_TRACK_INFO:
				LayoutInflater factory = LayoutInflater.from(this);

				trackInfoView = factory.inflate(R.layout.audio_track_info, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Clearing the flag on OK or cancel keeps the dialog from being
								// restored after recreation.
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog)
							{
								showingTrackInfo = false;
							}
						});

				dialog = builder.create();

				break;
			case DIALOG_PROGRESS:
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;

				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog)
						{
							// Cancelling while a fetch runs stops it, forgets the item and removes
							// the dialog, so the next request creates a fresh one.
							if (trackInfoTask != null)
							{
								trackInfoTask.cancel(true);
								trackInfoTask = null;
								pendingTrackInfoItem = null;
								removeDialog(DIALOG_PROGRESS);
							}
						}
					}
				);

				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
			// Each section's heading, divider and text are shown when its field has text and
			// hidden when it is null or empty; a missing title shows the track_has_no_title string
			// instead.
			case DIALOG_TRACK_INFO:
				if (showingTrackInfo && trackInfoView != null)
				{
					TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (tv != null)
					{
						String text = trackInfoTitle;
						if (text == null || text.length() <= 0)
						{
							text = getString(R.string.track_has_no_title);
						}
						tv.setText(text);
					}
	
					View heading;
					heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (tv != null)
						{
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (tv != null)
							tv.setVisibility(View.GONE);
					}

					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (tv != null)
						{
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (tv != null)
							tv.setVisibility(View.GONE);
					}

					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (tv != null)
						{
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (tv != null)
							tv.setVisibility(View.GONE);
					}

					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (tv != null)
						{
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (tv != null)
							tv.setVisibility(View.GONE);
					}

					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					tv = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (tv != null)
						{
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);
							// The scroll is posted so it runs after the dialog's layout, when the
							// ScrollView has its full height and the offset can be reached.
							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
								scrollView.post(new Runnable() { @Override public void run()
								{
									scrollView.scrollTo(0, trackInfoScrollY); }
								});
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (tv != null)
							tv.setVisibility(View.GONE);
					}

				}
				break;
				
			// The fetch starts here rather than in onCreateDialog, so a progress dialog shown
			// again after recreation also restarts the fetch.
			case DIALOG_PROGRESS:
				final AudioItem reqItem = pendingTrackInfoItem;
				if (reqItem != null)
				{
					if (reqItem.source.isStream())
					{
						// a stream whose status page failed before is not queried again
						if (isNewBadHtml(reqItem.url))
						{
							pendingTrackInfoItem = reqItem;
							TrackInfoListener streamListener = new TrackInfoListener()
							{
								@Override
								public void onTrackInfoDownloaded(StreamInfo info)
								{
									showTrackInfo(reqItem, info);
								}

								@Override
								public void onError(StreamInfo info, String message)
								{
									lastBadHtml = reqItem.url;
									showTrackInfo(reqItem, StreamInfo.none());
								}
							};
							ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(streamListener);
							trackInfoTask = shoutcastTask;
							shoutcastTask.execute(new String[] {reqItem.url});
							return;
						}
						// A URL that already failed is not fetched again; the dialog opens with
						// only title and description.
						showTrackInfo(reqItem, StreamInfo.none());
						return;
					}
					else
					{
						pendingTrackInfoItem = reqItem;
						TrackInfoListener listener = new TrackInfoListener()
						{
							@Override
							public void onTrackInfoDownloaded(StreamInfo info)
							{
								showTrackInfo(reqItem, info);
							}

							@Override
							public void onError(StreamInfo info, String message)
							{
								showTrackInfo(reqItem, StreamInfo.none());
							}
						};

						if (reqItem.isAsset())
						{
							AssetInfoTask assetTask = new AssetInfoTask(listener);
							trackInfoTask = assetTask;
							try {
								String assetPath = reqItem.url;
								// Assets sit under the playlist's folder when it has one: folder
								// "audio" and url "intro.mp3" open "audio/intro.mp3".
								String folder = playlist != null ? playlist.folder : null;
								if (folder != null && !"".equals(folder))
									assetPath = folder + "/" + reqItem.url;
								AssetFileDescriptor afd = getAssets().openFd(assetPath);
								AssetFileDescriptor afdList[] = new AssetFileDescriptor[] { afd };
								assetTask.execute(afdList);
							} catch (IOException ioex) {
								ioex.printStackTrace();
								trackInfoTask = null;
								pendingTrackInfoItem = null;
								if (mainHandler != null)
								{
									mainHandler.post(new Runnable()
													 {
														@Override
														public void run()
														{
															showTrackInfo(reqItem, StreamInfo.none());
														}
													 }

									);

								}
							}
						}
						else
						{
							// Any other remote item is read with StreamInfoTask, which reports
							// through the same listener.
							StreamInfoTask streamTask = new StreamInfoTask(listener);
							trackInfoTask = streamTask;
							streamTask.execute(new String[] {reqItem.url});
						}
					}
				}
				else
				{
					// No item to fetch: the removal is posted so it runs after the current show
					// finishes.
					if (mainHandler != null)
					{
						mainHandler.post(new Runnable()
										 {
											 @Override
											 public void run()
											 {
												 removeDialog(DIALOG_PROGRESS);
											 }
										 }

						);
					}
				}
				break;
		}
		
	}

	/**
	 * Builds "title (album, artist, year)" with only the parts that are present, adds the URL for
	 * remote items, and wraps the result in the listening_to text; title "Intro", album "Live" and
	 * artist "Band" give "Intro (Live, Band)". With no title the URL alone is used, and a null
	 * item gives an empty name.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String title = "";
		if (item != null && item.title != null && item.title.length() > 0)
		{
			title = item.title;

			boolean hasAlbum = (item.album != null && item.album.length() > 0);
			boolean hasArtist = (item.artist != null && item.artist.length() > 0);
			boolean hasYear = (item.year != null && item.year.length() > 0);

			if (hasAlbum || hasArtist || hasYear)
			{
				title += " (";
				if (hasAlbum)
				{
					title += item.album;
					if (hasArtist)
						title += ", " + item.artist;
					if (hasYear)
						title += ", " + item.year;
				}
				else if (hasArtist)
				{
					title += item.artist;
					if (hasYear)
						title += ", " + item.year;
				}
				else if (hasYear)
				{
					title += item.year;
				}
				title += ")";
			}

			if (item.isRemote())
			{
				if (title.length() > 0)
					title += " ";
				title += item.url;   
			}
		}
		else if (item != null)
		{
			if (item.url != null && item.url.length() > 0)
				title = item.url;
		}

		title = getString(R.string.listening_to, title);		
		return title;
	}

	// Applies a freshly loaded playlist's position and state from the service's matching playlist
	private void syncServicePlaylist(Playlist newList)
	{
		if (audioService == null || newList == null)
			return;

		Playlist svcList = audioService.getPlaylist();
		if (svcList != null)
		{
			Playlist.ensureInitialized();
			// At the receiver's call sites playlist already refers to newList, so the index search
			// is skipped when the service already holds that very object.
			if (!svcList.isSameInstance((Object) playlist))
			{
				// A service playlist with different contents is left alone, and newList is not
				// handed over.
				if (!svcList.isSameAs(newList))
					return;

				int index = svcList.getCurrentIndex();
				// The service's own index is trusted only if its item there matches the service's
				// current item; otherwise the current item is searched for in newList, first as an
				// item and then by URL.
				if (index == -1 || !AudioItem.areSame(svcList.getItem(index), audioService.getCurrentItem()))
				{
					AudioItem current = audioService.getCurrentItem();
					if (current != null)
					{
						index = newList.indexOf(current);
						if (index == -1)
							index = newList.indexOfUri(current.url);
					}
					else
					{
						index = -1;
					}
				}
				if (newList.isValidIndex(index))
					newList.setCurrentIndex(index);
			}
			// The new list takes the service's player state, so row indicators are correct before
			// the next state broadcast.
			newList.playerState = audioService.getState();
		}
		audioService.setPlaylist(newList);
		audioService.playerType = 3;
	}
	
	private void playTrackAt(int trackIndex)
	{

		if (playlist != null)
		{
			// The index moves before the item is checked, so even a failed play leaves the tapped
			// row current.
			playlist.setCurrentIndex(trackIndex);
		}
		PlaylistAdapter adapter = (PlaylistAdapter)trackRecycler.getAdapter();
		AudioItem audioItem = (adapter != null)? adapter.getItem(trackIndex) : null;
		
		// Without an adapter item or a bound service nothing is sent to the service.
		if (audioItem == null || audioService == null)
		{
			return;
		}

		audioService.setPlaylist(playlist);
		audioService.playerType = 3;
		audioService.setAutoPlay(false);
		Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		// TRACK_INDEX tells the service which row of the playlist it was just given to play.
		playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
		startService(playIntent);					

		// Nulling the cached title view makes the next updateNowPlayingUi take the title from the
		// service.
		trackTitleView = null;

		//if for some reason the service is NOT bound, bind it now
		if (!serviceBound)
		{
			bindRequested = true;
			// The bind reuses the play intent; the bindRequested flag stops onStart from binding a
			// second time.
			bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
		}
		else
		{
			updateNowPlayingUi();
		}
	}

	/**
	 * Dialog ids passed to showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_PROGRESS = 3;
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Used both as requestType values and as permission request codes, so
	 * onRequestPermissionsResult's cases match them directly.
	 */
	private static final int RINGTONE_PERMISSION_REQUEST = 1;
	private static final int NOTIFICATION_PERMISSION_REQUEST = 2;
	private static final int ALARM_PERMISSION_REQUEST = 3;
	private static final int REQUEST_WRITE_SETTINGS = 50;
	/**
	 * Context menu group ids; none equals 1 to 4, the groups onCreateTrackContextMenu uses for
	 * ringtone, notification, alarm and share, and Java would reject a duplicate case in
	 * onContextItemSelected's switch.
	 */
	private static final int CONTEXT_MENU_APPEND_QUEUE_ID = 11;
	private static final int CONTEXT_MENU_APPEND_QUEUE_STREAM_ID = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD_ID = 13;
	private static final int CONTEXT_MENU_STREAM_ID = 14;
	private static final int CONTEXT_MENU_DOWNLOAD_ID = 15;
	private static final int CONTEXT_MENU_PAUSE_ID = 16;
	private static final int CONTEXT_MENU_STOP_ID = 17;
	private static final int CONTEXT_MENU_PLAY_ID = 18;
	private static final int CONTEXT_MENU_TRACK_INFO_ID = 6;
	private static final int CONTEXT_MENU_DELETE_CACHE_ID = 19;
	
	/**
	 * Row named by the launching intent's AutoPlayTrack extra; -1 means none, and it is reset to
	 * -1 once used.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Builds a PLAY intent for AudioService carrying the row, player type, playlist id, manager
	 * prefix and optional title, plus a nested PendingIntent that loads this activity's playlist
	 * file through PlaylistManager; the outer PendingIntent uses the caller's request code.
	 */
	private PendingIntent makePendingIntent(Playlist playlist, AudioItem item, int pos, int playerType, int requestCode)
	{
		String title = item.title;

		Intent intent = new Intent(
									"com.mivorio.dev315366.app303886.audio.action.PLAY",
									null,
									this,
									AudioService.class);

		intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", pos);
		intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", playerType);

		if (playlist != null)
			intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", playlist.playlistId);

		intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615206186_3c40a6202f_PlaylistManager.getPrefix());

		if (title != null && !title.isEmpty())
			intent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);

		Intent playlistLoadIntent = Shoutcastradio_1615206186_3c40a6202f_PlaylistManager.buildLoadIntent(this, "Shoutcastradio_1615206186_3c40a6202f_playlist.json");
		// The nested PendingIntent gets its own fresh request code so it is not confused with one
		// made earlier.
		PendingIntent playlistPendingIntent = PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0);
		intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", playlistPendingIntent);

		return PendingIntent.getService(this, requestCode, intent, 0);
	}

	
	void updateNowPlayingUi()
	{
		// only update the controls while the service plays this activity's playlist
		if (audioService == null || !isPlayingCurrentPlaylist())
		{
			return;
		}

		// While active, the title is taken from the service only if the view is not cached yet;
		// position -1 shows "0:00".
		if (audioService.isActive())
		{
			if (trackTitleView == null)
				setTrackTitleText(audioService.getNowPlayingText());

			int position = audioService.getPosition();
			if (position != -1)
				setCurrentTimeText(TimeFormatter.format(position));
			else
				setCurrentTimeText("0:00");

			if (audioService.isPlaying() && currentTimeView != null)
			{
				// Removing any queued updater first keeps exactly one one-second update chain
				// running.
				currentTimeView.removeCallbacks(progressUpdater);
				currentTimeView.postDelayed(progressUpdater, 1000);
			}
		}
		else
		{
			setCurrentTimeText("0:00");
		}

		updatePlayPauseButtons(audioService.isPlaying());
	}

	/**
	 * Each run reads the service position, updates the seek bar when present and the time text,
	 * and reposts itself after 1000 ms only while the service is playing, so the chain ends on
	 * pause or stop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int position = audioService.getPosition();
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}

					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else
				{
					int position = audioService.getPosition();
					if (position != -1)
						setCurrentTimeText(TimeFormatter.format(position));
					else
						setCurrentTimeText("0:00");
					if (audioService.isPlaying())
					{
						currentTimeView.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	};
	
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	};

	/*
	 * Handle all playlist manager broadcasts
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Worked out before playlist is replaced: the service counts as using this list
				// when it has none or its list matches the old one.
				boolean isServicePlaylist = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();

				Playlist newList = Shoutcastradio_1615206186_3c40a6202f_PlaylistManager.getSharedPlaylist();
				if (newList != null)
				{
					// The loaded list replaces the current one, repeat is reset to OFF, and
					// shuffle comes from getPlaylistMode.
					playlist = newList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshPlaylistView();
					// The list is saved straight after loading; savePlaylist puts it in the shared
					// slot before starting the SAVE action.
					savePlaylist();

					if (isServicePlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					updateNowPlayingUi();
					// After the UI update, the blink resumes if the service is paused on this
					// list.
					if (audioService != null && isPlayingCurrentPlaylist()
							&& audioService.getState() == AudioService.PlaybackState.Paused)
					{
						startTimeBlink();
					}
				}
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// No saved playlist could be loaded, so it is built again from the resource
				// arrays.
				expandPlaylist();
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same as the loaded case, but without saving here, since expandPlaylist asked the
				// manager to save after expanding, and the refresh animation stops.
				boolean isServicePlaylist = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();

				Playlist newList = Shoutcastradio_1615206186_3c40a6202f_PlaylistManager.getSharedPlaylist();
				if (newList != null)
				{
					playlist = newList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshPlaylistView();

					if (isServicePlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				stopRefreshAnimation();
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusName = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
				if (statusName != null)
				{
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus; only ERROR_EXPANDING changes anything, by stopping the
					// refresh animation.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch(status)
					{
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;
						default:
							break;
					}
					
				}
			}			
		}
	};

	/*
	 * Handle all audio service broadcasts
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Broadcasts are ignored unless the service is bound and playing this playlist, so
			// another activity's playback never changes these controls.
			if (!isPlayingCurrentPlaylist())
			{
				return;
			}

			if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action))
			{
				String stateText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
				// valueOf throws for a missing or unknown state name.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateText);
				switch (state)
				{
					// Preparing shows the pause button at once and resets the time, before any
					// position arrives.
					case Preparing:
						if (audioService != null)
							setTrackTitleText(audioService.getNowPlayingText());
						updatePlayPauseButtons(true);
						stopTimeBlink();
						if (seekBar != null)
							seekBar.setProgress(0);
						setCurrentTimeText("0:00");
						break;
					case Stopped:
						// Stopped clears the title unless it already shows the no_track text, so
						// that placeholder stays.
						resetProgress();
						updatePlayPauseButtons(false);
						stopTimeBlink();
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
						{
							setTrackTitleText("");
						}
						break;
					case Playing:
						updateNowPlayingUi();
						updatePlayPauseButtons(true);
						stopTimeBlink();
						break;
					case Paused:
						// Paused keeps the time visible by blinking, as set up in the titleBlinker
						// initializer.
						updatePlayPauseButtons(false);
						startTimeBlink();
						break;
					default:
						break;
				}

				// Every state change redraws all rows so their play-state marks follow the
				// service.
				RecyclerView.Adapter adapter = trackRecycler.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					// A missing position extra reads as 0 and shows "0:00".
					int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					setCurrentTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");

				//if there is nothing to play, show "No Track"
				if (nowPlayingText == null || nowPlayingText.length() == 0)
				{
					nowPlayingText = getString(R.string.no_track);
				}
				//if the track is stopped and there is something other than "No Track", clear the title
				else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track)))
				{
					nowPlayingText = "";
				}

				//set the status text and the title view
				setTrackTitleText(nowPlayingText);
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action))
			{
				// A service error message replaces the title text; with no message the title is
				// left alone.
				String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
				if (message != null)
					setTrackTitleText(message);
			}
		}
	};

	/**
	 * Rebuilds the playlist from the resource arrays through PlaylistManager: a new list carrying
	 * the id, owner and modes goes into the shared slot, the array ids and file name go in the
	 * intent, and SAVE_AFTER_EXPANDING asks for a save when done; PLAYLIST_EXPANDED reports the
	 * result.
	 */
	private void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615206186_3c40a6202f_PlaylistManager.class);
		Playlist.Builder expander = new Playlist.Builder(this);
		{

			expander.playlistId = "Shoutcastradio_1615206186_3c40a6202f/radio_playlist_91";
			expander.source = Playlist.Source.AUTOMATIC;
			expander.shuffleMode = getPlaylistMode();
			expander.repeatMode = Playlist.RepeatMode.OFF;
			expander.ownerClass = getClass().getName();
		}
		Shoutcastradio_1615206186_3c40a6202f_PlaylistManager.setSharedPlaylist(expander.build());
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615206186_3c40a6202f_track_files);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615206186_3c40a6202f_track_titles);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615206186_3c40a6202f_track_descriptions);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615206186_3c40a6202f_track_types);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615206186_3c40a6202f_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);

		// The animation runs until PLAYLIST_EXPANDED, an ERROR_EXPANDING status or onStop.
		startRefreshAnimation();
	}

	private void startRefreshAnimation()
	{
		boolean needsDelayedStart = true;
		// Without the menu item yet, the request is recorded so onCreateOptionsMenu can start the
		// animation later.
		if (refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
			needsDelayedStart = false;
		}

		progressStartPending = needsDelayedStart;
	}

	private void stopRefreshAnimation()
	{
		if (refreshMenuItem != null)
		{
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}

		// Clearing the pending flag keeps a later menu rebuild from restarting a finished
		// animation.
		progressStartPending = false;
	}

	private void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206186_3c40a6202f.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615206186_3c40a6202f_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615206186_3c40a6202f_playlist.json");

		// The shared slot is filled before the service starts, so the SAVE action writes the
		// current list.
		Shoutcastradio_1615206186_3c40a6202f_PlaylistManager.setSharedPlaylist(playlist);

		startService(intent);
	}

	@Override
	public void onClick(View v)
	{
		if (v == null)
		{
			return;
		}
		
		int id = v.getId();
		// Play hands this playlist to the service and starts its current row, or row 0 when there
		// is no playlist.
		if (id == R.id.play)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;

				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", (playlist != null)? playlist.getCurrentIndex() : 0);
				playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
				startService(playIntent);
				
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
			}
		}
		else if (id == R.id.pause)
		{
			// pause
			if (audioService != null)
			{
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(pauseIntent);
			}
		}
		else if (id == R.id.stop)
		{
			// stop
			if (audioService != null)
			{
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
		}
		else if (id == R.id.prev)
		{
			// previous
			if (isPlayingCurrentPlaylist())
			{
				Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(prevIntent);
			} else {
				// move the playlist position without touching the player
				if (playlist != null)
				{
					playlist.previous();
					
					RecyclerView.Adapter adapter = trackRecycler.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(Shoutcastradio_1615206186_3c40a6202f.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (id == R.id.next)
		{
			//next
			if (isPlayingCurrentPlaylist())
			{
				Intent nextIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
				startService(nextIntent);
			} else {
				// move the playlist position without touching the player
				if (playlist != null)
				{
					playlist.next(Playlist.AdvanceReason.MANUAL);
					
					RecyclerView.Adapter adapter = trackRecycler.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(Shoutcastradio_1615206186_3c40a6202f.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (id == R.id.indicator_shuffle)
		{
			// The shuffle button flips between SEQUENTIAL and SHUFFLE, starting from the saved
			// mode, and shows a toast naming the new state.
			Playlist.ShuffleMode currentMode = getPlaylistMode();
			if (currentMode == Playlist.ShuffleMode.SEQUENTIAL)
			{
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else
			{
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat)
		{
			// The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no
			// playlist or no mode it starts from OFF, so the first tap gives ONE_TRACK.
			Playlist.RepeatMode mode = playlist != null && playlist.repeatMode != null
					? playlist.repeatMode : Playlist.RepeatMode.OFF;
			switch (mode)
			{
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	// For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
	// showTrackInfo (the task is done, the dialog opens at the top).
	void clearInfoTask()
	{
		trackInfoTask = null;
	}

	/**
	 * onPrepareDialog scrolls the description to trackInfoScrollY, so resetting it before the
	 * dialog opens shows the description from the top.
	 */
	void resetTrackInfoScroll()
	{
		trackInfoScrollY = 0;
	}
}
