/*
 * Runs the radio playlist screen: it builds or loads a list of stations, shows it in a
 * RecyclerView, and drives playback by sending play, pause, stop, skip and previous intents to a
 * bound AudioService. onStart binds the audio and cache services and registers three local
 * broadcast receivers, and onStop undoes each of these, so the service fields are only fresh
 * between those two callbacks. Loading, expanding and saving the list go through a playlist
 * manager service, whose broadcasts hand the new list back through its static current-playlist
 * slot; setupPlaylist then attaches that list to the adapter and may start auto-play. Service
 * broadcasts update the title, the time text, the seek bar and the play/pause buttons. A context
 * menu per row offers a track-info dialog, sharing, cache actions and setting a ringtone,
 * notification or alarm sound, which first passes through the write-settings and storage
 * permission flows.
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
 * Acts as the click listener for the transport buttons and as both adapter callbacks, so
 * setupPlaylist passes this activity to the PlaylistAdapter constructor three times.
 */
public class Shoutcastradio_1615199540_d957b402c8 extends MivorioActivity
		implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	private static boolean enabled = true;
	/**
	 * Shared by all instances; isParentReachable asks it whether the parent screen can be reached,
	 * passing a fixed key string.
	 */
	private static MivorioActivity.ParentResolver parentChecker = new MivorioActivity.ParentResolver();
	/**
	 * Last non-negative swatch from onToolbarSwatchReady; it is painted onto the background of the
	 * music controls container.
	 */
	private int toolbarColor;
	/**
	 * Text last written to the track title view; setTrackTitle keeps it in step, it survives
	 * recreation under the StatusText key, and the Stopped and NOW_PLAYING_TEXT_CHANGED handlers
	 * compare it with the no_track string to decide whether to blank the title.
	 */
	private String statusText;
	/**
	 * Set from the binder in onServiceConnected and cleared only in onDestroy, so code checks it
	 * for null, and most playback paths also check isPlayingPlaylist, before acting on it.
	 */
	private AudioService audioService;
	/**
	 * Non-null exactly while registered with the local broadcast manager: onStart creates and
	 * registers it once, onStop unregisters it and sets it back to null so the next onStart
	 * registers a new one.
	 */
	private AudioServiceReceiver audioReceiver;
	/**
	 * True from onServiceConnected of the cache connection until disconnection or onStop, which
	 * uses it to decide whether to unbind.
	 */
	private boolean cacheBound;
	/**
	 * Cache service obtained from the binder; the sync task, the download, stream and delete menu
	 * actions use it directly when set and fall back to starting the service with an intent when
	 * it is null.
	 */
	private AudioCacheService audioCacheService;
	/**
	 * Registered and unregistered in step with audioReceiver, for the two ringtone service
	 * actions.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Registered and unregistered in step with audioReceiver, for the five playlist manager
	 * actions.
	 */
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Local (in-process) broadcast manager fetched in onCreate; all three receivers go through it,
	 * so only broadcasts sent through the same manager reach them.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Background cache reconciliation task; onStop cancels it and drops the reference so no result
	 * lands on a stopped screen.
	 */
	private Shoutcastradio_1615199540_d957b402c8.CacheSyncTask cacheSyncTask;
	/**
	 * Root view of the track-info dialog, inflated by onCreateDialog; onPrepareDialog fills its
	 * sections and onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog; written to the bundle only while that dialog is
	 * open, read back with a default of 0, and reset to 0 whenever new info is shown.
	 */
	int trackInfoScrollY;
	/**
	 * Track-info dialog fields, all saved and restored through the bundle; showTrackInfo sets them
	 * and onPrepareDialog hides the heading, divider and text of any field that is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info the progress dialog is fetching; it is parcelled into the bundle so a
	 * recreated activity counts it as restored data, and it is cleared once the fetch reports back
	 * or is cancelled.
	 */
	AudioItem pendingItem;
	/**
	 * Running info fetch (stream, asset or generic task); cancelled when the progress dialog is
	 * cancelled or the activity is destroyed.
	 */
	TrackInfoTask infoTask;
	/**
	 * Uri that isNewHtml compares against: a stream item whose uri equals it gets empty stream
	 * info at once instead of a network fetch.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track resource arrays describe a list that the playlist manager must expand;
	 * such lists are loaded from and saved to the JSON file, while other lists are built in place
	 * in onCreate.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onCreate only for a fresh launch that did not come from the notification; consumed by
	 * setupPlaylist or onServiceConnected, whichever first has both a playlist and the service,
	 * and then cleared.
	 */
	private boolean autoPlayPending;
	/**
	 * Set when the framework asks for a non-configuration instance and cleared again in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * List of playlist rows; several handlers call getAdapter on it and call notifyDataSetChanged
	 * after changing list or cache state.
	 */
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Refresh item of the options menu, or null when the menu has not been built yet or has no
	 * refresh action; start and stop of refresh progress expand or collapse its action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers that refresh progress was requested while refreshMenuItem was still null;
	 * onCreateOptionsMenu replays the request, and it is saved across recreation.
	 */
	private boolean progressActive;
	/**
	 * Whether the options menu keeps its refresh item; it is only set true for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track-info dialog is meant to be visible; the dialog's OK and cancel handlers
	 * clear it, and onPrepareDialog fills the dialog only while it is true.
	 */
	boolean showingTrackInfo;
	/**
	 * List shown by the adapter; it may be swapped for the service's own instance when both match,
	 * or for the manager's current playlist after a load or expansion.
	 */
	private Playlist playlist;
	private CacheSession cacheHolder;
	/**
	 * View references are looked up lazily by findViewById; onStop nulls the seek bar and title
	 * references so they are looked up again later.
	 */
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * -1 until onCreate fills it from StationNames.getTitleResId; it is the index passed to
	 * StationNames.getStationName for the share fallback text.
	 */
	int accentColorIndex = -1;
	/**
	 * Sound type (1 ringtone, 2 notification, 3 alarm) and playlist row of a set-sound request
	 * waiting on a permission, -1 when none; the type also serves as the runtime permission
	 * request code.
	 */
	private int pendingPermissionType = -1;
	private int pendingPermissionRequest = -1;
	/**
	 * Refreshed from PodcastPreferences at every onStart.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;
	/**
	 * Single toast reused by showMessage, with its text replaced on each call.
	 */
	private Toast toast = null;
	/**
	 * Replaced by applyAccentColor from the toolbar theme or the action bar color; themeAccent is
	 * derived from it there.
	 */
	private int accentColor = -536870913;
	private int themeAccent = -536870913;
	/**
	 * serviceBound turns true in onServiceConnected; bindRequested is set as soon as a bind is
	 * issued, so onStart does not bind again while the connection is still pending. onStop resets
	 * both after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Gate the matching context-menu entries and their handlers; only sharing starts enabled.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * Keeps the share action in the options menu as an always-visible icon; when false the item is
	 * removed.
	 */
	private boolean enabledFlag = true;
	/**
	 * Visibility the blink runnable applies on its next run before flipping it, so successive runs
	 * alternate visible and invisible.
	 */
	private boolean progressBlinkVisible = false;
	/**
	 * Created with the activity, which happens on the main thread, so runnables posted to it from
	 * task callbacks run on the UI thread.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * Row index from the AutoPlayTrack intent extra, -1 for none; it takes precedence over the
	 * plain auto-play of row 0 and is reset to -1 once consumed.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Request code for the system write-settings screen; onActivityResult matches it to continue
	 * the pending set-sound request.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;

	/**
	 * Group ids for context-menu entries; each entry's item id is the playlist row, which
	 * onContextItemSelected reads back to find the item.
	 */
	private final static int CONTEXT_MENU_GROUP_SET_RINGTONE = 1;
	private final static int CONTEXT_MENU_GROUP_SET_NOTIFICATION_SOUND = 2;
	private final static int CONTEXT_MENU_GROUP_SET_ALARM_SOUND = 3;
	private final static int CONTEXT_MENU_GROUP_SHARE = 4;
	private final static int CONTEXT_MENU_GROUP_TRACK_INFO = 6;

	// Context menu for playlist items
	private final static int CONTEXT_MENU_GROUP_DOWNLOAD = 11;
	/**
	 * Cache and playback groups, dispatched by group id in onContextItemSelected like the sound
	 * and share groups above.
	 */
	private final static int CONTEXT_MENU_GROUP_STREAM = 12;
	private final static int CONTEXT_MENU_GROUP_PLAY_FROM_CACHE = 13;
	private final static int CONTEXT_MENU_GROUP_PLAY_FROM_STREAM = 14;
	private final static int CONTEXT_MENU_GROUP_PLAY_FROM_LOCAL = 15;
	private final static int CONTEXT_MENU_GROUP_PAUSE = 16;
	private final static int CONTEXT_MENU_GROUP_STOP = 17;
	private final static int CONTEXT_MENU_GROUP_DELETE = 18;
	private final static int CONTEXT_MENU_GROUP_REMOVE_DELETED = 19;

	/**
	 * Connection to the audio service: it publishes the service, aligns the two playlists,
	 * restores the paused blink and runs any auto-play that setupPlaylist could not run yet
	 * because the service was unknown.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is a ServiceBinder whose service reference is read with get() and cast to
			// the concrete service class.
			ServiceBinder binder = (ServiceBinder) service;
			Shoutcastradio_1615199540_d957b402c8.this.audioService = (AudioService) binder.service.get();
			Shoutcastradio_1615199540_d957b402c8.this.serviceBound = true;
			// Refreshes title, time and buttons now that the service is reachable; it does nothing
			// unless the service already holds a list matching ours.
			Shoutcastradio_1615199540_d957b402c8.this.updateNowPlaying();

			// Be sure paused playing shows blinking, which is lost on rotation
			if (Shoutcastradio_1615199540_d957b402c8.this.audioService != null
					&& Shoutcastradio_1615199540_d957b402c8.this.isPlayingPlaylist()
					&& Shoutcastradio_1615199540_d957b402c8.this.audioService.getState() == AudioService.PlaybackState.Paused) {
				Shoutcastradio_1615199540_d957b402c8.this.startBlinking();
			}

			// With no local list yet, auto-play waits for setupPlaylist, which runs once the
			// manager has delivered the list.
			if (Shoutcastradio_1615199540_d957b402c8.this.playlist != null && Shoutcastradio_1615199540_d957b402c8.this.audioService != null) {
				Playlist servicePlaylist = Shoutcastradio_1615199540_d957b402c8.this.audioService.getPlaylist();

				// A non-empty matching service list is adopted so both sides share one instance; a
				// non-empty list that does not match is left alone, and an absent or empty one
				// receives our list instead.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					// If the same, take over the service's playlist
					if (Shoutcastradio_1615199540_d957b402c8.this.playlist.isSameAs(servicePlaylist)) {
						Shoutcastradio_1615199540_d957b402c8.this.playlist = servicePlaylist;
						Shoutcastradio_1615199540_d957b402c8.this.audioService.playerType = 3;
						Shoutcastradio_1615199540_d957b402c8.this.audioService.setAutoPlay(false);

						PlaylistAdapter adapter = (PlaylistAdapter) Shoutcastradio_1615199540_d957b402c8.this.recyclerView.getAdapter();

						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}
				else {
					Shoutcastradio_1615199540_d957b402c8.this.audioService.setPlaylist(Shoutcastradio_1615199540_d957b402c8.this.playlist);
					Shoutcastradio_1615199540_d957b402c8.this.audioService.playerType = 3;
					Shoutcastradio_1615199540_d957b402c8.this.audioService.setAutoPlay(false);
				}

				// An explicit track from the launching intent wins over the plain auto-play of
				// track 0; both flags are cleared so a later rebind does not restart playback.
				// As in setupPlaylist, auto-play starts only when the service is stopped, or paused
				// on another list.
				boolean canAutoPlay = Shoutcastradio_1615199540_d957b402c8.this.audioService.isStopped()
						|| (Shoutcastradio_1615199540_d957b402c8.this.audioService.isPaused() && !Shoutcastradio_1615199540_d957b402c8.this.playlist.isSameAs(Shoutcastradio_1615199540_d957b402c8.this.audioService.getPlaylist()));
				if (Shoutcastradio_1615199540_d957b402c8.this.autoPlayTrack >= 0) {
					if (canAutoPlay) {
						Shoutcastradio_1615199540_d957b402c8.this.playTrack(Shoutcastradio_1615199540_d957b402c8.this.autoPlayTrack);
					}
					Shoutcastradio_1615199540_d957b402c8.this.autoPlayTrack = -1;
					Shoutcastradio_1615199540_d957b402c8.this.autoPlayPending = false;
					// Returning here skips the row-0 branch, so an explicit track is never
					// followed by a second playTrack call.
					return;
				}

				if (Shoutcastradio_1615199540_d957b402c8.this.autoPlayPending) {
					if (canAutoPlay) {
						Shoutcastradio_1615199540_d957b402c8.this.playTrack(0);
					}
					Shoutcastradio_1615199540_d957b402c8.this.autoPlayPending = false;
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its last reference until onDestroy.
			Shoutcastradio_1615199540_d957b402c8.this.serviceBound = false;
		}
	};

	/**
	 * Connection to the cache service: once bound it selects the common cache file and then merges
	 * the file named after this screen into it.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			Shoutcastradio_1615199540_d957b402c8.this.audioCacheService = (AudioCacheService) binder.service.get();
			Shoutcastradio_1615199540_d957b402c8.this.cacheBound = true;
			Shoutcastradio_1615199540_d957b402c8.this.audioCacheService.setCacheFile("audio_cache.dat");
			Shoutcastradio_1615199540_d957b402c8.this.audioCacheService.mergeCache("Shoutcastradio_1615199540_d957b402c8_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Shoutcastradio_1615199540_d957b402c8.this.cacheBound = false;
			// Drops the cache session together with the bound flag.
			Shoutcastradio_1615199540_d957b402c8.this.cacheHolder = null;
		}
	};

	/**
	 * Runnable to blink/hide the current time text.
	 */
	private BlinkController blinkController = new BlinkController(new Runnable() {
		@Override
		public void run() {
			// Until setCurrentTime has looked up the time view, runs of the blink do nothing and
			// the visibility flag does not flip.
			if (Shoutcastradio_1615199540_d957b402c8.this.currentTimeView != null) {
				Shoutcastradio_1615199540_d957b402c8.this.currentTimeView.setVisibility(Shoutcastradio_1615199540_d957b402c8.this.progressBlinkVisible ? View.VISIBLE : View.INVISIBLE);
				Shoutcastradio_1615199540_d957b402c8.this.progressBlinkVisible = !Shoutcastradio_1615199540_d957b402c8.this.progressBlinkVisible;
			}
		}
	});

	/**
	 * Runnable to tick the seekbar.
	 */
	private Runnable progressTicker = new Runnable() {
		@Override
		public void run() {
			// Reschedules itself every 1000 ms only while the service reports playing, so a pause
			// or stop ends the loop after one last update.
			if (Shoutcastradio_1615199540_d957b402c8.this.audioService != null) {
				if (Shoutcastradio_1615199540_d957b402c8.this.seekBar != null) {
					int progress = Shoutcastradio_1615199540_d957b402c8.this.audioService.getPosition();

					// getPosition returns -1 when there is no position; the text then reads 0:00
					// and SeekBar clamps the -1 progress to its minimum.
					if (progress != -1) {
						Shoutcastradio_1615199540_d957b402c8.this.seekBar.setProgress(progress);
						// Elapsed position formatted by TimeFormatter, the same formatting used
						// for POSITION_CHANGED broadcasts.
						String elapsed = TimeFormatter.format(progress);
						Shoutcastradio_1615199540_d957b402c8.this.setCurrentTime(elapsed);
					}
					else {
						Shoutcastradio_1615199540_d957b402c8.this.seekBar.setProgress(progress);
						Shoutcastradio_1615199540_d957b402c8.this.setCurrentTime("0:00");
					}

					if (Shoutcastradio_1615199540_d957b402c8.this.audioService.isPlaying()) {
						Shoutcastradio_1615199540_d957b402c8.this.seekBar.postDelayed(Shoutcastradio_1615199540_d957b402c8.this.progressTicker, 1000);
					}
				} else {
					int progress = Shoutcastradio_1615199540_d957b402c8.this.audioService.getPosition();

					if (progress != -1) {
						String elapsed = TimeFormatter.format(progress);
						Shoutcastradio_1615199540_d957b402c8.this.setCurrentTime(elapsed);
					}
					else {
						Shoutcastradio_1615199540_d957b402c8.this.setCurrentTime("0:00");
					}

					if (Shoutcastradio_1615199540_d957b402c8.this.audioService.isPlaying()) {
						Shoutcastradio_1615199540_d957b402c8.this.currentTimeView.postDelayed(Shoutcastradio_1615199540_d957b402c8.this.progressTicker, 1000);
					}
				}
			}
		}
	};

	/**
	 * Background pass that reconciles the cache service's records with the files on disk and with
	 * what the player is doing, and returns whether any record changed so that onPostExecute
	 * redraws the list only when needed.
	 */
	private final class CacheSyncTask extends AsyncTask {
		/**
		 * Activity whose playlist and bound services the task reads; the reads happen on the
		 * worker thread.
		 */
		Shoutcastradio_1615199540_d957b402c8 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			boolean updatedUI = false;

			// Needs both the list and the cache service; otherwise nothing is checked and false is
			// returned.
			if (this.activity.playlist != null && this.activity.audioCacheService != null) {
				// When caching is off every file counts as missing, so downloaded flags are
				// cleared and DOWNLOADED states fall back to NONE.
				boolean cacheAllowed = CachePrefs.isCacheEnabled();
				boolean downloadQueueEnabled = CachePrefs.isAutoDownloadEnabled();

				AudioItem playerItem;
				boolean isPlayerTrack;

				// With the player known, each row is also compared with the player's current item;
				// the else branch runs only the file checks.
				if (this.activity.audioService != null) {
					isPlayerTrack = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
					// When the player runs another list isPlayerTrack is false, which alone turns
					// every PLAYING or STREAMING record into STOPPED and skips the player sync at
					// the end of the loop.
					playerItem = isPlayerTrack ? this.activity.audioService.getCurrentItem() : AudioItem.empty();

					int trackCount = this.activity.playlist.size();

					for (int i = 0; i < trackCount; ++i) {
						// Check frequently to see if this task has been canceled
						if (this.isCancelled()) {
							break;
						}

						AudioItem item = this.activity.playlist.getItem(i);

						// Rows without an item are skipped rather than ending the pass.
						if (item == null) {
							continue;
						}

						String uri = item.uri;
						boolean equals = item.isSameAs(playerItem);

						// Only uris that already have a cache record are reconciled; new uris get
						// no record here.
						if (this.activity.audioCacheService.contains(uri)) {
							CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);

							// A record flagged downloaded whose file is gone, whose file name is
							// empty, or whose cache is disabled loses the flag and marks the list
							// for redraw.
							if (cacheItem.downloaded) {
								boolean fileExists = false;

								if (cacheAllowed) {
									if (this.activity.audioCacheService != null) {
										if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
											File f = new File(this.activity.audioCacheService.getCacheFilePath(cacheItem.fileName));
											fileExists = f.exists();
										}
									}
								}

								if (!fileExists) {
									this.activity.audioCacheService.setDownloaded(uri, false);
									updatedUI = true;
								}
							}
							else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								boolean fileExists = false;

								if (cacheAllowed) {
									if (this.activity.audioCacheService != null) {
										if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
											File f = new File(this.activity.audioCacheService.getCacheFilePath(cacheItem.fileName));
											fileExists = f.exists();
										}
									}
								}

								if (fileExists) {
									this.activity.audioCacheService.setDownloaded(uri, true);
								}
								else {
									this.activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
								}

								updatedUI = true;
							}

							CacheItem.CacheState cacheState = cacheItem.state;

							// Queued records are handed to downloadIfMissing only while
							// auto-download is enabled, and only for downloadable items that are
							// not streams.
							if (downloadQueueEnabled && cacheState == CacheItem.CacheState.QUEUED) {
								// Live streams are not queued
								if (item.isDownloadable() && !item.type.isStream()) {
									this.activity.audioCacheService.downloadIfMissing(item.uri);
								}
							}
							else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
								// The player is no longer playing this item
								if (!isPlayerTrack || !equals) {
									this.activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
									updatedUI = true;
								}
							}
						}

						// Update player/cache sync
						if (isPlayerTrack && equals) {
							if (this.activity.audioService.isPlaying()) {
								if (this.activity.audioService.isStreaming()) {
									this.activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
								}
								else {
									this.activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
								}

								updatedUI = true;
							}
							else if (this.activity.audioService.isPaused()) {
								this.activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
								updatedUI = true;
							}
						}
					}
				}
				else {
					// Without the player only the same file checks run; play states are left as
					// they are.
					int trackCount = this.activity.playlist.size();

					for (int i = 0; i < trackCount; ++i) {
						// Check frequently to see if this task has been canceled
						if (this.isCancelled()) {
							break;
						}

						AudioItem item = this.activity.playlist.getItem(i);

						if (item == null) {
							continue;
						}

						String uri = item.uri;

						if (this.activity.audioCacheService.contains(uri)) {
							CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);

							if (cacheItem.downloaded) {
								boolean fileExists = false;

								if (cacheAllowed) {
									if (this.activity.audioCacheService != null) {
										if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
											File f = new File(this.activity.audioCacheService.getCacheFilePath(cacheItem.fileName));
											fileExists = f.exists();
										}
									}
								}

								if (!fileExists) {
									this.activity.audioCacheService.setDownloaded(uri, false);
									updatedUI = true;
								}
							}
							else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								boolean fileExists = false;

								if (cacheAllowed) {
									if (this.activity.audioCacheService != null) {
										if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
											File f = new File(this.activity.audioCacheService.getCacheFilePath(cacheItem.fileName));
											fileExists = f.exists();
										}
									}
								}

								if (fileExists) {
									this.activity.audioCacheService.setDownloaded(uri, true);
								}
								else {
									this.activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
								}

								updatedUI = true;
							}
						}
					}
				}
			}
			else if (this.activity.playlist != null) {
				AudioCacheService service = this.activity.audioCacheService;
			}

			// Boxed to Boolean and read back in onPostExecute.
			return updatedUI;
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The result is cast back from the Object that doInBackground returned.
			Boolean updatedUI = (Boolean) result;

			// Make sure we didn't get canceled
			if (!this.isCancelled()) {
				// only update UI if changes
				if (updatedUI) {
					if (this.activity.recyclerView != null) {
						RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}

	/**
	 * Builds the share text for one row: the title with artist, album and year in brackets, then
	 * the uri for remote items, all passed into the listening_to string. For title Night, artist
	 * Band, no album and year 1999 the name is "Night (Band, 1999)"; with none of the three it is
	 * the bare title.
	 */
	private String getListeningText(AudioItem item) {
		String stationName = "";

		if (item != null) {
			String trackName = item.title;
			if (trackName != null && trackName.length() > 0) {
				String artistName = item.artist;
				String albumName = item.album;
				String yearText = item.year;
				boolean haveArtist = false;
				boolean haveAlbum = false;
				boolean haveYear = false;

				if (artistName != null && artistName.length() > 0) {
					haveArtist = true;
				}

				if (albumName != null && albumName.length() > 0) {
					haveAlbum = true;
				}

				if (yearText != null && yearText.length() > 0) {
					haveYear = true;
				}

				// Any one of the three extras opens the bracket; later ones are joined with ", "
				// so no leading comma appears when artist or album is missing.
				if (haveArtist || haveAlbum || haveYear) {
					stationName = trackName + " (";

					if (haveArtist) {
						stationName += artistName;

						if (haveAlbum) {
							stationName += ", " + albumName;
						}

						if (haveYear) {
							stationName += ", " + yearText;
						}
					}
					else if (haveAlbum) {
						stationName += albumName;

						if (haveYear) {
							stationName += ", " + yearText;
						}
					}
					else if (haveYear) {
						stationName += yearText;
					}

					stationName += ")";
				}
				else {
					stationName = trackName;
				}

				// Remote items get their uri appended after a space, so the shared text also
				// carries the address.
				if (item.isRemote()) {
					if (stationName.length() > 0) {
						stationName += " ";
					}

					stationName += item.uri;
				}
			}
			else {
				// Untitled items fall back to the bare uri; a null item, or an item with neither
				// title nor uri, leaves the name empty inside the formatted string.
				String uri = item.uri;

				if (uri != null && uri.length() > 0) {
					stationName = item.uri;
				}
			}
		}

		return this.getString(R.string.listening_to, stationName);
	}

	/**
	 * Stores the request first so onActivityResult can complete it after the system screen
	 * returns; the negative button, any other button and cancelling all clear it.
	 */
	private void requestWriteSettingsPermission(int soundType, int position) {
		this.pendingPermissionType = soundType;
		this.pendingPermissionRequest = position;

		this.showPermissionRationale(this.getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						switch (id) {
							case DialogInterface.BUTTON_NEGATIVE: {
								// User denied permission request
								Shoutcastradio_1615199540_d957b402c8.this.pendingPermissionType = -1;
								Shoutcastradio_1615199540_d957b402c8.this.pendingPermissionRequest = -1;
								break;
							}
							case DialogInterface.BUTTON_POSITIVE: {
								// User allowed permission request
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								// The package data URI names which app the write-settings screen
								// is opened for.
								intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
								// Answered in onActivityResult under REQUEST_WRITE_SETTINGS.
								startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
								break;
							}
							default: {
								Shoutcastradio_1615199540_d957b402c8.this.pendingPermissionType = -1;
								Shoutcastradio_1615199540_d957b402c8.this.pendingPermissionRequest = -1;
								break;
							}
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						Shoutcastradio_1615199540_d957b402c8.this.pendingPermissionType = -1;
						Shoutcastradio_1615199540_d957b402c8.this.pendingPermissionRequest = -1;
					}
				});
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.audio_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.broadcastManager = LocalBroadcastManager.getInstance(this);

		this.setTitle(R.string.Shoutcastradio_1615199540_d957b402c8_activity_title);

		// The stub is replaced by the radio controls layout; with NO_ID the inflated root keeps
		// the id from its own layout instead of taking one from the stub.
		ViewStub musicControls = (ViewStub) this.findViewById(R.id.music_controls);

		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			musicControls.setInflatedId(View.NO_ID);

			View musicControlsView = musicControls.inflate();
			if (musicControlsView == null) {
				musicControls.setVisibility(View.GONE);
			}
		}

		// Buttons are looked up once here and wired to onClick; updateControls repeats the lookup
		// while they are still null.
		if (this.playButton == null) {
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}

		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		if (this.stopButton == null) {
			this.stopButton = (ImageButton) this.findViewById(R.id.stop);
		}

		if (this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}

		// The list is the main content; setHasFixedSize tells RecyclerView that adapter changes do
		// not alter its own size.
		this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
		this.recyclerView.setHasFixedSize(true);
		this.layoutManager = new LinearLayoutManager(this);
		this.recyclerView.setLayoutManager(this.layoutManager);

		// Filled only once, since the field starts at -1.
		if (this.accentColorIndex == -1) {
			this.accentColorIndex = StationNames.getTitleResId(this);
		}

		boolean restoreData = false;

		// Restore data that would be tedious to rebuild
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			restoreData = this.showingTrackInfo;
			// Keys must match those written in onSaveInstanceState, including the LastBad7Html
			// spelling.
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

			// An item still waiting for info counts as restored data, which makes the load below
			// use an age limit of 0 instead of a day.
			if (this.pendingItem != null) {
				restoreData = true;
			}

			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");

			// Restores the title text even before the service reports anything.
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}

			this.progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = this.getIntent();
		boolean startedFromNotification = false;

		if (intent != null) {
			// Both extras default when absent: no explicit track and not from the notification.
			this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			startedFromNotification = intent.getBooleanExtra("fromNotification", false);
		}

		// We get auto-play unless this is a restore or returning from notification
		this.autoPlayPending = savedInstanceState == null && !startedFromNotification;

		// If the manager is not already loading, this screen decides: expandable lists are loaded
		// from the saved JSON file, all others are built from the resource arrays at once.
		if (!Shoutcastradio_1615199540_d957b402c8_PlaylistManager.isLoading(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615199540_d957b402c8_track_types, R.array.Shoutcastradio_1615199540_d957b402c8_track_files);

			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				// 86400000 ms is 24 hours; 0 is passed instead when a track-info dialog is showing
				// or being fetched.
				long maxAgeMs = !this.showingTrackInfo && !restoreData ? 86400000L : 0L;
				this.startLoadPlaylist(maxAgeMs);
			}
			else {
				// The fixed list takes titles, descriptions and types from resource arrays, repeat
				// OFF and the saved shuffle mode.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.path = "Shoutcastradio_1615199540_d957b402c8/radio_playlist_7";
				expander = expander.withResources(this, R.array.Shoutcastradio_1615199540_d957b402c8_track_files, R.array.Shoutcastradio_1615199540_d957b402c8_track_titles, R.array.Shoutcastradio_1615199540_d957b402c8_track_descriptions, R.array.Shoutcastradio_1615199540_d957b402c8_track_types);
				expander.source = Playlist.PlaylistSource.AUTOMATIC;
				expander.shuffleMode = this.getShuffleMode();
				expander.repeatMode = Playlist.RepeatMode.OFF;
				// The class name is the playlist id, which is what isSameAs and the service
				// use to match this list.
				expander.id = this.getClass().getName();
				this.playlist = expander.build();

				this.setupPlaylist();
			}
		}
		else {
			// After recreation the flags come from the bundle; only a fresh launch recomputes them
			// while a load is running.
			if (savedInstanceState == null) {
				this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615199540_d957b402c8_track_types, R.array.Shoutcastradio_1615199540_d957b402c8_track_files);
			}

			// Shows progress for an expansion already in progress; if the menu does not exist yet
			// the request is deferred through progressActive.
			if (Shoutcastradio_1615199540_d957b402c8_PlaylistManager.isExpanding(this)) {
				this.startRefreshProgress();
			}
		}

		// Set this hardware button to control the volume of the audio stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Also called again from onDelayedAdLoad.
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			this.displayRotation = display.getRotation();
		}

		// -1 makes applyAccentColor take the color from the toolbar theme.
		this.applyAccentColor(-1);
	}

	@Override
	public void onStart() {
		super.onStart();

		this.playbackMode = PodcastPreferences.getPlayerType(this);

		// Bind to the audio service
		if (!this.serviceBound && !this.bindRequested) {
			this.bindRequested = true;

			Intent startIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);

			this.bindService(startIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
			// The cache binding carries no extras; setup happens in cacheServiceConnection.
			this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (this.audioReceiver == null) {
			// Service broadcasts this screen reacts to; AudioServiceReceiver ignores all of them
			// unless the service plays our list.
			IntentFilter serviceFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
			serviceFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
			serviceFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
			serviceFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
			serviceFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.audioReceiver = new AudioServiceReceiver();

			if (this.audioReceiver != null) {
				this.broadcastManager.registerReceiver(this.audioReceiver, serviceFilter);
			}
		}

		if (this.ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.ringtoneReceiver = new SetRingtoneReceiver();

			if (this.ringtoneReceiver != null) {
				this.broadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
			}
		}

		if (this.playlistReceiver == null) {
			// Playlist manager broadcasts, prefixed with this screen's own name, so other screens'
			// manager replies are not received here.
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615199540_d957b402c8.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199540_d957b402c8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199540_d957b402c8.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199540_d957b402c8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615199540_d957b402c8.PlaylistManager.broadcast.ERROR");

			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.playlistReceiver = new PlaylistManagerReceiver();

			if (this.playlistReceiver != null) {
				this.broadcastManager.registerReceiver(this.playlistReceiver, playlistFilter);
			}
		}

		// Acts only when audioService is already set; onServiceConnected repeats it once the bind
		// completes.
		this.updateNowPlaying();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Position is saved on every pause, not just on stop, so a refresh or a kill afterwards
		// can scroll back to it.
		this.saveListPosition();
		this.retainingInstance = false;
	}

	private void saveListPosition() {
		// Writes the first fully visible row, or 0 when none is fully visible, to the
		// activity-private preferences; with row 3 cut off and row 4 whole, listIndex becomes 4.
		// restoreListPosition reads it back.
		if (this.layoutManager != null) {
			int completelyVisibleItem = this.layoutManager.findFirstCompletelyVisibleItemPosition();
			int offset = completelyVisibleItem != RecyclerView.NO_POSITION ? completelyVisibleItem : 0;
			SharedPreferences allPrefs = this.getPreferences(Context.MODE_PRIVATE);

			if (allPrefs != null) {
				SharedPreferences.Editor prefEditor = allPrefs.edit();

				if (prefEditor != null) {
					prefEditor.putInt("listIndex", offset);

					if (this.playlist != null) {
						// State name and current index are written beside the scroll position when
						// a list exists.
						prefEditor.putString("playerState", this.playlist.state.name());
						prefEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
					}

					// commit writes synchronously, so the values are stored before this call
					// returns.
					prefEditor.commit();
				}
			}
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Only marks the flag; the retained object itself comes from the base class.
		this.retainingInstance = true;

		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Everything written here is read back in onCreate under the same keys.
		super.onSaveInstanceState(outState);

		// If we are in the process of getting the track info, save the pending item for the dialog
		if (this.pendingItem != null) {
			// Saved only while a fetch is pending; onCreate then counts it as data to restore.
			outState.putParcelable("GettingTrackInfo", this.pendingItem);
		}

		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

		// The scroll offset is refreshed and written only while the info dialog is open; otherwise
		// the key is absent and onCreate falls back to 0.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", this.progressActive);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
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
	public void onStop() {
		super.onStop();

		// Make sure even late playlist update will be saved
		if (this.playlistExpandable && !Shoutcastradio_1615199540_d957b402c8_PlaylistManager.isSaving(this)) {
			this.savePlaylist();
		}

		if (this.cacheSyncTask != null) {
			// Cancelled with interruption; a cancelled AsyncTask does not call onPostExecute.
			this.cacheSyncTask.cancel(true);
			this.cacheSyncTask = null;
		}

		// Both flags reset, so the next onStart issues a new bind.
		if (this.serviceBound) {
			this.unbindService(this.audioServiceConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
		if (this.cacheBound) {
			this.unbindService(this.cacheServiceConnection);
			this.cacheBound = false;
		}

		if (this.audioReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}

		if (this.ringtoneReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		if (this.playlistReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}

		// Dropped view references make setTrackTitle and resetSeekBar look the views up again
		// after a restart.
		this.trackTitleView = null;
		this.seekBar = null;
		// Also clears any deferred progress request.
		this.stopRefreshProgress();
	}

	@Override
	public void onDestroy() {
		if (this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}

		this.pendingItem = null;
		this.audioService = null;
		super.onDestroy();
		if (blinkController != null) blinkController.stop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (this.playlistExpandable) {
			AdManager.reset();

			PlaylistStatus status = Shoutcastradio_1615199540_d957b402c8_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
				return;
			}

			if (status == PlaylistStatus.SAVED) {
				this.startLoadPlaylist(86400000L);
			}
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	private void stopRefreshProgress() {
		// Collapses the refresh action view when the menu exists and cancels any deferred start.
		if (this.refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(this.refreshMenuItem);
		}

		this.progressActive = false;
	}

	private void startRefreshProgress() {
		// Without the menu item yet, only records the request in progressActive;
		// onCreateOptionsMenu calls back here once the item exists, which then clears the flag.
		if (this.refreshMenuItem != null) {
			MenuItemCompat.expandActionView(this.refreshMenuItem);
			this.progressActive = false;
		}
		else {
			this.progressActive = true;
		}
	}

	/**
	 * Gets the result of the system screen for the write settings permission.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the write-settings screen: when access was granted the stored request
		// moves on to the storage-permission step, otherwise it is dropped; the base class sees
		// every result.
		if (requestCode == REQUEST_WRITE_SETTINGS) {
			if (this.canWriteSettings()) {
				if (this.pendingPermissionType != -1 && this.pendingPermissionRequest != -1) {
					this.setSoundWithPermission(this.pendingPermissionType, this.pendingPermissionRequest);
				}
			}
			else {
				this.pendingPermissionType = -1;
				this.pendingPermissionRequest = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Invoked when the play, pause, stop, prev, next buttons and the indicators are clicked.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			// Play hands our list to the service and starts it at the list's current index, or 0
			// without a list.
			if (id == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.playerType = 3;

					Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					int index = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);

					this.startService(playIntent);
					getEventName();
					this.getActivityTitleForAnalytics();
				}
			}
			else if (id == R.id.pause) {
				if (this.audioService != null) {
					Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					this.startService(pauseIntent);
				}
			}
			else if (id == R.id.stop) {
				if (this.audioService != null) {
					Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(stopIntent);
				}
			}
			else if (id == R.id.prev) {
				// When the service plays our list, the service moves back; otherwise only the
				// local cursor moves and the list is redrawn to show it.
				if (this.isPlayingPlaylist()) {
					Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
					this.startService(prevIntent);
				}
				else if (this.playlist != null) {
					this.playlist.previous();
					RecyclerView.Adapter adapter = this.recyclerView.getAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				// Same split as previous: service skip when our list plays, else the local cursor
				// advances with a MANUAL reason.
				if (this.isPlayingPlaylist()) {
					Intent nextIntent = new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass());
					this.startService(nextIntent);
				}
				else if (this.playlist != null) {
					this.playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = this.recyclerView.getAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle) {
				// Anything other than SEQUENTIAL switches to SEQUENTIAL; the toast text reflects
				// the new mode.
				Playlist.ShuffleMode shuffleMode = this.getShuffleMode();

				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				}
				else {
					this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, starting from OFF when
				// there is no list or no mode.
				Playlist.RepeatMode repeatMode = this.playlist != null && this.playlist.repeatMode != null
						? this.playlist.repeatMode : Playlist.RepeatMode.OFF;

				switch (repeatMode) {
					case OFF: {
						this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
						break;
					}
					default:
						break;
				}
			}
		}
	}

	/**
	 * Builds the context menu for a playlist item.
	 *
	 * @param menu The menu being built.
	 * @param pos  The position of the item in recycler view.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int pos) {
		// Invalid rows get no entries; each entry's item id is the row position.
		if (this.playlist != null && this.playlist.isValidIndex(pos)) {
			AudioItem item = this.playlist.getItem(pos);

			if (item != null) {
				// The header is the item title; without an item only the header is set and track
				// info is not offered.
				menu.setHeaderTitle(item.title);
				menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, pos, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// isPhone also counts a missing telephony service as a phone.
			if (this.ringtoneAllowed && this.isPhone()) {
				menu.add(CONTEXT_MENU_GROUP_SET_RINGTONE, pos, 0, R.string.audio_context_menu_ringtone);
			}

			if (this.notificationAllowed) {
				menu.add(CONTEXT_MENU_GROUP_SET_NOTIFICATION_SOUND, pos, 0, R.string.audio_context_menu_notification_sound);
			}

			if (this.alarmAllowed) {
				menu.add(CONTEXT_MENU_GROUP_SET_ALARM_SOUND, pos, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (this.shareAllowed) {
				menu.add(CONTEXT_MENU_GROUP_SHARE, pos, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Reads the row back from the item id and dispatches on the group; NO_POSITION and unknown
		// groups go to the base class, while every known group returns true even when its guard
		// skipped the action.
		boolean refreshPlaylist = false;
		int position = item.getItemId();

		if (position != RecyclerView.NO_POSITION) {
			int groupId = item.getGroupId();

			switch (groupId) {
				// Each sound group either goes straight to the storage-permission step or first
				// asks for write-settings access; the 1, 2 and 3 passed on are the sound types
				// that setSoundWithPermission and onRequestPermissionsResult map to
				// RingtoneManager types.
				case CONTEXT_MENU_GROUP_SET_RINGTONE: {
					if (this.ringtoneAllowed) {
						if (this.canWriteSettings()) {
							this.setSoundWithPermission(1, position);
						}
						else {
							this.requestWriteSettingsPermission(1, position);
						}
					}

					break;
				}
				case CONTEXT_MENU_GROUP_SET_NOTIFICATION_SOUND: {
					if (this.notificationAllowed) {
						if (this.canWriteSettings()) {
							this.setSoundWithPermission(2, position);
						}
						else {
							this.requestWriteSettingsPermission(2, position);
						}
					}

					break;
				}
				case CONTEXT_MENU_GROUP_SET_ALARM_SOUND: {
					if (this.alarmAllowed) {
						if (this.canWriteSettings()) {
							this.setSoundWithPermission(3, position);
						}
						else {
							this.requestWriteSettingsPermission(3, position);
						}
					}

					break;
				}
				case CONTEXT_MENU_GROUP_SHARE: {
					// Send an Intent with ACTION_SEND to share a string
					if (this.shareAllowed) {
						Intent shareIntent = null;

						if (this.playlist != null) {
							AudioItem ae = this.playlist.getItem(position);

							if (ae != null) {
								String stationName = this.getListeningText(ae);

								// Falls back to the station name when the composed text is empty.
								if (stationName.length() == 0) {
									stationName = this.getString(R.string.listening_to, StationNames.getStationName(this, this.accentColorIndex));
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, stationName);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null) {
							this.startActivity(shareIntent);
						}
					}

					break;
				}
				case CONTEXT_MENU_GROUP_DOWNLOAD: {
					// Builds a PLAY intent for this row with the list id, manager prefix and
					// title, wraps it in a PendingIntent, and passes it with the uri to the cache
					// service, directly when bound or through a DOWNLOAD intent otherwise. Streams
					// and items that are not downloadable are ignored.
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(position);

						if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
							// Each PendingIntent gets its own code from RequestCodes, since
							// PendingIntents whose request code and intent both match are treated
							// as the same one.
							int requestCode = RequestCodes.next();
							Intent downloadIntent;

							Playlist ownerList = this.playlist;
							String albumTitle = audioItem.title;

							downloadIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
							downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
							downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);

							if (ownerList != null) {
								downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", ownerList.id);
							}

							downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615199540_d957b402c8_PlaylistManager.getPrefix());
							if (albumTitle != null && !albumTitle.isEmpty()) {
								downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", albumTitle);
							}

							// Pending intent for reloading the playlist
							Intent loadPlaylistIntent = Shoutcastradio_1615199540_d957b402c8_PlaylistManager.createLoadIntent(
									this,
									"Shoutcastradio_1615199540_d957b402c8_playlist.json");
							PendingIntent recoverIntent = PendingIntent.getService(
									this,
									RequestCodes.next(),
									loadPlaylistIntent, 0);
							downloadIntent.putExtra(
									"com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
									recoverIntent);

							PendingIntent autoplayIntent = PendingIntent.getService(
									this,
									requestCode,
									downloadIntent, 0);

							// A null PendingIntent shows the service error toast instead.
							if (autoplayIntent != null) {
								// If we know the cache service now, use it directly
								AudioCacheService cacheManager = this.audioCacheService;

								if (cacheManager != null) {
									cacheManager.download(audioItem.uri, false, true,
											autoplayIntent);
								}
								else {
									Intent autoDownloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									autoDownloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
									autoDownloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
									autoDownloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", autoplayIntent);

									this.startService(autoDownloadIntent);
								}

								getEventName();
								this.getActivityTitleForAnalytics();
							}
							else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}

					break;
				}
				case CONTEXT_MENU_GROUP_STREAM: {
					// Starts a cache fill for a downloadable non-stream row without auto-play,
					// through the bound cache service or a DOWNLOAD intent.
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(position);

						if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.downloadIfMissing(audioItem.uri);
							}
							else {
								Intent autoStreamIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								autoStreamIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
								autoStreamIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
								this.startService(autoStreamIntent);
							}
						}
					}

					break;
				}
				case CONTEXT_MENU_GROUP_PLAY_FROM_CACHE: {
					// Calls cancelDownload for the row's uri, and only when the cache service is
					// bound.
					if (this.playlist != null && this.audioCacheService != null) {
						AudioItem audioItem = this.playlist.getItem(position);

						if (audioItem != null) {
							this.audioCacheService.cancelDownload(audioItem.uri);
						}
					}

					break;
				}
				// Both play entries start the row through playTrack.
				case CONTEXT_MENU_GROUP_PLAY_FROM_STREAM:
				case CONTEXT_MENU_GROUP_PLAY_FROM_LOCAL: {
					this.playTrack(position);
					getEventName();
					this.getActivityTitleForAnalytics();

					break;
				}
				case CONTEXT_MENU_GROUP_PAUSE: {
					// Pause and stop act only when the service plays our list and the row is its
					// current one.
					if (this.audioService != null && this.playlist != null) {
						if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
							this.audioService.playerType = 3;
							this.audioService.setAutoPlay(false);

							Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
							this.startService(pauseIntent);
						}
					}

					break;
				}
				case CONTEXT_MENU_GROUP_STOP: {
					if (this.audioService != null && this.playlist != null) {
						if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
							this.audioService.playerType = 3;
							this.audioService.setAutoPlay(false);

							Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

							this.startService(stopIntent);
						}
					}

					break;
				}
				case CONTEXT_MENU_GROUP_TRACK_INFO: {
					// Records the item, then shows the progress dialog; onPrepareDialog starts the
					// fetch when that dialog is prepared.
					if (this.playlist != null) {
						AudioItem ae = this.playlist.getItem(position);

						if (ae != null) {
							this.pendingItem = ae;
							//noinspection deprecation
							this.showDialog(3);
						}
					}

					break;
				}
				case CONTEXT_MENU_GROUP_DELETE: {
					// Stops the service if it is playing this very row, then sets the row's
					// downloaded size to 0 in the cache and redraws the list.
					if (this.audioService != null && this.playlist != null) {
						if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
							this.audioService.playerType = 3;
							this.audioService.setAutoPlay(false);

							this.audioService.stop();
						}

						if (this.audioCacheService != null) {
							this.audioCacheService.setDownloadedSize(this.playlist.getUri(position), 0);
							refreshPlaylist = true;
						}

						if (refreshPlaylist) {
							RecyclerView.Adapter adapter = this.recyclerView.getAdapter();

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}

					break;
				}
				case CONTEXT_MENU_GROUP_REMOVE_DELETED: {
					// Deletes the row's download through the bound cache service, or through a
					// DELETE intent when not bound.
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(position);

						if (audioItem != null) {
							if (this.audioCacheService != null) {
								this.audioCacheService.deleteDownload(audioItem.uri);
							}
							else {
								Intent autoDeleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
								autoDeleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
								this.startService(autoDeleteIntent);
							}
						}
					}

					break;
				}
				default: {
					return super.onContextItemSelected(item);
				}
			}
		}
		else {
			return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Handle visibility of share menu item here
		if (this.enabledFlag) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		if (this.needRefreshAction) {
			// Capturing the item here lets a progress request made before the menu existed be
			// replayed.
			this.refreshMenuItem = menu.findItem(R.id.refresh);

			if (this.progressActive) {
				this.startRefreshProgress();
			}
		}
		else {
			// Without the refresh action the field is cleared, so later progress calls only touch
			// the flag.
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	// Detects and responds to user clicks on the menu items.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

				break;
			}
			// Prefers the service's now-playing text while it is active, plus the uri for remote
			// items; then the local current row; then the station name.
			case R.id.share: {
				String sharedText = "";

				if (this.audioService != null && this.audioService.isActive()) {
					String songName = this.audioService.getNowPlayingText();

					// The no_track placeholder is never shared as a song name.
					if (songName != null && songName.length() > 0
							&& !songName.equals(this.getString(R.string.no_track))) {
						sharedText = this.getString(R.string.listening_to, songName);
					}

					AudioItem currentItem = this.audioService.getCurrentItem();

					if (currentItem != null && currentItem.isRemote()) {
						if (sharedText.length() > 0) {
							sharedText += " ";
						}

						sharedText += currentItem.uri;
					}
				}
				else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
					sharedText = this.getListeningText(this.playlist.getCurrentItem());
				}

				if (sharedText.length() == 0) {
					String stationName = StationNames.getStationName(this, this.accentColorIndex);
					sharedText = this.getString(R.string.listening_to, stationName);
				}

				Intent shareIntent;
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
				startActivity(shareIntent);

				break;
			}
			// Shuffle items return not handled after being applied, so the base class also
			// receives them.
			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;

				this.setShuffleMode(shuffleMode, null);
				handled = false;

				break;
			}
			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode shuffleMode;
				shuffleMode = Playlist.ShuffleMode.SHUFFLE;

				this.setShuffleMode(shuffleMode, null);
				handled = false;

				break;
			}
			case R.id.repeat_mode_single: {
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;

				// Without a list the repeat items are left to the base class instead.
				if (this.playlist != null) {
					this.setRepeatMode(repeatMode, null);
				}
				else {
					handled = false;
				}

				break;
			}
			case R.id.repeat_mode_off: {
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;

				if (this.playlist != null) {
					this.setRepeatMode(repeatMode, null);
				}
				else {
					handled = false;
				}

				break;
			}
			case R.id.repeat_mode_all: {
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;

				if (this.playlist != null) {
					this.setRepeatMode(repeatMode, null);
				}
				else {
					handled = false;
				}

				break;
			}
			case R.id.refresh: {
				// The scroll position is saved before the expansion replaces the list.
				this.saveListPosition();
				this.expandPlaylist();
				getEventName();
				this.getActivityTitleForAnalytics();

				break;
			}
			case R.id.stop: {
				if (this.audioService != null) {
					Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(stopIntent);
				}

				break;
			}
			default: {
				handled = false;
			}
		}

		// The base class is consulted only for items not handled here.
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	private void savePlaylist() {
		// Save the list we now have
		Intent saveIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199540_d957b402c8.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615199540_d957b402c8_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615199540_d957b402c8_playlist.json");
		Shoutcastradio_1615199540_d957b402c8_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(saveIntent);
	}

	private void expandPlaylist() {
		// Seeds the manager with a list built with the same path, modes and id as the fixed list
		// but without the resource arrays, which travel as ids in the intent; progress runs until
		// PLAYLIST_EXPANDED arrives or an ERROR_EXPANDING status is reported.
		Intent expandIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199540_d957b402c8.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1615199540_d957b402c8_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.path = "Shoutcastradio_1615199540_d957b402c8/radio_playlist_7";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = this.getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		// The class name is the playlist id, matching the one given to the fixed list in onCreate.
		expander.id = this.getClass().getName();
		Shoutcastradio_1615199540_d957b402c8_PlaylistManager.setCurrentPlaylist(expander.build());
		expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615199540_d957b402c8_track_files);
		expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615199540_d957b402c8_track_titles);
		expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615199540_d957b402c8_track_descriptions);
		expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615199540_d957b402c8_track_types);
		expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615199540_d957b402c8_playlist.json");
		expandIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		this.startService(expandIntent);
		this.startRefreshProgress();
	}

	private void startLoadPlaylist(long allowedAge) {
		// The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the latter makes the
		// receiver start an expansion.
		Intent loadIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615199540_d957b402c8.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615199540_d957b402c8_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615199540_d957b402c8_playlist.json");
		loadIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", allowedAge);
		this.startService(loadIntent);
	}

	/**
	 * Dialog 2 shows the track info, dialog 3 is the progress dialog while the info is fetched.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case 2:
				// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach the
				// dialog's child views.
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(this.trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Clearing the flag keeps a later recreation from reopening the
								// dialog.
								Shoutcastradio_1615199540_d957b402c8.this.showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								Shoutcastradio_1615199540_d957b402c8.this.showingTrackInfo = false;
							}
						})
						.create();
				break;
			case 3:
				ProgressDialog fetchInfoDialog = new ProgressDialog(this);
				dialog = fetchInfoDialog;
				fetchInfoDialog.setMessage(this.getString(R.string.getting_track_info));
				fetchInfoDialog.setIndeterminate(true);

				// Cancelling aborts the fetch and removes the dialog so the next showing builds a
				// fresh one; when no task is running the cancel does nothing more.
				fetchInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (Shoutcastradio_1615199540_d957b402c8.this.infoTask != null) {
							Shoutcastradio_1615199540_d957b402c8.this.infoTask.cancel(true);
							Shoutcastradio_1615199540_d957b402c8.this.infoTask = null;
							Shoutcastradio_1615199540_d957b402c8.this.pendingItem = null;

							//noinspection deprecation
							Shoutcastradio_1615199540_d957b402c8.this.removeDialog(3);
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

	/**
	 * Update the display properties of the previously created dialog
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Each section (artist, album, year, server status, description) shows heading,
			// divider and text only when its field is non-empty; the title always shows, with a
			// placeholder string when empty.
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);

				if (titleText != null) {
					String trackTitle;

					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						trackTitle = this.trackInfoTitle;
					}
					else {
						trackTitle = this.getString(R.string.track_has_no_title);
					}

					titleText.setText(trackTitle);
				}

				View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);

				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}

					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}

					if (artistText != null) {
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}

					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}

					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);

				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}

					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}

					if (albumText != null) {
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}

					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}

					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);

				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}

					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}

					if (yearText != null) {
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}

					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}

					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);

				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}

					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}

					if (shoutcastText != null) {
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}

					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}

					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeadingView = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);

				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}

					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}

					if (descriptionText != null) {
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// Scroll the description back to the saved position
						final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// Posted so the scroll runs after the view has laid out the new text.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, Shoutcastradio_1615199540_d957b402c8.this.trackInfoScrollY);
								}
							});
						}
					}
				}
				else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}

					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}

					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			// Start fetching info
			final AudioItem item = this.pendingItem;

			if (item != null) {
				// Streams go to StreamInfoTask2 unless the uri equals lastBadHtml, in which case
				// empty stream info is shown at once.
				if (item.type.isStream()) {
					if (this.isNewHtml(item.uri)) {
						this.pendingItem = item;

						OrderedRunnable actionStream = new OrderedRunnable() {
							@Override
							public void run(final int result, final StreamInfo info) {
								Shoutcastradio_1615199540_d957b402c8.this.showTrackInfo(item, info);
							}
						};

						this.infoTask = new StreamInfoTask2(actionStream);
						this.infoTask.execute(new String[]{item.uri});
						return;
					}

					Shoutcastradio_1615199540_d957b402c8.this.showTrackInfo(item, StreamInfo.empty());
					return;
				}

				this.pendingItem = item;

				OrderedRunnable r2 = new OrderedRunnable() {
					@Override
					public void run(final int result, final StreamInfo info) {
						Shoutcastradio_1615199540_d957b402c8.this.showTrackInfo(item, info);
					}
				};

				// Asset paths are resolved under the list's folder when it has one: folder radio
				// and uri a.mp3 open radio/a.mp3.
				if (item.isAsset()) {
					this.infoTask = new AssetInfoTask(r2);

					try {
						AssetFileDescriptor afd;
						String assetPath = item.uri;

						if (this.playlist != null) {
							String folderPath = this.playlist.folder;

							if (folderPath != null && !"".equals(folderPath)) {
								assetPath = folderPath + "/" + assetPath;
							}
						}

						afd = this.getAssets().openFd(assetPath);
						this.infoTask.execute(new AssetFileDescriptor[]{afd});
						return;
					}
					catch (IOException e) {
						// On failure the progress dialog is removed and the info dialog opens with
						// null info, which shows the item's title and description only.
						e.printStackTrace();

						this.infoTask = null;
						this.pendingItem = null;

						if (this.handler != null) {
							this.handler.post(new Runnable() {
								@Override
								public void run() {
									Shoutcastradio_1615199540_d957b402c8.this.removeDialog(3);
									Shoutcastradio_1615199540_d957b402c8.this.showTrackInfo(item, null);
								}
							});
						}

						return;
					}
				}

				// All remaining items get TrackInfoTask with their uri.
				this.infoTask = new TrackInfoTask(r2);
				this.infoTask.execute(new String[]{item.uri});
				return;
			}

			// With no item to fetch for, the progress dialog is removed on a later pass of the
			// main loop.
			if (this.handler != null) {
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						Shoutcastradio_1615199540_d957b402c8.this.removeDialog(3);
					}
				});
			}
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Called by the fetch callbacks: clears the task state at once, then on the main thread
	 * removes the progress dialog, fills the info fields and shows dialog 2. Artist, album and
	 * year are always cleared and the description comes from the item.
	 */
	private void showTrackInfo(final AudioItem item, final StreamInfo info) {
		this.infoTask = null;
		this.pendingItem = null;

		if (this.handler != null) {
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					Shoutcastradio_1615199540_d957b402c8.this.removeDialog(3);

					// StreamInfo.empty() is compared by reference, so only that object counts as
					// no info.
					if (info != null && info != StreamInfo.empty()) {
						String lineSeparator = System.getProperty("line.separator");
						String readName = info.getSongTitle();

						// A song title is added below the station title after a blank line: Radio
						// One and Tune give "Radio One", an empty line, then "Tune".
						if (readName.length() > 0) {
							Shoutcastradio_1615199540_d957b402c8.this.trackInfoTitle = item.title + lineSeparator
									+ lineSeparator + info.getSongTitle();
						}
						else {
							Shoutcastradio_1615199540_d957b402c8.this.trackInfoTitle = item.title;
						}

						String serverStatus;

						// Any non-zero serverStatus reads as online; the block then lists
						// listeners, peak, maximum and bitrate on separate lines.
						if (info.serverStatus != 0) {
							serverStatus = Shoutcastradio_1615199540_d957b402c8.this.getString(R.string.metadata_status_online);
						}
						else {
							serverStatus = Shoutcastradio_1615199540_d957b402c8.this.getString(R.string.metadata_status_offline);
						}

						Shoutcastradio_1615199540_d957b402c8.this.trackInfoShoutcast =
								serverStatus + lineSeparator +
										Shoutcastradio_1615199540_d957b402c8.this.getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSeparator +
										Shoutcastradio_1615199540_d957b402c8.this.getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSeparator +
										Shoutcastradio_1615199540_d957b402c8.this.getString(R.string.metadata_max_listeners, info.maxListeners) + lineSeparator +
										Shoutcastradio_1615199540_d957b402c8.this.getString(R.string.metadata_bitrate, info.bitrate);
					}
					else {
						Shoutcastradio_1615199540_d957b402c8.this.trackInfoTitle = item.title;
						Shoutcastradio_1615199540_d957b402c8.this.trackInfoShoutcast = "";
					}

					Shoutcastradio_1615199540_d957b402c8.this.trackInfoArtist = "";
					Shoutcastradio_1615199540_d957b402c8.this.trackInfoAlbum = "";
					Shoutcastradio_1615199540_d957b402c8.this.trackInfoYear = "";
					Shoutcastradio_1615199540_d957b402c8.this.trackInfoDescription = item.description;
					Shoutcastradio_1615199540_d957b402c8.this.trackInfoScrollY = 0;
					Shoutcastradio_1615199540_d957b402c8.this.showingTrackInfo = true;
					//noinspection deprecation
					Shoutcastradio_1615199540_d957b402c8.this.showDialog(2);

					Shoutcastradio_1615199540_d957b402c8.this.isNewHtml(item.uri);
				}
			});
		}
	}

	private void setTrackTitle(String text) {
		// statusText is updated even when the view is missing, so the text still survives
		// recreation.
		this.statusText = text;

		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
		}

		if (this.trackTitleView != null) {
			this.trackTitleView.setText(text);
		}
	}

	/**
	 * Handles a click on a specific item in the list.
	 *
	 * @param position The position of the item that was clicked.
	 */
	@Override
	public void onItemClick(int position) {
		// Negative positions are ignored.
		if (position < 0) {
			return;
		}

		this.playTrack(position);
		getEventName();
		this.getActivityTitleForAnalytics();
	}

	/**
	 * Brings the given playlist in line with the service's current playlist and hands it to the service.
	 */
	private void syncPlaylistWithService(Playlist localList) {
		// When the service holds a different but matching instance, the local cursor is moved to
		// the service's current item: the service's index is kept if it still points at that item,
		// else the item is searched in the local list, then by uri. A non-matching service list
		// makes the method return without handing anything over.
		if (this.audioService != null && localList != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.ensureInitialized();

				if (!servicePlaylist.isSameInstance(this.playlist)) {
					if (!servicePlaylist.isSameAs(localList)) {
						return;
					}

					int currentIndex = servicePlaylist.getCurrentIndex();

					// Service index 5 holding X while the service plays Y, found at local row 2,
					// gives local index 2; with no current item the index becomes -1 and is not
					// applied.
					if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), this.audioService.getCurrentItem())) {
						AudioItem matchItem = this.audioService.getCurrentItem();

						if (matchItem != null) {
							currentIndex = localList.indexOf(matchItem);

							if (currentIndex == -1) {
								currentIndex = localList.indexOfUri(matchItem.uri);
							}
						}
						else {
							currentIndex = -1;
						}
					}

					if (localList.isValidIndex(currentIndex)) {
						localList.setCurrentIndex(currentIndex);
					}
				}

				// Copies the service's playback state onto the local list before handing it over.
				localList.state = this.audioService.getState();
			}

			this.audioService.setPlaylist(localList);
			this.audioService.playerType = 3;
		}
	}

	/**
	 * Receives the ringtone service's result actions; neither action changes the screen.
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
	 * Handles manager replies: a loaded or expanded list replaces this.playlist, gets repeat OFF
	 * and the saved shuffle mode, is synced with the service and attached to the adapter;
	 * NOT_LOADED falls back to an expansion.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199540_d957b402c8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// True when the service is known and either holds no list or a list matching the
				// current one; it is computed before this.playlist is replaced.
				boolean resumePlayback = !(Shoutcastradio_1615199540_d957b402c8.this.audioService == null
						|| Shoutcastradio_1615199540_d957b402c8.this.audioService.getPlaylist() != null
						&& !Shoutcastradio_1615199540_d957b402c8.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1615199540_d957b402c8.this.playlist));

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = Shoutcastradio_1615199540_d957b402c8.this.getShuffleMode();
				Playlist localList = Shoutcastradio_1615199540_d957b402c8_PlaylistManager.getCurrentPlaylist();

				if (localList != null) {
					Shoutcastradio_1615199540_d957b402c8.this.playlist = localList;
					Shoutcastradio_1615199540_d957b402c8.this.playlist.repeatMode = repeatMode;
					Shoutcastradio_1615199540_d957b402c8.this.playlist.shuffleMode = shuffleMode;
					Shoutcastradio_1615199540_d957b402c8.this.syncPlaylistWithService(Shoutcastradio_1615199540_d957b402c8.this.playlist);

					Shoutcastradio_1615199540_d957b402c8.this.setupPlaylist();
					// A loaded list is saved back to the file right away.
					Shoutcastradio_1615199540_d957b402c8.this.savePlaylist();

					if (resumePlayback) {
						Shoutcastradio_1615199540_d957b402c8.this.audioService.setPlaylist(Shoutcastradio_1615199540_d957b402c8.this.playlist);
						Shoutcastradio_1615199540_d957b402c8.this.audioService.playerType = 3;
					}

					Shoutcastradio_1615199540_d957b402c8.this.updateNowPlaying();

					if (Shoutcastradio_1615199540_d957b402c8.this.audioService != null
							&& Shoutcastradio_1615199540_d957b402c8.this.isPlayingPlaylist()
							&& Shoutcastradio_1615199540_d957b402c8.this.audioService.getState() == AudioService.PlaybackState.Paused) {
						// Restores the blink for a paused service after the list is swapped.
						Shoutcastradio_1615199540_d957b402c8.this.startBlinking();
					}
				}
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199540_d957b402c8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				Shoutcastradio_1615199540_d957b402c8.this.expandPlaylist();
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199540_d957b402c8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean resumePlayback = !(Shoutcastradio_1615199540_d957b402c8.this.audioService == null
						|| Shoutcastradio_1615199540_d957b402c8.this.audioService.getPlaylist() != null
						&& !Shoutcastradio_1615199540_d957b402c8.this.audioService.getPlaylist().isSameAs(Shoutcastradio_1615199540_d957b402c8.this.playlist));

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = Shoutcastradio_1615199540_d957b402c8.this.getShuffleMode();
				Playlist localList = Shoutcastradio_1615199540_d957b402c8_PlaylistManager.getCurrentPlaylist();

				if (localList != null) {
					Shoutcastradio_1615199540_d957b402c8.this.playlist = localList;
					Shoutcastradio_1615199540_d957b402c8.this.playlist.repeatMode = repeatMode;
					Shoutcastradio_1615199540_d957b402c8.this.playlist.shuffleMode = shuffleMode;
					Shoutcastradio_1615199540_d957b402c8.this.syncPlaylistWithService(Shoutcastradio_1615199540_d957b402c8.this.playlist);

					Shoutcastradio_1615199540_d957b402c8.this.setupPlaylist();

					if (resumePlayback) {
						Shoutcastradio_1615199540_d957b402c8.this.audioService.setPlaylist(Shoutcastradio_1615199540_d957b402c8.this.playlist);
						Shoutcastradio_1615199540_d957b402c8.this.audioService.playerType = 3;
					}
				}

				// Progress stops even when the manager returned no list.
				Shoutcastradio_1615199540_d957b402c8.this.stopRefreshProgress();
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199540_d957b402c8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615199540_d957b402c8.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");

				if (status != null) {
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus constant.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

					switch (playlistStatus) {
						case ERROR_EXPANDING: {
							Shoutcastradio_1615199540_d957b402c8.this.stopRefreshProgress();
							break;
						}
						default:
							break;
					}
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
	 * Sets the shuffle mode
	 *
	 * @param mode    shuffle mode
	 * @param message message to show to the user
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
		// Applies the mode to our list and to whatever list the service holds, then stores it
		// under PLAYLIST_MODE, which getShuffleMode reads first.
		Playlist watchList = null;

		if (this.playlist != null) {
			this.playlist.shuffleMode = mode;
		}

		watchList = this.audioService != null ? this.audioService.getPlaylist() : null;

		if (watchList != null) {
			watchList.shuffleMode = mode;
		}

		// Store shuffle mode preference
		SharedPreferences allPrefs = this.getAudioPreferences();

		if (allPrefs != null) {
			SharedPreferences.Editor prefEditor = allPrefs.edit();

			if (prefEditor != null) {
				prefEditor.putString("PLAYLIST_MODE", mode.name());
				prefEditor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			this.showMessage(message);
		}
	}

	/**
	 * Sets the repeat mode
	 *
	 * @param mode    repeat mode
	 * @param message message to show to the user
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		// The service is told through setRepeatMode rather than by editing its list; the mode is
		// stored under REPEAT_MODE.
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}

		if (this.playlist != null) {
			this.playlist.repeatMode = mode;
		}

		// Store repeat mode preference
		SharedPreferences allPrefs = this.getAudioPreferences();

		if (allPrefs != null) {
			SharedPreferences.Editor prefEditor = allPrefs.edit();

			if (prefEditor != null) {
				prefEditor.putString("REPEAT_MODE", mode.name());
				prefEditor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			this.showMessage(message);
		}
	}

	private void updateControls(boolean isPlaying) {
		// Shows pause while the service plays our list and play otherwise; a service playing
		// another list still shows play here.
		isPlaying = isPlaying && this.isPlayingPlaylist();

		if (this.playButton == null) {
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}

		if (this.playButton != null) {
			this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {
			this.pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	private void showMessage(String message) {
		// Null or empty messages show nothing.
		if (message != null && message.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	private Playlist.ShuffleMode getShuffleMode() {
		// The saved preference wins; then our list's mode, then the service's, then SEQUENTIAL.
		Playlist.ShuffleMode mode = null;
		SharedPreferences allPrefs = this.getAudioPreferences();
		String savedMode = allPrefs != null ? allPrefs.getString("PLAYLIST_MODE", null) : null;

		if (savedMode != null) {
			mode = Playlist.ShuffleMode.valueOf(savedMode);
		}

		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.shuffleMode;
			}
			else if (this.audioService != null) {
				mode = this.audioService.getShuffleMode();
			}
			else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	private boolean isPlayingPlaylist() {
		// Means the service holds a list matching ours, whatever its playback state.
		return this.audioService != null && this.playlist != null
				&& this.playlist.isSameAs(this.audioService.getPlaylist());
	}

	private boolean canWriteSettings() {
		// Before API 23 there is no runtime write-settings grant, so access counts as given.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	private static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private boolean isNewHtml(String uri) {
		// Null uris count as not new, so they never start a stream fetch.
		return uri != null && !uri.equals(this.lastBadHtml);
	}

	private SharedPreferences getAudioPreferences() {
		// Holds the shuffle and repeat modes, separate from the activity-private file that
		// saveListPosition writes.
		return this.getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
	}

	private void setupPlaylist() {
		// Attaches the list to the adapter, creating it on the first call, restores the scroll
		// position, then runs pending auto-play if the service is known; without the service the
		// flags stay set for onServiceConnected.
		if (this.recyclerView == null) {
			return;
		}

		if (this.recyclerView.getAdapter() == null) {
			this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_shoutcastradio_1615199540_d957b402c8));
		}
		else {
			PlaylistAdapter currentAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();

			if (currentAdapter != null) {
				currentAdapter.setPlaylist(this.playlist);
			}
		}

		this.restoreListPosition();

		// Start playing if requested, unless the service is already busy with another list
		if (this.playlist != null && this.audioService != null) {
			if (this.autoPlayTrack >= 0) {
				boolean sameList = this.playlist.isSameAs(this.audioService.getPlaylist());

				// Playback starts when the service is stopped, or paused on another list; a
				// service paused on our own list is not restarted.
				if (this.audioService.isStopped() || this.audioService.isPaused() && !sameList) {
					this.playTrack(this.autoPlayTrack);
				}

				this.autoPlayTrack = -1;
			}
			else {
				if (!this.autoPlayPending) {
					// Nothing pending; the flag is already false.
					return;
				}

				boolean sameList = this.playlist.isSameAs(this.audioService.getPlaylist());

				if (this.audioService.isStopped() || this.audioService.isPaused() && !sameList) {
					this.playTrack(0);
				}
			}

			this.autoPlayPending = false;
		}
	}

	private void restoreListPosition() {
		// Scrolls to the row saved by saveListPosition, or row 0 if none was saved.
		SharedPreferences allPrefs = this.getPreferences(Context.MODE_PRIVATE);

		if (allPrefs != null) {
			int offset = allPrefs.getInt("listIndex", 0);

			if (this.layoutManager != null) {
				this.layoutManager.scrollToPosition(offset);
			}
		}
	}

	private void updateNowPlaying() {
		// Acts only while the service plays our list; the title is taken from the service only
		// when the view reference was cleared, as playTrack does.
		if (this.audioService != null && this.isPlayingPlaylist()) {
			if (this.audioService.isActive()) {
				if (this.trackTitleView == null) {
					this.setTrackTitle(this.audioService.getNowPlayingText());
				}

				int progress = this.audioService.getPosition();

				if (progress != -1) {
					String elapsed = TimeFormatter.format(progress);
					this.setCurrentTime(elapsed);
				}
				else {
					this.setCurrentTime("0:00");
				}

				// Resume/restart progress updates if needed
				if (this.audioService.isPlaying() && this.currentTimeView != null) {
					// Removing pending callbacks first leaves a single tick queued however often
					// this runs.
					this.currentTimeView.removeCallbacks(this.progressTicker);
					this.currentTimeView.postDelayed(this.progressTicker, 1000);
				}
			}
			else {
				this.setCurrentTime("0:00");
			}

			this.updateControls(this.audioService.isPlaying());
		}
	}

	private void startBlinking() {
		if (this.blinkController != null) {
			this.blinkController.start();
		}
	}

	private void stopBlinking() {
		// Forces the time text visible, since the blink may have stopped on an invisible phase.
		if (this.blinkController != null && this.currentTimeView != null) {
			this.blinkController.stop();
			this.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void resetSeekBar() {
		// Looks the seek bar up again if onStop dropped it, then zeroes bar and time text.
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}

		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}

		this.setCurrentTime("0:00");
	}

	private void showPermissionRationale(String message,
										 DialogInterface.OnClickListener clickListener,
										 DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener)
				.create().show();
	}

	private void setCurrentTime(String timeText) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
		}

		if (this.currentTimeView != null) {
			this.currentTimeView.setText(timeText);
		}
	}

	private void setSoundWithPermission(int soundType, int position) {
		// Second permission step: with storage write granted it maps the type to a RingtoneManager
		// type, calls setSound and clears the request; otherwise it asks for the permission with
		// the sound type as request code. Type 2 for row 7 gives request code 2, and a grant then
		// sets row 7 as notification sound.
		this.pendingPermissionType = soundType;
		this.pendingPermissionRequest = position;
		int permissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
			// A rationale dialog comes first when the system says one should be shown; its OK
			// button makes the same request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				this.showPermissionRationale(this.getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								switch (id) {
									case DialogInterface.BUTTON_NEGATIVE: {
										Shoutcastradio_1615199540_d957b402c8.this.pendingPermissionType = -1;
										Shoutcastradio_1615199540_d957b402c8.this.pendingPermissionRequest = -1;
										break;
									}
									case DialogInterface.BUTTON_POSITIVE: {
										ActivityCompat.requestPermissions(Shoutcastradio_1615199540_d957b402c8.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												Shoutcastradio_1615199540_d957b402c8.this.pendingPermissionType);
										break;
									}
									default: {
										Shoutcastradio_1615199540_d957b402c8.this.pendingPermissionType = -1;
										Shoutcastradio_1615199540_d957b402c8.this.pendingPermissionRequest = -1;
										break;
									}
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								Shoutcastradio_1615199540_d957b402c8.this.pendingPermissionType = -1;
								Shoutcastradio_1615199540_d957b402c8.this.pendingPermissionRequest = -1;
							}
						});
			}
			else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						soundType);
			}
		}
		else {
			switch (soundType) {
				case 1: {
					this.setSound(position, RingtoneManager.TYPE_RINGTONE);
					break;
				}
				case 2: {
					this.setSound(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}
				case 3: {
					this.setSound(position, RingtoneManager.TYPE_ALARM);
					break;
				}
				default:
					break;
			}

			this.pendingPermissionType = -1;
			this.pendingPermissionRequest = -1;
		}
	}

	/**
	 * Asks the ringtone service to set the item at the given position as ringtone, notification or alarm sound.
	 *
	 * @param position The playlist position of the item to be set.
	 * @param type     The RingtoneManager sound type.
	 */
	private void setSound(int position, int type) {
		// Checks in order that external storage is mounted, a list exists, the index is valid, the
		// item is not a live stream and, for ringtones, the device is a phone; each failure shows
		// its own toast. The item, the list folder and the type go to SetRingtoneService.
		boolean isAllowed = false;

		if (isStorageMounted()) {
			isAllowed = this.playlist != null;

			if (isAllowed) {
				isAllowed = this.playlist.isValidIndex(position);

				AudioItem item = isAllowed ? this.playlist.getItem(position) : null;

				if (item != null) {
					if (item.type.isStream()) {
						String message = this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else {
						// Only phones can use a ringtone
						if (this.isPhone() || type != RingtoneManager.TYPE_RINGTONE) {
							Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
							ringtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
							ringtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
							ringtoneIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);

							this.startService(ringtoneIntent);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			String message = this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	private String getSoundTypeName(int type) {
		// Accepts only the ringtone, notification and alarm types; any other value throws.
		int descriptionId;

		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: {
				descriptionId = R.string.ringtone;
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				descriptionId = R.string.notification_sound;
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				descriptionId = R.string.alarm_sound;
				break;
			}
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return this.getString(descriptionId);
	}

	private boolean isPhone() {
		// A missing telephony service counts as a phone; only PHONE_TYPE_NONE reports otherwise.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static String getEventName() {
		// Returns radio_event.
		return "Radio".toLowerCase() + "_event";
	}

	private void playTrack(int index) {
		// Moves the local cursor first, then reads the item through the adapter; without an item
		// or a known service nothing starts. If the service is not bound, it binds with the play
		// intent and leaves the UI update to onServiceConnected.
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
		AudioItem item = adapter != null ? adapter.getItem(index) : null;

		if (item != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.playerType = 3;
			this.audioService.setAutoPlay(false);

			// Start playback in the service
			Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
			this.startService(playIntent);

			// Clearing the reference makes updateNowPlaying refresh the title from the service.
			this.trackTitleView = null;

			if (!this.serviceBound) {
				this.bindRequested = true;
				this.bindService(playIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
				return;
			}

			this.updateNowPlaying();
		}
	}

	private void applyAccentColor(int newAccent) {
		// -1 means: take the accent color from the toolbar theme
		if (newAccent == -1) {
			int themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);

			if (themeId != 0) {
				newAccent = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, themeId));
				this.accentColor = newAccent;
			}
		}
		else {
			this.accentColor = newAccent;
		}

		this.themeAccent = this.accentColor;
		int themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);

		if (themeId != 0) {
			this.themeAccent = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, themeId), this.accentColor);
		}

		ImageView imageView;
		imageView = (ImageView) this.findViewById(R.id.play);

		if (imageView != null) {
			imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView) this.findViewById(R.id.pause);

		if (imageView != null) {
			imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = (TextView) this.findViewById(R.id.track_title);

		if (textView != null) {
			textView.setTextColor(this.accentColor);
		}

		textView = (TextView) this.findViewById(R.id.time_current);

		if (textView != null) {
			textView.setTextColor(this.accentColor);
		}

		imageView = (ImageView) this.findViewById(R.id.stop);

		if (imageView != null) {
			imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	protected void onUserLeaveHint() {
		// Playback continues in the background
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.setSound(this.pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
				}

				break;
			}
			case 2: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.setSound(this.pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
				}

				break;
			}
			case 3: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.setSound(this.pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
				}

				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);

				break;
			}
		}

		this.pendingPermissionType = -1;
		this.pendingPermissionRequest = -1;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Asks the shared resolver with the fixed material key.
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Shoutcastradio_1615199540_d957b402c8_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}

	@Override
	protected void onToolbarSwatchReady(int swatch, int actionBarColor) {
		if (swatch != -1) {
			this.toolbarColor = swatch;
			LinearLayout musicControls = (LinearLayout) this.findViewById(R.id.music_controls);

			if (musicControls != null) {
				musicControls.setBackgroundColor(this.toolbarColor);
			}
		}

		this.applyAccentColor(actionBarColor);
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Ignores every broadcast unless the service holds our list, so another list's events
		 * never change this screen.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!Shoutcastradio_1615199540_d957b402c8.this.isPlayingPlaylist()) {
				return;
			}

			if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);

				// Each state sets the buttons and blink: preparing and playing show pause and stop
				// the blink, paused shows play and blinks, stopped resets the time and blanks a
				// title that is not no_track.
				switch (AudioService.PlaybackState.valueOf(stateName)) {
					case Preparing: {
						if (Shoutcastradio_1615199540_d957b402c8.this.audioService != null) {
							Shoutcastradio_1615199540_d957b402c8.this.setTrackTitle(Shoutcastradio_1615199540_d957b402c8.this.audioService.getNowPlayingText());
						}

						Shoutcastradio_1615199540_d957b402c8.this.updateControls(true);
						Shoutcastradio_1615199540_d957b402c8.this.stopBlinking();

						if (Shoutcastradio_1615199540_d957b402c8.this.seekBar != null) {
							Shoutcastradio_1615199540_d957b402c8.this.seekBar.setProgress(0);
						}

						Shoutcastradio_1615199540_d957b402c8.this.setCurrentTime("0:00");
						break;
					}
					case Stopped: {
						Shoutcastradio_1615199540_d957b402c8.this.resetSeekBar();
						Shoutcastradio_1615199540_d957b402c8.this.updateControls(false);
						Shoutcastradio_1615199540_d957b402c8.this.stopBlinking();

						if (Shoutcastradio_1615199540_d957b402c8.this.statusText != null
								&& !Shoutcastradio_1615199540_d957b402c8.this.statusText.equals(Shoutcastradio_1615199540_d957b402c8.this.getString(R.string.no_track))) {
							Shoutcastradio_1615199540_d957b402c8.this.setTrackTitle("");
						}

						break;
					}
					case Playing: {
						Shoutcastradio_1615199540_d957b402c8.this.updateNowPlaying();
						Shoutcastradio_1615199540_d957b402c8.this.updateControls(true);
						Shoutcastradio_1615199540_d957b402c8.this.stopBlinking();
						break;
					}
					case Paused: {
						Shoutcastradio_1615199540_d957b402c8.this.updateControls(false);
						Shoutcastradio_1615199540_d957b402c8.this.startBlinking();
						break;
					}
					default:
						break;
				}

				// The list is redrawn after any state change so row indicators follow the player.
				RecyclerView.Adapter adapter = Shoutcastradio_1615199540_d957b402c8.this.recyclerView.getAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
				if (Shoutcastradio_1615199540_d957b402c8.this.seekBar != null) {
					int progress = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);

					Shoutcastradio_1615199540_d957b402c8.this.seekBar.setProgress(progress);
					String elapsed = TimeFormatter.format(progress);
					Shoutcastradio_1615199540_d957b402c8.this.setCurrentTime(elapsed);
				}
				else {
					int progress = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					String elapsed = TimeFormatter.format(progress);
					Shoutcastradio_1615199540_d957b402c8.this.setCurrentTime(elapsed);
				}
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");

				// Empty text shows no_track; while stopped, new text is blanked unless the title
				// currently reads no_track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = Shoutcastradio_1615199540_d957b402c8.this.getString(R.string.no_track);
				}
				else {
					if (Shoutcastradio_1615199540_d957b402c8.this.audioService != null
							&& Shoutcastradio_1615199540_d957b402c8.this.audioService.getState() == AudioService.PlaybackState.Stopped) {
						if (Shoutcastradio_1615199540_d957b402c8.this.statusText != null) {
							if (!Shoutcastradio_1615199540_d957b402c8.this.statusText.equals(Shoutcastradio_1615199540_d957b402c8.this.getString(R.string.no_track))) {
								nowPlayingText = "";
							}
						}
					}
				}

				Shoutcastradio_1615199540_d957b402c8.this.setTrackTitle(nowPlayingText);
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
				// Show the error text instead of the title
				String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");

				// A null error message leaves the title as it is.
				if (message != null) {
					Shoutcastradio_1615199540_d957b402c8.this.setTrackTitle(message);
				}
			}
		}
	}

	/** StreamInfoResultListener's accessor: the stream info goes to the dialog. */
	static void showStreamInfo(Shoutcastradio_1615199540_d957b402c8 page, AudioItem item, StreamInfo info) {
		page.showTrackInfo(item, info);
	}

	/** The info callbacks' steps (as inline in onPrepareDialog): the task is done. */
	static void clearInfoTask(Shoutcastradio_1615199540_d957b402c8 page) {
		page.infoTask = null;
	}

	/** The info callbacks' steps: the new dialog starts at the top. */
	static void resetTrackInfoScroll(Shoutcastradio_1615199540_d957b402c8 page) {
		page.trackInfoScrollY = 0;
	}

	/** The info callbacks' steps: no item is waiting for info. */
	static void clearPendingItem(Shoutcastradio_1615199540_d957b402c8 page) {
		page.pendingItem = null;
	}
}
