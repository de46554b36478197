package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615204333_201a590511$16
    implements InfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        Shoutcastradio_1615204333_201a590511.access$5200(activity);
        activity.trackTitle = audioItem.title;
        // A null result still shows the dialog, with the artist, album and artwork fields left
        // empty.
        if (trackInfo != null)
        {
            activity.trackArtist = trackInfo.artist;
            activity.trackAlbum = trackInfo.album;
            activity.trackArtworkUrl = trackInfo.artworkUrl;
        } else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackArtworkUrl = "";
        }
        activity.trackComment = "";
        activity.trackUrl = audioItem.url;
        Shoutcastradio_1615204333_201a590511.access$5000(activity);
        // The fields and flag are filled before showDialog(2), so the dialog is built from this
        // track's values.
        activity.showingTrackInfo = true;
        Shoutcastradio_1615204333_201a590511.access$5400(activity);
        activity.showDialog(2);
    }

    Shoutcastradio_1615204333_201a590511$16(Shoutcastradio_1615204333_201a590511 activity, AudioItem audioItem)
    {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    final Shoutcastradio_1615204333_201a590511 activity;
    final AudioItem audioItem;
}
