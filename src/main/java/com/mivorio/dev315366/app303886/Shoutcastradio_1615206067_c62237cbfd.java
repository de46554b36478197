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
 * The activity is its own button click listener and the adapter's item-click and context-menu
 * listener, so taps on the controls and on list rows all come back into onClick, onItemClick,
 * onCreateItemContextMenu and onContextItemSelected.
 */
public class Shoutcastradio_1615206067_c62237cbfd extends MivorioActivity implements View.OnClickListener,
		PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

	// Activity members
	int themeColorRes = -1;
	/**
	 * A ringtone request that is waiting on a permission or on the write-settings screen. -1 in
	 * both fields means nothing is pending; each outcome (grant, refusal, cancel) sets both back
	 * to -1.
	 */
	private int pendingRequestCode = -1;
	/**
	 * Index of the track the pending request refers to; it is read back by
	 * onRequestPermissionsResult and onActivityResult, which have no other way to know which row
	 * was chosen.
	 */
	private int pendingTrackIndex = -1;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Replaced in onStart with the value from PodcastPreferences, so this starting value only
	 * holds until the first onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Playlist playlist;
	private Toast toast = null;
	/**
	 * Starting tint, kept until applyToolbarColor resolves a color from the toolbar theme or
	 * receives one from the swatch callback.
	 */
	private int primaryColor = -536870913;
	private int accentColor = -536870913;
	private int toolbarColor;
	/**
	 * True when the track arrays require the playlist-manager service to load and expand the list.
	 * It decides whether onRestart reloads and onStop saves, and it is carried through the saved
	 * Bundle.
	 */
	private boolean playlistExpandable;
	private CacheSession pendingSession;
	/**
	 * Null whenever the current options menu has no refresh entry; showRefreshProgress relies on
	 * that to defer the spinner instead of expanding a missing item.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when progress is requested before the refresh item exists; onCreateOptionsMenu replays
	 * the request once it finds the item, and hideRefreshProgress clears it.
	 */
	private boolean progressPending;
	/**
	 * Keeps the refresh entry in the options menu; when false, onCreateOptionsMenu removes it and
	 * refreshMenuItem stays null.
	 */
	private boolean refreshNeeded;

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1615206067_c62237cbfd_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	// Global objects
	private static boolean isFirstLaunch = true;
	/**
	 * Static, so one checker is shared by every instance of this activity; isParentReachable
	 * queries it with the "material" tag.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	// Audio members
	private boolean autoPlayOnStart;
	/**
	 * Index taken from the launching Intent's "AutoPlayTrack" extra, -1 when absent. It is used at
	 * most once, when the service connects or the list is refreshed, and then reset to -1 whether
	 * or not playback started.
	 */
	private int autoPlayTrack = -1;
	private boolean retainingInstance;
	private AudioService audioService;
	/**
	 * serviceBound turns true in onServiceConnected; serviceBinding marks a bind already in flight
	 * so onStart does not bind a second time. onStop resets both after unbinding.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	private AudioServiceReceiver audioReceiver;
	/**
	 * Feature switches that gate both the entries onCreateItemContextMenu adds and the actions
	 * onContextItemSelected performs; with these starting values only share and track info are
	 * offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareInActionBar = true;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private AudioCacheService audioCacheService;
	private boolean cacheBound;
	/**
	 * Flipped on every titleBlinker tick to alternate the time text between visible and invisible.
	 */
	private boolean titleBlinkOn = false;
	/**
	 * Created with the activity on its main thread; background lookup callbacks post their dialog
	 * work through it so the UI is touched on that thread.
	 */
	private final Handler handler = new Handler();
	private TextView trackTitleView;
	private TextView currentTimeView;
	/**
	 * Cancelled and cleared in onStop so a running sync stops between tracks once the activity is
	 * no longer visible.
	 */
	private CacheSyncTask cacheSyncTask;
	private int displayRotation = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get instance of Local Broadcast Manager
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setTitle(R.string.Shoutcastradio_1615206067_c62237cbfd_activity_title);

		// The stub is switched to the radio controls layout before inflating; with View.NO_ID the
		// inflated root keeps the id from its own layout instead of taking a new one.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}
		// Each button is looked up only while its field is still null, so a repeat call reuses the
		// view; a button absent from the layout is left without a listener instead of failing.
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
		// The layout must contain the recycler: later methods such as playTrackAt and the
		// broadcast receivers call recyclerView.getAdapter() without a null check.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (themeColorRes == -1) {
			themeColorRes = StationNames.getTitleResId(this);
		}

		// Ends up true when the info dialog was open, or an info lookup was in progress, at save
		// time; it then selects a max age of 0 instead of one day for the playlist load below.
		boolean showingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(TRACK_INFO_SHOWING_KEY);
			trackInfoShowing = showingTrackInfo;
			// A non-null item here means dialog 3 was fetching details when the state was saved;
			// onPrepareDialog starts the lookup again for it.
			lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML_KEY);
			pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			if (pendingItem != null) {
				showingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			// Puts the last title text back into the title view right away, before the service
			// connects and sends new text.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(START_PROGRESS_KEY);
			refreshNeeded = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
		}

		// Check the Intent for playAction info
		Intent intent = getIntent();
		boolean isFromNotification = false;
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			isFromNotification = intent.getBooleanExtra("fromNotification", false);
		}

		// Auto-play is only wanted on a brand-new launch: a restored instance or a tap from the
		// playback notification must leave the player as it is.
		autoPlayOnStart = savedInstanceState == null && !isFromNotification;

		// When the manager is already loading, no second load is started here; its broadcast will
		// deliver the list to PlaylistManagerReceiver once it is registered.
		if (!Shoutcastradio_1615206067_c62237cbfd_PlaylistManager.isLoading(this)) {
			// Check if the playlist is expandable before loading it...
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615206067_c62237cbfd_track_types,
					R.array.Shoutcastradio_1615206067_c62237cbfd_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// Sends a max age of 0 when track info is involved and 86400000 ms (24 hours)
				// otherwise to the manager's MAX_AGE_MILLISECS extra; the list itself arrives
				// later by broadcast.
				loadPlaylist(showingTrackInfo || trackInfoShowing ? 0L : 86400000L);
			} else {
				// Non-expandable lists are built synchronously from the four resource arrays, with
				// the shuffle mode read from preferences and repeat off, and shown at once.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.name = "Shoutcastradio_1615206067_c62237cbfd/radio_playlist_86";
				Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this,
						R.array.Shoutcastradio_1615206067_c62237cbfd_track_files,
						R.array.Shoutcastradio_1615206067_c62237cbfd_track_titles,
						R.array.Shoutcastradio_1615206067_c62237cbfd_track_descriptions,
						R.array.Shoutcastradio_1615206067_c62237cbfd_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getPlaylistMode();
				resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
				resourceBuilder.ownerClassName = getClass().getName();
				playlist = resourceBuilder.build();
				refreshPlaylistView();
			}
		} else {
			// Only a fresh launch recomputes the flags; a restored instance keeps the values read
			// from the Bundle above.
			if (savedInstanceState == null) {
				// We are loading for the first time, but another activity,
				// or a prior instance of this activity is loading.
				// We can't be sure whether the playlist is expandable.
				refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
						R.array.Shoutcastradio_1615206067_c62237cbfd_track_types,
						R.array.Shoutcastradio_1615206067_c62237cbfd_track_files);
			}
			// The manager may still be expanding from an earlier request, so the spinner is shown
			// again; it is deferred through progressPending until the menu exists.
			if (Shoutcastradio_1615206067_c62237cbfd_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Set the app so the hardware buttons control volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Ads
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// The same ad call runs again from onDelayedAdLoad.
		AdManager.loadContentAd(this, layout);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

		// -1 tells applyToolbarColor to take the color from the toolbar theme attribute rather
		// than from a palette swatch.
		applyToolbarColor(-1);
	}

	/**
	 * Builds the share text for one item. With a title, artist, album and year are added in
	 * brackets, in that order, separated by ", "; for example title "Song", artist "A", no album,
	 * year "1999" gives "Song (A, 1999)". Remote items then get a space and their location
	 * appended. Without a title the location alone is used, and a null item gives an empty string;
	 * in every case the result is formatted into the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String title = "";
		if (item != null) {
			String item_title = item.title;
			if (item_title != null && item_title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				title = item.title;
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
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
					title += item.location;
				}
			} else {
				String item_location = item.location;
				if (item_location != null && item_location.length() > 0) {
					title = item.location;
				}
			}
		}
		return getString(R.string.listening_to, title);
	}

	/**
	 * Stores the request before any permission check so that the asynchronous permission callback
	 * can finish it with the same track.
	 */
	private void setRingtoneWithPermission(final int requestCode, final int trackIndex) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// When Android says a rationale is due, the user first sees the confirm dialog; only
			// OK goes on to the system prompt, which reuses pendingRequestCode so
			// onRequestPermissionsResult can map it back to a sound type.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Both dialog buttons reach this listener; any button other than
								// OK drops the pending request.
								switch (i) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Shoutcastradio_1615206067_c62237cbfd.this,
												new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
										pendingRequestCode = -1;
										pendingTrackIndex = -1;
								}
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
							}
						});
			} else {
				// The permission was never requested or rejected with "Don't ask again"
				// selected, which means the dialog will not show.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						requestCode);
			}
		} else {
			// Request codes: 1 ringtone, 2 notification, 3 alarm
			switch (requestCode) {
				// With the permission already held, the request is finished at once and the
				// pending fields are cleared.
				case 1:
					setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;

				case 2:
					setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case 3:
					setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
					break;

				default:
					break;
			}
			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Only asks the manager service to load; the result comes back as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast handled by PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAge) {
		// Load the playlist
		Intent newIntent = new Intent(
				"com.mivorio.dev315366.app303886.Shoutcastradio_1615206067_c62237cbfd.PlaylistManager.action.LOAD",
				null, this, Shoutcastradio_1615206067_c62237cbfd_PlaylistManager.class);
		newIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
				"Shoutcastradio_1615206067_c62237cbfd_playlist.json");
		newIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(newIntent);
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent extras) {
			String action = extras.getAction();
			if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Text and state of the track info dialog (id 2). It is filled by showTrackInfo or by the
	 * lookup callbacks in onPrepareDialog, drawn in onPrepareDialog, and written to the Bundle so
	 * a recreated activity can draw the same dialog again.
	 */
	boolean trackInfoShowing;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched; while it is non-null, preparing dialog 3 starts a
	 * lookup for it, and onSaveInstanceState keeps it across recreation.
	 */
	AudioItem pendingItem;
	/**
	 * The running lookup task, kept so the progress dialog's cancel listener and onDestroy can
	 * cancel it.
	 */
	TrackInfoTask infoTask;
	/**
	 * Declared volatile, so a write on one thread is seen by reads on others; it is compared with
	 * each stream location by isNewBadHtml.
	 */
	volatile String lastBadHtml;
	/**
	 * Bundle keys; each must be the same in onSaveInstanceState and onCreate, otherwise the value
	 * is silently lost on recreation.
	 */
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String LAST_BAD_HTML_KEY = "LastBad7Html";
	private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String TRACK_INFO_SHOWING_KEY = "ShowingTrackInfo";
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATUS_TEXT_KEY = "StatusText";

	/**
	 * Receives the result of a stream lookup. The task and item fields are cleared at once, while
	 * the dialog work is posted to handler so it runs on the main thread.
	 */
	void showTrackInfo(final AudioItem item, final StreamInfo info) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The progress dialog is removed, not just dismissed, so the next
					// showDialog(3) creates it again and gets a new cancel listener.
					removeDialog(3);
					String CRLF = System.getProperty("line.separator");
					// Null, or the very instance returned by StreamInfo.empty(), counts as no
					// data: the dialog then shows only the item's title and description.
					if (info != null && info != StreamInfo.empty()) {
						// A non-empty song title is placed under the station title after a blank
						// line, using the platform line separator.
						trackInfoTitle = info.getSongTitle().length() > 0 ?
								item.title + CRLF + CRLF + info.getSongTitle() : item.title;
						StringBuilder sb = new StringBuilder();
						// The station block has five lines: online or offline (from a non-zero
						// online value), current and unique listeners, peak, maximum, and bitrate.
						sb.append(getString(info.online != 0 ?
								R.string.metadata_status_online : R.string.metadata_status_offline)).append(CRLF);
						sb.append(getString(R.string.metadata_current_listeners,
								info.currentListeners, info.uniqueListeners)).append(CRLF);
						sb.append(getString(R.string.metadata_peak_listeners,
								info.peakListeners)).append(CRLF);
						sb.append(getString(R.string.metadata_max_listeners,
								info.maxListeners)).append(CRLF);
						sb.append(getString(R.string.metadata_bitrate,
								info.bitrate));
						trackInfoShoutcast = sb.toString();
					} else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					// Stream lookups carry no tag data, so the artist, album and year sections are
					// emptied and onPrepareDialog hides them.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					trackInfoShowing = true;
					showDialog(2);
					isNewBadHtml(item.location);
				}
			});
		}
	}

	/**
	 * Reads the activity-private preferences from getPreferences, which is a different file from
	 * getPrefs; with no saved value the list scrolls to position 0.
	 */
	private void restoreListPosition() {
		// Restore the last visible item
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt(LIST_INDEX_KEY, 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Shared preferences file that holds the PLAYLIST_MODE and REPEAT_MODE keys.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * statusText is updated even when the view is missing, so the text can still be saved and
	 * restored.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	private void setCurrentTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * A single Toast is reused, so quick repeated calls replace the text on screen instead of
	 * queueing several toasts; null or empty text shows nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Looks in four places in order: the saved PLAYLIST_MODE name, the current playlist, the
	 * service, and finally SEQUENTIAL. Enum.valueOf throws IllegalArgumentException for a stored
	 * name that matches no constant.
	 */
	private Playlist.ShuffleMode getPlaylistMode() {
		String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
		Playlist.ShuffleMode mode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * True only when the service exists and its playlist is the same as this activity's list as
	 * judged by Playlist.isSameAs; it gates the broadcast receiver and the pause button.
	 */
	private boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Returns false only when a TelephonyManager exists and reports PHONE_TYPE_NONE; setAsSound
	 * and the context menu use it to refuse ringtones on such devices.
	 */
	private boolean hasTelephony() {
		boolean result = false;
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			result = true;
		}
		return result;
	}

	/**
	 * Before API 23 there is no per-app write-settings grant, so the check passes without asking.
	 */
	private boolean canWriteSettings() {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			result = Settings.System.canWrite(this);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * False when the cache service is not bound or the name is null or empty; otherwise the file
	 * at the path the cache service returns must exist.
	 */
	private boolean cacheFileExists(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getCacheFilePath(fileName)).exists();
	}

	private static final String LIST_INDEX_KEY = "listIndex";
	private static final String CURRENT_TRACK_KEY = "currentTrack";

	/**
	 * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, which is
	 * stored as 0. With a playlist, its playback state name and current index are saved too;
	 * commit writes synchronously.
	 */
	private void saveListState() {
		// Save the current list position
		if (layoutManager != null) {
			int currentListIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (currentListIndex == -1) {
				currentListIndex = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt(LIST_INDEX_KEY, currentListIndex);
					if (playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Shows share as an always-visible action with its icon when shareInActionBar is set, and
		// removes the entry otherwise.
		if (shareInActionBar) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					int iconRes = com.mivorio.dev315366.app303886.R.drawable.ic_share_black_24dp;
					shareMenuItem.setIcon(iconRes);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept only when refreshNeeded; a spinner that was requested earlier
		// is shown now that the item exists.
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	/**
	 * Asks the manager service to rebuild the list from the resource arrays. A playlist with this
	 * activity's name, mode and owner but no tracks is stored with the manager first, then the
	 * four array ids and file name are sent, and SAVE_AFTER_EXPANDING asks for the result to be
	 * written to disk. The spinner shows at once and is hidden by the PLAYLIST_EXPANDED or
	 * ERROR_EXPANDING broadcast.
	 */
	private void expandPlaylist() {
		// Expand the playlist
		Intent newIntent = new Intent(
				"com.mivorio.dev315366.app303886.Shoutcastradio_1615206067_c62237cbfd.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Shoutcastradio_1615206067_c62237cbfd_PlaylistManager.class);

		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.name = "Shoutcastradio_1615206067_c62237cbfd/radio_playlist_86";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getPlaylistMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		Shoutcastradio_1615206067_c62237cbfd_PlaylistManager.setCurrentPlaylist(builder.build());

		newIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID",
			R.array.Shoutcastradio_1615206067_c62237cbfd_track_files);
		newIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID",
			R.array.Shoutcastradio_1615206067_c62237cbfd_track_titles);
		newIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			R.array.Shoutcastradio_1615206067_c62237cbfd_track_descriptions);
		newIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			R.array.Shoutcastradio_1615206067_c62237cbfd_track_types);
		newIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
			"Shoutcastradio_1615206067_c62237cbfd_playlist.json");
		newIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(newIntent);

		showRefreshProgress();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * A result left false hands the item to the base class as well.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean result = true;

		switch (itemId) {
			// Stop is sent as a service command through startService instead of a direct call, and
			// does nothing until the service is bound.
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;

			case R.id.refresh:
				// The list position is saved first so restoreListPosition can scroll the rebuilt
				// list back to it.
				saveListState();
				expandPlaylist();
				logAnalyticsEvent();
				getActivityTitleForAnalytics();
				break;

			case com.mivorio.dev315366.app303886.R.id.share:
				// The text is taken from the service's now-playing text when it is active and not
				// the no_track placeholder, with a remote item's location appended; otherwise from
				// the playlist's current item; and if still empty, from the station name.
				String playerSharedItem = "";

				if (audioService != null && audioService.isActive()) {
					String playerSharedItemText = audioService.getNowPlayingText();
					if (playerSharedItemText != null && playerSharedItemText.length() > 0 &&
							!playerSharedItemText.equals(getString(R.string.no_track))) {
						playerSharedItem = getString(R.string.listening_to, playerSharedItemText);
					}
					AudioItem currentAudioItem = audioService.getCurrentItem();
					if (currentAudioItem != null && currentAudioItem.isRemote()) {
						if (playerSharedItem.length() > 0) {
							playerSharedItem += " ";
						}
						playerSharedItem += currentAudioItem.location;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					AudioItem currentItem = playlist.getCurrentItem();
					playerSharedItem = buildNowPlayingText(currentItem);
				}

				if (playerSharedItem.length() == 0) {
					playerSharedItem = getString(R.string.listening_to,
							StationNames.getStationName(Shoutcastradio_1615206067_c62237cbfd.this, themeColorRes));
				}

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, playerSharedItem);
				startActivity(sendIntent);
				break;

			// The shuffle entries are handled here and then also passed to the base class, since
			// result is set back to false.
			case com.mivorio.dev315366.app303886.R.id.shuffle_mode_off:
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				result = false;
				break;

			case com.mivorio.dev315366.app303886.R.id.shuffle_mode_on:
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
				result = false;
				break;

			case com.mivorio.dev315366.app303886.R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				} else {
					result = false;
				}
				break;

			case com.mivorio.dev315366.app303886.R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				} else {
					result = false;
				}
				break;

			case com.mivorio.dev315366.app303886.R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				} else {
					result = false;
				}
				break;

			// Answers with the no-current-track toast in every case.
			case com.mivorio.dev315366.app303886.R.id.goto_current_track:
				Toast.makeText(Shoutcastradio_1615206067_c62237cbfd.this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				break;
			default:
				result = false;
				break;
		}
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Updates the service and the local playlist, which may be different objects, and then stores
	 * the mode name under REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				String key = "REPEAT_MODE";
				String value = repeatMode.name();
				editor.putString(key, value);
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Sets the mode on the local playlist and on the service's playlist, which may be different
	 * objects, then stores it under PLAYLIST_MODE so getPlaylistMode returns it from now on.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String toastText) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
		}

		Playlist currentAudioPlaylist = null;
		if (audioService != null) {
			currentAudioPlaylist = audioService.getPlaylist();
		}
		if (currentAudioPlaylist != null) {
			currentAudioPlaylist.shuffleMode = shuffleMode;
		}

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				String key = "PLAYLIST_MODE";
				String value = shuffleMode.name();
				editor.putString(key, value);
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Pause is shown only when playback is running and the service is on this list; if another
	 * list is playing, this screen still offers play.
	 */
	private void updatePlayButtons(boolean playing) {
		boolean showPause = playing && isPlayingCurrentPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Does nothing unless the service is playing this list. The title is refreshed only while
	 * trackTitleView is null, which playTrackAt and onStop arrange; a position of -1 is shown as
	 * "0:00".
	 */
	private void updateNowPlaying() {
		if (audioService != null && isPlayingCurrentPlaylist()) {
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getPosition();
				if (currentPosition != -1) {
					setCurrentTimeText(TimeFormatter.format(currentPosition));
				} else {
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					// Removing the pending callback before posting keeps only one progress loop
					// running at a time.
					currentTimeView.removeCallbacks(progressUpdater);
					currentTimeView.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setCurrentTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * Runs every 1000 ms while the service is playing, updating the seek bar when there is one and
	 * the time text in both cases; the loop ends on the first run that finds the service not
	 * playing.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						setCurrentTimeText(TimeFormatter.format(currentPosition));
					} else {
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						currentTimeView.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Delayed advertising
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// Repeats the ad request made in onCreate once the delayed ad load is signalled.
		AdManager.loadContentAd(this, layout);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Re-read on each start, so a changed preference takes effect when the user returns to the
		// screen.
		playerType = PodcastPreferences.getPlayerType(this);

		// serviceBinding blocks a second bind while the first is still connecting; PLAYER_TYPE 3
		// is the same value this activity assigns to audioService.playerType everywhere.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent service = new Intent(
					"com.mivorio.dev315366.app303886.audio.action.START",
					null, this, AudioService.class);
			service.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
			bindService(service,
					audioConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// Register the broadcast receivers
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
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
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615206067_c62237cbfd.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206067_c62237cbfd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206067_c62237cbfd.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206067_c62237cbfd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206067_c62237cbfd.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
		// Usually does nothing here, since the service is normally not yet connected;
		// onServiceConnected calls it again.
		updateNowPlaying();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When coming back to a stopped screen, the stored manager status decides the step:
		// EXPANDED expands again, SAVED reloads with a one-day max age, and any other status
		// leaves the list as it is.
		if (playlistExpandable) {
			AdManager.reset();
			PlaylistStatus status =
				Shoutcastradio_1615206067_c62237cbfd_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The list is saved only when the manager is idle, so a save is not started while it is
		// still loading or expanding.
		if (playlistExpandable && !Shoutcastradio_1615206067_c62237cbfd_PlaylistManager.isBusy(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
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
		// Cached view references are dropped so the next lookups find the views again after the
		// activity restarts.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
	}

	// Manage Service(s)
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name,
									   IBinder service) {
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
			serviceBound = true;
			updateNowPlaying();
			if (audioService != null) {
				// Blinking the time text marks that this list is paused.
				if (isPlayingCurrentPlaylist() && audioService.getState() ==
						AudioService.PlaybackState.Paused) {
					if (titleBlinker != null) {
						titleBlinker.start();
					}
				}
			}
			if (playlist != null && audioService != null) {
				Playlist audioPlaylist = audioService.getPlaylist();
				if (audioPlaylist != null && audioPlaylist.size() != 0) {
					// When both lists are the same, the service's object is taken over so the
					// activity and the service share one playlist and its current index; the
					// adapter is switched to it too.
					if (playlist.isSameAs(audioPlaylist)) {
						playlist = audioPlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(audioPlaylist);
						}
					}
				} else {
					// A service with no tracks is given this activity's list; a service busy with
					// another non-empty list is left alone.
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				}
				// As in refreshPlaylistView, auto-play starts only when the service is stopped, or
				// paused on another list.
				boolean canAutoPlay = audioService.isStopped()
						|| (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
				// An explicit track from the Intent takes priority over plain start-up auto-play;
				// either request is used up here even when canAutoPlay is false.
				if (autoPlayTrack >= 0) {
					if (canAutoPlay) {
						playTrackAt(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayOnStart = false;
				} else if (autoPlayOnStart) {
					if (canAutoPlay) {
						playTrackAt(0);
					}
					autoPlayOnStart = false;
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is reset; audioService keeps its last value until onDestroy.
			serviceBound = false;
		}
	};

	/**
	 * Marks the track as current, hands the playlist to the service and sends the play action with
	 * TRACK_INDEX. It needs an adapter item at that position; without one, only the index changes
	 * and nothing is sent.
	 */
	private void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem selectedItem = adapter != null ? adapter.getItem(position) : null;

		if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);

			Intent bindIntent = new Intent(
					audioService.getPlayAction(), null, this,
					audioService.getClass());
			bindIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
			startService(bindIntent);
			// Nulled so the next updateNowPlaying reads the new now-playing text into the title.
			trackTitleView = null;
			// The play command has already been sent with startService; binding only restores the
			// connection so updates reach this screen.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(bindIntent, audioConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Hands a newly loaded list to the service while keeping the playing track selected.
	 */
	private void promotePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.empty();
				// When the service already holds this activity's own list object, no index search
				// is needed. When it holds some other list that is not the same as the new one,
				// the method returns and the service keeps that list.
				if (!currentPlaylist.isSameInstance((Object) playlist)) {
					if (!currentPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// Keep the current track selected in the new playlist
					int index = currentPlaylist.getCurrentIndex();
					// The old index is trusted only when it still points at the item the service
					// is playing. Otherwise the item is looked up in the new list, first as an
					// item and then by location; for example, if the playing station sits at index
					// 6 in the new list, index becomes 6. An index that is not valid leaves the
					// new list's selection unchanged.
					if (index == -1 || !AudioItem.areSame(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem selectedItem = audioService.getCurrentItem();
						if (selectedItem != null) {
							index = newPlaylist.indexOf(selectedItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(selectedItem.location);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's playback state, so rows draw as playing or
				// paused at once.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the scroll position and the playlist state each time the activity leaves the
		// foreground.
		saveListState();
		retainingInstance = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
	 * telephony for ringtones; each failure shows its own toast. The service receives the item,
	 * the playlist folder and the RingtoneManager type.
	 */
	private void setAsSound(int index, int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem selectedItem = null;
				if (playlist.isValidIndex(index)) {
					selectedItem = playlist.getItem(index);
				}
				if (selectedItem != null) {
					if (selectedItem.type.isStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", selectedItem);
							intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDestroy() {
		// The info task is cancelled before the base class tears down, so its callback will not
		// open dialogs on a finished activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;

		super.onDestroy();
		// The blinker is stopped so its timer does not keep touching the time view after
		// destruction.
		if (titleBlinker != null) titleBlinker.stop();
	}

	/**
	 * Maps the three RingtoneManager types to display names; every caller in this activity passes
	 * one of those three constants, so the exception is never reached from here.
	 */
	private String getSoundTypeName(int type) {
		String result;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	/**
	 * Without a refresh item the request is remembered in progressPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	private void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressPending = false;
	}

	/**
	 * The intent carries only the file name, so the list to write is first placed in the manager's
	 * static current-playlist slot.
	 */
	private void savePlaylist() {
		Intent savePlaylistIntent = new Intent(
				"com.mivorio.dev315366.app303886.Shoutcastradio_1615206067_c62237cbfd.PlaylistManager.action.SAVE",
				null, this, Shoutcastradio_1615206067_c62237cbfd_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME",
			"Shoutcastradio_1615206067_c62237cbfd_playlist.json");
		Shoutcastradio_1615206067_c62237cbfd_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistIntent);
	}

	/**
	 * Both buttons report to the same listener, which tells them apart by the button constant it
	 * receives.
	 */
	private void showConfirmDialog(String displayMessage,
								   DialogInterface.OnClickListener approveListener,
								   DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
				.setMessage(displayMessage)
				.setPositiveButton(android.R.string.ok, approveListener)
				.setNegativeButton(android.R.string.cancel, approveListener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Managed dialogs: id 2 shows track info and id 3 is the lookup progress. The info view is
	 * kept in trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can read its
	 * scroll position.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
			case 2:
				trackInfoView = LayoutInflater.from(Shoutcastradio_1615206067_c62237cbfd.this)
					.inflate(R.layout.audio_track_info, null);
				result = new AlertDialog.Builder(Shoutcastradio_1615206067_c62237cbfd.this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Clearing the flag stops a recreated activity from showing the dialog
							// again.
							trackInfoShowing = false;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							trackInfoShowing = false;
						}
					}).create();
				break;

			case 3: {
				ProgressDialog pd = null;
				pd = new ProgressDialog(Shoutcastradio_1615206067_c62237cbfd.this);
				result = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				// Cancelling the progress dialog also cancels the lookup, so its callback will not
				// open the info dialog afterwards.
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							removeDialog(3);
						}
					}
				});
				break;
			}

			default:
				result = super.onCreateDialog(id);
				break;
		}
		return result;
	}

	/**
	 * Runs before each showDialog: id 2 fills the info view from the fields and id 3 starts the
	 * lookup for pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 2:
				if (trackInfoShowing && trackInfoView != null) {
					TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						// An empty title falls back to the track_has_no_title string, since the
						// title section is never hidden.
						textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
								trackInfoTitle : getString(R.string.track_has_no_title));
					}
					// Each of the artist, album, year, station and description sections is shown
					// with its heading and rule only when its text is non-empty, and hidden
					// entirely otherwise.
					View divider = trackInfoView.findViewById(R.id.artist_heading);
					View rule = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (rule != null) {
							rule.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (rule != null) {
							rule.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					divider = trackInfoView.findViewById(R.id.album_heading);
					rule = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (rule != null) {
							rule.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (rule != null) {
							rule.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					divider = trackInfoView.findViewById(R.id.year_heading);
					rule = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (rule != null) {
							rule.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (rule != null) {
							rule.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					divider = trackInfoView.findViewById(R.id.shoutcast_heading);
					rule = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (rule != null) {
							rule.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (rule != null) {
							rule.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					divider = trackInfoView.findViewById(R.id.description_heading);
					rule = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (rule != null) {
							rule.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The saved scroll offset is applied in a posted runnable so it
								// runs after the dialog has laid out its text.
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					} else {
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (rule != null) {
							rule.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
				break;

			case 3:
				if (pendingItem != null) {
					// start track info search
					final AudioItem item = pendingItem;
					// A stream whose location matches the last bad response skips the network
					// lookup and shows empty station info at once; any other stream starts
					// StreamInfoTask2, whose result goes to showTrackInfo.
					if (item.type.isStream()) {
						if (isNewBadHtml(item.location)) {
							pendingItem = item;
							TrackInfoTask.TrackInfoListener listener = new TrackInfoTask.TrackInfoListener() {
								@Override
								public void onTrackInfoAvailable(final StreamInfo info) {
									showTrackInfo(item, info);
								}
							};
							StreamInfoTask2 infoTask = new StreamInfoTask2(listener);
							// The local task shadows the field, so the field is set explicitly to
							// let cancel paths reach it.
							Shoutcastradio_1615206067_c62237cbfd.this.infoTask = infoTask;
							infoTask.execute(new String[] { item.location });
						} else {
							showTrackInfo(item, StreamInfo.empty());
						}
					} else {
						pendingItem = item;
						// For files the callback fills the tag fields; album artist is appended to
						// the artist on a new line when present, and a null result falls back to
						// the item title.
						TrackInfoTask.TrackInfoListener listener = new TrackInfoTask.TrackInfoListener() {
							@Override
							public void onTrackInfoAvailable(final StreamInfo info) {
								infoTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(3);
											if (info != null) {
												trackInfoAlbum = info.album;
												trackInfoYear = info.year;
												trackInfoArtist = info.artist;
												if (info.albumArtist.length() > 0) {
													if (trackInfoArtist.length() > 0) {
														trackInfoArtist += System.getProperty("line.separator");
													}
													trackInfoArtist += info.albumArtist;
												}
												trackInfoTitle = info.title;
											} else {
												trackInfoAlbum = "";
												trackInfoYear = "";
												trackInfoArtist = "";
												trackInfoTitle = item.title;
											}
											trackInfoShoutcast = "";
											trackInfoDescription = item.description;
											trackInfoScrollY = 0;
											trackInfoShowing = true;
											showDialog(2);
										}
									});
								}
							}
						};
						// Asset paths are relative to the playlist folder when it is set; for
						// example folder "radio" and location "a.mp3" open "radio/a.mp3".
						if (item.isAsset()) {
							AssetTrackInfoTask assetTask = new AssetTrackInfoTask(listener);
							infoTask = assetTask;
							try {
								String assetFilePath = item.location;
								String folderName = playlist.folder;
								if (folderName != null && !"".equals(folderName)) {
									assetFilePath = folderName + "/" + assetFilePath;
								}
								assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetFilePath) });
							} catch (IOException e) {
								e.printStackTrace();
								infoTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(3);
											trackInfoAlbum = "";
											trackInfoYear = "";
											trackInfoArtist = "";
											trackInfoTitle = item.title;
											trackInfoShoutcast = "";
											trackInfoDescription = item.description;
											trackInfoScrollY = 0;
											trackInfoShowing = true;
											showDialog(2);
										}
									});
								}
							}
						} else {
							RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(listener);
							infoTask = remoteTask;
							remoteTask.execute(new String[] { item.location });
						}
					}
				} else if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(3);
						}
					});
				}
				break;

			default:
				break;
		}
	}

	/**
	 * A null location yields false, so a stream with no location shows empty info instead of
	 * starting a lookup.
	 */
	private boolean isNewBadHtml(String location) {
		// True when this location is not the one that last returned a bad response
		return location != null && !location.equals(lastBadHtml);
	}

	/**
	 * The group id selects the action and the item id carries the track index, matching the
	 * entries added in onCreateItemContextMenu; an item id of -1 goes straight to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		AudioItem selectedItem;
		int groupId = item.getGroupId();
		int itemId = item.getItemId();
		if (itemId != -1) {
			switch (groupId) {
				case 1: // ringtone
					if (ringtoneEnabled) {
						// Sound entries need the write-settings grant first; when it is missing,
						// the settings screen is shown and onActivityResult continues the request.
						if (canWriteSettings()) {
							setRingtoneWithPermission(1, itemId);
						} else {
							requestWriteSettingsPermission(1, itemId);
						}
					}
					break;
				case 2: // notification sound
					if (notificationEnabled) {
						if (canWriteSettings()) {
							setRingtoneWithPermission(2, itemId);
						} else {
							requestWriteSettingsPermission(2, itemId);
						}
					}
					break;
				case 3: // alarm sound
					if (alarmEnabled) {
						if (canWriteSettings()) {
							setRingtoneWithPermission(3, itemId);
						} else {
							requestWriteSettingsPermission(3, itemId);
						}
					}
					break;
				case 4: // share
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							selectedItem = playlist.getItem(itemId);
							if (selectedItem != null) {
								String shareText = buildNowPlayingText(selectedItem);
								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to,
											StationNames.getStationName(Shoutcastradio_1615206067_c62237cbfd.this, themeColorRes));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				// Storing the item before showDialog(3) is required, since onPrepareDialog reads
				// pendingItem to start the lookup.
				case 6: // track info
					if (playlist != null) {
						selectedItem = playlist.getItem(itemId);
						if (selectedItem != null) {
							pendingItem = selectedItem;
							showDialog(3);
						}
					}
					break;
				case 14:
				case 15: // play
					playTrackAt(itemId);
					logAnalyticsEvent();
					getActivityTitleForAnalytics();
					break;
				// Only remote files that are not streams can be downloaded. The play request is
				// wrapped in a PendingIntent that the cache runs when the download ends; it
				// carries the track index, playlist id, manager prefix, optional title, and a
				// second PendingIntent that reloads the playlist file.
				case 11: // download and play
					if (playlist != null) {
						selectedItem = playlist.getItem(itemId);
						if (selectedItem != null &&
								selectedItem.isRemote() &&
								!selectedItem.type.isStream()) {
							// Separate request codes from RequestCodes.next() keep the two
							// PendingIntents from matching each other, since Android reuses a
							// PendingIntent with the same code and an equal intent.
							int requestCode = RequestCodes.next();
							Playlist audioPlaylist = playlist;
							String itemTitle = selectedItem.title;
							Intent playIntent = new Intent(
									"com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
							playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
							playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
							if (audioPlaylist != null) {
								playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID",
										audioPlaylist.id);
							}
							playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
									Shoutcastradio_1615206067_c62237cbfd_PlaylistManager.getPrefix());
							if (itemTitle != null && !itemTitle.isEmpty()) {
								playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", itemTitle);
							}
							Intent loadIntent =
								Shoutcastradio_1615206067_c62237cbfd_PlaylistManager.createLoadIntent(this,
										"Shoutcastradio_1615206067_c62237cbfd_playlist.json");
							PendingIntent loadPendingIntent = PendingIntent.getService(
									this, RequestCodes.next(), loadIntent, 0);
							playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
									loadPendingIntent);
							PendingIntent playPendingIntent = PendingIntent.getService(
									this, requestCode, playIntent, 0);
							if (playPendingIntent != null) {
								// With the cache bound the download is requested directly;
								// otherwise the same request, with AUTOPLAY, is sent to the cache
								// service as an intent.
								if (audioCacheService != null) {
									audioCacheService.download(selectedItem.location, false, true, playPendingIntent);
								} else {
									Intent downloadIntent = new Intent(
											"com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI",
											selectedItem.location);
									downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
									downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT",
											playPendingIntent);
									startService(downloadIntent);
								}
								logAnalyticsEvent();
								getActivityTitleForAnalytics();
							} else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service,
										Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				case 12: // download
					if (playlist != null) {
						selectedItem = playlist.getItem(itemId);
						if (selectedItem != null &&
								selectedItem.isRemote() &&
								!selectedItem.type.isStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadIfMissing(selectedItem.location);
							} else {
								Intent downloadIntent = new Intent(
										"com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedItem.location);
								downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					break;
				case 13: // cancel download
					if (playlist != null && audioCacheService != null) {
						selectedItem = playlist.getItem(itemId);
						if (selectedItem != null) {
							audioCacheService.cancelDownload(selectedItem.location);
						}
					}
					break;
				case 16: // pause
					// Pause and stop act only on the row that is the current track of the list the
					// service is playing; other rows are ignored.
					if (audioService != null && playlist != null &&
							playlist.isSameAs(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(itemId)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(pauseIntent);
					}
					break;
				case 17: // stop
					if (audioService != null && playlist != null &&
							playlist.isSameAs(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(itemId)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(stopIntent);
					}
					break;
				// Resets the downloaded size of the row's URI to 0; if that row is playing,
				// playback is stopped first. Rows are redrawn only when something changed.
				case 18: // remove from offline cache
					if (audioService != null && playlist != null) {
						boolean changed = false;
						if (playlist.isSameAs(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(itemId)) {
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							audioService.stop();
							if (audioCacheService != null) {
								audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
							}
							changed = true;
						} else if (audioCacheService != null) {
							audioCacheService.setDownloadedSize(playlist.getUri(itemId), 0);
							changed = true;
						}
						if (changed) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19: // delete offline copy
					if (playlist != null) {
						selectedItem = playlist.getItem(itemId);
						if (selectedItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteDownload(selectedItem.location);
							} else {
								Intent deleteIntent = new Intent(
										"com.mivorio.dev315366.app303886.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", selectedItem.location);
								startService(deleteIntent);
							}
						}
					}
					break;
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Opens the system screen for granting write-settings access to this package; it returns with
	 * request code 50, which onActivityResult handles by retrying the sound request.
	 */
	private void requestWriteSettingsPermission(final int requestCode, final int trackIndex) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					switch (i) {
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
							startActivityForResult(intent, 50);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingRequestCode = -1;
							pendingTrackIndex = -1;
					}
				}
			}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		});
	}

	/**
	 * An empty grantResults, as when the request is interrupted, sets nothing; the pending fields
	 * are cleared in every case.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play sends the list's current index, or 0 without a playlist, so the service resumes
			// at the selected row.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent playIntent = new Intent(
							audioService.getPlayAction(),
							null, this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
					startService(playIntent);
					logAnalyticsEvent();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// When the service is on this list, prev and next go to the service; otherwise
				// only the local cursor moves and the rows are redrawn to show the new selection.
				if (isPlayingCurrentPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(prevIntent);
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
				if (isPlayingCurrentPlaylist()) {
					Intent nextIntent = new Intent(audioService.getSkipAction(),
							null, this, audioService.getClass());
					startService(nextIntent);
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
				// The shuffle indicator toggles between SEQUENTIAL and SHUFFLE, starting from the
				// saved mode.
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					shuffleMode = Playlist.ShuffleMode.SHUFFLE;
					setPlaylistMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
				} else {
					shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					setPlaylistMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a missing playlist
				// or mode counts as OFF.
				Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
						? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (repeatMode) {
					case OFF:
						repeatMode = Playlist.RepeatMode.ONE_TRACK;
						setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						repeatMode = Playlist.RepeatMode.ALL_TRACKS;
						setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						repeatMode = Playlist.RepeatMode.OFF;
						setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * -1 means take the color from the toolbar theme; when that theme attribute resolves to 0,
	 * primaryColor keeps its previous value. The result tints the play, pause and stop icons and
	 * colors the title and time text.
	 */
	private void applyToolbarColor(int color) {
		if (color == -1) {
			int themeColorAttr = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
			if (themeColorAttr != 0) {
				color = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeColorAttr));
				primaryColor = color;
			}
		} else {
			primaryColor = color;
		}

		accentColor = primaryColor;
		int themeColorAttr = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
		if (themeColorAttr != 0) {
			accentColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, themeColorAttr), primaryColor);
		}
		// Apply primaryColor to player buttons and track title
		ImageView imageView;
		imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(primaryColor);
		}
		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(primaryColor);
		}
		imageView = (ImageView) findViewById(R.id.stop);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	protected void onToolbarSwatchReady(int dark, int light) {
		// A dark swatch of -1 leaves the control bar background as it is; the light value is
		// passed on, and -1 there falls back to the theme color.
		if (dark != -1) {
			toolbarColor = dark;
			LinearLayout toolbar = (LinearLayout) findViewById(R.id.music_controls);
			if (toolbar != null) {
				toolbar.setBackgroundColor(toolbarColor);
			}
		}
		applyToolbarColor(light);
	}

	@Override
	public void onItemClick(int index) {
		// Negative indices, such as a row with no position, are ignored.
		if (index >= 0) {
			playTrackAt(index);
			logAnalyticsEvent();
			getActivityTitleForAnalytics();
		}
	}

	/**
	 * Group ids here must match the cases in onContextItemSelected, and every entry carries the
	 * row index as its item id. Track info is offered only when the row has an item; ringtone also
	 * needs telephony.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int index) {
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem selectedAudioItem = playlist.getItem(index);
			if (selectedAudioItem != null) {
				menu.setHeaderTitle(selectedAudioItem.title);
				menu.add(6, index, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, index, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, index, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Returns "radio_event", the activity type in lower case plus a suffix.
	 */
	private static String logAnalyticsEvent() {
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Brings the cache records for each playlist track in line with the files on disk and with the
	 * service's playback state, returning true when any record changed so onPostExecute redraws
	 * the rows.
	 */
	final class CacheSyncTask extends AsyncTask<Void, String, Boolean> {

		Shoutcastradio_1615206067_c62237cbfd activity;

		@Override
		protected Boolean doInBackground(Void... unused) {
			boolean result = false;
			Playlist thisPlaylist = activity.playlist;
			if (thisPlaylist != null && activity.audioCacheService != null) {
				boolean cacheEnabled = CacheSettings.isCacheEnabled();
				boolean queueEnabled = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					// With the service on this list, its current item is matched against each
					// track; otherwise AudioItem.empty() stands in, so no track counts as current.
					boolean isRelevant = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					AudioItem currentItem = isRelevant ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int trackCount = activity.playlist.size();
					// iterate through the tracks
					for (int i = 0; i < trackCount && !isCancelled(); i++) {
						AudioItem thisItem = activity.playlist.getItem(i);
						if (thisItem != null) {
							String trackLocation = thisItem.location;
							boolean isCurrentTrack = thisItem.isSameTrack(currentItem);
							if (activity.audioCacheService.contains(trackLocation)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(trackLocation);
								// A record marked cached loses that mark when caching is off or
								// its file is gone; a DOWNLOADED record is marked cached when its
								// file exists and reset to NONE when it does not.
								if (cacheItem.isCached) {
									if (!(cacheEnabled && activity.cacheFileExists(cacheItem.fileName))) {
										activity.audioCacheService.setDownloaded(trackLocation, false);
										result = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
										activity.audioCacheService.setDownloaded(trackLocation, true);
									} else {
										activity.audioCacheService.setState(trackLocation, CacheItem.CacheState.NONE);
									}
									result = true;
								}
								CacheItem.CacheState currentState = cacheItem.state;
								// Queued remote files are downloaded only when auto-download is
								// on; a PLAYING or STREAMING record for a track that is not
								// current is set to STOPPED.
								if (queueEnabled && currentState == CacheItem.CacheState.QUEUED) {
									if (thisItem.isRemote() && !thisItem.type.isStream()) {
										activity.audioCacheService.downloadIfMissing(thisItem.location);
									}
								} else if ((currentState == CacheItem.CacheState.PLAYING ||
										currentState == CacheItem.CacheState.STREAMING) &&
										(!isRelevant || !isCurrentTrack)) {
									activity.audioCacheService.setState(trackLocation, CacheItem.CacheState.STOPPED);
									result = true;
								}
							}
							// The current track's record follows the service: STREAMING or PLAYING
							// while playing, PAUSED while paused.
							if (isRelevant && isCurrentTrack) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.audioCacheService.setState(
												trackLocation, CacheItem.CacheState.STREAMING);
									} else {
										activity.audioCacheService.setState(
												trackLocation, CacheItem.CacheState.PLAYING);
									}
									result = true;
								} else if (activity.audioService.isPaused()) {
									activity.audioCacheService.setState(
										trackLocation, CacheItem.CacheState.PAUSED);
									result = true;
								}
							}
						}
					}
				} else {
					int trackCount = activity.playlist.size();
					// iterate through the tracks
					for (int i = 0; i < trackCount && !isCancelled(); i++) {
						AudioItem thisItem = activity.playlist.getItem(i);
						if (thisItem != null) {
							String trackLocation = thisItem.location;
							if (activity.audioCacheService.contains(trackLocation)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(trackLocation);
								if (cacheItem.isCached) {
									if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
										continue;
									}
									activity.audioCacheService.setDownloaded(trackLocation, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
										activity.audioCacheService.setDownloaded(trackLocation, true);
									} else {
										activity.audioCacheService.setState(trackLocation, CacheItem.CacheState.NONE);
									}
								}
								result = true;
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService audioCacheService = activity.audioCacheService;
			}
			return result;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Boolean found) {
			boolean do_update = found;
			// Rows are redrawn only when the sync was not cancelled and changed something.
			if (!isCancelled() && do_update) {
				if (activity.recyclerView != null) {
					RecyclerView.Adapter adapter =
							activity.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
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
	 * Updates the controls from service broadcasts; every broadcast is ignored unless the service
	 * is playing this activity's list.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent extras) {
			String action = extras.getAction();
			if (!isPlayingCurrentPlaylist()) {
				return;
			}
			if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = extras.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
				extras.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
				// The state arrives as an enum name; valueOf throws IllegalArgumentException for a
				// name that matches no PlaybackState.
				AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateText);
				switch (playbackState) {
					// Preparing and Playing stop the blinker and force the time text visible,
					// since the blinker may have left it hidden.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayButtons(true);
						if (titleBlinker != null && currentTimeView != null) {
							titleBlinker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;

					case Playing:
						updateNowPlaying();
						updatePlayButtons(true);
						if (titleBlinker != null && currentTimeView != null) {
							titleBlinker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						break;

					// Paused starts the blinker, which alternates the time text between visible
					// and invisible.
					case Paused:
						updatePlayButtons(false);
						if (titleBlinker != null) {
							titleBlinker.start();
						}
						break;

					case Stopped:
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						updatePlayButtons(false);
						if (titleBlinker != null && currentTimeView != null) {
							titleBlinker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						// Stopped resets progress to 0 and clears the title unless it already
						// shows the no_track placeholder.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					default:
						break;
				}
				// Rows are redrawn after each state change so the playing marker moves.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int seekPosition = extras.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = extras.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = extras.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track string; non-empty text arriving while stopped is
				// blanked unless the title shows that placeholder.
				if (nowPlayingText != null && nowPlayingText.length() != 0) {
					if (audioService != null) {
						if (audioService.getState() == AudioService.PlaybackState.Stopped) {
							if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
								nowPlayingText = "";
							}
						}
					}
				} else {
					nowPlayingText = getString(R.string.no_track);
				}
				setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
				String errorMessage = extras.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Takes lists delivered by the manager service. LOADED and EXPANDED both install the manager's
	 * current playlist with repeat OFF and the saved shuffle mode, and pass it to the service only
	 * when the service has no list or the same list.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent extras) {
			String action = extras.getAction();

			// isRelevant is judged against the old list, before the field is replaced by the
			// loaded one.
			if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206067_c62237cbfd.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean isRelevant = false;
				if (audioService != null) {
					Playlist audioPlaylist = audioService.getPlaylist();
					if (audioPlaylist == null || audioPlaylist.isSameAs(playlist)) {
						isRelevant = true;
					}
				}
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				Playlist thisPlaylist = Shoutcastradio_1615206067_c62237cbfd_PlaylistManager.getCurrentPlaylist();
				if (thisPlaylist != null) {
					playlist = thisPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					promotePlaylist(playlist);
					refreshPlaylistView();
					// A loaded list is saved again at once; the expanded one is not, since
					// expandPlaylist already asked the manager to save after expanding.
					savePlaylist();
					if (isRelevant) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}

					updateNowPlaying();
					if (audioService != null) {
						if (isPlayingCurrentPlaylist() && audioService.getState() ==
								AudioService.PlaybackState.Paused) {
							if (titleBlinker != null) {
								titleBlinker.start();
							}
						}
					}
				}
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206067_c62237cbfd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				//Expand the playlist
				expandPlaylist();
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206067_c62237cbfd.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isRelevant = false;
				if (audioService != null) {
					Playlist audioPlaylist = audioService.getPlaylist();
					if (audioPlaylist == null || audioPlaylist.isSameAs(playlist)) {
						isRelevant = true;
					}
				}
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlaylistMode();
				Playlist thisPlaylist =
						Shoutcastradio_1615206067_c62237cbfd_PlaylistManager.getCurrentPlaylist();
				if (thisPlaylist != null) {
					playlist = thisPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					promotePlaylist(playlist);
					refreshPlaylistView();
					if (isRelevant) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				hideRefreshProgress();
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206067_c62237cbfd.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206067_c62237cbfd.PlaylistManager.broadcast.ERROR".equals(action)) {
				// This local shadows the statusText field, so the title text is not changed here;
				// only ERROR_EXPANDING hides the spinner.
				String statusText = extras.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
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

	/**
	 * The adapter is created once and then only given the new playlist. After scrolling back,
	 * auto-play runs with the same rule as the service connection: only when the service is
	 * stopped, or paused on another list. For example, autoPlayTrack 2 with a stopped service
	 * plays row 2, and the index is then reset to -1.
	 */
	private void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
					R.layout.audio_list_row_shoutcastradio_1615206067_c62237cbfd));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() ||
					(audioService.isPaused() && !isCurrentPlaylist)) {
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (!autoPlayOnStart) {
				// Returning early leaves autoPlayOnStart false as it was; it is cleared below only
				// after a start-up play was considered.
				return;
			} else {
				boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() ||
					(audioService.isPaused() && !isCurrentPlaylist)) {
					playTrackAt(0);
				}
			}
			autoPlayOnStart = false;
		}
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static checker with the "material" tag.
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources()
				.getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * pendingItem is saved only while a lookup is open, and the scroll offset only while the
	 * dialog is showing, read live from its ScrollView.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (pendingItem != null) {
			savedInstanceState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
		}
		savedInstanceState.putString(LAST_BAD_HTML_KEY, lastBadHtml);
		savedInstanceState.putBoolean(TRACK_INFO_SHOWING_KEY, trackInfoShowing);
		if (trackInfoShowing && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		savedInstanceState.putBoolean(START_PROGRESS_KEY, progressPending);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION_KEY, refreshNeeded);
		savedInstanceState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT_KEY, statusText);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Sets retainingInstance during a configuration change; onPause sets it back to false.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 50 is the write-settings screen; when access is now granted the stored
		// request is retried, otherwise it is dropped.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
					setRingtoneWithPermission(pendingRequestCode, pendingTrackIndex);
				}
			} else {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each tick flips the time text between visible and invisible; it is started when playback
	 * pauses and stopped on play, prepare, stop and destroy.
	 */
	private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				if (titleBlinkOn) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				titleBlinkOn = !titleBlinkOn;
			}
		}
	});

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Selects the shared cache file first and then merges in this station's own cache
			// file, so the cache service has both sets of records.
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			cacheBound = true;
			audioCacheService.selectCache("audio_cache.dat");
			audioCacheService.mergeCache("Shoutcastradio_1615206067_c62237cbfd_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the bound flag is reset here; audioCacheService itself keeps its last value.
			cacheBound = false;
			pendingSession = null;
		}
	};
	/**
	 * Found only in the Stopped handler, and nulled in onStop; while it is null, updates go to the
	 * time text alone.
	 */
	private SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * The title text currently shown; it is saved in the Bundle and compared with the no_track
	 * placeholder before the title is cleared.
	 */
	private String statusText;

	// For its helpers _TrackInfoCallback and _TrackInfoRunnable, under the names they call: the
	// steps of showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for
	// info).
	void clearInfoTask() {
		// Only the reference is dropped; the task is not cancelled.
		infoTask = null;
	}

	/**
	 * The next info dialog then opens scrolled to the top.
	 */
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	/**
	 * With no pending item, the next preparation of dialog 3 just removes it.
	 */
	void clearPendingItem() {
		pendingItem = null;
	}
}
