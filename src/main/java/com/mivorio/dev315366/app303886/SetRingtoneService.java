package com.mivorio.dev315366.app303886;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets a page's file track as the ringtone, notification sound or alarm (the RINGTONE_TYPE extra,
 * a RingtoneManager type): copies the track, an asset of the AUDIO_FOLDER or a file by its local
 * path, to the matching public folder of external storage, adds the copy to the media store and
 * makes it the default with RingtoneManager. It answers the page's SetRingtoneReceiver with a
 * RINGTONE_SET or ERROR local broadcast. A live stream has no file to copy and is refused.
 */
@SuppressWarnings("deprecation")
public class SetRingtoneService extends IntentService {
    static final String PREFIX = "com.mivorio.dev315366.app303886.SetRingtoneService.";
    static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
    static final String ACTION_RINGTONE_SET = PREFIX + "RINGTONE_SET";
    static final String ACTION_ERROR = PREFIX + "ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent may be given a null intent; then no item is read and ACTION_ERROR is
        // sent.
        AudioItem item = null != intent ? (AudioItem) intent.getParcelableExtra(EXTRA_AUDIO_ITEM) : null;
        Uri ringtone = null;
        // Streams skip the copy and so end in ACTION_ERROR.
        if (null != item && !item.isStream()) {
            try {
                // A missing type extra defaults to TYPE_RINGTONE.
                ringtone = setAsDefault(item, intent.getStringExtra(EXTRA_AUDIO_FOLDER),
                        intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE));
            } catch (IOException e) {
                // Only IOException is caught; a runtime exception here ends the call without any
                // broadcast.
                ringtone = null;
            }
        }
        // The broadcast carries no extras, so a receiver cannot tell which item or type it was
        // about.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(null != ringtone ? ACTION_RINGTONE_SET : ACTION_ERROR));
    }

    /** The media store entry of the copy, made the default sound of type; null if not stored. */
    private Uri setAsDefault(AudioItem item, String folder, int type) throws IOException {
        // Alarms and notifications get their own public folders; every other type, even an
        // unlisted one, goes to Ringtones.
        File dir = Environment.getExternalStoragePublicDirectory(
                type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : Environment.DIRECTORY_RINGTONES);
        // An existing directory is reused; failing to create one becomes an IOException and so
        // ACTION_ERROR.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot make " + dir);
        }
        // Named after the last path segment of item.uri, e.g. "sounds/bell.mp3" gives bell.mp3; a
        // file of that name in dir is overwritten.
        File copy = new File(dir, Uri.parse(item.uri).getLastPathSegment());
        // Assets open under folder/uri, or uri alone when folder is null or empty: folder "audio"
        // and uri "bell.mp3" open "audio/bell.mp3". Other items are read from their uri's file
        // path.
        try (InputStream in = item.isAsset()
                ? getAssets().open(null == folder || folder.isEmpty() ? item.uri : folder + "/" + item.uri)
                : new FileInputStream(Uri.parse(item.uri).getPath());
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        }
        String path = copy.getAbsolutePath();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, item.title);
        // Guessed from the copy's extension; an unknown extension yields a null MIME type, stored
        // as is.
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path)));
        // Only the flag matching type is true; an unlisted type sets none of the three.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
        // Removes any earlier row for this path first, so repeated calls leave one entry per file.
        getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
        Uri entry = getContentResolver().insert(table, values);
        // insert returns null when no row was added; then no default changes and the caller sends
        // ACTION_ERROR.
        if (null != entry) {
            RingtoneManager.setActualDefaultRingtoneUri(this, type, entry);
        }
        return entry;
    }
}
