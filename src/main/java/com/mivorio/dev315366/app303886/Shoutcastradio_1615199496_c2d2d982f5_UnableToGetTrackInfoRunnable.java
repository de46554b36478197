package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615199496_c2d2d982f5_UnableToGetTrackInfoRunnable
        implements Runnable
{

    final Shoutcastradio_1615199496_c2d2d982f5 this$0;

    Shoutcastradio_1615199496_c2d2d982f5_UnableToGetTrackInfoRunnable(Shoutcastradio_1615199496_c2d2d982f5 s)
    {
                super();
                this.this$0 = s;
    }

    @Override
    public final void run()
    {
                // Removes dialog 3 and shows a long-duration toast (duration value 1) instead of
                // the info dialog.
                this.this$0.removeDialog(3);
                Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
