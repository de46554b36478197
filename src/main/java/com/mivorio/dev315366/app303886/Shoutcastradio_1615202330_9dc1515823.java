/*
 * Shows a station playlist in a RecyclerView and drives playback through a bound AudioService,
 * with download and cache actions going through AudioCacheService. onCreate either builds the
 * playlist directly from resource arrays or, for an expandable list, asks the playlist manager
 * service to load a saved file or expand the feed; the manager answers with local broadcasts that
 * PlaylistManagerReceiver handles by installing the new playlist, syncing it into the audio
 * service and refreshing the list. Playback commands go to the service as intents, and the
 * service's state, position and now-playing broadcasts drive the controls, a one-second progress
 * ticker and a blink timer while paused. Context-menu groups route to a track-info lookup and
 * dialog, ringtone setting behind write-settings and storage permissions, sharing, and download
 * management. Service bindings and receiver registrations are made in onStart and released in
 * onStop.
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

import com.mivorio.dev315366.app303886.AudioService.PlaybackState;
import com.mivorio.dev315366.app303886.CacheItem.CacheState;
import com.mivorio.dev315366.app303886.Playlist.RepeatMode;
import com.mivorio.dev315366.app303886.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

public class Shoutcastradio_1615202330_9dc1515823 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	/**
	 * Builds the event name by lowercasing "Radio" and appending a suffix, giving "radio_event".
	 */
	private static String getEventName() {
		return "Radio".toLowerCase() + "_event";
	}

	private static boolean enabled = true;
	/**
	 * One static checker is shared by every instance of this activity; isParentReachable passes it
	 * this activity together with the "material" key.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Shoutcastradio_1615202330_9dc1515823_activity_title);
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
		// The parent class names come from the activity_000_classes string array rather than from
		// code, so changing the navigation parent means editing that resource.
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return Shoutcastradio_1615202330_9dc1515823.parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Request code 50 is the one requestWriteSettings uses when it opens the system write-settings
	 * screen, so this handles the user returning from that screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 50) {
			// The ringtone flow resumes only if write access was granted and both pending fields
			// still hold a request; checkStoragePermission then asks for storage access or sets
			// the sound straight away. A refusal drops the pending request entirely.
			if (canWriteSettings()) {
				if ((this.pendingPermissionType != -1) && (this.pendingPermissionRequest != -1)) {
					this.checkStoragePermission(this.pendingPermissionType, this.pendingPermissionRequest);
				}
			} else {
				this.pendingPermissionType = -1;
				this.pendingPermissionRequest = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Routes taps on the transport buttons and the shuffle and repeat indicators by view id; views
	 * without a matching id are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		int id = v.getId();
		if (id == R.id.play) {
			// Play hands this activity's playlist to the service before starting it, so the
			// service plays this list even if it held another one; player type 3 goes both into
			// the service field and into the intent extra.
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.playerType = 3;
				Intent svcIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
				// With no playlist the service is told to start at index 0; otherwise it starts at
				// the list's current index, for example 4 after the user stepped forward four
				// times.
				int trackIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
				svcIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
				svcIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
				this.startService(svcIntent);
				String screenName = getEventName();
				String action = this.getActivityTitleForAnalytics();
			}
		} else if (id == R.id.pause) {
			if (this.audioService != null) {
				Intent svcIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
				this.startService(svcIntent);
			}
		} else if (id == R.id.stop) {
			if (this.audioService != null) {
				Intent svcIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
				this.startService(svcIntent);
			}
		} else if (id == R.id.prev) {
			// When the service is playing this same list the service itself moves to the previous
			// track; otherwise only the local cursor moves and the list is redrawn to show the new
			// selection, without starting playback.
			if (this.isPlaylistActive()) {
				Intent svcIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
				this.startService(svcIntent);
			} else {
				if (this.playlist != null) {
					this.playlist.previous();
					RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.next) {
			// Mirrors the previous-button logic: the service skips when it owns this list,
			// otherwise the local playlist advances with a MANUAL reason and only the highlight
			// changes.
			if (this.isPlaylistActive()) {
				Intent svcIntent = new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass());
				this.startService(svcIntent);
			} else {
				if (this.playlist != null) {
					this.playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.indicator_shuffle) {
			// Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL is treated as
			// on and switches to SEQUENTIAL. setShuffleMode stores the choice and shows the toast
			// text.
			ShuffleMode shuffleMode = this.getShuffleMode();
			if (shuffleMode == ShuffleMode.SEQUENTIAL) {
				this.setShuffleMode(ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
			} else {
				this.setShuffleMode(ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat) {
			// Repeat button
			RepeatMode curRepeatMode = this.playlist != null && this.playlist.repeatMode != null
					? this.playlist.repeatMode : RepeatMode.OFF;
			// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a missing playlist or
			// mode counts as OFF, so the first tap then selects ONE_TRACK.
			switch (curRepeatMode) {
			case OFF:
				this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The menu item id carries the playlist position chosen in onPlaylistCreateContextMenu and the
	 * group id selects the action. Any recognised group returns true even when its checks stop it
	 * from doing anything; an unknown group or an id of -1 goes to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id != -1) {
			int groupId = item.getGroupId();
			// Group 6 stores the item as pendingItem and shows progress dialog 3; onPrepareDialog
			// then starts the info lookup for that item.
			if (groupId == 6) {
				// Show track info
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(id);
					if (audioItem != null) {
						this.pendingItem = audioItem;
						this.showDialog(3);
					}
				}
			} else if (groupId == 1) {
				// Groups 1 to 3 set the item as ringtone, notification or alarm sound.
				// Write-settings access is needed first, then storage permission; the group number
				// is kept as the pending type and later reused as the permission request code.
				if (this.ringtoneAllowed) {
					if (this.canWriteSettings()) {
						this.checkStoragePermission(1, id);
					} else {
						this.requestWriteSettings(1, id);
					}
				}
			} else if (groupId == 2) {
				if (this.notificationAllowed) {
					if (this.canWriteSettings()) {
						this.checkStoragePermission(2, id);
					} else {
						this.requestWriteSettings(2, id);
					}
				}
			} else if (groupId == 3) {
				if (this.alarmAllowed) {
					if (this.canWriteSettings()) {
						this.checkStoragePermission(3, id);
					} else {
						this.requestWriteSettings(3, id);
					}
				}
			} else if (groupId == 4) {
				// Share builds its text with describeItem and falls back to the station name when
				// that text is empty; missing playlist or item shows an error toast instead of
				// opening the chooser.
				if (this.shareAllowed) {
					Intent shareIntent = null;
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(id);
						if (audioItem != null) {
							String text = this.describeItem(audioItem);
							if (text.length() == 0) {
								text = this.getString(R.string.listening_to,
										StationNames.getStationName(this, this.accentColorIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						this.startActivity(shareIntent);
					}
				}
			} else if (groupId == 16) {
				// Group 16 pauses only when the chosen row is the current track of the very list
				// the service holds; auto-play is switched off first so the service does not move
				// on by itself.
				if (this.audioService != null) {
					boolean isCurrent = false;
					if (this.playlist != null &&
							this.playlist.isSameAs(this.audioService.getPlaylist())) {
						isCurrent = this.playlist.isCurrentIndex(id);
					}
					if (isCurrent) {
						this.audioService.playerType = 3;
						this.audioService.setAutoPlay(false);
						Intent svcIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
						this.startService(svcIntent);
					}
				}
			} else if (groupId == 17) {
				// Group 17 follows the same rule as pause but sends the stop action.
				if (this.audioService != null) {
					boolean isCurrent = false;
					if (this.playlist != null &&
							this.playlist.isSameAs(this.audioService.getPlaylist())) {
						isCurrent = this.playlist.isCurrentIndex(id);
					}
					if (isCurrent) {
						this.audioService.playerType = 3;
						this.audioService.setAutoPlay(false);
						Intent svcIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
						this.startService(svcIntent);
					}
				}
			} else if (groupId == 18) {
				// Group 18 resets the stored downloaded size of the row's URI to 0. If that row is
				// the service's current track, playback is stopped first; the list is redrawn only
				// when a reset was actually made.
				if (this.audioService != null && this.playlist != null) {
					boolean isCurrent = false;
					if (this.playlist != null &&
							this.playlist.isSameAs(this.audioService.getPlaylist())) {
						isCurrent = this.playlist.isCurrentIndex(id);
					}
					boolean newSelection = false;
					if (isCurrent) {
						this.audioService.playerType = 3;
						this.audioService.setAutoPlay(false);
						this.audioService.stop();
						if (this.audioCacheService != null) {
							this.audioCacheService.setDownloadedSize(this.playlist.getUri(id), 0);
						}
						newSelection = true;
					} else {
						if (this.audioCacheService != null) {
							this.audioCacheService.setDownloadedSize(this.playlist.getUri(id), 0);
							newSelection = true;
						}
					}

					if (newSelection) {
						// Redraw list
						RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if (groupId == 14) {
				// Groups 14 and 15 both start playback of the chosen row through playTrack.
				this.playTrack(id);
				String screenName = getEventName();
				String action = this.getActivityTitleForAnalytics();
			} else if (groupId == 15) {
				this.playTrack(id);
				String screenName = getEventName();
				String action = this.getActivityTitleForAnalytics();
			} else if (groupId == 12) {
				// Group 12 queues a download only for downloadable, non-stream items. When the
				// cache service is bound it is called directly; otherwise a DOWNLOAD intent starts
				// it with auto-play off.
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(id);
					if (audioItem != null &&
							audioItem.isDownloadable() &&
							!audioItem.type.isStream()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.downloadIfMissing(audioItem.uri);
						} else {
							Intent svcIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
									this.getApplicationContext(), AudioCacheService.class);
							svcIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
							svcIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
							this.startService(svcIntent);
						}
					}
				}
			} else if (groupId == 19) {
				// Group 19 deletes the stored download, either through the bound cache service or
				// through a DELETE intent when it is not bound.
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(id);
					if (audioItem != null) {
						if (this.audioCacheService != null) {
							this.audioCacheService.deleteDownload(audioItem.uri);
						} else {
							Intent svcIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null,
									this.getApplicationContext(), AudioCacheService.class);
							svcIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
							this.startService(svcIntent);
						}
					}
				}
			} else if (groupId == 13) {
				// Group 13 cancels a download only through a bound cache service; there is no
				// intent path for it.
				if (this.playlist != null) {
					if (this.audioCacheService != null) {
						AudioItem audioItem = this.playlist.getItem(id);
						if (audioItem != null) {
							this.audioCacheService.cancelDownload(audioItem.uri);
						}
					}
				}
			} else if (groupId == 11) {
				// Group 11 downloads and then plays. It builds a PendingIntent for the audio
				// service's PLAY action carrying track index, player type, playlist id, manager
				// prefix and title, plus a nested PendingIntent that reloads the saved playlist
				// file, and hands it to the cache service to fire once the file is ready.
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(id);
					if (audioItem != null) {
						if (audioItem.isDownloadable() &&
								!audioItem.type.isStream()) {
							// Each PendingIntent gets a fresh request code from
							// RequestCodes.next(); extras are not part of PendingIntent matching,
							// so reusing a code could return an earlier PendingIntent that still
							// carries old extras.
							int notificationId = RequestCodes.next();
							Playlist playlist = this.playlist;
							String title = audioItem.title;
							Intent notifyIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null,
									this, AudioService.class);
							notifyIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", id);
							notifyIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
							if (playlist != null) {
								notifyIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", playlist.id);
							}
							notifyIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
									Shoutcastradio_1615202330_9dc1515823_PlaylistManager.getActionPrefix());
							if (title != null && !title.isEmpty()) {
								notifyIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
							}
							String filename = "Shoutcastradio_1615202330_9dc1515823_playlist.json";
							Intent loadIntent =
									Shoutcastradio_1615202330_9dc1515823_PlaylistManager.createLoadIntent(this, filename);
							PendingIntent pendingLoadIntent = PendingIntent.getService(this, RequestCodes.next(),
									loadIntent, 0);
							notifyIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT",
									pendingLoadIntent);
							PendingIntent pendingNotification = PendingIntent.getService(this, notificationId,
									notifyIntent, 0);
							// Without a PendingIntent the download is not started and an error
							// toast is shown.
							if (pendingNotification != null) {
								if (this.audioCacheService != null) {
									this.audioCacheService.download(audioItem.uri, false, true,
											pendingNotification);
								} else {
									Intent svcIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
											this.getApplicationContext(), AudioCacheService.class);
									svcIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
									svcIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
									svcIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingNotification);
									this.startService(svcIntent);
								}
								String screenName = getEventName();
								String action = this.getActivityTitleForAnalytics();
							} else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG)
										.show();
							}
						}
					}
				}
			} else {
				return super.onContextItemSelected(item);
			}

			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Sets up the layout and controls, restores saved dialog and status state, decides whether
	 * this launch should auto-play, and obtains the playlist either directly or through the
	 * playlist manager service.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The local broadcast manager is kept because onStart and onStop register and unregister
		// all three receivers on it.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);

		this.setTitle(R.string.Shoutcastradio_1615202330_9dc1515823_activity_title);

		// The controls stub is swapped for the radio_controls layout; an inflated id of -1
		// (View.NO_ID) keeps the inflated root's own id instead of overriding it. A failed
		// inflation hides the stub.
		ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// Buttons are looked up only when not already cached and are null-checked because the
		// inflated controls may lack one of them.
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

		// The recycler view is used without a null check, so audio_main must contain the recycler
		// id; setHasFixedSize tells it item changes do not resize the view.
		this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
		this.recyclerView.setHasFixedSize(true);
		this.layoutManager = new LinearLayoutManager(this);
		this.recyclerView.setLayoutManager(this.layoutManager);

		// accentColorIndex starts at -1 and is filled once from StationNames.getTitleResId; the
		// share fallbacks later pass it to StationNames.getStationName.
		if (this.accentColorIndex == -1) {
			this.accentColorIndex = StationNames.getTitleResId(this);
		}

		boolean isShowingInfo = false;
		// Restores what onSaveInstanceState wrote, under the same keys. A saved pendingItem means
		// an info lookup was in progress, so it also counts as showing info for the load timing
		// below.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			isShowingInfo = this.showingTrackInfo;

			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");

			this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (this.pendingItem != null) {
				isShowingInfo = true;
			}

			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// Restoring the status text also pushes it into the title view so the screen shows it
			// before the service reconnects.
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}

			this.progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		boolean isResuming = false;

		// AutoPlayTrack names a track to start on launch (-1 for none), and fromNotification marks
		// a return from the playback notification.
		Intent callingIntent = this.getIntent();
		if (callingIntent != null) {
			this.autoPlayTrack = callingIntent.getIntExtra("AutoPlayTrack", -1);

			isResuming = callingIntent.getBooleanExtra("fromNotification", false);
		}

		// Auto-play of the first track is armed only on a fresh launch that did not come from the
		// notification; a recreation or a notification return leaves current playback alone.
		this.autoPlayPending = (savedInstanceState == null) && !isResuming;

		// If the playlist manager is loading, the Loaded intent callback will
		// take care of reading the status of the expandable playlist
		if (!Shoutcastradio_1615202330_9dc1515823_PlaylistManager.isLoadingOrExpanding(this)) {
			// The manager is idle, so expandability is decided here from the track types and files
			// arrays.
			this.playlistExpandable =
					Playlist.isExpandable(this,
							R.array.Shoutcastradio_1615202330_9dc1515823_track_types,
							R.array.Shoutcastradio_1615202330_9dc1515823_track_files);

			// A fixed list is built straight from the four resource arrays with a fixed id,
			// AUTOMATIC source, the saved shuffle mode and repeat OFF; refreshList then installs
			// the adapter and may auto-play.
			if (!this.playlistExpandable) {
				Playlist.Builder builder = new Playlist.Builder(this);
				builder.playlistId = "Shoutcastradio_1615202330_9dc1515823/radio_playlist_29";
				Playlist.Builder loadedBuilder = builder.withResources(this,
						R.array.Shoutcastradio_1615202330_9dc1515823_track_files,
						R.array.Shoutcastradio_1615202330_9dc1515823_track_titles,
						R.array.Shoutcastradio_1615202330_9dc1515823_track_descriptions,
						R.array.Shoutcastradio_1615202330_9dc1515823_track_types);
				loadedBuilder.playlistSource = Playlist.PlaylistSource.AUTOMATIC;
				loadedBuilder.shuffleMode = this.getShuffleMode();
				loadedBuilder.repeatMode = RepeatMode.OFF;
				loadedBuilder.className = this.getClass().getName();
				this.playlist = loadedBuilder.build();
				this.refreshList();
			} else {
				// An expandable list shows the refresh action and asks the manager to load the
				// saved file, passing 0 when track info is or was being shown and 24 hours
				// otherwise (24*60*60*1000 = 86,400,000 ms).
				this.needRefreshAction = true;
				long mintimeMillis = this.showingTrackInfo || isShowingInfo ? 0 : 24*60*60*1000;
				this.loadPlaylist(mintimeMillis);
			}
		} else {
			// The manager is busy, so its loaded or expanded broadcast will deliver the playlist.
			// Only a fresh start recomputes expandability for the refresh action, since a
			// recreation already restored it.
			if (savedInstanceState == null) {
				this.playlistExpandable =
						Playlist.isExpandable(this,
								R.array.Shoutcastradio_1615202330_9dc1515823_track_types,
								R.array.Shoutcastradio_1615202330_9dc1515823_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			// startRefreshProgress only records the request if the options menu does not exist
			// yet; onCreateOptionsMenu replays it.
			if (Shoutcastradio_1615202330_9dc1515823_PlaylistManager.isExpanding(this)) {
				this.startRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, adLayout);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			this.displayRotation = display.getRotation();
		}

		// Passing -1 makes applyToolbarColor take the colour from the toolbar theme instead of an
		// explicit text colour.
		this.applyToolbarColor(-1);
	}

	/**
	 * Builds the two managed dialogs: 3 is the indeterminate "getting track info" progress dialog
	 * and 2 is the track info dialog; other ids go to the base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 3:
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(this.getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog cancels the running lookup, clears pendingItem and
			// removes the dialog so the next showDialog(3) builds and prepares it afresh; nothing
			// happens if no task is running.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
			dialog = progressDialog;
		}
		break;

		case 2:
		{
			LayoutInflater inflater = LayoutInflater.from(this);
			View titleView = inflater.inflate(R.layout.audio_track_info, null);
			// The inflated view is kept in trackInfoView because onPrepareDialog fills its fields
			// and onSaveInstanceState reads its scroll position.
			this.trackInfoView = titleView;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(titleView);
			// Both OK and cancel clear showingTrackInfo, which stops the next save from recording
			// the dialog as open.
			dialog = builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showingTrackInfo = false;
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					showingTrackInfo = false;
				}
			}).create();
		}
		break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Inflates the radio options menu, then pins the share action to the bar with its icon or
	 * removes it, and keeps the refresh item only when needRefreshAction is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Modify options menu based on options
		if (this.showShareAction) {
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

		// The refresh item is stored so start and stopRefreshProgress can expand or collapse its
		// action view; a progress request made before the menu existed is replayed here.
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressActive) {
				this.startRefreshProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	/**
	 * Delayed ad loading fills the same content ad layout that onCreate filled.
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
		AdManager.loadContentAd(this, adLayout);
	}

	/**
	 * Cancels any running info lookup and drops the pending item and service reference before the
	 * base class tears down; the blink timer is stopped last.
	 */
	@Override
	public void onDestroy() {
		if (this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		this.pendingItem = null;

		this.audioService = null;

		super.onDestroy();
		if (blinkTimer != null) blinkTimer.stop();
	}

	/**
	 * Handles shuffle, repeat, stop, refresh, share and the current-track item. The shuffle items
	 * do not mark themselves handled, so they also reach the base class; repeat items count as
	 * handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;

		int id = item.getItemId();
		if (id == R.id.shuffle_mode_on) {
			ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			this.setShuffleMode(shuffleMode, null);
		} else if (id == R.id.shuffle_mode_off) {
			ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
			this.setShuffleMode(shuffleMode, null);
		} else if (id == R.id.repeat_mode_all) {
			if (this.playlist != null) {
				RepeatMode repeatMode = RepeatMode.ALL_TRACKS;
				this.setRepeatMode(repeatMode, null);
				isHandled = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (this.playlist != null) {
				RepeatMode repeatMode = RepeatMode.ONE_TRACK;
				this.setRepeatMode(repeatMode, null);
				isHandled = true;
			}
		} else if (id == R.id.repeat_mode_off) {
			if (this.playlist != null) {
				RepeatMode repeatMode = RepeatMode.OFF;
				this.setRepeatMode(repeatMode, null);
				isHandled = true;
			}
		} else if (id == R.id.stop) {
			if (this.audioService != null) {
				Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
				this.startService(intent);
			}
			isHandled = true;
		} else if (id == R.id.goto_current_track) {
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			isHandled = true;
		} else if (id == R.id.refresh) {
			// Refresh saves the scroll position first so the reloaded list can return to it, then
			// starts a new expansion.
			this.saveListPosition();
			this.expandPlaylist();
			String screenName = getEventName();
			String action = this.getActivityTitleForAnalytics();
			isHandled = true;
		} else if (id == R.id.share) {
			// With an active service the text is the now-playing title, unless empty or equal to
			// no_track, followed by the URI for remote items. Without one it describes the local
			// current track. Empty text falls back to the station name.
			String serviceText = "";
			if (this.audioService != null && this.audioService.isActive()) {
				String title = this.audioService.getNowPlayingText();
				if (title != null &&
						title.length() > 0 &&
						!title.equals(this.getString(R.string.no_track))) {
					String nowPlayingString = this.getString(R.string.listening_to, title);
					serviceText = nowPlayingString;
				}

				AudioItem audioItem = this.audioService.getCurrentItem();
				if (audioItem != null) {
					if (audioItem.isRemote()) {
						if (serviceText.length() > 0) {
							serviceText += " ";
						}

						serviceText += audioItem.uri;
					}
				}
			} else {
				if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
					serviceText = this.describeItem(this.playlist.getCurrentItem());
				}
			}

			if (serviceText.length() == 0) {
				serviceText = this.getString(R.string.listening_to, StationNames.getStationName(this, this.accentColorIndex));
			}

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, serviceText);
			this.startActivity(shareIntent);

			isHandled = true;
		}

		return isHandled || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the list position on each pause and resets retainingInstance, which
	 * onRetainCustomNonConfigurationInstance sets.
	 */
	@Override
	public void onPause() {
		super.onPause();

		this.saveListPosition();

		this.retainingInstance = false;
	}

	/**
	 * Refreshes the title, elapsed time and play or pause buttons, but only while the service is
	 * playing this same list.
	 */
	private void updateNowPlaying() {
		if (this.audioService != null && this.isPlaylistActive()) {
			if (this.audioService.isActive()) {
				// The title is taken from the service only while no title view is cached; onStop
				// and playTrack drop the cached view so the next call reloads the text.
				if (this.trackTitleView == null) {
					this.setTrackTitle(this.audioService.getNowPlayingText());
				}
				// A position of -1 from the service is shown as "0:00"; otherwise TimeFormatter
				// formats the value.
				int seekPosition = this.audioService.getPosition();
				this.setTimeText(seekPosition != -1 ? TimeFormatter.format(seekPosition) : "0:00");
				if (this.audioService.isPlaying() && this.currentTimeView != null) {
					// Starts the once-a-second progress ticker. Each call first removes a pending
					// posting of the same runnable.
					this.currentTimeView.removeCallbacks(progressTicker);
					this.currentTimeView.postDelayed(progressTicker, 1000);
				}
			} else {
				this.setTimeText("0:00");
			}
			this.updatePlayButtons(this.audioService.isPlaying());
		}
	}

	/**
	 * For dialog 2 it fills each section of the info view from the trackInfo fields; for dialog 3
	 * it starts the info lookup for pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (this.showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						// An empty or missing title shows the track_has_no_title string instead of
						// a blank line.
						if (trackInfoTitle != null &&
								trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(this.getString(R.string.track_has_no_title));
						}
					}

					final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					final View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					// Artist, album, year, metadata and description each follow one rule: a
					// non-empty value shows heading, divider line and text, while a null or empty
					// value hides all three.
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

					final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					final View albumLine = trackInfoView.findViewById(R.id.album_line);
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

					final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					final View yearLine = trackInfoView.findViewById(R.id.year_line);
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

					final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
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

					final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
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

							// The scroll is posted so it runs after the dialog has laid out its
							// text; scrolling earlier would have no content height to scroll
							// within.
							final ScrollView scrollView =
									(ScrollView) trackInfoView.findViewById(R.id.scrollview);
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
			}
		} else if (id == 3) {
			// Dialog 3 was shown for pendingItem, so the matching lookup starts here and its
			// callback ends in showTrackInfo.
			final AudioItem item = this.pendingItem;
			if (item != null) {
				if (item.type.isStream()) {
					// For streams a lookup runs only when isNewBadHtml says the URI differs from
					// lastBadHtml; otherwise the dialog is shown at once with empty info. The
					// callback stores the returned HTML string in lastBadHtml.
					if (this.isNewBadHtml(item.uri)) {
						pendingItem = item;

						StreamInfoTask2.Listener callback = new StreamInfoTask2.Listener() {
							@Override
							public void onResult(String htmlString, StreamInfo info) {
								lastBadHtml = htmlString;
								showTrackInfo(item, info);
							}
						};
						StreamInfoTask2 streamInfoTask2 = new StreamInfoTask2(callback);
						this.infoTask = streamInfoTask2;
						streamInfoTask2.execute(new String[] { item.uri });
					} else {
						this.showTrackInfo(item, StreamInfo.empty());
					}
				} else {
					pendingItem = item;

					TrackInfoTask.Listener callback = new TrackInfoTask.Listener() {
						@Override
						public void onResult(StreamInfo info) {
							showTrackInfo(item, info);
						}
					};
					// Asset items are opened from the app's assets, prefixed with the playlist
					// folder when one is set: folder "music" and uri "a.mp3" open "music/a.mp3".
					if (item.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
						this.infoTask = assetInfoTask;
						try {
							String filenameForUri = item.uri;
							String baseFolder = playlist != null ? playlist.folder : null;
							if (baseFolder != null && !"".equals(baseFolder)) {
								filenameForUri = baseFolder + "/" + filenameForUri;
							}
							assetInfoTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(filenameForUri) });
						} catch (IOException e) {
							e.printStackTrace();
							this.infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										showTrackInfo(item, StreamInfo.empty());
									}
								});
							}
						}
					} else {
						// Other items are looked up by URI with StreamInfoTask.
						StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
						this.infoTask = streamInfoTask;
						streamInfoTask.execute(new String[] { item.uri });
					}
				}
			} else {
				// Without a pending item there is nothing to look up, so dialog 3 is removed; the
				// removal is posted so it runs after this prepare call returns.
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
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Request codes 1 to 3 are the ringtone types checkStoragePermission used, so a grant sets the
	 * matching sound for the saved position. The pending fields are cleared afterwards for every
	 * code, including ones passed to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				this.setRingtone(this.pendingPermissionRequest, RingtoneManager.TYPE_RINGTONE);
			}
			break;

		case 2:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				this.setRingtone(this.pendingPermissionRequest, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;

		case 3:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				this.setRingtone(this.pendingPermissionRequest, RingtoneManager.TYPE_ALARM);
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		this.pendingPermissionType = -1;
		this.pendingPermissionRequest = -1;
	}

	/**
	 * On return to an expandable list the ad state is reset and the manager's status decides the
	 * next step: EXPANDED starts a new expansion, SAVED reloads the file with a 24-hour limit, and
	 * other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			AdManager.reset();

			PlaylistStatus status =
					Shoutcastradio_1615202330_9dc1515823_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// 60*60*24 = 86,400 seconds, then times 1000 gives 86,400,000 ms.
				long minimumAge = 60*60*24; // 24 hours
				minimumAge *= 1000;
				this.loadPlaylist(minimumAge);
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

	/**
	 * Sets retainingInstance while a configuration change keeps a retained instance; onPause
	 * clears it.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		this.retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Writes the state that onCreate restores, under the same keys, including the "LastBad7Html"
	 * spelling.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing; otherwise the
		// key is not written and onCreate restores 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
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

		outState.putBoolean("StartProgressWhenActionReady", this.progressActive);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	/**
	 * Reads the player type, binds both services once, registers the three local receivers if not
	 * already registered, and refreshes the now-playing area.
	 */
	@Override
	public void onStart() {
		super.onStart();

		this.playbackMode = PodcastPreferences.getPlayerType(this);

		// bindRequested keeps a second onStart, or a bind already started by playTrack, from
		// binding again before the connection arrives; onStop clears both flags.
		if (!this.serviceBound && !this.bindRequested) {
			this.bindRequested = true;
			Intent it = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null,
					this, AudioService.class);
			it.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
			// The audio service is bound with the START action and player type 3; the cache
			// service is bound with a plain intent.
			bindService(it, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (this.audioReceiver == null) {
			IntentFilter audioIntentFilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
			audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioReceiver = new AudioServiceReceiver();
			if (this.audioReceiver != null) {
				this.broadcastManager.registerReceiver(this.audioReceiver, audioIntentFilter);
			}
		}

		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new SetRingtoneReceiver();
			if (this.ringtoneReceiver != null) {
				this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
			}
		}

		if (this.playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistReceiver = new PlaylistManagerReceiver();
			if (this.playlistReceiver != null) {
				this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
			}
		}

		// Until the audio service connects this does nothing, because updateNowPlaying needs the
		// service.
		this.updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it, cancels
	 * the cache sync, unbinds both services, unregisters the receivers and drops cached views.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (this.playlistExpandable) {
			boolean isSavingOrExpanding =
					Shoutcastradio_1615202330_9dc1515823_PlaylistManager.isSavingOrExpanding(this);
			if (!isSavingOrExpanding) {
				this.savePlaylistToFile();
			}
		}

		if (this.cacheSyncTask != null) {
			this.cacheSyncTask.cancel(true);
			this.cacheSyncTask = null;
		}

		if (this.serviceBound) {
			// Unbind from the service
			this.unbindService(this.audioServiceConnection);
			// Clearing bindRequested along with serviceBound lets the next onStart bind again.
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

		// The cached title view and seek bar are dropped so they are looked up again after
		// restart; updateNowPlaying also uses the missing title view as its cue to reload the
		// title.
		this.trackTitleView = null;

		this.seekBar = null;

		this.stopRefreshProgress();
	}

	/**
	 * A background of -1 means no colour was found, so the controls keep their current background;
	 * the text colour is still applied.
	 */
	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
		if (backgroundColor != -1) {
			this.toolbarColor = backgroundColor;

			final LinearLayout musicControls = (LinearLayout) this.findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(this.toolbarColor);
			}
		}

		this.applyToolbarColor(textColor);
	}

	/**
	 * Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored before starting
	 * playback.
	 */
	@Override
	public void onPlaylistItemClicked(int positionInList) {
		if (positionInList < 0) {
			return;
		}

		this.playTrack(positionInList);

		String screenName = getEventName();
		String action = this.getActivityTitleForAnalytics();
	}

	/**
	 * Menu item ids are the list position and group ids match the switch in onContextItemSelected.
	 * Track info appears only when the item exists, and ringtone only on devices reported as
	 * having telephony.
	 */
	@Override
	public void onPlaylistCreateContextMenu(ContextMenu menu, int positionInList) {
		if (this.playlist != null) {
			if (this.playlist.isValidIndex(positionInList)) {
				AudioItem item = this.playlist.getItem(positionInList);
				if (item != null) {
					menu.setHeaderTitle(item.title);
					menu.add(6, positionInList, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (this.ringtoneAllowed && this.hasTelephony()) {
					menu.add(1, positionInList, 0, R.string.audio_context_menu_ringtone);
				}
				if (this.notificationAllowed) {
					menu.add(2, positionInList, 0, R.string.audio_context_menu_notification_sound);
				}
				if (this.alarmAllowed) {
					menu.add(3, positionInList, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (this.shareAllowed) {
					menu.add(4, positionInList, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Does nothing when the user leaves the screen, without calling the base class.
	 */
	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Supplies audio_main as this screen's layout.
	 */
	@Override
	protected void setContentView() {
		this.setContentView(R.layout.audio_main);
	}


	/**
	 * With -1 the colour comes from the toolbar theme's text colour, or stays at the current
	 * accentColor when the theme attribute is not set. themeAccent takes the theme's accent colour
	 * with accentColor as the fallback. Play, pause and stop icons and both text views are tinted.
	 */
	private void applyToolbarColor(int accentColor) {
		if (accentColor == -1) {
			int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
			if (theme == 0) {
				accentColor = this.accentColor;
			} else {
				accentColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, theme));
			}
			this.accentColor = accentColor;
		} else {
			this.accentColor = accentColor;
		}

		this.themeAccent = this.accentColor;
		{
			int theme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
			if (theme != 0) {
				this.themeAccent = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, theme), this.accentColor);
			}
		}

		ImageView playImageView = (ImageView) this.findViewById(R.id.play);
		if (playImageView != null) {
			playImageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseImageView = (ImageView) this.findViewById(R.id.pause);
		if (pauseImageView != null) {
			pauseImageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}

		TextView trackTitleView = (TextView) this.findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setTextColor(this.accentColor);
		}

		TextView trackTimeView = (TextView) this.findViewById(R.id.time_current);
		if (trackTimeView != null) {
			trackTimeView.setTextColor(this.accentColor);
		}

		ImageView stopImageView = (ImageView) this.findViewById(R.id.stop);
		if (stopImageView != null) {
			stopImageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Stores the type and position first so onRequestPermissionsResult and the dialog callbacks
	 * can pick them up. Without storage permission it shows a rationale or requests the permission
	 * with the type as request code; with it, the sound is set at once, for example type 2 giving
	 * TYPE_NOTIFICATION.
	 */
	private void checkStoragePermission(
			int ringtoneType,
			int position) {
		this.pendingPermissionType = ringtoneType;
		this.pendingPermissionRequest = position;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// OK asks again with the pending type as request code; cancel, dismissal or any
				// other button forgets the pending request.
				DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Just try again
							ActivityCompat.requestPermissions(Shoutcastradio_1615202330_9dc1515823.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									pendingPermissionType);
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
				};
				DialogInterface.OnCancelListener onCancel =
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingPermissionType = -1;
								pendingPermissionRequest = -1;
							}
						};
				this.showPermissionRationale(
						this.getString(R.string.file_save_permission_request),
						onClick,
						onCancel);
			} else {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						ringtoneType);
			}
			return;
		}

		switch (ringtoneType) {
		case 1:
			this.setRingtone(position, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2:
			this.setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3:
			this.setRingtone(position, RingtoneManager.TYPE_ALARM);
			break;
		default:
			break;
		}

		// Cleared after the sound is set so a later result or dialog callback cannot repeat it.
		this.pendingPermissionType = -1;
		this.pendingPermissionRequest = -1;
	}


	// Toast messages
	private Toast toast = null;

	// UI
	private int accentColor = 0xDFFFFFFF;
	/**
	 * Accent colour from the toolbar theme, computed by applyToolbarColor.
	 */
	private int themeAccent = 0xDFFFFFFF;
	/**
	 * Background colour from the toolbar swatch, also applied to the music controls.
	 */
	private int toolbarColor;

	// Service connection
	private boolean cacheBound;
	/**
	 * Item whose info lookup is in progress; it is saved across recreation so dialog 3 can restart
	 * the lookup.
	 */
	AudioItem pendingItem;
	/**
	 * Running info lookup; it is cancelled by the progress dialog's cancel listener and by
	 * onDestroy.
	 */
	TrackInfoTask infoTask;
	/**
	 * Last HTML string returned by the stream lookup; isNewBadHtml compares item URIs against it
	 * to decide whether a stream lookup runs.
	 */
	volatile String lastBadHtml;
	/**
	 * Set when the cache service connects; checked for null wherever it is used.
	 */
	private AudioCacheService audioCacheService;
	/**
	 * True between onServiceConnected and unbinding or disconnection; playTrack uses it to decide
	 * whether to bind.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Set from the binder in onServiceConnected and cleared in onDestroy.
	 */
	private AudioService audioService;

	// Broadcast receivers
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;

	private LocalBroadcastManager broadcastManager;

	// Audio
	private Playlist playlist;
	/**
	 * Registered in onStart and set to null in onStop, so a null value means it is not registered.
	 */
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * -1 until onCreate fills it from StationNames.getTitleResId.
	 */
	int accentColorIndex = -1;

	/**
	 * Root view of the track info dialog, set when dialog 2 is created.
	 */
	View trackInfoView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private TextView trackTitleView;

	private SeekBar seekBar;

	/**
	 * Display rotation recorded in onCreate, -1 if no display was found.
	 */
	private int displayRotation = -1;

	/**
	 * True when the playlist is loaded or expanded by the manager service instead of being built
	 * from resources.
	 */
	private boolean playlistExpandable;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Refresh menu item, or null when the menu has not been created or the refresh action was
	 * removed.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Records a spinner request made before the refresh item existed, so onCreateOptionsMenu can
	 * replay it; it is also saved across recreation.
	 */
	private boolean progressActive;

	/**
	 * Whether the refresh item stays in the options menu; set for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * True while the track info dialog is open; it decides whether onPrepareDialog fills the view
	 * and whether the scroll offset is saved.
	 */
	boolean showingTrackInfo;

	// Views
	private TextView currentTimeView;

	// Misc.
	private boolean progressBlinkVisible = false;

	/**
	 * Created with the activity, so posted runnables run on the main thread where dialogs may be
	 * touched.
	 */
	private final Handler handler = new Handler();

	/**
	 * Player type read from PodcastPreferences in each onStart.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;
	/**
	 * Last text shown as the track title, saved across recreation and compared against no_track by
	 * the audio receiver.
	 */
	private String statusText;
	/**
	 * Track info dialog contents, filled by showTrackInfo and saved across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Saved scroll offset of the info dialog, restored after its description is laid out.
	 */
	int trackInfoScrollY;
	/**
	 * Set on a fresh launch so the first track is played once the playlist and service are both
	 * ready; cleared after it is evaluated.
	 */
	private boolean autoPlayPending;
	/**
	 * Track index from the launching intent, or -1; it takes precedence over autoPlayPending.
	 */
	private int autoPlayTrack = -1;
	/**
	 * Ringtone type (1 to 3) and list position waiting for a permission; both are -1 when nothing
	 * is pending.
	 */
	private int pendingPermissionType = -1;
	private int pendingPermissionRequest = -1;
	/**
	 * Feature switches for the context menu: ringtone, notification and alarm entries are off,
	 * share is on, and showShareAction keeps the share button in the options menu.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean showShareAction = true;

	/**
	 * Set while a configuration change retains an instance, reset in onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Background cache reconciliation, cancelled in onStop.
	 */
	private CacheSyncTask cacheSyncTask;

	/**
	 * Before Android 6.0 (API 23) writing system settings needs no runtime grant, so this reports
	 * true there.
	 */
	private boolean canWriteSettings() {
		boolean canWrite = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		}
		return canWrite;
	}

	/**
	 * Builds "title (album, artist, year)" with only the parts present, then the URI for remote
	 * items. For title "Song", album "A", no artist and year "1999" it gives "Song (A, 1999)".
	 * Without a title it uses the URI, or an empty string. The result is placed into the
	 * listening_to string.
	 */
	private String describeItem(AudioItem audioItem) {
		String serviceText = "";
		if (audioItem != null) {
			String title = audioItem.title;
			if (title == null || title.length() <= 0) {
				String uri = audioItem.uri;
				if (uri != null && uri.length() > 0) {
					serviceText = audioItem.uri;
				}
			} else {
				String album = audioItem.album;
				String artist = audioItem.artist;
				String year = audioItem.year;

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
							title += ", " + year;
						}
					} else {
						if (hasArtist) {
							title += artist;
							if (hasYear) {
								title += ", " + year;
							}
						} else {
							if (hasYear) {
								title += year;
							}
						}
					}
					title += ")";
				}
				if (audioItem.isRemote()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += audioItem.uri;
				}
				serviceText = title;
			}
		}

		serviceText = this.getString(R.string.listening_to, serviceText);

		return serviceText;
	}

	/**
	 * The saved mode comes first, then the playlist's, then the service's, then SEQUENTIAL.
	 */
	private ShuffleMode getShuffleMode() {
		// A stored name that is not a ShuffleMode constant makes valueOf throw
		// IllegalArgumentException.
		String savedMode = this.getAudioPrefs().getString("PLAYLIST_MODE", null);
		ShuffleMode shuffleMode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
		if (shuffleMode == null) {
			if (this.playlist != null) {
				shuffleMode = this.playlist.shuffleMode;
			} else if (this.audioService != null) {
				shuffleMode = this.audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * @return the repeat mode applied to a newly loaded playlist
	 */
	private static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Shared private preferences file holding PLAYLIST_MODE and REPEAT_MODE.
	 */
	private SharedPreferences getAudioPrefs() {
		SharedPreferences prefs =
				this.getSharedPreferences(
						"com.mivorio.dev315366.app303886.AudioActivity",
						MODE_PRIVATE);
		return prefs;
	}

	/**
	 * Returns false for null and true when the value differs from lastBadHtml.
	 */
	private boolean isNewBadHtml(String html) {
		if (html != null) {
			return !html.equals(lastBadHtml);
		} else {
			return false;
		}
	}

	/**
	 * True only when the service's playlist matches this activity's playlist by isSameAs, so
	 * controls and broadcasts act on the service only while it plays this list.
	 */
	private boolean isPlaylistActive() {
		return this.audioService != null &&
				this.playlist != null &&
				this.playlist.isSameAs(this.audioService.getPlaylist());
	}

	/**
	 * Requires a bound cache service and a non-empty name, then checks the service's cache path on
	 * disk.
	 */
	private boolean isCachedFilePresent(String fileName) {
		return this.audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(this.audioCacheService.getCacheFilePath(fileName)).exists();
	}

	/**
	 * Asks the manager service to load the saved playlist file, passing the age limit in
	 * milliseconds; the outcome arrives as a LOADED or NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long mintimeMillis) {
		String filename = "Shoutcastradio_1615202330_9dc1515823_playlist.json";
		Intent svcIntent =
				new Intent(
						"com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.action.LOAD", null,
						this,
						Shoutcastradio_1615202330_9dc1515823_PlaylistManager.class);
		svcIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
		svcIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", mintimeMillis);
		this.startService(svcIntent);
	}

	/**
	 * Stores the pending ringtone request, then explains why write access is needed; OK opens the
	 * system write-settings screen for this package and the answer comes back in onActivityResult
	 * with code 50.
	 */
	private void requestWriteSettings(int ringtoneType, int position) {
		this.pendingPermissionType = ringtoneType;
		this.pendingPermissionRequest = position;
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Start intent for user to allow
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
					startActivityForResult(intent, 50);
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
		};
		DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingPermissionType = -1;
				pendingPermissionRequest = -1;
			}
		};
		this.showPermissionRationale(
				this.getString(R.string.write_settings_permission_request),
				onClick,
				onCancel);
	}

	/**
	 * Saves the first fully visible row, or 0 when none is fully visible, plus the playback state
	 * and current track; commit writes synchronously before the activity can be stopped.
	 */
	private void saveListPosition() {
		// Save the list position
		if (this.layoutManager != null) {
			int topIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
			if (topIndex == -1) {
				topIndex = 0;
			}
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", topIndex);
					if (this.playlist != null) {
						editor.putString("playerState", this.playlist.state.name());
						editor.putInt("currentTrack", this.playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * The playlist is handed to the manager through its static current playlist before the SAVE
	 * intent starts, so the service saves this exact list.
	 */
	private void savePlaylistToFile() {
		// Save the playlist
		String filename = "Shoutcastradio_1615202330_9dc1515823_playlist.json";
		Intent svcIntent =
				new Intent(
						"com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.action.SAVE", null,
						this,
						Shoutcastradio_1615202330_9dc1515823_PlaylistManager.class);
		svcIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
		Shoutcastradio_1615202330_9dc1515823_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(svcIntent);
	}

	/**
	 * Applies the mode to the service and the local playlist, stores its name under REPEAT_MODE,
	 * and shows a toast only for a non-empty text, so menu choices passing null change it
	 * silently.
	 */
	private void setRepeatMode(RepeatMode repeatMode,
			String statusText) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null) {
			this.playlist.repeatMode = repeatMode;
		}

		SharedPreferences prefs = this.getAudioPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (statusText != null && statusText.length() > 0) {
			this.showToast(statusText);
		}
	}

	/**
	 * Sets the mode on the local playlist and also on the service's playlist, which may be a
	 * different object, then stores it under PLAYLIST_MODE.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode,
			String statusText) {
		if (this.playlist != null) {
			this.playlist.shuffleMode = shuffleMode;
		}
		Playlist audioServicePlaylist = null;
		if (this.audioService != null) {
			audioServicePlaylist = this.audioService.getPlaylist();
		}
		if (audioServicePlaylist != null) {
			audioServicePlaylist.shuffleMode = shuffleMode;
		}

		SharedPreferences prefs = this.getAudioPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if (statusText != null && statusText.length() > 0) {
			this.showToast(statusText);
		}
	}

	/**
	 * Looks the time view up once and caches it; with no time view in the layout the text is
	 * dropped.
	 */
	private void setTimeText(String text) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(text);
		}
	}

	/**
	 * Keeps the text in statusText even when no title view exists, so it is saved and compared
	 * later.
	 */
	private void setTrackTitle(String statusText) {
		this.statusText = statusText;

		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(statusText);
		}
	}

	/**
	 * Both buttons use the same listener, which tells them apart by the which argument.
	 */
	private void showPermissionRationale(String text, DialogInterface.OnClickListener onClick,
			DialogInterface.OnCancelListener onCancel) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(text);
		dialogBuilder.setPositiveButton(android.R.string.ok, onClick);
		dialogBuilder.setNegativeButton(android.R.string.cancel, onClick);
		dialogBuilder.setOnCancelListener(onCancel);
		dialogBuilder.create().show();
	}

	/**
	 * One Toast is created and reused, so a rapid second message replaces the text of the first
	 * instead of queueing another toast.
	 */
	private void showToast(String text) {
		if (text != null &&
				text.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(text);
				this.toast.show();
			}
		}
	}

	// Accessors that StreamInfoResultListener, TrackInfoCallback and ShowEmptyTrackInfoRunnable
	// call.
	static void showStreamInfo(Shoutcastradio_1615202330_9dc1515823 activity, AudioItem item, StreamInfo info) {
		activity.showTrackInfo(item, info);
	}

	/**
	 * Sets the saved dialog scroll offset back to 0.
	 */
	static void resetTrackInfoScroll(Shoutcastradio_1615202330_9dc1515823 activity) {
		activity.trackInfoScrollY = 0;
	}

	/**
	 * Forgets the running info lookup.
	 */
	static void clearInfoTask(Shoutcastradio_1615202330_9dc1515823 activity) {
		activity.infoTask = null;
	}

	/**
	 * Forgets the item whose info was requested.
	 */
	static void clearPendingItem(Shoutcastradio_1615202330_9dc1515823 activity) {
		activity.pendingItem = null;
	}

	/**
	 * Clears the task and pending item at once, then posts the dialog work to the handler so it
	 * runs on the main thread after the progress dialog is removed.
	 */
	private void showTrackInfo(final AudioItem item, final StreamInfo info) {
		infoTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);
					String newLine = System.getProperty("line.separator");
					// Real metadata, compared by reference with StreamInfo.empty(), appends the
					// current song after two line separators: "Station" with song "Artist - Song"
					// becomes "Station", a blank line, then "Artist - Song". The listener, bitrate
					// and online status lines go into the metadata section.
					if (info != null && info != StreamInfo.empty()) {
						trackInfoTitle = item.title;
						if (info.getCurrentSong().length() > 0) {
							trackInfoTitle += newLine + newLine + info.getCurrentSong();
						} else {
							trackInfoTitle = item.title;
						}

						String statusText = getString(info.online != 0 ? R.string.metadata_status_online :
							R.string.metadata_status_offline);
						statusText += newLine;
						statusText += getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
						statusText += newLine;
						statusText += getString(R.string.metadata_peak_listeners, info.peakListeners);
						statusText += newLine;
						statusText += getString(R.string.metadata_max_listeners, info.maxListeners);
						statusText += newLine;
						statusText += getString(R.string.metadata_bitrate, info.bitrate);

						trackInfoShoutcast = statusText;
					} else {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					// Artist, album and year are cleared, so only title, metadata and description
					// can show in the dialog; the scroll offset starts at 0.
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
	 * With the refresh item present its action view is expanded at once; otherwise progressActive
	 * records the request for onCreateOptionsMenu.
	 */
	private void startRefreshProgress() {
		if (this.refreshMenuItem != null) {
			MenuItemCompat.expandActionView(this.refreshMenuItem);
			this.progressActive = false;
		} else {
			this.progressActive = true;
		}
	}

	/**
	 * Collapses the action view if present and clears any recorded request.
	 */
	private void stopRefreshProgress() {
		if (this.refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(this.refreshMenuItem);
		}
		this.progressActive = false;
	}

	/**
	 * Starts blinking the time text while playback is paused.
	 */
	private void startBlinking() {
		if (this.blinkTimer != null) {
			this.blinkTimer.start();
		}
	}

	/**
	 * Stops blinking and forces the time text visible so it does not stay hidden on an off phase;
	 * it does nothing without a time view.
	 */
	private void stopBlinking() {
		if (this.blinkTimer != null && this.currentTimeView != null) {
			this.blinkTimer.stop();
			this.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resets the seek bar to 0 and the time to "0:00" when playback stops.
	 */
	private void resetProgress() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		this.setTimeText("0:00");
	}

	/**
	 * A missing TelephonyManager is treated as telephony present; otherwise a phone type other
	 * than PHONE_TYPE_NONE counts.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyMgr == null || telephonyMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Checks, in order, mounted storage, a valid item, a non-stream item and, for ringtones,
	 * telephony, each with its own toast. It then sends item, folder and type to
	 * SetRingtoneService.
	 */
	private void setRingtone(int position, int ringtoneType) {
		if (!isStorageMounted()) {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}

		if (this.playlist != null) {
			AudioItem audioItem = null;
			if (this.playlist.isValidIndex(position)) {
				audioItem = this.playlist.getItem(position);
			}
			if (audioItem != null) {
				if (audioItem.type.isStream()) {
					Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream,
							getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
				} else {
					if (!this.hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
						intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						this.startService(intent);
					}
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		int typeNameId = 0;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeNameId = R.string.ringtone;
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			typeNameId = R.string.notification_sound;
			break;

		case RingtoneManager.TYPE_ALARM:
			typeNameId = R.string.alarm_sound;
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
		}
		return this.getString(typeNameId);
	}

	/**
	 * Pause is shown and play hidden only while playing this same list; playback of another list
	 * shows play here.
	 */
	private void updatePlayButtons(boolean isPlaying) {
		boolean isThisPodcast = isPlaying && this.isPlaylistActive();
		if (this.playButton == null) {
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (this.playButton != null) {
			int visibility = isThisPodcast ? View.GONE : View.VISIBLE;
			this.playButton.setVisibility(visibility);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			int visibility = isThisPodcast ? View.VISIBLE : View.GONE;
			this.pauseButton.setVisibility(visibility);
		}
	}

	// Hands the given playlist to the audio service, keeping the current track if it is the same list
	private void syncServicePlaylist(Playlist playlist) {
		// With no service playlist the index is left alone and the new list is simply handed over.
		if (this.audioService != null && playlist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.ensureInitialized();
				// Callers pass this.playlist, so the service's index is carried over unless it
				// already holds this very object.
				if (!servicePlaylist.isSameInstance(this.playlist)) {
					if (!servicePlaylist.isSameAs(playlist)) {
						return;
					}
					// The service's index is kept when it still points at the service's current
					// item; otherwise that item is searched in the new list by item, then by URI.
					// For example, a current track at index 3 of the old list that is at index 5
					// in the new one selects 5.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 ||
							!AudioItem.areSame(servicePlaylist.getItem(trackIndex), this.audioService.getCurrentItem())) {
						// Get it by filename
						AudioItem audioItem = this.audioService.getCurrentItem();
						if (audioItem != null) {
							trackIndex = playlist.indexOf(audioItem);
							if (trackIndex == -1) {
								trackIndex = playlist.indexOfUri(audioItem.uri);
							}
						} else {
							trackIndex = -1;
						}
					}
					if (playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentIndex(trackIndex);
					}
				}
				// The playback state is copied so the new list shows the service's state; lists
				// that do not match by isSameAs returned above without being handed over.
				playlist.state = this.audioService.getState();
			}
			this.audioService.setPlaylist(playlist);
			this.audioService.playerType = 3;
		}
	}



	/**
	 * On connection it takes the service from the binder's reference, refreshes the controls,
	 * reconciles playlists with the service and then runs any pending auto-play.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioService = (AudioService) binder.serviceReference.get();
			serviceBound = true;

			updateNowPlaying();

			// A service already paused on this list starts the blink immediately, since no state
			// broadcast will arrive for it.
			if (audioService != null && isPlaylistActive()
					&& audioService.getState() == PlaybackState.Paused) {
				startBlinking();
			}

			// An empty service receives this list; a matching service list replaces the local one
			// so activity, adapter and service share one object and its current index.
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					// Service doesn't have a playlist, give it ours
					audioService.setPlaylist(playlist);
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
				} else if (playlist.isSameAs(servicePlaylist)) {
					// The service already holds this playlist; use its copy
					playlist = servicePlaylist;
					audioService.playerType = 3;
					audioService.setAutoPlay(false);
					PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}

				// Auto play
				// As in refreshList, auto-play starts only when the service is stopped, or paused
				// on another list.
				boolean canAutoPlay = audioService.isStopped()
						|| (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
				// An explicit track from the intent wins over the pending first-track play; both
				// flags are cleared once evaluated, even when the service was busy and nothing
				// started.
				if (autoPlayTrack >= 0) {
					if (canAutoPlay) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else {
					if (autoPlayPending) {
						if (canAutoPlay) {
							playTrack(0);
						}
						autoPlayPending = false;
					}
				}
			}
		}

		// Only the flag changes; audioService keeps its reference until onDestroy.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	/**
	 * On connection it keeps the cache service and merges this screen's own cache file into the
	 * shared audio_cache.dat.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioCacheService = (AudioCacheService) binder.serviceReference.get();
			cacheBound = true;

			audioCacheService.setCacheFile("audio_cache.dat");
			audioCacheService.mergeCache("Shoutcastradio_1615202330_9dc1515823_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			// The cache session holder is cleared when the cache service goes away.
			cacheHolder = null;
		}
	};

	private CacheSession cacheHolder;



	// Broadcast receivers
	public class AudioServiceReceiver extends BroadcastReceiver {

		/**
		 * Every broadcast is ignored unless the service is playing this activity's list, so
		 * another list's playback does not change these controls.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Ignore broadcasts that are not for the active playlist
			if (!isPlaylistActive()) {
				return;
			}

			if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
				// State names are parsed with PlaybackState.valueOf; Playing refreshes the title
				// and time, Paused starts the blink, and Preparing shows the incoming title with
				// the time reset.
				switch (PlaybackState.valueOf(state)) {
				case Playing:
					// Make sure we have the track info
					updateNowPlaying();
					updatePlayButtons(true);
					stopBlinking();
					break;

				case Paused:
					updatePlayButtons(false);
					startBlinking();
					break;

				case Stopped:
					resetProgress();
					updatePlayButtons(false);
					stopBlinking();
					// When stopped, the title is cleared unless it is already null or the no_track
					// text.
					if (statusText == null ||
							statusText.equals(
									getString(R.string.no_track))) {
					} else {
						setTrackTitle("");
					}
					break;

				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayButtons(true);
					stopBlinking();
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setTimeText("0:00");
					break;

				default:
					break;
				}

				// Each state change redraws the list so row indicators match the new state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The seek position goes to the seek bar when one exists and always to the
					// time text.
					int seekBarValue = intent.getIntExtra(
							"com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);

					// Set the progress
					seekBar.setProgress(seekBarValue);

					setTimeText(TimeFormatter.format(seekBarValue));
				} else {
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
					setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Empty text becomes no_track. While stopped, new text is blanked unless the
				// current title is null or no_track, so a stopped player does not show a stale
				// title.
				String newStatusText =
						intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
				if (newStatusText == null || newStatusText.length() == 0) {
					newStatusText = getString(R.string.no_track);
				} else {
					if (audioService != null &&
							audioService.getState() == PlaybackState.Stopped) {
						if (statusText == null ||
								statusText.equals(
										getString(R.string.no_track))) {
						} else {
							newStatusText = "";
						}
					}
				}
				setTrackTitle(newStatusText);
			} else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action)) {
				// An error message replaces the title; a missing message leaves it unchanged.
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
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
	 * Reacts to the manager's load, expand and error broadcasts by installing the delivered
	 * playlist or starting an expansion.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// autoPlay is computed against the old local playlist before it is replaced, so it
				// reflects whether the service had no list or this list.
				boolean autoPlay =
						audioService != null &&
						(audioService.getPlaylist() == null ||
						audioService.getPlaylist().isSameAs(Shoutcastradio_1615202330_9dc1515823.this.playlist));

				RepeatMode repeatMode = getDefaultRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();

				// The manager's current playlist gets the default repeat mode and saved shuffle
				// mode, is synced into the service, shown, and written back to file.
				Playlist playlist = Shoutcastradio_1615202330_9dc1515823_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					Shoutcastradio_1615202330_9dc1515823.this.playlist = playlist;
					Shoutcastradio_1615202330_9dc1515823.this.playlist.repeatMode = repeatMode;
					Shoutcastradio_1615202330_9dc1515823.this.playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(Shoutcastradio_1615202330_9dc1515823.this.playlist);

					// Show the list
					refreshList();
					// Save the playlist
					savePlaylistToFile();
					if (autoPlay) {
						audioService.setPlaylist(Shoutcastradio_1615202330_9dc1515823.this.playlist);
						audioService.playerType = 3;
					}
					updateNowPlaying();
					if (audioService != null && isPlaylistActive()
							&& audioService.getState() == PlaybackState.Paused) {
						startBlinking();
					}
				}
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Tell the loader to fetch the feed
				expandPlaylist();
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same as the loaded case except the list is not saved here, since expandPlaylist
				// asked the manager to save after expanding; the spinner stops even when no
				// playlist came back.
				boolean autoPlay =
						audioService != null &&
						(audioService.getPlaylist() == null ||
						audioService.getPlaylist().isSameAs(Shoutcastradio_1615202330_9dc1515823.this.playlist));

				RepeatMode repeatMode = getDefaultRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();
				Playlist playlist = Shoutcastradio_1615202330_9dc1515823_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					Shoutcastradio_1615202330_9dc1515823.this.playlist = playlist;
					Shoutcastradio_1615202330_9dc1515823.this.playlist.repeatMode = repeatMode;
					Shoutcastradio_1615202330_9dc1515823.this.playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(Shoutcastradio_1615202330_9dc1515823.this.playlist);

					refreshList();
					if (autoPlay) {
						audioService.setPlaylist(Shoutcastradio_1615202330_9dc1515823.this.playlist);
						audioService.playerType = 3;
					}
				}

				stopRefreshProgress();
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Do nothing
			} else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only ERROR_EXPANDING stops the spinner; other statuses change nothing here.
				String statusString =
						intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					PlaylistStatus status =
							PlaylistStatus.valueOf(statusString);
					switch (status) {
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
	 * Registered in onStart for the ringtone service's result and error broadcasts; neither action
	 * changes state here.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	// Updates the cache state of every playlist item in the background
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Must be set before execute; the task reads the activity's playlist and services from it.
		 */
		Shoutcastradio_1615202330_9dc1515823 activity;

		/**
		 * Returns a Boolean that tells onPostExecute whether any cache entry changed; the loop
		 * checks cancellation before each item.
		 */
		@Override
		protected final Object doInBackground(Object[] params) {
			Playlist playlist = activity.playlist;
			boolean changed = false;
			if (playlist != null && activity.audioCacheService != null) {
				// Both conditions are read once per run, so a change while the loop runs takes
				// effect next run.
				boolean storageAvailable = CacheConditions.isCacheEnabled();
				boolean downloadAllowed = CacheConditions.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					boolean isActive = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// When this list is not the service's, AudioItem.empty() stands in so no row
					// matches as current.
					AudioItem currentItem = isActive ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean isCurrent = item.matches(currentItem);
							if (activity.audioCacheService.contains(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								// A cached entry whose file is missing or whose storage is
								// unavailable is marked not downloaded; a DOWNLOADED entry not
								// flagged as cached is flagged when the file exists, otherwise
								// reset to NONE.
								if (cacheItem.cached) {
									if (!(storageAvailable && activity.isCachedFilePresent(cacheItem.fileName))) {
										activity.audioCacheService.setDownloaded(uri, false);
										changed = true;
									}
								} else if (cacheItem.state == CacheState.DOWNLOADED) {
									if (storageAvailable && activity.isCachedFilePresent(cacheItem.fileName)) {
										activity.audioCacheService.setDownloaded(uri, true);
									} else {
										activity.audioCacheService.setState(uri, CacheState.NONE);
									}
									changed = true;
								}
								// Queued entries are downloaded when auto-download is on; PLAYING
								// or STREAMING entries other than the current track are set to
								// STOPPED.
								CacheState state = cacheItem.state;
								if (downloadAllowed && state == CacheState.QUEUED) {
									if (item.isDownloadable() && !item.type.isStream()) {
										activity.audioCacheService.downloadIfMissing(item.uri);
									}
								} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
										&& (!isActive || !isCurrent)) {
									activity.audioCacheService.setState(uri, CacheState.STOPPED);
									changed = true;
								}
							}
							// The current track of the active list is set to STREAMING, PLAYING or
							// PAUSED to match the service; in any other state it is left as is.
							if (isActive && isCurrent) {
								AudioCacheService service;
								CacheState newState;
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										service = activity.audioCacheService;
										newState = CacheState.STREAMING;
									} else {
										service = activity.audioCacheService;
										newState = CacheState.PLAYING;
									}
								} else {
									if (!activity.audioService.isPaused()) {
										continue;
									}
									service = activity.audioCacheService;
									newState = CacheState.PAUSED;
								}
								service.setState(uri, newState);
								changed = true;
							}
						}
					}
				} else {
					// Without the audio service only the file checks run, and unchanged entries
					// skip the changed flag through continue.
					int count = activity.playlist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							if (activity.audioCacheService.contains(uri)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(uri);
								if (cacheItem.cached) {
									if (storageAvailable && activity.isCachedFilePresent(cacheItem.fileName)) {
										continue;
									}
									activity.audioCacheService.setDownloaded(uri, false);
								} else {
									if (cacheItem.state != CacheState.DOWNLOADED) {
										continue;
									}
									if (storageAvailable && activity.isCachedFilePresent(cacheItem.fileName)) {
										activity.audioCacheService.setDownloaded(uri, true);
									} else {
										activity.audioCacheService.setState(uri, CacheState.NONE);
									}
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
		protected final void onCancelled() {}

		/**
		 * Redraws the list only when the task finished uncancelled, something changed and the
		 * recycler view still exists.
		 */
		@Override
		protected final void onPostExecute(Object result) {
			Boolean changed = (Boolean) result;
			if (!isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Each tick flips the time text between visible and invisible; stopBlinking restores
	 * visibility after stopping the timer.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				int visibility = View.INVISIBLE;
				if (progressBlinkVisible) {
					visibility = View.VISIBLE;
				}
				currentTimeView.setVisibility(visibility);

				progressBlinkVisible = !progressBlinkVisible;
			}
		}
	});

	/**
	 * Updates seek bar and time from the service position, showing "0:00" for -1, and posts itself
	 * again after 1000 ms while the service is playing.
	 */
	private Runnable progressTicker = new Runnable() {
		@Override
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
	 * Selects the position, then starts it only if the adapter has an item there and the service
	 * reference exists; the service gets this list with auto-play off and a PLAY intent with the
	 * index.
	 */
	private void playTrack(int position) {
		// Select the item
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(position);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
		AudioItem audioItem = adapter != null ? adapter.getItem(position) : null;
		if (audioItem != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.playerType = 3;
			this.audioService.setAutoPlay(false);

			// Start it playing
			Intent svcIntent = new Intent(this.audioService.getPlayAction(), null,
					this, this.audioService.getClass());
			svcIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", position);
			this.startService(svcIntent);
			// Dropping the cached title view makes updateNowPlaying reload the title from the
			// service; if not yet bound it binds with the same intent and the connection callback
			// refreshes the controls.
			this.trackTitleView = null;
			if (this.serviceBound) {
				this.updateNowPlaying();
			} else {
				this.bindRequested = true;
				this.bindService(svcIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Seeds the manager with an empty playlist carrying this list's id and modes, then asks it to
	 * expand from the four resource arrays and save to the playlist file afterwards; the refresh
	 * spinner runs until the EXPANDED or error broadcast.
	 */
	private void expandPlaylist() {
		String filename = "Shoutcastradio_1615202330_9dc1515823_playlist.json";

		// Launch the expanding again
		Intent svcIntent =
				new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615202330_9dc1515823.PlaylistManager.action.EXPAND", null,
						this.getApplicationContext(),
						Shoutcastradio_1615202330_9dc1515823_PlaylistManager.class);
		Playlist.Builder builder = new Playlist.Builder(this);
		builder.playlistId = "Shoutcastradio_1615202330_9dc1515823/radio_playlist_29";
		builder.playlistSource = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = RepeatMode.OFF;
		builder.className = this.getClass().getName();
		Playlist initialPlaylist = builder.build();
		Shoutcastradio_1615202330_9dc1515823_PlaylistManager.setCurrentPlaylist(initialPlaylist);

		int feedUrlResId = R.array.Shoutcastradio_1615202330_9dc1515823_track_files;
		svcIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", feedUrlResId);
		int itemTitlesResId = R.array.Shoutcastradio_1615202330_9dc1515823_track_titles;
		svcIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", itemTitlesResId);
		int itemDescriptionsResId =
				R.array.Shoutcastradio_1615202330_9dc1515823_track_descriptions;
		svcIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", itemDescriptionsResId);
		int itemTrackTypesResId =
				R.array.Shoutcastradio_1615202330_9dc1515823_track_types;
		svcIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", itemTrackTypesResId);
		svcIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", filename);
		svcIntent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(svcIntent);
		this.startRefreshProgress();
	}

	/**
	 * Creates the adapter on first use or points the existing one at the current playlist,
	 * restores the scroll position and then handles pending auto-play.
	 */
	private void refreshList() {
		if (this.recyclerView == null) {
			return;
		}
		if (this.recyclerView.getAdapter() == null) {
			PlaylistAdapter adapter =
					new PlaylistAdapter(this, this, this,
							this.playlist, R.layout.audio_list_row_shoutcastradio_1615202330_9dc1515823);
			this.recyclerView.setAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(this.playlist);
			}
		}
		this.restoreListPosition();

		// Auto play
		if (this.playlist != null && this.audioService != null) {
			// Auto-play runs only when the service is stopped or paused on another list; both
			// flags are cleared after the check. Without the service the flags remain for
			// onServiceConnected.
			if (this.autoPlayTrack >= 0) {
				boolean autoPlay = this.playlist.isSameAs(this.audioService.getPlaylist());
				if (this.audioService.isStopped() ||
						(this.audioService.isPaused() && !autoPlay)) {
					this.playTrack(autoPlayTrack);
				}
				this.autoPlayTrack = -1;
				this.autoPlayPending = false;
			} else {
				if (this.autoPlayPending) {
					boolean autoPlay = this.playlist.isSameAs(this.audioService.getPlaylist());
					if (this.audioService.isStopped() ||
							(this.audioService.isPaused() && !autoPlay)) {
						this.playTrack(0);
					}
					this.autoPlayPending = false;
				}
			}
		}
	}

	/**
	 * Scrolls back to the row saved by saveListPosition, or row 0 if none was saved.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int position = prefs.getInt("listIndex", 0);
			if (this.layoutManager != null) {
				this.layoutManager.scrollToPosition(position);
			}
		}
	}
}
