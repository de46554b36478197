package com.mivorio.dev315366.app303886;

import android.widget.Toast;

/**
 * Error path: dialog 3 is dismissed and the failure is shown to the user.
 */
final class Shoutcastradio_1615203735_a77c4b9d7f_UnableToGetTrackInfoRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // The duration value 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    Shoutcastradio_1615203735_a77c4b9d7f_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203735_a77c4b9d7f shoutcastradio_1615203735_a77c4b9d7f)
    {
        this.outer = shoutcastradio_1615203735_a77c4b9d7f;
    }

    final Shoutcastradio_1615203735_a77c4b9d7f outer;
}
