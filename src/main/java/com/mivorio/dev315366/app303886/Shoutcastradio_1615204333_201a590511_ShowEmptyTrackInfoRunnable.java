/*
 * Shows dialog 2 for an item with no fetched details, using the activity's static helpers. It
 * closes dialog 3, drops the info task and clears the pending item. It then sets the title and
 * description from the item, blanks the four other text fields, resets the scroll and sets
 * showingTrackInfo.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615204333_201a590511_ShowEmptyTrackInfoRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Shoutcastradio_1615204333_201a590511.clearInfoTask(activity);
        // The pending item is cleared here before any field is written. The callback path clears
        // it only after showingTrackInfo is set.
        Shoutcastradio_1615204333_201a590511.clearPendingItem(activity);
        activity.trackInfoTitle = audioItem.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = audioItem.description;
        Shoutcastradio_1615204333_201a590511.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    Shoutcastradio_1615204333_201a590511_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615204333_201a590511 activity, AudioItem audioItem)
    {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    final Shoutcastradio_1615204333_201a590511 activity;
    final AudioItem audioItem;
}
