/*
 * Drives a radio playlist screen: it builds or loads a playlist, shows it in a RecyclerView, and
 * sends play, pause, stop, skip and download requests to the audio and cache services as intents.
 * onStart binds AudioService and AudioCacheService and registers three local broadcast receivers,
 * and onStop undoes these steps, so the service references and receivers are live between those
 * two calls. Playlist loads and expansions run in the playlist manager service and come back as
 * broadcasts; PlaylistManagerReceiver then swaps in the new Playlist, hands it to the audio
 * service and refreshes the list. Player-state broadcasts update the title, time text, blinking
 * pause indicator and play/pause buttons, but only while the service is playing this activity's
 * playlist. Track-info dialogs, ringtone setting behind runtime permissions, downloads and sharing
 * are reached from the options and context menus.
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
 * Implements the control-button click listener and the playlist adapter's item-click and
 * context-menu callbacks, so user actions on this screen arrive through onClick, onItemClick,
 * onCreateContextMenu, onContextItemSelected and onOptionsItemSelected.
 */
public class Shoutcastradio_1615205712_56a8a1d8a1 extends MivorioActivity implements View.OnClickListener,
		PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	private static boolean ready = true;

	/**
	 * Static, so one checker is shared by every instance of this activity; isParentReachable
	 * passes it this activity and the "material" key.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	/**
	 * One Toast kept for showToast: each new message is set on the same toast object and shown
	 * again rather than building a new toast per message.
	 */
	private Toast toast = null;

	// dialog IDs
	static final int CUSTOM_VIEW_DIALOG_ID = 2;
	/**
	 * Managed dialog IDs for showDialog, onCreateDialog and onPrepareDialog: CUSTOM_VIEW shows the
	 * filled-in track info, while preparing GETTING_INFO is what starts the background info
	 * request.
	 */
	static final int GETTING_INFO_DIALOG_ID = 3;

	// theme to apply to most items on the screen
	int themeId = -1;

	// colors of toolbar controls
	private int primaryColor = 0xDFFFFFFF;
	/**
	 * applyToolbarColor overwrites both: primaryColor becomes the given or themed text color and
	 * tints the controls, and secondaryColor becomes the toolbar theme's accent for that color, or
	 * primaryColor when no toolbar theme is set.
	 */
	private int secondaryColor = 0xDFFFFFFF;

	// swatch color (color of top small swatch)
	private int toolbarSwatchColor;

	// state of the connection to the audio service
	private boolean serviceConnected = false;
	/**
	 * serviceBinding is set whenever bindService is called so onStart does not bind twice;
	 * serviceConnected is set only once onServiceConnected runs, and both are cleared together in
	 * onStop when a connection exists.
	 */
	private boolean serviceBinding = false;

	// allow tracks to be used for ringtones, notification sounds, alarms, or
	// sharing?
	private boolean ringtoneAllowed = false;
	/**
	 * Each flag gates its context-menu entry twice: onCreateContextMenu adds the entry only when
	 * the flag is set, and onContextItemSelected checks it again before acting.
	 */
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;

	// for handling permission requests
	private int pendingPermissionType = -1;
	/**
	 * State carried across a permission prompt or the write-settings screen; -1 in both means
	 * nothing is pending. The type is 1, 2 or 3 (ringtone, notification, alarm) and doubles as the
	 * permission request code.
	 */
	private int pendingPermissionTrack = -1;

	// playlist
	private Playlist playlist;

	// list view
	protected RecyclerView recyclerView;
	/**
	 * saveListPosition and restoreListPosition read and scroll this manager; it is created once in
	 * onCreate.
	 */
	protected LinearLayoutManager layoutManager;

	// blink state of the time text
	private boolean timeVisible = false;

	// layout state values
	private PlayerType playerMode = PlayerType.STREAM;
	/**
	 * True when the track resources must be expanded by the playlist manager service; it decides
	 * whether onStop saves the playlist and whether onRestart reloads or re-expands it.
	 */
	private boolean playlistExpandable;
	/**
	 * Requests playback of track 0 once, on a fresh launch not started from a notification;
	 * cleared by whichever of onServiceConnected and refreshPlaylistView first has both playlist
	 * and service.
	 */
	private boolean autoPlayPending;
	/**
	 * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	private boolean showShareAction = true;

	// caching
	private AudioCacheService audioCacheService;
	/**
	 * Cleared when the cache service disconnects.
	 */
	private CacheSession pendingLoader;
	/**
	 * Guards unbindService in onStop so the cache connection is released at most once per bind.
	 */
	private boolean cacheBound;

	// buttons: play, pause, stop
	private SeekBar seekBar;
	/**
	 * These view references are filled lazily by findViewById when first needed; onStop and
	 * playTrack null some of them to force a fresh lookup.
	 */
	private TextView trackTitleView;
	private TextView currentTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	// refresh progress indicator (spinning icon)
	private MenuItem refreshMenuItem;
	/**
	 * Remembers that a refresh spinner was asked for before the menu existed; onCreateOptionsMenu
	 * replays it and the value survives recreation through the saved instance state.
	 */
	private boolean refreshSpinning;

	// extra action
	private boolean needRefreshAction;

	// broadcast receivers and related objects
	private LocalBroadcastManager broadcastManager;
	/**
	 * Non-null means registered: onStart registers a receiver only while its field is null, and
	 * onStop unregisters and nulls it.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; it is saved
	 * across recreation and compared with the no_track string when playback stops.
	 */
	private String statusText;

	/**
	 * Audio service
	 */
	private AudioService audioService;

	/**
	 * Callback for connection with audio service.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder is cast to ServiceBinder and its referenced service fetched; the checks
			// below allow audioService to be null after this line.
			audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
			serviceConnected = true;
			// Runs before the playlist handoff so the title, time and buttons reflect the
			// service's current state as soon as the connection exists.
			syncPlayerState();
			// Resumes blinking the time text when the service is paused on this same list,
			// matching what the Paused broadcast does.
			if (audioService != null) {
				if (isPlayingCurrentPlaylist()) {
					if (audioService.getState() == AudioService.PlaybackState.Paused) {
						if (timeBlinker != null)
							timeBlinker.start();
					}
				}
			}
			// Without a playlist yet (for example still loading in the manager service) there is
			// nothing to hand over; PlaylistManagerReceiver does it when the list arrives.
			if (playlist == null || audioService == null) {
				return;
			}
			// An empty service gets this activity's list; a service holding a list with the same
			// items is adopted instead, so activity, adapter and service share one Playlist
			// object. A service holding a different list is left untouched.
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList == null || serviceList.size() == 0) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
			} else {
				if (playlist.isSameAs(serviceList)) {
					playlist = serviceList;
					audioService.playerType = 3;
					audioService.setAutoPlay(false);

					// make Playlist held by adapter the same as playlist.
					PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
			}
			// A track index passed in the launch intent wins over the plain play-first-track
			// request. Both flags are cleared so playback starts only once per launch.
			// As in refreshPlaylistView, auto-play starts only when the service is stopped, or
			// paused on another list.
			boolean canAutoPlay = audioService.isStopped()
					|| (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
			// Example: launched with AutoPlayTrack 2 while the service is paused on this same
			// list: canAutoPlay is false, nothing restarts, and autoPlayTrack still drops to -1 so
			// refreshPlaylistView will not try again.
			if (autoPlayTrack >= 0) {
				if (canAutoPlay) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
				autoPlayPending = false;
			} else if (autoPlayPending) {
				if (canAutoPlay) {
					playTrack(0);
				}
				autoPlayPending = false;
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// Only the flag changes; audioService keeps its last reference, so later checks for
			// audioService != null still pass.
			serviceConnected = false;
		}
	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			// Binder handling mirrors the audio connection above.
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			cacheBound = true;
			// The shared cache file is set before this activity's own cache file is merged into
			// it; mergeCache relies on a target file already being set.
			audioCacheService.setCacheFile("audio_cache.dat");
			audioCacheService.mergeCache("Shoutcastradio_1615205712_56a8a1d8a1_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName componentName) {
			// Clearing cacheBound stops onStop from unbinding a connection that is already gone.
			cacheBound = false;
			pendingLoader = null;
		}
	};
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask cacheTask;

	// This timer makes the time (used as an indicator) blink on and off when
	// track is paused
	private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
				// Visibility is applied before the flag flips, and timeVisible starts false, so
				// the first tick hides the text and the second shows it.
				timeVisible = !timeVisible;
			}
		}
	});

	// screen rotation
	private int lastRotation = -1;

	// track info
	View trackInfoView;
	/**
	 * Contents of the track-info dialog: showTrackInfo fills them, onPrepareDialog copies them
	 * into the views, and onSaveInstanceState and onCreate carry them across recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean showingTrackInfo;
	/**
	 * The running info fetch; cancelled when the progress dialog is cancelled or the activity is
	 * destroyed.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Item whose info is being fetched; non-null means a request is outstanding, and it is saved
	 * so a recreated activity knows a fetch was in flight.
	 */
	AudioItem pendingItem;
	/**
	 * URI of the last stream whose info fetch came back empty; hasChangedBadHtml compares against
	 * it so the same failing stream is not fetched again. volatile because the listener that
	 * writes it may run on another thread.
	 */
	volatile String lastBadHtml;

	// track to play automatically once the playlist is ready
	private int autoPlayTrack = -1;

	// update seekbar
	private final Handler handler = new Handler();
	/**
	 * Reads the service position once a second and reposts itself only while the service is
	 * playing; syncPlayerState restarts the chain, removing any pending copy first.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int seekPosition = audioService.getPosition();
					// -1 means the service has no position; the bar still receives -1 and the text
					// shows 0:00.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeText(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(seekPosition);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// The next tick is posted on whichever view exists, and only while
						// playing, so a pause or stop ends the chain.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						setTimeText(TimeFormatter.format(seekPosition));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						currentTimeView.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	/**
	 * Builds share text for one item. Example: title "Song", artist "A", no album, year "1999"
	 * gives "Song (A, 1999)"; for a remote item a space and the URI follow. Without a title the
	 * URI alone is used, and null gives an empty text, before the result is placed in the
	 * listening_to string.
	 */
	private String buildListeningText(AudioItem item) {
		String nowPlayingText = "";
		if (item != null) {
			String songTitle = item.title;
			if (songTitle != null && songTitle.length() > 0) {
				String songArtist = item.artist;
				String songAlbum = item.album;
				String songYear = item.year;

				boolean hasArtist = songArtist != null && songArtist.length() > 0;
				boolean hasAlbum = songAlbum != null && songAlbum.length() > 0;
				boolean hasYear = songYear != null && songYear.length() > 0;

				String info = songTitle;
				// Parentheses appear only when at least one of artist, album or year is non-empty,
				// and entries are comma-joined in that order.
				if (hasArtist || hasAlbum || hasYear) {
					info = info + " (";
					if (hasArtist) {
						info = info + songArtist;
						if (hasAlbum) {
							info = info + ", " + songAlbum;
						}
						if (hasYear) {
							info = info + ", " + songYear;
						}
					} else if (hasAlbum) {
						info = info + songAlbum;
						if (hasYear) {
							info = info + ", " + songYear;
						}
					} else if (hasYear) {
						info = info + songYear;
					}
					info = info + ")";
				}
				if (item.isRemote()) {
					if (info.length() > 0) {
						info = info + " ";
					}
					info = info + item.uri;
				}
				nowPlayingText = info;
			} else {
				String filename = item.uri;
				if (filename != null && filename.length() > 0) {
					nowPlayingText = item.uri;
				} else {
					nowPlayingText = "";
				}
			}
		}
		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Sets a track as ringtone, notification sound or alarm sound after making
	 * sure the storage permission has been granted.
	 *
	 * @param ringtoneType
	 *            Kind of sound to set: 1 = ringtone, 2 = notification sound,
	 *            3 = alarm sound. Also used as permission request code.
	 * @param position
	 *            Index of selected track
	 */
	private void setRingtoneWithPermission(int ringtoneType, int position) {
		// save parameters (used when returning from permission UI)
		pendingPermissionType = ringtoneType;
		pendingPermissionTrack = position;

		// Three outcomes: show the rationale dialog, request the permission directly, or, when
		// already granted, set the sound now. A request answers in onRequestPermissionsResult with
		// the ringtone type as request code.
		if (ContextCompat.checkSelfPermission(Shoutcastradio_1615205712_56a8a1d8a1.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(Shoutcastradio_1615205712_56a8a1d8a1.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// The same listener serves both buttons, so it switches on which button was
				// pressed; only OK goes on to request, while Cancel or dismissing clears the
				// pending values.
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case Dialog.BUTTON_NEGATIVE:
									// don't request permission
									pendingPermissionType = -1;
									pendingPermissionTrack = -1;
									break;
								case Dialog.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Shoutcastradio_1615205712_56a8a1d8a1.this,
											new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
											pendingPermissionType);
									break;
								default:
									// don't request permission
									pendingPermissionType = -1;
									pendingPermissionTrack = -1;
									break;
								}
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingPermissionType = -1;
								pendingPermissionTrack = -1;
							}
						});
				return;
			} else {
				ActivityCompat.requestPermissions(Shoutcastradio_1615205712_56a8a1d8a1.this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, ringtoneType);
				return;
			}
		}
		// WRITE_EXTERNAL_STORAGE permission approved! Set the ringtone.
		switch (ringtoneType) {
		case 1:// RINGTONE
			setRingtone(position, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2:// NOTIFICATION
			setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3:// ALARM
			setRingtone(position, RingtoneManager.TYPE_ALARM);
			break;
		}
		// reset these variables
		pendingPermissionType = -1;
		pendingPermissionTrack = -1;
	}

	private boolean canWriteSettings() {
		// Below Android M there is no write-settings permission, so this returns true; from M on
		// it asks Settings.System.canWrite.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(Shoutcastradio_1615205712_56a8a1d8a1.this);
	}

	/**
	 * Stores the request and asks the user to confirm; OK opens the system write-settings screen
	 * and onActivityResult resumes the request on request code 50, while Cancel or dismissing
	 * clears it.
	 */
	private void requestWriteSettingsPermission(int ringtoneType, int position) {
		// save parameters
		pendingPermissionType = ringtoneType;
		pendingPermissionTrack = position;

		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case Dialog.BUTTON_NEGATIVE:
							// don't request permission
							pendingPermissionType = -1;
							pendingPermissionTrack = -1;
							break;
						case Dialog.BUTTON_POSITIVE:
							Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
							// The package URI must name this app for the settings screen to show
							// this app's toggle.
							intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
							startActivityForResult(intent, 50);
							break;
						default:
							// don't request permission
							pendingPermissionType = -1;
							pendingPermissionTrack = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionType = -1;
						pendingPermissionTrack = -1;
					}
				});
	}

	private void setTrackTitle(String text) {
		// Stored before the view check so saved state and the Stopped handling see the latest text
		// even when the title view is absent.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	private void showToast(String message) {
		// Null or empty messages are ignored.
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void loadPlaylist(long maxPlaylistAgeInMillisecs) {
		// Asks the playlist manager service to load the named JSON playlist with the given maximum
		// age in milliseconds; the outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
		// broadcast.
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.action.LOAD", null,
				Shoutcastradio_1615205712_56a8a1d8a1.this, Shoutcastradio_1615205712_56a8a1d8a1_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205712_56a8a1d8a1_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAgeInMillisecs);
		startService(intent);
	}

	private void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.action.SAVE", null,
				Shoutcastradio_1615205712_56a8a1d8a1.this, Shoutcastradio_1615205712_56a8a1d8a1_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205712_56a8a1d8a1_playlist.json");
		// The intent carries only the filename, so the playlist is handed to the manager through
		// its static setter, which must happen before the service is started.
		Shoutcastradio_1615205712_56a8a1d8a1_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Both buttons share one listener, which tells them apart by the button value; a back press
	 * goes to the cancel listener instead.
	 */
	private void showConfirmDialog(String message, android.content.DialogInterface.OnClickListener listener,
								   android.content.DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(Shoutcastradio_1615205712_56a8a1d8a1.this).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener).create().show();
	}

	private void applyToolbarColor(int baseColor) {
		// -1 means no color was given. If the toolbar theme attribute is also missing,
		// primaryColor keeps its previous value.
		if (baseColor == -1) {
			// no color given: take it from the toolbar theme
			final int customToolbarTheme = ThemeUtils.resolveThemeAttribute(Shoutcastradio_1615205712_56a8a1d8a1.this, R.attr.toolbar_theme);
			if (customToolbarTheme != 0) {
				baseColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(Shoutcastradio_1615205712_56a8a1d8a1.this,
						customToolbarTheme));
				primaryColor = baseColor;
			}
		} else {
			primaryColor = baseColor;
		}

		secondaryColor = primaryColor;
		final int theme = ThemeUtils.resolveThemeAttribute(Shoutcastradio_1615205712_56a8a1d8a1.this,
				R.attr.toolbar_theme);
		if (theme != 0) {
			secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(Shoutcastradio_1615205712_56a8a1d8a1.this, theme),
					primaryColor);
		}
		// Views are looked up by ID here rather than through the button fields, so tinting works
		// even before those fields are set.
		ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView truv = (TextView) findViewById(R.id.track_title);
		if (truv != null) {
			truv.setTextColor(primaryColor);
		}
		TextView timev = (TextView) findViewById(R.id.time_current);
		if (timev != null) {
			timev.setTextColor(primaryColor);
		}
		ImageView stopButton = (ImageView) findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * 
	 * @param position
	 *            Index of selected track
	 * @param ringtoneType
	 *            Type of ringtone to set:
	 *            <ul>
	 *            <li>RingtoneManager.TYPE_ALARM</li>
	 *            <li>RingtoneManager.TYPE_NOTIFICATION</li>
	 *            <li>RingtoneManager.TYPE_RINGTONE</li>
	 *            </ul>
	 */
	private void setRingtone(int position, int ringtoneType) {
		// Checks in order: storage mounted, playlist present, index valid, item not a live stream,
		// and telephony present for the ringtone type; only then are the item, playlist folder and
		// type sent to SetRingtoneService, whose result comes back as a broadcast.
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.trackType.isStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}else if(!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE){
						// devices with no telephony can't use ringtone features!
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(Shoutcastradio_1615205712_56a8a1d8a1.this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws, so callers pass
	 * those constants.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * The view is looked up lazily; with no such view the text is dropped.
	 */
	private void setTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Sets the order on the activity's list and on the service's list, which may be the same
	 * object, then stores it in the audio preferences so getPlaylistOrder returns it first next
	 * time. A null or empty message shows no toast.
	 */
	private void applyShuffleMode(Playlist.ShuffleMode sortMode, String toast) {
		if (playlist != null) {
			playlist.shuffleMode = sortMode;
		}
		Playlist audioServicePlaylist = null;
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		if (audioServicePlaylist != null) {
			audioServicePlaylist.shuffleMode = sortMode;
		}
		SharedPreferences settings = getAudioPreferences();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_SORTMODE, sortMode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Applies the repeat mode to the service, the activity's list and the audio preferences; as
	 * with shuffle, menu callers pass null to stay silent.
	 */
	private void applyRepeatMode(Playlist.RepeatMode repeatMode, String toastMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences settings = getAudioPreferences();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	private void playTrack(int position) {
		if (playlist != null) {
			// The index is set on the list before the play intent is built, so the service
			// receives a list whose current position already points at this track.
			playlist.setCurrentIndex(position);
		}
		// recyclerView must already exist (onCreate sets it); the item is taken from the adapter,
		// and without an item or a service nothing is sent.
		PlaylistAdapter innerAdapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = null;
		if (innerAdapter != null) {
			item = innerAdapter.getItem(position);
		}
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			// The play action comes from the service, and the track index extra tells it which
			// entry of the just-set playlist to start.
			Intent playIntent = new Intent(audioService.getPlayAction(), null, Shoutcastradio_1615205712_56a8a1d8a1.this,
					audioService.getClass());
			playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
			startService(playIntent);
			// Clearing the cached title view makes the next syncPlayerState rewrite the title from
			// the service, since it only does so while this field is null.
			trackTitleView = null;
			// Without a connection the same intent is also bound, so onServiceConnected will later
			// sync the UI; with one, syncing happens now.
			if (!serviceConnected) {
				serviceBinding = true;
				bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				syncPlayerState();
			}
		}
	}

	/**
	 * Binds to the audio service and registers the broadcast receivers.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Read on every start.
		playerMode = PodcastPreferences.getPlayerType(this);
		// Binds only when neither connected nor already binding, so repeated starts do not stack
		// connections.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, Shoutcastradio_1615205712_56a8a1d8a1.this,
					AudioService.class);
			playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);

			bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on each start; onStop unbinds it when cacheBound is set.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		// Each receiver listens to its service's local broadcasts for the duration between onStart
		// and onStop.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// On the first start audioService is still null and this does nothing; on later starts it
		// may still hold the reference from before onStop, because unbinding does not run
		// onServiceDisconnected.
		syncPlayerState();
	}

	/**
	 * This method resets the controller from AudioService.
	 */
	private void syncPlayerState() {
		// Does nothing unless the service is working on this activity's list, so another station's
		// playback never drives these controls.
		if (audioService != null && isPlayingCurrentPlaylist()) {
			if (audioService.isActive()) {
				// The title is rewritten only when the view reference was cleared by playTrack or
				// onStop, so a title set by broadcasts is not overwritten on every sync.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int seekPosition = audioService.getPosition();
				if (seekPosition != -1) {
					setTimeText(TimeFormatter.format(seekPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						// Removing before posting keeps a single progress chain when this runs
						// repeatedly while playing.
						currentTimeView.removeCallbacks(progressUpdater);
						currentTimeView.postDelayed(progressUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The expandable playlist is saved on each stop unless the manager is already saving or
		// expanding it.
		if (playlistExpandable && !Shoutcastradio_1615205712_56a8a1d8a1_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if(cacheTask != null){
			cacheTask.cancel(true);
			cacheTask = null;
		}
		// Unbinding does not clear audioService; only onDestroy does.
		if (serviceConnected) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
		}
		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Dropped so later lookups reach the views of the current layout.
		trackTitleView = null;
		seekBar = null;

		stopRefreshProgress();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		// Codes 1 to 3 are the ringtone types used as request codes by setRingtoneWithPermission;
		// an empty result array means the request was cancelled.
		case 1:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission granted, set ringtone!
				setRingtone(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission granted, set notification sound!
				setRingtone(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission granted, set alarm sound!
				setRingtone(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			// other requests
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}

		// clear values for pending permission setting
		pendingPermissionType = -1;
		pendingPermissionTrack = -1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 50 is the write-settings screen opened by requestWriteSettingsPermission; the
		// result code is ignored and the permission is checked directly.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				// permission granted, set ringtone for real this time!
				if (pendingPermissionType != -1 && pendingPermissionTrack != -1) {
					// Re-enters the normal path, which may now ask for the storage permission
					// before setting the sound.
					setRingtoneWithPermission(pendingPermissionType, pendingPermissionTrack);
				}
			} else {
				// permission was denied, set to defaults
				pendingPermissionType = -1;
				pendingPermissionTrack = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Determines if the audio service is playing this activity's playlist.
	 *
	 * @return true if the service's playlist matches the playlist of this
	 *         activity.
	 */
	private boolean isPlayingCurrentPlaylist() {
		// Compares item content through isSameAs, not object identity, so an equal list loaded
		// anew still counts as current.
		return (audioService != null && playlist != null && (playlist.isSameAs(audioService.getPlaylist())));
	}

	@Override
	public void onPause() {
		super.onPause();

		// save view state
		saveListPosition();

		retainingInstance = false;
	}

	private SharedPreferences getAudioPreferences() {
		// A named preferences file for audio settings, separate from getPreferences, which is
		// private to this activity and holds the list position.
		return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * Keys in this activity's own preferences, written by saveListPosition.
	 */
	private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_PLAYER_STATE = "playerState";
	private static final String PREF_CURRENT_TRACK = "currentTrack";

	private void restoreListPosition() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			// Without a saved index the list scrolls to row 0.
			int index = settings.getInt(PREF_LIST_INDEX, 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	private void saveListPosition() {
		if (layoutManager == null) {
			return;
		}
		// -1 means no row is fully visible, in which case 0 is stored. The player state and
		// current track are written too whenever a playlist exists.
		int index = layoutManager.findFirstCompletelyVisibleItemPosition();
		int i = 0;
		if (index != -1) {
			i = index;
		}
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt(PREF_LIST_INDEX, i);
				if (playlist != null) {
					editor.putString(PREF_PLAYER_STATE, playlist.playerState.name());
					editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Keys in the audio preferences file from getAudioPreferences.
	 */
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREF_PLAYLIST_SORTMODE = "PLAYLIST_MODE";

	/**
	 * The saved preference wins. Without one, the order comes from the playlist, then the
	 * service, then SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getPlaylistOrder() {
		Playlist.ShuffleMode sortMode = null;
		SharedPreferences settings = getAudioPreferences();
		if (settings != null && settings.contains(PREF_PLAYLIST_SORTMODE)) {
			// valueOf throws if the stored text is not a ShuffleMode name. Example: a stored
			// "SHUFFLE" returns SHUFFLE even when the current playlist is sequential.
			sortMode = Playlist.ShuffleMode.valueOf(settings.getString(PREF_PLAYLIST_SORTMODE,
					Playlist.ShuffleMode.SEQUENTIAL.name()));
		}
		if (sortMode == null) {
			if (playlist != null) {
				sortMode = playlist.shuffleMode;
			} else if (audioService != null) {
				sortMode = audioService.getShuffleMode();
			} else {
				sortMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return sortMode;
	}

	private static String getAnalyticsEventName() {
		// Yields "radio_event".
		return "Radio".toLowerCase() + "_event";
	}

	private boolean hasTelephony(){
		// Without a TelephonyManager the device is treated as having telephony; otherwise any
		// phone type other than none counts.
		TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyService != null) {
			return telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return true;
	}

	/**
	 * Checks if external storage is available for read and write
	 */
	private static boolean isExternalStorageMounted() {
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	private boolean cachedFileExists(String filename) {
		// True only with a bound cache service, a non-empty name, and an existing file at the path
		// the service gives for that name.
		return audioCacheService != null && filename != null && filename.length() > 0
				&& new File(audioCacheService.getCacheFilePath(filename)).exists();
	}

	// seconds in a day
	private static final long SECS_IN_DAY = 86400;
	// milliseconds in a day (maximum playlist age)
	private static final long MILLSECS_IN_DAY = SECS_IN_DAY * 1000;

	private boolean hasChangedBadHtml(String url) {
		// False for a null URL and for the URL that last failed, so both skip a new fetch.
		return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * Runs on the handler thread whatever thread calls it. It clears the task and pending item,
	 * closes the progress dialog, fills the info fields and shows the info dialog.
	 */
	void showTrackInfo(final AudioItem item, final StreamInfo info) {
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(GETTING_INFO_DIALOG_ID);
					String shoutcast = "";
					// StreamInfo.empty() is compared by identity; the fetch paths pass it to mean
					// no info, and then only the item title is shown.
					if (info == null || info == StreamInfo.empty()) {
						trackInfoTitle = item.title;
					} else {
						String br = System.getProperty("line.separator");
						if (info.getSongTitle().length() > 0) {
							// Example: item "Station" with song "Tune" gives "Station", a blank
							// line, then "Tune".
							trackInfoTitle = item.title + br + br + info.getSongTitle();
						} else {
							trackInfoTitle = item.title;
						}
						// A non-zero streamStatus counts as online; the listener, peak, max and
						// bitrate lines follow, one per line separator.
						shoutcast = getString(info.streamStatus != 0 ? R.string.metadata_status_online
								: R.string.metadata_status_offline)
								+ br
								+ getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
								+ br
								+ getString(R.string.metadata_peak_listeners, info.peakListeners)
								+ br
								+ getString(R.string.metadata_max_listeners, info.maxListeners)
								+ br
								+ getString(R.string.metadata_bitrate, info.bitrate);
					}
					trackInfoShoutcast = shoutcast;
					// Artist, album and year are emptied so onPrepareDialog hides those sections,
					// and the scroll position starts at the top.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					// onPrepareDialog fills the dialog from the trackInfo fields set just above.
					showDialog(CUSTOM_VIEW_DIALOG_ID);
					hasChangedBadHtml(item.uri);
				}
			});
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Hands a newly loaded or expanded playlist to the audio service, keeping
	 * the service's current track and player state.
	 */
	private void updateServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a service or a new list. A service without a list simply receives
		// the new one.
		if (audioService != null && newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.empty();
				// playlist is the field, which the receiver has just set to newPlaylist, so this
				// asks whether the service already holds that exact object; if so no index mapping
				// is needed.
				if (!audioServicePlaylist.isSameInstance(playlist)) {
					// Service has a different playlist. Only continue if it
					// has the same items.
					if (!audioServicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int currentIndex = audioServicePlaylist.getCurrentIndex();
					// Keeps the service's current index when the item there is still the service's
					// current item; otherwise searches newPlaylist for that item, first by element
					// and then by URI. Example: index -1 with current item URI X found at row 2
					// gives index 2.
					if (currentIndex == -1
							|| !AudioItem.areSame(audioServicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						// try to find service item in newPlaylist
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							// try comparison by element first
							currentIndex = newPlaylist.indexOf(item);
							// if that fails, try again based on
							// filename string
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(item.uri);
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index not valid in newPlaylist leaves its own current index as it was.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// make sure that the new playlist uses the service's player
				// state
				newPlaylist.playerState = audioService.getState();
			}
			// update service
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		/**
		 * Handles the manager's results: a loaded or expanded list replaces the activity's list, a
		 * failed load triggers expansion, and an expansion error stops the spinner.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// in case playlist is now different from what service has, load
				// updated version into service.
				boolean isPlaying = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				// Every loaded list starts with repeat off; the order comes from getPlaylistOrder,
				// which reads the old list when no preference is saved because it runs before the
				// replacement.
				Playlist.RepeatMode repeatSetting = Playlist.RepeatMode.OFF;

				// get starting sort order
				Playlist.ShuffleMode sortSetting = getPlaylistOrder();
				Playlist newPlaylist = Shoutcastradio_1615205712_56a8a1d8a1_PlaylistManager.getPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatSetting;
					playlist.shuffleMode = sortSetting;

					// make sure playlist in service is what's in activity.
					updateServicePlaylist(playlist);

					// allow activity to use updated playlist to fill list
					refreshPlaylistView();

					// save playlist file
					savePlaylist();

					if (isPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					// Syncs controls and resumes blinking when the service sits paused on this
					// list, as onServiceConnected does.
					syncPlayerState();

					// if paused, blink the time text
					if (audioService != null) {
						if (isPlayingCurrentPlaylist()) {
							if (audioService.getState() == AudioService.PlaybackState.Paused) {
								if (timeBlinker != null) {
									timeBlinker.start();
								}
							}
						}
					}
				}
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A missing or too-old saved playlist is rebuilt from the track resources; the
				// result arrives as PLAYLIST_EXPANDED.
				expandPlaylist();
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

				// in case playlist is now different from what service has, load
				// updated version into service.
				boolean isPlaying = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				// Same handoff as the loaded case, without a save, because expandPlaylist asks the
				// manager to save after expanding.
				Playlist.RepeatMode repeatSetting = Playlist.RepeatMode.OFF;

				// get starting sort order
				Playlist.ShuffleMode sortSetting = getPlaylistOrder();
				Playlist newPlaylist = Shoutcastradio_1615205712_56a8a1d8a1_PlaylistManager.getPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatSetting;
					playlist.shuffleMode = sortSetting;

					// make sure playlist in service is what's in activity.
					updateServicePlaylist(playlist);

					// allow activity to use updated playlist to fill list
					refreshPlaylistView();

					if (isPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}

				// stop refresh indicator
				stopRefreshProgress();
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.broadcast.ERROR".equals(action)) {
				String playlistStatus = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
				if (playlistStatus != null) {
					// valueOf throws on a status name outside PlaylistStatus; only ERROR_EXPANDING
					// has an effect.
					PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
					switch (status) {
					case ERROR_EXPANDING:
						stopRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// ignore if we're not playing this playlist
			if (!isPlayingCurrentPlaylist()) {
				return;
			}

			if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
				// get playback state
				String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);

				switch (AudioService.PlaybackState.valueOf(stateName)) {
				// Preparing already shows the pause button, stops blinking and resets the time to
				// 0:00 before playback begins.
				case Preparing:
					if (audioService != null) {
						// Make sure to display text if it's available.
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					if (timeBlinker != null) {
						if (currentTimeView != null) {
							timeBlinker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setTimeText("0:00");
					break;
				case Playing:
					// syncPlayerState restarts the once-a-second progress updater.
					syncPlayerState();
					updatePlayPauseButtons(true);
					if (timeBlinker != null) {
						if (currentTimeView != null) {
							timeBlinker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					break;
				case Paused:
					updatePlayPauseButtons(false);
					if (timeBlinker != null) {
						timeBlinker.start();
					}
					break;
				case Stopped:
					// The seek bar may have been dropped in onStop, so it is looked up again
					// before being reset to 0.
					if (seekBar == null) {
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setTimeText("0:00");
					updatePlayPauseButtons(false);
					if (timeBlinker != null) {
						if (currentTimeView != null) {
							timeBlinker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					// clear the title unless it shows the "no track" message
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// Make sure to update the list in case a download icon changed.
				RecyclerView.Adapter playlistAdapter = recyclerView.getAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The position comes from the broadcast rather than from the service; without
					// the extra it is 0.
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String newText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
				// Empty text shows no_track. While stopped, new text replaces only a null or
				// no_track title; any other title is cleared instead. Example: stopped with title
				// "Song A" and new text "Song B" gives "".
				if (newText == null || newText.length() == 0) {
					// if there's no text, show the "no track" message
					newText = getString(R.string.no_track);
				} else {
					if (audioService != null
							&& audioService.getState() == AudioService.PlaybackState.Stopped) {
						if (statusText == null
								|| statusText.equals(getString(R.string.no_track))) {
							// the "no track" message may be overwritten when
							// player is stopped.
						} else {
							newText = "";
						}
					}
				}
				setTrackTitle(newText);
			} else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
				// A null message leaves the title unchanged.
				if (nowPlayingText != null) {
					setTrackTitle(nowPlayingText);
				}
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must be set before onStart, which registers the receivers through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		// put current activity title in toolbar
		setTitle(R.string.Shoutcastradio_1615205712_56a8a1d8a1_activity_title);

		// Inflates the radio control bar into the stub; with NO_ID as inflated ID the inflated
		// root keeps the ID from its own layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}
		// Each control gets this activity as click listener; controls absent from the inflated
		// layout are skipped.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// use a linear layout manager
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// Requires the content layout to hold R.id.recycler by now, as this lookup is used without
		// a check.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (themeId == -1) {
			// Resolved once; the share actions use it to name the station when no track text
			// exists.
			themeId = StationNames.getTitleResId(this);
		}

		// Becomes true when the info dialog was showing or an info fetch was pending, which
		// changes the maximum playlist age passed to loadPlaylist.
		boolean restoredKey = false;
		if (savedInstanceState != null) {

			if (savedInstanceState.getBoolean("ShowingTrackInfo")) {
				restoredKey = true;
			}

			// track info
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// The bundle keys here must match those written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				restoredKey = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// track title; restore most recent text regardless of type
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Restores the title text saved before recreation, whatever produced it.
				setTrackTitle(statusText);
			}

			// refresh progress view
			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			// extra action
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			// playlist expansion required
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// autoPlayTrack flag
		boolean launchedFromNotification = false;
		Intent intent = getIntent();
		if (intent != null) {
			// AutoPlayTrack names a row to play once the list and service are ready; -1 means
			// none.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			launchedFromNotification = intent.getBooleanExtra("fromNotification",
					false);
		}

		// play first track if not launching from notification.
		autoPlayPending = savedInstanceState == null && !launchedFromNotification;

		// create or expand playlist
		if (!Shoutcastradio_1615205712_56a8a1d8a1_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615205712_56a8a1d8a1_track_types,
						R.array.Shoutcastradio_1615205712_56a8a1d8a1_track_files);

			// load playlist or create an empty one
			if (playlistExpandable) {
				// playlist needs to be expanded (if it doesn't exist)
				needRefreshAction = true;

				// if restoring state, accept a playlist of any age
				long maxAge = MILLSECS_IN_DAY;
				// maxAge 0 is passed when restoring the info dialog or a pending fetch.
				if (showingTrackInfo || restoredKey) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				// create playlist without expanding
				Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
				playlistBuilder.name = "Shoutcastradio_1615205712_56a8a1d8a1/radio_playlist_71";
				playlistBuilder = playlistBuilder.withResources(this,
						R.array.Shoutcastradio_1615205712_56a8a1d8a1_track_files,
						R.array.Shoutcastradio_1615205712_56a8a1d8a1_track_titles,
						R.array.Shoutcastradio_1615205712_56a8a1d8a1_track_descriptions,
						R.array.Shoutcastradio_1615205712_56a8a1d8a1_track_types);
				playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				playlistBuilder.shuffleMode = getPlaylistOrder();
				playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
				playlistBuilder.ownerClassName = getClass().getName();
				playlist = playlistBuilder.build();
				refreshPlaylistView();
			}
		} else {
			// if first time activity was opened but service was already busy
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
							R.array.Shoutcastradio_1615205712_56a8a1d8a1_track_types,
							R.array.Shoutcastradio_1615205712_56a8a1d8a1_track_files);
				needRefreshAction = playlistExpandable;
			}

			// if background task already running, show progress.
			if (Shoutcastradio_1615205712_56a8a1d8a1_PlaylistManager.isExpanding(this)) {
				// start refresh indicator
				startRefreshProgress();
			}
		}

		// make controls adjust volume rather than ringer volume (if possible)
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// load ads into the content ad layout
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// Get the device's current display orientation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Kept in lastRotation.
			lastRotation = display.getRotation();
		}

		// apply toolbar color
		applyToolbarColor(-1);
	}

	/**
	 * Invoked when an item on the play-list is clicked.
	 *
	 * @param position
	 *            Index of item that was clicked.
	 */
	@Override
	public final void onItemClick(int position) {
		// Negative positions, such as the -1 RecyclerView uses for no position, are ignored.
		if (position < 0) {
			return;
		}
		playTrack(position);
		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		// The info view is inflated when the dialog is built and kept in trackInfoView, where
		// onPrepareDialog fills it and onSaveInstanceState reads its scroll position. OK or cancel
		// marks the dialog as closed.
		case CUSTOM_VIEW_DIALOG_ID:
			LayoutInflater inflater = LayoutInflater.from(Shoutcastradio_1615205712_56a8a1d8a1.this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(Shoutcastradio_1615205712_56a8a1d8a1.this)
					.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showingTrackInfo = false;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}

					})
					.create();
			break;

		case GETTING_INFO_DIALOG_ID:
			// An indeterminate progress dialog; cancelling it cancels the running task and removes
			// the dialog, so the next showDialog builds it anew and onPrepareDialog starts a fresh
			// fetch.
			ProgressDialog progress = new ProgressDialog(Shoutcastradio_1615205712_56a8a1d8a1.this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (trackInfoTask != null) {
								trackInfoTask.cancel(true);
								trackInfoTask = null;
								pendingItem = null;
								removeDialog(GETTING_INFO_DIALOG_ID);
							}
						}
					});
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each section follows one rule: with non-empty text the heading, divider line and text
		// are shown, otherwise all three are hidden. A missing title shows track_has_no_title.
		if (id == CUSTOM_VIEW_DIALOG_ID) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView tv = null;
					View line = null;
					View heading = null;

					tv = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (tv != null) {
						if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
							tv.setText(getString(R.string.track_has_no_title));
						} else {
							tv.setText(trackInfoTitle);
						}
					}

					// show or hide artist info
					heading = trackInfoView.findViewById(R.id.artist_heading);
					line = trackInfoView.findViewById(R.id.artist_line);
					tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					// show or hide album info
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					// show or hide year info
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					// show or hide SHOUTcast info
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					// show or hide description
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					tv = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);
							// restore the saved scroll position
							final ScrollView scrollview = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollview != null) {
								// Posted so the scroll runs after the text is laid out; scrolling
								// before layout would have no content height to move through.
								scrollview.post(new Runnable() {
									@Override
									public void run() {
										scrollview.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == GETTING_INFO_DIALOG_ID) {
			// Runs on every showing of the progress dialog, so this is where the fetch starts:
			// live streams are skipped when their URI last failed, asset tracks are read from the
			// assets, and other tracks use StreamInfoTask.
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.trackType.isStream()) {
					boolean doUri = hasChangedBadHtml(item.uri);
					if (doUri) {
						pendingItem = item;
						// stream info of a live stream
						TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
							@Override
							public void onTrackInfoReady(StreamInfo info) {
								if (info == null || info == StreamInfo.empty()) {
									// Recording the URI of an empty result makes the next request
									// for the same stream show empty info without fetching.
									lastBadHtml = item.uri;
								}
								showTrackInfo(item, info);
							}
						};
						StreamInfoTask2 task = new StreamInfoTask2(listener);
						trackInfoTask = task;
						task.execute(new String[] { item.uri });
					} else {
						showTrackInfo(item, StreamInfo.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
						@Override
						public void onTrackInfoReady(StreamInfo info) {
							showTrackInfo(item, info);
						}
					};
					if (item.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
						trackInfoTask = assetInfoTask;
						try {
							String uri = item.uri;
							String path = playlist.folder;
							if (path != null && !"".equals(path)) {
								// Example: folder "radio" and URI "a.mp3" open "radio/a.mp3"; an
								// empty folder opens the URI as is.
								uri = path + "/" + uri;
							}
							AssetFileDescriptor afd = getAssets().openFd(uri);
							assetInfoTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// An asset that cannot be opened still ends in the info dialog, with
							// empty info, posted through the handler.
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										showTrackInfo(item, StreamInfo.empty());
									}
								});
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(listener);
						trackInfoTask = task;
						task.execute(new String[] { item.uri });
					}
				}
			} else {
				// With no pending item (for example a restored progress dialog after its fetch was
				// dropped) the dialog is removed right away.
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(GETTING_INFO_DIALOG_ID);
						}
					});
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Sets the refresh menu item to display a progress spinner.
	 */
	private void startRefreshProgress() {
		// When the refresh item exists its action view is expanded now; otherwise refreshSpinning
		// records the request so onCreateOptionsMenu shows it later. It ends true only in that
		// deferred case.
		boolean saveFlag = true;
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			saveFlag = false;
		}
		refreshSpinning = saveFlag;
	}

	/**
	 * Sets the refresh menu item to stop displaying a progress spinner.
	 */
	private void stopRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		// Clears any deferred request so a menu built later does not start the spinner.
		refreshSpinning = false;
	}

	private void refreshPlaylistView() {

		// Does nothing before onCreate has set the view.
		if (recyclerView == null) {
			return;
		}

		// hand playlist to view
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(
					Shoutcastradio_1615205712_56a8a1d8a1.this,
					Shoutcastradio_1615205712_56a8a1d8a1.this,
					Shoutcastradio_1615205712_56a8a1d8a1.this,
					playlist, R.layout.audio_list_row_shoutcastradio_1615205712_56a8a1d8a1));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		// scroll to restored position
		restoreListPosition();

		// start playing, or do nothing
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				// this flag is set with a direct track index, because
				// activity was launched with a track to play
				boolean sameList = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
				autoPlayPending = false;
			} else if (autoPlayPending) {
				boolean sameList = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
					playTrack(0);
				}
				autoPlayPending = false;
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1615205712_56a8a1d8a1_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from a string-array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the activity is being recreated with retained state; onPause clears the mark.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}

	// show either the play or the pause button
	private void updatePlayPauseButtons(boolean playing) {
		// Playing counts only for this list. Example: the service playing another station shows
		// the play button here.
		boolean isPlaying = playing && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable lists react: a manager status of EXPANDED re-runs expansion, SAVED
		// reloads with a one-day maximum age, and other statuses leave the list as it is.
		if (playlistExpandable) {
			AdManager.reset();
			PlaylistStatus status = Shoutcastradio_1615205712_56a8a1d8a1_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(MILLSECS_IN_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Cancels a running info fetch and drops the service reference before the superclass tears
		// down, then stops the blinker.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
		if (timeBlinker != null) timeBlinker.stop();
	}

	@Override
	protected void onToolbarSwatchReady(int swatchColor, int textColor) {
		// A swatch of -1 leaves the control background alone; the text color still goes to
		// applyToolbarColor, where -1 means the theme color.
		if (swatchColor != -1) {
			toolbarSwatchColor = swatchColor;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(toolbarSwatchColor);
			}
		}
		applyToolbarColor(textColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	// handles clicks on the player controls
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play hands this list to the service and starts it at the list's current index, or 0
			// without a list.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent playIntent = new Intent(audioService.getPlayAction(), null,
							Shoutcastradio_1615205712_56a8a1d8a1.this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
					startService(playIntent);
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Shoutcastradio_1615205712_56a8a1d8a1.this,
							audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, Shoutcastradio_1615205712_56a8a1d8a1.this,
							audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service when it is playing this list; otherwise they
				// only move the list's own cursor and redraw the rows.
				if (isPlayingCurrentPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, Shoutcastradio_1615205712_56a8a1d8a1.this,
							audioService.getClass());
					startService(prevIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Shoutcastradio_1615205712_56a8a1d8a1.this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent nextIntent = new Intent(audioService.getSkipAction(), null, Shoutcastradio_1615205712_56a8a1d8a1.this,
							audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.next(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Shoutcastradio_1615205712_56a8a1d8a1.this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle) {
				// The toggle reads getPlaylistOrder, so a saved preference decides the current
				// state, and the new value is saved again.
				if (getPlaylistOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
					applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// Cycles from the playlist's current repeat mode: OFF, ONE_TRACK, ALL_TRACKS.
				Playlist.RepeatMode repeatSetting = (playlist != null && playlist.repeatMode != null)
						? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (repeatSetting) {
				case OFF:
					applyRepeatMode(Playlist.RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	// Create the menu layout
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// replace share action with our own Material icon
		if (showShareAction) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// keep the refresh action only when the playlist can be refreshed
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				startRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	protected void setContentView() {
		// Supplies the base layout; onCreate's lookups need audio_main to contain the recycler,
		// the control stub and the ad layout.
		setContentView(R.layout.audio_main);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads the content ad again into the same layout used in onCreate.
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// A pending item is saved so onCreate can see a fetch was in flight and load the playlist
		// accordingly.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is taken only while the info dialog is showing and its view exists;
		// otherwise the last stored value is kept.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				final View scrollview = trackInfoView.findViewById(R.id.scrollview);
				if (scrollview != null) {
					trackInfoScrollY = scrollview.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// refresh progress bar state
		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);

		// extra action
		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		// expandable playlist
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// track title; save most recent reading regardless of type
		outState.putString("StatusText", statusText);

	}

	/**
	 * Invoked when an option item has been selected.
	 *
	 * @param item
	 *            the selected option item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		int itemId = item.getItemId();
		// goto_current_track only shows the no_current_track message.
		if (itemId == R.id.goto_current_track) {
			Toast.makeText(Shoutcastradio_1615205712_56a8a1d8a1.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
		} else if (itemId == R.id.refresh) {
			// The list position is saved before expanding so the rebuilt list reopens at the same
			// row.
			saveListPosition();
			expandPlaylist();
			getAnalyticsEventName();
			getActivityTitleForAnalytics();
			result = true;
		} else if (itemId == R.id.repeat_mode_all) {
			// Repeat choices are applied and consumed only when a playlist exists; otherwise the
			// item goes to the superclass.
			if (playlist != null) {
				applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				result = true;
			}
		} else if (itemId == R.id.repeat_mode_off) {
			if (playlist != null) {
				applyRepeatMode(Playlist.RepeatMode.OFF, null);
				result = true;
			}
		} else if (itemId == R.id.repeat_mode_single) {
			if (playlist != null) {
				applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				result = true;
			}
		} else if (itemId == R.id.shuffle_mode_off) {
			applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
		} else if (itemId == R.id.shuffle_mode_on) {
			applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
		} else if (itemId == R.id.share) {
			String nowPlayingText = "";
			// While the service is active the share text uses its now-playing text, skipping the
			// no_track message, plus the URI of a remote item; otherwise it is built from the
			// list's current item. This local statusText hides the field of the same name.
			if (audioService != null && audioService.isActive()) {
				// add now playing text from stream service (if any)
				String statusText = audioService.getNowPlayingText();
				if (statusText != null
						&& statusText.length() > 0
						&& !statusText.equals(getString(R.string.no_track))) {
					nowPlayingText = getString(R.string.listening_to, statusText);
				}

				// add current track location for remote tracks
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.isRemote()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += currentItem.uri;
				}
			} else {
				// if we're not playing, use the current track of the playlist.
				if (playlist != null && playlist.getCurrentIndex() != -1) {
					AudioItem currentItem = playlist.getCurrentItem();
					nowPlayingText = buildListeningText(currentItem);
				}
			}

			// With no track text the station name from themeId fills the listening_to string.
			if (nowPlayingText.length() == 0) {
				nowPlayingText = getString(R.string.listening_to, StationNames.getStationName(this,
						themeId));
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
			startActivity(intent);
			result = true;
		} else if (itemId == R.id.stop) {
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, Shoutcastradio_1615205712_56a8a1d8a1.this,
						audioService.getClass());
				startService(stopIntent);
			}
			result = true;
		}
		if (result == false) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Fills the context menu of a play-list item.
	 *
	 * @param menu
	 *            the context menu to display
	 * @param position
	 *            index of the item
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu menu, int position) {

		// Group IDs encode the action and the item ID carries the row position: 6 track info, 1
		// ringtone, 2 notification, 3 alarm, 4 share. onContextItemSelected decodes both.
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}

		AudioItem item = playlist.getItem(position);
		if (item != null) {
			menu.setHeaderTitle(item.title);
			int groupId = 6;
			int menuId = R.string.audio_context_menu_track_info;
			menu.add(groupId, position, 0, menuId);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		// The ringtone entry also needs telephony, matching the check in setRingtone.
		if (ringtoneAllowed && hasTelephony()) {
			int menuId = R.string.audio_context_menu_ringtone;
			menu.add(1, position, 0, menuId);
		}
		if (notificationAllowed) {
			int menuId = R.string.audio_context_menu_notification_sound;
			menu.add(2, position, 0, menuId);
		}
		if (alarmAllowed) {
			int menuId = R.string.audio_context_menu_alarm_sound;
			menu.add(3, position, 0, menuId);
		}
		if (shareAllowed) {
			int menuId = R.string.audio_context_menu_share;
			menu.add(4, position, 0, menuId);
		}

	}

	/**
	 * Invoked when an item in the context menu is selected.
	 *
	 * @param item
	 *            the item that was selected
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The item ID is the row position set in onCreateContextMenu; -1 goes to the superclass.
		int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		} else if (item.getGroupId() == 6) {
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					pendingItem = audioItem;
					// onPrepareDialog reads pendingItem to start the request.
					showDialog(GETTING_INFO_DIALOG_ID);
				}
			}
		} else if (item.getGroupId() == 1) {
			if (ringtoneAllowed) {
				// Ringtone paths first need write-settings access, then setRingtoneWithPermission
				// checks the storage permission; each prompt stores the request so it can resume.
				if (canWriteSettings()) {
					setRingtoneWithPermission(1, position);
				} else {
					requestWriteSettingsPermission(1, position);
				}
			}
		} else if (item.getGroupId() == 2) {
			if (notificationAllowed) {
				if (canWriteSettings()) {
					setRingtoneWithPermission(2, position);
				} else {
					requestWriteSettingsPermission(2,
							position);
				}
			}
		} else if (item.getGroupId() == 3) {
			if (alarmAllowed) {
				if (canWriteSettings()) {
					setRingtoneWithPermission(3, position);
				} else {
					requestWriteSettingsPermission(3, position);
				}
			}
		} else if (item.getGroupId() == 4) {
			if (shareAllowed) {
				Intent intent = null;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						String nowPlayingText = buildListeningText(audioItem);
						if (nowPlayingText.length() == 0) {
							nowPlayingText = getString(R.string.listening_to,
									StationNames.getStationName(this, themeId));
						}

						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
					} else {
						Toast.makeText(Shoutcastradio_1615205712_56a8a1d8a1.this, R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Shoutcastradio_1615205712_56a8a1d8a1.this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		} else if (item.getGroupId() == 14 || item.getGroupId() == 15) {
			// Groups 14 and 15 both play the row directly.
			playTrack(position);
			getAnalyticsEventName();
			getActivityTitleForAnalytics();
		} else if (item.getGroupId() == 11) {
			if (playlist != null) {
				AudioItem streamItem = playlist.getItem(position);
				// Group 11 downloads a downloadable non-stream track and plays it when done: the
				// play intent names the row, player type, playlist ID, manager prefix and title,
				// and carries a pending intent that reloads the playlist first.
				if (streamItem != null && streamItem.isDownloadable() && !streamItem.trackType.isStream()) {
					// Each PendingIntent gets its own code from RequestCodes.next(), since
					// PendingIntents with equal intents and the same code would be shared and
					// their extras reused.
					int requestCode = RequestCodes.next();
					Playlist queue = playlist;
					String title = streamItem.title;
					// intent that plays the track once it has been downloaded
					Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null,
							this, AudioService.class);
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
					if (queue != null) {
						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", queue.id);
					}
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
							Shoutcastradio_1615205712_56a8a1d8a1_PlaylistManager.getPrefix());
					if (title != null && !title.isEmpty()) {
						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
					}
					Intent loadIntent = Shoutcastradio_1615205712_56a8a1d8a1_PlaylistManager.createLoadIntent(this,
							"Shoutcastradio_1615205712_56a8a1d8a1_playlist.json");
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
					PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
					if (pendingIntent != null) {
						// A bound cache service is called directly; otherwise a DOWNLOAD intent
						// with autoplay carries the same pending intent to the service.
						if (audioCacheService != null) {
							audioCacheService.download(streamItem.uri, false, true, pendingIntent);
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", streamItem.uri);
							intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingIntent);
							startService(intent);
						}
						getAnalyticsEventName();
						getActivityTitleForAnalytics();
					} else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if (item.getGroupId() == 12) {
			if (playlist != null) {
				AudioItem streamItem = playlist.getItem(position);
				// Group 12 queues the download without playing, directly or through a DOWNLOAD
				// intent with autoplay off.
				if (streamItem != null && streamItem.isDownloadable() && !streamItem.trackType.isStream()) {
					Intent intent = null;
					if (audioCacheService != null) {
						audioCacheService.downloadIfMissing(streamItem.uri);
					} else {
						intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", streamItem.uri);
						intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
			}
		} else if (item.getGroupId() == 13) {
			// Group 13 cancels a download only through a bound cache service.
			if (playlist != null && audioCacheService != null) {
				AudioItem streamItem = playlist.getItem(position);
				if (streamItem != null) {
					audioCacheService.cancelDownload(streamItem.uri);
				}
			}
		} else if (item.getGroupId() == 16) {
			// Groups 16 and 17 pause or stop only when this row is the service's current item on
			// this list.
			boolean playing = audioService != null && playlist != null
					&& (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
			if (playing) {
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
						Shoutcastradio_1615205712_56a8a1d8a1.this, audioService.getClass());
				startService(pauseIntent);
			}
		} else if (item.getGroupId() == 17) {
			boolean playing = audioService != null && playlist != null
					&& (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
			if (playing) {
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				Intent stopIntent = new Intent(audioService.getStopAction(), null,
						Shoutcastradio_1615205712_56a8a1d8a1.this, audioService.getClass());
				startService(stopIntent);
			}
		} else if (item.getGroupId() == 18) {
			// Group 18 resets the downloaded size of the row to 0, stopping playback first if the
			// row is playing; the rows are redrawn whenever the playing path runs or the cache
			// service took the reset.
			boolean playing = false;
			if (audioService != null && playlist != null) {
				playing = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
				if (playing) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					audioService.stop();
					if (audioCacheService != null) {
						audioCacheService.setDownloadedSize(playlist.getUri(position),
								0);
					}
					playing = true;
				} else if (audioCacheService != null) {
					audioCacheService.setDownloadedSize(playlist.getUri(position),
							0);
					playing = true;
				}
				if (playing) {
					RecyclerView.Adapter playlistAdapter = recyclerView.getAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.notifyDataSetChanged();
					}
				}
			}
		} else if (item.getGroupId() == 19) {
			// Group 19 deletes the downloaded file, directly or through a DELETE intent.
			if (playlist != null) {
				AudioItem streamItem = playlist.getItem(position);
				if (streamItem != null) {
					Intent intent = null;
					if (audioCacheService != null) {
						audioCacheService.deleteDownload(streamItem.uri);
					} else {
						intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", streamItem.uri);
						startService(intent);
					}
				}
			}
		} else {
			// Handled groups return true; unknown groups go to the superclass.
			return super.onContextItemSelected(item);
		}
		return true;
	}

	private void expandPlaylist() {

		// The manager gets an empty shell list with the saved order and repeat off through its
		// static setter, plus the resource IDs of the four track arrays; it saves after expanding
		// and answers with PLAYLIST_EXPANDED or ERROR.
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205712_56a8a1d8a1.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Shoutcastradio_1615205712_56a8a1d8a1_PlaylistManager.class);
		Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
		playlistBuilder.name = "Shoutcastradio_1615205712_56a8a1d8a1/radio_playlist_71";
		playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
		playlistBuilder.shuffleMode = getPlaylistOrder();
		playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
		playlistBuilder.ownerClassName = getClass().getName();
		Playlist settingsPlaylist = playlistBuilder.build();
		Shoutcastradio_1615205712_56a8a1d8a1_PlaylistManager.setPlaylist(settingsPlaylist);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1615205712_56a8a1d8a1_track_files);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1615205712_56a8a1d8a1_track_titles);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1615205712_56a8a1d8a1_track_descriptions);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1615205712_56a8a1d8a1_track_types);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1615205712_56a8a1d8a1_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		// start refresh indicator
		startRefreshProgress();
	}

	/**
	 * Reconciles each cache entry of the playlist with the files on disk and, when the service
	 * exists, with the player; it returns whether any entry changed, and onPostExecute then
	 * redraws the list.
	 */
	final class CacheSyncTask extends AsyncTask {

		@Override
		protected final Object doInBackground(Object... params) {
			boolean needsUpdate = false;
			Playlist currentPlaylist = playlist;
			if (currentPlaylist != null && audioCacheService != null) {
				boolean isCacheEnabled = CacheSettings.isCacheEnabled();
				boolean isAutoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();
				if (audioService != null) {
					boolean isServicePlaylist = playlist.isSameAs(audioService
							.getPlaylist());
					AudioItem currentItem = null;
					if (isServicePlaylist) {
						currentItem = audioService.getCurrentItem();
					} else {
						// When the service plays another list, a placeholder stands in for its
						// current item, so the comparison is made against no real track of this
						// list.
						currentItem = AudioItem.empty();
					}
					int itemCount = playlist.size();
					for (int ii = 0; ii < itemCount; ii++) {
						if (isCancelled()) {
							break;
						}
						AudioItem item = playlist.getItem(ii);
						if (item != null) {
							String filename = item.uri;
							boolean isCurrentServiceItem = item.sameAs(currentItem);
							if (audioCacheService.contains(filename)) {
								CacheItem cacheItem = audioCacheService.getItem(filename);
								// An entry marked cached whose file is missing, or whose cache is
								// disabled, is marked not downloaded; a DOWNLOADED entry not yet
								// marked cached is marked cached if its file exists and reset to
								// NONE if not.
								if (cacheItem.cached) {
									boolean isFileAvailable = isCacheEnabled
											&& cachedFileExists(cacheItem.localFilename);
									if (!isFileAvailable) {
										audioCacheService.setDownloaded(filename, false);
										needsUpdate = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean isFileAvailable = isCacheEnabled
											&& cachedFileExists(cacheItem.localFilename);
									if (isFileAvailable) {
										audioCacheService
												.setDownloaded(filename, true);
									} else {
										audioCacheService
												.setState(filename,
														CacheItem.CacheState.NONE);
									}
									needsUpdate = true;
								}

								CacheItem.CacheState cacheState = cacheItem.state;
								// With auto-download on, queued entries are fetched if missing,
								// but only for downloadable non-stream tracks.
								if (isAutoDownloadEnabled
										&& cacheState == CacheItem.CacheState.QUEUED) {
									if (item.isDownloadable() && !item.trackType.isStream()) {
										audioCacheService.downloadIfMissing(filename);
									}
								} else if (cacheState == CacheItem.CacheState.PLAYING
										|| cacheState == CacheItem.CacheState.STREAMING) {
									// A PLAYING or STREAMING entry that is not the service's
									// current item on this list drops to STOPPED.
									if (!isServicePlaylist || !isCurrentServiceItem) {
										audioCacheService
												.setState(filename,
														CacheItem.CacheState.STOPPED);
										needsUpdate = true;
									}
								}
							}
							if (isServicePlaylist) {
								// update cache item for current player (if any)
								if (isCurrentServiceItem) {
									// The service's current item is marked STREAMING or PLAYING
									// while playing and PAUSED while paused; a stopped service
									// leaves the entry as is.
									if (audioService.isPlaying()) {
										if (audioService.isStreaming()) {
											audioCacheService
													.setState(filename,
															CacheItem.CacheState.STREAMING);
										} else {
											audioCacheService
													.setState(filename,
															CacheItem.CacheState.PLAYING);
										}
										needsUpdate = true;
									} else if (audioService.isPaused()) {
										audioCacheService
												.setState(filename,
														CacheItem.CacheState.PAUSED);
										needsUpdate = true;
									}
								}
							}
						}
					}
				} else {
					// Without a service only the file checks run.
					int itemCount = playlist.size();
					for (int ii = 0; ii < itemCount; ii++) {
						if (isCancelled()) {
							break;
						}
						AudioItem item = playlist.getItem(ii);
						if (item != null) {
							String filename = item.uri;
							if (audioCacheService.contains(filename)) {
								CacheItem cacheItem = audioCacheService.getItem(filename);
								if (cacheItem.cached) {
									boolean isFileAvailable = isCacheEnabled
											&& cachedFileExists(cacheItem.localFilename);
									if (!isFileAvailable) {
										audioCacheService.setDownloaded(filename, false);
										needsUpdate = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean isFileAvailable = isCacheEnabled
											&& cachedFileExists(cacheItem.localFilename);
									if (isFileAvailable) {
										audioCacheService
												.setDownloaded(filename, true);
									} else {
										audioCacheService
												.setState(filename,
														CacheItem.CacheState.NONE);
									}
									needsUpdate = true;
								}
							}
						}
					}
				}
			} else if (playlist != null) {
				AudioCacheService service = audioCacheService;
			}
			return needsUpdate;
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The background result is a Boolean; a cancelled task or an absent view leaves the
			// list unchanged.
			Boolean updated = (Boolean) result;
			if (!isCancelled() && updated && recyclerView != null) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}

	// For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
	// showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
	void clearInfoTask() {
		trackInfoTask = null;
	}

	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	void clearPendingItem() {
		pendingItem = null;
	}
}
