/*
 * Shows one radio playlist of streams and tracks in a list. It drives a bound audio playback
 * service and a bound download-cache service from the list, the transport buttons, the options
 * menu and a per-track context menu. The playlist is either built at once from resource arrays or
 * obtained from the playlist-manager service, whose result arrives as a local broadcast. The
 * `playlist` field is the shared hub: receivers, service callbacks and menu handlers replace or
 * read it and push it into the audio service. `onStart` binds both services and registers three
 * receivers, `onStop` undoes both, and first-launch auto-play fires from whichever of
 * `refreshList` or the audio connection runs last.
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
 * The activity acts as its own click listener and as the playlist adapter's item-click and
 * context-menu listener, because `refreshList` passes `this` for each of those roles when it
 * creates the adapter.
 */
public class Shoutcastradio_1615201479_0fc8e9e4c0 extends MivorioActivity implements View.OnClickListener,
		PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

	/**
	 * Context-menu group ids. `onCreateTrackContextMenu` adds each entry with its category as the
	 * group and the track index as the item id. `onContextItemSelected` switches on the group and
	 * reads the track back from the item id.
	 */
	private static final int RINGTONE_MENU_CATEGORY = 1;
	private static final int NOTIFICATION_MENU_CATEGORY = 2;
	private static final int ALARM_MENU_CATEGORY = 3;
	private static final int SHARE_MENU_CATEGORY = 4;

	/**
	 * The values skip 5 and 7 to 10, so the group ids are distinct but not contiguous. Nothing
	 * here iterates over them.
	 */
	private static final int TRACK_INFO_MENU_CATEGORY = 6;
	private static final int PLAY_MENU_CATEGORY = 11;
	private static final int DOWNLOAD_MENU_CATEGORY = 12;
	private static final int CANCEL_MENU_CATEGORY = 13;
	private static final int PLAY_TRACK_MENU_CATEGORY = 14;
	private static final int PLAY_STREAM_MENU_CATEGORY = 15;
	private static final int PAUSE_MENU_CATEGORY = 16;
	private static final int STOP_MENU_CATEGORY = 17;
	private static final int TRIM_MENU_CATEGORY = 18;
	private static final int DELETE_MENU_CATEGORY = 19;

	/**
	 * Each ringtone kind is used three ways: as the request code passed to `requestPermissions`,
	 * as the value kept in `pendingPermissionType`, and as the case label that
	 * `onRequestPermissionsResult` maps back to a `RingtoneManager` type.
	 */
	private static final int PERMISSION_RINGTONE = 1;
	private static final int PERMISSION_NOTIFICATION_SOUND = 2;
	private static final int PERMISSION_ALARM_SOUND = 3;

	/**
	 * Request code for the system write-settings screen. `onActivityResult` matches it to resume a
	 * ringtone action that was parked in the pending fields.
	 */
	private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

	/**
	 * The value -1 means the id is not yet resolved. `onCreate` fills it from
	 * `AppInfo.getTitleResId`, and it is later passed to `AppInfo.getStationName` for the fallback
	 * share text.
	 */
	int appId = -1;

	/**
	 * Being static, one checker is shared by every instance of this activity. `isParentReachable`
	 * delegates to it.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	/**
	 * This pair carries a ringtone request across a permission dialog, a runtime permission prompt
	 * or the settings screen. -1 in both means nothing is pending. Every decline, cancel and
	 * completion path resets both.
	 */
	private int pendingPermissionType = -1;
	private int pendingTrackIndex = -1;

	private LocalBroadcastManager localBroadcastManager;
	private CacheSession cacheSession;

	private Playlist playlist;
	/**
	 * `applyTheme` overwrites both colors, which happens when `onCreate` finishes and again
	 * whenever a toolbar swatch arrives.
	 */
	private int primaryColor = 0xDFFFFFFF; // initial toolbar color
	private int secondaryColor = 0xDFFFFFFF; // initial toolbar color
	private int swatchColor;
	// audio
	private AudioService audioService;
	/**
	 * `bindPending` is raised before `bindService` so a second `onStart` cannot bind again before
	 * `onServiceConnected` has set `serviceBound`. `onStop` clears both flags after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean bindPending = false;
	private AudioCacheService cacheService;
	private boolean cacheBound;
	/**
	 * These flags gate both sides of each feature: whether `onCreateTrackContextMenu` adds the
	 * entry and whether `onContextItemSelected` acts on it.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, `onCreateOptionsMenu` removes the share item instead of pinning it to the
	 * toolbar.
	 */
	private boolean shareMenuVisible = true;
	/**
	 * Holds the last text written through `setTitleText`. It is saved across recreation, and the
	 * Stopped and now-playing handlers compare it with the no-track string.
	 */
	private String statusText;
	// playlist
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	// receivers
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	// ui
	private PlayerType playerMode = PlayerType.STREAM;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private View trackInfoView;
	/**
	 * The `trackInfo*` fields are the content of the track-info dialog. Each fetch path fills them
	 * before calling `showDialog`, `onPrepareDialog` copies them into the views, and
	 * `onSaveInstanceState` stores them so the dialog can be rebuilt after recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * This is set when the info dialog opens and cleared by its OK and cancel listeners, so a
	 * recreated activity knows whether to show the dialog again.
	 */
	boolean showingTrackInfo;
	/**
	 * Records a refresh-progress request made before the refresh menu item existed.
	 * `onCreateOptionsMenu` honours it once the item is found.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether the refresh item stays in the options menu. It is only set for playlists
	 * that the playlist manager expands.
	 */
	private boolean refreshNeeded;
	private MenuItem refreshItem;
	/**
	 * True only for a fresh start that did not come from a notification. Together with
	 * `autoPlayTrack` (a track index from the launch intent, or -1), it drives a one-time
	 * auto-play. Both are cleared when that decision is taken.
	 */
	private boolean initialLaunch;
	private int autoPlayTrack = -1;
	/**
	 * Tells whether this playlist comes from the playlist manager rather than being built from
	 * resources. It is decided in `onCreate` and saved across recreation.
	 */
	private boolean playlistExpandable;
	private boolean retainingInstance;
	// toast
	private Toast toast = null;
	// last screen orientation
	private int lastRotation = -1;
	private TextView timeView;
	private boolean blinkVisible = false;
	private TextView titleView;
	private SeekBar seekBar;
	/**
	 * The handler is bound to the thread that constructs the activity. Info-task callbacks post
	 * through it so their dialog and field updates run there.
	 */
	private final Handler handler = new Handler();
	AudioItem infoItem;
	TrackInfoTask infoTask;
	/**
	 * Holds the uri of the last stream whose info fetch returned null, so the progress dialog can
	 * skip that stream next time. It is volatile so a write made on one thread is visible to
	 * others.
	 */
	volatile String lastBadHtml;
	// cache sync
	private CacheSyncTask cacheTask;

	/**
	 * Builds the share text for a track. A title with any of album, artist or year gets a
	 * parenthesised suffix. For example, title "Song" with only artist "Band" and year "1999"
	 * becomes "Song (Band, 1999)". A remote item then gets a space and its uri appended. With no
	 * title, the uri alone is used. With a null item, an empty description goes into the
	 * `listening_to` format.
	 */
	private String describeTrack(AudioItem item) {
		String trackDesc = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean validAlbum = album != null && album.length() > 0;
				boolean validArtist = artist != null && artist.length() > 0;
				boolean validYear = year != null && year.length() > 0;
				// The branches join the present parts with ", " in the order album, artist, year,
				// so a missing part never leaves a stray comma.
				if (validAlbum || validArtist || validYear) {
					title += " (";
					if (validAlbum) {
						title += album;
						if (validArtist) {
							title += ", " + artist;
						}
						if (validYear) {
							title += ", " + year;
						}
					}
					else if (validArtist) {
						title += artist;
						if (validYear) {
							title += ", " + year;
						}
					}
					else if (validYear) {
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
				trackDesc = title;
			}
			else {
				String fileUri = item.uri;
				if (fileUri != null && fileUri.length() > 0) {
					trackDesc = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, trackDesc);
	}

	/**
	 * The pending fields are stored first because the permission-result callback has only the
	 * request code and reads the track index from `pendingTrackIndex`. When storage permission is
	 * already granted, the ringtone is set at once and the pending fields are cleared.
	 */
	private void handleSetRingtone(int ringtoneType, int trackIndex) {
		pendingPermissionType = ringtoneType;
		pendingTrackIndex = trackIndex;
		int result = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (result != PackageManager.PERMISSION_GRANTED) {
			// When the system asks for a rationale, an explanation dialog is shown first. Only its
			// positive button goes on to the real permission request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// `BUTTON1` is the framework's older constant for the positive button. The
						// negative button lands in `default` and drops the pending request.
						case DialogInterface.BUTTON1:
							ActivityCompat.requestPermissions(Shoutcastradio_1615201479_0fc8e9e4c0.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									pendingPermissionType);
							break;
						default:
							pendingPermissionType = -1;
							pendingTrackIndex = -1;
							break;
						}
					}
				};
				DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionType = -1;
						pendingTrackIndex = -1;
					}
				};
				showPermissionDialog(message, l, onCancel);
			}
			else {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						ringtoneType);
			}
			// Returning here leaves the pending fields set so that `onRequestPermissionsResult`
			// can finish the work and then clear them.
			return;
		}
		switch (ringtoneType) {
			case PERMISSION_RINGTONE:
				setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case PERMISSION_NOTIFICATION_SOUND:
				setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case PERMISSION_ALARM_SOUND:
				setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				break;
		}
		pendingPermissionType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Asks the playlist-manager service to load the saved playlist file if it is no older than
	 * `maxAge` milliseconds. The answer comes back as a `PLAYLIST_LOADED` or `PLAYLIST_NOT_LOADED`
	 * broadcast to `PlaylistManagerReceiver`, and the not-loaded case leads to `expandPlaylist`.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadIntent = new Intent(
				"com.mivorio.dev315366.app303886.Shoutcastradio_1615201479_0fc8e9e4c0.PlaylistManager.action.LOAD",
				null,
				this,
				Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager.class);
		loadIntent.putExtra(
				"com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1615201479_0fc8e9e4c0_playlist.json");
		loadIntent.putExtra(
				"com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(loadIntent);
	}

	/**
	 * Finishes a stream-info fetch. It clears the running task and item, then posts the dialog
	 * swap through the handler. With real info, the title becomes the item title, two line breaks,
	 * then the current song. The stream block lists status, then current and unique listeners,
	 * peak listeners, maximum listeners and bitrate, one per line.
	 */
	void showTrackInfo(final AudioItem item, final StreamInfo info) {
		infoTask = null;
		infoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					String trackTitle = "", shoutcastInfo = "";
					// `StreamInfo.empty()` is the value passed after a failed fetch. It is
					// compared by identity, so in that case only the item title is shown.
					if (info != null && info != StreamInfo.empty()) {
						String line = System.getProperty("line.separator");
						trackTitle = info.getSongTitle();
						if (trackTitle.length() > 0) {
							trackTitle = item.title + line + line + trackTitle;
						}
						else {
							trackTitle = item.title;
						}
						// A status of 0 selects the offline text; any other value selects online.
						shoutcastInfo += getString(info.status == 0 ? R.string.metadata_status_offline :
								R.string.metadata_status_online);
						shoutcastInfo += line;
						shoutcastInfo += getString(R.string.metadata_current_listeners,
								info.currentListeners, info.uniqueListeners);
						shoutcastInfo += line;
						shoutcastInfo += getString(R.string.metadata_peak_listeners,
								info.peakListeners);
						shoutcastInfo += line;
						shoutcastInfo += getString(R.string.metadata_max_listeners,
								info.maxListeners);
						shoutcastInfo += line;
						shoutcastInfo += getString(R.string.metadata_bitrate,
								info.bitrate);
					}
					else {
						trackTitle = item.title;
					}
					trackInfoTitle = trackTitle;
					trackInfoShoutcast = shoutcastInfo;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isDifferentFromLastBad(item.uri);
				}
			});
		}
	}

	/**
	 * Applies the mode to the service and to the local playlist, which may be separate objects. It
	 * stores the mode's name under `REPEAT_MODE` with a synchronous commit, and shows the message
	 * only when it is non-empty.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode,
							   String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The local playlist and the service's playlist are updated separately because they may be
	 * different objects. The stored `PLAYLIST_MODE` name is what `getShuffleMode` reads first on
	 * later launches.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode,
								String message) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
		}
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
				prefsEditor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The same click listener is attached to both buttons, and the listener tells them apart by
	 * the `which` argument. Dismissal by back or an outside touch goes to `onCancel` instead.
	 */
	private void showPermissionDialog(String message,
									  DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener onCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(onCancel);
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * A "playing" report is lowered to false when the service is playing a different playlist, so
	 * this list shows its play button. Exactly one of play or pause is visible once both views are
	 * found.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		if (isPlaying) {
			// make sure the playlist is correct
			isPlaying = isPlaylistActive();
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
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
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns false for a null url, and for the stream remembered in `lastBadHtml`.
	 */
	private boolean isDifferentFromLastBad(String url) {
		return url != null && (!url.equals(lastBadHtml));
	}

	/**
	 * Write-settings access is granted on a system settings page, not through a runtime prompt.
	 * The positive button opens that page for this package, and `onActivityResult` resumes the
	 * pending action when the user returns. `menuType` takes the `PERMISSION_*` values.
	 */
	private void requestWriteSettings(final int menuType, int trackIndex) {
		pendingPermissionType = menuType;
		pendingTrackIndex = trackIndex;
		String message = getString(R.string.write_settings_permission_request);
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON1:
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
					startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
					break;
				default:
					pendingPermissionType = -1;
					pendingTrackIndex = -1;
					break;
				}
			}
		};
		DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingPermissionType = -1;
				pendingTrackIndex = -1;
			}
		};
		showPermissionDialog(message, l, onCancel);
	}

	/**
	 * One `Toast` is kept and its text replaced, so quick repeated taps update the visible message
	 * instead of queuing several toasts.
	 */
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
	 * An `iconColor` of -1 means "derive from the toolbar theme's text color". If that theme
	 * attribute does not resolve, `primaryColor` keeps its previous value. The accent color is
	 * computed with `primaryColor` as the second argument. The controls are then tinted with
	 * `SRC_IN`, which keeps each icon's shape and replaces its color.
	 */
	private void applyTheme(int iconColor) {
		if (iconColor == -1) {
			int theme = ThemeUtils
				.resolveThemeAttribute(this, R.attr.toolbar_theme);
			if (theme != 0) {
				iconColor = ThemeUtils
					.getTextColor(ThemeUtils.obtainTheme(this, theme));
				primaryColor = iconColor;
			}
		}
		else {
			primaryColor = iconColor;
		}
		secondaryColor = primaryColor;
		int theme = ThemeUtils
			.resolveThemeAttribute(this, R.attr.toolbar_theme);
		if (theme != 0) {
			secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, theme),
				primaryColor);
		}
		ImageView playIcon = (ImageView) findViewById(R.id.play);
		if (playIcon != null) {
			playIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
		if (pauseIcon != null) {
			pauseIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null) {
			titleView.setTextColor(primaryColor);
		}
		TextView currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setTextColor(primaryColor);
		}
		ImageView stopIcon = (ImageView) findViewById(R.id.stop);
		if (stopIcon != null) {
			stopIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Runs a chain of checks, each failing with its own toast: external storage must be mounted, a
	 * playlist must exist, the index must be valid, the track must not be a live stream, and a
	 * ringtone needs a voice-capable phone. Only then are the item, its playlist folder and the
	 * type handed to `SetRingtoneService`.
	 */
	private void setRingtone(int trackIndex, int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem track = null;
				if (playlist.isValidIndex(trackIndex)) {
					track = playlist.getItem(trackIndex);
				}
				if (track != null) {
					if (track.type.isStream()) {
						Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
					}
					else {
						// Notification and alarm sounds are allowed on devices without telephony;
						// only `TYPE_RINGTONE` is refused there.
						if (!isVoicePhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						}
						else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", track);
							intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER",
								playlist.folder);
							intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
							startService(intent);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
			return;
		}
	}

	/**
	 * The view lookup is cached. `onStop` does not clear `timeView`, unlike `titleView` and
	 * `seekBar`.
	 */
	private void setTimeText(String timeText) {
		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
		}
		if (timeView != null) {
			timeView.setText(timeText);
		}
	}

	/**
	 * Moves the local cursor, then starts playback only when the service is bound and the adapter
	 * has an item at that index. The current playlist is pushed to the service first so the index
	 * refers to the right list. The play intent carries the index. If the service is not yet
	 * bound, binding is requested and `bindPending` marks it as in progress.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = null;
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if (adapter != null) {
			item = (AudioItem) adapter.getItem(trackIndex);
		}
		if (item != null && audioService != null) {
			// make sure the service has current playlist information
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
				audioService.getClass());
			startIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
			startService(startIntent);
			// Clearing the cached title view makes the next `updatePlaybackUi` write the
			// now-playing title again, because it only sets the title when this field is null.
			titleView = null;
			if (!serviceBound) {
				bindPending = true;
				bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
			}
			else {
				// just make sure we've got the right seek
				// bar and play/pause button
				updatePlaybackUi();
			}
		}
	}

	/**
	 * `statusText` is stored even when the view cannot be found, so the text survives recreation
	 * through `onSaveInstanceState`.
	 */
	private void setTitleText(String titleText) {
		statusText = titleText;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(titleText);
		}
	}

	/**
	 * Maps the three `RingtoneManager` types to display labels and throws for any other type.
	 * Callers here pass only those three.
	 */
	private String getRingtoneTypeName(int type) {
		int resId = 0;
		switch (type) {
			case RingtoneManager.TYPE_ALARM:
				resId = R.string.alarm_sound;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				resId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_RINGTONE:
				resId = R.string.ringtone;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(resId);
	}

	/**
	 * Evaluates to "radio_event".
	 */
	private static String getAnalyticsEvent() {
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Builds at most one service intent and starts it at the end. Previous and next, when this
	 * list is not the one the service is playing, only move the local cursor, refresh the rows and
	 * return early. Shuffle toggles between two modes and shows a toast for each.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			Intent i = null;
			int id = view.getId();
			String event = null;
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					i.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
					event = getAnalyticsEvent();
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				}
			}
			else if (id == R.id.prev) {
				// A true `isPlaylistActive` implies `audioService` is non-null, so this branch can
				// use it directly.
				if (isPlaylistActive()) {
					i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				}
				else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					return;
				}
				else {
					Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlaylistActive()) {
					i = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
				}
				else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					return;
				}
				else {
					Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle) {
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat) {
				// A missing playlist or repeat mode counts as OFF. The taps then cycle OFF →
				// ONE_TRACK → ALL_TRACKS → OFF, with a toast for each step.
				Playlist.RepeatMode repeatMode = (playlist != null && playlist.repeatMode != null) ?
						playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (repeatMode) {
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
			if (i != null) {
				startService(i);
			}
			if (event != null) {
				getActivityTitleForAnalytics();
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the track index set in `onCreateTrackContextMenu`. An id of -1 marks an
		// entry that did not come from there, so it goes to the superclass.
		int trackIndex = item.getItemId();
		if (trackIndex == -1) {
			return super.onContextItemSelected(item);
		}
		int groupId = item.getGroupId();
		switch (groupId) {
		// Stores the item and opens the progress dialog. The actual fetch is started from
		// `onPrepareDialog`, which reads `infoItem`.
		case TRACK_INFO_MENU_CATEGORY:
			if (playlist != null) {
				AudioItem track = playlist.getItem(trackIndex);
				if (track != null) {
					infoItem = track;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			break;
		case RINGTONE_MENU_CATEGORY:
			if (ringtoneEnabled) {
				// Write-settings access is checked first. Without it, the request is parked and
				// the settings page opened. With it, `handleSetRingtone` goes on to the storage
				// permission.
				if (canWriteSettings()) {
					handleSetRingtone(PERMISSION_RINGTONE, trackIndex);
				}
				else {
					requestWriteSettings(PERMISSION_RINGTONE, trackIndex);
				}
			}
			break;
		case NOTIFICATION_MENU_CATEGORY:
			if (notificationEnabled) {
				if (canWriteSettings()) {
					handleSetRingtone(PERMISSION_NOTIFICATION_SOUND, trackIndex);
				}
				else {
					requestWriteSettings(PERMISSION_NOTIFICATION_SOUND, trackIndex);
				}
			}
			break;
		case ALARM_MENU_CATEGORY:
			if (alarmEnabled) {
				if (canWriteSettings()) {
					handleSetRingtone(PERMISSION_ALARM_SOUND, trackIndex);
				}
				else {
					requestWriteSettings(PERMISSION_ALARM_SOUND, trackIndex);
				}
			}
			break;
		// The share text falls back to the station name when the description is empty. Error
		// toasts cover a missing playlist or item.
		case SHARE_MENU_CATEGORY:
			if (shareEnabled) {
				Intent shareIntent = null;
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						String shareMessage = describeTrack(track);
						if (shareMessage.length() == 0) {
							shareMessage = getString(R.string.listening_to, AppInfo.getStationName(this, appId));
						}
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
					}
					else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			break;
		// Only downloadable, non-stream tracks qualify. A play intent for `AudioService`, carrying
		// the index, playlist id, manager prefix, title and a pending playlist-load intent, is
		// wrapped in a `PendingIntent`. That is handed to the cache service so playback starts
		// once the download is done. When the cache service is not bound, the same request goes
		// out as a `DOWNLOAD` service intent with autoplay on.
		case PLAY_MENU_CATEGORY:
			if (playlist != null) {
				AudioItem track = playlist.getItem(trackIndex);
				if (track != null && track.isDownloadable() && !track.type.isStream()) {
					int requestCode = RequestCodes.next();
					Playlist currentPlaylist = playlist;
					String title = track.title;
					Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY",
							null, this, AudioService.class);
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
					if (currentPlaylist != null) {
						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID",
								currentPlaylist.id);
					}
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
							Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager.prefsName());
					if (title != null && !title.isEmpty()) {
						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
					}
					Intent loadIntent = Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager.createLoadIntent(this,
							"Shoutcastradio_1615201479_0fc8e9e4c0_playlist.json");
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
					// `PendingIntent` matching ignores extras, and flag 0 returns an existing
					// matching intent unchanged. Fresh request codes from `RequestCodes.next()`
					// therefore keep each track's extras from being merged into an earlier one.
					PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
					if (playPendingIntent != null) {
						if (cacheService != null) {
							cacheService.download(track.uri, false, true, playPendingIntent);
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
						getAnalyticsEvent();
						getActivityTitleForAnalytics();
					}
					else {
						Toast.makeText(this, R.string.error_unable_to_start_audio_service,
							Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		// When bound, the cache service's `downloadIfMissing` is used. Otherwise a `DOWNLOAD`
		// intent is started with autoplay off, which lets the service start on its own.
		case DOWNLOAD_MENU_CATEGORY:
			if (playlist != null) {
				AudioItem track = playlist.getItem(trackIndex);
				if (track != null && track.isDownloadable() && !track.type.isStream()) {
					if (cacheService == null) {
						Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
						downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}
					else {
						cacheService.downloadIfMissing(track.uri);
					}
				}
			}
			break;
		// Cancelling needs the bound cache service; without it the entry does nothing.
		case CANCEL_MENU_CATEGORY:
			if (playlist != null && cacheService != null) {
				AudioItem track = playlist.getItem(trackIndex);
				if (track != null) {
					cacheService.cancelDownload(track.uri);
				}
			}
			break;
		// Both entries play the chosen index the same way through `playTrack`.
		case PLAY_TRACK_MENU_CATEGORY:
		case PLAY_STREAM_MENU_CATEGORY:
			playTrack(trackIndex);
			getAnalyticsEvent();
			getActivityTitleForAnalytics();
			break;
		// Pause and stop act only when this list is the service's playlist and the chosen row is
		// its current track. Any other row is ignored.
		case PAUSE_MENU_CATEGORY:
			if (audioService != null && playlist != null
					&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			break;
		case STOP_MENU_CATEGORY:
			if (audioService != null && playlist != null
					&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		// Trimming resets the cached size to 0 through the cache service. If the row is the one
		// now playing, playback is stopped first. The rows are redrawn only when something was
		// done.
		case TRIM_MENU_CATEGORY:
			if (audioService != null && playlist != null) {
				boolean modified = false;
				if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					audioService.stop();
					if (cacheService != null) {
						cacheService.setDownloadedSize(playlist.getUri(trackIndex), 0);
					}
					modified = true;
				}
				else if (cacheService != null) {
					cacheService.setDownloadedSize(playlist.getUri(trackIndex), 0);
					modified = true;
				}
				if (modified) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		// Deletion goes straight to the bound cache service, or is sent as a `DELETE` intent when
		// that service is not bound.
		case DELETE_MENU_CATEGORY:
			if (playlist != null) {
				AudioItem track = playlist.getItem(trackIndex);
				if (track != null) {
					if (cacheService == null) {
						Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", track.uri);
						startService(deleteIntent);
					}
					else {
						cacheService.deleteDownload(track.uri);
					}
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		// Every handled group reports the item as consumed, even when a guard made it do nothing.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the settings page, access is checked again. If it was granted and a
		// request is parked, it resumes through `handleSetRingtone`, which may still ask for
		// storage permission. Otherwise the parked request is dropped.
		switch (requestCode) {
			case REQUEST_CODE_WRITE_SETTINGS:
				if (canWriteSettings()) {
					if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
						handleSetRingtone(pendingPermissionType, pendingTrackIndex);
					}
				}
				else {
					pendingPermissionType = -1;
					pendingTrackIndex = -1;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Order matters here. The player controls are inflated from the stub before play, pause and
	 * stop are looked up, because those buttons live in the inflated layout. Saved state is
	 * restored before the playlist source is chosen, because the restored flags affect it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		// set a toolbar title
		setTitle(R.string.Shoutcastradio_1615201479_0fc8e9e4c0_activity_title);
		// inflate the controls
		ViewStub playerControls = (ViewStub) findViewById(R.id.music_controls);
		if (playerControls != null) {
			playerControls.setLayoutResource(R.layout.radio_controls);
			playerControls.setInflatedId(View.NO_ID);
			// If the stub yields no view, the stub is hidden so it takes no space.
			if (playerControls.inflate() == null) {
				playerControls.setVisibility(View.GONE);
			}
		}
		// set up play/pause button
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
		// configure the playlist layout
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// get the activity id
		if (appId == -1) {
			appId = AppInfo.getTitleResId(this);
		}
		boolean needsTrackInfo = false;
		// A saved `GettingTrackInfo` item means a fetch was in flight when the activity went away.
		// `onCreate` sets `needsTrackInfo` so an expandable playlist is reloaded with max age 0.
		if (savedInstanceState != null) {
			needsTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = needsTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			infoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (infoItem != null) {
				needsTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTitleText(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean(
				"StartProgressWhenActionReady", false);
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction", false);
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable", false);
		}
		// see if we should respond to an incoming auto play track
		boolean firedFromNotification = false;
		Intent i = getIntent();
		if (i != null) {
			autoPlayTrack = i.getIntExtra("AutoPlayTrack", -1);
			firedFromNotification = i.getBooleanExtra("fromNotification", false);
		}
		// if this is the very first launch, automatically play
		// the first track after the playlist loads
		// (start the app by clicking on a notification => not the first launch)
		initialLaunch = (savedInstanceState == null) && (!firedFromNotification);
		// While the manager is still loading or expanding, no new request is sent and the
		// broadcast it will send is awaited. On a fresh create, only the flags are computed, and
		// the refresh spinner is requested if expansion is under way.
		if (Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
				.isExpandable(this, R.array.Shoutcastradio_1615201479_0fc8e9e4c0_track_types,
					R.array.Shoutcastradio_1615201479_0fc8e9e4c0_track_files);
				refreshNeeded = playlistExpandable;
			}
			if (Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}
		else {
			playlistExpandable = Playlist
					.isExpandable(this, R.array.Shoutcastradio_1615201479_0fc8e9e4c0_track_types,
							R.array.Shoutcastradio_1615201479_0fc8e9e4c0_track_files);
			// A playlist that needs no expansion is built synchronously from the four resource
			// arrays and shown at once. An expandable one is loaded from the manager's saved file
			// with a one-day limit: 24 × 60 × 60 × 1000 = 86,400,000 ms. The limit drops to 0
			// while the track-info dialog is showing or a track-info fetch was in progress.
			if (!playlistExpandable) {
				// load the playlist from the local resources
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.path = "Shoutcastradio_1615201479_0fc8e9e4c0/radio_playlist_11";
				builder = builder.withResources(this,
						R.array.Shoutcastradio_1615201479_0fc8e9e4c0_track_files,
						R.array.Shoutcastradio_1615201479_0fc8e9e4c0_track_titles,
						R.array.Shoutcastradio_1615201479_0fc8e9e4c0_track_descriptions,
						R.array.Shoutcastradio_1615201479_0fc8e9e4c0_track_types);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.ownerClassName = getClass().getName();
				playlist = builder.build();
				refreshList();
			}
			else {
				refreshNeeded = true;
				long maxAge = 24 * 60 * 60 * 1000L;
				if (showingTrackInfo || needsTrackInfo) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			}
		}
		// set the volume control stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// show a content ad
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, adLayout);
		// record the screen rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
			.getDefaultDisplay();
		// The rotation is stored in `lastRotation`. `applyTheme(-1)` then colors the controls from
		// the toolbar theme until a swatch arrives.
		if (display != null) {
			lastRotation = display.getRotation();
		}
		// automatically apply theme
		applyTheme(-1);
	}

	/**
	 * These are managed dialogs, created once per id and reused until `removeDialog`. That is why
	 * the fetch paths remove the progress dialog: the next `showDialog` then gets a fresh one and
	 * `onPrepareDialog` starts a new fetch.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog infoDialog = new ProgressDialog(this);
			dialog = infoDialog;
			infoDialog.setMessage(getString(R.string.getting_track_info));
			infoDialog.setIndeterminate(true);
			// Cancelling the progress dialog stops the running fetch and forgets the item. Without
			// a task it does nothing.
			infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (infoTask != null) {
						infoTask.cancel(true);
						infoTask = null;
						infoItem = null;
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
			});
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept in `trackInfoView` because `onPrepareDialog` and
			// `onSaveInstanceState` find the text views and scroll position through it.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both OK and cancel clear the flag, so a later recreation does not show the
					// dialog again.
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

	/**
	 * The share item is pinned to the toolbar when sharing is shown, and removed otherwise. The
	 * refresh item is kept only for expandable playlists and stored so that `startRefreshProgress`
	 * can expand it. A progress request made before the menu existed is started here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuVisible) {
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
		if (refreshNeeded) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	/**
	 * Each entry is added with its category as the group and the track index as the id, which
	 * `onContextItemSelected` relies on. An invalid index or a missing playlist leaves the menu
	 * empty. The ringtone entry also requires a voice-capable device.
	 */
	@Override
	public void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
		if (playlist != null) {
			if (playlist.isValidIndex(trackIndex)) {
				AudioItem track = playlist.getItem(trackIndex);
				if (track != null) {
					menu.setHeaderTitle(track.title);
					menu.add(
						TRACK_INFO_MENU_CATEGORY,
						trackIndex,
						0,
						R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// add the items
				if (ringtoneEnabled && isVoicePhone()) {
					menu.add(RINGTONE_MENU_CATEGORY, trackIndex, 0,
							R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(NOTIFICATION_MENU_CATEGORY, trackIndex, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(ALARM_MENU_CATEGORY, trackIndex, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(SHARE_MENU_CATEGORY, trackIndex, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	public void onDelayedAdLoad() {
		// The content ad is loaded into the same layout used in `onCreate`, after the superclass
		// has done its part.
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, adLayout);
	}

	/**
	 * Cancels any running info task and drops the service reference before the superclass tears
	 * down. The blink timer is stopped afterwards.
	 */
	@Override
	public void onDestroy() {
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		infoItem = null;
		audioService = null;
		super.onDestroy();
		if (blinkTimer != null) blinkTimer.stop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		// The share text comes from the service's now-playing text while it is active, with the
		// item's uri added for remote items. Otherwise it describes the selected track in the
		// local list. If both are empty, the station name is used. For example, now playing "Song
		// X" on a remote item gives the listening-to text, a space, then the uri.
		if (id == R.id.share) {
			handled = true;
			String shareMessage = "";
			if (audioService != null && audioService.isActive()) {
				String title = audioService.getNowPlayingText();
				if (title != null && title.length() > 0 &&
						!title.equals(getString(R.string.no_track))) {
					shareMessage = getString(R.string.listening_to, title);
				}
				AudioItem trackInfo = audioService.getCurrentItem();
				if (trackInfo != null && trackInfo.isRemote()) {
					if (shareMessage.length() > 0) {
						shareMessage += " ";
					}
					shareMessage += trackInfo.uri;
				}
			}
			else if (playlist != null) {
				int currentIndex = playlist.getCurrentIndex();
				if (currentIndex != -1) {
					AudioItem selectedTrack = playlist.getCurrentItem();
					shareMessage = describeTrack(selectedTrack);
				}
			}
			if (shareMessage.length() == 0) {
				shareMessage = getString(R.string.listening_to, AppInfo.getStationName(this, appId));
			}
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
			startActivity(i);
		}
		else if (id == R.id.refresh) {
			// save the list position and expand the playlist again
			saveListState();
			// The scroll position is saved before expansion so the replaced list can scroll back
			// to it in `refreshList`.
			expandPlaylist();
			getAnalyticsEvent();
			getActivityTitleForAnalytics();
			handled = true;
		}
		else if (id == R.id.stop) {
			if (audioService != null) {
				Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(i);
			}
			handled = true;
		}
		else if (id == R.id.goto_current_track) {
			// this is a no-op, but put up a toast message
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true; // don't pass on to superclass

		}
		else if (id == R.id.shuffle_mode_on) {
			// The shuffle items stay unhandled so the superclass also receives them after the mode
			// has been changed here.
			handled = false;
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
		}
		else if (id == R.id.shuffle_mode_off) {
			handled = false;
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
		}
		else if (id == R.id.repeat_mode_off) {
			// Repeat items count as handled only when a playlist exists; otherwise they go to the
			// superclass.
			if (playlist != null) {
				handled = true;
				setRepeatMode(Playlist.RepeatMode.OFF, null);
			}
		}
		else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				handled = true;
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
			}
		}
		else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				handled = true;
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
			}
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The list position and playlist state are saved on every pause, not only on stop.
		// `retainingInstance` is reset here after `onRetainCustomNonConfigurationInstance` set it.
		saveListState();
		retainingInstance = false;
	}

	/**
	 * For the info dialog, each optional section has a heading, a divider line and text, all
	 * hidden together when the value is null or empty. For the progress dialog, this is where the
	 * fetch starts: a stream uses `StreamInfoTask`, a bundled asset uses `AssetInfoTask`, and any
	 * other item uses `RemoteInfoTask`.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO:
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// A missing or empty title shows the track-has-no-title string instead of a
					// blank line.
					textView.setText(trackInfoTitle != null &&
							trackInfoTitle.length() > 0 ?
							trackInfoTitle : getString(R.string.track_has_no_title));
				}
				View separatorView = trackInfoView.findViewById(R.id.artist_heading);
				View dividerView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null &&
						trackInfoArtist.length() > 0) {
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				separatorView = trackInfoView.findViewById(R.id.album_heading);
				dividerView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null &&
						trackInfoAlbum.length() > 0) {
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				separatorView = trackInfoView.findViewById(R.id.year_heading);
				dividerView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null &&
						trackInfoYear.length() > 0) {
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				separatorView = trackInfoView.findViewById(R.id.shoutcast_heading);
				dividerView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null &&
						trackInfoShoutcast.length() > 0) {
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				separatorView = trackInfoView.findViewById(R.id.description_heading);
				dividerView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null &&
						trackInfoDescription.length() > 0) {
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(
							R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the pending layout pass. A
							// `ScrollView` clamps `scrollTo` to the content it has already laid
							// out.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else {
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		case DIALOG_GETTING_TRACK_INFO: {
			final AudioItem item = infoItem;
			if (item != null) {
				final String trackUri = item.uri;
				if (item.type.isStream()) {
					// A stream that failed last time is not fetched again; the dialog is shown at
					// once with the title only.
					if (isDifferentFromLastBad(trackUri)) {
						infoItem = item;
						// the UI will be updated when the stream info fetch completes
						StreamInfoTask.Listener listener = new StreamInfoTask.Listener() {
							@Override
							public void onStreamInfo(StreamInfo info) {
								if (info != null) {
									showTrackInfo(item, info);
								}
								else {
									// remember the stream that could not be read
									lastBadHtml = trackUri;
									showTrackInfo(item, StreamInfo.empty());
								}
							}
						};
						StreamInfoTask streamTask = new StreamInfoTask(listener);
						infoTask = streamTask;
						streamTask.execute(trackUri);
						// This `break` leaves the `switch`, so the non-stream code below is not
						// reached for streams.
						break;
					}
					showTrackInfo(item, StreamInfo.empty());
					break;
				}
				// For non-stream items, one listener serves both the asset task and the remote
				// task. It clears the task state, then posts the dialog swap. An empty fetched
				// title or description falls back to the item's own.
				infoItem = item;
				// the UI will be updated when the metadata fetch completes
				TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
					@Override
					public void onTrackInfo(final String title, final String album, final String artist,
							final String year, final String description) {
						infoTask = null;
						infoItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(DIALOG_GETTING_TRACK_INFO);
									trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
									trackInfoAlbum = album;
									trackInfoArtist = artist;
									trackInfoYear = year;
									trackInfoShoutcast = "";
									trackInfoDescription = description != null && description.length() > 0
											? description : item.description;
									trackInfoScrollY = 0;
									showingTrackInfo = true;
									showDialog(DIALOG_TRACK_INFO);
								}
							});
						}
					}
				};
				// Asset paths are relative to the playlist folder when one is set. For example,
				// folder "radio" and uri "a.mp3" open "radio/a.mp3". If the file cannot be opened,
				// the dialog is shown with only the item's own title and description.
				if (item.isAsset()) {
					AssetInfoTask assetTask = new AssetInfoTask(listener);
					infoTask = assetTask;
					try {
						String trackFile = item.uri;
						String playlistFolder = playlist.folder;
						if (playlistFolder != null && (!"".equals(playlistFolder))) {
							trackFile = playlistFolder + "/" + trackFile;
						}
						assetTask.execute(getAssets().openFd(trackFile));
					}
					catch (IOException e) {
						e.printStackTrace();
						infoTask = null;
						infoItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(DIALOG_GETTING_TRACK_INFO);
									trackInfoTitle = item.title;
									trackInfoArtist = "";
									trackInfoAlbum = "";
									trackInfoYear = "";
									trackInfoShoutcast = "";
									trackInfoDescription = item.description;
									trackInfoScrollY = 0;
									showingTrackInfo = true;
									showDialog(DIALOG_TRACK_INFO);
								}
							});
						}
					}
					break;
				}
				// Any item that is neither a stream nor an asset is looked up by its uri.
				RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
				infoTask = remoteTask;
				remoteTask.execute(trackUri);
			}
			else {
				// With no item to fetch, the progress dialog is removed on the next handler turn
				// instead of staying up.
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					});
				}
			}
			break;
		}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The request code is the ringtone kind stored by `handleSetRingtone`. A grant sets the
	 * ringtone for the parked track index, and a denial does nothing. The parked request is
	 * cleared whatever the outcome, including for codes passed to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_RINGTONE:
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case PERMISSION_NOTIFICATION_SOUND:
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case PERMISSION_ALARM_SOUND:
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingPermissionType = -1;
		pendingTrackIndex = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed when the activity comes back. An `EXPANDED`
		// status re-runs the expansion, a `SAVED` status reloads with the one-day limit, and any
		// other status leaves the list as it is.
		if (playlistExpandable) {
			AdManager.reset();
			PlaylistStatus status = Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				long maxAge = 24 * 60 * 60 * 1000L;
				loadPlaylist(maxAge);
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
	public Object onRetainCustomNonConfigurationInstance() {
		// Raised when the activity is being kept across a configuration change; `onPause` lowers
		// it again.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys must match those read in `onCreate`, including the spelling "LastBad7Html". The
		// scroll offset is read from the live dialog only when it is showing; otherwise the stored
		// field is not saved.
		super.onSaveInstanceState(outState);
		// save the state we need for track info
		if (infoItem != null) {
			outState.putParcelable("GettingTrackInfo", infoItem);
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The player type preference is read again on each start.
		playerMode = PodcastPreferences.getPlayerType(this);
		// don't bind again if we are already bound or binding
		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent startIntent = new Intent(
					"com.mivorio.dev315366.app303886.audio.action.START", null, this,
					AudioService.class);
			startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		// hook up our receivers
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				localBroadcastManager.registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app303886.Shoutcastradio_1615201479_0fc8e9e4c0.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201479_0fc8e9e4c0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201479_0fc8e9e4c0.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201479_0fc8e9e4c0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615201479_0fc8e9e4c0.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
		// update the state of the buttons on load
		updatePlaybackUi();
	}

	@Override
	public void onStop() {
		super.onStop();
		// save the playlist if it can be expanded
		if (playlistExpandable &&
				(!Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager.isSavingOrExpanding(this))) {
			savePlaylist();
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		// The activity unbinds, unregisters and drops the cached title and seek-bar views, so the
		// next start looks them up again and `updatePlaybackUi` rewrites the title.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		// unhook our receivers
		if (audioReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		titleView = null;
		seekBar = null;
		stopRefreshProgress();
	}

	/**
	 * A `muted` value of -1 means there is no swatch, so the control background is left as it is.
	 * `vibrant` goes to `applyTheme`, where -1 likewise means "use the theme".
	 */
	@Override
	protected void onToolbarSwatchReady(int muted, int vibrant) {
		if (muted != -1) {
			swatchColor = muted;
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (linearLayout != null) {
				linearLayout.setBackgroundColor(swatchColor);
			}
		}
		applyTheme(vibrant);
	}

	@Override
	public void onTrackSelected(int trackIndex) {
		// Negative indexes from the adapter are ignored.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
			getAnalyticsEvent();
			getActivityTitleForAnalytics();
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Brings the cache service's per-track records into line with the files on disk and the
	 * player's state, off the UI thread. It reads `activity`'s fields without a null check, so
	 * `activity` must be set before `execute`. The result reports whether any record changed.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		Shoutcastradio_1615201479_0fc8e9e4c0 activity;

		@Override
		protected final Boolean doInBackground(Void... args) {
			// get the current list of tracks and the state of each
			boolean modified = false;
			if (activity.playlist != null &&
					activity.cacheService != null) {
				boolean storageAvailable = CachePolicy.isCacheEnabled();
				boolean downloadingAllowed = CachePolicy.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					boolean isActive = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// When this list is not the one playing, the empty item is used as the current
					// item, so no row is expected to match it.
					AudioItem currentItem = isActive ?
							activity.audioService.getCurrentItem() :
							AudioItem.empty();
					int count = activity.playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String fromUri = item.uri;
							boolean isCurrent = item.isSameAs(currentItem);
							// make sure our cache is correct
							if (activity.cacheService.contains(fromUri)) {
								CacheItem cacheItem =
										activity.cacheService.getItem(fromUri);
								// A record marked cached whose file is missing, or whose storage
								// is off, is marked not downloaded. A record in the `DOWNLOADED`
								// state without the cached flag is marked downloaded when its file
								// exists, and reset to `NONE` otherwise.
								if (cacheItem.cached) {
									if (!(storageAvailable &&
											activity.isCacheFilePresent(cacheItem.fileName))) {
										activity.cacheService.setDownloaded(fromUri, false);
										modified = true;
									}
								}
								else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
									if (storageAvailable &&
											activity.isCacheFilePresent(cacheItem.fileName)) {
										activity.cacheService.setDownloaded(fromUri, true);
									}
									else {
										activity.cacheService.setState(fromUri, CacheItem.State.NONE);
									}
									modified = true;
								}
								// start queued downloads, stop items that are no longer played
								CacheItem.State cacheState = cacheItem.state;
								// Queued downloads start only when auto-download is allowed and
								// the track is downloadable and not a stream. Items still marked
								// playing or streaming are set to `STOPPED` when they are not the
								// current item of the active list.
								if (downloadingAllowed &&
										cacheState == CacheItem.State.QUEUED) {
									if (item.isDownloadable() && (!item.type.isStream())) {
										activity.cacheService.downloadIfMissing(item.uri);
									}
								}
								else if ((cacheState == CacheItem.State.PLAYING ||
										cacheState == CacheItem.State.STREAMING) &&
										(!isActive || (!isCurrent))) {
									activity.cacheService.setState(fromUri, CacheItem.State.STOPPED);
									modified = true;
								}
							}
							// see if we need to correct the playback state of the current item
							if (isActive && isCurrent) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.cacheService.
												setState(fromUri, CacheItem.State.STREAMING);
									}
									else {
										activity.cacheService.
												setState(fromUri, CacheItem.State.PLAYING);
									}
									modified = true;
								}
								else if (activity.audioService.isPaused()) {
									activity.cacheService.setState(fromUri, CacheItem.State.PAUSED);
									modified = true;
								}
							}
						}
					}
				}
				else {
					// Without a bound audio service, only the file-presence checks run.
					int count = activity.playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String fromUri = item.uri;
							// make sure our cache is correct
							if (activity.cacheService.contains(fromUri)) {
								CacheItem cacheItem =
										activity.cacheService.getItem(fromUri);
								if (cacheItem.cached) {
									if (storageAvailable &&
											activity.isCacheFilePresent(cacheItem.fileName)) {
										// An entry whose cached file is present needs no change,
										// so `continue` skips the `modified` flag.
										continue;
									}
									activity.cacheService.setDownloaded(fromUri, false);
								}
								else {
									if (cacheItem.state != CacheItem.State.DOWNLOADED) {
										continue;
									}
									if (storageAvailable &&
											activity.isCacheFilePresent(cacheItem.fileName)) {
										activity.cacheService.setDownloaded(fromUri, true);
									}
									else {
										activity.cacheService.setState(fromUri, CacheItem.State.NONE);
									}
								}
								modified = true;
							}
						}
					}
				}
			}
			return modified;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Boolean modified) {
			// This runs on the UI thread. The rows are redrawn only when the task was not
			// cancelled and changed something.
			if (!isCancelled() && modified && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Broadcasts are ignored while the service is unbound or playing a different playlist, so
	 * another list's playback never changes this screen. The state name is parsed with `valueOf`,
	 * which throws on a null or unknown name.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// see if the playlist has been activated
			if (!isPlaylistActive()) {
				return;
			}
			if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
				String stateValue = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
				intent.getIntExtra(
						"com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateValue);
				switch (state) {
					// When preparing starts, the pause button is shown, the seek bar and the time
					// are reset to "0:00", and the time is forced visible in case it was blinking.
					case Preparing:
						// get the title
						if (audioService != null) {
							setTitleText(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						if (blinkTimer != null && timeView != null) {
							blinkTimer.stop();
							timeView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;
					case Playing:
						updatePlaybackUi();
						updatePlayPauseButtons(true);
						if (blinkTimer != null && timeView != null) {
							blinkTimer.stop();
							timeView.setVisibility(View.VISIBLE);
						}
						break;
					// While paused, the blink timer toggles the time display on each tick.
					case Paused:
						updatePlayPauseButtons(false);
						if (blinkTimer != null) {
							blinkTimer.start();
						}
						break;
					// The seek bar is looked up here if needed. The title is cleared unless it
					// already shows the no-track text.
					case Stopped:
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(
								R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						updatePlayPauseButtons(false);
						if (blinkTimer != null && timeView != null) {
							blinkTimer.stop();
							timeView.setVisibility(View.VISIBLE);
						}
						if (statusText != null &&
								(!statusText.equals(getString(R.string.no_track)))) {
							// clear the title
							setTitleText("");
						}
						break;
				}
				// The rows are redrawn after every state change so per-track indicators follow the
				// player.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int currentPos = intent.getIntExtra(
							"com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					seekBar.setProgress(currentPos);
					setTimeText(TimeFormatter.format(currentPos));
				}
				else {
					int currentPos = intent.getIntExtra(
							"com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(currentPos));
				}
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra(
						"com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
				// An empty text becomes the no-track string. A real text that arrives while the
				// player is stopped is blanked, unless the title already reads no-track.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = getString(R.string.no_track);
				}
				else {
					// clear the text if the player is stopped
					if (audioService != null && audioService.getState() ==
							AudioService.PlaybackState.Stopped &&
							statusText != null &&
							(!statusText.equals(getString(R.string.no_track)))) {
						nowPlaying = "";
					}
				}
				setTitleText(nowPlaying);
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra(
						"com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
				// An error message replaces the title; a broadcast without one changes nothing.
				if (errorMessage != null) {
					setTitleText(errorMessage);
				}
			}
		}
	}

	/**
	 * Both ringtone-service outcomes are received, and neither changes any state here.
	 */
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

	/**
	 * A loaded or expanded list replaces the `playlist` field. Its repeat mode is reset to OFF and
	 * its shuffle mode taken from `getShuffleMode`, then it is synced to the service and shown. A
	 * not-loaded result falls back to expansion. An expansion error stops the refresh spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201479_0fc8e9e4c0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// This is evaluated before `playlist` is replaced. It is true when the service has
				// no playlist or is holding the old one, which means the service should receive
				// the new list.
				boolean playlistIsPlaying = audioService != null &&
						(audioService.getPlaylist() == null ||
								audioService.getPlaylist().isSameAs(playlist));
				// set the repeat and shuffle modes
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// synchronize the service to our state
					syncServicePlaylist(playlist);
					// make sure that any update to the track list
					// is reflected in the UI
					refreshList();
					// A list that was just loaded is saved again through the manager, which also
					// sets the manager's current playlist.
					savePlaylist();
					// if we updated the playlist being played, make sure
					// that it's fully updated in the service
					if (playlistIsPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					// update the play/pause button
					updatePlaybackUi();
					// if the service is in the paused state, start the blink timer
					if (audioService != null && isPlaylistActive() &&
							audioService.getState() == AudioService.PlaybackState.Paused) {
						if (blinkTimer != null) {
							blinkTimer.start();
						}
					}
				}
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201479_0fc8e9e4c0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201479_0fc8e9e4c0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Expansion has no save step here, because `expandPlaylist` asked the manager to
				// save after expanding. The spinner is stopped even when no playlist came back.
				boolean doPlay = audioService != null &&
						(audioService.getPlaylist() == null ||
								audioService.getPlaylist().isSameAs(playlist));
				// set the repeat and shuffle modes
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// synchronize the service to our state
					syncServicePlaylist(playlist);
					// make sure that any update to the track list
					// is reflected in the UI
					refreshList();
					// if we updated the playlist being played, make sure
					// that it's fully updated in the service
					if (doPlay) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				stopRefreshProgress();
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201479_0fc8e9e4c0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615201479_0fc8e9e4c0.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusValue = intent.getStringExtra(
						"com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
				if (statusValue != null) {
					// `valueOf` throws on an unknown status name. Only `ERROR_EXPANDING` has an
					// effect.
					PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshProgress();
							break;
					}
				}
			}
		}
	}

	/**
	 * The service object is taken from the binder's reference. When the service already holds a
	 * non-empty copy of this same list, the activity and the adapter adopt the service's object so
	 * both share one cursor. When the service has an empty list or none, this list is pushed into
	 * it. A different non-empty list is left playing.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
			serviceBound = true;
			updatePlaybackUi();
			// start the blink timer if the service is paused
			// and the playlist is active
			if (audioService != null && isPlaylistActive() &&
					audioService.getState() == AudioService.PlaybackState.Paused) {
				if (blinkTimer != null) {
					blinkTimer.start();
				}
			}
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSameAs(servicePlaylist)) {
						// use the service's state
						playlist = servicePlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}
				else {
					// sync the new service with our playlist
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				// An explicit track from the launching intent takes priority over first-launch
				// autoplay. Both flags are cleared so binding again does not replay anything.
				// As in refreshList, auto-play starts only when the service is stopped, or paused
				// on another list.
				boolean canAutoPlay = audioService.isStopped()
						|| (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
				if (autoPlayTrack >= 0) {
					if (canAutoPlay) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					initialLaunch = false;
				}
				else if (initialLaunch) {
				 	if (canAutoPlay) {
				 		playTrack(0);
				 	}
					initialLaunch = false;
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only `serviceBound` is cleared; `audioService` keeps its reference until
			// `onDestroy`.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// `selectCache` is called before `setCacheFile`, so both files are set before any
			// cache request from this screen is made.
			cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			cacheBound = true;
			// set the cache files
			cacheService.selectCache("audio_cache.dat");
			cacheService.setCacheFile("Shoutcastradio_1615201479_0fc8e9e4c0_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			// `cacheSession` is dropped along with the bound flag.
			cacheSession = null;
		}
	};

	/**
	 * Dialog ids passed to `showDialog` and `removeDialog` and switched on in `onCreateDialog` and
	 * `onPrepareDialog`. Any other id is handled by the superclass.
	 */
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_GETTING_TRACK_INFO = 3;
	// blink timer
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (timeView != null) {
				// `INVISIBLE`, unlike `GONE`, keeps the view's space, so the controls do not shift
				// as the time blinks.
				timeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
	// progress updater
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// Refreshes the seek bar and the time, then posts itself again after 1000 ms only
			// while the service is playing. A pause or stop therefore ends the loop, and
			// `updatePlaybackUi` starts it again. A position of -1 shows "0:00".
			if (audioService != null) {
				if (seekBar != null) {
					int currentPos = audioService.getPosition();
					if (currentPos != -1) {
						seekBar.setProgress(currentPos);
						setTimeText(TimeFormatter.format(currentPos));
					}
					else {
						seekBar.setProgress(currentPos);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					int currentPos = audioService.getPosition();
					if (currentPos != -1) {
						setTimeText(TimeFormatter.format(currentPos));
					}
					else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// Without a seek bar, the loop is carried on the time view instead.
						timeView.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The parent class names come from a resource array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1615201479_0fc8e9e4c0_activity_title);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static checker with the "material" argument.
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		// This overload takes no arguments, so it is presumably how the base activity obtains the
		// layout. It applies `audio_main`.
		setContentView(R.layout.audio_main);
	}

	/**
	 * The playlist is published through the manager's static current-playlist slot before the
	 * `SAVE` action is started, and it is saved under the same file name that `loadPlaylist`
	 * reads.
	 */
	private void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev315366.app303886.Shoutcastradio_1615201479_0fc8e9e4c0.PlaylistManager.action.SAVE",
				null,
				this,
				Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1615201479_0fc8e9e4c0_playlist.json");
		Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The manager is primed with a built-in playlist that has only the path, source, modes and
	 * owner. The four resource-array ids travel in the extras, and the manager is told to save
	 * after expanding. The refresh spinner starts immediately, and `PLAYLIST_EXPANDED` or an
	 * expansion error stops it.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev315366.app303886.Shoutcastradio_1615201479_0fc8e9e4c0.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager.class);
		// prime the playlist manager with the built-in playlist settings
		Playlist builtInPlaylist = null;
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.path = "Shoutcastradio_1615201479_0fc8e9e4c0/radio_playlist_11";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		builtInPlaylist = builder.build();
		Shoutcastradio_1615201479_0fc8e9e4c0_PlaylistManager.setCurrentPlaylist(builtInPlaylist);
		// set up the intent
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
				R.array.Shoutcastradio_1615201479_0fc8e9e4c0_track_files);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Shoutcastradio_1615201479_0fc8e9e4c0_track_titles);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Shoutcastradio_1615201479_0fc8e9e4c0_track_descriptions);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Shoutcastradio_1615201479_0fc8e9e4c0_track_types);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1615201479_0fc8e9e4c0_playlist.json");
		intent.putExtra(
				"com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshProgress();
	}

	/* updates the list adapter with the current playlist */
	private void refreshList() {
		// The adapter is created once, with this activity for both listener roles, and later only
		// receives the new playlist. The list then scrolls back to the saved position.
		if (recyclerView == null) {
			return;
		}
		// refresh the playlist
		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this, this, this,
					playlist,
					R.layout.audio_list_row_shoutcastradio_1615201479_0fc8e9e4c0);
			recyclerView.setAdapter(adapter);
		}
		else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();
		// see if we should auto-play a selected track
		// we only auto-play when we get our track at startup
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean isPlaylistPlaying = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isPaused() &&
								(!isPlaylistPlaying))) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
				initialLaunch = false;
			}
			else if (initialLaunch) {
				boolean isPlaylistPlaying = playlist.isSameAs(audioService.getPlaylist());
				// play the first track if the player is stopped,
				// or paused on another playlist
				if (audioService.isStopped() ||
						(audioService.isPaused() &&
								(!isPlaylistPlaying))) {
					playTrack(0);
				}
				initialLaunch = false;
			}
		}
	}

	/**
	 * Uses a fixed preference file name, not the per-activity file that `getPreferences` returns.
	 * The repeat and shuffle keys live here, while the list position lives in the per-activity
	 * file.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences(
				"com.mivorio.dev315366.app303886.AudioActivity",
				MODE_PRIVATE);
	}

	// helper methods
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String modeName = prefs.getString("PLAYLIST_MODE", null);
			if (modeName != null) {
				shuffleMode = Playlist.ShuffleMode.valueOf(modeName);
			}
		}
		if (shuffleMode == null) {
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

	/**
	 * Scrolls to the saved `listIndex`, or to row 0 when none has been saved yet.
	 */
	private void restoreListPosition() {
		int index = 0;
		// load the last stopped playing track
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Saves the first fully visible row, using 0 when no row is fully visible (-1). With a
	 * playlist, it also saves its state name and current index, committed synchronously.
	 */
	private void saveListState() {
			if (layoutManager != null) {
				int index = layoutManager.findFirstCompletelyVisibleItemPosition();
				if (index == -1) {
					index = 0;
				}
				SharedPreferences prefs = getPreferences(MODE_PRIVATE);
				if (prefs != null) {
					SharedPreferences.Editor editor = prefs.edit();
					if (editor != null) {
						editor.putInt("listIndex", index);
						if (playlist != null) {
							editor.putString("playerState", playlist.state.name());
							int currentTrack = playlist.getCurrentIndex();
							editor.putInt("currentTrack", currentTrack);
						}
						editor.commit();
					}
				}
			}
	}

	/**
	 * True only when the service is bound and holds the same playlist as this screen. Every
	 * playback-UI update is gated on this check.
	 */
	private boolean isPlaylistActive() {
		return audioService != null && playlist != null &&
				playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * An empty or null file name counts as absent without touching the file system.
	 */
	private boolean isCacheFilePresent(String fileName) {
		return cacheService != null && fileName != null && fileName.length() > 0
				&& new File(cacheService.getCacheFilePath(fileName)).exists();
	}

	// keeps the service's current track when the playlist is replaced
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Carries the service's current track into the replacing list. For example, if the service
		// is on an item at index 3 and that item now sits at index 5, `indexOf` finds 5. Failing
		// that, a match by uri is tried. An index not valid in the new list leaves its cursor
		// unchanged. A service playing a different list returns early and keeps its own playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.ensureInitialized();
				// When the service's playlist is another object than the field (the new list) but
				// the same playlist, the service's current track is carried
				// over into the new list by index or by item match.
				if (!servicePlaylist.isSameInstance((Object) playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int serviceIndex = servicePlaylist.getCurrentIndex();
					if (serviceIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(serviceIndex),
							audioService.getCurrentItem())) {
						// try to find the item
						AudioItem lastItem = audioService.getCurrentItem();
						if (lastItem != null) {
							serviceIndex = newPlaylist.indexOf(lastItem);
							if (serviceIndex == -1) {
								serviceIndex = newPlaylist.indexOfUri(lastItem.uri);
							}
						}
						else {
							serviceIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(serviceIndex)) {
						// set the index of where we were before
						newPlaylist.setCurrentIndex(serviceIndex);
					}
				}
				// use the service's state
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	private boolean canWriteSettings() {
		// Before Android 6.0, write-settings access comes with installation, so it is reported as
		// granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}
		return true;
	}

	private boolean isVoicePhone() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service is treated as voice-capable. Only `PHONE_TYPE_NONE`, such as
		// a device without a cellular radio, counts as no voice.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Expanding the refresh item's action view is how progress is shown. Before the menu exists,
	 * the request is only recorded so that `onCreateOptionsMenu` can start it.
	 */
	private void startRefreshProgress() {
		boolean startProgress = true;
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			startProgress = false;
		}
		this.startProgressWhenReady = startProgress;
	}

	/**
	 * Collapses the refresh progress if the menu item exists, and always clears a recorded
	 * request.
	 */
	private void stopRefreshProgress() {
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		startProgressWhenReady = false;
	}

	private void updatePlaybackUi() {
		// Does nothing unless this list is the one the service holds. The title is written only
		// when the cached title view was cleared, and the time shows "0:00" when the service is
		// not active or has no position.
		if (audioService != null && isPlaylistActive()) {
			if (audioService.isActive()) {
				if (titleView == null) {
					setTitleText(audioService.getNowPlayingText());
				}
				int currentPos = audioService.getPosition();
				setTimeText(currentPos != -1 ?
						TimeFormatter.format(currentPos) : "0:00");
				// This starts the once-per-second progress loop. Calling it again while it runs
				// replaces the pending run, so one loop runs.
				if (audioService.isPlaying() && timeView != null) {
					timeView.removeCallbacks(progressUpdater);
					timeView.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/** The info callbacks' steps (as inline in onPrepareDialog): the task is done. */
	void clearInfoTask() {
		infoTask = null;
	}

	/** The info callbacks' steps: the new dialog starts at the top. */
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	/** The info callbacks' steps: no item is waiting for info. */
	void clearPendingItem() {
		infoItem = null;
	}
}
