/*
 * Drives a radio-station playlist screen. It builds or loads a Playlist, shows it in a
 * RecyclerView through PlaylistAdapter, and sends play, pause, stop, skip and previous commands to
 * AudioService as started-service intents. onStart binds to AudioService and AudioCacheService and
 * registers three local broadcast receivers, and onStop undoes all of this, so code that runs
 * outside that window checks the services and receivers for null. Loading and expansion of the
 * playlist run in the PlaylistManager service, whose result broadcasts replace mPlaylist, hand it
 * to the audio service and refresh the list. Context-menu actions open a track-info dialog filled
 * by background info tasks, share text, drive cache downloads, or set a track as a sound after the
 * write-settings and storage permission steps.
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
import android.text.TextUtils;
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
 * Implements the button click listener and the adapter's item-click and context-menu callbacks, so
 * refreshPlaylistView passes this activity to the adapter in all three listener roles.
 */
public class Shoutcastradio_1615205874_3db89b838a extends MivorioActivity
    implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener
{
    private static boolean firstRun = true;
    // parent hierarchy
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Background color last applied to the controls bar by onToolbarSwatchReady; it is only
     * updated when the callback passes a color other than -1.
     */
    private int mControlsColor;
    /**
     * Last text passed to setTrackTitle. It is saved in the instance state, and it is compared
     * with the no_track string so that a stop blanks the title only while the title shows a real
     * track.
     */
    private String mStatusText;
    /**
     * Taken from the binder's serviceRef in onServiceConnected; it is null before that and after
     * onDestroy, so callers check it before use.
     */
    private AudioService mAudioService;
    private AudioServiceReceiver mReceiver;
    /**
     * Set only once the cache connection reports connected; onStop unbinds the cache service only
     * while this is true.
     */
    private boolean mBoundToCacheService;
    /**
     * Null while unbound; the context-menu cache actions then fall back to sending intents
     * straight to AudioCacheService, except cancel, which needs the bound service.
     */
    private AudioCacheService mCacheService;
    private SetRingtoneReceiver mRingtoneReceiver;
    private PlaylistManagerReceiver mPlaylistManagerReceiver;
    /**
     * In-process broadcast manager used to register and unregister all three receivers; onCreate
     * sets it before onStart needs it.
     */
    private LocalBroadcastManager mBroadcastManager;
    private CacheSyncTask mCacheSyncTask;
    /**
     * Content view inflated for the track-info dialog in onCreateDialog; onPrepareDialog fills it,
     * and onSaveInstanceState reads its scroll offset.
     */
    private View mTrackInfoView;
    /**
     * Track-info dialog state. The scroll offset and the text fields below survive recreation
     * through the instance-state bundle and are read by onPrepareDialog, where a null or empty
     * field hides its heading, line and text.
     */
    int mTrackInfoScrollY;
    String mTrackInfoTitle;
    String mTrackInfoAlbum;
    String mTrackInfoArtist;
    String mTrackInfoYear;
    String mTrackInfoShoutcast;
    String mTrackInfoDescription;
    /**
     * Item whose info the progress dialog is fetching. It is set by the info context-menu pick and
     * cleared when showTrackInfo runs or when the progress dialog is cancelled; it is saved in the
     * instance state and counts as restoring track info in onCreate.
     */
    AudioItem mPendingTrackItem;
    /**
     * Running info task, kept so that the progress dialog's cancel listener and onDestroy can
     * cancel it.
     */
    TrackInfoTask mTrackInfoTask;
    /**
     * isNewTrackHtml compares an item's uri with this; when they are equal, a stream item's info
     * is shown empty and no ShoutcastInfoTask is started. volatile makes a write from one thread
     * visible to reads on another.
     */
    volatile String mLastBadHtml;
    /**
     * True when the PlaylistManager loads or expands the playlist rather than onCreate building it
     * straight from resources; it decides whether onRestart refreshes the list and onStop saves
     * it.
     */
    private boolean mPlaylistExpandable;
    /**
     * Set in onCreate only for a fresh launch that does not come from a notification. Whichever of
     * refreshPlaylistView or onServiceConnected first runs with both a playlist and a service may
     * play track 0, and then clears it.
     */
    private boolean mAutoPlayFirstTrack;
    private boolean mRetainingInstance;
    
    /**
     * Found in onCreate; playTrack, the receivers and the prev/next handlers call getAdapter on it
     * directly, so the layout must contain the recycler id.
     */
    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLayoutManager;
    /**
     * Refresh item whose action view is expanded to show progress; it is null before the menu is
     * built and when the item is removed because no refresh is needed.
     */
    private MenuItem mMenuItemRefresh;
    /**
     * Remembers a refresh started before the menu existed, so that onCreateOptionsMenu can expand
     * the action view once it finds the item; it is saved across recreation.
     */
    private boolean mStartProgressWhenActionReady;
    /**
     * True only for expandable playlists; when false, onCreateOptionsMenu removes the refresh
     * item.
     */
    private boolean mNeedRefreshAction;
    /**
     * True while the info dialog is up; its OK button and its cancel listener clear it. While it
     * is set, onCreate passes a max age of 0 instead of 86400000 to startPlaylistLoad.
     */
    boolean mShowingTrackInfo;

    /**
     * -1 means not looked up yet; onCreate fills it from StationNames, and the share paths use it
     * to name the station when they have no track text.
     */
    int mAppTitleId = -1;
    /**
     * Runtime permission checked before setAsSound hands a track to SetRingtoneService; setAsSound
     * also requires external storage to be mounted.
     */
    private static final String PERMISSION_SET_AS_SOUND = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Request code for the system write-settings screen; 50 keeps it apart from the permission
     * request codes 1 to 3, which are the sound modes themselves.
     */
    private static final int RC_WRITE_SETTINGS = 50;
    /**
     * Sound mode (1 ringtone, 2 notification, 3 alarm) and track index waiting for a permission
     * answer; -1 means none. Every dialog answer other than OK resets both fields.
     */
    private int mPendingPermissionMode = -1;
    private int mPendingTrackIndex = -1;
    /**
     * List shown in the view and handed to the service. It is replaced whole when a load or expand
     * broadcast arrives, and by the service's list object when onServiceConnected finds the two
     * lists the same.
     */
    private Playlist mPlaylist;
    private CacheSession mCacheInterface;
    /**
     * onCreate never looks this up; the Stopped branch finds it lazily and onStop clears it. While
     * it is null, the progress updates fall back to the time text alone.
     */
    private SeekBar mSeekBar;
    private TextView mTimeCurrentTextView;
    private TextView mTitleText;
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    private ImageButton mStopButton;

    /**
     * Re-read from PodcastPreferences on each onStart.
     */
    private PlayerType mPlayerType = PlayerType.STREAM;
    /**
     * One Toast is reused by showToast, so a quick series of mode changes updates the message
     * shown rather than queueing separate toasts.
     */
    private Toast mToast = null;
    /**
     * Text and icon color and its accent counterpart; applyToolbarColor overwrites these starting
     * values during onCreate.
     */
    private int mColorHint = 0xdfffffff;
    private int mSwatchHint = 0xdfffffff;
    /**
     * mHasServiceBound turns true in onServiceConnected, and mBindRequested marks a bind already
     * sent, so onStart does not bind again while the connection is pending. onStop resets both
     * after it unbinds.
     */
    private boolean mHasServiceBound = false;
    private boolean mBindRequested = false;
    
    /**
     * App-wide settings file that holds the shuffle and repeat modes; the list position and player
     * state go to getPreferences, the activity's own file, instead.
     */
    private static final String PREFS_NAME = "com.mivorio.dev315366.app303886.AudioActivity";
    private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";
    /**
     * The stored value is the enum constant's name, which getPlaybackMode parses back with
     * valueOf.
     */
    private static final String PREFS_SHUFFLE_MODE = "PLAYLIST_MODE";
    private static final String PREFS_LIST_INDEX = "listIndex";
    private static final String PREFS_CURRENT_TRACK = "currentTrack";
    private static final String PREFS_PLAYER_STATE = "playerState";
    
    /**
     * Switches for the context menu: a sound item appears only when its flag is true. As set here,
     * only the share and info items are added.
     */
    private boolean mCanSetRingtone = false;
    private boolean mCanSetNotification = false;
    private boolean mCanSetAlarm = false;
    private boolean mCanShare = true;
    /**
     * When true, onCreateOptionsMenu shows the share item as an always-visible toolbar action;
     * when false, it removes the item.
     */
    private boolean mShareActionReady = true;
    /**
     * Blink phase flipped on each BlinkTimer tick: the tick shows the time text when this is true
     * and hides it when false.
     */
    private boolean mFirstBlink = false;
    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, the main
     * thread, so runnables posted here from info-task callbacks run on the UI thread.
     */
    private final Handler mHandler = new Handler();
    private int mDisplayRotation = -1;
    private int mAutoPlayTrackIndex = -1;
    
