/*
 * Runs one radio playlist screen: a list of tracks, play/pause/stop controls, options and context
 * menus, and a track-info dialog. The playlist is built in one of two ways. It is either built at
 * once from resource arrays, or loaded, expanded and saved by the screen's playlist-manager
 * service, which answers through local broadcasts handled by PlaylistManagerReceiver. Playback
 * goes through a bound AudioService and downloads through a bound AudioCacheService; both are
 * bound in onStart and unbound in onStop, and the broadcast receivers follow the same cycle. An
 * auto-play request from the launching intent waits until both the service and the playlist exist,
 * so onServiceConnected and refreshPlaylistView each check for it and clear it. Track info uses
 * two managed dialogs: preparing the progress dialog (3) starts a background task, whose callback
 * fills the trackInfo fields and opens the info dialog (2).
 */
package com.mivorio.dev315366.app303886;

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
 * Listens for clicks on its own control buttons, and serves as item-click and context-menu
 * listener for the PlaylistAdapter it creates in refreshPlaylistView.
 */
public class Shoutcastradio_1615206025_c741574477 extends MivorioActivity implements
		View.OnClickListener,
		PlaylistAdapter.ItemClickListener,
		PlaylistAdapter.ContextMenuListener
{
	// Handles dealing with different parent activities.
	private static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();

	private static boolean firstLaunch = true;

	/**
	 * Set up once in onCreate; layoutManager is also read by saveListState and restoreListScroll
	 * to keep the list's scroll position across visits.
	 */
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Looked up lazily by setTimeText; the blink timer toggles its visibility while playback is
	 * paused.
	 */
	private TextView timeCurrentView;

	// Music controls background color.
	private int toolbarColor;

	// Preference keys.
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	/**
	 * Both mode preferences live in the shared file from getAudioPreferences and are stored as
	 * enum names, so renaming an enum constant breaks reading older values.
	 */
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

	// Saved instance state keys.
	private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	/**
	 * Keys for values written in onSaveInstanceState and read back in onCreate; changing a string
	 * loses what an older saved state holds under it.
	 */
	private static final String STATE_LAST_BAD7_HTML = "LastBad7Html";
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATE_TRACK_TITLE = "StatusText";
	private static final String STATE_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlayerType playerStyle = PlayerType.STREAM;

	/**
	 * True only on a fresh launch that did not come from the notification; the first of
	 * onServiceConnected or refreshPlaylistView that sees both a service and a playlist consumes
	 * it and sets it false.
	 */
	private boolean autoPlayPending;
	/**
	 * Set in onRetainCustomNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean inConfigChange;
	/**
	 * The list shown by the adapter; it is replaced wholesale when the manager reports a loaded or
	 * expanded list, and by the service's own instance when both describe the same list.
	 */
	private Playlist playlist;
	/**
	 * Decides whether the playlist-manager service is used at all (load, expand, save); it is
	 * carried across recreation in the saved state.
	 */
	private boolean playlistExpandable;

	// Ringtone data.
	private int pendingRingtoneRequest = -1;
	/**
	 * Together with pendingRingtoneRequest, remembers which ringtone type and track are waiting on
	 * a permission answer; -1 means nothing is pending, and every path resets both fields
	 * together.
	 */
	private int pendingRingtoneTrack = -1;

	// Application lifecycle state.
	private boolean cacheServiceBound;
	/**
	 * serviceBinding stays true from the bindService call until onStop, so onStart does not bind
	 * twice while a connection is still on its way.
	 */
	private boolean serviceBound;
	private boolean serviceBinding;
	/**
	 * True while the track-info dialog (2) is up; its OK button and its cancel listener clear it,
	 * and onCreate uses it to choose the load age.
	 */
	boolean showingTrackInfo;

	// Requesting various permissions.
	private static final int PERMISSION_RINGTONE_REQUEST = 1;
	/**
	 * Codes 1 to 3 serve as the ringtone type selector and also as the storage-permission request
	 * code, so onRequestPermissionsResult can map the answer back to a type; 50 is the
	 * activity-result code for the system write-settings screen.
	 */
	private static final int PERMISSION_NOTIFICATIONS_REQUEST = 2;
	private static final int PERMISSION_ALARM_REQUEST = 3;
	private static final int PERMISSION_WRITE_SETTINGS_REQUEST = 50;

	/**
	 * Dropped when the cache service disconnects.
	 */
	private CacheSession playlistCallback;

	// Now playing info
	private String statusText;

	@Override
	protected boolean getHandleCustomWindowColor() { return false; }
	/**
	 * Parent reachability is delegated to the shared static ParentChecker with the key "material".
	 */
	@Override
	protected boolean isParentReachable() { return activityHelper.isParentReachable(this, "material"); }
	@Override
	protected boolean isDetailActivity() { return false; }
	@Override
	protected boolean isToolbarEnabled() { return true; }
	@Override
	protected String getActivityTypeForAnalytics() { return "Radio"; }

	private TextView trackTitleView;
	private SeekBar seekBar;
	// Buttons
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * -1 means unset; onCreate fills it from StationNames.getTitleResId, and the share code later
	 * passes it to StationNames.getStationName.
	 */
	int defaultTextColor = -1;
	/**
	 * Set when refresh progress is requested before the menu item exists, so onCreateOptionsMenu
	 * can start the progress once the item is created; it is also kept in the saved state.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item; true for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Null until the menu is built, and also null when the refresh item was removed.
	 */
	private MenuItem refreshMenuItem;

	// Sharing the current track.
	private boolean shareAsAction = true;

	/**
	 * A non-null receiver means it is registered: onStart registers a receiver only while it is
	 * null, and onStop unregisters it and sets it back to null.
	 */
	private LocalBroadcastManager localBroadcastManager;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	// Context menu items.
	private boolean showRingtoneOption = false;
	/**
	 * None of these four flags is reassigned anywhere, so the context menu offers only track info
	 * and share, and the ringtone, notification and alarm paths in onContextItemSelected stay
	 * inert.
	 */
	private boolean showNotificationOption = false;
	private boolean showAlarmOption = false;
	private boolean showShareOption = true;

	/**
	 * Both colors are replaced by applyToolbarTheme, which onCreate calls, and again when a
	 * toolbar swatch arrives.
	 */
	private int trackColor = -536870913;

	private int toolbarTintColor = -536870913;

	/**
	 * Taken from the binders in the service connections; both stay null until connected, and
	 * audioService is also cleared in onDestroy.
	 */
	private AudioService audioService;
	private AudioCacheService audioCacheService;

	/**
	 * Inflated once in onCreateDialog(2); onPrepareDialog fills it, and onSaveInstanceState reads
	 * its scroll position.
	 */
	private View trackInfoView;
	/**
	 * The trackInfo values are written by showTrackInfo and saved and restored with the instance
	 * state, so dialog 2 can be filled again after recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. It is set before showDialog(3) and saved in the
	 * instance state; when a restored state holds one, onCreate skips the one-day load age.
	 */
	AudioItem pendingItem;
	/**
	 * The running info task; the progress dialog's cancel listener and onDestroy cancel it.
	 */
	TrackInfoTask itemTask;
	/**
	 * A stream whose uri equals this value skips the network query in onPrepareDialog(3); volatile
	 * because task callbacks may touch it off the UI thread.
	 */
	volatile String lastBadHtml;
	private boolean blinkVisible = false;
	/**
	 * Created while the activity is being constructed on the main thread, so posts to it run on
	 * the UI thread even when task callbacks come from elsewhere.
	 */
	private final Handler uiHandler = new Handler();
	private int lastRotation = -1;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, or -1; it takes precedence
	 * over autoPlayPending and is reset to -1 once used.
	 */
	private int autoPlayTrack = -1;

	/**
	 * A single reused toast, so a quick series of messages replaces the text instead of stacking.
	 */
	private Toast toast = null;

	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask cacheSyncTask;

	// Blinks the current time while playback is paused.
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			// blinkVisible starts false, so the first tick hides the time, the second shows it
			// again, and so on, one state per timer tick.
			if (timeCurrentView != null)
			{
				if (blinkVisible)
					timeCurrentView.setVisibility(View.VISIBLE);
				else
					timeCurrentView.setVisibility(View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Asks the manager service to load the saved JSON playlist if it is no older than
	 * ttl_milliseconds. The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which
	 * triggers expandPlaylist.
	 */
	private void loadPlaylist(long ttl_milliseconds) {
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206025_c741574477.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615206025_c741574477_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615206025_c741574477_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", ttl_milliseconds);
		startService(intent);
	}

	/**
	 * Acts only when the bound service is playing this screen's playlist. It updates title and
	 * time, schedules the one-second progress loop while playing, and always sets the play/pause
	 * buttons.
	 */
	private void updateNowPlayingUi()
	{
		if (audioService == null || !isPlayingPlaylist())
		{
			return;
		}

		if (audioService.isActive())
		{
			// A null trackTitleView means the title has not been pushed since onStop or
			// playTrackAt cleared it; setTrackTitle then caches the view, so later calls leave the
			// title to the broadcasts.
			if (trackTitleView == null)
			{
				setTrackTitle(audioService.getNowPlayingText());
			}

			int pos = audioService.getPosition();
			// A position of -1 from the service shows as "0:00" instead of a formatted time.
			if (pos == -1)
				setTimeText("0:00");
			else
				setTimeText(TimeFormatter.format(pos));

			if (audioService.isPlaying())
			{
				if (timeCurrentView != null)
				{
					// Removing before posting keeps a single pending tick, however often this
					// method runs.
					timeCurrentView.removeCallbacks(progressUpdater);
					timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			}
		}
		else
		{
			setTimeText("0:00");
		}

		// The buttons are updated even when the service is idle, so they fall back to showing
		// play.
		updatePlayPauseButtons(audioService.isPlaying());
	}

	/**
	 * One progress tick: reads the service position, updates the seek bar (if one was found) and
	 * the time text, and posts itself again one second later only while the service is playing, so
	 * the loop ends by itself on pause or stop.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int pos = audioService.getPosition();
					// -1 from the service is shown as "0:00".
					if (pos != -1)
					{
						seekBar.setProgress(pos);
						setTimeText(TimeFormatter.format(pos));
					}
					else
					{
						seekBar.setProgress(pos);
						setTimeText("0:00");
					}
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
				}
				else
				{
					int pos = audioService.getPosition();
					if (pos != -1)
						setTimeText(TimeFormatter.format(pos));
					else
						setTimeText("0:00");
					if (audioService.isPlaying())
						timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * Stores the text in statusText even when no title view exists yet, so onSaveInstanceState can
	 * still save it.
	 */
	private void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);

		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Finds the time view on first use and caches it; nothing happens while the layout has no such
	 * view.
	 */
	private void setTimeText(String text)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);

		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	private boolean isPlayingPlaylist()
	{
		// It's only possible to play a playlist when there is a service and playlist.
		if (audioService == null || playlist == null)
			return false;

		// isSameAs compares playlists by content rather than by object, so a reloaded copy of the
		// same list still counts as the one playing.
		return playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Connection to AudioService. On connect it refreshes the UI, starts the blink timer if this
	 * playlist is paused, makes the service and the adapter share one playlist object, and then
	 * serves any pending auto-play request.
	 */
	private ServiceConnection playerServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className,
			IBinder service)
		{
			// Called when the connection with the service is established.
			ServiceBinder binder = (ServiceBinder)service;
			// get() on the service reference may give null; the later steps guard against a null
			// service.
			audioService = (AudioService)binder.serviceReference.get();
			serviceBound = true;
			updateNowPlayingUi();
			if (audioService != null && isPlayingPlaylist())
			{
				AudioService.PlaybackState playerState = audioService.getState();
				if (playerState == AudioService.PlaybackState.Paused)
				{
					// A paused state on connect restarts the blinking time display that a fresh
					// activity would otherwise lack.
					if (blinkTimer != null)
						blinkTimer.start();
				}
			}
			if (playlist != null)
			{
				if (audioService != null)
				{
					Playlist servicePlaylist = audioService.getPlaylist();
					if (servicePlaylist != null && servicePlaylist.size() != 0)
					{
						if (playlist.isSameAs(servicePlaylist))
						{
							// Adopting the service's instance makes the adapter and the service
							// share one object, so the current index and playback state they show
							// agree.
							playlist = servicePlaylist;
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
							if (adapter != null)
								adapter.setPlaylist(servicePlaylist);
						}
					}
					else
					{
						// An empty or missing service list gets this screen's list; a different
						// non-empty list is left alone.
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
					}

					// An explicit track from the launching intent wins over the generic
					// play-from-the-start request, and both are cleared so a rebind does not
					// replay.
					// As in refreshPlaylistView, auto-play starts only when the service is stopped,
					// or paused on another list.
					boolean canAutoPlay = audioService.isStopped()
							|| (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
					// Example: the intent holds AutoPlayTrack=4 and the service is stopped, so
					// track 4 plays; if the service is instead playing something, nothing starts,
					// but both flags are still cleared.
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
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
		}
	};

	/**
	 * Connection to the cache service; on each connect it selects the shared cache and this
	 * screen's cache file before anything else calls it.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// Called when the connection with the service is established.
			ServiceBinder binder = (ServiceBinder)service;
			audioCacheService = (AudioCacheService)binder.serviceReference.get();
			cacheServiceBound = true;
			audioCacheService.selectCache("audio_cache.dat");
			audioCacheService.setCacheFile("Shoutcastradio_1615206025_c741574477_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			cacheServiceBound = false;
			playlistCallback = null;
		}
	};

	/**
	 * Stores the request, then runs one of three paths. If storage permission is missing and a
	 * rationale is due, it shows a dialog whose OK asks for the permission. If it is missing
	 * otherwise, it asks at once. If it is granted, it applies the ringtone now and clears the
	 * pending state; a permission answer comes back in onRequestPermissionsResult.
	 */
	private void setRingtoneWithPermission(final int type, final int index)
	{
		pendingRingtoneRequest = type;
		pendingRingtoneTrack = index;
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showPermissionDialog(getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									// The stored type doubles as the request code, so the
									// permission answer can be mapped back to the ringtone type.
									ActivityCompat.requestPermissions(Shoutcastradio_1615206025_c741574477.this,
										new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
										pendingRingtoneRequest);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
								default:
									pendingRingtoneRequest = -1;
									pendingRingtoneTrack = -1;
									break;
							}
						}
					},
					new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							pendingRingtoneRequest = -1;
							pendingRingtoneTrack = -1;
						}
					});
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
			}
		}
		else
		{
			// Maps request codes to RingtoneManager types: 1 is ringtone, 2 notification sound, 3
			// alarm sound.
			switch (type)
			{
				case PERMISSION_RINGTONE_REQUEST:
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					break;
				case PERMISSION_NOTIFICATIONS_REQUEST:
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case PERMISSION_ALARM_REQUEST:
					setRingtone(index, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingRingtoneRequest = -1;
			pendingRingtoneTrack = -1;
		}
	}

	/**
	 * Always shows an explanation first; OK opens the system write-settings screen for this
	 * package with code 50, and onActivityResult resumes the ringtone request from the stored
	 * fields.
	 */
	private void requestWriteSettingsPermission(final int type, final int index)
	{
		pendingRingtoneRequest = type;
		pendingRingtoneTrack = index;
		showPermissionDialog(getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
							startActivityForResult(intent, PERMISSION_WRITE_SETTINGS_REQUEST);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingRingtoneRequest = -1;
							pendingRingtoneTrack = -1;
							break;
					}
				}
			},
			new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					pendingRingtoneRequest = -1;
					pendingRingtoneTrack = -1;
				}
			});
	}

	/* Checks if external storage is available for read and write */
	private static boolean isExternalStorageMounted() {
		// True only when shared storage is mounted and writable; the read-only state does not
		// count.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * A missing TelephonyManager is treated as having a phone.
	 */
	private boolean isPhoneAvailable()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// A device without a phone radio can't make or receive calls.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Checks, in order, for mounted storage, a playlist, a valid index, a non-stream track and,
	 * for ringtones only, a phone radio; each failure shows a toast. Otherwise it hands the item,
	 * folder and type to SetRingtoneService.
	 */
	private void setRingtone(int track, int type)
	{
		if (isExternalStorageMounted())
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(track))
				{
					item = playlist.getItem(track);
				}

				if (item == null)
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
				else
				{
					if (item.trackType.isStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
						return;
					}

					if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}

					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(Shoutcastradio_1615206025_c741574477.this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Gives the user-facing name of a RingtoneManager type; any other type throws
	 * IllegalArgumentException, so callers must pass one of the three.
	 */
	private String ringtoneTypeName(int ringtoneType)
	{
		switch(ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * Builds the controls and list, restores state, reads the launch extras, and then either
	 * builds the playlist at once or leaves it to the manager service, before setting the volume
	 * stream, ad, rotation and colors.
	 */
	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setTitle(R.string.Shoutcastradio_1615206025_c741574477_activity_title);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			// NO_ID lets the inflated root keep its own id from the layout instead of taking an id
			// from the stub.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
				stub.setVisibility(View.GONE);
		}

		// Basic player controls.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		// Buttons missing from the inflated layout are skipped; the click listener is this
		// activity's onClick.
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

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true); // improves performance
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// The -1 check keeps a value that was already set.
		if (defaultTextColor == -1)
			defaultTextColor = StationNames.getTitleResId(this);

		// True when a track-info fetch was under way before recreation; together with
		// showingTrackInfo it makes the playlist load use a maximum age of 0 instead of one day.
		boolean restoreShowingTrackInfo = false;
		if (savedState != null)
		{
			showingTrackInfo = savedState.getBoolean(STATE_SHOWING_TRACK_INFO);
			lastBadHtml = savedState.getString(STATE_LAST_BAD7_HTML);
			pendingItem = (AudioItem)savedState.getParcelable(STATE_GETTING_TRACK_INFO);
			restoreShowingTrackInfo = pendingItem != null;
			trackInfoTitle = savedState.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedState.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedState.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedState.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedState.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedState.getString(STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedState.getString(STATE_TRACK_TITLE);
			if (statusText != null)
				setTrackTitle(statusText);
			startProgressWhenReady = savedState.getBoolean(STATE_START_PROGRESS_WHEN_READY);
			needRefreshAction = savedState.getBoolean(STATE_NEED_REFRESH_ACTION);
			playlistExpandable = savedState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
		}

		boolean notificationClicked = false;
		Intent intent = getIntent();
		if (intent != null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			notificationClicked = intent.getBooleanExtra("fromNotification", false);
		}
		// Example: a launcher start gives true; a notification tap or a recreated activity gives
		// false, so rotating the screen does not restart playback.
		autoPlayPending = savedState == null && !notificationClicked;

		// If the playlist manager isn't ready, we need to do some more work ourselves to create the playlist fast.
		if (!Shoutcastradio_1615206025_c741574477_PlaylistManager.isLoadingOrExpanding(this))
		{
			// For an expandable list the manager loads the saved copy, with a maximum age of
			// 24*60*60*1000 = 86,400,000 ms (one day), or 0 while track info is showing or being
			// restored.
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615206025_c741574477_track_types, R.array.Shoutcastradio_1615206025_c741574477_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !restoreShowingTrackInfo ? 24 * 60 * 60 * 1000 : 0);
			}
			else
			{
				// A non-expandable list is built at once from the resource arrays, with shuffle
				// taken from the preferences and repeat OFF, and is shown straight away.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.path = "Shoutcastradio_1615206025_c741574477/radio_playlist_84";
				Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this, R.array.Shoutcastradio_1615206025_c741574477_track_files, R.array.Shoutcastradio_1615206025_c741574477_track_titles, R.array.Shoutcastradio_1615206025_c741574477_track_descriptions, R.array.Shoutcastradio_1615206025_c741574477_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getPlaylistMode();
				resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
				resourceBuilder.ownerClassName = getClass().getName();
				playlist = resourceBuilder.build();
				refreshPlaylistView();
			}
		}
		else
		{
			// While the manager is busy, a fresh start works out expandability again, a restored
			// one keeps the saved values, and a running expansion shows refresh progress.
			if (savedState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615206025_c741574477_track_types, R.array.Shoutcastradio_1615206025_c741574477_track_files);
			if (Shoutcastradio_1615206025_c741574477_PlaylistManager.isExpanding(this))
			{
				showRefreshAction();
			}
		}

		// Hardware volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Loads the content ad into its container; onDelayedAdLoad repeats the same call.
		final LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, contentAdLayout);

		// Remember the initial screen rotation.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The starting rotation is kept only when a display is available.
		if (display != null)
			lastRotation = display.getRotation();

		// -1 asks applyToolbarTheme to take the color from the toolbar theme.
		applyToolbarTheme(-1);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Reads the player type, binds both services, registers the three receivers and refreshes the
	 * controls. The player-service binding is skipped while bound or binding; the intent carries
	 * the START action and player type 3.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		playerStyle = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
			bindService(intent, playerServiceConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null)
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615206025_c741574477.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206025_c741574477.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206025_c741574477.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206025_c741574477.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206025_c741574477.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null)
			localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
		}

		// If the service is not connected yet this returns early, and onServiceConnected does the
		// refresh instead.
		updateNowPlayingUi();
	}

	/*
	 * Called when the Activity is no longer visible at all.
	 */
	@Override
	public void onStop()
	{
		// Saves the list, cancels the sync task, unbinds the services and unregisters the
		// receivers, so nothing calls into a stopped screen.
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Shoutcastradio_1615206025_c741574477_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound)
		{
			unbindService(playerServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheServiceBound)
		{
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
		}

		if (audioServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clearing the cached views makes the next updateNowPlayingUi push the current title again
		// and look up the seek bar afresh.
		trackTitleView = null;
		seekBar = null;
		hideRefreshAction();
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * pendingItem is written only when present, so onCreate reads null otherwise. The scroll
	 * position is taken live from the dialog only while it is showing; otherwise any earlier value
	 * stays out of the bundle, and onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (pendingItem != null)
			outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingItem);
		outState.putString(STATE_LAST_BAD7_HTML, lastBadHtml);
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(STATE_START_PROGRESS_WHEN_READY, startProgressWhenReady);
		outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATE_TRACK_TITLE, statusText);
	}

	// Toolbar theme stuff
	@Override
	protected void onToolbarSwatchReady(int controlsColor, int toolbarBackgroundColor)
	{
		// -1 means no controls color came with the swatch, so the controls background stays as it
		// is.
		if (controlsColor != -1)
		{
			toolbarColor = controlsColor;
			LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
			if (musicControls != null)
				musicControls.setBackgroundColor(toolbarColor);
		}
		applyToolbarTheme(toolbarBackgroundColor);
	}

	// Toolbar theme stuff; -1 takes the color from the toolbar theme.
	private void applyToolbarTheme(int darkVibrantColor)
	{
		// With -1, the toolbar theme's text color becomes the track color; when no theme is set,
		// trackColor keeps its previous value. Any other value is used as the track color
		// directly. The tint is then the theme's accent color, or the track color when there is no
		// theme.
		if (darkVibrantColor == -1)
		{
			int themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
			if (themeId != 0)
			{
				darkVibrantColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeId));
				trackColor = darkVibrantColor;
			}
		}
		else
		{
			trackColor = darkVibrantColor;
		}

		toolbarTintColor = trackColor;
		int themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
		if (themeId != 0)
		{
			toolbarTintColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, themeId), trackColor);
		}

		// The same track color tints the play, pause and stop icons, the title and the time.
		ImageView play = (ImageView)findViewById(R.id.play);
		if (play != null)
			play.setColorFilter(trackColor, PorterDuff.Mode.SRC_IN);
		ImageView pause = (ImageView)findViewById(R.id.pause);
		if (pause != null)
			pause.setColorFilter(trackColor, PorterDuff.Mode.SRC_IN);
		TextView title = (TextView)findViewById(R.id.track_title);
		if (title != null)
				title.setTextColor(trackColor);
		TextView timeCurrent = (TextView)findViewById(R.id.time_current);
		if (timeCurrent != null)
			timeCurrent.setTextColor(trackColor);
		ImageView stop = (ImageView)findViewById(R.id.stop);
		if (stop != null)
			stop.setColorFilter(trackColor, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * The playlist reaches the manager through its static current-playlist slot, not the intent,
	 * and is placed there before the service starts.
	 */
	private void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206025_c741574477.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615206025_c741574477_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615206025_c741574477_playlist.json");
		Shoutcastradio_1615206025_c741574477_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void setContentView() { setContentView(R.layout.audio_main); }

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Saves the list scroll and playback state on every pause, so restoreListScroll can return to
	 * the same row.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		saveListState();
		inConfigChange = false;
	}

	/**
	 * Called only when the activity is being recreated for a configuration change, so the flag
	 * marks that case until the next onPause.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		inConfigChange = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onDestroy() {
		// Cancel any pending background activity.
		if (itemTask != null) {
			// Cancelling the info task here means its callback cannot post a dialog for an
			// activity that is going away.
			itemTask.cancel(true);
			itemTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
		if (blinkTimer != null) blinkTimer.stop();
	}

	/**
	 * The share item is always shown as an action, because shareAsAction is never reassigned. The
	 * refresh item survives only when needRefreshAction is set, and progress requested earlier is
	 * started now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareAsAction)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction)
		{
			// Keeping the item lets showRefreshAction and hideRefreshAction expand and collapse
			// its action view later.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				showRefreshAction();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menuInflater, menu, false);
	}

	/**
	 * Items that set done are consumed here. The two shuffle items leave done false, so the base
	 * class also sees them, and the repeat items count as done only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		boolean done = false;
		switch(menuItem.getItemId())
		{
			case R.id.refresh:
				// The scroll position is saved before expanding, so the rebuilt list can scroll
				// back to it.
				saveListState();
				expandPlaylist();
				buildAnalyticsEvent();
				getActivityTitleForAnalytics();
				done = true;
				break;
			case R.id.stop:
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				done = true;
				break;
			case R.id.share:
			{
				// Builds the share text: the now-playing title plus a remote item's uri; else the
				// selected playlist item; else the station name. For example, an active remote
				// stream titled "Song A" gives "listening_to(Song A)" followed by a space and the
				// item's uri.
				String description = "";
				if (audioService != null && audioService.isActive())
				{
					String currentTitle = audioService.getNowPlayingText();
					// The no_track placeholder is not shared as a title.
					if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track)))
						description = getString(R.string.listening_to, currentTitle);

					// Share the channel URI if we have it.
					AudioItem item = audioService.getCurrentItem();
					// Only remote items add their uri to the text.
					if (item != null && item.isRemote())
					{
						if (description.length() > 0)
							description = description + " ";
						description = description + item.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1)
				{
					description = buildNowPlayingText(playlist.getCurrentItem());
				}

				// Falls back to the station name when no track text could be built.
				if (description.length() == 0)
				{
					String channel = StationNames.getStationName(this, defaultTextColor);
					description = getString(R.string.listening_to, channel);
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, description);
				startActivity(intent);
				done = true;
				break;
			}
			case R.id.goto_current_track:
				Toast.makeText(Shoutcastradio_1615206025_c741574477.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				done = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					done = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					done = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					done = true;
				}
				break;
			default:
				break;
		}
		return done || super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Ignores null or empty text; the toast is created once and then only has its text replaced.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Before API 23 (M) apps hold the write-settings permission by default, so this returns true
	 * there.
	 */
	private boolean canWriteSettings()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			return Settings.System.canWrite(this);
		}
		else
		{
			return true;
		}
	}

	// Starts a permissions request dialog.
	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
	{
		// Both buttons share one listener that switches on which button was pressed; the cancel
		// listener covers back presses and taps outside the dialog.
		new AlertDialog.Builder(this).setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		final LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, contentAdLayout);
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Shoutcastradio_1615206025_c741574477_activity_title);
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * A null uri returns false, so it is treated like the last failed request.
	 */
	private boolean isDifferentFromLastBad(String requested)
	{
		return requested != null && !requested.equals(lastBadHtml);
	}

	/**
	 * False when the cache service is not bound or the path is empty; otherwise it checks that the
	 * file exists on disk.
	 */
	private boolean cachedFileExists(String file)
	{
		return audioCacheService != null && file != null && file.length() > 0
				&& new File(audioCacheService.getCacheFilePath(file)).exists();
	}

	/**
	 * May be called from a task callback. It clears the task and pending item at once, then on the
	 * UI thread closes the progress dialog, composes the info text, stores it in the trackInfo
	 * fields and opens dialog 2, which onPrepareDialog fills.
	 */
	void showTrackInfo(final AudioItem item, final StreamInfo info)
	{
		itemTask = null;
		pendingItem = null;

		if (uiHandler != null)
		{
			uiHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					removeDialog(3);

					String shoutcast = "";
					String title = "";

					// A null info, or the StreamInfo.empty() instance (compared by identity),
					// yields only the item title and no status block.
					if (info != null && info != StreamInfo.empty())
					{
						String lineSep = System.getProperty("line.separator");

						// Example: item "Radio One" with song "Tune" gives "Radio One", a blank
						// line, then "Tune"; an empty song title gives just "Radio One".
						if (info.getSongTitle().length() > 0)
							title = item.title + lineSep + lineSep + info.getSongTitle();
						else
							title = item.title;

						// Status lines: online when status is non-zero, otherwise offline; then
						// current and unique listeners, peak, maximum and bitrate, one per line.
						shoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSep +
								getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSep +
								getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSep +
								getString(R.string.metadata_max_listeners, info.maxListeners) + lineSep +
								getString(R.string.metadata_bitrate, info.bitrate);
					}
					else
					{
						title = item.title;
					}

					trackInfoTitle = title;
					trackInfoShoutcast = shoutcast;
					// Artist, album and year are blanked, so onPrepareDialog hides those sections.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					// A fresh info dialog opens scrolled to the top.
					trackInfoScrollY = 0;
					showingTrackInfo = true;

					showDialog(2);

					isDifferentFromLastBad(item.uri);
				}
			});
		}
	}

	// Brings the service's playlist in line with a freshly loaded one.
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		// Hands the newly loaded list to the service and keeps the service on the right track.
		// When the service holds a different instance with other content, it returns without
		// changing anything. When the content matches, the new list takes the service's current
		// index, checked against the service's current item.
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.ensureInitialized();
				if (!servicePlaylist.isSameInstance((Object)playlist))
				{
					if (!servicePlaylist.isSameAs(newPlaylist))
						return;
					// Example: the service list's index 2 holds X but the service is playing Y, so
					// Y is searched in the new list, first as an item and then by uri; finding it
					// at 5 makes 5 the current index, and finding nothing leaves the index
					// unchanged.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem current = audioService.getCurrentItem();
						if (current != null)
						{
							index = newPlaylist.indexOf(current);
							if (index == -1)
								index = newPlaylist.indexOfUri(current.uri);
						}
						else
						{
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// Copies the service's playback state so the rows show the right play/pause state.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result)
	{
		switch(requestCode)
		{
			// Returning from the write-settings screen: if writing is now allowed, the stored
			// request runs again (it may still need storage permission); if not, the request is
			// dropped.
			case PERMISSION_WRITE_SETTINGS_REQUEST:
				if (canWriteSettings())
				{
					if (pendingRingtoneRequest != -1 && pendingRingtoneTrack != -1)
						setRingtoneWithPermission(pendingRingtoneRequest, pendingRingtoneTrack);
				}
				else
				{
					pendingRingtoneRequest = -1;
					pendingRingtoneTrack = -1;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, result);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// A grant for codes 1 to 3 sets the matching type using the stored track; a denial does
		// nothing. Other codes go to the base class.
		switch(requestCode)
		{
			case PERMISSION_RINGTONE_REQUEST:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingRingtoneTrack, RingtoneManager.TYPE_RINGTONE);
				break;
			case PERMISSION_NOTIFICATIONS_REQUEST:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingRingtoneTrack, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case PERMISSION_ALARM_REQUEST:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingRingtoneTrack, RingtoneManager.TYPE_ALARM);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// Cleared after the switch, because the branches above still read pendingRingtoneTrack.
		pendingRingtoneRequest = -1;
		pendingRingtoneTrack = -1;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// For expandable lists it resets the ads and checks the manager's status: EXPANDED expands
		// again and SAVED reloads with the one-day age; any other status changes nothing.
		if (playlistExpandable)
		{
			AdManager.reset();

			PlaylistStatus state = Shoutcastradio_1615206025_c741574477_PlaylistManager.readStatus(Shoutcastradio_1615206025_c741574477.this);
			if (state == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (state == PlaylistStatus.SAVED)
			{
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Dialog 2 is filled from the trackInfo fields, and each section's heading, divider and text
	 * appear only when its text is non-empty. Preparing dialog 3 starts the fetch for pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
			case 2:
			{
				// trackInfoView exists only after onCreateDialog(2) has run.
				if (showingTrackInfo && trackInfoView != null)
				{
					TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (title != null)
					{
						// An empty or null title shows the track_has_no_title text.
						if (trackInfoTitle == null || trackInfoTitle.length() <= 0)
							title.setText(getString(R.string.track_has_no_title));
						else
							title.setText(trackInfoTitle);
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (artistHeading != null)
							artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null)
							artistLine.setVisibility(View.VISIBLE);
						if (artist != null)
						{
							artist.setText(trackInfoArtist);
							artist.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeading != null)
							artistHeading.setVisibility(View.GONE);
						if (artistLine != null)
							artistLine.setVisibility(View.GONE);
						if (artist != null)
							artist.setVisibility(View.GONE);
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (albumHeading != null)
							albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null)
							albumLine.setVisibility(View.VISIBLE);
						if (album != null)
						{
							album.setText(trackInfoAlbum);
							album.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeading != null)
							albumHeading.setVisibility(View.GONE);
						if (albumLine != null)
							albumLine.setVisibility(View.GONE);
						if (album != null)
							album.setVisibility(View.GONE);
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (yearHeading != null)
							yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null)
							yearLine.setVisibility(View.VISIBLE);
						if (year != null)
						{
							year.setText(trackInfoYear);
							year.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeading != null)
							yearHeading.setVisibility(View.GONE);
						if (yearLine != null)
							yearLine.setVisibility(View.GONE);
						if (year != null)
							year.setVisibility(View.GONE);
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcast != null)
						{
							shoutcast.setText(trackInfoShoutcast);
							shoutcast.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.GONE);
						if (shoutcast != null)
							shoutcast.setVisibility(View.GONE);
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);

					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.VISIBLE);
						if (description != null) {
							description.setText(trackInfoDescription);
							description.setVisibility(View.VISIBLE);
							// The scroll is posted so it runs after the new text has been laid
							// out; otherwise a restored offset such as 400 could be clamped
							// against the old, shorter content.
							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								scrollView.post(new Runnable()
								{
									@Override
									public void run()
									{
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else
					{
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.GONE);
						if (description != null)
							description.setVisibility(View.GONE);
					}
				}
				break;
			}
			// Streams are queried with StreamInfoTask2 unless their uri matches lastBadHtml, in
			// which case the empty info is shown at once. Assets are read through an
			// AssetFileDescriptor, and any other track goes through StreamInfoTask; every callback
			// ends in showTrackInfo.
			case 3:
			{
				final AudioItem item = pendingItem;
				if (item != null)
				{
					// Live streams are queried for their server status in the background.
					if (item.trackType.isStream())
					{
						// The check prevents querying again a stream whose last fetch failed.
						if (isDifferentFromLastBad(item.uri))
						{
							pendingItem = item;
							TrackInfoTask.Callback callback = new TrackInfoTask.Callback()
							{
								@Override
								public void onTrackInfo(StreamInfo info)
								{
									showTrackInfo(item, info);
								}
							};
							StreamInfoTask2 streamTask = new StreamInfoTask2(callback);
							itemTask = streamTask;
							streamTask.execute(new String[]{ item.uri });
						}
						else
						{
							showTrackInfo(item, StreamInfo.empty());
						}
					}
					else
					{
						pendingItem = item;
						TrackInfoTask.Callback callback = new TrackInfoTask.Callback()
						{
							@Override
							public void onTrackInfo(StreamInfo info)
							{
								showTrackInfo(item, info);
							}
						};

						if (item.isAsset())
						{
							AssetInfoTask assetTask = new AssetInfoTask(callback);
							itemTask = assetTask;
							try
							{
								// Example: folder "music" and uri "a.mp3" open "music/a.mp3"; with
								// a null or empty folder, "a.mp3" is opened as is.
								String filepart = item.uri;
								String folder = playlist.folder;
								if (folder != null && !"".equals(folder))
									filepart = folder + "/" + filepart;

								assetTask.execute(new AssetFileDescriptor[]{ getAssets().openFd(filepart) });
							} catch (IOException e) {
								e.printStackTrace();
								itemTask = null;
								pendingItem = null;
								if (uiHandler != null)
								{
									uiHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											showTrackInfo(item, null);
										}
									});
								}
							}
						}
						else
						{
							StreamInfoTask infoTask = new StreamInfoTask(callback);
							itemTask = infoTask;
							infoTask.execute(new String[]{ item.uri });
						}
					}
				}
				else if (uiHandler != null)
				{
					uiHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							removeDialog(3);
						}
					});
				}
				break;
			}
		}
	}

	/**
	 * Managed dialogs: 2 inflates the info layout once and keeps it in trackInfoView; 3 is an
	 * indeterminate progress dialog. Other ids go to the base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog result = null;
		switch (id) {
			case 2: // Track info.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder trackInfoBuilder = new AlertDialog.Builder(this);
				trackInfoBuilder.setTitle(R.string.track_info_dialog_title);
				trackInfoBuilder.setView(trackInfoView);
				trackInfoBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						// Both closing paths clear showingTrackInfo, so a later save does not
						// restore the dialog.
						showingTrackInfo = false;
					}
				});
				trackInfoBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						showingTrackInfo = false;
					}
				});

				result = trackInfoBuilder.create();
				break;
			case 3: // Getting track info.
				ProgressDialog info = new ProgressDialog(this);
				info.setMessage(getString(R.string.getting_track_info));
				info.setIndeterminate(true);
				info.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Cancelling stops the running task; with no task running, the dialog
						// simply closes as cancelled.
						if (itemTask != null)
						{
							itemTask.cancel(true);
							itemTask = null;
							pendingItem = null;
							removeDialog(3);
						}
					}
				});
				result = info;
				break;
			default:
				result = super.onCreateDialog(id);
				break;
		}
		return result;
	}

	/**
	 * Play hands this playlist to the service and plays its current index (0 when there is no
	 * playlist). Prev and next go to the service when it is playing this list, and otherwise only
	 * move the local selection and redraw the rows.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			switch(v.getId())
			{
				case R.id.play:
					if (audioService != null)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
						Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						// The track index travels as an extra, so the service starts at the
						// selected row.
						intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
						intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
						startService(intent);

						buildAnalyticsEvent();
						getActivityTitleForAnalytics();
					}
					break;
				case R.id.pause:
					if (audioService != null)
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					break;
				case R.id.stop:
					if (audioService != null)
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					break;
				case R.id.prev:
					if (isPlayingPlaylist())
						startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
					else if (playlist != null)
					{
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isPlayingPlaylist())
						startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
					else if (playlist != null)
					{
						playlist.next(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle:
				{
					// Toggles between SEQUENTIAL and SHUFFLE, starting from the saved mode.
					Playlist.ShuffleMode mode = getPlaylistMode();
					if (mode == Playlist.ShuffleMode.SEQUENTIAL)
						setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					else
						setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					break;
				}
				case R.id.indicator_repeat:
					// A missing playlist or repeat mode counts as OFF, and each tap cycles OFF to
					// ONE_TRACK to ALL_TRACKS and back to OFF.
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
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The group id picks the action and the item id is the row position, as set by
	 * onCreateItemContextMenu. A position of -1 and unknown groups go to the base class; handled
	 * groups return true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The item id holds the track position.
		int position = item.getItemId();
		if (position != -1)
		{
			String description;
			Intent intent = null;
			PendingIntent pendingIntent;
			int requestCode;
			int groupId = item.getGroupId();
			AudioItem audioItem;
			switch (groupId) {
				case 1: // Set ringtone.
					if (showRingtoneOption)
					{
						// Write-settings access is checked first; without it, the explanation
						// dialog runs, and onActivityResult resumes the request.
						if (canWriteSettings())
						{
							setRingtoneWithPermission(PERMISSION_RINGTONE_REQUEST, position);
						}
						else
						{
							requestWriteSettingsPermission(PERMISSION_RINGTONE_REQUEST, position);
						}
					}
					break;
				case 2: // Set notification sound.
					if (showNotificationOption) {
						if (canWriteSettings())
						{
							setRingtoneWithPermission(PERMISSION_NOTIFICATIONS_REQUEST, position);
						}
						else
						{
							requestWriteSettingsPermission(PERMISSION_NOTIFICATIONS_REQUEST, position);
						}
					}
					break;
				case 3: // Set alarm sound.
					if (showAlarmOption) {
						if (canWriteSettings())
						{
							setRingtoneWithPermission(PERMISSION_ALARM_REQUEST, position);
						}
						else
						{
							requestWriteSettingsPermission(PERMISSION_ALARM_REQUEST, position);
						}
					}
					break;
				case 4: // Share.
					if (showShareOption) {
						if (playlist != null)
						{
							audioItem = playlist.getItem(position);
							if (audioItem != null)
							{
								// An empty text falls back to the station name, the same as the
								// options-menu share.
								description = buildNowPlayingText(audioItem);
								if (description.length() == 0)
									description = getString(R.string.listening_to, StationNames.getStationName(this, defaultTextColor));
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, description);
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
				case 6: // Track information.
					if (playlist != null)
					{
						audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							// Storing the item before showDialog(3) is required, because
							// onPrepareDialog reads pendingItem to start the fetch.
							pendingItem = audioItem;
							showDialog(3);
						}
					}
					break;
				case 11: // Download and play track.
					if (playlist != null)
					{
						audioItem = playlist.getItem(position);
						// Only downloadable, non-stream items can be downloaded.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.trackType.isStream())
						{
							// Each PendingIntent gets its own request code from
							// RequestCodes.next(), so it does not match and reuse an existing one.
							requestCode = RequestCodes.next();
							Playlist currentPlaylist = playlist;
							String title = audioItem.title;
							intent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
							intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
							intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
							if (currentPlaylist != null)
								intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
							intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615206025_c741574477_PlaylistManager.getPackagePrefix());
							if (title != null && !title.isEmpty())
								intent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
							// A nested PendingIntent that reloads this screen's saved playlist
							// travels inside the play intent.
							Intent loadIntent = Shoutcastradio_1615206025_c741574477_PlaylistManager.createLoadIntent(Shoutcastradio_1615206025_c741574477.this, "Shoutcastradio_1615206025_c741574477_playlist.json");
							intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(Shoutcastradio_1615206025_c741574477.this, RequestCodes.next(), loadIntent, 0));
							pendingIntent = PendingIntent.getService(Shoutcastradio_1615206025_c741574477.this, requestCode, intent, 0);
							if (pendingIntent != null)
							{
								// Uses the bound cache service when there is one, and otherwise
								// starts it with a DOWNLOAD intent flagged for auto-play.
								if (audioCacheService != null)
									audioCacheService.download(audioItem.uri, false, true, pendingIntent);
								else
								{
									intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
									intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
									intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingIntent);
									startService(intent);
								}
								buildAnalyticsEvent();
								getActivityTitleForAnalytics();
							}
							else
							{
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				case 12: // Download track.
					if (playlist != null)
					{
						audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.trackType.isStream())
						{
							// Without a bound cache service, the download request is sent as an
							// intent with auto-play off.
							if (audioCacheService != null)
								audioCacheService.downloadIfMissing(audioItem.uri);
							else
							{
								intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13: // Cancel download.
					if (playlist != null && audioCacheService != null)
					{
						audioItem = playlist.getItem(position);
						if (audioItem != null)
							audioCacheService.cancelDownload(audioItem.uri);
					}
					break;
				case 14: // Play track.
				case 15:
					playTrackAt(position);
					buildAnalyticsEvent();
					getActivityTitleForAnalytics();
					break;
				case 16: // Pause track.
					// Pause and stop act only on the current track of the list the service is
					// playing; anything else is ignored.
					if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case 17: // Stop track.
					if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case 18: // Reset the track's cache entry.
					if (audioService != null && playlist != null)
					{
						boolean listChanged = false;
						// Resetting the current track stops playback first and then sets its
						// downloaded size to 0; any other track is reset only when the cache
						// service is bound. The rows are redrawn only when something changed.
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
						{
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							audioService.stop();
							if (audioCacheService != null)
								audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
							listChanged = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
							listChanged = true;
						}

						if (listChanged)
						{
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				case 19: // Delete cached track.
					if (playlist != null)
					{
						audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							// Deletes through the bound cache service, or with a DELETE intent
							// when it is not bound.
							if (audioCacheService != null)
								audioCacheService.deleteDownload(audioItem.uri);
							else
							{
								intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	private static String buildAnalyticsEvent()
	{
		// Always gives "radio_event".
		return "Radio".toLowerCase() + "_event";
	}

	// Called from the adapter when a track is clicked.
	@Override
	public void onItemClick(int position)
	{
		// Negative positions, such as a row that is no longer in the adapter, are ignored.
		if (position < 0)
			return;
		playTrackAt(position);
		buildAnalyticsEvent();
		getActivityTitleForAnalytics();
	}

	// Called from the adapter to build a track's context menu.
	@Override
	public void onCreateItemContextMenu(ContextMenu contextMenu, int position)
	{
		// Do nothing if not initialized.
		if (playlist == null)
			return;
		// Check if the position is available.
		if (!playlist.isValidIndex(position))
			return;
		// Group ids here must match the cases in onContextItemSelected, and the item id carries
		// the row position. The ringtone option also needs a phone radio.
		AudioItem item = playlist.getItem(position);
		if (item != null) {
			contextMenu.setHeaderTitle(item.title);

			// Stream track information.
			contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
		}
		else
		{
			contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		if (showRingtoneOption && isPhoneAvailable())
		{
			contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
		}
		if (showNotificationOption)
		{
			contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (showAlarmOption)
		{
			contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (showShareOption)
		{
			contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	// Brings the cache states of the playlist's tracks up to date.
	final class CacheSyncTask extends AsyncTask<Object, Void, Boolean>
	{
		/**
		 * doInBackground dereferences this field, so it must be set before execute.
		 */
		Shoutcastradio_1615206025_c741574477 activity;

		@Override
		protected Boolean doInBackground(Object... params)
		{
			// Walks the playlist and brings cache entries in line with what is on disk and with
			// the player. Entries marked cached whose file is gone (or when caching is off) become
			// not downloaded, and DOWNLOADED entries are confirmed or reset to NONE. Queued
			// entries download when auto-download is on, and stale PLAYING or STREAMING marks
			// become STOPPED. The result says whether any rows need redrawing.
			boolean updateNeeded = false;
			String url;
			CacheItem item;
			CacheItem.CacheState cacheState;

			if (activity.playlist != null && activity.audioCacheService != null)
			{
				final boolean cachingEnabled = CacheSettings.isCacheEnabled();
				final boolean downloadQueuing = CacheSettings.isAutoDownloadEnabled();

				if (activity.audioService != null)
				{
					final boolean playingPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// When the service is on another list, the empty item is used, so no row
					// matches as playing.
					AudioItem serviceItem = playingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					// The loop also ends as soon as the task is cancelled.
					for (int i = 0; i < count && !isCancelled(); i++)
					{
						AudioItem playlistItem = activity.playlist.getItem(i);
						if (playlistItem == null)
							continue;

						url = playlistItem.uri;
						boolean isPlaying = playlistItem.isSameAs(serviceItem);
						if (activity.audioCacheService.contains(url))
						{
							item = activity.audioCacheService.getItem(url);
							if (item.cached)
							{
								boolean fileOk = cachingEnabled && activity.cachedFileExists(item.filePath);
								if (!fileOk)
								{
									activity.audioCacheService.setDownloaded(url, false);
									updateNeeded = true;
								}
							}
							else if (item.state == CacheItem.CacheState.DOWNLOADED)
							{
								boolean fileOk = cachingEnabled && activity.cachedFileExists(item.filePath);
								if (fileOk)
								{
									activity.audioCacheService.setDownloaded(url, true);
								}
								else
								{
									activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
								}
								updateNeeded = true;
							}

							cacheState = item.state;
							if (downloadQueuing && cacheState == CacheItem.CacheState.QUEUED)
							{
								if (playlistItem.isDownloadable() && !playlistItem.trackType.isStream())
									activity.audioCacheService.downloadIfMissing(playlistItem.uri);
							}
							else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
							{
								if (!playingPlaylist || !isPlaying)
								{
									activity.audioCacheService.setState(url, CacheItem.CacheState.STOPPED);
									updateNeeded = true;
								}
							}
						}
						// The playing row gets STREAMING or PLAYING, or PAUSED; other service
						// states leave it as it is.
						if (playingPlaylist && isPlaying)
						{
							if (activity.audioService.isPlaying())
							{
								activity.audioCacheService.setState(url, activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
								updateNeeded = true;
							}
							else if (activity.audioService.isPaused())
							{
								activity.audioCacheService.setState(url, CacheItem.CacheState.PAUSED);
								updateNeeded = true;
							}
						}
					}
				}
				else
				{
					// Without a player, only the disk checks run.
					int count = activity.playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++)
					{
						AudioItem playlistItem = activity.playlist.getItem(i);
						if (playlistItem == null)
							continue;

						url = playlistItem.uri;
						if (activity.audioCacheService.contains(url))
						{
							item = activity.audioCacheService.getItem(url);
							if (item.cached)
							{
								boolean fileOk = cachingEnabled && activity.cachedFileExists(item.filePath);
								if (!fileOk)
								{
									activity.audioCacheService.setDownloaded(url, false);
									updateNeeded = true;
								}
							}
							else if (item.state == CacheItem.CacheState.DOWNLOADED)
							{
								boolean fileOk = cachingEnabled && activity.cachedFileExists(item.filePath);
								if (fileOk)
								{
									activity.audioCacheService.setDownloaded(url, true);
								}
								else
								{
									activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
								}
								updateNeeded = true;
							}
						}
					}
				}
			}
			else if (activity.playlist != null)
			{
				AudioCacheService cacheService = activity.audioCacheService;
			}
			return updateNeeded;
		}

		@Override
		protected void onPostExecute(Boolean changed)
		{
			// Redraws only when something changed and the task was not cancelled.
			if (!isCancelled() && changed.booleanValue() && activity.recyclerView != null)
			{
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onCancelled()
		{
			// Nothing.
		}
	}

	/**
	 * Applies the mode to the service and to the shown playlist, stores its name with a blocking
	 * commit, and shows the toast only when one is given (menu items pass null).
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toast)
	{
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.repeatMode = mode;
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PREF_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0)
			showToast(toast);
	}

	/**
	 * Updates this list and the service's list separately, since they may be different objects,
	 * and then saves the mode name.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toast)
	{
		if (playlist != null)
			playlist.shuffleMode = mode;
		Playlist servicePlaylist;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		else
			servicePlaylist = null;
		if (servicePlaylist != null)
		{
			servicePlaylist.shuffleMode = mode;
		}
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PREF_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0)
			showToast(toast);
	}

	/**
	 * The saved name is turned back with valueOf, and a name missing from the enum throws. With
	 * nothing saved, it uses the playlist's mode, then the service's, then SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getPlaylistMode()
	{
		String savedMode = getAudioPreferences().getString(PREF_PLAYLIST_MODE, null);
		Playlist.ShuffleMode result = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
		if (result == null)
		{
			if (playlist != null)
				result = playlist.shuffleMode;
			else if (audioService != null)
				result = audioService.getShuffleMode();
			else
				result = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return result;
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	/**
	 * Handles the manager's answers. Loaded and expanded lists replace the shown list, with repeat
	 * OFF and shuffle from the preferences, and are synced to the service; a list that could not
	 * be loaded is expanded instead. An expansion error hides the refresh progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206025_c741574477.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				boolean updateService = true;
				// Decided before the list is replaced, so it compares the service against the list
				// shown before. Example: no service gives false, a service with no list gives
				// true, and a service on the same content gives true.
				if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))
					updateService = false;
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				Playlist loaded = Shoutcastradio_1615206025_c741574477_PlaylistManager.getCurrentPlaylist();
				if (loaded != null)
				{
					playlist = loaded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					// The loaded list is saved back at once.
					savePlaylist();
					if (updateService)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					updateNowPlayingUi();
					// A paused service on this list restarts the blinking time display.
					if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
					{
						if (blinkTimer != null)
							blinkTimer.start();
					}
				}
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206025_c741574477.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				expandPlaylist();
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206025_c741574477.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean updateService = true;
				if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))
					updateService = false;
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				Playlist expanded = Shoutcastradio_1615206025_c741574477_PlaylistManager.getCurrentPlaylist();
				if (expanded != null)
				{
					playlist = expanded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					if (updateService)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				// Progress is hidden even when no expanded list was available.
				hideRefreshAction();
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206025_c741574477.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206025_c741574477.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					if (playlistStatus == PlaylistStatus.ERROR_EXPANDING)
						hideRefreshAction();
				}
			}
		}
	}

	/**
	 * Ignores every player broadcast while the service is not on this screen's list, including
	 * while it is unbound.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!isPlayingPlaylist())
				return;

			if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					// The seek position extra defaults to 0 when missing.
					int seek = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seek);
					setTimeText(TimeFormatter.format(seek));
				}
				else
				{
					int pos = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(pos));
				}
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
				// An empty text shows the no_track placeholder. A new text while the player is
				// stopped and a real title is showing clears the title instead.
				if (text == null || text.length() == 0)
					text = getString(R.string.no_track);
				else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track)))
					text = "";
				setTrackTitle(text);
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action))
			{
				// Need to inform the user.
				String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
				if (message != null)
					setTrackTitle(message);
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState constant.
				switch(AudioService.PlaybackState.valueOf(state))
				{
					case Playing:
						updateNowPlayingUi();
						updatePlayPauseButtons(true);
						// Playing and Preparing stop the blinking and leave the time visible; only
						// Paused starts it.
						if (blinkTimer != null && timeCurrentView != null)
						{
							blinkTimer.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
					{
						updatePlayPauseButtons(false);
						if (blinkTimer != null)
							blinkTimer.start();
						break;
					}
					case Stopped:
					{
						// The Stopped case is the one that looks up the seek bar, so it can be
						// reset to 0.
						if (seekBar == null)
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						if (seekBar != null)
							seekBar.setProgress(0);
						setTimeText("0:00");
						updatePlayPauseButtons(false);
						if (blinkTimer != null && timeCurrentView != null)
						{
							blinkTimer.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
							setTrackTitle("");
						break;
					}
					case Preparing:
					{
						if (audioService != null)
							setTrackTitle(audioService.getNowPlayingText());
						updatePlayPauseButtons(true);
						if (blinkTimer != null && timeCurrentView != null)
						{
							blinkTimer.stop();
							timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null)
							seekBar.setProgress(0);
						setTimeText("0:00");
						break;
					}
					default:
						break;
				}
				// Rows are redrawn after every state change so their play markers stay current.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible; pause shows only while playing this screen's list.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean playing = false;
		if (isPlaying && isPlayingPlaylist())
			playing = true;
		else
			playing = false;

		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (playing)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (playing)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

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
	}

	/**
	 * Builds the "listening to" text for an item. Example: title "Song", album "LP", artist "Band"
	 * and no composer give "Song (LP, Band)"; a remote item then gets a space and its uri. A
	 * missing title falls back to the uri, and a null item gives an empty text.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String text = "";
		if (item != null)
		{
			String title = item.title;
			if (title != null && title.length() > 0)
			{
				String album = item.album;
				String artists = item.artist;
				String composer = item.composer;

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtists = artists != null && artists.length() > 0;
				boolean hasComposer = composer != null && composer.length() > 0;
				if (hasAlbum || hasArtists || hasComposer)
				{
					title += " (";

					if (hasAlbum)
					{
						title += album;
						if (hasArtists)
							title += (", " + artists);
						if (hasComposer)
							title += (", " + composer);
					}
					else if (hasArtists)
					{
						title += artists;
						if (hasComposer)
							title += (", " + composer);
					}
					else if (hasComposer)
					{
						title += composer;
					}
					title += ")";
				}
				if (item.isRemote())
				{
					if (title.length() > 0)
						title = title + " ";
					title = title + item.uri;
				}
				text = title;
			}
			else
			{
				String uri = item.uri;
				if (uri != null && uri.length() > 0)
					text = item.uri;
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Creates the adapter on first use, and otherwise only swaps its list. It then restores the
	 * scroll and, once a playlist and service both exist, serves any pending auto-play, which
	 * starts only when the service is stopped or paused on another list.
	 */
	private void refreshPlaylistView()
	{
		if (recyclerView == null)return;
		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615206025_c741574477));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
		restoreListScroll();
		if (playlist != null && audioService != null)
		{
			// Start playback when the service is idle, or paused on another playlist.
			if (autoPlayTrack >= 0)
			{
				// The explicit track from the intent comes first and is cleared whether or not it
				// was played.
				boolean isCurrentServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !isCurrentServicePlaylist)
					playTrackAt(autoPlayTrack);
				autoPlayTrack = -1;
			}
			else
			{
				if (!autoPlayPending)
					return;

				boolean isCurrentServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !isCurrentServicePlaylist)
					playTrackAt(0);
			}
			// autoPlayPending stays set while there is no service, so onServiceConnected can still
			// serve it.
			autoPlayPending = false;
		}
	}

	/**
	 * Sets the index, reads the item through the adapter, and then has the service play that
	 * position. If the service is not bound, the same intent also binds it, and onServiceConnected
	 * then refreshes the UI.
	 */
	private void playTrackAt(int position)
	{
		if (playlist != null)
			playlist.setCurrentIndex(position);

		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = adapter != null ? adapter.getItem(position) : null;
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Shoutcastradio_1615206025_c741574477.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the title view makes updateNowPlayingUi push the new track's title.
			trackTitleView = null;
			if (!serviceBound)
			{
				serviceBinding = true;
				bindService(intent, playerServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateNowPlayingUi();
			}
		}
	}

	private void saveListState()
	{
		if (layoutManager != null)
		{
			// No fully visible row (-1) is stored as 0.
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (position == -1)
				position = 0;

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", position);
					if (playlist != null)
					{
						// The playlist's playbackState must be non-null here, since its name is
						// written.
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private SharedPreferences getAudioPreferences()
	{
		// A named file shared across screens, apart from the per-activity file from getPreferences
		// that holds the scroll and track.
		return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
	}

	private void restoreListScroll()
	{
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			// Defaults to row 0 when nothing was saved.
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(listIndex);
		}
	}

	private void expandPlaylist()
	{
		// Seeds the manager's static slot with a list built from path, modes and owner but no
		// resource tracks, and passes the resource array ids for it to expand, saving afterwards.
		// Progress stays visible until EXPANDED or an ERROR_EXPANDING broadcast.
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206025_c741574477.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615206025_c741574477_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.path = "Shoutcastradio_1615206025_c741574477/radio_playlist_84";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getPlaylistMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Shoutcastradio_1615206025_c741574477_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615206025_c741574477_track_files);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615206025_c741574477_track_titles);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615206025_c741574477_track_descriptions);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615206025_c741574477_track_types);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615206025_c741574477_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		showRefreshAction();
	}

	private void hideRefreshAction()
	{
		// Collapsing the refresh item's action view ends the progress shown on it; the flag is
		// cleared so onCreateOptionsMenu does not start it again.
		if (refreshMenuItem != null)
			MenuItemCompat.collapseActionView(refreshMenuItem);
		startProgressWhenReady = false;
	}

	// Shows refresh progress now, or once the menu item exists.
	private void showRefreshAction()
	{
		// Before the menu exists, only the flag is set, and onCreateOptionsMenu later calls this
		// again to expand the item.
		boolean startProgressNow = true;
		if (refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressNow = false;
		}
		startProgressWhenReady = startProgressNow;
	}

	// For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
	// showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
	static void clearInfoTask(Shoutcastradio_1615206025_c741574477 page)
	{
		page.itemTask = null;
	}

	static void resetTrackInfoScroll(Shoutcastradio_1615206025_c741574477 page)
	{
		page.trackInfoScrollY = 0;
	}

	static void clearPendingItem(Shoutcastradio_1615206025_c741574477 page)
	{
		page.pendingItem = null;
	}
}
