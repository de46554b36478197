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

public class Shoutcastradio_1615203431_c9d4bb3a0c extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Main-thread handler; background track info callbacks post through it so that dialogs and
     * fields change only on the UI thread.
     */
    private final Handler handler = new Handler();
    private static boolean isFirstLaunch = true;
    private boolean playlistExpandable;
    private boolean autoPlayOnStart;

    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private boolean refreshInProgress;
    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;
    int appIconId = -1;
    /**
     * Ringtone request parked while a permission prompt or the system write-settings screen is
     * open; -1 in both fields means nothing is pending. The type uses the context menu codes 1
     * (ringtone), 2 (notification) and 3 (alarm), and the position is the playlist index.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionPosition = -1;

    /**
     * True while the track info dialog (dialog id 2) is meant to be visible; it is saved in the
     * bundle so the dialog's content can be rebuilt after recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the description area in the track info dialog, captured in
     * onSaveInstanceState and reapplied in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Item whose track info is being fetched; set by the context menu before dialog 3 opens and
     * cleared once a result arrives or the fetch is cancelled.
     */
    AudioItem pendingItem;
    TrackInfoTask pendingTask;
    /**
     * Compared against a stream uri by isNewHtml to decide whether stream info is fetched again;
     * it is carried across recreation under the "LastBad7Html" key.
     */
    volatile String lastBadHtml;

    private View trackInfoView;
    /**
     * Shared by every instance of this activity, so any state the checker keeps holds across
     * recreation.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Background pass that reconciles the cache service's per-track state with the files on disk
     * and with the audio service's playback state, then refreshes the list if anything changed.
     * The owner field must be set before execute, because every step reads the playlist and
     * services through it.
     */
    final class CacheUpdateTask extends AsyncTask {
        /**
         * Activity whose playlist and services the task reads; never set inside the task itself.
         */
        Shoutcastradio_1615203431_c9d4bb3a0c owner;

        @Override
        protected Object doInBackground(Object[] params) {
            // Becomes true whenever a cache entry is rewritten, and then onPostExecute redraws the
            // list.
            boolean changed = false;
            if (owner.playlist != null && owner.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean downloadQueuedTracks = CacheSettings.isAutoDownloadEnabled();
                if (owner.audioService != null) {
                    // match tells whether the service plays this activity's playlist; when it does
                    // not, current is the empty item, so no row counts as the current track and
                    // any row marked PLAYING or STREAMING is reset to STOPPED below.
                    boolean match = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                    AudioItem current = !match ? AudioItem.empty() : owner.audioService.getCurrentItem();
                    int size = owner.playlist.size();
                    // The loop checks isCancelled on each pass so that onStop's cancel(true) stops
                    // the scan between items.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String key = item.uri;
                            boolean isCurrent = item.isSameAs(current);
                            // Only tracks the cache already knows about are examined; for a uri
                            // with no cache entry only the current-track step below can add state.
                            if (owner.audioCacheService.contains(key)) {
                                CacheItem cacheItem = owner.audioCacheService.getItem(key);
                                // An entry marked available keeps that mark only while caching is
                                // enabled and its cache file name is non-empty and names an
                                // existing file; otherwise it is marked not downloaded.
                                if (cacheItem.available) {
                                    boolean isValid = cacheEnabled && owner.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(owner.audioCacheService.getCacheFilePath(cacheItem.fileName)).exists();
                                    if (!isValid) {
                                        owner.audioCacheService.setDownloaded(key, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // An entry in state DOWNLOADED that is not marked available is
                                    // repaired both ways: marked downloaded when its file exists,
                                    // reset to NONE when it does not. Either way changed is set.
                                    boolean isValid = cacheEnabled && owner.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(owner.audioCacheService.getCacheFilePath(cacheItem.fileName)).exists();
                                    if (isValid) {
                                        owner.audioCacheService.setDownloaded(key, true);
                                    } else {
                                        owner.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // With auto-download on, a QUEUED track starts downloading unless
                                // it is a stream or not downloadable; downloadIfMissing is handed
                                // the uri and decides itself whether to fetch.
                                CacheItem.CacheState cacheState = cacheItem.state;
                                if (downloadQueuedTracks && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isStream()) {
                                        owner.audioCacheService.downloadIfMissing(item.uri);
                                    }
                                } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                    // A row still showing PLAYING or STREAMING that is not the
                                    // service's current track of this playlist is moved to
                                    // STOPPED, so only one row shows live playback.
                                    if (!match || !isCurrent) {
                                        owner.audioCacheService.setState(key, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current track of this playlist gets STREAMING or PLAYING from
                            // the service's live state, or PAUSED; a stopped current track is left
                            // as it was.
                            if (match && isCurrent) {
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        owner.audioCacheService.setState(key, CacheItem.CacheState.STREAMING);
                                    } else {
                                        owner.audioCacheService.setState(key, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (owner.audioService.isPaused()) {
                                    owner.audioCacheService.setState(key, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound audio service only the file checks run; no playback states
                    // are set and no queued downloads are started.
                    int size = owner.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String key = item.uri;
                            if (owner.audioCacheService.contains(key)) {
                                CacheItem cacheItem = owner.audioCacheService.getItem(key);
                                if (cacheItem.available) {
                                    boolean isValid = cacheEnabled && owner.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(owner.audioCacheService.getCacheFilePath(cacheItem.fileName)).exists();
                                    if (!isValid) {
                                        owner.audioCacheService.setDownloaded(key, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean isValid = cacheEnabled && owner.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(owner.audioCacheService.getCacheFilePath(cacheItem.fileName)).exists();
                                    if (isValid) {
                                        owner.audioCacheService.setDownloaded(key, true);
                                    } else {
                                        owner.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (owner.playlist != null) {
                AudioCacheService audioCacheService = owner.audioCacheService;
            }
            // The flag is boxed because the task uses the raw AsyncTask type; onPostExecute
            // unboxes it.
            return Boolean.valueOf(changed);
        }


        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(Object finalResult) {
            // A cancelled task does not touch the adapter, so a stopped activity is not redrawn.
            boolean changed = ((Boolean)finalResult).booleanValue();
            if (!isCancelled() && changed && owner.recyclerView != null) {
                RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }

    }
    /**
     * Cache pass that onStop cancels and clears when present.
     */
    private CacheUpdateTask cacheTask;
    private CacheSession cacheSetupState;
    private boolean cacheBound;

    @Override
    public void onItemClick(int index) {
        // Negative indexes, such as a missing adapter position, are ignored; any other index goes
        // straight to playTrack.
        if (index < 0) {
            return;
        }
        playTrack(index);
        String eventName = getAnalyticsEventName();
        String contentId = getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        // No menu is built for an invalid position. Each item's item id is the row position and
        // its group id is the action code that onContextItemSelected dispatches on: 6 track info,
        // 1 ringtone, 2 notification, 3 alarm, 4 share.
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem audioItem = playlist.getItem(position);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.title);
            // Track info is offered only when the row has an item; a null item gets the generic
            // menu title instead.
            menu.add(6, position, Menu.NONE,
                    com.mivorio.dev315366.app303886.R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(com.mivorio.dev315366.app303886.R.string.audio_context_menu_title);
        }
        // The ringtone entry also needs a phone-capable device, matching the check setAsSound
        // makes before a ringtone is set.
        if (ringtoneAllowed && isPhoneCapable()) {
            menu.add(1, position, Menu.NONE,
                    com.mivorio.dev315366.app303886.R.string.audio_context_menu_ringtone);
        }
        if (notificationAllowed) {
            menu.add(2, position, Menu.NONE,
                    com.mivorio.dev315366.app303886.R.string.audio_context_menu_notification_sound);
        }
        if (alarmAllowed) {
            menu.add(3, position, Menu.NONE,
                    com.mivorio.dev315366.app303886.R.string.audio_context_menu_alarm_sound);
        }
        if (shareAllowed) {
            menu.add(4, position, Menu.NONE,
                    com.mivorio.dev315366.app303886.R.string.audio_context_menu_share);
        }
    }

    /**
     * Builds the share text for an item: the title with any artist, album and year in parentheses,
     * followed by the uri for remote items; with no title the uri alone is used. For example title
     * "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". The result is always
     * passed through the listening_to format string, so an empty description still yields that
     * string.
     */
    private String describeItem(AudioItem item) {
        String itemDesc = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasMetadata = hasArtist || hasAlbum || hasYear;
                // Metadata is joined with ", " in artist, album, year order, starting from
                // whichever field is first present.
                if (hasMetadata) {
                    String artistString = title + " (";
                    if (hasArtist) {
                        artistString += artist;
                        if (hasAlbum) {
                            artistString += ", " + album;
                        }
                        if (hasYear) {
                            artistString += ", " + year;
                        }
                    } else if (hasAlbum) {
                        artistString += album;
                        if (hasYear) {
                            artistString += ", " + year;
                        }
                    } else if (hasYear) {
                        artistString += year;
                    }
                    artistString += ")";
                    title = artistString;
                }
                // Remote items get their uri appended after a space so the shared text carries a
                // link to the stream.
                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
                itemDesc = title;
            } else {
                // Without a title the uri is the description, and the parenthesised metadata is
                // skipped entirely.
                String filename = item.uri;
                if (filename != null && filename.length() > 0) {
                    itemDesc = item.uri;
                }
            }
        }
        return getString(com.mivorio.dev315366.app303886.R.string.listening_to, new Object[]{itemDesc});
    }

    /**
     * Last text put in the now-playing title view; kept so it can be saved in the bundle and so
     * the receiver can tell whether the title already shows the no_track text.
     */
    private String statusText;
    /**
     * Sets a sound type only once WRITE_EXTERNAL_STORAGE is granted. The type and position are
     * parked first so the permission result callbacks can finish the job, and the type doubles as
     * the permission request code, which onRequestPermissionsResult maps back (1 ringtone, 2
     * notification, 3 alarm).
     */
    private void requestRingtonePermission(int ringtoneType, int itemPosition) {
        pendingPermissionType = ringtoneType;
        pendingPermissionPosition = itemPosition;
        // With the permission already held the sound is set at once; otherwise the system prompt
        // is shown, preceded by an explanation dialog when the platform says a rationale is due.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog asks before prompting; OK raises the system request with the
            // parked type as request code, while Cancel, any other button or dismissing the dialog
            // clears the parked request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(com.mivorio.dev315366.app303886.R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1615203431_c9d4bb3a0c.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermissionType = -1;
                                        pendingPermissionPosition = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionPosition = -1;
                    }
                });
            } else {
                // No rationale due: prompt directly; the answer arrives in
                // onRequestPermissionsResult with ringtoneType as request code.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ringtoneType);
            }
        } else {
            // Maps the menu codes to RingtoneManager types; any other code sets nothing but still
            // clears the parked request.
            switch (ringtoneType) {
                case 1: {
                    setAsSound(itemPosition, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setAsSound(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setAsSound(itemPosition, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            pendingPermissionType = -1;
            pendingPermissionPosition = -1;
        }
    }

    /**
     * Asks the playlist manager service to load this screen's saved playlist file; the result
     * returns as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled by
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203431_c9d4bb3a0c.PlaylistManager.action.LOAD", null,
                this, Shoutcastradio_1615203431_c9d4bb3a0c_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203431_c9d4bb3a0c_playlist.json");
        // maxAge goes to the manager in milliseconds; onCreate and onRestart pass 86400000 (24
        // hours), and onCreate passes 0 while a track info dialog is pending or showing.
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * True only for a non-null value that differs from lastBadHtml; onPrepareDialog uses it to
     * decide whether stream info is fetched or an empty StreamInfo is shown.
     */
    private boolean isNewHtml(String html) {
        if (html != null && !html.equals(lastBadHtml)) {
            return true;
        }
        return false;
    }

    /**
     * Fills the track info fields for a stream and swaps the progress dialog for the track info
     * dialog. It may be called from a background callback, so the pending task is dropped at once
     * and the dialog work is posted to the main thread.
     */
    void startTrackInfo(final AudioItem item, final StreamInfo info) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed, not just dismissed, so the next
                    // showDialog(3) builds a fresh one with its own cancel listener.
                    removeDialog(3);
                    String descriptionText = "";
                    // With no stream info only the item's title is shown; otherwise the current
                    // song is added after a blank line and the description lists online or offline
                    // status, current and unique listeners, peak, maximum listeners and bitrate,
                    // one per line.
                    if (info == null || info == StreamInfo.empty()) {
                        trackInfoTitle = item.title;
                    } else {
                        String title = info.getSongTitle();
                        String separator = System.getProperty("line.separator");
                        trackInfoTitle = title.length() > 0 ? item.title + separator + separator + info.getSongTitle() : item.title;
                        // A non-zero status selects the online text, zero the offline text.
                        descriptionText = getString(info.status != 0 ? com.mivorio.dev315366.app303886.R.string.metadata_status_online : com.mivorio.dev315366.app303886.R.string.metadata_status_offline) + separator +
                                getString(com.mivorio.dev315366.app303886.R.string.metadata_current_listeners, new Object[]{info.currentListeners, info.uniqueListeners}) + separator +
                                getString(com.mivorio.dev315366.app303886.R.string.metadata_peak_listeners, new Object[]{info.peakListeners}) + separator +
                                getString(com.mivorio.dev315366.app303886.R.string.metadata_max_listeners, new Object[]{info.maxListeners}) + separator +
                                getString(com.mivorio.dev315366.app303886.R.string.metadata_bitrate, new Object[]{info.bitrate});
                    }
                    trackInfoShoutcast = descriptionText;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    // The flag is set before showDialog(2) because onPrepareDialog fills the views
                    // only while it is true.
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onToolbarSwatchReady(int primaryColor, int themeColor) {
        // -1 means no toolbar swatch colour; the control bar keeps its background and only the
        // tint is reapplied.
        if (primaryColor != -1) {
            toolbarColor = primaryColor;
            LinearLayout controls = (LinearLayout) findViewById(com.mivorio.dev315366.app303886.R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColor(themeColor);
    }

    private int toolbarColor;

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(com.mivorio.dev315366.app303886.R.id.contentAdLayout));
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(com.mivorio.dev315366.app303886.R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The parent check goes through the static checker using the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(com.mivorio.dev315366.app303886.R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Bound audio service; set in onServiceConnected and cleared in onDestroy, so it stays set
     * between onStop's unbind and onDestroy.
     */
    private AudioService audioService;
    private Playlist playlist;
    /**
     * serviceBinding marks a bind already requested, so onStart and playTrack do not bind twice
     * before the connection arrives; onStop clears both flags after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private AudioServiceReceiver audioReceiver;
    private AudioCacheService audioCacheService;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Switches for the context menu entries and their handlers; with these values only sharing is
     * offered, and shareAsAction puts share on the toolbar.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareAsAction = true;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    private boolean timeVisible = false;

    /**
     * Checks in order: external storage mounted, playlist present, valid index, not a live stream,
     * and a phone-capable device for the ringtone type; each failure shows a toast. When all pass,
     * SetRingtoneService is started with the item, the playlist's audio folder and the
     * RingtoneManager type.
     */
    private void setAsSound(int selectedItemIndex, int ringToneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(com.mivorio.dev315366.app303886.R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringToneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            // An out-of-range index is treated the same as a null item.
            AudioItem audioItem = playlist.isValidIndex(selectedItemIndex) ?  playlist.getItem(selectedItemIndex) : null;
            if (audioItem != null) {
                if (audioItem.type.isStream()) {
                    Toast.makeText(this, getString(com.mivorio.dev315366.app303886.R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(ringToneType)), Toast.LENGTH_LONG).show();
                    return;
                }
                if (!isPhoneCapable() && ringToneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", audioItem);
                intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringToneType);
                startService(intent);
            } else {
                Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Display name of a RingtoneManager type for toast messages; other values throw
     * IllegalArgumentException, so callers pass only the three types above.
     */
    private String getRingtoneTypeName(int ringToneType) {
        switch (ringToneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(com.mivorio.dev315366.app303886.R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(com.mivorio.dev315366.app303886.R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(com.mivorio.dev315366.app303886.R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringToneType));
        }
    }

    private static String getAnalyticsEventName() {
        String activityTypeName = "Radio".toLowerCase() + "_event";
        return activityTypeName;
    }

    /**
     * Handles the options menu; handled is set only where the action ran, so the repeat items fall
     * through to the superclass when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case com.mivorio.dev315366.app303886.R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case com.mivorio.dev315366.app303886.R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case com.mivorio.dev315366.app303886.R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case com.mivorio.dev315366.app303886.R.id.shuffle_mode_off: {
                setShuffleMode( Playlist.ShuffleMode.SEQUENTIAL , null);
                break;
            }
            case com.mivorio.dev315366.app303886.R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE , null);
                break;
            }
            case com.mivorio.dev315366.app303886.R.id.share: {
                // Share text is chosen in order: the service's now-playing text (unless empty or
                // the no_track text) plus the remote uri, else a description of this playlist's
                // current item, else the station name.
                String itemDesc = "";
                // isActive gates the first source; an idle service falls through to the playlist's
                // current index, and -1 there skips to the station name.
                if (audioService != null && audioService.isActive()) {
                    String statusName = audioService.getNowPlayingText();
                    if (statusName != null && statusName.length() > 0 && !statusName.equals(this.getString(com.mivorio.dev315366.app303886.R.string.no_track))) {
                        itemDesc = getString(com.mivorio.dev315366.app303886.R.string.listening_to, new Object[]{statusName});
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    // Remote items append their uri after a space, or alone when no now-playing
                    // text was found.
                    if (audioItem != null && audioItem.isRemote()) {
                        if (itemDesc.length() > 0) {
                            itemDesc += " ";
                        }
                        itemDesc += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    itemDesc = describeItem(audioItem);
                }
                // Only the service branch can leave itemDesc empty, since describeItem always
                // returns the formatted listening_to text.
                if (itemDesc.length() == 0) {
                    itemDesc = getString(com.mivorio.dev315366.app303886.R.string.listening_to, new Object[]{StationNames.getStationName(this, appIconId)});
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, itemDesc);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case com.mivorio.dev315366.app303886.R.id.refresh: {
                // Refresh saves the scroll position first, so the list returns to the same row
                // once the expanded playlist arrives and refreshList calls restoreListPosition.
                saveListPosition();
                loadExpandedPlaylist();
                String eventName = getAnalyticsEventName();
                String activityTitle = getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            // Stop is delivered as an intent to the service's class rather than a direct call;
            // with no bound service nothing is sent but the item still counts as handled.
            case com.mivorio.dev315366.app303886.R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                handled = true;
                break;
            }
            case com.mivorio.dev315366.app303886.R.id.goto_current_track: {
                Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }
        // Unhandled ids, including the repeat items without a playlist, go to the superclass.
        if (handled) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Single toast reused by showToast so a new message replaces the visible one instead of
     * queuing behind it.
     */
    private Toast toast = null;

    /**
     * Applies a repeat mode to the service, to the local playlist and to the "REPEAT_MODE"
     * preference, and shows toastText when it is non-empty; menu callers pass null so no toast
     * appears.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        // Stored in the shared "AudioActivity" preferences file; commit writes synchronously.
        SharedPreferences prefs = getPlaylistPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The shuffle mode goes to both the local playlist and the service's playlist object, which
     * can be different instances, and is stored as "PLAYLIST_MODE", which getPlayMode reads back
     * first.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences prefs = getPlaylistPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Creates the toast on first use with empty text, then updates and shows it; null or empty
     * text shows nothing.
     */
    private void showToast(String text) {
        if (text != null) {
            if (text.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(text);
                    toast.show();
                }
            }
        }
    }

    /**
     * Dispatches the control bar buttons by view id.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int viewId = v.getId();
        if (viewId == com.mivorio.dev315366.app303886.R.id.next) {
            // When the service is playing this playlist, skip and previous go to the service;
            // otherwise only the local playlist's current index moves and the list is redrawn,
            // with no playback started.
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getSkipAction(), null,
                        Shoutcastradio_1615203431_c9d4bb3a0c.this, audioService.getClass()));
            } else {
                if (playlist != null) {
                    // MANUAL marks the advance as user-driven for the playlist's own next logic.
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == com.mivorio.dev315366.app303886.R.id.prev) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass()));
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, com.mivorio.dev315366.app303886.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == com.mivorio.dev315366.app303886.R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass()));
            }
        } else if (viewId == com.mivorio.dev315366.app303886.R.id.play) {
            if (audioService != null) {
                // Play hands this playlist to the service first, so a service that held another
                // list switches to this one before the intent arrives.
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent playIntent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                // The current index is sent as the track to play; with no playlist index 0 is
                // sent.
                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);

                startService(playIntent);
                String eventName = getAnalyticsEventName();
                String contentName = getActivityTitleForAnalytics();
            }
        } else if (viewId == com.mivorio.dev315366.app303886.R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass()));
            }
        } else if (viewId == com.mivorio.dev315366.app303886.R.id.indicator_shuffle) {
            // The shuffle indicator toggles between SEQUENTIAL and SHUFFLE based on the stored
            // mode, with a toast naming the new state.
            if (getPlayMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(com.mivorio.dev315366.app303886.R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(com.mivorio.dev315366.app303886.R.string.audio_shuffle_is_off));
            }
        } else if (viewId == com.mivorio.dev315366.app303886.R.id.indicator_repeat) {
            // The repeat indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a
            // missing playlist or mode counts as OFF.
            Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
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

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder exposes the service through serviceReference, and the bound flag is set
            // before any UI refresh so later checks see the connection.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;
            updateNowPlayingUi();
            if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            // Without a local playlist yet, adoption and auto-play wait; refreshList runs the same
            // auto-play rules once the playlist arrives.
            if (playlist != null && audioService != null) {
                // If the service already holds an equivalent non-empty playlist, that instance is
                // adopted here and in the adapter so both share current index and state; a
                // non-equivalent one is left alone. A service with no or an empty playlist is
                // given ours.
                Playlist existingPlaylist = audioService.getPlaylist();
                if (existingPlaylist != null && existingPlaylist.size() != 0) {
                    if (playlist.isSameAs(existingPlaylist)) {
                        playlist = existingPlaylist;
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(existingPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                }
                // An explicit AutoPlayTrack from the launch intent wins over the default start at
                // track 0. Both flags are cleared so the service reconnecting cannot play again.
                // As in refreshList, auto-play starts only when the service is stopped, or paused
                // on another list.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // Both auto-play flags are cleared whether or not playback started, so a later
                // reconnect does not try again.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayOnStart = false;
                } else if (autoPlayOnStart) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayOnStart = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // Once connected the cache service reads its shared cache file and then merges this
            // screen's own cache file into it.
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheBound = true;
            audioCacheService.setCacheFile("audio_cache.dat");
            audioCacheService.mergeCache("Shoutcastradio_1615203431_c9d4bb3a0c_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect so that onStop does not unbind a dead connection.
            cacheBound = false;
            cacheSetupState = null;
        }
    };

    // Toggles the elapsed time on and off while playback is paused.
    private BlinkTimer timeUpdater = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Runs once per timer tick and flips visibility, so the elapsed time appears and
            // disappears on alternate ticks.
            if (timeText != null) {
                timeText.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
        });

    /**
     * Started from the service connection, the Paused broadcast and a loaded playlist whenever
     * this playlist is paused in the service.
     */
    private void startBlinking() {
        if (timeUpdater != null) {
            timeUpdater.start();
        }
    }

    private void stopBlinking() {
        // Stopping also forces the time back to visible, so it is not left hidden mid-blink; with
        // no time view the timer is left running.
        if (timeUpdater != null && timeText != null) {
            timeUpdater.stop();
            timeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the seek bar to 0 and the time to "0:00", looking the bar up first if onStop cleared
     * the cached reference.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(com.mivorio.dev315366.app303886.R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.mivorio.dev315366.app303886.R.string.Shoutcastradio_1615203431_c9d4bb3a0c_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    /**
     * Resolves the shuffle mode: the stored "PLAYLIST_MODE" preference first, then the local
     * playlist's mode, then the service's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlayMode() {
        String savedMode = getPlaylistPrefs().getString("PLAYLIST_MODE", null);
        // Enum valueOf throws IllegalArgumentException for a stored name that is not a ShuffleMode
        // constant.
        Playlist.ShuffleMode modeNumber = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (modeNumber == null) {
            if (playlist != null) {
                modeNumber = playlist.shuffleMode;
            } else if (audioService != null) {
                modeNumber = audioService.getShuffleMode();
            } else {
                modeNumber = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return modeNumber;
    }

    /**
     * Preferences file holding the "REPEAT_MODE" and "PLAYLIST_MODE" keys written by the mode
     * setters.
     */
    private SharedPreferences getPlaylistPrefs() {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Repeat mode for newly built or loaded playlists; it does not read the stored "REPEAT_MODE"
     * value.
     */
    private Playlist.RepeatMode getRepeatModeDefault() {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Stores the first fully visible row as "listIndex" in this activity's own preferences, with
     * the playlist's player state and current index; without a layout manager nothing is saved.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION (-1, e.g. an empty or not yet laid out list) is stored as 0 so the
            // restore scrolls to the top.
            if (pos == android.support.v7.widget.RecyclerView.NO_POSITION) {
                pos = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", pos);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Scrolls back to the stored "listIndex", defaulting to the top when none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * True only when the service is bound and holds a playlist that isSameAs this one; the
     * receivers and control handlers use it to ignore playback of other screens.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private void updateControls(boolean playing) {
        // Pause is shown instead of play only when playback is on and it is this playlist's
        // playback.
        boolean ourTrack = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.mivorio.dev315366.app303886.R.id.play);
        }
        if (playButton != null) {
            if (ourTrack) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.mivorio.dev315366.app303886.R.id.pause);
        }
        if (pauseButton != null) {
            if (ourTrack) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Before API 23 (M) writing system settings needs no runtime grant; from M on the system's
     * per-app switch decides.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return Settings.System.canWrite(this);
        }
    }

    /**
     * Parks the ringtone request and asks to open the system write-settings screen; the result
     * arrives in onActivityResult with request code 50, which resumes the request if access was
     * granted.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int itemPosition) {
        pendingPermissionType = ringtoneType;
        pendingPermissionPosition = itemPosition;
        showConfirmDialog(getString(com.mivorio.dev315366.app303886.R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package uri opens the settings page for this app only.
                                intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                                startActivityForResult(intent, 50);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionPosition = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingPermissionPosition = -1;
            }
        });
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which code
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE); the cancel listener covers back or outside taps.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener).create().show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the row position set in onCreateItemContextMenu, and -1 is passed to
        // the superclass.
        int category = item.getItemId();
        if (category == -1) {
            return super.onContextItemSelected(item);
        }
        // The group id carries the action code, so listviewPosition holds the action and category
        // holds the row position despite their names.
        int listviewPosition = item.getGroupId();
        Intent intent = null;
        // Codes 1 to 4 and 6 match the entries onCreateItemContextMenu adds; codes 11 to 19 cover
        // download and playback actions dispatched here as well.
        switch (listviewPosition) {
            case 1: {
                if (ringtoneAllowed) {
                    // Ringtone-style codes 1 to 3 first need write-settings access, then storage
                    // permission; the code is passed as the ringtone type and the row as its
                    // position.
                    if (canWriteSettings()) {
                        requestRingtonePermission(listviewPosition, category);
                    } else {
                        requestWriteSettingsPermission(listviewPosition, category);
                    }
                }
                break;
            }
            case 2: {
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(listviewPosition, category);
                    } else {
                        requestWriteSettingsPermission(listviewPosition, category);
                    }
                }
                break;
            }
            case 3: {
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(listviewPosition, category);
                    } else {
                        requestWriteSettingsPermission(listviewPosition, category);
                    }
                }
                break;
            }
            case 4: {
                if (shareAllowed) {
                    Intent shareIntent = null;
                    int errorMessageId = -1;
                    if (playlist != null) {
                        // Share of a row uses describeItem; the station-name fallback applies only
                        // if that text comes out empty.
                        AudioItem audioItem = playlist.getItem(category);
                        String statusName = "";
                        if (audioItem != null) {
                            statusName = describeItem(audioItem);
                            // describeItem wraps even an empty description in listening_to, so
                            // this fallback depends on that format string.
                            if (statusName.length() == 0) {
                                statusName = getString(com.mivorio.dev315366.app303886.R.string.listening_to, new Object[]{StationNames.getStationName(this, appIconId)});
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, statusName);
                        } else {
                            errorMessageId = com.mivorio.dev315366.app303886.R.string.error_could_not_get_selected_item;
                        }
                    } else {
                        errorMessageId = com.mivorio.dev315366.app303886.R.string.error_no_playlist;
                    }
                    if (errorMessageId != -1) {
                        Toast.makeText(Shoutcastradio_1615203431_c9d4bb3a0c.this, errorMessageId, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        Shoutcastradio_1615203431_c9d4bb3a0c.this.startActivity(shareIntent);
                    }
                }
                break;
            }
            case 6: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(category);
                    if (audioItem != null) {
                        // Track info starts by parking the item and opening progress dialog 3;
                        // onPrepareDialog then starts the fetch.
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            }
            case 12: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(category);
                    // Code 12 downloads a non-stream, downloadable track: directly through a bound
                    // cache service, or by a DOWNLOAD intent that the shared startService call at
                    // the end sends, with auto-play off.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadIfMissing(audioItem.uri);
                        } else {
                            // The application context is used so the intent does not hold onto
                            // this activity.
                            intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                        }
                    }
                }
                break;
            }
            // Code 13 cancels a row's download and needs the bound cache service; there is no
            // intent fallback.
            case 13: {
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(category);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            case 11: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(category);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isStream()) {
                        // Code 11 downloads and then plays: a PendingIntent wrapping a PLAY intent
                        // for the row is handed to the cache service, which can start playback
                        // once the file is ready.
                        int requestCode = RequestCodes.next();
                        Playlist _playlist = playlist;
                        String title = audioItem.title;
                        // The play intent names the track index, player type 3, playlist id and
                        // manager prefix so the audio service can find the playlist even if this
                        // activity is gone.
                        Intent actionIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                        actionIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", category);
                        actionIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        if (_playlist != null) {
                            actionIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", _playlist.id);
                        }
                        actionIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615203431_c9d4bb3a0c_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            actionIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                        }

                        // A second PendingIntent reloads this screen's playlist file from the
                        // manager, for when the service needs the playlist before it can play.
                        Intent reloadIntent = Shoutcastradio_1615203431_c9d4bb3a0c_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615203431_c9d4bb3a0c_playlist.json");
                        // Each PendingIntent gets its own request code from RequestCodes.next so
                        // the two do not replace each other.
                        PendingIntent loadIntent = PendingIntent.getService(this, RequestCodes.next(), reloadIntent, 0);
                        actionIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", loadIntent);
                        PendingIntent playIntent = PendingIntent.getService(this, requestCode, actionIntent, 0);
                        if (playIntent != null) {
                            if (audioCacheService != null) {
                                // The flags passed are false and true in that order, with the play
                                // intent to fire afterwards.
                                audioCacheService.download(audioItem.uri, false, true, playIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                // Without a bound cache service the same request goes as a
                                // DOWNLOAD intent with AUTOPLAY true and the play intent attached.
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", playIntent);
                                startService(downloadIntent);
                            }
                            String eventName = getAnalyticsEventName();
                            String activityTitle = getActivityTitleForAnalytics();
                        } else {
                            int errorMessageId = com.mivorio.dev315366.app303886.R.string.error_unable_to_start_audio_service;
                            Toast.makeText(this, errorMessageId, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 19: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(category);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteDownload(audioItem.uri);
                        } else {
                            intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                        }
                    }
                }
                break;
            }
            // Codes 14 and 15 both play the chosen row.
            case 14:
            case 15: {
                playTrack(category);
                String eventName = getAnalyticsEventName();
                String activityTitle = getActivityTitleForAnalytics();
                break;
            }
            case 16: {
                if (audioService != null && playlist != null) {
                    Playlist existingPlaylist = audioService.getPlaylist();
                    boolean ourAudio = playlist.isSameAs(existingPlaylist);
                    // Codes 16 and 17 pause or stop only when the row is the current track of this
                    // playlist in the service; the intent is sent by the shared startService call
                    // below.
                    ourAudio = ourAudio && playlist.isCurrentIndex(category);
                    if (ourAudio) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                    }
                }
                break;
            }
            case 17: {
                if (audioService != null && playlist != null) {
                    Playlist existingPlaylist = audioService.getPlaylist();
                    boolean ourAudio = playlist.isSameAs(existingPlaylist);
                    ourAudio = ourAudio && playlist.isCurrentIndex(category);
                    if (ourAudio) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                    }
                }
                break;
            }
            case 18: {
                if (audioService != null && playlist != null) {
                    boolean ourAudio = false;
                    Playlist existingPlaylist = audioService.getPlaylist();
                    ourAudio = playlist.isSameAs(existingPlaylist);
                    ourAudio = ourAudio && playlist.isCurrentIndex(category);
                    if (ourAudio) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        // Code 18 stops the service directly when the row is this playlist's
                        // current track, then resets the row's downloaded size to 0 and redraws
                        // the list.
                        audioService.stop();
                        if (audioCacheService != null) {
                            String key = playlist.getUri(category);
                            audioCacheService.setDownloadedSize(key, 0);
                        }
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (audioCacheService != null) {
                        // For any other row only the downloaded size is reset, and only when the
                        // cache service is bound.
                        String key = playlist.getUri(category);
                        audioCacheService.setDownloadedSize(key, 0);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        // Intents built by the fallback branches are sent here, once per selection; direct service
        // calls left intent null.
        if (intent != null) {
            startService(intent);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(com.mivorio.dev315366.app303886.R.string.Shoutcastradio_1615203431_c9d4bb3a0c_activity_title);
        // The control bar is a ViewStub inflated with the radio controls layout; NO_ID keeps the
        // inflated view's own id.
        ViewStub stub = (ViewStub) findViewById(com.mivorio.dev315366.app303886.R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(com.mivorio.dev315366.app303886.R.layout.radio_controls);
            // After inflation the stub is gone from the hierarchy, so looking up music_controls by
            // id later finds the inflated layout's own views.
            stub.setInflatedId(View.NO_ID);
            View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.mivorio.dev315366.app303886.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.mivorio.dev315366.app303886.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(com.mivorio.dev315366.app303886.R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // The recycler view is assumed present in audio_main; it is used without a null check.
        recyclerView = (RecyclerView) findViewById(com.mivorio.dev315366.app303886.R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The title resource id is resolved once per instance, for share fallbacks via
        // StationNames.
        if (appIconId == -1) {
            appIconId = StationNames.getTitleResId(this);
        }
        boolean trackInfoRequested = false;
        if (savedInstanceState != null) {
            trackInfoRequested = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoRequested;
            // The keys mirror those written in onSaveInstanceState, so both methods must change
            // together.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A restored pending item means a fetch was interrupted; trackInfoRequested then marks
            // a dialog as pending so the playlist load below uses a max age of 0.
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                trackInfoRequested = true;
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
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        boolean autoPlay = false;
        if (intent != null) {
            // AutoPlayTrack selects a track to start on connection (-1 for none); a launch from a
            // notification disables the default start at track 0.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            autoPlay = intent.getBooleanExtra("fromNotification", false);
        }

        // Default auto-play happens only on a fresh launch not coming from a notification, never
        // after recreation.
        autoPlayOnStart = savedInstanceState == null && !autoPlay;
        // When the manager is not already loading or expanding, this screen starts the load
        // itself; otherwise it waits for the manager's broadcast.
        if (!Shoutcastradio_1615203431_c9d4bb3a0c_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615203431_c9d4bb3a0c_track_types, R.array.Shoutcastradio_1615203431_c9d4bb3a0c_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                boolean noTrackInfoPending = !showingTrackInfo && !trackInfoRequested;
                // 86400000 ms is 24 hours; with a track info dialog pending or showing, 0 is
                // passed instead.
                long maxAgeMillis = noTrackInfoPending ? 86400000L : 0L;
                loadPlaylist(maxAgeMillis);
            } else {
                // A playlist that cannot be expanded is built directly from the resource arrays,
                // with an id that stays fixed across launches. isSameAs can then recognise
                // it in the service.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // The fixed id must equal the one in loadExpandedPlaylist so both paths produce
                // playlists that isSameAs recognises.
                builder.id = "Shoutcastradio_1615203431_c9d4bb3a0c/radio_playlist_45";
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this, R.array.Shoutcastradio_1615203431_c9d4bb3a0c_track_files,
                        R.array.Shoutcastradio_1615203431_c9d4bb3a0c_track_titles, R.array.Shoutcastradio_1615203431_c9d4bb3a0c_track_descriptions,
                        R.array.Shoutcastradio_1615203431_c9d4bb3a0c_track_types);
                // The builder's fields are set after withResources and before build, so these
                // modes land in the built playlist.
                resourceBuilder.playbackMode = Playlist.PlaybackMode.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlayMode();
                resourceBuilder.repeatMode = getRepeatModeDefault();
                resourceBuilder.ownerClassName = this.getClass().getName();
                playlist = resourceBuilder.build();
                // refreshList installs the adapter and may auto-play if the service is already
                // bound; otherwise onServiceConnected handles auto-play.
                refreshList();
            }
        } else {
            // On a fresh launch while the manager is busy, the refresh action is still shown when
            // the playlist is expandable; after recreation the saved flags were restored above.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615203431_c9d4bb3a0c_track_types, R.array.Shoutcastradio_1615203431_c9d4bb3a0c_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already under way shows the refresh spinner right away.
            if (Shoutcastradio_1615203431_c9d4bb3a0c_PlaylistManager.isExpanding(this)) {
                startRefreshAction();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(com.mivorio.dev315366.app303886.R.id.contentAdLayout));
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        if (display != null) {
            // The display rotation at creation is recorded in lastRotation.
            lastRotation = display.getRotation();
        }
        // -1 resolves the control colours from the toolbar theme.
        applyToolbarColor(-1);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the request code used when opening the write-settings screen.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // If access was granted and a request was parked, the flow continues with the
                // storage permission step; otherwise the parked request is dropped.
                if (pendingPermissionType != -1 && pendingPermissionPosition != -1) {
                    requestRingtonePermission(pendingPermissionType, pendingPermissionPosition);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionPosition = -1;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The request codes are the ringtone codes 1 to 3 used by requestRingtonePermission; on a
        // grant the parked position is set as that sound type.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // The parked request is cleared after every result, granted or not.
        pendingPermissionType = -1;
        pendingPermissionPosition = -1;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Dialog 3 is the indeterminate "getting track info" progress; cancelling it cancels
            // the running fetch and removes the dialog so the next open builds a new one.
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(com.mivorio.dev315366.app303886.R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // The listener acts only when a fetch is still pending; once a result arrived,
                // pendingTask is already null.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView because onPrepareDialog fills it each
                // time dialog 2 is shown and onSaveInstanceState reads its scroll position.
                trackInfoView = inflater.inflate(com.mivorio.dev315366.app303886.R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // OK and cancel both clear the flag so that recreation does not reopen the
                        // dialog.
                        showingTrackInfo = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Screen rotation recorded in onCreate, -1 until then.
     */
    private int lastRotation = -1;

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is refilled from the trackInfo fields every time it is shown, since the
        // activity reuses the created dialog.
        if (id == 2) {
            // Each of the artist, album, year, stream and description sections has a heading, a
            // separator line and text; all three show only when the field is non-empty and are
            // gone otherwise. The title always shows, with a placeholder when empty.
            if (showingTrackInfo && trackInfoView != null) {
                TextView headingText = null;
                View headingView = null;
                View separator = null;
                TextView contentText = null;
                headingText = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.title_text);
                if (headingText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        headingText.setText(trackInfoTitle);
                    } else {
                        headingText.setText(getString(com.mivorio.dev315366.app303886.R.string.track_has_no_title));
                    }
                }
                headingView = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.artist_heading);
                separator = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.artist_line);
                contentText = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (contentText != null) {
                        contentText.setText(trackInfoArtist);
                        contentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (contentText != null) {
                        contentText.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.album_heading);
                separator = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.album_line);
                contentText = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (contentText != null) {
                        contentText.setText(trackInfoAlbum);
                        contentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (contentText != null) {
                        contentText.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.year_heading);
                separator = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.year_line);
                contentText = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (contentText != null) {
                        contentText.setText(trackInfoYear);
                        contentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (contentText != null) {
                        contentText.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.shoutcast_heading);
                separator = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.shoutcast_line);
                contentText = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (contentText != null) {
                        contentText.setText(trackInfoShoutcast);
                        contentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (contentText != null) {
                        contentText.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.description_heading);
                separator = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.description_line);
                contentText = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (contentText != null) {
                        contentText.setText(trackInfoDescription);
                        contentText.setVisibility(View.VISIBLE);
                        // The scroll offset is applied in a posted runnable so it runs after the
                        // text has been laid out; scrolling before that would have no height to
                        // scroll into.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (contentText != null) {
                        contentText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch for pendingItem: stream info for streams, file tags for
            // assets and other items. With no pending item the dialog is swapped for dialog 2
            // showing whatever fields are stored.
            if (pendingItem != null) {
                if (pendingItem.type.isStream()) {
                    // Streams are queried only when isNewHtml accepts the uri; otherwise the
                    // dialog opens at once with empty stream info, showing just the title and
                    // description.
                    if (isNewHtml(pendingItem.uri)) {
                        final AudioItem item = pendingItem;
                        pendingItem = item;
                        // The stream listener hands off to startTrackInfo, which posts the UI
                        // change to the main thread.
                        StreamInfoListener2 listener = new StreamInfoListener2() {
                            @Override
                            public void onStreamInfoReady(StreamInfo info) {
                                startTrackInfo(item, info);
                            }
                        };

                        // The task is kept in pendingTask so that cancelling the progress dialog
                        // or destroying the activity can cancel it.
                        StreamInfoTask2 task = new StreamInfoTask2(listener);
                        pendingTask = task;
                        task.execute(new String[]{item.uri});
                    } else {
                        startTrackInfo(pendingItem, StreamInfo.empty());
                    }
                } else {
                    // item is a final copy so the listener can use it after pendingItem is
                    // cleared.
                    final AudioItem item = pendingItem;
                    pendingItem = item;
                    TrackInfoListener listener = new TrackInfoListener() {
                        @Override
                        public void onTrackInfoReady(final TrackInfo info) {
                            // The pending state is cleared on the calling thread before posting,
                            // so a cancel in between finds nothing to cancel.
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        String title = "";
                                        if (info == null) {
                                            title = item.title;
                                        } else {
                                            // Builds the heading as the tag title plus parentheses
                                            // holding artist, album and year where present, e.g.
                                            // title "X", album "B", year "2001", no artist gives
                                            // "X (B, 2001)"; with album missing it is "X (artist,
                                            // year)". Without a tag title the item's own title is
                                            // used.
                                            if (info.title.length() > 0) {
                                                title = info.title;
                                                if (info.album.length() > 0) {
                                                    title += " (";
                                                    if (info.artist.length() > 0) {
                                                        title += info.artist;
                                                        title += ", " + info.album;
                                                        if (info.year.length() > 0) {
                                                            title += ", " + info.year;
                                                        }
                                                    } else {
                                                        title += info.album;
                                                        if (info.year.length() > 0) {
                                                            title += ", " + info.year;
                                                        }
                                                    }
                                                    title += ")";
                                                } else if (info.artist.length() > 0) {
                                                    title += " (" + info.artist;
                                                    if (info.year.length() > 0) {
                                                        title += ", " + info.year;
                                                    }
                                                    title += ")";
                                                }
                                            } else {
                                                title = item.title;
                                            }
                                        }
                                        trackInfoTitle = title;
                                        trackInfoShoutcast = "";
                                        // Tags fill the artist, album, year and description
                                        // fields; without tags only the item's description is
                                        // shown.
                                        if (info != null) {
                                            trackInfoArtist = info.artist;
                                            trackInfoAlbum = info.album;
                                            trackInfoYear = info.year;
                                            trackInfoDescription = info.description;
                                        } else {
                                            trackInfoArtist = "";
                                            trackInfoAlbum = "";
                                            trackInfoYear = "";
                                            trackInfoDescription = item.description;
                                        }
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    };
                    // Asset items are read through an asset file descriptor; others are fetched by
                    // uri.
                    if (pendingItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        pendingTask = task;
                        try {
                            String filename = pendingItem.uri;
                            String dirName = this.playlist != null ? this.playlist.audioFolder : null;
                            // The asset path is the playlist's audio folder plus "/" plus the uri,
                            // or just the uri when the folder is null or empty; e.g. folder
                            // "audio" and uri "a.mp3" give "audio/a.mp3".
                            String fullPath = (dirName == null || "".equals(dirName)) ? filename : dirName + "/" + filename;
                            AssetFileDescriptor fd = getAssets().openFd(fullPath);
                            task.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException e) {
                            // If the asset cannot be opened the dialog still appears, with the
                            // item's own title and description and no tag fields.
                            e.printStackTrace();
                            final AudioItem item2 = item;
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        trackInfoTitle = item2.title;
                                        trackInfoShoutcast = "";
                                        trackInfoArtist = "";
                                        trackInfoAlbum = "";
                                        trackInfoYear = "";
                                        trackInfoDescription = item2.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    } else {
                        // Non-asset items go to the uri-based task with the same listener.
                        UrlTrackInfoTask task = new UrlTrackInfoTask(listener);
                        pendingTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            } else {
                // Posted so the progress dialog is removed outside the prepare callback in which
                // it is being shown.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                            showDialog(2);
                        }
                    });
                }

            }
        }
    }

    /**
     * Marks the track current, then asks the service to play it. Nothing is sent unless the
     * adapter has an item at that index and the service is bound, but the current index is still
     * updated.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The item is looked up through the adapter, so the index must be valid for the list as
        // shown.
        AudioItem thisItem = adapter != null ? adapter.getItem(trackIndex) : null;
        if (thisItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                // Nulling titleText makes updateNowPlayingUi re-read the now-playing text, since
                // it sets the title only when the cached view reference is null.
                titleText = null;
                // If the connection has dropped the play intent is also bound, and
                // onServiceConnected refreshes the UI when it arrives; otherwise the refresh
                // happens now.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlayingUi();
                }
            }
        }
    }

    /**
     * Tint for the control icons and texts, replaced by applyToolbarColor; secondaryColor holds
     * the accent derived from it.
     */
    private int primaryColor =  0xdfffffff;
    private int secondaryColor =  0xdfffffff;

    private void applyToolbarColor(int themeColor) {
        // -1 means take the text colour of the toolbar theme attribute; if that attribute resolves
        // to 0 the previous primaryColor stays.
        if (themeColor == -1) {
            int defaultTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (defaultTheme != 0) {
                themeColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, defaultTheme));
                primaryColor = themeColor;
            }
        } else {
            primaryColor = themeColor;
        }
        // The accent starts as the primary colour and is replaced by the theme's accent when the
        // toolbar theme resolves.
        secondaryColor = primaryColor;
        int secondaryTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (secondaryTheme != 0) {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, secondaryTheme), primaryColor);
        }
        // Play, pause and stop icons are tinted with SRC_IN, which keeps their shape and replaces
        // their colour; the title and time texts take the same colour.
        ImageView imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)findViewById(R.id.pause);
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
        imageView = (ImageView)findViewById(R.id.stop);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls the service position once and reposts itself every 1000 ms while it is
            // playing, on the seek bar or, without one, on the time view. A position of -1 shows
            // "0:00".
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // The repost is skipped when playback is not playing, which ends the
                        // polling until updateNowPlayingUi restarts it.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setTimeText(TimeFormatter.format(pos));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeText.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };
    /**
     * Cached views; onStop clears titleText and seekBar so they are looked up again, and a null
     * titleText also signals updateNowPlayingUi to reload the title.
     */
    private TextView titleText;
    private TextView timeText;
    private SeekBar seekBar;

    /**
     * Looks up the time view on first use; with no such view the text is dropped.
     */
    private void setTimeText(String string) {
        if (timeText == null) {
            timeText = (TextView)findViewById(R.id.time_current);
        }
        if (timeText != null) {
            timeText.setText(string);
        }
    }

    private void setTitleText(String string) {
        // statusText is recorded even when the view is missing, so the saved bundle and the
        // receiver's checks stay in step with the last title requested.
        statusText = string;
        if (titleText == null) {
            titleText = (TextView)findViewById(R.id.track_title);
        }
        if (titleText != null) {
            titleText.setText(string);
        }
    }

    private void updateNowPlayingUi() {
        // Updates the control bar only while the service plays this playlist; another screen's
        // playback leaves it untouched.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.isActive()) {
                // The title is refreshed only when the cached view was cleared, which playTrack
                // and onStop do on purpose.
                if (titleText == null) {
                    String trackName = audioService.getNowPlayingText();
                    setTitleText(trackName);
                }
                int pos = audioService.getPosition();
                String timeString = pos != -1 ?  TimeFormatter.format(pos) : "0:00";
                setTimeText(timeString);
                if (audioService.isPlaying() && timeText != null) {
                    // Removing before posting keeps at most one progress poll queued on the time
                    // view.
                    timeText.removeCallbacks(progressRunnable);
                    timeText.postDelayed(progressRunnable, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            // Play and pause visibility follows the service's playing state.
            updateControls(audioService.isPlaying());
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean isPhoneCapable() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as phone-capable; only PHONE_TYPE_NONE blocks
        // ringtones.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203431_c9d4bb3a0c.PlaylistManager.action.SAVE", null,
                this, Shoutcastradio_1615203431_c9d4bb3a0c_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203431_c9d4bb3a0c_playlist.json");
        // The playlist is handed to the manager in a static slot before the SAVE intent, which
        // writes this screen's playlist file.
        Shoutcastradio_1615203431_c9d4bb3a0c_PlaylistManager.setLastPlaylist(playlist);
        startService(intent);
    }

    private void startRefreshAction() {
        boolean needsSpinner = true;
        // If the refresh menu item exists its action view is expanded as the spinner now;
        // otherwise refreshInProgress records the wish and onCreateOptionsMenu expands it once the
        // item exists.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            needsSpinner = false;
        }
        refreshInProgress = needsSpinner;
    }

    /**
     * Collapses the spinner and clears the pending wish, so a later menu rebuild does not show it
     * again.
     */
    private void stopRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshInProgress = false;
    }

    /**
     * Asks the manager to rebuild the playlist from the four resource arrays and save it
     * afterwards; the result returns as PLAYLIST_EXPANDED or ERROR.
     */
    private void loadExpandedPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615203431_c9d4bb3a0c.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Shoutcastradio_1615203431_c9d4bb3a0c_PlaylistManager.class);
        // An empty playlist with the fixed id and current modes is parked in the manager first,
        // matching the id used when building from resources so isSameAs treats the results as the
        // same list.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Shoutcastradio_1615203431_c9d4bb3a0c/radio_playlist_45";
        builder.playbackMode = Playlist.PlaybackMode.AUTOMATIC;
        builder.shuffleMode = getPlayMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.ownerClassName = this.getClass().getName();
        Shoutcastradio_1615203431_c9d4bb3a0c_PlaylistManager.setLastPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615203431_c9d4bb3a0c_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615203431_c9d4bb3a0c_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615203431_c9d4bb3a0c_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615203431_c9d4bb3a0c_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615203431_c9d4bb3a0c_playlist.json");
        // SAVE_AFTER_EXPANDING lets the manager write the file itself, so the EXPANDED handler
        // does not call savePlaylist.
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The spinner starts as soon as the request is out.
        startRefreshAction();
    }

    /**
     * Track from the launch intent to auto-play once both playlist and service are ready; -1 means
     * none.
     */
    private int autoPlayTrack = -1;

    /**
     * Installs the adapter on first use or swaps its playlist, restores the scroll position, and
     * runs the pending auto-play if the service is bound.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_shoutcastradio_1615203431_c9d4bb3a0c));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }
        // Scrolling comes after the adapter update, since the saved row must exist in the new
        // list.
        restoreListPosition();
        if (this.playlist != null && audioService != null) {
            // An explicit track wins over the default start at track 0; in both cases playback
            // starts only if the service is stopped, or paused on a different playlist, so an
            // existing session of this list is not restarted.
            if (autoPlayTrack >= 0) {
                boolean shouldPlay = false;
                boolean ourPlaylist = playlist.isSameAs(audioService.getPlaylist());
                // A paused service already holding this playlist is left paused.
                if (audioService.isStopped()) {
                    shouldPlay = true;
                } else if (audioService.isPaused()) {
                    if (!ourPlaylist) {
                        shouldPlay = true;
                    }
                }
                if (shouldPlay) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayOnStart = false;
            } else if (autoPlayOnStart) {
                // Same rules for the default start at track 0, which is requested only on a fresh
                // launch.
                boolean shouldPlay = false;
                boolean ourPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    shouldPlay = true;
                } else if (audioService.isPaused()) {
                    if (!ourPlaylist) {
                        shouldPlay = true;
                    }
                }
                if (shouldPlay) {
                    playTrack(0);
                }
                autoPlayOnStart = false;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.mivorio.dev315366.app303886.R.menu.radio_list_options_menu, menu);
        // With shareAsAction the share item is forced onto the toolbar with the share icon;
        // otherwise it is removed from the menu.
        if (shareAsAction) {
            MenuItem shareItem = menu.findItem(com.mivorio.dev315366.app303886.R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(com.mivorio.dev315366.app303886.R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(com.mivorio.dev315366.app303886.R.id.share);
        }
        // The refresh item stays only for expandable playlists; its reference is kept so the
        // spinner can be expanded and collapsed later.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(com.mivorio.dev315366.app303886.R.id.refresh);
            // A spinner requested before the menu existed is started now.
            if (refreshInProgress) {
                startRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(com.mivorio.dev315366.app303886.R.id.refresh);
        }
        // The superclass is given the inflater and menu with false as its third argument, and its
        // result is returned.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to an expandable playlist reloads it: re-expanded from resources if the
        // manager last expanded it, or loaded from the saved file with a 24 hour (86400000 ms) max
        // age if it was saved. Other statuses start nothing.
        if (playlistExpandable) {
            // AdManager.reset is called before the reload.
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615203431_c9d4bb3a0c_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                loadExpandedPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000L;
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
        // Records that the instance is being retained across a configuration change before
        // deferring to the superclass.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A pending fetch is saved as a parcelable, so onCreate can tell that track info was
        // requested and avoid a long cached load.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The description's scroll offset is read only while the dialog is showing; otherwise the
        // key is omitted and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(com.mivorio.dev315366.app303886.R.id.scrollview);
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
        // The spinner wish is stored under "StartProgressWhenActionReady" and restored into
        // refreshInProgress, so onCreateOptionsMenu can restart it.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    private PlayerType playerMode = PlayerType.STREAM;

    @Override
    public void onStart() {
        super.onStart();
        // The player type preference is read on each start into playerMode.
        playerMode = PodcastPreferences.getPlayerType(this);
        // Binding starts only when neither bound nor already binding; the audio service is bound
        // with a START intent for player type 3, and the cache service alongside it.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null, and onStop
        // unregisters and nulls it, so one registration is live at a time.
        if (audioReceiver == null) {
            // Audio broadcasts covered: state, now-playing text, position, track change and error,
            // all handled by AudioServiceReceiver.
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
        // Playlist manager broadcasts covered: loaded, not loaded, saved, expanded and error,
        // handled by PlaylistManagerReceiver.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615203431_c9d4bb3a0c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203431_c9d4bb3a0c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203431_c9d4bb3a0c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203431_c9d4bb3a0c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615203431_c9d4bb3a0c.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Refreshes the control bar from a service that stayed bound; a fresh bind updates it
        // again in onServiceConnected.
        updateNowPlayingUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding, so a running expansion is not overwritten with the old list.
        if (playlistExpandable) {
            if (!Shoutcastradio_1615203431_c9d4bb3a0c_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        // The cache pass is cancelled so it does not redraw a stopped screen.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Unbinding clears both flags so the next onStart binds again; audioService itself stays
        // set until onDestroy.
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
        // Cached views are dropped so the next start looks them up again and reloads the title.
        titleText = null;
        seekBar = null;
        // The spinner is collapsed; the saved bundle still carries refreshInProgress.
        stopRefreshAction();
    }

    @Override
    public void onDestroy() {
        // A running track info fetch is cancelled so its callback does not post dialog work to a
        // destroyed activity.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
        // The blink timer is stopped after the superclass has run.
        if (timeUpdater != null) timeUpdater.stop();
    }

    // Hands the loaded playlist to the audio service, keeping its current track where possible.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // When the service holds the same playlist content as a different instance, the new list
        // takes over the service's current track, located in the service list by index if it still
        // matches the playing item, or else in the new list by item and then by uri. Service
        // playlists of other screens are left in place.
        if (audioService != null && newPlaylist != null) {
            // A service with no playlist is simply given the new one below.
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // The check is against the activity's playlist field, which callers have already
                // set to newPlaylist.
                if (!servicePlaylist.isSameInstance((Object) playlist)) {
                    // A different playlist in the service belongs to other playback, so the method
                    // returns without handing over ours.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service list's current index is trusted only when the item at that index
                    // is the one the service is playing; -1 or a mismatch triggers a search.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Search by item first, then by uri. For example if the playing item
                            // sits at index 3 of the new list but the service list pointed at
                            // index 2, index 3 becomes current.
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // A track not found (-1) leaves the new list's current index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The service's playback state is copied so the list shows the right state for the
                // current row.
                newPlaylist.playerState = audioService.getState();
            }
            // The service gets the new list with player type 3.
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Updates the control bar and list from the audio service's local broadcasts, but only while
     * the service plays this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // Broadcasts about another screen's playlist are dropped before the action is
            // examined.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(intentAction)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // The state extra must name a PlaybackState constant; valueOf throws for any other
                // name, including null.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(stateName);
                switch (playbackState) {
                    case Playing: {
                        updateNowPlayingUi();
                        updateControls(true);
                        stopBlinking();
                        break;
                    }
                    // Paused shows the play button and starts blinking the elapsed time.
                    case Paused: {
                        updateControls(false);
                        startBlinking();
                        break;
                    }
                    // Stopped resets the progress and clears the title, unless it already shows
                    // the no_track text.
                    case Stopped: {
                        resetProgress();
                        updateControls(false);
                        stopBlinking();
                        if (statusText != null) {
                            if (!statusText.equals(getString(com.mivorio.dev315366.app303886.R.string.no_track))) {
                                setTitleText("");
                            }
                        }
                        break;
                    }
                    // Preparing shows the new track's title and the pause button and resets
                    // progress, so the bar does not show the previous track's time.
                    case Preparing: {
                        if (audioService != null) {
                            String titleText = audioService.getNowPlayingText();
                            setTitleText(titleText);
                        }
                        updateControls(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    }
                    default:
                        break;
                }
                // After any state change the list is redrawn so row indicators follow the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(intentAction)) {
                if (seekBar != null) {
                    // The seek position defaults to 0 when the extra is missing, and the time text
                    // updates with or without a seek bar.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                String titleText = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track string; a non-empty text while the service is
                // stopped becomes blank unless the title already reads no_track, matching the
                // Stopped handling.
                if (titleText == null || titleText.length() == 0) {
                    titleText = getString(com.mivorio.dev315366.app303886.R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(com.mivorio.dev315366.app303886.R.string.no_track))) {
                            titleText = "";
                        }
                    }
                }
                setTitleText(titleText);
            } else if ("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(intentAction)) {
            } else if ("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(intentAction)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTitleText(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies the playlist manager's results: a loaded or expanded playlist replaces the current
     * one and is synced into the service, a missing saved playlist triggers expansion, and an
     * expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203431_c9d4bb3a0c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // wasListening is computed before the playlist is replaced: true when the service
                // has no playlist or holds one equivalent to the old list.
                boolean wasListening = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatModeDefault();
                Playlist.ShuffleMode shuffleMode = getPlayMode();
                // The manager hands over its last playlist through a static slot; a null slot
                // leaves the screen unchanged.
                Playlist newPlaylist = Shoutcastradio_1615203431_c9d4bb3a0c_PlaylistManager.getLastPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    // Loaded playlists get the default repeat mode and the stored shuffle mode,
                    // overriding whatever the file held.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Sync first so the new list takes over the service's current track before the
                    // adapter redraws with it.
                    syncServicePlaylist(playlist);
                    refreshList();
                    // The loaded list, now carrying the current modes, is saved back through the
                    // manager.
                    savePlaylist();
                    // When the service was on this playlist or had none, it is handed the new
                    // instance again with player type 3.
                    if (wasListening) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateNowPlayingUi();
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203431_c9d4bb3a0c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so the list is rebuilt from the resource
                // arrays.
                loadExpandedPlaylist();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203431_c9d4bb3a0c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean wasListening = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatModeDefault();
                Playlist.ShuffleMode shuffleMode = getPlayMode();
                Playlist newPlaylist = Shoutcastradio_1615203431_c9d4bb3a0c_PlaylistManager.getLastPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Same adoption as for a loaded playlist, without savePlaylist since the
                    // expand request already asked the manager to save.
                    syncServicePlaylist(playlist);
                    refreshList();
                    if (wasListening) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // The spinner stops after every expanded broadcast, even when the slot held no
                // playlist.
                stopRefreshAction();
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203431_c9d4bb3a0c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615203431_c9d4bb3a0c.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The status extra must name a PlaylistStatus constant or valueOf throws; only
                    // ERROR_EXPANDING changes the UI here.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING: {
                            stopRefreshAction();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }
}
