package com.mivorio.dev315366.app303886;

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
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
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

public class Shoutcastradio_1615206047_4e0d7ee3af extends MivorioActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{

    private static boolean firstLaunch = true;
    private static MivorioActivity.ParentChecker sParentChecker = new MivorioActivity.ParentChecker();
    private int toolbarColor;
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheServiceBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private CacheSyncTask cacheTask;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem pendingItem;
    TrackInfoTask infoTask;
    volatile String lastBadHtml;
    private boolean playlistExpandable;
    private boolean pendingInitialPlay;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    private boolean progressPendingStart;
    private boolean refreshActionNeeded;
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheObserver cacheObserver;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    int themeIndex = -1;
    private int pendingPermissionCode = -1;
    private int pendingRingtoneType = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast statusToast = null;
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareShownAsAction = true;
    private boolean timeBlinkVisible = false;
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    private int pendingAutoPlayTrack = -1;

    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The binder holds a reference to the service; the result can be null if that
            // reference has been cleared, which the checks below allow for.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            isLiveRadio();
            updatePlaybackUi();
            if (audioService != null && isPlaylistActive()
                    && audioService.getState() == AudioService.PlaybackState.Paused)
                startBlinking();
            if (playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0)
                {
                    // Adopting the service's own instance keeps its current index and playback
                    // state instead of replacing them with the activity's fresh copy.
                    if (playlist.isSameAs(servicePlaylist))
                    {
                        playlist = servicePlaylist;
                        // The service expects player type 3 for this screen; the same value is set
                        // wherever the playlist is handed over.
                        audioService.playerType = 3;
                        audioService.setAutoPlay(isAudioCacheEnabled());
                        isAudioCacheEnabled();
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                } else
                {
                    // An empty or missing service playlist means nothing else owns playback, so
                    // the activity's playlist is installed.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(isAudioCacheEnabled());
                }
                isAudioCacheEnabled();
                // An explicit track from the launching intent wins over the default start at track
                // 0, and clears both pending flags so neither fires again.
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                boolean mayStart = audioService.isStopped() || audioService.isPaused() && !samePlaylist;
                if (pendingAutoPlayTrack >= 0)
                {
                    if (mayStart)
                        playTrack(pendingAutoPlayTrack);
                    pendingAutoPlayTrack = -1;
                    pendingInitialPlay = false;
                    return;
                }
                if (pendingInitialPlay)
                {
                    if (mayStart)
                        playTrack(0);
                    pendingInitialPlay = false;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;
            // Both cache file names must be set before the cache service is used; they identify
            // the shared index and this screen's playlist cache.
            cacheService.setCacheFile("audio_cache.dat");
            cacheService.mergeCache("Shoutcastradio_1615206047_4e0d7ee3af_cache.dat");
            isAudioCacheEnabled();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            cacheServiceBound = false;
            // The observer belongs to the lost connection and is dropped so it is not reused after
            // a rebind.
            cacheObserver = null;
            isAudioCacheEnabled();
        }
    };

