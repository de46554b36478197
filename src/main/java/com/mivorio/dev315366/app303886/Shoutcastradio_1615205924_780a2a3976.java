/*
 * Shows a radio playlist, drives playback through a bound AudioService and downloads through a
 * bound AudioCacheService, and keeps the on-screen controls in step with the services' local
 * broadcasts. onCreate either builds the playlist straight from resource arrays or asks the
 * playlist manager service to load or expand it; the result comes back through
 * PlaylistManagerReceiver, which installs it in the adapter and the service. onStart binds both
 * services and registers three local receivers, and onStop saves the playlist, unbinds and
 * unregisters them, so the two calls must stay paired. Ringtone, notification and alarm actions
 * from the context menu pass through a WRITE_SETTINGS check, then a storage permission check,
 * before SetRingtoneService is started. The track info dialog is filled by background metadata
 * tasks, and its text fields are kept in the instance state so the dialog can be rebuilt after the
 * activity is recreated.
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
 * 
 * Main activity for Audio template
 * 
 */
public class Shoutcastradio_1615205924_780a2a3976 extends MivorioActivity 
	implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
		PlaylistAdapter.ContextMenuListener
{
	// Context menu item assignments
	private static final int CONTEXT_MENU_RINGTONE      = 1;
	/**
	 * These values serve as menu group ids, not item ids: onItemContextMenu passes the track's
	 * playlist position as the item id, and onContextItemSelected dispatches on getGroupId() and
	 * reads the position back with getItemId(). Each value must differ from every other one in
	 * this list.
	 */
	private static final int CONTEXT_MENU_NOTIFICATION  = 2;
	private static final int CONTEXT_MENU_ALARM         = 3;
	private static final int CONTEXT_MENU_SHARE         = 4;
	private static final int CONTEXT_MENU_DOWNLOAD		= 11;
	private static final int CONTEXT_MENU_DOWNLOAD_ONLY	= 12;
	private static final int CONTEXT_MENU_QUEUE_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_DELETE_DOWNLOAD	= 19;
	private static final int CONTEXT_MENU_PLAY_TRACK	= 14;
	private static final int CONTEXT_MENU_RESUME_TRACK	= 15;
	private static final int CONTEXT_MENU_PAUSE_TRACK	= 16;
	private static final int CONTEXT_MENU_STOP_TRACK	= 17;
	private static final int CONTEXT_MENU_QUEUE_TRACK	= 18;
	private static final int CONTEXT_MENU_TRACK_INFO	= 6;
	
	private static boolean sUseContextMenu = true;

	// Request codes to indicate the feature we're verifying is allowed
	private static final int REQUEST_RINGTONE_PERMISSION = 1;
	/**
	 * These codes go both to ActivityCompat.requestPermissions and into pendingPermissionType, and
	 * onRequestPermissionsResult maps each one back to the RingtoneManager sound type to set.
	 */
	private static final int REQUEST_NOTIFICATION_PERMISSION = 2;
	private static final int REQUEST_ALARM_PERMISSION = 3;

	// Request code to indicate we're handling the WRITE_SETTINGS result
	private static final int REQUEST_WRITE_SETTINGS = 50;

	// Dialog ids
	private static final int TRACK_INFO_DIALOG = 2;
	/**
	 * Ids for the managed dialogs: onCreateDialog builds each dialog once, and onPrepareDialog
	 * refills it on every showDialog call. Showing TRACK_INFO_PROGRESS_DIALOG is what starts the
	 * metadata fetch.
	 */
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

	// Player type value handed to the AudioService
	private static final int PLAYER_TYPE = 3;

	/**
	 * Set only from onToolbarSwatchReady when a background color other than -1 arrives, and used
	 * as the background of the music controls layout.
	 */
	private int toolbarColor;

	/**
	 * Static, so every instance of this activity shares one resolver; isParentReachable asks it
	 * with the "material" key.
	 */
	private static MivorioActivity.ParentResolver parentChecker = new MivorioActivity.ParentResolver();

	// Currently displayed status text
	private String statusText;
	
	// What permission we're waiting to receive
	// Can be:
	//   REQUEST_RINGTONE_PERMISSION
	//   REQUEST_NOTIFICATION_PERMISSION
	//   REQUEST_ALARM_PERMISSION
	//   -1 == None pending
	private int pendingPermissionType = -1;

	// Save the context menu item we're confirming permission for
	private int pendingPermissionRequest = -1;

	// The type of player read from the preferences
	private PlayerType playbackMode = PlayerType.STREAM;

	// A reusable toast for short status messages
	private Toast toast = null;
	
	// Accent color is used to highlight various items like playback position, current track, etc.
	private int accentColor = 0xdfffffff;
	/**
	 * Starts equal to accentColor and is replaced in applyToolbarColor by the toolbar theme's
	 * accent, with accentColor as the fallback.
	 */
	private int themeAccent = 0xdfffffff;

	// True when bound to the AudioService
	private boolean serviceBound = false;

	// True once a bind to the AudioService was requested
	private boolean bindRequested = false;

	/**
	 * Each flag gates a context menu entry in onItemContextMenu and is checked again in
	 * onContextItemSelected. Both start false, so those entries appear only once something sets
	 * the flag to true.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;

	/**
	 * Gates the Share entry of the track context menu and its handling in onContextItemSelected.
	 */
	private boolean shareAllowed = true;

	/**
	 * When false, onCreateOptionsMenu removes the share item from the options menu; when true, the
	 * item is pinned to the action bar with the share icon.
	 */
	private boolean shareActionVisible = true;

	// True when the current time text is displayed
	// When paused, it flashes
	private boolean progressBlinkVisible = false;

	// Used to post Runnables to the main thread
	private final Handler handler = new Handler();

	// Display rotation when the activity was created
	private int displayRotation = -1;

	// Track to start playing once the playlist is ready
	private int autoPlayTrack = -1;

	// The current playlist
	private Playlist playlist;

	// Current playback position
	private TextView currentTimeView;

	// Song title
	private TextView trackTitleView;

	// Controller used to control the AudioService instance
	// Filled in when service binds, null when unbound
	private AudioService audioService;

	// Receiver to get AudioService state change broadcasts
	private AudioServiceReceiver audioReceiver;

	// Play/pause/stop
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	// Playback position bar
	private SeekBar seekBar;

	// Includes ring, notification and alarm sounds
	private SetRingtoneReceiver ringtoneReceiver;

	// Receives the playlist manager broadcasts
	private PlaylistManagerReceiver playlistReceiver;

	// Used to register the broadcast receivers
	private LocalBroadcastManager broadcastManager;

	// Displays the items in the playlist
	protected RecyclerView recyclerView;

	// Manages the layout
	protected LinearLayoutManager layoutManager;

	// The refresh menu item displays a progress indicator
	private MenuItem refreshMenuItem;

	// Keeps track of whether we should display a progress indicator
	private boolean progressActive;

	// If false, remove the refresh icon from the action bar
	private boolean needRefreshAction;

	// True when the user is viewing the track info metadata
	boolean showingTrackInfo;

	// Content of the track info dialog
	private View trackInfoView;

	// Information about the stream
	// These are so we can re-create the dialog if the activity is destroyed and re-created
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	// Item whose track info is being fetched
	AudioItem pendingItem;

	// Stores the scroll position of the track info view
	int trackInfoScrollY;

	// Task to get metadata from the server
	TrackInfoTask infoTask;

	// Reference to the html of the last bad page
	volatile String lastBadHtml;

	// Resource id of the application name
	int appNameResId = -1;

	// Whether or not we should expand the playlist
	private boolean playlistExpandable;

	// Indicates that following binding to the service 
	// playback of the first item should begin
	private boolean autoPlayPending;
	
	// True while a configuration change retains the activity state
	private boolean retainingInstance;

	// Controller used to control the AudioCacheService instance
	// Filled in when service binds, null when unbound
	private AudioCacheService audioCacheService;

	// True when bound to the AudioCacheService
	private boolean cacheBound;

	// State of the cache for the files in this activity
	private CacheSession cacheHolder;

	// Queues update of the state of the cached items
	private PlaylistSyncTask cacheSyncTask;


	// Defines callbacks for service binding, passed to bindService() 
	private ServiceConnection audioServiceConnection = new ServiceConnection() 
	{
		// Runs when bindService succeeds. The service is unwrapped from the ServiceBinder's
		// reference, and the checks below still guard against a null result. The method refreshes
		// the controls, restarts the blink if this playlist is paused on the service, reconciles
		// the two playlists, and then performs any auto-play that was deferred until a service was
		// available.
		@Override
		public final void onServiceConnected(ComponentName className,
				IBinder service) 
		{
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
			updateControls();

			if((audioService != null) && (isPlaylistPlaying()))
			{
				if(audioService.getState() == AudioService.PlaybackState.Paused)
				{
					startBlinking();
				}
			}
			
			if((playlist != null) && (audioService != null))
			{
				// Make sure the activity uses the same playlist as the service
				Playlist servicePlaylist = audioService.getPlaylist();
				// If the service already holds a non-empty list with the same content, the
				// activity adopts the service's instance so both sides share one current index and
				// player state. If the service holds a different list, nothing is changed and the
				// service keeps playing it. If the service has no list, it gets this activity's
				// list, with auto-play off.
				if((servicePlaylist != null) && (servicePlaylist.size() != 0))
				{
					if(playlist.isSameAs(servicePlaylist))
					{
						playlist = servicePlaylist;
						audioService.playerType = PLAYER_TYPE;
						audioService.setAutoPlay(false);
						
						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
						if(adapter != null)
						{
							adapter.setPlaylist(servicePlaylist);
						}
					}				
				}
				else
				{	
					audioService.setPlaylist(playlist);
					audioService.playerType = PLAYER_TYPE;
					audioService.setAutoPlay(false); // Only start when PLAY or PREV or NEXT is tapped
				}

				// Start playing the one selected by the user before going to another activity
				// As in updateAdapter, auto-play starts only when the service is stopped, or paused
				// on another list.
				boolean canAutoPlay = audioService.isStopped()
						|| (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
				// An explicit AutoPlayTrack index from the launching intent takes precedence over
				// the default first-track start. Both markers are cleared whether or not playback
				// began, so auto-play is attempted at most once; updateAdapter makes the same
				// attempt, so whichever of the playlist and the service becomes ready last
				// performs it.
				if(autoPlayTrack >= 0)
				{
					if(canAutoPlay)
					{
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if(autoPlayPending)
				{
					if(canAutoPlay)
					{
						playTrack(0);
					}
					autoPlayPending = false;
				}
			}
		}

		// Only the bound flag is cleared here; the audioService reference itself is left in place.
		@Override
		public final void onServiceDisconnected(ComponentName name) 
		{	
			serviceBound = false;
		}
	};

	// Defines callbacks for cache service binding, passed to bindService() 
	private ServiceConnection cacheServiceConnection = new ServiceConnection() 
	{
		// Selects the shared cache data file and this activity's own cache file as soon as the
		// binding arrives. audioCacheService stays null until then, so every use of the field
		// elsewhere in this class comes after this setup.
		@Override
		public final void onServiceConnected(ComponentName className,
				IBinder service) 
		{
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;			

			// These specify where to find the cache data and index files

			audioCacheService.selectCache("audio_cache.dat");
			audioCacheService.setCacheFile("Shoutcastradio_1615205924_780a2a3976_cache.dat");
		}

		// Besides the bound flag, the cache session state is dropped, because it belongs to the
		// service that just went away.
		@Override
		public final void onServiceDisconnected(ComponentName name) 
		{	
			cacheBound = false;
			cacheHolder = null;
		}
	};
	
	/**
	 * Builds the share text for a track as "title (artist, album, year)", leaving out missing
	 * parts, and appends the path for remote items. Example: title "Morning", artist "Ann", no
	 * album, year "1999" gives "Morning (Ann, 1999)". With no title, the path alone is used, and
	 * the remote path is then not appended a second time. A null item yields an empty title inside
	 * the listening_to text.
	 */
	final private String getListeningText(AudioItem item)
	{
		String title = "";
		
		if(item != null)
		{
			String trackTitle = item.title;
			if((trackTitle != null) && (trackTitle.length() > 0))
			{
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				
				// The parenthesis is added only when at least one of artist, album or year is
				// non-empty, and the parts present are joined by ", " in that fixed order.
				if(hasArtist || hasAlbum || hasYear)
				{
					trackTitle += " (";
					if(hasArtist)
					{
						trackTitle += artist;
						if(hasAlbum)
						{
							trackTitle += ", " + album;
						}						
						if(hasYear)
						{
							trackTitle += ", " + year;
						}
					}
					else if(hasAlbum)
					{
						trackTitle += album;
						if(hasYear)
						{
							trackTitle += ", " + year;
						}
					}
					else
					{
						if(hasYear)
						{
							trackTitle += year;
						}
					}
					trackTitle += ")";
				}
				
				title = trackTitle;
				// For remote items the stream path follows the title after one space, so the
				// shared text also carries the address of the stream.
				if(item.isRemote())
				{
					if(title.length() > 0)
					{
						title += " ";
					}
					title += item.path;
				}
			}
			else
			{
				String path = item.path;
				if((path != null) && (path.length() > 0))
				{
					title = item.path;
				}
			}
		}

		// The title is always formatted into the listening_to resource, even when it is empty.
		return getString(R.string.listening_to, title);
	}
	
	// Called when the user selects one of the ring, notification or alarm items of the context menu
	private void requestSetSound(int requestType, int requestItem)
	{
		// Save this request
		pendingPermissionType = requestType;
		// The request is saved so that callbacks arriving later (dialog buttons, the permission
		// result, the settings screen result) know which track position and sound type to apply. A
		// value of -1 in both fields means nothing is pending.
		pendingPermissionRequest = requestItem;

		// See if we already have the permission

		final int Ok = PackageManager.PERMISSION_GRANTED;
		// Only WRITE_EXTERNAL_STORAGE is checked here; the WRITE_SETTINGS check happens before
		// this method is called. When the permission is missing, requestType (1 to 3) is used as
		// the permission request code, and onRequestPermissionsResult turns it back into a sound
		// type, using pendingPermissionRequest as the track position.
		int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if(writeStorage != Ok)
		{
			// We need permission to set the sound

			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Show an explanation to the user *asynchronously*
				// After the user sees the explanation, try again to request the permission
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener()
						{
							@Override
							public final void onClick(DialogInterface dialog, int which)
							{
								switch(which)
								{
								case DialogInterface.BUTTON_POSITIVE:
									// Uses the pending type read at click time. This is the same
									// value as requestType unless another request replaced it
									// while the rationale dialog was open.
									ActivityCompat.requestPermissions(Shoutcastradio_1615205924_780a2a3976.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
									break;
								// Any answer other than OK discards the saved request, so a later
								// permission result has no track to apply it to.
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
						},
						new DialogInterface.OnCancelListener()
						{
							@Override
							public final void onCancel(DialogInterface dialog)
							{
								pendingPermissionType = -1;
								pendingPermissionRequest = -1;
							}
						});
			}
			else
			{
				// No explanation needed, request the permission.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestType);
			}
		}
		else
		{
			// We have been granted this permission; set the sound
			switch(requestType)
			{
			// Maps the request type to its RingtoneManager type. An unknown type sets nothing, but
			// the pending request is still cleared below.
			case REQUEST_RINGTONE_PERMISSION:
				setAsSound(requestItem, RingtoneManager.TYPE_RINGTONE);
				break;
			case REQUEST_NOTIFICATION_PERMISSION:
				setAsSound(requestItem, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case REQUEST_ALARM_PERMISSION:
				setAsSound(requestItem, RingtoneManager.TYPE_ALARM);
				break;
			}

			// Done processing the request
			pendingPermissionType = -1;
			pendingPermissionRequest = -1;
		}
	}

	// Loads the playlist from its file
	private void loadPlaylist(long maxCacheAge)
	{
		// Asynchronous: the playlist manager service reads the JSON playlist file, accepting it
		// only within maxCacheAge milliseconds. The answer comes back as a PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver, which installs the playlist or
		// falls back to expandPlaylist.
		Intent playlistIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205924_780a2a3976.PlaylistManager.action.LOAD",
										   null,
										   Shoutcastradio_1615205924_780a2a3976.this,
										   Shoutcastradio_1615205924_780a2a3976_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205924_780a2a3976_playlist.json");
		playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAge);
		startService(playlistIntent);
	}

	/**
	 * Callback target of the metadata tasks. It clears infoTask and pendingItem right away, so
	 * onSaveInstanceState stops saving the item and the progress dialog's cancel listener no
	 * longer acts. All dialog work is posted to the main-thread handler.
	 */
	private void showTrackInfo(final AudioItem item, final StreamInfo info)
	{
		infoTask = null;
		pendingItem = null;

		if(handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public final void run()
				{
					removeDialog(TRACK_INFO_PROGRESS_DIALOG);

					String shoutcast = "";

					// The check against StreamInfo.empty() uses a reference comparison, so only
					// that exact instance, or null, counts as having no stream data.
					if((info != null) && (info != StreamInfo.empty()))
					{
						String newLine = System.getProperty("line.separator");

						// Example: item title "Jazz FM" with stream name "Smooth 24" gives "Jazz
						// FM", a blank line, then "Smooth 24". An empty stream name leaves just
						// the item title.
						if(info.getName().length() > 0)
						{
							trackInfoTitle = item.title + newLine + newLine + info.getName();
						}
						else
						{
							trackInfoTitle = item.title;
						}
						// Builds one line each for on/offline status (any non-zero status means
						// online), current and total listeners, peak listeners, maximum listeners
						// and bitrate.
						shoutcast = getString((info.status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline);
						shoutcast += newLine + getString(R.string.metadata_current_listeners, info.currentListeners, info.totalListeners);
						shoutcast += newLine + getString(R.string.metadata_peak_listeners, info.peakListeners);
						shoutcast += newLine + getString(R.string.metadata_max_listeners, info.maxListeners);
						shoutcast += newLine + getString(R.string.metadata_bitrate, info.bitrate);
					}
					else
					{		
						trackInfoTitle = item.title;
					}

					// Artist, album and year are cleared because stream info fills only the title,
					// the trackInfoShoutcast block and the description; onPrepareDialog hides
					// every section whose text is empty.
					trackInfoShoutcast = shoutcast;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;

					// Prepare the dialog by setting up its dialog info.
					trackInfoScrollY = 0;

					// Show the dialog.
					showingTrackInfo = true;
					showDialog(TRACK_INFO_DIALOG);

					isNewHtml(item.path);
				}
			});
		}    	
	}

	/**
	 * True when a service is bound and its playlist has the same content as this activity's
	 * playlist, whatever the play state. This gates the controls, the prev/next routing and every
	 * AudioServiceReceiver update.
	 */
	private boolean isPlaylistPlaying()
	{
		return (audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist()));
	}

	// Hands the loaded playlist to the service, keeping the track that is playing
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		if((audioService != null) && (newPlaylist != null))
		{
			// If the service already holds the activity's current playlist object, no index needs
			// remapping. Otherwise the new list is only handed over when its content matches the
			// service's list; for a different list the method returns without touching the
			// service.
			Playlist servicePlaylist = audioService.getPlaylist();
			if(servicePlaylist != null)
			{
				Playlist.ensureInitialized();
				if(!servicePlaylist.isSameInstance(playlist))
				{
					if(!servicePlaylist.isSameAs(newPlaylist))
					{
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// If the service's current index is -1 or no longer points at the item the
					// service is playing, the playing item is looked up in the new list, first by
					// item and then by path. Example: service at index 2 but playing the track now
					// at index 4 of the new list, so the new list's current index becomes 4. If
					// nothing is found the index stays -1 and isValidIndex rejects it, leaving the
					// new list's own index.
					if((index == -1) || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if(currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							if(index == -1)
							{
								index = newPlaylist.indexOfUri(currentItem.path);
							}
						}
						else
						{
							index = -1;
						}
					}
					if(newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the service's playback state so that saveListPosition writes the state
				// the service really has.
				newPlaylist.playerState = audioService.getState();
			}
			// Reached also when the service has no playlist at all, in which case the new list is
			// handed over as it is.
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = PLAYER_TYPE;
		}
	}

	// Called when the the user turns repeat off/one/all
	private void setRepeatMode(Playlist.RepeatMode newMode, String toastText)
	{
		// Applies the mode to the service and to the activity's playlist separately, because the
		// two may be different objects. The mode is then stored under REPEAT_MODE with a
		// synchronous commit.
		if(audioService != null)
		{
			audioService.setRepeatMode(newMode);
		}
		
		if(playlist != null)
		{
			playlist.repeatMode = newMode;
		}
		
		// Save the mode in the app preferences
		SharedPreferences preferences = getAppPrefs();
		if(preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null)
			{
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}

		if((toastText != null) && (toastText.length() > 0))
		{
			showToast(toastText);
		}
	}

	/**
	 * One Toast is created lazily and reused, so a new status message replaces the one on screen
	 * instead of queuing behind it. Null or empty text shows nothing.
	 */
	private void showToast(String text)
	{
		if((text != null) && (text.length() > 0))
		{
			if(toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Returns the display name of a RingtoneManager sound type. Callers pass only the three types
	 * handled here; any other value throws IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType)
	{
		int nameId;
		switch(soundType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			nameId = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			nameId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			nameId = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + String.valueOf(soundType));
		}

		return getString(nameId);
	}

	/**
	 * Before Android M the WRITE_SETTINGS permission is granted at install, so this returns true;
	 * from M on, Settings.System.canWrite reports whether the user has allowed it for this app.
	 */
	private boolean canWriteSettings()
	{
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
				android.provider.Settings.System.canWrite(this);
	}

	// Show a popup asking the user to allow changing the system settings
	private void requestWriteSettings(final int requestType, final int requestItem) 
	{
		// Save this request
		pendingPermissionType = requestType;
		pendingPermissionRequest = requestItem;

		// On OK the system write-settings screen opens. onActivityResult then checks
		// canWriteSettings again and, if allowed, continues with requestSetSound using the request
		// saved above.
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						switch(which)
						{
						case DialogInterface.BUTTON_POSITIVE:

							// Go to the settings screen; the result is handled in onActivityResult()
							Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
							// The "package:" URI opens the settings page of this application
							// package, so it must match the app's package name.
							intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
							startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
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
				},
				new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialog)
					{
						pendingPermissionType = -1;
						pendingPermissionRequest = -1;
					}
				});
	}

	// Save the playlist we are using in the activity
	private void savePlaylist()
	{
		// The SAVE intent carries only the file name; the playlist itself is placed with the
		// manager through setCurrentPlaylist before the service is started.
		Intent playlistIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205924_780a2a3976.PlaylistManager.action.SAVE",
										   null,
										   Shoutcastradio_1615205924_780a2a3976.this,
										   Shoutcastradio_1615205924_780a2a3976_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205924_780a2a3976_playlist.json");
		Shoutcastradio_1615205924_780a2a3976_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}

	/**
	 * Only the MEDIA_MOUNTED state counts; storage mounted read-only, or absent, returns false.
	 */
	private static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// Asks the SetRingtoneService to set the item as the given sound type
	private void setAsSound(int requestItem, int requestType)
	{
		// Checks, in order, that external storage is mounted, that a playlist exists, that the
		// position is valid, that the item is not a live stream and, for ringtones only, that the
		// device has a phone. Each failure shows its own toast. Unlike requestSetSound, the
		// arguments here are the track position first and a RingtoneManager type second.
		if(isExternalStorageMounted())
		{
			if(playlist != null)
			{
				AudioItem item = null;
				if(playlist.isValidIndex(requestItem))
				{
					item = playlist.getItem(requestItem);
				}
				if(item != null)
				{
					if(!item.trackType.isStream())
					{
						// A device without telephony (phone type NONE) cannot use a ringtone, but
						// notification and alarm sounds are still set for it.
						if(!hasPhoneService() && (requestType == RingtoneManager.TYPE_RINGTONE))
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							// The item, its playlist folder and the sound type travel as extras.
							// The service reports back with RINGTONE_SET or ERROR broadcasts,
							// which SetRingtoneReceiver is registered for in onStart.
							Intent request = new Intent(this, SetRingtoneService.class);
							request.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
							request.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folderPath);
							request.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", requestType);
							startService(request);
						}
					}
					else
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(requestType)), Toast.LENGTH_LONG).show();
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
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(requestType)), Toast.LENGTH_LONG).show();
		}
	}

	// Displays the current playback position
	private void setCurrentTime(String current)
	{
		// The view is looked up once and cached. It is not cleared in onStop, unlike the title
		// view and the seek bar.
		if(currentTimeView == null)
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if(currentTimeView != null)
		{
			currentTimeView.setText(current);
		}
	}

	// Starts the given track of the playlist on the service
	private void playTrack(int index)
	{
		// The activity playlist's current index is moved even when nothing can be played yet, so
		// the list highlight follows the tap. Playback needs both an adapter item at that position
		// and a bound service, and recyclerView must already exist (it is set in onCreate).
		if(playlist != null)
		{
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		if((((adapter != null) ? adapter.getItem(index) : null) != null) && (audioService != null))
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = PLAYER_TYPE;
			audioService.setAutoPlay(false);
			// The PLAY request goes through startService, not just the binder, so the service
			// keeps running after this activity unbinds in onStop.
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
			startService(playIntent);
			// Clearing the cached view makes the next updateControls call setTrackTitle with the
			// service's now-playing text, which also looks the view up again.
			trackTitleView = null;
			// If the binding has been dropped, the service is bound again with the same play
			// intent and updateControls is left to onServiceConnected.
			if(!serviceBound)
			{
				bindRequested = true;
				bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			updateControls();
		}
	}
	
	// Returns true if the device has a phone service
	private boolean hasPhoneService()
	{
		// Returns true when the TelephonyManager is unavailable, and false only when it reports
		// PHONE_TYPE_NONE.
		TelephonyManager telephonyService = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyService != null)
		{
			return (telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return true;
	}

	/**
	 * The refresh menu item exists only after onCreateOptionsMenu. Until then the request is
	 * remembered in progressActive, which onCreateOptionsMenu replays and onSaveInstanceState
	 * keeps across recreation.
	 */
	private void startProgress()
	{
		if(refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
			progressActive = false;
		}
		else
		{
			progressActive = true;
		}
	}

	private void stopProgress()
	{
		if(refreshMenuItem != null)
		{
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressActive = false;
	}

	// Shows the play state, track title and position of the service
	private void updateControls()
	{
		// Does nothing unless the service plays this activity's playlist. While the service is
		// active, the title is set only if no title view is cached, and a position of -1 shows as
		// "0:00"; an inactive service shows "0:00". The play/pause buttons are refreshed in both
		// cases.
		if((audioService != null) && isPlaylistPlaying())
		{
			if(audioService.isActive())
			{
				if(trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				setCurrentTime((position != -1) ? TimeFormatter.format(position) : "0:00");
				if(audioService.isPlaying() && (currentTimeView != null))
				{
					// Removing pending callbacks before posting keeps a single one-second ticker
					// chain alive even when updateControls runs many times.
					currentTimeView.removeCallbacks(progressTicker);
					currentTimeView.postDelayed(progressTicker, 1000);
				}
			}
			else
			{
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	private void startBlinking()
	{
		if(blinkController != null)
		{
			blinkController.start();
		}
	}

	/**
	 * Stopping the blink can leave the time text in its INVISIBLE phase, so visibility is forced
	 * back on. Nothing happens while the time view has not been looked up.
	 */
	private void stopBlinking()
	{
		if((blinkController != null) && (currentTimeView != null))
		{
			blinkController.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The seek bar is looked up lazily like the other views, because onStop clears the cached
	 * reference.
	 */
	private void resetProgress()
	{
		if(seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if(seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * A color of -1 means "derive it from the theme": the toolbar theme's text color becomes the
	 * accent. If the theme attribute is missing, the previous accentColor is kept. The accent
	 * tints the play, pause and stop icons with SRC_IN and colors the title and time text.
	 */
	private void applyToolbarColor(int newColor)
	{
		// Apply the new color to display items
		
		if(newColor == -1)
		{
			// No color value was given; determine it from the theme
			int toolbarStyle = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
			if(toolbarStyle != 0)
			{
				accentColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, toolbarStyle));
			}
		}
		else
		{
			accentColor = newColor;
		}
		
		// Used for lines that need to show the theme accent color
		themeAccent = accentColor;
		int toolbarStyle = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
		if(toolbarStyle != 0)
		{
			themeAccent = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, toolbarStyle), accentColor);
		}

		// This is the color applied to the player controls
		ImageView view = (ImageView)findViewById(R.id.play);
		if((view != null))
		{
			view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		view = (ImageView)findViewById(R.id.pause);
		if(view != null)
		{
			view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView = (TextView)findViewById(R.id.track_title);
		if(textView != null)
		{
			textView.setTextColor(accentColor);
		}
		textView = (TextView)findViewById(R.id.time_current);
		if(textView != null)
		{
			textView.setTextColor(accentColor);
		}
		view = (ImageView)findViewById(R.id.stop);
		if(view != null)
		{
			view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
	}

	//////////
	// PlaylistAdapter listener overrides

	@Override
	public final void onItemClick(int position)
	{
		// Negative positions, such as RecyclerView's -1 for a row no longer bound, are ignored.
		if(position < 0)
		{
			return;
		}
		playTrack(position);
		getEventName();
		getActivityTitleForAnalytics();
	}

	@Override
	public final void onItemContextMenu(ContextMenu menu, int position)
	{
		// Builds the track menu with the action as group id and the track position as item id. The
		// track info entry is added only when the item exists, and the ringtone entry also
		// requires a phone.
		if((playlist != null) && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if(item != null)
			{
				menu.setHeaderTitle(item.title);
				menu.add(CONTEXT_MENU_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if(ringtoneAllowed && hasPhoneService())
			{
				menu.add(CONTEXT_MENU_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
			}
			if(notificationAllowed)
			{
				menu.add(CONTEXT_MENU_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmAllowed)
			{
				menu.add(CONTEXT_MENU_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(shareAllowed)
			{
				menu.add(CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	//////////
	// MivorioActivity overrides

	@Override
	protected String getActivityTitleForAnalytics()
	{
		// Analytics title and type are fixed values for this radio screen.
		return getString(R.string.Shoutcastradio_1615205924_780a2a3976_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Radio";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		// Parent reachability is delegated to the shared resolver with the "material" key.
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returning from the write-settings screen: if writing is now allowed and a request is
		// still saved, requestSetSound resumes it, which then performs the storage permission
		// step. Otherwise the saved request is discarded. super always receives the result.
		if(requestCode == REQUEST_WRITE_SETTINGS)
		{
			if(canWriteSettings())
			{
				if((pendingPermissionType != -1) && (pendingPermissionRequest != -1))
				{
					requestSetSound(pendingPermissionType, pendingPermissionRequest);
				}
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
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	//////////
	// OnClickListener overrides
	
	@Override
	public void onClick(View view)
	{
		if(view != null)
		{
			switch(view.getId())
			{
			// Play hands the activity's playlist to the service and starts at its current index (0
			// without a playlist), passing the player type with it. Nothing happens until a
			// service is bound.
			case R.id.play:
				if(audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = PLAYER_TYPE;
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", PLAYER_TYPE);
					startService(playIntent);

					getEventName();
					getActivityTitleForAnalytics();
				}
				break;
			case R.id.pause:
				if(audioService != null)
				{
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case R.id.stop:
				if(audioService != null)
				{
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			// If the service plays this list, prev and next are forwarded to it. Otherwise only
			// the local list moves its current index and the rows are redrawn, so the next Play
			// starts from the new track without starting playback now.
			case R.id.prev:
				if(isPlaylistPlaying())
				{
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				}
				else if(playlist != null)
				{
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if(adapter != null)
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
				if(isPlaylistPlaying())
				{
					Intent nextIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					startService(nextIntent);
				}
				else if(playlist != null)
				{
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			// Toggles between SEQUENTIAL and SHUFFLE, using the preference-backed getShuffleMode
			// as the current value.
			case R.id.indicator_shuffle:
				if(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
				{
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat:
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the current
				// mode counts as OFF, so the first tap selects ONE_TRACK.
				switch((playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF)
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
				default:
					break;
				}
				break;
			}
		}
    }

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// An item id of -1 means the item was not built with a track position, so it is left to
		// the base class.
		int itemId = item.getItemId();
		if(itemId == -1)
		{
			return super.onContextItemSelected(item);
		}

		int groupId = item.getGroupId();
		// Only the progress dialog is shown here; onPrepareDialog starts the actual metadata fetch
		// for pendingItem.
		if(groupId == CONTEXT_MENU_TRACK_INFO)
		{
			if(playlist != null)
			{
				AudioItem selected = playlist.getItem(itemId);
				if(selected != null)
				{
					pendingItem = selected;
					showDialog(TRACK_INFO_PROGRESS_DIALOG);
				}
			}
			return true;
		}

		switch(groupId)
		{
		case CONTEXT_MENU_RINGTONE:
			// Sound entries first need WRITE_SETTINGS: when it is granted, requestSetSound runs
			// the storage permission step right away; otherwise the user is sent to the settings
			// screen first, carrying the saved request through onActivityResult.
			if(ringtoneAllowed)
			{
				if(canWriteSettings())
				{
					requestSetSound(REQUEST_RINGTONE_PERMISSION, itemId);
				}
				else
				{
					requestWriteSettings(REQUEST_RINGTONE_PERMISSION, itemId);
				}
			}
			break;
		case CONTEXT_MENU_NOTIFICATION:
			if(notificationAllowed)
			{
				if(canWriteSettings())
				{
					requestSetSound(REQUEST_NOTIFICATION_PERMISSION, itemId);
				}
				else
				{
					requestWriteSettings(REQUEST_NOTIFICATION_PERMISSION, itemId);
				}
			}
			break;
		case CONTEXT_MENU_ALARM:
			if(alarmAllowed)
			{
				if(canWriteSettings())
				{
					requestSetSound(REQUEST_ALARM_PERMISSION, itemId);
				}
				else
				{
					requestWriteSettings(REQUEST_ALARM_PERMISSION, itemId);
				}
			}
			break;
		case CONTEXT_MENU_SHARE:
			if(shareAllowed)
			{
				Intent shareIntent = null;
				if(playlist != null)
				{
					AudioItem selected = playlist.getItem(itemId);
					if(selected != null)
					{
						String text = getListeningText(selected);
						// If no listening text could be built, the station name from AppNames is
						// shared instead.
						String shareText = (text.length() == 0) ? getString(R.string.listening_to, AppNames.getStationName(this, appNameResId)) : text;
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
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
				if(shareIntent != null)
				{
					startActivity(shareIntent);
				}
			}
			break;
		case CONTEXT_MENU_DOWNLOAD:
			if(playlist != null)
			{
				AudioItem selected = playlist.getItem(itemId);
				// Downloading is offered only for downloadable items that are not live streams.
				if((selected != null) && selected.isDownloadable() && !selected.trackType.isStream())
				{
					// Each PendingIntent gets its own code from RequestCodes.next, so it is not
					// matched with an earlier PendingIntent for an equal intent, which with flags
					// 0 would reuse the earlier extras.
					int requestCode = RequestCodes.next();
					Playlist currentPlaylist = playlist;
					String title = selected.title;
					Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", PLAYER_TYPE);
					if(currentPlaylist != null)
					{
						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
					}
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615205924_780a2a3976_PlaylistManager.getActionPrefix());
					if((title != null) && !title.isEmpty())
					{
						playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
					}
					Intent loadIntent = Shoutcastradio_1615205924_780a2a3976_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615205924_780a2a3976_playlist.json");
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
					// The autoplay PendingIntent wraps a PLAY request for this track index. It
					// goes to the cache service directly when bound, and otherwise inside a
					// DOWNLOAD intent with AUTOPLAY true, so that playback can start from the
					// download.
					PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
					if(autoplayIntent != null)
					{
						if(audioCacheService != null)
						{
							audioCacheService.download(selected.path, false, true, autoplayIntent);
						}
						else
						{
							Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selected.path);
							downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", autoplayIntent);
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
			break;
		case CONTEXT_MENU_DOWNLOAD_ONLY:
			if(playlist != null)
			{
				AudioItem selected = playlist.getItem(itemId);
				if((selected != null) && selected.isDownloadable() && !selected.trackType.isStream())
				{
					// Without a bound cache service the request is sent as a DOWNLOAD intent with
					// AUTOPLAY false; with one, the download is requested only if the file is
					// missing.
					if(audioCacheService == null)
					{
						Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selected.path);
						downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
						startService(downloadIntent);
					}
					else
					{
						audioCacheService.downloadIfMissing(selected.path);
					}
				}
			}
			break;
		case CONTEXT_MENU_QUEUE_DOWNLOAD:
			if((playlist != null) && (audioCacheService != null))
			{
				AudioItem selected = playlist.getItem(itemId);
				if(selected != null)
				{
					audioCacheService.cancelDownload(selected.path);
				}
			}
			break;
		case CONTEXT_MENU_PLAY_TRACK:
		case CONTEXT_MENU_RESUME_TRACK:
			playTrack(itemId);
			getEventName();
			getActivityTitleForAnalytics();
			break;
		case CONTEXT_MENU_PAUSE_TRACK:
			// Pause and stop act only when the service plays this list and the chosen row is its
			// current track; for any other row the entry does nothing.
			if((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
			{
				audioService.playerType = PLAYER_TYPE;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			break;
		case CONTEXT_MENU_STOP_TRACK:
			if((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
			{
				audioService.playerType = PLAYER_TYPE;
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		case CONTEXT_MENU_QUEUE_TRACK:
			if((audioService != null) && (playlist != null))
			{
				boolean changed = false;
				// For the current track, playback stops before the item is queued in the cache
				// service at priority 0. Other tracks are queued only when the cache service is
				// bound. The list is redrawn only when something changed.
				if(playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
				{
					audioService.playerType = PLAYER_TYPE;
					audioService.setAutoPlay(false);
					audioService.stop();
					if(audioCacheService != null)
					{
						audioCacheService.enqueue(playlist.getItem(itemId), 0);
					}
					changed = true;
				}
				else if(audioCacheService != null)
				{
					audioCacheService.enqueue(playlist.getItem(itemId), 0);
					changed = true;
				}
				if(changed)
				{
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case CONTEXT_MENU_DELETE_DOWNLOAD:
			if(playlist != null)
			{
				AudioItem selected = playlist.getItem(itemId);
				if(selected != null)
				{
					// Like the download entries, this falls back to an intent for the cache
					// service when no binding is available.
					if(audioCacheService == null)
					{
						Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selected.path);
						startService(deleteIntent);
					}
					else
					{
						audioCacheService.deleteDownload(selected.path);
					}
				}
			}
			break;
		default:
			// Unknown groups go to the base class; every group handled above reports the item as
			// consumed.
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The views looked up below come from R.layout.audio_main, which this class supplies
		// through its setContentView() override.
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setTitle(R.string.Shoutcastradio_1615205924_780a2a3976_activity_title);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if(stub != null)
		{
			// The radio controls are inflated into the stub. View.NO_ID lets the inflated root
			// keep its own id, and the stub is hidden if inflation returns null.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			if(stub.inflate() == null)
			{
				stub.setVisibility(View.GONE);
			}
		}

		if(playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if(pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		if(stopButton == null)
		{
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if(stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		// The list's size does not depend on its contents, which lets RecyclerView skip relayout
		// of the container on adapter changes.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if(appNameResId == -1)
		{
			appNameResId = AppNames.getTitleResId(this);
		}

		// True when the track info dialog is being restored
		boolean restoringTrackInfo;
		// Restores the state written by onSaveInstanceState under the same keys. A saved
		// pendingItem means a metadata fetch was still running, so the dialog counts as being
		// restored.
		if(savedInstanceState != null)
		{
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if(pendingItem != null)
			{
				restoringTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null)
			{
				setTrackTitle(statusText);
			}
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			restoringTrackInfo = false;
		}

		Intent intent = getIntent();
		boolean fromNotification;
		if(intent != null)
		{
			// The launching intent can name a track to auto-play. The default first-track
			// auto-play happens only on a fresh launch that did not come from the notification.
			// Example: reopening from the notification gives autoPlayPending false, so the running
			// playback is left untouched.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		else
		{
			fromNotification = false;
		}
		autoPlayPending = (savedInstanceState == null) && !fromNotification;

		// If the manager is not already loading, an expandable playlist is read from its file
		// (with a max age of one day, 86,400,000 ms, or 0 while the track info dialog is open or
		// being restored). Otherwise the list is built directly from the resource arrays and shown
		// at once. The result of a load arrives later as a broadcast.
		if(!Shoutcastradio_1615205924_780a2a3976_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615205924_780a2a3976_track_types, R.array.Shoutcastradio_1615205924_780a2a3976_track_files);
			if(playlistExpandable)
			{
				needRefreshAction = true;
				loadPlaylist((!showingTrackInfo && !restoringTrackInfo) ? 86400000L : 0L);
			}
			else
			{
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Shoutcastradio_1615205924_780a2a3976/radio_playlist_80";
				Playlist.PlaylistExpander resources = expander.withResources(this,
						R.array.Shoutcastradio_1615205924_780a2a3976_track_files,
						R.array.Shoutcastradio_1615205924_780a2a3976_track_titles,
						R.array.Shoutcastradio_1615205924_780a2a3976_track_descriptions,
						R.array.Shoutcastradio_1615205924_780a2a3976_track_types);
				resources.source = Playlist.PlaylistSource.AUTOMATIC;
				resources.shuffleMode = getShuffleMode();
				// Repeat always starts OFF, and shuffle comes from the preference-backed
				// getShuffleMode.
				resources.repeatMode = Playlist.RepeatMode.OFF;
				resources.className = getClass().getName();
				playlist = resources.build();
				updateAdapter();
			}
		}
		else
		{
			if(savedInstanceState == null)
			{
				// A load is already running: on a fresh start the expandable flags are recomputed,
				// while after recreation the saved values stand. The progress indicator is shown
				// only while the manager is expanding.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615205924_780a2a3976_track_types, R.array.Shoutcastradio_1615205924_780a2a3976_track_files);
			}
			if(Shoutcastradio_1615205924_780a2a3976_PlaylistManager.isExpanding(this))
			{
				startProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

		Display defaultDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(defaultDisplay != null)
		{
			displayRotation = defaultDisplay.getRotation();
		}

		// Theme-derived colors are applied first; onToolbarSwatchReady may replace them later.
		applyToolbarColor(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch(id)
		{
		case TRACK_INFO_DIALOG:
			// OK and cancel both clear showingTrackInfo, so the dialog is neither saved nor
			// rebuilt after the next recreation.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public final void onClick(DialogInterface di, int which)
						{
							showingTrackInfo = false;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public final void onCancel(DialogInterface di)
						{
							showingTrackInfo = false;
						}
					}).create();
			break;
		case TRACK_INFO_PROGRESS_DIALOG:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling while a fetch runs stops the task and removes the dialog, so the next
				// request creates a new one. Without a running task the cancel only dismisses it.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface di)
					{
						if(infoTask != null)
						{
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							removeDialog(TRACK_INFO_PROGRESS_DIALOG);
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// Pins the share item to the action bar with the share icon, or removes it when
		// shareActionVisible is false.
		if(shareActionVisible)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		// The refresh item is kept only for expandable playlists, and a progress request made
		// before the menu existed is replayed now.
		if(needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressActive)
			{
				startProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// Reloads the content ad into the same layout after the base class handles the delayed
		// load.
		AdHelper.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy()
	{
		// Cancelling the task keeps its callback from posting dialog work for a destroyed
		// activity. The blink controller is stopped after super.onDestroy.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		switch(item.getItemId())
		{
		// This entry always reports that there is no current track.
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expandPlaylist replaces the list, so
			// updateAdapter can scroll back to it afterward.
			saveListPosition();
			expandPlaylist();
			getEventName();
			getActivityTitleForAnalytics();
			handled = true;
			break;
		// Repeat entries count as handled only when a playlist exists; otherwise the base class
		// gets the item.
		case R.id.repeat_mode_all:
			if(playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if(playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_single:
			if(playlist != null)
			{
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.share:
			{
				String text = "";
				// While the service is active, its now-playing text is shared unless it is the
				// no_track placeholder, followed by the path for remote items. Otherwise the
				// playlist's current item is used. An empty result falls back to the station name.
				if((audioService != null) && audioService.isActive())
				{
					String title = audioService.getNowPlayingText();
					if((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track)))
					{
						text = getString(R.string.listening_to, title);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if((currentItem != null) && currentItem.isRemote())
					{
						if(text.length() > 0)
						{
							text += " ";
						}
						text += currentItem.path;
					}
				}
				else if((playlist != null) && (playlist.getCurrentIndex() != -1))
				{
					text = getListeningText(playlist.getCurrentItem());
				}
				String shareText = (text.length() == 0) ? getString(R.string.listening_to, AppNames.getStationName(this, appNameResId)) : text;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(shareIntent);
				handled = true;
				break;
			}
		// The shuffle entries change the mode but report false, so the base class also receives
		// them.
		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.stop:
			if(audioService != null)
			{
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		// The base class is consulted only for items not handled above.
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The list position and the playlist state are saved on every pause.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Runs on every showDialog call. For the info dialog, each section (heading, divider line
		// and text) is visible only when its text is non-empty, and an empty title falls back to
		// track_has_no_title.
		super.onPrepareDialog(id, dialog);
		if(id == TRACK_INFO_DIALOG)
		{
			if(showingTrackInfo && (trackInfoView != null))
			{
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(titleText != null)
				{
					titleText.setText(((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) ? trackInfoTitle : getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
				{
					if(artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if(artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if(artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if(artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if(artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
				{
					if(albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if(albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if(albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if(albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if(albumText != null)
					{
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if((trackInfoYear != null) && (trackInfoYear.length() > 0))
				{
					if(yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if(yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if(yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if(yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if(yearText != null)
					{
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
				{
					if(shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if(shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if(shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if(shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if(shoutcastText != null)
					{
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
				{
					if(descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if(descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if(descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// Restore the scroll position of the dialog
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null)
						{
							// scrollTo is posted so it runs after the dialog has been laid out;
							// before layout the content has no height, so a scroll would have no
							// effect.
							scrollView.post(new Runnable()
							{
								@Override
								public final void run()
								{
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
						return;
					}
				}
				else
				{
					if(descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if(descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if(descriptionText != null)
					{
						descriptionText.setVisibility(View.GONE);
					}
				}
				return;
			}
		}
		else if(id == TRACK_INFO_PROGRESS_DIALOG)
		{
			// Chooses the fetch by item kind. For streams, the ShoutcastInfoTask runs unless the
			// path equals lastBadHtml, in which case the dialog shows without stream data. Assets
			// are read through a file descriptor by AssetMetadataTask, and all other items go to
			// MetadataInfoTask. Every task reports through showTrackInfo, which removes this
			// progress dialog.
			final AudioItem item = pendingItem;
			if(item != null)
			{
				if(item.trackType.isStream())
				{
					if(isNewHtml(item.path))
					{
						pendingItem = item;
						ShoutcastInfoTask task = new ShoutcastInfoTask(new TrackInfoTask.Callback()
						{
							@Override
							public void onTrackInfoReady(StreamInfo info)
							{
								showTrackInfo(item, info);
							}
						});
						infoTask = task;
						task.execute(new String[]{item.path});
						return;
					}
					showTrackInfo(item, StreamInfo.empty());
					return;
				}

				pendingItem = item;
				TrackInfoTask.Callback callback = new TrackInfoTask.Callback()
				{
					@Override
					public void onTrackInfoReady(StreamInfo info)
					{
						showTrackInfo(item, info);
					}
				};
				if(item.isAsset())
				{
					AssetMetadataTask task = new AssetMetadataTask(callback);
					infoTask = task;
					try
					{
						String path = item.path;
						String folder = playlist != null ? playlist.folderPath : null;
						// Example: folder "audio" and path "a.mp3" give "audio/a.mp3"; a null or
						// empty folder gives "a.mp3".
						String assetPath = ((folder != null) && !"".equals(folder)) ? folder + "/" + path : path;
						task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
						return;
					}
					catch(IOException e)
					{
						e.printStackTrace();
						infoTask = null;
						pendingItem = null;
						if(handler != null)
						{
							handler.post(new Runnable()
							{
								@Override
								public final void run()
								{
									removeDialog(TRACK_INFO_PROGRESS_DIALOG);
								}
							});
						}
						return;
					}
				}
				MetadataInfoTask task = new MetadataInfoTask(callback);
				infoTask = task;
				task.execute(new String[]{item.path});
				return;
			}
			// No pending item, for example after recreation once the fetch had already finished,
			// so the progress dialog is dismissed rather than left spinning.
			if(handler != null)
			{
				handler.post(new Runnable()
				{
					@Override
					public final void run()
					{
						removeDialog(TRACK_INFO_PROGRESS_DIALOG);
					}
				});
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// On a grant, the saved track position gets the sound type matching the request code. A
		// denial, or the empty result array of an interrupted request, sets nothing. The pending
		// request is cleared in every case.
		switch(requestCode)
		{
		case REQUEST_RINGTONE_PERMISSION:
			if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
			{
				setAsSound(pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case REQUEST_NOTIFICATION_PERMISSION:
			if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
			{
				setAsSound(pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case REQUEST_ALARM_PERMISSION:
			if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
			{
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

	@Override
	protected void onRestart()
	{
		// Only expandable playlists are refreshed. If the manager reports EXPANDED, the list is
		// expanded again; if SAVED, it is reloaded with a one-day max age. Any other state leaves
		// the list as it is.
		super.onRestart();
		if(playlistExpandable)
		{
			AdHelper.reset();
			PlaylistState state = Shoutcastradio_1615205924_780a2a3976_PlaylistManager.getStatus(this);
			if(state == PlaylistState.EXPANDED)
			{
				expandPlaylist();
				return;
			}
			if(state == PlaylistState.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks a configuration-change restart; onPause clears the flag again.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Every key written here is read back under the same name in onCreate. The scroll offset
		// is taken from the live scroll view only while the info dialog is showing; otherwise the
		// last saved value is kept.
		if(pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && (trackInfoView != null))
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", progressActive);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The player type preference is read again on each start.
		playbackMode = PodcastPreferences.getPlayerType(this);

		// bindRequested stops a second bind being issued while one is still pending; onStop resets
		// it after unbinding. BIND_AUTO_CREATE creates the service if it is not running.
		if(!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", PLAYER_TYPE);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start and unbound in onStop whenever cacheBound is
		// set.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

		// Each receiver is registered with LocalBroadcastManager only when its field is null, and
		// onStop unregisters it and clears the field, so each start/stop pair registers each
		// receiver once.
		if(audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if(audioReceiver != null)
			{
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}

		if(ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if(ringtoneReceiver != null)
			{
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if(playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615205924_780a2a3976.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205924_780a2a3976.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205924_780a2a3976.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205924_780a2a3976.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205924_780a2a3976.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if(playlistReceiver != null)
			{
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

		updateControls();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if(playlistExpandable && !Shoutcastradio_1615205924_780a2a3976_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if(cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// After unbinding, both flags are reset so onStart binds again. The receivers are removed,
		// and the cached title view and seek bar are dropped so the next start looks them up
		// again.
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

		trackTitleView = null;
		seekBar = null;
		stopProgress();
	}

	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int textColor)
	{
		// A background color of -1 means the swatch gave none. The text color is passed on as it
		// is, and a -1 there makes applyToolbarColor fall back to the theme.
		if(backgroundColor != -1)
		{
			toolbarColor = backgroundColor;
			LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
			if(layout != null)
			{
				layout.setBackgroundColor(toolbarColor);
			}
		}
		applyToolbarColor(textColor);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	protected void setContentView()
	{
		// Supplies the activity layout, including the controls stub, list and ad container looked
		// up in onCreate.
		setContentView(R.layout.audio_main);
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String intentAction = intent.getAction();
			if(!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(intentAction))
			{
				"com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(intentAction);
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Handles the playlist manager's replies. LOADED and EXPANDED install the new list,
			// NOT_LOADED falls back to expanding from resources, and ERROR stops the progress
			// indicator only for an expansion error.
			String intentAction = intent.getAction();

			if("com.mivorio.dev315366.app303886.Shoutcastradio_1615205924_780a2a3976.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction))
			{
				// Hand the new playlist to the service if the service is not using another one
				boolean updateService = (audioService != null) &&
						((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// updateService was computed before this point from the previous playlist.
				// Computing it after the replacement would compare the service's list with the new
				// one instead.
				Playlist loadedPlaylist = Shoutcastradio_1615205924_780a2a3976_PlaylistManager.getCurrentPlaylist();
				if(loadedPlaylist != null)
				{
					playlist = loadedPlaylist;
					// Repeat is reset to OFF and shuffle taken from preferences, so values stored
					// in the loaded file do not override them.
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					updateAdapter();
					savePlaylist();
					if(updateService)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = PLAYER_TYPE;
					}
					updateControls();
					if((audioService != null) && isPlaylistPlaying() && (audioService.getState() == AudioService.PlaybackState.Paused))
					{
						startBlinking();
					}
				}
				return;
			}
			if("com.mivorio.dev315366.app303886.Shoutcastradio_1615205924_780a2a3976.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction))
			{
				// No usable saved file, so the list is rebuilt from the resource arrays; the
				// answer arrives as PLAYLIST_EXPANDED.
				expandPlaylist();
				return;
			}
			if("com.mivorio.dev315366.app303886.Shoutcastradio_1615205924_780a2a3976.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction))
			{
				// Same installation as for LOADED but without a save here, since expandPlaylist
				// asks the manager to save after expanding. The progress indicator started by
				// expandPlaylist is stopped even if no playlist came back.
				boolean updateService = (audioService != null) &&
						((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist expandedPlaylist = Shoutcastradio_1615205924_780a2a3976_PlaylistManager.getCurrentPlaylist();
				if(expandedPlaylist != null)
				{
					playlist = expandedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					updateAdapter();
					if(updateService)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = PLAYER_TYPE;
					}
				}
				stopProgress();
				return;
			}
			if(!"com.mivorio.dev315366.app303886.Shoutcastradio_1615205924_780a2a3976.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)
					&& "com.mivorio.dev315366.app303886.Shoutcastradio_1615205924_780a2a3976.PlaylistManager.broadcast.ERROR".equals(intentAction))
			{
				String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
				if(status != null)
				{
					// The status extra is parsed with PlaylistState.valueOf, so it must be an
					// exact constant name.
					PlaylistState state = PlaylistState.valueOf(status);
					if(state == PlaylistState.ERROR_EXPANDING)
					{
						stopProgress();
					}
				}
			}
		}
	}
	
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Every update is dropped unless the service plays this activity's playlist, so the
			// controls never show the state of another list.
			String intentAction = intent.getAction();

			// The controls only follow the service when it plays this activity's playlist

			if(!isPlaylistPlaying()) return;

			if("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(intentAction))
			{
				String newState = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
				AudioService.PlaybackState newPlaybackState = AudioService.PlaybackState.valueOf(newState);

				// Preparing shows the pause button and zeroes the progress. Stopped resets
				// progress, shows Play and clears the title unless it is absent or already the
				// no_track placeholder. Playing restarts the ticker through updateControls. Paused
				// starts the blinking time. All rows are redrawn afterward so their play state
				// matches.
				switch(newPlaybackState)
				{
				case Preparing:
					if(audioService != null)
					{	
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					stopBlinking();
					if(seekBar != null)
					{
						seekBar.setProgress(0);
					}
					setCurrentTime("0:00");
					break;
				case Stopped:
					resetProgress();
					updatePlayPauseButtons(false);
					stopBlinking();
					
					if((statusText == null) || (statusText.equals(getString(R.string.no_track))))
					{
						// Leave the Now Playing status text as is
					}
					else
					{
						setTrackTitle("");
					}
					break;
				case Playing:
					updateControls();
					updatePlayPauseButtons(true);
					stopBlinking();
					break;
				case Paused:
					updatePlayPauseButtons(false);
					startBlinking();
					break;
				default:
					break;
				}

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(null != adapter)
				{
					adapter.notifyDataSetChanged();
				}

			}
			else if("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(intentAction))
			{
				if(seekBar != null)
				{
					// The position defaults to 0 when the extra is missing; the time text is
					// updated even when no seek bar is cached.
					int newPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					seekBar.setProgress(newPosition);

					setCurrentTime(TimeFormatter.format(newPosition));
				}
				else
				{
					int newPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					setCurrentTime(TimeFormatter.format(newPosition));
				}
			}
			else if("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction))
			{
				// If nothing was read, show default text
				String actualText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder. While the service is stopped, other
				// text is blanked unless the status already shows the placeholder. Example: status
				// "Jazz FM", service stopped, new text "Song" results in an empty title.
				if((actualText == null) || (actualText.length() == 0))
				{
					actualText = getString(R.string.no_track);
				}
				else if(audioService != null)
				{
					if(audioService.getState() == AudioService.PlaybackState.Stopped)
					{
						if((statusText != null) && (!statusText.equals(getString(R.string.no_track))))
						{
							actualText = "";
						}
					}
				}

				setTrackTitle(actualText);
			}
			else if("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(intentAction))
			{

			}
			else if("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(intentAction))
			{
				// A service error message replaces the track title; a missing message leaves the
				// title unchanged.
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
				if(errorMessage != null)
				{ 
					setTrackTitle(errorMessage); 
				}
			}

		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	// True if the cached file for the given local path exists
	private boolean cachedFileExists(String localPath)
	{
		// False while the cache service is unbound or the path is null or empty. Otherwise the
		// service maps the path to its cache file, which is then checked on disk. Called from
		// PlaylistSyncTask's background thread.
		return (audioCacheService != null) &&
				(localPath != null) &&
				(localPath.length() > 0) &&
				new File(audioCacheService.getCacheFilePath(localPath)).exists();
	}

	final class PlaylistSyncTask extends AsyncTask
	{
		/**
		 * Must be assigned before execute(), because doInBackground dereferences it without a
		 * check.
		 */
		Shoutcastradio_1615205924_780a2a3976 activity;

		@Override
		protected final void onCancelled()
		{
		}

		// onPostExecute() displays the results of the AsyncTask
		@Override
		protected final void onPostExecute(Object result)
		{
			// needRefresh is the Boolean returned by doInBackground; rows are redrawn only when a
			// state changed and the task was not cancelled.
			Boolean needRefresh = (Boolean)result;

			if(!isCancelled() && needRefresh && (activity.recyclerView != null))
			{
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if(adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		final protected Object doInBackground(Object[] params)
		{
			// Walks the playlist on a background thread and brings each cached item's state in
			// line with the files on disk and the current playback, stopping early when cancelled.
			// It returns true when any row needs redrawing.
			boolean needRefresh = false;

			if((activity.playlist != null) && (activity.audioCacheService != null))
			{
				// autoEvict is the cache-enabled setting. When it is false, downloadExists is
				// always false, so a keep-offline item is un-marked and a DOWNLOADED item is reset
				// to NONE.
				boolean autoEvict = CacheSettings.isCacheEnabled();
				boolean autoQueue = CacheSettings.isAutoDownloadEnabled();

				if(activity.audioService != null)
				{
					boolean playlistPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					AudioItem playbackItem = playlistPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();

					int itemCount = activity.playlist.size();
					for(int item = 0; (item < itemCount) && !isCancelled(); item++)
					{
						AudioItem playlistItem = activity.playlist.getItem(item);
						if(playlistItem == null) continue;

						String itemPath = playlistItem.path;
						boolean isCurrentItem = playlistItem.isSame(playbackItem);

						if(activity.audioCacheService.contains(itemPath))
						{
							CacheItem cacheItem = activity.audioCacheService.getItem(itemPath);

							if(cacheItem.keepOffline)
							{
								// A keep-offline item whose file is gone loses its downloaded
								// mark. A DOWNLOADED item is re-marked if its file exists and
								// reset to NONE if not, and either case asks for a redraw.
								boolean downloadExists = autoEvict && activity.cachedFileExists(cacheItem.localPath);
								if(!downloadExists)
								{
									// Item is marked as keep offline but there is no corresponding file
									activity.audioCacheService.setDownloaded(itemPath, false);
									needRefresh = true;
								}
							}
							else if(cacheItem.state == CacheItem.CacheState.DOWNLOADED)
							{
								// Keep the item offline if its file still exists, otherwise clear its state
								boolean downloadExists = autoEvict && activity.cachedFileExists(cacheItem.localPath);
								if(downloadExists)
								{
									activity.audioCacheService.setDownloaded(itemPath, true);
								}
								else
								{
									activity.audioCacheService.setStatus(itemPath, CacheItem.CacheState.NONE);
								}
								needRefresh = true;
							}

							CacheItem.CacheState itemState = cacheItem.state;
							// With auto-download on, QUEUED items that are downloadable and not
							// streams are fetched if missing. A row still marked PLAYING or
							// STREAMING is set to STOPPED when it is no longer the current item of
							// the playing list.
							if(autoQueue && (itemState == CacheItem.CacheState.QUEUED))
							{
								if(playlistItem.isDownloadable() && !playlistItem.trackType.isStream())
								{
									activity.audioCacheService.downloadIfMissing(playlistItem.path);
								}
							}
							else if(((itemState == CacheItem.CacheState.PLAYING) || (itemState == CacheItem.CacheState.STREAMING))
									&& (!playlistPlaying || !isCurrentItem))
							{
								// The item is no longer being played
								activity.audioCacheService.setStatus(itemPath, CacheItem.CacheState.STOPPED);
								needRefresh = true;
							}
						}

						// Mirror the playback state of the current item
						if(playlistPlaying && isCurrentItem)
						{
							CacheItem.CacheState setState;
							if(activity.audioService.isPlaying())
							{
								setState = activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
							}
							else if(activity.audioService.isPaused())
							{
								setState = CacheItem.CacheState.PAUSED;
							}
							else
							{
								continue;
							}

							activity.audioCacheService.setStatus(itemPath, setState);
							needRefresh = true;
						}
					}
				}
				else
				{
					// With no audio service, only the file checks run; playback states are left
					// alone.
					int itemCount = activity.playlist.size();
					for(int itemIndex = 0; (itemIndex < itemCount) && !isCancelled(); itemIndex++)
					{
						AudioItem item = activity.playlist.getItem(itemIndex);
						if(item == null) continue;

						String itemPath = item.path;

						// Items the cache has never seen are skipped; only known entries can have
						// their marks corrected.
						if(!activity.audioCacheService.contains(itemPath))
						{
							// Item never downloaded
							continue;
						}

						CacheItem cacheItem = activity.audioCacheService.getItem(itemPath);
						if(cacheItem.keepOffline)
						{
							boolean downloadExists = autoEvict && activity.cachedFileExists(cacheItem.localPath);
							if(downloadExists)
							{
								continue;
							}
							// Item is marked as keep offline but there is no corresponding file
							activity.audioCacheService.setDownloaded(itemPath, false);
						}
						else
						{
							if(cacheItem.state != CacheItem.CacheState.DOWNLOADED)
							{
								continue;
							}
							boolean downloadExists = autoEvict && activity.cachedFileExists(cacheItem.localPath);
							if(downloadExists)
							{
								activity.audioCacheService.setDownloaded(itemPath, true);
							}
							else
							{
								activity.audioCacheService.setStatus(itemPath, CacheItem.CacheState.NONE);
							}
						}
						needRefresh = true;
					}
				}
			}
			else if(activity.playlist != null)
			{
				AudioCacheService service = activity.audioCacheService;
			}

			return needRefresh;
		}
	}
	
	
	
	////////////////
	// Animation for playback indicator icon
	
	
	private BlinkController blinkController = new BlinkController(new Runnable()
	{
		// Each run flips the time text between visible and invisible, so successive runs from the
		// BlinkController produce the paused-time flashing.
		@Override
		public final void run()
		{
			if(currentTimeView != null)
			{
				if(progressBlinkVisible)
				{
					currentTimeView.setVisibility(View.VISIBLE);
				}
				else
				{
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				progressBlinkVisible = !progressBlinkVisible;
			}
		}
	});
	
	
	
	/**
	 * 
	 * Displays the current playback position
	 * 
	 */
	private Runnable progressTicker = new Runnable()
	{
		@Override
		public final void run()
		{
			// Reads the service position, showing "0:00" for -1, and reposts itself one second
			// later only while the service is playing, so the chain ends by itself on pause or
			// stop. With a seek bar, the bar also receives the position.
			if(audioService != null)
			{
				if(seekBar != null)
				{
					int position = audioService.getPosition();
					if(position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}
					if(audioService.isPlaying())
					{
						seekBar.postDelayed(progressTicker, 1000);
					}
				}
				else
				{
					int position = audioService.getPosition();
					if(position != -1)
					{
						setCurrentTime(TimeFormatter.format(position));
					}
					else
					{
						setCurrentTime("0:00");
					}
					if(audioService.isPlaying())
					{
						currentTimeView.postDelayed(progressTicker, 1000);
					}					
				}
			}
		}
	};
	
	private void setTrackTitle(String title)
	{
		// statusText is saved even when the view is missing, so the title survives recreation
		// through the StatusText key.
		statusText = title;

		if(trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}		
		if(trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	private static String getEventName()
	{
		// Always returns "radio_event".
		return "Radio".toLowerCase() + "_event";
	}

	private void expandPlaylist()
	{
		// Places a freshly built playlist shell (same id and settings as the list built in
		// onCreate) with the manager, then sends EXPAND with the resource array ids and a request
		// to save the result. PlaylistManagerReceiver receives PLAYLIST_EXPANDED, and the progress
		// indicator runs until then or until an expansion error.
		Intent playlistIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615205924_780a2a3976.PlaylistManager.action.EXPAND",
										   	null,
										   	getApplicationContext(),
										   	Shoutcastradio_1615205924_780a2a3976_PlaylistManager.class);
		
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Shoutcastradio_1615205924_780a2a3976/radio_playlist_80";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = Playlist.RepeatMode.OFF;
		expander.className = this.getClass().getName(); 
		Shoutcastradio_1615205924_780a2a3976_PlaylistManager.setCurrentPlaylist(expander.build());

		playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615205924_780a2a3976_track_files);
		playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615205924_780a2a3976_track_titles);
		playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615205924_780a2a3976_track_descriptions);
		playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615205924_780a2a3976_track_types);

		playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205924_780a2a3976_playlist.json");
		playlistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(playlistIntent);
		startProgress();
	}

	private void updateAdapter()
	{
		// The adapter is created on the first call and only given the new playlist afterward. The
		// saved scroll position is restored, and then the deferred auto-play is tried with the
		// same rule as onServiceConnected, since either the playlist or the service may become
		// ready last.
		if(recyclerView == null) return;

		if(recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new PlaylistAdapter(
					Shoutcastradio_1615205924_780a2a3976.this,
					Shoutcastradio_1615205924_780a2a3976.this, 
					this,
					playlist, 
					R.layout.audio_list_row_shoutcastradio_1615205924_780a2a3976));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if(adapter != null)
			{
				adapter.setPlaylist(playlist);
			}
		}
		
		restoreListPosition();
		
		if((playlist != null) && (audioService != null))
		{
			if(autoPlayTrack >= 0)
			{
				boolean playlistPlaying = playlist.isSameAs(audioService.getPlaylist());
				if(audioService.isStopped() || (audioService.isPaused() && !playlistPlaying))
				{
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
				autoPlayPending = false;
			}
			else if(autoPlayPending)
			{
				boolean playlistPlaying = playlist.isSameAs(audioService.getPlaylist());
				if(audioService.isStopped() || (audioService.isPaused() && !playlistPlaying))
				{
					playTrack(0);
				}
				autoPlayPending = false;
			}
		}
	}
	
	
	///////
	///////
	// AppPreferences
	
	
	private SharedPreferences getAppPrefs()
	{
		// One shared preferences file holds the PLAYLIST_MODE and REPEAT_MODE values; the list
		// position lives separately in the activity-private getPreferences file.
		return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
	}
	
	
	///////
	///////
	// Playlist mode settings
	
	private Playlist.ShuffleMode getShuffleMode()
	{
		// The stored preference wins; without one, the mode comes from the activity's playlist,
		// then the service, then SEQUENTIAL. A stored name that is not a ShuffleMode constant
		// makes valueOf throw IllegalArgumentException.
		String savedMode = getAppPrefs().getString("PLAYLIST_MODE", null);
		Playlist.ShuffleMode currentMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
		if(null == currentMode)
		{
			if(null != playlist)
			{
				currentMode = playlist.shuffleMode;
			}
			else if(null != audioService)
			{
				currentMode = audioService.getShuffleMode();
			}
			else
			{
				currentMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return currentMode;
	}
	
	private void setShuffleMode(Playlist.ShuffleMode newMode, String toastText)
	{
		// The mode is set on the activity's list and the service's list separately because they
		// may be different objects, and then stored with a synchronous commit.
		if(playlist != null)
		{
			playlist.shuffleMode = newMode;
		}
		
		Playlist servicePlaylist;
		if(audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		else
		{
			servicePlaylist = null;
		}
		if(servicePlaylist != null)
		{
			servicePlaylist.shuffleMode = newMode;
		}
		
		// Save the mode in the app preferences
		SharedPreferences preferences = getAppPrefs();
		if(preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null)
			{
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}

		if((toastText != null) && (toastText.length() > 0))
		{
			showToast(toastText);
		}
	}

	// Scrolls the list to the saved position
	private void restoreListPosition()
	{
		// Scrolls to the saved first row, or to row 0 when nothing was saved.
		SharedPreferences savedPosition = getPreferences(android.content.Context.MODE_PRIVATE);
		if(savedPosition != null)
		{
			int position = savedPosition.getInt("listIndex", 0);
			if(layoutManager != null)
			{
				layoutManager.scrollToPosition(position);
			}
		}
	}

	// Saves the list position and the playlist state
	private void saveListPosition()
	{
		if(layoutManager != null)
		{
			// -1 (no row fully visible, for example an empty list) is stored as 0. The player
			// state and current track are stored alongside when a playlist exists.
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			if(position == -1)
			{
				position = 0;
			}
			SharedPreferences preferences = getPreferences(android.content.Context.MODE_PRIVATE);
			if(preferences != null)
			{
				SharedPreferences.Editor editor = preferences.edit();
				if(editor != null)
				{
					editor.putInt("listIndex", position);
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
	
	private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
	{		
		// The same click listener receives both OK and Cancel and tells them apart by the which
		// argument; Back or a touch outside goes to the cancel listener.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener)
			.setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
	}
	
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		// The buttons only show playback when the service plays this activity's playlist
		isPlaying = isPlaying && isPlaylistPlaying();

		// Exactly one of Play and Pause is visible. Example: the service plays another station
		// list, so isPlaying becomes false here and Play shows.
		if(playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null)
		{
			if(isPlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if(pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null)
		{
			if(isPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private boolean isNewHtml(String html)
	{
		// False for a null path or a path equal to lastBadHtml, which makes onPrepareDialog skip
		// the stream fetch for that path.
		return (html != null) && (!html.equals(lastBadHtml));
	}
}
