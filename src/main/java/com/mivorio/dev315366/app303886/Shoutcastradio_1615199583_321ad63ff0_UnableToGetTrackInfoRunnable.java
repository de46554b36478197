/*
 * Failure callback for a track-info lookup on this activity. It must run on a thread with a
 * Looper, such as the main thread, since it works on managed dialogs and builds a Toast.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615199583_321ad63ff0_UnableToGetTrackInfoRunnable
    implements Runnable
{
    final Shoutcastradio_1615199583_321ad63ff0 activity;
    
    Shoutcastradio_1615199583_321ad63ff0_UnableToGetTrackInfoRunnable(Shoutcastradio_1615199583_321ad63ff0 activity)
    {
        this.activity = activity;
    }

    /**
     * Failure path: removes the dialog with id 3 and shows a long toast.
     */
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // The message comes from the unable_to_get_track_info string resource, with the activity
        // as context.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
