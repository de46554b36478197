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

public class Shoutcastradio_1615205850_f1866da6aa extends MivorioActivity
	implements View.OnClickListener,
		PlaylistAdapter.ItemClickListener,
		PlaylistAdapter.ContextMenuListener
{
	/**
	 * Background pass over the screen's playlist that brings each item's cache entry in line with
	 * the files on disk and with the audio service's playback state. It returns true when any
	 * entry was rewritten, so that onPostExecute can repaint the list. The activity field must be
	 * assigned before execute, because doInBackground dereferences it without a null check.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * The screen whose playlist, audioService, audioCacheService and recyclerView the task
		 * reads; it is read each time rather than copied.
		 */
		Shoutcastradio_1615205850_f1866da6aa activity;

		@Override
		protected void onCancelled()
		{
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// Set to true by every setDownloaded or setState call below except the QUEUED download
			// request; the result of the whole pass depends on it.
			boolean changed = false;
			// Without both a playlist and a bound cache service, nothing is checked and false is
			// returned, so the list is not repainted.
			if ((activity.playlist != null) && (activity.audioCacheService != null))
			{
				// Both settings are read once per run, so a change made during a long pass only
				// takes effect on the next run.
				boolean enableCache = CacheSettings.isCacheEnabled();
				boolean enableSaving = CacheSettings.isAutoDownloadEnabled();

				String uri;
				CacheItem cacheItem;
				boolean isDownloaded;
				// With the audio service bound, the loop also writes playback states; the else
				// branch below repeats only the downloaded-file checks.
				if (activity.audioService != null)
				{
					// When the service is playing another list, the current item is
					// AudioItem.empty(), and isCurrent is compared against that instead of a real
					// track.
					boolean isCurretPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					AudioItem currentAudioItem = isCurretPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

					int ct = activity.playlist.size();
					// The pass stops early once cancel has been requested, for example by onStop,
					// and returns the changes made so far.
					for (int ix = 0; (ix < ct) && (!isCancelled()); ++ix)
					{
						AudioItem item = activity.playlist.getItem(ix);
						if (item != null)
						{
							uri = item.uri;
							boolean isCurrent = item.isSameAs(currentAudioItem);
							// Items with no cache entry are skipped entirely, including the
							// playback-state writes in the branch that follows.
							if (activity.audioCacheService.contains(uri))
							{
								cacheItem = activity.audioCacheService.getItem(uri);
								// A downloaded flag is kept only when caching is enabled, fileName
								// is non-empty and that file exists under getCacheFilePath.
								// Otherwise the flag is cleared; for example, with caching
								// disabled isDownloaded stays false and setDownloaded(uri, false)
								// runs.
								if (cacheItem.downloaded)
								{
									isDownloaded = false;
									if (enableCache)
									{
										if (activity.audioCacheService == null)
										{
											isDownloaded = false;
										}
										else if ((cacheItem.fileName == null) || (cacheItem.fileName.length() == 0))
										{
											isDownloaded = false;
										}
										else
										{
											String filename = activity.audioCacheService.getCacheFilePath(cacheItem.fileName);
											File file = new File(filename);
											isDownloaded = file.exists();
										}
									}
									if (!isDownloaded)
									{
										activity.audioCacheService.setDownloaded(uri, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									isDownloaded = false;
									if (enableCache)
									{
										if (activity.audioCacheService == null)
										{
											isDownloaded = false;
										}
										else if ((cacheItem.fileName == null) || (cacheItem.fileName.length() == 0))
										{
											isDownloaded = false;
										}
										else
										{
											String filename = activity.audioCacheService.getCacheFilePath(cacheItem.fileName);
											File file = new File(filename);
											isDownloaded = file.exists();
										}
									}
									if (isDownloaded)
									{
										activity.audioCacheService.setDownloaded(uri, true);
									}
									else
									{
										activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								// The state is taken from the cacheItem read before the writes
								// above.
								CacheItem.CacheState state = cacheItem.state;
								// Queued items are only downloaded when auto-download is on, the
								// item is downloadable and it is not a stream; downloadIfMissing
								// is left to decide whether a file is already there.
								if (enableSaving && (state == CacheItem.CacheState.QUEUED))
								{
									if (item.isDownloadable())
									{
										if (!item.trackType.isStream())
										{
											activity.audioCacheService.downloadIfMissing(item.uri);
										}
									}
								}
								else if ((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING))
								{
									if (!isCurretPlaylist || !isCurrent)
									{
										activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
										changed = true;
									}
								}
							}
							// For the track the service is on in this list, the cache state
							// follows the service: STREAMING or PLAYING while playing, PAUSED when
							// paused, and no write otherwise.
							if (isCurretPlaylist)
							{
								if (isCurrent)
								{
									if (activity.audioService.isPlaying())
									{
										CacheItem.CacheState state;
										if (activity.audioService.isStreaming())
										{
											state = CacheItem.CacheState.STREAMING;
										}
										else
										{
											state = CacheItem.CacheState.PLAYING;
										}
										activity.audioCacheService.setState(uri, state);
										changed = true;
									}
									else if (activity.audioService.isPaused())
									{
										activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
										changed = true;
									}
								}
							}
						}
					}
				}
				else
				{
					// Without an audio service, only the downloaded flag and the DOWNLOADED state
					// are checked, with the same rules as the first loop.
					int ct = activity.playlist.size();
					for (int ix = 0; (ix < ct) && (!isCancelled()); ++ix)
					{
						AudioItem item = activity.playlist.getItem(ix);
						if (item != null)
						{
							uri = item.uri;
							if (activity.audioCacheService.contains(uri))
							{
								cacheItem = activity.audioCacheService.getItem(uri);
								if (cacheItem.downloaded)
								{
									isDownloaded = false;
									if (enableCache)
									{
										if (activity.audioCacheService == null)
										{
											isDownloaded = false;
										}
										else if ((cacheItem.fileName == null) || (cacheItem.fileName.length() == 0))
										{
											isDownloaded = false;
										}
										else
										{
											String filename = activity.audioCacheService.getCacheFilePath(cacheItem.fileName);
											File file = new File(filename);
											isDownloaded = file.exists();
										}
									}
									if (!isDownloaded)
									{
										activity.audioCacheService.setDownloaded(uri, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									isDownloaded = false;
									if (enableCache)
									{
										if (activity.audioCacheService == null)
										{
											isDownloaded = false;
										}
										else if ((cacheItem.fileName == null) || (cacheItem.fileName.length() == 0))
										{
											isDownloaded = false;
										}
										else
										{
											String filename = activity.audioCacheService.getCacheFilePath(cacheItem.fileName);
											File file = new File(filename);
											isDownloaded = file.exists();
										}
									}
									if (isDownloaded)
									{
										activity.audioCacheService.setDownloaded(uri, true);
									}
									else
									{
										activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
							}
						}
					}
				}
			}
			else if (activity.playlist != null)
			{
				if (activity.audioCacheService == null) {}
			}
			return changed;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// The adapter is only repainted when the run was not cancelled, something changed, and
			// the list view exists.
			if ((!isCancelled()) && (result) && (activity.recyclerView != null))
			{
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * File name passed to the PlaylistManager by startLoadPlaylist, savePlaylistFile,
	 * expandPlaylist and the load intent built for download auto-play, so all of them use the same
	 * saved playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Shoutcastradio_1615205850_f1866da6aa_playlist.json";
	/**
	 * Identity used when building this screen's playlist. isSameAs comparisons against the
	 * service's playlist depend on it.
	 */
	private static final String PLAYLIST_ID = "Shoutcastradio_1615205850_f1866da6aa/radio_playlist_77";

	/**
	 * Key under which saveListState stores the first fully visible row in this activity's
	 * preferences, and from which restoreListIndex reads it back.
	 */
	private static final String LIST_INDEX_TAG = "listIndex";
	/**
	 * This key and the ones after it name the values that onSaveInstanceState writes and onCreate
	 * reads back: the track info dialog contents, progress and refresh flags, and the status text.
	 */
	private static final String INFO_TITLE_TAG = "TrackInfoTitle";
	private static final String INFO_ALBUM_TAG = "TrackInfoAlbum";
	private static final String INFO_ARTIST_TAG = "TrackInfoArtist";
	private static final String INFO_YEAR_TAG = "TrackInfoYear";
	private static final String INFO_SHOUTCAST_TAG = "TrackInfoShoutcast";
	private static final String INFO_DESCRIPTION_TAG = "TrackInfoDescription";
	private static final String DISPLAY_INFO_TAG = "ShowingTrackInfo";
	private static final String LAST_BAD_HTML_TAG = "LastBad7Html";
	private static final String GETTING_INFO_TAG = "GettingTrackInfo";
	private static final String PROGRESS_ACTIVE = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH = "NeedRefreshAction";
	private static final String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String INFO_SCROLL_Y_TAG = "TrackInfoScrollY";
	private static final String STATUS_TEXT = "StatusText";

	/**
	 * Dialog ids passed to showDialog, onCreateDialog, onPrepareDialog and removeDialog.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int PROGRESS_DIALOG = 3;

	private static boolean enabled = true;
	/**
	 * Shared by every instance of the screen; isParentReachable asks it with the "material"
	 * argument.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	/**
	 * Stays -1 until onCreate fills it from AppNames.getTitleResId; the share code then passes it
	 * to AppNames.getStationName to produce a fallback text.
	 */
	int accentColorIndex = -1;
	/**
	 * Vertical scroll offset of the track info dialog. It is captured in onSaveInstanceState,
	 * reset to 0 for each new info, and applied in onPrepareDialog.
	 */
	int trackInfoScrollY;
	/**
	 * These strings are the sections of the track info dialog. showTrackInfo or audioInfoReady
	 * fills them, and onPrepareDialog hides any section whose text is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched while PROGRESS_DIALOG is up. It is saved in the bundle,
	 * and a restored value makes onCreate load the playlist with a maximum age of 0.
	 */
	AudioItem pendingItem;
	/**
	 * The running info task; it is cancelled when the progress dialog is cancelled and in
	 * onDestroy.
	 */
	TrackInfoTask infoTask;
	/**
	 * isNewBadHtml compares a stream item's uri against this; if they are equal, PROGRESS_DIALOG
	 * shows empty stream info instead of starting a task. The value survives recreation through
	 * the bundle.
	 */
	volatile String lastBadHtml;
	/**
	 * The last text passed to setTrackTitle. It is saved so that onCreate can put the title back,
	 * and the Stopped handling compares it with the no_track string.
	 */
	private String statusText;
	/**
	 * True when the PlaylistManager builds the list by loading or expanding it, rather than
	 * onCreate building it from resources; it decides whether onStop saves and whether onRestart
	 * reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * True on a fresh launch that did not come from a notification. The first point that has both
	 * a playlist and a service then plays track 0.
	 */
	private boolean autoPlayPending;
	/**
	 * Set to true in onRetainCustomNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * True while the track info dialog should be up. It is saved in the bundle and cleared by the
	 * dialog's OK button or by cancelling the dialog.
	 */
	boolean showingTrackInfo;

	/**
	 * Default accent in ARGB form; accentColor and themeAccent hold it until applyToolbarColor
	 * replaces them.
	 */
	private static final int ACCENT_COLOR = 0xdfffffff;
	/**
	 * Request code for the system write-settings screen, matched in onActivityResult.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;
	/**
	 * The permission request codes are the same values 1, 2 and 3 that setRingtoneWithPermission
	 * uses as its type; onRequestPermissionsResult maps them to the sound types 1, 2 and 4.
	 */
	private static final int PERMISSIONS_REQUEST_WRITE_SETTINGS_RINGTONE = 1;
	private static final int PERMISSIONS_REQUEST_WRITE_SETTINGS_NOTIFICATION_SOUND = 2;
	private static final int PERMISSIONS_REQUEST_WRITE_SETTINGS_ALARM_SOUND = 3;

	/**
	 * Background color applied to the music controls when a vibrant swatch arrives.
	 */
	private int toolbarColor;
	/**
	 * The type and playlist position of a permission flow that is still in progress, where -1
	 * means none; every outcome resets both.
	 */
	private int pendingPermissionType = -1;
	private int pendingPermissionRequest = -1;
	/**
	 * Read from PodcastPreferences on each onStart.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;

	/**
	 * Used by saveListState and restoreListIndex to keep the scroll position.
	 */
	protected LinearLayoutManager layoutManager;
	protected RecyclerView recyclerView;
	/**
	 * The refresh action, whose action view is expanded as a progress indicator. It is null before
	 * the menu is created and when refresh is not offered.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a startProgress call made before the menu existed, so that onCreateOptionsMenu can
	 * start the progress then. It is also saved across recreation.
	 */
	private boolean progressActive;
	private LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * A single Toast is reused, so a new message replaces the one on screen instead of queueing
	 * behind it.
	 */
	private Toast toast = null;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * serviceBound follows the connection callbacks. bindRequested keeps onStart from binding a
	 * second time while a bind is pending, and onStop clears both after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Taken from the binder's serviceRef; it is null until the service connects, and onDestroy
	 * sets it back to null.
	 */
	private AudioService audioService;
	/**
	 * Set only when the cache service connects, so onStop unbinds it only after a connection has
	 * happened.
	 */
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	/**
	 * This screen's playlist. It can be replaced by the service's equal instance in
	 * onServiceConnected, or by the PlaylistManager's list in PlaylistManagerReceiver.
	 */
	private Playlist playlist;
	private CacheSession cacheHolder;

	/**
	 * accentColor tints the controls; themeAccent is the toolbar theme's accent, with accentColor
	 * as the fallback.
	 */
	private int accentColor = ACCENT_COLOR;
	private int themeAccent = ACCENT_COLOR;

	/**
	 * These flags decide which entries onCreateItemContextMenu adds and which of them
	 * onContextItemSelected acts on; only sharing starts enabled.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareActionAllowed = true;

	/**
	 * The views are found lazily with findViewById. onStop clears seekBar and trackTitleView so
	 * that they are looked up again.
	 */
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Inflated in onCreateDialog, filled in onPrepareDialog, and read for its scroll offset in
	 * onSaveInstanceState.
	 */
	private View trackInfoView;

	/**
	 * While playback is paused, the timer's ticks flip the time text between visible and
	 * invisible. Code that stops the timer sets the text back to VISIBLE, because stopping it can
	 * leave the text hidden.
	 */
	private boolean progressBlinkVisible = false;
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (currentTimeView != null)
			{
				// The flag is applied first and then inverted: a tick with true shows the text,
				// and the next tick hides it.
				currentTimeView.setVisibility(progressBlinkVisible ? View.VISIBLE : View.INVISIBLE);
				progressBlinkVisible = !progressBlinkVisible;
			}
		}
	});
	/**
	 * Bound to the looper of the thread that builds the activity; info callbacks post their dialog
	 * changes through it.
	 */
	private final Handler handler = new Handler();

	/**
	 * Rotation of the default display, recorded in onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, where -1 means none. It takes
	 * precedence over autoPlayPending and is cleared once used.
	 */
	private int autoPlayTrack = -1;

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	/**
	 * Turns audio service broadcasts into UI updates; every action is ignored unless the service
	 * is playing this screen's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!isPlayingPlaylist())
			{
				return;
			}
			if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the STATE extra is missing or names no state, so the
				// service must always send a valid state name.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
				switch (state)
				{
					// Preparing shows the service's now-playing text, switches to the pause
					// button, stops any blinking and resets the seek bar and time to zero.
					case Preparing:
						if (audioService != null)
						{
							setTrackTitle( audioService.getNowPlayingText());
						}
						updatePlayButtons(true);
						if ((blinkTimer != null) && (currentTimeView != null))
						{
							blinkTimer.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null)
						{
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;
					// The seek bar is looked up again here because onStop clears it. The title is
					// blanked unless it already shows no_track; for example, "Song A" becomes "",
					// while a null statusText leaves the title unchanged.
					case Stopped:
						if (seekBar == null)
						{
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						}
						if (seekBar != null)
						{
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						updatePlayButtons(false);
						if ((blinkTimer != null) && (currentTimeView != null))
						{
							blinkTimer.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						if ((statusText != null) && (!statusText.equals(getString(R.string.no_track))))
						{
							setTrackTitle("");
						}
						break;
					// Playing refreshes the time and restarts the progress ticker through
					// updateNowPlaying, then makes sure the time text is visible and not blinking.
					case Playing:
						updateNowPlaying();
						updatePlayButtons(true);
						if ((blinkTimer != null) && (currentTimeView != null))
						{
							blinkTimer.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					// Paused starts the blink; the next Playing, Preparing or Stopped state stops
					// it.
					case Paused:
						updatePlayButtons(false);
						if (blinkTimer != null)
						{
							blinkTimer.start();
						}
						break;
				}
				// Every state change repaints the list so that rows reflect the new state;
				// recyclerView is dereferenced without a check.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					// The position goes unchanged to both the seek bar and TimeFormatter, so both
					// must use the same unit as getPosition.
					int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				}
				else
				{
					int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					setCurrentTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes no_track. While the service is stopped, any other
				// text is replaced by "" unless the title already shows no_track, which keeps a
				// stopped player from showing a stale track name.
				if ((text == null) || (text.length() == 0))
				{
					text = getString(R.string.no_track);
				}
				else if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped))
				{
					if ((statusText != null) && (!statusText.equals(getString(R.string.no_track))))
					{
						text = "";
					}
				}
				setTrackTitle(text);
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action))
			{
				// Errors without a message leave the title as it is.
				String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
				if (message != null)
				{
					setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * Takes up the results of the PlaylistManager service's load, expand and error broadcasts.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205850_f1866da6aa.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// The new list is also installed in the service when the service has no list yet,
				// or when its list is the same as this screen's.
				boolean currentIsPlaying = false;
				if (audioService != null)
				{
					Playlist currentPlaylist = audioService.getPlaylist();
					if ((currentPlaylist == null) || currentPlaylist.isSameAs(playlist))
					{
						currentIsPlaying = true;
					}
				}
				// Repeat is always reset to OFF. getShuffleMode runs before playlist is replaced,
				// so without a stored mode the old list's shuffle mode is carried over.
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Shoutcastradio_1615205850_f1866da6aa_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// updateServicePlaylist runs before the adapter refresh, so auto-play in
					// refreshAdapter sees the service already holding this list.
					updateServicePlaylist(playlist);

					refreshAdapter();
					// Saving after a load sends the loaded list back through the manager's SAVE
					// action.
					savePlaylistFile();
					if (currentIsPlaying)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					// Restarts the blink when the service is paused on this list, matching the
					// Paused branch of AudioServiceReceiver.
					updateNowPlaying();
					if (audioService != null)
					{
						if (isPlayingPlaylist())
						{
							if (audioService.getState() == AudioService.PlaybackState.Paused)
							{
								if (blinkTimer != null)
								{
									blinkTimer.start();
								}
							}
						}
					}
				}
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205850_f1866da6aa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// No saved file could be loaded, so the list is rebuilt from the resource arrays.
				expandPlaylist();
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205850_f1866da6aa.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// This follows the loaded case, but does not save, because expandPlaylist already
				// asks the manager to save after expanding. The progress indicator stops even when
				// no playlist arrived.
				boolean currentIsPlaying = false;
				if (audioService != null)
				{
					Playlist currentPlaylist = audioService.getPlaylist();
					if ((currentPlaylist == null) || currentPlaylist.isSameAs(playlist))
					{
						currentIsPlaying = true;
					}
				}
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Shoutcastradio_1615205850_f1866da6aa_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					updateServicePlaylist(playlist);

					refreshAdapter();
					if (currentIsPlaying)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}

				stopProgress();
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205850_f1866da6aa.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615205850_f1866da6aa.PlaylistManager.broadcast.ERROR".equals(action))
			{
				// This local variable shadows the statusText field, which stays unchanged.
				String statusText = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
				if (statusText != null)
				{
					// valueOf throws on an unknown status name; only ERROR_EXPANDING is acted on,
					// by stopping the progress indicator.
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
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

	// Hands the new playlist to the audio service, keeping the service's current track selected
	private void updateServicePlaylist(Playlist newPlaylist)
	{
		// Does nothing when either the service or the new list is missing.
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist audioPlaylist = audioService.getPlaylist();
			// A service without a list receives the new one as it is, with no index or state
			// carried over.
			if (audioPlaylist != null)
			{
				Playlist.ensureInitialized();
				// Compares the service's list against the playlist field, which the receivers have
				// already set to newPlaylist. If the service already holds that instance, only the
				// state is copied.
				if (!audioPlaylist.isSameInstance(playlist))
				{
					// When the service is playing a different list, that list is left alone and
					// the new one is not installed.
					if (!audioPlaylist.isSameAs(newPlaylist))
					{
						return;
					}
					// The service's index is kept if it still points at the service's current
					// item. Otherwise the item is searched for in the new list, first by item and
					// then by uri; for example, a track that moved from index 3 to index 5 gives
					// 5.
					int audioTrack = audioPlaylist.getCurrentIndex();
					if ((audioTrack == -1) || !AudioItem.areSame(audioPlaylist.getItem(audioTrack), audioService.getCurrentItem()))
					{
						int trackIndex = -1;
						AudioItem trackItem = audioService.getCurrentItem();
						if (trackItem != null)
						{
							trackIndex = newPlaylist.indexOf(trackItem);
							if (trackIndex == -1)
							{
								trackIndex = newPlaylist.indexOfUri(trackItem.uri);
							}
						}
						audioTrack = trackIndex;
					}
					// An index that is not found, -1, is not applied, so the new list keeps its
					// own current index.
					if (newPlaylist.isValidIndex(audioTrack))
					{
						newPlaylist.setCurrentIndex(audioTrack);
					}
				}
				// The service's playback state is copied onto the list so that list rows can show
				// it.
				newPlaylist.state = audioService.getState();
			}

			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * Sound types map as type 1 to 1, type 2 to 2 and type 3 to 4. The pending type and position
	 * are recorded first so that a later permission result can finish the job, and they are
	 * cleared at once when permission is already granted.
	 */
	private void setRingtoneWithPermission(int type, int position)
	{
		pendingPermissionType = type;
		pendingPermissionRequest = position;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
		{
			switch (type)
			{
				case 1:
					setAsSound(position, 1);
					break;
				case 2:
					setAsSound(position, 2);
					break;
				case 3:
					setAsSound(position, 4);
					break;
			}
			pendingPermissionType = -1;
			pendingPermissionRequest = -1;
		}
		else
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								// The request code is pendingPermissionType, so it matches one of
								// the PERMISSIONS_REQUEST constants that
								// onRequestPermissionsResult handles.
								ActivityCompat.requestPermissions(Shoutcastradio_1615205850_f1866da6aa.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermissionType);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingPermissionType = -1;
								pendingPermissionRequest = -1;
								break;
						}
					}
				};
				showPermissionDialog(getString(R.string.file_save_permission_request), listener, new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						pendingPermissionType = -1;
						pendingPermissionRequest = -1;
					}
				});
			}
			else
			{
				// The type doubles as the request code here too, with the same mapping as the
				// dialog path.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
			}
		}
	}

	/**
	 * When the connection arrives, the cache service is told which cache to use; selectCache is
	 * called before setCacheFile.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
			cacheBound = true;
			audioCacheService.selectCache("audio_cache.dat");
			audioCacheService.setCacheFile("Shoutcastradio_1615205850_f1866da6aa_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			// A disconnect leaves audioCacheService set, so callers that check only for null can
			// still reach it.
			cacheHolder = null;
		}
	};

	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The service is taken from the binder's serviceRef, which can return null; the
			// branches below check for that.
			audioService = (AudioService)((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
			updateNowPlaying();
			if (audioService != null)
			{
				if (isPlayingPlaylist())
				{
					if (audioService.getState() == AudioService.PlaybackState.Paused)
					{
						if (blinkTimer != null)
						{
							blinkTimer.start();
						}
					}
				}
			}
			// If the service already holds a non-empty list equal to this one, the screen adopts
			// the service's instance so that both share the index and state. If the service holds
			// no list or an empty one, this list is installed with auto-play off.
			if ((playlist != null) && (audioService != null))
			{
				Playlist currentPlaylist = audioService.getPlaylist();
				if ((currentPlaylist != null) && (currentPlaylist.size() != 0))
				{
					if (playlist.isSameAs(currentPlaylist))
					{
						playlist = currentPlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						// The adapter is cast without a check, so the adapter in recyclerView must
						// always be a PlaylistAdapter.
						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.setPlaylist(currentPlaylist);
						}
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				// A specific auto-play track wins over the default of starting at track 0. Both
				// are cleared once used, so they run only once.
				// As in refreshAdapter, auto-play starts only when the service is stopped, or
				// paused on another list.
				boolean canAutoPlay = audioService.isStopped()
						|| (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
				if (autoPlayTrack >= 0)
				{
					if (canAutoPlay)
					{
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if (autoPlayPending)
				{
					if (canAutoPlay)
					{
						playTrack(0);
					}
					autoPlayPending = false;
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			serviceBound = false;
		}
	};

	/**
	 * Moves the seek bar and time text along once per 1000 ms while the service is playing, and
	 * stops rescheduling itself once it is not. A position of -1 shows "0:00"; ProgressBar clamps
	 * the -1 to its minimum.
	 */
	private Runnable progressTicker = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int time = audioService.getPosition();
					if (time != -1)
					{
						seekBar.setProgress(time);
						setCurrentTimeText(TimeFormatter.format(time));
					}
					else
					{
						seekBar.setProgress(time);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressTicker, 1000);
					}
				}
				else
				{
					int time = audioService.getPosition();
					if (time != -1)
					{
						setCurrentTimeText(TimeFormatter.format(time));
					}
					else
					{
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying())
					{
						currentTimeView.postDelayed(progressTicker, 1000);
					}
				}
			}
		}
	};

	/**
	 * If the menu exists, the refresh item's action view is expanded as the indicator and
	 * progressActive becomes false. Without a menu, progressActive becomes true and
	 * onCreateOptionsMenu calls this again later.
	 */
	private void startProgress()
	{
		if (refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
		}
		progressActive = refreshMenuItem == null;
	}

	private void stopProgress()
	{
		if (refreshMenuItem != null)
		{
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressActive = false;
	}

	/**
	 * onCreate passes either 0 or 86400000L, the number of milliseconds in a day, as the maximum
	 * age of the saved file; onRestart passes the day value.
	 */
	private void startLoadPlaylist(long maxFileAge)
	{
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205850_f1866da6aa.PlaylistManager.action.LOAD", null,
			this, Shoutcastradio_1615205850_f1866da6aa_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxFileAge);
		startService(intent);
	}

	/**
	 * The static current playlist is set before the SAVE intent is sent, so the manager saves this
	 * screen's list.
	 */
	private void savePlaylistFile()
	{
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205850_f1866da6aa.PlaylistManager.action.SAVE", null,
			this, Shoutcastradio_1615205850_f1866da6aa_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Shoutcastradio_1615205850_f1866da6aa_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Only runs when the service is playing this list. The title is set only when trackTitleView
	 * is null, which happens after playTrack or onStop has cleared it. removeCallbacks runs before
	 * posting so that repeated calls never leave two tickers running.
	 */
	private void updateNowPlaying()
	{
		if (audioService != null)
		{
			if (isPlayingPlaylist())
			{
				boolean playing = audioService.isActive();
				if (playing)
				{
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}

					int time = audioService.getPosition();
					setCurrentTimeText(time != -1 ? TimeFormatter.format(time) : "0:00");
					if (audioService.isPlaying())
					{
						if (currentTimeView != null)
						{
							currentTimeView.removeCallbacks(progressTicker);
							currentTimeView.postDelayed(progressTicker, 1000);
						}
					}
				}
				else
				{
					setCurrentTimeText("0:00");
				}
				playing = audioService.isPlaying();
				updatePlayButtons(playing);
			}
		}
	}

	/**
	 * statusText is recorded even when the view does not exist yet, so onSaveInstanceState and the
	 * Stopped handling still see the latest text.
	 */
	private void setTrackTitle(String text)
	{
		statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	private void setCurrentTimeText(String text)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(text);
		}
	}

	/**
	 * True when the service is bound and its list is the same as this screen's, whether or not
	 * audio is sounding.
	 */
	private boolean isPlayingPlaylist()
	{
		boolean isPlaying = audioService != null;
		if (isPlaying)
		{
			isPlaying = ((playlist != null) && playlist.isSameAs(audioService.getPlaylist()));
		}
		return isPlaying;
	}

	/**
	 * Selects the position, then needs an adapter item at that position; without one, nothing is
	 * sent. The play intent carries TRACK_INDEX. Clearing trackTitleView makes the next
	 * updateNowPlaying set the title again, and an unbound service is bound through the same
	 * intent.
	 */
	private void playTrack(int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null)
		{
			item = adapter.getItem(position);
		}
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);

				startService(intent);

				trackTitleView = null;

				if (!serviceBound)
				{
					bindRequested = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * The play and pause buttons are shown one at a time. Pause shows only when isPlaying is true
	 * and the service holds this list; for example, a call with true while another list plays
	 * still shows play.
	 */
	private void updatePlayButtons(boolean isPlaying)
	{
		boolean activePlay = isPlaying && isPlayingPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (activePlay)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (activePlay)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Null gives false, and any value other than lastBadHtml gives true; with lastBadHtml null,
	 * any non-null uri is new.
	 */
	private boolean isNewBadHtml(String html)
	{
		return (html != null) && !html.equals(lastBadHtml);
	}

	/**
	 * Task callbacks call this. The dialog work is posted to handler, and the task and pending
	 * item are cleared before that.
	 */
	private void showTrackInfo(AudioItem trackItem, StreamInfo streamInfo)
	{
		infoTask = null;
		pendingItem = null;
		final AudioItem item = trackItem;
		final StreamInfo info = streamInfo;
		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					removeDialog(PROGRESS_DIALOG);
					// This compares references with StreamInfo.empty(), so only that exact object
					// means "no statistics".
					if ((info != null) && (info != StreamInfo.empty()))
					{
						String lineEnd = System.getProperty("line.separator");
						// A non-empty song title is added below the item title after two line
						// separators; otherwise the item title alone is used.
						trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + lineEnd + lineEnd + info.getSongTitle() : item.title;
						// A non-zero streamStatus reads as online, and zero as offline. Listener
						// counts and bitrate follow on separate lines.
						String statusString = getString(info.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
						trackInfoShoutcast =
							statusString + lineEnd +
							getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineEnd +
							getString(R.string.metadata_peak_listeners, info.peakListeners) + lineEnd +
							getString(R.string.metadata_max_listeners, info.maxListeners) + lineEnd +
							getString(R.string.metadata_bitrate, info.bitrate);
					}
					else
					{
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(TRACK_INFO_DIALOG);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Builds the share text for an item. For example, title "Song", no album, artist "Band", year
	 * "1999" gives "Song (Band, 1999)", and a remote item then gets a space and its uri. Without a
	 * title the uri alone is used, and the result is always wrapped in the listening_to string.
	 */
	private String getListeningText(AudioItem item)
	{
		String result = "";
		if (item != null)
		{
			String title = item.title;
			if ((title != null) && (title.length() > 0))
			{
				String album = item.album;
				String artist = item.artist;
				String year = item.year;

				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				boolean hasExtra = hasAlbum || hasArtist || hasYear;

				if (hasExtra)
				{
					result = title + " (";
					if (hasAlbum)
					{
						result += album;
						if (hasArtist)
						{
							result += ", " + artist;
						}
						if (hasYear)
						{
							result += ", " + year;
						}
					}
					else if (hasArtist)
					{
						result += artist;
						if (hasYear)
						{
							result += ", " + year;
						}
					}
					else if (hasYear)
					{
						result += year;
					}
					result += ")";
				}
				else
				{
					result = title;
				}
				String url = item.uri;
				if (item.isRemote())
				{
					if (result.length() > 0)
					{
						result += " ";
					}
					result += url;
				}
			}
			else
			{
				String url = item.uri;
				if ((url != null) && (url.length() > 0))
				{
					result += item.uri;
				}
			}
		}
		return getString(R.string.listening_to, result);
	}

	/**
	 * One private preferences file, holding the PLAYLIST_MODE and REPEAT_MODE keys.
	 */
	private SharedPreferences getAudioPreferences()
	{
		return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Returns the mode stored under PLAYLIST_MODE. Without a stored mode it falls back to the
	 * playlist, then the service, then SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences sharedPreferences = getAudioPreferences();
		String storedMode = (sharedPreferences != null) ? sharedPreferences.getString("PLAYLIST_MODE", null) : null;
		if (storedMode != null)
		{
			// valueOf throws if the stored name matches no ShuffleMode.
			shuffleMode = Playlist.ShuffleMode.valueOf(storedMode);
		}
		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Applies the mode to both this list and the service's list, then stores it with commit, which
	 * writes synchronously. A toast appears only for a non-empty message, so the menu items pass
	 * null to stay silent.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
	{
		if (playlist != null)
		{
			playlist.shuffleMode = shuffleMode;
		}
		Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioServicePlaylist != null)
		{
			audioServicePlaylist.shuffleMode = shuffleMode;
		}
		SharedPreferences sharedPreferences = getAudioPreferences();
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	/**
	 * The service gets the mode through its setter, while this list's field is set directly. The
	 * stored REPEAT_MODE is not read back anywhere in this screen, because new lists start with
	 * OFF.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.repeatMode = repeatMode;
		}
		SharedPreferences sharedPreferences = getAudioPreferences();
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	/**
	 * Reads from this activity's own preferences; without a stored value it scrolls to row 0.
	 */
	private void restoreListIndex()
	{
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null)
		{
			int listIndex = preferences.getInt(LIST_INDEX_TAG, 0);
			if (layoutManager != null)
			{
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * When no row is fully visible, NO_POSITION is stored as 0. The list's state name and current
	 * track are saved along with it only when a playlist exists.
	 */
	private void saveListState()
	{
		if (layoutManager != null)
		{
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION)
			{
				listIndex = 0;
			}
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null)
			{
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null)
				{
					editor.putInt(LIST_INDEX_TAG, listIndex);
					if (playlist != null)
					{
						editor.putString("playerState", playlist.state.name());
						int currentTrack = playlist.getCurrentIndex();
						editor.putInt("currentTrack", currentTrack);
					}
					editor.commit();
				}
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Scroll position and player state are written on every pause, so they survive even if
		// onSaveInstanceState never runs.
		saveListState();
		retainingInstance = false;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Publishes a list that has only its identity and modes set, then asks the manager to fill it
	 * from the four resource arrays and save it afterwards. The application context is used for
	 * the intent, and the progress indicator starts right away.
	 */
	private void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205850_f1866da6aa.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Shoutcastradio_1615205850_f1866da6aa_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = PLAYLIST_ID;
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Shoutcastradio_1615205850_f1866da6aa_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615205850_f1866da6aa_track_files);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615205850_f1866da6aa_track_titles);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615205850_f1866da6aa_track_descriptions);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615205850_f1866da6aa_track_types);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		startProgress();
	}

	/**
	 * Before Android M no runtime check is needed, so the result is always true there.
	 */
	private boolean canWriteSettings()
	{
		boolean canWrite = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			canWrite = Settings.System.canWrite(this);
		}
		return canWrite;
	}

	/**
	 * Shows an explanation, and on OK opens the system page where this package can be allowed to
	 * change settings. onActivityResult then picks up the pending request.
	 */
	private void requestWriteSettings(int type, int id)
	{
		pendingPermissionType = type;
		pendingPermissionRequest = id;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
					{
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
						startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
						break;
					}
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingPermissionType = -1;
						pendingPermissionRequest = -1;
						break;
				}
			}
		};
		showPermissionDialog(getString(R.string.write_settings_permission_request), listener, new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				pendingPermissionType = -1;
				pendingPermissionRequest = -1;
			}
		});
	}

	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancel)
	{
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(cancel)
			.create();
		dialog.show();
	}

	/**
	 * After the write-settings screen, the pending request resumes through
	 * setRingtoneWithPermission, which checks the storage permission next. If writing is still
	 * denied, the request is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_WRITE_SETTINGS:
				if (canWriteSettings())
				{
					if ((pendingPermissionType != -1) && (pendingPermissionRequest != -1))
					{
						setRingtoneWithPermission(pendingPermissionType, pendingPermissionRequest);
					}
				}
				else
				{
					pendingPermissionType = -1;
					pendingPermissionRequest = -1;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Without a TelephonyManager, the device is assumed to have phone hardware.
	 */
	private boolean hasPhoneHardware()
	{
		boolean phoneHardware = true;
		TelephonyManager telephonyService = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyService != null)
		{
			phoneHardware = telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return phoneHardware;
	}

	/**
	 * The position comes from pendingPermissionRequest. Both pending values are cleared after
	 * every result, including codes passed on to super.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		boolean permissionAllowed;
		switch (requestCode)
		{
			case PERMISSIONS_REQUEST_WRITE_SETTINGS_RINGTONE:
			{
				permissionAllowed = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
				if (permissionAllowed)
				{
					setAsSound(pendingPermissionRequest, 1);
				}
				break;
			}
			case PERMISSIONS_REQUEST_WRITE_SETTINGS_NOTIFICATION_SOUND:
			{
				permissionAllowed = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
				if (permissionAllowed)
				{
					setAsSound(pendingPermissionRequest, 2);
				}
				break;
			}
			case PERMISSIONS_REQUEST_WRITE_SETTINGS_ALARM_SOUND:
			{
				permissionAllowed = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
				if (permissionAllowed)
				{
					setAsSound(pendingPermissionRequest, 4);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingPermissionType = -1;
		pendingPermissionRequest = -1;
	}

	/**
	 * The checks run in this order: external storage is mounted, a playlist exists, the index is
	 * valid, and the track is not a stream. A ringtone (type 1) additionally requires phone
	 * hardware. Each failure shows a long toast.
	 */
	private void setAsSound(final int position, int soundType)
	{
		if (!isExternalStorageMounted())
		{
			String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist != null)
		{
			AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
			if (item != null)
			{
				if (item.trackType.isStream())
				{
					String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType));
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					return;
				}

				if (hasPhoneHardware() || (soundType != 1))
				{
					Intent serviceIntent = new Intent(this, SetRingtoneService.class);
					serviceIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
					serviceIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					serviceIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", soundType);
					startService(serviceIntent);
				}
				else
				{
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				}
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

	/**
	 * Only 1, 2 and 4 are valid; any other value throws IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType)
	{
		int resourceId = 0;
		switch (soundType)
		{
			case 1:
				resourceId = R.string.ringtone;
				break;
			case 2:
				resourceId = R.string.notification_sound;
				break;
			case 4:
				resourceId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
		}
		return getString(resourceId);
	}

	private static boolean isExternalStorageMounted()
	{
		String storageState = Environment.getExternalStorageState();
		boolean isMounted = Environment.MEDIA_MOUNTED.equals(storageState);
		return isMounted;
	}

	/**
	 * null or empty text shows nothing.
	 */
	private void showToast(String text)
	{
		boolean showToast = (text != null) && (text.length() > 0);
		if (showToast)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * -1 means the color is taken from the text color of the toolbar theme; without that theme
	 * attribute, accentColor keeps its value. themeAccent then comes from the theme's accent,
	 * falling back to accentColor, and accentColor tints the play, pause and stop buttons and the
	 * two text views.
	 */
	private void applyToolbarColor(int themeColor)
	{
		if (themeColor == -1)
		{
			int themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
			if (themeId != 0)
			{
				themeColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeId));
				accentColor = themeColor;
			}
		}
		else
		{
			accentColor = themeColor;
		}
		themeAccent = accentColor;

		int themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
		if (themeId != 0)
		{
			themeAccent = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, themeId), accentColor);
		}

		ImageView imageView;
		imageView = (ImageView)findViewById(R.id.play);
		if (imageView != null)
		{
			imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView)findViewById(R.id.pause);
		if (imageView != null)
		{
			imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView;
		textView = (TextView)findViewById(R.id.track_title);
		if (textView != null)
		{
			textView.setTextColor(accentColor);
		}
		textView = (TextView)findViewById(R.id.time_current);
		if (textView != null)
		{
			textView.setTextColor(accentColor);
		}
		imageView = (ImageView)findViewById(R.id.stop);
		if (imageView != null)
		{
			imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
	}

	private static String getEventName()
	{
		// Lowercases the activity type name, giving "radio_event".
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Play installs this list and starts it at its current index, or at 0 without a list. Prev and
	 * next go through the service while it holds this list; otherwise they only move this list's
	 * selection and repaint.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			switch (v.getId())
			{
				case R.id.play:
					if (audioService != null)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
						int trackIndex = 0;
						if (playlist != null)
						{
							trackIndex = playlist.getCurrentIndex();
						}
						Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
						serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
						serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
						startService(serviceIntent);
						getEventName();
						getActivityTitleForAnalytics();
					}
					break;
				case R.id.pause:
					if (audioService != null)
					{
						Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
						startService(serviceIntent);
					}
					break;
				case R.id.stop:
					if (audioService != null)
					{
						Intent serviceIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
						startService(serviceIntent);
					}
					break;
				case R.id.prev:
					if (isPlayingPlaylist())
					{
						Intent serviceIntent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
						startService(serviceIntent);
					}
					else if (playlist != null)
					{
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isPlayingPlaylist())
					{
						Intent serviceIntent = new Intent(audioService.getSkipAction(), null,
							this, audioService.getClass());
						startService(serviceIntent);
					}
					else if (playlist != null)
					{
						playlist.next(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle:
				{
					// getShuffleMode prefers the stored mode, so the toggle flips whatever mode
					// was last saved.
					if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
					{
						setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					}
					else
					{
						setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
					break;
				}
				case R.id.indicator_repeat:
				{
					// Each tap moves to the next mode after the playlist's current one.
					Playlist.RepeatMode currentMode = ((playlist != null) && (playlist.repeatMode != null)) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
					switch (currentMode)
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
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onRestart()
	{
		// For expandable lists the manager's saved status decides what happens: EXPANDED expands
		// again, SAVED reloads a file up to a day old, and any other status does nothing.
		super.onRestart();
		if (playlistExpandable)
		{
			AdManager.reset();
			PlaylistStatus status = Shoutcastradio_1615205850_f1866da6aa_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				startLoadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void onToolbarSwatchReady(int vibrantColor, int lightVibrantColor)
	{
		// A vibrant color of -1 leaves the control bar's background as it is; the light color then
		// goes to applyToolbarColor, which also treats -1 as "use the theme".
		if (vibrantColor != -1)
		{
			toolbarColor = vibrantColor;
			LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
			if (layout != null)
			{
				layout.setBackgroundColor(toolbarColor);
			}
		}
		applyToolbarColor(lightVibrantColor);
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return this.getString(R.string.Shoutcastradio_1615205850_f1866da6aa_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Radio";
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, layout);
	}

	@Override
	public void onDestroy()
	{
		// The info task is cancelled before super.onDestroy so that its callback does not reopen
		// dialogs. The blink timer is stopped afterwards.
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;

		super.onDestroy();
		if (blinkTimer != null) blinkTimer.stop();
	}

	@Override
	public void onStart()
	{
		// Binds the audio service once per start, guarded by bindRequested, and always binds the
		// cache service. Receivers are only created when null, so a repeated onStart never
		// registers one twice. broadcastManager comes from onCreate, which always runs first.
		super.onStart();
		playbackMode = PodcastPreferences.getPlayerType(this);
		if (!serviceBound)
		{
			if (!bindRequested)
			{
				bindRequested = true;
				Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null,
					this, AudioService.class);
				intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
			{
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
			{
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615205850_f1866da6aa.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205850_f1866da6aa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205850_f1866da6aa.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205850_f1866da6aa.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205850_f1866da6aa.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
			{
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
		updateNowPlaying();
	}

	@Override
	public void onStop()
	{
		// An expandable list is saved unless the manager is already saving it. Then the sync task
		// is cancelled, both services are unbound, the receivers are unregistered and the cached
		// views are dropped, the reverse of onStart.
		super.onStop();
		if (playlistExpandable)
		{
			if (!Shoutcastradio_1615205850_f1866da6aa_PlaylistManager.isSaving(this))
			{
				savePlaylistFile();
			}
		}
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheBound)
		{
			unbindService(cacheServiceConnection);
			cacheBound = false;
		}
		if (audioReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;

		stopProgress();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The scroll offset is captured only while the info dialog is up and its view is inflated;
		// otherwise the last stored offset is not written.
		super.onSaveInstanceState(outState);
		if (pendingItem != null)
		{
			outState.putParcelable(GETTING_INFO_TAG, pendingItem);
		}
		outState.putString(LAST_BAD_HTML_TAG, lastBadHtml);
		outState.putBoolean(DISPLAY_INFO_TAG, showingTrackInfo);
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null)
				{
					trackInfoScrollY = view.getScrollY();
					outState.putInt(INFO_SCROLL_Y_TAG, trackInfoScrollY);
				}
			}
		}
		outState.putString(INFO_TITLE_TAG, trackInfoTitle);
		outState.putString(INFO_ALBUM_TAG, trackInfoAlbum);
		outState.putString(INFO_ARTIST_TAG, trackInfoArtist);
		outState.putString(INFO_YEAR_TAG, trackInfoYear);
		outState.putString(INFO_SHOUTCAST_TAG, trackInfoShoutcast);
		outState.putString(INFO_DESCRIPTION_TAG, trackInfoDescription);
		outState.putBoolean(PROGRESS_ACTIVE, progressActive);
		outState.putBoolean(NEED_REFRESH, needRefreshAction);
		outState.putBoolean(PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Share is forced onto the action bar with its icon. Refresh stays only when
		// needRefreshAction is set, and a progress start recorded earlier is applied now that the
		// item exists.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareActionAllowed)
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
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActive)
			{
				startProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		// Hands the inflater and menu on to the parent's three-argument overload.
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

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
			case R.id.refresh:
				// Saves the scroll position, then rebuilds the list through the manager, which
				// shows progress until PLAYLIST_EXPANDED or an expand error arrives.
				saveListState();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			case R.id.repeat_mode_off:
				handled = playlist != null;
				if (handled)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				}
				break;
			case R.id.repeat_mode_single:
				handled = playlist != null;
				if (handled)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				}
				break;
			case R.id.repeat_mode_all:
				handled = playlist != null;
				if (handled)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				}
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.stop:
				if (audioService != null)
				{
					Intent serviceIntent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
					startService(serviceIntent);
				}
				handled = true;
				break;
			case R.id.share:
				// Share text: while the service is active, its now-playing text (unless it is
				// no_track) plus the uri of a remote item; otherwise the list's current item
				// through getListeningText; and the station name when nothing was found.
				String text = "";
				if ((audioService != null) && audioService.isActive())
				{
					String trackText = audioService.getNowPlayingText();
					if ((trackText != null) && (trackText.length() > 0))
					{
						String noTrack = getString(R.string.no_track);
						if (!trackText.equals(noTrack))
						{
							trackText = getString(R.string.listening_to, trackText);
							text = trackText;
						}
					}
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null)
					{
						if (audioItem.isRemote())
						{
							if (text.length() > 0)
							{
								text += " ";
							}
							text += audioItem.uri;
						}
					}
				}
				else if (playlist != null)
				{
					int currentTrackIndex = playlist.getCurrentIndex();
					if (currentTrackIndex != -1)
					{
						AudioItem audioItem = playlist.getCurrentItem();
						text = getListeningText(audioItem);
					}
				}
				if (text.length() == 0)
				{
					text = getString(R.string.listening_to, AppNames.getStationName(this, accentColorIndex));
				}
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
				startActivity(shareIntent);
				handled = true;
				break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps in the new list, then restores
	 * the scroll position. Auto-play is used at most once, under the same rule as in
	 * onServiceConnected.
	 */
	private void refreshAdapter()
	{
		if (recyclerView == null)
		{
			return;
		}
		RecyclerView.Adapter installedAdapter = recyclerView.getAdapter();
		if (installedAdapter == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
				playlist, R.layout.audio_list_row_shoutcastradio_1615205850_f1866da6aa));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)installedAdapter;
			if (adapter != null)
			{
				adapter.setPlaylist(playlist);
			}
		}
		restoreListIndex();
		if (playlist != null)
		{
			if (audioService != null)
			{
				if (autoPlayTrack >= 0)
				{
					Playlist audioPlaylist = audioService.getPlaylist();
					boolean isPlaying = playlist.isSameAs(audioPlaylist);
					// Auto-play only happens when the service is stopped, or paused on another
					// list. For example, a service paused on this list keeps its paused track
					// instead of restarting.
					if (audioService.isStopped() || ((audioService.isPaused()) && !isPlaying))
					{
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if (autoPlayPending)
				{
					Playlist audioPlaylist = audioService.getPlaylist();
					boolean isPlaying = playlist.isSameAs(audioPlaylist);
					if (audioService.isStopped() || ((audioService.isPaused()) && !isPlaying))
					{
						playTrack(0);
					}
					autoPlayPending = false;
				}
			}
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedBundle)
	{
		// The order matters: the controls stub is inflated before the buttons are looked up, and
		// the recycler and layout manager must exist before refreshAdapter or restoreListIndex can
		// run below.
		super.onCreate(savedBundle);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setTitle(R.string.Shoutcastradio_1615205850_f1866da6aa_activity_title);

		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null)
		{
			viewStub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID, the inflated root keeps the id from its own layout instead of taking the
			// stub's id.
			viewStub.setInflatedId(View.NO_ID);
			View view = viewStub.inflate();
			if (view == null)
			{
				viewStub.setVisibility(View.GONE);
			}
		}
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
		{
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (accentColorIndex == -1)
		{
			accentColorIndex = AppNames.getTitleResId(this);
		}

		boolean haveTrackInfo = false;
		// The info dialog fields, status text, progress and refresh flags come back from the
		// bundle; a restored pendingItem also makes the load below ignore the file's age.
		if (savedBundle != null)
		{
			showingTrackInfo = savedBundle.getBoolean(DISPLAY_INFO_TAG);
			lastBadHtml = savedBundle.getString(LAST_BAD_HTML_TAG);
			pendingItem = savedBundle.getParcelable(GETTING_INFO_TAG);
			haveTrackInfo = pendingItem != null;
			trackInfoTitle = savedBundle.getString(INFO_TITLE_TAG);
			trackInfoAlbum = savedBundle.getString(INFO_ALBUM_TAG);
			trackInfoArtist = savedBundle.getString(INFO_ARTIST_TAG);
			trackInfoYear = savedBundle.getString(INFO_YEAR_TAG);
			trackInfoShoutcast = savedBundle.getString(INFO_SHOUTCAST_TAG);
			trackInfoDescription = savedBundle.getString(INFO_DESCRIPTION_TAG);
			trackInfoScrollY = savedBundle.getInt(INFO_SCROLL_Y_TAG, 0);

			statusText = savedBundle.getString(STATUS_TEXT);
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			progressActive = savedBundle.getBoolean(PROGRESS_ACTIVE);
			needRefreshAction = savedBundle.getBoolean(NEED_REFRESH);
			playlistExpandable = savedBundle.getBoolean(PLAYLIST_EXPANDABLE);
		}

		boolean fromNotification = false;
		Intent intent = getIntent();
		if (intent != null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}

		// Auto-play is armed only on a fresh launch, not after recreation or when opened from a
		// notification.
		autoPlayPending = (savedBundle == null) && !fromNotification;
		// If the manager is not loading, a new load or build starts now. If it is already loading,
		// for example after recreation during a load, the pending broadcast delivers the list, and
		// only a fresh launch recalculates expandability.
		if (!Shoutcastradio_1615205850_f1866da6aa_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615205850_f1866da6aa_track_types, R.array.Shoutcastradio_1615205850_f1866da6aa_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// A maximum age of 0 is used instead of a day while track info is showing or
				// waiting.
				startLoadPlaylist(showingTrackInfo || haveTrackInfo ? 0 : 86400000L);
			}
			else
			{
				// A list that is not expandable is built directly from the four resource arrays
				// and shown right away, with no manager involved.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.id = PLAYLIST_ID;
				builder = builder.withResources(this, R.array.Shoutcastradio_1615205850_f1866da6aa_track_files, R.array.Shoutcastradio_1615205850_f1866da6aa_track_titles, R.array.Shoutcastradio_1615205850_f1866da6aa_track_descriptions, R.array.Shoutcastradio_1615205850_f1866da6aa_track_types);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = Playlist.RepeatMode.OFF;
				builder.ownerClassName = getClass().getName();
				playlist = builder.build();
				refreshAdapter();
			}
		}
		else
		{
			if (savedBundle == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615205850_f1866da6aa_track_types, R.array.Shoutcastradio_1615205850_f1866da6aa_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Shoutcastradio_1615205850_f1866da6aa_PlaylistManager.isExpanding(this))
			{
				startProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, layout);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
		{
			int rotation = display.getRotation();
			displayRotation = rotation;
		}
		// Applies theme colors straight away, before any toolbar swatch has arrived.
		applyToolbarColor(-1);
	}

	@Override
	protected void onUserLeaveHint() {}

	@Override
	public void onItemClick(int index)
	{
		// Negative indexes, which the adapter can report, are ignored.
		if (index < 0)
		{
			return;
		}

		playTrack(index);

		getEventName();
		getActivityTitleForAnalytics();
	}

	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int index)
	{
		AudioItem item;
		if ((playlist != null) && playlist.isValidIndex(index))
		{
			item = playlist.getItem(index);
			if (item != null)
			{
				menu.setHeaderTitle(item.title);
				menu.add(AUDIO_INFO_GROUP, index, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasPhoneHardware())
			{
				menu.add(RINGTONE_GROUP, index, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed)
			{
				menu.add(NOTIFICATION_SOUND_GROUP, index, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed)
			{
				menu.add(ALARM_SOUND_GROUP, index, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed)
			{
				menu.add(SHARE_TRACK_GROUP, index, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Group ids for the context menu; they must stay distinct from the numbers 11 to 19 handled in
	 * onContextItemSelected.
	 */
	private static final int RINGTONE_GROUP = 1;
	private static final int NOTIFICATION_SOUND_GROUP = 2;
	private static final int ALARM_SOUND_GROUP = 3;
	private static final int SHARE_TRACK_GROUP = 4;
	private static final int AUDIO_INFO_GROUP = 6;

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// An item id of -1 carries no playlist position, so super handles it.
		if (item.getItemId() == -1)
		{
			return super.onContextItemSelected(item);
		}

		boolean handled = true;

		int position = item.getItemId();
		Intent shareIntent = null;
		int group = item.getGroupId();
		switch (group)
		{
			// Download with auto-play builds a PLAY service intent carrying the index, playlist
			// id, manager key prefix and a pending reload of the playlist file, then passes it
			// with the download request. Separate RequestCodes.next() values keep the two
			// PendingIntents from replacing each other.
			case 11:
			{
				if (playlist != null)
				{
					AudioItem trackItem = playlist.getItem(position);
					if ((trackItem != null) && trackItem.isDownloadable())
					{
						if (!trackItem.trackType.isStream())
						{
							int requestCode = RequestCodes.next();

							String trackTitle = trackItem.title;
							String audioUrl = trackItem.uri;
							Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null,
								this, AudioService.class);

							playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
							playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);

							if (playlist != null)
							{
								playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", playlist.id);
							}
							playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615205850_f1866da6aa_PlaylistManager.getKeyPrefix());
							if ((trackTitle != null) && (!trackTitle.isEmpty()))
							{
								playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", trackTitle);
							}

							Intent loadIntent = Shoutcastradio_1615205850_f1866da6aa_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
							PendingIntent pendingLoadIntent = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);

							playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);
							PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
							if (pendingIntent != null)
							{
								if (audioCacheService != null)
								{
									// The bound cache service is called directly; without it, the
									// same request goes out as a DOWNLOAD intent.
									audioCacheService.download(audioUrl, false, true, pendingIntent);
								}
								else
								{
									Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioUrl);
									downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
									downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingIntent);
									startService(downloadIntent);
								}
								getEventName();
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
			}
			// A plain download, with no auto-play, for a downloadable track that is not a stream.
			case 12:
			{
				if (playlist != null)
				{
					AudioItem trackItem = playlist.getItem(position);
					if ((trackItem != null) && trackItem.isDownloadable())
					{
						if (!trackItem.trackType.isStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.downloadIfMissing(trackItem.uri);
							}
							else
							{
								Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", trackItem.uri);
								downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
			}
			// Cancelling needs the bound cache service; there is no intent fallback.
			case 13:
			{
				if ((playlist != null) && (audioCacheService != null))
				{
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null)
					{
						audioCacheService.cancelDownload(trackItem.uri);
					}
				}
				break;
			}
			case 14:
			case 15:
				playTrack(position);
				getEventName();
				getActivityTitleForAnalytics();
				break;
			// Pause and stop act only when the position is the service's current index in this
			// list; otherwise the choice is ignored.
			case 16:
				if (audioService != null)
				{
					boolean isCurrent = false;
					if ((playlist != null) && playlist.isSameAs(audioService.getPlaylist()))
					{
						isCurrent = playlist.isCurrentIndex(position);
					}
					if (isCurrent)
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null)
				{
					boolean isCurrent = false;
					if ((playlist != null) && playlist.isSameAs(audioService.getPlaylist()))
					{
						isCurrent = playlist.isCurrentIndex(position);
					}
					if (isCurrent)
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Resets the downloaded size to 0. If the item is the current track, playback is
			// stopped first; the list is repainted only when something changed.
			case 18:
				if ((audioService != null) && (playlist != null))
				{
					boolean changed = false;
					boolean isCurrent = false;
					if (playlist.isSameAs(audioService.getPlaylist()))
					{
						isCurrent = playlist.isCurrentIndex(position);
					}
					if (isCurrent)
					{
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						changed = true;
						audioService.stop();
						if (audioCacheService != null)
						{
							audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
						}
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setDownloadedSize(playlist.getUri(position), 0);
						changed = true;
					}
					if (changed)
					{
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached file, directly or through a DELETE intent when the cache service
			// is not bound.
			case 19:
			{
				if (playlist != null)
				{
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.deleteDownload(trackItem.uri);
						}
						else
						{
							Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", trackItem.uri);
							startService(deleteIntent);
						}
					}
				}
				break;
			}
			// Writing system settings is checked before the storage permission; when it is
			// missing, requestWriteSettings saves the request and onActivityResult continues it.
			case RINGTONE_GROUP:
				if (ringtoneAllowed)
				{
					if (canWriteSettings())
					{
						setRingtoneWithPermission(1, position);
					}
					else
					{
						requestWriteSettings(1, position);
					}
				}
				break;
			case NOTIFICATION_SOUND_GROUP:
				if (notificationAllowed)
				{
					if (canWriteSettings())
					{
						setRingtoneWithPermission(2, position);
					}
					else
					{
						requestWriteSettings(2, position);
					}
				}
				break;
			case ALARM_SOUND_GROUP:
				if (alarmAllowed)
				{
					if (canWriteSettings())
					{
						setRingtoneWithPermission(3, position);
					}
					else
					{
						requestWriteSettings(3, position);
					}
				}
				break;
			case AUDIO_INFO_GROUP:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						// Only records the item and opens the progress dialog; onPrepareDialog
						// starts the matching info task.
						pendingItem = audioItem;
						showDialog(PROGRESS_DIALOG);
					}
				}
				break;
			case SHARE_TRACK_GROUP:
				if (shareAllowed)
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							String listeningText = getListeningText(audioItem);
							// getListeningText always wraps its result in listening_to.
							if (listeningText.length() == 0)
							{
								listeningText = getString(R.string.listening_to, AppNames.getStationName(this, accentColorIndex));
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningText);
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
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case PROGRESS_DIALOG:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						if (infoTask != null)
						{
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							removeDialog(PROGRESS_DIALOG);
						}
					}
				});
				break;
			case TRACK_INFO_DIALOG:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							showingTrackInfo = false;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							showingTrackInfo = false;
						}
					}).create();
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
		// Each of the five info sections shows its heading, divider and text only when the text is
		// non-empty; otherwise all three are hidden.
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
			case TRACK_INFO_DIALOG:
				if (showingTrackInfo && (trackInfoView != null))
				{
					TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null)
					{
						textView.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
					}
					View headingView = trackInfoView.findViewById(R.id.artist_heading);
					View dividerView = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.VISIBLE);
						}
						if (dividerView != null)
						{
							dividerView.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.GONE);
						}
						if (dividerView != null)
						{
							dividerView.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}
					headingView = trackInfoView.findViewById(R.id.album_heading);
					dividerView = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.VISIBLE);
						}
						if (dividerView != null)
						{
							dividerView.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.GONE);
						}
						if (dividerView != null)
						{
							dividerView.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}
					headingView = trackInfoView.findViewById(R.id.year_heading);
					dividerView = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.VISIBLE);
						}
						if (dividerView != null)
						{
							dividerView.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.GONE);
						}
						if (dividerView != null)
						{
							dividerView.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}
					headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					dividerView = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.VISIBLE);
						}
						if (dividerView != null)
						{
							dividerView.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.GONE);
						}
						if (dividerView != null)
						{
							dividerView.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}
					headingView = trackInfoView.findViewById(R.id.description_heading);
					dividerView = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.VISIBLE);
						}
						if (dividerView != null)
						{
							dividerView.setVisibility(View.VISIBLE);
						}
						if (textView != null)
						{
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								final ScrollView sv = scrollView;
								// The scroll is posted so that it runs after the dialog lays out
								// its text; scrolling before layout would not move it.
								scrollView.post(new Runnable()
								{
									@Override
									public void run()
									{
										sv.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.GONE);
						}
						if (dividerView != null)
						{
							dividerView.setVisibility(View.GONE);
						}
						if (textView != null)
						{
							textView.setVisibility(View.GONE);
						}
					}
				}
				break;
			case PROGRESS_DIALOG:
				// A stream gets StreamInfoTask2 unless its uri equals lastBadHtml, in which case
				// empty info is shown. Other tracks get AssetInfoTask for bundled assets and
				// StreamInfoTask otherwise, and both fill the fields through audioInfoReady.
				AudioItem item = pendingItem;
				if (item != null)
				{
					if (item.trackType.isStream())
					{
						String html = item.uri;
						boolean isNewBad = isNewBadHtml(html);
						if (isNewBad)
						{
							pendingItem = item;
							StreamInfoTask2.StreamInfoTaskListener listener = new StreamInfoTask2.StreamInfoTaskListener()
							{
								@Override
								public void streamInfoReady(final AudioItem trackItem, final StreamInfo streamInfo)
								{
									showTrackInfo(item, streamInfo);
								}
							};
							StreamInfoTask2 task = new StreamInfoTask2(listener);
							infoTask = task;
							task.execute(item.uri);
						}
						else
						{
							showTrackInfo(item, StreamInfo.empty());
						}
					}
					else
					{
						pendingItem = item;
						TrackInfoTask.TrackInfoListener listener = new TrackInfoTask.TrackInfoListener()
						{
							@Override
							public void audioInfoReady(final AudioItem trackItem, final AudioInfo audioInfo)
							{
								removeDialog(PROGRESS_DIALOG);
								infoTask = null;
								pendingItem = null;

								trackInfoTitle = audioInfo.title;
								trackInfoArtist = audioInfo.artist;
								trackInfoAlbum = audioInfo.album;
								trackInfoYear = audioInfo.year;
								trackInfoShoutcast = "";
								trackInfoDescription = audioInfo.description;
								trackInfoScrollY = 0;

								showingTrackInfo = true;
								showDialog(TRACK_INFO_DIALOG);
							}
						};
						if (item.isAsset())
						{
							AssetInfoTask task = new AssetInfoTask(listener);
							infoTask = task;
							try
							{
								String assetUrl = item.uri;
								String audioFolder = playlist.folder;
								if ((audioFolder != null) && (!"".equals(audioFolder)))
								{
									// A non-empty playlist folder is put in front of the asset
									// path; for example, folder "audio" and uri "a.mp3" open
									// "audio/a.mp3".
									assetUrl = audioFolder + '/' + assetUrl;
								}
								AssetFileDescriptor afd = getAssets().openFd(assetUrl);
								task.execute(afd);
							}
							catch (IOException ex)
							{
								// If the asset cannot be opened, the task and pending item are
								// cleared and the progress dialog is removed, so nothing waits for
								// a result.
								ex.printStackTrace();
								infoTask = null;
								pendingItem = null;
								if (handler != null)
								{
									handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											removeDialog(PROGRESS_DIALOG);
										}
									});
								}
							}
						}
						else
						{
							StreamInfoTask task = new StreamInfoTask(listener);
							infoTask = task;
							task.execute(item.uri);
						}
					}
				}
				else if (handler != null)
				{
					// With no pending item, for example after the item was cleared, the dialog is
					// removed through a post instead of inside onPrepareDialog.
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							removeDialog(PROGRESS_DIALOG);
						}
					});
				}
				break;
		}
	}

	/** Called by the piece StreamInfoResultListener with a stream's statistics. */
	static void showStreamInfo(Shoutcastradio_1615205850_f1866da6aa activity, AudioItem trackItem, StreamInfo streamInfo)
	{
		// showTrackInfo clears the task and the pending item and posts the dialog switch to
		// handler, so a caller on another thread does not touch the views directly.
		activity.showTrackInfo(trackItem, streamInfo);
	}

	// For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
	// showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
	static void clearInfoTask(Shoutcastradio_1615205850_f1866da6aa page)
	{
		page.infoTask = null;
	}

	static void resetTrackInfoScroll(Shoutcastradio_1615205850_f1866da6aa page)
	{
		// onPrepareDialog scrolls to this value, so 0 opens the info dialog at its top.
		page.trackInfoScrollY = 0;
	}

	static void clearPendingItem(Shoutcastradio_1615205850_f1866da6aa page)
	{
		page.pendingItem = null;
	}
}
