/*
 * Shows a list of audio tracks and radio streams in a RecyclerView, and drives a bound playback
 * service and a bound audio cache service from that list and from a small control bar. onStart
 * binds both services and registers three local broadcast receivers; onStop saves the playlist,
 * cancels the cache task, unbinds the services and unregisters the receivers. The receivers send
 * playback state, position, now-playing text and playlist load or expand results back into the
 * list and the controls. The playlist comes either straight from resource arrays or, when
 * expandable, from a separate playlist manager service that loads a JSON file or expands the
 * resources and broadcasts the result. The fields playlist, audioService and audioCacheService are
 * shared by all these paths and can be null at any moment, so nearly every method checks them
 * before use.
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
 * Listens to its own control buttons through onClick, and to list row taps and row context menus
 * through the two PlaylistAdapter listener interfaces; refreshList passes this same object to the
 * adapter for all three roles.
 */
public class Shoutcastradio_1615202484_346992c593 extends MivorioActivity implements View.OnClickListener,
		PlaylistAdapter.ItemClickListener,
		PlaylistAdapter.ContextMenuListener {

	/**
	 * Index into StationNames, -1 until onCreate fills it; it is only passed back to
	 * StationNames.getStationName to build fallback share text when no track text is available.
	 */
	int accentColorIndex = -1;

	/**
	 * Background pass that reconciles every playlist entry's cache record with the files on disk
	 * and with the player's live state, working on the owning activity's playlist and services
	 * through the activity field. doInBackground returns true if it wrote any cache state, and
	 * onPostExecute then redraws the list; onStop cancels the task with interruption.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
		Shoutcastradio_1615202484_346992c593 activity;

		@Override
		protected Boolean doInBackground(Object[] params) {
			// Becomes true on any write to the cache service, so the list is redrawn only when a
			// row's cache state may have changed.
			boolean hasChanges = false;
			// Without a playlist or a bound cache service there is nothing to check, so the task
			// returns false and no redraw happens.
			if (activity.playlist != null && activity.audioCacheService != null) {
				// When caching is disabled, validate is false, so no file is checked and every
				// entry that has a file is treated as bad and marked not downloaded; syncQueue
				// decides whether queued downloads are restarted.
				boolean validate = CacheSettings.isCacheEnabled();
				boolean syncQueue = CacheSettings.isAutoDownloadEnabled();
				// With a bound player the loop also clears stuck play states and mirrors the
				// current item's state; without one only the file checks in the stand-alone branch
				// run.
				if (activity.audioService != null) {
					// The service's current item counts only if the service plays this same list;
					// otherwise an empty item is used, so isCurrent stays false for every entry.
					boolean sameList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					AudioItem currentItem = sameList ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int cnt = activity.playlist.size();
					for (int index = 0; index < cnt; ++index) {
						// Checked once per entry, so a cancel(true) from onStop stops the pass
						// between items rather than mid-entry.
						if (isCancelled()) {
							break;
						}
						AudioItem item = activity.playlist.getItem(index);
						// Null entries are skipped; an index whose item is null produces no cache
						// write.
						if (item == null) {
							continue;
						}
						String uri = item.uri;
						boolean isCurrent = item.matches(currentItem);
						// The cache checks run only for uris the cache already knows; the player
						// sync block further down still runs for every non-null item.
						if (activity.audioCacheService.contains(uri)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(uri);
							// An entry that claims a file keeps it only if the cache path resolved
							// from filePath exists; an empty or null filePath counts as a missing
							// file and the entry is marked not downloaded.
							if (cacheItem.hasFile) {
								boolean fileOK = false;
								if (validate &&
										activity.audioCacheService != null &&
										cacheItem.filePath != null &&
										cacheItem.filePath.length() > 0) {
									File f = new File(activity.audioCacheService.getCacheFilePath(cacheItem.filePath));
									if (f.exists()) {
										fileOK = true;
									}
								}
								if (!fileOK) {
									// Cache is bad, remove item
									activity.audioCacheService.setDownloaded(uri, false);
									hasChanges = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								boolean fileOK = false;
								if (validate &&
										activity.audioCacheService != null &&
										cacheItem.filePath != null &&
										cacheItem.filePath.length() > 0) {
									File f = new File(activity.audioCacheService.getCacheFilePath(cacheItem.filePath));
									if (f.exists()) {
										fileOK = true;
									}
								}
								if (fileOK) {
									// Downloaded file is OK.  Retain manifest
									activity.audioCacheService.setDownloaded(uri, true);
								} else {
									activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
								}
								hasChanges = true;
							}

							// The state is read from the cacheItem fetched before the setState and
							// setDownloaded calls above. The checks below therefore act on the state
							// as it was when the loop reached this item.
							CacheItem.CacheState state = cacheItem.state;
							// A queued download is restarted only when auto download is on and the
							// item is a downloadable non-stream file; streams stay queued
							// untouched.
							if (syncQueue && state == CacheItem.CacheState.QUEUED) {
								if (item.isDownloadable() && !item.mediaType.isStream()) {
									// Restore download
									activity.audioCacheService.downloadIfMissing(item.uri);
								}
							} else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
								// Example: the service plays this list with track 3 current and
								// track 5's record still says PLAYING; sameList is true and
								// isCurrent is false for track 5, so it is set to STOPPED. If the
								// service plays another list, every PLAYING or STREAMING record
								// here is cleared.
								boolean clear = !sameList;
								if (!clear) {
									clear = !isCurrent;
								}
								if (clear) {
									// Play state is stuck. Clear it.
									activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
									hasChanges = true;
								}
							}

						}
						// Sync cache with player
						if (sameList) {
							// Only the current item of the list the service is playing is written:
							// playing and streaming gives STREAMING, playing gives PLAYING, paused
							// gives PAUSED. A stopped player leaves newState at NONE, so nothing
							// is written for it.
							if (isCurrent) {
								CacheItem.CacheState newState = CacheItem.CacheState.NONE;
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										newState = CacheItem.CacheState.STREAMING;
									} else {
										newState = CacheItem.CacheState.PLAYING;
									}
								} else if (activity.audioService.isPaused()) {
									newState = CacheItem.CacheState.PAUSED;
								}
								if (newState != CacheItem.CacheState.NONE) {
									activity.audioCacheService.setState(uri, newState);
									hasChanges = true;
								}
							}
						}

					}
				} else {
					// Stand-alone
					int cnt = activity.playlist.size();
					// Same file checks as the bound branch, with no play-state clearing or player
					// sync, because there is no service to compare with.
					for (int index = 0; index < cnt; ++index) {
						if (isCancelled()) {
							break;
						}
						AudioItem item = activity.playlist.getItem(index);
						if (item == null) {
							continue;
						}
						String uri = item.uri;
						if (activity.audioCacheService.contains(uri)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(uri);
							if (cacheItem.hasFile) {
								boolean fileOK = false;
								if (validate &&
										activity.audioCacheService != null &&
										cacheItem.filePath != null &&
										cacheItem.filePath.length() > 0) {
									File f = new File(activity.audioCacheService.getCacheFilePath(cacheItem.filePath));
									if (f.exists()) {
										fileOK = true;
									}
								}
								if (!fileOK) {
									// Cache is bad, remove item
									activity.audioCacheService.setDownloaded(uri, false);
									hasChanges = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								boolean fileOK = false;
								if (validate &&
										activity.audioCacheService != null &&
										cacheItem.filePath != null &&
										cacheItem.filePath.length() > 0) {
									File f = new File(activity.audioCacheService.getCacheFilePath(cacheItem.filePath));
									if (f.exists()) {
										fileOK = true;
									}
								}
								if (fileOK) {
									// Downloaded file is OK.  Retain manifest
									activity.audioCacheService.setDownloaded(uri, true);
								} else {
									activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
								}
								hasChanges = true;
							}
						}
					}
				}
			}
			return hasChanges;
		}

		@Override
		protected void onPostExecute(Boolean results) {
			// A cancelled task, a pass with no writes or a missing list view leaves the rows as
			// they are.
			if (!isCancelled() && results && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
	/**
	 * Kept so onStop can cancel the running pass and drop the reference.
	 */
	private CacheSyncTask cacheSyncTask;

	/**
	 * True while the track info dialog (id 2) is meant to be visible; showTrackInfo sets it, the
	 * dialog's OK and cancel clear it, and it is saved and restored across recreation.
	 */
	boolean showingTrackInfo;

	/**
	 * Content view of dialog 2, created once in onCreateDialog and read by onPrepareDialog and
	 * onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info scroll view; saved from the live view in onSaveInstanceState
	 * and reapplied in onPrepareDialog, reset to 0 for each new info result.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are the dialog's content: showTrackInfo fills them, onPrepareDialog
	 * shows or hides a section per string, and each is saved and restored by key so the dialog
	 * survives rotation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; non-null means progress dialog 3 is in use. It is saved as
	 * a parcelable, and on restore its presence makes onCreate treat track info as being restored.
	 */
	AudioItem pendingItem;
	/**
	 * The running info fetch; cancelled when the progress dialog is cancelled and in onDestroy,
	 * and cleared when a result arrives.
	 */
	TrackInfoTask infoTask;
	/**
	 * Uri of the last stream whose info fetch failed; isNewBadHtml compares against it so the same
	 * failing stream is not fetched again.
	 */
	volatile String lastBadHtml;

	/**
	 * The set-as type (1 ringtone, 2 notification, 3 alarm) and list index held while permission
	 * dialogs and system screens are open; -1 in both means nothing is pending, and every
	 * completion, refusal or cancel path resets both.
	 */
	private int pendingPermissionType = -1;
	private int pendingPermissionRequest = -1;

	/**
	 * True when the playlist is built by the playlist manager service instead of directly from
	 * resource arrays; it decides whether the playlist is saved in onStop and reloaded in
	 * onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Whether the refresh item stays in the options menu; saved and restored.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a refresh progress request made before the menu existed, so onCreateOptionsMenu can
	 * start it later; saved and restored.
	 */
	private boolean progressActive;
	/**
	 * The refresh menu item, or null when the menu is not built yet or has no refresh item.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when the activity is retained for a configuration change and cleared in each onPause.
	 */
	private boolean configChangePending;
	/**
	 * True on a fresh launch that should start track 0 once both the playlist and the service are
	 * ready; consumed by refreshList or by the service connection, whichever gets there first.
	 */
	private boolean autoPlayPending;

	static private boolean enabled = true;
	/**
	 * One listener handles both buttons and tells them apart by which; dismissing with back or
	 * outside the dialog goes to the cancel listener instead.
	 */
	private void showPermissionDialog(String msg,
									  DialogInterface.OnClickListener listener,
									  DialogInterface.OnCancelListener cancelListener) {
		AlertDialog alert = new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener)
				.create();
		alert.show();
	}

	/**
	 * The pending values are stored first because a permission grant arrives later in
	 * onRequestPermissionsResult, which needs the list index. The request code sent is the type
	 * itself, so types 1 to 3 come back as request codes 1 to 3.
	 */
	private void setAsWithPermission(int type, int index) {
		pendingPermissionType = type;
		pendingPermissionRequest = index;
		// Without storage permission the user is asked, with an explanation first if the system
		// recommends one; the grant result continues in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED) {
			// Permission is not granted
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String msg = getString(R.string.file_save_permission_request);
				showPermissionDialog(msg, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case Dialog.BUTTON_POSITIVE:
										// The request code is the pending type, so
										// onRequestPermissionsResult can map it to a ringtone
										// type.
										ActivityCompat.requestPermissions(
												Shoutcastradio_1615202484_346992c593.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingPermissionType);
										break;
									case Dialog.BUTTON_NEGATIVE:
										// Refusing the explanation drops the pending request, so a
										// later grant cannot act on a stale index.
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
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingPermissionType = -1;
								pendingPermissionRequest = -1;
							}
						});

			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						type);
			}
		} else {
			// Permission granted
			switch (type) {
				// Menu types map to RingtoneManager types: 1 to TYPE_RINGTONE (1), 2 to
				// TYPE_NOTIFICATION (2) and 3 to TYPE_ALARM (4), which is the value setAs and
				// ringtoneTypeName expect.
				case 1:
					setAs(index, 1);
					break;
				case 2:
					setAs(index, 2);
					break;
				case 3:
					setAs(index, 4);
					break;
			}
			// Cleared once the item has been handed to setAs so nothing is pending any more.
			pendingPermissionType = -1;
			pendingPermissionRequest = -1;
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
										   int[] grantResults) {
		// Uses the same code mapping as setAsWithPermission: 3 becomes TYPE_ALARM (4). An empty
		// result array, as on a cancelled request, or a denial does nothing; other codes go to the
		// base class.
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAs(pendingPermissionRequest, 1);
				}
			}
			break;
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAs(pendingPermissionRequest, 2);
				}
			}
			break;
			case 3: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAs(pendingPermissionRequest, 4);
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// The pending values are reset for every request code, including codes passed to the base
		// class and denied requests.
		pendingPermissionType = -1;
		pendingPermissionRequest = -1;
	}

	/**
	 * Used when the app cannot yet write system settings: after an explanation it opens the system
	 * settings screen with request code 50, and onActivityResult continues through
	 * setAsWithPermission, so the storage permission is checked second.
	 */
	private void setAsWithWriteSettings(int type, int index) {
		pendingPermissionType = type;
		pendingPermissionRequest = index;
		String msg = getString(R.string.write_settings_permission_request);
		showPermissionDialog(msg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case Dialog.BUTTON_POSITIVE:
								Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
								// The package uri selects this app on the settings screen; it must
								// match the application's package name.
								intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
								startActivityForResult(intent, 50);
								break;
							case Dialog.BUTTON_NEGATIVE:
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
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionType = -1;
						pendingPermissionRequest = -1;
					}
				});

	}

	/**
	 * Before Android 6.0 (API 23) the WRITE_SETTINGS permission is granted at install time, so the
	 * check always passes there.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 50 is the settings screen opened by setAsWithWriteSettings. The result code is
		// ignored and the permission itself is checked again; the request resumes only if both
		// pending values are still set.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingPermissionType != -1 && pendingPermissionRequest != -1) {
					setAsWithPermission(pendingPermissionType, pendingPermissionRequest);
				}
			} else {
				pendingPermissionType = -1;
				pendingPermissionRequest = -1;
			}
		}
		// Every result, including code 50, is also passed to the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Display rotation read in onCreate, -1 until then.
	 */
	private int displayRotation = -1;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Shows exactly one of play or pause; pause is shown only when asked for and when the service
	 * is playing this activity's list. Example: the service plays another screen's list and
	 * showPause is true, so the play button is still shown. The buttons are looked up lazily and
	 * missing views are skipped.
	 */
	private void updatePlayControls(boolean showPause) {
		boolean showPauseButton = showPause && isPlayingPlaylist();

		if (playButton == null) {
			ImageButton v = (ImageButton) findViewById(R.id.play);
			playButton = v;
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			ImageButton v = (ImageButton) findViewById(R.id.pause);
			pauseButton = v;
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Track index from the AutoPlayTrack intent extra, -1 for none; consumed once by refreshList
	 * or the service connection and then reset to -1 whether or not playback started.
	 */
	private int autoPlayTrack = -1;

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1615202484_346992c593_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Radio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Returns "radio_event": the lower-cased type name plus the suffix.
	 */
	private static String getEventName() {
		return "Radio".toLowerCase() + "_event";
	}

	/**
	 * Writes the mode to this activity's playlist and to the service's playlist, which may be a
	 * different object, then stores the mode name under PLAYLIST_MODE, which getShuffleMode reads
	 * back first. commit writes synchronously, so the stored value is in place when this returns.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
		}
		Playlist listToUpdate = null;
		if (audioService != null) {
			listToUpdate = audioService.getPlaylist();
		}
		if (listToUpdate != null) {
			listToUpdate.shuffleMode = mode;
		}
		// Store save settings
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * The service gets the mode through its own setter, this playlist gets it directly, and the
	 * name is stored under REPEAT_MODE. Playlists built or loaded in this class are given
	 * RepeatMode.OFF instead of the stored value.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		// Store save settings
		SharedPreferences prefs = getAudioPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Created with the activity, so posted runnables run on the UI thread; callbacks use it to
	 * dismiss and show dialogs from wherever they are called.
	 */
	private final Handler handler = new Handler();

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
	 * the saved scroll position. A pending auto-play starts only if the service is stopped, or
	 * paused on a different list, so running playback is never interrupted. An explicit
	 * autoPlayTrack wins over autoPlayPending, and both are cleared even when nothing was started.
	 */
	private void refreshList() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			PlaylistAdapter adapter =
					new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615202484_346992c593);
			recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				Playlist currentPlaylist = audioService.getPlaylist();
				boolean sameList = playlist.isSameAs(currentPlaylist);
				if (audioService.isStopped()) {
					playTrack(autoPlayTrack);
				} else if (audioService.isPaused() && !sameList) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
				autoPlayPending = false;
			} else if (autoPlayPending) {
				Playlist currentPlaylist = audioService.getPlaylist();
				boolean sameList = playlist.isSameAs(currentPlaylist);
				if (audioService.isStopped()) {
					playTrack(0);
				} else if (audioService.isPaused() && !sameList) {
					playTrack(0);
				}
				autoPlayPending = false;
			}
		}
	}

	/**
	 * bindRequested stops a second bind while the first connection is still pending; each receiver
	 * is created and registered only if null, so repeated onStart calls do not register twice. All
	 * three listen on the local broadcast manager that onCreate obtained.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playbackMode = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// Player type 3 is the same value this class assigns to audioService.playerType and
			// puts in every play intent.
			Intent startIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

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
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
		updateProgress();
	}

	/**
	 * The playlist is saved only when it is expandable and the manager is not already saving or
	 * expanding. The cached title view and seek bar are dropped so they are looked up again after
	 * the next start, which also lets updateProgress set the title.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable && !Shoutcastradio_1615202484_346992c593_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			// bindRequested is cleared with serviceBound so the next onStart binds again.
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
	 * Ads are reset, then the manager's status decides the path: EXPANDED expands again and
	 * returns, SAVED reloads the file with a one-day maximum age (86,400,000 ms), and any other
	 * status does nothing here.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.reset();
			PlaylistStatus status = Shoutcastradio_1615202484_346992c593_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean showShareAction = true;

	private CacheSession cacheHolder;
	private LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private PlaybackMode playbackMode = PlaybackMode.STREAM;

	/**
	 * The broadcast manager is obtained first because onStart registers receivers with it. The
	 * controls are inflated and wired before the list is set up, saved state is restored before
	 * the playlist source is chosen, and the accent colour is applied last so it reaches the
	 * inflated controls.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setTitle(R.string.Shoutcastradio_1615202484_346992c593_activity_title);

		// The stub is replaced by the radio controls layout; NO_ID keeps the inflated root's own
		// id.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}
		if (playButton == null) {
			ImageButton v = (ImageButton) findViewById(R.id.play);
			playButton = v;
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			ImageButton v = (ImageButton) findViewById(R.id.pause);
			pauseButton = v;
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			ImageButton v = (ImageButton) findViewById(R.id.stop);
			stopButton = v;
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// The layout must provide R.id.recycler; the list view is used without a null check here
		// and in several later methods.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (accentColorIndex == -1) {
			accentColorIndex = StationNames.getTitleResId(this);
		}

		// True when the dialog was open or an info fetch was pending before recreation; it changes
		// the maximum age used for the playlist load below.
		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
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
			if (statusText != null) {
				setTitleText(statusText);
			}
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		boolean fromNotification = false;

		Intent intent = getIntent();
		if (intent != null) {
			// AutoPlayTrack chooses a track to start; a launch from a notification suppresses the
			// automatic start of track 0.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}

		// Auto-play of track 0 applies only to a fresh launch: after a rotation savedInstanceState
		// is non-null, so playback is not restarted.
		autoPlayPending = savedInstanceState == null && !fromNotification;

		// If the manager is not already loading, the resource arrays decide the source: an
		// expandable playlist is loaded from file in the background and arrives through
		// PlaylistManagerReceiver, while a plain one is built from the arrays at once and shown.
		if (!Shoutcastradio_1615202484_346992c593_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615202484_346992c593_track_types, R.array.Shoutcastradio_1615202484_346992c593_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAgeMillis = 0;
				if (!showingTrackInfo && !restoringTrackInfo) {
					// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; while track info is shown or
					// being restored the age passed is 0.
					maxAgeMillis = 24 * 60 * 60 * 1000;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				// The same key is used by expandPlaylist for the playlist it builds.
				builder.key = "Shoutcastradio_1615202484_346992c593/radio_playlist_36";
				Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this, R.array.Shoutcastradio_1615202484_346992c593_track_files,
						R.array.Shoutcastradio_1615202484_346992c593_track_titles,
						R.array.Shoutcastradio_1615202484_346992c593_track_descriptions,
						R.array.Shoutcastradio_1615202484_346992c593_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getShuffleMode();
				resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
				resourceBuilder.ownerClassName = getClass().getName();
				playlist = resourceBuilder.build();
				refreshList();
			}
		} else {
			// The manager is already loading, for example when the activity was recreated during a
			// load. A fresh start recomputes expandability, a restored one keeps the saved value,
			// and the refresh spinner is shown while the manager is expanding.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615202484_346992c593_track_types, R.array.Shoutcastradio_1615202484_346992c593_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Shoutcastradio_1615202484_346992c593_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}

		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout ll = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, ll);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

		// -1 makes applyAccentColor take the accent from the toolbar theme.
		applyAccentColor(-1);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	private int accentColor = -536870913;
	private int themeAccent = -536870913;
	private int toolbarColor;

	/**
	 * A primaryColor of -1 means no colour and leaves the control bar background unchanged; the
	 * accent is passed on, and -1 there falls back to the theme as well.
	 */
	@Override
	protected void onToolbarSwatchReady(int primaryColor, int accentColor) {
		if (primaryColor != -1) {
			toolbarColor = primaryColor;

			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(toolbarColor);
			}
		}
		applyAccentColor(accentColor);
	}

	/**
	 * The accent comes from the argument or, for -1, from the toolbar theme's text colour;
	 * themeAccent is then derived from the theme. When the theme cannot be resolved and the
	 * argument is -1, the previous accentColor stays. Play, pause, stop, the title and the time
	 * are tinted with it.
	 */
	private void applyAccentColor(int accentColor) {
		if (accentColor == -1) {
			int themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				this.accentColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeId));
			}
		} else {
			this.accentColor = accentColor;
		}
		themeAccent = this.accentColor;
		int themeId = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
		if (themeId != 0) {
			themeAccent = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, themeId), this.accentColor);
		}
		ImageView image = (ImageView) findViewById(R.id.play);
		if (image != null) {
			image.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
		image = (ImageView) findViewById(R.id.pause);
		if (image != null) {
			image.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(this.accentColor);
		}
		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(this.accentColor);
		}
		image = (ImageView) findViewById(R.id.stop);
		if (image != null) {
			image.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * One toast is reused, so messages sent in quick succession replace each other instead of
	 * queuing.
	 */
	private Toast toast = null;

	/**
	 * Null or empty messages are ignored.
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

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * serviceBound turns true only in onServiceConnected; bindRequested turns true as soon as a
	 * bind is asked for. onStop clears both.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;

	private AudioService audioService;

	private boolean cacheBound;
	private AudioCacheService audioCacheService;

	/**
	 * The blink may have left the time view invisible, so it is made visible again when the blink
	 * stops.
	 */
	private void stopTimeBlink() {
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void startTimeBlink() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * The seek bar is looked up if it was dropped; the time shows 0:00 even when there is no seek
	 * bar.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Every broadcast is ignored while the service plays a different list, so another screen's
	 * playback never updates this control bar.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingPlaylist()) {
				return;
			}
			if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState constant; valueOf throws for a null or
				// unknown name. Preparing and Stopped reset position and time, Playing restarts
				// the progress ticker, and Paused starts the time blink.
				switch (AudioService.PlaybackState.valueOf(state)) {
					case Preparing:
						if (audioService != null) {
							setTitleText(audioService.getNowPlayingText());
						}
						updatePlayControls(true);
						stopTimeBlink();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeText("0:00");
						break;
					case Stopped:
						resetSeekBar();
						updatePlayControls(false);
						stopTimeBlink();
						// On stop the title is cleared unless it already shows the no-track text.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTitleText("");
						}
						break;
					case Playing:
						updateProgress();
						updatePlayControls(true);
						stopTimeBlink();
						break;
					case Paused:
						updatePlayControls(false);
						startTimeBlink();
						break;
					default:
						break;
				}
				// Each state change redraws the rows so the playing marker follows the service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			// The position is applied to the seek bar if there is one and always formatted into
			// the time text.
			if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(seekPosition));
				}
				return;
			}
			if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no-track string. When the service is stopped and the
				// title is not already the no-track text, new text is replaced with "" so a
				// stopped player shows an empty title.
				if (text == null || text.length() == 0) {
					text = getString(R.string.no_track);
				} else {
					if (audioService != null) {
						if (audioService.getState() == AudioService.PlaybackState.Stopped &&
								statusText != null && !statusText.equals(getString(R.string.no_track))) {
							text = "";
						}

					}
				}
				setTitleText(text);
				return;
			}
			if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
				return;
			}
			if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
				if (message != null) {
					setTitleText(message);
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
	 * Accepts only the three RingtoneManager types (1, 2, 4) and throws for any other value, so
	 * callers must map menu types first.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
	}

	/**
	 * Defaults to true when there is no telephony service; only PHONE_TYPE_NONE, as on devices
	 * without a phone radio, returns false.
	 */
	private boolean isPhoneDevice() {
		boolean isPhone = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				isPhone = false;
			}
		}
		return isPhone;
	}

	private static boolean isExternalStorageMounted() {
		// Compares with the value of Environment.MEDIA_MOUNTED.
		return "mounted".equals(Environment.getExternalStorageState());
	}

	/**
	 * Checks in order: external storage mounted, a playlist present, a valid index with an item,
	 * not a live stream, and a phone device unless the type is not a ringtone. Each failure shows
	 * a long toast; on success the item, the playlist folder and the type go to
	 * SetRingtoneService, whose result comes back as a broadcast.
	 */
	private void setAs(final int index, final int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					boolean isStream = item.mediaType.isStream();
					if (isStream) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						boolean isPhone = isPhoneDevice();
						// Only the ringtone type needs a phone. Example: a device without a radio
						// with type 4 (alarm) still starts the service; type 1 shows the error
						// toast.
						if (isPhone || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Hands the manager a playlist built without resources, carrying the key, modes and owner,
	 * plus the ids of the four resource arrays, and asks it to save after expanding. The result
	 * arrives as PLAYLIST_EXPANDED or ERROR in PlaylistManagerReceiver; the refresh spinner runs
	 * until then.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Shoutcastradio_1615202484_346992c593_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.key = "Shoutcastradio_1615202484_346992c593/radio_playlist_36";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.ownerClassName = getClass().getName();
		// The template playlist is handed to the manager before the service is started.
		Shoutcastradio_1615202484_346992c593_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615202484_346992c593_track_files);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615202484_346992c593_track_titles);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615202484_346992c593_track_descriptions);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615202484_346992c593_track_types);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202484_346992c593_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshProgress();
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}

	/**
	 * One resolver shared by every instance of this activity.
	 */
	private static MivorioActivity.ParentResolver parentChecker = new MivorioActivity.ParentResolver();

	/**
	 * Asks the manager to load the saved playlist file, with maxAge passed as MAX_AGE_MILLISECS.
	 * The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts an expansion.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.action.LOAD",
				null, this, Shoutcastradio_1615202484_346992c593_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202484_346992c593_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Uses the same file name as load and expand, and hands the current playlist to the manager
	 * before the service starts.
	 */
	private void savePlaylistFile() {
		Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.action.SAVE",
				null, this, Shoutcastradio_1615202484_346992c593_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615202484_346992c593_playlist.json");
		Shoutcastradio_1615202484_346992c593_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * When the service already holds this same list, the activity adopts the service's object so
	 * both work on one playlist; when the service holds none, it is given this list. A pending
	 * auto-play then runs under the same start rule as refreshList.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			// binder.service.get() may return null, which is why audioService is checked before
			// every use below.
			audioService = (AudioService) binder.service.get();
			serviceBound = true;
			updateProgress();
			if (audioService != null) {
				if (isPlayingPlaylist()) {
					if (audioService.getState() == AudioService.PlaybackState.Paused) {
						startTimeBlink();
					}
				}
			}
			if (playlist != null && audioService != null) {
				Playlist currentPlaylist = audioService.getPlaylist();
				// An empty or missing service playlist means nothing has started, so this list is
				// handed over with auto-play off.
				if (currentPlaylist == null || currentPlaylist.size() == 0) {
					// Playlist has not been started
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				} else {
					// A different non-empty playlist in the service is left alone; this list does
					// not replace it.
					if (playlist.isSameAs(currentPlaylist)) {
						playlist = currentPlaylist;
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(currentPlaylist);
						}
					}
				}
				// Example: service stopped gives true; paused on another screen's list gives true;
				// paused on this list or playing anything gives false.
				boolean canStart = audioService.isStopped() ||
						(audioService.isPaused() && !playlist.isSameAs(currentPlaylist));
				if (autoPlayTrack >= 0) {
					if (canStart) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					if (canStart) {
						playTrack(0);
					}
					autoPlayPending = false;
				}
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	/**
	 * The shared cache file is selected first and this activity's own cache file is merged into
	 * it; merging before a selection would have no target.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioCacheService = (AudioCacheService) binder.service.get();
			cacheBound = true;
			audioCacheService.selectCache("audio_cache.dat");
			audioCacheService.mergeCache("Shoutcastradio_1615202484_346992c593_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheHolder = null;
		}
	};

	/**
	 * If the menu does not exist yet, progressActive remembers the request and onCreateOptionsMenu
	 * starts the spinner once the item is available.
	 */
	private void startRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			progressActive = false;
		} else {
			progressActive = true;
		}
	}

	private void stopRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressActive = false;
	}

	/**
	 * Works only while the service plays this list. The title is set only when the title view was
	 * dropped; a position of -1 shows 0:00; while playing, any pending tick is removed before
	 * posting a new one one second later, so only one ticker runs.
	 */
	private void updateProgress() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					setTitleText(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getPosition();
				// -1 from getPosition means there is no position, which is shown as 0:00.
				if (currentPosition != -1) {
					setTimeText(TimeFormatter.format(currentPosition));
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
			updatePlayControls(audioService.isPlaying());
		}
	}

	/**
	 * The stored preference wins, then this playlist's mode, then the service's, then SEQUENTIAL.
	 * valueOf throws if the stored text is not a ShuffleMode name; setShuffleMode stores only
	 * mode.name() values.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		String savedMode = getAudioPreferences().getString("PLAYLIST_MODE", null);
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
	 * Private preference file holding the shuffle and repeat modes.
	 */
	private SharedPreferences getAudioPreferences() {
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", MODE_PRIVATE);
		return prefs;
	}

	/**
	 * Stores the first fully visible row, or 0 when none is (NO_POSITION), in this activity's own
	 * preferences, together with the playlist's playback state and current index.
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
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Only the row index is read back; the stored playback state and track are not applied here.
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

	// Activity Options Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share item is pinned to the toolbar or removed. The refresh item is kept only when
		// needRefreshAction is set, and a spinner requested before the menu existed is started
		// now.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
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

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActive) {
				startRefreshProgress();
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

	/**
	 * False when either the service or the playlist is missing.
	 */
	private boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null) ? playlist.isSameAs(audioService.getPlaylist()) : false;
	}

	/**
	 * handled chooses between consuming the item and passing it to the base class; the shuffle
	 * cases leave it false, so the base class also sees them, and the repeat cases are consumed
	 * only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.share:
				// The subject uses the service's now-playing text and, for a remote item, its uri;
				// otherwise the playlist's current item; if still empty, the station name.
				// Example: title "News" and a remote uri give the listening_to text for "News"
				// followed by a space and the uri.
				String subject = "";
				if (audioService != null && audioService.isActive()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						subject = getString(R.string.listening_to, title);
					}
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null && audioItem.isRemote()) {
						if (subject.length() > 0) {
							subject += " ";
						}
						subject += audioItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					AudioItem audioItem = playlist.getCurrentItem();
					subject = listeningText(audioItem);
				}
				if (subject.length() == 0) {
					subject = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
				startActivity(shareIntent);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				setShuffleMode(shuffleMode, null);
				break;
			case R.id.shuffle_mode_off:
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				setShuffleMode(shuffleMode, null);
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
					setRepeatMode(repeatMode, null);
					handled = true;
				}
				break;
			default:
				break;
		}
		if (handled) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each context item carries the row position as its item id and the action as its group id, as
	 * added in onCreateItemContextMenu; an id of -1 or an unknown group goes to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = item.getItemId();
		if (index == -1) {
			return super.onContextItemSelected(item);
		}
		int groupId = item.getGroupId();
		Intent intent;
		switch (groupId) {
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						pendingItem = audioItem;
						// showDialog(3) shows the progress dialog, and onPrepareDialog then starts
						// the info fetch for pendingItem.
						showDialog(3);
					}
				}
				break;
			case 1:
				// Each set-as action requires its allow flag; write-settings permission is handled
				// first and storage permission second.
				if (ringtoneAllowed) {
					if (canWriteSettings()) {
						setAsWithPermission(1, index);
					} else {
						setAsWithWriteSettings(1, index);
					}
				}
				break;
			case 2:
				if (notificationAllowed) {
					if (canWriteSettings()) {
						setAsWithPermission(2, index);
					} else {
						setAsWithWriteSettings(2, index);
					}
				}
				break;
			case 3:
				if (alarmAllowed) {
					if (canWriteSettings()) {
						setAsWithPermission(3, index);
					} else {
						setAsWithWriteSettings(3, index);
					}
				}
				break;
			case 4:
				if (shareAllowed) {
					intent = null;
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null) {
							String subject = listeningText(audioItem);
							if (subject.length() == 0) {
								subject = getString(R.string.listening_to, StationNames.getStationName(this, accentColorIndex));
							}
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
							intent = shareIntent;
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Download then play: a pending intent for the service's PLAY action carries the
			// index, playlist id, manager prefix, title and a pending load intent, and the cache
			// service fires it when the download finishes. Separate RequestCodes.next() values
			// keep the two pending intents distinct, since pending intents differing only in
			// extras would otherwise match.
			case 11:
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.mediaType.isStream()) {
						int requestCode = RequestCodes.next();

						Playlist currentPlaylist = this.playlist;
						String title = audioItem.title;

						// Create an intent to start download and play after
						Intent updateIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
						updateIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
						updateIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
						if (currentPlaylist != null) {
							updateIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
						}
						updateIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
								Shoutcastradio_1615202484_346992c593_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							updateIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
						}
						Intent loadIntent = Shoutcastradio_1615202484_346992c593_PlaylistManager.newLoadIntent(this,
								"Shoutcastradio_1615202484_346992c593_playlist.json");
						updateIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

						PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, updateIntent, 0);
						if (playPendingIntent != null) {
							// With a bound cache service the download is requested directly;
							// otherwise the cache service is started with the same uri and
							// autoplay data in the DOWNLOAD intent.
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.uri, false, true, playPendingIntent);
							} else {
								Intent cacheIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
								cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
								cacheIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", playPendingIntent);
								startService(cacheIntent);
							}
							getEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			// Download only, with autoplay off; streams and items that cannot be downloaded are
			// ignored.
			case 12:
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.mediaType.isStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadIfMissing(audioItem.uri);
						} else {
							intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; without it nothing happens.
			case 13:
				if (this.playlist != null && audioCacheService != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			// Both groups start the chosen row through playTrack.
			case 14:
			case 15:
				playTrack(index);
				getEventName();
				getActivityTitleForAnalytics();
				break;
			// Pause and stop are sent only when the row is the current track of the list the
			// service is playing.
			case 16:
				if (audioService != null && this.playlist != null
						&& this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 17:
				if (audioService != null && this.playlist != null
						&& this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			// If the row is the playing track, playback stops and its downloaded size is reset to
			// 0; any other row only has its size reset. Either case redraws the list.
			case 18:
				if (audioService != null && this.playlist != null) {
					boolean cacheUpdate = false;
					if (this.playlist.isSameAs(audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
						audioService.playerType = 3;
						audioService.setAutoPlay(false);
						audioService.stop();
						if (audioCacheService != null) {
							audioCacheService.setDownloadedSize(this.playlist.getUri(index), 0);
						}
						cacheUpdate = true;
					} else if (audioCacheService != null) {
						audioCacheService.setDownloadedSize(this.playlist.getUri(index), 0);
						cacheUpdate = true;
					}
					if (cacheUpdate) {
						RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached file, directly through the bound service or through a DELETE
			// intent.
			case 19:
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteDownload(audioItem.uri);
						} else {
							intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Dialog 2 is the track info view, kept in trackInfoView for onPrepareDialog; dialog 3 is an
	 * indeterminate progress dialog shown while info is fetched. Cancelling dialog 3 cancels the
	 * task and removes the dialog, so the next showDialog(3) builds a fresh one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg;
		switch (id) {
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dlg = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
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
			case 3:
				ProgressDialog pdlg = new ProgressDialog(this);
				dlg = pdlg;
				pdlg.setMessage(getString(R.string.getting_track_info));
				pdlg.setIndeterminate(true);
				pdlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingItem = null;
							removeDialog(3);
						}
					}
				});
				break;
			default:
				dlg = super.onCreateDialog(id);
				break;
		}
		return dlg;
	}

	/**
	 * For dialog 2 each section's heading, rule and text are shown only when its string is
	 * non-empty, and the title falls back to a no-title string. For dialog 3 this is where the
	 * info fetch starts, since it runs each time the dialog is shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// The scroll is posted so it runs after the description text has been laid
						// out.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			final AudioItem item = pendingItem;
			if (item != null) {
				// A stream is fetched only if its uri differs from the last failed one; a failure
				// records the uri. Example: a stream that failed before shows the dialog at once
				// with empty info and no fetch.
				if (item.mediaType.isStream()) {
					// Check to see if we have a bad html page and don't retry
					if (isNewBadHtml(item.uri)) {
						pendingItem = item;
						StreamInfoTask2 streamTask = new StreamInfoTask2(new TrackInfoTask.TrackInfoCallback() {
							@Override
							public void onResult(StreamInfo info) {
								showTrackInfo(item, info);
							}
							@Override
							public void onFailed(String url) {
								lastBadHtml = url;
								showTrackInfo(item, null);
							}
						});
						infoTask = streamTask;
						streamTask.execute(new String[]{item.uri});
						return;
					}
					showTrackInfo(item, StreamInfo.empty());
					return;
				}
				pendingItem = item;
				TrackInfoTask.TrackInfoCallback callback = new TrackInfoTask.TrackInfoCallback() {
					@Override
					public void onResult(StreamInfo info) {
						showTrackInfo(item, info);
					}
					@Override
					public void onFailed(String url) {
						showTrackInfo(item, null);
					}
				};
				// Assets are opened by path with the playlist folder prefixed; folder "music" and
				// uri "a.mp3" give "music/a.mp3", and an empty or null folder uses the uri alone.
				if (item.isAsset()) {
					AssetInfoTask assetTask = new AssetInfoTask(callback);
					infoTask = assetTask;
					try {
						String uri = item.uri;
						String folder = playlist != null ? playlist.folder : null;
						String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
						assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						return;
					} catch (IOException e) {
						e.printStackTrace();
						infoTask = null;
						pendingItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(3);
								}
							});
						}
						return;
					}
				}
				// Other items are read with StreamInfoTask on the uri.
				StreamInfoTask mediaTask = new StreamInfoTask(callback);
				infoTask = mediaTask;
				mediaTask.execute(new String[]{item.uri});
				return;
			}
			// With no pending item, for example after a restore without one, the progress dialog
			// is simply removed.
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(3);
					}
				});
			}
		}
	}

	/**
	 * Clears the fetch state at once, then on the UI thread removes the progress dialog, fills the
	 * dialog fields from the item and the info, and shows dialog 2. Example with info: the title
	 * becomes the item title, two line separators and the stream title; the metadata has five
	 * lines: online status, current and unique listeners, peak, maximum and bitrate.
	 */
	private void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);
					String metaData = "";
					// Null and the StreamInfo.empty() instance are treated alike: only the item
					// title is used and the metadata stays "", which hides that section.
					if (streamInfo != null && streamInfo != StreamInfo.empty()) {
						String lineSeparator = System.getProperty("line.separator");
						if (streamInfo.getStreamTitle().length() > 0) {
							trackInfoTitle = item.title + lineSeparator + lineSeparator + streamInfo.getStreamTitle();
						} else {
							trackInfoTitle = item.title;
						}
						// An onlineStatus of 0 is shown as offline and any other value as online.
						String onlineString = getString(streamInfo.onlineStatus == 0 ? R.string.metadata_status_offline : R.string.metadata_status_online);
						metaData = onlineString;
						metaData += lineSeparator;
						metaData += getString(R.string.metadata_current_listeners, streamInfo.currentListeners, streamInfo.uniqueListeners);
						metaData += lineSeparator;
						metaData += getString(R.string.metadata_peak_listeners, streamInfo.peakListeners);
						metaData += lineSeparator;
						metaData += getString(R.string.metadata_max_listeners, streamInfo.maxListeners);
						metaData += lineSeparator;
						metaData += getString(R.string.metadata_bitrate, streamInfo.bitrate);
					} else {
						trackInfoTitle = item.title;
					}
					trackInfoShoutcast = metaData;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * The scroll offset is read from the live view only while the dialog is shown; otherwise the
	 * key is absent and onCreate falls back to 0. Every key written here must match the key
	 * onCreate reads.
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

	@Override
	protected void onUserLeaveHint() {
	}


	/**
	 * The list position is saved on every pause, so refreshList can restore it later.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		configChangePending = false;
	}

	/**
	 * The info task is cancelled before the base class is destroyed; the blink timer is stopped
	 * after it.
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
		if (blinkTimer != null) blinkTimer.stop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Null gives false. Example: lastBadHtml "u1" and uri "u2" give true (fetch), uri "u1" gives
	 * false (skip).
	 */
	private boolean isNewBadHtml(String uri) {
		return uri != null && !uri.equals(lastBadHtml);
	}

	/**
	 * Marks that the activity is being retained for a configuration change.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		configChangePending = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Play hands this list to the service and starts at its current index. Previous and next go to
	 * the service when it plays this list, and otherwise move the selection locally and redraw.
	 * Shuffle toggles with a toast, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int startTrack = 0;
					if (playlist != null) {
						startTrack = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", startTrack);
					intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
					startService(intent);
					getEventName();
					getActivityTitleForAnalytics();
				}
				return;
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				return;
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				return;
			} else if (viewId == R.id.prev) {
				if (isPlayingPlaylist()) {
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
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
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
			} else if (viewId == R.id.indicator_shuffle) {
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				return;
			} else if (viewId == R.id.indicator_repeat) {
				// A missing playlist or repeat mode counts as OFF, so the first tap selects
				// ONE_TRACK.
				Playlist.RepeatMode currentRepeatMode = playlist != null && playlist.repeatMode != null
						? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (currentRepeatMode) {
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
				return;
			}
		}
	}

	/**
	 * Adds only groups 6, 1, 2, 3 and 4, each with the row position as item id, matching the cases
	 * in onContextItemSelected. The ringtone entry also requires a phone device, and invalid
	 * positions get no entries.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.title);
					menu.add(6, position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneAllowed && isPhoneDevice()) {
					menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationAllowed) {
					menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed) {
					menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareAllowed) {
					menu.add(4, position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Example: title "Song", artist "A", no album, year "1999" and a remote uri give "Song (A,
	 * 1999) " followed by the uri. Without a title the uri alone is used. The result is always
	 * wrapped in the listening_to string.
	 */
	private String listeningText(AudioItem audioItem) {
		String description = "";
		if (audioItem != null) {
			String title = audioItem.title;
			if (title != null && title.length() > 0) {
				String artist = audioItem.artist;
				String album = audioItem.album;
				String year = audioItem.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String info = title + " (";
					if (hasArtist) {
						info += artist;
						if (hasAlbum) {
							info += ", " + album;
						}
						if (hasYear) {
							info += ", " + year;
						}
					} else if (hasAlbum) {
						info += album;
						if (hasYear) {
							info += ", " + year;
						}
					} else if (hasYear) {
						info += year;
					}
					title = info + ")";
				}
				if (audioItem.isRemote()) {
					if (title.length() > 0) {
						title += " ";
					}
					description = title + audioItem.uri;
				} else {
					description = title;
				}
			} else {
				String id = audioItem.uri;
				if (id != null && id.length() > 0) {
					description = audioItem.uri;
				}
			}
		}
		return getString(R.string.listening_to, description);
	}

	/**
	 * Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
	 */
	@Override
	public void onItemClick(int position) {
		if (position < 0) {
			return;
		}
		playTrack(position);
		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	// Aligns the service's current playlist and track with a newly loaded playlist
	private void syncPlaylistWithService(Playlist currentList) {
		// Hands a newly loaded list to the service while keeping its place. If the service holds a
		// list that is not the same list, the method returns and leaves the service alone.
		// Otherwise the track index is taken from the service list when it agrees with the current
		// item, else the item is searched in the new list, first by item and then by uri; the
		// playback state is copied over before the list is handed to the service.
		if (audioService != null && currentList != null) {
			Playlist audioList = audioService.getPlaylist();
			if (audioList != null) {
				Playlist.ensureInitialized();
				// Callers assign the new list to this.playlist before calling, so this checks
				// whether the service already holds exactly that object, in which case no index
				// matching is needed.
				if (!audioList.isSameInstance((Object) playlist)) {
					// Different list
					if (!audioList.isSameAs(currentList)) {
						// Active playlist has changed
						return;
					}
					int index = audioList.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(audioList.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							// Try matching title
							index = currentList.indexOf(currentItem);
							if (index == -1) {
								// Try match file path
								index = currentList.indexOfUri(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}
					// An index not found (-1) or out of range leaves the new list's current index
					// unchanged.
					if (currentList.isValidIndex(index)) {
						currentList.setCurrentIndex(index);
					}
				}
				currentList.playbackState = audioService.getState();
			}
			audioService.setPlaylist(currentList);
			audioService.playerType = 3;
		}
	}

	/**
	 * LOADED and EXPANDED adopt the manager's playlist with repeat OFF and the stored shuffle
	 * mode, then sync the service and redraw. LOADED also saves the file and refreshes progress,
	 * EXPANDED stops the spinner, NOT_LOADED starts an expansion, and an ERROR_EXPANDING status
	 * stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before this.playlist is replaced, so "same" here compares the service's
				// list with the previous playlist.
				boolean sync = false;
				if (audioService != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					if ((servicePlaylist == null) ||
							servicePlaylist.isSameAs(Shoutcastradio_1615202484_346992c593.this.playlist)) {
						sync = true;
					}
				}
				Playlist.RepeatMode repeatModeSetting = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleModeSetting = getShuffleMode();
				Playlist loadedPlaylist = Shoutcastradio_1615202484_346992c593_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					Shoutcastradio_1615202484_346992c593.this.playlist = loadedPlaylist;
					// Set repeat and shuffle modes.
					Shoutcastradio_1615202484_346992c593.this.playlist.repeatMode = repeatModeSetting;
					Shoutcastradio_1615202484_346992c593.this.playlist.shuffleMode = shuffleModeSetting;
					syncPlaylistWithService(Shoutcastradio_1615202484_346992c593.this.playlist);
					refreshList();
					savePlaylistFile();
					if (sync) {
						audioService.setPlaylist(Shoutcastradio_1615202484_346992c593.this.playlist);
						audioService.playerType = 3;
					}
					updateProgress();
					if (audioService != null) {
						if (isPlayingPlaylist()) {
							if (audioService.getState() == AudioService.PlaybackState.Paused) {
								startTimeBlink();
							}
						}
					}
				}
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Playlist was not loaded. Expand it instead
				expandPlaylist();
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean sync = false;
				if (audioService != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					if ((servicePlaylist == null) ||
							servicePlaylist.isSameAs(Shoutcastradio_1615202484_346992c593.this.playlist)) {
						sync = true;
					}
				}
				Playlist.RepeatMode repeatModeSetting = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleModeSetting = getShuffleMode();
				Playlist loadedPlaylist = Shoutcastradio_1615202484_346992c593_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					Shoutcastradio_1615202484_346992c593.this.playlist = loadedPlaylist;
					// Set repeat and shuffle modes.
					Shoutcastradio_1615202484_346992c593.this.playlist.repeatMode = repeatModeSetting;
					Shoutcastradio_1615202484_346992c593.this.playlist.shuffleMode = shuffleModeSetting;
					syncPlaylistWithService(Shoutcastradio_1615202484_346992c593.this.playlist);
					refreshList();
					if (sync) {
						audioService.setPlaylist(Shoutcastradio_1615202484_346992c593.this.playlist);
						audioService.playerType = 3;
					}
				}
				stopRefreshProgress();
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Playlist was saved (or marked to NOT save.)
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202484_346992c593.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
				if (status != null) {
					// The STATUS extra must name a PlaylistStatus constant; valueOf throws for an
					// unknown name.
					PlaylistStatus error = PlaylistStatus.valueOf(status);
					switch (error) {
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

	/**
	 * Shared with the adapter and, after a service connection or sync, possibly the same object
	 * the service plays.
	 */
	private Playlist playlist;
	private TextView currentTimeView;

	private SeekBar seekBar;
	private TextView trackTitleView;
	private String statusText;


	/**
	 * statusText is kept even without a view, because it is saved, restored and compared with the
	 * no-track text.
	 */
	private void setTitleText(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	private void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Flips on each blink tick so the time view alternates between visible and invisible.
	 */
	private boolean progressBlinkVisible = false;

	/**
	 * Started when playback pauses and stopped on every other state; stopTimeBlink makes the time
	 * view visible again.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(progressBlinkVisible ? View.VISIBLE : View.INVISIBLE);
				progressBlinkVisible = !progressBlinkVisible;
			}
		}
	});

	/**
	 * Sets the current index first, then takes the item from the adapter; with no adapter or no
	 * item at that index, or no service, nothing is played. The title view is dropped so
	 * updateProgress sets the title again, and if the service is not bound the same play intent is
	 * used to bind it.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem audioItem = null;
		if (adapter != null) {
			audioItem = adapter.getItem(index);
		}
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 3;
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", index);
				startService(intent);
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateProgress();
				}
			}
		}
	}

	/**
	 * Reposts itself every 1000 ms only while the service is playing, so it stops on its own after
	 * a pause or stop; a position of -1 shows 0:00.
	 */
	private Runnable progressTicker = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setTimeText(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(currentPosition);
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(this, 1000);
					}
				} else {
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						setTimeText(TimeFormatter.format(currentPosition));
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						currentTimeView.postDelayed(this, 1000);
					}
				}
			}
		}
	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/** The accessors the pieces call: StreamInfoResultListener's result goes to showTrackInfo. */
	static void showStreamInfo(Shoutcastradio_1615202484_346992c593 page, AudioItem item, StreamInfo info) {
		// Runs the same path as the instance callbacks: the fetch state is cleared at once and the
		// dialog switch is posted to the handler.
		page.showTrackInfo(item, info);
	}

	/** The info callbacks' steps (as in showTrackInfo): the task is done. */
	static void clearInfoTask(Shoutcastradio_1615202484_346992c593 page) {
		// Clears only the task; pendingItem stays set, and is still saved in onSaveInstanceState,
		// until clearPendingItem is also called.
		page.infoTask = null;
	}

	/** The info callbacks' steps: the new dialog starts at the top. */
	static void resetTrackInfoScroll(Shoutcastradio_1615202484_346992c593 page) {
		page.trackInfoScrollY = 0;
	}

	/** The info callbacks' steps: no item is waiting for info. */
	static void clearPendingItem(Shoutcastradio_1615202484_346992c593 page) {
		page.pendingItem = null;
	}
}
