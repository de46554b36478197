/*
 * Runnable for a failed track-info lookup that uses the activity as the Toast Context and shows
 * the unable_to_get_track_info string. It leaves all track-info fields as they were.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast.
 */
final class Shoutcastradio_1615201562_4dac7d1b23_TrackInfoErrorTask
implements Runnable
{

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Shoutcastradio_1615201562_4dac7d1b23 radio;

    Shoutcastradio_1615201562_4dac7d1b23_TrackInfoErrorTask(Shoutcastradio_1615201562_4dac7d1b23 radio)
    {
        this.radio = radio;
    }
}
