/*
 * Runs the radio screen: a track list with play, pause and stop controls, bound to AudioService
 * for playback and to AudioCacheService for cached downloads. The playlist is built directly from
 * resource arrays, or loaded, expanded and saved by the PlaylistManager service, whose replies
 * arrive as local broadcasts to PlaylistManagerReceiver; AudioServiceReceiver turns playback
 * broadcasts into title, time and button updates. Binding and receiver registration happen in
 * onStart and are undone in onStop, and the playlist field may be swapped for the service's own
 * instance when both hold the same tracks. Context-menu entries can set a track as a ringtone,
 * notification or alarm sound after the write-settings and storage permission steps, share it,
 * fetch its info through a progress dialog and a background task, or manage its cache entry.
 * Autoplay on a fresh launch runs once, in either onServiceConnected or refreshPlaylistView,
 * whichever first sees both a playlist and a service.
 */
package com.mivorio.dev315366.app303886;

import android.Manifest;
import android.app.AlarmManager;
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
 * Screen that shows one radio playlist and drives playback through AudioService. It is its own
 * click, row-selection and context-menu listener, so refreshPlaylistView passes this three times
 * when it builds the adapter, and the adapter's callbacks land in onTrackSelected and
 * populateContextMenu. State is kept in fields shared by the lifecycle methods, the two service
 * connections and the receivers, so the field comments below give the rules each path relies on.
 */
