/*
 * Closes dialog 3 on the owning activity, then shows a long toast saying track info could not be
 * obtained.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class ShoutcastradioActivity_ErrorToastRunnable implements Runnable {
    final ShoutcastradioActivity owner;

    ShoutcastradioActivity_ErrorToastRunnable(ShoutcastradioActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Runs before the toast, so the dialog is gone.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
