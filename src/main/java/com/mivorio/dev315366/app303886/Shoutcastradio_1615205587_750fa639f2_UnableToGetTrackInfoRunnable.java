package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615205587_750fa639f2_UnableToGetTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615205587_750fa639f2 this$0;

    Shoutcastradio_1615205587_750fa639f2_UnableToGetTrackInfoRunnable (Shoutcastradio_1615205587_750fa639f2 this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
