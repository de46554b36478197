/*
 * Opens dialog 2 for one AudioItem with only its title and description. Dialog 3 is removed, the
 * info task and pending item are cleared through static helpers, artist, album, year and shoutcast
 * become empty strings, and the scroll is reset. trackInfoShowing is set before the dialog is
 * shown.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205964_a7d87f0105_ShowEmptyTrackInfoRunnable implements Runnable
{

    final Shoutcastradio_1615205964_a7d87f0105 activity;
    final AudioItem item;

    Shoutcastradio_1615205964_a7d87f0105_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615205964_a7d87f0105 shoutcastRadioActivity, AudioItem trackItem)
    {
        activity = shoutcastRadioActivity;
        item = trackItem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Shoutcastradio_1615205964_a7d87f0105.clearInfoTask(activity);
        Shoutcastradio_1615205964_a7d87f0105.clearPendingItem(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1615205964_a7d87f0105.resetTrackInfoScroll(activity);
        activity.trackInfoShowing = true;
        activity.showDialog(2);
    }
}
