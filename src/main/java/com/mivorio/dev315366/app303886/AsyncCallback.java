package com.mivorio.dev315366.app303886;

import android.net.Uri;

import java.io.IOException;

/**
 * A listener of tags as TrackMetaData (page 205690), which hears a failed read in onIOException
 * instead.
 */
public interface AsyncCallback extends InfoTask.Receiver {
    @Override
    default void onTrackInfo(TrackInfo info) {
        // A null info reaches neither onFinished nor onIOException.
        if (info != null) {
            onFinished(TrackMetaData.of(info));
        }
    }

    @Override
    default void onError(String source, int code) {
        // The failure becomes an IOException naming the source; op is always null.
        onIOException(new IOException("Can't read the tags of " + source), null);
    }

    default void onFinished(TrackMetaData metaData) {
    }

    /** Not called: a read that fails doesn't tell a missing file from another fault. */
    default void onFileNotFound(Uri uri) {
    }

    default void onIOException(IOException e, String op) {
    }
}
