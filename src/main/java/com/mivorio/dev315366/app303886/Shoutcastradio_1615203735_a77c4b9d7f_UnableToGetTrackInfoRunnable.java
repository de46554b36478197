/*
 * When a track-info lookup fails, removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string; no track-info field or flag is touched.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203735_a77c4b9d7f_UnableToGetTrackInfoRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Shoutcastradio_1615203735_a77c4b9d7f_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203735_a77c4b9d7f activity)
    {
        this.outer = activity;
    }

    final Shoutcastradio_1615203735_a77c4b9d7f outer;
}
