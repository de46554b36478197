/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast, touching no track
 * info field.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203352_9c67c63c3a_UnableToGetTrackInfoRunnable
    implements Runnable
{

    final Shoutcastradio_1615203352_9c67c63c3a activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // The literal 1 is the value of Toast.LENGTH_LONG, so this is a long toast.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    Shoutcastradio_1615203352_9c67c63c3a_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203352_9c67c63c3a final_shoutcastradio_1615203352_9c67c63c3a)
    {
        activity = final_shoutcastradio_1615203352_9c67c63c3a;
    }
}
