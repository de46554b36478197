/*
 * Shows one radio station playlist in a RecyclerView and drives playback by binding to
 * AudioService and AudioCacheService and sending them intents. The playlist is either built
 * straight from resource arrays or loaded and expanded by the playlist manager service. That
 * service reports back through local broadcasts, which PlaylistManagerReceiver adopts into the
 * shared playlist field. AudioServiceReceiver and the connection callbacks keep the controls,
 * title, time and list in step with the service, but only while isOurPlaylistActive holds.
 * Receivers and bindings are set up in onStart and released in onStop, so they exist only between
 * those calls. Context-menu actions set a track as a system sound through a write-settings step
 * and then a storage-permission step, share a description, or open a track-info dialog that an
 * async task fills.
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

public class Shoutcastradio_1615205644_2ecbf80ca3 extends MivorioActivity implements
			View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	
	// region "Members"
	int accentColorIndex = -1;

	/**
	 * The context-menu group (RINGTONE, NOTIFICATION_SOUND or ALARM_SOUND) and the playlist
	 * position of a sound request, kept across the permission dialog, the system settings screen
	 * and the permission callback; -1 in both means nothing is pending.
	 */
	private int pendingPermissionType = -1;
	private int pendingPermissionRequest = -1;

	/**
	 * Replaced in onStart with the player type stored in PodcastPreferences.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;

	private static boolean enabled = true;
	/**
	 * Last text passed to setTrackTitle; it is saved under "StatusText" and compared with the
	 * no_track string to decide whether a stop should blank the title.
	 */
	private String statusText;

	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	/**
	 * One Toast is reused so that a new message replaces the text of the one on screen instead of
	 * queueing behind it.
	 */
	private Toast toast = null;

	private int toolbarColor;
	private int accentColor = -536870913;
	/**
	 * themeAccent is recomputed by applyAccentColor as accentColor blended with the toolbar
	 * background.
	 */
	private int themeAccent = -536870913;

	/**
	 * serviceBound is set only by the connection callback, while bindRequested is set as soon as
	 * bindService is called, so onStart does not bind twice before the connection arrives; onStop
	 * clears both after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * With these three false, onCreateContextMenu adds no sound items and onContextItemSelected
	 * ignores those groups.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareMenuVisible = true;

	/**
	 * Found lazily by setCurrentTime; the blink timer and the progress ticker both use it.
	 */
	private TextView currentTimeView;
	private SeekBar seekBar;
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	private CacheSyncTask cacheSyncTask;
	private boolean cacheBound;
	private CacheSession cacheHolder;
	/**
	 * Flipped on every blink tick; the tick applies its current value first and then inverts it.
	 */
	private boolean progressBlinkVisible = false;
	/**
	 * Created with the activity, so runnables posted from task callbacks run on the thread that
	 * created the activity.
	 */
	private final Handler handler = new Handler();
	/**
	 * playTrack and onStop set this to null; refreshNowPlaying writes the title only while it is
	 * null, so clearing it forces the next refresh to show the service's now-playing text.
	 */
	private TextView trackTitleView;
	/**
	 * Inflated once in onCreateDialog and filled in onPrepareDialog each time the track-info
	 * dialog is shown.
	 */
	private View trackInfoView;
	/**
	 * Contents of the track-info dialog; they are saved in onSaveInstanceState and restored in
	 * onCreate so the dialog can be rebuilt after recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched while the progress dialog is up; it is saved as a
	 * Parcelable so the fetch can restart after recreation.
	 */
	AudioItem pendingItem;
	/**
	 * The running info fetch; it is cancelled when the progress dialog is cancelled and in
	 * onDestroy.
	 */
	TrackInfoTask infoTask;
	/**
	 * A stream whose URI equals this value gets an empty info dialog without a network fetch; see
	 * isNewHtml.
	 */
	volatile String lastBadHtml;
	private Playlist playlist;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * True when the playlist comes from the playlist manager; it decides whether onStop saves the
	 * list and whether onRestart reloads or re-expands it.
	 */
	private boolean playlistExpandable;
	/**
	 * Set only when the activity is created fresh and not from a notification; the service
	 * connection or refreshPlaylistView consume it by starting track 0.
	 */
	private boolean autoPlayPending;
	/**
	 * Set when a non-configuration instance is retained and cleared again in onPause.
	 */
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Non-null only when the menu has been created with the refresh action kept; startProgress and
	 * stopProgress expand and collapse its action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records that progress was requested before the menu existed, so onCreateOptionsMenu can
	 * start it later; it is saved under "StartProgressWhenActionReady".
	 */
	private boolean progressActive;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track-info dialog is open; the dialog's OK and cancel handlers clear it.
	 */
	boolean showingTrackInfo;

	/**
	 * Playlist index from the "AutoPlayTrack" launch extra, or -1; it is cleared once the service
	 * connection or refreshPlaylistView has acted on it.
	 */
	private int autoPlayTrack = -1;
	/**
	 * Display rotation recorded in onCreate.
	 */
	private int displayRotation = -1;

	// endregion "Members"

	// region Constants

	private static final int REQUEST_SYSTEM_ALERT = 50;
	/**
	 * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms; it is passed to the playlist manager as the
	 * maximum age of a saved playlist.
	 */
	private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Ids for the managed dialogs created in onCreateDialog and filled in onPrepareDialog.
	 */
	private static final int DIALOG_MP3_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_INFO = 3;

	// Context menu groups; the first three double as permission request codes.
	private static final int RINGTONE = 1;
	private static final int NOTIFICATION_SOUND = 2;
	private static final int ALARM_SOUND = 3;
	private static final int SHARE = 4;
	/**
	 * onCreateContextMenu in this class adds only the track-info, sound and share groups;
	 * onContextItemSelected also handles the media groups below if a menu item carries one of
	 * them.
	 */
	private static final int MEDIA_GET_TRACK_INFO = 6;
	private static final int MEDIA_DOWNLOAD = 11;
	private static final int MEDIA_DOWNLOAD_NOPLAY = 12;
	private static final int MEDIA_DOWNLOAD_CANCEL = 13;
	private static final int MEDIA_PLAY = 14;
	private static final int MEDIA_PLAY2 = 15;
	private static final int MEDIA_PAUSE = 16;
	private static final int MEDIA_STOP = 17;
	private static final int MEDIA_QUEUE_FIRST = 18;
	private static final int MEDIA_DELETE = 19;

	// endregion Constants

	// region Service connections

	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		// Takes the service from the binder's reference, refreshes the display, then reconciles
		// playlists. If the service has none it gets ours; if it holds the same playlist, ours is
		// replaced by the service's instance so index and state changes made by the service show
		// in the list. Pending auto-play runs last.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
			serviceBound = true;

			// refreshNowPlaying does nothing until the playlists are reconciled below and
			// isOurPlaylistActive holds.
			refreshNowPlaying();
			
			// A paused player keeps the time text steady instead of blinking.
			if ((null != audioService) && isOurPlaylistActive()) {
				if (audioService.getState() == AudioService.PlaybackState.Paused) {
					stopBlinking();
				}
			}

			if ((playlist != null) && (audioService != null)) {
				Playlist servicePlaylist = audioService.getPlaylist();

				// A service with no playlist or an empty one takes ours, with auto-play turned off
				// so it does not start by itself.
				if ((null == servicePlaylist) || (servicePlaylist.size() == 0)) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				} else {
					if (playlist.isSameAs(servicePlaylist)) {
						// Adopting the service's instance makes both sides share one current index
						// and player state, so the adapter is pointed at it too.
						playlist = servicePlaylist;

						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter dataAdapter = (PlaylistAdapter) recyclerView.getAdapter();

						if (null != dataAdapter) {
							dataAdapter.setPlaylist(servicePlaylist);
						}
					}
				}

				// A new playlist starts only when the service is idle or paused on a different
				// playlist.
				boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));

				// Start a new playlist at the specified track.
				if (autoPlayTrack >= 0) {
					// A requested track takes precedence over autoPlayPending, and the return
					// skips the track-0 branch; both flags are cleared even when canAutoPlay is
					// false, so a later reconnect never starts playback unasked.
					if (canAutoPlay) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
					return;
				}

				if (autoPlayPending) {
					// Start a new playlist at the beginning.
					if (canAutoPlay) {
						playTrack(0);
					}
					autoPlayPending = false;
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
		}
	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Cache service connection: sets cacheBound, which onStop checks before unbinding.
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			cacheBound = true;
			audioCacheService.setCacheFile("audio_cache.dat");
			audioCacheService.setCacheFile("Shoutcastradio_1615205644_2ecbf80ca3_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// cacheHolder is dropped together with the binding.
			cacheBound = false;
			cacheHolder = null;
		}
	};

	/**
	 * Each tick toggles the time view; startBlinking makes it visible before starting, and a tick
	 * with the flag false hides it, so the view alternates once per tick.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (null != currentTimeView) {
				currentTimeView.setVisibility(progressBlinkVisible ? View.VISIBLE : View.INVISIBLE);
				progressBlinkVisible = !progressBlinkVisible;
			}
		}
	});

	private Runnable progressTicker = new Runnable() {
		// Updates the seek bar and time once, then reposts itself one second later while the
		// service reports playing, so the chain ends by itself on pause or stop. A position of -1
		// means no position and shows "0:00".
		@Override
		public void run() {
			if (null != audioService) {
				if (null != seekBar) {
					int position = audioService.getPosition();

					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}

					if (audioService.isPlaying()) {
						// The ticker is posted on the seek bar when one exists, otherwise on the
						// time view; refreshNowPlaying removes it from the time view before
						// posting again.
						seekBar.postDelayed(progressTicker, 1000);
					}
				} else {
					int position = audioService.getPosition();

					if (position != -1) {
						setCurrentTime(TimeFormatter.format(position));
					} else {
						setCurrentTime("0:00");
					}

					if (audioService.isPlaying()) {
						currentTimeView.postDelayed(progressTicker, 1000);
					}
				}
			}
		}
	};

	// endregion Service connections

	// region Utility

	private String describeItem(AudioItem item) {
		// Builds "title (album, artist, year)" with only the non-empty parts, adds the URI for
		// remote items, falls back to the bare URI when there is no title, and wraps the result in
		// the listening_to string. Example: title "Song", no album, artist "Band", year "1999"
		// gives "Song (Band, 1999)".
		String description = "";

		if (null != item) {
			String title = item.title;

			if ((null != title) && (title.length() > 0)) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = ((null != album) && (album.length() > 0));
				boolean hasArtist = ((null != artist) && (artist.length() > 0));
				boolean hasYear = ((null != year) && (year.length() > 0));

				// Parentheses are added only when at least one of album, artist or year is
				// non-empty.
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";

					if (hasAlbum) {
						title += album;

						if (hasArtist) {
							title += ", " + artist;
						}

						if (hasYear) {
							title += ", " + year;
						}
					} else {
						if (hasArtist) {
							title += artist;

							if (hasYear) {
								title += ", " + year;
							}
						} else {
							if (hasYear) {
								title += year;
							}
						}
					}

					title += ")";
				}

				// Remote items also carry their URI so that a shared text points to the stream.
				if (item.isRemote()) {
					if (title.length() > 0) {
						title += " ";
					}

					title += item.uri;
				}

				description = title;
			} else {
				// With no title the URI stands alone, and an item with neither title nor URI
				// produces an empty description inside the listening_to text.
				String uri = item.uri;

				if ((null != uri) && (uri.length() > 0)) {
					description = item.uri;
				}
			}
		}

		return getString(R.string.listening_to, description);
	}

	private void requestStoragePermission(int permissionType, int requestCode) {
		// Stores the request first, because the rationale dialog and the permission callback
		// finish asynchronously and read it back. If storage access is already granted, the sound
		// is set at once; for example NOTIFICATION_SOUND with position 5 leads to setAsSound(5,
		// TYPE_NOTIFICATION).
		pendingPermissionType = permissionType;
		pendingPermissionRequest = requestCode;

		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// The rationale dialog is shown only when the system says so; otherwise the request
			// goes straight out.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// The pending type doubles as the request code, so
								// onRequestPermissionsResult can switch on RINGTONE,
								// NOTIFICATION_SOUND or ALARM_SOUND.
								ActivityCompat.requestPermissions(Shoutcastradio_1615205644_2ecbf80ca3.this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermissionType);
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
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionType = -1;
						pendingPermissionRequest = -1;
					}
				});

			} else {
				ActivityCompat.requestPermissions(Shoutcastradio_1615205644_2ecbf80ca3.this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionType);
			}
		} else {
			// The group constants map to RingtoneManager types here; any other group sets nothing
			// and is simply cleared below.
			switch (permissionType) {
				case RINGTONE:
					setAsSound(requestCode, RingtoneManager.TYPE_RINGTONE);
					break;
				case NOTIFICATION_SOUND:
					setAsSound(requestCode, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case ALARM_SOUND:
					setAsSound(requestCode, RingtoneManager.TYPE_ALARM);
					break;
			}

			// The request is complete at this point, so the pending state is cleared.
			pendingPermissionType = -1;
			pendingPermissionRequest = -1;
		}
	}

	private void loadPlaylist(long maxAgeMS) {
		// Asks the playlist manager service to read the saved JSON playlist if it is no older than
		// maxAgeMS. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
		// the latter leads to expandPlaylist.
		Intent loadIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615205644_2ecbf80ca3_PlaylistManager.class);

		loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205644_2ecbf80ca3_playlist.json");
		loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMS);

		startService(loadIntent);
	}

	private void playTrack(int playlistIndex) {
		// The local current index is set first, even if playback does not start, so the list
		// highlights the chosen row. Playback needs both the adapter item and a bound service; the
		// service gets our playlist and a play intent with the index, and is bound if needed.
		if (playlist != null) {
			playlist.setCurrentIndex(playlistIndex);
		}
		
		PlaylistAdapter dataAdapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = (dataAdapter != null) ? dataAdapter.getItem(playlistIndex) : null;

		if ((null != item) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			
			intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlistIndex);
			startService(intent);
			// Clearing the cached view makes refreshNowPlaying write the new title.
			trackTitleView = null;

			// When not yet bound, the connection callback later calls refreshNowPlaying; when
			// already bound it is called directly.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				refreshNowPlaying();
			}
		}
	}

	private void showToast(String message) {
		// Empty or null messages are ignored.
		if ((null != message) && (message.length() > 0)) {
			if (null == toast) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (null != toast) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getPlaylistMode() {
		String savedMode = getPlayerPreferences().getString("PLAYLIST_MODE", null);
		// Saved values are enum names written by setShuffleMode, so valueOf reads them back; the
		// fallbacks run only when nothing is saved.
		Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;

		if (null == shuffleMode) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return shuffleMode;
	}

	private void startProgress() {
		// Before the options menu exists there is no item to expand, so the request is recorded in
		// progressActive and replayed by onCreateOptionsMenu.
		progressActive = (refreshMenuItem == null);

		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
		}
	}

	private void stopProgress() {
		// Collapses the refresh action view when present and always forgets any recorded request.
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}

		progressActive = false;
	}

	private void startBlinking() {
		// Blinking starts only when the time view exists; the view is made visible first so each
		// cycle begins from a shown state.
		if ((blinkTimer != null) && (currentTimeView != null)) {
			blinkTimer.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void stopBlinking() {
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
	}

	private boolean hasCachedFile(String path) {
		// True only when the cache service is bound, the path is non-empty and the file at the
		// cache service's path for it exists on disk.
		return (audioCacheService != null) && (path != null) && (path.length() > 0) &&
				new File(audioCacheService.getCacheFilePath(path)).exists();
	}
	// endregion Utility

	// region Preference utility

	private SharedPreferences getPlayerPreferences() {
		// Player settings (shuffle and repeat) live in this named preferences file, separate from
		// the activity's own getPreferences file used for list position.
		return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Applies the repeat mode to the service and the local playlist and saves it in the player
	 * preferences. Null or empty toastMsg means no toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		SharedPreferences preferences = getPlayerPreferences();

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				// commit writes synchronously, so the value is on disk before the method returns.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if ((null != toastMsg) && (toastMsg.length() > 0)) {
			showToast(toastMsg);
		}
	}

	private void setShuffleMode(Playlist.ShuffleMode playbackMode, String toastMsg) {
		// The shuffle mode is set on both the local playlist and the service's playlist, which may
		// be different instances, then saved under "PLAYLIST_MODE" for getPlaylistMode. The toast
		// appears only for a non-empty message.
		if (playlist != null) {
			playlist.shuffleMode = playbackMode;
		}
		
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		
		if (null != servicePlaylist) {
			servicePlaylist.shuffleMode = playbackMode;
		}

		SharedPreferences preferences = getPlayerPreferences();

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playbackMode.name());
				editor.commit();
			}
		}

		if ((null != toastMsg) && (toastMsg.length() > 0)) {
			showToast(toastMsg);
		}
	}

	private boolean isPhoneDevice()
	{
		// Only a device reporting PHONE_TYPE_NONE counts as non-phone; a missing TelephonyManager
		// is treated as a phone.
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

		return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	private void setAsSound(int index, int ringtoneType) {
		// Checks, in order, external storage, playlist, a valid index, the item, that it is not a
		// stream, and telephony for ringtones; each failure shows a toast and stops. On success
		// SetRingtoneService gets the item, the playlist's audio folder and the RingtoneManager
		// type.
		if (isExternalStorageMounted()) {
			AudioItem item = null;

			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}

				if (item != null) {
					// Live streams have no file to copy, so they are refused with a message naming
					// the sound type.
					if (item.type.isStream()) {
						String typeName = getTypeName(ringtoneType);
						String message = getString(R.string.unable_to_set_live_stream, typeName);

						Toast.makeText(this, message, Toast.LENGTH_LONG).show();

						return;
					}

					// Ringtones can only be set on devices with telephony.
					if (!isPhoneDevice() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}

					Intent intent = new Intent(this, SetRingtoneService.class);

					intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
					intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

					startService(intent);
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String typeName = getTypeName(ringtoneType);
			String message = getString(R.string.unable_to_set_no_external_storage, typeName);

			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	private static boolean isExternalStorageMounted() {
		// Compares against MEDIA_MOUNTED only, so read-only or removed storage also counts as not
		// mounted.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private void restoreScrollPosition() {
		// Reads the "listIndex" written by saveListState, defaulting to row 0, from the activity's
		// private preferences.
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

		if (preferences != null) {
			int listIndex = preferences.getInt("listIndex", 0);

			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}

	}

	private boolean canWriteSettings() {
		// Below Android M the write-settings permission is granted at install, so true is
		// returned.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
				Settings.System.canWrite(this) : true;
	}

	private void requestWriteSettingsPermission(int ringtoneType, int id) {
		// Stores the request, then offers the system write-settings screen; onActivityResult with
		// REQUEST_SYSTEM_ALERT continues to the storage step if access was granted.
		pendingPermissionType = ringtoneType;
		pendingPermissionRequest = id;

		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);

						// The package URI makes the settings screen open on this application's
						// entry.
						intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
						Shoutcastradio_1615205644_2ecbf80ca3.this.startActivityForResult(intent, REQUEST_SYSTEM_ALERT);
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
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingPermissionType = -1;
				pendingPermissionRequest = -1;
			}
		});
	}

	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		// Both buttons share one listener, which tells them apart by the which argument; a cancel
		// listener covers back-press dismissal.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	private void applyAccentColor(int accent) {
		// An accent of -1 derives the color from the theme: the contrast color of the toolbar
		// theme's background. If that theme attribute is missing (0), accentColor keeps its
		// previous value.
		if (-1 == accent) {
			int tbdIndex = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
			
			if (tbdIndex != 0) {
				accent = ThemeUtils.getContrastColor(ThemeUtils.getThemeBackgroundColor(this, tbdIndex));
				this.accentColor = accent;
			}
		} else {
			this.accentColor = accent;
		}
		
		// themeAccent starts as the accent and is replaced by the blend with the toolbar
		// background when the toolbar theme resolves.
		themeAccent = this.accentColor;

		int tbdIndex = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);

		if (tbdIndex != 0) {
			int toolbarBackground = ThemeUtils.getThemeBackgroundColor(this, tbdIndex);

			themeAccent = ThemeUtils.blendColors(toolbarBackground, this.accentColor);
		}

		// The play, pause and stop icons are tinted and the title and time texts colored with the
		// same accent; views missing from the layout are skipped.
		ImageView playButton = (ImageView) findViewById(R.id.play);

		if (null != playButton) {
			playButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseButton = (ImageView) findViewById(R.id.pause);

		if (null != pauseButton) {
			pauseButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}

		TextView titleText = (TextView) findViewById(R.id.track_title);

		if (null != titleText) {
			titleText.setTextColor(this.accentColor);
		}

		TextView timeText = (TextView) findViewById(R.id.time_current);

		if (null != timeText) {
			timeText.setTextColor(this.accentColor);
		}

		ImageView stopButton = (ImageView) findViewById(R.id.stop);

		if (null != stopButton) {
			stopButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
	}

	private void savePlaylist() {
		// The playlist is published through the manager's static setCurrentPlaylist before the
		// service is started, so the SAVE action writes this instance; the file name matches the
		// one loadPlaylist reads.
		Intent saveIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615205644_2ecbf80ca3_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205644_2ecbf80ca3_playlist.json");
		Shoutcastradio_1615205644_2ecbf80ca3_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	private void setCurrentTime(String time) {
		// The time view is found on first use; nothing happens if the layout lacks it.
		if (null == currentTimeView) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		
		if (null != currentTimeView) {
			currentTimeView.setText(time);
		}
	}
	// endregion (Preference utility)

	private void setTrackTitle(String title) {
		// statusText is stored even when no title view exists, so the text is still saved with the
		// instance state.
		statusText = title;

		if (null == trackTitleView) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (null != trackTitleView) {
			trackTitleView.setText(title);
		}
	}

	private void updatePlayButtons(boolean playerActive) {
		// The pause button shows only while the player is active on our playlist; in every other
		// case play shows. For example, a service playing another playlist leaves play visible
		// here.
		boolean ourPlaylistActive = playerActive && isOurPlaylistActive();

		if (null == playButton) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (null != playButton) {
			if (ourPlaylistActive) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (null == pauseButton) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (null != pauseButton) {
			if (ourPlaylistActive) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private boolean isOurPlaylistActive() {
		// True only when both the service and a local playlist exist and the service's playlist
		// isSameAs ours.
		return ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()));
	}

	private boolean isNewHtml(String uri) {
		// False for a null URI and for the URI last stored in lastBadHtml; true for any other URI.
		return (null != uri) && !uri.equals(lastBadHtml);
	}

	private void syncServicePlaylist(Playlist newPlaylist) {
		// Hands newPlaylist to the service. If the service holds a different instance describing
		// the same playlist, the play position is carried over, and if it holds a different
		// playlist altogether the method returns without touching the service. Player state is
		// copied whenever the service has a playlist.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.ensureInitialized();

				// When the service already holds the local instance, there is no position to carry
				// over.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}

					int index = servicePlaylist.getCurrentIndex();

					// The service playlist's index is trusted only if it still points at the
					// service's current item; otherwise that item is looked up in newPlaylist,
					// first as an item and then by URI. Example: index 2 but the service plays the
					// item at 4 means the lookup returns 4.
					if ((index == -1) || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);

							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}

					// An index of -1 (not found) leaves newPlaylist's current index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				newPlaylist.playerState = audioService.getState();
			}

			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	private void showTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo) {
		// May run from a task callback, so the task fields are cleared at once and the UI work is
		// posted to the handler. The dialog text is built from the stream statistics when there
		// are any, otherwise from the item title alone.
		infoTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_INFO);

					String stationInfo;

					// StreamInfo.empty() is compared by reference, so only that shared instance
					// means no statistics.
					if ((null != streamInfo) && (streamInfo != StreamInfo.empty())) {
						String newline = System.getProperty("line.separator");

						String currentTrack = streamInfo.getNowPlaying();

						// With now-playing text the title gets a blank line and that text; for
						// example "Jazz FM" and "Artist - Tune" become "Jazz FM", an empty line,
						// then "Artist - Tune".
						if (currentTrack.length() > 0) {
							currentTrack = audioItem.title + newline + newline + currentTrack;
						} else {
							currentTrack = audioItem.title;
						}

						// Any non-zero online value selects the online status string.
						stationInfo = getString((streamInfo.online != 0) ?
								R.string.metadata_status_online : R.string.metadata_status_offline);

						stationInfo += newline;
						stationInfo += getString(R.string.metadata_current_listeners,
								streamInfo.currentListeners, streamInfo.uniqueListeners) + newline;
						stationInfo += getString(R.string.metadata_peak_listeners,
								streamInfo.peakListeners) + newline;
						stationInfo += getString(R.string.metadata_max_listeners,
								streamInfo.maxListeners) + newline;
						stationInfo += getString(R.string.metadata_bitrate,
								streamInfo.bitrate);

						trackInfoTitle = currentTrack;
					} else {
						trackInfoTitle = audioItem.title;
						stationInfo = "";
					}

					// Stream info has no artist, album or year, so those sections are emptied and
					// onPrepareDialog hides them.
					trackInfoShoutcast = stationInfo;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = audioItem.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;

					showDialog(DIALOG_MP3_TRACK_INFO);
					isNewHtml(audioItem.uri);
				}
			});
		}
	}

	// region Event logging
	private static final String casedActivityType = "Radio";
	/**
	 * Lower-cased once: "Radio" becomes "radio", so getAnalyticsEvent returns "radio_event".
	 */
	private static final String unCasedActivityType = casedActivityType.toLowerCase();

	private static String getAnalyticsEvent() {
		return unCasedActivityType + "_event";
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return casedActivityType;
	}

	// endregion Event logging

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1615205644_2ecbf80ca3_activity_title);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The possible parent activities come from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	// region Action handlers
	@Override
	public final void onItemClick(int position) {
		// Negative positions such as RecyclerView.NO_POSITION (-1) are ignored.
		if (position < 0) {
			return;
		}

		playTrack(position);

		getAnalyticsEvent();
		getActivityTitleForAnalytics();
	}

	@Override
	public void onClick(View v)
	{
		// Play gives the service our playlist and asks it to play the local current index; pause
		// and stop are sent only when a service is bound. Previous and next go to the service
		// while our playlist is playing there; otherwise they move only the local index and redraw
		// the list.
		if (null != v) {
			switch (v.getId()) {
				case R.id.play:
					if (null != audioService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;

						Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

						// With no playlist, index 0 is requested.
						intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", (null != playlist) ? playlist.getCurrentIndex() : 0);
						intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);

						startService(intent);

						getAnalyticsEvent();
						getActivityTitleForAnalytics();
					}
				
					break;
				case R.id.pause:
					if (null != audioService) {
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

						startService(intent);
					}
				
					break;
				case R.id.stop:
					if (null != audioService) {
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

						startService(intent);
					}
				
					break;
				case R.id.prev:
					// When the service is not playing our list, previous and next only change the
					// highlighted row.
					if (isOurPlaylistActive()) {
						Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());

						startService(intent);
					} else {
						if (null != playlist) {
							playlist.previous();
							RecyclerView.Adapter adapter = recyclerView.getAdapter();

							if (null != adapter) {
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
	
					break;
				case R.id.next:
					if (isOurPlaylistActive()) {
						Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());

						startService(intent);
					} else {
						if (null != playlist) {
							playlist.next(Playlist.AdvanceReason.MANUAL);

							RecyclerView.Adapter adapter = recyclerView.getAdapter();

							if (null != adapter) {
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
	
					break;
				case R.id.indicator_shuffle:
					// getPlaylistMode reads the current mode, so each tap toggles shuffle on or
					// off.
					if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
						setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					} else {
						setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
				
					break;
				case R.id.indicator_repeat:
					// Each tap cycles from off to one track, to all tracks, and back to off.
					switch ((playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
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

					break;
			}
		}
	}

	@Override
	protected void onToolbarSwatchReady(int swatch, int accent) {
		// A swatch of -1 leaves the control bar background alone; the accent, which may be -1, is
		// passed on to applyAccentColor.
		if (-1 != swatch) {
			toolbarColor = swatch;
			LinearLayout rootView = (LinearLayout)findViewById(R.id.music_controls);

			if (null != rootView) {
				rootView.setBackgroundColor(toolbarColor);
			}
		}

		applyAccentColor(accent);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share item is kept as an action with its icon when shareMenuVisible holds, and
		// removed otherwise. The refresh item survives only when needRefreshAction is set, and a
		// progress request recorded earlier is replayed once the item exists.
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareMenuVisible) {
			MenuItem menuItem = menu.findItem(R.id.share);

			if (null != menuItem) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (null != menuItem) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			// startProgress now finds refreshMenuItem set, so it expands the view instead of
			// recording the request again.
			if (progressActive) {
				startProgress();
			}
		} else {
			refreshMenuItem = null;

			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Repeat options are handled only when a playlist exists. The shuffle options leave
		// handled false, so super also receives them.
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
			
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
			
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}

				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			case R.id.refresh:
				// The scroll position is saved before the list is rebuilt by expansion.
				saveListState();
				expandPlaylist();

				getAnalyticsEvent();
				getActivityTitleForAnalytics();

				handled = true;

				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.share:
				String description = "";
				
				// While the service is active, its now-playing text and the current item's URI are
				// shared; otherwise the local current item is described. The station name is used
				// when both give nothing.
				if ((null != audioService) && audioService.isActive()) {
					String nowPlayingText = audioService.getNowPlayingText();

					// The no_track placeholder is not shared as a track name.
					if ((nowPlayingText != null) && (nowPlayingText.length() > 0) && !nowPlayingText.equals(getString(R.string.no_track))) {
						description = getString(R.string.listening_to, nowPlayingText);
					}

					AudioItem currentItem = audioService.getCurrentItem();

					if (null != currentItem) {
						if (currentItem.isRemote()) {
							if (description.length() > 0) {
								description += " ";
							}

							description += currentItem.uri;
						}
					}
				} else if (playlist != null) {
					if (playlist.getCurrentIndex() != -1) {
						description = describeItem(playlist.getCurrentItem());
					}
				}
				
				// Example: nothing playing and no current index gives "listening to" followed by
				// the station name from accentColorIndex.
				if (description.length() == 0) {
					String listeningTo = StationNames.getStationName(this, accentColorIndex);
					
					description = getString(R.string.listening_to, listeningTo);
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, description);
				startActivity(intent);
				handled = true;
				break;
			case R.id.stop:
				if (null != audioService) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}

				handled = true;
				break;
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected boolean isParentReachable() {
		// Uses the shared static checker with the "material" key.
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, int position) {
		// Each menu item carries the action as its group and the playlist position as its item id,
		// which onContextItemSelected reads back. Items appear only for a valid position, and the
		// ringtone item only on phone devices.
		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			
			if (null != item) {
				menu.setHeaderTitle(item.title);
				menu.add(MEDIA_GET_TRACK_INFO, position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed && isPhoneDevice()) {
				menu.add(RINGTONE, position, ContextMenu.NONE, R.string.audio_context_menu_ringtone);
			}

			if (notificationAllowed) {
				menu.add(NOTIFICATION_SOUND, position, ContextMenu.NONE, R.string.audio_context_menu_notification_sound);
			}

			if (alarmAllowed) {
				menu.add(ALARM_SOUND, position, ContextMenu.NONE, R.string.audio_context_menu_alarm_sound);
			}

			if (shareAllowed) {
				menu.add(SHARE, position, ContextMenu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id holds the playlist position, and -1 means an item not built by
		// onCreateContextMenu, which goes to super.
		int position = item.getItemId();
			
		if (position == -1) {
			return super.onContextItemSelected(item);
		}

		int group = item.getGroupId();
		AudioItem audioItem;

		switch (group) {
			case RINGTONE:
				if (ringtoneAllowed) {
					// Write-settings access is obtained first; the storage-permission step follows
					// either here or from onActivityResult.
					if (canWriteSettings()) {
						requestStoragePermission(RINGTONE, position);
					} else {
						requestWriteSettingsPermission(RINGTONE, position);
					}
				}

				break;
			case NOTIFICATION_SOUND:
				if (notificationAllowed) {
					if (canWriteSettings()) {
						requestStoragePermission(NOTIFICATION_SOUND, position);
					} else {
						requestWriteSettingsPermission(NOTIFICATION_SOUND, position);
					}
				}

				break;
			case ALARM_SOUND:
				if (alarmAllowed) {
					if (canWriteSettings()) {
						requestStoragePermission(ALARM_SOUND, position);
					} else {
						requestWriteSettingsPermission(ALARM_SOUND, position);
					}
				}

				break;
			case SHARE:
				if (shareAllowed) {
					Intent intent = null;

					if (null != playlist) {
						// getItem is called without isValidIndex; a null result shows an error
						// toast.
						audioItem = playlist.getItem(position);

						if (null != audioItem) {
							String description = describeItem(audioItem);

							if (description.length() == 0) {
								String listeningTo = StationNames.getStationName(this, accentColorIndex);

								description = getString(R.string.listening_to, listeningTo);
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, description);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (null != intent) {
						startActivity(intent);
					}
				}

				break;
			case MEDIA_GET_TRACK_INFO:
				if (null != playlist) {
					audioItem = playlist.getItem(position);

					if (null != audioItem) {
						// The item is stored before the progress dialog opens, because
						// onPrepareDialog reads pendingItem to start the fetch.
						pendingItem = audioItem;
						showDialog(DIALOG_GETTING_INFO);
					}
				}

				break;
			case MEDIA_DOWNLOAD:
				if (null != playlist) {
					audioItem = playlist.getItem(position);

					if ((null != audioItem) && audioItem.isDownloadable() && !audioItem.type.isStream()) {
						// The play intent is wrapped in a PendingIntent for the cache service to
						// fire when the download finishes. Each PendingIntent gets a fresh request
						// code from RequestCodes.next, because intents that differ only in extras
						// would otherwise resolve to the same PendingIntent.
						int id = RequestCodes.next();

						Playlist pl = playlist;
						String title = audioItem.title;
						Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);

						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);

						if (pl != null) {
							playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", pl.id);
						}

						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615205644_2ecbf80ca3_PlaylistManager.getActionPrefix());

						if ((title != null) && !title.isEmpty()) {
							playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
						}

						Intent loadIntent = Shoutcastradio_1615205644_2ecbf80ca3_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615205644_2ecbf80ca3_playlist.json");
						// The load intent lets the audio service reload this playlist from its
						// saved file before playing.
						PendingIntent loadPendingIntent = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);

						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

						PendingIntent pendingIntent = PendingIntent.getService(this, id, playIntent, 0);

						if (pendingIntent != null) {
							// A bound cache service is called directly; otherwise a DOWNLOAD
							// intent with AUTOPLAY true starts it.
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.uri, false, true, pendingIntent);
							} else {
								Intent cacheIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

								cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
								cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
								cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingIntent);

								startService(cacheIntent);
							}

							getAnalyticsEvent();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}

				break;
			case MEDIA_DOWNLOAD_NOPLAY:
				if (null != playlist) {
					audioItem = playlist.getItem(position);

					// Only downloadable, non-stream items are fetched, and there is no playback
					// afterwards.
					if ((null != audioItem) && audioItem.isDownloadable() && !audioItem.type.isStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadIfMissing(audioItem.uri);
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

							intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);

							startService(intent);
						}
					}
				}

				break;
			case MEDIA_DOWNLOAD_CANCEL:
				if ((playlist != null) && (audioCacheService != null)) {
					audioItem = playlist.getItem(position);

					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}

				break;
			case MEDIA_PLAY:
			case MEDIA_PLAY2:
				playTrack(position);

				getAnalyticsEvent();
				getActivityTitleForAnalytics();
				break;
			case MEDIA_PAUSE:
				if ((audioService != null) && (playlist != null)) {
					// Pause and stop act only on the track the service is currently playing from
					// our playlist.
					boolean canPause = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);

					if (canPause) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

						startService(intent);
					}
				}

				break;
			case MEDIA_STOP:
				if ((audioService != null) && (playlist != null)) {
					boolean canStop = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);

					if (canStop) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

						startService(intent);
					}
				}

				break;
			case MEDIA_QUEUE_FIRST:
				if ((audioService != null) && (playlist != null)) {
					boolean changed = false;
					// Resets the downloaded size of the item's URI to 0; if that item is the
					// service's current track of our playlist, the service is stopped first. The
					// list is redrawn only when something was changed.
					boolean canQueueFirst = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);

					if (canQueueFirst) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stop();

						if (audioCacheService != null) {
							audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
						}

						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
						changed = true;
					}

					if (changed) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();

						if (null != adapter) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				break;
			case MEDIA_DELETE:
				if (null != playlist) {
					audioItem = playlist.getItem(position);

					if (null != audioItem) {
						// Without a bound cache service the delete goes through a DELETE intent
						// instead of a direct call.
						if (audioCacheService == null) {
							Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

							intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);

							startService(intent);
						} else {
							audioCacheService.deleteDownload(audioItem.uri);
						}
					}
				}

				break;
			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}
	// endregion

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the write-settings screen: if access is now granted and a request is
		// pending, the storage-permission step follows; otherwise the request is dropped.
		if (requestCode == REQUEST_SYSTEM_ALERT) {
			if (canWriteSettings()) {
				if ((pendingPermissionType != -1) && (pendingPermissionRequest != -1)) {
					requestStoragePermission(pendingPermissionType, pendingPermissionRequest);
				}
			} else {
				pendingPermissionType = -1;
				pendingPermissionRequest = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The request code is the context-menu group, and the position comes from
		// pendingPermissionRequest. The pending state is cleared afterwards in every case, granted
		// or not.
		switch (requestCode) {
			case RINGTONE:
				// An empty grantResults array, which occurs when the request is interrupted,
				// counts as denied.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setAsSound(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
				}

				break;
			case NOTIFICATION_SOUND:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setAsSound(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
				}

				break;
			case ALARM_SOUND:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setAsSound(pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
				}

				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		pendingPermissionType = -1;
		pendingPermissionRequest = -1;
	}

	// region Lifecycle handling
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the control bar, wires the buttons and list, restores saved dialog and status
		// state, and decides auto-play. It then either builds the playlist at once or starts the
		// manager load, unless the manager is already busy.
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setTitle(R.string.Shoutcastradio_1615205644_2ecbf80ca3_activity_title);
		ViewStub musicControlViewStub = (ViewStub) findViewById(R.id.music_controls);

		if (musicControlViewStub != null) {
			musicControlViewStub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated root's own id instead of replacing it with the stub's id.
			musicControlViewStub.setInflatedId(View.NO_ID);

			View musicControlView = musicControlViewStub.inflate();

			if (null == musicControlView) {
				musicControlViewStub.setVisibility(View.GONE);
			}
		}

		if (null == playButton) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (null != playButton) {
			playButton.setOnClickListener(this);
		}

		if (null == pauseButton) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (null != pauseButton) {
			pauseButton.setOnClickListener(this);
		}

		if (null == stopButton) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}

		if (null != stopButton) {
			stopButton.setOnClickListener(this);
		}

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Filled only once; a value already set is kept.
		if (-1 == accentColorIndex) {
			accentColorIndex = StationNames.getTitleResId(this);
		}

		boolean wasShowingTrackInfo = false;

		if (savedInstanceState != null) {
			showingTrackInfo = wasShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			// An interrupted info fetch counts as showing track info, so the saved-playlist age
			// limit below is relaxed the same way.
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

			if (pendingItem != null) {
				wasShowingTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			
			if (null != statusText) {
				setTrackTitle(statusText);
			}

			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent startIntent = getIntent();
		boolean playbackRequested = false;

		if (null != startIntent) {
			autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
			playbackRequested = startIntent.getBooleanExtra("fromNotification", false);
		}

		// Auto-play starts only on a fresh launch, not after recreation and not when opened from
		// the notification.
		autoPlayPending = ((savedInstanceState == null) && !playbackRequested);

		// While the manager is loading or expanding, no second load starts; the flags are
		// recomputed for a fresh launch and progress shows if it is expanding.
		if (!Shoutcastradio_1615205644_2ecbf80ca3_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1615205644_2ecbf80ca3_track_types,
					R.array.Shoutcastradio_1615205644_2ecbf80ca3_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// A max age of 0 is passed while a track-info dialog is being restored; otherwise
				// the one-day limit applies.
				loadPlaylist((!showingTrackInfo && !wasShowingTrackInfo) ? PLAYLIST_MAX_AGE_MILLISECS : 0);
			} else {
				// A non-expandable playlist is built from the four resource arrays, with the saved
				// shuffle mode and repeat off, and shown at once.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);

				builder.id = "Shoutcastradio_1615205644_2ecbf80ca3/radio_playlist_68";
				builder = builder.withResources(this,
						R.array.Shoutcastradio_1615205644_2ecbf80ca3_track_files,
						R.array.Shoutcastradio_1615205644_2ecbf80ca3_track_titles,
						R.array.Shoutcastradio_1615205644_2ecbf80ca3_track_descriptions,
						R.array.Shoutcastradio_1615205644_2ecbf80ca3_track_types);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = getPlaylistMode();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.owner = getClass().getName();
				playlist = builder.build();
				refreshPlaylistView();
			}
		} else {
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1615205644_2ecbf80ca3_track_types,
						R.array.Shoutcastradio_1615205644_2ecbf80ca3_track_files);
			}

			if (Shoutcastradio_1615205644_2ecbf80ca3_PlaylistManager.isExpanding(this)) {
				startProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}

		// -1 makes the accent come from the toolbar theme until onToolbarSwatchReady supplies one.
		applyAccentColor(-1);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onStart() {
		// Binds AudioService with a START intent unless already bound or pending, and binds the
		// cache service on every start. Each receiver is registered only when its field is null;
		// onStop unregisters them and nulls the fields, so every start registers them once.
		super.onStart();

		playbackMode = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;

			Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);

			intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);

		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");

			intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();

			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");

			intentFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();

			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager.broadcast.PLAYLIST_LOADED");

			intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();

			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}

		// Shows whatever the service is doing if it is already bound; otherwise the connection
		// callback does this.
		refreshNowPlaying();
	}

	@Override
	protected void onRestart() {
		// For an expandable playlist the manager's stored status decides the next step: an
		// EXPANDED status re-expands and a SAVED one reloads the saved file within the one-day
		// limit.
		super.onRestart();

		if (playlistExpandable) {
			AdManager.reset();

			PlaylistStatus playlistState = Shoutcastradio_1615205644_2ecbf80ca3_PlaylistManager.readStatus(this);

			if (playlistState == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistState == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onPause() {
		// The visible list position is stored on every pause so that restoreScrollPosition can
		// return to it.
		super.onPause();
		saveListState();
		retainingInstance = false;
	}

	/**
	 * Reconciles the cache entries of the playlist's URIs with the files on disk and with the
	 * service's playback state, off the main thread, and reports whether anything changed so
	 * onPostExecute can redraw the list. Pinned entries lose their downloaded flag when the file
	 * or the cache setting is gone, DOWNLOADED entries are confirmed or reset to NONE, QUEUED
	 * entries start downloading when auto-download is on, and the current track is marked PLAYING,
	 * STREAMING or PAUSED. The activity field must be set before execute, since every step reads
	 * through it.
	 */
	final class CacheSyncTask extends AsyncTask {
		Shoutcastradio_1615205644_2ecbf80ca3 activity;
		
		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			boolean changed = false;

			if ((null != activity.playlist) && (null != activity.audioCacheService)) {
				boolean cacheEnabled = CachePrefs.isCacheEnabled();
				boolean autoDownload = CachePrefs.isAutoDownloadEnabled();

				if (activity.audioService != null) {
					boolean isOurPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());

					// When the service plays another playlist, AudioItem.empty() is used as the
					// item to match against.
					AudioItem currentItem = isOurPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

					int size = activity.playlist.size();

					for (int n = 0; n < size; ++n) {
						// Checked each pass, so the cancel issued in onStop ends the loop early.
						if (isCancelled()) {
							break;
						}

						AudioItem audioItem = activity.playlist.getItem(n);

						if (audioItem != null) {
							String uri = audioItem.uri;
							boolean isCurrentTrack = audioItem.matches(currentItem);

							if (activity.audioCacheService.contains(uri)) {
								CacheItem item = activity.audioCacheService.getItem(uri);

								if (item.pinned) {
									// A disabled cache makes every file count as invalid, so
									// entries are unmarked even when the file still exists.
									boolean validFile = cacheEnabled && activity.hasCachedFile(item.path);

									if (!validFile) {
										activity.audioCacheService.setDownloaded(uri, false);
										changed = true;
									}
								} else if (item.state == CacheItem.CacheState.DOWNLOADED) {
									boolean validFile = cacheEnabled && activity.hasCachedFile(item.path);

									if (validFile) {
										activity.audioCacheService.setDownloaded(uri, true);
									} else {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									}

									changed = true;
								}

								// The state comes from the item fetched before the setState calls
								// above, so changes made in this pass do not affect it.
								CacheItem.CacheState state = item.state;

								if (autoDownload && (state == CacheItem.CacheState.QUEUED)) {
									if (audioItem.isDownloadable() && !audioItem.type.isStream()) {
										activity.audioCacheService.downloadIfMissing(audioItem.uri);
									}
								} else if (((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING))
										&& (!isOurPlaylist || !isCurrentTrack)) {
									activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}

							// The current track's state follows the service: PLAYING or STREAMING
							// while playing, PAUSED while paused, and no change otherwise.
							if (isOurPlaylist && isCurrentTrack) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
									} else {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
									}

									changed = true;
								} else if (activity.audioService.isPaused()) {
									activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				} else {
					int size = activity.playlist.size();

					for (int n = 0; n < size; ++n) {
						if (isCancelled()) {
							break;
						}

						AudioItem audioItem = activity.playlist.getItem(n);

						if (audioItem != null) {
							String uri = audioItem.uri;

							if (activity.audioCacheService.contains(uri)) {
								CacheItem item = activity.audioCacheService.getItem(uri);

								if (item.pinned) {
									boolean validFile = cacheEnabled && activity.hasCachedFile(item.path);

									if (!validFile) {
										activity.audioCacheService.setDownloaded(uri, false);
										changed = true;
									}
								} else if (item.state == CacheItem.CacheState.DOWNLOADED) {
									boolean validFile = cacheEnabled && activity.hasCachedFile(item.path);

									if (validFile) {
										activity.audioCacheService.setDownloaded(uri, true);
									} else {
										activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									}

									changed = true;
								}
							}
						}
					}
				}
			} else if (null != activity.playlist) {
				AudioCacheService service = activity.audioCacheService;
			}

			return changed;
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The list is redrawn only when the task was not cancelled and reported a change.
			Boolean changed = (Boolean)result;
			
			if (!isCancelled() && changed) {
				if (null != activity.recyclerView) {
					RecyclerView.Adapter dataAdapter = activity.recyclerView.getAdapter();
				
					if (null != dataAdapter) {
						dataAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the two result actions of the ringtone service.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Receives the playlist manager's results. Loaded and expanded playlists are taken from the
	 * manager's static current playlist, get repeat off and the saved shuffle mode, are synced
	 * with the service and shown. A load that fails leads to expansion, and an expansion error
	 * ends the progress display.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the field is replaced, since it compares against the old
				// playlist; a service with no playlist also counts.
				boolean wasPlaying = (audioService != null) &&
						((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist));

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();

				Playlist readList = Shoutcastradio_1615205644_2ecbf80ca3_PlaylistManager.getCurrentPlaylist();

				if (readList != null) {
					playlist = readList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);
					refreshPlaylistView();
					// The loaded playlist is saved straight back through the manager.
					savePlaylist();

					if (wasPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					refreshNowPlaying();

					if ((audioService != null) && isOurPlaylistActive()) {
						if (audioService.getState() == AudioService.PlaybackState.Paused) {
							stopBlinking();
						}
					}
				}
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A missing or too-old saved playlist is rebuilt by expansion.
				expandPlaylist();
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean wasPlaying = (audioService != null) &&
						((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();

				Playlist updatedPlaylist = Shoutcastradio_1615205644_2ecbf80ca3_PlaylistManager.getCurrentPlaylist();

				if (updatedPlaylist != null) {
					playlist = updatedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);
					refreshPlaylistView();

					if (wasPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}

				// Progress stops after expansion even when no playlist came back.
				stopProgress();
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");

				if (statusString != null) {
					// The status string is an enum name, and only ERROR_EXPANDING is acted on.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);

					switch (status) {
					case ERROR_EXPANDING:
						stopProgress();

						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Updates controls from the service's broadcasts, but only while the service plays our
	 * playlist; every broadcast is ignored otherwise.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!isOurPlaylistActive()) {
				return;
			}

			if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
				// The state extra is an enum name of AudioService.PlaybackState.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);

				switch (state) {
					// Preparing shows the upcoming title, the pause button and a blinking 0:00.
					case Preparing:
						if (null != audioService) {
							setTrackTitle(audioService.getNowPlayingText());
						}

						updatePlayButtons(true);
						startBlinking();

						if (seekBar != null) {
							seekBar.setProgress(0);
						}

						setCurrentTime("0:00");

						break;
					case Playing:
						refreshNowPlaying();
						updatePlayButtons(true);
						startBlinking();

						break;
					case Paused:
						updatePlayButtons(false);
						stopBlinking();

						break;
					case Stopped:
						// The seek bar is looked up here when not already cached.
						if (null == seekBar) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}

						if (seekBar != null) {
							seekBar.setProgress(0);
						}

						setCurrentTime("0:00");
						updatePlayButtons(false);
						startBlinking();

						// The title is blanked on stop unless it already shows no_track.
						if ((null != statusText) && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}

						break;
					default:
						break;
				}

				// Every state change redraws the list so the rows reflect the new state.
				RecyclerView.Adapter dataAdapter = recyclerView.getAdapter();

				if (null != dataAdapter) {
					dataAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
				if (null != seekBar) {
					// The position extra defaults to 0 when absent.
					int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);

					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);

					setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// This local shadows the field of the same name. Empty text becomes no_track;
				// while stopped, a real text is replaced by "" unless the title already shows
				// no_track.
				String statusText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");

				if ((null == statusText) || (statusText.length() == 0)) {
					statusText = getString(R.string.no_track);
				} else {
					if ((audioService != null) &&
							(audioService.getState() == AudioService.PlaybackState.Stopped)) {
						if ((null != Shoutcastradio_1615205644_2ecbf80ca3.this.statusText) && !Shoutcastradio_1615205644_2ecbf80ca3.this.statusText.equals(getString(R.string.no_track))) {
							statusText = "";
						}
					}
				}

				setTrackTitle(statusText);
			} else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
				// A non-null error message replaces the title.
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");

				if (null != errorMessage) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs are created once per id through the managed-dialog mechanism; onPrepareDialog
		// fills them on each show.
		Dialog dialog = null;
		
		switch (id) {
		case DIALOG_MP3_TRACK_INFO:
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this).
					setTitle(R.string.track_info_dialog_title).
					setView(trackInfoView).
					setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Both closing paths clear the flag, so a later recreation does not
							// reopen the dialog.
							showingTrackInfo = false;
						}
					}).
					setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
						}
					}).
					create();

			break;
		case DIALOG_GETTING_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling acts only while a fetch task exists; it is stopped and the item
					// forgotten.
					if (null != infoTask) {
						infoTask.cancel(true);
						infoTask = null;
						pendingItem = null;

						removeDialog(DIALOG_GETTING_INFO);
					}
				}
			});
			
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	@Override
	public void onStop() {
		// Saves an expandable playlist unless the manager is already saving or expanding, cancels
		// the cache sync, unbinds both services and unregisters the receivers. The cached views
		// are dropped so the next start looks them up again.
		super.onStop();

		if (playlistExpandable) {
			if (!Shoutcastradio_1615205644_2ecbf80ca3_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (null != cacheSyncTask) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound) {
			// bindRequested is reset with serviceBound so onStart binds again next time.
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
		}

		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		stopProgress();
	}

	@Override
	public void onDestroy() {
		// The fetch is cancelled and the service reference dropped before the base class destroys
		// the activity.
		if (null != infoTask) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		pendingItem = null;
		audioService = null;

		if (blinkTimer != null) blinkTimer.stop();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the keys that onCreate reads back, including the track-info dialog fields and the
		// menu progress flags.
		super.onSaveInstanceState(outState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is taken from the live dialog only while it is showing; otherwise the
		// key is not written and onCreate defaults it to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollView != null) {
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

		outState.putBoolean("StartProgressWhenActionReady", progressActive);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The flag stays true until the next onPause.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		// The track-info dialog shows its title, falling back to track_has_no_title, and shows the
		// artist, album, year, stream and description sections only when their text is non-empty.
		// The progress dialog starts the fetch suited to the pending item.
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		case DIALOG_MP3_TRACK_INFO:
			if (showingTrackInfo) {
				if (null != trackInfoView) {
					final TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);

					if (titleText != null) {
						// An empty or null title shows the track_has_no_title string.
						titleText.setText(((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) ? trackInfoTitle : getString(R.string.track_has_no_title));
					}

					final View artistTitle = trackInfoView.findViewById(R.id.artist_heading);
					final View artistSeparator = trackInfoView.findViewById(R.id.artist_line);
					final TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
						if (artistTitle != null) {
							artistTitle.setVisibility(View.VISIBLE);
						}
						
						if (artistSeparator != null) {
							artistSeparator.setVisibility(View.VISIBLE);
						}
						
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistTitle != null) {
							artistTitle.setVisibility(View.GONE);
						}
						
						if (artistSeparator != null) {
							artistSeparator.setVisibility(View.GONE);
						}
						
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}

					final View albumTitle = trackInfoView.findViewById(R.id.album_heading);
					final View albumSeparator = trackInfoView.findViewById(R.id.album_line);
					final TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						if (albumTitle != null) {
							albumTitle.setVisibility(View.VISIBLE);
						}
						
						if (albumSeparator != null) {
							albumSeparator.setVisibility(View.VISIBLE);
						}
						
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumTitle != null) {
							albumTitle.setVisibility(View.GONE);
						}
						
						if (albumSeparator != null) {
							albumSeparator.setVisibility(View.GONE);
						}
						
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}

					final View yearTitle = trackInfoView.findViewById(R.id.year_heading);
					final View yearSeparator = trackInfoView.findViewById(R.id.year_line);
					final TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (yearTitle != null) {
							yearTitle.setVisibility(View.VISIBLE);
						}
						
						if (yearSeparator != null) {
							yearSeparator.setVisibility(View.VISIBLE);
						}
						
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearTitle != null) {
							yearTitle.setVisibility(View.GONE);
						}
						
						if (yearSeparator != null) {
							yearSeparator.setVisibility(View.GONE);
						}
						
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}

					final View shoutcastTitle = trackInfoView.findViewById(R.id.shoutcast_heading);
					final View shoutcastSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
					final TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
						if (shoutcastTitle != null) {
							shoutcastTitle.setVisibility(View.VISIBLE);
						}
						
						if (shoutcastSeparator != null) {
							shoutcastSeparator.setVisibility(View.VISIBLE);
						}
						
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastTitle != null) {
							shoutcastTitle.setVisibility(View.GONE);
						}
						
						if (shoutcastSeparator != null) {
							shoutcastSeparator.setVisibility(View.GONE);
						}
						
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}

					final View descriptionTitle = trackInfoView.findViewById(R.id.description_heading);
					final View descriptionSeparator = trackInfoView.findViewById(R.id.description_line);
					final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
						if (descriptionTitle != null) {
							descriptionTitle.setVisibility(View.VISIBLE);
						}
						
						if (descriptionSeparator != null) {
							descriptionSeparator.setVisibility(View.VISIBLE);
						}
						
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

							if (scrollView != null) {
								// Posted so the scroll is applied after the dialog lays out its
								// text; trackInfoScrollY is read when the runnable runs.
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									} 
								});
							}

						}
					} else {
						if (descriptionTitle != null) {
							descriptionTitle.setVisibility(View.GONE);
						}
						
						if (descriptionSeparator != null) {
							descriptionSeparator.setVisibility(View.GONE);
						}
						
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}

				}
			}
			
			break;
		case DIALOG_GETTING_INFO: {
			// Streams fetch their statistics unless their URI matches lastBadHtml, in which case
			// an empty info dialog opens at once. Asset items read tags from an opened file
			// descriptor, and all other items use the remote task. Each path returns before the
			// fallback at the end.
			final AudioItem audioItem = pendingItem;

			if (audioItem != null) {
				if (audioItem.type.isStream()) {
					if (isNewHtml(audioItem.uri)) {
						pendingItem = audioItem;

						ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(new ShoutcastInfoTask.StreamInfoListener() {
							@Override
							public void onStreamInfo(StreamInfo streamInfo) {
								showTrackInfo(audioItem, streamInfo);
							}
						});

						infoTask = shoutcastTask;
						// The task's callback calls showTrackInfo, which clears the task fields
						// and opens the info dialog.
						shoutcastTask.execute(new String[] { audioItem.uri });
						return;
					}

					showTrackInfo(audioItem, StreamInfo.empty());
					return;
				}

				pendingItem = audioItem;

				TrackInfoTask.InfoResultsListener listener = new TrackInfoTask.InfoResultsListener() {
					@Override
					public void ready(String title, String album, String artist, String year) {
						infoTask = null;
						pendingItem = null;
						removeDialog(DIALOG_GETTING_INFO);

						// The item's title is used when the tags give none.
						trackInfoTitle = ((title != null) && (title.length() > 0)) ? title : audioItem.title;
						trackInfoAlbum = album;
						trackInfoArtist = artist;
						trackInfoYear = year;
						trackInfoShoutcast = "";
						trackInfoDescription = audioItem.description;
						trackInfoScrollY = 0;
						showingTrackInfo = true;

						showDialog(DIALOG_MP3_TRACK_INFO);
					}
				};

				if (audioItem.isAsset()) {
					AssetTrackInfoTask assetTask = new AssetTrackInfoTask(listener);

					infoTask = assetTask;

					try {
						String uri = audioItem.uri;
						String folder = playlist != null ? playlist.audioFolder : null;
						// The playlist's audio folder prefixes the asset name: folder "audio" and
						// URI "a.mp3" give "audio/a.mp3".
						String path = ((folder != null) && !"".equals(folder)) ? folder + "/" + uri : uri;

						assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						return;
					} catch (IOException e) {
						e.printStackTrace();
						infoTask = null;
						pendingItem = null;

						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(DIALOG_GETTING_INFO);

									trackInfoTitle = audioItem.title;
									trackInfoAlbum = "";
									trackInfoArtist = "";
									trackInfoYear = "";
									trackInfoShoutcast = "";
									trackInfoDescription = audioItem.description;
									trackInfoScrollY = 0;
									showingTrackInfo = true;

									showDialog(DIALOG_MP3_TRACK_INFO);
								}
							});
						}

						return;
					}
				}

				RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(listener);

				infoTask = remoteTask;
				remoteTask.execute(new String[] { audioItem.uri });
				return;
			}

			// With no pending item the progress dialog is removed, posted so it runs after the
			// show that led here.
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(DIALOG_GETTING_INFO);
					}
				});
			}
			
			break;
		}
		}
	}

	// endregion Lifecycle handling

	// region Service action dispatchers
	private void refreshNowPlaying() {
		// Acts only while the service plays our playlist. An active service sets the title when
		// the view is not cached, shows the position and restarts the one-second ticker while
		// playing; an inactive one shows 0:00.
		if ((audioService != null) && isOurPlaylistActive()) {
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();

				if (position != -1) {
					setCurrentTime(TimeFormatter.format(position));
				} else {
					setCurrentTime("0:00");
				}
				
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						// Removing first ensures only one ticker chain runs from the time view.
						currentTimeView.removeCallbacks(progressTicker);
						currentTimeView.postDelayed(progressTicker, 1000);
					}
				}
			} else {
				setCurrentTime("0:00");
			}
			
			updatePlayButtons(audioService.isPlaying());
		}
	}
	
	// endregion Service action dispatchers

	// region View initialization and refresh
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	private void saveListState() {
		// Saves the first fully visible row, or 0 when none is, together with the playlist's
		// player state name and current index.
		if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

			listIndex = (listIndex != RecyclerView.NO_POSITION) ? listIndex : 0;

			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();

				if (editor != null) {
					editor.putInt("listIndex", listIndex);

					if (null != playlist) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	private void expandPlaylist() {
		// Places an empty playlist with this station's id, the saved shuffle mode and repeat off
		// in the manager's static slot, then asks the service to fill it from the resource arrays
		// and save it. The result arrives as PLAYLIST_EXPANDED or an ERROR broadcast, both of
		// which stop the progress started here.
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205644_2ecbf80ca3.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615205644_2ecbf80ca3_PlaylistManager.class);

		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = "Shoutcastradio_1615205644_2ecbf80ca3/radio_playlist_68";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getPlaylistMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.owner = getClass().getName();

		Shoutcastradio_1615205644_2ecbf80ca3_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615205644_2ecbf80ca3_track_files);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615205644_2ecbf80ca3_track_titles);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615205644_2ecbf80ca3_track_descriptions);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615205644_2ecbf80ca3_track_types);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205644_2ecbf80ca3_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startProgress();
	}

	private void refreshPlaylistView() {
		// Creates the adapter on first use or points the existing one at the current playlist,
		// then restores the scroll position. Auto-play uses the same rule as the connection
		// callback: only a stopped service, or one paused on another playlist, starts.
		if (null == recyclerView) {
			return;
		}

		if (null == recyclerView.getAdapter()) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615205644_2ecbf80ca3));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

			if (null != adapter) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreScrollPosition();

		if ((playlist != null) && (audioService != null)) {
			if (autoPlayTrack >= 0) {
				boolean isOurPlaylist = playlist.isSameAs(audioService.getPlaylist());

				if (audioService.isStopped() || (audioService.isPaused() && !isOurPlaylist)) {
					playTrack(autoPlayTrack);
				}

				autoPlayTrack = -1;
			} else if (!autoPlayPending) {
				// With nothing to auto-play the method returns early and autoPlayPending stays
				// false.
				return;
			} else {
				boolean isOurPlaylist = playlist.isSameAs(audioService.getPlaylist());

				if (audioService.isStopped() || (audioService.isPaused() && !isOurPlaylist)) {
					playTrack(0);
				}
			}

			// The flags are cleared only when playlist and service both exist; otherwise they wait
			// for the service connection.
			autoPlayPending = false;
		}
	}

	// endregion View initialization and refresh

	private String getTypeName(int ringtoneType) {
		// Maps a RingtoneManager type to its display name and throws IllegalArgumentException for
		// any other value.
		int id;

		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				id = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				id = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				id = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
		}

		return getString(id);
	}

	/** Called by the piece StreamInfoResultListener with a stream's statistics. */
	static void showStreamInfo(Shoutcastradio_1615205644_2ecbf80ca3 activity, AudioItem audioItem, StreamInfo streamInfo) {
		// Forwards to the instance's showTrackInfo, which handles threading through the handler.
		activity.showTrackInfo(audioItem, streamInfo);
	}

	// For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
	// showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
	void clearInfoTask() {
		infoTask = null;
	}

	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	void clearPendingItem() {
		pendingItem = null;
	}
}