    /**
     * Connection for AudioService. On connect it refreshes the controls, restarts the pause blink,
     * then either adopts the service's matching list or installs ours, and finally runs any
     * pending auto-play.
     */
    private ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The cast assumes that the binder is a ServiceBinder; the service instance comes from
            // its serviceRef, and the later code checks the result for null.
            mAudioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            mHasServiceBound = true;
            // Runs before the playlists are reconciled below, so it reflects whichever list the
            // service held when the connection was made.
            updatePlaybackUi();
            if(mAudioService != null && isPlayingThisPlaylist())
            {
                // A paused service on this playlist gets the blinking time text, just as a Paused
                // broadcast would give it.
                if(mAudioService.getState() == AudioService.PlaybackState.Paused)
                    if(mBlinkTimer != null)
                        mBlinkTimer.start();
            }
            if(mPlaylist != null && mAudioService != null)
            {
                Playlist serviceList = mAudioService.getPlaylist();
                // A service that already holds a non-empty list keeps it, and the activity adopts
                // it only when it isSameAs ours; a null or empty service list is replaced by ours.
                if(serviceList != null && serviceList.size() != 0)
                {
                    // mPlaylist and the adapter are switched to the list object the service
                    // returned, so the rows show that list's current index and state.
                    if(mPlaylist.isSameAs(serviceList))
                    {
                        mPlaylist = serviceList;
                        mAudioService.playerType = 3;
                        mAudioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter)mRecyclerView.getAdapter();
                        if(adapter != null)
                            adapter.setPlaylist(serviceList);
                    }
                }
                else
                {
                    mAudioService.setPlaylist(mPlaylist);
                    mAudioService.playerType = 3;
                    mAudioService.setAutoPlay(false);
                }
                // An explicit track from the launching intent wins over the first-track autoplay;
                // both flags are cleared so the connection callback cannot start playback twice.
                // As in refreshPlaylistView, auto-play starts only when the service is stopped, or
                // paused on another list.
                boolean canAutoPlay = mAudioService.isStopped()
                        || (mAudioService.isPaused() && !mPlaylist.isSameAs(mAudioService.getPlaylist()));
                // Example: launched with AutoPlayTrack 4 while the service plays another list,
                // canAutoPlay is false, so nothing is played, yet both flags are still cleared.
                if(mAutoPlayTrackIndex >= 0)
                {
                    if(canAutoPlay)
                    {
                        playTrack(mAutoPlayTrackIndex);
                    }
                    mAutoPlayTrackIndex = -1;
                    mAutoPlayFirstTrack = false;
                }
                else if(mAutoPlayFirstTrack)
                {
                    if(canAutoPlay)
                    {
                        playTrack(0);
                    }
                    mAutoPlayFirstTrack = false;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the bound flag is reset; mAudioService keeps its last reference.
            mHasServiceBound = false;
        }
        
    };
    
    /**
     * Connection for AudioCacheService: once connected, it selects audio_cache.dat as the cache
     * file and then calls mergeCache with this activity's own cache file name.
     */
    private ServiceConnection mCacheServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            mCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            mBoundToCacheService = true;
            mCacheService.setCacheFile("audio_cache.dat");
            mCacheService.mergeCache("Shoutcastradio_1615205874_3db89b838a_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // mCacheService keeps its reference here; only the bound flag and mCacheInterface are
            // cleared.
            mBoundToCacheService = false;
            mCacheInterface = null;
        }
    };

    /**
     * Blinks the time text while paused: each tick flips its visibility through mFirstBlink.
     * Stopping the timer leaves whatever visibility the last tick set, which is why every caller
     * sets the view VISIBLE after stop().
     */
    private BlinkTimer mBlinkTimer = new BlinkTimer(new Runnable()
    {
        @Override
        public void run()
        {
            if(mTimeCurrentTextView != null)
            {
                int vis = mFirstBlink ? View.VISIBLE : View.INVISIBLE;
                mTimeCurrentTextView.setVisibility(vis);
                mFirstBlink = !mFirstBlink;
            }
        }
    });
    
    /**
     * Refreshes the seek bar and time text from the service position, then reposts itself after
     * 1000 ms while the service is playing, so the loop ends by itself on pause or stop. It posts
     * on the seek bar when one exists, otherwise on the time view.
     */
    private Runnable progressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(mAudioService != null)
            {
                if(mSeekBar != null)
                {
                    int pos = mAudioService.getPosition();
                    // getPosition gives -1 when there is no position: the bar is still given -1,
                    // which ProgressBar clamps to its minimum, and the text shows 0:00.
                    if(pos != -1)
                    {
                        mSeekBar.setProgress(pos);
                        setTimeText(TimeFormatter.format(pos));
                    }
                    else
                    {
                        mSeekBar.setProgress(pos);
                        setTimeText("0:00");
                    }
                    if(mAudioService.isPlaying())
                        mSeekBar.postDelayed(progressRunnable, 1000);
                }
                else
                {
                    // With no seek bar, only the time text is updated.
                    int pos = mAudioService.getPosition();
                    if(pos != -1)
                        setTimeText(TimeFormatter.format(pos));
                    else
                        setTimeText("0:00");
                    if(mAudioService.isPlaying())
                        mTimeCurrentTextView.postDelayed(progressRunnable, 1000);
                }
            }
        }
    };
    
    /**
     * Stores the mode and track as pending, then applies the sound at once if storage permission
     * is held, and otherwise asks for it. The mode (1, 2 or 3) doubles as the permission request
     * code, so onRequestPermissionsResult maps it back to a ringtone type and reads
     * mPendingTrackIndex.
     */
    private void setAsSoundWithPermission(int mode, int trackIndex)
    {
        mPendingPermissionMode = mode;
        mPendingTrackIndex = trackIndex;
        if(ContextCompat.checkSelfPermission(this, PERMISSION_SET_AS_SOUND) != PackageManager.PERMISSION_GRANTED)
        {
            // If the user declined before, an explanation dialog comes first: only OK goes on to
            // the system request, while Cancel, other buttons and dismissal clear the pending
            // state.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSION_SET_AS_SOUND))
            {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener dialogListener =
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch(which)
                            {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                    Shoutcastradio_1615205874_3db89b838a.this,
                                    new String[] { PERMISSION_SET_AS_SOUND },
                                    mPendingPermissionMode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                mPendingPermissionMode = -1;
                                mPendingTrackIndex = -1;
                                break;
                            default:
                                mPendingPermissionMode = -1;
                                mPendingTrackIndex = -1;
                                break;
                            }
                        }
                    };
                DialogInterface.OnCancelListener cancelListener =
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            mPendingPermissionMode = -1;
                            mPendingTrackIndex = -1;
                        }
                    };
                showConfirmDialog(message, dialogListener, cancelListener);
            }
            else
            {
                ActivityCompat.requestPermissions(
                    this,
                    new String[] { PERMISSION_SET_AS_SOUND },
                    mode);
            }
        }
        else
        {
            // Modes 1, 2 and 3 map to ringtone, notification and alarm; any other mode applies
            // nothing but still clears the pending state.
            switch(mode)
            {
            case 1:
                setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            mPendingPermissionMode = -1;
            mPendingTrackIndex = -1;
        }
    }
    
    /**
     * Returns text to be sent in a share intent describing the given
     * audio item.
     * 
     * @return the description text
     */
    private String buildNowPlayingText(AudioItem item)
    {
        // Builds "title (album, artist, year)" from the non-empty parts joined by ", ", uses the
        // bare title when there are no extras, and appends a remote item's uri after a space. With
        // no title the uri alone is used. Example: title "Song", artist "Ann", year "1999" and no
        // album give "Song (Ann, 1999)".
        String title = "";
        if(item != null)
        {
            String trackTitle = item.title;
            if(trackTitle != null && trackTitle.length() > 0)
            {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if(hasAlbum || hasArtist || hasYear)
                {
                    StringBuilder builder = new StringBuilder(trackTitle);
                    builder.append(" (");
                    if(hasAlbum)
                    {
                        builder.append(album);
                        if(hasArtist)
                        {
                            builder.append(", ").append(artist);
                            if(hasYear)
                            {
                                builder.append(", ").append(year);
                            }
                        }
                        else if(hasYear)
                        {
                            builder.append(", ").append(year);
                        }
                    }
                    else if(hasArtist)
                    {
                        builder.append(artist);
                        if(hasYear)
                        {
                            builder.append(", ").append(year);
                        }
                    }
                    else if(hasYear)
                    {
                        builder.append(year);
                    }
                    builder.append(")");
                    trackTitle = builder.toString();
                }
                title = trackTitle;
                if(item.isRemote())
                {
                    if(title.length() > 0)
                        title += " ";
                    title += item.uri;
                }
            }
            else if(!TextUtils.isEmpty(item.uri))
            {
                title = item.uri;
            }
        }
        // The title is always wrapped in the listening_to format, even when it is still the empty
        // string.
        return getString(R.string.listening_to, title);
    }    

    /**
     * Starts the playlist manager service to load the saved playlist.
     * @param maxAgeInMilliseconds the maximum saved playlist age to be loaded, in milliseconds.
     */
    private void startPlaylistLoad(long maxAgeInMilliseconds)
    {
        // Asks the PlaylistManager service to load the saved JSON playlist. The answer arrives
        // later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver,
        // and the second one leads to an expansion.
        String action = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205874_3db89b838a.PlaylistManager.action.LOAD";
        Intent intent = new Intent(action, null, this, Shoutcastradio_1615205874_3db89b838a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205874_3db89b838a_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
        startService(intent);
    }
    
    /**
     * Shows the track information dialog box.
     * @param audioItem the audio item for which track info is available
     * @param info metadata retrieved or null
     */
    void showTrackInfo(final AudioItem audioItem, StreamInfo info)
    {
        // Called from the info tasks' callbacks. It clears the task and the pending item at once,
        // then posts the dialog work to the main-thread handler, so views are touched on the UI
        // thread whichever thread the callback runs on.
        mTrackInfoTask = null;
        mPendingTrackItem = null;
        if(mHandler != null)
        {
            final StreamInfo finalInfo = info;
            final AudioItem finalItem = audioItem;
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // removeDialog drops the managed progress dialog, so the next showDialog
                    // builds it again through onCreateDialog.
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    String shoutcastInfo = "";
                    // StreamInfo.empty() is compared by identity; both that marker and null mean
                    // there is no metadata, so only the item title is shown.
                    if(finalInfo != null && finalInfo != StreamInfo.empty())
                    {
                        String newline = System.getProperty("line.separator");
                        StringBuilder builder = new StringBuilder();
                        // With a current song, the title field holds the item title, a blank line
                        // and then the song title, for example "Station", an empty line, then
                        // "Song".
                        if(finalInfo.getSongTitle().length() > 0)
                        {
                            builder.append(finalItem.title).append(newline);
                            builder.append(newline);
                            builder.append(finalInfo.getSongTitle());
                            mTrackInfoTitle = builder.toString();
                        }
                        else
                        {
                            mTrackInfoTitle = finalItem.title;
                        }
                        // The metadata block lists status, current and unique listeners, peak,
                        // maximum and bitrate on separate lines, using the platform line
                        // separator.
                        builder = new StringBuilder();
                        builder.append(getString(finalInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
                        builder.append(newline);
                        builder.append(getString(R.string.metadata_current_listeners, finalInfo.currentListeners, finalInfo.uniqueListeners));
                        builder.append(newline);
                        builder.append(getString(R.string.metadata_peak_listeners, finalInfo.peakListeners));
                        builder.append(newline);
                        builder.append(getString(R.string.metadata_max_listeners, finalInfo.maxListeners));
                        builder.append(newline);
                        builder.append(getString(R.string.metadata_bitrate, finalInfo.bitrate));
                        shoutcastInfo = builder.toString();
                    }
                    else
                    {
                        mTrackInfoTitle = finalItem.title;
                    }
                    mTrackInfoShoutcast = shoutcastInfo;
                    // Artist, album and year are cleared on every call, so onPrepareDialog hides
                    // those three rows for info shown through this path.
                    mTrackInfoArtist = "";
                    mTrackInfoAlbum = "";
                    mTrackInfoYear = "";
                    mTrackInfoDescription = finalItem.description;
                    // Each newly shown dialog starts scrolled to the top; only a restored dialog
                    // uses a saved offset.
                    mTrackInfoScrollY = 0;
                    mShowingTrackInfo = true;
                    showDialog(DIALOG_SHOW_TRACK_INFO);
                    isNewTrackHtml(finalItem.uri);
                }
            });
        }
    }
    
    /**
     * Applies and saves the shuffle mode.
     * @param mode the shuffle mode to apply
     * @param toastMessage the message to display in a toast window, or null
     */
    private void setPlaybackMode(Playlist.ShuffleMode mode, String toastMessage)
    {
        // Writes the mode to both our list and the service's list, since they may be different
        // objects. It then stores the enum name, so getPlaybackMode returns this mode first on
        // later launches.
        if(mPlaylist != null)
            mPlaylist.shuffleMode = mode;
        Playlist serviceList = (mAudioService != null) ? mAudioService.getPlaylist() : null;
        if(serviceList != null)
            serviceList.shuffleMode = mode;
        SharedPreferences prefs = getSettingsPrefs();
        if(prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null)
            {
                editor.putString(PREFS_SHUFFLE_MODE, mode.name());
                editor.commit();
            }
        }
        if(toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * Applies and saves the repeat mode.
     * @param mode the repeat mode to apply
     * @param toastMessage the message to display in a toast window, or null
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage)
    {
        // The service gets the mode through its own setRepeatMode; the mode is then mirrored onto
        // our list and stored under PREFS_REPEAT_MODE.
        if(mAudioService != null)
            mAudioService.setRepeatMode(mode);
        if(mPlaylist != null)
            mPlaylist.repeatMode = mode;
        SharedPreferences prefs = getSettingsPrefs();
        if(prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null)
            {
                editor.putString(PREFS_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if(toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * Shows a confirmation dialog.
     * 
     * @param message the message to display in the dialog
     * @param okListener the click listener for both dialog buttons
     * @param cancelListener the listener called when the dialog is cancelled
     */
    private void showConfirmDialog(
        String message,
        DialogInterface.OnClickListener okListener,
        DialogInterface.OnCancelListener cancelListener)
    {
        // Both buttons share one listener, which tells them apart by its which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE); the back key or an outside touch goes to the
        // cancel listener instead.
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, okListener)
            .setNegativeButton(android.R.string.cancel, okListener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }
    
    /**
     * Updates the visibility of the play and pause buttons based on the
     * current playback state.
     */
    private void updateControlButtons(boolean isPlaying)
    {
        // Playback of another playlist counts as not playing, so the play button shows whenever
        // the service is busy with a different list.
        if(isPlaying && isPlayingThisPlaylist())
            isPlaying = true;
        else
            isPlaying = false;
        // The buttons are looked up on first use and kept; a button missing from the layout is
        // skipped.
        if(mPlayButton == null)
            mPlayButton = (ImageButton) findViewById(R.id.play);
        if(mPlayButton != null)
            mPlayButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if(mPauseButton == null)
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        if(mPauseButton != null)
            mPauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the refresh progress on the refresh menu item, or defers it
     * until the menu item is available.
     */
    private void startRefreshAction()
    {
        // The flag is set first and cleared only after the action view expands, so when there is
        // no menu item yet, onCreateOptionsMenu finds the flag and starts the progress.
        mStartProgressWhenActionReady = true;
        if(mMenuItemRefresh != null)
        {
            MenuItemCompat.expandActionView(mMenuItemRefresh);
            mStartProgressWhenActionReady = false;
        }
    }

    /**
     * Returns true if a new dynamic metadata string should be fetched.
     * 
     * @param htmlUri the url of the page needed to show dynamic metadata
     * 
     * @return true if the URI is different from the URI for previous track,
     * or false if it is the same.
     */
    private boolean isNewTrackHtml(String htmlUri)
    {
        // A null uri gives false, and so does a uri equal to mLastBadHtml; for those,
        // onPrepareDialog shows empty info instead of starting a fetch.
        return htmlUri != null && !htmlUri.equals(mLastBadHtml);
    }

    /**
     * Stops the refresh progress on the refresh menu item.
     */
    private void stopRefreshAction()
    {
        // The deferred-start flag is cleared too, so a refresh that ended before the menu appeared
        // does not show progress later.
        if(mMenuItemRefresh != null)
            MenuItemCompat.collapseActionView(mMenuItemRefresh);
        mStartProgressWhenActionReady = false;
    }

    /**
     * Updates text fields and the seek control.
     * This method should be called when the position or state changes.
     */
    private void updatePlaybackUi()
    {
        // Does nothing unless the bound service is on this playlist. For an active service it
        // shows the position, restarts the progress loop while playing, and syncs the play and
        // pause buttons.
        if(mAudioService != null && isPlayingThisPlaylist())
        {
            if(mAudioService.isActive())
            {
                // The title is refreshed only when mTitleText is still unset; playTrack and onStop
                // clear it, so the next call after either one reloads the text.
                if(mTitleText == null)
                    setTrackTitle(mAudioService.getNowPlayingText());
                int pos = mAudioService.getPosition();
                // Example: a position of -1 shows 0:00, and any other value is shown through
                // TimeFormatter.format.
                setTimeText(pos == -1 ? "0:00" : TimeFormatter.format(pos));
                // Starts the one-second progress loop; a runnable already queued on the same
                // view is removed first.
                if(mAudioService.isPlaying())
                    if(mTimeCurrentTextView != null)
                    {
                        mTimeCurrentTextView.removeCallbacks(progressRunnable);
                        mTimeCurrentTextView.postDelayed(progressRunnable, 1000);
                    }
            }
            else
            {
                setTimeText("0:00");
            }
            updateControlButtons(mAudioService.isPlaying());
        }
    }

    /**
     * Saves the playlist to a JSON file.
     */
    private void savePlaylistToFile()
    {
        // The intent carries only the file name. The playlist itself reaches the manager through
        // the static setCurrentPlaylist, which must run before startService.
        Intent intent = new Intent(
            "com.mivorio.dev315366.app303886.Shoutcastradio_1615205874_3db89b838a.PlaylistManager.action.SAVE",
            null,
            this,
            Shoutcastradio_1615205874_3db89b838a_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205874_3db89b838a_playlist.json");
        Shoutcastradio_1615205874_3db89b838a_PlaylistManager.setCurrentPlaylist(mPlaylist);
        startService(intent);
    }

    private static boolean isExternalStorageMounted()
    {
        // Only the MEDIA_MOUNTED state gives true; read-only or removed storage gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    
    /**
     * Sets a track as the ringtone, notification sound, or alarm sound.
     * @param trackIndex the index of the track to be applied
     * @param ringtoneType one of {@link RingtoneManager#TYPE_ALARM},
     * {@link RingtoneManager#TYPE_RINGTONE}, or {@link RingtoneManager#TYPE_NOTIFICATION}.
     */
    private void setAsSound(int trackIndex, int ringtoneType)
    {
        // Checks in order that storage is mounted, that there is a playlist, that the index is
        // valid and that the item is not a stream, and refuses ringtones on devices without
        // telephony; each failure shows a long toast and stops. If all checks pass, it hands the
        // item, the asset folder and the type to SetRingtoneService, whose outcome comes back as a
        // broadcast to SetRingtoneReceiver.
        AudioItem audioItem = null;
        if(isExternalStorageMounted())
        {
            if(mPlaylist != null)
            {
                if(mPlaylist.isValidIndex(trackIndex))
                    audioItem = mPlaylist.getItem(trackIndex);
                if(audioItem != null)
                {
                    if(audioItem.type.isStream())
                    {
                        // getSoundTypeName throws for any type other than the three
                        // RingtoneManager types, so only those may be passed in.
                        Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
                            Toast.LENGTH_LONG)
                            .show();
                        return;
                    }
                    // The hasTelephony check applies only to TYPE_RINGTONE; notification and alarm
                    // sounds go ahead on devices without telephony.
                    if(!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(
                               this,
                               R.string.unable_to_set_ringtone_on_wifi,
                               Toast.LENGTH_LONG)
                            .show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.AUDIO_FOLDER", mPlaylist.assetFolder);
                    intent.putExtra("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
                else
                {
                    Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG)
                        .show();
                }
            }
            else
            {
                Toast.makeText(this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG)
                    .show();
            }
        }
        else
        {
            Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
                Toast.LENGTH_LONG)
                .show();
        }
    }

    /**
     * Sets the current time text.
     * 
     * @param timeText the text to display
     */
    private void setTimeText(String timeText)
    {
        // Finds the view on first use and caches it; onStop clears the title and seek bar
        // references but leaves this one.
        if(mTimeCurrentTextView == null)
            mTimeCurrentTextView = (TextView) findViewById(R.id.time_current);
        if(mTimeCurrentTextView != null)
            mTimeCurrentTextView.setText(timeText);
    }
    
    /**
     * Starts playback of the specified track.
     * 
     * @param trackIndex the index of the item to start playing
     */
    private void playTrack(int trackIndex)
    {
        // Sets our list's current index, then hands the list to the service and starts it with its
        // play action and TRACK_INDEX, so it keeps running apart from the binding. With no service
        // yet, only the index changes.
        if(mPlaylist != null)
            mPlaylist.setCurrentIndex(trackIndex);
        PlaylistAdapter adapter = (PlaylistAdapter)mRecyclerView.getAdapter();
        // The adapter lookup only confirms that an item exists at the index; a null adapter or
        // item stops the call after the index change.
        AudioItem audioItem = (adapter != null) ? adapter.getItem(trackIndex) : null;
        if(audioItem != null)
        {
            if(mAudioService != null)
            {
                mAudioService.setPlaylist(mPlaylist);
                mAudioService.playerType = 3;
                mAudioService.setAutoPlay(false);
                
                // Start the playback service.
                Intent intent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                mTitleText = null;
                // If not yet bound, the same intent is also used to bind, and the UI update then
                // comes from onServiceConnected instead.
                if(!mHasServiceBound)
                {
                    mBindRequested = true;
                    bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                }
                else
                {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Sets the text for the current track.
     * 
     * @param trackTitle the title of the current track
     */
    private void setTrackTitle(String trackTitle)
    {
        // The text is recorded in mStatusText even when the view is missing, so it survives
        // recreation through the instance state.
        mStatusText = trackTitle;
        if(mTitleText == null)
            mTitleText = (TextView) findViewById(R.id.track_title);
        if(mTitleText != null)
            mTitleText.setText(trackTitle);
    }
    
    /**
     * Displays a message with a Toast.
     * 
     * @param msg the message to display, or null
     */
    private void showToast(String msg)
    {
        // Null or empty messages are ignored; the single Toast is created lazily with empty text
        // and then reused.
        if(msg != null && msg.length() > 0)
        {
            if(mToast == null)
            {
                mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(mToast != null)
            {
                mToast.setText(msg);
                mToast.show();
            }
        }
    }

    /**
     * Sets the color used for text and icons in the
     * timeline and toolbar.
     * 
     * @param textColor the text color, or -1 to use the toolbar theme's color
     */
    private void applyToolbarColor(int textColor)
    {
        // With -1, the color is the toolbar theme's text color, and mColorHint keeps its previous
        // value when the theme attribute resolves to 0; any other value is used as given.
        int toolbarTheme;
        if(textColor == -1)
        {
            toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
            if(toolbarTheme != 0)
            {
                mColorHint = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
            }
        }
        else
        {
            mColorHint = textColor;
        }
        // The accent starts as the text color and is replaced by ThemeUtils.getAccentColor when a
        // toolbar theme exists.
        mSwatchHint = mColorHint;
        toolbarTheme = ThemeUtils.resolveThemeAttribute(this, R.attr.toolbar_theme);
        if(toolbarTheme != 0)
        {
            mSwatchHint = ThemeUtils.getAccentColor(ThemeUtils.createThemedContext(this, toolbarTheme), mColorHint);
        }
        // SRC_IN keeps each icon's shape and replaces its color, so the play, pause and stop icons
        // take mColorHint.
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if(imageView != null)
            imageView.setColorFilter(mColorHint, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView) findViewById(R.id.pause);
        if(imageView != null)
            imageView.setColorFilter(mColorHint, PorterDuff.Mode.SRC_IN);
        TextView textView = (TextView) findViewById(R.id.track_title);
        if(textView != null)
            textView.setTextColor(mColorHint);
        textView = (TextView) findViewById(R.id.time_current);
        if(textView != null)
            textView.setTextColor(mColorHint);
        imageView = (ImageView) findViewById(R.id.stop);
        if(imageView != null)
            imageView.setColorFilter(mColorHint, PorterDuff.Mode.SRC_IN);
    }
    
    private String getSoundTypeName(int ringtoneType)
    {
        // Maps a RingtoneManager type to its display-name string. The default label comes first
        // but only catches values that the three cases miss, and it throws
        // IllegalArgumentException.
        int str = 0;
        switch(ringtoneType)
        {
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        case RingtoneManager.TYPE_RINGTONE:
            str = R.string.ringtone;
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            str = R.string.notification_sound;
            break;
        case RingtoneManager.TYPE_ALARM:
            str = R.string.alarm_sound;
            break;
        }
        return getString(str);
    }

    private static String buildAnalyticsEvent() {
        // Lower-cases the category and appends "_event", giving "radio_event".
        String category = "Radio".toLowerCase();
        String evt = category + "_event";
        return evt;
    }
    
    private void startPlaylistExpand()
    {
        // Asks the manager to build the playlist from the four resource arrays (files, titles,
        // descriptions, types) and to save it to the JSON file afterwards. A playlist with name,
        // id, shuffle mode and repeat OFF is published through setCurrentPlaylist first, and
        // refresh progress shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast stops it.
        String action = "com.mivorio.dev315366.app303886.Shoutcastradio_1615205874_3db89b838a.PlaylistManager.action.EXPAND";
        Intent intent = new Intent(action, null, getApplicationContext(), Shoutcastradio_1615205874_3db89b838a_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Shoutcastradio_1615205874_3db89b838a/radio_playlist_78";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getPlaybackMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        // Name and id match the ones onCreate gives when it builds the list straight from
        // resources.
        builder.id = getClass().getName();
        Playlist playlist = builder.build();
        Shoutcastradio_1615205874_3db89b838a_PlaylistManager.setCurrentPlaylist(playlist);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILES_RES_ID", R.array.Shoutcastradio_1615205874_3db89b838a_track_files);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TITLES_RES_ID", R.array.Shoutcastradio_1615205874_3db89b838a_track_titles);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1615205874_3db89b838a_track_descriptions);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1615205874_3db89b838a_track_types);
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.FILENAME", "Shoutcastradio_1615205874_3db89b838a_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAction();
    }

    /**
     * Displays the playlist and starts any pending automatic playback.
     */
    private void refreshPlaylistView()
    {
        // Creates the adapter on the first call, with this activity as the click and context-menu
        // listener, or else swaps the playlist into the existing adapter, then scrolls to the
        // saved position.
        if(mRecyclerView == null)
            return;
        if((mRecyclerView.getAdapter()) == null)
        {
            mRecyclerView.setAdapter(new PlaylistAdapter(this, this, this, mPlaylist, R.layout.audio_list_row_shoutcastradio_1615205874_3db89b838a));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter)mRecyclerView.getAdapter();
            if(adapter != null)
                adapter.setPlaylist(mPlaylist);
        }
        restoreListPosition();
        // Auto-play needs both a playlist and a service; if either is missing, the flags stay set
        // for onServiceConnected to use.
        if(mPlaylist != null && mAudioService != null)
        {
            if(mAutoPlayTrackIndex >= 0)
            {
                boolean isActiveList = mPlaylist.isSameAs(mAudioService.getPlaylist());
                // Playback starts only if the service is stopped, or paused on a different list; a
                // service that is playing anything, or paused on this list, is left alone.
                if(mAudioService.isStopped()
                    || (mAudioService.isPaused() && !isActiveList))
                {
                    playTrack(mAutoPlayTrackIndex);
                }
                mAutoPlayTrackIndex = -1;
            }
            else if(!mAutoPlayFirstTrack)
            {
                // With neither auto-play request pending, there is nothing to clear.
                return;
            }
            else
            {
                boolean isActiveList = mPlaylist.isSameAs(mAudioService.getPlaylist());
                if(mAudioService.isStopped()
                    || (mAudioService.isPaused() && !isActiveList))
                {
                    playTrack(0);
                }
            }
            // Reached after either branch, so the first-track request is used up even when the
            // index request ran or playback was refused.
            mAutoPlayFirstTrack = false;
        }
    }

    /**
     * Gets the app's preferences.
     * 
     * @return the app preferences object
     */
    private SharedPreferences getSettingsPrefs()
    {
        // A MODE_PRIVATE file named by PREFS_NAME, so any code that opens the same name shares
        // these settings.
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * Returns the shuffle mode to use.
     * 
     * @return the shuffle mode
     */
    private Playlist.ShuffleMode getPlaybackMode()
    {
        // Order of precedence: the saved preference, then our playlist's mode, then the service's
        // mode, then SEQUENTIAL.
        String savedMode = getSettingsPrefs().getString(PREFS_SHUFFLE_MODE, null);
        // A stored name that is not a ShuffleMode constant makes valueOf throw
        // IllegalArgumentException.
        Playlist.ShuffleMode shuffleMode = savedMode != null ? Playlist.ShuffleMode.valueOf(savedMode) : null;
        if(shuffleMode == null)
        {
            if(mPlaylist != null)
            {
                shuffleMode = mPlaylist.shuffleMode;
            }
            else if(mAudioService != null)
            {
                shuffleMode = mAudioService.getShuffleMode();
            }
            else
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }
    
    /**
     * Scrolls the playlist view to the saved position.
     */
    private void restoreListPosition()
    {
        // Reads the activity's own preferences through getPreferences, with row 0 as the default
        // when nothing was saved.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if(prefs != null)
        {
            int listViewIndex = prefs.getInt(PREFS_LIST_INDEX, 0);
            if(mLayoutManager != null)
                mLayoutManager.scrollToPosition(listViewIndex);
        }
    }
    
    /**
     * Saves the state of the playlist view and playback status.
     */
    private void saveListState()
    {
        // Stores the first fully visible row, or 0 when findFirstCompletelyVisibleItemPosition
        // returns -1 because no row is fully visible. Nothing is saved before the layout manager
        // exists.
        if(mLayoutManager != null)
        {
            int listViewIndex = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            if(listViewIndex == -1)
                listViewIndex = 0;
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if(prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if(editor != null)
                {
                    editor.putInt(PREFS_LIST_INDEX, listViewIndex);
                    // Player state and current index are stored only when a playlist exists; the
                    // index may be -1.
                    if(mPlaylist != null)
                    {
                        editor.putString(PREFS_PLAYER_STATE, mPlaylist.playerState.name());
                        int currentIndex = mPlaylist.getCurrentIndex();
                        editor.putInt(PREFS_CURRENT_TRACK, currentIndex);
                    }
                    editor.commit();
                }
            }
        }
    }
    
    /**
     * Returns true if the current audio service and playlist are
     * non-null, and the service has the current playlist ready.
     * 
     * @return true if the audio service has the current playlist, false otherwise
     */
    private boolean isPlayingThisPlaylist()
    {
        // Compares the lists only: a stopped or paused service whose list isSameAs ours also gives
        // true.
        return mAudioService != null
            && mPlaylist != null
            && mPlaylist.isSameAs(mAudioService.getPlaylist());
    }
    
    private boolean canWriteSettings()
    {
        // Below Android 6.0 (M) write-settings access is granted at install, so true is returned;
        // from M on, Settings.System.canWrite decides.
        boolean result = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            result = Settings.System.canWrite(this);
        }
        return result;
    }
    
    private boolean hasTelephony()
    {
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE gives false.
        boolean noPhone = false;
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if(manager != null)
            noPhone = manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
        return !noPhone;
    }

    /**
     * Returns true if the named cached file exists.
     */
    private boolean cachedFileExists(String fileName)
    {
        // False without a cache service, or for a null or empty name; otherwise it checks that a
        // file exists at the path the service gives for that name.
        return mCacheService != null
            && fileName != null
            && fileName.length() > 0
            && new File(mCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * Matches the given playlist's current track to the audio service's
     * current track and hands the playlist to the service.
     */
    private void syncServicePlaylist(Playlist playlist)
    {
        // Does nothing without a service or playlist. If the service holds a list, our player
        // state is copied from it. A different list object that isSameAs ours also moves our
        // current index onto the service's item, while an unrelated list makes the method return
        // before handing ours over. Otherwise ours is handed to the service.
        if(mAudioService != null && playlist != null)
        {
            Playlist servicePlaylist = mAudioService.getPlaylist();
            if(servicePlaylist != null)
            {
                Playlist.ensureInitialized();
                // The identity test uses mPlaylist, which is the list both callers pass in.
                if(!servicePlaylist.isSameInstance(mPlaylist))
                {
                    if(!servicePlaylist.isSameAs(playlist))
                        return;
                    int serviceIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only when it points at the item the service
                    // is playing. Example: if index 2 holds a different item than getCurrentItem,
                    // ours is searched for that item, first by indexOf and then by its uri.
                    if(serviceIndex == -1
                        || !AudioItem.areSame(servicePlaylist.getItem(serviceIndex), mAudioService.getCurrentItem()))
                    {
                        AudioItem item = mAudioService.getCurrentItem();
                        if(item != null)
                        {
                            serviceIndex = playlist.indexOf(item);
                            if(serviceIndex == -1)
                            {
                                serviceIndex = playlist.indexOfUri(item.uri);
                            }
                        }
                        else
                        {
                            serviceIndex = -1;
                        }
                    }
                    // An index that is not found (-1) or is out of range leaves our current index
                    // unchanged.
                    if(playlist.isValidIndex(serviceIndex))
                        playlist.setCurrentIndex(serviceIndex);
                }
                // The player state is copied even when the lists were only found to be the same
                // object.
                playlist.playerState = mAudioService.getState();
            }
            mAudioService.setPlaylist(playlist);
            mAudioService.playerType = 3;
        }
    }

    /**
     * Receives events from the playlist manager.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // LOADED and EXPANDED install the new list, NOT_LOADED falls back to an expansion,
            // SAVED is ignored, and ERROR stops the refresh progress for expansion failures.
            String action = intent.getAction();
            boolean hasExpanded = false;
            if("com.mivorio.dev315366.app303886.Shoutcastradio_1615205874_3db89b838a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before mPlaylist is replaced: true when the service has no list or one
                // matching the old list, in which case the new list is handed to the service again
                // below.
                hasExpanded = (mAudioService != null)
                    && ((mAudioService.getPlaylist() == null)
                        || (mAudioService.getPlaylist().isSameAs(mPlaylist)));
                // Loaded lists always get repeat OFF and the current shuffle preference, replacing
                // the values the loaded list carried.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackMode();
                Playlist loadedPlaylist = Shoutcastradio_1615205874_3db89b838a_PlaylistManager.getCurrentPlaylist();
                if(loadedPlaylist != null)
                {
                    mPlaylist = loadedPlaylist;
                    mPlaylist.repeatMode = repeatMode;
                    mPlaylist.shuffleMode = shuffleMode;
                    syncServicePlaylist(mPlaylist);
                    refreshPlaylistView();
                    savePlaylistToFile();
                    if(hasExpanded)
                    {
                        mAudioService.setPlaylist(mPlaylist);
                        mAudioService.playerType = 3;
                    }
                    updatePlaybackUi();

                    if(mAudioService != null && isPlayingThisPlaylist())
                    {
                        if(mAudioService.getState() == AudioService.PlaybackState.Paused)
                            if(mBlinkTimer != null)
                                mBlinkTimer.start();
                    }
                }
            }
            else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615205874_3db89b838a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // When no saved list was loaded, a fresh expansion from resources is started.
                startPlaylistExpand();
            }
            else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615205874_3db89b838a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                hasExpanded = (mAudioService != null)
                    && ((mAudioService.getPlaylist() == null)
                        || (mAudioService.getPlaylist().isSameAs(mPlaylist)));
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getPlaybackMode();
                Playlist expandedPlaylist = Shoutcastradio_1615205874_3db89b838a_PlaylistManager.getCurrentPlaylist();
                if(expandedPlaylist != null)
                {
                    mPlaylist = expandedPlaylist;
                    mPlaylist.repeatMode = repeatMode;
                    mPlaylist.shuffleMode = shuffleMode;
                    syncServicePlaylist(mPlaylist);
                    refreshPlaylistView();
                    // The expand intent already asked the manager to save after expanding, so this
                    // path does not call savePlaylistToFile.
                    if(hasExpanded)
                    {
                        mAudioService.setPlaylist(mPlaylist);
                        mAudioService.playerType = 3;
                    }
                }
                // Progress stops even when the manager returned no list.
                stopRefreshAction();
            }
            else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615205874_3db89b838a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if("com.mivorio.dev315366.app303886.Shoutcastradio_1615205874_3db89b838a.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusName = intent.getStringExtra("com.mivorio.dev315366.app303886.PlaylistManager.extra.STATUS");
                if(statusName != null)
                {
                    // valueOf throws for a status name that is not a PlaylistStatus constant; only
                    // ERROR_EXPANDING has an effect.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch(status)
                    {
                    case ERROR_EXPANDING:
                        stopRefreshAction();
                        break;
                    default:
                        break;
                    }
                }
            }
        }

    }
    
    /*
     * metadata dialog
     */
    private static final int DIALOG_SHOW_TRACK_INFO = 2;
    /**
     * Managed-dialog ids for showDialog and removeDialog: 2 is the info dialog and 3 is the
     * progress dialog shown while info is fetched.
     */
    private static final int DIALOG_GET_TRACK_INFO = 3;
    
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // no action is taken for these broadcasts
            if("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // cache broadcasts need no handling here
        }
    }
    
    /**
     * Updates the controls from the service's broadcasts while the service is on this playlist;
     * broadcasts that arrive while it holds another list are dropped.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(!isPlayingThisPlaylist())
                return;
            if("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is null or not a PlaybackState name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch(state)
                {
                // Resets the bar and time, shows the play button, stops the blink with the time
                // visible, and blanks the title unless it already shows no_track.
                case Stopped:
                    if(mSeekBar == null)
                    {
                        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
                    }
                    if(mSeekBar != null)
                        mSeekBar.setProgress(0);
                    setTimeText("0:00");
                    updateControlButtons(false);
                    if(mBlinkTimer != null && mTimeCurrentTextView != null)
                    {
                        mBlinkTimer.stop();
                        mTimeCurrentTextView.setVisibility(View.VISIBLE);
                    }
                    if(mStatusText != null && !mStatusText.equals(getString(R.string.no_track)))
                        setTrackTitle("");
                    break;
                // Shows the pause button at once, before audio plays, and takes the title from the
                // service.
                case Preparing:
                    if(mAudioService != null)
                        setTrackTitle(mAudioService.getNowPlayingText());
                    updateControlButtons(true);
                    if(mBlinkTimer != null && mTimeCurrentTextView != null)
                    {
                        mBlinkTimer.stop();
                        mTimeCurrentTextView.setVisibility(View.VISIBLE);
                    }
                    if(mSeekBar != null)
                        mSeekBar.setProgress(0);
                    setTimeText("0:00");
                    break;
                case Playing:
                    updatePlaybackUi();
                    updateControlButtons(true);
                    if(mBlinkTimer != null && mTimeCurrentTextView != null)
                    {
                        mBlinkTimer.stop();
                        mTimeCurrentTextView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Only starts the blink; the time text keeps the position from the last update.
                case Paused:
                    updateControlButtons(false);
                    if(mBlinkTimer != null)
                    {
                        mBlinkTimer.start();
                    }
                    break;
                default:
                    break;
                }
                
                RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED".equals(action))
            {
                if(mSeekBar != null)
                {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    mSeekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
                else
                {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app303886.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String title = "";
                title = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. Real text that arrives while the service is stopped
                // is blanked when the title already shows a track, matching the Stopped branch.
                if(title == null || title.length() == 0)
                {
                    title = getString(R.string.no_track);
                }
                else if(mAudioService != null
                        && mAudioService.getState() == AudioService.PlaybackState.Stopped
                        && mStatusText != null
                        && !mStatusText.equals(getString(R.string.no_track)))
                {
                    title = "";
                }
                setTrackTitle(title);
            }
            else if("com.mivorio.dev315366.app303886.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE");
                if(errorMessage != null)
                {
                    // A null message leaves the title as it was.
                    setTrackTitle(errorMessage);
                }
            }
        }

    }

    @Override
    public final void onItemClick(int trackIndex)
    {
        // Negative indexes from the adapter are ignored.
        if(trackIndex < 0)
            return;
        playTrack(trackIndex);
        // analytics event details are computed but not reported
        buildAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int trackIndex)
    {
        // Each item's group id selects the action in onContextItemSelected, and its item id
        // carries the track index: 6 info, 1 ringtone, 2 notification, 3 alarm, 4 share. The
        // ringtone item also requires telephony.
        if(mPlaylist != null && mPlaylist.isValidIndex(trackIndex))
        {
            AudioItem audioItem = mPlaylist.getItem(trackIndex);
            if(audioItem != null)
            {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                // With a valid index but no item, the menu gets the generic header and any enabled
                // action items, without the info item.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(mCanSetRingtone && hasTelephony())
                menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
            if(mCanSetNotification)
                menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            if(mCanSetAlarm)
                menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            if(mCanShare)
                menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Shoutcastradio_1615205874_3db89b838a_activity_title);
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
        return Shoutcastradio_1615205874_3db89b838a.parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Back from the write-settings screen: if access is now granted and a sound request is
        // pending, the request goes on to the storage-permission step; otherwise it is dropped.
        // The superclass still receives every result.
        switch(requestCode)
        {
        case RC_WRITE_SETTINGS:
            if(canWriteSettings())
            {
                if(mPendingPermissionMode != -1 && mPendingTrackIndex != -1)
                    setAsSoundWithPermission(mPendingPermissionMode, mPendingTrackIndex);
            }
            else
            {
                mPendingPermissionMode = -1;
                mPendingTrackIndex = -1;
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        // Click handler for the control buttons and the shuffle and repeat indicators; views with
        // other ids do nothing.
        if(v != null)
        {
            Intent intent;
            switch(v.getId())
            {
            // Playback controls
            case R.id.play:
                // Hands our list to the service again and plays its current index, as returned,
                // even -1; a null playlist sends index 0.
                if(mAudioService != null)
                {
                    mAudioService.setPlaylist(mPlaylist);
                    mAudioService.playerType = 3;
                    intent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
                    int trackNumber = (mPlaylist != null) ? mPlaylist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", trackNumber);
                    intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    // analytics event details are computed but not reported
                    buildAnalyticsEvent();
                    getActivityTitleForAnalytics();
                }
                break;
            case R.id.pause:
                if(mAudioService != null)
                {
                    intent = new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.stop:
                if(mAudioService != null)
                {
                    intent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.prev:
                // When the service is on this list, it moves the track itself. Otherwise only our
                // list's current index moves and the rows redraw, with no playback; Next works the
                // same way.
                if(isPlayingThisPlaylist())
                {
                    intent = new Intent(mAudioService.getPreviousAction(), null, this, mAudioService.getClass());
                    startService(intent);
                }
                else if(mPlaylist != null)
                {
                    mPlaylist.previous();
                    RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
                }
                break;
            case R.id.next:
                if(isPlayingThisPlaylist())
                {
                    intent = new Intent(mAudioService.getSkipAction(), null, this, mAudioService.getClass());
                    startService(intent);
                }
                else if(mPlaylist != null)
                {
                    mPlaylist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
                }
                break;
            case R.id.indicator_shuffle:
                // Toggles between SEQUENTIAL and SHUFFLE based on getPlaybackMode, which prefers
                // the stored preference over the list's own field.
                if(getPlaybackMode() == Playlist.ShuffleMode.SEQUENTIAL)
                    setPlaybackMode(
                        Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
                else
                    setPlaybackMode(
                        Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
                break;
            case R.id.indicator_repeat:
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a missing playlist or a
                // null mode counts as OFF, so the first tap gives ONE_TRACK.
                switch(mPlaylist != null && mPlaylist.repeatMode != null ? mPlaylist.repeatMode : Playlist.RepeatMode.OFF)
                {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                        getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                        getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF,
                        getString(R.string.repeat_is_off));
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
        // The item id holds the track index and the group id the action; an item id of -1 goes
        // straight to the superclass, and unknown groups reach it through the default case.
        boolean viewingPlaylist = true;
        int selectedIndex = item.getItemId();
        if(selectedIndex == -1)
            return super.onContextItemSelected(item);
        String action;
        Intent intent;
        switch(item.getGroupId())
        {
        // The item is held in mPendingTrackItem and the progress dialog is shown; onPrepareDialog
        // then starts the fetch.
        case 6:
            if(mPlaylist != null)
            {
                AudioItem audioItem = mPlaylist.getItem(selectedIndex);
                if(audioItem != null)
                {
                    mPendingTrackItem = audioItem;
                    showDialog(DIALOG_GET_TRACK_INFO);
                }
            }
            break;
        // Sound items first need write-settings access; requestWriteSettingsPermission sends the
        // user to the system screen, and onActivityResult resumes the request. Groups 2 and 3
        // follow the same steps.
        case 1:
            if(mCanSetRingtone)
            {
                if(canWriteSettings())
                    setAsSoundWithPermission(1, selectedIndex);
                else
                    requestWriteSettingsPermission(1, selectedIndex);
            }
            break;
        case 2:
            if(mCanSetNotification)
            {
                if(canWriteSettings())
                    setAsSoundWithPermission(2, selectedIndex);
                else
                    requestWriteSettingsPermission(2, selectedIndex);
            }
            break;
        case 3:
            if(mCanSetAlarm)
            {
                if(canWriteSettings())
                    setAsSoundWithPermission(3, selectedIndex);
                else
                    requestWriteSettingsPermission(3, selectedIndex);
            }
            break;
        // Builds text for the chosen row, not for the playing track, and offers it as plain text
        // through ACTION_SEND.
        case 4:
            if(mCanShare)
            {
                intent = null;
                if(mPlaylist != null)
                {
                    AudioItem selectedItem = mPlaylist.getItem(selectedIndex);
                    if(selectedItem != null)
                    {
                        String shareMessage = buildNowPlayingText(selectedItem);
                        if(shareMessage.length() == 0)
                            shareMessage = getString(R.string.listening_to, StationNames.getStationName(this, mAppTitleId));
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    }
                    else
                    {
                        Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
                    }
                }
                else
                {
                    Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG)
                        .show();
                }
                if(intent != null)
                {
                    startActivity(intent);
                }
            }
            break;
        // Download then play, for a downloadable non-stream item. A play intent for AudioService
        // carries the track index, playlist id, manager action prefix, title and a PendingIntent
        // that reloads the saved list; that intent is wrapped as a PendingIntent and passed to the
        // download as its auto-play intent. Without a bound cache service, the request goes to
        // AudioCacheService as a DOWNLOAD intent.
        case 11:
            if(mPlaylist != null)
            {
                final AudioItem audioItem = mPlaylist.getItem(selectedIndex);
                if(audioItem != null)
                {
                    if(audioItem.isDownloadable() && !audioItem.type.isStream())
                    {
                        // Fresh request codes keep each PendingIntent distinct, because getService
                        // with an equal intent and the same code would return the existing one,
                        // and extras do not count toward equality.
                        int requestCode = RequestCodes.next();
                        PendingIntent autoPlayIntent;
                        action = "com.mivorio.dev315366.app303886.audio.action.PLAY";
                        intent = new Intent(action, null, this, AudioService.class);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.TRACK_INDEX", selectedIndex);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
                        String title;
                        final Playlist currentPlaylist = mPlaylist;
                        if(currentPlaylist != null)
                        {
                            intent.putExtra(
                                "com.mivorio.dev315366.app303886.extra.PLAYLIST_ID",
                                currentPlaylist.id);
                        }
                        intent.putExtra(
                            "com.mivorio.dev315366.app303886.extra.PLAYLIST_MANAGER_PREFIX",
                            Shoutcastradio_1615205874_3db89b838a_PlaylistManager.getActionPrefix());
                        title = audioItem.title;
                        if(title != null && !title.isEmpty())
                        {
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.TITLE", title);
                        }
                        Intent loadIntent = Shoutcastradio_1615205874_3db89b838a_PlaylistManager.createLoadIntent(
                            this,
                            "Shoutcastradio_1615205874_3db89b838a_playlist.json");
                        int loadRequestCode = RequestCodes.next();
                        PendingIntent playlistLoadIntent = PendingIntent.getService(this, loadRequestCode, loadIntent, 0);
                        intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYLIST_LOAD_INTENT", playlistLoadIntent);
                        autoPlayIntent = PendingIntent.getService(this, requestCode, intent, 0);
    
                        if(autoPlayIntent != null)
                        {
                            if(mCacheService != null)
                            {
                                mCacheService.download(audioItem.uri, false, true, autoPlayIntent);
                            }
                            else
                            {
                                intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                startService(intent);
                            }
                            // analytics event details are computed but not reported
                            buildAnalyticsEvent();
                            getActivityTitleForAnalytics();
                        }
                        else
                        {
                            Toast.makeText(this,
                                R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG)
                                .show();
                        }
                    }
                }
            }
            break;
        // Download only: downloadIfMissing on the bound service, or a DOWNLOAD intent with
        // AUTOPLAY false when unbound.
        case 12:
            if(mPlaylist != null)
            {
                final AudioItem audioItem = mPlaylist.getItem(selectedIndex);
                if(audioItem != null)
                {
                    if(audioItem.isDownloadable() && !audioItem.type.isStream())
                    {
                        if(mCacheService != null)
                        {
                            mCacheService.downloadIfMissing(audioItem.uri);
                        }
                        else
                        {
                            intent = new Intent("com.mivorio.dev315366.app303886.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev315366.app303886.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
            }
            break;
        // Cancel needs the bound service; without it, the request is dropped.
        case 13:
            if(mPlaylist != null)
            {
                if(mCacheService != null)
                {
                    AudioItem audioItem = mPlaylist.getItem(selectedIndex);
                    if(audioItem != null)
                    {
                        mCacheService.cancelDownload(audioItem.uri);
                    }
                }
            }
            break;
        // Groups 14 and 15 both play the chosen track.
        case 14:
        case 15:
            playTrack(selectedIndex);
            // analytics event details are computed but not reported
            buildAnalyticsEvent();
            getActivityTitleForAnalytics();
            break;
        // Pause here, and stop in group 17, act only when the service is on this list and the
        // chosen row is its current track.
        case 16:
            viewingPlaylist = (mAudioService != null)
                && (mPlaylist != null)
                && (mPlaylist.isSameAs(mAudioService.getPlaylist()))
                && (mPlaylist.isCurrentIndex(selectedIndex));
            if(viewingPlaylist)
            {
                mAudioService.playerType = 3;
                mAudioService.setAutoPlay(false);
                intent = new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass());
                startService(intent);
            }
            break;
        case 17:
            viewingPlaylist = (mAudioService != null)
                && (mPlaylist != null)
                && (mPlaylist.isSameAs(mAudioService.getPlaylist()))
                && (mPlaylist.isCurrentIndex(selectedIndex));
            if(viewingPlaylist)
            {
                mAudioService.playerType = 3;
                mAudioService.setAutoPlay(false);
                intent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
                startService(intent);
            }
            break;
        // Sets the downloaded size to 0 for the track's uri, stopping playback first when the
        // track is the current one on the active list. Without a cache service, a track that is
        // not current is left as it is and nothing redraws.
        case 18:
            viewingPlaylist = false;
            if(mAudioService != null && mPlaylist != null)
            {
                if(mPlaylist.isSameAs(mAudioService.getPlaylist())
                        && mPlaylist.isCurrentIndex(selectedIndex))
                {
                    mAudioService.playerType = 3;
                    mAudioService.setAutoPlay(false);
                    mAudioService.stop();
                    if(mCacheService != null)
                        mCacheService.setDownloadedSize(mPlaylist.getUri(selectedIndex), 0);
                    viewingPlaylist = true;
                }
                else if(mCacheService != null)
                {
                    mCacheService.setDownloadedSize(mPlaylist.getUri(selectedIndex), 0);
                    viewingPlaylist = true;
                }
                if(viewingPlaylist)
                {
                    RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            break;
        // Deletes the download through the bound service, or sends a DELETE intent to
        // AudioCacheService when unbound.
        case 19:
            if(mPlaylist != null)
            {
                AudioItem audioItem = mPlaylist.getItem(selectedIndex);
                if(audioItem != null)
                {
                    if(mCacheService != null)
                    {
                        mCacheService.deleteDownload(audioItem.uri);
                    }
                    else
                    {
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
        // Every handled group consumes the click, even when its checks failed.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        setTitle(R.string.Shoutcastradio_1615205874_3db89b838a_activity_title);
        
        // The controls layout is inflated into the music_controls stub; NO_ID leaves the inflated
        // root with the id from its own layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if(stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflatedView = stub.inflate();
            if(inflatedView == null)
            {
                stub.setVisibility(View.GONE);
            }
        }
        if(mPlayButton == null)
            mPlayButton = (ImageButton) findViewById(R.id.play);
        if(mPlayButton != null)
            mPlayButton.setOnClickListener(this);
        if(mPauseButton == null)
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        if(mPauseButton != null)
            mPauseButton.setOnClickListener(this);
        if(mStopButton == null)
            mStopButton = (ImageButton) findViewById(R.id.stop);
        if(mStopButton != null)
            mStopButton.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells RecyclerView that adapter changes do not change its own size, so
        // it can skip a full relayout.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        if(mAppTitleId == -1)
            mAppTitleId = StationNames.getTitleResId(this);
        boolean restoringTrackInfo = false;
        
        // After recreation, restores the info-dialog fields, the status text and the refresh
        // flags; a saved pending item also counts as restoring track info.
        if(savedInstanceState != null)
        {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            mShowingTrackInfo = restoringTrackInfo;
            mLastBadHtml = savedInstanceState.getString("LastBad7Html");
            mPendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if(mPendingTrackItem != null)
                restoringTrackInfo = true;
            mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
            mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            mStatusText = savedInstanceState.getString("StatusText");
            if(mStatusText != null)
                setTrackTitle(mStatusText);
            mStartProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            mPlaylistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        boolean isFromNotification = false;
        if(intent != null)
        {
            // AutoPlayTrack asks for a specific track, and fromNotification suppresses the
            // first-track auto-play.
            mAutoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            isFromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // First-track auto-play happens only on a fresh start, so recreation or opening from the
        // notification does not start playback again.
        mAutoPlayFirstTrack = (savedInstanceState == null) && !isFromNotification;
        // If the manager is already loading or expanding, its result broadcast will arrive later,
        // so no new request is made. Otherwise an expandable list is loaded from the saved file,
        // and a fixed list is built at once from the four resource arrays.
        if(!Shoutcastradio_1615205874_3db89b838a_PlaylistManager.isLoadingOrExpanding(this))
        {
            mPlaylistExpandable = Playlist.isExpandable(
                this,
                R.array.Shoutcastradio_1615205874_3db89b838a_track_types,
                R.array.Shoutcastradio_1615205874_3db89b838a_track_files);
            if(mPlaylistExpandable)
            {
                mNeedRefreshAction = true;
                // Saved lists up to 86400000 ms (24 hours) old are accepted; while track info is
                // shown or being restored, the max age passed is 0.
                startPlaylistLoad(!mShowingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            }
            else
            {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Shoutcastradio_1615205874_3db89b838a/radio_playlist_78";
                builder = builder.withResources(this,
                            R.array.Shoutcastradio_1615205874_3db89b838a_track_files,
                            R.array.Shoutcastradio_1615205874_3db89b838a_track_titles,
                            R.array.Shoutcastradio_1615205874_3db89b838a_track_descriptions,
                            R.array.Shoutcastradio_1615205874_3db89b838a_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getPlaybackMode();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.id = getClass().getName();
                mPlaylist = builder.build();
                refreshPlaylistView();
            }
        }
        else
        {
            // On a fresh start, the expandable flag is computed here so the refresh item appears;
            // after recreation it came back from the bundle.
            if(savedInstanceState == null)
            {
                mPlaylistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Shoutcastradio_1615205874_3db89b838a_track_types,
                    R.array.Shoutcastradio_1615205874_3db89b838a_track_files);
                mNeedRefreshAction = mPlaylistExpandable;
            }
            // Only an expansion shows refresh progress; a load already in progress does not.
            if(Shoutcastradio_1615205874_3db89b838a_PlaylistManager.isExpanding(this))
                startRefreshAction();
        }
        
        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null)
        {
            mDisplayRotation = display.getRotation();
        }
        // Colors start from the toolbar theme; onToolbarSwatchReady may replace them later.
        applyToolbarColor(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // The info dialog inflates a new mTrackInfoView each time it is created and clears
        // mShowingTrackInfo when it closes; the progress dialog cancels the running info task when
        // the user backs out of it.
        switch(id)
        {
        case DIALOG_SHOW_TRACK_INFO:
            mTrackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(mTrackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mShowingTrackInfo = false;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        mShowingTrackInfo = false;
                    }
                })
                .create();
        case DIALOG_GET_TRACK_INFO:
            {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // The cleanup runs only while a task is running; cancel(true) may
                        // interrupt the task's thread so it can stop blocking work.
                        if(mTrackInfoTask != null)
                        {
                            mTrackInfoTask.cancel(true);
                            mTrackInfoTask = null;
                            mPendingTrackItem = null;
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                });
                return dialog;
            }
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuItem item;
        MenuInflater inflater = getMenuInflater();
        // Shows share as an always-visible action when mShareActionReady is true and removes it
        // otherwise.
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if(mShareActionReady)
        {
            item = menu.findItem(R.id.share);
            if(item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(item != null)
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
        // The refresh item is kept only when a refresh is needed, and any deferred progress starts
        // as soon as the item is found.
        if(mNeedRefreshAction)
        {
            mMenuItemRefresh = menu.findItem(R.id.refresh);
            if(mStartProgressWhenActionReady)
                startRefreshAction();
        }
        else
        {
            mMenuItemRefresh = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy()
    {
        // Cancels any info fetch and drops the pending item and the service reference; the blink
        // timer stops after the superclass teardown.
        if(mTrackInfoTask != null)
        {
            mTrackInfoTask.cancel(true);
            mTrackInfoTask = null;
        }
        mPendingTrackItem = null;
        mAudioService = null;
        super.onDestroy();
        if (mBlinkTimer != null) mBlinkTimer.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Repeat items need a playlist and report unhandled without one. Shuffle items apply the
        // mode but still report unhandled, so the superclass sees them too.
        boolean handled = true;
        Intent intent;
        switch(item.getItemId())
        {
        case R.id.repeat_mode_off:
            if(mPlaylist != null)
                setRepeatMode(Playlist.RepeatMode.OFF, null);
            else
            {
                handled = false;
            }
            break;
        case R.id.repeat_mode_single:
            if(mPlaylist != null)
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            else
            {
                handled = false;
            }
            break;
        case R.id.repeat_mode_all:
            if(mPlaylist != null)
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            else
            {
                handled = false;
            }
            break;
        case R.id.shuffle_mode_off:
            setPlaybackMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.shuffle_mode_on:
            setPlaybackMode(Playlist.ShuffleMode.SHUFFLE, null);
            handled = false;
            break;

        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                .show();
            break;
        // The scroll position is saved before the expansion rebuilds the list, so
        // refreshPlaylistView can restore it.
        case R.id.refresh:
            {
                saveListState();
                startPlaylistExpand();
                // analytics event details are computed but not reported
                buildAnalyticsEvent();
                getActivityTitleForAnalytics();
                break;
            }
        case R.id.share:
            {
                // Prefers the service's now-playing text, with a remote item's uri appended.
                // Without an active service it describes our list's current track, and with
                // neither it names the station. Example: an active service whose text is no_track
                // and whose item is remote shares only the uri.
                String nowPlayingText = "";
                if(mAudioService != null && mAudioService.isActive())
                {
                    String trackText = mAudioService.getNowPlayingText();
                    if(trackText != null && trackText.length() > 0 && !trackText.equals(getString(R.string.no_track)))
                    {
                        nowPlayingText = getString(R.string.listening_to, trackText);
                    }
                    AudioItem currentItem = mAudioService.getCurrentItem();
                    if(currentItem != null && currentItem.isRemote())
                    {
                        if(nowPlayingText.length() > 0)
                            nowPlayingText += " ";
                        nowPlayingText += currentItem.uri;
                    }
                } 
                else if(mPlaylist != null && mPlaylist.getCurrentIndex() != -1)
                {
                    nowPlayingText = buildNowPlayingText(mPlaylist.getCurrentItem());
                }
                if(nowPlayingText.length() == 0)
                    nowPlayingText = getString(R.string.listening_to, StationNames.getStationName(this, mAppTitleId));

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(intent);
                break;
            }
        case R.id.stop:
            if(mAudioService != null)
            {
                intent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
                startService(intent);
            }
            break;
        default:
            handled = false;
            break;
        }
        // Unhandled items go on to the superclass; handled ones stop here.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saves the list position and playback state each time the activity leaves the foreground.
        saveListState();
        mRetainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        // For the info dialog, sets the title, or track_has_no_title when it is empty, and shows
        // each of the artist, album, year, metadata and description rows only when its text is not
        // empty.
        if(id == DIALOG_SHOW_TRACK_INFO)
        {
            if(mShowingTrackInfo && mTrackInfoView != null)
            {
                TextView textView = (TextView) mTrackInfoView.findViewById(R.id.title_text);
                if(textView != null)
                    textView.setText(mTrackInfoTitle != null && mTrackInfoTitle.length() > 0
                        ? mTrackInfoTitle : getString(R.string.track_has_no_title));

                
                // The album-named locals are reused for every row in turn; here they hold the
                // artist row's views.
                View albumHeading = mTrackInfoView.findViewById(R.id.artist_heading);
                View albumLine = mTrackInfoView.findViewById(R.id.artist_line);
                TextView albumText = (TextView) mTrackInfoView.findViewById(R.id.artist_text);
                if(mTrackInfoArtist != null && mTrackInfoArtist.length() > 0)
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if(albumText != null)
                    {
                        albumText.setText(mTrackInfoArtist);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if(albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                
                
                albumHeading = mTrackInfoView.findViewById(R.id.album_heading);
                albumLine = mTrackInfoView.findViewById(R.id.album_line);
                albumText = (TextView) mTrackInfoView.findViewById(R.id.album_text);
                if(mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0)
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if(albumText != null)
                    {
                        albumText.setText(mTrackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if(albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                
                
                albumHeading = mTrackInfoView.findViewById(R.id.year_heading);
                albumLine = mTrackInfoView.findViewById(R.id.year_line);
                albumText = (TextView) mTrackInfoView.findViewById(R.id.year_text);
                if(mTrackInfoYear != null && mTrackInfoYear.length() > 0)
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if(albumText != null)
                    {
                        albumText.setText(mTrackInfoYear);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if(albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                
                albumHeading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
                albumLine = mTrackInfoView.findViewById(R.id.shoutcast_line);
                albumText = (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);
                if(mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0)
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if(albumText != null)
                    {
                        albumText.setText(mTrackInfoShoutcast);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if(albumText != null)
                        albumText.setVisibility(View.GONE);
                }

                albumHeading = mTrackInfoView.findViewById(R.id.description_heading);
                albumLine = mTrackInfoView.findViewById(R.id.description_line);
                albumText = (TextView) mTrackInfoView.findViewById(R.id.description_text);
                if(mTrackInfoDescription != null && mTrackInfoDescription.length() > 0)
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if(albumText != null)
                    {
                        albumText.setText(mTrackInfoDescription);
                        albumText.setVisibility(View.VISIBLE);
                        // The scroll restore is posted so it runs after the dialog has been laid
                        // out, when the content height is known.
                        final ScrollView scrollView = (ScrollView) mTrackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null)
                        {
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    scrollView.scrollTo(0, mTrackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if(albumText != null)
                        albumText.setVisibility(View.GONE);
                }
            }
        }
        else if(id == DIALOG_GET_TRACK_INFO)
        {
            // For the progress dialog, starts the fetch that fits the pending item:
            // ShoutcastInfoTask for a stream with a new uri, empty info for a stream whose uri
            // equals mLastBadHtml, AssetInfoTask on the asset file for asset items, and
            // RemoteInfoTask on the uri otherwise. A completed fetch ends in showTrackInfo, which
            // removes this dialog.
            if(mPendingTrackItem != null)
            {
                final AudioItem item = mPendingTrackItem;
                if(item.type.isStream())
                {
                    if(isNewTrackHtml(item.uri))
                    {
                        mPendingTrackItem = item;
                        StreamInfoCallback callback = new StreamInfoCallback()
                        {
                            @Override
                            public void handleStreamInfo(StreamInfo streamInfo)
                            {
                                showTrackInfo(item, streamInfo);
                            }
                        };
                        ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(callback);
                        mTrackInfoTask = shoutcastTask;
                        shoutcastTask.execute(item.uri);
                    }
                    else
                    {
                        StreamInfo streamInfo = StreamInfo.empty();
                        showTrackInfo(item, streamInfo);
                    }
                }
                else
                {
                    mPendingTrackItem = item;
                    StreamInfoCallback callback = new StreamInfoCallback()
                    {
                        @Override
                        public void handleStreamInfo(StreamInfo streamInfo)
                        {
                            showTrackInfo(item, streamInfo);
                        }
                    };
                    if(item.isAsset())
                    {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        mTrackInfoTask = assetTask;
                        String filename = item.uri;
                        String folder = (mPlaylist != null) ? mPlaylist.assetFolder : null;
                        // The asset path is folder/uri when the playlist names a non-empty asset
                        // folder; for example, folder "audio" and uri "a.mp3" open "audio/a.mp3".
                        String folderPath = filename;
                        if(folder != null && !"".equals(folder))
                            folderPath = folder + '/' + folderPath;
                        try
                        {
                            // openFd throws IOException for a missing asset and also for a
                            // compressed one; the catch clears the task and posts the dialog with
                            // empty info instead.
                            AssetFileDescriptor fileDescriptor = getAssets().openFd(folderPath);
                            assetTask.execute(fileDescriptor);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            mTrackInfoTask = null;
                            mPendingTrackItem = null;
                            if(mHandler != null)
                            {
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        StreamInfo streamInfo = StreamInfo.empty();
                                        showTrackInfo(item, streamInfo);
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        RemoteInfoTask streamTask = new RemoteInfoTask(callback);
                        mTrackInfoTask = streamTask;
                        streamTask.execute(item.uri);
                    }
                }
            }
            else
            {
                // With no pending item there is nothing to fetch, so the progress dialog is
                // removed on a later handler turn.
                if(mHandler != null)
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    });
                }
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
        // Codes 1, 2 and 3 are the sound modes passed by setAsSoundWithPermission: a grant applies
        // the sound to mPendingTrackIndex, while a denial or an empty result, which means the
        // request was interrupted, does nothing. The pending state is cleared in every case,
        // including codes passed to the superclass.
        switch(requestCode)
        {
        case 1:
            if(grantResults.length > 0)
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsSound(mPendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
            break;
        case 2:
            if(grantResults.length > 0)
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsSound(mPendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
            break;
        case 3:
            if(grantResults.length > 0)
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsSound(mPendingTrackIndex, RingtoneManager.TYPE_ALARM);
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
        mPendingPermissionMode = -1;
        mPendingTrackIndex = -1;
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        
        // For an expandable list, the manager's stored status decides the refresh: EXPANDED starts
        // a new expansion and SAVED reloads a list up to 86400000 ms old; other statuses do
        // nothing. AdManager.reset is called first.
        if(mPlaylistExpandable)
        {
            AdManager.reset();
            PlaylistStatus status = Shoutcastradio_1615205874_3db89b838a_PlaylistManager.getStoredStatus(this);
            if(status == PlaylistStatus.EXPANDED)
                startPlaylistExpand();
            else if(status == PlaylistStatus.SAVED)
                startPlaylistLoad(86400000L);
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
        mRetainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // The keys written here must match the ones onCreate reads.
        if(mPendingTrackItem != null)
            savedInstanceState.putParcelable("GettingTrackInfo", mPendingTrackItem);
        savedInstanceState.putString("LastBad7Html", mLastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise no
        // offset is written, and getInt restores it as 0.
        if(mShowingTrackInfo && mTrackInfoView != null)
        {
            View scrollView = mTrackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null)
            {
                mTrackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", mTrackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", mTrackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", mTrackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", mTrackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", mTrackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", mTrackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", mStartProgressWhenActionReady);
        savedInstanceState.putBoolean("NeedRefreshAction", mNeedRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", mPlaylistExpandable);
        savedInstanceState.putString("StatusText", mStatusText);
    }
    
    @Override
    public void onStart()
    {
        // Binds to AudioService with a START intent unless a bind is done or pending, binds the
        // cache service on every start, and registers each receiver only if it is not registered
        // yet; updatePlaybackUi then refreshes from any service that is already connected.
        super.onStart();
        mPlayerType = PodcastPreferences.getPlayerType(this);
        if (!mHasServiceBound && !mBindRequested)
        {
            mBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app303886.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app303886.extra.PLAYER_TYPE", 3);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), mCacheServiceConnection, Context.BIND_AUTO_CREATE);
        if(mReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app303886.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            mReceiver = new AudioServiceReceiver();
            if(mReceiver != null)
                mBroadcastManager.registerReceiver(mReceiver, filter);
        }
        if(mRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app303886.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
    
            mRingtoneReceiver = new SetRingtoneReceiver();
            if(mRingtoneReceiver != null)
                mBroadcastManager.registerReceiver(mRingtoneReceiver, filter);
        }
        if(mPlaylistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app303886.Shoutcastradio_1615205874_3db89b838a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205874_3db89b838a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205874_3db89b838a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205874_3db89b838a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app303886.Shoutcastradio_1615205874_3db89b838a.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
    
            mPlaylistManagerReceiver = new PlaylistManagerReceiver();
            if(mPlaylistManagerReceiver != null)
                mBroadcastManager.registerReceiver(mPlaylistManagerReceiver, filter);
        }
    
        updatePlaybackUi();
    }

    @Override
    public void onStop()
    {
        // Undoes onStart. It saves an expandable list unless the manager is busy saving or
        // expanding, unbinds whichever services are bound, unregisters and nulls the receivers so
        // that onStart registers new ones, drops the title and seek bar references, and stops
        // refresh progress.
        super.onStop();
        if(mPlaylistExpandable && !Shoutcastradio_1615205874_3db89b838a_PlaylistManager.isSavingOrExpanding(this))
            savePlaylistToFile();
        if(mCacheSyncTask != null)
        {
            mCacheSyncTask.cancel(true);
            mCacheSyncTask = null;
        }
        if (mHasServiceBound)
        {
            unbindService(mConnection);
            mHasServiceBound = false;
            mBindRequested = false;
        }
        if (mBoundToCacheService)
        {
            unbindService(mCacheServiceConnection);
            mBoundToCacheService = false;
        }
        if(mReceiver != null)
        {
            mBroadcastManager.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if(mRingtoneReceiver != null)
        {
            mBroadcastManager.unregisterReceiver(mRingtoneReceiver);
            mRingtoneReceiver = null;
        }
        if(mPlaylistManagerReceiver != null)
        {
            mBroadcastManager.unregisterReceiver(mPlaylistManagerReceiver);
            mPlaylistManagerReceiver = null;
        }
        mTitleText = null;
        mSeekBar = null;
        stopRefreshAction();
    }

    @Override
    protected void onToolbarSwatchReady(int color, int swatch)
    {
        // A color of -1 leaves the controls background as it is; the swatch is always passed on,
        // and -1 there makes applyToolbarColor fall back to the theme.
        if(color != -1)
        {
            mControlsColor = color;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if(layout != null)
                layout.setBackgroundColor(mControlsColor);
        }
        applyToolbarColor(swatch);
    }
    
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }
    
    @Override
    protected void onUserLeaveHint()
    {
    }
    
    private void requestWriteSettingsPermission(final int mode, int trackIndex)
    {
        // Records the pending request and then asks through the confirm dialog. OK opens the
        // system write-settings screen with RC_WRITE_SETTINGS, and the answer comes back in
        // onActivityResult; any other answer or a dismissal clears the pending request.
        mPendingPermissionMode = mode;
        mPendingTrackIndex = trackIndex;
        
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch(which)
                {
                case DialogInterface.BUTTON_POSITIVE:
                    {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: URI opens the settings screen on this app's own entry.
                        intent.setData(Uri.parse("package:com.mivorio.dev315366.app303886"));
                        startActivityForResult(intent, RC_WRITE_SETTINGS);
                        break;
                    }
                case DialogInterface.BUTTON_NEGATIVE:
                    mPendingPermissionMode = -1;
                    mPendingTrackIndex = -1;
                    break;
                default:
                    mPendingPermissionMode = -1;
                    mPendingTrackIndex = -1;
                    break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                mPendingPermissionMode = -1;
                mPendingTrackIndex = -1;
            }
        };

        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message, dialogClickListener, cancelListener);
    }

    /**
     * Brings the cache state of the playlist's items in line with the
     * cached files and the current playback state.
     */
    final class CacheSyncTask extends AsyncTask
    {
        /**
         * Activity whose playlist, cache service and audio service the task reads in the
         * background.
         */
        Shoutcastradio_1615205874_3db89b838a activity;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            // Runs off the UI thread and reads the activity's fields directly; it returns whether
            // any cache state changed, so onPostExecute can redraw.
            Playlist playlist = activity.mPlaylist;
            boolean changed = false;
            if(playlist != null && activity.mCacheService != null)
            {
                // Storage and network availability are read once for the whole pass.
                boolean storageAvailable = DeviceStatus.isCacheEnabled();
                boolean networkAvailable = DeviceStatus.isAutoDownloadEnabled();
                if(activity.mAudioService != null)
                {
                    // For the active list, each item is matched against the service's playing
                    // item; for another list, currentItem is AudioItem.empty().
                    boolean isActiveList = activity.mPlaylist.isSameAs(activity.mAudioService.getPlaylist());
                    AudioItem currentItem = isActiveList ? activity.mAudioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.mPlaylist.size();
                    changed = false;
                    // isCancelled is checked before each item, so a cancel stops the pass between
                    // items.
                    for(int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem audioItem = activity.mPlaylist.getItem(i);
                        if(audioItem != null)
                        {
                            String uri = audioItem.uri;
                            boolean isCurrent = audioItem.matches(currentItem);
                            if(activity.mCacheService.contains(uri))
                            {
                                CacheItem cacheItem = activity.mCacheService.getItem(uri);
                                // A saved entry whose file is missing, or whose storage is
                                // unavailable, is marked not downloaded. A DOWNLOADED entry that
                                // is not yet saved is marked downloaded when its file exists, and
                                // reset to NONE otherwise.
                                if(cacheItem.saved)
                                {
                                    if(!(storageAvailable && activity.cachedFileExists(cacheItem.fileName)))
                                    {
                                        activity.mCacheService.setDownloaded(uri, false);
                                        changed = true;
                                    }
                                }
                                else if(cacheItem.state == CacheItem.State.DOWNLOADED)
                                {
                                    if(storageAvailable && activity.cachedFileExists(cacheItem.fileName))
                                        activity.mCacheService.setDownloaded(uri, true);
                                    else
                                        activity.mCacheService.setState(uri, CacheItem.State.NONE);
                                    changed = true;
                                }
                                CacheItem.State state = cacheItem.state;
                                // QUEUED entries are downloaded when the network allows it.
                                // PLAYING or STREAMING entries that are not the current item of
                                // the active list are set to STOPPED.
                                if(networkAvailable && state == CacheItem.State.QUEUED)
                                {
                                    if(audioItem.isDownloadable() && !audioItem.type.isStream())
                                        activity.mCacheService.downloadIfMissing(audioItem.uri);
                                }
                                else if((state == CacheItem.State.PLAYING || state == CacheItem.State.STREAMING)
                                        && (!isActiveList || !isCurrent))
                                {
                                    activity.mCacheService.setState(uri, CacheItem.State.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item then gets STREAMING, PLAYING or PAUSED from the
                            // service; a stopped service leaves its state as it is.
                            if(isActiveList && isCurrent)
                            {
                                if(activity.mAudioService.isPlaying())
                                {
                                    if(activity.mAudioService.isStreaming())
                                        activity.mCacheService.setState(uri, CacheItem.State.STREAMING);
                                    else
                                        activity.mCacheService.setState(uri, CacheItem.State.PLAYING);
                                    changed = true;
                                }
                                else if(activity.mAudioService.isPaused())
                                {
                                    activity.mCacheService.setState(uri, CacheItem.State.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Without a service, only the saved and downloaded checks run; entries that
                    // already match their files are skipped with continue and do not count as
                    // changes.
                    int count = activity.mPlaylist.size();
                    changed = false;
                    for(int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem audioItem = activity.mPlaylist.getItem(i);
                        if(audioItem != null)
                        {
                            String uri = audioItem.uri;
                            if(activity.mCacheService.contains(uri))
                            {
                                CacheItem cacheItem = activity.mCacheService.getItem(uri);
                                if(cacheItem.saved)
                                {
                                    if(storageAvailable && activity.cachedFileExists(cacheItem.fileName))
                                        continue;
                                    activity.mCacheService.setDownloaded(uri, false);
                                }
                                else
                                {
                                    if(cacheItem.state != CacheItem.State.DOWNLOADED)
                                        continue;
                                    if(storageAvailable && activity.cachedFileExists(cacheItem.fileName))
                                        activity.mCacheService.setDownloaded(uri, true);
                                    else
                                        activity.mCacheService.setState(uri, CacheItem.State.NONE);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if(activity.mPlaylist != null)
            {
                AudioCacheService service = activity.mCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // Runs on the UI thread and redraws the rows only when the pass changed something and
            // was not cancelled.
            Boolean changed = (Boolean) result;
            if(!isCancelled() && changed && activity.mRecyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.mRecyclerView.getAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    // For TrackInfoCallback and ShowEmptyTrackInfoRunnable, under the names they call: the steps of
    // showTrackInfo (the task is done, the dialog opens at the top, no item is waiting for info).
    void clearInfoTask()
    {
        mTrackInfoTask = null;
    }

    void resetTrackInfoScroll()
    {
        mTrackInfoScrollY = 0;
    }

    void clearPendingItem()
    {
        mPendingTrackItem = null;
    }
}
