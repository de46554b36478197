package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class ShoutcastradioActivity_UnableToGetTrackInfoRunnable implements Runnable {
        final ShoutcastradioActivity this$0;

    ShoutcastradioActivity_UnableToGetTrackInfoRunnable(ShoutcastradioActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and shows a message instead of the info dialog.
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
