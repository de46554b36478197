/*
 * For a failed track-info lookup, removes dialog 3 and shows the unable_to_get_track_info message
 * as a long toast; the track-info fields stay as they were.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615203699_df2c153061_UnableToGetTrackInfoRunnable implements Runnable
{
    final Shoutcastradio_1615203699_df2c153061 owner;

    Shoutcastradio_1615203699_df2c153061_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203699_df2c153061 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
