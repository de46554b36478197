package com.mivorio.dev315366.app303886;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast, since the value 1 is Toast.LENGTH_LONG.
 */
final class Shoutcastradio_1615201562_4dac7d1b23_TrackInfoErrorTask
implements Runnable
{

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }

    final Shoutcastradio_1615201562_4dac7d1b23 radio;

    Shoutcastradio_1615201562_4dac7d1b23_TrackInfoErrorTask(Shoutcastradio_1615201562_4dac7d1b23 shoutcastradio_1615201562_4dac7d1b23)
    {
        radio = shoutcastradio_1615201562_4dac7d1b23;
    }
}
