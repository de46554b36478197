/*
 * Opens the track info dialog using only the AudioItem. run() removes dialog 3, calls the
 * activity's static clearInfoTask and clearPendingItem, copies title and description, blanks
 * artist, album, year and Shoutcast, resets the scroll and shows dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199583_321ad63ff0_ShowEmptyTrackInfoRunnable
    implements Runnable
{
    final Shoutcastradio_1615199583_321ad63ff0 activity;
    final AudioItem item;
    
    Shoutcastradio_1615199583_321ad63ff0_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615199583_321ad63ff0 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Shoutcastradio_1615199583_321ad63ff0.clearInfoTask(activity);
        Shoutcastradio_1615199583_321ad63ff0.clearPendingItem(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1615199583_321ad63ff0.resetTrackInfoScroll(activity);
        // Raised after the fields and the scroll reset and just before showDialog(2), so the flag
        // and the dialog go up together.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
