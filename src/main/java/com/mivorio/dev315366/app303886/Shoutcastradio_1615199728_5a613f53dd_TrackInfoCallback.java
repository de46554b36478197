package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199728_5a613f53dd_TrackInfoCallback implements InfoCallback {
    final /* synthetic */ AudioItem val$item;
    final /* synthetic */ Shoutcastradio_1615199728_5a613f53dd this$0;

    Shoutcastradio_1615199728_5a613f53dd_TrackInfoCallback(final Shoutcastradio_1615199728_5a613f53dd this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

	/**
	 * Closes dialog 3, fills the track fields from the result and shows dialog 2; a null result
	 * still shows the item's title and description.
	 */
	@Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Shoutcastradio_1615199728_5a613f53dd.clearInfoTask(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        // Without track info, artist, album and year are set to empty strings rather than left at
        // their reset values.
        if (trackInfo != null) {
        	this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        }
        else {
        	this.this$0.trackInfoArtist = "";
        	this.this$0.trackInfoAlbum = "";
        	this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Shoutcastradio_1615199728_5a613f53dd.resetTrackInfoScroll(this.this$0);
        this.this$0.showingTrackInfo = true;
        Shoutcastradio_1615199728_5a613f53dd.clearPendingItem(this.this$0);
        this.this$0.showDialog(2);
    }
}