    // Toggles the elapsed time label to make it blink while paused
    private Blinker blinker = new Blinker(new Runnable()
    {
        @Override
        public final void run()
        {
            if (currentTimeView != null)
            {
                TextView view;
                int visibility;
                if (timeBlinkVisible)
                {
                    view = currentTimeView;
                    visibility = 0;
                } else
                {
                    view = currentTimeView;
                    visibility = 4;
                }
                view.setVisibility(visibility);
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    /**
     * Reschedules itself every second only while the service reports playing, so a pause or stop
     * ends the loop without explicit removal.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int position = audioService.getPosition();
                    // A position of -1 means no position is known; the bar is still set to it and
                    // the label shows "0:00".
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else
                    {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                    return;
                }
                isLiveRadio();
                int position = audioService.getPosition();
                if (position != -1)
                    setTimeText(TimeFormatter.format(position));
                else
                    setTimeText("0:00");
                if (audioService.isPlaying())
                    currentTimeView.postDelayed(progressUpdater, 1000L);
            }
        }
    };

    /**
     * Builds the share text. Example: title "Song", artist "A", year "1999" gives "Song (A,
     * 1999)"; a shareable item adds " " and its uri. With no title the uri alone is used, and with
     * neither the string is formatted with "".
     */
    private String getNowPlayingText(AudioItem item)
    {
        String s = "";
        if (item != null)
        {
            String title = item.title;
            if (title != null && title.length() > 0)
            {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist;
                if (artist != null && artist.length() > 0)
                    hasArtist = true;
                else
                    hasArtist = false;
                boolean hasAlbum;
                if (album != null && album.length() > 0)
                    hasAlbum = true;
                else
                    hasAlbum = false;
                boolean hasYear;
                if (year != null && year.length() > 0)
                    hasYear = true;
                else
                    hasYear = false;
                if (hasArtist || hasAlbum || hasYear)
                {
                    String s1 = title + " (";
                    if (hasArtist)
                    {
                        s1 = s1 + artist;
                        if (hasAlbum)
                            s1 = s1 + ", " + album;
                        if (hasYear)
                            s1 = s1 + ", " + year;
                    } else
                    if (hasAlbum)
                    {
                        s1 = s1 + album;
                        if (hasYear)
                            s1 = s1 + ", " + year;
                    } else
                    if (hasYear)
                        s1 = s1 + year;
                    title = s1 + ")";
                }
                // The space is only added when the title is non-empty, so a bare uri carries no
                // leading blank.
                s = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else
            {
                String uri = item.uri;
                if (uri != null && uri.length() > 0)
                    s = item.uri;
            }
        }
        return getString(R.string.listening_to, s);
    }

    /**
     * Code 1, 2 and 3 map to ringtone types 1, 2 and 4; the pending fields remember the request
     * across the permission dialog and are reset to -1 on every exit path.
     */
    private void requestStoragePermissionAndSet(int i, int newType)
    {
        pendingPermissionCode = i;
        pendingRingtoneType = newType;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialoginterface, int which)
                    {
                        switch (which)
                        {
                        // -2 is the negative button and -1 the positive one in DialogInterface;
                        // anything else is treated as a refusal.
                        case -2:
                            pendingPermissionCode = -1;
                            pendingRingtoneType = -1;
                            return;

                        case -1:
                            // The stored code is passed as the request code so
                            // onRequestPermissionsResult can tell which sound type was asked for.
                            ActivityCompat.requestPermissions(Shoutcastradio_1615206047_4e0d7ee3af.this, new String[] {
                                "android.permission.WRITE_EXTERNAL_STORAGE"
                            }, pendingPermissionCode);
                            return;

                        default:
                            pendingPermissionCode = -1;
                            pendingRingtoneType = -1;
                            return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialoginterface)
                    {
                        pendingPermissionCode = -1;
                        pendingRingtoneType = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE"
            }, i);
            return;
        }
        // Reached only when the storage permission is already granted, so the ringtone is set at
        // once.
        switch (i)
        {
        case 1:
            setAsRingtone(newType, 1);
            break;

        case 2:
            setAsRingtone(newType, 2);
            break;

        case 3:
            setAsRingtone(newType, 4);
            break;

        default:
            break;
        }
        pendingPermissionCode = -1;
        pendingRingtoneType = -1;
    }

    /**
     * The argument is the maximum age in milliseconds of a saved playlist the manager may reuse; 0
     * forces a fresh load.
     */
    private void loadPlaylist(long l)
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615206047_4e0d7ee3af_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * May be called from a background task, so the dialog work is posted to the main thread
     * handler.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo info)
    {
        infoTask = null;
        pendingItem = null;
        if (handler != null)
        {
            handler.post(new Runnable() {

                @Override
                public final void run()
                {
                    // The progress dialog (id 3) is removed before the info dialog (id 2) is shown
                    // so only one is visible.
                    removeDialog(3);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * The mode is applied to both the activity's and the service's playlist, since they can be
     * separate objects, and is then persisted.
     */
    private void setShuffleMode(Playlist.ShuffleMode shufflemode, String s)
    {
        if (playlist != null)
            playlist.shuffleMode = shufflemode;
        Playlist playlist1;
        if (audioService != null)
            playlist1 = audioService.getPlaylist();
        else
            playlist1 = null;
        if (playlist1 != null)
            playlist1.shuffleMode = shufflemode;
        SharedPreferences sharedpreferences = getAudioPreferences();
        if (sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", shufflemode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
            showToast(s);
    }

    private void setRepeatMode(Playlist.RepeatMode repeatmode, String s)
    {
        if (audioService != null)
            audioService.setRepeatMode(repeatmode);
        if (playlist != null)
            playlist.repeatMode = repeatmode;
        SharedPreferences sharedpreferences = getAudioPreferences();
        if (sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
            showToast(s);
    }

    private void fillTrackInfo(AudioItem item, StreamInfo info)
    {
        String shoutcastText;
        // StreamInfo.empty() is compared by identity; it marks a stream whose metadata was not
        // fetched.
        if (info != null && info != StreamInfo.empty())
        {
            String property = System.getProperty("line.separator");
            // With a song title the dialog title becomes the item title, a blank line, then the
            // song, e.g. "Station\n\nSong".
            trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + property + property + info.getSongTitle()
                    : item.title;
            // serverStatus 0 is shown as offline, any other value as online.
            shoutcastText = new StringBuilder()
                    .append(getString(info.serverStatus != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline)).append(property)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(property)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(info.peakListeners))).append(property)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(info.maxListeners))).append(property)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(info.bitrate))).toString();
        } else
        {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Stream info carries no artist, album or year, so those fields are cleared and their rows
        // get hidden in onPrepareDialog.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    private void showConfirmDialog(String s, DialogInterface.OnClickListener onclicklistener, DialogInterface.OnCancelListener oncancellistener)
    {
        new AlertDialog.Builder(this).setMessage(s).setPositiveButton(android.R.string.ok, onclicklistener).setNegativeButton(android.R.string.cancel, onclicklistener).setOnCancelListener(oncancellistener).create().show();
    }

    /**
     * The pause button is shown only when playing and this screen's playlist is the one loaded in
     * the service; otherwise play is shown. 8 is GONE and 0 is VISIBLE.
     */
    private void updatePlayPauseButtons(boolean flag)
    {
        boolean flag1;
        if (flag && isPlaylistActive())
            flag1 = true;
        else
            flag1 = false;
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        {
            if (flag1)
                playButton.setVisibility(8);
            else
                playButton.setVisibility(0);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (flag1)
            {
                pauseButton.setVisibility(0);
                return;
            }
            pauseButton.setVisibility(8);
        }
    }

    private static boolean isSeekable()
    {
        return false;
    }

    private boolean cachedFileExists(String s)
    {
        return cacheService != null && s != null && s.length() > 0
                && new File(cacheService.getCacheFilePath(s)).exists();
    }

    /**
     * Returns false for null or for the uri recorded in lastBadHtml, so a stream already found
     * unusable is not queried again.
     */
    private boolean isNewHtml(String s)
    {
        return s != null && !s.equals(lastBadHtml);
    }

    private void requestWriteSettingsPermission(int i, int newType)
    {
        pendingPermissionCode = i;
        pendingRingtoneType = newType;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialoginterface, int which)
            {
                switch (which)
                {
                case -2:
                    pendingPermissionCode = -1;
                    pendingRingtoneType = -1;
                    return;

                case -1:
                    // Opens the system screen for granting write-settings; the result returns to
                    // onActivityResult with request code 50.
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                    startActivityForResult(intent, 50);
                    return;

                default:
                    pendingPermissionCode = -1;
                    pendingRingtoneType = -1;
                    return;
                }
            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialoginterface)
            {
                pendingPermissionCode = -1;
                pendingRingtoneType = -1;
            }
        });
    }

    // Hands the loaded playlist to the audio service, keeping its current track where possible
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.isLoggingEnabled();
                // Only when the service holds another object than this playlist does the index
                // need to be remapped.
                if (!servicePlaylist.isSameInstance((Object) playlist))
                {
                    // A different playlist in the service is left untouched so playback of another
                    // screen is not replaced.
                    if (!servicePlaylist.isSameAs(newPlaylist))
                        return;
                    int index = servicePlaylist.getCurrentIndex();
                    // An index of -1, or one pointing at a different track than the service plays,
                    // means the stored index cannot be trusted.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null)
                        {
                            index = newPlaylist.indexOf(current);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(current.uri);
                        } else
                        {
                            index = -1;
                        }
                    }
                    // An index not found in the new list is ignored, leaving the new playlist's
                    // own index.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The new playlist takes over the live playback state so the list and buttons stay
                // consistent.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    private void showToast(String s)
    {
        if (s != null && s.length() > 0)
        {
            // A single toast is reused so rapid messages replace each other instead of queueing.
            if (statusToast == null)
                statusToast = Toast.makeText(this, "", 0);
            if (statusToast != null)
            {
                statusToast.setText(s);
                statusToast.show();
            }
        }
    }

    private static boolean isLiveRadio()
    {
        return true;
    }

    /**
     * -1 means no color was supplied; the control color then comes from the toolbar theme. If the
     * theme gives none, primaryColor keeps its previous value.
     */
    private void applyThemeColor(int i)
    {
        if (i == -1)
        {
            int themeRes = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if (themeRes != 0)
            {
                i = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeRes));
                primaryColor = i;
            }
        } else
        {
            primaryColor = i;
        }
        secondaryColor = primaryColor;
        int themeRes = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if (themeRes != 0)
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.obtainTheme(this, themeRes), primaryColor);
        ImageView imageview = (ImageView) findViewById(R.id.play);
        if (imageview != null)
            imageview.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        ImageView imageview1 = (ImageView) findViewById(R.id.pause);
        if (imageview1 != null)
            imageview1.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        TextView textview = (TextView) findViewById(R.id.track_title);
        if (textview != null)
            textview.setTextColor(primaryColor);
        TextView textview1 = (TextView) findViewById(R.id.time_current);
        if (textview1 != null)
            textview1.setTextColor(primaryColor);
        ImageView imageview2 = (ImageView) findViewById(R.id.stop);
        if (imageview2 != null)
            imageview2.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Type is 1 for ringtone, 2 for notification and 4 for alarm; live streams and devices without
     * telephony for type 1 are refused with a toast.
     */
    private void setAsRingtone(int i, int type)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem item;
                if (playlist.isValidIndex(i))
                    item = playlist.getItem(i);
                else
                    item = null;
                if (item != null)
                {
                    if (item.trackType.isStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), 1).show();
                        return;
                    }
                    // Without telephony only the phone ringtone is refused; notification and alarm
                    // sounds still go ahead.
                    if (!hasTelephony() && type == 1)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), 1).show();
    }

    private void setTimeText(String s)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(s);
    }

    private static boolean showsNowPlayingText()
    {
        return true;
    }

    /**
     * Starts playback through the service and binds if not yet bound; the title view is reset so
     * the next update reloads it. Nothing happens if the adapter has no item at that index or the
     * service is absent.
     */
    private void playTrack(int i)
    {
        if (playlist != null)
            playlist.setCurrentIndex(i);
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if ((adapter != null ? (AudioItem) adapter.getItem(i) : null) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.playerType = 3;
            // Cache is turned off for playback started here.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", i);
            startService(intent);
            trackTitleView = null;
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, 1);
                return;
            }
            updatePlaybackUi();
        }
    }

    private void setTrackTitle(String s)
    {
        statusText = s;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(s);
    }

    private static boolean isAudioCacheEnabled()
    {
        return false;
    }

    private static Playlist.RepeatMode getRepeatMode()
    {
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Only 1, 2 and 4 are valid; any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int i)
    {
        int res;
        if (i != 4)
        {
            switch (i)
            {
            case 1:
                res = R.string.ringtone;
                break;

            case 2:
                res = R.string.notification_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(i)));
            }
        } else
        {
            res = R.string.alarm_sound;
        }
        return getString(res);
    }

    private static String getAnalyticsEventName()
    {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * The playlist template is handed to the manager before the intent is sent, so the service can
     * build from it and save the result.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.class);
        Playlist.PlaylistBuilder playlistbuilder = new Playlist.PlaylistBuilder(this);
        playlistbuilder.id = "Shoutcastradio_1615206047_4e0d7ee3af/radio_playlist_85";
        playlistbuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistbuilder.shuffleMode = getShuffleMode();
        playlistbuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistbuilder.ownerClassName = getClass().getName();
        Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.setCurrentPlaylist(playlistbuilder.build());
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615206047_4e0d7ee3af_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter the first time, then only swaps its playlist, and restores the saved
     * scroll position.
     */
    private void refreshTrackList()
    {
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_shoutcastradio_1615206047_4e0d7ee3af));
        } else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        restoreListPosition();
        if (playlist != null && audioService != null)
        {
            if (pendingAutoPlayTrack >= 0)
            {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Auto-play starts only if the service is stopped, or is paused on a different
                // playlist, so ongoing playback is not interrupted.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                    playTrack(pendingAutoPlayTrack);
                pendingAutoPlayTrack = -1;
            } else
            {
                if (!pendingInitialPlay)
                    return;
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                    playTrack(0);
            }
            // Reached only when a start was pending, so the flag is cleared after one attempt
            // whether or not playback started.
            pendingInitialPlay = false;
        }
    }

    private SharedPreferences getAudioPreferences()
    {
        return getSharedPreferences("com.mivorio.dev315366.app303886.AudioActivity", 0);
    }

    private Playlist.ShuffleMode getShuffleMode()
    {
        String savedMode = getAudioPreferences().getString("PLAYLIST_MODE", null);
        Playlist.ShuffleMode shufflemode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if (shufflemode == null)
        {
            if (playlist != null)
                shufflemode = playlist.shuffleMode;
            else
            if (audioService != null)
                shufflemode = audioService.getShuffleMode();
            else
                shufflemode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shufflemode;
    }

    private void restoreListPosition()
    {
        SharedPreferences sharedpreferences = getPreferences(0);
        if (sharedpreferences != null)
        {
            int i = sharedpreferences.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(i);
        }
    }

    private void saveListPosition()
    {
        if (layoutManager != null)
        {
            // -1 means no item is fully visible, and 0 is stored instead so restore does not
            // scroll to an invalid position.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1)
                position = 0;
            SharedPreferences sharedpreferences = getPreferences(0);
            if (sharedpreferences != null)
            {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", position);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.playbackState.name());
                        // The playback state and current index are saved next to the scroll
                        // position.
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void stopBlinking()
    {
        if (blinker != null && currentTimeView != null)
        {
            blinker.stop();
            currentTimeView.setVisibility(0);
        }
    }

    private boolean isPlaylistActive()
    {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Before API 23 the write-settings grant does not exist and is treated as granted.
     */
    private boolean canWriteSettings()
    {
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    private void resetProgress()
    {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeText("0:00");
    }

    private boolean hasTelephony()
    {
        TelephonyManager telephonymanager = (TelephonyManager) getSystemService("phone");
        // A missing telephony manager counts as telephony present; phone type 0 is
        // PHONE_TYPE_NONE.
        return telephonymanager == null || telephonymanager.getPhoneType() != 0;
    }

    private static boolean isExternalStorageMounted()
    {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * If the menu item does not exist yet, the start is deferred and picked up in
     * onCreateOptionsMenu.
     */
    private void startRefreshAnimation()
    {
        boolean flag;
        if (refreshItem != null)
        {
            MenuItemCompat.expandActionView(refreshItem);
            flag = false;
        } else
        {
            flag = true;
        }
        progressPendingStart = flag;
    }

    private void stopRefreshAnimation()
    {
        if (refreshItem != null)
            MenuItemCompat.collapseActionView(refreshItem);
        progressPendingStart = false;
    }

    private void startBlinking()
    {
        if (blinker != null)
            blinker.start();
    }

    /**
     * Only updates the UI while this screen's playlist is the one loaded in the service.
     */
    private void updatePlaybackUi()
    {
        if (audioService != null && isPlaylistActive())
        {
            if (audioService.isActive())
            {
                // The title is filled only when the view is not cached, so a title set by a
                // broadcast is not overwritten.
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int position = audioService.getPosition();
                setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (audioService.isPlaying() && currentTimeView != null)
                {
                    currentTimeView.removeCallbacks(progressUpdater);
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else
            {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The manager reads the playlist from its static holder, so it is set before the save intent
     * starts.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615206047_4e0d7ee3af_playlist.json");
        Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    public final void onItemClick(int i)
    {
        if (i < 0)
            return;
        playTrack(i);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int i)
    {
        if (playlist != null && playlist.isValidIndex(i))
        {
            AudioItem item = playlist.getItem(i);
            if (item != null)
            {
                menu.setHeaderTitle(item.title);
                // Group ids encode the action: 6 info, 1 ringtone, 2 notification, 3 alarm, 4
                // share; the item id carries the track index.
                menu.add(6, i, 0, R.string.audio_context_menu_track_info);
            } else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony())
                menu.add(1, i, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, i, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, i, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, i, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Shoutcastradio_1615206047_4e0d7ee3af_activity_title);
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
        return sParentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onActivityResult(int i, int j, Intent intent)
    {
        // 50 is the request code used for the write-settings screen; on return the storage step
        // resumes only if a request is still pending.
        if (i == 50)
        {
            if (canWriteSettings())
            {
                if (pendingPermissionCode != -1 && pendingRingtoneType != -1)
                    requestStoragePermissionAndSet(pendingPermissionCode, pendingRingtoneType);
            } else
            {
                pendingPermissionCode = -1;
                pendingRingtoneType = -1;
            }
        }
        super.onActivityResult(i, j, intent);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if (view == null)
            return;
        int id = view.getId();
        if (id == R.id.play)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Without a playlist the service is told to play index 0.
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                startService(intent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else
        if (id == R.id.pause)
        {
            if (audioService != null)
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        } else
        if (id == R.id.stop)
        {
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        } else
        if (id == R.id.prev)
        {
            if (isPlaylistActive())
            {
                // When the service plays this playlist it moves the track; otherwise only the
                // local selection moves and the list is redrawn.
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null)
            {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
        } else
        if (id == R.id.next)
        {
            if (isPlaylistActive())
            {
                startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null)
            {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
        } else
        if (id == R.id.indicator_shuffle)
        {
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
            {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                return;
            }
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else
        if (id == R.id.indicator_repeat)
        {
            Playlist.RepeatMode repeatmode = playlist != null && playlist.repeatMode != null
                    ? playlist.repeatMode : Playlist.RepeatMode.OFF;
            switch (repeatmode)
            {
            case OFF:
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                break;

            case ONE_TRACK:
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                return;

            case ALL_TRACKS:
                setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                break;

            default:
                break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // Item id -1 carries no track index and goes to the default handling.
        if (itemId == -1)
            return super.onContextItemSelected(item);
        int groupId = item.getGroupId();
        if (groupId == 6)
        {
            if (playlist != null)
            {
                // Stores the item and shows the progress dialog; onPrepareDialog for id 3 then
                // starts the info lookup.
                AudioItem audioitem = playlist.getItem(itemId);
                if (audioitem != null)
                {
                    pendingItem = audioitem;
                    showDialog(3);
                }
            }
            return true;
        }
        switch (groupId)
        {
        case 1:
            if (ringtoneEnabled)
            {
                if (canWriteSettings())
                    requestStoragePermissionAndSet(1, itemId);
                else
                    requestWriteSettingsPermission(1, itemId);
            }
            break;

        case 2:
            if (notificationEnabled)
            {
                if (canWriteSettings())
                    requestStoragePermissionAndSet(2, itemId);
                else
                    requestWriteSettingsPermission(2, itemId);
            }
            break;

        case 3:
            if (alarmEnabled)
            {
                if (canWriteSettings())
                    requestStoragePermissionAndSet(3, itemId);
                else
                    requestWriteSettingsPermission(3, itemId);
            }
            break;

        case 4:
            if (shareEnabled)
            {
                Intent intent = null;
                if (playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(itemId);
                    if (audioitem != null)
                    {
                        String s = getNowPlayingText(audioitem);
                        // An empty share text falls back to the station name.
                        String text = s.length() == 0
                                ? getString(R.string.listening_to, StationNames.getStationName(this, themeIndex)) : s;
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", text);
                    } else
                    {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
                if (intent != null)
                    startActivity(intent);
            }
            break;

        case 11:
            if (playlist != null)
            {
                AudioItem audioitem = playlist.getItem(itemId);
                if (audioitem != null && audioitem.isDownloadable() && !audioitem.trackType.isStream())
                {
                    // Separate request codes keep the play and load pending intents from replacing
                    // each other.
                    int requestCode = RequestCodes.next();
                    Playlist currentPlaylist = playlist;
                    String title = audioitem.title;
                    Intent playIntent = new Intent("com.mivorio.dev315366.app303886.audio.action.PLAY", null, this, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", itemId);
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    if (currentPlaylist != null)
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_ID", currentPlaylist.id);
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.getActionPrefix());
                    if (title != null && !title.isEmpty())
                        playIntent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                    Intent loadIntent = Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1615206047_4e0d7ee3af_playlist.json");
                    // The load intent lets the service reload the playlist when the downloaded
                    // track starts playing later.
                    playIntent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                    PendingIntent pendingintent = PendingIntent.getService(this, requestCode, playIntent, 0);
                    if (pendingintent != null)
                    {
                        if (cacheService != null)
                        {
                            // A bound cache service is called directly; otherwise the download is
                            // sent as a service intent with the same autoplay data.
                            cacheService.download(audioitem.uri, false, true, pendingintent);
                        } else
                        {
                            Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioitem.uri);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", pendingintent);
                            startService(downloadIntent);
                        }
                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                    } else
                    {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, 1).show();
                    }
                }
            }
            break;

        case 12:
            if (playlist != null)
            {
                AudioItem audioitem = playlist.getItem(itemId);
                if (audioitem != null && audioitem.isDownloadable() && !audioitem.trackType.isStream())
                {
                    if (cacheService == null)
                    {
                        Intent downloadIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioitem.uri);
                        downloadIntent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                        startService(downloadIntent);
                    } else
                    {
                        cacheService.downloadIfMissing(audioitem.uri);
                    }
                }
            }
            break;

        case 13:
            if (playlist != null && cacheService != null)
            {
                AudioItem audioitem = playlist.getItem(itemId);
                if (audioitem != null)
                    cacheService.cancelDownload(audioitem.uri);
            }
            break;

        case 14:
        case 15:
            playTrack(itemId);
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            break;

        case 16:
            // Pause and stop only apply when the chosen track is the current one in the playlist
            // the service is playing.
            if (audioService != null && playlist != null
                    && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
            {
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;

        case 17:
            if (audioService != null && playlist != null
                    && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
            {
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;

        case 18:
            if (audioService != null && playlist != null)
            {
                boolean changed = false;
                if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                {
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    // Resetting rewinds the playing track; cached positions are reset to 0 for
                    // other tracks too when the cache service is bound.
                    audioService.rewind();
                    if (cacheService != null)
                        cacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                    changed = true;
                } else
                if (cacheService != null)
                {
                    cacheService.setDownloadedSize(playlist.getUri(itemId), 0);
                    changed = true;
                }
                if (changed)
                {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            break;

        case 19:
            if (playlist != null)
            {
                AudioItem audioitem = playlist.getItem(itemId);
                if (audioitem != null)
                {
                    if (cacheService == null)
                    {
                        Intent deleteIntent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioitem.uri);
                        startService(deleteIntent);
                    } else
                    {
                        cacheService.deleteDownload(audioitem.uri);
                    }
                }
            }
            break;

        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615206047_4e0d7ee3af_activity_title);
        ViewStub viewstub = (ViewStub) findViewById(R.id.music_controls);
        if (viewstub != null)
        {
            viewstub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated layout keeps the ids from its own XML.
            viewstub.setInflatedId(-1);
            if (viewstub.inflate() == null)
                viewstub.setVisibility(8);
        }
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeIndex == -1)
            themeIndex = StationNames.getTitleResId(this);
        boolean restoringTrackInfo;
        if (bundle != null)
        {
            restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            // The key "LastBad7Html" must match the one written in onSaveInstanceState.
            lastBadHtml = bundle.getString("LastBad7Html");
            pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // A lookup still running at save time means the info dialog must be restored, which
            // also forces a fresh playlist load.
            if (pendingItem != null)
                restoringTrackInfo = true;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            progressPendingStart = bundle.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else
        {
            restoringTrackInfo = false;
        }
        Intent intent = getIntent();
        boolean fromNotification;
        if (intent != null)
        {
            pendingAutoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } else
        {
            fromNotification = false;
        }
        // Auto-play at track 0 only on a fresh start that did not come from the notification.
        pendingInitialPlay = bundle == null && !fromNotification;
        // While the manager is already loading, no second load starts; its broadcast will deliver
        // the playlist.
        if (!Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_types, R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_files);
            if (playlistExpandable)
            {
                refreshActionNeeded = true;
                // 86400000 ms is one day; a cached playlist younger than that is reused unless
                // track info is showing, which forces 0.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else
            {
                Playlist.PlaylistBuilder playlistbuilder = new Playlist.PlaylistBuilder(this);
                playlistbuilder.id = "Shoutcastradio_1615206047_4e0d7ee3af/radio_playlist_85";
                Playlist.PlaylistBuilder playlistbuilder1 = playlistbuilder.withResources(this,
                        R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_files,
                        R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_titles,
                        R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_descriptions,
                        R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_types);
                playlistbuilder1.source = Playlist.PlaylistSource.AUTOMATIC;
                playlistbuilder1.shuffleMode = getShuffleMode();
                playlistbuilder1.repeatMode = Playlist.RepeatMode.OFF;
                playlistbuilder1.ownerClassName = getClass().getName();
                playlist = playlistbuilder1.build();
                refreshTrackList();
            }
        } else
        {
            if (bundle == null)
            {
                refreshActionNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_types, R.array.Shoutcastradio_1615206047_4e0d7ee3af_track_files);
            }
            if (Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.isExpanding(this))
                startRefreshAnimation();
        }
        // 3 is AudioManager.STREAM_MUSIC, so volume keys change media volume.
        setVolumeControlStream(3);
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();
        applyThemeColor(-1);
    }

    @Override
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog;
        switch (i)
        {
        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            // Either closing path clears showingTrackInfo so the dialog is not restored after a
            // configuration change.
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialoginterface, int which)
                {
                    showingTrackInfo = false;
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public final void onCancel(DialogInterface dialoginterface)
                {
                    showingTrackInfo = false;
                }
            }).create();
            break;

        case 3:
            ProgressDialog progressdialog = new ProgressDialog(this);
            dialog = progressdialog;
            progressdialog.setMessage(getString(R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public final void onCancel(DialogInterface dialoginterface)
                {
                    // Cancelling stops the running lookup and drops the dialog so a late result
                    // does not reopen it.
                    if (infoTask != null)
                    {
                        infoTask.cancel(true);
                        infoTask = null;
                        pendingItem = null;
                        removeDialog(3);
                    }
                }
            });
            break;

        default:
            dialog = super.onCreateDialog(i);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getMenuInflater();
        menuinflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareShownAsAction)
        {
            MenuItem menuitem = menu.findItem(R.id.share);
            if (menuitem != null)
            {
                // 2 is SHOW_AS_ACTION_ALWAYS.
                menuitem.setShowAsAction(2);
                if (menuitem != null)
                {
                    menuitem.setShowAsAction(2);
                    menuitem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        if (refreshActionNeeded)
        {
            refreshItem = menu.findItem(R.id.refresh);
            // Starts an animation requested before the menu existed.
            if (progressPendingStart)
                startRefreshAnimation();
        } else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuinflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy()
    {
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
        if (blinker != null) blinker.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean handled;
        switch (menuitem.getItemId())
        {
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, 1).show();
            handled = true;
            break;

        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            handled = true;
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
                break;
            }
            handled = false;
            break;

        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
                break;
            }
            handled = false;
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
                break;
            }
            handled = false;
            break;

        case R.id.share:
            String s = "";
            if (audioService != null && audioService.isActive())
            {
                String nowPlaying = audioService.getNowPlayingText();
                // The placeholder for no track is not shared as listening text.
                if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                    s = getString(R.string.listening_to, nowPlaying);
                AudioItem audioitem = audioService.getCurrentItem();
                if (audioitem != null && audioitem.isRemote())
                {
                    if (s.length() > 0)
                        s = s + " ";
                    s = s + audioitem.uri;
                }
            } else
            if (playlist != null && playlist.getCurrentIndex() != -1)
            {
                s = getNowPlayingText(playlist.getCurrentItem());
            }
            String text = s.length() == 0
                    ? getString(R.string.listening_to, StationNames.getStationName(this, themeIndex)) : s;
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", text);
            startActivity(intent);
            handled = true;
            break;

        // Shuffle changes return false so the menu still reaches the parent handler.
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
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            handled = true;
            break;

        default:
            handled = false;
            break;
        }
        return handled || super.onOptionsItemSelected(menuitem);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        saveListPosition();
        // Set again in onRetainCustomNonConfigurationInstance when the pause belongs to a
        // configuration change.
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        if (i == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView textview = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textview != null)
                {
                    textview.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }
                View view = trackInfoView.findViewById(R.id.artist_heading);
                View view1 = trackInfoView.findViewById(R.id.artist_line);
                TextView textview1 = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (view != null)
                        view.setVisibility(0);
                    if (view1 != null)
                        view1.setVisibility(0);
                    if (textview1 != null)
                    {
                        textview1.setText(trackInfoArtist);
                        textview1.setVisibility(0);
                    }
                } else
                {
                    if (view != null)
                        view.setVisibility(8);
                    if (view1 != null)
                        view1.setVisibility(8);
                    if (textview1 != null)
                        textview1.setVisibility(8);
                }
                View view2 = trackInfoView.findViewById(R.id.album_heading);
                View view3 = trackInfoView.findViewById(R.id.album_line);
                TextView textview2 = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (view2 != null)
                        view2.setVisibility(0);
                    if (view3 != null)
                        view3.setVisibility(0);
                    if (textview2 != null)
                    {
                        textview2.setText(trackInfoAlbum);
                        textview2.setVisibility(0);
                    }
                } else
                {
                    if (view2 != null)
                        view2.setVisibility(8);
                    if (view3 != null)
                        view3.setVisibility(8);
                    if (textview2 != null)
                        textview2.setVisibility(8);
                }
                View view4 = trackInfoView.findViewById(R.id.year_heading);
                View view5 = trackInfoView.findViewById(R.id.year_line);
                TextView textview3 = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (view4 != null)
                        view4.setVisibility(0);
                    if (view5 != null)
                        view5.setVisibility(0);
                    if (textview3 != null)
                    {
                        textview3.setText(trackInfoYear);
                        textview3.setVisibility(0);
                    }
                } else
                {
                    if (view4 != null)
                        view4.setVisibility(8);
                    if (view5 != null)
                        view5.setVisibility(8);
                    if (textview3 != null)
                        textview3.setVisibility(8);
                }
                View view6 = trackInfoView.findViewById(R.id.shoutcast_heading);
                View view7 = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textview4 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (view6 != null)
                        view6.setVisibility(0);
                    if (view7 != null)
                        view7.setVisibility(0);
                    if (textview4 != null)
                    {
                        textview4.setText(trackInfoShoutcast);
                        textview4.setVisibility(0);
                    }
                } else
                {
                    if (view6 != null)
                        view6.setVisibility(8);
                    if (view7 != null)
                        view7.setVisibility(8);
                    if (textview4 != null)
                        textview4.setVisibility(8);
                }
                View view8 = trackInfoView.findViewById(R.id.description_heading);
                View view9 = trackInfoView.findViewById(R.id.description_line);
                TextView textview5 = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (view8 != null)
                        view8.setVisibility(0);
                    if (view9 != null)
                        view9.setVisibility(0);
                    if (textview5 != null)
                    {
                        textview5.setText(trackInfoDescription);
                        textview5.setVisibility(0);
                        final ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null)
                        {
                            // The scroll is posted so it runs after the text is laid out;
                            // scrolling earlier would be clamped to zero.
                            scrollview.post(new Runnable() {

                                @Override
                                public final void run()
                                {
                                    scrollview.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else
                {
                    if (view8 != null)
                        view8.setVisibility(8);
                    if (view9 != null)
                        view9.setVisibility(8);
                    if (textview5 != null)
                        textview5.setVisibility(8);
                }
            }
        } else
        if (i == 3)
        {
            final AudioItem item = pendingItem;
            if (item != null)
            {
                if (item.trackType.isStream())
                {
                    // Streams already marked by lastBadHtml skip the network query and show the
                    // dialog without stream data.
                    if (isNewHtml(item.uri))
                    {
                        pendingItem = item;
                        ShoutcastInfoTask.Listener shoutcastListener = new ShoutcastInfoTask.Listener() {

                            @Override
                            public void onShoutcastInfo(StreamInfo info)
                            {
                                showTrackInfo(item, info);
                            }
                        };
                        ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(shoutcastListener);
                        infoTask = shoutcastTask;
                        shoutcastTask.execute(new String[] { item.uri });
                        return;
                    }
                    showTrackInfo(item, StreamInfo.empty());
                    return;
                }
                pendingItem = item;
                TrackInfoTask.Listener trackListener = new TrackInfoTask.Listener() {

                    @Override
                    public void onTrackInfo(final String title, final String album, final String artist, final String year)
                    {
                        // Fields are cleared at once on the worker callback so a cancel from the
                        // dialog sees no task to stop.
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null)
                        {
                            handler.post(new Runnable() {

                                @Override
                                public final void run()
                                {
                                    removeDialog(3);
                                    trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                    trackInfoAlbum = album;
                                    trackInfoArtist = artist;
                                    trackInfoYear = year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                    }
                };
                if (item.isAsset())
                {
                    AssetTrackInfoTask assetTask = new AssetTrackInfoTask(trackListener);
                    infoTask = assetTask;
                    try
                    {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Asset paths are relative to the playlist folder when one is set.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        return;
                    }
                    catch (IOException ioexception)
                    {
                        ioexception.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null)
                        {
                            handler.post(new Runnable() {

                                @Override
                                public final void run()
                                {
                                    removeDialog(3);
                                    fillTrackInfo(item, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                UrlTrackInfoTask urlTask = new UrlTrackInfoTask(trackListener);
                infoTask = urlTask;
                urlTask.execute(new String[] { item.uri });
                return;
            }
            // With no pending item the progress dialog is removed at once rather than left
            // spinning.
            if (handler != null)
            {
                handler.post(new Runnable() {

                    @Override
                    public final void run()
                    {
                        removeDialog(3);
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
    public void onRequestPermissionsResult(int i, String[] as, int[] ai)
    {
        switch (i)
        {
        case 1:
            // 0 is PERMISSION_GRANTED; an empty result array means the request was cancelled.
            if (ai.length > 0 && ai[0] == 0)
                setAsRingtone(pendingRingtoneType, 1);
            break;

        case 2:
            if (ai.length > 0 && ai[0] == 0)
                setAsRingtone(pendingRingtoneType, 2);
            break;

        case 3:
            // Code 3 maps to ringtone type 4, the alarm sound.
            if (ai.length > 0 && ai[0] == 0)
                setAsRingtone(pendingRingtoneType, 4);
            break;

        default:
            super.onRequestPermissionsResult(i, as, ai);
            break;
        }
        pendingPermissionCode = -1;
        pendingRingtoneType = -1;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            AdHelper.reset();
            PlaylistStatus playliststatus = Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.readStatus(this);
            // An expanded but unsaved playlist is expanded again; a saved one is reloaded if under
            // a day old.
            if (playliststatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
                return;
            }
            if (playliststatus == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        if (pendingItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        // The key spelling "LastBad7Html" must match onCreate.
        bundle.putString("LastBad7Html", lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null)
            {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressPendingStart);
        bundle.putBoolean("NeedRefreshAction", refreshActionNeeded);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested stops a second bind while the first connection is still pending.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, 1);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, 1);
        if (audioReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                localBroadcastManager.registerReceiver(audioReceiver, intentfilter);
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            intentfilter2.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentfilter2);
        }
        if (playlistReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter1.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter1.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter1.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter1.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                localBroadcastManager.registerReceiver(playlistReceiver, intentfilter1);
        }
        updatePlaybackUi();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Saving is skipped while the manager is busy so it does not compete with a running load
        // or expansion.
        if (playlistExpandable && !Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.isBusy(this))
            savePlaylist();
        if (cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Flags are reset with the unbind so onStart binds again.
        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so they are looked up fresh after a restart.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int i, int j)
    {
        // -1 means no toolbar color; the controls keep their background, while the tint is still
        // applied.
        if (i != -1)
        {
            toolbarColor = i;
            LinearLayout linearlayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearlayout != null)
                linearlayout.setBackgroundColor(toolbarColor);
        }
        applyThemeColor(j);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String s = intent.getAction();
            if (!"com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(s))
                "com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(s);
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String s = intent.getAction();
            boolean loaded = "com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s);
            boolean updateService = true;
            if (loaded)
            {
                // The service is only given the new playlist when it holds none or holds this same
                // playlist.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))
                    updateService = false;
                Playlist.RepeatMode repeatmode = getRepeatMode();
                Playlist.ShuffleMode shufflemode = getShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatmode;
                    playlist.shuffleMode = shufflemode;
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    // The loaded playlist is saved right away so its state persists.
                    savePlaylist();
                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    isSeekable();
                    isLiveRadio();
                    updatePlaybackUi();
                    if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused)
                        startBlinking();
                    isAudioCacheEnabled();
                }
                return;
            }
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
            {
                expandPlaylist();
                return;
            }
            if ("com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
            {
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))
                    updateService = false;
                Playlist.RepeatMode repeatmode = getRepeatMode();
                Playlist.ShuffleMode shufflemode = getShuffleMode();
                Playlist expandedPlaylist = Shoutcastradio_1615206047_4e0d7ee3af_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null)
                {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatmode;
                    playlist.shuffleMode = shufflemode;
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    isAudioCacheEnabled();
                }
                stopRefreshAnimation();
                return;
            }
            if (!"com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s)
                    && "com.mivorio.dev315366.app303886.Shoutcastradio_1615206047_4e0d7ee3af.PlaylistManager.broadcast.ERROR".equals(s))
            {
                String status = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    // valueOf throws if the status string is not a PlaylistStatus name.
                    PlaylistStatus playliststatus = PlaylistStatus.valueOf(status);
                    switch (playliststatus)
                    {
                    case ERROR_EXPANDING:
                        stopRefreshAnimation();
                        break;

                    default:
                        break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            isAudioCacheEnabled();
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String s = intent.getAction();
            // Broadcasts about another screen's playlist are ignored.
            if (!isPlaylistActive())
                return;
            if ("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(s))
            {
                String state = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // valueOf throws if the state extra is missing or unknown.
                switch (AudioService.PlaybackState.valueOf(state))
                {
                case Preparing:
                    if (audioService != null)
                        setTrackTitle(audioService.getNowPlayingText());
                    updatePlayPauseButtons(true);
                    stopBlinking();
                    if (seekBar != null)
                        seekBar.setProgress(0);
                    setTimeText("0:00");
                    break;

                case Stopped:
                    resetProgress();
                    updatePlayPauseButtons(false);
                    stopBlinking();
                    // The title is cleared on stop unless it already shows the no-track
                    // placeholder.
                    if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        setTrackTitle("");
                    break;

                case Playing:
                    isSeekable();
                    isLiveRadio();
                    updatePlaybackUi();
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
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(s))
            {
                if (seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                    return;
                }
                isLiveRadio();
                int position = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                setTimeText(TimeFormatter.format(position));
                return;
            }
            if ("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
            {
                showsNowPlayingText();
                String text = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                if (text != null && text.length() != 0)
                {
                    // Text arriving after a stop is blanked so the stopped player shows no stale
                    // title.
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track)))
                        text = "";
                } else
                {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
                return;
            }
            if (!"com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED".equals(s) && "com.mivorio.dev315366.app303886.broadcast.ERROR".equals(s))
            {
                String message = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if (message != null)
                    setTrackTitle(message);
            }
        }
    }

    // Brings the cache state of each playlist entry in line with the files on disk and the player
    final class CacheSyncTask extends AsyncTask
    {

        Shoutcastradio_1615206047_4e0d7ee3af activity;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.cacheService != null)
            {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null)
                {
                    boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem current = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem audioitem = activity.playlist.getItem(i);
                        if (audioitem == null)
                            continue;
                        String uri = audioitem.uri;
                        boolean sameTrack = audioitem.isSameTrack(current);
                        if (activity.cacheService.contains(uri))
                        {
                            CacheItem cacheitem = activity.cacheService.getItem(uri);
                            if (cacheitem.downloaded)
                            {
                                // A file marked downloaded is unmarked if caching is off or the
                                // file is gone.
                                if (!(cacheEnabled && activity.cachedFileExists(cacheitem.fileName)))
                                {
                                    activity.cacheService.setDownloaded(uri, false);
                                    changed = true;
                                }
                            } else
                            if (cacheitem.state == CacheItem.CacheState.DOWNLOADED)
                            {
                                if (cacheEnabled && activity.cachedFileExists(cacheitem.fileName))
                                    activity.cacheService.setDownloaded(uri, true);
                                else
                                    activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                changed = true;
                            }
                            CacheItem.CacheState cachestate = cacheitem.state;
                            if (autoDownload && cachestate == CacheItem.CacheState.QUEUED)
                            {
                                if (audioitem.isDownloadable() && !audioitem.trackType.isStream())
                                    activity.cacheService.downloadIfMissing(audioitem.uri);
                            } else
                            if ((cachestate == CacheItem.CacheState.PLAYING || cachestate == CacheItem.CacheState.STREAMING) && (!samePlaylist || !sameTrack))
                            {
                                activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        if (samePlaylist && sameTrack)
                        {
                            AudioCacheService service;
                            CacheItem.CacheState playState;
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                {
                                    service = activity.cacheService;
                                    playState = CacheItem.CacheState.STREAMING;
                                } else
                                {
                                    service = activity.cacheService;
                                    playState = CacheItem.CacheState.PLAYING;
                                }
                            } else
                            {
                                // The current track that is neither playing nor paused keeps its
                                // state.
                                if (!activity.audioService.isPaused())
                                    continue;
                                service = activity.cacheService;
                                playState = CacheItem.CacheState.PAUSED;
                            }
                            service.setState(uri, playState);
                            changed = true;
                        }
                    }
                } else
                {
                    // Without a player only the downloaded flags are checked against the disk.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem audioitem = activity.playlist.getItem(i);
                        if (audioitem == null)
                            continue;
                        String uri = audioitem.uri;
                        if (activity.cacheService.contains(uri))
                        {
                            CacheItem cacheitem = activity.cacheService.getItem(uri);
                            if (cacheitem.downloaded)
                            {
                                if (cacheEnabled && activity.cachedFileExists(cacheitem.fileName))
                                    continue;
                                activity.cacheService.setDownloaded(uri, false);
                            } else
                            {
                                if (cacheitem.state != CacheItem.CacheState.DOWNLOADED)
                                    continue;
                                if (cacheEnabled && activity.cachedFileExists(cacheitem.fileName))
                                    activity.cacheService.setDownloaded(uri, true);
                                else
                                    activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                            }
                            changed = true;
                        }
                    }
                }
            } else
            if (activity.playlist != null)
            {
                AudioCacheService service = activity.cacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object obj)
        {
            Boolean result = (Boolean) obj;
            if (!isCancelled() && result && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
