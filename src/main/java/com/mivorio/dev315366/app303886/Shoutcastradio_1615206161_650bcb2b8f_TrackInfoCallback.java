package com.mivorio.dev315366.app303886;

/**
 * Fills the track info fields for one item, then swaps the dialog with id 3 for the dialog with id
 * 2.
 */
final class Shoutcastradio_1615206161_650bcb2b8f_TrackInfoCallback implements TrackInfoListener {

    final Shoutcastradio_1615206161_650bcb2b8f this$0;
    private final AudioItem item;

    Shoutcastradio_1615206161_650bcb2b8f_TrackInfoCallback(Shoutcastradio_1615206161_650bcb2b8f outer, AudioItem item) {
        this$0 = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this$0.removeDialog(3);
        Shoutcastradio_1615206161_650bcb2b8f.clearInfoTask(this$0);
        this$0.trackInfoTitle = item.title;
        // Use the received track information if there is any.
        if (trackInfo != null) {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoYear = trackInfo.year;
        }
        else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // Always cleared; this path never supplies a Shoutcast value.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        Shoutcastradio_1615206161_650bcb2b8f.resetTrackInfoScroll(this$0);
        // Set before clearPendingItem and showDialog so those calls see the info as showing.
        this$0.showingTrackInfo = true;
        Shoutcastradio_1615206161_650bcb2b8f.clearPendingItem(this$0);
        this$0.showDialog(2);
    }

}
