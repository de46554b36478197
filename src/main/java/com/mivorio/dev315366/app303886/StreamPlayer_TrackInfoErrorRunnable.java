/*
 * Closes the player's dialog 3 and shows the unable_to_get_track_info message as a toast.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class StreamPlayer_TrackInfoErrorRunnable implements Runnable {
    final StreamPlayer player;

    StreamPlayer_TrackInfoErrorRunnable(StreamPlayer streamplayer)
    {
        player = streamplayer;
    }

    @Override
    public void run()
    {
        player.removeDialog(3);
        // The duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
