/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast. It
 * writes no track info fields and does not show dialog 2.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

    final class Shoutcastradio_1615203328_72a9bb1eac_UnableToGetTrackInfoRunnable implements Runnable {

        Shoutcastradio_1615203328_72a9bb1eac_UnableToGetTrackInfoRunnable(Shoutcastradio_1615203328_72a9bb1eac outer) {
            this.outer = outer;
        }

        final Shoutcastradio_1615203328_72a9bb1eac outer;

        @Override
        public final void run() {
            outer.removeDialog(3);
            Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
