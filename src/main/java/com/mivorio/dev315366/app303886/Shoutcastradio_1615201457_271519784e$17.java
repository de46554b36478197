package com.mivorio.dev315366.app303886;

/**
 * Fallback that shows the info dialog with only the item's title and URL, clearing every other
 * field.
 */
final class Shoutcastradio_1615201457_271519784e$17 implements Runnable
{
    final Shoutcastradio_1615201457_271519784e activity;
    final AudioItem item;
    
    Shoutcastradio_1615201457_271519784e$17(Shoutcastradio_1615201457_271519784e activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Shoutcastradio_1615201457_271519784e.access$5200(activity);
        Shoutcastradio_1615201457_271519784e.access$5400(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.url;

        Shoutcastradio_1615201457_271519784e.access$5000(activity);
        // showingTrackInfo is set before showDialog, as in the track-info callback, so dialog 2 does not
        // see partial data.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
};
