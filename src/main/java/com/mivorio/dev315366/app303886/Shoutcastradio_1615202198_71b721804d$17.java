package com.mivorio.dev315366.app303886;

/**
 * Fallback that shows dialog 2 with only the item's title and description, leaving the other info
 * fields empty.
 */
final class Shoutcastradio_1615202198_71b721804d$17
    implements Runnable
{
    final Shoutcastradio_1615202198_71b721804d activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Shoutcastradio_1615202198_71b721804d.access$5200(activity);
        // Unlike the info callback, this helper runs before the fields are set and before
        // showingTrackInfo is set.
        Shoutcastradio_1615202198_71b721804d.access$5400(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1615202198_71b721804d.access$5000(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    Shoutcastradio_1615202198_71b721804d$17(Shoutcastradio_1615202198_71b721804d activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
