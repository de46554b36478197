/*
 * Closes dialog 3 and shows unable_to_get_track_info as a toast; the duration literal 1 is
 * Toast.LENGTH_LONG, and no activity field is changed.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615202239_31b89c85a9_ErrorToastRunnable implements Runnable {
    final Shoutcastradio_1615202239_31b89c85a9 outer;

    Shoutcastradio_1615202239_31b89c85a9_ErrorToastRunnable(Shoutcastradio_1615202239_31b89c85a9 activity) {
        outer = activity;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