public class Shoutcastradio_1615199446_3b9475d092 extends MivorioActivity
		implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
				   PlaylistAdapter.ContextMenuListener {

	private static boolean initialized = true;

	/**
	 * One checker shared by every instance of this activity; isParentReachable asks it with the
	 * "material" key each time it is called.
	 */
	private static MivorioActivity.ParentChecker themeChecker =
			new MivorioActivity.ParentChecker();

	/**
	 * Created in onCreate; onStart registers the three receivers with it and onStop unregisters
	 * them, so registration stays local to this app process.
	 */
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Each receiver is created and registered in onStart only while its field is null, and onStop
	 * unregisters it and sets the field back to null, so a null field means the receiver is not
	 * registered.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Track list shown by the adapter. It may be replaced by the service's own Playlist instance
	 * when both hold the same tracks (isSameAs), after which index and state changes made here and
	 * in the service act on one shared object.
	 */
	private Playlist playlist;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Set only in onCreateOptionsMenu and only when needRefreshAction is true; null means the menu
	 * is not built yet or has no refresh item, and showRefreshProgress then records the request in
	 * startProgressWhenReady instead.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * These three flags are written to the instance state in onSaveInstanceState and read back in
	 * onCreate, so a recreated activity keeps the refresh item and any pending spinner.
	 */
	private boolean playlistExpandable;
	private boolean instanceRetained;
	private boolean needRefreshAction;
	private boolean startProgressWhenReady;

	/**
	 * Request code 1, 2 or 3 (ringtone, notification, alarm) and the list position still waiting
	 * for a permission answer; -1 in both means nothing is pending. pendingRingtoneType holds a
	 * row position, not a RingtoneManager type.
	 */
	private int pendingPermissionRequest = -1;
	private int pendingRingtoneType = -1;

	/**
	 * Created once by showToast and reused, so a second mode toast replaces the text of the first
	 * instead of queuing behind it.
	 */
	private Toast toast = null;

	private int swatchColor;
	/**
	 * Replaced by applyThemeColors, which onCreate calls and onToolbarSwatchReady calls again;
	 * accentColorDark is recomputed from accentColor on every call.
	 */
	private int accentColor = 0xdfffffff;
	private int accentColorDark = 0xdfffffff;

	private AudioService audioService;
	/**
	 * bindRequested keeps onStart from binding a second time while a bind is still in flight;
	 * onStop clears both flags after unbinding so the next onStart binds again.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * These flags decide which context-menu entries populateContextMenu adds and which
	 * onContextItemSelected acts on; none of them is changed in this class, so only the share
	 * entry is offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;

	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * True only for a fresh launch that did not come from the notification; cleared once autoplay
	 * has been considered with a playlist and a bound service.
	 */
	private boolean autoPlayOnStart;
	private boolean titleBlinkOn = false;

	/**
	 * Set to null when the cache service disconnects.
	 */
	private CacheSession audioCacheState;

	/**
	 * Receives the AudioService instance. On connect it aligns the service's playlist with this
	 * screen's list and may start autoplay, because the service can connect before or after the
	 * playlist has arrived.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// We've bound to AudioService, cast IBinder and get AudioService instance
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();

			serviceBound = true;

			// Runs before the playlist is handed over, so it only shows progress when the service
			// already plays an equal list.
			updatePlaybackUi();
			if (audioService != null) {
				if (isCurrentPlaylistActive()) {
					if (audioService.getState() ==
							AudioService.PlaybackState.Paused) {
						// A service paused on this list stops the blinker, so the elapsed time no
						// longer flashes.
						if (blinker != null) blinker.stop();
					}
				}
			}

			if (playlist != null) {
				if (audioService != null) {
					Playlist serviceTracks = audioService.getPlaylist();
					// A service with no tracks simply takes this screen's list, with autoplay in
					// the service turned off so playback starts only from here.
					if ((serviceTracks == null) || (serviceTracks.size() == 0)) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
					}
					else if (playlist.isSameAs(serviceTracks)) {
						// With the same tracks the service's instance is adopted, and the adapter
						// is switched to it, so the current index and playback state shown come
						// from the service.
						playlist = serviceTracks;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);

						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) adapter.setPlaylist(serviceTracks);
					}

					// A track index passed in the launch intent takes priority over the first-run
					// autoplay of track 0. Both flags are cleared so playback starts only once per
					// launch.
					// As in refreshPlaylistView, auto-play starts only when the service is stopped,
					// or paused on another list.
					boolean canAutoPlay = audioService.isStopped()
							|| (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
					// For example, a launch intent with AutoPlayTrack 2 while the service is
					// stopped plays index 2; if the service is playing, nothing starts, yet both
					// flags are still cleared so a later refreshPlaylistView does not try again.
					if (autoPlayTrack >= 0) {
						if (canAutoPlay) {
							playTrack(autoPlayTrack);
						}
						autoPlayTrack = -1;
						autoPlayOnStart = false;
					}
					else if (autoPlayOnStart) {
						if (canAutoPlay) {
							playTrack(0);
						}
						autoPlayOnStart = false;
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// audioService keeps its last value here; it is set to null only in onDestroy.
			serviceBound = false;
		}
	};

	private boolean audioCacheBound;
	private AudioCacheService audioCacheService;

	/**
	 * Receives the AudioCacheService instance; the cache is selected on every connect, so a rebind
	 * after onStop reselects the same cache files.
	 */
	private ServiceConnection audioCacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// We've bound to AudioCacheService, cast IBinder and get AudioCacheService instance
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			// Cache actions in onContextItemSelected call the service directly while this is bound
			// and fall back to start intents when audioCacheService is null.
			audioCacheBound = true;

			audioCacheService.selectCache("audio_cache.dat");
			audioCacheService.setCacheFile("Shoutcastradio_1615199446_3b9475d092_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioCacheBound = false;
			audioCacheState = null;
		}
	};

	private CacheSyncTask cacheSyncTask;

	/**
	 * Track-info dialog state, saved in onSaveInstanceState and restored in onCreate: the strings
	 * fill the dialog rows, trackInfoScrollY restores its scroll, pendingTrackInfoItem is the item
	 * whose info is being fetched and trackInfoTask is the running fetch.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem pendingTrackInfoItem;
	TrackInfoTask trackInfoTask;
	private View trackInfoView;
	/**
	 * Compared with an item's URI by isNewHtml; onPrepareDialog only starts a stream fetch when
	 * the two differ, and a completed stream fetch sets this back to null.
	 */
	volatile String lastBadHtml;

	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlayerType displayMode = PlayerType.STREAM;
	/**
	 * Each tick flips currentTimeView between visible and invisible, flashing the elapsed time;
	 * started on Preparing, Stopped and Playing broadcasts and stopped on Paused, on a paused
	 * service at connect or load, and in onDestroy.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(titleBlinkOn ? View.VISIBLE : View.INVISIBLE);
				titleBlinkOn = !titleBlinkOn;
			}
		}
	});

	// Updates the seek bar and the elapsed time once a second while playing
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// The runnable reposts itself only while isPlaying is true, so the once-a-second loop
			// ends by itself on pause or stop; a position of -1 shows 0:00, and without a seek bar
			// the loop posts on currentTimeView instead.
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
					return;
				}

				int position = audioService.getPosition();
				if (position != -1) {
					setCurrentTimeText(TimeFormatter.format(position));
				}
				else {
					setCurrentTimeText("0:00");
				}

				if (audioService.isPlaying()) {
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * -1 until onCreate resolves it through StationNames; the share paths use it to name the
	 * station when there is no track text.
	 */
	int appIconId = -1;
	private String statusText;
	/**
	 * Track index from the launch intent extra AutoPlayTrack; -1 means none was asked for.
	 */
	private int autoPlayTrack = -1;

	@Override
	public void onTrackSelected(int position) {
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored before playTrack is
		// called.
		if (position < 0) return;

		playTrack(position);

		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Fills a row's context menu. The group id names the action (1 ringtone, 2 notification, 3
	 * alarm, 4 share, 6 track info) and the item id carries the row position, which
	 * onContextItemSelected decodes; for example a long press on row 5 with sharing on adds group
	 * 4, id 5, so choosing it shares playlist item 5. Track info is offered only when the row has
	 * an item.
	 */
	@Override
	public void populateContextMenu(ContextMenu menu, int position) {
		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if(ringtoneEnabled && hasTelephony()) {
				menu.add(1, position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if(notificationEnabled) {
				menu.add(2, position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if(alarmEnabled) {
				menu.add(3, position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if(shareEnabled) {
				menu.add(4, position, 0,
						R.string.audio_context_menu_share);
			}
		}

	}

	/**
	 * Returns true when no TelephonyManager is available or the phone type is anything but
	 * PHONE_TYPE_NONE; false hides the ringtone entry and makes setAsRingtoneType refuse a
	 * ringtone.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		if(tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			return true;
		}
		return false;
	}

	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Second step of setting a sound, run once write-settings access is granted. The code and
	 * position are stored first so the asynchronous answer can finish the job; then it shows the
	 * rationale dialog, asks directly, or, with the storage permission already held, applies codes
	 * 1, 2 and 3 as TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM at once and clears the pending
	 * pair.
	 */
	private void requestStorageForSetAs(int requestCode, int position) {
		pendingPermissionRequest = requestCode;
		pendingRingtoneType = position;

		if(ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			if(ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// The stored pendingPermissionRequest equals requestCode
										// here, so onRequestPermissionsResult gets the same code
										// whichever path asked.
										ActivityCompat.requestPermissions(
												Shoutcastradio_1615199446_3b9475d092.this,
												new String[]{
														Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingPermissionRequest);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
										// Declining or any other button clears the pending pair,
										// so no later result applies to this row.
										pendingPermissionRequest = -1;
										pendingRingtoneType = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingPermissionRequest = -1;
								pendingRingtoneType = -1;
							}
						});

			}
			else {
				// The answer arrives in onRequestPermissionsResult under the same request code.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
			}
		}
		else {
			switch(requestCode) {
				case 1:
					setAsRingtoneType(position, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setAsRingtoneType(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setAsRingtoneType(position, RingtoneManager.TYPE_ALARM);
					break;
			}

			pendingPermissionRequest = -1;
			pendingRingtoneType = -1;
		}
	}

	/**
	 * Both buttons share one click listener, which tells them apart by the which argument;
	 * dismissing with back or a tap outside goes to the cancel listener instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener,
			DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the position holds an
	 * item, the item is not a live stream and, for a ringtone, that the device has telephony; the
	 * first failing check shows a toast and returns. On success SetRingtoneService gets the item,
	 * the playlist folder and the ringtone type.
	 */
	private void setAsRingtoneType(int position, int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				// An out-of-range position yields null here and ends in the could-not-get-item
				// toast.
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

				if (item != null) {
					if (item.sourceType.isStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
						return;
					}

					if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						return;
					}

					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER",
							playlist.folder);
					intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE",
							ringtoneType);
					startService(intent);
					return;
				}

				Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				return;
			}

			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage,
						getRingtoneTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Maps the three RingtoneManager types to display strings for the error toasts; any other
	 * type, such as TYPE_ALL, throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		int nameId;

		if (ringtoneType != RingtoneManager.TYPE_ALARM) {
			switch (ringtoneType) {
				case RingtoneManager.TYPE_RINGTONE:
					nameId = R.string.ringtone;
					break;
				case RingtoneManager.TYPE_NOTIFICATION:
					nameId = R.string.notification_sound;
					break;
				default:
					throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
			}
		}
		else {
			nameId = R.string.alarm_sound;
		}

		return getString(nameId);
	}

	/**
	 * Completion path for stream info. The task fields are cleared at once, and the dialog work is
	 * posted to the handler, so it runs on the thread that created the activity rather than in the
	 * task's callback.
	 */
	void showTrackInfo(
			final AudioItem track, final StreamInfo streamInfo) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_TRACK_PROGRESS);

					String shoutcastTitle;

					// StreamInfo.empty() is compared by identity; onPrepareDialog passes that
					// instance when no new fetch was made, and the title alone is shown.
					if (streamInfo != null && streamInfo != StreamInfo.empty()) {
						String nl = System.getProperty("line.separator");

						if (streamInfo.getName().length() > 0) {
							// With a stream name the title gets two line breaks and the name, for
							// example a track title followed by a blank line and the station's
							// name.
							trackInfoTitle = track.title + nl + nl + streamInfo.getName();
						}
						else {
							trackInfoTitle = track.title;
						}

						// Listener lines are built from format strings; online is read as a number
						// where any non-zero value counts as online.
						shoutcastTitle = getString(streamInfo.online != 0 ?
								R.string.metadata_status_online :
								R.string.metadata_status_offline) + nl;

						shoutcastTitle = shoutcastTitle + getString(R.string.metadata_current_listeners,
								streamInfo.currentListeners, streamInfo.uniqueListeners) + nl;

						shoutcastTitle = shoutcastTitle + getString(R.string.metadata_peak_listeners,
								streamInfo.peakListeners) + nl;

						shoutcastTitle = shoutcastTitle + getString(R.string.metadata_max_listeners,
								streamInfo.maxListeners) + nl;

						shoutcastTitle = shoutcastTitle + getString(R.string.metadata_bitrate,
								streamInfo.bitrate);
					}
					else {
						trackInfoTitle = track.title;
						shoutcastTitle = "";
					}

					trackInfoShoutcast = shoutcastTitle;

					// Set track info fields
					trackInfoArtist = "";
					// Artist, album and year stay empty for streams, so onPrepareDialog hides
					// those rows.
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = track.description;

					// Reset scroll position
					trackInfoScrollY = 0;

					// Show track info
					showingTrackInfo = true;
					// showDialog lets onPrepareDialog fill the rows from the fields set above.
					showDialog(DIALOG_TRACK_INFO);

					isNewHtml(track.uri);
				}
			});
		}
	}

	/**
	 * Asks PlaylistManager to load the saved playlist file when it is no older than
	 * maxAgeInMillisecs; the reply is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter makes
	 * the receiver call expandPlaylist. onCreate passes 0 when returning from the track-info
	 * dialog and one day otherwise.
	 */
	private void loadPlaylist(long maxAgeInMillisecs) {
		// Try to load playlist
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199446_3b9475d092.PlaylistManager.action.LOAD",
				null, this, Shoutcastradio_1615199446_3b9475d092_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeInMillisecs);
		startService(intent);
	}

	/**
	 * Rebuilds the playlist from the four resource arrays through PlaylistManager. A builder
	 * carrying the name, the default shuffle mode, repeat off and this class as owner is published
	 * as the manager's current playlist before the EXPAND intent is sent, and the intent asks for
	 * the result to be saved to the playlist file. The spinner started here is hidden on
	 * PLAYLIST_EXPANDED or ERROR_EXPANDING.
	 */
	private void expandPlaylist() {
		// Expand playlist
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199446_3b9475d092.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Shoutcastradio_1615199446_3b9475d092_PlaylistManager.class);

		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.name = "Shoutcastradio_1615199446_3b9475d092/" +
				"radio_playlist_2";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getDefaultPlaylistMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClass = getClass().getName();

		Shoutcastradio_1615199446_3b9475d092_PlaylistManager.setCurrentPlaylist(builder.build());

		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1615199446_3b9475d092_track_files);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1615199446_3b9475d092_track_titles);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1615199446_3b9475d092_track_descriptions);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1615199446_3b9475d092_track_types);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		showRefreshProgress();
	}

	// Refresh playlist view from the current playlist
	private void refreshPlaylistView() {
		if (recyclerView == null) return;

		if (recyclerView.getAdapter() == null) {
			RecyclerView.Adapter adapter = new PlaylistAdapter(this, this, this, playlist,
					R.layout.audio_list_row_shoutcastradio_1615199446_3b9475d092);
			recyclerView.setAdapter(adapter);
		}
		else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListScroll();

		if (playlist != null) {
			if (audioService != null) {
				if (autoPlayTrack >= 0) {
					boolean sameTracks = playlist.isSameAs(audioService.getPlaylist());

					if (audioService.isStopped() ||
							(audioService.isPaused() && !sameTracks)) {
						playTrack(autoPlayTrack);
					}

					autoPlayTrack = -1;
				}
				else if (autoPlayOnStart) {

					boolean sameTracks = playlist.isSameAs(audioService.getPlaylist());

					if (audioService.isStopped() ||
							(audioService.isPaused() && !sameTracks)) {
						playTrack(0);
					}
				}
				else return;
				autoPlayOnStart = false;
			}
		}
	}

	// Get or create a Shared Preferences object
	private SharedPreferences getAudioPreferences() {
		// A fixed preferences file shared by name, unlike getPreferences in restoreListScroll and
		// saveListState, which is private to this activity class.
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);

		return prefs;
	}

	// Shuffle mode used for new playlists
	private Playlist.ShuffleMode getDefaultPlaylistMode() {
		String savedMode = getAudioPreferences().getString(PREFS_PLAYLIST_MODE, null);
		Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;

		if (shuffleMode == null) {
			// Use the mode that's already being used if any
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			}
			else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return shuffleMode;
	}

	// Restore the scroll position of the track list
	private void restoreListScroll() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			int listIndex = prefs.getInt(PREFS_LIST_INDEX, 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	// Save the state of the list including the selected track and playback state
	private void saveListState() {
		// Save state for track list
		if (layoutManager != null) {
			int firstVisibleRow = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisibleRow == RecyclerView.NO_POSITION) firstVisibleRow = 0;

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();

				if (editor != null) {
					// Save current index for the list
					editor.putInt(PREFS_LIST_INDEX, firstVisibleRow);

					// Save playback state and track
					if (playlist != null) {
						editor.putString(PREFS_PLAYER_STATE,
								playlist.playbackState.name());

						editor.putInt(PREFS_CURRENT_TRACK,
								playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	/**
	 * Publishes this playlist as the manager's current one and sends SAVE; the manager answers
	 * with PLAYLIST_SAVED, which the receiver accepts without further action.
	 */
	private void savePlaylistFile() {
		// Save playlist to file
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199446_3b9475d092.PlaylistManager.action.SAVE",
				null, this, Shoutcastradio_1615199446_3b9475d092_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		Shoutcastradio_1615199446_3b9475d092_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Hand the loaded playlist to the audio service, keeping its current track
	private void syncServicePlaylist(Playlist tracks) {
		if ((audioService != null) && (tracks != null)) {
			Playlist audioTracks = audioService.getPlaylist();
			if (audioTracks != null) {
				Playlist.ensureInitialized();

				// When the service already holds this very instance, no index needs remapping, but
				// the playback state is still copied.
				if (!audioTracks.isSameInstance(playlist)) {
					if (!audioTracks.isSameAs(tracks)) {
						return;
					}

					// Last played track
					int activeTrackIndex = audioTracks.getCurrentIndex();

					// Check if last played track is still correct
					if ((activeTrackIndex == -1) ||
							!AudioItem.areSame(
									audioTracks.getItem(activeTrackIndex),
									audioService.getCurrentItem())) {
						// Find the track - check for the item itself first then its URI
						AudioItem activeTrack = audioService.getCurrentItem();
						if (activeTrack != null) {
							activeTrackIndex = tracks.indexOf(activeTrack);
							if (activeTrackIndex == -1) {
								activeTrackIndex = tracks.indexOfUri(activeTrack.uri);
							}
						}
						else {
							activeTrackIndex = -1;
						}
					}

					if (tracks.isValidIndex(activeTrackIndex)) {
						tracks.setCurrentIndex(activeTrackIndex);
					}
				}

				// The playback state is copied from the service whenever it had a list, whatever
				// the remapping did.
				tracks.playbackState = audioService.getState();
			}
			audioService.setPlaylist(tracks);
			audioService.playerType = 3;
		}
	}

	/**
	 * True only when a service reference exists and holds the same tracks as this screen; the
	 * receivers, prev, next and the play/pause display depend on it.
	 */
	private boolean isCurrentPlaylistActive() {
		return (audioService != null) &&
				((playlist != null) &&
				playlist.isSameAs(audioService.getPlaylist()));
	}

	/**
	 * Expands the refresh item's action view as a spinner; when the menu is not built yet,
	 * startProgressWhenReady asks onCreateOptionsMenu to do it later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	private void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * statusText is kept so onSaveInstanceState can restore the title; the view is looked up again
	 * when null, because onStop and playTrack clear the reference.
	 */
	private void setTrackTitle(String title) {
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Despite the name, compares a URI with lastBadHtml; a null URI gives false.
	 */
	private boolean isNewHtml(String html) {
		return ((html != null) && !html.equals(lastBadHtml));
	}

	/**
	 * A cache entry is valid only while the cache service is bound, the file name is non-empty and
	 * the file exists at the path the service gives for it.
	 */
	private boolean isValidCache(String fileName) {
		return (audioCacheService != null) && (fileName != null) && (fileName.length() > 0) &&
				new File(audioCacheService.getCacheFilePath(fileName)).exists();
	}

	/**
	 * Only acts when this screen's list is the service's list. A null trackTitleView, as after
	 * onStop or playTrack, makes it fetch the now-playing text again, and removeCallbacks before
	 * postDelayed keeps a single progress loop running.
	 */
	private void updatePlaybackUi() {
		if ((audioService != null) && isCurrentPlaylistActive()) {

			if (audioService.isActive()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int sTime = audioService.getPosition();
				if (sTime != -1) {
					setCurrentTimeText(TimeFormatter.format(sTime));
				}
				else {
					setCurrentTimeText("0:00");
				}

				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.removeCallbacks(progressUpdater);
						currentTimeView.postDelayed(progressUpdater, 1000);
					}
				}
			}
			else {
				setCurrentTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean play;

		// The pause button shows only while this list is the one playing; otherwise play shows, so
		// exactly one of the two is visible once both are found.
		play = isPlaying && isCurrentPlaylistActive();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (play) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (play) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets the current index even when no service is bound, then starts playback only when the
	 * adapter has an item at that index and a service exists. The play intent carries the index,
	 * trackTitleView is cleared so the next UI update refetches the title, and the service is
	 * bound if it is not yet.
	 */
	private void playTrack(int itemIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(itemIndex);
		}

		AudioItem track;

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		track = (adapter != null) ? adapter.getItem(itemIndex) : null;

		if (track != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				audioService.setAutoPlay(false);

				Intent playIntent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemIndex);

				startService(playIntent);

				trackTitleView = null;

				if (!serviceBound) {
					bindRequested = true;
					bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
				}
				else {
					updatePlaybackUi();
				}
			}
		}
	}

	/**
	 * Dispatches control clicks by view id. Prev and next go to the service when this list is
	 * active; otherwise they only move the local selection and redraw the rows. Shuffle toggles
	 * from getDefaultPlaylistMode, so a saved preference wins over the list's own mode.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) return;

		int id = view.getId();

		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;

				Intent playIntent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX",
						(playlist != null) ? playlist.getCurrentIndex() : 0);
				playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);

				startService(playIntent);

				getAnalyticsEventName();
				getActivityTitleForAnalytics();
			}
		}
		else if (id == R.id.pause) {
			if (audioService != null) {
				Intent pauseIntent = new Intent(audioService.getPauseAction(),
						null, this, audioService.getClass());

				startService(pauseIntent);
			}
		}
		else if (id == R.id.stop) {
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());

				startService(stopIntent);
			}
		}
		else if (id == R.id.prev) {
			if (isCurrentPlaylistActive()) {
				Intent prevIntent = new Intent(audioService.getPreviousAction(),
						null, this, audioService.getClass());

				startService(prevIntent);
			} else {
				if (playlist != null) {
					playlist.previous();

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (id == R.id.next) {
			if (isCurrentPlaylistActive()) {
				Intent nextIntent = new Intent(audioService.getSkipAction(),
						null, this, audioService.getClass());

				startService(nextIntent);
			} else {
				if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (id == PLAYLIST_INDICATOR_SHUFFLE) {
			if (getDefaultPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
			}
			else {
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == PLAYLIST_INDICATOR_REPEAT) {
			Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
					? playlist.repeatMode : Playlist.RepeatMode.OFF;

			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist or no
			// mode set, the next mode is ONE_TRACK.
			switch(repeatMode) {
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
				default:
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 50 is the system write-settings screen started by
		// requestWriteSettingsPermission. If access was granted and a request is still pending,
		// the storage step runs next; otherwise the pending pair is cleared.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingPermissionRequest != -1 && pendingRingtoneType != -1) {
					requestStorageForSetAs(pendingPermissionRequest, pendingRingtoneType);
				}
			}
			else {
				pendingPermissionRequest = -1;
				pendingRingtoneType = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Codes 1 to 3 come from requestStorageForSetAs, and pendingRingtoneType supplies the row
		// position; a denied or empty answer does nothing. The pending pair is cleared afterwards
		// for every code.
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtoneType(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtoneType(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtoneType(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		pendingPermissionRequest = -1;
		pendingRingtoneType = -1;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// An item id of -1 carries no row position, so the menu item is passed on unchanged.
		if (item.getItemId() == -1) {
			return super.onContextItemSelected(item);
		}

		int position = item.getItemId();
		AudioItem track;

		switch (item.getGroupId()) {
			// Groups 1 to 3 need write-settings access first; when it is missing the user is sent
			// to grant it, and onActivityResult resumes with the storage step.
			case 1:
				if (ringtoneEnabled) {
					if (canWriteSettings()) {
						requestStorageForSetAs(1, position);
					}
					else {
						requestWriteSettingsPermission(1, position);
					}
				}
				return true;
			case 2:
				if (notificationEnabled) {
					if (canWriteSettings()) {
						requestStorageForSetAs(2, position);
					}
					else {
						requestWriteSettingsPermission(2, position);
					}
				}
				return true;
			case 3:
				if (alarmEnabled) {
					if (canWriteSettings()) {
						requestStorageForSetAs(3, position);
					}
					else {
						requestWriteSettingsPermission(3, position);
					}
				}
				return true;
			case 4:
				if (shareEnabled) {
					// The share text comes from buildNowPlayingText and falls back to the station
					// name when it is empty.
					Intent shareIntent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);

						if (audioItem != null) {
							String title = buildNowPlayingText(audioItem);
							if (title.length() == 0) {
								title = getString(R.string.listening_to,
										StationNames.getStationName(this, appIconId));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, title);
						}
						else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) startActivity(shareIntent);
				}
				return true;
			case 6:
				track = (playlist != null) ? playlist.getItem(position) : null;

				if (track != null) {
					// The item is stored before showDialog, because onPrepareDialog for the
					// progress dialog reads it to start the fetch.
					pendingTrackInfoItem = track;
					showDialog(DIALOG_TRACK_PROGRESS);
				}

				return true;
			// Downloads the track and plays it when done. The play intent, wrapped in a
			// PendingIntent, carries the index, player type, playlist id, manager preference name,
			// title and a PendingIntent that reloads the playlist file; each PendingIntent gets
			// its own code from RequestCodes.next so they do not replace each other. A bound cache
			// service gets a direct call, otherwise a DOWNLOAD intent with autoplay on is started.
			case 11:
				// Download the track to the cache and play it when done
				if (playlist != null) {
					track = playlist.getItem(position);
					if (track != null && track.isDownloadable() && !track.sourceType.isStream()) {
						int requestCode = RequestCodes.next();
						Playlist tracks = playlist;
						String title = track.title;

						Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY",
								null, this, AudioService.class);
						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
						if (tracks != null) {
							playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", tracks.id);
						}
						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
								Shoutcastradio_1615199446_3b9475d092_PlaylistManager.getPrefsName());
						if (title != null && !title.isEmpty()) {
							playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
						}

						Intent loadIntent = Shoutcastradio_1615199446_3b9475d092_PlaylistManager.createLoadIntent(this,
								PLAYLIST_FILE_NAME);
						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

						PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode,
								playIntent, 0);

						if (playPendingIntent != null) {
							if (audioCacheService != null) {
								audioCacheService.download(track.uri, false, true, playPendingIntent);
							}
							else {
								Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
								downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT",
										playPendingIntent);
								startService(downloadIntent);
							}

							getAnalyticsEventName();
							getActivityTitleForAnalytics();
						}
						else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				return true;
			// Same download without playback; a bound cache service only downloads when the file
			// is missing.
			case 12:
				// Download the track to the cache in the background
				if (playlist != null) {
					track = playlist.getItem(position);
					if (track != null && track.isDownloadable() && !track.sourceType.isStream()) {
						if (audioCacheService == null) {
							Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
							downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
						else {
							audioCacheService.downloadIfMissing(track.uri);
						}
					}
				}
				return true;
			// Cancelling needs the bound cache service; without it the entry is ignored.
			case 13:
				if (playlist != null && audioCacheService != null) {
					track = playlist.getItem(position);
					if (track != null) {
						audioCacheService.cancelDownload(track.uri);
					}
				}
				return true;
			case 14:
			case 15:
				playTrack(position);

				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				return true;
			// Pausing and stopping act only when the row is the service's current track on this
			// same list.
			case 16:
				if (audioService != null && playlist != null &&
						playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
				return true;
			case 17:
				if (audioService != null && playlist != null &&
						playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
				return true;
			// Stops the service when the row is playing, and resets the row's downloaded size to 0
			// when the cache service is bound; the rows are redrawn only when one of these
			// happened.
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed = false;

					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stop();

						if (audioCacheService != null) {
							audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
						}
						changed = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
						changed = true;
					}

					if (changed) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				return true;
			// Deleting goes through the bound service when available, else through a DELETE intent
			// for the cache service.
			case 19:
				// Delete the cached file
				if (playlist != null) {
					track = playlist.getItem(position);
					if (track != null) {
						if (audioCacheService == null) {
							Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
							startService(deleteIntent);
						}
						else {
							audioCacheService.deleteDownload(track.uri);
						}
					}
				}
				return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Builds the share text: the title followed by the artist, album and year that are present, in
	 * brackets, then the URI for remote items; without a title, the URI alone. For example title
	 * "Song", artist "Band" and year "1999" give "Song (Band, 1999)". The result is always passed
	 * through the listening_to format string, also for a null item.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";

		if (item != null) {
			String title = item.title;
			boolean hasTitle = ((title != null) && (title.length() > 0));

			String artist   = item.artist;
			String album    = item.album;
			String year     = item.year;

			boolean hasArtist = ((artist != null) && (artist.length() > 0));
			boolean hasAlbum = ((album != null) && (album.length() > 0));
			boolean hasYear = ((year != null) && (year.length() > 0));

			if (hasTitle) {
				text = title;

				if (hasArtist || hasAlbum || hasYear) {
					text += " (";

					if (hasArtist) {
						text += artist;

						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}
					}
					else if (hasAlbum) {
						text += album;

						if (hasYear) {
							text += ", " + year;
						}
					}
					else if (hasYear) {
						text += year;
					}
					text += ")";
				}

				// Now add link if there is one
				if (item.isRemote()) {
					if (text.length() > 0) text += " ";
					text += item.uri;
				}
			}
			else {
				String uri = item.uri;

				if ((uri != null) && (uri.length() > 0)) {
					text = item.uri;
				}
			}
		}

		return getString(R.string.listening_to, text);
	}

	private boolean canWriteSettings() {
		// From API 23 writing system settings needs Settings.System.canWrite; older versions
		// always allow it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}
		else {
			return true;
		}
	}

	/**
	 * First step of setting a sound: stores the pending code and position, then asks for
	 * confirmation before opening the system write-settings screen for this package with request
	 * code 50; declining or cancelling clears the pending pair.
	 */
	private void requestWriteSettingsPermission(int requestCode, int position) {
		pendingPermissionRequest = requestCode;
		pendingRingtoneType = position;

		showConfirmDialog(
				getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent permissionIntent =
										new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								permissionIntent.setData(Uri.parse(
										"package:com.mivorio.dev315366.app303886"));
								startActivityForResult(permissionIntent, 50);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingPermissionRequest = -1;
								pendingRingtoneType = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionRequest = -1;
						pendingRingtoneType = -1;
					}
				});
	}

	/**
	 * Applies the mode to this list and to the service's list, which may be the same object, and
	 * saves it so getDefaultPlaylistMode returns it for later playlists; menu callers pass a null
	 * message, so no toast is shown for them.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode playbackMode, String toastMsg) {
		if (playlist != null) playlist.shuffleMode = playbackMode;

		Playlist serviceTracks = this.audioService != null ?
				this.audioService.getPlaylist() : null;
		if (serviceTracks != null) {
			serviceTracks.shuffleMode = playbackMode;
		}

		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_PLAYLIST_MODE, playbackMode.name());
				editor.commit();
			}
		}

		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	/**
	 * Applies the mode in the service and in this list and saves it under PREFS_REPEAT_MODE, while
	 * playlists built or loaded in this class start at RepeatMode.OFF.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMsg) {
		if (audioService != null) audioService.setRepeatMode(repeatMode);
		if (playlist != null) playlist.repeatMode = repeatMode;

		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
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

	/**
	 * Sets up the controls and the list, restores dialog and flag state, then picks the playlist
	 * source. When PlaylistManager is idle, an expandable list is loaded from file and any other
	 * list is built from the resource arrays at once; when the manager is busy, only the flags are
	 * set and a spinner shows during expansion. Volume keys, ads, rotation and theme colors come
	 * last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setTitle(R.string.Shoutcastradio_1615199446_3b9475d092_activity_title);

		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);

		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID the inflated layout's root keeps its own id.
			controlsStub.setInflatedId(View.NO_ID);
			View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			}
		}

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

		// Create a RecyclerView to display the tracks and let the user choose a
		// new track to play
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// Row size changes do not resize the list, which lets RecyclerView skip relayout on data
		// changes.
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (appIconId == -1) {
			appIconId = StationNames.getTitleResId(this);
		}

		boolean savedLastSelectedTrack = false;

		if (savedInstanceState != null) {
			// Check if the track info dialog was showing
			showingTrackInfo = savedInstanceState.getBoolean(PREFS_SHOWING_TRACK_INFO);

			lastBadHtml = savedInstanceState.getString(PREFS_LAST_BAD_HTML);

			// A saved item means a track-info fetch was in progress, which later makes the
			// playlist load with a max age of 0.
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(PREFS_TRACK_ITEM);
			if (pendingTrackInfoItem != null) {
				savedLastSelectedTrack = true;
			}

			trackInfoTitle = savedInstanceState.getString(PREFS_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(PREFS_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(PREFS_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(PREFS_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(PREFS_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(PREFS_TRACK_INFO_DESCRIPTION);

			trackInfoScrollY = savedInstanceState.getInt(PREFS_TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(PREFS_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean(PREFS_START_PROGRESS_READY);
			needRefreshAction = savedInstanceState.getBoolean(PREFS_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PREFS_PLAYLIST_EXPANDABLE);
		}

		boolean showingNotification = false;

		Intent intent = getIntent();
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra(PREFS_AUTO_PLAY_TRACK, -1);
			showingNotification = intent.getBooleanExtra(EXTRA_NOTIFICATION, false);
		}

		// A fresh launch from the launcher sets this true; recreation with a saved state or a
		// launch from the notification sets it false, so playback is not restarted.
		autoPlayOnStart = (savedInstanceState == null) && !showingNotification;

		// Check if the playlist can be expanded
		if (!Shoutcastradio_1615199446_3b9475d092_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this,
					R.array.Shoutcastradio_1615199446_3b9475d092_track_types,
					R.array.Shoutcastradio_1615199446_3b9475d092_track_files);

			// Only expandable lists have a refresh item, which onCreateOptionsMenu keeps when
			// needRefreshAction is true.
			if (playlistExpandable) {
				// Try to load playlist if not expanding
				needRefreshAction = true;

				// Load the playlist from file if it's less than 1 day old
				// If we're returning from the Track Info dialog then don't load but expand
				loadPlaylist((showingTrackInfo || savedLastSelectedTrack) ?
						0 : AlarmManager.INTERVAL_DAY);
			}
			else {
				// Current playlist does not need expanding so load it from the
				// resources immediately

				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.name = "Shoutcastradio_1615199446_3b9475d092/" +
						"radio_playlist_2";
				builder = builder.withResources(this,
						R.array.Shoutcastradio_1615199446_3b9475d092_track_files,
						R.array.Shoutcastradio_1615199446_3b9475d092_track_titles,
						R.array.Shoutcastradio_1615199446_3b9475d092_track_descriptions,
						R.array.Shoutcastradio_1615199446_3b9475d092_track_types);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = getDefaultPlaylistMode();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.ownerClass = getClass().getName();
				// A non-expandable list is complete here, so the view can be filled at once
				// without waiting for a broadcast.
				playlist = builder.build();

				// Show the playlist and select the last selected track if any
				refreshPlaylistView();
			}
		}
		else {
			// There's a PlaylistManager service running that is either expanding
			// a playlist or saving one to file

			if (savedInstanceState == null) {
				// Only a fresh launch recomputes these flags; a recreated activity keeps the
				// values restored above.
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1615199446_3b9475d092_track_types,
						R.array.Shoutcastradio_1615199446_3b9475d092_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Shoutcastradio_1615199446_3b9475d092_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Set the volume control streams to the Audio Stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//Load Ads
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}

		// -1 makes applyThemeColors take the text color of the toolbar theme.
		applyThemeColors(-1);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	// Called when the Activity is the current Activity
	@Override
	public void onStart() {
		super.onStart();

		// Check display mode
		displayMode = PodcastPreferences.getPlayerType(this);

		// Create the Audio Service if it doesn't already exist
		if (!serviceBound && !bindRequested) {
			bindRequested = true;

			// Create and/or start service with Start action
			Intent serviceIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START",
					null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
			// The cache service is bound inside the same guard, so it is only bound when the audio
			// service bind is requested too.
			bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
		}

		// Register a receiver to receive messages from the Audio Service
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(
						audioServiceReceiver, filter);
			}
		}

		// Register a receiver to receive messages from the
		// SetRingtoneService (RINGTONE_SET when ringtone set and ERROR if
		// not successful)
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(
						setRingtoneReceiver, filter);
			}
		}

		// Register a receiver to receive messages from the Playlist Manager
		// (Loaded, Not Loaded, Saved & Expanded messages)
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app303886.Shoutcastradio_1615199446_3b9475d092.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.mivorio.dev315366.app303886.Shoutcastradio_1615199446_3b9475d092.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.mivorio.dev315366.app303886.Shoutcastradio_1615199446_3b9475d092.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.mivorio.dev315366.app303886.Shoutcastradio_1615199446_3b9475d092.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
					"com.mivorio.dev315366.app303886.Shoutcastradio_1615199446_3b9475d092.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(
						playlistManagerReceiver, filter);
			}
		}

		// Update the UI to match the current playback state
		updatePlaybackUi();
	}

	// Called when the user returns to the Activity after it was stopped
	@Override
	protected void onRestart() {
		// For an expandable list, the manager's stored status decides the refresh: EXPANDED runs a
		// new expansion and SAVED reloads the file with a one-day max age; any other status
		// changes nothing.
		super.onRestart();

		if (playlistExpandable) {
			AdManager.reset();

			PlaylistStatus status = Shoutcastradio_1615199446_3b9475d092_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(AlarmManager.INTERVAL_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {

		super.onRestoreInstanceState(state);
	}

    @Override
	public void onResume() {
    	super.onResume();
	}

    @Override
	public Object onRetainCustomNonConfigurationInstance() {
    	instanceRetained = true;
    	return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes back everything onCreate reads: the item waiting for info, the dialog flag and
		// its rows, the spinner and refresh flags and the title text. The scroll offset is read
		// live only while the dialog is showing; otherwise no offset is stored and onCreate
		// restores 0.
		super.onSaveInstanceState(outState);

		if (pendingTrackInfoItem != null) {
			outState.putParcelable(PREFS_TRACK_ITEM, pendingTrackInfoItem);
		}

		outState.putString(PREFS_LAST_BAD_HTML, lastBadHtml);

		// Check if the track info dialog was showing
		outState.putBoolean(PREFS_SHOWING_TRACK_INFO, showingTrackInfo);

		// Save the track info view scroll position
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(PREFS_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}

		outState.putString(PREFS_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(PREFS_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(PREFS_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(PREFS_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(PREFS_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(PREFS_TRACK_INFO_DESCRIPTION, trackInfoDescription);

		// Save the progress indicator visible state
		outState.putBoolean(PREFS_START_PROGRESS_READY, startProgressWhenReady);

		outState.putBoolean(PREFS_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PREFS_PLAYLIST_EXPANDABLE, playlistExpandable);

		// Save the status text (title)
		outState.putString(PREFS_STATUS_TEXT, statusText);
	}

	// Called when the Activity is stopped after a new Activity is resumed
    @Override
	public void onStop() {
		// Saves an expandable playlist unless the manager is already saving or expanding, cancels
		// the cache task, unbinds both services, unregisters the receivers and clears cached
		// views, so the next onStart binds and registers from scratch.
		super.onStop();

		// Save the playlist to file if it's expandable & saving or expanding is not running
		if (playlistExpandable &&
				!Shoutcastradio_1615199446_3b9475d092_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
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
		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
		}

		if (audioServiceReceiver != null) {
        	localBroadcastManager.unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }

		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

        if (playlistManagerReceiver != null) {
        	localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }

		// Clearing the title view makes updatePlaybackUi fetch the now-playing text again after
		// the next start.
		trackTitleView = null;
		seekBar = null;

    	hideRefreshProgress();
    }

	@Override
	protected void onToolbarSwatchReady(int primaryColor, int swatchColor) {
		// -1 means no primary color, so the controls background is left as it is; the swatch color
		// then sets the accent, with -1 falling back to the theme.
		if (primaryColor != -1) {
			this.swatchColor = primaryColor;

			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);

			if (layout != null) {
				layout.setBackgroundColor(this.swatchColor);
			}
		}

		applyThemeColors(swatchColor);
	}

	/**
	 * Resolves the accent color, taking the text color of the toolbar theme for -1 when that theme
	 * attribute resolves; otherwise the previous accentColor stays. It then tints the play, pause
	 * and stop buttons and colors the title and time text.
	 */
	private void applyThemeColors(int accentColor) {
		if (accentColor == -1) {
			int key = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
			if (key != 0) {
				accentColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, key));
				this.accentColor = accentColor;
			}
		}
		else {
			this.accentColor = accentColor;
		}

		this.accentColorDark = this.accentColor;

		int key = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
		if (key != 0) {
			this.accentColorDark = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, key),
					this.accentColor);
		}

		ImageView button;

		button = (ImageView) findViewById(R.id.play);
		if (button != null) button.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);

		button = (ImageView) findViewById(R.id.pause);
		if (button != null) button.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);

		TextView titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null) {
			titleView.setTextColor(this.accentColor);
		}

		TextView timeView = (TextView) findViewById(R.id.time_current);
		if (timeView != null) {
			timeView.setTextColor(this.accentColor);
		}

		button = (ImageView) findViewById(R.id.stop);
		if (button != null) button.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
	}

	// Do nothing
    @Override
	protected void onUserLeaveHint() {
    }

    // Save the list position
    @Override
	public void onPause() {
    	super.onPause();

		// Saving here keeps the scroll position and current track even when the activity is then
		// destroyed.
		saveListState();

		instanceRetained = false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * The share item is always shown as an action when showShareAction is set; the refresh item is
	 * kept only when needRefreshAction is set, and a spinner requested before the menu existed
	 * starts now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (startProgressWhenReady) {
				showRefreshProgress();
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

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case DIALOG_TRACK_PROGRESS:
				dialog = new ProgressDialog(this);

				((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));

				((ProgressDialog) dialog).setIndeterminate(true);

				// Add listener to cancel the task that gets the metadata
				((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;

							pendingTrackInfoItem = null;

							// removeDialog drops the cached progress dialog, so the next request
							// creates a fresh one.
							removeDialog(DIALOG_TRACK_PROGRESS);
						}
					}
				});
				break;
			case DIALOG_TRACK_INFO:
				LayoutInflater factory = LayoutInflater.from(this);
				// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
				// its rows and scroll view.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Clicked the OK button, just hide the dialog
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Set showing track info to false if back button pressed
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
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);

		if (dialogId == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView view;

					// Set the heading title
					view = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (view != null) {
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
							view.setText(trackInfoTitle);
						}
						else {
							// An empty title shows the no-title string instead of a blank heading.
							view.setText(getString(R.string.track_has_no_title));
						}
					}

					View heading, line;

					// Set artist
					boolean visible;

					heading = trackInfoView.findViewById(R.id.artist_heading);
					line = trackInfoView.findViewById(R.id.artist_line);
					view = (TextView) trackInfoView.findViewById(R.id.artist_text);

					visible = (trackInfoArtist != null) && (trackInfoArtist.length() > 0);

					if (visible) {
						if (heading != null) heading.setVisibility(View.VISIBLE);
						if (line != null) line.setVisibility(View.VISIBLE);
					}
					else {
						if (heading != null) heading.setVisibility(View.GONE);
						if (line != null) line.setVisibility(View.GONE);
					}

					if (view != null) {
						if (visible) {
							view.setText(trackInfoArtist);
							view.setVisibility(View.VISIBLE);
						}
						else {
							view.setVisibility(View.GONE);
						}
					}

					// Set album
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					view = (TextView) trackInfoView.findViewById(R.id.album_text);

					visible = (trackInfoAlbum != null) && (trackInfoAlbum.length() > 0);

					if (visible) {
						if (heading != null) heading.setVisibility(View.VISIBLE);
						if (line != null) line.setVisibility(View.VISIBLE);
					}
					else {
						if (heading != null) heading.setVisibility(View.GONE);
						if (line != null) line.setVisibility(View.GONE);
					}

					if (view != null) {
						if (visible) {
							view.setText(trackInfoAlbum);
							view.setVisibility(View.VISIBLE);
						}
						else {
							view.setVisibility(View.GONE);
						}
					}

					// Set year
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					view = (TextView) trackInfoView.findViewById(R.id.year_text);

					visible = (trackInfoYear != null) && (trackInfoYear.length() > 0);

					if (visible) {
						if (heading != null) heading.setVisibility(View.VISIBLE);
						if (line != null) line.setVisibility(View.VISIBLE);
					}
					else {
						if (heading != null) heading.setVisibility(View.GONE);
						if (line != null) line.setVisibility(View.GONE);
					}

					if (view != null) {
						if (visible) {
							view.setText(trackInfoYear);
							view.setVisibility(View.VISIBLE);
						}
						else {
							view.setVisibility(View.GONE);
						}
					}

					// Set shoutcast
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

					visible = (trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0);

					if (visible) {
						if (heading != null) heading.setVisibility(View.VISIBLE);
						if (line != null) line.setVisibility(View.VISIBLE);
					}
					else {
						if (heading != null) heading.setVisibility(View.GONE);
						if (line != null) line.setVisibility(View.GONE);
					}

					if (view != null) {
						if (visible) {
							view.setText(trackInfoShoutcast);
							view.setVisibility(View.VISIBLE);
						}
						else {
							view.setVisibility(View.GONE);
						}
					}

					// Set description
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					view = (TextView) trackInfoView.findViewById(R.id.description_text);

					visible = (trackInfoDescription != null) && (trackInfoDescription.length() > 0);

					if (visible) {
						if (heading != null) heading.setVisibility(View.VISIBLE);
						if (line != null) line.setVisibility(View.VISIBLE);
					}
					else {
						if (heading != null) heading.setVisibility(View.GONE);
						if (line != null) line.setVisibility(View.GONE);
					}

					if (view != null) {
						if (visible) {
							view.setText(trackInfoDescription);
							view.setVisibility(View.VISIBLE);

							final ScrollView scrollView =
									(ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the saved offset is applied after the description has
								// been laid out; an earlier scrollTo would be limited by the old
								// height.
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
						else {
							view.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (dialogId == DIALOG_TRACK_PROGRESS) {

			// Get the track info for the last selected track
			final AudioItem lastItem = pendingTrackInfoItem;

			if (lastItem != null) {
				if (lastItem.sourceType.isStream()) {
					// Get Track Info from the Shoutcast stream
					if (isNewHtml(lastItem.uri)) {
						pendingTrackInfoItem = lastItem;

						StreamInfoTask streamInfoTask = new StreamInfoTask(new StreamInfoTask.OnStreamInfoComplete() {
							@Override
							public void onStreamInfoComplete(StreamInfo shoutcastInfo) {
								lastBadHtml = null;
								showTrackInfo(lastItem, shoutcastInfo);
							}
						});

						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(lastItem.uri);
					}
					else {
						// No new metadata yet
						showTrackInfo(lastItem, StreamInfo.empty());
					}
				}
				else {
					pendingTrackInfoItem = lastItem;

					// Shared by the asset and remote tasks. Missing metadata falls back to the
					// item's title with empty artist, album and year, and the stream row is always
					// blank for these items.
					AudioInfoCallback metaDataCallback = new AudioInfoCallback() {
						@Override
						public void onInfoComplete(TrackMetadata metaData) {
							trackInfoTask = null;
							pendingTrackInfoItem = null;

							removeDialog(DIALOG_TRACK_PROGRESS);

							if (metaData != null) {
								trackInfoTitle = metaData.title;
								trackInfoAlbum = metaData.album;
								trackInfoArtist = metaData.artist;
								trackInfoYear = metaData.year;
							}
							else {
								trackInfoTitle = lastItem.title;
								trackInfoAlbum = "";
								trackInfoArtist = "";
								trackInfoYear = "";
							}
							trackInfoShoutcast = "";
							trackInfoDescription = lastItem.description;

							trackInfoScrollY = 0;

							showingTrackInfo = true;
							showDialog(DIALOG_TRACK_INFO);
						}
					};

					if (lastItem.isAsset()) {
						// Get the track info from a local asset
						AssetInfoTask assetInfoTask = new AssetInfoTask(metaDataCallback);
						trackInfoTask = assetInfoTask;

						try {
							// Get an AssetFileDescriptor for the audio file
							// in the assets subfolder of the playlist if used
							String fileName = lastItem.uri;
							String folder = playlist != null ? playlist.folder : null;

							// Assets sit under the playlist folder when one is set, for example
							// folder "radio" and file "a.mp3" give "radio/a.mp3"; an empty or null
							// folder uses the file name alone.
							String folderRelativePath =
									((folder != null) && !"".equals(folder)) ?
											folder + "/" + fileName :
											fileName;

							assetInfoTask.execute(getAssets().openFd(folderRelativePath));
						} catch (IOException ex) {
							ex.printStackTrace();

							trackInfoTask = null;
							pendingTrackInfoItem = null;

							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_TRACK_PROGRESS);

										Toast.makeText(
												Shoutcastradio_1615199446_3b9475d092.this,
												getString(R.string.track_has_no_info, lastItem.title),
												Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}
					else {
						// Get the track info from the remote file
						RemoteInfoTask remoteInfoTask = new RemoteInfoTask(metaDataCallback);
						trackInfoTask = remoteInfoTask;
						remoteInfoTask.execute(lastItem.uri);
					}
				}
			}
			else {
				// With no pending item the progress dialog closes at once with an error toast.
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_TRACK_PROGRESS);

							Toast.makeText(
									Shoutcastradio_1615199446_3b9475d092.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	}

    @Override
	public void onDestroy() {
    	// The fetch is cancelled first so its callback does not show a dialog for a destroyed
    	// activity.
    	if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackInfoItem = null;

    	audioService = null;
    	if (blinker != null) blinker.stop();
    	super.onDestroy();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		// Share uses the service's now-playing text when it is active, adding the URI for remote
		// items, then the list's current item, then the station name. The shuffle items return
		// unhandled so the superclass also sees them, the repeat items are handled only with a
		// playlist, and refresh saves the list state before expanding.
		switch (item.getItemId()) {
			case R.id.share: {
				String nowPlaying = "";

				if ((audioService != null) && audioService.isActive()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 &&
							!title.equals(getString(R.string.no_track))) {
						nowPlaying = getString(R.string.listening_to, title);
					}

					AudioItem audioItem = audioService.getCurrentItem();
					if ((audioItem != null) && audioItem.isRemote()) {
						if (nowPlaying.length() > 0) nowPlaying += " ";
						nowPlaying += audioItem.uri;
					}
				}
				else if (playlist != null &&
						(playlist.getCurrentIndex() != -1)) {
					nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
				}

				if (nowPlaying.length() == 0) {
					nowPlaying = getString(R.string.listening_to,
							StationNames.getStationName(this, appIconId));
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

				startActivity(intent);
				break;
			}

			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());

					startService(stopIntent);
				}
				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				}
				else {
					handled = false;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				}
				else {
					handled = false;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				}
				else {
					handled = false;
				}
				break;

			case R.id.refresh:
				// Save the list state and then expand the playlist
				saveListState();

				expandPlaylist();

				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				break;

			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;

			default:
				handled = false;
				break;
		}

		if (!handled) {
			return super.onOptionsItemSelected(item);
		}
		else {
			return true;
		}
	}

	/**
	 * Reacts to AudioService broadcasts only while this screen's list is the one in the service;
	 * broadcasts for other lists are dropped.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!isCurrentPlaylistActive()) return;	// Not current track list so ignore

			if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
				// The playback state has changed so stop/start the progress
				// & change the play/pause buttons as required
				String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);

				// Update the play/pause buttons
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
				switch (state) {
					// Preparing already shows the pause button and resets progress to 0:00 while
					// the time blinks until playback starts.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);

						if (blinker != null && currentTimeView != null) {
							blinker.start();
							currentTimeView.setVisibility(View.VISIBLE);
						}

						if (seekBar != null) {
							seekBar.setProgress(0);
						}

						setCurrentTimeText("0:00");
						break;

					case Stopped:
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						updatePlayPauseButtons(false);

						if (blinker != null && currentTimeView != null) {
							blinker.start();
							currentTimeView.setVisibility(View.VISIBLE);
						}

						// Clear the now playing title if it's not already cleared
						if ((statusText != null) &&
								!statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;

					case Playing:
						// updatePlaybackUi restarts the once-a-second progress loop for the new
						// track.
						updatePlaybackUi();
						updatePlayPauseButtons(true);

						if (blinker != null && currentTimeView != null) {
							blinker.start();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						break;

					case Paused:
						updatePlayPauseButtons(false);

						if (blinker != null) blinker.stop();
						break;

					default:
						break;
				}

				// Rows are redrawn after every state change, so each row can reflect the new
				// state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
				// Update the seek bar position
				if (seekBar != null) {
					// A missing position extra counts as 0 and shows 0:00.
					int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				}
				else {
					int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					setCurrentTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Update the Now Playing text
				String PlayingNowText =
						intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");

				// Empty text becomes the no-track string; non-empty text that arrives while the
				// service is stopped is blanked unless the title already shows the no-track text.
				if ((PlayingNowText != null) && (PlayingNowText.length() != 0)) {
					if ((audioService != null) &&
							(audioService.getState() == AudioService.PlaybackState.Stopped) &&
							(statusText != null) && !statusText.equals(getString(R.string.no_track))) {
						PlayingNowText = "";
					}
				}
				else {
					PlayingNowText = getString(R.string.no_track);
				}

				setTrackTitle(PlayingNowText);
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
				// Display error message
				String errorMessage = intent.getStringExtra(
						"com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");

				// The error text replaces the track title; a broadcast without a message changes
				// nothing.
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	// BroadcastReceiver for the Playlist Manager's load, save and expand results
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199446_3b9475d092.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist field is replaced, so it compares the service's
				// list with the old playlist; a service with no list is always updated.
				boolean updateService = (audioService != null) &&
						((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getDefaultPlaylistMode();

				Playlist tracks = Shoutcastradio_1615199446_3b9475d092_PlaylistManager.getCurrentPlaylist();
				if (tracks != null) {
					// The loaded list always starts with repeat off and the default shuffle mode,
					// then is synced to the service, shown, saved again and handed to the service
					// if needed.
					playlist = tracks;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// Copy playlist to audio service playlist
					syncServicePlaylist(playlist);

					refreshPlaylistView();

					savePlaylistFile();

					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					updatePlaybackUi();

					if (audioService != null) {
						if (isCurrentPlaylistActive()) {
							if (audioService.getState() ==
									AudioService.PlaybackState.Paused) {
								if (blinker != null) blinker.stop();
							}
						}
					}
				}
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199446_3b9475d092.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// The playlist wasn't saved on a previous run so expand it now
				expandPlaylist();
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199446_3b9475d092.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same adoption as for a load, but without saving again, since the expansion was
				// asked to save; the spinner is hidden even when no playlist came back.
				boolean updateService = (audioService != null) &&
						((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getDefaultPlaylistMode();

				Playlist tracks = Shoutcastradio_1615199446_3b9475d092_PlaylistManager.getCurrentPlaylist();
				if (tracks != null) {
					playlist = tracks;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// Copy playlist to audio service playlist
					syncServicePlaylist(playlist);

					refreshPlaylistView();

					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}

				hideRefreshProgress();
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199446_3b9475d092.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199446_3b9475d092.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");

				if (statusName != null) {
					// valueOf throws when the status names no PlaylistStatus; only ERROR_EXPANDING
					// has an effect, hiding the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);

					switch (status) {
						case ERROR_EXPANDING:
							hideRefreshProgress();
							break;
						default:
							break;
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
			}
			else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}


	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	private static String getAnalyticsEventName() {
		return "Radio".toLowerCase() + "_event";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1615199446_3b9475d092_activity_title);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Uses the checker shared by all instances, keyed on "material".
		return themeChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Created with the activity, so the runnables posted by showTrackInfo and onPrepareDialog run
	 * on the thread that created it.
	 */
	private final Handler handler = new Handler();

	/**
	 * Read from the default display in onCreate; stays -1 when no display is returned.
	 */
	private int displayRotation = -1;

	/**
	 * Reconciles the cache entries of each playlist track with the files on disk and with
	 * playback, in the background, and redraws the rows when an entry changed. The activity field
	 * is dereferenced without a check, so it must be set before execute, and the loops stop early
	 * once the task is cancelled, as onStop does.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
		Shoutcastradio_1615199446_3b9475d092 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			Playlist tracks = activity.playlist;
			boolean changed = false;

			if ((tracks != null) && (activity.audioCacheService != null)) {
				boolean saveCachedFiles = CacheSettings.isCacheEnabled();
				boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

				if (activity.audioService != null) {
					boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					AudioItem currentTrack = samePlaylist ?
							activity.audioService.getCurrentItem() : AudioItem.empty();
					int numTracks = activity.playlist.size();

					for (int i = 0; i < numTracks && !isCancelled(); i++) {
						AudioItem track = activity.playlist.getItem(i);
						if (track != null) {
							String url = track.uri;
							boolean sameTrack = track.isSameTrack(currentTrack);

							// An entry marked cached but with caching off or its file gone is
							// marked not downloaded; a DOWNLOADED entry not marked cached becomes
							// cached when its file is valid, and NONE otherwise.
							if (activity.audioCacheService.contains(url)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(url);

								if (cacheItem.cached) {
									if (!(saveCachedFiles && activity.isValidCache(cacheItem.fileName))) {
										activity.audioCacheService.setDownloaded(url, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (saveCachedFiles && activity.isValidCache(cacheItem.fileName)) {
										activity.audioCacheService.setDownloaded(url, true);
									}
									else {
										activity.audioCacheService.setStatus(url,
												CacheItem.CacheState.NONE);
									}
									changed = true;
								}

								CacheItem.CacheState state = cacheItem.state;

								// With auto-download on, queued tracks that can be downloaded and
								// are not streams are fetched when missing.
								if (autoDownload && state == CacheItem.CacheState.QUEUED) {
									if (track.isDownloadable() && !track.sourceType.isStream()) {
										activity.audioCacheService.downloadIfMissing(track.uri);
									}
								}
								else if ((state == CacheItem.CacheState.PLAYING ||
										state == CacheItem.CacheState.STREAMING) &&
										(!samePlaylist || !sameTrack)) {
									// Mark as stopped as it might be stuck at
									// playing/streaming because of another or no playlist
									activity.audioCacheService.setStatus(url, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}

							// Check if this is currently playing or paused
							if (samePlaylist && sameTrack) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.audioCacheService.setStatus(url,
												CacheItem.CacheState.STREAMING);
									}
									else {
										activity.audioCacheService.setStatus(url,
												CacheItem.CacheState.PLAYING);
									}
								}
								else {
									if (!activity.audioService.isPaused()) {
										continue;
									}
									activity.audioCacheService.setStatus(url,
											CacheItem.CacheState.PAUSED);
								}
								changed = true;
							}
						}
					}
				}
				else {
					int numTracks = activity.playlist.size();

					for (int i = 0; i < numTracks && !isCancelled(); i++) {
						AudioItem track = activity.playlist.getItem(i);
						if (track != null) {
							String url = track.uri;

							if (activity.audioCacheService.contains(url)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(url);

								if (cacheItem.cached) {
									if (saveCachedFiles && activity.isValidCache(cacheItem.fileName)) {
										continue;
									}
									activity.audioCacheService.setDownloaded(url, false);
								}
								else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (saveCachedFiles && activity.isValidCache(cacheItem.fileName)) {
										activity.audioCacheService.setDownloaded(url, true);
									}
									else {
										activity.audioCacheService.setStatus(url,
												CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			}
			else if (activity.playlist != null) {
				AudioCacheService cacheService = activity.audioCacheService;
			}

			return changed;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			// doInBackground always returns a Boolean, so this cast holds; rows are redrawn only
			// when an entry changed and the task was not cancelled.
			Boolean changed = (Boolean)result;
			if (!isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * File name both for loading and for saving, so the manager reads the same file it wrote.
	 */
	final static String PLAYLIST_FILE_NAME =
			"Shoutcastradio_1615199446_3b9475d092_playlist.json";

	/**
	 * Keys shared by the list preferences, the saved instance state and, for AutoPlayTrack, the
	 * launch intent extras; changing one loses the values stored under the old key.
	 */
	final static String PREFS_LIST_INDEX = "listIndex";
	final static String PREFS_PLAYER_STATE = "playerState";
	final static String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
	final static String PREFS_REPEAT_MODE = "REPEAT_MODE";
	final static String PREFS_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	final static String PREFS_TRACK_ITEM = "GettingTrackInfo";
	final static String PREFS_LAST_BAD_HTML = "LastBad7Html";
	final static String PREFS_TRACK_INFO_TITLE = "TrackInfoTitle";
	final static String PREFS_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	final static String PREFS_TRACK_INFO_ARTIST = "TrackInfoArtist";
	final static String PREFS_TRACK_INFO_YEAR = "TrackInfoYear";
	final static String PREFS_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	final static String PREFS_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	final static String PREFS_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	final static String PREFS_CURRENT_TRACK = "currentTrack";
	final static String PREFS_AUTO_PLAY_TRACK = "AutoPlayTrack";
	final static String PREFS_STATUS_TEXT = "StatusText";

	final static String PREFS_START_PROGRESS_READY = "StartProgressWhenActionReady";
	final static String PREFS_NEED_REFRESH_ACTION = "NeedRefreshAction";
	final static String PREFS_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Intent extra set on launches from the notification; it disables autoplay on start.
	 */
	final static String EXTRA_NOTIFICATION = "fromNotification";

	/**
	 * Ids passed to showDialog and removeDialog and matched in onCreateDialog and onPrepareDialog;
	 * they must differ from each other.
	 */
	private static final int DIALOG_TRACK_PROGRESS = 3;
	private static final int DIALOG_TRACK_INFO = 2;

	/**
	 * View ids of the shuffle and repeat indicators, matched in onClick.
	 */
	private static final int PLAYLIST_INDICATOR_SHUFFLE = R.id.indicator_shuffle;
	private static final int PLAYLIST_INDICATOR_REPEAT = R.id.indicator_repeat;

	/** The info callbacks' steps (as inline in onPrepareDialog): the task is done. */
	void clearInfoTask() {
		trackInfoTask = null;
	}

	/** The info callbacks' steps: the new dialog starts at the top. */
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	/** The info callbacks' steps: no item is waiting for info. */
	void clearPendingItem() {
		pendingTrackInfoItem = null;
	}
}
