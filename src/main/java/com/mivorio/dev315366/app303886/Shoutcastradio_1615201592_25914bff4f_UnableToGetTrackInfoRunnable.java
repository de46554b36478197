/*
 * Runnable that removes dialog 3 and shows unable_to_get_track_info in a toast; the literal 1 is
 * the value of Toast.LENGTH_LONG.
 */
package com.mivorio.dev315366.app303886;

import android.widget.Toast;

final class Shoutcastradio_1615201592_25914bff4f_UnableToGetTrackInfoRunnable
  implements Runnable
{
  final Shoutcastradio_1615201592_25914bff4f outer;

  Shoutcastradio_1615201592_25914bff4f_UnableToGetTrackInfoRunnable(Shoutcastradio_1615201592_25914bff4f outer)
  {
    this.outer = outer;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
  }
}
