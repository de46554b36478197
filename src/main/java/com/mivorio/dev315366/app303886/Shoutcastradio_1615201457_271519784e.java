/*
 * Drives a radio station list screen. The playlist is built directly from resource arrays, or,
 * when it is expandable, loaded or expanded by the PlaylistManager service, whose result arrives
 * as a local broadcast. The list is shown in a RecyclerView, and playback is handed to a bound
 * AudioService through start intents. AudioServiceReceiver mirrors the service's state, title and
 * position into the controls, but only while the service is playing this activity's playlist. The
 * track info dialog takes two steps: a progress dialog (id 3) starts a background lookup for
 * pendingItem, and its callback fills the trackInfo fields and shows the info dialog (id 2).
 * onStart binds the services and registers the receivers, and onStop undoes both, so the two must
 * stay paired.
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
 * Receives clicks from the control buttons and item clicks and context menu requests from
 * PlaylistAdapter. The playlist field is this screen's copy of the list; it may be replaced by the
 * service's instance once both describe the same list. audioService stays null until the binding
 * connects, and nearly every playback path checks it first.
 */
public class Shoutcastradio_1615201457_271519784e extends MivorioActivity
	implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    // Important values

    private static boolean enabled = true;
    /**
     * Created in the static block; isParentReachable passes it this activity and the fixed key
     * "material".
     */
    private static MivorioActivity.ParentResolver parentChecker;

    // This is the accent color we start with when the activity is created.
    // It is replaced once the toolbar colors are known.
    private int accentColor = -536870913;

    // Accent color adjusted by the toolbar theme
    private int themeAccent = -536870913;

    // Background color of the music controls, taken from the toolbar swatch.
    private int toolbarColor;

    /**
     * Last text written through setTrackTitle. It is saved and restored with the instance state,
     * and the Stopped and now-playing branches compare it with the no_track string to decide
     * whether to blank the title.
     */
    private String statusText;

	// Index used to look up the station name. It is -1 until it is
	// initialized in onCreate().
	int accentColorIndex = -1;

	// Permission Data
	private int pendingPermissionType = -1;
	/**
	 * Request code for the system write-settings screen. It is matched in onActivityResult and
	 * kept apart from the codes 1 to 3 that checkStoragePermission uses as runtime permission
	 * request codes.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;
	/**
	 * List position waiting on a permission step; -1 means none. pendingPermissionType holds the
	 * context menu group (1 ringtone, 2 notification, 3 alarm). Both are set together and reset
	 * together once the request succeeds, is refused or is cancelled.
	 */
	private int pendingPermissionRequest = -1;

	// ==============================
	// Variables pertaining to the player.
	// ==============================

	// Set in onStart()
	private PlayerType playbackMode = PlayerType.STREAM;

	// ==============================
	// Various state variables
	// ==============================

	private Toast toast = null;

	/**
	 * True only between the cache service connecting and onStop unbinding it or the connection
	 * dropping.
	 */
	private boolean cacheBound = false;
	private AudioCacheService audioCacheService;
    /**
     * Set in onServiceConnected and cleared in onStop or on disconnect; onStop unbinds only when
     * it is true.
     */
    private boolean serviceBound = false;
	/**
	 * Set when a bind is issued, so that a second onStart before the connection callback does not
	 * bind again; cleared in onStop together with serviceBound.
	 */
	private boolean bindRequested = false;
	/**
	 * The allow flags are checked both when the context menu is built and again when an entry is
	 * selected, so a disallowed action neither appears nor runs.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean showShareAction = true;

	/**
	 * Local broadcast manager used to register the three receivers in onStart and to remove them
	 * in onStop.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * The receiver fields are non-null only while registered; onStop unregisters and nulls them so
	 * the next onStart creates fresh ones.
	 */
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * Scroll offset of the track info dialog. It is captured in onSaveInstanceState while the
	 * dialog shows, reset to 0 for each new lookup, and re-applied in onPrepareDialog.
	 */
	int trackInfoScrollY;
	/**
	 * Root of the info dialog's layout, kept from onCreateDialog so onPrepareDialog can fill its
	 * fields and onSaveInstanceState can read its scroll position.
	 */
	private View trackInfoView;
	/**
	 * The trackInfo strings are written by showTrackInfo or by the track info callback, read by
	 * onPrepareDialog for dialog 2, and saved in the instance state so the dialog can be filled
	 * again after recreation. An empty or null value hides that row.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Lookup currently running for the info dialog. Cancelling the progress dialog or destroying
	 * the activity cancels it, and the callbacks clear it when they finish.
	 */
	TrackInfoTask infoTask;
	/**
	 * Uri that differsFromLastBad compares against. When a stream item's uri equals it, no lookup
	 * runs and the dialog opens with empty stream info. It is saved under the key "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * Item whose info is being fetched. The track info menu entry sets it before showDialog(3);
	 * onPrepareDialog reads it, and null there removes the progress dialog. It is parcelled into
	 * the saved state so a recreated activity knows a lookup was under way.
	 */
	AudioItem pendingItem;

	/**
	 * Built on the thread that creates the activity, so runnables posted from the task callbacks
	 * run on the UI thread, where dialogs may be shown and removed.
	 */
	private final Handler handler = new Handler();

	protected LinearLayoutManager layoutManager;
	protected RecyclerView recyclerView;

	/**
	 * Refresh item from the options menu, kept only when needRefreshAction is set. startProgress
	 * and stopProgress expand and collapse its action view.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * True while the info dialog should show content; the OK button and cancelling clear it, and
	 * onPrepareDialog does nothing for dialog 2 when it is false.
	 */
	boolean showingTrackInfo;
	/**
	 * Asks for the first track to start once both the playlist and the service exist. Whichever of
	 * onServiceConnected or refreshList sees both first consumes it.
	 */
	private boolean autoPlayPending;
	private boolean needRefreshAction;
	/**
	 * Result of Playlist.isExpandable for this screen's track arrays. It selects the load/expand
	 * path in onCreate and the save in onStop, and makes onRestart reload or re-expand.
	 */
	private boolean playlistExpandable;

	/**
	 * Remembers a progress request made while no refresh menu item existed. onCreateOptionsMenu
	 * replays it: startProgress with no item sets this true, and the later call finds the item,
	 * expands it and sets this back to false.
	 */
	private boolean progressActive;
	private boolean retainInstance;
	/**
	 * Phase of the paused-time blink; each blink tick shows the time when true, hides it when
	 * false, then flips it.
	 */
	private boolean progressBlinkVisible = false;

	private int displayRotation = -1;
	/**
	 * Track index from the "AutoPlayTrack" intent extra; -1 means none. It wins over
	 * autoPlayPending and is reset to -1 once used.
	 */
	private int autoPlayTrack = -1;
	private Playlist playlist;
	private AudioItemCache cacheHolder;
	private AudioService audioService;
	/**
	 * Cancelled and dropped in onStop so a running sync does not outlive the visible activity.
	 */
	private CacheSyncTask cacheSyncTask;

	/**
	 * These view references are looked up lazily by the helpers that use them; onStop nulls
	 * seekBar and trackTitleView so they are found again after restart.
	 */
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	static {
		enabled = true;

		// Made once per class load and shared by every instance of this activity.
		parentChecker = new MivorioActivity.ParentResolver();
	}

	/**
	 * updateNowPlaying starts this ticker, removing any queued copy first, about one second after
	 * playback is seen.
	 */
	final private Runnable progressTicker =
		new Runnable() {
			@Override
			public void run() {
				// Ticks once a second while the service reports playing and then stops
				// rescheduling itself. It posts on the seek bar when there is one, otherwise on
				// the time view. -1 from getPosition means no position, shown as 0:00.
				if(audioService != null)
				{
					if(seekBar != null)
					{
						final int pos = audioService.getPosition();
						if(pos != -1)
						{
							// The raw service position is used as seek bar progress, so the bar's
							// maximum has to be in the same units for the thumb to line up.
							seekBar.setProgress(pos);
							setCurrentTimeText(TimeFormatter.format(pos));
						}
						else
						{
							seekBar.setProgress(pos);
							setCurrentTimeText("0:00");
						}

						// Rescheduling depends only on isPlaying, so after a pause or stop the
						// next tick writes the final position once and the loop ends.
						if(audioService.isPlaying())
							seekBar.postDelayed(this, 1000);
					}
					else
					{
						final int pos = audioService.getPosition();
						if(pos != -1)
						{
							setCurrentTimeText(TimeFormatter.format(pos));
						}
						else
						{
							setCurrentTimeText("0:00");
						}

						if(audioService.isPlaying())
							currentTimeView.postDelayed(this, 1000);
					}
				}
			}
		};

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Registered in onStart for the RINGTONE_SET and ERROR actions of SetRingtoneService, which
	 * setAsSound starts.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}

	/**
	 *  Listens for broadcasts from PlaylistManager
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if("com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Worked out before the playlist field is replaced below: true when the service
				// has no playlist or holds one matching the old list, meaning the service should
				// be moved onto the new list.
				boolean needSetPlayerPlaylist = false;

				if(audioService != null) {
					if (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(Shoutcastradio_1615201457_271519784e.this.playlist)) {
						needSetPlayerPlaylist = true;
					}
				}

				// Apply the repeat and shuffle modes to the loaded playlist.
				final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				// The shuffle mode comes from the saved preference when there is one, so the
				// user's last choice overrides whatever the loaded file held.
				final Playlist.ShuffleMode shuffleMode = getPlaylistMode();

				// playlist is the playlist we are using now, loadedPlaylist is the one we just loaded
				final Playlist loadedPlaylist = Shoutcastradio_1615201457_271519784e_PlaylistManager.getCurrentPlaylist();
				if(loadedPlaylist != null)
				{
					// From here on the loaded instance is this screen's playlist; repeat is set to
					// OFF and shuffle to the preferred mode before the service sees it.
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// Copies the service's current index and player state into the new list and
					// hands that list to the service.
					adoptServicePlaylistState(Shoutcastradio_1615201457_271519784e.this.playlist);

					// Sets or updates the adapter and may start the pending auto-play, which needs
					// the playlist assigned first.
					refreshList();

					// Only the loaded branch writes the list back; savePlaylistToFile also makes
					// it PlaylistManager's current playlist.
					savePlaylistToFile();

					if(needSetPlayerPlaylist)
					{
						// Switches the service to the new instance with the same player type
						// value, 3, that every other hand-over in this class uses.
						audioService.setPlaylist(Shoutcastradio_1615201457_271519784e.this.playlist);
						audioService.playerType = 3;
					}

					updateNowPlaying();

                    // A paused service gets the time blink back, since a new activity instance
                    // starts with the time steady.
                    if (audioService != null) {
                        if(isPlayingPlaylist())
                        {
                            final AudioService.PlaybackState playerState = audioService.getState();
                            if(playerState == AudioService.PlaybackState.Paused)
                            {
                                if(blinkController != null)
                                    blinkController.start();
                            }
                        }
                    }
                }
			}
			else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// PlaylistManager could not load the playlist from the saved file. Start
				// it up to expand the playlist.
				expandPlaylist();
			}
			else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same check as for a load: it has to read the old playlist before the expanded
				// one replaces it.
				boolean needSetPlayerPlaylist = false;

				if(audioService != null) {
					if (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(Shoutcastradio_1615201457_271519784e.this.playlist)) {
						needSetPlayerPlaylist = true;
					}
				}

				// Apply the repeat and shuffle modes to the expanded playlist.
				final Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				final Playlist.ShuffleMode shuffleMode = getPlaylistMode();

				// playlist is the playlist we are using now, expandedPlaylist is the one we just loaded
				final Playlist expandedPlaylist = Shoutcastradio_1615201457_271519784e_PlaylistManager.getCurrentPlaylist();
				if(expandedPlaylist != null)
				{
					playlist = expandedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// No save happens here because the expand request asked PlaylistManager to
					// save after expanding; the progress indicator stops whether or not a playlist
					// was returned.
					adoptServicePlaylistState(Shoutcastradio_1615201457_271519784e.this.playlist);

					refreshList();

					if (needSetPlayerPlaylist) {
						audioService.setPlaylist(Shoutcastradio_1615201457_271519784e.this.playlist);
						audioService.playerType = 3;
					}
				}

				// Playlist is expanded, so stop the progress animation
				stopProgress();
			}
			else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.broadcast.ERROR".equals(action))
			{
				// The status extra must be a PlaylistStatus constant name, since valueOf throws on
				// any other string. Only ERROR_EXPANDING acts, by stopping the refresh progress.
				final String statusValue = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
				if(statusValue != null)
				{
					final PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
					switch (status)
					{
						case ERROR_EXPANDING:
							stopProgress();
							break;
					}
				}
			}
		}
    }

	// ==============================
	// Audio Service код
	// ==============================

	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			// Every service broadcast is dropped unless the service is playing this screen's list,
			// so another list's playback never drives these controls.
			if(!isPlayingPlaylist())
				return;

			if("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action))
			{
				// The state extra must hold a PlaybackState name; a missing or unknown value makes
				// valueOf throw.
				final String stateValue = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
				final AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateValue);

				switch(playbackState)
				{
					// Preparing shows the pause button and resets the time to 0:00. Blinking is
					// stopped and the time made visible, because a blink phase may have left it
					// hidden.
					case Preparing:
						if(audioService != null)
						{
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						if(blinkController != null  &&  currentTimeView != null)
						{
							blinkController.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						if(seekBar != null)
							seekBar.setProgress(0);
						setCurrentTimeText("0:00");
						break;

					// Paused shows the play button and starts the time blink.
					case Paused:
						updatePlayPauseButtons(false);
						if(blinkController != null)
							blinkController.start();
						break;

					case Playing:
						updateNowPlaying();
						updatePlayPauseButtons(true);
						if(blinkController != null  &&  currentTimeView != null)
						{
							blinkController.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						break;

					// The seek bar is looked up again here because onStop nulls it and this branch
					// needs it to reset progress to 0.
					case Stopped:
						if(seekBar == null)
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						if(seekBar != null)
							seekBar.setProgress(0);
						setCurrentTimeText("0:00");
						updatePlayPauseButtons(false);
						if(blinkController != null  &&  currentTimeView != null)
						{
							blinkController.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}

						// A real track title is blanked on stop; the no_track text, or no text at
						// all, is left as it is.
						if(statusText != null  &&  !statusText.equals(getString(R.string.no_track)))
							setTrackTitle("");
						break;
				}

				// Rows are redrawn after every state change so each row's play state follows the
				// service.
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action))
			{
				// Update seek position.
				if(seekBar != null)
				{
					// A missing position extra counts as 0, shown as the formatted zero time.
					final int pos = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					seekBar.setProgress(pos);
					setCurrentTimeText(TimeFormatter.format(pos));
				}
				else
				{
					final int pos = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					setCurrentTimeText(TimeFormatter.format(pos));
				}
			}
			else if("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// Null or empty text becomes the no_track string. A real title is blanked while
				// the service is stopped and the title shows something other than no_track, so the
				// text stays empty until playback actually starts.
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
				if(nowPlayingText == null  ||  nowPlayingText.length() == 0)
					nowPlayingText = getString(R.string.no_track);
				else if(audioService != null  &&
					audioService.getState() == AudioService.PlaybackState.Stopped  &&
					statusText != null  &&  !statusText.equals(getString(R.string.no_track)))
				{
					// keep stopped message around until we actually start playing
					nowPlayingText = "";
				}
				setTrackTitle(nowPlayingText);
			}
			else if("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action))
			{
				// A non-null error text replaces the title until the next title update; a null
				// error is ignored.
				final String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
				if(errorMessage != null)
				{
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	// Connection to AudioService. Once bound, the service playlist and the
	// activity playlist are reconciled and any pending auto play is started.
	private ServiceConnection audioServiceConnection =
		new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
				// The service instance comes from the binder's reference; later steps check
				// audioService for null before using it.
				final ServiceBinder binder = (ServiceBinder) serviceBinder;
                final AudioService service = (AudioService) binder.reference.get();
                audioService = service;
				serviceBound = true;

				// Runs before the playlist steps below, so title, time and buttons reflect
				// whatever the service is doing when it connects.
				updateNowPlaying();

                {
                    if (audioService != null) {
                        if(isPlayingPlaylist())
                        {
                            final AudioService.PlaybackState playerState = audioService.getState();
                            if(playerState == AudioService.PlaybackState.Paused)
                            {
                                if(blinkController != null)
                                    blinkController.start();
                            }
                        }
                    }
                }

                if(playlist != null  &&  audioService != null)
				{
					// If the service already owns a non-empty playlist that is the same
					// as ours, adopt the service one. Otherwise hand ours to the service.
					final Playlist servicePlaylist = audioService.getPlaylist();
					// If the service holds a non-empty list matching ours, this screen adopts the
					// service's instance so both share the current index and state. If it holds a
					// different non-empty list, nothing changes and that list keeps playing. With
					// no list or an empty one, ours is handed over.
					if(servicePlaylist != null  &&  servicePlaylist.size() != 0)
					{
						final boolean need_refresh = Shoutcastradio_1615201457_271519784e.this.playlist.isSameAs(servicePlaylist);
						if(need_refresh) {
							Shoutcastradio_1615201457_271519784e.this.playlist = servicePlaylist;
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
							if (adapter != null)
								adapter.setPlaylist(servicePlaylist);
						}
					}
					else
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
					}

					// A track index from the starting intent takes priority over the generic
					// first-track auto play. Both flags are cleared so that refreshList does not
					// start playback a second time.
					// As in refreshList, auto-play starts only when the service is stopped, or
					// paused on another list.
					boolean canAutoPlay = audioService.isStopped()
							|| (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
					// Example: the intent asked for track 2. A stopped service plays track 2; a
					// service paused on this same list plays nothing. Either way both auto-play
					// flags are cleared and the method returns, so the first-track rule below
					// never runs as well.
					if(autoPlayTrack >= 0)
					{
						// If we have a track from the caller, tell the service to play it.
						if(canAutoPlay)
						{
							playTrack(autoPlayTrack);
						}
						autoPlayTrack = -1;
						autoPlayPending = false;
						return;
					}

					if(autoPlayPending)
					{
						// Start with the first track.
						if(canAutoPlay)
						{
							playTrack(0);
						}
						autoPlayPending = false;
					}
				}
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
				// Only the flag is cleared; audioService keeps its last reference.
				serviceBound = false;
            }
		};

	// ==============================
	// Audio Cache Service код
	// ==============================

	private ServiceConnection cacheServiceConnection =
		new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
				// The cache names are chosen right after binding, before any download or lookup
				// can reach the service.
				final ServiceBinder binder = (ServiceBinder) serviceBinder;
				audioCacheService = (AudioCacheService) binder.reference.get();
				cacheBound = true;

				audioCacheService.selectCache("audio_cache.dat");
				audioCacheService.setCacheFile("Shoutcastradio_1615201457_271519784e_cache.dat");
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				// The cache service field is kept; only the bound flag and cacheHolder are
				// cleared.
				cacheBound = false;
				cacheHolder = null;
			}
		};

	// ==============================
	// Таймер Код
	// ==============================

	// This controller blinks the current time while the track is paused
	private BlinkController blinkController =
		new BlinkController(new Runnable() {
			@Override
			public void run() {
				// Example: starting with the flag false, the first tick hides the time and sets it
				// true, and the next tick shows it again.
				if(currentTimeView != null)
				{
					if(progressBlinkVisible)
						currentTimeView.setVisibility(View.VISIBLE);
					else
						currentTimeView.setVisibility(View.INVISIBLE);
					progressBlinkVisible = !progressBlinkVisible;
				}
			}
		});

	// ==============================
	// Context Menu Listener код
	// ==============================

	/**
	 * Called by PlaylistAdapter when a list item is clicked.
	 *
	 * @param position Ordinal position of the item in the list
	 */
	@Override
	public void onItemClick(int position) {
		// Negative positions, such as a row with no adapter position, are ignored.
		if(position < 0)
		{
			return;
		}

		playTrack(position);

		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Called by PlaylistAdapter when an item is popped up into a Context Menu.
	 *
	 * @param menu Menu adds the items to
	 * @param position Ordinal position of the item in the list
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, int position) {
		// Each entry is added with the list position as its item id and the action as its group
		// id; onContextItemSelected reads both back.
		if(playlist != null  &&  playlist.isValidIndex(position))
		{
			final AudioItem item = playlist.getItem(position);
			if(item != null)
			{
				menu.setHeaderTitle(item.title);

				// Track info is offered only for a real item; without one the header falls back to
				// the generic title.
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Ringtone needs both the allow flag and a phone radio, the same check setAsSound
			// repeats before starting the service.
			if(ringtoneAllowed  &&  isOnPhoneNetwork())
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			if(notificationAllowed)
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			if(alarmAllowed)
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			if(shareAllowed)
				menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Called when the user selects an item from the popup menu.
	 *
	 * @param item Menu selected by the user
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The item id is the list position set in onCreateContextMenu; -1 belongs to another menu
		// and goes to the superclass.
		final int position = item.getItemId();
		if(position == -1)
		{
			return super.onContextItemSelected(item);
		}

		final int groupId = item.getGroupId();

		switch (groupId)
		{
			case 1:	// ringtone
			{
				if(!ringtoneAllowed)
					break;

				// Setting a sound takes two steps. If settings cannot be written yet,
				// requestWriteSettings records the request and onActivityResult continues it;
				// otherwise the storage permission check runs at once.
				if(canWriteSettings())
					checkStoragePermission(1, position);
				else
					requestWriteSettings(1, position);
			}
			break;

			case 2:	// notification sound
			{
				if(!notificationAllowed)
					break;

				if(canWriteSettings())
					checkStoragePermission(2, position);
				else
					requestWriteSettings(2, position);
			}
			break;

			case 3:	// alarm sound
			{
				if(!alarmAllowed)
					break;

				if(canWriteSettings())
					checkStoragePermission(3, position);
				else
					requestWriteSettings(3, position);
			}
			break;

			case 4:	// share
			{
				if(!shareAllowed)
					break;

				// The share text is built from the chosen item. When it comes out empty, the
				// station name is used through the listening_to string.
				Intent sendIntent = null;
				if(playlist != null)
				{
					final AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null)
					{
						String nowPlayingText = buildNowPlayingText(audioItem);
						if (nowPlayingText.length() == 0)
							nowPlayingText = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));

						sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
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
				if(sendIntent != null)
				{
					startActivity(sendIntent);
				}
			}
			break;

			case 6:	// track info
			{
				if(playlist != null)
				{
					final AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null)
					{
						// The item is stored before showing dialog 3, because onPrepareDialog
						// reads pendingItem to pick and start the lookup.
						pendingItem = audioItem;
						showDialog(3);
					}
				}
			}
			break;

			case 11:	// download and play
			{
				if(playlist != null)
				{
					final AudioItem savedAudioItem = playlist.getItem(position);
					// Only downloadable items that are not live streams can be fetched and played.
					if(savedAudioItem != null  &&  savedAudioItem.isDownloadable() && !savedAudioItem.type.isStream())
					{
						// Each PendingIntent gets its own request code. Android matches pending
						// intents by request code and intent filter fields, ignoring extras, so a
						// shared code could hand back an older download intent with the wrong
						// track index.
						final int requestCode = RequestCodes.next();

						// Intent that starts playback once the download has finished.
						final Intent downloadTaskIntent = new Intent(this, AudioService.class);
						downloadTaskIntent.setAction("com.mivorio.dev315366.app303886.audio.action.PLAY");
						downloadTaskIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
						downloadTaskIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
						if(playlist != null)
							downloadTaskIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", playlist.id);
						downloadTaskIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615201457_271519784e_PlaylistManager.getPrefix());

						final String title = savedAudioItem.title;
						if(title != null  &&  !title.isEmpty())
							downloadTaskIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);

						// The player loads the saved playlist through this intent.
						final Intent playlistLoadIntent =
							Shoutcastradio_1615201457_271519784e_PlaylistManager.createLoadIntent(this,
								"Shoutcastradio_1615201457_271519784e_playlist.json");
						downloadTaskIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0));

						final PendingIntent pendingDownloadIntent =
							PendingIntent.getService(this, requestCode, downloadTaskIntent, 0);
						if(pendingDownloadIntent != null)
						{
							// A bound cache service takes the download call directly; otherwise
							// the same request is sent as a DOWNLOAD start intent carrying the uri
							// and the autoplay pending intent.
							if(audioCacheService != null)
							{
								audioCacheService.download(savedAudioItem.uri, false, true, pendingDownloadIntent);
							}
							else
							{
								final Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", savedAudioItem.uri);
								downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingDownloadIntent);
								startService(downloadIntent);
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

			case 12:	// cache
			{
				if(playlist == null)
					break;

				final AudioItem savedAudioItem = playlist.getItem(position);
				if(savedAudioItem != null  &&  savedAudioItem.isDownloadable() && !savedAudioItem.type.isStream())
				{
					// Without a binding the download goes out as a start intent with autoplay off;
					// with one, downloadIfMissing is called so an already cached file is not
					// fetched again.
					if(audioCacheService == null)
					{
						final Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", savedAudioItem.uri);
						downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}
					else
					{
						audioCacheService.downloadIfMissing(savedAudioItem.uri);
					}
				}
			}
			break;

			case 13:	// stop caching
			{
				if(playlist == null  ||  audioCacheService == null)
					break;

				final AudioItem audioItem = playlist.getItem(position);
				if(audioItem != null)
	                audioCacheService.cancelDownload(audioItem.uri);
			}
			break;

			case 14:	// play
			case 15:
			{
				playTrack(position);

				getAnalyticsEventName();
				getActivityTitleForAnalytics();
			}
			break;

			case 16:	// pause
			{
				if(audioService == null  ||  playlist == null)
					break;
				// Pause acts only when the service is playing this list and the chosen row is the
				// current track; otherwise nothing happens, though the selection still counts as
				// handled.
				if(playlist.isSameAs(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(position))
				{
					audioService.playerType = 3;
					audioService.setAutoPlay(false);

					Intent intent = new Intent(audioService.getPauseAction(), null,
						Shoutcastradio_1615201457_271519784e.this, audioService.getClass());
					startService(intent);
				}
			}
			break;

			case 17:	// stop
			{
				if(audioService == null  ||  playlist == null)
					break;
				if(playlist.isSameAs(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(position))
				{
					audioService.playerType = 3;
					audioService.setAutoPlay(false);

					Intent intent = new Intent(audioService.getStopAction(), null,
						Shoutcastradio_1615201457_271519784e.this, audioService.getClass());
					startService(intent);
				}
			}
			break;

			case 18:	// delete from device
			{
				if(audioService == null  ||  playlist == null)
					break;
				boolean need_refresh = false;
				// When the current playing track is deleted, playback stops first. In both cases
				// the downloaded size for the item's uri is set to 0 through the cache service. A
				// refresh happens only when something changed.
				if(playlist.isSameAs(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(position))
				{
					audioService.playerType = 3;
					audioService.setAutoPlay(false);

					audioService.stop();
					need_refresh = true;

					if(audioCacheService != null)
					{
						final String filePathForUri =
							playlist.getUri(position);
						audioCacheService.setDownloadedSize(filePathForUri, 0);
					}
				}
				else if(audioCacheService != null)
				{
					final String filePathForUri =
						playlist.getUri(position);
					audioCacheService.setDownloadedSize(filePathForUri, 0);
					need_refresh = true;
				}

				if(need_refresh)
				{
					// Since we deleted a file, make sure the list is refreshed.
					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			break;

			case 19:	// remove from cache
			{
				if(playlist == null)
					break;
				final AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null)
				{
					if(audioCacheService == null)
					{
						final Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
						startService(downloadIntent);
					}
					else
					{
						audioCacheService.deleteDownload(audioItem.uri);
					}
				}
			}
			break;

			default:
			{
				return super.onContextItemSelected(item);
			}
		}

		// Groups that stop early on a failed check still return true, so the superclass never sees
		// those selections.
		return true;
	}

	// ==============================
	// Manage Activity Lifetime код
	// ==============================

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);
		setTitle(R.string.Shoutcastradio_1615201457_271519784e_activity_title);

		// The controls layout is inflated into the stub; NO_ID lets the inflated root keep its own
		// id, so later lookups by the layout's ids still work.
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if(stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			if(stub.inflate() == null) {
				// hide the stub if nothing was inflated
				stub.setVisibility(View.GONE);
			}
		}
		// Buttons are looked up only if still null and all route clicks to onClick.
		if(playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if(playButton != null)
			playButton.setOnClickListener(this);
		if(pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if(pauseButton != null)
			pauseButton.setOnClickListener(this);
		if(stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if(stopButton != null)
			stopButton.setOnClickListener(this);

        // show our recycler...
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size lets the RecyclerView skip relayout of itself when only item contents change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

		// The station title resource is looked up once; it later feeds StationNames.getStationName
		// for the share fallback.
		if(this.accentColorIndex == -1)
			accentColorIndex = StationNames.getTitleResId(this);

        // Local flag, separate from the field, that is also true when a lookup was in progress; it
        // only affects the playlist age passed to loadPlaylist.
        boolean showingTrackInfo = false;

		// Restore the track info dialog and player state after a restart.
		if(savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.showingTrackInfo = showingTrackInfo;
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");

			// A restored pending item means the info lookup was interrupted, which counts as
			// showing track info for the age choice below.
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if(pendingItem != null)
				showingTrackInfo = true;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null)
				setTrackTitle(statusText);

			// The progress flag is only stored here; onCreateOptionsMenu replays it once the
			// refresh item exists.
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Get any information that was passed in with the Intent that started us.
		// Auto play only happens on a fresh start that did not come from a notification.
		final Intent initialIntent = getIntent();
		boolean fromNotification = false;
		if(initialIntent != null)
		{
			this.autoPlayTrack = initialIntent.getIntExtra("AutoPlayTrack", -1);
			fromNotification = initialIntent.getBooleanExtra("fromNotification", false);
		}
		// Example: first launch from the launcher gives autoPlayPending true; a launch from the
		// notification or any recreation with saved state gives false.
		this.autoPlayPending = savedInstanceState == null  &&  !fromNotification;

      	// When PlaylistManager is already loading or expanding, its broadcast will deliver the
      	// list, so this screen does not start a second request.
      	if(!Shoutcastradio_1615201457_271519784e_PlaylistManager.isLoadingOrExpanding(this))
		{
			// The playlist is not already being managed, so handle it ourselves

			playlistExpandable =
				Playlist.isExpandable(this, R.array.Shoutcastradio_1615201457_271519784e_track_types,
					R.array.Shoutcastradio_1615201457_271519784e_track_files);
			
			if (playlistExpandable)
			{
				// load the saved playlist; ignore its age when track info is being restored
				needRefreshAction = true;
				// The age limit is 24 * 60 * 60 * 1000 = 86,400,000 ms normally, and 0 when track
				// info is being restored.
				final long maxAge = this.showingTrackInfo || showingTrackInfo ? 0 : 24 * 60 * 60 * 1000;
				loadPlaylist(maxAge);
			}
			else
			{
				// A non-expandable playlist is built here from the four resource arrays with the
				// same name, source, modes and owner that expandPlaylist uses, and shown right
				// away.
				final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.name = "Shoutcastradio_1615201457_271519784e/radio_playlist_10";
				final Playlist.PlaylistExpander loaded = expander.withResources(this,
						R.array.Shoutcastradio_1615201457_271519784e_track_files,
						R.array.Shoutcastradio_1615201457_271519784e_track_titles,
						R.array.Shoutcastradio_1615201457_271519784e_track_descriptions,
						R.array.Shoutcastradio_1615201457_271519784e_track_types);
				loaded.source = Playlist.PlaylistSource.AUTOMATIC;
				loaded.shuffleMode = this.getPlaylistMode();
				loaded.repeatMode = Playlist.RepeatMode.OFF;
				loaded.ownerClassName = getClass().getName();
				playlist = loaded.build();

				refreshList();
			}
		}
		else
		{
			// PlaylistManager is already handling the playlist.
			if (savedInstanceState == null)
			{
				// Only a fresh start recomputes these; after recreation the saved values are kept.
				playlistExpandable =
					Playlist.isExpandable(this, R.array.Shoutcastradio_1615201457_271519784e_track_types,
						R.array.Shoutcastradio_1615201457_271519784e_track_files);
				needRefreshAction = playlistExpandable;
			}

          	// An expansion already running shows the refresh progress; the EXPANDED or error
          	// broadcast will stop it.
          	if(Shoutcastradio_1615201457_271519784e_PlaylistManager.isExpanding(this))
				startProgress();
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		final Shoutcastradio_1615201457_271519784e activity = this;
		// Loads the content ad into its layout; onDelayedAdLoad repeats the same call.
		AdManager.loadContentAd(activity, adLayout);

        // Remember the current display rotation.
        final WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // The rotation is read once at creation and stored in displayRotation.
        final Display display = wm.getDefaultDisplay();
		if(display != null)
			displayRotation = display.getRotation();

		// Apply the theme accent color until the toolbar colors are known.
		applyAccentColor(-1);
    }

	@Override
	protected Dialog onCreateDialog(int id)
	{
		final Dialog dialog;

		switch(id)
		{
			case 2:
				final LayoutInflater inflater = LayoutInflater.from(this);
				// The view is kept in a field because onPrepareDialog fills it and
				// onSaveInstanceState reads its scroll offset.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				final AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					});
				dialog = builder.create();
				break;

			case 3:
				// An indeterminate progress dialog stays up while the lookup runs. Cancelling it
				// cancels the task and removes the dialog, so the next showDialog(3) builds a new
				// one; with no task running, the cancel listener does nothing.
				final ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if(infoTask != null)
							{
								infoTask.cancel(true);
								infoTask = null;
								pendingItem = null;
								removeDialog(3);
							}
						}
					});
				break;

			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch(id)
		{
			case 2:
			{
				// onPrepareDialog runs on every showDialog(2), so the fields are written each time
				// from the current trackInfo values.
				if(!showingTrackInfo  ||  trackInfoView == null)
					break;

				TextView text;

				text = (TextView) trackInfoView.findViewById(R.id.title_text);
				// An empty or null title shows the no-title string instead of a blank line.
				if(!(trackInfoTitle == null  ||  trackInfoTitle.length() == 0))
				{
					if(text != null)
						text.setText(trackInfoTitle);
				}
				else
				{
					if(text != null)
						text.setText(getString(R.string.track_has_no_title));
				}

				// Each optional field below follows one rule: heading, separator line and text are
				// shown together when the value is non-empty and all hidden otherwise.
				View line = trackInfoView.findViewById(R.id.artist_line);
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null  &&  trackInfoArtist.length() > 0)
				{
					if(heading != null)
						heading.setVisibility(View.VISIBLE);
					if(line != null)
						line.setVisibility(View.VISIBLE);
					if(text != null)
					{
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(heading != null)
						heading.setVisibility(View.GONE);
					if(line != null)
						line.setVisibility(View.GONE);
					if(text != null)
						text.setVisibility(View.GONE);
				}

				line = trackInfoView.findViewById(R.id.album_line);
				heading = trackInfoView.findViewById(R.id.album_heading);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null  &&  trackInfoAlbum.length() > 0)
				{
					if(heading != null)
						heading.setVisibility(View.VISIBLE);
					if(line != null)
						line.setVisibility(View.VISIBLE);
					if(text != null)
					{
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(heading != null)
						heading.setVisibility(View.GONE);
					if(line != null)
						line.setVisibility(View.GONE);
					if(text != null)
						text.setVisibility(View.GONE);
				}

				line = trackInfoView.findViewById(R.id.year_line);
				heading = trackInfoView.findViewById(R.id.year_heading);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null  &&  trackInfoYear.length() > 0)
				{
					if(heading != null)
						heading.setVisibility(View.VISIBLE);
					if(line != null)
						line.setVisibility(View.VISIBLE);
					if(text != null)
					{
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(heading != null)
						heading.setVisibility(View.GONE);
					if(line != null)
						line.setVisibility(View.GONE);
					if(text != null)
						text.setVisibility(View.GONE);
				}

				line = trackInfoView.findViewById(R.id.shoutcast_line);
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if(heading != null)
						heading.setVisibility(View.VISIBLE);
					if(line != null)
						line.setVisibility(View.VISIBLE);
					if(text != null)
					{
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(heading != null)
						heading.setVisibility(View.GONE);
					if(line != null)
						line.setVisibility(View.GONE);
					if(text != null)
						text.setVisibility(View.GONE);
				}

				line = trackInfoView.findViewById(R.id.description_line);
				heading = trackInfoView.findViewById(R.id.description_heading);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null  &&  trackInfoDescription.length() > 0)
				{
					if(heading != null)
						heading.setVisibility(View.VISIBLE);
					if(line != null)
						line.setVisibility(View.VISIBLE);
					if(text != null)
					{
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						// The scroll is posted so it runs after the dialog has laid out its text;
						// scrolling earlier would have no height to scroll into.
						final ScrollView scrollView = 
							(ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null)
						{
							scrollView.post(new Runnable() { 
								public void run() { 
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else
				{
					if(heading != null)
						heading.setVisibility(View.GONE);
					if(line != null)
						line.setVisibility(View.GONE);
					if(text != null)
						text.setVisibility(View.GONE);
				}
			}
			break;

			case 3:
			{
				final AudioItem item = pendingItem;
				// With no item there is nothing to look up; the removal is posted so it happens
				// after the dialog finishes showing.
				if(item == null)
				{
					if(handler != null)
						handler.post(new Runnable() {
							public void run() {
								removeDialog(3);
							}
						});
					break;
				}

				if(item.type.isStream())
				{
					// A null uri or one equal to lastBadHtml skips the network lookup and opens
					// the dialog with the empty stream info.
					if(!differsFromLastBad(item.uri))
					{
						showTrackInfo(item, StreamInfo.empty());
						break;
					}

					pendingItem = item;
					final StreamInfoCallback streamCallback = new StreamInfoCallback() {
						@Override
						public void onStreamInfo(final StreamInfo info) {
							showTrackInfo(item, info);
						}
					};
					// The running task is stored so cancelling the dialog can stop it; its
					// callback passes the result to showTrackInfo.
					final StreamInfoTask2 task2 = new StreamInfoTask2(streamCallback);
					infoTask = task2;
					task2.execute(item.uri);

					break;
				}

				pendingItem = item;
				// For non-stream items the lookup yields title, artist, album and year. The stream
				// text is cleared, the description comes from the item, and the scroll starts at
				// the top.
				final TrackInfoCallback trackCallback = new TrackInfoCallback() {
					@Override
					public void onTrackInfo(final String title, final String artist, final String album, final String year) {
						infoTask = null;
						pendingItem = null;
						if(handler != null)
							handler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(3);
									trackInfoTitle = title;
									trackInfoArtist = artist;
									trackInfoAlbum = album;
									trackInfoYear = year;
									trackInfoShoutcast = "";
									trackInfoDescription = item.description;
									trackInfoScrollY = 0;
									showingTrackInfo = true;
									showDialog(2);
								}
							});
					}
				};
				// Asset paths are prefixed with the playlist folder; for example, folder "tracks"
				// and uri "a.mp3" open "tracks/a.mp3".
				if(item.isAsset())
				{
					final AssetFileInfoTask task = new AssetFileInfoTask(trackCallback);
					infoTask = task;

					try {
						String assetPath = item.uri;
						final String dir = playlist != null ? playlist.folder : null;
						if(dir != null  &&  !"".equals(dir))
							assetPath = dir + "/" + assetPath;
						AssetFileDescriptor afd = getAssets().openFd(assetPath);
						task.execute(afd);
					} catch (IOException e) {
						e.printStackTrace();
						infoTask = null;
						pendingItem = null;
						if(handler != null)
							handler.post(new Runnable() {
								public void run() {
									removeDialog(3);
									showTrackInfo(item, null);
								}
							});
					}
				}
				else
				{
					// Other items are looked up by uri with the same callback.
					final StreamInfoTask task = new StreamInfoTask(trackCallback);
					infoTask = task;
					task.execute(item.uri);
				}
			}
			break;
		}
	}

    @Override
    public void onDestroy() {

		// A running lookup is cancelled so its callback does not post dialogs to a destroyed
		// activity.
		if(infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingItem = null;

		audioService = null;

        super.onDestroy();
        if (blinkController != null) blinkController.stop();
    }

	/**
	 * Saves the playlist if needed and releases the service binding,
	 * the receivers and the view references.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// The expandable list is saved on stop unless PlaylistManager is already saving or
		// expanding, which would write the file itself.
		if(playlistExpandable  &&  !Shoutcastradio_1615201457_271519784e_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylistToFile();
		}

		// A running cache sync is cancelled here.
		if(cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Both bindings are released and their flags cleared, so onStart binds again after a
		// restart.
		if(serviceBound)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if(cacheBound)
		{
			unbindService(cacheServiceConnection);
			cacheBound = false;
		}

		// Unregistering here pairs with registering in onStart; the fields are nulled so onStart
		// creates new receivers.
		if(audioReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if(ringtoneReceiver != null)
		{
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if(playlistReceiver != null)
		{
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Views are dropped so the lazy lookups run again after restart, and any refresh progress
		// is stopped.
		trackTitleView = null;
		seekBar = null;
		stopProgress();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

		// The pending item is saved so the recreated activity knows a lookup was interrupted.
		if(pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is captured only while the info dialog shows; otherwise the last
		// stored value is written.
		if(showingTrackInfo  &&  trackInfoView != null)
		{
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// The refresh flags are saved so the recreated options menu can rebuild the same refresh
		// state.
		outState.putBoolean("StartProgressWhenActionReady", progressActive);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onToolbarSwatchReady(final int toolbarColor, final int accentColor) {
		// -1 means no toolbar color; in that case the controls background is left unchanged.
		if(toolbarColor != -1)
		{
			this.toolbarColor = toolbarColor;
			final LinearLayout table = (LinearLayout) findViewById(R.id.music_controls);
			if(table != null)
				table.setBackgroundColor(this.toolbarColor);
		}

		// The accent may also be -1, which makes applyAccentColor fall back to the toolbar theme's
		// text color.
		applyAccentColor(accentColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

   /**
     * Binds to AudioService if needed, registers the broadcast receivers
     * and updates the now playing display.
     */
    @Override
    public void onStart() {
        super.onStart();

		// The player type preference is read on every start.
		this.playbackMode = PodcastPreferences.getPlayerType(this);

 		// Start up the service. The service needs the activity to give it a
		// playlist to manage.
		if(!serviceBound  &&  !bindRequested)
		{
			// The audio and cache services are bound under the same guard, so a start never binds
			// one without the other.
			bindRequested = true;

			// The START action and player type 3 go to AudioService as part of the bind intent.
			final Intent serviceIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Create the receivers that listen to events from the services. They are
		// unregistered in onStop(), so they are only created when missing.

		if(audioReceiver == null)
		{
			// The audio receiver listens for the five service broadcasts that AudioServiceReceiver
			// handles.
			IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();
			if(audioReceiver != null)
				broadcastManager.registerReceiver(audioReceiver, broadcastFilter);
		}
		
		if(ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if(ringtoneReceiver != null)
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
		}

		if(playlistReceiver == null)
		{
			// The playlist receiver covers every PlaylistManager result that this screen acts on,
			// including load failure and expansion.
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if(playlistReceiver != null)
				broadcastManager.registerReceiver(playlistReceiver, filter);
		}

		// Refreshes title, time and buttons in case playback changed while the screen was stopped.
		updateNowPlaying();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

		// Bring the expandable playlist up to date when the activity comes back.
		if(playlistExpandable)
		{
			// On return, an EXPANDED status triggers a new expansion and a SAVED status reloads
			// the file with a 24 hour (86,400,000 ms) age limit; other statuses change nothing.
			AdManager.reset();

			final PlaylistStatus status = Shoutcastradio_1615201457_271519784e_PlaylistManager.getStatus(this);
			if(status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(1000 * 60 * 60 * 24);
			}
		}
	}

	private void loadPlaylist(final long maxAgeMillis) {
		// The result comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the latter makes the
		// receiver expand the list instead.
		final Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615201457_271519784e_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615201457_271519784e_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Fills in the track info fields for a stream item and shows the
	 * track info dialog.
	 *
	 * @param audioItem		The item the info belongs to
	 * @param streamInfo	Stream metadata, or null or the empty instance if there is none
	 */
	private void showTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo)
	{
		// The task and pending item are cleared at once, before the posted dialog work runs.
		infoTask = null;
		pendingItem = null;

		if (handler != null)
		{
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The progress dialog is removed before the info dialog opens so the two never
					// show together.
					removeDialog(3);	// getting_track_info

					String shoutcast_text = "";
					// The empty instance is recognised by identity. It, like null, gives a dialog
					// with just the item title and no stream text.
					if (streamInfo != null && streamInfo != StreamInfo.empty()) {
						final String LineSeparator = System.getProperty("line.separator");
						// Example: a station titled "Jazz" whose stream reports song "Blue" gives
						// the title "Jazz", a blank line, then "Blue"; an empty song title leaves
						// just "Jazz".
						trackInfoTitle = streamInfo.getSongTitle().length() > 0 ? audioItem.title
							+ LineSeparator + LineSeparator + streamInfo.getSongTitle() : audioItem.title;
						// The stream text has five lines: online when status is non-zero and
						// offline otherwise, then current and unique listeners, peak, maximum and
						// bitrate.
						shoutcast_text = (streamInfo.status != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)) + LineSeparator +
							getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) + LineSeparator +
							getString(R.string.metadata_peak_listeners, streamInfo.peakListeners) + LineSeparator +
							getString(R.string.metadata_max_listeners, streamInfo.maxListeners) + LineSeparator +
							getString(R.string.metadata_bitrate, streamInfo.bitrate);
					}
					else
					{
						trackInfoTitle = audioItem.title;
					}
					trackInfoShoutcast = shoutcast_text;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = audioItem.description;
					trackInfoScrollY = 0;

					showingTrackInfo = true;
					showDialog(2);
					differsFromLastBad(audioItem.uri);
				}
			});
		}
	}

	/**
	 * Brings the given playlist in line with the playlist and state of the service.
	 */
	private void adoptServicePlaylistState(final Playlist newPlaylist) {
		// Nothing happens until both the service and a new list exist. When the service has no
		// list, the new list is still handed over.
		if(audioService != null  &&  newPlaylist != null)
		{
			final Playlist servicePlaylist = audioService.getPlaylist();
			if(servicePlaylist != null)
			{
				Playlist.ensureInitialized();
				// When the service already holds this screen's current instance, only the player
				// state is copied. A different instance must match the new list, or the method
				// returns and leaves the service untouched.
				if(!servicePlaylist.isSameInstance((Object) playlist))
				{
					if(!servicePlaylist.isSameAs(newPlaylist))
						return;

					// The service's current index is trusted only if its item is the service's
					// current item. Otherwise the current item is searched in the new list by
					// identity, then by uri. For example, a current item at position 4 in the new
					// list gives index 4.
					int index = servicePlaylist.getCurrentIndex();
					if(index == -1  ||  !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						final AudioItem current = audioService.getCurrentItem();
						if(current != null)
						{
							index = newPlaylist.indexOf(current);
							if(index == -1)
								index = newPlaylist.indexOfUri(current.uri);
						}
						else
						{
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's current index as it
					// was.
					if(newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * Sets the shuffle mode on the playlists and saves it to the preferences.
	 */
	private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String message) {
		// Both this screen's list and the service's list get the mode, and it is saved as
		// PLAYLIST_MODE. getPlaylistMode reads it back ahead of the list's own value.
		if(playlist != null)
		{
			playlist.shuffleMode = shuffleMode;
		}
		final Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
		if(servicePlaylist != null)
		{
			servicePlaylist.shuffleMode = shuffleMode;
		}

		final SharedPreferences prefs = getPlaylistPrefs();
		if(prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				// commit writes synchronously, so a following getPlaylistMode already sees the new
				// value.
				editor.commit();
			}
		}

		if(message != null  &&  message.length() > 0)
		{
			showToast(message);
		}
	}

	private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {
		// Repeat is set on the service directly rather than on its playlist, then on this screen's
		// list, and saved as REPEAT_MODE.
		if(audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}

		if(playlist != null)
		{
			playlist.repeatMode = repeatMode;
		}

		final SharedPreferences prefs = getPlaylistPrefs();
		if(prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if(message != null  &&  message.length() > 0)
		{
			showToast(message);
		}
	}

	private SharedPreferences getPlaylistPrefs() {
		// One preference file holds both the shuffle and repeat keys; mode 0 is private.
		return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", 0);
	}

	private static String getAnalyticsEventName() {
		// Always returns the lowercased type followed by "_event", that is "radio_event".
		return "Radio".toLowerCase() + "_event";
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// Candidate parent activity class names come from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1615201457_271519784e_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}

	// ==============================
	// Other Override код
	// ==============================

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// The first fully visible row, plus the list's player state and current index, is saved on
		// every pause.
		saveListPosition();
		retainInstance = false;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retainInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, adLayout);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returning from the write settings screen: continue with the pending
		// request if the permission was granted, otherwise drop it.
		if(requestCode == REQUEST_WRITE_SETTINGS)
		{
			// Returning from the system screen, the grant is checked again rather than trusting
			// the result code. A grant resumes the stored request at the storage step; a refusal
			// drops it.
			final boolean okay = canWriteSettings();
			if(okay)
			{
				if(pendingPermissionType != -1  &&  pendingPermissionRequest != -1)
					checkStoragePermission(pendingPermissionType, pendingPermissionRequest);
			}
			else
			{
				pendingPermissionType = -1;
				pendingPermissionRequest = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

  		super.onBackPressed();
	}

	final class CacheSyncTask extends AsyncTask<Object, Void, Object>
	{
		/**
		 * Must be set before execute, since doInBackground reads the playlist and both services
		 * through it on a worker thread.
		 */
		Shoutcastradio_1615201457_271519784e owner;

		// Brings the cache states of the playlist items in line with the
		// cached files and the player state.
		@Override
		protected Object doInBackground(final Object... params) {
			boolean stateChanged = false;

			final int count;
			if(owner.playlist != null  &&  owner.audioCacheService != null)
			{
				// Both cache preferences are read once per run: whether cached files count as
				// usable, and whether queued items are downloaded.
				final boolean allowUsbCache = CachePrefs.isCacheEnabled();
				final boolean processQueued = CachePrefs.isAutoDownloadEnabled();

				if(owner.audioService != null)
				{
					// When this list is not on the service, the empty item stands in as current
					// track, so no row counts as playing.
					final boolean playlistOnService = owner.playlist.isSameAs(owner.audioService.getPlaylist());
					final AudioItem currentTrack = (playlistOnService ? owner.audioService.getCurrentItem() : AudioItem.empty());

					count = owner.playlist.size();
					for(int i = 0; i < count && !isCancelled(); i++)
					{
						final AudioItem item = owner.playlist.getItem(i);
						if(item == null)
							continue;

						final String uri = item.uri;
						final boolean playing = item.isSameAs(currentTrack);

						if(owner.audioCacheService.contains(uri))
						{
							final CacheItem cacheItem = owner.audioCacheService.getItem(uri);
							// An external entry whose file is gone, or that may not be used, loses
							// its downloaded mark; one that is still present is left as it is.
							if(cacheItem.external)
							{
								// The file is on external storage; check that it is still there.
								final boolean available =
									allowUsbCache &&
									owner.audioCacheService != null &&
									cacheItem.path != null  &&
									cacheItem.path.length() > 0 &&
									(new File(owner.audioCacheService.getCacheFilePath(cacheItem.path))).exists();

								if(!available)
								{
									owner.audioCacheService.setDownloaded(uri, false);
									stateChanged = true;
								}
							}
							else
							if(cacheItem.state == CacheItem.CacheState.DOWNLOADED)
							{
								final boolean available =
									allowUsbCache  &&
									owner.audioCacheService != null  &&
									cacheItem.path != null  &&
									cacheItem.path.length() > 0  &&
									(new File(owner.audioCacheService.getCacheFilePath(cacheItem.path))).exists();
								if(available)
									owner.audioCacheService.setDownloaded(uri, true);
								else
								{
									owner.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
								}
								stateChanged = true;
							}

							final CacheItem.CacheState downloadState = cacheItem.state;
							// Queued items start downloading only when auto download is on and the
							// item is downloadable and not a live stream.
							if(processQueued  &&  downloadState == CacheItem.CacheState.QUEUED)
							{
								if(item.isDownloadable()  &&  !item.type.isStream())
									owner.audioCacheService.downloadIfMissing(uri);
							}
							else if(downloadState == CacheItem.CacheState.PLAYING  ||  downloadState == CacheItem.CacheState.STREAMING)
							{
								if(!playing  ||  !playlistOnService)
								{
									// not current track, mark stopped
									owner.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
									stateChanged = true;
								}
							}
						}

						// The current item gets the state of the player.
						if(playing  &&  playlistOnService)
						{
							if(owner.audioService.isPlaying())
							{
								if(owner.audioService.isStreaming())
									owner.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
								else
									owner.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
								stateChanged = true;
							}
							else if(owner.audioService.isPaused())
							{
								owner.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
								stateChanged = true;
							}
						}
					}
				}
				else
				{
					// With no audio service, only the file availability checks run; no play state
					// is touched.
					count = owner.playlist.size();
					for(int i = 0; i < count && !isCancelled(); i++)
					{
						final AudioItem item = owner.playlist.getItem(i);
						if(item == null)
							continue;

						final String uri = item.uri;
						if(!owner.audioCacheService.contains(uri))
							continue;

						final CacheItem cacheItem = owner.audioCacheService.getItem(uri);
						if(cacheItem.external)
						{
							// The file is on external storage; check that it is still there.
							final boolean available =
								allowUsbCache &&
								owner.audioCacheService != null &&
								cacheItem.path != null &&
								cacheItem.path.length() > 0 &&
								(new File(owner.audioCacheService.getCacheFilePath(cacheItem.path))).exists();

							if(!available)
							{
								owner.audioCacheService.setDownloaded(uri, false);
								stateChanged = true;
							}
						}
						else if(cacheItem.state == CacheItem.CacheState.DOWNLOADED)
						{
							final boolean available =
								allowUsbCache  &&
								owner.audioCacheService != null  &&
								cacheItem.path != null  &&
								cacheItem.path.length() > 0  &&
								(new File(owner.audioCacheService.getCacheFilePath(cacheItem.path))).exists();
							if(available)
								owner.audioCacheService.setDownloaded(uri, true);
							else
							{
								owner.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
							}
							stateChanged = true;
						}
					}
				}
			}
			else if(owner.playlist != null)
			{
				final AudioCacheService service = owner.audioCacheService;
			}

			return stateChanged;
		}

		// Refreshes the list when any item changed state.
		@Override
		protected void onPostExecute(final Object result) {
			final boolean stateChanged = (Boolean) result;
			// The list is redrawn only for a run that was not cancelled and changed at least one
			// state.
			if(!isCancelled()  &&  stateChanged  &&  owner.recyclerView != null)
			{
				final RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onCancelled()
		{
		}
	}

	// ==============================
	// Helper Methods код
	// ==============================

	private void savePlaylistToFile() {
		final Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615201457_271519784e_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615201457_271519784e_playlist.json");
        // The playlist is set as PlaylistManager's current one before the service starts, so the
        // SAVE action writes this list.
        Shoutcastradio_1615201457_271519784e_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void applyAccentColor(final int newAccentColor) {

		// -1 means no accent was supplied: the toolbar theme's text color is used, and if the
		// theme attribute resolves to 0 the previous accent is kept.
		if(newAccentColor == -1)
		{
			final int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
			if (theme != 0)
				accentColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, theme));
		}
		else
			accentColor = newAccentColor;
		// themeAccent is derived from the toolbar theme, falling back to the accent, but the
		// controls below are tinted with the plain accent.
		themeAccent = accentColor;
		final int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
		if(theme != 0)
			themeAccent = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, theme), accentColor);

		final ImageView play = (ImageView) findViewById(R.id.play);
		// SRC_IN keeps each icon's shape and replaces its color with the accent.
		if (play != null)
			play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

		final ImageView pause = (ImageView) findViewById(R.id.pause);
		if(pause != null)
			pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

		final TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if(trackTitle != null)
			trackTitle.setTextColor(accentColor);

		final TextView currentTime = (TextView) findViewById(R.id.time_current);
		if(currentTime != null)
			currentTime.setTextColor(accentColor);

		final ImageView stop = (ImageView) findViewById(R.id.stop);
		if(stop != null)
			stop.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
	}

	private void showToast(final String message) {
		if(message != null  &&  message.length() > 0)
		{
			// One toast is reused, so a fast series of mode changes replaces the text instead of
			// stacking toasts.
			if(toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if(toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void showRationaleDialog(
			final String message,
			final DialogInterface.OnClickListener listener,
			final DialogInterface.OnCancelListener cancelListener) {
		// Both buttons share one listener, which tells them apart by the button argument.
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}

	private void requestWriteSettings(int settingType, int position) {
		// The request is recorded before the dialog so onActivityResult can continue it.
		pendingPermissionType = settingType;
		pendingPermissionRequest = position;

		final String rational = getString(R.string.write_settings_permission_request);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case Dialog.BUTTON_POSITIVE:
						final Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
						// The package uri opens this app's own page in the write settings screen.
						intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
						startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
						break;

					default:
						// Any other choice clears the pending request.
						pendingPermissionType = -1;
						pendingPermissionRequest = -1;
						break;
				}
			}
		};
		DialogInterface.OnCancelListener cancelListener =
			new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					pendingPermissionType = -1;
					pendingPermissionRequest = -1;
				}
			};
		showRationaleDialog(rational, listener, cancelListener);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		int ringtoneType = -1;
		int settingPosition = -1;
		// The request codes are the setting types that checkStoragePermission passed. Alarm, type
		// 3, maps to sound type 4, the value getSoundTypeName and setAsSound expect.
		switch (requestCode)
		{
			case 1:
				if(grantResults.length > 0  &&  grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					ringtoneType = 1;
					settingPosition = pendingPermissionRequest;
					setAsSound(settingPosition, ringtoneType);
				}
				break;

			case 2:
				if(grantResults.length > 0  &&  grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					ringtoneType = 2;
					settingPosition = pendingPermissionRequest;
					setAsSound(settingPosition, ringtoneType);
				}
				break;

			case 3:
				if(grantResults.length > 0  &&  grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					ringtoneType = 4;
					settingPosition = pendingPermissionRequest;
					setAsSound(settingPosition, ringtoneType);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		// The pending request is cleared after any result, granted or not, so a later grant cannot
		// act on a stale position.
		pendingPermissionType = -1;
		pendingPermissionRequest = -1;
	}

	private void checkStoragePermission(int settingType, int position) {
		pendingPermissionType = settingType;
		pendingPermissionRequest = position;

	 	// Without storage permission the request is sent, after a rationale dialog when Android
	 	// advises one, with the setting type as request code; the answer lands in
	 	// onRequestPermissionsResult.
	 	if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Explain why the permission is needed; on a positive answer the
				// permission is requested again.
				final String rational = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case Dialog.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Shoutcastradio_1615201457_271519784e.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									pendingPermissionType);
								break;

							default:
								// Any other choice clears the pending request.
								pendingPermissionType = -1;
								pendingPermissionRequest = -1;
								break;
						}
					}
				};
				DialogInterface.OnCancelListener cancelListener =
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							pendingPermissionType = -1;
							pendingPermissionRequest = -1;
						}
					};
				showRationaleDialog(rational, listener, cancelListener);
			}
			else
			{
				// Ask for the storage permission; the request code is the setting type.
				ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					settingType);
			}
		}
	 	else
		{
			// The storage permission is already granted.

			int ringtoneType = -1;
			int settingPosition = -1;
			// With permission granted the action runs at once, using the same 1, 2, 3 to 1, 2, 4
			// mapping as onRequestPermissionsResult.
			switch (pendingPermissionType)
			{
				case 1:
					ringtoneType = 1;
					settingPosition = pendingPermissionRequest;
					setAsSound(settingPosition, ringtoneType);
					break;

				case 2:
					ringtoneType = 2;
					settingPosition = pendingPermissionRequest;
					setAsSound(settingPosition, ringtoneType);
					break;

				case 3:
					ringtoneType = 4;
					settingPosition = pendingPermissionRequest;
					setAsSound(settingPosition, ringtoneType);
					break;
			}

			pendingPermissionType = -1;
			pendingPermissionRequest = -1;
		}
	}

	private void setAsSound(int position, int settingType) {
		// Sets the selected track as ringtone, notification sound or alarm sound.

		if(!isStorageMounted())
		{
			// Each failed check shows a toast and stops. The order is: storage mounted, playlist
			// present, valid index, not a live stream, and phone radio for a ringtone.
			final String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(settingType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem item = null;

		Playlist _playlist = null;
		if(this.playlist != null)
		{
			_playlist = this.playlist;
		}

		if(_playlist == null)
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		else
		{
			if(_playlist.isValidIndex(position))
				item = _playlist.getItem(position);
			if(item == null)
			{
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}

			if(item.type.isStream())
			{
				final String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(settingType));
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				return;
			}

			if(!isOnPhoneNetwork()  &&  settingType == 1)
			{
				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				return;
			}

			// The item, the playlist folder and the sound type go to SetRingtoneService; its
			// outcome is broadcast back to SetRingtoneReceiver.
			final Intent intent = new Intent(this, SetRingtoneService.class);
			intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
			intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", _playlist.folder);
			intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", settingType);
			startService(intent);
		}
	}

	private void updatePlayPauseButtons(final boolean showMedia) {

		// The pause button shows only when asked and this list is the one on the service; for
		// example, while another list plays, this screen shows play.
		final boolean showPause = showMedia  &&  isPlayingPlaylist();

		// Show either the play or the pause button.
		if(playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if(playButton != null)
		{
			if(showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if(pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if(pauseButton != null)
		{
			if(showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	private boolean isPlayingPlaylist()
	{
		// True if the service is working with this activity's playlist.

		boolean isPlayingPlaylist = false;

		// False whenever the service or the playlist is missing; otherwise the service's list must
		// match this one.
		if(audioService != null  &&  playlist != null)
		{
			if(playlist.isSameAs(audioService.getPlaylist()))
			{
				isPlayingPlaylist = true;
			}
			else
			{
				isPlayingPlaylist = false;
			}
		}
		else
		{
			isPlayingPlaylist = false;
		}

		return isPlayingPlaylist;
	}

	private static boolean isStorageMounted() {
		Boolean result = false;

		String state = Environment.getExternalStorageState();
        // Only the MEDIA_MOUNTED state counts; a read-only or removed card gives false.
        if( Environment.MEDIA_MOUNTED.equals(state) ){

            result = true;

        }

		return result;
	}

	private boolean differsFromLastBad(final String feedUrl)
	{
		// Null counts as a known failure, so a stream item without a uri never starts a lookup.
		if(feedUrl == null  ||
				feedUrl.equals(lastBadHtml))
			return false;

		return true;
	}

	private boolean isOnPhoneNetwork() {
		// Devices without a phone radio report PHONE_TYPE_NONE

		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony manager counts as having a phone radio; only PHONE_TYPE_NONE gives
		// false.
		return tel == null || tel.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private boolean canWriteSettings() {
		boolean canWriteSettings = true;
		// Below API 23 there is no per-app write settings grant, so the answer is true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			canWriteSettings = Settings.System.canWrite(this);
		}
		return canWriteSettings;
	}

	private String getSoundTypeName(int settingType) {
		int typeResId = 0;
		String settingName = "";
		// Only types 1, 2 and 4 name a sound; any other value throws IllegalArgumentException, so
		// callers map menu group 3 to 4 first.
		switch (settingType)
		{
			default:
				throw new IllegalArgumentException("Invalid type: " + settingType);

			case 1:
				typeResId = R.string.ringtone;
				break;

			case 2:
				typeResId = R.string.notification_sound;
				break;

			case 4:
				typeResId = R.string.alarm_sound;
				break;
		}
		settingName = getString(typeResId);
		return settingName;
	}
	private String buildNowPlayingText(final AudioItem item) {
		String statusText = "";
		if(item != null)
		{
			// Example: title "Song", album "LP", artist "Band", year "1999" gives "Song (LP, Band,
			// 1999)"; a title with none of them stays "Song". Remote items then get a space and
			// the uri appended.
			if(item.title != null  &&  item.title.length() > 0)
			{
				final String strTitle = item.title;
				final String strAlbum = item.album;
				final String strArtist = item.artist;
				final String strYear = item.year;

				final boolean hasAlbum = !(strAlbum == null  ||  strAlbum.length() == 0);
				final boolean hasArtist = !(strArtist == null  ||  strArtist.length() == 0);
				final boolean hasYear = !(strYear == null  ||  strYear.length() == 0);

				if(hasAlbum  ||  hasArtist  ||  hasYear)
				{
					String details = strTitle + " (";
					if(hasAlbum)
					{
						details += strAlbum;
						if(hasArtist)
							details += ", " + strArtist;
						if(hasYear)
							details += ", " + strYear;
					}
					else if(hasArtist)
					{
						details += strArtist;
						if(hasYear)
							details += ", " + strYear;
					}
					else if(hasYear)
					{
						details += strYear;
					}

					details += ")";
					statusText = details;
				}
				else
				{
					statusText = strTitle;
				}

				if(item.isRemote())
				{
					if(statusText.length() > 0)
						statusText = statusText + " ";
					statusText += item.uri;
				}
			}
			else
			if(item.uri != null  &&  item.uri.length() > 0)
			{
				statusText = item.uri;
			}
		}

		// The result is always wrapped in the listening_to string, so the caller receives the
		// formatted sentence.
		statusText = getString(R.string.listening_to, statusText);

		return statusText;
	}

	private void setTrackTitle(String trackTitle) {
		// The text is stored even when the view cannot be found, so it is still saved in the
		// instance state.
		statusText = trackTitle;
		if(trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if(trackTitleView != null)
			trackTitleView.setText(trackTitle);
	}

	private void setCurrentTimeText(String timeText)
	{
		if(currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if(currentTimeView != null)
			currentTimeView.setText(timeText);
	}

	private void updateNowPlaying() {
		// Nothing is updated unless the service is playing this screen's list, so another list's
		// playback leaves these controls alone.
		if(audioService != null  &&  isPlayingPlaylist())
		{
			if(audioService.isActive())
			{
				// The title is refreshed only when the view has not been looked up yet, as after
				// playTrack or onStop nulls it; otherwise broadcasts keep it current.
				if(trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());

				final int pos = audioService.getPosition();
				setCurrentTimeText(pos != -1 ? TimeFormatter.format(pos) : "0:00");

				if(audioService.isPlaying()  &&  currentTimeView != null)
				{
					// Removing before posting keeps a single ticker queued on the time view when
					// this runs repeatedly.
					currentTimeView.removeCallbacks(progressTicker);
					currentTimeView.postDelayed(progressTicker, 1000);
				}
			}
			else
			{
				setCurrentTimeText("0:00");
			}

			// Buttons follow isPlaying, so an inactive service shows the play button.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	// ==============================
	// OnClickListener код
	// ==============================

	@Override
	public void onClick(View view) {
		if(view == null)
			return;

		final int id = view.getId();
		if(id == R.id.play)
		{
			if(audioService == null)
				return;

			// Play always hands this screen's list to the service and plays its current index;
			// with no list the index is 0.
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;

			Intent intent = new Intent(audioService.getPlayAction(), null,
				this, audioService.getClass());

			final int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
			intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
			startService(intent);

			getAnalyticsEventName();
			getActivityTitleForAnalytics();
		}
		else if(id == R.id.pause)
		{
			// Pause and stop send their actions whatever list the service holds.
			if(audioService == null)
				return;

			Intent intent = new Intent(audioService.getPauseAction(), null,
				this, audioService.getClass());
			startService(intent);
		}
		else if(id == R.id.stop)
		{
			if(audioService == null)
				return;

			Intent intent = new Intent(audioService.getStopAction(), null,
					this, audioService.getClass());
			startService(intent);
		}
		else if(id == R.id.prev)
		{
			// When this list is not playing, previous and next only move the local current index
			// and redraw the rows.
			if(isPlayingPlaylist())
			{
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if(playlist != null)
			{
				playlist.previous();

				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if(id == R.id.next)
		{
			if(isPlayingPlaylist())
			{
				Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if(playlist != null)
			{
				playlist.next(Playlist.AdvanceReason.MANUAL);

				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if(id == R.id.indicator_shuffle)
		{
			// The shuffle button toggles between SEQUENTIAL and SHUFFLE starting from the
			// preferred mode; any mode other than SEQUENTIAL counts as on.
			final Playlist.ShuffleMode shuffleMode = getPlaylistMode();
			if(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		}
		else if(id == R.id.indicator_repeat)
		{
			// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a null mode or missing
			// list starts from OFF.
			Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
					? playlist.repeatMode : Playlist.RepeatMode.OFF;
			switch (repeatMode) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
			}
		}
	}

	private Playlist.ShuffleMode getPlaylistMode() {
		// A stored name must be a ShuffleMode constant, since valueOf throws on anything else.
		// Without one the order is: playlist, then service, then SEQUENTIAL.
		String savedMode = getPlaylistPrefs().getString("PLAYLIST_MODE", null);
		Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
		if(shuffleMode == null)
		{
			if(playlist != null)
				shuffleMode = playlist.shuffleMode;
			else if (audioService != null)
				shuffleMode = audioService.getShuffleMode();
			else
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	// ==============================
	// OptionsMenuListener код
	// ==============================

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Share is forced into the action bar with its icon.
		if(showShareAction)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			if(shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// The refresh item stays only when needed; it is removed otherwise, and a recorded
		// progress request is replayed once it exists.
		if(needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressActive)
				startProgress();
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
	 * Called when a menu item is selected.
	 * @param item The menu item that was selected
	 * @return true if the event was used and should not be passed any further, false otherwise
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The shuffle cases leave result false, so the superclass also receives those selections.
		boolean result = false;
		switch (item.getItemId())
		{
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;

			case R.id.refresh:
				{
					// Save the list position before the playlist is expanded again.
					saveListPosition();
					expandPlaylist();

					getAnalyticsEventName();
					getActivityTitleForAnalytics();
				}
				result = true;
				break;

    		case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;

			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			    break;

			case R.id.repeat_mode_off:
				if(playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_single:
				if(playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_all:
				if(playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;

			case R.id.share:
			{
				String nowPlayingText = "";
				// Use the service's now playing text when it is active, otherwise the
				// current item of the playlist.
				if(audioService != null  &&  audioService.isActive())
				{
					final String trackTitle = audioService.getNowPlayingText();
					if(trackTitle != null  &&  trackTitle.length() > 0  &&  !trackTitle.equals(getString(R.string.no_track)))
					{
						nowPlayingText += getString(R.string.listening_to, trackTitle);
					}

					final AudioItem currentItem = audioService.getCurrentItem();
					if(currentItem != null  &&  currentItem.isRemote())
					{
						if (nowPlayingText.length() > 0)
							nowPlayingText += " ";
						nowPlayingText += currentItem.uri;
					}
			}
				else if(playlist != null  &&  playlist.getCurrentIndex() != -1)
				{
					final AudioItem currentItem = playlist.getCurrentItem();
					nowPlayingText = buildNowPlayingText(currentItem);
				}
				if (nowPlayingText.length() == 0)
							nowPlayingText = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));

				final Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
				startActivity(sendIntent);

				result = true;
			}
			break;

			// Stop is handled even without a service, so it never reaches the superclass.
			case R.id.stop:
				if(audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				result = true;
			break;

			default:
			break;
		}

		if(!result)
			result = super.onOptionsItemSelected(item);
		return result;
	}

	// ==============================
	// ONLY In the BASE Class код
	// ==============================

	private void startProgress() {

		// With no menu item yet the request is only recorded in progressActive; with one, the
		// action view expands and nothing is left pending.
		boolean nextProgressActive = true;

		if(refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
			nextProgressActive = false;
		}

		progressActive = nextProgressActive;
	}

	private void stopProgress() {

		// Collapsing and clearing the flag together means a later menu rebuild does not start
		// progress again.
		if(refreshMenuItem != null)
			MenuItemCompat.collapseActionView(refreshMenuItem);
		progressActive = false;
	}

	private void refreshList() {
		// The adapter is created on the first call and only given the new list afterwards. The
		// saved scroll position is then applied.
		if(recyclerView == null)
			return;

		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615201457_271519784e));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
		restoreListPosition();

		// Start any pending auto play once the service is bound.
		if(playlist != null  &&  audioService != null)
		{
			// Auto play needs both the playlist and the service; otherwise the flags stay for
			// onServiceConnected. Playback starts only if the service is stopped, or paused on a
			// different list.
			if (autoPlayTrack >= 0)
			{
				final boolean needRefresh = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped()  ||  (audioService.isPaused() && !needRefresh))
					playTrack(autoPlayTrack);

				autoPlayTrack = -1;
			}
			else if (autoPlayPending)
			{
				final boolean needRefresh = this.playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped()  ||  (audioService.isPaused() && !needRefresh))
					playTrack(0);
			}
			else
			{
				// Neither auto-play request is pending, so nothing is left to clear.
				return;
			}

			autoPlayPending = false;
		}
	}

	private void restoreListPosition()
	{
		// The row index comes from this activity's private preferences, defaulting to 0.
		final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if(prefs != null)
		{
			final int position = prefs.getInt("listIndex", 0);

			if(layoutManager != null)
				layoutManager.scrollToPosition(position);
		}
	}

	private void saveListPosition()
	{
		if(layoutManager != null)
		{
			// -1 means no row is fully visible, and is saved as 0.
			int listPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
			if(listPosition == -1)
				listPosition = 0;

			final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if(prefs != null)
			{
				final SharedPreferences.Editor editor = prefs.edit();
				if(editor != null)
				{
					editor.putInt("listIndex", listPosition);
					if(playlist != null)
					{
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private void playTrack(int position) {
		// The current index changes even when playback cannot start, so the list still marks the
		// chosen row.
		if(playlist != null)
			playlist.setCurrentIndex(position);
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		final AudioItem item = (adapter != null ? (AudioItem) adapter.getItem(position) : null);
		// Without a service, or with no adapter item at that position, only the index changed
		// above.
		if(item != null  &&  audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null,
				this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
			startService(intent);

			// Dropping the title view makes updateNowPlaying look it up and write the new title.
			trackTitleView = null;

			// If not yet bound, the play intent itself is used to bind, and the connection
			// callback updates the display later.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	private void expandPlaylist() {
		// The application context is used, so the request does not hold this activity.
		final Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615201457_271519784e.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615201457_271519784e_PlaylistManager.class);
		final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);

		expander.name = "Shoutcastradio_1615201457_271519784e/radio_playlist_10";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getPlaylistMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();

		// A freshly built list shell becomes PlaylistManager's current playlist, and the resource
		// ids below tell it how to fill the list.
		Shoutcastradio_1615201457_271519784e_PlaylistManager.setCurrentPlaylist(expander.build());
		// General parameters needed for any type of playlist
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615201457_271519784e_track_files);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615201457_271519784e_track_titles);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615201457_271519784e_track_descriptions);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615201457_271519784e_track_types);

		// File the expanded playlist is saved to
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615201457_271519784e_playlist.json");
		// The expanded list is saved under the same file name that loadPlaylist reads.
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);

		// Progress starts after the request is sent; the EXPANDED broadcast or an ERROR_EXPANDING
		// status stops it.
		startProgress();
	}

    /** StreamInfoResultListener's accessor: the stream info goes to the dialog. */
    static void showStreamInfo(Shoutcastradio_1615201457_271519784e page, AudioItem item, StreamInfo info) {
        page.showTrackInfo(item, info);
    }

    /** The info callbacks' steps (as inline in onPrepareDialog): the task is done. */
    static void clearInfoTask(Shoutcastradio_1615201457_271519784e page) {
        // With the task cleared, cancelling the progress dialog no longer calls cancel on it.
        page.infoTask = null;
    }

    /** The info callbacks' steps: the new dialog starts at the top. */
    static void resetTrackInfoScroll(Shoutcastradio_1615201457_271519784e page) {
        page.trackInfoScrollY = 0;
    }

    /** The info callbacks' steps: no item is waiting for info. */
    static void clearPendingItem(Shoutcastradio_1615201457_271519784e page) {
        page.pendingItem = null;
    }
}
