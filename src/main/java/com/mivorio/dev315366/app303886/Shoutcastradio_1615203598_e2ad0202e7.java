/*
 * An Android activity that lists a radio playlist in a RecyclerView and controls playback through
 * a bound AudioService, with an AudioCacheService bound alongside to track download state. On
 * create it either builds the playlist straight from array resources or asks the playlist manager
 * service to load a saved JSON copy, expanding the resource arrays when loading fails; the results
 * come back as local broadcasts to PlaylistManagerReceiver, which hands the new list to the
 * adapter and the audio service. Playback events from the service also arrive as local broadcasts
 * and drive the play and pause buttons, the title text, the time display and a blinking time while
 * paused. onStart binds both services and registers three receivers, and onStop undoes this and
 * saves an expandable playlist. Context menu entries lead to ringtone setting (gated by
 * write-settings and storage permissions, with the pending request held in two fields), sharing, a
 * track info dialog and cache actions.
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

public class Shoutcastradio_1615203598_e2ad0202e7 extends com.mivorio.dev315366.app303886.MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener{
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; it is saved and
	 * restored as StatusText, and the Stopped and now-playing handlers compare it with the
	 * no_track string.
	 */
	private String statusText;
	/**
	 * Starts at -1 and is filled in onCreate from AppInfo.getTitleResId; it is passed to
	 * AppInfo.getStationName to build the fallback share text when no track text is available.
	 */
	int pendingRowIndex = -1;
	private CacheSession pendingCacheHolder;
	
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private AudioServiceReceiver audioReceiver;
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static, so every instance of this activity shares one checker; isParentReachable passes it
	 * this activity and the "material" key.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	/**
	 * True when the track type and file arrays require expansion by the playlist manager; in that
	 * case onStop saves the playlist and onRestart reloads or re-expands it. Kept across instance
	 * state as PlaylistIsExpandable.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onCreate only for a fresh launch that did not come from the notification; whichever
	 * of refreshList or the player connection first has both a playlist and a service consumes it
	 * by playing row 0, and then clears it.
	 */
	private boolean autoStartPending;
	/**
	 * Set to true when the activity hands over a non-configuration instance and reset in onPause.
	 */
	private boolean retainingInstance;
	
	/**
	 * These three flags start false, so the ringtone, notification and alarm entries are left out
	 * of the row context menu and their selections are ignored in onContextItemSelected.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	/**
	 * shareEnabled gates the share entry of the row context menu; shareVisible decides whether the
	 * share options item is pinned to the toolbar or removed.
	 */
	private boolean shareEnabled = true;
	private boolean shareVisible = true;
	
	/**
	 * Flipped on every blink tick; the tick applies the current value to the time view and then
	 * inverts it, so the time alternates between visible and invisible.
	 */
	private boolean titleBlinkVisible = false;
	/**
	 * True while the track info dialog (id 2) is meant to be open; the dialog's OK and cancel
	 * handlers clear it, and onCreate uses it to choose the playlist load age.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Scroll offset of the description scroll view in the track info dialog; captured in
	 * onSaveInstanceState, restored in onCreate and reapplied by onPrepareDialog after layout.
	 */
	int trackInfoScrollY;
	/**
	 * Row to play on start, from the AutoPlayTrack intent extra; -1 means none. It takes
	 * precedence over autoStartPending and is reset to -1 once used, whether or not playback
	 * actually starts.
	 */
	private int autoPlayTrack = -1;

	private static boolean firstStart = true;
	
	/**
	 * Default ARGB tint used until applyThemeColors takes the toolbar theme's text color;
	 * activeColor then becomes the theme accent.
	 */
	private int normalColor = 0xDFFFFFFF;
	private int activeColor = 0xDFFFFFFF;
	/**
	 * Records a refresh spinner start that is waiting for the options menu; onCreateOptionsMenu
	 * restarts the spinner when it is true, and the value is kept across instance state.
	 */
	private boolean refreshAnimating;
	private MenuItem refreshMenuItem;

	/**
	 * Created during construction, so it posts to the thread that builds the activity; task
	 * callbacks use it to run dialog changes there.
	 */
	private final Handler handler = new Handler();
	private Playlist playlist;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * playerBound is set by the connection callback, while playerBindPending is set as soon as
	 * bindService is called; onStart checks both so that a second bind is not issued while one is
	 * in flight.
	 */
	private boolean playerBound = false;
	private boolean playerBindPending = false;
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	/**
	 * Stream address that isNewHtml compares against: a stream whose uri equals it skips the
	 * Shoutcast fetch and shows empty stream info. Saved and restored under the LastBad7Html key;
	 * volatile because it is read when info tasks are started.
	 */
	volatile String lastBadHtml;
	private boolean cacheBound;
	private boolean refreshAvailable;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * Display rotation recorded in onCreate.
	 */
	private int lastRotation = -1;
	private int toolbarColor;

	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast reused by showToast, so a new message replaces the visible one instead of queuing
	 * behind it.
	 */
	private Toast statusToast = null;

	/**
	 * Cancelled and dropped in onStop so it cannot post a result after the activity stops.
	 */
	private CacheSyncTask cacheSyncTask;

	/**
	 * Text shown in the track info dialog; it is filled by showTrackInfo or by the tag-reading
	 * listener in onPrepareDialog, read by onPrepareDialog for dialog 2, and saved and restored
	 * with the instance state so the dialog can be rebuilt after rotation.
	 */
	String trackInfoTitle; 
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched: set by the track info context entry before showDialog(3),
	 * whose prepare step starts the fetch; cleared when a result arrives or the progress dialog is
	 * cancelled. It is saved as a Parcelable, and when restored it makes onCreate treat info as
	 * requested.
	 */
	AudioItem pendingInfoItem;
	/**
	 * Currently running info fetch; cancelled when the progress dialog is cancelled and in
	 * onDestroy.
	 */
	TrackInfoTask infoTask;

	/**
	 * Request code (1 ringtone, 2 notification, 3 alarm) and row index held while a permission
	 * dialog, the system permission prompt or the write-settings screen is open, so the result
	 * callbacks know what to set; -1 means nothing pending.
	 */
	private int pendingPermRequest = -1;
	private int pendingPermSlot = -1;

	/**
	 * On connect this takes the service from the LocalBinder, refreshes the controls, and starts
	 * the time blinking when this playlist is paused. It then reconciles playlists: if the service
	 * already holds a non-empty playlist that isSameAs ours, the activity adopts the service's
	 * instance so both see one current index and state; if the service has none, ours is handed to
	 * it. Finally any pending autoplay is performed.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			audioService = (AudioService)((LocalBinder)binder).serviceRef.get();
			playerBound = true;
			updatePlaybackUi();
			if (audioService != null && isPlaylistPlaying() &&
					audioService.getState() == AudioService.PlaybackState.Paused)
				startTimeBlink();
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSameAs(servicePlaylist)) {
						// The service already plays this playlist, so use its copy
						playlist = servicePlaylist;
						// Every place that hands a playlist to the service sets playerType to 3
						// and turns off the service's own autoplay, matching the PLAYER_TYPE extra
						// of 3 sent with play intents.
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
						if (playlistAdapter != null)
							playlistAdapter.setPlaylist(servicePlaylist);
					}
				}
				else {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				// Autoplay is allowed only when the service is stopped, or paused on a different
				// playlist. For example, if the service is paused on this same playlist the value
				// is false, so the user's paused position is not replaced, but the pending flags
				// below are still cleared.
				boolean canAutoPlay = audioService.isStopped() ||
						(audioService.isPaused() == true && playlist.isSameAs(audioService.getPlaylist()) == false);
				// An explicit AutoPlayTrack row wins over the plain autostart, and both flags are
				// cleared in either case so that a later reconnect cannot start playback again. If
				// playlist is still null here (an expandable list still loading), the flags
				// survive for refreshList.
				if (autoPlayTrack >= 0) {
					if (canAutoPlay)
						playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoStartPending = false;
					return;
				}
				if (autoStartPending) {
					if (canAutoPlay)
						playTrack(0);
					autoStartPending = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the flag changes; audioService keeps its last reference until onDestroy clears
			// it.
			playerBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			// The main cache file is set first, and then the entries from this activity's own
			// cache file are merged into it.
			audioCacheService = (AudioCacheService)((LocalBinder)binder).serviceRef.get();
			cacheBound = true;
			audioCacheService.setCacheFile("audio_cache.dat");
			audioCacheService.mergeCache("Shoutcastradio_1615203598_e2ad0202e7_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			pendingCacheHolder = null;
		}
	};

	/**
	 * Each tick shows or hides the time view according to titleBlinkVisible and then flips the
	 * flag; startTimeBlink starts it when playback pauses, and favStatusToast and onDestroy stop
	 * it.
	 */
	private BlinkTimer blinkHandler = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				if (titleBlinkVisible == true)
					currentTimeView.setVisibility(View.VISIBLE);
				else
					currentTimeView.setVisibility(View.INVISIBLE);
				titleBlinkVisible = !titleBlinkVisible;
			}
		}
	});

	/**
	 * Reads the service position once per run and shows it on the seek bar when one exists,
	 * otherwise only in the time text; a position of -1 means none and shows 0:00. While the
	 * service reports playing, the runnable reposts itself one second later, so the loop ends on
	 * its own at the first run after playback stops.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int playerTime = audioService.getPosition();
					if (playerTime != -1) {
						seekBar.setProgress(playerTime);
						setTimeText(TimeFormatter.format(playerTime));
					}
					else {
						seekBar.setProgress(playerTime);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// Keep playing, so wait a second until the next progress update
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					int playerTime = audioService.getPosition();
					if (playerTime != -1) {
						setTimeText(TimeFormatter.format(playerTime));
					}
					else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// Keep playing, so wait a second until the next progress update
						currentTimeView.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};
	
	/**
	 * Background pass that reconciles each playlist item's cache entry with the files on disk and
	 * with the audio service's current item, returning whether any entry changed so onPostExecute
	 * can redraw the list. The activity field must be assigned before execute, because
	 * doInBackground reads everything through it.
	 */
	final class CacheSyncTask extends AsyncTask {
		Shoutcastradio_1615203598_e2ad0202e7 activity;

		@Override
		protected final void onCancelled() {
		}
		@Override
		protected final void onPostExecute(Object result) {
			// The result is the Boolean returned by doInBackground; a cancelled task does not
			// redraw even if entries changed.
			Boolean changed = (Boolean)result;
			if (!isCancelled()) {
				if (changed == true) {
					if (activity.recyclerView != null) {
						RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
			}
		}
		@Override
		protected final Object doInBackground(Object[] params) {
			// Walks every row, stopping early once the task is cancelled. With a service bound it
			// also corrects play states; without one it only checks cached files.
			boolean cacheChanged = false;
			if (activity.playlist != null && activity.audioCacheService != null) {
				// Both settings are read once per pass; when caching is off, every completed entry
				// fails the exists check below and is marked not downloaded.
				boolean cacheCompletedTracks = CacheSettings.isCacheEnabled();
				boolean cacheQueuedTracks = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					// Audio service available
					boolean playlistIsPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// When the service plays another playlist, comparing against an empty item
					// means no row counts as the current track.
					AudioItem serviceAudioItem = playlistIsPlaying == true ? activity.audioService.getCurrentItem() : AudioItem.empty();
					for (int trackIndex = 0, trackCount = activity.playlist.size(); trackIndex < trackCount; trackIndex += 1) {
						if (isCancelled())
							break;
						AudioItem audioItem = activity.playlist.getItem(trackIndex);
						if (audioItem != null) {
							String audioFile = audioItem.uri;
							boolean isCurrentTrack = audioItem.isSameItem(serviceAudioItem);
							if (activity.audioCacheService.contains(audioFile)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(audioFile);
								// A completed entry whose file is gone, or whose caching is now
								// disabled, is marked not downloaded.
								if (cacheItem.completed == true) {
									boolean exists = cacheCompletedTracks && activity.cacheFileExists(cacheItem.fileName);
									if (exists == false) {
										activity.audioCacheService.setDownloaded(audioFile, false);
										cacheChanged = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean exists = cacheCompletedTracks && activity.cacheFileExists(cacheItem.fileName);
									if (exists == true)
										activity.audioCacheService.setDownloaded(audioFile, true);
									else
										activity.audioCacheService.setState(audioFile, CacheItem.CacheState.NONE);
									cacheChanged = true;
								}
								CacheItem.CacheState cacheState = cacheItem.state;
								// Queued entries are fetched only when auto-download is on and the
								// item is a downloadable non-stream; downloadIfMissing leaves
								// entries whose file already exists.
								if (cacheQueuedTracks && cacheState == CacheItem.CacheState.QUEUED) {
									// In queue
									if (audioItem.isDownloadable() && audioItem.type.isStream() == false)
										activity.audioCacheService.downloadIfMissing(audioItem.uri);
								}
								else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
									if (playlistIsPlaying == false || isCurrentTrack == false) {
										// Not the current item
										activity.audioCacheService.setState(audioFile, CacheItem.CacheState.STOPPED);
										cacheChanged = true;
									}
								}
							}
							// The current row takes its state from the service: STREAMING or
							// PLAYING while playing, PAUSED while paused; a stopped current row is
							// left as it is.
							if (playlistIsPlaying == true && isCurrentTrack == true) {
								// Update current item state
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming())
										activity.audioCacheService.setState(audioFile, CacheItem.CacheState.STREAMING);
									else
										activity.audioCacheService.setState(audioFile, CacheItem.CacheState.PLAYING);
									cacheChanged = true;
								}
								else if (activity.audioService.isPaused()) {
									activity.audioCacheService.setState(audioFile, CacheItem.CacheState.PAUSED);
									cacheChanged = true;
								}
							}
						}
					}
				}
				else {
					// No audio service available - update cache info only
					for (int trackIndex = 0, trackCount = activity.playlist.size(); trackIndex < trackCount; trackIndex += 1) {
						if (isCancelled())
							break;
						AudioItem audioItem = activity.playlist.getItem(trackIndex);
						if (audioItem != null) {
							String audioFile = audioItem.uri;
							if (activity.audioCacheService.contains(audioFile)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(audioFile);
								if (cacheItem.completed == true) {
									boolean exists = cacheCompletedTracks && activity.cacheFileExists(cacheItem.fileName);
									if (exists == false) {
										activity.audioCacheService.setDownloaded(audioFile, false);
										cacheChanged = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean exists = cacheCompletedTracks && activity.cacheFileExists(cacheItem.fileName);
									if (exists == true)
										activity.audioCacheService.setDownloaded(audioFile, true);
									else
										activity.audioCacheService.setState(audioFile, CacheItem.CacheState.NONE);
									cacheChanged = true;
								}
							}
						}
					}
				}
			}
			return cacheChanged;
		}
	}

	/**
	 * Named preferences file holding PLAYLIST_MODE and REPEAT_MODE; it is separate from the
	 * activity's own getPreferences(0) file, which holds the scroll and playback values.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
	}
	
	/**
	 * Yields "radio_event".
	 */
	private static String getAnalyticsEvent() {
		return "Radio".toLowerCase() + "_event";
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * False when the cache service is not bound or the name is null or empty; otherwise it checks
	 * the path the cache service builds for the name.
	 */
	private boolean cacheFileExists(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0 &&
				new File(audioCacheService.getCacheFilePath(fileName)).exists();
	}
	
	/**
	 * Writes the first completely visible row (0 when none is completely visible), plus the
	 * playlist's playback state name and current index, with a synchronous commit. Called from
	 * onPause and before a manual refresh.
	 */
	private void savePlaybackState() {
		if (layoutManager != null) {
			int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstItem == -1)
				firstItem = 0;
			SharedPreferences settings = getPreferences(0);
			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null) {
					editor.putInt("listIndex", firstItem);
					if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}
	
	/**
	 * Scrolls to the saved listIndex, or to row 0 when nothing was saved.
	 */
	private void restoreScrollPosition() {
		SharedPreferences settings = getPreferences(0);
		if (settings != null) {
			int scrollPosition = settings.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(scrollPosition);
			}
		}
	}
	
	/**
	 * Precedence is the saved PLAYLIST_MODE, then the activity's playlist, then the service, then
	 * SEQUENTIAL. A saved name that matches no enum constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	private Playlist.ShuffleMode getPlaylistMode() {
		String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
		Playlist.ShuffleMode trackMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
		if (trackMode == null) {
			if (playlist != null)
				trackMode = playlist.shuffleMode;
			else if (audioService != null)
				trackMode = audioService.getShuffleMode();
			else
				trackMode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return trackMode;
	}
	
	/**
	 * Creates the adapter on the first call and afterwards swaps the playlist into the existing
	 * one, then restores the scroll position. The autoplay step needs both a playlist and a
	 * service; if either is missing, the method returns before autoStartPending is cleared,
	 * leaving the pending start for the player connection.
	 */
	private void refreshList() {
		if (recyclerView == null)
			return;
		if (recyclerView.getAdapter() == null) {
			// Set the adapter
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
					com.mivorio.dev315366.app303886.R.layout.audio_list_row_shoutcastradio_1615203598_e2ad0202e7));
		}
		else {
			PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (playlistAdapter != null) {
				playlistAdapter.setPlaylist(playlist);
			}
		}
		restoreScrollPosition();
		if (playlist == null || audioService == null)
			return;
		// Same rule as the player connection: play only when the service is stopped or paused on a
		// different playlist.
		if (autoPlayTrack >= 0) {
			boolean currentTest = playlist.isSameAs(audioService.getPlaylist());
			if (audioService.isStopped() || (audioService.isPaused() == true && currentTest == false)) {
				// Autoplay the selected track if we're not playing yet, or paused and a different track
				playTrack(autoPlayTrack);
			}
			autoPlayTrack = -1;
		}
		else if (autoStartPending) {
			boolean currentTest = playlist.isSameAs(audioService.getPlaylist());
			if (audioService.isStopped() ||
					(audioService.isPaused() == true && currentTest == false)) {
				// Autoplay the first track if we're not already playing
				playTrack(0);
			}
		}
		autoStartPending = false;
	}
	
	/**
	 * Sets the current index before anything else, so the selection moves even when the adapter
	 * yields no item and the method returns. The track is started through startService with
	 * TRACK_INDEX, which keeps the service running independently of the binding.
	 */
	private void playTrack(int rowIndex) {
		if (playlist != null)
			playlist.setCurrentIndex(rowIndex);
		PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem selectedItem = playlistAdapter != null ? playlistAdapter.getItem(rowIndex) : null;
		if (selectedItem == null)
			return;
		// Play the track at the specified row
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", rowIndex);
			startService(playIntent);
			// Dropping the cached title view makes the next updatePlaybackUi look it up again and
			// write the service's now-playing text, because it sets the title only while the view
			// is unset.
			trackTitleView = null;
			// audioService can still be set after a disconnect, so a fresh bind is issued and the
			// UI update happens in the connection callback.
			if (playerBound == false) {
				playerBindPending = true;
				bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else
				updatePlaybackUi();
		}
	}
	
	/**
	 * Applies the mode to the activity's playlist and to the service's playlist (which may be the
	 * same instance), saves it as PLAYLIST_MODE, and shows the message when one is given.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode newMode, String toastMessage) {
		if (playlist != null)
			playlist.shuffleMode = newMode;
		Playlist trackPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (trackPlaylist != null)
			trackPlaylist.shuffleMode = newMode;
		// Save it to the settings
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}
		
		// Display a toast if we've got a message
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}
	
	/**
	 * The repeat mode goes through the service's setter and directly onto the activity's playlist,
	 * and is saved as REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode newMode, String toastMessage) {
		if (audioService != null)
			audioService.setRepeatMode(newMode);
		if (this.playlist != null)
			playlist.repeatMode = newMode;
		// Save it to the settings
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		
		// Display a toast if we've got a message
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}	
	
	/**
	 * Asks the playlist manager service to load the saved JSON file if it is no older than the
	 * given age. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
	 * PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent playlistIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203598_e2ad0202e7.PlaylistManager.action.LOAD", null, this,
				com.mivorio.dev315366.app303886.Shoutcastradio_1615203598_e2ad0202e7_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203598_e2ad0202e7_playlist.json");
		playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(playlistIntent);
	}

	private void savePlaylist() {
		Intent playlistIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203598_e2ad0202e7.PlaylistManager.action.SAVE", null, this,
				com.mivorio.dev315366.app303886.Shoutcastradio_1615203598_e2ad0202e7_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203598_e2ad0202e7_playlist.json");
		// The manager reads the playlist to save from this static slot, so it must be set before
		// the service is started.
		Shoutcastradio_1615203598_e2ad0202e7_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}
	
	/**
	 * Places an empty playlist with the fixed id and current modes in the manager's slot, then
	 * passes the resource ids of the four track arrays and asks for a save once expansion
	 * finishes. The refresh spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast
	 * stops it.
	 */
	private void expandPlaylist() {
		Intent playlistIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203598_e2ad0202e7.PlaylistManager.action.EXPAND", null, getApplicationContext(),
				com.mivorio.dev315366.app303886.Shoutcastradio_1615203598_e2ad0202e7_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		String playlistID = "Shoutcastradio_1615203598_e2ad0202e7/radio_playlist_52";
		builder.id = playlistID;
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getPlaylistMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.className = getClass().getName();
		com.mivorio.dev315366.app303886.Shoutcastradio_1615203598_e2ad0202e7_PlaylistManager.setCurrentPlaylist(builder.build());
		playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615203598_e2ad0202e7_track_files);
		playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615203598_e2ad0202e7_track_titles);
		playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615203598_e2ad0202e7_track_descriptions);
		playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615203598_e2ad0202e7_track_types);
		playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203598_e2ad0202e7_playlist.json");
		playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(playlistIntent);
		startRefreshSpinner();
	}

	/**
	 * Gives the service a newly loaded list while keeping its place. If the service holds a
	 * different instance of the same playlist, the row to carry over is the service's current
	 * index when that row still holds the service's current item; otherwise the current item is
	 * searched in newList by identity and then by uri. Example: the service plays uri X at row 4
	 * of the old list and X is row 6 of the new one, so newList's index becomes 6. A service
	 * playing an unrelated playlist is left untouched.
	 */
	private void syncServicePlaylist(Playlist newList) {
		if (audioService != null && newList != null) {
			Playlist origPlaylist = audioService.getPlaylist();
			if (origPlaylist != null) {
				Playlist.ensureInitialized();
				// Copy the position when the service plays the same playlist
				if (origPlaylist.isSameInstance(playlist) == false) {
					if (origPlaylist.isSameAs(newList) == false)
						return;
					int oldRow = origPlaylist.getCurrentIndex();
					if (oldRow == -1 ||
							AudioItem.areSame(origPlaylist.getItem(oldRow),
									audioService.getCurrentItem()) == false) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							oldRow = newList.indexOf(audioItem);
							if (oldRow == -1)
								oldRow = newList.indexOfUri(audioItem.uri);
						}
						else
							oldRow = -1;
					}
					// A row that was not found (-1) or is out of range leaves newList's own index
					// as it is.
					if (newList.isValidIndex(oldRow))
						newList.setCurrentIndex(oldRow);
				}
				// The playback state is copied so that the new list reports the service's real
				// state.
				newList.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newList);
			audioService.playerType = 3;
		}
	}
	
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(com.mivorio.dev315366.app303886.R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(com.mivorio.dev315366.app303886.R.string.Shoutcastradio_1615203598_e2ad0202e7_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}

	/**
	 * Negative positions, such as a row that no longer has an adapter position, are ignored.
	 */
	@Override
	public final void onItemClick(int position) {
		if (position < 0)
			return;
		playTrack(position);
		getAnalyticsEvent();
		getActivityTitleForAnalytics();
	}

	/**
	 * Each entry's group id encodes the action (6 info, 1 ringtone, 2 notification sound, 3 alarm,
	 * 4 share) and its item id carries the row, which onContextItemSelected decodes. The ringtone
	 * entry also needs telephony, and nothing is added for an invalid row.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.title);
				menu.add(6, position, 0, com.mivorio.dev315366.app303886.R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(com.mivorio.dev315366.app303886.R.string.audio_context_menu_title);
			if (ringtoneEnabled && isTelephonyAvailable())
				menu.add(1, position, 0, com.mivorio.dev315366.app303886.R.string.audio_context_menu_ringtone);
			if (notificationSoundEnabled)
				menu.add(2, position, 0, com.mivorio.dev315366.app303886.R.string.audio_context_menu_notification_sound);
			if (alarmSoundEnabled)
				menu.add(3, position, 0, com.mivorio.dev315366.app303886.R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, position, 0, com.mivorio.dev315366.app303886.R.string.audio_context_menu_share);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 50 is the write-settings screen opened by requestWriteSettingsPermission; if
		// access was granted, the stored request continues to the storage-permission step, and
		// otherwise it is dropped.
		if (requestCode == 50) {
			if (canWriteSettings() == true) {
				if (pendingPermRequest != -1) {
					if (pendingPermSlot != -1)
						setRingtoneWithPermission(pendingPermRequest, pendingPermSlot);
				}
			}
			else {
				pendingPermRequest = -1;
				pendingPermSlot = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The view is looked up lazily and cached; with no view found the text is dropped.
	 */
	private void setTimeText(String timeString) {
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(com.mivorio.dev315366.app303886.R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(timeString);
	}

	private void setTrackTitle(String titleText) {
		statusText = titleText;
		// The view is looked up again whenever the cached reference has been cleared, as playTrack
		// and onStop do.
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(com.mivorio.dev315366.app303886.R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(titleText);
	}

	private boolean isPlaylistPlaying() {
		// True only when both the service and a playlist exist and the service's playlist isSameAs
		// ours; most playback UI updates and broadcasts are ignored otherwise.
		return audioService != null && playlist != null ? playlist.isSameAs(audioService.getPlaylist()) : false;
	}

	/**
	 * The title is followed by whichever of album, artist and year are non-empty, in parentheses
	 * and joined by commas, and remote items add their uri after a space. Example: title "Song",
	 * no album, artist "A", year "1999" gives "Song (A, 1999)". Without a title the uri alone is
	 * used, and for a null item the formatted text wraps an empty string.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String itemTitle = "";
		if (audioItem != null) {
		    if (audioItem.title != null && audioItem.title.length() > 0) {
				boolean albumTitleValid = audioItem.album != null && audioItem.album.length() > 0;
				boolean artistTitleValid = audioItem.artist != null && audioItem.artist.length() > 0;
				boolean yearValid = audioItem.year != null && audioItem.year.length() > 0;
		    	itemTitle = audioItem.title;
		    	if (albumTitleValid || artistTitleValid || yearValid) {
			    	itemTitle += " (";
			    	if (albumTitleValid) {
			    		itemTitle += audioItem.album;
			    		if (artistTitleValid)
			    			itemTitle += ", " + audioItem.artist;
				    	if (yearValid)
				    		itemTitle += ", " + audioItem.year;
			    	}
			    	else if (artistTitleValid) {
			    		itemTitle += audioItem.artist;
				    	if (yearValid)
				    		itemTitle += ", " + audioItem.year;
			    	}
			    	else if (yearValid) {
			    		itemTitle += audioItem.year;
			    	}
			    	itemTitle += ")";
		    	}
		    	if (audioItem.isRemote()) {
		    		if (itemTitle.length() > 0)
		    			itemTitle += " ";
		    		itemTitle += audioItem.uri;
		    	}
		    }
		    else if (audioItem.uri != null && audioItem.uri.length() > 0) {
		    	itemTitle = audioItem.uri;
		    }
		}
	    return (getString(com.mivorio.dev315366.app303886.R.string.listening_to, itemTitle));
	}

	private void updatePlaybackUi() {
		// Does nothing unless the service is playing this playlist. The title is written only when
		// no title view is cached, and any pending progress run is removed before reposting, so
		// only one progress loop runs at a time.
		if (audioService == null || isPlaylistPlaying() == false)
			return;

		if (audioService.isActive()) {
			if (trackTitleView == null)
				setTrackTitle(audioService.getNowPlayingText());
			int playerTime = audioService.getPosition();
			if (playerTime != -1)
				setTimeText(TimeFormatter.format(playerTime));
			else
				setTimeText("0:00");
			if (audioService.isPlaying() && currentTimeView != null) {
				currentTimeView.removeCallbacks(progressUpdater);
				currentTimeView.postDelayed(progressUpdater, 1000);
			}
		}
		else
			setTimeText("0:00");
		// Buttons follow the service's playing flag even when it is not active.
		updatePlayButtons(audioService.isPlaying());
	}
	
	/**
	 * Rejects the request with a toast when external storage is not mounted, there is no playlist
	 * or valid row, the item is a live stream, or a ringtone is asked for on a device without
	 * telephony. Otherwise the item, playlist folder and type go to SetRingtoneService, whose
	 * result comes back as a broadcast to SetRingtoneReceiver.
	 */
	private void setRingtoneForItem(int rowIndex, int ringtoneType) {
		// Set the specific ringtype to the specified item
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem selectedItem = playlist.isValidIndex(rowIndex) ? playlist.getItem(rowIndex): null;
				if (selectedItem != null) {
					if (selectedItem.type.isStream()) {
						Toast.makeText(this, getString(com.mivorio.dev315366.app303886.R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
						return;
					}
					if (!isTelephonyAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						return;
					}
					Intent serviceIntent = new Intent(this, SetRingtoneService.class);
					serviceIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", selectedItem);
					serviceIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					serviceIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(serviceIntent);
				}
				else
					Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else {
			String typeString = getRingtoneTypeName(ringtoneType);
			Toast.makeText(this, getString(com.mivorio.dev315366.app303886.R.string.unable_to_set_no_external_storage,
					typeString), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stores the request before anything else, because the rationale dialog and the permission
	 * callback run later and read the fields. With storage permission missing it shows the
	 * rationale dialog or requests directly, using the code 1 to 3 as the permission request code,
	 * so onRequestPermissionsResult can map it back. With the permission already granted, the code
	 * is mapped straight to a RingtoneManager type and the pending fields are cleared.
	 */
	private void setRingtoneWithPermission(int requestCode, int slotIndex) {
		pendingPermRequest = requestCode;
		pendingPermSlot = slotIndex;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Permission is not granted
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Explain why the permission is needed before requesting it
				showConfirmDialog(getString(com.mivorio.dev315366.app303886.R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								switch (id) {
									case DialogInterface.BUTTON_POSITIVE: {
										// Request the permission
										ActivityCompat.requestPermissions(Shoutcastradio_1615203598_e2ad0202e7.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingPermRequest);
										break;
									}
									case DialogInterface.BUTTON_NEGATIVE:
									default: {
										pendingPermRequest = -1;
										pendingPermSlot = -1;
										break;
									}
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingPermRequest = -1;
								pendingPermSlot = -1;
							}
						});
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
			}
		} else {
			// Permission has already been granted
			switch (requestCode) {
				case 1: {
					setRingtoneForItem(slotIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				}
				case 2: {
					setRingtoneForItem(slotIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}
				case 3: {
					setRingtoneForItem(slotIndex, RingtoneManager.TYPE_ALARM);
					break;
				}
				default:
					break;
			}
			pendingPermRequest = -1;
			pendingPermSlot = -1;
		}
	}

	/**
	 * Stores the request and asks for confirmation; on OK it opens the system write-settings
	 * screen for this package with request code 50, and onActivityResult continues from there.
	 * Cancel, the negative button or dismissal clear the pending request.
	 */
	private void requestWriteSettingsPermission(int requestCode, int slotIndex) {
		pendingPermRequest = requestCode;
		pendingPermSlot = slotIndex;
		showConfirmDialog(getString(com.mivorio.dev315366.app303886.R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						switch (id) {
							case DialogInterface.BUTTON_POSITIVE: {
								Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								settingsIntent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
								startActivityForResult(settingsIntent, 50);
								break;
							}
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingPermRequest = -1;
								pendingPermSlot = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermRequest = -1;
						pendingPermSlot = -1;
					}
				});
	}

	private void updatePlayButtons(boolean playing) {
		// The pause button shows only while playing this playlist and the play button shows
		// otherwise, so exactly one of them is visible.
		boolean showPause = playing && isPlaylistPlaying();
		if (playButton == null)
			playButton = (ImageButton)findViewById(com.mivorio.dev315366.app303886.R.id.play);
		if (playButton != null) {
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(com.mivorio.dev315366.app303886.R.id.pause);
		if (pauseButton != null) {
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}
	
	private boolean isNewHtml(String html) {
		// A null string counts as not new, so no stream fetch is started for it.
		return html != null && html.equals(lastBadHtml) ==  false;
	}
	
	/**
	 * -1 means no header color was supplied: the toolbar theme's text color is used, and if the
	 * theme attribute is missing normalColor keeps its previous value. activeColor becomes the
	 * theme's accent color with normalColor as fallback. normalColor tints the play, pause and
	 * stop icons and colors the title and time text.
	 */
	private void applyThemeColors(int playlistHeaderColor) {
		if (playlistHeaderColor == -1) {
			int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, com.mivorio.dev315366.app303886.R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				playlistHeaderColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
				normalColor = playlistHeaderColor;
			}
		}
		else
			normalColor = playlistHeaderColor;
		activeColor = normalColor;
		int activeTheme = ThemeUtils.resolveThemeAttribute(this, com.mivorio.dev315366.app303886.R.attr.toolbar_theme);
		if (activeTheme != 0)
			activeColor = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, activeTheme), normalColor);
		ImageView imageView = (ImageView)findViewById(com.mivorio.dev315366.app303886.R.id.play);
		if (imageView != null)
			imageView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
		imageView = (ImageView)findViewById(com.mivorio.dev315366.app303886.R.id.pause);
		if (imageView != null)
			imageView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
		TextView textView = (TextView)findViewById(com.mivorio.dev315366.app303886.R.id.track_title);
		if (textView != null)
			textView.setTextColor(normalColor);
		textView = (TextView)findViewById(com.mivorio.dev315366.app303886.R.id.time_current);
		if (textView != null)
			textView.setTextColor(normalColor);
		imageView = (ImageView)findViewById(com.mivorio.dev315366.app303886.R.id.stop);
		if (imageView != null)
			imageView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
	}

	private void favStatusToast() {
		// Ends the pause blink and forces the time visible, since a stop could otherwise land on
		// the hidden phase.
		if (blinkHandler != null && currentTimeView != null) {
			// Stop blinking and leave the time visible
			blinkHandler.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void startTimeBlink() {
		if (blinkHandler != null)
			blinkHandler.start();
	}

	/**
	 * With the refresh item present, its action view is expanded at once and nothing is left
	 * pending. Without it, the flag is set so that onCreateOptionsMenu calls this again once the
	 * item exists.
	 */
	private void startRefreshSpinner() {
		boolean animateNow;
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			animateNow = false;
		}
		else
			// No menu item yet, so start once the options menu is created
			animateNow = true;
		refreshAnimating = animateNow;
	}

	private void stopRefreshSpinner() {
		if (refreshMenuItem != null)
			MenuItemCompat.collapseActionView(refreshMenuItem);
		refreshAnimating = false;
	}

	/**
	 * Before API 23 the write-settings permission is granted at install, so true is returned.
	 */
	private boolean canWriteSettings() {
		boolean permission = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permission = Settings.System.canWrite(this);
		}
		return permission;
	}

	// Helper routines

	private boolean isTelephonyAvailable() {
		// A missing TelephonyManager counts as telephony being available; otherwise the phone type
		// must not be NONE.
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Maps the three RingtoneManager types to display strings and throws IllegalArgumentException
	 * for any other value.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeString = "";
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
			{
				typeString = getString(com.mivorio.dev315366.app303886.R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION:
			{
				typeString = getString(com.mivorio.dev315366.app303886.R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM:
			{
				typeString = getString(com.mivorio.dev315366.app303886.R.string.alarm_sound);
				break;
			}
			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
		}
		return typeString;
	}

	// Dialog helpers

	private void showConfirmDialog(String messageText, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		// Both buttons use the same listener, which tells them apart by the button id; the cancel
		// listener handles back-press and outside-touch dismissal.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageText).
				setPositiveButton(android.R.string.ok, listener).
				setNegativeButton(android.R.string.cancel, listener).
				setOnCancelListener(cancelListener);
		builder.create().show();
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// Created once with empty text; later calls only change the text and show it again.
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	// Activity events

	@Override
	protected void setContentView() {
		// Uses the shared audio_main layout; the radio controls are inflated into its stub in
		// onCreate.
		setContentView(R.layout.audio_main);
	}	
	
	@Override
	protected void onToolbarSwatchReady(int currentSwatchColor, int playlistHeaderColor) {
		// -1 means no swatch color, which leaves the controls' background as it is; the theme
		// colors are applied either way.
		if (currentSwatchColor != -1) {
			toolbarColor = currentSwatchColor;
			LinearLayout controlView = (LinearLayout)findViewById(com.mivorio.dev315366.app303886.R.id.music_controls);
			if (controlView != null)
				controlView.setBackgroundColor(toolbarColor);
		}
		applyThemeColors(playlistHeaderColor);
	}	

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Play sends the play action with the playlist's current index (0 when there is no playlist).
	 * Previous and next go to the service only while it plays this playlist; otherwise they move
	 * the local selection and redraw the list. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back
	 * to OFF, treating a null mode as OFF, while shuffle toggles between SEQUENTIAL and SHUFFLE.
	 */
	@Override
	public void onClick(View view) {
		if (view == null)
			return;
		int id = view.getId();
		if (id == com.mivorio.dev315366.app303886.R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
				startService(playIntent);
				getAnalyticsEvent();
				getActivityTitleForAnalytics();
			}
		}
		else if (id == com.mivorio.dev315366.app303886.R.id.pause) {
			if (audioService != null)
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		}
		else if (id == com.mivorio.dev315366.app303886.R.id.stop) {
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		}
		else if (id == com.mivorio.dev315366.app303886.R.id.prev) {
			if (isPlaylistPlaying())
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			else if (playlist != null) {
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
				Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (id == com.mivorio.dev315366.app303886.R.id.next) {
			if (isPlaylistPlaying())
				startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
			else if (playlist != null) {
				playlist.next(Playlist.AdvanceMode.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
				Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (id == com.mivorio.dev315366.app303886.R.id.indicator_shuffle) {
			if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL)
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(com.mivorio.dev315366.app303886.R.string.audio_shuffle_is_on));
			else
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(com.mivorio.dev315366.app303886.R.string.audio_shuffle_is_off));
		}
		else if (id == com.mivorio.dev315366.app303886.R.id.indicator_repeat) {
			Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
					? playlist.repeatMode : Playlist.RepeatMode.OFF;
			switch (repeatMode) {
			case OFF:
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(com.mivorio.dev315366.app303886.R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(com.mivorio.dev315366.app303886.R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(Playlist.RepeatMode.OFF, getString(com.mivorio.dev315366.app303886.R.string.repeat_is_off));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The item id is the playlist row and the group id is the action; an id of -1 goes to the base
	 * class. Selections in groups 1 to 3 first check the write-settings permission and then
	 * continue to the storage permission step.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == -1)
			return super.onContextItemSelected(item);
		int groupId = item.getGroupId();
		// The row is not range checked here, so getItem has to cope with it; on an item the
		// progress dialog is shown, and its prepare step starts the fetch.
		if (groupId == 6) {
			// Track info
			if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(itemId);
				if (selectedItem != null) {
					pendingInfoItem = selectedItem;
					showDialog(3);
				}
			}
			return true;
		}
		switch (groupId) {
		case 1: {
			if (ringtoneEnabled) {
				if (canWriteSettings())
					setRingtoneWithPermission(1, itemId);
				else
					requestWriteSettingsPermission(1, itemId);
			}
			break;
		}
		case 2: {
			if (notificationSoundEnabled) {
				if (canWriteSettings())
					setRingtoneWithPermission(2, itemId);
				else
					requestWriteSettingsPermission(2, itemId);
			}
			break;
		}
		case 3: {
			if (alarmSoundEnabled) {
				if (canWriteSettings())
					setRingtoneWithPermission(3, itemId);
				else
					requestWriteSettingsPermission(3, itemId);
			}
			break;
		}
		case 4: {
			if (shareEnabled) {
				Intent shareIntent = null;
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(itemId);
					if (selectedItem != null) {
						// buildNowPlayingText always wraps the text in the listening_to format,
						// and the station name is the fallback when that result is empty.
						String shareText = buildNowPlayingText(selectedItem);
						if (shareText.length() == 0)
							shareText = getString(R.string.listening_to, AppInfo.getStationName(this, pendingRowIndex));
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					}
					else
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				if (shareIntent != null)
					startActivity(shareIntent);
			}
			break;
		}
		// Builds a play intent (row, player type 3, playlist id, manager action prefix, optional
		// title, and a PendingIntent that reloads the playlist) and wraps it in a PendingIntent
		// that the cache service fires once the download finishes. Each PendingIntent gets a fresh
		// request code because Android matches PendingIntents without looking at extras, so a
		// reused code with flag 0 would return an earlier intent carrying old extras.
		case 11: {
			// Download and play when ready
			if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(itemId);
				if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isStream()) {
					int requestCode = RequestCodeGenerator.next();
					Playlist currentPlaylist = playlist;
					String itemTitle = selectedItem.title;
					Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
					if (currentPlaylist != null)
						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
							Shoutcastradio_1615203598_e2ad0202e7_PlaylistManager.getActionPrefix());
					if (itemTitle != null && !itemTitle.isEmpty())
						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", itemTitle);
					Intent loadIntent = Shoutcastradio_1615203598_e2ad0202e7_PlaylistManager.createLoadIntent(this,
							"Shoutcastradio_1615203598_e2ad0202e7_playlist.json");
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, RequestCodeGenerator.next(), loadIntent, 0));
					PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
					if (autoplayIntent != null) {
						// When the cache service is bound it is called directly; otherwise the
						// same request is sent as a DOWNLOAD action intent, which also starts the
						// service.
						if (audioCacheService != null)
							audioCacheService.download(selectedItem.uri, false, true, autoplayIntent);
						else {
							Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedItem.uri);
							downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", autoplayIntent);
							startService(downloadIntent);
						}
						getAnalyticsEvent();
						getActivityTitleForAnalytics();
					}
					else
						Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
		case 12: {
			// Download
			if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(itemId);
				// Only downloadable non-stream items are fetched; the bound service skips files it
				// already has.
				if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isStream()) {
					if (audioCacheService == null) {
						Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedItem.uri);
						downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}
					else
						audioCacheService.downloadIfMissing(selectedItem.uri);
				}
			}
			break;
		}
		case 13: {
			// Cancel download
			if (playlist != null && audioCacheService != null) {
				AudioItem selectedItem = playlist.getItem(itemId);
				if (selectedItem != null)
					audioCacheService.cancelDownload(selectedItem.uri);
			}
			break;
		}
		case 14:
		case 15: {
			playTrack(itemId);
			getAnalyticsEvent();
			getActivityTitleForAnalytics();
			break;
		}
		case 16: {
			// Pause the current track
			if (audioService != null && playlist != null &&
					playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			break;
		}
		case 17: {
			// Stop the current track
			if (audioService != null && playlist != null &&
					playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		}
		case 18: {
			if (audioService != null && playlist != null) {
				boolean changed = false;
				// On the current track playback is stopped before its downloaded size is reset to
				// 0; any other row only has its size reset, and that needs the cache service. The
				// list is redrawn whenever something changed.
				if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					audioService.stop();
					if (audioCacheService != null)
						audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
					changed = true;
				}
				else if (audioCacheService != null) {
					audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
					changed = true;
				}
				if (changed) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			break;
		}
		case 19: {
			// Delete the cached file
			if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(itemId);
				if (selectedItem != null) {
					// Deletion goes through a DELETE action intent when the cache service is
					// unbound, and otherwise through a direct call.
					if (audioCacheService == null) {
						Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedItem.uri);
						startService(deleteIntent);
					}
					else
						audioCacheService.deleteDownload(selectedItem.uri);
				}
			}
			break;
		}
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Inflates the radio controls into their stub, wires the buttons and list, then restores the
	 * dialog, title and refresh state. If the playlist manager is idle, an expandable playlist is
	 * loaded from its saved copy and any other playlist is built from resources at once. If the
	 * manager is busy, the result will arrive by broadcast, so only the flags and spinner are set
	 * here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		setTitle(com.mivorio.dev315366.app303886.R.string.Shoutcastradio_1615203598_e2ad0202e7_activity_title);
		
		ViewStub playerControls = (ViewStub)findViewById(com.mivorio.dev315366.app303886.R.id.music_controls);
		if (playerControls != null) {
			playerControls.setLayoutResource(com.mivorio.dev315366.app303886.R.layout.radio_controls);
			playerControls.setInflatedId(View.NO_ID);
			View playerControlsView = playerControls.inflate();
			if (playerControlsView == null)
				playerControls.setVisibility(View.GONE);
		}
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(com.mivorio.dev315366.app303886.R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(com.mivorio.dev315366.app303886.R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton)findViewById(com.mivorio.dev315366.app303886.R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		recyclerView = (RecyclerView)findViewById(com.mivorio.dev315366.app303886.R.id.recycler);
		// Row changes do not alter the RecyclerView's own size, which lets it skip relayout of the
		// view itself.
		recyclerView.setHasFixedSize(true);

		// use a linear layout manager
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Keeps a value set before onCreate and otherwise fills it from AppInfo.
		if (pendingRowIndex == -1)
			pendingRowIndex = AppInfo.getTitleResId(this);
		
		boolean infoRequested = false;
		if (savedInstanceState != null) {
			// A pending fetch also counts as info being requested, which affects the load age
			// chosen below.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			infoRequested = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingInfoItem != null) {
				infoRequested = true;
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
				setTrackTitle(statusText);
			}
			
			refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshAvailable = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		Intent intent = getIntent();
		boolean fromNotification = false;
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		
		// Only autostart when we've just launched, and not from the notification
		autoStartPending = savedInstanceState == null && !fromNotification;
		
		if (Shoutcastradio_1615203598_e2ad0202e7_PlaylistManager.isLoadingOrExpanding(this) == false) {
			playlistExpandable = Playlist.isExpandable(this,
					com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615203598_e2ad0202e7_track_types, 
					com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615203598_e2ad0202e7_track_files);
			if (playlistExpandable == true) {
				// Load from cache, expand if not valid
				refreshAvailable = true;
				// 24 * 60 * 60000 is 86,400,000 ms, one day, as the maximum age of the saved copy;
				// while the info dialog is showing or requested, 0 is passed instead.
				loadPlaylist(showingTrackInfo == false && infoRequested == false ? 24 * 60 * 60000 : 0);
			}
			else {
				// Load from the resources
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				String playlistID = "Shoutcastradio_1615203598_e2ad0202e7/radio_playlist_52";
				builder.id = playlistID;
				Playlist.PlaylistBuilder loadedBuilder = builder.withResources(this,	com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615203598_e2ad0202e7_track_files,
						com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615203598_e2ad0202e7_track_titles,
						com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615203598_e2ad0202e7_track_descriptions,
						com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615203598_e2ad0202e7_track_types);
				loadedBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				// Repeat always starts OFF here and in the receiver, while shuffle comes from the
				// saved mode.
				loadedBuilder.shuffleMode = getPlaylistMode();
				loadedBuilder.repeatMode = Playlist.RepeatMode.OFF;
				loadedBuilder.className = getClass().getName();
				playlist = loadedBuilder.build();
				refreshList();
			}
		}
		else {
			if (savedInstanceState == null) {
				// After a recreate these flags were restored from the bundle, so they are computed
				// only on a fresh start.
				refreshAvailable = playlistExpandable = Playlist.isExpandable(this,
						com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615203598_e2ad0202e7_track_types, 
						com.mivorio.dev315366.app303886.R.array.Shoutcastradio_1615203598_e2ad0202e7_track_files);
			}
			if (Shoutcastradio_1615203598_e2ad0202e7_PlaylistManager.isExpanding(this))
				startRefreshSpinner();
		}
		
		// Set the volume control level
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, layout);

		// Remember the rotation
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();

		applyThemeColors(-1);
	}

	/**
	 * Cancels any running info fetch and drops the service reference before the base teardown; the
	 * blink timer is stopped afterwards.
	 */
	@Override
	public void onDestroy() {
		if (infoTask != null) {
			// We're still busy, so stop
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingInfoItem = null;
		audioService = null;
		super.onDestroy();
		if (blinkHandler != null)
			blinkHandler.stop();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving here keeps the scroll row and playback index current before the activity may be
		// killed.
		savePlaybackState();
		retainingInstance = false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * For an expandable playlist the manager's status decides what happens on return: EXPANDED
	 * triggers a fresh expansion, and SAVED reloads the saved copy if it is under one day old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.reset();
			PlaylistStatus playlistStatus =
				Shoutcastradio_1615203598_e2ad0202e7_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (playlistStatus == PlaylistStatus.SAVED)
				loadPlaylist(24 * 60 * 60000);
		}
	}

	/**
	 * May be called from a task callback, so all dialog and field work is posted to the handler.
	 * For streams with info, the title gets the current song on extra lines, and the Shoutcast
	 * section lists online status, current and unique listeners, peak, maximum and bitrate.
	 * Artist, album and year are cleared, since streams have no tags.
	 */
	private void showTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo) {
		infoTask = null;
		pendingInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
					@Override
					public final void run() {
						removeDialog(3);

						String streamTitle = "";
						String metaTitle = null;
						// The empty info is compared by reference, so only the exact object
						// returned by StreamInfo.empty() counts as no data.
						if (streamInfo != null && streamInfo != StreamInfo.empty()) {
							String contentNewline = System.getProperty("line.separator");
							if (streamInfo.getSongTitle().length() > 0)
								metaTitle = audioItem.title + contentNewline + contentNewline + streamInfo.getSongTitle();
							else
								metaTitle = audioItem.title;
							streamTitle =
								(streamInfo.status != 0 ? getString(com.mivorio.dev315366.app303886.R.string.metadata_status_online) : getString(com.mivorio.dev315366.app303886.R.string.metadata_status_offline)) +
								contentNewline +
								getString(com.mivorio.dev315366.app303886.R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners) +
								contentNewline +
								getString(com.mivorio.dev315366.app303886.R.string.metadata_peak_listeners, streamInfo.peakListeners) +
								contentNewline +
								getString(com.mivorio.dev315366.app303886.R.string.metadata_max_listeners, streamInfo.maxListeners) +
								contentNewline +
								getString(com.mivorio.dev315366.app303886.R.string.metadata_bitrate, streamInfo.bitrate);
						}
						else
							metaTitle = audioItem.title;

						trackInfoTitle = metaTitle;
						trackInfoShoutcast = streamTitle;
						trackInfoArtist = "";
						trackInfoAlbum = "";
						trackInfoYear = "";
						trackInfoDescription = audioItem.description;
						trackInfoScrollY = 0;
						showingTrackInfo = true;
						showDialog(2);
						isNewHtml(audioItem.uri);
					}
				});
		}
	}

	// For the pieces: showTrackInfo, and the steps of it that they take one at a time.
	static void showStreamInfo(final Shoutcastradio_1615203598_e2ad0202e7 page, final AudioItem item, final StreamInfo info) {
		// Lets other classes hand a fetched result to the activity; the dialog work still runs
		// through the handler.
		page.showTrackInfo(item, info);
	}

	static void clearInfoTask(final Shoutcastradio_1615203598_e2ad0202e7 page) {
		page.infoTask = null;
	}

	static void clearPendingItem(final Shoutcastradio_1615203598_e2ad0202e7 page) {
		page.pendingInfoItem = null;
	}

	static void resetTrackInfoScroll(final Shoutcastradio_1615203598_e2ad0202e7 page) {
		page.trackInfoScrollY = 0;
	}

	/**
	 * Managed dialogs are built once per id and reused: 2 is the track info dialog, whose view is
	 * kept in trackInfoView for onPrepareDialog to fill; 3 is the indeterminate progress dialog,
	 * and cancelling it stops the running fetch and removes it so the next showDialog(3) builds a
	 * new one. Other ids go to the base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 2: {
			// Track info
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(com.mivorio.dev315366.app303886.R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(com.mivorio.dev315366.app303886.R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface v, int buttonId) {
						showingTrackInfo = false;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
					public void onCancel(DialogInterface v) {
						showingTrackInfo = false;
					}
				})
				.create();

			break;
		}
		case 3: {
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(com.mivorio.dev315366.app303886.R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (infoTask != null) {
							// We're still busy, so stop
							infoTask.cancel(true);
							infoTask = null;
							pendingInfoItem = null;
							removeDialog(3);
						}
					}
				});
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Runs each time a managed dialog is shown. For 2, every section is shown with its heading and
	 * divider when its text is non-empty and hidden as a group otherwise. For 3, showing the
	 * progress dialog starts the fetch: streams use ShoutcastInfoTask unless the uri equals
	 * lastBadHtml, bundled assets are opened through the AssetManager under the playlist's folder,
	 * and other items go to StreamInfoTask.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
		case 2: {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textView = (TextView)trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.title_text);
					if (textView != null)
						textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(com.mivorio.dev315366.app303886.R.string.track_has_no_title));

					View view = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.artist_heading);
					View line = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.artist_line);
					textView = (TextView)trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (view != null)
							view.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (view != null)
							view.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					view = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.album_heading);
					line = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.album_line);
					textView = (TextView)trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (view != null)
							view.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (view != null)
							view.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					view = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.year_heading);
					line = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.year_line);
					textView = (TextView)trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (view != null)
							view.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (view != null)
							view.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					view = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.shoutcast_heading);
					line = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.shoutcast_line);
					textView = (TextView)trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (view != null)
							view.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (view != null)
							view.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					view = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.description_heading);
					line = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.description_line);
					textView = (TextView)trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (view != null)
							view.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							final ScrollView infoView = (ScrollView)trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.scrollview);
							if (infoView != null)
								infoView.post(new Runnable() {
                                    @Override
									public final void run() {
										infoView.scrollTo(0, trackInfoScrollY);
									}
								});
						}
					}
					else {
						if (view != null)
							view.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
		case 3: {
			final AudioItem audioItem = pendingInfoItem;
			if (audioItem != null) {
				if (audioItem.type.isStream()) {
					// Get stream info
					if (isNewHtml(audioItem.uri)) {
						pendingInfoItem = audioItem;
						ShoutcastInfoTask task = new ShoutcastInfoTask(new ShoutcastInfoTask.Listener() {
							@Override
							public void onStreamInfo(StreamInfo streamInfo) {
								showTrackInfo(audioItem, streamInfo);
							}
						});
						infoTask = task;
						task.execute(new String[]{audioItem.uri});
					}
					else {
						showTrackInfo(audioItem, StreamInfo.empty());
					}
				}
				else {
					// Not a stream, read the track's tags
					pendingInfoItem = audioItem;
					TrackInfoTask.Listener infoListener = new TrackInfoTask.Listener() {
						@Override
						public void onTrackInfo(String title, String album, String artist, String year) {
							infoTask = null;
							pendingInfoItem = null;
							removeDialog(3);
							trackInfoTitle = title != null && title.length() > 0 ? title : audioItem.title;
							trackInfoAlbum = album;
							trackInfoArtist = artist;
							trackInfoYear = year;
							trackInfoShoutcast = "";
							trackInfoDescription = audioItem.description;
							trackInfoScrollY = 0;
							showingTrackInfo = true;
							showDialog(2);
						}
					};
					if (audioItem.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(infoListener);
						infoTask = assetTask;
						// Local file
						try {
							String urlTitle = audioItem.uri;
							String playlistFolder = playlist.folder;

							// If the playlist is in a folder, then add it
							if (playlistFolder != null && "".equals(playlistFolder) == false)
								urlTitle = playlistFolder + "/" + urlTitle;

							// openFd throws an IOException for a missing asset and for one stored
							// compressed in the package; the catch clears the fetch and reports
							// the failure through the handler.
							assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(urlTitle)});
						} catch (IOException e) {
							e.printStackTrace();
							// Could not open, so clear the info task
							infoTask = null;
							pendingInfoItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
										@Override
										public final void run() {
											removeDialog(3);
											showToast(getString(com.mivorio.dev315366.app303886.R.string.error_could_not_get_track_info, audioItem.uri));
										}
									});
							}
						}
						return;
					}
					else {
						StreamInfoTask task = new StreamInfoTask(infoListener);
						infoTask = task;
						task.execute(new String[]{audioItem.uri});
					}
				}
			}
			else {
				// Nothing to get info for
				if (handler != null) {
					handler.post(new Runnable() {
							@Override
							public final void run() {
								removeDialog(3);
								showToast(getString(com.mivorio.dev315366.app303886.R.string.error_track_info_not_available));
							}
						});
				}
			}
			break;
		}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The live scroll offset is captured only while the info dialog is showing and its scroll view
	 * exists; otherwise no TrackInfoScrollY is written and onCreate restores 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				final View infoView = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.scrollview);
				if (infoView != null) {
					trackInfoScrollY = infoView.getScrollY();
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

		outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
		outState.putBoolean("NeedRefreshAction", refreshAvailable);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Registered in onStart for the RINGTONE_SET and ERROR actions of SetRingtoneService.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Neither result needs any handling here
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

	/**
	 * Ignores every broadcast unless the service is playing this playlist. A STATE_CHANGED state
	 * name that is missing or unknown makes valueOf throw. Paused shows the play button and starts
	 * the blink; Playing and Preparing show pause and stop the blink; Stopped resets the seek bar
	 * and time and blanks the title unless it already reads no_track. The list is then redrawn so
	 * the row states follow.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (isPlaylistPlaying() == true) {
				if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
					intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
					AudioService.PlaybackState newState = AudioService.PlaybackState.valueOf(state);
					switch (newState) {
					case Paused: {
						updatePlayButtons(false);
						startTimeBlink();
						break;
					}
					case Playing: {
						updatePlaybackUi();
						updatePlayButtons(true);
						favStatusToast();
						break;
					}
					case Preparing: {
						if (audioService != null)
							setTrackTitle(audioService.getNowPlayingText());
						updatePlayButtons(true);
						favStatusToast();
						if (seekBar != null)
							seekBar.setProgress(0);
						setTimeText("0:00");
						break;
					}
					case Stopped: {
						if (seekBar == null)
							seekBar = (SeekBar)findViewById(com.mivorio.dev315366.app303886.R.id.seekbar);
						if (seekBar != null)
							seekBar.setProgress(0);
						setTimeText("0:00");
						updatePlayButtons(false);
						favStatusToast();
						if (statusText != null) {
							if (statusText.equals(getString(com.mivorio.dev315366.app303886.R.string.no_track)) == false)
								setTrackTitle("");
						}
						break;
					}
					default:
						break;
					}
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						// A missing position extra counts as 0.
						int playerTime = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
						seekBar.setProgress(playerTime);
						setTimeText(TimeFormatter.format(playerTime));
					}
					else {
						int playerTime = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
						setTimeText(TimeFormatter.format(playerTime));
					}
				}
				else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					// Update the currently playing text
					String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
					// An empty text becomes the no_track string; a non-empty text that arrives
					// while the service is stopped and the title is not already no_track is
					// blanked.
					if (nowPlayingText != null &&
							nowPlayingText.length() != 0) {
						if (audioService != null &&
								audioService.getState() == AudioService.PlaybackState.Stopped &&
								statusText != null &&
								statusText.equals(getString(com.mivorio.dev315366.app303886.R.string.no_track)) == false)
							nowPlayingText = "";
					}
					else
						nowPlayingText = getString(com.mivorio.dev315366.app303886.R.string.no_track);
					setTrackTitle(nowPlayingText);
				}
				else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
					// Nothing to update
				}
				else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	/**
	 * Binds the player at most once while a bind is bound or pending, using the START action with
	 * player type 3, and binds the cache service on each start, since onStop unbinds it. Each
	 * receiver is registered with the local broadcast manager only when it is not already
	 * registered, and the controls are refreshed at the end.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if (playerBound == false && playerBindPending == false) {
            // Bind to the audio service
			playerBindPending = true;
            Intent playerIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
			playerIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(playerIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// Audio Service Event receiver
		if (audioReceiver == null) {
			IntentFilter ipf = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
			ipf.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
			ipf.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
			ipf.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
			ipf.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
			ipf.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
				broadcastManager.registerReceiver(audioReceiver, ipf);
		}
		// Set ringtone broadcast receiver
		if (ringtoneReceiver == null) {
			IntentFilter irf = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
			irf.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
			irf.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				broadcastManager.registerReceiver(ringtoneReceiver, irf);
		}
		// Playlist manager receiver
		if (playlistReceiver == null) {
			IntentFilter ppf = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615203598_e2ad0202e7.PlaylistManager.broadcast.PLAYLIST_LOADED");
			ppf.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203598_e2ad0202e7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			ppf.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203598_e2ad0202e7.PlaylistManager.broadcast.PLAYLIST_SAVED");
			ppf.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203598_e2ad0202e7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			ppf.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203598_e2ad0202e7.PlaylistManager.broadcast.ERROR");
			ppf.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				broadcastManager.registerReceiver(playlistReceiver, ppf);
		}
        updatePlaybackUi();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache pass, unbinds both services, and unregisters every receiver so that no broadcast
	 * reaches a stopped activity. The cached title view and seek bar are dropped and looked up
	 * again later.
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Shoutcastradio_1615203598_e2ad0202e7_PlaylistManager.isSavingOrExpanding(this)) {
			// Now save the playlist
			savePlaylist();
		}
		
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (playerBound == true) {
			// Unbind the service
			unbindService(playerConnection);
			playerBound = false;
			playerBindPending = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}

		// Audio listener
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		// Set ringtone broadcast receiver
		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		// Playlist manager receiver
		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;
		
		seekBar = null;
		
		stopRefreshSpinner();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, layout);
	}

	/**
	 * LOADED and EXPANDED both replace the playlist with the manager's list, set repeat OFF and
	 * the saved shuffle mode, sync the service's place, and refresh the list; only LOADED saves it
	 * again, because expansion already asked for a save. NOT_LOADED falls back to expanding, and
	 * an ERROR carrying ERROR_EXPANDING stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handle result
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203598_e2ad0202e7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided against the old playlist, before it is replaced. Examples: no service
				// gives false; a service with no playlist gives true; a service on the same
				// playlist gives true; a service on another playlist gives false, so that playlist
				// is not taken over.
				boolean reconnect = !(audioService == null || (audioService.getPlaylist() != null &&
						audioService.getPlaylist().isSameAs(playlist) == false));
				// Get the repeat and shuffle modes
				Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode newShuffleMode = getPlaylistMode();
				Playlist newList = Shoutcastradio_1615203598_e2ad0202e7_PlaylistManager.getCurrentPlaylist();
				if (newList != null) {
					playlist = newList;
					playlist.repeatMode = newRepeatMode;
					playlist.shuffleMode = newShuffleMode;
					syncServicePlaylist(playlist);
					
					refreshList();
					
					// Save the playlist
					savePlaylist();
					
					if (reconnect) {
						// Send the changed playlist to the audio service
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					updatePlaybackUi();
					if (audioService != null && isPlaylistPlaying() == true &&
							audioService.getState() == AudioService.PlaybackState.Paused)
						startTimeBlink();
				}
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203598_e2ad0202e7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// We should expand the playlist, as we're not loaded
				expandPlaylist();
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203598_e2ad0202e7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean reconnect = !(audioService == null || (audioService.getPlaylist() != null &&
						audioService.getPlaylist().isSameAs(playlist) == false));
				// Get the repeat and shuffle modes
				Playlist.RepeatMode newRepeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode newShuffleMode = getPlaylistMode();

				Playlist newList = Shoutcastradio_1615203598_e2ad0202e7_PlaylistManager.getCurrentPlaylist();
				if (newList != null) {
					playlist = newList;
					playlist.repeatMode = newRepeatMode;
					playlist.shuffleMode = newShuffleMode;
					syncServicePlaylist(playlist);
	
					refreshList();
					
					if (reconnect) {
						// Send the changed playlist to the audio service
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				stopRefreshSpinner();
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203598_e2ad0202e7.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Successfully saved
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203598_e2ad0202e7.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
					case ERROR_EXPANDING:
						stopRefreshSpinner();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Shuffle items return false so the base class also receives them. Share prefers the service's
	 * now-playing text plus the uri of a remote item, then the selected row's text, and finally
	 * the station name. Repeat items need a playlist to count as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean processed = false;
		Playlist.ShuffleMode newShuffleMode = null;
		Playlist.RepeatMode newRepeatMode = null;
		int id = item.getItemId();
		switch (id) {
		case R.id.goto_current_track: {
			// This menu always reports that there is no current track.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			processed = true;
			break;
		}
		case R.id.refresh: {
			savePlaybackState();
			expandPlaylist();
			getAnalyticsEvent();
			getActivityTitleForAnalytics();
			processed = true;
			break;
		}
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				newRepeatMode = Playlist.RepeatMode.ALL_TRACKS;
				setRepeatMode(newRepeatMode, null);
				processed = true;
			}
			break;
		}
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				newRepeatMode = Playlist.RepeatMode.OFF;
				setRepeatMode(newRepeatMode, null);
				processed = true;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				newRepeatMode = Playlist.RepeatMode.ONE_TRACK;
				setRepeatMode(newRepeatMode, null);
				processed = true;
			}
			break;
		}
		case R.id.share: {
			// Share the audio item
			String shareText = "";
			if (audioService != null && audioService.isActive()) {
				String audioTitle = audioService.getNowPlayingText();
				// Playing now, so send the now playing string
				if (audioTitle != null &&
						audioTitle.length() > 0 &&
						audioTitle.equals(getString(R.string.no_track)) == false)
					shareText = getString(R.string.listening_to, audioTitle);
				// Add the item's address when it should be shared
				AudioItem streamingItem = audioService.getCurrentItem();
				if (streamingItem != null && streamingItem.isRemote()) {
					if (shareText.length() > 0)
						shareText += " ";
					shareText += streamingItem.uri;
				}
			}
			else if (playlist != null && playlist.getCurrentIndex() != -1) {
				// Playlist item selected, so send that now playing string
				AudioItem selectedItem = playlist.getCurrentItem();
				shareText = buildNowPlayingText(selectedItem);
			}
			if (shareText.length() == 0)
				shareText = getString(R.string.listening_to, AppInfo.getStationName(this, pendingRowIndex));
			Intent action = new Intent(Intent.ACTION_SEND);
			action.setType("text/plain");
			action.putExtra(Intent.EXTRA_TEXT, shareText);
			startActivity(action);
			processed = true;
			break;
		}
		case R.id.shuffle_mode_off: {
			newShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			setPlaylistMode(newShuffleMode, null);
			processed = false;
			break;
		}
		case R.id.shuffle_mode_on: {
			newShuffleMode = Playlist.ShuffleMode.SHUFFLE;
			setPlaylistMode(newShuffleMode, null);
			processed = false;
			break;
		}
		case R.id.stop: {
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			processed = true;
			break;
		}
		default:
			break;
		}
		return processed || super.onOptionsItemSelected(item);
	}

	/**
	 * Pins the share item as an always-shown action with its icon, or removes it. The refresh item
	 * is kept only when the playlist can be refreshed, and a spinner start deferred by
	 * startRefreshSpinner happens here once the item exists. The base overload receives the
	 * inflater and menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(com.mivorio.dev315366.app303886.R.menu.radio_list_options_menu, menu);
		MenuItem item;
		if (shareVisible) {
			item = menu.findItem(com.mivorio.dev315366.app303886.R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(com.mivorio.dev315366.app303886.R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
			menu.removeItem(com.mivorio.dev315366.app303886.R.id.share);

		if (refreshAvailable == true) {
			item = menu.findItem(com.mivorio.dev315366.app303886.R.id.refresh);
			refreshMenuItem = item;
			if (refreshAnimating == true)
				startRefreshSpinner();
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(com.mivorio.dev315366.app303886.R.id.refresh);
		}

		return super.onCreateOptionsMenu(menuInflater, menu, false);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Request codes 1 to 3 come from setRingtoneWithPermission and map to ringtone, notification
	 * and alarm; the row comes from the pending slot. An empty or denied result sets nothing, and
	 * the pending fields are cleared for every request code.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtoneForItem(pendingPermSlot, RingtoneManager.TYPE_RINGTONE);
				break;
			}
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtoneForItem(pendingPermSlot, RingtoneManager.TYPE_NOTIFICATION);
				break;
			}
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtoneForItem(pendingPermSlot, RingtoneManager.TYPE_ALARM);
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingPermRequest = -1;
		pendingPermSlot = -1;
	}
}
