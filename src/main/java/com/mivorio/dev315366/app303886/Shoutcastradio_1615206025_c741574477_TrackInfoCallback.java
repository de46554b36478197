package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206025_c741574477_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615206025_c741574477 this$0;
    final AudioItem item;
    Shoutcastradio_1615206025_c741574477_TrackInfoCallback(
            Shoutcastradio_1615206025_c741574477 shoutcastradio_1615206025_c741574477, AudioItem item) {
        this.this$0 = shoutcastradio_1615206025_c741574477;
        this.item = item;
    }

    @Override
    public final void onInfo(TrackInfo trackInfo) {
    	// Dialog 3 is removed and the task cleared before the fields are filled, so a late result
    	// cannot leave that dialog open.
    	this$0.removeDialog(3);
        Shoutcastradio_1615206025_c741574477.clearInfoTask(this$0);
        this$0.trackInfoTitle = item.title;
        
        if(trackInfo != null) {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoYear = trackInfo.year;
        }
        else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        Shoutcastradio_1615206025_c741574477.resetTrackInfoScroll(this$0);
        // The flag is set before clearPendingItem, which may rely on it, and dialog 2 is shown
        // only after the fields are filled.
        this$0.showingTrackInfo = true;
        Shoutcastradio_1615206025_c741574477.clearPendingItem(this$0);
        this$0.showDialog(2);
    }
}
