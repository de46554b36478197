/*
 * Handles the failure branch of a track-info lookup for this activity. It needs a thread with a
 * Looper, such as the main thread, because it touches managed dialogs and creates a Toast.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615199496_c2d2d982f5_UnableToGetTrackInfoRunnable
        implements Runnable
{

    final Shoutcastradio_1615199496_c2d2d982f5 activity;

    Shoutcastradio_1615199496_c2d2d982f5_UnableToGetTrackInfoRunnable(Shoutcastradio_1615199496_c2d2d982f5 activity)
    {
                super();
                this.activity = activity;
    }

    @Override
    public final void run()
    {
                // Removes dialog 3 and shows a long toast instead of
                // the info dialog.
                this.activity.removeDialog(3);
                // The activity serves as the toast context, so the string resource is resolved
                // with its current configuration.
                Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
