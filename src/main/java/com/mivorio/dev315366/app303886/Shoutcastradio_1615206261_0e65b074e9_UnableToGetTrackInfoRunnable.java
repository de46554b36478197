/*
 * Runnable for a failed track-info lookup: it removes dialog 3 and shows unable_to_get_track_info
 * as a long toast, leaving the trackInfo fields as they were.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615206261_0e65b074e9_UnableToGetTrackInfoRunnable implements Runnable {

    final Shoutcastradio_1615206261_0e65b074e9 activity;

    Shoutcastradio_1615206261_0e65b074e9_UnableToGetTrackInfoRunnable(final Shoutcastradio_1615206261_0e65b074e9 mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
