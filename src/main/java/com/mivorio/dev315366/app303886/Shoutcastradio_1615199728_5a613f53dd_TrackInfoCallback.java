/*
 * Callback that receives fetched TrackInfo for one item and fills the activity's track-info fields
 * from it and from the item, then shows dialog 2. Before that it closes dialog 3, clears the info
 * task and resets the scroll. A null result still opens the dialog, with the fetched fields blank.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199728_5a613f53dd_TrackInfoCallback implements InfoCallback {
    final /* synthetic */ AudioItem item;
    final /* synthetic */ Shoutcastradio_1615199728_5a613f53dd activity;

    Shoutcastradio_1615199728_5a613f53dd_TrackInfoCallback(final Shoutcastradio_1615199728_5a613f53dd activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

	@Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Shoutcastradio_1615199728_5a613f53dd.clearInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        // With a non-null result the three fields are copied as they are, null values included;
        // with null each becomes the empty string.
        if (trackInfo != null) {
        	this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        }
        else {
        	this.activity.trackInfoArtist = "";
        	this.activity.trackInfoAlbum = "";
        	this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Shoutcastradio_1615199728_5a613f53dd.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        Shoutcastradio_1615199728_5a613f53dd.clearPendingItem(this.activity);
        this.activity.showDialog(2);
    }
}
