/*
 * Runs one radio station screen: it shows the station's playlist in a RecyclerView, controls
 * playback through a bound AudioService, and keeps per-track cache state in step through a bound
 * AudioCacheService. onCreate either builds the playlist straight from resource arrays or asks the
 * Shoutcastradio_1615203328_72a9bb1eac_PlaylistManager service to load or expand it. The results
 * come back as local broadcasts that replace the playlist and hand it to the player. onStart binds
 * both services and registers the broadcast receivers, and onStop saves the playlist and undoes
 * that binding and registration, so those steps happen in pairs. Context-menu actions for
 * ringtones carry pending request state through permission dialogs, the system settings screen and
 * the permission callbacks. Track details are fetched by background tasks behind managed dialogs 3
 * (progress) and 2 (result).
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
 * The activity is its own click listener for the player buttons and its own item and context-menu
 * listener for PlaylistAdapter rows.
 */
public class Shoutcastradio_1615203328_72a9bb1eac extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {
	/**
	 * Tint for the play, pause and stop icons and for the title and time text; applyToolbarColor
	 * overwrites this starting value from the toolbar theme or swatch.
	 */
	private int accentColor = 0xdfffffff;
	/**
	 * Set by applyToolbarColor to accentColor, then to the toolbar theme's accent colour when that
	 * theme attribute resolves.
	 */
	private int accentColorDark = 0xdfffffff;
	/**
	 * -1 means not yet resolved; onCreate fills it from StationNames, and both share paths use it
	 * to name the station when there is no track text.
	 */
	int stationIndex = -1;
	/**
	 * These flags decide which context-menu entries are added and whether their handlers act; with
	 * these starting values the ringtone, notification and alarm entries are left out.
	 */
	private boolean shareEnabled = true;
	private boolean shareVisible = true;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * Track index from the launch intent's AutoPlayTrack extra, with -1 meaning none; it is reset
	 * to -1 once an auto-play decision has been made.
	 */
	private int autoPlayTrack = -1;
	/**
	 * True only for a fresh launch (no saved state) that did not come from a notification; it is
	 * cleared after the first auto-play decision.
	 */
	private boolean shouldAutoPlay;
	/**
	 * True when Playlist.isExpandable reports that the track arrays need expanding; the playlist
	 * then goes through the manager's load, expand and save actions.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh menu item; when false, onCreateOptionsMenu removes it.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a startRefreshProgress call made before the refresh menu item existed, so
	 * onCreateOptionsMenu can start the progress later; it is also kept across recreation.
	 */
	private boolean progressStartPending;
	/**
	 * Set true in onRetainCustomNonConfigurationInstance and back to false in the next onPause.
	 */
	private boolean configChanging;
	private int displayRotation = -1;
	private int toolbarSwatchColor;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Last text put in the track title, kept even while the view is missing so it can be saved and
	 * shown again after recreation.
	 */
	private String statusText;
	/**
	 * May stay null until the manager's broadcast delivers it; when it matches the service's list,
	 * the service's own instance replaces it so both share one current index.
	 */
	private Playlist playlist;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set when the service connects and cleared in onDestroy; every call made through it is
	 * guarded by a null check.
	 */
	private AudioService audioService;
	/**
	 * Together with serviceBinding, this stops onStart from binding again while a binding is live
	 * or still pending.
	 */
	private boolean serviceConnected = false;
	private boolean serviceBinding = false;
	private AudioCacheService audioCacheService;
	private boolean cacheServiceBound;
	private AudioServiceReceiver audioReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Request code 1, 2 or 3 (ringtone, notification, alarm) and the track index, held while a
	 * permission dialog, the settings screen or a permission request is outstanding; -1 means
	 * nothing is pending.
	 */
	private int pendingPermissionCode = -1;
	private int pendingPermissionItem = -1;
	private CacheSession pendingDownload;
	/**
	 * One toast is reused so that quick toggles replace the shown text instead of queuing more
	 * toasts.
	 */
	private Toast toast = null;
	/**
	 * Static, so every instance of this activity shares one checker.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates the reachability check to the shared checker with the "material" key.
		return parentChecker.isParentReachable(this, "material");
	}

	/**
	 * Views found lazily through findViewById and cached; onStop drops trackTitleView and seekBar
	 * so the next use looks them up again.
	 */
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private static boolean initialized = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base onCreate sets the content view through setContentView(), so the views looked up
		// below exist after this call.
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setTitle(R.string.Shoutcastradio_1615203328_72a9bb1eac_activity_title);

