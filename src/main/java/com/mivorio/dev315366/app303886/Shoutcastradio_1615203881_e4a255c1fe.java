/*
 * Shows a radio station's track list and drives playback through a bound AudioService. The
 * playlist is either built straight from resource arrays in onCreate or comes from a playlist
 * manager service, whose LOADED, NOT_LOADED and EXPANDED broadcasts hand a new Playlist to
 * applyPlaylist and refreshList. onStart binds the audio and cache services and registers three
 * local receivers, and onStop undoes each of these. Clicks, menu items and row context items
 * become intents to the services, whose state broadcasts drive the play/pause buttons, time text
 * and blinking. Track info runs from the context menu through a progress dialog, a background task
 * and showTrackInfo into the info dialog.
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
 * Implements the adapter's click and context-menu callbacks itself, so row taps land in
 * onItemClick and row menus in onCreateItemContextMenu and onContextItemSelected.
 */
public class Shoutcastradio_1615203881_e4a255c1fe extends MivorioActivity implements
		View.OnClickListener,
		PlaylistAdapter.ItemClickListener,
		PlaylistAdapter.ContextMenuListener {

	/**
	 * Ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog fills it.
	 * The progress dialog (3) is replaced by the track info dialog (2) once a result or an error
	 * is ready.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS = 3;

	/**
	 * Request code for the system write-settings screen; onActivityResult matches it to resume a
	 * pending ringtone request.
	 */
	private static final int REQUEST_ENABLE_WRITE_SETTINGS = 50;

	private LocalBroadcastManager broadcastManager;
	/**
	 * A ringtone request waiting for a permission: the type is 1, 2 or 3 (ringtone, notification,
	 * alarm) and also serves as the runtime permission request code, and the request is the
	 * playlist index. -1 in both means nothing is pending; the paths that finish or abandon a
	 * request reset both together.
	 */
	private int pendingPermissionType = -1;
	private int pendingPermissionRequest = -1;

	/**
	 * Background cache reconciliation task; onStop cancels it and drops the reference.
	 */
	private Shoutcastradio_1615203881_e4a255c1fe.CacheSyncTask cacheSyncTask;
	private boolean cacheBound;
	/**
	 * Set in the cache connection's onServiceConnected; the disconnect callback clears cacheBound
	 * and cacheHolder but keeps this reference.
	 */
	private AudioCacheService audioCacheService;
	private CacheSession cacheHolder;

	/**
	 * Player type read from PodcastPreferences on each onStart.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;
	/**
	 * The list this screen shows. onServiceConnected can replace it with the service's own
	 * instance when both hold the same tracks, so index and mode changes then reach the service
	 * directly.
	 */
	private Playlist playlist;

	private int toolbarColor;
	/**
	 * Filled from StationNames.getTitleResId in onCreate while still -1, then passed to
	 * StationNames.getStationName to build the fallback share text.
	 */
	int accentColorIndex = -1;
	/**
	 * Starting colors until applyToolbarColor replaces them; themeAccent is derived from
	 * accentColor and the toolbar theme.
	 */
	private int accentColor = -536870913;
	private int themeAccent = -536870913;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * One Toast reused by showToast, so a new message replaces the text of the one on screen
	 * instead of queueing another.
	 */
	private Toast toast = null;

	/**
	 * Views looked up lazily and cached. trackTitleView is reset to null in playTrack and onStop,
	 * and updatePlaybackUi takes a null trackTitleView as the signal to rewrite the status text.
	 */
	private SeekBar seekBar;
	private TextView currentTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;

	private AudioServiceReceiver audioReceiver;
	private AudioService audioService;
	/**
	 * serviceBound turns true only in onServiceConnected, while bindRequested turns true as soon
	 * as bindService is called, so onStart doesn't bind again while the connection is pending.
	 * onStop clears both after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * blinkAllowed is true from onRetainCustomNonConfigurationInstance until the next onPause;
	 * progressBlinkVisible is the phase flipped on each blink step.
	 */
	private boolean blinkAllowed = false;
	private boolean progressBlinkVisible;

	/**
	 * These flags gate both the context menu entries and their handlers; only sharing starts
	 * enabled.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean showShareAction = true;

	/**
	 * Created on the thread that builds the activity, so runnables posted from task callbacks run
	 * there; every dialog switch in the track info flow goes through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Rotation of the default display, read once in onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * refreshMenuItem exists only while the options menu keeps the refresh item. progressActive
	 * records a progress request made before that item existed, needRefreshAction decides whether
	 * the item is kept, and playlistExpandable whether the list comes from the manager service;
	 * all three flags survive recreation through the saved state.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressActive;
	private boolean needRefreshAction;
	private boolean playlistExpandable;

	/** If true, playback starts automatically once the playlist and the audio service are ready.
	 * Set on a fresh launch that did not come from the notification. */
	private boolean autoPlayPending;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra, -1 when absent; it is read on
	 * every onCreate, recreation included.
	 */
	private int autoPlayTrack = -1;

	// State for displaying track info
	boolean showingTrackInfo;
	/**
	 * These strings are copied into the dialog by onPrepareDialog and saved in
	 * onSaveInstanceState, so the dialog content survives recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog's scroll view; captured only while the dialog shows and
	 * reset to 0 for each new result.
	 */
	int trackInfoScrollY;
	/**
	 * Root of the info dialog layout, kept from onCreateDialog so onPrepareDialog and
	 * onSaveInstanceState can reach its children.
	 */
	View trackInfoView;
	/**
	 * Item whose info is being fetched, null when no fetch runs; saved as a Parcelable so onCreate
	 * can tell that a fetch was interrupted by recreation.
	 */
	AudioItem pendingItem;
	/**
	 * Running info task; cancelled with interruption when the progress dialog is cancelled or the
	 * activity is destroyed.
	 */
	TrackInfoTask infoTask;
	/**
	 * Compared with an item's uri in isNewBadHtml; when they are equal the stream query is skipped
	 * and an empty StreamInfo is shown instead. Volatile, so a read on any thread sees the latest
	 * write.
	 */
	volatile String lastBadHtml;
	private static MivorioActivity.ParentResolver parentChecker = new MivorioActivity.ParentResolver();
	private static boolean enabled = true;

	/**
	 * Last text passed to setStatusText, kept even when the view is missing so it can be saved and
	 * compared against R.string.no_track.
	 */
	private String statusText;

	/**
	 * On connect, reconciles the service's playlist with the activity's and performs any pending
	 * auto-play.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service comes out of the ServiceBinder's serviceRef; the code below still guards
			// against a null result.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
			// The UI is refreshed first, then a service paused on this list restarts the time
			// blink.
			updatePlaybackUi();
			if (audioService != null && isPlaylistActive()) {
				if (audioService.getState() == AudioService.PlaybackState.Paused) {
					startTimeBlink();
				}
			}

			if (playlist != null && audioService != null) {
				Playlist existingPlaylist = audioService.getPlaylist();
				// When the service already holds a non-empty list with the same tracks, the
				// activity adopts the service's instance so both share one current index and
				// state; when it holds none or an empty one, ours is handed over. A non-empty but
				// different list is left in place. Each hand-over sets playerType 3 and auto-play
				// off.
				if (existingPlaylist != null && existingPlaylist.size() != 0) {
					if (playlist.isSameAs(existingPlaylist)) {
						playlist = existingPlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
						if (adapter != null) adapter.setPlaylist(existingPlaylist);
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}

				// An explicit AutoPlayTrack index from the launching intent wins over the plain
				// auto-play of track 0. Both flags are cleared so playback starts once, whichever
				// of this callback or refreshList gets there first.
				// As in refreshList, auto-play starts only if the service is stopped, or paused on
				// another playlist.
				boolean canAutoPlay = audioService.isStopped()
						|| (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
				// Example: a service paused on another station's list gives canAutoPlay true;
				// paused on this same list gives false, so the paused track isn't replaced.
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
		}

		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its last reference.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;
			// The cache file is set before mergeCache folds this screen's own cache file into it.
			audioCacheService.setCacheFile("audio_cache.dat");
			audioCacheService.mergeCache("Shoutcastradio_1615203881_e4a255c1fe_cache.dat");
		}

		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			// The cache holder is dropped together with the connection.
			cacheHolder = null;
		}
	};

	/**
	 * Polls the service once a second while it plays: the seek bar, when found, and the time text
	 * get the position, or 0:00 when the service reports -1. It reposts itself only while
	 * isPlaying is true, so pausing or stopping ends the loop; updatePlaybackUi starts it again.
	 */
	private Runnable progressTicker = new Runnable() {

		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeText(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(seekPosition);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// Posted on whichever view exists; updatePlaybackUi removes pending runs
						// only from currentTimeView before posting again.
						seekBar.postDelayed(progressTicker, 1000);
					}
				} else {
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						setTimeText(TimeFormatter.format(seekPosition));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						currentTimeView.postDelayed(progressTicker, 1000);
					}
				}
			}
		}
	};

	/**
	 * Builds share text for an item: its title, a parenthesised list of whichever of album, artist
	 * and year are present, and the uri for remote items; with no title the uri alone is used.
	 * Example: title "Song", album "A", no artist, year "1999" and remote uri "u" give "Song (A,
	 * 1999) u". The result always goes through R.string.listening_to, with "" as the argument for
	 * a null item or one with neither title nor uri.
	 */
	private String buildNowPlayingText(final AudioItem item) {
		String trackTitle = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							title +=  ", " + year;
						}
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title +=  ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}

				if (item.isRemote()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.uri;
				}
				trackTitle = title;
			} else {
				title = item.uri;
				if (title != null && title.length() > 0) {
					trackTitle = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, trackTitle);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Delegates to the shared static ParentResolver with the "material" key.
	 */
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Candidate parent activity class names, read from a resource array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1615203881_e4a255c1fe_activity_title);
	}

	/**
	 * Records the pending type and index first, because the rationale dialog, the runtime
	 * permission callback and onActivityResult read them later. Without WRITE_EXTERNAL_STORAGE it
	 * requests that permission, after a rationale dialog when the platform asks for one, using the
	 * type as request code. With the permission held it maps 1, 2 and 3 to the RingtoneManager
	 * types, calls setAsRingtone and clears the pending state; any other type does nothing.
	 */
	private void checkStoragePermissionThen(final int ringtoneType, int item) {
		pendingPermissionType = ringtoneType;
		pendingPermissionRequest = item;
		if (ContextCompat.checkSelfPermission(
				this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK and Cancel share this listener; only the positive button goes
								// on to the permission request, anything else abandons the pending
								// ringtone.
								switch (which) {
									case AlertDialog.BUTTON_POSITIVE:
										// The field is used as the request code, so
										// onRequestPermissionsResult receives 1, 2 or 3 and picks
										// the ringtone type from it.
										ActivityCompat.requestPermissions(Shoutcastradio_1615203881_e4a255c1fe.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingPermissionType);
										break;

									case AlertDialog.BUTTON_NEGATIVE:
									default:
										pendingPermissionType = -1;
										pendingPermissionRequest = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingPermissionType = -1;
								pendingPermissionRequest = -1;
							}
						});
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
			}
		} else {
			switch (ringtoneType) {
				case 1:
					setAsRingtone(item, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setAsRingtone(item, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setAsRingtone(item, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			pendingPermissionType = -1;
			pendingPermissionRequest = -1;
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON copy, passing maxAge as the maximum
	 * age in milliseconds; the outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast to PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203881_e4a255c1fe.PlaylistManager.action.LOAD",
			null, this, Shoutcastradio_1615203881_e4a255c1fe_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1615203881_e4a255c1fe_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Every key written here is read back in onCreate, and the strings must match there,
	 * "LastBad7Html" included. The scroll offset is taken from the live dialog view only while the
	 * info dialog shows; otherwise onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Called from the info task callbacks. Clears the task and item at once, so the progress
	 * cancel listener and onDestroy find no task to cancel, then posts the dialog swap to the
	 * handler. showingTrackInfo is set before showDialog because onPrepareDialog fills the info
	 * dialog only while it is true.
	 */
	void showTrackInfo(final AudioItem item, final StreamInfo info) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					removeDialog(DIALOG_PROGRESS);
					populateTrackInfo(item, info);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	// For the pieces: each does one step of showTrackInfo above, under the name the pieces use.
	void clearInfoTask() {
		infoTask = null;
	}

	void clearPendingItem() {
		pendingItem = null;
	}

	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	/**
	 * Sets the mode on both the activity's list and the service's, which may be the same object,
	 * then stores its enum name under PLAYLIST_MODE, which currentShuffleMode reads first. commit
	 * writes synchronously. A null or empty message, as the options menu passes, shows no toast.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, final String message) {
		if (playlist != null) playlist.shuffleMode = mode;
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) servicePlaylist.shuffleMode = mode;

		SharedPreferences prefs = getAudioPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) showToast(message);
	}

	/**
	 * The service gets the mode through setRepeatMode and the local list by field; the mode's name
	 * is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, final String message) {
		if (audioService != null) audioService.setRepeatMode(mode);
		if (playlist != null) playlist.repeatMode = mode;

		SharedPreferences prefs = getAudioPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) showToast(message);
	}

	/**
	 * Fills the track info fields from a fetch result. With a real StreamInfo a non-empty song
	 * title is added after a blank line below the item title, e.g. "Station", blank line, "Song",
	 * and the details list status, listeners, peak, maximum and bitrate on five lines; any
	 * non-zero info.status reads as online. Artist, album and year are blanked so their rows hide.
	 */
	private void populateTrackInfo(final AudioItem item, final StreamInfo info) {
		String title;
		String details = "";
		if (info != null && info != StreamInfo.empty()) {
			String nl = System.getProperty("line.separator");
			title = info.getSongTitle().length() > 0 ? item.title + nl + nl + info.getSongTitle() : item.title;
			String status;
			if (info.status != 0) {
				status = getString(R.string.metadata_status_online);
			} else {
				status = getString(R.string.metadata_status_offline);
			}
			details = status
					+ nl
					+ getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
					+ nl
					+ getString(R.string.metadata_peak_listeners, info.peakListeners)
					+ nl
					+ getString(R.string.metadata_max_listeners, info.maxListeners)
					+ nl
					+ getString(R.string.metadata_bitrate, info.bitrate);
		} else {
			title = item.title;
		}
		trackInfoTitle = title;
		trackInfoShoutcast = details;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * OK and Cancel share clickListener, which tells them apart by its which argument; dismissing
	 * with the back key goes to cancelListener instead.
	 */
	private void showConfirmDialog(final String message,
	                               final DialogInterface.OnClickListener clickListener,
	                               final DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	/**
	 * Shows pause only when the argument is true and this screen's list is the service's;
	 * otherwise play. The two buttons are set opposite each other, so one is visible and the other
	 * gone.
	 */
	private void updatePlayPauseButtons(boolean isAudioLoaded) {
		boolean playing = isAudioLoaded && isPlaylistActive();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * False without a bound cache service or with a null or empty name; otherwise checks that a
	 * file exists at the path the service gives for that name.
	 */
	private boolean isCached(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getCacheFilePath(fileName)).exists();
	}

	/**
	 * True for any non-null url that differs from lastBadHtml, so a null lastBadHtml makes every
	 * non-null url new.
	 */
	private boolean isNewBadHtml(String url) {
		return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * From API 23 (M) the WRITE_SETTINGS grant is checked with Settings.System.canWrite; older
	 * versions are treated as granted.
	 */
	private boolean canWriteSettings() {
		final boolean canWriteSettings;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWriteSettings = Settings.System.canWrite(this);
		} else {
			canWriteSettings = true;
		}
		return canWriteSettings;
	}

	/**
	 * Records the pending request, then asks the user before opening the system write-settings
	 * screen for this package. The return arrives in onActivityResult under
	 * REQUEST_ENABLE_WRITE_SETTINGS, which resumes with the storage check; declining or cancelling
	 * clears the pending pair.
	 */
	private void checkWriteSettingsThen(int ringtoneType, int item) {
		pendingPermissionType = ringtoneType;
		pendingPermissionRequest = item;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case AlertDialog.BUTTON_POSITIVE:
								Intent writeIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								writeIntent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
								startActivityForResult(writeIntent, REQUEST_ENABLE_WRITE_SETTINGS);
								break;

							case AlertDialog.BUTTON_NEGATIVE:
							default:
								pendingPermissionType = -1;
								pendingPermissionRequest = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionType = -1;
						pendingPermissionRequest = -1;
					}
				});
	}

	/**
	 * The result code is not consulted; canWriteSettings is checked again instead. When access is
	 * granted and a request is still pending, the chain continues into checkStoragePermissionThen,
	 * which ends in setAsRingtone.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_ENABLE_WRITE_SETTINGS:
				if (canWriteSettings()) {
					// Permission granted. If there was a pending ringtone set request, retry it now
					if (pendingPermissionType != -1 && pendingPermissionRequest != -1) {
						checkStoragePermissionThen(pendingPermissionType, pendingPermissionRequest);
					}
				} else {
					pendingPermissionType = -1;
					pendingPermissionRequest = -1;
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hands a freshly loaded list to the service while keeping its current track. A service with
	 * no list just receives the new one. Otherwise, unless the service's list is the activity's
	 * current instance, it must have the same tracks or the method returns without touching the
	 * service; its index is reused if it still points at the service's current item, else that
	 * item is looked up in the new list by item and then by uri. Example: index -1 and the playing
	 * uri at position 2 of the new list give index 2. The player state is then copied across.
	 */
	private void applyPlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist existingPlaylist = audioService.getPlaylist();
			if (existingPlaylist != null) {
				Playlist.ensureInitialized();

				// Keep the current track when the service already holds this playlist
				if (!existingPlaylist.isSameInstance(playlist)) {
					if (!existingPlaylist.isSameAs(newPlaylist)) return;

					int i = existingPlaylist.getCurrentIndex();
					if (i == -1 || !AudioItem.areSame(existingPlaylist.getItem(i), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							i = newPlaylist.indexOf(item);
							if (i == -1) {
								i = newPlaylist.indexOfUri(item.uri);
							}
						} else {
							i = -1;
						}
					}

					// An index that wasn't found stays -1 and is rejected here, leaving the new
					// list's own index.
					if (newPlaylist.isValidIndex(i)) {
						newPlaylist.setCurrentIndex(i);
					}
				}

				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	private void showToast(String message) {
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

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * A bgColor of -1 means no background color is given and the controls keep theirs. The
	 * foreground goes through applyToolbarColor, which also handles -1.
	 */
	@Override
	protected void onToolbarSwatchReady(int bgColor, int fgColor) {
		if (bgColor != -1) {
			toolbarColor = bgColor;
			LinearLayout playerControls = (LinearLayout)findViewById(R.id.music_controls);
			if (playerControls != null) {
				playerControls.setBackgroundColor(toolbarColor);
			}
		}
		applyToolbarColor(fgColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * With -1 the foreground comes from the text color of the theme's toolbar_theme style; if that
	 * attribute doesn't resolve, accentColor keeps its previous value. themeAccent is derived from
	 * that style and accentColor. The locals below shadow the view fields of the same names, so
	 * the cached fields are left as they are.
	 */
	private void applyToolbarColor(int fgColor) {
		if (fgColor == -1) {
			int styleResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
			if (styleResId != 0) {
				fgColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, styleResId));
				accentColor = fgColor;
			}
		} else {
			accentColor = fgColor;
		}

		themeAccent = accentColor;
		int styleResId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
		if (styleResId != 0) {
			// Secondary color derived from the toolbar theme
			themeAccent = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, styleResId), accentColor);
		}
		// Now apply the selected foreground color to various UI elements
		ImageView playButton = (ImageView)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseButton = (ImageView)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setTextColor(accentColor);
		}
		TextView currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setTextColor(accentColor);
		}
		ImageView stopButton = (ImageView)findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Labels only the three RingtoneManager types and throws IllegalArgumentException for any
	 * other value; setAsRingtone's callers pass only those constants.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		int messageId = 0;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				messageId = R.string.ringtone;
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				messageId = R.string.notification_sound;
				break;

			case RingtoneManager.TYPE_ALARM:
				messageId = R.string.alarm_sound;
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
		}
		return getString(messageId);
	}

	/**
	 * Checks in order: external storage mounted, a playlist, a valid index, a non-stream item, and
	 * a phone when the type is ringtone (notification and alarm sounds skip that check). Each
	 * failure shows a long toast; success hands the item, the playlist folder and the type to
	 * SetRingtoneService, whose result broadcasts reach SetRingtoneReceiver. The local toasts
	 * shadow the shared toast field.
	 */
	private void setAsRingtone(int item, int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(item)
						? playlist.getItem(item) : null;
				if (audioItem != null) {
					if (audioItem.type.isStream()) {
						String message = getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType));
						Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
						toast.show();
					} else if (hasPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						Intent service = new Intent(Shoutcastradio_1615203881_e4a255c1fe.this, SetRingtoneService.class);
						service.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", audioItem);
						service.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER",
								playlist.folder);
						service.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(service);
					} else {
						Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType));
			Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE means none.
	 */
	private boolean hasPhone() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Moves the list's cursor first so the service receives the list already pointing at the
	 * track. The item comes from the RecyclerView's adapter, so nothing happens when the adapter
	 * has no item there or audioService is null. The play request goes through startService with
	 * the index; trackTitleView is cleared so updatePlaybackUi rewrites the status text, either at
	 * once or after the bind completes.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = adapter != null ? adapter.getItem(position) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
			startService(intent);
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				Shoutcastradio_1615203881_e4a255c1fe.this.updatePlaybackUi();
			}
		}
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Before the menu exists, progressActive remembers the request and onCreateOptionsMenu replays
	 * it; with the item present its action view is expanded and the flag cleared.
	 */
	private void startRefreshProgress() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			progressActive = false;
		} else {
			progressActive = true;
		}
	}

	/**
	 * Collapses the refresh action view when the item exists, and clears the remembered request in
	 * either case.
	 */
	private void stopRefreshProgress() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressActive = false;
	}

	private void setTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * The text is stored before the view lookup, so onSaveInstanceState saves it even when no view
	 * is found.
	 */
	private void setStatusText(String statusText) {
		this.statusText = statusText;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
	}

	/**
	 * Puts the seek bar at 0 and the time text at 0:00; used when playback stops.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Stops blinking and forces the time visible, so it isn't left hidden in an off phase. Does
	 * nothing until currentTimeView has been looked up.
	 */
	private void stopTimeBlink() {
		if (blinkController != null && currentTimeView != null) {
			blinkController.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void startTimeBlink() {
		if (blinkController != null) {
			blinkController.start();
		}
	}

	/**
	 * Each step flips the time view between visible and invisible, starting from the
	 * progressBlinkVisible phase; BlinkController owns the schedule of steps.
	 */
	private BlinkController blinkController = new BlinkController(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				int visible = progressBlinkVisible ? View.VISIBLE : View.INVISIBLE;
				currentTimeView.setVisibility(visible);
				progressBlinkVisible = !progressBlinkVisible;
			}
		}
	});

	/**
	 * Yields "radio_event".
	 */
	private static String getEventName() {
		String activityName = "Radio";
		return activityName.toLowerCase() + "_event";
	}

	/**
	 * Private preference file holding PLAYLIST_MODE and REPEAT_MODE.
	 */
	private SharedPreferences getAudioPrefs() {
		return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * Precedence: the saved mode, then the activity's list, then the service, then SEQUENTIAL. The
	 * saved string must be an enum constant name, as setShuffleMode writes it, because valueOf
	 * throws on anything else.
	 */
	private Playlist.ShuffleMode currentShuffleMode() {
		String savedMode = getAudioPrefs().getString("PLAYLIST_MODE", null);
		Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
		if (shuffleMode == null) {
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

	/**
	 * Stores the first fully visible row (0 when none is), and with a playlist also its player
	 * state and current index, in the activity's own preferences. Called from onPause and before a
	 * refresh.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == RecyclerView.NO_POSITION) {
				index = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);
					if (playlist != null) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Scrolls back to the saved row, 0 by default; refreshList calls it after each adapter update.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * The SAVE request carries only the file name; the list itself goes through setLastPlaylist,
	 * which is done before the service is started.
	 */
	private void persistPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203881_e4a255c1fe.PlaylistManager.action.SAVE",
				null, this, Shoutcastradio_1615203881_e4a255c1fe_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1615203881_e4a255c1fe_playlist.json");
		Shoutcastradio_1615203881_e4a255c1fe_PlaylistManager.setLastPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Builds a template list with this screen's name, source, modes and owner, stores it as the
	 * manager's last playlist, and sends EXPAND with the ids of the file, title, description and
	 * type arrays plus a request to save afterwards. Repeat is fixed to OFF and shuffle comes from
	 * currentShuffleMode. The refresh progress starts here and stops on PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203881_e4a255c1fe.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Shoutcastradio_1615203881_e4a255c1fe_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.name = "Shoutcastradio_1615203881_e4a255c1fe/radio_playlist_60";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = currentShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.ownerClassName = getClass().getName();
		Shoutcastradio_1615203881_e4a255c1fe_PlaylistManager.setLastPlaylist(expander.build());

		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1615203881_e4a255c1fe_track_files);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1615203881_e4a255c1fe_track_titles);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1615203881_e4a255c1fe_track_descriptions);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1615203881_e4a255c1fe_track_types);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1615203881_e4a255c1fe_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
		startService(intent);
		startRefreshProgress();
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its list, then restores the
	 * scroll row. Auto-play follows the same rules as in onServiceConnected and runs only when the
	 * service is already connected; whichever of the two first has both a list and a service
	 * starts the track and clears the flags. Example: launched with AutoPlayTrack 3 and the
	 * service stopped, track 3 starts; with the service paused on this same list nothing starts,
	 * but the flags are still cleared.
	 */
	private void refreshList() {
		if (recyclerView != null) {
			if (recyclerView.getAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(
						this,
						this,
						Shoutcastradio_1615203881_e4a255c1fe.this,
						playlist,
						R.layout.audio_list_row_shoutcastradio_1615203881_e4a255c1fe);
				recyclerView.setAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			restoreListPosition();

			if (playlist != null && audioService != null) {
				if (autoPlayTrack >= 0) {
					int trackIndex = autoPlayTrack;
					boolean isActivePlaylist = playlist.isSameAs(audioService.getPlaylist());

					if (audioService.isStopped() || (audioService.isPaused() && !isActivePlaylist)) {
						playTrack(trackIndex);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					boolean isActivePlaylist = playlist.isSameAs(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !isActivePlaylist)) {
						playTrack(0);
					}
					autoPlayPending = false;
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Dispatches on the view id; play, pause and stop need a connected service and reach it as
	 * intents.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play re-sends the list each time and starts at its current index, or 0
					// without a list.
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
					startService(playIntent);
					getEventName();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service when it plays this list; otherwise only the
				// local cursor moves and the rows are redrawn.
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE; repeat cycles OFF, ONE_TRACK,
				// ALL_TRACKS and back to OFF, with a null mode counting as OFF.
				if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				Playlist.RepeatMode repeatMode = (playlist != null && playlist.repeatMode != null)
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
					default:
						break;
				}
			}
		}
	}

	/**
	 * Cancels any info fetch with interruption and drops the service reference before super;
	 * blinking is stopped afterwards.
	 */
	@Override
	public void onDestroy() {
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
		if (blinkController != null) blinkController.stop();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads the content ad into the same contentAdLayout container onCreate uses.
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	/**
	 * Request codes 1, 2 and 3 are the ringtone types that checkStoragePermissionThen used as
	 * codes; the index comes from pendingPermissionRequest. An empty grantResults counts as
	 * denied. The pending pair is cleared afterwards in every case, codes passed to super
	 * included.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setTitle(R.string.Shoutcastradio_1615203881_e4a255c1fe_activity_title);

		// The controls stub is replaced by radio_controls; an inflated id of -1 leaves the
		// inflated root with the id from its own layout. If inflation yields no view the stub is
		// hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// The buttons are found once here and wired to onClick.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// No null check here: the layout must contain R.id.recycler, because playTrack, onClick
		// and the receivers use recyclerView directly.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (accentColorIndex == -1) {
			accentColorIndex = StationNames.getTitleResId(this);
		}

		// Restores the track info and menu state saved in onSaveInstanceState; isGettingTrackInfo
		// is true when a fetch was running at save time.
		boolean isGettingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			isGettingTrackInfo = pendingItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			String statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		boolean fromNotification = false;
		final Intent intent = getIntent();
		if (intent != null) {
			// Example: a fresh launch carrying AutoPlayTrack 2 plays track 2; a launch from the
			// notification plays nothing unless it carries the extra, since autoPlayPending is
			// then false.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = (savedInstanceState == null && !fromNotification);
		// When the manager isn't already loading, an expandable list is loaded from its saved JSON
		// with an 86400000 ms (24 hour) limit, or 0 while track info is shown or being fetched;
		// otherwise the list is built at once from the resource arrays and shown. When a load is
		// already running, the flags are recomputed only on a fresh start and the progress
		// indicator resumes if the manager is expanding.
		if (!Shoutcastradio_1615203881_e4a255c1fe_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1615203881_e4a255c1fe_track_types,
					R.array.Shoutcastradio_1615203881_e4a255c1fe_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = (!showingTrackInfo && !isGettingTrackInfo) ? 86400000L : 0;
				loadPlaylist(maxAge);
			} else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.name = "Shoutcastradio_1615203881_e4a255c1fe/radio_playlist_60";
				Playlist.PlaylistExpander loaded = expander.withResources(this,
						R.array.Shoutcastradio_1615203881_e4a255c1fe_track_files,
						R.array.Shoutcastradio_1615203881_e4a255c1fe_track_titles,
						R.array.Shoutcastradio_1615203881_e4a255c1fe_track_descriptions,
						R.array.Shoutcastradio_1615203881_e4a255c1fe_track_types);
				loaded.source = Playlist.PlaylistSource.AUTOMATIC;
				loaded.shuffleMode = currentShuffleMode();
				loaded.repeatMode = Playlist.RepeatMode.OFF;
				loaded.ownerClassName = getClass().getName();
				playlist = loaded.build();
				refreshList();
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1615203881_e4a255c1fe_track_types,
						R.array.Shoutcastradio_1615203881_e4a255c1fe_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Shoutcastradio_1615203881_e4a255c1fe_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}

		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
		// -1 makes the foreground color come from the theme.
		applyToolbarColor(-1);
	}

	/**
	 * Cancelling the progress dialog stops the fetch and removes the dialog, so the next
	 * showDialog builds a fresh one. The info dialog keeps its inflated view in trackInfoView; OK
	 * and cancel clear showingTrackInfo so the saved state stops asking for it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_PROGRESS:
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							Shoutcastradio_1615203881_e4a255c1fe.this.removeDialog(DIALOG_PROGRESS);
						}
					}
				});
				break;

			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create();
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The row and player state are saved each time the screen leaves the foreground.
		saveListPosition();
		blinkAllowed = false;
	}

	/**
	 * For expandable lists only: ads are reset, then an EXPANDED status triggers a new expansion
	 * and a SAVED status a reload with the 24 hour limit; other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.reset();
			PlaylistStatus status = Shoutcastradio_1615203881_e4a255c1fe_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Set when the activity is being recreated for a configuration change.
		blinkAllowed = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * For the progress dialog this starts the fetch for pendingItem; every dialog swap is posted
	 * to the handler so it runs after the current showDialog call returns.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case DIALOG_PROGRESS:
				final AudioItem item = pendingItem;
				if (item != null) {
					// Streams are queried by url with ShoutcastInfoTask, unless the url equals
					// lastBadHtml, in which case an empty result is shown straight away.
					if (item.type.isStream()) {
						if (isNewBadHtml(item.uri)) {
							pendingItem = item;
							TrackInfoCallback callback = new TrackInfoCallback() {
								@Override
								public void trackInfoReceived(StreamInfo info) {
									showTrackInfo(item, info);
								}
							};
							ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(callback);
							infoTask = shoutcastTask;
							shoutcastTask.execute(item.uri);
						} else {
							showTrackInfo(item, StreamInfo.empty());
						}
					} else {
						pendingItem = item;
						TrackInfoCallback callback = new TrackInfoCallback() {
							@Override
							public void trackInfoReceived(StreamInfo info) {
								showTrackInfo(item, info);
							}
						};
						// Asset items open a descriptor inside the playlist folder, e.g. folder
						// "music" and uri "a.mp3" give "music/a.mp3"; with no folder the uri alone
						// is used. A missing asset puts error_track_file_does_not_exist into the
						// info dialog instead. Other files are queried by uri with StreamInfoTask.
						if (item.isAsset()) {
							AssetInfoTask assetTask = new AssetInfoTask(callback);
							infoTask = assetTask;
							try {
								String itemURI = item.uri;
								String albumFolder = playlist != null ? playlist.folder : null;
								final String assetName;
								if (albumFolder != null && !"".equals(albumFolder)) {
									assetName = albumFolder + "/" + itemURI;
								} else {
									assetName = itemURI;
								}
								AssetFileDescriptor assetFile = getAssets().openFd(assetName);
								assetTask.execute(assetFile);
							} catch (IOException e) {
								e.printStackTrace();
								infoTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										public void run() {
											removeDialog(DIALOG_PROGRESS);
											String title = item.title;
											String trackInfo = getString(R.string.error_track_file_does_not_exist);
											trackInfoTitle = title;
											trackInfoShoutcast = trackInfo;
											trackInfoAlbum = "";
											trackInfoArtist = "";
											trackInfoYear = "";
											trackInfoDescription = item.description;
											showingTrackInfo = true;
											showDialog(DIALOG_TRACK_INFO);
										}
									});
								}
							}
						} else {
							StreamInfoTask streamTask = new StreamInfoTask(callback);
							infoTask = streamTask;
							streamTask.execute(item.uri);
						}
					}
				} else {
					// With no item to describe, the info dialog shows error_missing_track_info and
					// every other field empty.
					if (handler != null) {
						handler.post(new Runnable() {
							public void run() {
								removeDialog(DIALOG_PROGRESS);
								trackInfoTitle = null;
								trackInfoAlbum = null;
								trackInfoArtist = null;
								trackInfoYear = null;
								trackInfoShoutcast = null;
								String trackInfo = getString(R.string.error_missing_track_info);
								trackInfoTitle = "";
								trackInfoShoutcast = trackInfo;
								trackInfoAlbum = "";
								trackInfoArtist = "";
								trackInfoYear = "";
								trackInfoDescription = "";
								showingTrackInfo = true;
								showDialog(DIALOG_TRACK_INFO);
							}
						});
					}
				}
				break;

			// Each section's heading, rule and text are hidden together when the value is null or
			// empty, and shown with the value otherwise; an empty title shows track_has_no_title
			// instead.
			case DIALOG_TRACK_INFO:
				if (showingTrackInfo && trackInfoView != null) {

					TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleView != null) {
						String title = null;
						if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
							title = getString(R.string.track_has_no_title);
						} else {
							title = trackInfoTitle;
						}
						titleView.setText(title);
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
						if (artistHeading != null) artistHeading.setVisibility(View.GONE);
						if (artistLine != null) artistLine.setVisibility(View.GONE);
						if (artistView != null) artistView.setVisibility(View.GONE);
					} else {
						if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
						if (artistView != null) {
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
						if (albumHeading != null) albumHeading.setVisibility(View.GONE);
						if (albumLine != null) albumLine.setVisibility(View.GONE);
						if (albumView != null) albumView.setVisibility(View.GONE);
					} else {
						if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
						if (albumView != null) {
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear == null || trackInfoYear.length() <= 0) {
						if (yearHeading != null) yearHeading.setVisibility(View.GONE);
						if (yearLine != null) yearLine.setVisibility(View.GONE);
						if (yearView != null) yearView.setVisibility(View.GONE);
					} else {
						if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
						if (yearView != null) {
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					}

					View scHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View scLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView scView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
						if (scHeading != null) scHeading.setVisibility(View.GONE);
						if (scLine != null) scLine.setVisibility(View.GONE);
						if (scView != null) scView.setVisibility(View.GONE);
					} else {
						if (scHeading != null) scHeading.setVisibility(View.VISIBLE);
						if (scLine != null) scLine.setVisibility(View.VISIBLE);
						if (scView != null) {
							scView.setText(trackInfoShoutcast);
							scView.setVisibility(View.VISIBLE);
						}
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
						if (descriptionView != null) descriptionView.setVisibility(View.GONE);
					} else {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionView != null) {
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The saved scroll offset is applied only when a description is
								// shown, and is posted so it runs after the scroll view is laid
								// out.
								scrollView.post(new Runnable() {
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Share is kept as an always-shown action with its icon, or removed; refresh is kept only
	 * while needRefreshAction holds, and a progress request remembered before the menu existed is
	 * replayed. The menu then goes to a base-class overload.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShareAction) {
			MenuItem shareAction = menu.findItem(R.id.share);
			if (shareAction != null) {
				shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareAction != null) {
					shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareAction.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActive) {
				startRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Returns true for handled items; anything else, the shuffle items included, also goes to
	 * super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.share:
				// Share text precedence: the service's now-playing text when it is active, unless
				// it reads no_track, plus the uri for remote items; else the list's current item
				// through buildNowPlayingText; else the station name. Example: an active service
				// with text "Song" on a remote item with uri "u" gives listening_to("Song")
				// followed by " u".
				String trackTitle = "";
				if (audioService != null && audioService.isActive()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						trackTitle = getString(R.string.listening_to, title);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						if (currentItem.isRemote()) {
							if (trackTitle.length() > 0) {
								trackTitle += " ";
							}
							trackTitle += currentItem.uri;
						}
					}
				} else {
					if (playlist != null && playlist.getCurrentIndex() != -1) {
						AudioItem currentItem = playlist.getCurrentItem();
						trackTitle = buildNowPlayingText(currentItem);
					}
				}

				if (trackTitle.length() == 0) {
					String stationName = StationNames.getStationName(Shoutcastradio_1615203881_e4a255c1fe.this, accentColorIndex);
					trackTitle = getString(R.string.listening_to, stationName);
				}

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
				startActivity(sendIntent);
				break;

			case R.id.refresh:
				// The scroll row is saved before the list is rebuilt.
				saveListPosition();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				} else {
					handled = false;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				} else {
					handled = false;
				}
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				} else {
					handled = false;
				}
				break;

			// Always answers with no_current_track.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;

			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;

			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;

			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;

			default:
				handled = false;
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Binds the audio service with the START action and player type 3 unless it is bound or a bind
	 * is pending, and binds the cache service on each start. The three receivers go through
	 * LocalBroadcastManager, so only broadcasts sent within this process reach them; each is
	 * registered once per start and removed in onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playbackMode = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent service = new Intent("com.mivorio.dev315366.app303886.audio.action.START",
					null, this, AudioService.class);
			service.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE",
					3);
			bindService(service, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615203881_e4a255c1fe.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203881_e4a255c1fe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203881_e4a255c1fe.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203881_e4a255c1fe.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203881_e4a255c1fe.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
		// Update play and pause button states etc
		updatePlaybackUi();
	}

	/**
	 * Saves an expandable list unless a save is already running, cancels the cache task, unbinds
	 * and unregisters what onStart set up, drops cached views so they are looked up again, and
	 * stops the refresh progress.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable && !Shoutcastradio_1615203881_e4a255c1fe_PlaylistManager.isSaving(this)) {
			persistPlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound) {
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
		stopRefreshProgress();
	}

	/**
	 * Acts only when the service plays this screen's list. The status text is rewritten only when
	 * trackTitleView is null, as after playTrack or onStop; the ticker is removed before being
	 * posted again, so repeated calls don't queue a second run on that view.
	 */
	private void updatePlaybackUi() {
		if (audioService != null && isPlaylistActive()) {
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					setStatusText(audioService.getNowPlayingText());
				}
				int seekPosition = audioService.getPosition();
				if (seekPosition != -1) {
					setTimeText(TimeFormatter.format(seekPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.removeCallbacks(progressTicker);
						currentTimeView.postDelayed(progressTicker, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Compares content through isSameAs, not identity; false when audioService or playlist is
	 * null.
	 */
	private boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * The group id encodes the action and the item id the playlist index; onContextItemSelected
	 * decodes both. The info entry needs a non-null item, and the ringtone entry also needs a
	 * phone.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int item) {
		if (playlist != null && playlist.isValidIndex(item)) {
			AudioItem audioItem = playlist.getItem(item);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.title);
				menu.add(6, item, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasPhone()) {
				menu.add(1, item, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, item, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, item, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, item, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Item id -1 goes straight to super. Groups 1 to 3 check write-settings access first and
	 * storage permission second, both ending in setAsRingtone; group 6 stores the item and shows
	 * the progress dialog, whose onPrepareDialog starts the fetch. Unknown groups go to super, and
	 * handled groups return true.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final int index = item.getItemId();
		if (index == -1) return super.onContextItemSelected(item);

		switch (item.getGroupId()) {
			case 1:
				if (ringtoneAllowed) {
					if (canWriteSettings()) {
						checkStoragePermissionThen(1, index);
					} else {
						checkWriteSettingsThen(1, index);
					}
				}
				break;

			case 2:
				if (notificationAllowed) {
					if (canWriteSettings()) {
						checkStoragePermissionThen(2, index);
					} else {
						checkWriteSettingsThen(2, index);
					}
				}
				break;

			case 3:
				if (alarmAllowed) {
					if (canWriteSettings()) {
						checkStoragePermissionThen(3, index);
					} else {
						checkWriteSettingsThen(3, index);
					}
				}
				break;

			case 4:
				if (shareAllowed) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem shareItem = playlist.getItem(index);
						if (shareItem != null) {
							String aboutText = buildNowPlayingText(shareItem);
							if (aboutText.length() == 0) {
								String stationName = StationNames.getStationName(Shoutcastradio_1615203881_e4a255c1fe.this, accentColorIndex);
								aboutText = getString(R.string.listening_to, stationName);
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, aboutText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			case 6:
				// show track info
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null) {
						pendingItem = audioItem;
						showDialog(DIALOG_PROGRESS);
					}
				}
				break;

			case 11:
				if (this.playlist != null) {
					// This local shadows the pendingItem field, so the track info state isn't
					// touched.
					AudioItem pendingItem = this.playlist.getItem(index);
					if (pendingItem != null && pendingItem.isDownloadable() && !pendingItem.type.isStream()) {
						// Separate request codes from RequestCodes.next keep the play and load
						// PendingIntents distinct, since PendingIntents that differ only in extras
						// are treated as the same.
						final int requestCode = RequestCodes.next();
						Playlist trackPlaylist = this.playlist;
						final String title = pendingItem.title;
						final Intent pendingIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY",
								null, this, AudioService.class);
						pendingIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
						pendingIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
						if (trackPlaylist != null) {
							pendingIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", trackPlaylist.id);
						}
						pendingIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
								Shoutcastradio_1615203881_e4a255c1fe_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							pendingIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
						}
						Intent loadIntent = Shoutcastradio_1615203881_e4a255c1fe_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615203881_e4a255c1fe_playlist.json");
						pendingIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
						// The PLAY intent, carrying the track, player type, playlist id, manager
						// prefix and a nested intent that loads the playlist, is handed to the
						// download request as its auto-play intent; without a bound cache service
						// the DOWNLOAD request goes through startService instead.
						PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, pendingIntent, 0);
						if (autoPlayIntent != null) {
							if (audioCacheService != null) {
								audioCacheService.download(pendingItem.uri, false, true, autoPlayIntent);
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI",
										pendingItem.uri);
								intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY",
										true);
								intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT",
										autoPlayIntent);
								startService(intent);
							}
							getEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this,
									R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG)
									.show();
						}
					}
				}
				break;

			case 12:
				if (this.playlist != null) {
					AudioItem pendingItem = this.playlist.getItem(index);
					// Download without auto-play: a bound service is asked through
					// downloadIfMissing, otherwise a DOWNLOAD intent is sent.
					if (pendingItem != null && pendingItem.isDownloadable() && !pendingItem.type.isStream()) {
						final Intent intent;
						if (audioCacheService == null) {
							intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI",
									pendingItem.uri);
							intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY",
									false);
							startService(intent);
						} else {
							audioCacheService.downloadIfMissing(pendingItem.uri);
						}
					}
				}
				break;

			case 13:
				// Cancelling needs a bound cache service; without one nothing happens.
				if (this.playlist != null && audioCacheService != null) {
					AudioItem pendingItem = this.playlist.getItem(index);
					if (pendingItem != null) {
						audioCacheService.cancelDownload(pendingItem.uri);
					}
				}
				break;

			case 14:
			case 15:
				playTrack(index);
				getEventName();
				getActivityTitleForAnalytics();
				break;

			// Pause and stop only apply to the current track of the active playlist.
			case 16:
				if (audioService != null && this.playlist != null) {

					boolean isActivePlaylist = this.playlist.isSameAs(audioService.getPlaylist());
					boolean isCurrentTrack = isActivePlaylist && this.playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;

			case 17:
				if (audioService != null && this.playlist != null) {
					boolean isActivePlaylist = this.playlist.isSameAs(audioService.getPlaylist());
					boolean isCurrentTrack = isActivePlaylist && this.playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;

			case 18:
				// The current track is stopped directly and then its downloaded size zeroed; for
				// any other track only the size is zeroed, which needs a bound cache service. The
				// rows are redrawn only when something changed.
				if (audioService != null && this.playlist != null) {
					boolean isActivePlaylist = this.playlist.isSameAs(audioService.getPlaylist());
					boolean isCurrentTrack = isActivePlaylist && this.playlist.isCurrentIndex(index);
					boolean needsUpdate = false;
					if (isCurrentTrack) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stop();
						if (audioCacheService != null) {
							audioCacheService.setDownloadedSize(this.playlist.getUri(index), 0);
						}
						needsUpdate = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setDownloadedSize(this.playlist.getUri(index), 0);
							needsUpdate = true;
						}
					}
					if (needsUpdate) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Delete goes through the bound service or, without one, a DELETE intent.
			case 19:
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService == null) {
							Intent intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI",
									audioItem.uri);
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

	@Override
	public void onItemClick(int position) {
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (position < 0) return;
		playTrack(position);
		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Ignores every broadcast while the service plays another list. The STATE_CHANGED state string
	 * must name an AudioService.PlaybackState constant, and after any state the rows are redrawn
	 * so their indicators follow.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlaylistActive()) return;

			if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
				if (state != null) {
					switch (state) {
						// Preparing shows the new title and the pause button and resets the
						// position; Playing lets updatePlaybackUi restart the ticker; Paused
						// blinks the time; Stopped resets and clears the status text unless it
						// reads no_track.
						case Preparing:
							if (audioService != null) {
								setStatusText(audioService.getNowPlayingText());
							}
							updatePlayPauseButtons(true);
							stopTimeBlink();
							if (seekBar != null) {
								seekBar.setProgress(0);
							}
							setTimeText("0:00");
							break;

						case Playing:
							updatePlaybackUi();
							updatePlayPauseButtons(true);
							stopTimeBlink();
							break;

						case Paused:
							updatePlayPauseButtons(false);
							startTimeBlink();
							break;

						case Stopped:
							resetProgress();
							updatePlayPauseButtons(false);
							stopTimeBlink();
							if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
								setStatusText("");
							}
							break;

						default:
							break;
					}
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
				// A missing position extra reads as 0.
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
				// An empty text becomes no_track. While the service is stopped a non-empty text
				// becomes "" unless the status already reads no_track. Example: stopped, status
				// "Song", new text "Other" gives ""; with status no_track it gives "Other".
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = getString(R.string.no_track);
				} else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						trackTitle = "";
					}
				}
				setStatusText(trackTitle);
			} else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
				// The error text replaces the status line; without a message nothing changes.
				String errorText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
				if (errorText != null) {
					setStatusText(errorText);
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Reconciles the cache entries of the activity's playlist with files on disk and with
	 * playback, in the background. It works on the activity held in its activity field, which must
	 * be set before execute, and returns whether anything changed so onPostExecute redraws the
	 * rows only then.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

		Shoutcastradio_1615203881_e4a255c1fe activity;

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Object doInBackground(Object[] params) {
			boolean changed = false;
			if (activity.playlist != null && activity.audioCacheService != null) {
				boolean autoCache = CachePrefs.isCacheEnabled();
				boolean autoQueue = CachePrefs.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					// When the service plays this list, its current item is matched against each
					// row; otherwise AudioItem.empty() is matched instead.
					boolean playlistIsActive = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					AudioItem currentItem = playlistIsActive
							? activity.audioService.getCurrentItem()
							: AudioItem.empty();
					int count = activity.playlist.size();
					for (int i = 0 ; i < count && !isCancelled() ; i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item == null) continue;
						String source = item.uri;
						boolean isCurrentItem = item.matches(currentItem);

						if (activity.audioCacheService.contains(source)) {
							CacheItem cacheEntry = activity.audioCacheService.getItem(source);
							// A downloaded flag is cleared when caching is off or the file is
							// gone; an entry in DOWNLOADED state without the flag gets the flag
							// back if caching is on and the file exists, or drops to NONE.
							if (cacheEntry.downloaded) {
								if (!autoCache || !activity.isCached(cacheEntry.fileName)) {
									activity.audioCacheService.setDownloaded(source, false);
									changed = true;
								}
							} else if (cacheEntry.state == CacheItem.CacheState.DOWNLOADED) {
								if (autoCache && activity.isCached(cacheEntry.fileName)) {
									activity.audioCacheService.setDownloaded(source, true);
								} else {
									activity.audioCacheService.setState(source, CacheItem.CacheState.NONE);
								}

								changed = true;
							}
							CacheItem.CacheState entryState = cacheEntry.state;
							// Queued entries are downloaded when auto-download is on and the item
							// is a downloadable non-stream; a PLAYING or STREAMING state left on
							// anything but the current item of the active list becomes STOPPED.
							if (autoQueue && entryState == CacheItem.CacheState.QUEUED) {
								if (item.isDownloadable() && !item.type.isStream()) {
									activity.audioCacheService.downloadIfMissing(item.uri);
								}
							} else if (entryState == CacheItem.CacheState.PLAYING || entryState == CacheItem.CacheState.STREAMING) {
								if (!playlistIsActive || !isCurrentItem) {
									activity.audioCacheService.setState(source, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
						}

						// The current item of the active list then gets STREAMING, PLAYING or
						// PAUSED from the service's state; a stopped service leaves it as it is.
						if (playlistIsActive && isCurrentItem) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setState(source, CacheItem.CacheState.STREAMING);
								} else {
									activity.audioCacheService.setState(source, CacheItem.CacheState.PLAYING);
								}

								changed = true;
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setState(source, CacheItem.CacheState.PAUSED);
								changed = true;
							}
						}
					}
				} else {
					// Without the audio service only the downloaded-flag reconciliation runs.
					int count = activity.playlist.size();
					for (int i = 0 ; i < count && !isCancelled() ; i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item == null) continue;
						String source = item.uri;
						if (activity.audioCacheService.contains(source)) {
							CacheItem cacheEntry = activity.audioCacheService.getItem(source);
							if (cacheEntry.downloaded) {
								if (!autoCache || !activity.isCached(cacheEntry.fileName)) {
									activity.audioCacheService.setDownloaded(source, false);
									changed = true;
								}
							} else if (cacheEntry.state == CacheItem.CacheState.DOWNLOADED) {
								if (autoCache && activity.isCached(cacheEntry.fileName)) {
									activity.audioCacheService.setDownloaded(source, true);
								} else {
									activity.audioCacheService.setState(source, CacheItem.CacheState.NONE);
								}
								changed = true;
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			return changed;
		}

		@Override
		protected void onPostExecute(Object result) {
			Boolean changed = (Boolean)result;
			if (!isCancelled() && changed) {
				if (activity.recyclerView != null) {
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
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
	 * Applies the manager's results. For LOADED and EXPANDED, isActivePlaylist is computed before
	 * playlist is replaced, so it compares the service's list with the old one, and a service with
	 * no list counts as active. The new list gets repeat OFF and the current shuffle mode, goes
	 * through applyPlaylist and refreshList, and is handed to the service when the old one was
	 * active.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203881_e4a255c1fe.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean isActivePlaylist = (audioService != null) &&
						(audioService.getPlaylist() == null
								|| audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist newPlaylist = Shoutcastradio_1615203881_e4a255c1fe_PlaylistManager.getLastPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					applyPlaylist(playlist);
					refreshList();
					// A loaded list is saved back at once; an expanded one is not, because the
					// EXPAND request already asks the manager to save after expanding.
					persistPlaylist();
					if (isActivePlaylist) {
						audioService.setPlaylist(Shoutcastradio_1615203881_e4a255c1fe.this.playlist);
						audioService.playerType = 3;
					}
					updatePlaybackUi();
					if (audioService != null && isPlaylistActive()
							&& audioService.getState() == AudioService.PlaybackState.Paused) {
						startTimeBlink();
					}
				}
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203881_e4a255c1fe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// On NOT_LOADED the list is expanded from the resource arrays.
				expandPlaylist();
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203881_e4a255c1fe.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isActivePlaylist = (audioService != null) &&
						(audioService.getPlaylist() == null
								|| audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist newPlaylist = Shoutcastradio_1615203881_e4a255c1fe_PlaylistManager.getLastPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					applyPlaylist(playlist);
					refreshList();
					if (isActivePlaylist) {
						audioService.setPlaylist(Shoutcastradio_1615203881_e4a255c1fe.this.playlist);
						audioService.playerType = 3;
					}
				}
				// The progress stops even when the manager returned no playlist.
				stopRefreshProgress();
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203881_e4a255c1fe.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203881_e4a255c1fe.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
				if (status != null) {
					// The status must name a PlaylistStatus constant; only ERROR_EXPANDING stops
					// the progress.
					PlaylistStatus statusValue = PlaylistStatus.valueOf(status);
					switch (statusValue) {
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
}