		// Swaps the controls stub for the radio_controls layout; with NO_ID the inflated root
		// keeps the id from its own layout instead of taking one from the stub.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// Each button is looked up only if not cached yet, and its clicks are routed to onClick.
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// The list is assumed to exist in audio_main; rows are laid out vertically.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Only resolved once per instance, because -1 marks it as unset.
		if (stationIndex == -1) stationIndex = StationNames.getTitleResId(this);
		boolean trackInfoPending = false;
		// Restores the keys written by onSaveInstanceState; trackInfoPending turns true when the
		// info dialog was open or a fetch was running, and that changes the load age below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoPending = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingContextItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingContextItem != null) trackInfoPending = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// The restored title is shown before the service connects, so the screen keeps its
			// text through rotation.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressStartPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		boolean fromNotification = false;
		Intent launchIntent = getIntent();
		if (launchIntent != null) {
			autoPlayTrack = launchIntent.getIntExtra("AutoPlayTrack", -1);
			fromNotification = launchIntent.getBooleanExtra("fromNotification", false);
		}
		// Auto-play is allowed only on a fresh launch that did not come from a notification, so
		// rotation or reopening from a notification never restarts playback.
		shouldAutoPlay = (savedInstanceState == null && !fromNotification);
		// When no load is running, expandable playlists are requested from the manager, and other
		// playlists are built here at once.
		if(!Shoutcastradio_1615203328_72a9bb1eac_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615203328_72a9bb1eac_track_types, R.array.Shoutcastradio_1615203328_72a9bb1eac_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Accepts a stored playlist up to 86400000 ms (24 hours) old, but passes 0 when
				// the info dialog was open or pending.
				long maxAge = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
				loadPlaylist(maxAge);
			} else {
				// Builds the playlist directly from the four parallel resource arrays, with
				// shuffle from saved preferences and repeat off.
				Playlist.Builder builder = new Playlist.Builder(this);
				builder.name = "Shoutcastradio_1615203328_72a9bb1eac/radio_playlist_41";
				Playlist.Builder tracksBuilder = builder.withResources(this, R.array.Shoutcastradio_1615203328_72a9bb1eac_track_files,
						R.array.Shoutcastradio_1615203328_72a9bb1eac_track_titles,
						R.array.Shoutcastradio_1615203328_72a9bb1eac_track_descriptions,
						R.array.Shoutcastradio_1615203328_72a9bb1eac_track_types);
				tracksBuilder.source = Playlist.Source.AUTOMATIC;
				tracksBuilder.shuffleMode = getPlaylistMode();
				tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
				tracksBuilder.ownerClassName = this.getClass().getName();
				playlist = tracksBuilder.build();
				refreshPlaylistView();
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615203328_72a9bb1eac_track_types, R.array.Shoutcastradio_1615203328_72a9bb1eac_track_files);
				needRefreshAction = playlistExpandable;
			}
			// If the manager is expanding, the spinner is started now, or marked pending until the
			// menu exists.
			if(Shoutcastradio_1615203328_72a9bb1eac_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}
		// Makes the hardware volume keys adjust music volume while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The rotation is captured only when a default display is returned.
		if (display != null) displayRotation = display.getRotation();

		// -1 asks applyToolbarColor to take the text colour from the toolbar theme.
		applyToolbarColor(-1);
	}

	private static String getEventName() {
		// Gives "radio_event"; callers here drop the result.
		return "Radio".toLowerCase() + "_event";
	}

	@Override
	protected void onToolbarSwatchReady(int toolbarSwatchColor, int textColorPrimary) {
		// -1 means no swatch was found, and then the controls background is left unchanged.
		if (toolbarSwatchColor != -1) {
			this.toolbarSwatchColor = toolbarSwatchColor;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) controls.setBackgroundColor(this.toolbarSwatchColor);
		}
		applyToolbarColor(textColorPrimary);
	}

	private void applyToolbarColor(int toolbarTextColor) {
		// -1 means no colour was given, so the toolbar theme's text colour is used; an opaque
		// white, whose int value is also -1, is treated the same way. If the theme attribute
		// resolves to 0, accentColor keeps its previous value.
		if (toolbarTextColor == -1) {
			int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				int secondaryColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
				accentColor = secondaryColor;
			}
		} else {
			accentColor = toolbarTextColor;
		}
		accentColorDark = accentColor;

		int toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			accentColorDark = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, toolbarTheme), accentColor);
		}

		// SRC_IN repaints every opaque pixel of each icon in the accent colour, keeping only its
		// shape.
		ImageView playImage = (ImageView)findViewById(R.id.play);
		if (playImage != null) {
			playImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseImage = (ImageView)findViewById(R.id.pause);
		if (pauseImage != null) {
			pauseImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitle = (TextView)findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(accentColor);
		}
		TextView currentTimeTextView = (TextView)findViewById(R.id.time_current);
		if (currentTimeTextView != null) {
			currentTimeTextView.setTextColor(accentColor);
		}
		ImageView stopImage = (ImageView)findViewById(R.id.stop);
		if (stopImage != null) {
			stopImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.audio_main);
	}

	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		// serviceBinding is set before binding so that a second onStart before the connection
		// arrives does not bind twice; the cache service is bound under the same guard.
		if(!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent serviceIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
			// The START intent tags this screen with player type 3, the same value written to
			// audioService.playerType everywhere in this class.
			serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null; onStop unregisters it and
		// nulls the field, so each start-stop cycle registers it once.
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
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}

		// Before the service connects audioService is null, so this does nothing; the connection
		// callback calls it again.
		updatePlaybackUi();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When coming back to an expandable playlist, the manager's stored status picks the step:
		// EXPANDED runs a fresh expansion and SAVED reloads with a 24-hour age limit.
		if(playlistExpandable) {
			// Ads are reset only on this expandable-playlist path.
			AdManager.reset();
			PlaylistStatus status = Shoutcastradio_1615203328_72a9bb1eac_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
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
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the scroll position and current track on every pause, so restoreListPosition can
		// bring them back.
		saveListPosition();
		configChanging = false;
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Runs during a configuration change, after onPause has already cleared the flag, so it
		// stays true until the next pause.
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys here must match the ones onCreate reads; GettingTrackInfo is written only while
		// an info fetch is pending.
		super.onSaveInstanceState(outState);
		if(pendingContextItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingContextItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the dialog only while it is showing; otherwise the last
		// stored value is written.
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

		outState.putBoolean("StartProgressWhenActionReady", progressStartPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Skips saving while the manager already has a save in progress.
		if(playlistExpandable && !Shoutcastradio_1615203328_72a9bb1eac_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		// Cancelled before unbinding because the task reads both services from the activity.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// serviceBinding is reset along with serviceConnected so the next onStart binds again.
		if(serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if(cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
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
		// These cached views are looked up again on the next use.
		trackTitleView = null;
		seekBar = null;

		// Collapses the refresh spinner and clears the pending flag, so the next start does not
		// resume it.
		stopRefreshProgress();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		// A running track-info task is cancelled so its listener does not post dialog work for a
		// destroyed activity.
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingContextItem = null;
		audioService = null;
		super.onDestroy();
		// The blink timer is stopped after the base teardown so the time view stops toggling.
		if (blinkController != null) blinkController.stop();
	}

	private boolean canWriteSettings() {
		// From API 23 writing system settings needs a user grant, which Settings.System.canWrite
		// reports; earlier versions need no such grant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// Pins the share action to the toolbar with a share icon; when shareVisible is false it is
		// removed.
		if (shareVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The refresh item is kept so startRefreshProgress can expand its action view as a
		// spinner; a start requested before the menu existed is applied here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressStartPending) {
				startRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		// The base class finishes the menu through its own three-argument overload.
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// eat marks items handled here; shuffle items leave it false, so the base class also sees
		// them.
		boolean eat = false;
		switch (item.getItemId()) {
			case R.id.shuffle_mode_off:
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;

			// Repeat items count as handled only when a playlist exists to change.
			case R.id.repeat_mode_off:
				if(playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					eat = true;
				}
				break;

			case R.id.repeat_mode_single:
				if(playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					eat = true;
				}
				break;

			case R.id.repeat_mode_all:
				if(playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					eat = true;
				}
				break;

			case R.id.goto_current_track:
				Toast.makeText(Shoutcastradio_1615203328_72a9bb1eac.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				eat = true;
				break;

			// Sends the service's stop action through startService; nothing happens until the
			// service has connected.
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				eat = true;
				break;

			// Saves the scroll position first, because the expanded playlist replaces the list and
			// restoreListPosition is applied afterwards.
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				eat = true;
				break;

			case R.id.share:
				// Builds the share text in order: the service's now-playing text and the remote
				// item's uri, then this list's current item, then the station name. For example,
				// now-playing "Song A" with a remote current item gives the listening_to text for
				// "Song A", a space, then the item's uri.
				String shareText = "";
				if (audioService != null && audioService.isActive()) {
					String statusText = audioService.getNowPlayingText();
					// The no_track placeholder is not shared as if it were a title.
					if (statusText != null && statusText.length() > 0 && !statusText.equals(this.getString(R.string.no_track))) {
						shareText = this.getString(R.string.listening_to, statusText);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isRemote()) {
						if (shareText.length() > 0) {
							shareText += " ";
						}
						shareText += currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					AudioItem currentItem = playlist.getCurrentItem();
					shareText = buildNowPlayingText(currentItem);
				}
				if (shareText.length() == 0) {
					shareText = this.getString(R.string.listening_to, StationNames.getStationName(Shoutcastradio_1615203328_72a9bb1eac.this, stationIndex));
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(intent);
				eat = true;
				break;
		}
		return eat || super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Play hands this playlist to the service and asks for the current index, or 0 when there
		// is no playlist; Pause and Stop only send actions to the service.
		if(v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
					serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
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
				// Prev and Next go through the service when it is playing this playlist; otherwise
				// only the local current index moves, and the list is redrawn to show it.
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(Shoutcastradio_1615203328_72a9bb1eac.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.next(Playlist.AdvanceType.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(Shoutcastradio_1615203328_72a9bb1eac.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle) {
				// Toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the new state.
				if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again; a missing playlist
				// or repeat mode counts as OFF.
				switch (playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	private void expandPlaylist() {
		// The expanded playlist comes back in the PLAYLIST_EXPANDED broadcast; the manager is also
		// told to save it afterwards.
		Intent serviceIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Shoutcastradio_1615203328_72a9bb1eac_PlaylistManager.class);
		// An empty playlist carrying only the name, modes and owner is put in the manager's shared
		// slot, and the resource ids below list the tracks to fill it with.
		Playlist.Builder builder = new Playlist.Builder(this);
		builder.name = "Shoutcastradio_1615203328_72a9bb1eac/radio_playlist_41";
		builder.source = Playlist.Source.AUTOMATIC;
		builder.shuffleMode = getPlaylistMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = this.getClass().getName();
		Shoutcastradio_1615203328_72a9bb1eac_PlaylistManager.setSharedPlaylist(builder.build());
		serviceIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615203328_72a9bb1eac_track_files);
		serviceIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615203328_72a9bb1eac_track_titles);
		serviceIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615203328_72a9bb1eac_track_descriptions);
		serviceIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615203328_72a9bb1eac_track_types);
		serviceIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203328_72a9bb1eac_playlist.json");
		serviceIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(serviceIntent);

		// Starts the refresh spinner, or marks it pending; PLAYLIST_EXPANDED or an ERROR_EXPANDING
		// status stops it.
		startRefreshProgress();
	}

	private void loadPlaylist(long maxAge) {
		// Asks the manager to read the saved playlist file no older than maxAge; the answer is
		// PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which leads to an expansion.
		Intent serviceIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615203328_72a9bb1eac_PlaylistManager.class);
		serviceIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203328_72a9bb1eac_playlist.json");
		serviceIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(serviceIntent);
	}

	private void refreshPlaylistView() {
		// Creates the adapter the first time and afterwards only swaps its playlist, then restores
		// the saved scroll position.
		if (recyclerView == null) return;
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615203328_72a9bb1eac));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) adapter.setPlaylist(playlist);
		}
		restoreListPosition();
		// Auto-play needs both a playlist and the service; if either is missing the flags stay set
		// for onServiceConnected.
		if (playlist != null && audioService != null) {
			boolean playingAutoPlaylist;
			// A requested track wins over shouldAutoPlay; playback starts only if the service is
			// stopped, or paused on a different playlist, so it never interrupts this list.
			if (autoPlayTrack >= 0) {
				playingAutoPlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playingAutoPlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (shouldAutoPlay) {
				playingAutoPlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playingAutoPlaylist)) {
					playTrack(0);
				}
			} else return;
			shouldAutoPlay = false;
		}
	}

	private void updatePlaybackUi() {
		// Acts only when the service is playing this playlist, so playback of another list leaves
		// these controls alone.
		if (audioService != null && isPlayingCurrentPlaylist()) {
			if (audioService.isActive()) {
				// The title is filled from the service only when the cached view was dropped, for
				// example after onStop or playTrack.
				if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
				int progress = audioService.getPosition();
				// A position of -1 is shown as 0:00; otherwise TimeFormatter formats the position.
				String strProgress = progress != -1 ? TimeFormatter.format(progress) : "0:00";
				setCurrentTime(strProgress);
				if (audioService.isPlaying() && currentTimeView != null) {
					// Removing earlier posts first keeps only one progressUpdater loop running.
					currentTimeView.removeCallbacks(progressUpdater);
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	private void savePlaylist() {
		Intent serviceIntent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615203328_72a9bb1eac_PlaylistManager.class);
		serviceIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203328_72a9bb1eac_playlist.json");
		// The current playlist is put in the manager's shared slot before the SAVE action starts.
		Shoutcastradio_1615203328_72a9bb1eac_PlaylistManager.setSharedPlaylist(playlist);
		startService(serviceIntent);
	}

	private void restoreListPosition() {
		// Uses this activity's private preferences; position 0 is used when none was saved.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if(layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	private void saveListPosition() {
		if(layoutManager != null) {
			// -1 (no row fully visible, as in an empty list) is stored as 0.
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if(index == -1) index = 0;
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if(prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if(editor != null) {
					editor.putInt("listIndex", index);
					if (playlist != null) {
						// Also records the playlist state name and current index next to the
						// scroll position.
						editor.putString("playerState", playlist.state.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					// commit writes synchronously, so the values are stored before the pause goes
					// on.
					editor.commit();
				}
			}
		}
	}

	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			// The service object comes from the binder's serviceRef and may be null, which is why
			// later uses check it.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceConnected = true;
			updatePlaybackUi();
			// A connection that finds this playlist paused starts the time blinking at once.
			if (audioService != null
					&& isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlinking();
			}
			if (playlist != null && audioService != null) {
				Playlist serviceList = audioService.getPlaylist();
				// An empty service gets this playlist; a service holding the same playlist gives
				// its own instance to this screen and the adapter so both share one current index.
				if (serviceList == null || serviceList.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				} else if (playlist.isSameAs(serviceList)) {
					playlist = serviceList;
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
					if (adapter != null) adapter.setPlaylist(serviceList);
				}
				// autoPlayTrack is -1 when no track was requested. A non-negative value wins over
				// shouldAutoPlay.
				// As in refreshPlaylistView, auto-play starts only when the service is stopped, or
				// paused on another list.
				boolean canAutoPlay = audioService.isStopped()
						|| (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
				// Both flags are cleared here, whether or not a track started, so later
				// connections never auto-play again.
				if (autoPlayTrack >= 0) {
					if (canAutoPlay) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					shouldAutoPlay = false;
				} else if (shouldAutoPlay) {
					if (canAutoPlay) {
						playTrack(0);
					}
					shouldAutoPlay = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName componentName) {
			// Only the flag is cleared; audioService keeps its last value until onDestroy.
			serviceConnected = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheServiceBound = true;
			// The cache name is selected first and the per-station cache file is set next, before
			// any cache lookups.
			audioCacheService.selectCache("audio_cache.dat");
			audioCacheService.setCacheFile("Shoutcastradio_1615203328_72a9bb1eac_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// A cache disconnect also drops pendingDownload.
			cacheServiceBound = false;
			pendingDownload = null;
		}
	};

	/**
	 * Each tick flips the time view between visible and invisible; it runs while playback is
	 * paused and stopBlinking makes the view visible again.
	 */
	private BlinkTimer blinkController = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if(currentTimeView != null) {
				currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
				titleVisible = !titleVisible;
			}
		}
	});
	private boolean titleVisible = false;

	/**
	 * Updates the seek bar and time text from the service position and posts itself again after
	 * 1000 ms while the service is playing, so the loop stops after pause or stop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int progress = audioService.getPosition();
					// A -1 position still goes to the seek bar, but the text shows 0:00.
					if (progress != -1) {
						seekBar.setProgress(progress);
						String format = TimeFormatter.format(progress);
						setCurrentTime(format);
					} else {
						seekBar.setProgress(progress);
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					int progress = audioService.getPosition();
					if (progress != -1) {
						String format = TimeFormatter.format(progress);
						setCurrentTime(format);
					} else {
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying()) {
						currentTimeView.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	/**
	 * Made on the UI thread along with the activity, so runnables posted from background task
	 * callbacks run on the main thread.
	 */
	private final Handler handler = new Handler();
	private CacheSyncTask cacheSyncTask;

	private boolean isCachedFilePresent(String fileName) {
		// True only when the cache service is bound, the name is non-empty and the cached file
		// exists on disk.
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getCacheFilePath(fileName)).exists();
	}

	/**
	 * Reconciles the cache records of every playlist track with the files on disk and with what
	 * the player is doing; doInBackground returns true when it changed any record. It reads
	 * everything through its activity field, which must be set before execute.
	 */
	final class CacheSyncTask extends AsyncTask {
		Shoutcastradio_1615203328_72a9bb1eac activity;

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final Object doInBackground(Object[] input) {
			boolean result = false;
			if (activity.playlist != null && activity.audioCacheService != null) {
				// keepCached decides whether cached files still count; autoDownload allows queued
				// items to be fetched.
				boolean keepCached = CacheSettings.isCacheEnabled();
				boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					// When the service is playing another list, AudioItem.empty() is what each
					// item is compared against.
					boolean currentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					AudioItem currentTrack = currentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					// The loop checks isCancelled on every pass, so onStop's cancel ends it
					// between items.
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if(item == null) continue;
						String fromUri = item.uri;
						boolean isCurrent = item.isSameItem(currentTrack);
						if (activity.audioCacheService.contains(fromUri)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(fromUri);
							// A cached record whose file is gone, or whose caching is off, is
							// marked not downloaded; a DOWNLOADED record not marked cached is
							// marked downloaded if its file exists, or reset to NONE.
							if (cacheItem.cached) {
								if (!(keepCached && activity.isCachedFilePresent(cacheItem.fileName))) {
									activity.audioCacheService.setDownloaded(fromUri, false);
									result = true;
								}
							} else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
								if (keepCached && activity.isCachedFilePresent(cacheItem.fileName)) {
									activity.audioCacheService.setDownloaded(fromUri, true);
								} else {
									activity.audioCacheService.setState(fromUri, CacheItem.State.NONE);
								}
								result = true;
							}
							// cacheItem was read before the setDownloaded and setState calls above, so
							// this state is the value from before them.
							CacheItem.State state = cacheItem.state;
							if (autoDownload && state == CacheItem.State.QUEUED) {
								// Only non-stream items that can be downloaded are fetched, and
								// only if the cache does not already hold them.
								if (item.isDownloadable() && !item.type.isStream()) {
									activity.audioCacheService.downloadIfMissing(item.uri);
								}
							} else if ((state == CacheItem.State.PLAYING || state == CacheItem.State.STREAMING) && (!currentPlaylist || !isCurrent)) {
								activity.audioCacheService.setState(fromUri, CacheItem.State.STOPPED);
								result = true;
							}
						}
						// The current track's record follows the player: STREAMING or PLAYING
						// while playing, PAUSED while paused; in any other state the item is
						// skipped and result is unchanged.
						if (currentPlaylist && isCurrent) {
							if(activity.audioService.isPlaying()) {
								activity.audioCacheService.setState(fromUri, activity.audioService.isStreaming() ? CacheItem.State.STREAMING : CacheItem.State.PLAYING);
							} else {
								if (!activity.audioService.isPaused()) {
									continue;
								}
								activity.audioCacheService.setState(fromUri, CacheItem.State.PAUSED);
							}
							result = true;
						}
					}
				} else {
					// Without the audio service only the file checks run; playback marks are left
					// alone.
					int count = activity.playlist.size();
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item == null) continue;
						String fromUri = item.uri;
						if (activity.audioCacheService.contains(fromUri)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(fromUri);
							// Cached records with their file present are kept; others are marked
							// not downloaded.
							if (cacheItem.cached) {
								if (keepCached && activity.isCachedFilePresent(cacheItem.fileName)) {
									continue;
								}
								activity.audioCacheService.setDownloaded(fromUri, false);
							} else {
								// Records that are not cached and not DOWNLOADED are left
								// unchanged.
								if (cacheItem.state != CacheItem.State.DOWNLOADED) {
									continue;
								}
								if (keepCached && activity.isCachedFilePresent(cacheItem.fileName)) {
									activity.audioCacheService.setDownloaded(fromUri, true);
								} else {
									activity.audioCacheService.setState(fromUri, CacheItem.State.NONE);
								}
							}
							result = true;
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService cacheService = activity.audioCacheService;
			}
			return result;
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The list is redrawn only when a record changed and the task was not cancelled.
			Boolean isUpdateNeeded = (Boolean)result;
			if (!isCancelled() && isUpdateNeeded && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public final void onItemClick(int position) {
		// Negative positions, such as a row that is no longer bound, are ignored.
		if(position < 0) return;
		playTrack(position);

		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Sets the mode on this list and the service's list and saves it as PLAYLIST_MODE, which
	 * getPlaylistMode reads before anything else; the toast is shown only when text is given,
	 * which the menu path does not do.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode mode, String toastText) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
		}
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if(toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Sets the mode on the service and on this list and saves it as REPEAT_MODE; the playlist load
	 * paths here take repeat from getRepeatModeDefault instead.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if(toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// The toast is created once with empty text and afterwards only gets new text.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	private void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only while this playlist is the one playing; in every other case Play shows,
		// so exactly one of the two is visible when both views exist.
		boolean playing = isPlaying && isPlayingCurrentPlaylist();
		if (playButton == null) playButton = (ImageButton)this.findViewById(R.id.play);
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void stopBlinking() {
		// Works only when the time view exists, and leaves it visible so a blink does not end
		// hidden.
		if (blinkController != null && currentTimeView != null) {
			blinkController.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void startBlinking() {
		if (blinkController != null) {
			blinkController.start();
		}
	}

	private void resetProgress() {
		// Puts both the seek bar and the time text back to zero.
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Mirrors the service's broadcasts onto the controls, but only while the service is playing
	 * this playlist; everything else is dropped at the first check.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingCurrentPlaylist()) return;
			if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException if STATE is missing or is not an
				// AudioService.PlaybackState name.
				AudioService.PlaybackState mappedState = AudioService.PlaybackState.valueOf(state);

				// Preparing shows the pause button and zero time early; Stopped resets progress
				// and clears the title unless it already says no_track; Playing restarts the UI
				// refresh; Paused starts the blinking.
				switch (mappedState) {
					case Preparing:
						if (audioService != null) setTrackTitle(audioService.getNowPlayingText());
						updatePlayPauseButtons(true);
						stopBlinking();
						if (seekBar != null) seekBar.setProgress(0);
						setCurrentTime("0:00");
						break;

					case Stopped:
						resetProgress();
						updatePlayPauseButtons(false);
						stopBlinking();
						if (statusText != null && !statusText.equals(Shoutcastradio_1615203328_72a9bb1eac.this.getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;

					case Playing:
						Shoutcastradio_1615203328_72a9bb1eac.this.updatePlaybackUi();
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
				// After any state change the list is redrawn so the rows show the new state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
				if(seekBar != null) {
					// The seek position goes to the seek bar when it exists and always to the time
					// text.
					int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					String strPosition = TimeFormatter.format(position);
					setCurrentTime(strPosition);
				} else {
					int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					String strPosition = TimeFormatter.format(position);
					setCurrentTime(strPosition);
				}
			} else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Empty text becomes the no_track string; non-empty text that arrives while the
				// service is stopped blanks the title unless it already says no_track. For example
				// "Song B" after a stop, with "Song A" shown, leaves the title empty.
				String newStatusText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
				if (newStatusText == null || newStatusText.length() == 0) {
					newStatusText = Shoutcastradio_1615203328_72a9bb1eac.this.getString(R.string.no_track);
				} else {
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
							(statusText != null && !statusText.equals(Shoutcastradio_1615203328_72a9bb1eac.this.getString(R.string.no_track)))) {
						newStatusText = "";
					}
				}
				setTrackTitle(newStatusText);
			} else if (!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
				if(errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	private void setTrackTitle(String text) {
		// statusText is updated even when the view is missing, so onSaveInstanceState keeps the
		// latest text.
		statusText = text;
		if(trackTitleView == null) trackTitleView = (TextView)Shoutcastradio_1615203328_72a9bb1eac.this.findViewById(R.id.track_title);
		if(trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	private void setCurrentTime(String text) {
		if(currentTimeView == null) currentTimeView = (TextView)Shoutcastradio_1615203328_72a9bb1eac.this.findViewById(R.id.time_current);
		if(currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void playTrack(int position) {
		// The local index is set first, so even without the service or adapter the list's current
		// track moves.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// The item comes from the adapter, so a position outside the shown rows plays nothing.
		PlaylistAdapter mAdapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = mAdapter != null ? mAdapter.getItem(position) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 3;
			audioService.setAutoPlay(false);

			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
			startService(serviceIntent);
			// Dropping the cached title view makes updatePlaybackUi fetch the new now-playing
			// text.
			trackTitleView = null;
			// If the service is not connected yet, it is bound with the same play intent and the
			// connection callback updates the controls.
			if (!serviceConnected) {
				serviceBinding = true;
				bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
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
	 * Hands a newly loaded playlist to the service while keeping its current track. If the service
	 * holds another instance of a matching playlist, its current index is reused when that entry
	 * still equals the service's current item; otherwise the item is looked up by item and then by
	 * uri. For example, if the service plays index 4 but the new list has that uri at 6, the new
	 * list's index becomes 6.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.ensureInitialized();
				// A service list that does not match the new playlist makes the method return
				// without replacing the service's list.
				if (!servicePlaylist.isSameInstance((Object) playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int currentIndex = servicePlaylist.getCurrentIndex();
					if (currentIndex == -1 ||
							!AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index of -1 or one outside the new list leaves the new list's index
					// unchanged.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The new list takes the player's current state, so its rows show the right
				// status.
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 3;
		}
	}

	/**
	 * Applies the manager's results: loaded or expanded playlists replace this one, a failed load
	 * starts an expansion, and an expansion error stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced, so it compares the service's list with
				// the old playlist; an empty service also counts as a match.
				boolean playerPlaylistMatchesRadio = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = getRepeatModeDefault();
				Playlist.ShuffleMode shuffleMode = Shoutcastradio_1615203328_72a9bb1eac.this.getPlaylistMode();

				Playlist streamedPlaylist = Shoutcastradio_1615203328_72a9bb1eac_PlaylistManager.getSharedPlaylist();
				if(streamedPlaylist != null) {
					// The loaded list takes repeat OFF and the saved shuffle mode, is synced with
					// the service, shown, and saved back to the file.
					playlist = streamedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					savePlaylist();
					if(playerPlaylistMatchesRadio)  {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
					updatePlaybackUi();
					if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
						startBlinking();
					}
				}
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same replacement as for a loaded list but without saving here; the spinner stops
				// even when no playlist was delivered.
				boolean playerPlaylistMatchesRadio = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = getRepeatModeDefault();
				Playlist.ShuffleMode shuffleMode = Shoutcastradio_1615203328_72a9bb1eac.this.getPlaylistMode();

				Playlist streamedPlaylist = Shoutcastradio_1615203328_72a9bb1eac_PlaylistManager.getSharedPlaylist();
				if(streamedPlaylist != null) {
					playlist = streamedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					if(playerPlaylistMatchesRadio)  {
						audioService.setPlaylist(playlist);
						audioService.playerType = 3;
					}
				}
				stopRefreshProgress();
			} else if (!"com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.mivorio.dev315366.app303886.Shoutcastradio_1615203328_72a9bb1eac.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusText = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
				if(statusText != null) {
					// valueOf throws IllegalArgumentException for a status name that is not a
					// PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch(status) {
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

	private SharedPreferences getPrefs() {
		// A named preferences file, so every activity opening the same name shares the saved
		// PLAYLIST_MODE and REPEAT_MODE.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
		return prefs;
	}

	/**
	 * Prefers the saved PLAYLIST_MODE, then the local or service playlist, then SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getPlaylistMode() {
		String savedMode = getPrefs().getString("PLAYLIST_MODE", null);
		// valueOf throws IllegalArgumentException if the stored name is not a ShuffleMode
		// constant.
		Playlist.ShuffleMode playlistMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.shuffleMode;
			} else if (audioService != null) {
				playlistMode = audioService.getShuffleMode();
			} else {
				playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	private static Playlist.RepeatMode getRepeatModeDefault() {
		// Returns OFF, so loaded and expanded playlists start with repeat off.
		return Playlist.RepeatMode.OFF;
	}

	private void startRefreshProgress() {
		// Without the menu item the request is kept in progressStartPending, which
		// onCreateOptionsMenu honours and onSaveInstanceState keeps.
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			progressStartPending = false;
		} else {
			progressStartPending = true;
		}
	}

	private void stopRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressStartPending = false;
	}

	private boolean isPlayingCurrentPlaylist() {
		// Compares with isSameAs rather than identity, so a matching separate instance also counts
		// as the current playlist.
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int index) {
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, index, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhone()) {
				menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, index, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id holds the track index; -1 skips this handling and goes to the base class.
		int trackIndex = item.getItemId();
		if (trackIndex != -1) {
			Intent intent = null;
			switch (item.getGroupId()) {
				// For ringtone, notification and alarm, write-settings access is checked first;
				// requestSetRingtone then checks storage permission before setting the tone.
				case 1:	// ringtone
					if (ringtoneEnabled) {
						if (canWriteSettings()) {
							requestSetRingtone(1, trackIndex);
						} else {
							requestWriteSettingsPermission(1, trackIndex);
						}
					}
					return true;

				case 2:	// notification tone
					if (notificationEnabled) {
						if (canWriteSettings()) {
							requestSetRingtone(2, trackIndex);
						} else {
							requestWriteSettingsPermission(2, trackIndex);
						}
					}
					return true;

				case 3:	// alarm tone
					if (alarmEnabled) {
						if (canWriteSettings()) {
							requestSetRingtone(3, trackIndex);
						} else {
							requestWriteSettingsPermission(3, trackIndex);
						}
					}
					return true;

				case 4:	// share
					if (shareEnabled) {
						if (this.playlist != null) {
							AudioItem currentItem = this.playlist.getItem(trackIndex);
							if (currentItem != null) {
								String shareText = buildNowPlayingText(currentItem);
								// Uses the station name when the track text comes back empty.
								if (shareText.length() == 0) {
									shareText = this.getString(R.string.listening_to, StationNames.getStationName(Shoutcastradio_1615203328_72a9bb1eac.this, stationIndex));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(Shoutcastradio_1615203328_72a9bb1eac.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(Shoutcastradio_1615203328_72a9bb1eac.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) this.startActivity(intent);
					}
					return true;

				case 6:	// Track info
					if (this.playlist != null) {
						AudioItem currentItem = this.playlist.getItem(trackIndex);
						if (currentItem != null) {
							// The item is kept so that preparing dialog 3 knows which track to
							// fetch.
							pendingContextItem = currentItem;
							showDialog(3);
						}
					}
					return true;

				case 11: {	// Download and play
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(trackIndex);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
							// Two request codes are drawn so the play PendingIntent and the nested
							// playlist-load PendingIntent stay separate.
							int requestCode = RequestCodes.next();
							Playlist currentPlaylist = this.playlist;
							String title = audioItem.title;
							// The play intent carries the index, player type 3, playlist id,
							// manager prefix, title and a PendingIntent that reloads the playlist
							// file, so playback can start after the download completes.
							Intent serviceIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
							serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
							serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
							if (currentPlaylist != null) {
								serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
							}
							serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615203328_72a9bb1eac_PlaylistManager.getPrefix());
							if (title != null && !title.isEmpty()) {
								serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
							}
							Intent loadIntent = Shoutcastradio_1615203328_72a9bb1eac_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615203328_72a9bb1eac_playlist.json");
							serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

							PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, serviceIntent, 0);
							if (pendingIntent != null) {
								// A bound cache service takes the PendingIntent directly;
								// otherwise a DOWNLOAD intent carries it with AUTOPLAY set.
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.uri, false, true, pendingIntent);
								} else {
									Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
									downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
									downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingIntent);
									this.startService(downloadIntent);
								}
								getEventName();
								getActivityTitleForAnalytics();
							} else {
								Toast.makeText(Shoutcastradio_1615203328_72a9bb1eac.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				return true;

				case 12: {	// Download only
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(trackIndex);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
							// Without a bound cache service the download goes through a DOWNLOAD
							// intent with AUTOPLAY false; otherwise downloadIfMissing skips tracks
							// already cached.
							if (audioCacheService == null) {
								Intent serviceIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
								serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
								this.startService(serviceIntent);
							} else {
								audioCacheService.downloadIfMissing(audioItem.uri);
							}
						}
					}
				}
				return true;

				case 13: {	// Cancel download
					// Cancelling needs the bound cache service; without it nothing happens.
					if (this.playlist != null && audioCacheService != null) {
						AudioItem audioItem = this.playlist.getItem(trackIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.uri);
						}
					}
				}
				return true;

				case 14:
				case 15: {	// Play
					playTrack(trackIndex);
					getEventName();
					getActivityTitleForAnalytics();
				}
				return true;

				case 16: {	// Pause
					// Pause and Stop act only when the service plays this playlist and the chosen
					// track is its current one.
					if (audioService != null && this.playlist != null
							&& this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				return true;

				case 17: {	// Stop
					if (audioService != null && this.playlist != null
							&& this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				return true;

				case 18: {	// Stop & forget
					if (audioService != null && this.playlist != null) {
						boolean changed = false;
						// The current track is stopped and its downloaded size set to 0; for any
						// other track only the size is reset, and only when the cache is bound;
						// the list is redrawn when something changed.
						if (this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
							audioService.playerType = 3;
							audioService.setAutoPlay(false);
							audioService.stop();
							if (audioCacheService != null) {
								audioCacheService.setDownloadedSize(this.playlist.getUri(trackIndex), 0);
							}
							changed = true;
						} else if (audioCacheService != null) {
							audioCacheService.setDownloadedSize(this.playlist.getUri(trackIndex), 0);
							changed = true;
						}
						if (changed) {
							RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						}
					}
				}
				return true;

				case 19: {	// Delete cached file
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(trackIndex);
						if (audioItem != null) {
							// Without the bound cache service the delete goes through a DELETE
							// intent.
							if (audioCacheService == null) {
								Intent serviceIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
								this.startService(serviceIntent);
							} else {
								audioCacheService.deleteDownload(audioItem.uri);
							}
						}
					}
				}
				return true;

				default:
					return super.onContextItemSelected(item);
			}
		}
		return super.onContextItemSelected(item);
	}

	private void requestWriteSettingsPermission(final int requestCode, final int trackIndex) {
		// The pending code and track are stored before the dialog; OK opens the system
		// write-settings screen for this package with request code 50, handled in
		// onActivityResult, and Cancel or dismissal clears them.
		pendingPermissionCode = requestCode;
		pendingPermissionItem = trackIndex;
		this.showPermissionDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
						Shoutcastradio_1615203328_72a9bb1eac.this.startActivityForResult(intent, 50);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingPermissionCode = -1;
						pendingPermissionItem = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener(){

			@Override
			public final void onCancel(final DialogInterface dialog) {
				pendingPermissionCode = -1;
				pendingPermissionItem = -1;
			}
		});
	}

	private void requestSetRingtone(final int requestCode, final int trackIndex) {
		// Stores the pending request, then asks for storage permission if it is missing: a
		// rationale dialog first when the platform asks for one, otherwise a direct request. With
		// the permission already granted the tone is set at once and the pending state cleared.
		pendingPermissionCode = requestCode;
		pendingPermissionItem = trackIndex;
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				this.showPermissionDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								// The request code is the pending code (1, 2 or 3), so
								// onRequestPermissionsResult can tell which tone type to set.
								ActivityCompat.requestPermissions(Shoutcastradio_1615203328_72a9bb1eac.this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermissionCode);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingPermissionCode = -1;
								pendingPermissionItem = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener(){

					@Override
					public final void onCancel(final DialogInterface dialog) {
						pendingPermissionCode = -1;
						pendingPermissionItem = -1;
					}
				});
			} else {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
			}
		} else {
			// request codes 1, 2 and 3 stand for ringtone, notification and alarm
			switch(requestCode) {
				case 1:
					setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;

				case 2:
					setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case 3:
					setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					break;

				default:
					break;
			}
			pendingPermissionCode = -1;
			pendingPermissionItem = -1;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, final String permissions[], final int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(this.pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(this.pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(this.pendingPermissionItem, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingPermissionCode = -1;
		pendingPermissionItem = -1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 50 is the code used to open the write-settings screen; if access is now granted, the
		// stored request resumes through requestSetRingtone, which may still ask for storage
		// permission.
		if(requestCode == 50) {
			if(this.canWriteSettings()) {
				if (pendingPermissionCode != -1 && pendingPermissionItem != -1) {
					requestSetRingtone(pendingPermissionCode, pendingPermissionItem);
				}
			} else {
				pendingPermissionCode = -1;
				pendingPermissionItem = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener onCancelListener) {
		// The same listener handles both buttons and tells them apart by the which argument.
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(onCancelListener)
				.create()
				.show();
	}

	private void setRingtone(int trackIndex, int ringtoneType) {
		// Checks in order: storage mounted, playlist present, valid index, not a live stream, and
		// a phone unless the type is not a ringtone; the first failed check shows its toast and
		// stops.
		if(!isExternalStorageMounted()) {
			Toast.makeText(Shoutcastradio_1615203328_72a9bb1eac.this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist != null) {
			AudioItem item = (playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null);
			if (item != null) {
				if(item.type.isStream()) {
					Toast.makeText(Shoutcastradio_1615203328_72a9bb1eac.this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
					return;
				}
				if(isPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
					// The service gets the item, the playlist folder and the tone type; its
					// outcome comes back as RINGTONE_SET or ERROR to SetRingtoneReceiver.
					Intent serviceIntent = new Intent(Shoutcastradio_1615203328_72a9bb1eac.this, SetRingtoneService.class);
					serviceIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
					serviceIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					serviceIntent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(serviceIntent);
				} else {
					Toast.makeText(Shoutcastradio_1615203328_72a9bb1eac.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Shoutcastradio_1615203328_72a9bb1eac.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Shoutcastradio_1615203328_72a9bb1eac.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	private String buildNowPlayingText(AudioItem audioItem) {
		// With no title the uri is used alone; otherwise the title is followed by the album,
		// artist and year that are present, in parentheses, and the uri for remote items. For
		// example title "Song", album "Hits" and year "1999" give "Song (Hits, 1999)".
		String itemName = "";
		if (audioItem != null) {
			String title = audioItem.title;
			if (title == null || title.length() == 0) {
				if (audioItem.uri != null && audioItem.uri.length() > 0) {
					itemName = audioItem.uri;
				}
			} else {
				itemName = title;
				String album = audioItem.album;
				String artist = audioItem.artist;
				String year = audioItem.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					itemName += " (";
					if (hasAlbum) {
						itemName += album;
						if (hasArtist) {
							itemName += ", " + artist;
						}
						if (hasYear) {
							itemName += ", " + year;
						}
					} else if (hasArtist) {
						itemName += artist;
						if (hasYear) {
							itemName += ", " + year;
						}
					} else if (hasYear) {
						itemName += year;
					}
					itemName += ")";
				}
				if(audioItem.isRemote()) {
					if (itemName.length() > 0) itemName += " ";
					itemName += audioItem.uri;
				}
			}
		}
		// The result is always wrapped in the listening_to string.
		return this.getString(R.string.listening_to, itemName);
	}

	private String getRingtoneTypeName(int ringtoneType) {
		switch(ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				// Only the three RingtoneManager types used here are accepted; any other value
				// throws.
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	private boolean isPhone() {
		TelephonyManager manager = (TelephonyManager)Shoutcastradio_1615203328_72a9bb1eac.this.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony manager counts as a phone; otherwise any phone type other than
		// PHONE_TYPE_NONE does.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1615203328_72a9bb1eac_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}

	/**
	 * Text shown in track-info dialog 2, filled by setTrackInfo or the track-info listener and
	 * kept across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * True while dialog 2 is open; the OK button and cancel clear it.
	 */
	boolean showingTrackInfo;
	/**
	 * The track whose info is being fetched while dialog 3 shows; it is saved as GettingTrackInfo.
	 */
	AudioItem pendingContextItem;
	/**
	 * The running fetch task, kept so that cancelling dialog 3 or onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Compared with stream uris by isNewHtml and kept across recreation; volatile so writes from
	 * other threads are seen.
	 */
	volatile String lastBadHtml;
	private View trackInfoView;
	/**
	 * Scroll offset of the dialog's scroll view, saved only while dialog 2 is showing and reset to
	 * 0 for each new result.
	 */
	int trackInfoScrollY;

	void showTrackInfo(final AudioItem item, final StreamInfo info) {
		// Clears the task and pending item at once, then posts the dialog switch to the main
		// thread, since this runs from the task's callback.
		trackInfoTask = null;
		pendingContextItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(3);
					setTrackInfo(item, info);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewHtml(item.uri);
				}
			});
		}
	}

	private void setTrackInfo(AudioItem item, StreamInfo info) {
		String shoutcast;
		// StreamInfo.empty() is compared by reference; in that case only the item title and
		// description are shown.
		if(info != null && info != StreamInfo.empty()) {
			String newLine = System.getProperty("line.separator");
			// A non-empty song title is added after a blank line, for example the item title, two
			// line separators, then the current song.
			trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + newLine + newLine + info.getSongTitle() : item.title;
			// Builds five lines: online or offline depending on whether status is non-zero,
			// current and unique listeners, peak, maximum and bitrate.
			shoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine
					+ getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)) + newLine
					+ getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners)) + newLine
					+ getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners)) + newLine
					+ getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate));
		} else {
			trackInfoTitle = item.title;
			shoutcast = "";
		}
		trackInfoShoutcast = shoutcast;
		// Stream info has no artist, album or year, so those sections are blanked and dialog 2
		// hides them.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	private boolean isNewHtml(String newStream) {
		String streamTitle = newStream;
		// True for any non-null uri that differs from lastBadHtml, including when lastBadHtml is
		// null.
		boolean isNewHtml = streamTitle != null && !streamTitle.equals(lastBadHtml);
		return isNewHtml;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 2: {
				// Track info dialog
				LayoutInflater inflater = LayoutInflater.from(Shoutcastradio_1615203328_72a9bb1eac.this);
				// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(Shoutcastradio_1615203328_72a9bb1eac.this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create();
			}
			break;

			case 3: {
				// Getting track info
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(Shoutcastradio_1615203328_72a9bb1eac.this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog cancels the running fetch; without a task nothing
				// else is cleared.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						if(trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingContextItem = null;
							removeDialog(3);
						}
					}
				});
			}
			break;

			default: {
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					String title = trackInfoTitle;
					if (title == null || title.length() == 0) {
						title = Shoutcastradio_1615203328_72a9bb1eac.this.getString(R.string.track_has_no_title);
					}
					titleTextView.setText(title);
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				String artist = trackInfoArtist;
				if (artist == null || artist.length() == 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(artist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				String album = trackInfoAlbum;
				if (album == null || album.length() == 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(album);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				String year = trackInfoYear;
				if (year == null || year.length() == 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(year);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				String shoutcast = trackInfoShoutcast;
				if (shoutcast == null || shoutcast.length() == 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(shoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				String description = trackInfoDescription;
				if (description == null || description.length() == 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(description);
						descriptionTextView.setVisibility(View.VISIBLE);
						// The scroll is posted so it runs after layout; it is restored only when a
						// description is shown.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
			}
		} else if (id == 3) {
			// Getting track info
			final AudioItem contextItem = pendingContextItem;
			// Starts the fetch for dialog 3: streams use StreamInfoTask when isNewHtml allows it
			// and otherwise show empty info at once; assets use AssetInfoTask; everything else
			// uses RemoteInfoTask.
			if (contextItem != null) {
				if (contextItem.type.isStream()) {
					if (isNewHtml(contextItem.uri)) {
						pendingContextItem = contextItem;
						StreamInfoTask streamTask = new StreamInfoTask(new StreamInfoTask.Listener() {
							@Override
							public void onStreamInfo(StreamInfo info) {
								showTrackInfo(contextItem, info);
							}
						});
						trackInfoTask = streamTask;
						streamTask.execute(new String[]{contextItem.uri});
						return;
					}
					showTrackInfo(contextItem, StreamInfo.empty());
					return;
				}
				pendingContextItem = contextItem;
				// The listener clears the task and pending item, then on the main thread fills the
				// fields from the info, falling back to the item title when the info has no title,
				// and switches to dialog 2.
				TrackInfoTask.Listener infoListener = new TrackInfoTask.Listener() {
					@Override
					public void onTrackInfo(final TrackInfo info) {
						trackInfoTask = null;
						pendingContextItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public final void run() {
									removeDialog(3);
									trackInfoTitle = info != null && info.getTitle() != null && info.getTitle().length() > 0
											? info.getTitle() : contextItem.title;
									trackInfoArtist = info != null ? info.getArtist() : "";
									trackInfoAlbum = info != null ? info.getAlbum() : "";
									trackInfoYear = info != null ? info.getYear() : "";
									trackInfoShoutcast = "";
									trackInfoDescription = contextItem.description;
									trackInfoScrollY = 0;
									showingTrackInfo = true;
									showDialog(2);
								}
							});
						}
					}
				};
				// An asset path is the playlist folder plus "/" plus the uri, or the uri alone
				// when the folder is null or empty; for example folder "music" and "a.mp3" give
				// "music/a.mp3".
				if (contextItem.isAsset()) {
					AssetInfoTask assetTask = new AssetInfoTask(infoListener);
					trackInfoTask = assetTask;
					try {
						String fileName = contextItem.uri;
						String folder = playlist.folder;
						String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
						assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
						return;
					} catch (IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						pendingContextItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public final void run() {
									removeDialog(3);
									Toast.makeText(Shoutcastradio_1615203328_72a9bb1eac.this,
											Shoutcastradio_1615203328_72a9bb1eac.this.getString(R.string.error_unable_to_read_local_asset, contextItem.title),
											Toast.LENGTH_LONG).show();
								}
							});
						}
						return;
					}
				}
				RemoteInfoTask remoteTask = new RemoteInfoTask(infoListener);
				trackInfoTask = remoteTask;
				remoteTask.execute(new String[]{contextItem.uri});
				return;
			}
			// Reached only without a pending item: the progress dialog is removed and an error
			// toast shown.
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public final void run() {
						removeDialog(3);
						Toast.makeText(Shoutcastradio_1615203328_72a9bb1eac.this, Shoutcastradio_1615203328_72a9bb1eac.this.getString(
								R.string.error_unable_to_start_stream), Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}
}
